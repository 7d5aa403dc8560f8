/*
 * Wraps the password check of CheckPwdUser with a failure counter. It reads the account state and
 * the counter before calling the parent, then rewrites the counter on the master according to the
 * RESULT the parent left. Only a success with a nonzero counter, or a failure, causes a write. A
 * failure that reaches maxerrors also disables the account.
 */
package so.core.transaction;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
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
 * CheckPwdUser con control de intentos: cuenta los fallos en personalTitle del usuario y al
 * llegar a maxerrors bloquea la cuenta (secAcctValid=false). Un usuario bloqueado se rechaza.
 * RESULT: 0 correcta, -8 password erronea o usuario inexistente, -9 usuario bloqueado.
 */
public class CheckPasswordUser extends CheckPwdUser {

	public CheckPasswordUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String dnSecAuth = new StringBuffer("secAuthority=Default,").append(dn).toString();
			// maxerrors is validated as non-blank but not as numeric, so a non-number fails here
			// with NumberFormatException and ends as LDAPLogicException.
			int maxErrors = Integer.parseInt(VObj_input.getString("maxerrors").trim());

			// Estado de la cuenta y numero de fallos, leidos antes de validar como el usuario
			String valida = (String) getMyContext().getAttributes(dnSecAuth).get("secAcctValid").get();
			// A disabled account is rejected before the password is tried, so the counter is left
			// untouched.
			if (!valida.equalsIgnoreCase("true")) {
				VObj_input.putString("RESULT", "-9");
				return VObj_input;
			}
			Attribute errores = getMyContext().getAttributes(dn).get("personalTitle");
			// A missing personalTitle counts as zero previous failures.
			int numeroIntentos = errores == null ? 0 : Integer.parseInt((String) errores.get());

			// The parent writes RESULT into VObj_input, which the code below reads; its return
			// value is not used.
			super.ldapLogic(VObj_input);

			// El contexto queda autenticado como el usuario: las modificaciones se hacen en el master
			try {
				// Close failures are only logged, so the counter update still runs on the rebuilt
				// master context.
				getMyContext().close();
				getContextSecAuth().close();
			} catch (NamingException ne) {
				log(0, "Error al cerrar los contextos", 3);
			}
			buildMyContext(VObj_input, "M");
			ModificationItem[] modificacion = new ModificationItem[1];
			if (VObj_input.getString("RESULT").equals("0")) {
				// Avoids a write when the counter is already zero.
				if (numeroIntentos > 0) {
					modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", "0"));
					getMyContext().modifyAttributes(dn, modificacion);
				}
			} else {
				numeroIntentos++;
				modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", Integer.toString(numeroIntentos)));
				getMyContext().modifyAttributes(dn, modificacion);
				// Example with maxerrors 3: a counter of 2 plus a wrong password stores 3, which
				// meets the limit, so secAcctValid becomes false and RESULT changes to -9.
				if (numeroIntentos >= maxErrors) {
					modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secAcctValid", "false"));
					getMyContext().modifyAttributes(dnSecAuth, modificacion);
					VObj_input.putString("RESULT", "-9");
				}
			}
		}
		// Usuario inexistente
		catch (NamingException ne) {
			log(71, new StringBuffer("- Error controlado: -8 =").append(ne.toString()).toString(), 3);
			VObj_input.putString("RESULT", "-8");
		}
		catch (LDAPLogicException le) {
			// Rethrown unchanged so the generic catch below does not wrap it a second time.
			throw le;
		}
		catch (Exception e) {
			log(72, new StringBuffer("- Error NO controlado: -4 =").append(e.toString()).toString(), 3);
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	}

	/**
	 * Adds the non-blank maxerrors requirement on top of the parent's checks.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		super.validateInput(InputObject);
		String maxerrors = InputObject.getString("maxerrors");
		if (maxerrors == null || maxerrors.trim().equals(""))
			throw new BadInputParametersException();
	}
}
