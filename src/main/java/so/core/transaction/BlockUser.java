/*
 * Disables a user's account by writing "false" to secAcctValid on the secAuthority=Default entry
 * under cn=<alias>,<bank>, for operation code op4. validateInput rejects a missing or blank alias
 * or bank. ldapLogic first reads that entry, then picks the context for the write, replaces the
 * attribute, and records the outcome under RESULT in the same ValueObject it returns. Directory
 * failures become a result code, while other failures are thrown.
 */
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
 * Esta clase desactiva a un usuario en el Directorio estableciendo el flag de bloqueo activo
 */
public class BlockUser extends SOTransaction {
	
	public BlockUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit{
		super("op4");
	}

	protected  ValueObject ldapLogic (ValueObject VObj_input) throws LDAPLogicException {

		try {
			String dn = new StringBuffer ("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();

			Attributes resultado = null;
			ModificationItem modificacion[];
			modificacion = new ModificationItem[1];

			// The alias is escaped so characters such as ',' or '+' stay inside the cn value, but
			// bank is appended as is and must already be a valid DN suffix.
			String alias = Rdn.escapeValue(VObj_input.getString("alias"));
			String bank = VObj_input.getString("bank");


			// Desactiva a un usuario en el directorio
			resetContext();
			// This read fails with a NamingException when the entry does not exist, so an unknown
			// user ends with RESULT -8 before any write is attempted.
			resultado = getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString());
			modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secAcctValid","false"));
			// When the host flag is "R", a new context built with "M" performs the write;
			// otherwise the current context is reset and reused.
			if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
				buildMyContext(VObj_input,"M");
			else
				resetContext();

			// Si ha realizado los siguientes pasos con exito, entonces devolver RESULT=0
			getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank).toString(), modificacion);
			VObj_input.putString("RESULT","0");
	
		}
		catch (NamingException ne) {
			log(71,	new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
			// Any directory error, whether a missing entry or a refused write, is reported as -8
			// instead of being thrown.
			VObj_input.putString("RESULT","-8");
		}
		// Si se captura una excepcion por el desarrollador, entonces lanzar la correspondiente excepción predefinida
		catch (Exception e) {
			log(72,	new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			// When the exception has no message, a fixed text takes its place, so the
			// LDAPLogicException always carries a message.
			throw new LDAPLogicException(e.getMessage()==null ? "Error en lógica de operación" : e.getMessage());
		}

		return VObj_input;

	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");

		// Controlar que no vengan nulos
		if ((alias == null) || (bank == null)) 
			throw new BadInputParametersException();

		// Trimming makes a whitespace-only value such as "  " count as blank, the same as null.
		if ((alias.trim().equals("")) || (bank.trim().equals(""))) {
			throw new BadInputParametersException();
		} 
	}

}
