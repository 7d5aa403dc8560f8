/*
 * Reactivates a user through the ReactivateUserSimple steps. Only when they return RESULT "0" does
 * it mark the password invalid on the secAuthority=Default entry, through
 * NewUserPwdChg.forzarCambioPwd.
 */
package so.core.transaction;

import so.core.ValueObject;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Op23 (ReactivateUserSimple) que ademas obliga a cambiar la nueva password en el primer
 * acceso, como NewUserPwdChg.
 */
public class ReactivateUserSimplePwdChg extends ReactivateUserSimple {

	public ReactivateUserSimplePwdChg() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// The flag is written after reactivation has completed; if that write fails, RESULT
		// becomes -10 and the reactivation itself is left in place.
		return NewUserPwdChg.forzarCambioPwd(this, super.ldapLogic(VObj_input));
	}
}
