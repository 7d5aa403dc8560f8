/*
 * Deletes a card entry from a fixed card branch for operation "op13", after confirming that the
 * user exists and has a PolicyData entry. RESULT is "0" when the card entry is deleted. It is "-8"
 * when no card matches under the branch. It is "-10" when the user or their PolicyData is missing,
 * or on a naming error.
 */
package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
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

public class DeleteCardFromUser
	extends SOTransaction
{
	public DeleteCardFromUser()
			throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException,
						 SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit
	{
		super("op13");
	}



	protected ValueObject ldapLogic(ValueObject VObj_input)
				throws LDAPLogicException
	{
        try
        {
		  //... Obtención de los datos del Value Object input
		  String alias = VObj_input.getString("alias");
		  String tarjeta = VObj_input.getString("tarjeta");
		  // Base of the card branch, relative to the context. Both the card search and the delete
		  // are built on it.
		  String dn = "ou=bbvacash-tarjetas,ou=bbvaespana";

		  // Declaración de variables auxiliares
		  Attributes resultado = null;

		  //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE SUBÁRBOL
		  SearchControls sc = new SearchControls();
		  sc.setSearchScope( SearchControls.SUBTREE_SCOPE );

		  //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE OBJETO
		  SearchControls sc2 = new SearchControls();
		  sc2.setSearchScope( SearchControls.OBJECT_SCOPE );

		  //... Petición al LDAP
		  resetContext();
		  // Recuperación de datos del usuario
		  NamingEnumeration enumeration = getMyContext().search("", "cn={0}", new Object[] {alias}, sc);
		  // First match only; with none, next throws NoSuchElementException, which maps to "-10".
		  SearchResult sr = (SearchResult)enumeration.next();
		  enumeration = getMyContext().search("cn=PolicyData,secAuthority=Default,"+sr.getName(), "objectclass=*", sc2);
		  if ( enumeration.hasMoreElements() ) {
		    // Recuperación de datos de la tarjeta
		    enumeration = getMyContext().search(dn , "cn={0}", new Object[] {tarjeta}, sc);
			if ( enumeration.hasMoreElements() ) {
				  // Eliminación de la tarjeta de la cuenta
			  getMyContext().destroySubcontext("cn="+Rdn.escapeValue(tarjeta)+","+dn);
			  VObj_input.putString("RESULT","0");
			}
			else
			  VObj_input.putString("RESULT","-8");
		  }
		  else
			  VObj_input.putString("RESULT","-10");
        }
        catch  (NamingException ne)
        {
            VObj_input.putString("RESULT","-10");
        }
        catch  (NoSuchElementException nsee)
        {
        	VObj_input.putString("RESULT","-10");
        }
        catch (Exception e){
			throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());
		}

		return VObj_input;
	}



		protected void validateInput(ValueObject InputObject)
					throws BadInputParametersException
		{
			String alias = InputObject.getString("alias");
			String tarjeta = InputObject.getString("tarjeta");
			if ((alias == null) || (tarjeta == null))
				throw new BadInputParametersException();
			else {
				if ((alias.trim().equals("")) || (tarjeta.trim().equals("")))
					throw new BadInputParametersException();
			}

		}
}
