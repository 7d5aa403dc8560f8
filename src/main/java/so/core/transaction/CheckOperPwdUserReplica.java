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
 * CheckOperPwdUser (op5) validando la password de operaciones contra la replica del LDAP;
 * ClienteOperaciones la lanza cuando el master responde -3, -7 o -4.
 */
public class CheckOperPwdUserReplica extends CheckOperPwdUser {

	public CheckOperPwdUserReplica() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// Switches the contexts to the replica before the inherited check runs. A failure to open
		// the replica throws LDAPLogicException.
		CheckPasswordUserReplica.atacaReplica(this);
		return super.ldapLogic(VObj_input);
	}
}
