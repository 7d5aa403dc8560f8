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
 * CheckPasswordUser contra la replica del LDAP; ClienteOperaciones la lanza cuando el master
 * responde -3, -7 o -4. Los contadores se siguen escribiendo en el master.
 */
public class CheckPasswordUserReplica extends CheckPasswordUser {

	public CheckPasswordUserReplica() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		atacaReplica(this);
		return super.ldapLogic(VObj_input);
	}

	/**
	 * Cambia los contextos de la operacion por los de la replica, cerrando antes los del master.
	 */
	static void atacaReplica(SOTransaction op) throws LDAPLogicException {
		// Errors closing the master contexts are only logged, so the switch to the replica still
		// happens.
		try {
			op.getMyContext().close();
			op.getContextSecAuth().close();
		} catch (Exception e) {
			op.log(0, "Error al cerrar los contextos del master", 3);
		}
		try {
			// Opens the replica context, which the caller's later getMyContext() calls then use.
			op.getMyContext("R");
		} catch (Exception e) {
			throw new LDAPLogicException(e.toString());
		}
	}
}
