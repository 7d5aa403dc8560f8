/*
 * Replaces the displayName attribute of an existing user entry with the value passed as
 * passwordagregador. validateInput requires alias, that value and bank to be present and not
 * blank. ldapLogic addresses the user by the escaped alias under the first comma-separated part of
 * bank, reads the entry, and then issues one replace modification. Directory errors give RESULT
 * -10 in the returned ValueObject, and any other failure becomes LDAPLogicException.
 */
package so.core.transaction;

import java.util.StringTokenizer;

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

public class AddUserAgregador extends SOTransaction {
	public AddUserAgregador()
		throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException,
		SecurityAppIDNotFoundException, MaxOperationsLimit {
		// Passes this transaction's operation identifier to SOTransaction.
		super("op2");
	}

	// ldapLogic (VObj_input)
	// ------------------------------------------------
	// logica de manejo de la programa de usuario en la base de datos  
	protected ValueObject ldapLogic(ValueObject VObj_input)
	throws LDAPLogicException {
		try {
			String dnuser=new StringBuffer("cn=").append(VObj_input.getString("alias"))
				.append(",").append(VObj_input.getString("bank")).toString(); 
			
			Attributes resultado=null;
			
			ModificationItem[] modificacion=new ModificationItem[1];
			
			String alias = VObj_input.getString("alias");
			String pwd = VObj_input.getString("passwordagregador");
			String bank = VObj_input.getString("bank");
						
			//Obtengo el banco sin el nombre del alias
			StringTokenizer sT = new StringTokenizer(bank);
			// Keeps only the text before the first comma. For example, "ou=a,o=b" becomes "ou=a",
			// so the user DN is cn=<escaped alias>,ou=a.
			bank = sT.nextToken(",");

			// Reading the entry first means a missing user fails with NamingException before any
			// write is attempted.
			resultado=this.getMyContext().getAttributes(new StringBuffer("cn=")
				.append(Rdn.escapeValue(alias)).append(",").append(bank).toString());
			// REPLACE_ATTRIBUTE overwrites all existing displayName values with this single value,
			// and creates the attribute if it is absent.
			modificacion[0]=new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("displayName",pwd ));
			// The context is reset between the read and the write. Both calls address the same DN.
			resetContext();
			this.getMyContext().modifyAttributes(new StringBuffer("cn=")
				.append(Rdn.escapeValue(alias)).append(",").append(bank).toString(), modificacion);
			
			VObj_input.putString("RESULT","0");
		}catch(NamingException ne) {
			// A NamingException from either the read or the modify becomes RESULT -10 instead of
			// an exception.
			VObj_input.putString("RESULT", "-10");					
		} catch (Exception e) {
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	} // end ldapLogic

	// validateInput (InputObject)
	// --------------------------------------------------------------------
	// validacion de los parametros de entrada  
	protected void validateInput (ValueObject InputObject) throws BadInputParametersException {
			String alias = InputObject.getString("alias");
			String pwd = InputObject.getString("passwordagregador");
			String bank = InputObject.getString("bank");
							
			// Null checks precede the trims, and whitespace-only values are rejected as well.
			if (alias == null || pwd == null || bank == null)
				throw new BadInputParametersException();
			
			if (alias.trim().equals("") || pwd.trim().equals("") || bank.trim().equals(""))
				throw new BadInputParametersException();				
	} // end validateInput
}
