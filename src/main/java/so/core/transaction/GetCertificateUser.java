package so.core.transaction;

import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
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

public class GetCertificateUser extends SOTransaction {

	//  ***************************************************************************
	//
	//      Operation to get the user id associated to a certificate
	//
	//  ***************************************************************************

	public GetCertificateUser() throws SecurityInitialitationException,
		SecurityForbidenOpException,
		SecurityAppIDNotFoundException,
		MaxOperationsLimit,
		SecurityUnknownApplicationException, 
		SecurityGenericException {
		super("op34");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {

		NamingEnumeration enumeration;
		String dnautoridadcertif, dncertifusuario, idaplicacion, bank;
		String idApliIdUsu=null, idusuario=null;
		boolean encontrado=false;

		try {
			dnautoridadcertif = VObj_input.getString("dnautoridadcertif");
			dncertifusuario = VObj_input.getString("dncertifusuario");
			idaplicacion = VObj_input.getString("idaplicacion");
			bank = VObj_input.getString("bank");
			StringTokenizer sT= new StringTokenizer(bank);
			bank=sT.nextToken(",");
			//Limpiar el idusuario de cara a los errores
			VObj_input.putString("idusuario",null);
			ModificationItem mods[] = new ModificationItem[1];
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			resetContext();

			try{
				//Se lanza una búsqueda del certificado, de la que se rescatarán después la idaplicación y el idusuario
				enumeration=getMyContext().search("bbva-cerdn="+Rdn.escapeValue(dncertifusuario)+","+"bbva-cadn="+Rdn.escapeValue(dnautoridadcertif)+","+bank,"objectclass=bbva-cert",sc);
				SearchResult sr=(SearchResult)enumeration.next();

				if (idaplicacion!=null && !idaplicacion.trim().equals("")) {
					Attribute matchAttrs = (sr.getAttributes()).get("bbva-tuso");
					enumeration=matchAttrs.getAll();
					while (enumeration.hasMoreElements() && !encontrado){
						//El atributo de usos es una lista de Strings que tienen la forma idaplicacion;idusuario
						idApliIdUsu=(String)enumeration.next();
						//Buscar en esta lista, el idaplicacion que pertenece a ese usuario
						if (idApliIdUsu.startsWith(idaplicacion+";")) {
							//Encontrada la idaplicacion que se buscaba
							encontrado=true;
						}

					}
					if (encontrado) {
						//Generar el idusuario
						idusuario=idApliIdUsu.substring(idApliIdUsu.indexOf(";")+1,idApliIdUsu.length());
						VObj_input.putString("idusuario",idusuario);
						VObj_input.putString("RESULT","0");

					//No se encontró la idaplicacion dentro de los usos del certificado de ese usuario
					} else {
						VObj_input.putString("RESULT","-11");
					}
				//Se tiene idaplicacion a "null" o ""
				} else {
					VObj_input.putString("RESULT","0");
				}

			//El certificado no existe
			} catch (NamingException ne) {
				VObj_input.putString("RESULT","-12");
			}

		}

		catch (Exception e) {
			throw new LDAPLogicException
				(e.getMessage()==null?
					"Error en lógica de operación":
					e.getMessage());
		}
            	return VObj_input;
	}


	protected void validateInput (ValueObject InputObject) 
		throws BadInputParametersException {
		String dnautoridadcertif,dncertifusuario, bank;
		dnautoridadcertif=InputObject.getString("dnautoridadcertif");
		dncertifusuario=InputObject.getString("dncertifusuario");
		bank=InputObject.getString("bank");
		if (dnautoridadcertif==null || dncertifusuario==null || bank==null) throw new BadInputParametersException();
		if (dnautoridadcertif.trim().equals("") || dncertifusuario.trim().equals("") || bank.trim().equals("")) throw new BadInputParametersException();
	}
}
