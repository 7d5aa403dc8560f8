package so.core.transaction;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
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
 * Desbloquea la password de una operación
 */

public class UnBlockOperPwd  extends SOTransaction {


	// CONSTRUCTOR
	public UnBlockOperPwd() throws 
																	SecurityForbidenOpException,
																	SecurityUnknownApplicationException,
																	SecurityInitialitationException,
																	SecurityGenericException,
																	SecurityAppIDNotFoundException,
																	MaxOperationsLimit {
		// Operation identifier for this transaction, passed to the parent constructor.
		super("op27");
	}


	/**
	 * Desbloquea la password de una operación.
	 * @return -8 si ha saltado una NamingException.
	 *	 	0 en caso contrario.
	 * 		Cualquier otra excepción se lanza como LDAPLogicException.
	 * @param VObj_input con los parametros de entrada:
	 *	 	alias = cadena con el alias del usuario
	 * 		bank = cadena con el código del banco
	 */
	protected ValueObject ldapLogic(ValueObject VObj_input)
			throws LDAPLogicException {

		try {
		
			// Obtenemos los parámetros de entrada
			String dominio = new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			//Tabla donde se almacena el resultado de la operación LDAP
			Attributes resultado=null;

			// Tabla donde se almacena la modificación a realizar
			ModificationItem[] modificacion = new ModificationItem[1];

			// Only the alias is escaped as an RDN value. The bank is appended as is, so it must
			// already be a DN suffix. For example, alias "a,b" gives cn=operation1,cn=a\,b,<bank>.
			String alias = VObj_input.getString("alias");
			String bank = VObj_input.getString("bank");
  		
		
			/*----------------------------------
			CON ESTO CONSEGUIMOS LEER LOS DATOS DE LA OPERACIÓN DEL USUARIO  
		  -----------------------------------*/

			resetContext();
			// Reading first means a missing operation entry raises a NamingException here. RESULT
			// is then -8 and no modification is attempted.
			resultado = getMyContext().getAttributes(new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(alias)).append(",").append(bank).toString());


		/*----------------------------------
			DESBLOQUEAMOS LA PASSWORD DE LA OPERACIÓN  
		  -----------------------------------*/

			modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", "0"));
			resetContext();
			// REPLACE sets personalTitle to "0" whatever it held before, so repeating the call
			// leaves the same state.
			getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(alias)).append(",").append(bank).toString(), modificacion);


		// Ponemos el resultado a OK
		VObj_input.putString("RESULT","0");
	}
	catch (NamingException ne) {

			// Directory errors are logged with code 71 and reported as RESULT -8.
			log(71
				,"- Error controlado: -8 ="+ne.toString()
				,3);

			VObj_input.putString("RESULT","-8");

		}  catch (Exception e) {
		
	
			// Unexpected errors are logged with code 72 and rethrown. RESULT is not set on this
			// path.
			log(72
				,"- Error NO controlado: -4 ="+e.toString()
				,3);

			throw new LDAPLogicException(
				e.getMessage()==null?"Error en lógica de operación":e.getMessage());

		}

		return VObj_input;
	} // END ldapLogic


	/**
	 * Valida los parametros de entrada, en el caso de que todos sean corrcetos no hace nada
	 * @param value object con los parametros de entrada
	 */
	protected void validateInput(ValueObject InputObject)
	throws BadInputParametersException{

		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");

		// Parámetros de entrada obligatorios:
		if( ( alias==null ) || ( bank==null ) )
			throw new BadInputParametersException();

		// Whitespace-only values are rejected like missing ones.
		if( 
		  alias.trim().equals("") || 
		  bank.trim().equals("") )
			throw new BadInputParametersException();
	}// END validateInput
} // END UnBlockOperPwd
