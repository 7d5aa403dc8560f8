package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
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
 * Answers whether a user alias belongs to a group. Missing users or groups and directory errors
 * are reported through RESULT, not thrown.
 */
public class SearchUserInGroup extends SOTransaction {


	// CONSTRUCTOR
	public SearchUserInGroup() throws 
																	SecurityForbidenOpException,
																	SecurityUnknownApplicationException,
																	SecurityInitialitationException,
																	SecurityGenericException,
																	SecurityAppIDNotFoundException,
																	MaxOperationsLimit {
		// Operation identifier passed to the parent constructor. Each transaction class in this
		// package passes its own: op26, op27 or op28.
		super("op26");
	}


	/**
	 * Devuelve en la propiedad RESULT del valor objeto devuelto si un alias de un usuario
	 * pertenece o no a un grupo determinado
	 * @return -8 si hay algun error en el proceso
	 * 		0 si alias pertenece al grupo
	 * 	    -10 si alias no pertenece al grupo
	 * @param VObj_input con los parametros de entrada:
	 * 		alias = cadena con el alias del usuario
	 * 		pdgroup = cadena con el nombre del grupo
	 */
	protected ValueObject ldapLogic(ValueObject VObj_input)
			throws LDAPLogicException {

		try {
			// Obtenemos los parámetros de entrada
			String alias = VObj_input.getString("alias");
			String pdgroup = VObj_input.getString("pdgroup");
						
			//Tabla donde se almacena el resultado de la operación LDAP
			Attributes resultado=null;
			
			//Definicion del contexto de búsqueda de usuarios
			SearchControls sc = new SearchControls();
			// Subtree scope lets the cn lookups find user and group entries at any depth below the
			// context root.
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			// Object scope checks only the named PolicyData entry itself, never its children.
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			NamingEnumeration enumeration=null;
        		SearchResult sr=null;
        		
   
        	
        	resetContext();

        	// Buscamos el alias y me guardo en search result el nombre del contexto de ese usuario
        	enumeration = getMyContext().search("", "cn="+escapeFilterValue(alias), sc);
		// Only the first match is used. If the alias matches no entry, next() throws
		// NoSuchElementException, which ends in RESULT -8.
		sr = (SearchResult) enumeration.next();
	
		// Comprobamos si ese usuario tiene la politica de pwd
		enumeration = getMyContext().search("cn=PolicyData,secAuthority=Default,"+ sr.getName() , "objectclass=*", sc2);
		// A user with no PolicyData entry gets -8, the same code as a missing group.
		if (enumeration.hasMoreElements()){
		  // Obtenemos el contexto de los grupos
		  enumeration = getMyContext().search("", "cn="+escapeFilterValue(pdgroup), sc);
		  // The first entry whose cn equals the group name becomes the base of the next search.
		  // The alias lookup result in sr is no longer needed.
		  sr = (SearchResult) enumeration.next();
		  // Buscamos dentro de ese contexto el grupo 
		  enumeration = getMyContext().search(sr.getName(), "objectclass=accessGroup", sc);
		  if (enumeration.hasMoreElements()) {
		  // Nos fijamos si el alias de entrada está en el atributo member
		  sr = (SearchResult) enumeration.next();
		  Attribute matchAttrs = sr.getAttributes().get("member");
		  
		  String atributos = matchAttrs.toString();
		  // Membership is decided on parsed RDNs, not on the member attribute text. An alias that
		  // only appears elsewhere in a DN does not count.
		  if (isMember(matchAttrs, alias))
		  	VObj_input.putString("RESULT","0");
		  else
		  	VObj_input.putString("RESULT","-10");
		  }
		  else  // No se encuentra el grupo
		  	VObj_input.putString("RESULT","-8");
		} else // El usuario no tiene la politica de pwd
	   		VObj_input.putString("RESULT","-8");
  		} catch (NamingException ne) {

			// Directory errors are logged with code 71 at level 3. The caller sees the same -8 as
			// for a missing user or group.
			log(71
				,"- Error controlado: -8 ="+ne.toString()
			,3);

			VObj_input.putString("RESULT","-8");
		} catch (NoSuchElementException nse) {
			// No se encuentra el alias o el grupo solicitado
			VObj_input.putString("RESULT","-8");
		} catch (Exception e) {

			// Any other failure becomes LDAPLogicException. A fixed text is used when the cause
			// has no message.
			throw new LDAPLogicException(
				e.getMessage()==null?"Error en lógica de operación":e.getMessage());
		} 

		// The input object is returned with RESULT added.
		return VObj_input;
	} // END ldapLogic


	/**
	 * Indica si algun valor del atributo member tiene como primer RDN cn=alias
	 */
	private static boolean isMember(Attribute members, String alias) throws NamingException {
		// The target is built from type and value, so the alias needs no manual escaping.
		Rdn target = new Rdn("cn", alias);
		NamingEnumeration values = members.getAll();
		while (values.hasMore()) {
			// A member value that is not a valid DN throws a NamingException, which ldapLogic
			// turns into -8.
			LdapName dn = new LdapName(values.next().toString());
			// LdapName indexes RDNs from right to left, so size()-1 is the leftmost RDN. For
			// cn=jdoe,ou=users,o=x, getRdn(2) is cn=jdoe. An empty DN is skipped so that no index
			// of -1 is used.
			if (!dn.isEmpty() && dn.getRdn(dn.size() - 1).equals(target))
				return true;
		}
		// A member attribute with no values, or with none matching, gives false, which becomes
		// -10.
		return false;
	}


	/**
	 * Escapa los caracteres especiales de un valor usado dentro de un filtro LDAP
	 */
	private static String escapeFilterValue(String value) {
		// Null is returned unchanged.
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Filter metacharacters and NUL become a backslash plus two hex digits, so "a*b"
			// becomes "a\2ab". The lookup then matches that literal cn instead of acting as a
			// wildcard.
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Validacia los parametros de entrada
	 * @param value object con los parametros de entrada
	 */
	protected void validateInput(ValueObject InputObject)
	throws BadInputParametersException{

		String alias = InputObject.getString("alias");
		String pdgroup = InputObject.getString("pdgroup");

		// Parámetros de entrada obligatorios:
		if( ( alias==null ) || ( pdgroup==null ) )
			throw new BadInputParametersException();

		// Both values must contain a non-blank character. They are still used untrimmed later.
		if( 
		  alias.trim().equals("") || 
		  pdgroup.trim().equals("") )
			throw new BadInputParametersException();
	}// END validateInput
} // END SearchUserInGroup
