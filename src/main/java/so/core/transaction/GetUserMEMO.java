package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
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
 * Finds a user by cn, requires entries under secAuthority=Default below it, and requires
 * membership in Grupo-MEMO. It then returns the cn and memo_password of the matching member entry.
 */
public class GetUserMEMO extends SOTransaction {

	//  ***************************************************************************
	//
	//      Operation to get the MEMO user account and password of a LDAP User Account
	//
	//  ***************************************************************************

	public GetUserMEMO() throws SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException,
			MaxOperationsLimit {
		super("op31");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {

		boolean encontrado=false;
		NamingEnumeration enumeration;
		String dnuser,dnuser_completo;
		String alias,pdgroup;
		String resultado=null;
		alias=VObj_input.getString("alias");
		pdgroup="Grupo-MEMO";
		dnuser=null;
		dnuser_completo=null;

		try {

			ModificationItem mods[] = new ModificationItem[1];
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			resetContext();
			// The alias goes in as a filter argument, so filter special characters in it are
			// escaped. Only the first match is used.
			enumeration=getMyContext().search("","cn={0}",new Object[]{alias},sc);
			SearchResult sr=(SearchResult)enumeration.next();

			//Se comprueba si el usuario tiene PoliciData
			enumeration=getMyContext().search("secAuthority=Default,"+sr.getName(),"objectclass=*",sc2);

			// An object-scope search returns the base entry itself, so any result means the entry
			// exists.
			if (enumeration.hasMoreElements()) {
				//Existe PolicyData. Hay que comprobar que está asignado al grupo Grupo-MEMO
				enumeration=getMyContext().search("","cn="+pdgroup,sc);

				// Only the first entry named Grupo-MEMO in the whole tree is examined.
				if (enumeration.hasMoreElements()) {
					//El grupo Grupo-MEMO existe
					sr=(SearchResult)enumeration.next();
					String nombreGrupo=sr.getName();
					//Se recoge el atributo member del grupo Grupo-MEMO
					Attribute matchAttrs = (sr.getAttributes()).get("member");
					// A group without a member attribute gives null here, and the failure surfaces
					// as LDAPLogicException.
					enumeration=matchAttrs.getAll();

					//Buscar en los miembros del grupo el usuario alias
					while (enumeration.hasMoreElements() && !encontrado){
						//Dn del miembro
						dnuser_completo=(String)enumeration.next();
						//Buscar en la cadena del Dn el alias
						if (dnuser_completo.indexOf(",cn="+alias+",") != -1) {
							encontrado=true;
							//Sacar el Dn del usuario (sin su o=...)
							dnuser=dnuser_completo.substring(0,dnuser_completo.indexOf(",o="));
						}
					}
					
					//El usuario pertenece al grupo Grupo-MEMO
					if (encontrado) {

						// Each read fails on its own: a missing value yields null for that field
						// while RESULT stays 0.
						try{
							resultado=(String)getMyContext().getAttributes(dnuser).get("cn").get(0);
							VObj_input.putString("usuariomemo",resultado);
						}  catch (Exception e){
							//El usuario MEMO no está definido para este servicio, se considera que NO tiene MEMO y que no se puede consultar
							VObj_input.putString("usuariomemo",null);
						}

						try{
							resultado=(String)getMyContext().getAttributes(dnuser).get("memo_password").get(0);
							VObj_input.putString("passwordmemo",resultado);
						}catch (Exception e){
							//La password MEMO no está definida para este servicio, se considera que NO tiene password y que no se puede consultar
							VObj_input.putString("passwordmemo",null);
						}
						VObj_input.putString("RESULT","0");

					//El usuario no pertenece al grupo Grupo-MEMO
					} else {
						VObj_input.putString("usuariomemo",null);
						VObj_input.putString("passwordmemo",null);
						// -10 means the group exists but the user is not a member. -8 covers a
						// missing user, policy data or group.
						VObj_input.putString("RESULT","-10");
					}
				} else
					{ //El grupo Grupo-MEMO no existe
					VObj_input.putString("usuariomemo",null);
					VObj_input.putString("passwordmemo",null);
					//Si no existe el Grupo-MEMO no se puede saber si el usuario tiene o no MEMO y no se puede consultar
					VObj_input.putString("RESULT","-8");
					}

			//El usuario no existe PolicyData. No tiene MEMO y no se puede consultar
			} else {
				VObj_input.putString("usuariomemo",null);
				VObj_input.putString("passwordmemo",null);
				VObj_input.putString("RESULT","-8");
			}


		} catch (NamingException ne) {
			VObj_input.putString("usuariomemo",null);
			VObj_input.putString("passwordmemo",null);
			//Si el usuario no exista no se puede saber si tiene o no MEMO y no se puede consultar
			VObj_input.putString("RESULT","-8");
		} catch (NoSuchElementException nsee) {
			//Usuario no encontrado
			VObj_input.putString("usuariomemo",null);
			VObj_input.putString("passwordmemo",null);
			VObj_input.putString("RESULT","-8");
		} catch (Exception e) {
			throw new LDAPLogicException
				(e.getMessage()==null?
					"Error en lógica de operación":
					e.getMessage());
		}
            	return VObj_input;
	}

	/**
	 * alias is required and must be non-blank.
	 */
	protected void validateInput (ValueObject InputObject) 
		throws BadInputParametersException {
		String alias;
		alias=InputObject.getString("alias");
		if (alias==null) throw new BadInputParametersException();
		if (alias.trim().equals("")) throw new BadInputParametersException();
	}
}
