/*
 * Creates or refreshes a directory user over JNDI and then adds that user to a group. ldapLogic
 * reads alias, password, passwordoper, bank and pdgroup from the input ValueObject, and
 * validateInput rejects missing, blank or alias-equal passwords. The user entry and its children
 * follow one pattern: search for the entry, then replace its attributes or create it, or try to
 * create it and replace on failure. A failed step only sets a flag, so later steps still run, and
 * the final RESULT code is 0, -10 or -11. Exceptions that escape the inner handlers are rethrown
 * as an LDAPLogicException that carries the stack trace.
 */
package so.core.transaction;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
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

/**
 * Op20. Crea un nuevo usuario del sistema
 */
public class NewUser extends SOTransaction 
{

	/**
	 * Passes the operation code "op20" to SOTransaction; the declared exceptions are those the
	 * superclass constructor can throw.
	 */
	public NewUser() throws SecurityForbidenOpException,
		SecurityUnknownApplicationException,
		SecurityInitialitationException,
		SecurityGenericException,
		SecurityAppIDNotFoundException,
		MaxOperationsLimit
	{
		super("op20");
	}
	
	/**
	 * Runs the directory steps in a fixed order, because each child DN sits under an entry written
	 * earlier. The order is: the user entry cn=alias,bank; its secAuthority=Default child; that
	 * child's PolicyData and optional Policy children; the operation1 child; the Users map entry
	 * keyed by secuuid; and finally group membership. RESULT in VObj_input carries the outcome,
	 * and the same object is returned.
	 */
	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException
	{
		try
		{
			String distingusherName = new StringBuffer().append("cn=").append(VObj_input.getString("alias")).append(",").append(VObj_input.getString("bank")).toString();
			
			String alias = VObj_input.getString("alias");
			String pwd =  VObj_input.getString("password");
			String pwdoper = VObj_input.getString("passwordoper");
			String bank_completo = VObj_input.getString("bank");
			String pdgroup = VObj_input.getString("pdgroup");
			// Escapes DN-special characters so the alias can sit inside a DN; for example, alias
			// a,b becomes a\,b. The unescaped alias is still used for attribute values and log
			// text.
			String aliasRdn = Rdn.escapeValue(alias);
			// The group name is escaped the same way because it is placed into the group's DN.
			String pdgroupRdn = Rdn.escapeValue(pdgroup);
			String resultado = null;
			
			// RESULT starts at "0", and the later steps only rewrite it to "0", "-11" or "-10".
			VObj_input.putString("RESULT","0");
			
			StringTokenizer sT = new StringTokenizer(bank_completo);
			sT.nextToken(",");
			
			// Shared by the secAuthority entry and the Users map entry, so both must hold the same
			// value. It is reused from an existing entry when one can be read; otherwise a new one
			// is generated.
			String secuuid = null;

			// Each bolExiste flag records whether an object-scope search found an entry, which
			// decides whether the next write is a modify or a create.
			boolean bolExisteUsuario = false;
			boolean bolExistePwdOperacion = false;
			boolean bolExisteInfoPD0 = false;
			boolean bolExisteInfoPD1 = false; 
			boolean bolExisteInfoPD2 = false;
			boolean bolExisteInfoPD3 = false;
			boolean bolExisteGrupo = false;
			// Set by any failed write. At the end it turns RESULT into -10, unless the group was
			// missing.
			boolean userIncompleto = false;
			
			
            //Gestion de modificaciones
            ModificationItem[] modificacion = new ModificationItem[1];
            // Every modification array is sized to the number of attributes it replaces, one
            // ModificationItem per attribute.
            ModificationItem[] modificacionUsr = new ModificationItem[5];
            ModificationItem[] modificacionOper = new ModificationItem[5];
            ModificationItem[] modificacionPolicyData = new ModificationItem[3];
            ModificationItem[] modificacionPolicy = new ModificationItem[3];
			ModificationItem[] modificacionsecuuid = new ModificationItem[3];
			// Sized later, at 10 or 9 items, depending on whether the schema adds secDomainId.
			ModificationItem[] modificacionsecAuthority = null;
			
			SearchControls sc  = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			SearchControls sc2  = new SearchControls();
			// OBJECT_SCOPE searches only the base entry. A search on a base DN that does not exist
			// throws NamingException, and the catch blocks below treat that as the entry being
			// absent.
			sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
			
			// Object scope with only cn returned; used for the group lookups, where just the
			// presence of a result matters.
			SearchControls sc3  = new SearchControls();
			sc3.setSearchScope(SearchControls.OBJECT_SCOPE);
			String [] strAttrs = {"cn"};
			sc3.setReturningAttributes(strAttrs);
			
			//Creacion del atributo cn=
			//Si el usuario ya existe entonces se modifica. Si no, se crea.
			resetContext();
			try
			{
				// Existence test for the user entry. Any NamingException, not only an unknown
				// name, leaves bolExisteUsuario false, so the code then attempts a create.
				getMyContext().search(new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
				// Reached only when the search did not throw.
				bolExisteUsuario = true;
				log(0,"- Comprobando existencia de usuario: True  - Se reemplazaran los datos del directorio.",3);
			}
			catch (NamingException ne)
			{
				log(0,new StringBuffer().append("- Comprobando existencia de usuario: False - Se generara el nuevo usuario: ").append(ne.toString()).toString(),3);
			}
			// The true argument makes attribute IDs case-insensitive. These attributes are used
			// for the create, and modificacionUsr wraps the same Attribute objects for the replace
			// path.
			Attributes attrs = new BasicAttributes(true);
			Attribute objectclassattr = new BasicAttribute ("objectclass");
			objectclassattr.add("inetOrgPerson");
	        objectclassattr.add("ePerson");
	        objectclassattr.add("organizationalPerson");
	        objectclassattr.add("person");	
			objectclassattr.add("top");
			Attribute cnattr = new BasicAttribute ("cn");
			cnattr.add(alias);
			Attribute snattr = new BasicAttribute ("sn");
			snattr.add(alias);
			Attribute userpasswordattr = new BasicAttribute ("userpassword");
			userpasswordattr.add(pwd);
			Attribute uidattr = new BasicAttribute ("uid");
			uidattr.add(alias);
			attrs.put(objectclassattr); 		
			attrs.put(cnattr); 		
			attrs.put(snattr);
			attrs.put(userpasswordattr);
			attrs.put(uidattr);

			// REPLACE_ATTRIBUTE swaps out all existing values, so an existing user gets exactly
			// these object classes, this cn and sn, the new password and the uid.
			modificacionUsr[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
			modificacionUsr[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
			modificacionUsr[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, snattr);
			modificacionUsr[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userpasswordattr);
			modificacionUsr[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, uidattr);
			try
			{
				// The context is reset before the write, as it is before every write in this
				// method.
				resetContext();
				if(bolExisteUsuario)
					getMyContext().modifyAttributes(new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString(),modificacionUsr);
				else
					getMyContext().createSubcontext(new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
				VObj_input.putString("RESULT","0");
			}
			catch(NamingException ne)
			{
				// The failure is logged with code 71 and only flagged; the method continues with
				// the child entries.
				log(71,new StringBuffer().append("- Error al ").append(bolExisteUsuario?"modificar":"crear").append(" usuario: ").append(ne.toString()).toString(),3);
				userIncompleto = true;
			}
			
			//Creacion de secAuthority=Default bajo el usuario. Si la creacion falla, se modifica.
			//Fecha actual en formato yyyyMMddHHmmssZ
			GregorianCalendar calendario = new GregorianCalendar();
			String anyo="";
			String mes="";
			String dia="";
			String hora="";
			String minuto="";
			String segundo="";
			String fecha="";

			// Zero-pads by prefixing "00" and keeping the last 4 characters. For example, a year
			// value of 987 gives "00987", which becomes "0987".
			anyo=new StringBuffer().append("00").append(calendario.get(Calendar.YEAR)).toString();
			anyo=anyo.substring(anyo.length()-4);
			// Calendar.MONTH is zero-based, so 1 is added: a field value of 2 gives "003", which
			// becomes "03".
			mes=new StringBuffer().append("00").append((calendario.get(Calendar.MONTH)+1)).toString();
			mes=mes.substring(mes.length()-2);
			dia=new StringBuffer().append("00").append(calendario.get(Calendar.DATE)).toString();
			dia=dia.substring(dia.length()-2);
			hora=new StringBuffer().append("00").append(calendario.get(Calendar.HOUR_OF_DAY)).toString();
			hora=hora.substring(hora.length()-2);
			minuto=new StringBuffer().append("00").append(calendario.get(Calendar.MINUTE)).toString();
			minuto=minuto.substring(minuto.length()-2);
			segundo=new StringBuffer().append("00").append(calendario.get(Calendar.SECOND)).toString();
			segundo=segundo.substring(segundo.length()-2);

			// Joins the six fields as yyyyMMddHHmmss and appends "Z". The fields come from a
			// GregorianCalendar built with its defaults.
			fecha=new StringBuffer().append(anyo).append(mes).append(dia).append(hora).append(minuto).append(segundo).append("Z").toString();

			// Builds the attribute set for the secAuthority=Default child, which is a secUser
			// entry that refers back to the alias through principalname.
			attrs = new BasicAttributes(true);
			objectclassattr = new BasicAttribute ("objectclass");
			objectclassattr.add("secUser");
	        objectclassattr.add("eUser");
			objectclassattr.add("cimManagedElement");
	        objectclassattr.add("top");
			Attribute secauthorityattr = new BasicAttribute ("secauthority");
			secauthorityattr.add("Default");
			Attribute seclogintypeattr = new BasicAttribute ("seclogintype");
			seclogintypeattr.add("Default:LDAP");
			Attribute principalnameattr = new BasicAttribute ("principalname");
			principalnameattr.add(alias);
			Attribute secpwdvalidattr = new BasicAttribute ("secpwdvalid");
			secpwdvalidattr.add("true");
			Attribute secacctvalidattr = new BasicAttribute ("secacctvalid");
			secacctvalidattr.add("true");
			Attributes attrSecUuid = null;
			try
			{
				// Reads the existing secuuid so that a rerun keeps the same value and the same
				// Users map key as before.
				attrSecUuid = getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString());
				secuuid = (String)(attrSecUuid.get("secuuid").get(0));
			}catch (NamingException ne)
			{
				// When the entry cannot be read, secuuid stays null and the code falls through to
				// generating a new one.
				log(0,new StringBuffer("- secuuid no encontrado:").append(ne.toString()).toString(),3);
			}
			if(secuuid==null)
				 secuuid = getUUID();
			Attribute secuuidattr = new BasicAttribute ("secuuid");
			secuuidattr.add(secuuid);
			Attribute sechaspolicyattr = new BasicAttribute ("sechaspolicy");
			sechaspolicyattr.add("false");
			Attribute secpwdlastchangedattr = new BasicAttribute ("secpwdlastchanged");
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
			
			// compareToIgnoreCase returning 0 means the schema string equals "5.1", ignoring case.
			// Only then is secDomainId, set to "Default%" plus the alias, added both to the create
			// set and as a tenth replace item.
			if(getLdapSchema().compareToIgnoreCase("5.1")==0)
			{
				Attribute secDomainIdAttr = new BasicAttribute("secDomainId");
				secDomainIdAttr.add(new StringBuffer().append("Default%").append(alias).toString());
				attrs.put(secDomainIdAttr);
				
				modificacionsecAuthority = new ModificationItem[10];
				//Si esta en schema 5.1, agrega el atributo secDomainId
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
			}
			else
			{
				// With any other schema the replace list holds the same nine attributes as the
				// create set.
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


			resetContext();	
			log(0,new StringBuffer().append("Intentando crear secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(), 3);
			
			try
			{
				// Unlike the user step, there is no search first. The code tries to create the
				// entry, and any NamingException, such as the entry already existing, leads to the
				// replace below.
				getMyContext().createSubcontext(new StringBuffer().append("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
				log(0,"Creacion OK ", 3); 
			}
			catch(NamingException e)
			{
				log(71,new StringBuffer().append("- Error controlado: ").append(e.toString()).toString(),3);
				log(0,new StringBuffer().append("- Intentando modificar secAuthority=Default,cn=").append(alias).append(",").append(bank_completo).toString(), 3);
				try
				{
					resetContext();
					// Replaces all nine or ten attributes, including secpwdlastchanged, which gets
					// the timestamp computed above.
					getMyContext().modifyAttributes(new StringBuffer().append("secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),modificacionsecAuthority);
					VObj_input.putString("RESULT","0");
					log(0,"- Modificacion OK ", 3);
				}
				catch(NamingException ne)
				{
					log(71,new StringBuffer().append("- Error al modificar: ").append(ne.toString()).toString(),3);
					// A flagged failure here leaves the user without a usable secAuthority entry,
					// but the later children are still attempted.
					userIncompleto = true;
				}
			}

			// The PolicyData child only records the same secpwdlastchanged timestamp under
			// secAuthority=Default.
			attrs = new BasicAttributes(true);
			objectclassattr = new BasicAttribute ("objectclass");
			objectclassattr.add("secPolicyData");
			objectclassattr.add("top");
			cnattr = new BasicAttribute ("cn");
			cnattr.add("PolicyData");
			secpwdlastchangedattr = new BasicAttribute ("secpwdlastchanged");
			secpwdlastchangedattr.add(fecha);
			attrs.put(objectclassattr);
			attrs.put(cnattr);
			attrs.put(secpwdlastchangedattr);
			modificacionPolicyData[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
			modificacionPolicyData[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
			modificacionPolicyData[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secpwdlastchangedattr);
			try
			{
				// The search uses the context as it stands; the reset happens just before the
				// write that follows.
				getMyContext().search(new StringBuffer().append("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
				bolExisteInfoPD2 = true;
				log(0,"- Comprobando existencia de PolicyData: True  - Se reemplazaran los datos del directorio.",3);
			}catch(NamingException ne)
			{
				log(0,"- Comprobando existencia de PolicyData: False - Se generara el nuevo PolicyData.",3);
			}

			try
			{
				resetContext();
				if(bolExisteInfoPD2)
					getMyContext().modifyAttributes(new StringBuffer().append("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),modificacionPolicyData);
				else
					getMyContext().createSubcontext(new StringBuffer().append("cn=PolicyData,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
				VObj_input.putString("RESULT","0");
			}catch(NamingException ne)
			{
				log(71,new StringBuffer().append("- Error al ").append(bolExisteInfoPD2?"modificar":"crear").append(" cn=PolicyData,secAuthority=Default: ").append(ne.toString()).toString(),3);
				userIncompleto = true;
			}

	        // A value of 0 skips the Policy step completely, so an existing cn=Policy entry is
	        // neither created nor changed.
	        int passwordmaxage = graspCaducidadPwd(pdgroup);

			if(passwordmaxage!=0)
			{
				attrs = new BasicAttributes(true);
				objectclassattr = new BasicAttribute ("objectclass");
				objectclassattr.add("secPolicy");
				objectclassattr.add("ePasswordPolicy");
				objectclassattr.add("top");
				cnattr = new BasicAttribute ("cn");
				cnattr.add("Policy");
				Attribute passwordmaxageattr = new BasicAttribute ("passwordmaxage");
				// Stored as a decimal string; for example, 90 is written as "90".
				passwordmaxageattr.add(Integer.toString(passwordmaxage));
				attrs.put(objectclassattr);
				attrs.put(cnattr);
				attrs.put(passwordmaxageattr);
				modificacionPolicy[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
				modificacionPolicy[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, cnattr);
				modificacionPolicy[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordmaxageattr);
				try
				{
					getMyContext().search(new StringBuffer().append("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
					bolExisteInfoPD3 = true;
					log(0,"- Comprobando existencia de Policy: True  - Se reemplazaran los datos del directorio.",3);
				}catch(NamingException ne)
				{
					log(0,"- Comprobando existencia de Policy: False - Se generara el nuevo Policy.",3);
				}
				try
				{
					resetContext();
					if(bolExisteInfoPD3)
						getMyContext().modifyAttributes(new StringBuffer().append("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),modificacionPolicy);
					else
						getMyContext().createSubcontext(new StringBuffer().append("cn=Policy,secAuthority=Default,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
					VObj_input.putString("RESULT","0");
				}catch(NamingException ne)
				{
					log(71,new StringBuffer().append("- Error al ").append(bolExisteInfoPD3?"modificar":"crear").append(" cn=Policy,secAuthority=Default: ").append(ne.toString()).toString(),3);
					userIncompleto = true;
				}
			}



			//Creacion del atributo cn=operation1
			//Si la operacion ya existe entonces se modifica. Si no, se crea.
			attrs = new BasicAttributes(true);
			// The operation1 child is a separate person entry under the user that holds the
			// operations password (passwordoper) as its userpassword, with personaltitle set to
			// "0".
			objectclassattr = new BasicAttribute ("objectclass");
			objectclassattr.add("inetOrgPerson");
	        objectclassattr.add("ePerson");
	        objectclassattr.add("organizationalPerson");
	        objectclassattr.add("person");	
			objectclassattr.add("top");
			cnattr = new BasicAttribute ("cn");
			cnattr.add("operation1");
			snattr = new BasicAttribute ("sn");
			snattr.add("operation1");
			userpasswordattr = new BasicAttribute ("userpassword");
			userpasswordattr.add(pwdoper);
			Attribute personaltitleattr = new BasicAttribute ("personaltitle");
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
			try
			{
				// Checks for an existing operation1 child so the write below can choose between a
				// replace and a create.
				getMyContext().search(new StringBuffer().append("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
				bolExistePwdOperacion = true;
				log(0,"- Comprobando existencia de Password Op: True  - Se reemplazaran los datos del directorio.",3);
			}
			catch (NamingException ne)
			{
				log(0,"- Comprobando existencia de Password Op: False - Se generara el nuevo Password.",3);
			}			
			//Si la operacion ya existe entonces se modifica. Si no, se crea.			
			try
			{
				resetContext();
				if(bolExistePwdOperacion)
					getMyContext().modifyAttributes(new StringBuffer().append("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(),modificacionOper);
				else
					getMyContext().createSubcontext(new StringBuffer().append("cn=operation1,cn=").append(aliasRdn).append(",").append(bank_completo).toString(), attrs);
				VObj_input.putString("RESULT","0");
			}catch(NamingException ne)
			{
				log(71,new StringBuffer().append("- Error al ").append(bolExistePwdOperacion?"modificar":"crear").append(" cn=operation1 : ").append(ne.toString()).toString(),3);
				userIncompleto = true;
			}

			//Registro en Users
			attrs = new BasicAttributes(true);
			// The Users map entry links secuuid to the user's DN. It is written relative to the
			// context returned by getContextSecAuth, not getMyContext.
			objectclassattr = new BasicAttribute ("objectclass");
			objectclassattr.add("secMap");
			objectclassattr.add("top");
			Attribute secdnattr = new BasicAttribute ("secdn");
			// Uses the escaped alias, so the stored DN matches the one used to create the user
			// entry.
			secdnattr.add(new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString());
			secuuidattr = new BasicAttribute ("secuuid");
			secuuidattr.add(secuuid);
			attrs.put(objectclassattr);
			attrs.put(secdnattr);
			attrs.put(secuuidattr);
			
			modificacionsecuuid[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclassattr);
			modificacionsecuuid[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secdnattr);
			modificacionsecuuid[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, secuuidattr);
			resetContext();	
			
			log(0,new StringBuffer().append("Intentando crear secAuthority=default, cn=Users, secuuid=").append(secuuid).toString(), 3); 
			
			try
			{
				// Creates the entry first and falls back to a replace, as in the secAuthority
				// step. With a reused secuuid, the create normally fails and the replace runs.
				getContextSecAuth().createSubcontext(new StringBuffer().append("secuuid=").append(secuuid).append(",cn=Users").toString(), attrs);
				log(0,"Creacion OK ", 3);
			}
			catch(NamingException e)
			{
				log(71,new StringBuffer().append("Error controlado: ").append(e.toString()).toString(),3);
				log(0,new StringBuffer().append("- Intentando modificar secAuthority=default, cn=Users, secuuid=").append(secuuid).toString(),3); 
				try
				{
					resetContext();
					getContextSecAuth().modifyAttributes(new StringBuffer().append("secuuid=").append(secuuid).append(",cn=Users").toString(),modificacionsecuuid);
					VObj_input.putString("RESULT","0");
					log(0,"Modificacion OK ", 3);
				}
				catch(NamingException ne)
				{
					log(71,new StringBuffer().append("- Error al modificar secAuthority=default,cn=Users,secuuid : ").append(ne.toString()).toString(),3);
					userIncompleto = true;
				}
			}

			//Asignacion al grupo
			try
			{
				log(0,new StringBuffer().append("search(cn=").append(pdgroup).append(", cn=").append(bank_completo).append(")").toString(),3);
				// This search only proves that the group entry exists. If it throws, the outer
				// catch sets RESULT to -11 and no membership change is attempted.
				NamingEnumeration enumeration = getMyContext().search(new StringBuffer().append("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(), "objectclass=*", sc3);
				log(0,"OK! search",3);
				try
				{
					log(0,new StringBuffer().append("- Buscando al usuario cn=").append(alias).append(" dentro del grupo cn=").append(pdgroup).toString(),3);
					// The {0} filter argument is passed separately, so JNDI escapes the DN inside
					// the filter. With object scope on the group, a result means member already
					// contains the user's DN.
					enumeration = getMyContext().search(new StringBuffer().append("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(), "member={0}", new Object[] {new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString()}, sc3);
					log(0,"- Busqueda OK!",3);
					if(enumeration.hasMoreElements())
						log(0,new StringBuffer().append("- El user cn=").append(alias).append(" ya existe en el grupo cn=").append(pdgroup).toString(),3);
					else
					{
						//modificar al grupo agregandole el nuevo user
						log(0,new StringBuffer().append("- El user no existe en el grupo cn=").append(pdgroup).toString(),3);
						// ADD_ATTRIBUTE appends one value to member and leaves the other members
						// in place.
						modificacion[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString()));	
						try
						{
								resetContext();
								log(0,new StringBuffer().append("- Modificando cn=").append(pdgroup).append(",").append(bank_completo).append(" ADD:").append(modificacion[0].toString()).toString(),3);
								getMyContext().modifyAttributes(new StringBuffer().append("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(), modificacion);	
								log(0,"- Modificacion OK",3);
								VObj_input.putString("RESULT","0");
						}
						catch(Exception e)
						{
							log(71,new StringBuffer().append("- Error al modificar grupo: ").append(e.toString()).toString(),3);
							userIncompleto = true;
						}
					}					
				}
				catch(NamingException ne)
				{
					//modificar al grupo agregandole el nuevo user
					log(71,new StringBuffer().append("- El user cn=").append(alias).append(" no esta registrado en el grupo: cn=").append(pdgroup).toString(),3);
					log(0,"- Procediendo a registrar al usuario en el grupo.",3);
					modificacion[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", new StringBuffer().append("cn=").append(aliasRdn).append(",").append(bank_completo).toString()));
					try
					{
							resetContext();
							log(0,new StringBuffer().append("- Modificando cn=").append(pdgroup).append(",").append(bank_completo).append(" ADD:").append(modificacion[0].toString()).toString(),3);						
							getMyContext().modifyAttributes(new StringBuffer().append("cn=").append(pdgroupRdn).append(",").append(bank_completo).toString(), modificacion);
							VObj_input.putString("RESULT","0");
					}
					catch(Exception e)
					{
						log(71,new StringBuffer().append("- Error al modificar grupo: ").append(e.toString()).toString(),3);
						userIncompleto = true;
					}

				}
			}
			catch(NamingException ne)
			{
				//el grupo no existe
				VObj_input.putString("RESULT","-11");
			}
			// -11 takes precedence over -10. For example, a missing group gives -11 even if
			// earlier steps failed; an existing group with a failed operation1 write gives -10;
			// and a run with no failures keeps "0".
			if(!VObj_input.getString("RESULT").equals("-11"))
			{
				if(userIncompleto)
					VObj_input.putString("RESULT","-10");
			}

			return VObj_input;
		}
		catch(Exception e)
		{
			// Reached by anything the inner handlers did not catch, such as a runtime exception.
			// It is logged with code 72, and a CommunicationException gets an extra log line.
			log(72,new StringBuffer().append("- Error no controlado: ").append(e.toString()).append(" ").append(e.getMessage()).toString(),3);
			if(e instanceof CommunicationException)
				log(72,"- Se ha detectado falla en la comunicacion con LDAP",3);
			logThrowable(e);
			// Prints the stack trace into memory. Closing the writer flushes it, and the bytes
			// become the message of the LDAPLogicException.
			ByteArrayOutputStream byteAos=new ByteArrayOutputStream();
			PrintWriter pw=new PrintWriter(byteAos);
			e.printStackTrace(pw);
			pw.close();	
			String ExecStack = new String(byteAos.toByteArray());
			throw new LDAPLogicException(ExecStack);
		}
	}


	/**
	 * Five inputs are required. Each one must be non-null and non-blank, and neither password may
	 * equal the alias.
	 */
	protected void validateInput(ValueObject InputObject) throws BadInputParametersException
	{
		String alias = InputObject.getString("alias");
		String pwd =  InputObject.getString("password");
		String pwdoper = InputObject.getString("passwordoper");
		String bank = InputObject.getString("bank");
		String pdgroup = InputObject.getString("pdgroup");
		// The null check must come first, because the blank check below calls trim and would fail
		// on a null value.
		if(alias==null||pwd==null||pwdoper==null||bank==null||pdgroup==null)
		{
			throw new BadInputParametersException();
		}
		if(alias.trim().equals("")||pwd.trim().equals("")||pwdoper.trim().equals("")||bank.trim().equals("")||pdgroup.trim().equals(""))
		{
			throw new BadInputParametersException();
		}
		// The comparison ignores case and surrounding spaces: alias abc with password " ABC " is
		// rejected with BadInputParameterPwdException.
		if(alias.trim().equalsIgnoreCase(pwd.trim()))
		{
			throw new BadInputParameterPwdException();
		}
		// The same rule applies to the operations password, which is reported with its own
		// exception type.
		if(alias.trim().equalsIgnoreCase(pwdoper.trim()))
		{
			throw new BadInputParameterOperPwdException();
		}
		return;
	}
}
