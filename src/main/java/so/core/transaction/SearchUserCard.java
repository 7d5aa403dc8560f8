/*
 * Looks up the user alias linked to a card number, as operation "op25". It reads the card entry's
 * description attribute and takes the value of its first RDN as the alias. RESULT is 0 on a hit
 * and -8 when the lookup throws a NamingException.
 */
package so.core.transaction;

import javax.naming.NamingException;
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

public class SearchUserCard extends SOTransaction {

	public SearchUserCard()
		throws
			SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException, 
			MaxOperationsLimit {
		super("op25");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {
			try {


				String tarjeta = VObj_input.getString("tarjeta");
			
				String resultado = null;
				String dn = "ou=bbvacash-tarjetas,ou=bbvaespana";

					
				try	{
						
					 resultado =
						(String)this.getMyContext()
							.getAttributes("cn=" + Rdn.escapeValue(tarjeta) + "," + dn)
							.get("description").get(0);
				
					// Example: description "cn=abc,ou=x" leaves "abc,ou=x" and then "abc". A
					// description without a comma makes substring(0, -1) throw, which surfaces as
					// an LDAPLogicException.
					resultado = resultado.substring(resultado.indexOf("=")+1);
					resultado = resultado.substring(0,resultado.indexOf(","));
					
					VObj_input.putString("alias",  resultado);
					VObj_input.putString("RESULT", "0");
				} catch (NamingException ne) {
					// A missing card clears alias so no earlier value is returned alongside RESULT
					// -8.
					VObj_input.putString("alias",  null);
					VObj_input.putString("RESULT", "-8");
				}
							
				} catch (Exception e) {
				// execute maps this exception to RESULT -4.
				throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
			}

		return VObj_input;
	}


	protected void validateInput(ValueObject InputObject)
		throws BadInputParametersException {

		String tarjeta = InputObject.getString("tarjeta");

			if (tarjeta == null) {
				throw new BadInputParametersException();
			} else if (tarjeta.trim().equals("")) {
				throw new BadInputParametersException();
			} 
	}
}
