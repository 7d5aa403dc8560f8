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
 * Esta clase valida la password de un usuario en el Directorio, pero no actualiza el num_errores_pwd
 */
public class CheckPwdUser extends SOTransaction {
	
	/**
	 * Registers this transaction under operation code "op6".
	 */
	public CheckPwdUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op6");
	}

	/**
	 * Only checks the password through validateUser and never changes any counter. RESULT is 0 on
	 * a match and -8 otherwise. There is no separate NamingException handler, so directory errors
	 * also surface as LDAPLogicException.
	 */
	protected  ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String dn = new StringBuffer ("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String pwd = VObj_input.getString("password");

			if (validateUser(dn, pwd))
				VObj_input.putString("RESULT","0");
			else
				VObj_input.putString("RESULT","-8");
		}
		// Si se captura una excepcion por el desarrollador, entonces lanzar la correspondiente excepción predefinida
		catch (Exception e) {
			throw new LDAPLogicException(e.getMessage()==null ? "Error en lógica de operación" : e.getMessage());
		}

		return VObj_input;

	}

	/**
	 * alias, password and bank are required and must be non-blank.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String pwd = InputObject.getString("password");
		String bank = InputObject.getString("bank");

		// Controlar que no vengan nulos
		if ((alias == null) || (pwd == null) || (bank == null))
			throw new BadInputParametersException();

		// Controlar que no vengan vacios
		if ((alias.trim().equals("")) || (pwd.trim().equals("")) || (bank.trim().equals(""))) {
			throw new BadInputParametersException();
		} 
	}

}
