/*
 * Blocks the user's operations password by overwriting the failure counter in personalTitle of
 * cn=operation1 under the user. The entry is first read on a freshly reset context to confirm it
 * exists. The write then goes to the master, and the context is rebuilt first when the operation
 * was bound to the replica. Any NamingException, whether from the read or the write, becomes
 * RESULT -8; other errors become LDAPLogicException.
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
 * Bloquea la password de operaciones (inversa de UnBlockOperPwd): pone en personalTitle de
 * cn=operation1 un numero de fallos por encima de cualquier maximo, de modo que CheckOperPwdUser
 * y CheckStateOperPwdUser responden -10 hasta que UnBlockOperPwd lo vuelva a 0.
 * RESULT: 0 bloqueada, -8 el usuario no tiene password de operaciones.
 */
public class BlockOperPwd extends SOTransaction {

	/**
	 * Held as a string because personalTitle stores the count as text.
	 */
	static final String FALLOS_BLOQUEO = "999";

	public BlockOperPwd() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super("op38");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			String dn = new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			ModificationItem[] modificacion = new ModificationItem[1];

			resetContext();
			// Existence check only; a missing entry throws NamingException and the write is
			// skipped.
			getMyContext().getAttributes(dn);
			modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", FALLOS_BLOQUEO));
			// With host "R" a master ("M") context is built for the modification; otherwise the
			// context is reset again before writing.
			if (getSecMan().getLdapHost().equalsIgnoreCase("R"))
				buildMyContext(VObj_input, "M");
			else
				resetContext();
			getMyContext().modifyAttributes(dn, modificacion);
			VObj_input.putString("RESULT", "0");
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

	/**
	 * alias and bank must be non-null and non-blank.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		if ((alias == null) || (bank == null) || alias.trim().equals("") || bank.trim().equals(""))
			throw new BadInputParametersException();
	}
}
