/*
 * Checks a user's operations password against the cn=operation1 entry beneath the user and keeps a
 * failure counter in that entry's personalTitle attribute, for operation code op5. On a match, a
 * counter no greater than maxerrors is reset to 0 and RESULT becomes 0, while a larger counter
 * gives -10 even though the password was right. On a mismatch, the counter goes up by one unless
 * it is already above maxerrors, and RESULT becomes -8. A missing entry or any directory error
 * gives -11, and other exceptions become LDAPLogicException.
 */
package so.core.transaction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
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
 * Esta clase valida la password de operaciones de un usuario en el Directorio y si falla, actualiza el num_errores_pwd_oper
 */
public class CheckOperPwdUser extends SOTransaction {
	
	public CheckOperPwdUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op5");
	}

	protected  ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String dn = new StringBuffer ("cn=operation1,cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String pwdoper = VObj_input.getString("passwordoper");
			// maxerrors is checked only for being non-blank, so a non-numeric value makes
			// Integer.parseInt throw and surfaces as an LDAPLogicException.
			String max_Errors = VObj_input.getString("maxerrors");

			int numeroIntentos=0;
			String resultado=null;
			ModificationItem modificacion[];
			modificacion = new ModificationItem[1];

			String alias = Rdn.escapeValue(VObj_input.getString("alias"));
			String bank = VObj_input.getString("bank");

			if (validateUser(dn,pwdoper)) {

				// If personalTitle is absent, get returns null and the NullPointerException is
				// wrapped in an LDAPLogicException, not turned into a result code.
				resultado = (String)getMyContext().getAttributes(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank).toString()).get("personalTitle").get(0);
				numeroIntentos = Integer.parseInt(resultado);

				// Si no ha superado el numero maximo de intentos
				if (numeroIntentos<=Integer.parseInt(max_Errors) ) {
					// The bound above is inclusive. With maxerrors 3, a counter of 3 still passes
					// and is reset to 0, and a counter of 0 needs no write.
					if (numeroIntentos>0) {
						modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle","0"));
						// The write context is chosen the same way as in the other transactions: a
						// new "M" context when the host flag is "R", otherwise a reset of the
						// current one.
						if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
							buildMyContext(VObj_input,"M");
						else
							resetContext();
						getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank).toString(), modificacion);
						VObj_input.putString("RESULT","0");
					}
					else {
						VObj_input.putString("RESULT","0");
					}
				}
				else{
					// The counter is left unchanged here, so the user stays over the limit.
					VObj_input.putString("RESULT","-10");
				}
			}
			else {
				// Obtener el contenido del personaltitle
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				SearchControls sc2 = new SearchControls();
				sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
				resetContext();

				// An OBJECT_SCOPE search with objectclass=* returns at most the operation1 entry
				// itself, and an empty result means that entry is missing.
				NamingEnumeration enumeration = getMyContext().search(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank).toString(),"objectclass=*", sc2);
				if (enumeration.hasMoreElements()) {
					SearchResult result = (SearchResult)enumeration.nextElement();
					numeroIntentos= Integer.parseInt((String)result.getAttributes().get("personalTitle").get());

					// With maxerrors 3, a failure at counter 3 writes 4 and returns -8, and the
					// next failure sees 4 > 3 and returns -10 without writing.
					if (numeroIntentos > Integer.parseInt(max_Errors)) {
						VObj_input.putString("RESULT","-10");
					}
					else{
						modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle",Integer.toString(numeroIntentos+1)));
						if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
							buildMyContext(VObj_input,"M");
						else
							resetContext();
						getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank).toString(), modificacion);
						VObj_input.putString("RESULT","-8");
					}
				}
				// Si no se encuentra la entrada de la password de operaciones
				else {
					VObj_input.putString("RESULT","-11");
				}
			}
		}
		// Si no existe o no es sync
		catch (NamingException ne) {
			log(71,	new StringBuffer("- Error controlado: -11 =").append(ne.toString()).toString(), 3);
			// A failed counter write also lands here, so it is reported with the same -11 as a
			// missing entry.
			VObj_input.putString("RESULT","-11");
		}
		// Si se captura una excepcion por el desarrollador, entonces lanzar la correspondiente excepción predefinida
		catch (Exception e) {
			log(72,	new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			throw new LDAPLogicException(e.getMessage()==null ? "Error en lógica de operación" : e.getMessage());
		}

		return VObj_input;

	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String pwdoper = InputObject.getString("passwordoper");
		String bank = InputObject.getString("bank");
		String maxerrors = InputObject.getString("maxerrors");

		// Controlar que no vengan nulos
		if ((alias== null) || (pwdoper == null) || (bank == null) || (maxerrors == null)) 
			throw new BadInputParametersException();

		// Whitespace-only values are rejected too, and the password itself is checked only for
		// presence here.
		if ((alias.trim().equals("")) || (pwdoper.trim().equals("")) || (bank.trim().equals("")) || (maxerrors.trim().equals("")) ){
			throw new BadInputParametersException();
		} 
	}

}
