package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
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
 * Lists the cards under the fixed card base whose description names the alias as its first value,
 * joined by single spaces. RESULT is 0 for cards found, -8 for policy data but no cards, and -9
 * for no policy data or no user.
 */
public class ListUserCards extends SOTransaction {

	//  ***************************************************************************
	//
	//      Operation to get the list of cards assigned to a LDAP User
	//
	//  ***************************************************************************

	public ListUserCards() throws SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException,
			MaxOperationsLimit {
		super("op18");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {

		//Usuario a comprobar
		String alias;
		//Tarjeta que se comprobará si se le ha asignado al usuario
		String tarjeta;
		//Nombre de tarjeta en igual (=) y coma (,)
		String cntarjeta;
		//Resultado devuelto
		String resultado;
		//Base de búsqueda correspondiente a las tarjetas
		String dn;
		//Description del usuario
		String description;
		//Lista de las tarjetas correspondientes al usuario alias
		String listaTarjetas;
		NamingEnumeration enumeration;

		try {
			alias=VObj_input.getString("alias");
			tarjeta=null;
			cntarjeta=null;
			listaTarjetas="";
			description=null;
			resultado=null;
			dn="ou=bbvacash-tarjetas,ou=bbvaespana";

			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			resetContext();
			//Se busca el usuario pasado como alias, para recoger su DN completo
			enumeration=getMyContext().search("","cn={0}",new Object[]{alias},sc);
			SearchResult sr=(SearchResult)enumeration.next();
			//Se comprueba si el usuario tiene PoliciData
			enumeration=getMyContext().search("cn=PolicyData,secAuthority=Default,"+sr.getName(),"objectclass=*",sc2);

			//El usuario tiene PoliciData
			if (enumeration.hasMoreElements()) {
				//Si el usuario tiene PolicyData, se recorren todas las tarjetas de la base de tarjetas
				enumeration = getMyContext().search(dn, "cn=*", sc);

				//Si existen tarjetas en la base
				if (enumeration.hasMoreElements()){

					//Comprobar cada una de las tarjetas, para saber si está asociada al usuario alias
					while (enumeration.hasMore()){
						//Obtener el nombre de la siguiente tarjeta
						tarjeta=enumeration.next().toString();

						//Nombre tarjeta en igual y coma
						cntarjeta=tarjeta.substring(0,tarjeta.indexOf(":"));
						// A search result prints as "name: class", so the text before the first
						// ':' is the card's relative name, e.g. "cn=4000". Any failure inside this
						// try skips only that card.
						try{
							//Comprobar si el Dn de la tarjeta contiene el cn=alias
							//Recoger la description de la tarjeta
							resultado=(String)getMyContext().getAttributes(cntarjeta+","+dn).get("description").get(0);
							// Takes the text between the first '=' and the first ',', e.g.
							// "cn=ana,ou=x,o=y" gives "ana". A description without a comma throws,
							// and the card is skipped.
							resultado=resultado.substring(resultado.indexOf("=")+1,resultado.indexOf(","));

							// The match is exact and case-sensitive against the alias as given.
							if (resultado.equals(alias)){
								//Lo tiene. Coger el nombre de la tarjeta
								tarjeta=tarjeta.substring(tarjeta.indexOf("=")+1);
								// Together with the line above, this reduces "cn=4000: ..." to
								// "4000".
								tarjeta=tarjeta.substring(0,tarjeta.indexOf(":"));
								//Se añade la tarjeta y un espacio a la lista con el resto de tarjetas encontradas
								listaTarjetas=listaTarjetas+tarjeta+" ";
							}

						} catch (Exception e) {}//La tarjeta no está asignada a ningún otro usuario
						//No se carga resultado
					}
				}

				// The trailing space is dropped, e.g. "4000 4001 " becomes "4000 4001".
				if (!listaTarjetas.equals("")) {
					//Borrar el último espacio de la lista de tarjetas
					resultado=listaTarjetas.substring(0,listaTarjetas.length()-1);
					VObj_input.putString("tarjetasusuario",resultado);
					VObj_input.putString("RESULT","0");
				} else {
					//El usuario no tiene ninguna tarjeta asignada (aunque tenga PolicyData)
					VObj_input.putString("tarjetasusuario","");
					VObj_input.putString("RESULT","-8");
				}

			//El usuario no tiene PolicyData. No tiene tarjetas asignadas
			} else {
				VObj_input.putString("tarjetasusuario","");
				VObj_input.putString("RESULT","-9");
			}

		} catch (NamingException ne) {
			VObj_input.putString("tarjetasusuario","");
			//El usuario no existe. Se considera que no tiene tarjetas asignadas
			VObj_input.putString("RESULT","-9");
		} catch (NoSuchElementException nsee) {
			//Usuario no encontrado. Se considera que no tiene tarjetas asignadas
			VObj_input.putString("tarjetasusuario","");
			VObj_input.putString("RESULT","-9");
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
