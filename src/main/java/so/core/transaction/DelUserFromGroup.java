package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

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
 * Removes a user's DN from the member attribute of a group. RESULT is 0 when removed and -10 when
 * the alias text is not in the member attribute. It is -8 when the user, its secAuthority entry or
 * the group is not found, or on any naming error.
 */
public class DelUserFromGroup extends SOTransaction {

	public DelUserFromGroup()
			throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException,
						 SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op16");
	}

    protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {

        try
        {
            //... Obtención de los datos del Value Object input
            String alias = VObj_input.getString("alias");
            String pdgroup = VObj_input.getString("pdgroup");

            //... Declaración de variables auxiliares
            String resultado = null;
            String dnuser = null;
            String dngroup = null;

            //... Creación array de objetos para los atributos a modificar en caso de Modify
            ModificationItem[] modificacion = new ModificationItem[1];

            //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE SUBÁRBOL
            SearchControls sc = new SearchControls();
            sc.setSearchScope( SearchControls.SUBTREE_SCOPE );

            //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE OBJETO
            SearchControls sc2 = new SearchControls();
            sc2.setSearchScope( SearchControls.OBJECT_SCOPE );

			//... Petición al LDAP
            resetContext();
			// Comprobación de la existencia del usuario en la aplicación
            NamingEnumeration enumeration = getMyContext().search("", "cn={0}", new Object[] {alias}, sc);
            // Only the first entry with that cn anywhere under the context root is used. No match
            // makes next() fail and ends in -8.
            SearchResult sr = (SearchResult)enumeration.next();
			enumeration = getMyContext().search("secAuthority=Default,"+sr.getName(), "objectclass=*", sc2);
			if ( enumeration.hasMoreElements() )
			{
				// The relative name plus the fixed organization suffix forms the full DN stored as
				// a member value.
				dnuser = sr.getName() + ",o=igrupobbva";

	            // Recuperación datos del grupo (obtiene DN e información sobre los usuarios del grupo)
	            enumeration = getMyContext().search("", "cn={0}", new Object[] {pdgroup}, sc);
	            if (enumeration.hasMoreElements())
	            {
	            	// De este objeto, nos interesa el DN del grupo y el atributo member
	            	sr = (SearchResult)enumeration.next();

	            	// A group without a member attribute leaves matchAttrs null and ends in
	            	// LDAPLogicException.
	            	Attribute matchAttrs = sr.getAttributes().get("member");
	              	String atributos = matchAttrs.toString();

	              	// Looks for "cn=<alias>," with the alias unescaped in the text of the whole
	              	// attribute. This is a substring test, not an exact value match.
	              	if (atributos.indexOf("cn="+alias+",") != -1) {

	    	        		// Obtiene DN del grupo
		            		dngroup = sr.getName();

							// Configuración del atributo member a eliminar en caso de Modify
		            		modificacion[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("member", dnuser));

							// Operación de Modify
							getMyContext().modifyAttributes(dngroup, modificacion);

		            		VObj_input.putString("RESULT","0");
		        	}
		        	else
		            	VObj_input.putString("RESULT","-10");

	            }
	            else
	                VObj_input.putString("RESULT","-8");
			}
			else
                VObj_input.putString("RESULT","-8");
        }
        catch  (NamingException ne)
        {
            VObj_input.putString("RESULT","-8");
        }
        catch  (NoSuchElementException nSe)
        {
        	VObj_input.putString("RESULT","-8");
        }
        catch (Exception e ){ throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());}

        return VObj_input;
    }

    /**
     * Both alias and pdgroup must be non-null and not blank.
     */
    protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
        String alias = InputObject.getString("alias");
        String pdgroup = InputObject.getString("pdgroup");
        if ((alias == null) || (pdgroup == null))
            throw new BadInputParametersException();
        else {
        	if ((alias.trim().equals("")) || (pdgroup.trim().equals("")))
            	throw new BadInputParametersException();
        }
    }
}
