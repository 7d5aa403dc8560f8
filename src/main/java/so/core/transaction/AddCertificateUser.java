/*
 * Records that an application and user pair uses a user certificate, stored as a directory entry
 * named by the certificate DN under its certification authority DN and a bank suffix. ldapLogic
 * searches for that entry; if found, it adds an "application;user" usage value unless that
 * application is already listed, and if the search fails it creates the entry with that value. The
 * outcome goes back in the input object's RESULT key: "0" when stored, "-11" when the application
 * is already present, "-8" when creating the entry fails. validateInput requires every field
 * except alias to be present and non-blank.
 */
package so.core.transaction;

import java.util.StringTokenizer;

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

public class AddCertificateUser extends SOTransaction {
	public AddCertificateUser()
		throws SecurityInitialitationException, SecurityForbidenOpException, 
			   SecurityAppIDNotFoundException, MaxOperationsLimit, 
			   SecurityUnknownApplicationException, SecurityGenericException {
		
		super("op32");
	}
	
	//****************************************************************
	//***************** ldapLogic 
	//***************** parametros: VObj_input
	//***************** descripcion: logica de manejo de la programa de usuario en la base de datos  
	//****************************************************************

	protected ValueObject ldapLogic(ValueObject VObj_input) 
		throws LDAPLogicException {
		try {
			String dnAutoridadCertif = VObj_input.getString("dnautoridadcertif");
			String dnCertifUsuario = VObj_input.getString("dncertifusuario");
			String idAplicacion = VObj_input.getString("idaplicacion");
			String idUsuario = VObj_input.getString("idusuario");
			String alias = VObj_input.getString("alias");
			String bank = VObj_input.getString("bank");
			
			//Obtengo el nombre del banco limpio, sin el alias
			StringTokenizer sT = new StringTokenizer(bank);
			// Keeps only the text before the first comma, so "o=bankA,aliasX" gives "o=bankA"; an
			// input with no comma is kept whole, and an input of only commas throws
			// NoSuchElementException, which ends up as an LDAPLogicException.
			bank = sT.nextToken(",");
			
			ModificationItem[] modificacion = new ModificationItem[1];																						
			SearchControls sc               = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);      //Recupero la informacion del certificado con usuario
			resetContext();
			try{
				// The certificate and authority DNs are escaped as RDN values because they contain
				// commas and equals signs of their own; the bank is appended as is because it is
				// itself the DN suffix. Any NamingException here or in the modify below sends
				// control to the creation branch.
				NamingEnumeration enumeration = this.getMyContext().search(new StringBuffer("bbva-cerdn=").
					append(Rdn.escapeValue(dnCertifUsuario)).append(",").append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(",")
					.append(bank).toString(), "objectclass=bbva-cert", sc);
				
				SearchResult sr    = (SearchResult) enumeration.next();
				Attributes attrs   = sr.getAttributes();
																		
				// If the entry has no usage attribute, this is null and the next line throws a
				// NullPointerException, which becomes an LDAPLogicException rather than a RESULT
				// code.
				Attribute matchAttrs = attrs.get("bbva-tuso");					
				String atributos = matchAttrs.toString();
				
				// The check is per application, not per user, so a second user for an application
				// already listed is refused with "-11".
				if(!tieneAplicacion(matchAttrs, idAplicacion)){
					// ADD_ATTRIBUTE appends one more value to the multi-valued attribute; for
					// application "APP1" and user "u7" the value is "APP1;u7".
					modificacion[0]  = new ModificationItem(DirContext.ADD_ATTRIBUTE,new BasicAttribute("bbva-tuso",new StringBuffer(String.valueOf(idAplicacion)).
						append(";").append(idUsuario).toString()));				
					this.getMyContext().modifyAttributes(new StringBuffer("bbva-cerdn=").append(Rdn.escapeValue(dnCertifUsuario)).append(",").
						append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(",").append(bank).toString(), modificacion);
					VObj_input.putString("RESULT", "0");	
				}
				else
					VObj_input.putString("RESULT", "-11");	
															
			}catch(NamingException ne){					
					// The true flag makes attribute ids case-insensitive.
					Attributes attrs               = new BasicAttributes(true);
			        Attribute objectclassattr      = new BasicAttribute("objectclass");
			           objectclassattr.add("top");
			           objectclassattr.add("bbva-cert");
			        Attribute cnattr               = new BasicAttribute("cn");
			           // Alias is optional in validateInput, so a missing alias becomes an empty
			           // cn value.
			           if (alias == null)
			           	alias = "";		           
			           cnattr.add(alias);
			        Attribute bbvatusoattr         = new BasicAttribute("bbva-tuso");
			           bbvatusoattr.add(new StringBuffer(String.valueOf(idAplicacion)).append(";").append(idUsuario).toString());
			        attrs.put(objectclassattr);
			        attrs.put(cnattr);
			        attrs.put(bbvatusoattr);
			        
			        // Uses the same DN built for the search, so the created entry is the one later
			        // calls will find.
			        this.getMyContext().createSubcontext(new StringBuffer("bbva-cerdn=").append(Rdn.escapeValue(dnCertifUsuario)).
			        	append(",").append("bbva-cadn=").append(Rdn.escapeValue(dnAutoridadCertif)).append(",")
			        	.append(bank).toString(), attrs);
			        VObj_input.putString("RESULT", "0");	    	          	   			        		        					
			}	
		}catch(NamingException ne) {
			// Reached only when creating the entry throws a NamingException.
			VObj_input.putString("RESULT", "-8");					
		} catch (Exception e) {
			// Any other failure is wrapped, with a fixed message when the exception has none.
			throw new LDAPLogicException(e.getMessage() == null ? "Error en lógica de operación" : e.getMessage());
		}
		
		return VObj_input;
	} // end
	
	/**
	 * Matches by prefix including the semicolon, so "APP1;" matches "APP1;u7" but not "APP10;u7";
	 * null values are skipped.
	 */
	private static boolean tieneAplicacion(Attribute attr, String idAplicacion) throws NamingException {
		String prefijo = new StringBuffer(String.valueOf(idAplicacion)).append(";").toString();
		NamingEnumeration valores = attr.getAll();
		while (valores.hasMore()) {
			Object valor = valores.next();
			if (valor != null && valor.toString().startsWith(prefijo))
				return true;
		}
		return false;
	}
	
	//****************************************************************
	//***************** validateInput
	//***************** parametros: InputObject
	//***************** descripcion: validacion de los parametros de entrada
	//****************************************************************
	
	protected void validateInput (ValueObject InputObject) 
		throws BadInputParametersException {
				
			String dnautoridadcertif = InputObject.getString("dnautoridadcertif");
			String dncertifusuario = InputObject.getString("dncertifusuario");
			String idaplicacion = InputObject.getString("idaplicacion");
			String idusuario = InputObject.getString("idusuario");
			String alias = InputObject.getString("alias");
			String bank = InputObject.getString("bank");
								
			if (dnautoridadcertif == null || dncertifusuario == null || idaplicacion == null || idusuario == null || bank == null)
				throw new BadInputParametersException();
			
			// Runs after the null check, so trim never sees null; values made only of spaces are
			// rejected too.
			if (dnautoridadcertif.trim().equals("") || dncertifusuario.trim().equals("") || idaplicacion.trim().equals("") || idusuario.trim().equals("") || bank.trim().equals(""))
				throw new BadInputParametersException();				
	}
}
