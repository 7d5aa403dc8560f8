/*
 * Creates an operator password entry named operation1 under an existing user entry in the
 * directory, as an SOTransaction subclass that supplies an input check and the directory logic.
 * validateInput rejects a missing or blank alias, new password or bank, and an alias that equals
 * the password. ldapLogic probes the user's PolicyData entry and then probes for operation1,
 * creating that entry only when the second probe fails. The outcome is written as RESULT into the
 * same ValueObject that is returned, and unexpected failures become LDAPLogicException.
 */
package so.core.transaction;

import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.exception.BadInputParameterOperPwdException;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

public class AddOperPwdUser extends SOTransaction {
	public AddOperPwdUser()
		throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException,
		SecurityAppIDNotFoundException, MaxOperationsLimit {
			// Passes this transaction's operation identifier to SOTransaction and catches none of
			// the declared exceptions.
			super("op1");
	}
	
	// ldapLogic (VObj_input)
	// ------------------------------------------------
	// logica de manejo de la programa de usuario en la base de datos  
	protected ValueObject ldapLogic(ValueObject VObj_input)
	throws LDAPLogicException {
		try {
			String alias = VObj_input.getString("alias");
			String newPwdOper = VObj_input.getString("newpasswordoper");
			String bank_completo=VObj_input.getString("bank");
			
			//Obtengo el banco sin el nombre del alias
			String bank;
			// The tokenizer starts with the default delimiters, and nextToken(",") switches them
			// to the comma. For "ou=a,o=b" this gives "ou=a". A bank made only of commas has no
			// token, so NoSuchElementException reaches the outer catch.
			StringTokenizer sT = new StringTokenizer(bank_completo);
			bank = sT.nextToken(",");
			
			
			
			
			String resultado=null;
			
			ModificationItem[] modificacion=new ModificationItem[2];
			
			SearchControls sc = new SearchControls();																						
				
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			
			// The context is reset before the searches. Every DN below is built from the full bank
			// string.
			resetContext();
			try{
				String [] attrList={"dn"};
				sc2.setReturningAttributes(attrList);
				// This object-scope search on the user's PolicyData entry works as an existence
				// check. A missing entry throws NamingException, which the outer catch turns into
				// RESULT -8. Rdn.escapeValue keeps commas or plus signs in the alias inside the cn
				// value.
				NamingEnumeration enumeration =this.getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=default,cn=")
					.append(Rdn.escapeValue(alias)).append(",").append(bank_completo).toString(),
	                    "objectclass=top", sc2);
				try{					//preguntamos si la operacion esta realizada
					// A successful search here means operation1 already exists, so RESULT becomes
					// -9. A NamingException is taken as absence and leads to creation.
					enumeration =this.getMyContext().search(new StringBuffer("cn=operation1,cn=")
						.append(Rdn.escapeValue(alias)).append(",").append(bank_completo).toString(),
	                    "objectclass=top", sc2);
					
					//ya existe el password del operador
					VObj_input.putString("RESULT","-9");
				}	
				catch(NamingException ne){
					//no existe todavia, se crea la entrada del operador
					Attributes attrs 			   = new BasicAttributes(true);
					// The new entry's attribute set is case-insensitive. It holds five object
					// classes, cn and sn both set to operation1, userpassword with the new
					// operator password as given, and personaltitle set to "0".
					Attribute objectclassattr1      = new BasicAttribute("objectclass");
					objectclassattr1.add("inetOrgPerson");
					objectclassattr1.add("ePerson");
					objectclassattr1.add("organizationalPerson");
					objectclassattr1.add("person");					
					objectclassattr1.add("top");
					Attribute cnattr               = new BasicAttribute("cn");
					   cnattr.add("operation1");
					Attribute snattr               = new BasicAttribute("sn");
					   snattr.add("operation1");
					Attribute userpasswordattr     = new BasicAttribute("userpassword");
					   userpasswordattr.add(newPwdOper);
					Attribute personaltitleattr    = new BasicAttribute("personaltitle");         
					   personaltitleattr.add("0");
					attrs.put(objectclassattr1);
					attrs.put(cnattr);
					attrs.put(snattr);
					attrs.put(userpasswordattr);
					attrs.put(personaltitleattr);
					// The entry is created at the same DN that was probed. A NamingException
					// thrown here escapes this catch block, is caught by the outer handler and
					// gives RESULT -8.
					this.getMyContext().createSubcontext(new StringBuffer("cn=operation1,cn=")
						.append(Rdn.escapeValue(alias)).append(",").append(bank_completo).toString(), attrs);
					VObj_input.putString("RESULT","0");
				}
			}catch(NamingException ne) {
				//no existe el usuario
				VObj_input.putString("RESULT", "-8");					
			}
		} catch (Exception e) {
		// Any other failure is rethrown carrying its message, or a fixed text when the message is
		// null.
		throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
			}
	// Callers read the outcome from RESULT in this returned object.
	return VObj_input;
	} // end ldapLogic

	// validateInput (InputObject)
	// --------------------------------------------------------------------
	// validacion de los parametros de entrada  
	protected void validateInput (ValueObject InputObject) throws BadInputParametersException {
			
		String alias = InputObject.getString("alias");
		String newpwdoper = InputObject.getString("newpasswordoper");
		String bank = InputObject.getString("bank");
							
		// Null checks run first so the trim calls below cannot throw.
		if (alias == null || newpwdoper == null || bank == null)
			throw new BadInputParametersException();
		
		// Whitespace-only values count as empty. Next, an alias equal to the password after
		// trimming and ignoring case is rejected: for example, "abc" with " ABC " raises
		// BadInputParameterOperPwdException.
		if (alias.trim().equals("") || newpwdoper.trim().equals("") || bank.trim().equals(""))
			throw new BadInputParametersException();
				
		else if (alias.trim().equalsIgnoreCase(newpwdoper.trim()))
			throw new BadInputParameterOperPwdException();
		
	} // end validateInput
}
