package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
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
 * Creates a card entry under the fixed card base, linked to the user only through its description.
 * This happens only when the user has PolicyData and no card with that cn exists below the base.
 */
public class NewCardToUser extends SOTransaction {

	//  ***************************************************************************
	//
	//      Operation to add a card to a LDAP User
	//
	//  ***************************************************************************

	public NewCardToUser() throws SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException,
			MaxOperationsLimit {
		super("op19");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {

		//Usuario DTO
		String alias;
		//Nueva tarjeta
		String tarjeta;
		//Base de búsqueda correspondiente a las tarjetas
		String dn;
		//Base de búsqueda correspondiente a los usuarios DTO
		String dnuser;
		//Atributos a añadir
		Attributes resultado;
		NamingEnumeration enumeration;

		try {
			alias=VObj_input.getString("alias");
			tarjeta=VObj_input.getString("tarjeta");
			dn="ou=bbvacash-tarjetas,ou=bbvaespana";
			dnuser="ou=bbvaespana,o=igrupobbva";
			resultado=null;

			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			resetContext();
			//Se busca el usuario pasado como alias, para recoger su DN completo
			enumeration=getMyContext().search("","cn={0}",new Object[]{alias},sc);
			// Only the first user matching the cn is used. No match is caught below as -10.
			SearchResult sr=(SearchResult)enumeration.next();
			//Se comprueba si el usuario tiene PoliciData
			enumeration=getMyContext().search("cn=PolicyData,secAuthority=Default,"+sr.getName(),"objectclass=*",sc2);

			//El usuario tiene PoliciData
			if (enumeration.hasMoreElements()) {

				//Con el usuario cargado, se busca la tarjeta en la base correspondiente
				enumeration=getMyContext().search(dn,"cn={0}",new Object[]{tarjeta},sc);
				//Comprobar si existe la tarjeta que se desea añadir
				if (enumeration.hasMoreElements()) {
					//La tarjeta ya existe
					VObj_input.putString("RESULT","-8");
				} else {
					//Ahora se crea la nueva tarjeta con sus atributos
					Attributes attrs = new BasicAttributes(true);
					// The person class requires cn and sn, so the card number fills both.
					Attribute objectclassattr = new BasicAttribute("objectclass");
					objectclassattr.add("person");
					objectclassattr.add("top");
					Attribute cnattr = new BasicAttribute("cn");
					cnattr.add(tarjeta);
					Attribute snattr = new BasicAttribute("sn");
					snattr.add(tarjeta);
					Attribute descriptionattr = new BasicAttribute("description");
					// ListUserCards recovers the owner as the text between the first '=' and the
					// first ','. An alias containing a comma would therefore never match it back.
					descriptionattr.add("cn="+alias+","+dnuser);
					attrs.put(objectclassattr);
					attrs.put(cnattr);
					attrs.put(snattr);
					attrs.put(descriptionattr);
					// The existence check and the create are separate calls. A card created
					// between them makes this throw a NamingException, reported as -10.
					getMyContext().createSubcontext("cn="+Rdn.escapeValue(tarjeta)+","+dn,attrs);

					VObj_input.putString("RESULT","0");

					}

			//El usuario no tiene PolicyData. No se puede consultar
			} else {
				// -10 covers missing PolicyData, a missing user and any naming error, including a
				// failed create.
				VObj_input.putString("RESULT","-10");
			}

		} catch (NamingException ne) {
			//El usuario no existe.
			VObj_input.putString("RESULT","-10");
		} catch (NoSuchElementException nsee) {
			//Usuario no encontrado. El usuario no existe
			VObj_input.putString("RESULT","-10");
		} catch (Exception e) {
			throw new LDAPLogicException
				(e.getMessage()==null?
					"Error en lógica de operación":
					e.getMessage());
		}
            	return VObj_input;
	}

	/**
	 * alias and tarjeta are both required and must be non-blank.
	 */
	protected void validateInput (ValueObject InputObject) 
		throws BadInputParametersException {
		String alias,tarjeta;
		alias=InputObject.getString("alias");
		tarjeta=InputObject.getString("tarjeta");
		if (alias==null || tarjeta==null) throw new BadInputParametersException();
		if (alias.trim().equals("") || tarjeta.trim().equals("")) throw new BadInputParametersException();
	}
}
