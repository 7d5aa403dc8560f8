/*
 * Generates a random six-digit PIN, checks that the user entry exists, and writes the PIN to the
 * child entry cn=movilpin. It first tries to replace that entry's attributes and, if the replace
 * fails, creates the entry instead. The user lookup and the PIN write go through the same context,
 * which is reset beforehand. Directory errors other than a missing user or a failed replace end as
 * LDAPLogicException.
 */
package so.core.transaction;

import java.security.SecureRandom;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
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
 * Genera un PIN movil nuevo para el usuario y lo guarda, como la password de operaciones en
 * cn=operation1, en la entrada cn=movilpin bajo el usuario (se crea o se reemplaza).
 * Devuelve el PIN en movilpin. RESULT: 0 generado, -8 usuario inexistente.
 */
public class AddUserMovilPin extends SOTransaction {

	/**
	 * RDN value of the PIN entry, which sits directly under the user's DN.
	 */
	static final String CN_MOVILPIN = "movilpin";
	private static final int DIGITOS_PIN = 6;
	/**
	 * One generator shared by all instances; every PIN digit is drawn from it.
	 */
	private static final SecureRandom aleatorio = new SecureRandom();

	public AddUserMovilPin() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op36");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// Only the alias is RDN-escaped and bank is appended as given, so bank must already be
			// a DN suffix; for example, alias ana and bank o=b give cn=ana,o=b.
			String dnUsuario = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String dnPin = new StringBuffer("cn=").append(CN_MOVILPIN).append(",").append(dnUsuario).toString();
			StringBuffer pin = new StringBuffer();
			// Six draws of 0 to 9 each, so leading zeros are kept; for example, draws 0,0,4,7,1,9
			// give the PIN "004719".
			for (int i = 0; i < DIGITOS_PIN; i++)
				pin.append(aleatorio.nextInt(10));

			resetContext();
			try {
				// Read only to prove the user exists; the returned attributes are discarded.
				getMyContext().getAttributes(dnUsuario);
			} catch (NamingException ne) {
				log(71, new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
				VObj_input.putString("RESULT", "-8");
				return VObj_input;
			}
			try {
				ModificationItem[] modificacion = new ModificationItem[2];
				// personaltitle is set to 0 with every new PIN, both on replace and on creation.
				modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userpassword", pin.toString()));
				modificacion[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personaltitle", "0"));
				getMyContext().modifyAttributes(dnPin, modificacion);
			} catch (NamingException ne) {
				// no existe todavia: se crea la entrada del PIN
				Attributes attrs = new BasicAttributes(true);
				// Reached whenever the replace throws any NamingException. The attributes
				// collection was built case-insensitive, and if createSubcontext also fails, the
				// error reaches the outer catch and becomes LDAPLogicException.
				Attribute objectclassattr = new BasicAttribute("objectclass");
				objectclassattr.add("inetOrgPerson");
				objectclassattr.add("ePerson");
				objectclassattr.add("organizationalPerson");
				objectclassattr.add("person");
				objectclassattr.add("top");
				attrs.put(objectclassattr);
				attrs.put(new BasicAttribute("cn", CN_MOVILPIN));
				attrs.put(new BasicAttribute("sn", CN_MOVILPIN));
				attrs.put(new BasicAttribute("userpassword", pin.toString()));
				attrs.put(new BasicAttribute("personaltitle", "0"));
				getMyContext().createSubcontext(dnPin, attrs);
			}
			// The PIN is returned in clear in movilpin, and only after the write succeeded.
			VObj_input.putString("movilpin", pin.toString());
			VObj_input.putString("RESULT", "0");
		}
		catch (Exception e) {
			log(72, new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	/**
	 * Rejects a null or blank alias or bank before ldapLogic builds DNs from them.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		if ((alias == null) || (bank == null) || alias.trim().equals("") || bank.trim().equals(""))
			throw new BadInputParametersException();
	}
}
