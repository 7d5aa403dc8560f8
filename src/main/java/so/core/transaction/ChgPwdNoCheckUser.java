/*
 * Changes a user's password in an LDAP directory without asking for the current one, and rebuilds
 * the user's directory entries when any of them is missing. ldapLogic builds the user DN
 * "cn=<escaped alias>,<bank>" and, when the password policy is active, rejects a new password that
 * validateUser flags for the user entry or its operation1 child. Otherwise it writes the password
 * and timestamps to the user entry, its secAuthority=Default child and that child's PolicyData
 * child. A NameNotFoundException during that work hands the request to fixUser, which replaces or
 * creates the user entry, secAuthority, PolicyData, Policy, operation1, the secuuid mapping and
 * the group membership. Each outcome is returned as a numeric string under the "RESULT" key of the
 * same ValueObject.
 */
package so.core.transaction;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

import so.core.ValueObject;
import so.exception.BadInputParameterPwdException;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Transaction that sets a new password for the user named by "alias" under the "bank" DN, without
 * checking the old password.
 */
public class ChgPwdNoCheckUser extends SOTransaction {

	  /**
	   * Declares every checked exception of the SOTransaction constructor, because the only work
	   * done here is the super call.
	   */
	  public ChgPwdNoCheckUser() throws SecurityForbidenOpException, SecurityUnknownApplicationException,
	  SecurityInitialitationException, SecurityGenericException,
	  	SecurityAppIDNotFoundException, MaxOperationsLimit {
	  			
	  		// Passes the operation code "op11" to SOTransaction; the code is used as it stands.
	  		super("op11");
	        
	  }
	/** Lógica de la ejecución de la operación */
	protected ValueObject ldapLogic(ValueObject VObj_input)
	  throws LDAPLogicException
	{
	    // Any exception escaping the inner NamingException handler, including an
	    // LDAPLogicException from fixUser, is caught at the end and rewrapped as
	    // LDAPLogicException.
	    try {
	
	    	
	    	// Rdn.escapeValue keeps special characters in the alias from splitting the RDN, e.g.
	    	// alias "a,b" gives "cn=a\,b,<bank>"; the bank value is appended unescaped, so it must
	    	// already be a valid parent DN.
	    	String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank"))
	                        .toString();
		    String alias = VObj_input.getString("alias");
		    // The escaped alias is reused for every child DN built below, so all of them share the
		    // same parent.
		    String aliasRdn = Rdn.escapeValue(alias);
		    String newPwd = VObj_input.getString("newpassword");
		    String bank_completo = VObj_input.getString("bank");
		
		    // Search results are never read in this method; each object-scope search serves only
		    // as an existence check that throws when the base entry is missing.
		    NamingEnumeration enumeration;
		    // One-slot array, used only for the PolicyData update.
		    ModificationItem modificacion[] = new ModificationItem[1]; 
		    // Two-slot array, reused first for the user entry and then for the secAuthority entry.
		    ModificationItem modificacionop[] = new ModificationItem[2]; 
		    // sc is configured but never passed to a search; only the object-scope sc2 is used.
		    SearchControls sc = new SearchControls();
		    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		    // OBJECT_SCOPE limits each search to its base entry, so a missing entry fails with
		    // NameNotFoundException instead of returning an empty result.
		    SearchControls sc2 = new SearchControls();
		    sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
		   
			// resetContext is called before the first directory access, as it is before most
			// modify and create calls in this class.
			resetContext();
		    
		    // Every NamingException from the searches and modifies below lands in one handler,
		    // which always sets RESULT to "-8".
		    try {
		    	//consultar si existe entrada para el usuario.
		    	enumeration = getMyContext().search(
		      			new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
		      			"objectclass=*",
		      			sc2);
		 
		    	// Stays false only when the policy check rejects the password, and then no
		    	// directory write is made.
		    	boolean userOk = false;   
		        
		         log(71, new StringBuffer(" Revisando validez de contraseñas. ").append(isActivatePolicyPwd()).toString(), 3);
		   		// With the policy inactive, the history checks are skipped and the password is
		   		// written directly.
		   		if(isActivatePolicyPwd()){
		   			/*Comprobar que la password no se ha utilizado anteriormente*/
		   			if (validateUser(dn,newPwd)) {
						// "-17" means validateUser returned true for the user's own entry; the
						// operation1 entry is then not checked.
						VObj_input.putString("RESULT", "-17");
					}else{//si no esta repetida, comprobar que no está repetida en el modo operacion
						// The operation1 child sits directly under the user entry, e.g.
						// "cn=operation1,cn=a\,b,<bank>".
						String operDN = new StringBuffer("cn=operation1,cn=").append(aliasRdn).append(",").append(VObj_input.getString("bank")).toString();
						if (validateUser(operDN,newPwd)) {
							// "-19" means the user entry passed but the operation1 entry was
							// flagged.
							VObj_input.putString("RESULT", "-19");
						}else{
							userOk = true;
						}
					}
					
		         	
		         	
		         }else{
		        	 // Policy inactive, so the history checks are skipped.
		        	 userOk = true;
		         }
		   		
		   		// When userOk is false, RESULT keeps -17 or -19 and the input object is returned
		   		// unchanged otherwise.
		   		if (userOk){
							
					// The timestamp uses the calendar's default time zone, and a literal "Z" is
					// appended to it.
					GregorianCalendar calendario = new GregorianCalendar();
					// Left-padding with "00" and keeping the last 4 characters gives a four-digit
					// year for any year of up to four digits.
					String anyo=new StringBuffer("00").append(calendario.get(GregorianCalendar.YEAR)).toString();
					anyo=anyo.substring(anyo.length()-4);
					// Calendar.MONTH is zero-based, so 1 is added; e.g. MONTH 2 gives "003", and
					// the last two characters are "03".
					String mes=new StringBuffer("00").append(calendario.get(GregorianCalendar.MONTH)+1).toString();
					mes=mes.substring(mes.length()-2);
					String dia=new StringBuffer("00").append(calendario.get(GregorianCalendar.DAY_OF_MONTH)).toString();
					dia=dia.substring(dia.length()-2);
					String hora = new StringBuffer("00").append(calendario.get(GregorianCalendar.HOUR_OF_DAY)).toString();
					hora=hora.substring(hora.length()-2);
					String minuto = new StringBuffer("00").append(calendario.get(GregorianCalendar.MINUTE)).toString();
					minuto=minuto.substring(minuto.length()-2);
					String segundo = new StringBuffer("00").append(calendario.get(GregorianCalendar.SECOND)).toString();
					segundo=segundo.substring(segundo.length()-2);
					
					// Concatenated as yyyyMMddHHmmss plus "Z", e.g. hour 9, minute 7 and second 3
					// contribute "090703" before the "Z".
					String fecha = new StringBuffer(String.valueOf(anyo)).append(mes)
														.append(dia).append(hora).append(minuto).append(segundo).append("Z").toString(); 
					
		    	 	// REPLACE_ATTRIBUTE overwrites every existing userpassword value with the new
		    	 	// one, exactly as received.
		    	 	modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userpassword", newPwd));
					// personalTitle is set to "0", the same value fixUser gives the operation1
					// entry.
					modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("personalTitle", "0"));
					// The user entry is modified before the secAuthority child is checked, so if
					// that child is missing the new password is already stored when fixUser runs.
					resetContext();
					getMyContext().modifyAttributes(new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionop);
		    	      	
						
	                  // Existence check for the secAuthority=Default child; when it is missing,
	                  // the NameNotFoundException sends the request to fixUser.
	                  enumeration = getMyContext().search(
	                            new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
	                            "objectclass=*",
	                                              sc2);
						
					// The two-slot array is reused: the account is marked valid and the
					// password-change time is set to the timestamp computed above.
					modificacionop[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secAcctValid", "true"));
					modificacionop[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secpwdlastchanged", fecha));
                    getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionop);
	                         
	                        
	                              //Actualizacion de PolicyData.
	                enumeration = getMyContext().search(
                            new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
                            "objectclass=*",
                                 sc2);
								
					// PolicyData gets the same timestamp, so both entries carry one change time.
					modificacion[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secpwdlastchanged", fecha));
					getMyContext().modifyAttributes(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacion);

					// "0" is set only after all three entries have been updated without error.
					VObj_input.putString("RESULT", "0");
		    	
		    	}
	                   
		    } catch (NamingException ne) {
		    	// Only a missing entry triggers the repair; other naming errors just log and
		    	// return "-8".
		    	if(ne instanceof NameNotFoundException){
		    		log(71, new StringBuffer("Completando user ").append(alias).toString(), 3);
		    		// fixUser reads the same input keys and sets its own RESULT, and the object it
		    		// returns replaces the input.
		    		ValueObject vObj = fixUser(VObj_input);
		    		VObj_input=vObj ;
			    		
		        }
		    	// Logged for every NamingException, including after a repair.
		    	log(71, new StringBuffer("- Error controlado: -8 = ").append(ne.toString()).toString(), 3);
		    	
	            // Overwrites whatever RESULT fixUser set, so after a repair the caller still
	            // receives "-8".
	            VObj_input.putString("RESULT", "-8");
			}
		    
	
		// Returned from the success, rejection and handled-error paths alike; callers read the
		// outcome from RESULT.
		return VObj_input;
	} catch (Exception e) { throw new LDAPLogicException((e.getMessage() == null)?"Error en lógica de operación":e.getMessage()); }
	}
	
	/** Validación de los parámetros de entrada */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {

		// "password" and "passwordoper", which fixUser may read, are not checked here.
		String alias= InputObject.getString("alias");
		String newPwd= InputObject.getString("newpassword");
		String bank= InputObject.getString("bank");
	      
	    // The null checks come first so that the trim calls below cannot throw
	    // NullPointerException.
	    if ((alias==null) || (newPwd==null) || (bank==null)
	    		) {
	      throw new BadInputParametersException();
	    }

	    // Whitespace-only values count as empty, e.g. bank "   " is rejected.
	    if ((alias.trim()).equals("") || (newPwd.trim()).equals("")
	    	|| (bank.trim().equals(""))) {
	      throw new BadInputParametersException();
	    }
    
	    // The comparison trims both values and ignores case, so alias " Abc " with password "abc"
	    // is rejected with BadInputParameterPwdException.
	    if (alias.trim().equalsIgnoreCase(newPwd.trim())) {
	        throw new BadInputParameterPwdException();
	      }
	}
	
	/**
	 * The repair needs the user entry itself to exist: if the first search fails, nothing is
	 * written and RESULT is "-10". Each later block checks one child entry, replaces its
	 * attributes if it exists or creates it otherwise. RESULT ends with the value set by the last
	 * block that set one, and a create that fails ends the remaining steps with "-10". Any other
	 * exception becomes an LDAPLogicException whose message is the full stack trace.
	 */
	protected ValueObject fixUser(ValueObject VObj_input) throws LDAPLogicException{
	    
		try {

	    	String dn = new StringBuffer("cn=").append(Rdn.escapeValue(VObj_input.getString("alias"))).append(",").append(VObj_input.getString("bank"))
					.toString();
			String alias = VObj_input.getString("alias");
			String aliasRdn = Rdn.escapeValue(alias);
			// Falls back to "password" when "newpassword" is absent, so callers that send only
			// "password" can also rebuild a user.
			String pwd = (VObj_input.getString("newpassword") != null) ? VObj_input.getString("newpassword") : VObj_input.getString("password");
			// The operation1 entry receives this value as its userpassword.
			String pwdoper = VObj_input.getString("passwordoper");
			String bank_completo = VObj_input.getString("bank");
			String pdgroup =VObj_input.getString("pdgroup");
			// pdgroup is optional, so escaping is skipped when it is null.
			String pdgroupRdn = (pdgroup == null) ? null : Rdn.escapeValue(pdgroup);
			// The first comma-delimited token of the bank DN is read and then discarded.
			StringTokenizer sT = new java.util.StringTokenizer(bank_completo);
			sT.nextToken(",");
			
			// resultado and bolExisteUsuario are declared but never used below.
			String resultado = null;
			String secuuid = null;
			// Each flag records whether an object-scope search found an entry, and so whether that
			// entry is modified or created.
			boolean bolExisteUsuario = false;
			boolean bolExistePwdOperacion = false;
			boolean bolExisteInfoPD0 = false;
			boolean bolExisteInfoPD1 = false;
			boolean bolExisteInfoPD2 = false;
			boolean bolExisteInfoPD3 = false;
			boolean bolExisteGrupo = false;
			
			// One array per target entry, sized to exactly the number of REPLACE items built for
			// that entry.
			ModificationItem modificacion[] = new ModificationItem[1]; 
			ModificationItem modificacionUsr[] = new ModificationItem[5]; 
			ModificationItem modificacionOper[] = new ModificationItem[5]; 
			ModificationItem modificacionPolicyData[] = new ModificationItem[3]; 
			ModificationItem modificacionPolicy[] = new ModificationItem[3]; 
			ModificationItem modificacionsecuuid[] = new ModificationItem[3]; 
			// Sized later by the schema switch: 10 items for schema "5.1" and 9 otherwise.
			ModificationItem modificacionsecAuthority[] = (ModificationItem []) null; 
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			SearchControls sc2 = new SearchControls();
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			NamingEnumeration enumeration;

			// As in ldapLogic, resetContext precedes the first search and most of the writes.
			resetContext();
			
			// A NamingException here, from the user search or from any unguarded createSubcontext
			// below, skips every remaining step and sets "-10".
			try {
				enumeration = getMyContext().search(new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo)
						.toString(), "objectclass=*", sc2);
				
				 // Reached only when the user entry exists, because the search above throws
				 // otherwise.
				 log(71, "- Comprobando existencia de alias: True  - Se reemplazaran los datos del directorio.", 3);
				 //existe
				// usuario
					
				    Attributes attrs = new BasicAttributes(true);
			        
					// The same Attribute objects feed both attrs and the REPLACE items, but only
					// the REPLACE items are used for the user entry.
					Attribute objectclassattr = new BasicAttribute("objectclass");
					objectclassattr.add("inetOrgPerson");
					objectclassattr.add("ePerson");
					objectclassattr.add("organizationalPerson");
					objectclassattr.add("person");
					objectclassattr.add("top");
					Attribute cnattr = new BasicAttribute("cn");
					cnattr.add(alias);
			        Attribute snattr = new BasicAttribute("sn");
			        snattr.add(alias);
			        Attribute userpasswordattr = new BasicAttribute("userpassword");
			        userpasswordattr.add(pwd);
			        Attribute uidattr = new BasicAttribute("uid");
		            uidattr.add(alias);
		        
			        attrs.put(objectclassattr);
			        attrs.put(cnattr);
			        attrs.put(snattr);
			        attrs.put(userpasswordattr);
			        attrs.put(uidattr);

			        

					// REPLACE_ATTRIBUTE resets objectclass, cn, sn, userpassword and uid to
					// exactly these single values.
					modificacionUsr[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
				
	                modificacionUsr[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);

							
					modificacionUsr[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, snattr);

							
					modificacionUsr[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userpasswordattr);
					
					modificacionUsr[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, uidattr);

					// A failure here sets "-10" but the repair goes on with the child entries.
					try {
						resetContext();
						getMyContext().modifyAttributes(new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo)
								.toString(), modificacionUsr);
			
						// Later blocks overwrite this value, so "0" survives only if no later step
						// sets another.
						VObj_input.putString("RESULT", "0");
					} catch (NamingException ne) {
			            VObj_input.putString("RESULT", "-10");
					}
				

				// Builds the same yyyyMMddHHmmssZ timestamp as ldapLogic, with month zero-based
				// plus one.
				GregorianCalendar calendario = new GregorianCalendar();
				String anyo=new StringBuffer("00").append(calendario.get(GregorianCalendar.YEAR)).toString();
				anyo=anyo.substring(anyo.length()-4);
				String mes=new StringBuffer("00").append(calendario.get(GregorianCalendar.MONTH)+1).toString();
				mes=mes.substring(mes.length()-2);
				String dia=new StringBuffer("00").append(calendario.get(GregorianCalendar.DAY_OF_MONTH)).toString();
				dia=dia.substring(dia.length()-2);
				String hora = new StringBuffer("00").append(calendario.get(GregorianCalendar.HOUR_OF_DAY)).toString();
				hora=hora.substring(hora.length()-2);
				String minuto = new StringBuffer("00").append(calendario.get(GregorianCalendar.MINUTE)).toString();
				minuto=minuto.substring(minuto.length()-2);
				String segundo = new StringBuffer("00").append(calendario.get(GregorianCalendar.SECOND)).toString();
				segundo=segundo.substring(segundo.length()-2);
				
				String fecha = new StringBuffer(String.valueOf(anyo)).append(mes)
													.append(dia).append(hora).append(minuto).append(segundo).append("Z").toString(); 
				    
		        		//Comprobación de que el secAuthority=Default,cn=alias,bank exista
			
			        		attrs = new BasicAttributes(true); 
			        		
					        	// These attributes both create the secAuthority entry when it is
					        	// missing and replace its values when it exists.
					        	objectclassattr = new BasicAttribute("objectclass");
								objectclassattr.add("secUser");
								objectclassattr.add("eUser");
								objectclassattr.add("cimManagedElement");
								objectclassattr.add("top");
								Attribute secauthorityattr = new BasicAttribute("secauthority");
								secauthorityattr.add("Default");
						        Attribute seclogintypeattr = new BasicAttribute("seclogintype");
						        seclogintypeattr.add("Default:LDAP");
						        Attribute principalnameattr = new BasicAttribute("principalname");
						        principalnameattr.add(alias);
						        Attribute secpwdvalidattr = new BasicAttribute("secpwdvalid");
						        secpwdvalidattr.add("true");
						        Attribute secacctvalidattr = new BasicAttribute("secacctvalid");
						        secacctvalidattr.add("true");
						        
						        // An existing secuuid is kept, so the mapping under cn=Users still
						        // points to the same UUID.
						        try{
							        Attributes att =  getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString());
							        Attribute att1 = att.get("secuuid");
							        // Only the first value of a multi-valued secuuid is used.
							        secuuid = (String)att1.get(0);
			
			
								}catch(NamingException ne){
//									si no lo encuentra generar uuid
									secuuid = getUUID();
								
								}
								// The same secuuid is written to the secAuthority entry and to the
								// mapping entry below.
								Attribute secuuidattr = new BasicAttribute("secuuid");
								secuuidattr.add(secuuid);
			
								Attribute sechaspolicyattr = new BasicAttribute("sechaspolicy");
						        sechaspolicyattr.add("false");
								Attribute secpwdlastchangedattr = new BasicAttribute("secpwdlastchanged");
								secpwdlastchangedattr.add(fecha);
			
								attrs.put(objectclassattr);
								attrs.put(secauthorityattr);
								attrs.put(seclogintypeattr);
								attrs.put(principalnameattr);
								attrs.put(secpwdvalidattr);
								attrs.put(secacctvalidattr);
								attrs.put(secuuidattr);
								attrs.put(sechaspolicyattr);
								attrs.put(secpwdlastchangedattr);
								
								// compareToIgnoreCase returns 0 only for a schema string equal to
								// "5.1" ignoring case, e.g. "5.1" but not "5.10".
								switch (getLdapSchema().compareToIgnoreCase("5.1")) {
								// Schema 5.1 also gets secDomainId "Default%<alias>", built with
								// the unescaped alias.
								case 0:
										Attribute secDomainIdAttr = new BasicAttribute("secDomainId");
								        secDomainIdAttr.add(new StringBuffer("Default%").append(alias).toString());
								        attrs.put(secDomainIdAttr);
			
								// Ten items: the nine shared ones plus secDomainId.
								modificacionsecAuthority = new ModificationItem[10];
								
								modificacionsecAuthority[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
								modificacionsecAuthority[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secauthorityattr);
								modificacionsecAuthority[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, seclogintypeattr);
								modificacionsecAuthority[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, principalnameattr);
								modificacionsecAuthority[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdvalidattr);
								modificacionsecAuthority[5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secacctvalidattr);
								modificacionsecAuthority[6] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secuuidattr);
								modificacionsecAuthority[7] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, sechaspolicyattr);
								modificacionsecAuthority[8] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdlastchangedattr);
								modificacionsecAuthority[9] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secDomainIdAttr);
					        	break;
			
