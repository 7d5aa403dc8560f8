package so.core.transaction;

import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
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
 * Title: SO Development <br>
 * Description: Esta operación borrará el certificado del usuario <br>
 * Se deberán implementar las validaciones necesarias para los parámetros de entrada
 * para la operación, que vendrán definidos en el objeto ValueObject "VObj_InputData",
 * al pasar al objeto los valores se verificará automáticamente que cumplen unas
 * legalidades mínimas (caso de null, blancos, etc.).
 * En el caso de que por cualquier motivo quiera anular el acceso sino cumple alguna
 * condición, deberá throw "BadInputParametersException".
 */

public class DelCertificateUser extends SOTransaction {

	/**
	 * Constructor default
	 *
	 * @exception SecurityInitialitationException Se produce cuando se ha producido un error de inicializacion de la librería
	 * @exception SecurityUnknownApplicationException Se produce cuando se ha enviado una APP que no es conocida
	 * @exception SecurityForbidenOpException Se produce cuando se ha enviado una operación que no es conocida
	 * @exception SecurityGenericException Se produce cuando se ha capturado una excepción no contemplada
	 * @exception SecurityAppIDNotFoundException Se produce cuando no se encuentra INI file que relaciona la aplicación con su ID.
	 * @exception MaxOperationsLimit Limite de operaciones en paralelo en el Security
	 */
	public DelCertificateUser() throws SecurityInitialitationException,SecurityForbidenOpException, SecurityAppIDNotFoundException, MaxOperationsLimit, SecurityUnknownApplicationException, SecurityGenericException {
		super("op33");
	}

	/**
	 * Implementación de la lógica de negocio de la operación.
	 * Para ello se utilizan las funciones de la clase "SOTransaction", que enmascaran
	 * toda el API de Java-LDAP para ofrecer entornos más sencillos de trabajo.
	 * El principal interes es el objeto creado, "myContext", que encapsula el acceso en sí
	 * al servidor LDAP.
	 *
	 * @param VObj_input Parámetros de entrada de la operación
	 * @return ValueObject Contiene los resultados obtenidos de la operación.
	 * @exception LDAPLogicException Excepcion producida por el desarrollador
	 */

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {

		try {
			/*Cadenas que contienen el dn de la autoridad creadora del certificado del
			usuario, el dn del certificado del usuario, el aplicativo al que se quiere
			quitar el certificado y el banco del usuario.*/
   			String dnAutoridadCertif = VObj_input.getString("dnautoridadcertif");
   			String dnCertifUsuario = VObj_input.getString("dncertifusuario");
   			String idAplicacion = VObj_input.getString("idaplicacion");
			String bank = VObj_input.getString("bank");
			StringTokenizer sT = new StringTokenizer(bank);
			bank = sT.nextToken(",");
			String idApliIdUsu = null;
			boolean encontrado = false;
			/*Array de ModificationItem donde se almacenan los valores a cambiar:
			valor bbva-tuso de la aplicación*/
			ModificationItem[] modificacion = new ModificationItem[1];

			//Objetos de control para el método search de la clase DirContext
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			resetContext();
				
			try {
				NamingEnumeration enumeration = this.getMyContext().search(
	            	new StringBuffer("bbva-cerdn=").append(Rdn.escapeValue(dnCertifUsuario)).append(","
					).append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(","
					).append(bank).toString(),
					"objectclass=bbva-cert", sc);
					
				SearchResult sr = (SearchResult)enumeration.next();				
								
				Attributes matchAttrs = sr.getAttributes();
				Attribute a = matchAttrs.get("bbva-tuso");
				enumeration = a.getAll();
				while(enumeration.hasMoreElements() && !encontrado){
					idApliIdUsu = (String)enumeration.next();
					if(idApliIdUsu.startsWith(new StringBuffer(
							String.valueOf(idAplicacion)).append(";").toString())){
						encontrado = true;
					}						
				}
				if(encontrado){
					modificacion[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
	                              new BasicAttribute("bbva-tuso", idApliIdUsu));				
					// Modificamos el objeto
					this.getMyContext().modifyAttributes(
					   	new StringBuffer("bbva-cerdn=").append(Rdn.escapeValue(dnCertifUsuario)).append(","
						).append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(","
						).append(bank).toString(), modificacion);
					
					//Obtenemos un "enumeration" con el resultado de la búsqueda.
					enumeration = this.getMyContext().search(new StringBuffer("bbva-cerdn=").append(
						Rdn.escapeValue(dnCertifUsuario)).append(","
						).append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(","					
						).append(bank).toString(), "objectclass=bbva-cert", sc);
					//Obtenemos los atributos devueltos que contiene el resultado de la búsqueda.
					sr = (SearchResult)enumeration.next();
					
					matchAttrs = sr.getAttributes();
					a = matchAttrs.get("bbva-tuso");
					
					try{
						enumeration = a.getAll();
					}catch(Exception e){
						//El objeto bbva-cert ya no contiene usuarios.
						//Borramos el objeto
						this.getMyContext().destroySubcontext(new StringBuffer("bbva-cerdn=").append(
							Rdn.escapeValue(dnCertifUsuario)).append(","
							).append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(","					
							).append(bank).toString());
					}
					VObj_input.putString("RESULT","0");
				} else {
					//No se encontró el usuario en la aplicación dada.
					VObj_input.putString("RESULT", "-11");
				}
			} catch (NamingException ne) {
				//El objeto buscado no existe.
				VObj_input.putString("RESULT", "-12");
			}
		} catch (NamingException ne) {
			VObj_input.putString("RESULT", "-8");
		} catch (Exception e) {
			throw new LDAPLogicException((e.getMessage()==null)?"Error en lógica de operación":e.getMessage()) ;
		}
		return VObj_input;
	}


	/**
	 * Validación de la entrada. Cuando se realiza el set de los valores de entrada con
	 * "putString" se hacen una serie de comprobaciones de legalidad para evitar entradas "Null",
	 * pero las comprobaciones de lógica de negocio deben hacerse aquí.
	 *
	 * @param InputObject Parámetros de entrada de la operación
	 * @exception BadInputParametersException Excepcion producida al validar los parametros de entrada
	 */

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {

	 	String dnautoridadcertif = InputObject.getString("dnautoridadcertif");
		String dncertifusuario = InputObject.getString("dncertifusuario");
		String idaplicacion = InputObject.getString("idaplicacion");
		String bank = InputObject.getString("bank");

		if ( (dnautoridadcertif == null) || (dncertifusuario == null) || (idaplicacion== null) || (bank == null) ) {
			throw new BadInputParametersException();
		} else if ( (dnautoridadcertif.trim().equals("")) || (dncertifusuario.trim().equals("")) ||
				(idaplicacion.trim().equals("")) || (bank.trim().equals("")) ) {	// test blancos
			throw new BadInputParametersException();
		}
	}

}
