/*
 * Adds a user as a member of a directory group inside the application's bank branch, built from
 * SecurityMan.getBankApp() plus a fixed organization suffix. ldapLogic finds the user by cn in a
 * subtree search, confirms the user's PolicyData entry, checks whether the group already lists the
 * user, and only then adds a member value. When the security manager reports LDAP host "R", it
 * builds a separate context with "M" for that write. Every path sets RESULT in the returned
 * ValueObject, and controlled errors are logged. validateInput only requires alias and pdgroup to
 * be non-blank.
 */
package so.core.transaction;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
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

public class AddUserGroup extends SOTransaction {
	public AddUserGroup()
		throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException,
		SecurityAppIDNotFoundException, MaxOperationsLimit {
		// Passes this transaction's operation identifier to SOTransaction.
		super("op3");
	}
	
	// ldapLogic (VObj_input)
	// ------------------------------------------------
	// logica de manejo de grupo a un usuario en la base de datos  
	protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {
		try {
			String alias = VObj_input.getString("alias");
	        String pdgroup = VObj_input.getString("pdgroup");

			
			String resultado=null;
			//Se construye el parametro bank con el nombre de la aplicacion
			String bank=new StringBuffer("ou=").append(SecurityMan.getBankApp()).append(",o=igrupobbva").toString();			
				
			ModificationItem[] modificacion=new ModificationItem[1];
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			
			try{
				this.resetContext();
				
				// The alias goes in as a filter argument, so the search layer escapes it. Only the
				// first match is used, and an empty result makes next() throw
				// NoSuchElementException, which is caught below as -10.
				NamingEnumeration enumeration=this.getMyContext().search(bank,
                    "cn={0}", new Object[]{alias}, sc);
				
				SearchResult sr = (SearchResult) enumeration.next();
				
				String [] attrList={"dn"};
				sc2.setReturningAttributes(attrList);
			
				// This object-scope probe returns only dn. An empty result falls to the final else
				// (-10), and a missing entry throws NamingException, which also gives -10.
				enumeration =this.getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=default,cn=")
					.append(Rdn.escapeValue(alias)).append(",").append(bank).toString(),
                    "objectclass=top", sc2);
                
                if(enumeration.hasMoreElements()){                	
	                // The member value joins the match's name relative to the bank base with the
	                // bank DN. For example, a result named cn=u1 gives "cn=u1," followed by the
	                // bank DN.
	                String dnuser=new StringBuffer(String.valueOf(sr.getName())).
	                	append(",").append(bank).toString();                            
	                sc = new SearchControls();
	                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
	                String [] attrList2={"dn"};
					sc.setReturningAttributes(attrList2);
					                  
					// This search looks at the group entry for member=cn=<escaped alias>,<bank>.
					// Any hit means the user is already listed, and the branch below answers -10.
					enumeration =this.getMyContext().search(new StringBuffer("cn=").
						append(Rdn.escapeValue(pdgroup)).append(",").append(bank).toString(),
	                        "member={0}", new Object[]{new StringBuffer("cn=").append(Rdn.escapeValue(alias)).
	                        append(",").append(bank).toString()}, sc);
	                
	                if(!enumeration.hasMoreElements()){
		                try{
							// ADD_ATTRIBUTE appends dnuser to the group's member values. If the
							// directory reports the value as already present,
							// AttributeInUseException yields RESULT -8.
							modificacion[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("member", dnuser)); 
							// When the host setting is "R", a context is built with "M" for the
							// write; otherwise the current context is reset.
							if(this.getSecMan().getLdapHost().equalsIgnoreCase("R")){
								buildMyContext(VObj_input,"M");
							}
							else	
								this.resetContext();
							this.getMyContext().modifyAttributes(new StringBuffer("cn=").
								append(Rdn.escapeValue(pdgroup)).append(",").append(bank).toString(), modificacion);
							
							//nombre del grupo reportado es valido
							VObj_input.putString("RESULT","0");
		                }catch(AttributeInUseException e){
		                	this.log(71, new StringBuffer("- Error controlado: -8 =").
		                		append(e.toString()).toString(), 3);
		                	
		                	//ya tenemos al usuario actual en este grupo		                	
							VObj_input.putString("RESULT","-8");
		                }
	                }
	                
	                else{
	                	this.log(71, "- Error controlado: -10", 3);
	                	//el usuario ya es miembro del grupo
						VObj_input.putString("RESULT","-10");
	                }					
                }
                
                else{
                	this.log(71, "- Error controlado: -10", 3);
					//no existe el usuario
					VObj_input.putString("RESULT","-10");
                }
			}catch(NamingException ne){
				// Directory failures are logged with their text and reported as -10.
				this.log(71, new StringBuffer("- Error controlado: -10 =").
					append(ne.toString()).toString(), 3);
				VObj_input.putString("RESULT","-10");
			}catch(NoSuchElementException nsee){
				// An empty first search ends here: next() had no element, and the outcome is also
				// -10.
				this.log(71, new StringBuffer("- Error controlado: -10 =").
					append(nsee.toString()).toString(), 3);
				VObj_input.putString("RESULT","-10");
			}
		} catch (Exception e) {
			// Unexpected failures are logged as text and through logThrowable, then rethrown
			// without setting RESULT.
			this.log(72, new StringBuffer("- Error NO controlado: -4").
				append(e.toString()).toString(), 3);
			logThrowable(e);
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		return VObj_input;
	} // end ldapLogic

	// validateInput (InputObject)
	// --------------------------------------------------------------------
	// validacion de los parametros de entrada  
	protected void validateInput (ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
        String pdgroup = InputObject.getString("pdgroup");
				
		// Null checks come before the trims, and blank values are rejected too.
		if (alias == null || pdgroup == null)
			throw new BadInputParametersException();
		
		if (alias.trim().equals("") || pdgroup.trim().equals(""))
			throw new BadInputParametersException();
	} // end validateInput
}