								// Every other schema value gets the same nine attributes without
								// secDomainId.
								default:
			
								modificacionsecAuthority = new ModificationItem[9];
								
								
									modificacionsecAuthority[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
									modificacionsecAuthority[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secauthorityattr);
									modificacionsecAuthority[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, seclogintypeattr);
									modificacionsecAuthority[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, principalnameattr);
									modificacionsecAuthority[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdvalidattr);
									modificacionsecAuthority[5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secacctvalidattr);
									modificacionsecAuthority[6] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secuuidattr);
									modificacionsecAuthority[7] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, sechaspolicyattr);
									modificacionsecAuthority[8] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdlastchangedattr);
			
								}
		      
						// A separate existence check, made after secuuid was read, to choose
						// between modify and create.
						try {
							enumeration = getMyContext().search(
									new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
									"objectclass=*",
									sc2);
			
							// The flag is set only when the search did not throw.
							bolExisteInfoPD1=true;
							 log(71, "- Comprobando existencia de secAuthority=Default: True  - Se reemplazaran los datos del directorio.", 3);
						} catch (NamingException ne) {
							 log(71, "- Comprobando existencia de secAuthority=Default: False - Se generara el nuevo secAuthority.", 3);
						}
			
						// Existing entry: modify, and a failure sets "-10"; missing entry: create,
						// and a failure aborts through the outer handler.
						if (bolExisteInfoPD1){
							try {
			
				    			
								// Reset before the write, as for every other modify or create in
								// this class.
								resetContext();
								getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionsecAuthority);
			
								VObj_input.putString("RESULT", "0");
							} catch (NamingException ne) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}else{
							// The new entry gets attrs, which includes secuuid and, for schema
							// 5.1, secDomainId.
							resetContext();
							getMyContext().createSubcontext(new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
						}
				
						//Comprobación de que el secAuthority:secuuid-user exista, contiene la información que
						//mapea el uuid del usuario que esta en el secAuthority=Default al secAuthority=Default,cn=alias,bank.
			
						try {
							// The mapping entry is searched under a separate security-authority
							// context and named by the secuuid value, e.g.
							// "secuuid=<uuid>,cn=Users".
							enumeration = getContextSecAuth().search("secuuid=" + secuuid + ",cn=Users", "objectclass=*",
									sc2);
							bolExisteInfoPD0=true;
							
			
							log(71, "- Comprobando existencia en el secAuthority:secuuid True  - Se reemplazaran los datos del directorio.", 3);
						} catch (NamingException ne) {
							 log(71, "- Comprobando existencia en secAuthority_secuuid  False - Se generara el nuevo PolicyData.", 3);
						}
			
						// attrs is rebuilt from scratch for each entry, so no attribute carries
						// over from the previous block.
						attrs = new BasicAttributes(true); 
			        
			        	objectclassattr = new BasicAttribute("objectclass");
			        	
						objectclassattr.add("secPolicyData");
						objectclassattr.add("top");
						cnattr = new BasicAttribute("cn");
			       
						cnattr.add("PolicyData");
						secpwdlastchangedattr = new BasicAttribute("secpwdlastchanged");
						secpwdlastchangedattr.add(fecha);
			    
						attrs.put(objectclassattr);
						attrs.put(cnattr);
						attrs.put(secpwdlastchangedattr);

						// PolicyData gets only objectclass, cn and the change timestamp.
						modificacionPolicyData[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
						modificacionPolicyData[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
						
						modificacionPolicyData[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdlastchangedattr);

						// PolicyData sits one level below secAuthority=Default, which must exist
						// by now for a create to work.
						try {
							enumeration = getMyContext().search(
									new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
									"objectclass=*",
									sc2);
			
							bolExisteInfoPD2=true;
							 log(71, "- Comprobando existencia de PolicyData: True  - Se reemplazaran los datos del directorio.", 3);
						} catch (NamingException ne) {
							 log(71, "- Comprobando existencia de PolicyData: False - Se generara el nuevo PolicyData.", 3);
						}
			
						// Same modify-or-create pattern as the secAuthority block.
						if (bolExisteInfoPD2){
							try {
			
			
								resetContext();
								getMyContext().modifyAttributes(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionPolicyData);
			
			
								VObj_input.putString("RESULT", "0");
							} catch (NamingException e) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}else{
							// createSubcontext is used with the full relative name under
							// getMyContext, so it fails if the parent is missing.
							resetContext();
							getMyContext().createSubcontext(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
						}
			
			
						//Comprobación de que existe la politica de caducidad en el secAuthority=Default,cn=alias,bank.
						
						int passwordmaxage = graspCaducidadPwd(pdgroup);
			
						// graspCaducidadPwd receives the possibly null pdgroup; a return of 0
						// skips the Policy entry altogether.
						if (passwordmaxage!=0) {
			
						attrs = new BasicAttributes(true); 
			        
			        	objectclassattr = new BasicAttribute("objectclass");
							objectclassattr.add("secPolicy");
							objectclassattr.add("ePasswordPolicy");
							objectclassattr.add("top");
						cnattr = new BasicAttribute("cn");
						cnattr.add("Policy");
						// passwordmaxage is stored as the decimal string of the returned int, e.g.
						// 90 becomes "90".
						Attribute passwordmaxageattr = new BasicAttribute("passwordmaxage");
			       
						passwordmaxageattr.add(Integer.toString(passwordmaxage));
			    
						attrs.put(objectclassattr);
						attrs.put(cnattr);
						attrs.put(passwordmaxageattr);
			
						modificacionPolicy[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
						modificacionPolicy[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
			
						modificacionPolicy[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordmaxageattr);
			
						// The Policy entry is a sibling of PolicyData under secAuthority=Default.
						try {
							enumeration = getMyContext().search(
									new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
									"objectclass=*",
									sc2);
			
							bolExisteInfoPD3=true;
							 log(71, "- Comprobando existencia de Policy: True  - Se reemplazaran los datos del directorio.", 3);
						} catch (NamingException ne) {
							 log(71, "- Comprobando existencia de Policy: False - Se generara el nuevo Policy.", 3);
						}
			
						if (bolExisteInfoPD3){
							try {
			
			
								resetContext();
								getMyContext().modifyAttributes(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionPolicy);
			
			
								VObj_input.putString("RESULT", "0");
							} catch (NamingException e) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}else{
							resetContext();
							getMyContext().createSubcontext(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
						}
						}
						//Comprobación de que existe la operación1 para la password de operación.
			
			
						
						attrs = new BasicAttributes(true); 
			        
			        	// operation1 uses the same person object classes as the user entry, but
			        	// its cn and sn are the fixed "operation1".
			        	objectclassattr = new BasicAttribute("objectclass");
							objectclassattr.add("inetOrgPerson");
			        
							objectclassattr.add("ePerson");
							objectclassattr.add("organizationalPerson");
							objectclassattr.add("person");
							objectclassattr.add("top");
						cnattr = new BasicAttribute("cn");
						cnattr.add("operation1");
						snattr = new BasicAttribute("sn");
						snattr.add("operation1");
						userpasswordattr = new BasicAttribute("userpassword");
						userpasswordattr.add(pwdoper);
				        // personaltitle "0" matches the value ldapLogic writes on the user entry.
				        Attribute personaltitleattr = new BasicAttribute("personaltitle");
				        personaltitleattr.add("0");
						
						attrs.put(objectclassattr);
				        attrs.put(cnattr);
				        attrs.put(snattr);
				        attrs.put(userpasswordattr);
				        attrs.put(personaltitleattr);
			
						modificacionOper[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
						modificacionOper[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
			
						modificacionOper[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, snattr);
			
						modificacionOper[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userpasswordattr);
			
						modificacionOper[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, personaltitleattr);
			
						// The operation1 entry is checked here, the same entry ldapLogic compares
						// the new password against when the policy is active.
						try {
							enumeration = getMyContext().search(
									new StringBuffer("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),
									"objectclass=*",
									sc2);
			
							bolExistePwdOperacion=true;
							 log(71, "- Comprobando existencia de Password Op: True  - Se reemplazaran los datos del directorio.", 3);
						} catch (NamingException ne) {
							 log(71, "- Comprobando existencia de Password Op: False - Se generara el nuevo Password.", 3);
						}
			
						// Existing operation1 entries get a replaced userpassword from
						// "passwordoper"; missing ones are created with it.
						if (bolExistePwdOperacion){
							try {
			
								resetContext();
								getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), modificacionOper);
			
			
								VObj_input.putString("RESULT", "0");
							} catch (NamingException e) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}else{
							resetContext();
							getMyContext().createSubcontext(new StringBuffer("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
						}
			
						//Comprobación de la entrada de mapeo. Debería existir.
			
						attrs = new BasicAttributes(true); 
			        
			        	// The mapping entry links the UUID back to the user's DN through secdn.
			        	objectclassattr = new BasicAttribute("objectclass");
							objectclassattr.add("secMap");
							objectclassattr.add("top");
						
						// secdn holds the escaped user DN, the same string used to address the
						// user entry.
						Attribute secdnattr = new BasicAttribute("secdn");
						secdnattr.add(new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo).toString());
				        
						// A fresh Attribute is built so that this entry uses the secuuid settled
						// earlier in this call.
						secuuidattr = new BasicAttribute("secuuid");
						secuuidattr.add(secuuid);
								
			    
						attrs.put(objectclassattr);
				        attrs.put(secdnattr);
				        attrs.put(secuuidattr);
				        
						modificacionsecuuid[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
						modificacionsecuuid[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secdnattr);
						modificacionsecuuid[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secuuidattr);
			
						
			
						// bolExisteInfoPD0 comes from the search made before PolicyData was
						// handled; the mapping entry is not searched again here.
						if (bolExisteInfoPD0){
							try {
			
								resetContext();
								getContextSecAuth().modifyAttributes("secuuid=" + secuuid + ",cn=Users", modificacionsecuuid);
			
								VObj_input.putString("RESULT", "0");
							} catch (NamingException e) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}else{
			
										
							// Created through getContextSecAuth, the same context used for its
							// existence check.
							resetContext();
							getContextSecAuth().createSubcontext("secuuid=" + secuuid + ",cn=Users", attrs);
			
						}
				
						
						//Comprobación de que pertenezca al grupo de passwords.
			
						try {
							// The filter argument is passed separately from "member={0}", so JNDI
							// escapes the user DN inside the filter.
							enumeration = getMyContext().search(new StringBuffer("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(),
			    		    "member={0}", new Object[] {new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo).toString()},sc2);
							// hasMore is true when the group entry matches the member filter, i.e.
							// the user is already listed.
							bolExisteGrupo=enumeration.hasMore();
							 log(71, new StringBuffer("- Comprobando existencia en el Grupo-").append(pdgroup).append(" True  - Se reemplazaran los datos del directorio.").toString(), 3);
						} catch (NamingException ne) {
							 log(71,  new StringBuffer("- Comprobando existencia en el Grupo-").append(pdgroup).append(" False - Se generara el nuevo PolicyData.").toString(), 3);
						}
			
						// A search error leaves bolExisteGrupo false, so an add is attempted.
						if (!bolExisteGrupo){
							// ADD_ATTRIBUTE appends a member value instead of replacing the list,
							// so other members stay.
							modificacion[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", new StringBuffer("cn=").append(aliasRdn).append(",").append(bank_completo).toString()));
				    		
							try {
			
								resetContext();
								getMyContext().modifyAttributes(new StringBuffer("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(), modificacion);
			
								VObj_input.putString("RESULT", "0");
							} catch (Exception e) {
								VObj_input.putString("RESULT", "-10");
							}
			
						}
					
	    
	        
			}catch (NamingException ne) {
                // Reached when the user entry is missing or any unguarded create fails; the log
                // text speaks of the missing alias in both cases.
                final StringBuffer msgLogBuffer = new StringBuffer("- Comprobando existencia de alias: False, no se puede regenerar el user.");
                msgLogBuffer.append(ne.toString());
                log(71, msgLogBuffer.toString(), 3);
                VObj_input.putString("RESULT", "-10");
			}
		
			
			// The same object that was passed in is returned, with RESULT set by the last step
			// that assigned it.
			return VObj_input;
		} catch (Exception e) {
		    // Logged under code 72, unlike the handled cases, which use 71.
		    final StringBuffer msgLogBuffer = new StringBuffer("- Error no controlado: ");
		    msgLogBuffer.append(e.toString()).append(" ").append(e.getMessage());
			log(72, msgLogBuffer.toString(), 3);
		    // Closing the PrintWriter flushes the trace into the byte buffer before it is read
		    // back.
		    ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
		    final PrintWriter pw = new PrintWriter(byteAos);
		    e.printStackTrace(pw);
		    pw.close();
		    final String ExecStack = new String(byteAos.toByteArray());
		    // The LDAPLogicException message is the whole stack trace, decoded with the platform
		    // default charset.
		    throw new LDAPLogicException(ExecStack);
		}
}
}
