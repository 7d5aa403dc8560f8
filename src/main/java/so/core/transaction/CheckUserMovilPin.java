/*
 * Checks a mobile PIN against the user's movilpin entry in LDAP and keeps a failed-attempt counter
 * in that entry's personalTitle attribute. validateInput refuses a request whose alias, bank or
 * movilpin is null or blank. ldapLogic builds the entry's DN, checks the PIN, reads the counter
 * and then picks a result. It writes the counter back only when a failure adds to it or a success
 * clears a non-zero count. A missing entry ends as -8, and any other failure is rethrown as
 * LDAPLogicException.
 */
package so.core.transaction;

import javax.naming.NameNotFoundException;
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
 * Comprueba el PIN movil generado por AddUserMovilPin validando contra la entrada cn=movilpin del
 * usuario y, como CheckOperPwdUser, cuenta los fallos en su personalTitle (un acierto lo vuelve a 0).
 * RESULT: 0 correcto, -8 PIN erroneo o sin PIN, -10 bloqueado (mas de MAX_FALLOS fallos).
 */
public class CheckUserMovilPin extends SOTransaction {

	/**
	 * Lock threshold: the entry is locked only when the stored count is strictly greater than 3,
	 * so counts 0 to 3 still get a check.
	 */
	private static final int MAX_FALLOS = 3;

	public CheckUserMovilPin() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op39");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// The alias is escaped so that a comma or other special character in it stays inside
			// its own RDN; bank is appended as it is and taken as the DN suffix.
			String dn = new StringBuffer("cn=").append(AddUserMovilPin.CN_MOVILPIN).append(",cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			// The PIN is checked before the counter is read, so the check is made even for an
			// entry that then turns out to be locked.
			boolean valido = validateUser(dn, VObj_input.getString("movilpin"));
			resetContext();
			// A missing personalTitle makes get return null and fails with NullPointerException,
			// and a non-numeric value fails parseInt; the generic catch turns both into
			// LDAPLogicException.
			int numeroIntentos = Integer.parseInt((String) getMyContext().getAttributes(dn).get("personalTitle").get());
			// A locked entry leaves the counter untouched, even when the PIN was right.
			if (numeroIntentos > MAX_FALLOS)
				VObj_input.putString("RESULT", "-10");
			else {
				// A write is skipped only on success with a count of 0. For example, a count of 3
				// plus a wrong PIN writes 4 and answers -8, and the next call reads 4 and answers
				// -10.
				if (!valido || numeroIntentos > 0) {
					// The context is rebuilt with "M" only when the LDAP host value equals "R",
					// ignoring case, and this happens before the write.
					if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
						buildMyContext(VObj_input, "M");
					getMyContext().modifyAttributes(dn, new ModificationItem[] { new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", valido ? "0" : Integer.toString(numeroIntentos + 1))) });
				}
				VObj_input.putString("RESULT", valido ? "0" : "-8");
			}
		}
		// Sin entrada del PIN
		catch (NameNotFoundException ne) {
			// NameNotFoundException from any of the LDAP calls, including a user with no PIN
			// entry, answers -8 without touching any counter.
			log(71, new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT", "-8");
		}
		catch (Exception e) {
			// A null exception message is replaced by a fixed text so the LDAPLogicException
			// always carries one.
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	/**
	 * All three parameters are required, and a value made only of spaces counts as empty.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		String pin = InputObject.getString("movilpin");
		if ((alias == null) || (bank == null) || (pin == null) || alias.trim().equals("") || bank.trim().equals("") || pin.trim().equals(""))
			throw new BadInputParametersException();
	}
}
