/*
 * Clears the displayName attribute of a user entry. The entry is found by alias under the first
 * comma-separated part of bank. The outcome goes back as a RESULT code in the same ValueObject: 0
 * on success, -10 on a directory error, and -8 when the attribute is absent.
 */
package so.core.transaction;

import java.util.StringTokenizer;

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

public class DeleteUserAgregador extends SOTransaction {

	//  ***************************************************************************
	//
	//      Operation to delete the AgregadorDTO password from a LDAP User Account
	//
	//  ***************************************************************************

	public DeleteUserAgregador() throws SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException,
			MaxOperationsLimit {
		super("op14");
	}


	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {

		String dnuser;
		String resultado=null;

		try {
			dnuser="cn="+VObj_input.getString("alias")+","+
					VObj_input.getString("bank");
			ModificationItem mods[] = new ModificationItem[1];
			String alias=VObj_input.getString("alias");
			String bank=VObj_input.getString("bank");
			StringTokenizer sT= new StringTokenizer(bank);
			// Setting the delimiter to a comma returns the text before the first comma, so bank
			// "ou=a,o=b" gives "ou=a". The alias is escaped below, so a comma inside it stays part
			// of the cn value.
			bank=sT.nextToken(",");
			String dnalias="cn="+Rdn.escapeValue(alias)+","+bank;
			// Reading the value first means a missing entry fails with NamingException and a
			// missing displayName fails with NullPointerException, before any change is sent.
			resultado=(String)getMyContext().getAttributes(dnalias).get("displayName").get(0);
			mods[0]=new ModificationItem(DirContext.REMOVE_ATTRIBUTE,new BasicAttribute("displayName"));
			resetContext();
			getMyContext().modifyAttributes(dnalias,mods);
			VObj_input.putString("RESULT","0");
		}
		catch (NamingException ne) {
			VObj_input.putString("RESULT","-10");
		}


		catch (NullPointerException npe) {
			VObj_input.putString("RESULT","-8");
		}


		catch (Exception e) {
			// Any other failure becomes an LDAPLogicException, with a default message when the
			// cause has none.
			throw new LDAPLogicException
				(e.getMessage()==null?
					"Error en lógica de operación":
					e.getMessage());
		}
            	return VObj_input;
	}

	protected void validateInput (ValueObject InputObject) 
		throws BadInputParametersException {
		String alias,bank;
		alias=InputObject.getString("alias");
		bank=InputObject.getString("bank");
		// Rejects a null or whitespace-only alias or bank.
		if (alias==null || bank==null) throw new BadInputParametersException();
		if (alias.trim().equals("") || bank.trim().equals("")) throw new BadInputParametersException();
	}
}
