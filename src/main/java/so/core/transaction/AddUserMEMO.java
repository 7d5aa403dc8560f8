/*
 * Creates a secondary user entry under an existing user's entry, named by usuariomemo and storing
 * passwordmemo in memo_password, and adds it as a member of a fixed group. ldapLogic finds the
 * user by cn from the context root, confirms its PolicyData entry, and finds the group. It then
 * checks the group's member text for the alias before creating the entry and adding the member.
 * RESULT is 0 on success, -8 when the alias already appears, and -10 when the policy entry or
 * group is missing or a NamingException occurs. Other failures become LDAPLogicException.
 */
package so.core.transaction;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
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

	public class AddUserMEMO extends SOTransaction {
		public AddUserMEMO()
			throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException,
			SecurityAppIDNotFoundException, MaxOperationsLimit {
				// Passes this transaction's operation identifier to SOTransaction.
				super("op29");
		}

		// ldapLogic (VObj_input)
		// ------------------------------------------------
		// logica de manejo de programa de usuario en la base de datos  
		protected ValueObject ldapLogic(ValueObject VObj_input)
		throws LDAPLogicException {
			try {
				String alias = VObj_input.getString("alias");
				String usuarioMemo = VObj_input.getString("usuariomemo");
				String passwordMemo = VObj_input.getString("passwordmemo");
				String pdgroup = "Grupo-MEMO";
						
				String resultado=null;
					
				ModificationItem[] modificacion=new ModificationItem[1];
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				SearchControls sc2 = new SearchControls();
				sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
				
				try{
					resetContext();
					// The search covers the whole context, with the alias passed as a filter
					// argument, and only the first match is used. An empty result makes next()
					// throw NoSuchElementException, which is not a NamingException and so surfaces
					// as LDAPLogicException.
					NamingEnumeration enumeration=this.getMyContext().search("",
	                    "cn={0}", new Object[]{alias}, sc);
					
					SearchResult sr = (SearchResult) enumeration.next();
					
					
					// This is an object-scope probe of PolicyData under the found entry's name. It
					// returns all attributes, and an empty result gives -10.
					enumeration =this.getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=Default,")
						.append(sr.getName()).toString(),
	                    "objectclass=*", sc2);
	                
	                if(enumeration.hasMoreElements()){               	
		                // For a found name cn=a,ou=b and memo user m, the entry is created at
		                // dnusermemo, cn=m,cn=a,ou=b. The value added to the group is dnuser,
		                // which is the same DN with the fixed organization suffix appended.
		                String dnuser=new StringBuffer("cn=").append(Rdn.escapeValue(usuarioMemo))
			                .append(",").append(sr.getName()).append(",o=igrupobbva").toString();                            
		                String dnusermemo=new StringBuffer("cn=").append(Rdn.escapeValue(usuarioMemo))
		                	.append(",").append(sr.getName()).toString();                            
	                	                            
	                    // The group is looked up by the fixed group name concatenated into the
	                    // filter, and only its first match is read.
	                    enumeration =this.getMyContext().search("", new StringBuffer("cn=")
	                    	.append(pdgroup).toString(), sc);
	                    	      
		                if(enumeration.hasMoreElements()){
					       sr = (SearchResult) enumeration.next();
						   Attributes attrs = sr.getAttributes();
						  
						   // A group with no member attribute leaves matchAttrs null, so toString
						   // throws and the call ends in LDAPLogicException.
						   Attribute matchAttrs = attrs.get("member");						
						   String atributos = matchAttrs.toString();
						    
 						   // The duplicate check is a case-sensitive substring test on the
 						   // attribute's text for ",cn=<alias>,". A member such as
 						   // cn=m,cn=abc,ou=b therefore counts as present for alias abc. The alias
 						   // is not escaped here.
 						   if(atributos.indexOf(new StringBuffer(",cn=").append(alias).
                    			 append(",").toString()) == -1){
				
								// The new entry gets five object classes, cn set to the memo user,
								// sn set to the owning alias, and memo_password as given.
								attrs = new BasicAttributes(true);
								Attribute objectclassattr      = new BasicAttribute("objectclass");
								   objectclassattr.add("top");
								   objectclassattr.add("organizationalPerson");
								   objectclassattr.add("ePerson");
					    		   objectclassattr.add("person");
								   objectclassattr.add("inetOrgPerson");
								Attribute cnattr               = new BasicAttribute("cn");
								   cnattr.add(usuarioMemo);
								Attribute snattr               = new BasicAttribute("sn");
								   snattr.add(alias);
								Attribute passwordmemoattr     = new BasicAttribute("memo_password");
								   passwordmemoattr.add(passwordMemo);
													        
								 attrs.put(objectclassattr);
							     attrs.put(cnattr);
								 attrs.put(snattr);
								 attrs.put(passwordmemoattr);
								 // The entry is created before the group is modified, so a failure
								 // in modifyAttributes leaves the entry in place with RESULT -10.
								 this.getMyContext().createSubcontext(dnusermemo, attrs);
			
								 // sr now holds the group result, so its name is the group DN used
								 // for the member add.
								 String dngroup=sr.getName();
								 modificacion[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dnuser)); 
								 this.getMyContext().modifyAttributes(dngroup, modificacion);           
							 	 //creacion de usuario exitosa
	                            VObj_input.putString("RESULT","0");
	                        }
	                        
					        else{
					        	//el usuario ya existe como usuario memo de operador
	                            VObj_input.putString("RESULT","-8");
					        }
		                }
		                
		                else{
	                    	//no existe el grupo
							VObj_input.putString("RESULT","-10");
		                }					
	                }
	                
	                else{
	                	//no existe el usuario
						VObj_input.putString("RESULT","-10");
	                }
				}catch(NamingException ne){
					// Any NamingException above, including creating an entry that already exists,
					// gives RESULT -10.
					VObj_input.putString("RESULT","-10");
				}
			} catch (Exception e) {
				// Non-directory failures are rethrown with their message, or a fixed text when the
				// message is null.
				throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
			}	
			return VObj_input;
		} // end ldapLogic

		// validateInput (InputObject)
		// --------------------------------------------------------------------
		// validacion de los parametros de entrada  
		protected void validateInput (ValueObject InputObject) throws BadInputParametersException {
			String alias = InputObject.getString("alias");
			String usuariomemo = InputObject.getString("usuariomemo");
			String passwordmemo = InputObject.getString("passwordmemo");
								
			// Null checks come before the trims, and whitespace-only values are also rejected.
			if (alias == null || usuariomemo == null || passwordmemo == null)
				throw new BadInputParametersException();
			
			if (alias.trim().equals("") || usuariomemo.trim().equals("") || passwordmemo.trim().equals(""))
				throw new BadInputParametersException();				
		} // end validateInput
	}
