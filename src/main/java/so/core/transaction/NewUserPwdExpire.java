/*
 * Replaces the group-based password expiry of NewUser with a number sent in each request.
 * validateInput rejects a missing, non-numeric or negative pwdmaxage. ldapLogic stores the parsed
 * value in an instance field before the base logic runs, and graspCaducidadPwd hands that field
 * back for whatever group it is asked about.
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
 * Op20 (NewUser) con la caducidad de la password (passwordmaxage de cn=Policy) que pasa el
 * llamante en pwdmaxage, en lugar de la del grupo en ATAE.TATAECAD. Con 0 no hay caducidad.
 */
public class NewUserPwdExpire extends NewUser {

	/**
	 * Zero until ldapLogic parses a request; each call overwrites it.
	 */
	private int pwdMaxAge = 0;

	public NewUserPwdExpire() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		pwdMaxAge = Integer.parseInt(VObj_input.getString("pwdmaxage").trim());
		return super.ldapLogic(VObj_input);
	}

	protected int graspCaducidadPwd(String PolicyDGroup) {
		return pwdMaxAge;
	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		super.validateInput(InputObject);
		validaPwdMaxAge(InputObject);
	}

	/**
	 * Trimming lets " 30 " pass as 30. Any RuntimeException while reading or parsing, such as
	 * NumberFormatException for "30d", is reported the same way as a negative number.
	 */
	static void validaPwdMaxAge(ValueObject InputObject) throws BadInputParametersException {
		try {
			if (Integer.parseInt(InputObject.getString("pwdmaxage").trim()) < 0)
				throw new BadInputParametersException();
		} catch (RuntimeException e) {
			throw new BadInputParametersException();
		}
	}
}
