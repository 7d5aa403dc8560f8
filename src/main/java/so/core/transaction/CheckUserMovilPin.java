package so.core.transaction;

import javax.naming.ldap.Rdn;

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
 * Comprueba el PIN movil generado por AddUserMovilPin validando contra la entrada cn=movilpin del
 * usuario. RESULT: 0 correcto, -8 PIN erroneo o sin PIN.
 */
public class CheckUserMovilPin extends SOTransaction {

	public CheckUserMovilPin() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op39");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// For example, alias "a" and bank "o=x" give "cn=movilpin,cn=a,o=x".
			String dn = new StringBuffer("cn=").append(AddUserMovilPin.CN_MOVILPIN).append(",cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			// A false result is -8. Every exception becomes LDAPLogicException, not -8.
			if (validateUser(dn, VObj_input.getString("movilpin")))
				VObj_input.putString("RESULT", "0");
			else
				VObj_input.putString("RESULT", "-8");
		}
		catch (Exception e) {
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		String pin = InputObject.getString("movilpin");
		if ((alias == null) || (bank == null) || (pin == null) || alias.trim().equals("") || bank.trim().equals("") || pin.trim().equals(""))
			throw new BadInputParametersException();
	}
}
