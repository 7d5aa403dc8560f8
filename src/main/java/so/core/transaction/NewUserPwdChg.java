package so.core.transaction;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Op20 (NewUser) que ademas obliga al usuario a cambiar la password en el primer acceso
 * (secPwdValid=false en secAuthority=Default).
 */
public class NewUserPwdChg extends NewUser {

	public NewUserPwdChg() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// super runs first, so the password flag is only set on a user it has just created.
		return forzarCambioPwd(this, super.ldapLogic(VObj_input));
	}

	/**
	 * Si la operacion ha ido bien (RESULT=0) marca la password como no valida para que se cambie
	 * en el primer acceso; si no se puede, el usuario queda incompleto (-10).
	 */
	static ValueObject forzarCambioPwd(SOTransaction op, ValueObject VObj_input) throws LDAPLogicException {
		// Any RESULT other than "0", including null, is returned untouched.
		if (!"0".equals(VObj_input.getString("RESULT")))
			return VObj_input;
		ModificationItem[] modificacion = new ModificationItem[1];
		modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secpwdvalid", "false"));
		try {
			// A fresh context is taken for this write after the creation done by the subclass
			// logic.
			op.resetContext();
			// The DN is built from alias (RDN-escaped) and bank, as the creation operations use
			// them.
			op.getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString(), modificacion);
		} catch (NamingException ne) {
			op.log(71, new StringBuffer("- Error al forzar el cambio de password: ").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT", "-10");
		} catch (IOException ioe) {
			throw new LDAPLogicException(ioe.toString());
		}
		return VObj_input;
	}
}
