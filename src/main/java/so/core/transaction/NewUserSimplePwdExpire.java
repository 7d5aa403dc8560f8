/*
 * Gives NewUserSimple a password expiry sent in each request. validateInput adds the pwdmaxage
 * check of NewUserPwdExpire, ldapLogic stores the parsed value before the base logic runs, and
 * graspCaducidadPwd returns it whatever group is passed in.
 */
package so.core.transaction;

import so.core.ValueObject;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Op21 (NewUserSimple) con la caducidad de la password que pasa el llamante en pwdmaxage, como
 * NewUserPwdExpire.
 */
public class NewUserSimplePwdExpire extends NewUserSimple {

	private int pwdMaxAge = 0;

	public NewUserSimplePwdExpire() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// Parsed again here because validateInput only checks the value and does not keep it. The
		// same trimming is used, so a validated " 90 " becomes 90.
		pwdMaxAge = Integer.parseInt(VObj_input.getString("pwdmaxage").trim());
		return super.ldapLogic(VObj_input);
	}

	protected int graspCaducidadPwd(String PolicyDGroup) {
		return pwdMaxAge;
	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		super.validateInput(InputObject);
		NewUserPwdExpire.validaPwdMaxAge(InputObject);
	}
}
