package so.core.transaction;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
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
 * Esta clase valida que un usuario en el Directorio tenga un numero de intentos de la password de operacion por debajo del maximo permitido por el usuario
 */
public class CheckStateOperPwdUser extends SOTransaction {
	
	/**
	 * Registers this transaction under operation code "op37".
	 */
	public CheckStateOperPwdUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op37");
	}

	/**
	 * Reports whether the operation-password failure count is below maxerrors. RESULT is 0 when
	 * below, -10 when at or above, -8 when no entry has that cn, and -12 when the operation1 entry
	 * cannot be read.
	 */
	protected  ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String max_Errors = VObj_input.getString("maxerrors");
			String alias = VObj_input.getString("alias");
			String bank = VObj_input.getString("bank");

			StringTokenizer sT = new StringTokenizer(bank);
			// Keeps only the text before the first comma, for example "ou=a,o=b" becomes "ou=a". A
			// bank made only of commas throws NoSuchElementException, which gives -12.
			bank=sT.nextToken(",");

			int numeroIntentos=0;
			String resultado=null;

			try {
				//Controlar que existe un usuario con ese alias
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// El alias se pasa como argumento del filtro para que se escape
				NamingEnumeration enumeration = getMyContext().search("","cn={0}",new Object[] { alias },sc);
				// Only the existence of a first match matters. With no match, next() throws
				// NoSuchElementException, which gives -8.
				SearchResult sr = (SearchResult)enumeration.next();
			}
			catch(NamingException ne) {
				// Lanzar codigo de error correspondiente: Usuario no existente
				VObj_input.putString("RESULT","-8");
				return VObj_input;
			}
			catch(NoSuchElementException nsee) {
				// Lanzar codigo de error correspondiente: Usuario no existente
				VObj_input.putString("RESULT","-8");
				return VObj_input;
			}

			// Obtener el contenido del personaltitle
			resultado = (String)getMyContext().getAttributes(new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(alias)).append(",").append(bank).toString()).get("personalTitle").get(0);
			numeroIntentos = Integer.parseInt(resultado);

			// Si no ha superado el numero maximo de intentos
			if (numeroIntentos<Integer.parseInt(max_Errors) ) {
				VObj_input.putString("RESULT","0");
			}
			else{
				VObj_input.putString("RESULT","-10");
			}
		}
		// Si ya existe o no existe o no es sync
		catch (NamingException ne) {
			log(71,	new StringBuffer("- Error controlado: -12 =").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT","-12");
		}
		catch (NoSuchElementException nsee) {
			log(71,	new StringBuffer("- Error controlado: -12 =").append(nsee.toString()).toString(), 3);
			VObj_input.putString("RESULT","-12");
		}
		// Si se captura una excepcion por el desarrollador, entonces lanzar la correspondiente excepción predefinida
		catch (Exception e) {
			throw new LDAPLogicException(e.getMessage()==null ? "Error en lógica de operación" : e.getMessage());
		}

		return VObj_input;

	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		String maxerrors = InputObject.getString("maxerrors");

		// Controlar que no vengan nulos
		if ((alias== null) || (bank == null) || (maxerrors == null)) 
			throw new BadInputParametersException();

		if ((alias.trim().equals("")) || (bank.trim().equals("")) || (maxerrors.trim().equals("")) ){
			throw new BadInputParametersException();
		} 
	}

}
