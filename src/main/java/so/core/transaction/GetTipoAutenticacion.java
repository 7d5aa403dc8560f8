/*
 * Reads only employeeType from the user entry on a reset context and returns it in RESULT,
 * normalised as an integer. A missing entry gives -8. A stored value that is not a number throws
 * NumberFormatException, which the generic catch turns into LDAPLogicException.
 */
package so.core.transaction;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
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
 * Lee el tipo de autenticacion del usuario (numero guardado en employeeType de su entrada por
 * SetTipoAutenticacion). RESULT: el tipo (0 si nunca se fijo), -8 usuario inexistente.
 */
public class GetTipoAutenticacion extends SOTransaction {

	static final String ATRIBUTO_TIPO = "employeeType";

	public GetTipoAutenticacion() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op40");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// Only alias is RDN-escaped; bank is appended as the DN suffix.
			String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			resetContext();
			// Only this attribute is requested, and get returns null when the entry lacks it.
			Attribute tipo = getMyContext().getAttributes(dn, new String[] {ATRIBUTO_TIPO}).get(ATRIBUTO_TIPO);
			// Parsing and printing normalise the text; for example, " 07" becomes "7".
			VObj_input.putString("RESULT", tipo == null ? "0" : Integer.toString(Integer.parseInt(((String) tipo.get()).trim())));
		}
		catch (NamingException ne) {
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
		validaUsuario(InputObject);
	}

	/**
	 * alias y bank obligatorios. La API no envia SUBJECTAMBITO en estas operaciones: el ambito se
	 * valida sobre el propio alias.
	 */
	static void validaUsuario(ValueObject InputObject) throws BadInputParametersException {
		// Shared static check, run from validateInput before ldapLogic builds any DN.
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		if ((alias == null) || (bank == null) || alias.trim().equals("") || bank.trim().equals(""))
			throw new BadInputParametersException();
		// An existing SUBJECTAMBITO is kept; only a missing one defaults to the alias.
		if (!InputObject.hasString("SUBJECTAMBITO"))
			InputObject.putString("SUBJECTAMBITO", alias);
	}
}
