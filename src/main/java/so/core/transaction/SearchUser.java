/*
 * Checks that a user alias has the expected entries in the directory, as operation "op24". It
 * reads the user entry, its secAuthority and PolicyData children, the secuuid attribute, a
 * matching entry under cn=Users and the operation1 child, one after another. Before each stage it
 * writes the RESULT that reports failure there. A NamingException leaves the last RESULT in place,
 * and a counter of completed stages picks the log message.
 */
package so.core.transaction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.core.security.SecurityMan;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

public class SearchUser extends SOTransaction {
	public SearchUser()
		throws
			SecurityForbidenOpException,
			SecurityUnknownApplicationException,
			SecurityInitialitationException,
			SecurityGenericException,
			SecurityAppIDNotFoundException, 
			MaxOperationsLimit {
		super("op24");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {
			try {

				String alias = VObj_input.getString("alias");
				// Escapes DN-special characters so an alias such as "a,b" stays one RDN value
				// ("a\,b").
				String aliasRdn = Rdn.escapeValue(alias);
							
				// number of user branches found so far; selects the error message
				byte ramasOk = 0;

				SearchControls sc2 = new SearchControls();
				// Object scope reads only the named entry; when that entry is missing, search
				// throws NameNotFoundException, which is how each stage detects absence.
				sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

				// Replaces the contexts built by execute with fresh ones before the searches.
				resetContext();

				String bank_completo =
					"ou=" + SecurityMan.getBankApp() + ",o=igrupobbva";

				// RESULT steps from -8 (user entry) to -10 (secAuthority, PolicyData, secuuid,
				// cn=Users) to -11 (operation1) to 0 when every stage succeeds.
				VObj_input.putString("RESULT", "-8");

				try {

					NamingEnumeration enumeration =
						this.getMyContext().search(
							"cn=" + aliasRdn + "," + bank_completo,
							"objectclass=*",
							sc2);
					ramasOk++;
					
					VObj_input.putString("RESULT", "-10");

					enumeration =
						this.getMyContext().search(
							"secAuthority=Default,cn=" + aliasRdn + "," + bank_completo,
							"objectclass=*",
							sc2);
						ramasOk++;

					enumeration =
						this.getMyContext().search(
							"cn=PolicyData,secAuthority=Default,cn=" + aliasRdn+","+bank_completo,
							"objectclass=*",
							sc2);
						ramasOk++;

						ramasOk++;
	
						String secuuid =
							(String)this.getMyContext()
								.getAttributes("secAuthority=Default,cn=" + aliasRdn+","+bank_completo)
								.get("secuuid").get(0);
							
						log(21, "secuuid=" + secuuid, 3);
							
						SearchControls usersSc = new SearchControls();
						usersSc.setSearchScope(SearchControls.SUBTREE_SCOPE);
						// Passing secuuid as a filter argument lets JNDI escape it inside the
						// filter.
						enumeration =
							this.getContextSecAuth().search(
								"cn=Users",
								"secuuid={0}",
								new Object[] { secuuid },
								usersSc);
						if (!enumeration.hasMore()) {
							throw new NamingException("secuuid=" + secuuid);
						}
	
						ramasOk++;

						VObj_input.putString("RESULT", "-11");

						enumeration =
							this.getMyContext().search(
								"cn=operation1,cn=" + aliasRdn + "," + bank_completo,
								"objectclass=*",
								sc2);

						ramasOk++;	

						VObj_input.putString("RESULT", "0");

								
				} catch (NamingException ne) {

					String msg = "";

					// Example: a missing PolicyData entry arrives here with ramasOk 2, while the
					// entry missing under cn=Users arrives with 4.
					switch (ramasOk) {
						case 0 :
							msg = "No existe user cn=" + alias;
							break;
						case 1 :
							msg = "No existe user secAuthority=Default,cn="+ alias;
							break;
						case 2 :
							msg = "No existe user cn=PolicyData,secAuthority=Default,cn=" +alias;
							break;
						case 3 :
							msg = "No existe user cn=Policy,secAuthority=Default,cn="+alias;
							break;
						case 4 :
							msg = "No existe user secAuthority=Default,cn=Users,secuuid.";
							break;
						case 5 :
							msg = "No existe user cn=operation1,cn="+alias;
							break;
						default :
							break;
					}
					log(71, msg + ": " + ne.toString(), 3);
					
				}
		
				} catch (Exception e) {
				log(72, "- Error no controlado: " + e.toString(), 3);
				logThrowable(e);
			}

		return VObj_input;
	}

	protected void validateInput(ValueObject InputObject)
		throws BadInputParametersException {

		// A null or blank alias makes execute return RESULT -5 without touching LDAP.
		String alias = InputObject.getString("alias");
			if (alias == null) {
				throw new BadInputParametersException();
			} else if (alias.trim().equals("")) {
				throw new BadInputParametersException();
			}

	}
}
