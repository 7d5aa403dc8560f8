package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import so.core.ValueObject;
import so.core.security.SecurityMan;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Esta clase valida que un usuario en el Directorio no está bloqueado
 */
public class CheckStateUser extends SOTransaction {
	
	/**
	 * Registers this transaction under operation code "op7".
	 */
	public CheckStateUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op7");
	}

	/**
	 * Finds the user by cn, then reads secAcctValid from its secAuthority=Default child. RESULT is
	 * 0 for "true", -9 for any other value, and -8 when the user or the child is not found.
	 */
	protected   ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String alias = VObj_input.getString("alias");
			String resultado = null;
			NamingEnumeration enumeration;
			SearchResult sr; 

			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

			// The bank comes from the application's configured bank plus the fixed organization
			// suffix. The input bank is not used here.
			String bank_completo = new StringBuffer("ou=").append(SecurityMan.getBankApp()).append(",o=igrupobbva").toString();
			// El alias se pasa como argumento del filtro para que se escape
			enumeration = getMyContext().search(bank_completo,"cn={0}",new Object[] { alias },sc);

			// Recupera el nodo del usuario
			sr = (SearchResult)enumeration.next();

			// The search result name is relative to the search base, so bank_completo is appended
			// again to form the full name.
			enumeration = getMyContext().search(new StringBuffer("secAuthority=Default,").append(sr.getName()).append(",").append(bank_completo).toString(),"objectclass=*", sc2);

			sr = (SearchResult)enumeration.next();
			Attribute matchAttrs = sr.getAttributes().get("secAcctValid");

			// secAcctValid puede tener mas de un valor
			// Pero como no se puede tener mas de un valor por usuario por Aplicacion, entonces esto no puede suceder

			// Obtiene los valores de los atributos y muestra los parametros indicados
			// Recorrer los valores de los atributos secAcctValid
			enumeration = matchAttrs.getAll();
			// Only the first value is used. If the attribute is missing or has no values, a
			// NullPointerException follows and ends as LDAPLogicException.
			if (enumeration.hasMoreElements()) { 
				resultado = (String)enumeration.next();
			}
			// The comparison is case-sensitive, so "TRUE" gives -9.
			if (resultado.equals("true"))
				VObj_input.putString("RESULT","0");
			else
				VObj_input.putString("RESULT","-9");
		}
		// Si no existe o no es sync
		catch (NamingException ne) {
			log(71,	new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT","-8");
		}
		catch (NoSuchElementException nsee) {
			VObj_input.putString("RESULT","-8");
		}
		// Si se captura una excepcion por el desarrollador, entonces lanzar la correspondiente excepción predefinida
		catch (Exception e) {
			log(72,	new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			logThrowable(e);
			throw new LDAPLogicException(e.getMessage()==null ? "Error en lógica de operación" : e.getMessage());
		}

		return VObj_input;

	}

	/**
	 * Only alias is required, and it must be non-blank.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");

		// Controlar que no vengan nulos
		if ((alias== null)) 
			throw new BadInputParametersException();

		if ((alias.trim().equals("")) ){
			throw new BadInputParametersException();
		} 
	}

}
