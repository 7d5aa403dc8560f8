/*
 * Writes the caller's AuthenticationType, trimmed, as the only value of the user's type attribute,
 * using an LDAP replace. validateInput checks the user keys and that the type has 1 to 9 digits.
 * ldapLogic then picks a directory context, builds the DN from the escaped alias and the bank, and
 * modifies the entry.
 */
package so.core.transaction;

import javax.naming.NamingException;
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
 * Fija el tipo de autenticacion del usuario (AuthenticationType, un numero no negativo, porque
 * GetTipoAutenticacion lo devuelve como RESULT) en employeeType de su entrada.
 * RESULT: 0 fijado, -8 usuario inexistente.
 */
public class SetTipoAutenticacion extends SOTransaction {

	public SetTipoAutenticacion() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op41");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// Only the alias is escaped, and the bank is appended as given. For example, alias
			// "a,b" gives "cn=a\,b," followed by the bank.
			String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			ModificationItem[] modificacion = new ModificationItem[1];
			modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(GetTipoAutenticacion.ATRIBUTO_TIPO, VObj_input.getString("AuthenticationType").trim()));
			// When the configured LDAP host is "R" in any case, a context for "M" is built for
			// this request; otherwise the existing context is reset before the write.
			if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
				buildMyContext(VObj_input, "M");
			else
				resetContext();
			getMyContext().modifyAttributes(dn, modificacion);
			VObj_input.putString("RESULT", "0");
		}
		catch (NamingException ne) {
			// Any NamingException raised in the try block is answered with -8 rather than thrown.
			log(71, new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT", "-8");
		}
		catch (Exception e) {
			log(72, new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		GetTipoAutenticacion.validaUsuario(InputObject);
		String tipo = InputObject.getString("AuthenticationType");
		// At most nine digits keeps the value below 1,000,000,000, so it always fits in an int.
		// "007" passes; "-1", "" and "1234567890" do not.
		if (tipo == null || !tipo.trim().matches("[0-9]{1,9}"))
			throw new BadInputParametersException();
	}
}
