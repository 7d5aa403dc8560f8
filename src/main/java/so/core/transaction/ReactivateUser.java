/*
 * Reactivates a directory user and its "operation1" operator child entry. ldapLogic builds DNs
 * from the escaped alias and the raw bank suffix, and can screen each new password through
 * validateUser. It then replaces attributes on the user entry, its secAuthority=Default entry and
 * its PolicyData entry, and finally updates or creates the operator entry. validateInput rejects
 * missing or blank fields and passwords equal to the alias. The outcome is written into the input
 * ValueObject as RESULT: "0" on success, "-17" when validateUser returns true, and "-10" when a
 * NamingException reaches the outer handler.
 */
package so.core.transaction;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.exception.BadInputParameterOperPwdException;
import so.exception.BadInputParameterPwdException;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

public class ReactivateUser extends SOTransaction {
	public ReactivateUser()
		throws SecurityForbidenOpException, SecurityUnknownApplicationException,
		   SecurityInitialitationException, SecurityGenericException,
		   SecurityAppIDNotFoundException,MaxOperationsLimit {
		// Passes the operation identifier "op22" to the SOTransaction constructor, which is the
		// only possible source of the declared security exceptions.
		super("op22");
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		try {
			// The alias is escaped with Rdn.escapeValue so that characters such as commas stay
			// inside the cn value, while the bank string is appended unescaped and must already be
			// a DN suffix; for example, alias "a,b" with bank "o=x" gives "cn=a\,b,o=x".
			String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String dnOper = new StringBuffer("cn=operation1,cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank")).toString();
			String alias = Rdn.escapeValue(VObj_input.getString("alias"));
			String newPwd = VObj_input.getString("newpassword");
			String newPwdOper = VObj_input.getString("newpasswordoper");		
			String bank_completo = VObj_input.getString("bank");
			StringTokenizer stTemp = new StringTokenizer(bank_completo);
			String resultado = null;
			javax.naming.directory.ModificationItem[] modificacion = new javax.naming.directory.ModificationItem[1];
			javax.naming.directory.ModificationItem[] modificacionop = new javax.naming.directory.ModificationItem[2];
			javax.naming.directory.SearchControls sc  = new javax.naming.directory.SearchControls();
			sc.setSearchScope(javax.naming.directory.SearchControls.SUBTREE_SCOPE);
			javax.naming.directory.SearchControls sc2 = new javax.naming.directory.SearchControls();
			sc2.setSearchScope(javax.naming.directory.SearchControls.OBJECT_SCOPE);
	 
			resetContext();

			try {
				// This object-scope search targets the user's PolicyData entry; a NamingException
				// here jumps to the outer catch with RESULT -10 before anything is written.
				javax.naming.NamingEnumeration enumeration = this.getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
				boolean userOk = false;

				log(71,new StringBuffer(" Revisando validez de contraseñas: ").append(isActivatePolicyPwd()).toString(),3);
				// With the password policy active, a true return from validateUser for the user DN
				// and new password sets RESULT -17 and leaves userOk false, so no attribute
				// changes; with the policy off, the password is accepted unchecked.
				if(isActivatePolicyPwd()){
					if(this.validateUser(dn,newPwd)){
						VObj_input.putString("RESULT","-17");
					} else {
						userOk = true;
					}
				} else{
					userOk=true;
				}


				if(userOk){
					

					java.util.GregorianCalendar calendario=new java.util.GregorianCalendar();
					
					// Fecha en formato generalizado LDAP (yyyyMMddHHmmssZ)
					String anyo=new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.YEAR)).toString();
					// Each field is left-padded by prefixing "00" and keeping its last characters:
					// four for the year and two for the others, so hour 7 becomes "007" and then
					// "07".
					anyo = anyo.substring(anyo.length()-4);
					// GregorianCalendar months start at 0, so 1 is added first: index 2 becomes
					// "003" and then "03".
					String mes = new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.MONTH)+1).toString();
					mes = mes.substring(mes.length()-2);
					String dia = new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.DAY_OF_MONTH)).toString();
					dia = dia.substring(dia.length()-2);
					String hora = new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.HOUR_OF_DAY)).toString(); //hour_of_day
					hora = hora.substring(hora.length()-2);
					String minuto = new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.MINUTE)).toString();
					minuto = minuto.substring(minuto.length()-2);
					String segundo = new StringBuffer("00").append(calendario.get(java.util.GregorianCalendar.SECOND)).toString();
					segundo = segundo.substring(segundo.length()-2);

					// The result has the layout yyyyMMddHHmmss followed by "Z", built from a
					// calendar in the default time zone; the same string is written to
					// secpwdlastchanged on both the secAuthority and PolicyData entries.
					String fecha = new StringBuffer(anyo).append(mes).append(dia).append(hora).append(minuto).append(segundo).append("Z").toString();

					modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userpassword", newPwd));
					modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", "0"));
					// resetContext runs again after validateUser and before the three user-side
					// writes.
					resetContext();
					// Sets the user's password and sets personalTitle to "0"; the same two-slot
					// array is refilled before each later write.
					this.getMyContext().modifyAttributes(new StringBuffer("cn=").append(alias).append(",").append(bank_completo).toString(), modificacionop);
		
					// The account is marked valid on the secAuthority=Default entry below the
					// user.
					modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secAcctValid", "true"));
					modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secpwdlastchanged", fecha));
					this.getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(), modificacionop);
					
					modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secpwdlastchanged",fecha));
					this.getMyContext().modifyAttributes(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(), modificacion);

					// Operator handling starts only after all user writes have succeeded, so a -17
					// from the operator check still leaves the user's password changed.
					try{
						// Obtenemos operador
						enumeration = this.getMyContext().search(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
						
						// Comprobamos validez
						log(71,new StringBuffer(" Revisando validez de contraseñas: ").append(isActivatePolicyPwd()).toString(),3);
						// This is the same policy check as for the user, applied to the operator
						// DN and operator password.
						if(isActivatePolicyPwd()){
							if(this.validateUser(dnOper,newPwdOper)){
								VObj_input.putString("RESULT","-17");
								userOk = false;
							} else {
								userOk = true;
							}
						} else{
							userOk=true;
						}

						// Modificamos password operador.
						if(userOk){
							modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userpassword", newPwdOper));
							modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", "0"));
							resetContext();
							this.getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank_completo).toString(), modificacionop);
							VObj_input.putString("RESULT","0");
						}
					} catch (NamingException ne){
						//Creamos el operador
						Attributes attrs = new BasicAttributes(true);
						// This block is reached on any NamingException from the search,
						// validateUser or modify above; it builds a new operator entry with person
						// object classes, cn and sn "operation1", the operator password and
						// personaltitle "0".
						Attribute objectclassattr = new BasicAttribute("objectclass");
						objectclassattr.add("inetOrgPerson");
						objectclassattr.add("ePerson");
						objectclassattr.add("organizationalPerson");
						objectclassattr.add("person");
						objectclassattr.add("top");

						Attribute cnattr = new BasicAttribute("cn");
						cnattr.add("operation1");

						Attribute snattr = new BasicAttribute("sn");
						snattr.add("operation1");

						Attribute userpasswordattr = new BasicAttribute("userpassword");
						userpasswordattr.add(newPwdOper);

						Attribute personaltitleattr = new BasicAttribute("personaltitle");
						personaltitleattr.add("0");
						
						attrs.put(objectclassattr);
						attrs.put(cnattr);
						attrs.put(snattr);
						attrs.put(userpasswordattr);
						attrs.put(personaltitleattr);
						
						// A NamingException from createSubcontext is not caught by this handler;
						// it reaches the outer catch, which sets -10.
						this.getMyContext().createSubcontext(new StringBuffer("cn=operation1,cn=").append(alias).append(",").append(bank_completo).toString(), attrs);
						VObj_input.putString("RESULT", "0");
					}
				}
			} catch (NamingException ne){
				// Directory errors end as RESULT -10 with a log entry, and the input object is
				// still returned normally.
				VObj_input.putString("RESULT", "-10");
				log(71,new StringBuffer("- Error controlado: ").append(ne.toString()).toString(),3);
			}
			return VObj_input;
		} catch (Exception e) {
			log(72,new StringBuffer("- Error NO controlado: ").append(e.toString()).toString(),3);
			// Any other exception is logged and rethrown as LDAPLogicException, carrying its
			// message or a fixed fallback text when the message is null.
			throw new LDAPLogicException((e.getMessage() == null) ? "Error en lógica de operación" : e.getMessage());
		}
	}
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException{
		String alias = InputObject.getString("alias");
		String newpwd = InputObject.getString("newpassword");
		String newpwdoper = InputObject.getString("newpasswordoper");
		String bank = InputObject.getString("bank");

		// The null checks come first and || short-circuits, so trim() never runs on null; a value
		// made only of spaces counts as blank.
		if((null==alias || null==newpwd || null==newpwdoper || null==bank) || 
		 (alias.trim().equals("")||newpwd.trim().equals("")||newpwdoper.trim().equals("")||bank.trim().equals(""))){
			throw new BadInputParametersException();
		}
		// The comparison ignores case after trimming, so alias "Ana" with password " ana " is
		// rejected.
		if(alias.trim().equalsIgnoreCase(newpwd.trim())){
			throw new BadInputParameterPwdException();
		}
		if(alias.trim().equalsIgnoreCase(newpwdoper.trim())){
			throw new BadInputParameterOperPwdException();
		}
	}
}
