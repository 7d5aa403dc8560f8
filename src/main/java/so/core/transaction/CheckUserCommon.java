package so.core.transaction;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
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
 * Esta clase valida la password de un usuario en el Directorio y ajusta el numero de intentos fallidos para el bloqueo de usuarios
 */
public class CheckUserCommon extends SOTransaction {
	
	/**
	 * Registers this transaction under operation code "op8".
	 */
	public CheckUserCommon() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op8");
	}

	/**
	 * Checks the password and keeps the failed-login count in personalTitle on the user entry. The
	 * lock state is secAcctValid on the secAuthority=Default child. RESULT is 0 when accepted, -11
	 * for a wrong password under the limit, -9 when locked or the limit is reached, and -8 when
	 * the user is unknown or a directory call fails.
	 */
	protected  ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String dn = new StringBuffer ("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String pwd = VObj_input.getString("password");

			int numeroIntentos = 0;
			int numeroIntentosActual = 0;
			// The failure limit is fixed at 4, and reaching it locks the account.
			int max_count = 4;
			int valid_count = 0;
			String resultado = null;
			ModificationItem modificacion[];
			modificacion = new ModificationItem[1];

			String principal = VObj_input.getString("alias");
			String alias = Rdn.escapeValue(principal);
			String bank = VObj_input.getString("bank");

			StringTokenizer sT = new StringTokenizer(bank);

			// Si la password coincide
			if (validateUser(dn, pwd)) {
				// Bucar el estado de la cuenta
				resultado = (String)getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString()).get("secAcctValid").get(0);

				// Si el estado es valido
				if (resultado.equals("true")) {
					// Obtener el contenido del personaltitle
					try {
						resultado = (String)getMyContext().getAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank).toString()).get("personalTitle").get(0);
					}
					catch (NullPointerException npe) {
						// A missing personalTitle makes the chained get throw
						// NullPointerException, which is read as zero failures.
						resultado = "0";
					}

					numeroIntentos = Integer.parseInt(resultado);
					if (numeroIntentos == valid_count)
						VObj_input.putString("RESULT","0"); 
					else if (numeroIntentos > valid_count && numeroIntentos <= max_count) {
						modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle","0"));
						resetContext();
						getMyContext().modifyAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank).toString(), modificacion);
						VObj_input.putString("RESULT","0");
					}
					else
						VObj_input.putString("RESULT","-9");
				}
				else {
					VObj_input.putString("RESULT","-9");
				}
			}
			// Si la password no coincide
			else {
				//Control para saber si el usuario existe
				resetContext();
				resultado = (String)getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString()).get("principalname").get(0);

				// principalname is compared with the unescaped alias. A mismatch counts as an
				// unknown user.
				if(resultado.equals(principal)) {
					// Bucar el estado de la cuenta
					resultado = (String)getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString()).get("secAcctValid").get(0);
					if (resultado.equals("true")){
						// Obtener el contenido del personaltitle
						try {
							resultado = (String)getMyContext().getAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank).toString()).get("personalTitle").get(0);
						}
						catch (NullPointerException npe) {
							resultado = "0";
						}

						numeroIntentos = Integer.parseInt(resultado);

						// Worked example: counts 0, 1 and 2 become 1, 2 and 3 and return -11. A
						// count of 3 becomes 4, locks the account and returns -9. After that,
						// secAcctValid is "false", so later attempts return -9 without
						// incrementing.
						numeroIntentosActual = numeroIntentos + 1;
						modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", Integer.toString(numeroIntentosActual)));
						// The new count is written before the lock. If the lock write fails, the
						// incremented count stays and the result is -8.
						getMyContext().modifyAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank).toString(), modificacion);

						// Si se alcanza el numero maximo de intentos, se bloquea la cuenta
						if(numeroIntentosActual == max_count) {
							// LDAP attribute names are case-insensitive, so this is the same
							// secAcctValid that is read above.
							modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secacctvalid","false"));
							getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString(), modificacion);
							// Devolver el error correspondiente
							VObj_input.putString("RESULT","-9");
						}
						else if(numeroIntentosActual > max_count) {
							VObj_input.putString("RESULT","-9");
						}
						// Si no se sobrepasan el numero de intentos
						else {
							VObj_input.putString("RESULT","-11");
						}

					}
					else {
						VObj_input.putString("RESULT","-9");
					}
				}
				// No existe
				else {
					VObj_input.putString("RESULT","-8");
				}
			}
		}
		// Si no existe o no es sync
		catch (NamingException ne) {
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

		if ((alias.trim().equals("")) || (pwd.trim().equals("")) || (bank.trim().equals("")) ){
			throw new BadInputParametersException();
		} 
	}

}
