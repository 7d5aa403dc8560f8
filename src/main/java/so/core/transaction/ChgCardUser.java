/*
 * Renames a directory user by copying it to a new alias and then retiring the old one, reporting
 * the outcome as a numeric string under "RESULT" in the ValueObject it receives. ldapLogic checks
 * that the old alias exists and reads its access and operation passwords. newUser then builds the
 * full entry set for the new alias: the person entry, its secAuthority child, PolicyData, an
 * optional Policy, an operation1 child, a secMap entry under cn=Users, and group membership. The
 * old alias is then retired in one of two ways, chosen by configuration loaded from /mops.cfg in
 * the constructor. A physical removal runs removeUser on a background thread. A virtual removal
 * adds the user to the configured group and sets secAcctValid to false.
 */
package so.core.transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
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

/**
 * One instance serves one request, because helper methods repeatedly call resetContext and
 * getMyContext on inherited state. The same input ValueObject carries values between helpers; for
 * example, ldapLogic stores "bank" in it and newUser, blockUser and removeUser read it back.
 */
public class ChgCardUser extends SOTransaction {
	//************************************************************************************************************
	//		Verbose 
	//************************************************************************************************************
	private static final int LOG2TERMINAL = 0x00;
    /**
     * These codes are passed as the first and third arguments of the inherited log calls
     * throughout the class.
     */
    private static final int LOG2LDAP = 0x03;
    private static final int SQLWARNING = 0x47;
    private static final int ERROR = 0x48;

    /**
     * Name of the group used for virtual removal; it is set by initialization and defaults to
     * "BBVANET_BAJAS" when the config has no value or cannot be read.
     */
    private String grupoBaja = null;
    /**
     * When true, the old alias is deleted on a background thread; when false, it is kept but added
     * to grupoBaja and blocked.
     */
    private boolean bajaFisica = false;

//	************************************************************************************************************
//	*  Constructor
//	************************************************************************************************************
    public ChgCardUser() throws SecurityInitialitationException, SecurityForbidenOpException, SecurityAppIDNotFoundException, MaxOperationsLimit, SecurityUnknownApplicationException, SecurityGenericException {
        // Any of the declared security exceptions comes from the superclass constructor; when one
        // is thrown, initialization never runs.
        super("op35");
        // Loads the removal mode and group so that later calls to isBajaFisica and getGrupoBaja
        // have values.
        initialization();
    }

//	************************************************************************************************************
//	*   addUserGroup 
//	************************************************************************************************************
    private ValueObject addUserGroup(ValueObject VObj_input)throws LDAPLogicException{
        // Makes sure the user named by "alias" belongs to "pdgroup" and sets RESULT to "0" or
        // "-10". Any NamingException gives "-10"; other exceptions are rethrown as
        // LDAPLogicException. The returned object is the same instance that was passed in.
        try {
           String alias = VObj_input.getString("alias");
           String pdgroup = VObj_input.getString("pdgroup");
           // A missing group falls back to the configured removal group, so doBajaVirtual and
           // direct callers end up with the same default.
           if(pdgroup == null) pdgroup = this.getGrupoBaja();
           String resultado = null;
           // The base DN is rebuilt here rather than read from the "bank" key, so this method does
           // not rely on ldapLogic having stored it.
           String bank = new StringBuffer("ou=").append(SecurityMan.getBankApp()).append(",o=igrupobbva").toString();
           SearchResult sr = null;
           SearchControls constraints = null;
           SearchControls constraints1 = null;
           NamingEnumeration enumeration = null;
           ModificationItem[] modificacion = new ModificationItem[1];
           
           SearchControls sc = new SearchControls();
           sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

           constraints1 = new SearchControls();
           constraints1.setSearchScope(SearchControls.OBJECT_SCOPE);

           resetContext();
           // The search filter uses the {0} placeholder, so JNDI escapes the alias as a filter
           // value instead of splicing it into the filter text.
           enumeration = getMyContext().search(bank,"cn={0}",new Object[]{alias},sc);
           // Only the first match is used; its relative name is later joined with the base DN to
           // form the member value.
           sr = (SearchResult) enumeration.next();

           String[] attrList ={"dn"};
           constraints1.setReturningAttributes(attrList);
           
          // An object-scope search on the PolicyData child acts as a completeness check: a user
          // without that entry is treated as incomplete and gets "-10" without being added to the
          // group.
          enumeration = getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=default,cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString(),"objectclass=top",constraints1 );

          if(enumeration.hasMoreElements()){
            String dnuser = new StringBuffer(sr.getName()).append(",").append(bank).toString();
            constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String[] attrList2 ={"dn"};

            constraints.setReturningAttributes(attrList2);
            // Checks whether the group already lists this user as a member, so the ADD_ATTRIBUTE
            // below is only attempted for a new membership.
            enumeration = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank).toString(),"member={0}",new Object[]{new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString()}, constraints);
            if(!enumeration.hasMoreElements()){
              try {
                // ADD_ATTRIBUTE appends one value to the multi-valued member attribute and leaves
                // the other members in place.
                modificacion[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dnuser));
                resetContext();

                getMyContext().modifyAttributes(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank).toString(), modificacion);
                VObj_input.putString("RESULT","0");
                }catch(AttributeInUseException e){
                    // AttributeInUseException means the value was already present, so an existing
                    // membership counts as success ("0") just like a new one.
                    log(LOG2TERMINAL,new StringBuffer("Usuario previamente registrado en grupo: ").append(pdgroup).toString(),LOG2LDAP);
                   VObj_input.putString("RESULT","0");
                }
            } else{
              log(LOG2TERMINAL,new StringBuffer("Usuario previamente registrado en grupo: ").append(pdgroup).toString(),LOG2LDAP);
              VObj_input.putString("RESULT","0");
            }
          }else{
            log(LOG2TERMINAL,"Usuario incompleto",LOG2LDAP);
            VObj_input.putString("RESULT","-10");
          }
        }catch(NamingException ne){
            // Any directory failure along the way, including a missing user or group, is reported
            // as "-10" rather than thrown.
            VObj_input.putString("RESULT","-10");

              }catch(Exception e){
              // Errors other than naming errors are wrapped, with a fixed message used when the
              // original has none.
              throw new LDAPLogicException(e.getMessage()==null?"Error en lógica de operación":e.getMessage());
        }
        
        return VObj_input;
    }

//	************************************************************************************************************
//	* blockUser 
//	************************************************************************************************************
    private ValueObject blockUser(ValueObject VObj_input) throws LDAPLogicException {
        // Blocks the account by replacing secAcctValid with "false" on the user's
        // secAuthority=Default child. It sets RESULT to "0" on success and "-8" on any
        // NamingException.
        try {
          String dnuser = new StringBuffer("cn=").append(VObj_input.getString("alias")).append(",").append(VObj_input.getString("bank")).toString();
          Attributes resultado1 = null;
          ModificationItem[] modificacion = new ModificationItem[1];
          String alias = VObj_input.getString("alias");
          String bank = VObj_input.getString("bank");

          // Reading the entry first makes a missing secAuthority child fail here with a
          // NamingException, which gives "-8" before any modification is attempted.
          resultado1 = getMyContext().getAttributes(new StringBuffer("secAuthority=Default").append(",").append("cn="  + escapeRdnValue(alias)).append(",").append(bank).toString());
          // REPLACE_ATTRIBUTE overwrites any existing value, so blocking an already blocked
          // account still succeeds.
          modificacion[ 0 ] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("secAcctValid", "false"));
          //modifica mi directorio 
          resetContext();
          getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default").append(",").append("cn="  + escapeRdnValue(alias)).append(",").append(bank).toString(), modificacion);
          VObj_input.putString("RESULT","0");
        }catch(NamingException ne){
          VObj_input.putString("RESULT","-8");
        }catch(Exception e){
          throw new LDAPLogicException(e.getMessage()==null?"Error en lógica de operación":e.getMessage());
        }
        return VObj_input;
    }

//	************************************************************************************************************
//	*   ldapThreadRemove
//	************************************************************************************************************
    private static class ldapThreadRemove implements Runnable {
        private String alias = null;
        private String bank = null;
        private String group = null;

        private ValueObject vObj = null;
        /**
         * Keeps a reference to the caller's ValueObject rather than a copy, so its alias, bank and
         * pdgroup are read when the thread runs.
         */
        ldapThreadRemove(ValueObject vObj_input) {
            vObj = vObj_input;
          }
          /**
           * Runs removeUser on a fresh ChgCardUser, which has its own directory context and its
           * own configuration load. The outcome is only logged; nothing is reported back to the
           * request that started the thread.
           */
          public void run(){
            boolean status = false;
            ChgCardUser op = null;

            try{
              // Building a new instance can throw the superclass security exceptions; those fall
              // into the final catch, where op may still be null.
              op = new ChgCardUser();
              op.log(LOG2TERMINAL,"Petición al LDAP: Thread Delete...",0);
              op.removeUser(vObj);
              op.log(LOG2TERMINAL,"Petición al LDAP: Thread Delete...completada",0);
          } catch(NamingException ne){
              op.log(LOG2TERMINAL,new StringBuffer("Error en lógica de operación: ").append(ne.getMessage()).toString(),0);
          } catch(Exception e){
            }


          }
    }  

//	************************************************************************************************************
//	*	doBajaFisica
//	************************************************************************************************************
    private void doBajaFisica(ValueObject vObj_input) throws LDAPLogicException {
        // Starts the removal and returns at once without waiting, so ldapLogic reports the result
        // of the new-user creation, not the outcome of the deletion.
        Thread t;
        t = new Thread(new ldapThreadRemove(vObj_input));
        t.start();

        return ;
    }

//	************************************************************************************************************
//	*   doBajaVirtual 
//	************************************************************************************************************
    private ValueObject doBajaVirtual(ValueObject VObj_input) throws LDAPLogicException {
        ValueObject vObj = null;
        try {
            // Overwrites the caller's pdgroup in the shared object with the removal group.
            // addUserGroup therefore targets that group, not the group the new alias was just
            // added to.
            VObj_input.putString("pdgroup",this.getGrupoBaja());

            log(LOG2TERMINAL,new StringBuffer("- a) Agregando usuario: ").append(VObj_input.getString("alias")).append(" a grupo: ").append(VObj_input.getString("pdgroup")).toString(),LOG2LDAP);
            vObj = addUserGroup(VObj_input);
            log(LOG2TERMINAL,"- a) Usuario agregado: OK!",LOG2LDAP);

            // Blocking is attempted only after the group step reports "0". Any other value becomes
            // "-11", so a caller can tell which step failed.
            if(Integer.valueOf(vObj.getString("RESULT")).intValue() == 0){
              log(LOG2TERMINAL,new StringBuffer("- b) Bloqueando usuario: ").append(VObj_input.getString("alias")).toString(),LOG2LDAP);
              // The result of blockUser replaces the previous RESULT; it is "0", or "-8" when
              // blocking fails.
              vObj = blockUser(VObj_input);
              log(LOG2TERMINAL,"- b) Usuario bloqueado: OK!",LOG2LDAP);
            }else{
              vObj.putString("RESULT","-11");
            }
      } catch(Exception e){
            throw new LDAPLogicException(e.getMessage()==null?"Error en lógica de operación":e.getMessage());
        }
        return vObj;
    }

    /**
     * Group used for virtual removal, as loaded by initialization.
     */
    protected String getGrupoBaja(){
      return this.grupoBaja;
    }

    /**
     * Escapes a value for use inside a DN component, passing null through. For example, an alias
     * "a,b" becomes "a\,b", so the comma is not read as a separator between components.
     */
    private static String escapeRdnValue(String value){
      return value == null ? null : Rdn.escapeValue(value);
    }

//	************************************************************************************************************
//	*   getPasswordAcceso 
//	************************************************************************************************************
    private  String getPasswordAcceso (String alias, String bank) throws NameNotFoundException, NamingException {
        // Returns the old user's userpassword value as a String, or null when the entry is not
        // found. A null value makes ldapLogic report "-8" and skip creating the new user.
        Attributes resultado = null;
        String pwdAcceso = null;
        byte[] pwd = new byte[28];
        try{
			resetContext();
			// resetContext is called before each directory read or write in this class, so every
			// call works on a prepared context.
			resultado = ((Attributes) getMyContext().getAttributes("cn="+escapeRdnValue(alias)+","+bank));
			// The attribute value is cast to byte[], and the String is then built with the
			// platform default charset.
			pwd = (byte[]) resultado.get("userpassword").get(0);
			pwdAcceso = new String(pwd);
		}catch(NameNotFoundException | IOException e) {
			pwdAcceso = null;
			}
		resultado = null;
		return pwdAcceso;
    }

//	************************************************************************************************************
//	*   getPasswordOperacion 
//	************************************************************************************************************
    private  String getPasswordOperacion (String alias, String bank) throws NamingException {
        // Same read as getPasswordAcceso, but on the cn=operation1 child; null here means the user
        // never registered an operation password, and newUser then skips creating that child.
        Attributes resultado = null;
        String pwdOperacion = null;
        byte[] pwd = new byte[28] ;
        try{
			resetContext();
			resultado = ((Attributes) getMyContext().getAttributes("cn=operation1,cn=" +escapeRdnValue(alias)+","+bank));
			pwd = (byte[]) resultado.get("userpassword").get(0);
			pwdOperacion = new String(pwd);
		}catch(NameNotFoundException | IOException e) {
			pwdOperacion = null;
			}
		resultado = null;
		return pwdOperacion;
    }

//	************************************************************************************************************
//	*   initialization 
//	************************************************************************************************************
    	private void initialization(){
    		// Reads the removal mode and group from the classpath resource /mops.cfg. A missing
    		// file leaves the Properties empty, so Boolean.valueOf(null) yields false and the
    		// group default applies. A read error resets both values to the same defaults.
    		Class c = null;
    		Properties serverconfig = new Properties();
    		InputStream fs = null;
		try{
			if ( c == null ) { try { c = Class.forName("so.core.transaction.ChgCardUser"); } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
            // The leading slash resolves the resource from the classpath root rather than from
            // this class's package.
            fs = c.getResourceAsStream("/mops.cfg");
			// The stream is closed before the load error is rethrown, so the catch below can apply
			// defaults without leaking it.
			if ( fs != null) { try { serverconfig.load(fs);} catch( IOException loadError ) {fs.close(); throw loadError; } }
			if ( fs != null) fs.close();
			// Only the text "true", in any letter case, enables physical removal; any other value,
			// or an absent key, gives virtual removal.
			setBajaFisica(Boolean.valueOf(serverconfig.getProperty("BajaFisica")));
			// The trim removes stray spaces that a config line may leave around the group name.
			setGrupoBaja(serverconfig.getProperty("GrupoBaja", "BBVANET_BAJAS").trim());
		}
		catch( IOException cfgError ) {
			// Only IOException is handled here, and it leads to the same defaults that a missing
			// file produces.
			log(LOG2TERMINAL,new StringBuffer("Error al inicializar clase ").append(this.getClass()).toString(),0);
			log(LOG2TERMINAL,"Cargando valores default: BajaFisica= false, GrupoBaja = BBVANET_BAJAS",0);
			setBajaFisica(false);
			setGrupoBaja("BBVANET_BAJAS");
	    	}			 
	}
//	************************************************************************************************************
//	*   isBajaFisica 
//	************************************************************************************************************
    private boolean isBajaFisica(){
      // Selects physical removal in ldapLogic when true.
      return this.bajaFisica;
    }
//	************************************************************************************************************
//	*   ldapLogic 
//	************************************************************************************************************
    protected ValueObject ldapLogic(ValueObject vObj_input) throws LDAPLogicException {
        // Copies the user from "oldAlias" to "newAlias" and then retires the old alias, setting
        // RESULT in the input object. "-10" means the old alias was not found, and "-8" means no
        // access password could be read. Otherwise RESULT comes from newUser; after a virtual
        // removal it comes from doBajaVirtual instead. Any exception is logged and rethrown as
        // LDAPLogicException.
        try{
          String oldAlias = vObj_input.getString("oldAlias");
          String newAlias = vObj_input.getString("newAlias");
          String pdgroup = vObj_input.getString("pdgroup");
          String country = "MX";
          // The bank base DN and a fixed country are stored in the input object because the
          // helpers below read "bank" from it instead of taking parameters.
          String bank = new StringBuffer("ou=").append(SecurityMan.getBankApp()).append(",o=igrupobbva").toString();
          vObj_input.putString("country",country);
          vObj_input.putString("bank", bank);
          String pwdAcceso = null;
          String pwdOperacion = null;
          int result = 0;
          ValueObject vObj = null;

          resetContext();

          log(LOG2TERMINAL,new StringBuffer("- Revisando existencia de usuarios: nuevo=").append(newAlias).append(", anterior=").append(oldAlias).toString(),LOG2LDAP);
          // userExists returns false for any search failure, so a broken connection here is also
          // reported as "-10".
          if(userExists(oldAlias,bank)){
            // validar el usuario viejo
            log(LOG2TERMINAL,"- Existencia validada: OK!",LOG2LDAP);
            // !!!obtener el password de acceso y de operación
            log(LOG2TERMINAL,"- Obteniendo password de acceso...",LOG2LDAP);
            pwdAcceso = getPasswordAcceso(oldAlias,bank);

            log(LOG2TERMINAL,"- Password de acceso... recuperado: OK!",LOG2LDAP);
            // This pre-sets "-8" for a missing access password. Nothing else runs in that case, so
            // the value set here is the final result.
            result = pwdAcceso==null?-8:0;
            

            log(LOG2TERMINAL,"- Obteniendo password de operacion...",LOG2LDAP);
            pwdOperacion = this.getPasswordOperacion(oldAlias,bank);
            if(pwdOperacion==null) log(LOG2TERMINAL,"- Password de operacion... el usuario no lo ha registrado",LOG2LDAP);
            else log(LOG2TERMINAL,"- Password de operacion... recuperado OK",LOG2LDAP);

            // The new user's password values are placed in the shared object under the keys
            // newUser reads; passwordoper may be null.
            if(pwdAcceso != null){
              // alta de usuario nuevo
              vObj_input.putString("alias",newAlias);
              vObj_input.putString("password",pwdAcceso);
              vObj_input.putString("passwordoper",pwdOperacion);

              log(LOG2TERMINAL,"- Alta de nuevo usuario...",LOG2LDAP);
              // The "alias" key now holds the new alias; it is switched back to the old alias
              // below before any removal step reads it.
              vObj = newUser(vObj_input);
              result = Integer.valueOf(vObj.getString("RESULT")).intValue();
              if(result ==0){
                log(LOG2TERMINAL,"- Alta de nuevo usuario... OK!",LOG2LDAP);

                // baja de usuario anterior
                vObj_input.putString("alias",oldAlias);
                // The removal step runs only when the new user was created with result 0, so a
                // failed copy never deletes or blocks the old alias.
                if(this.isBajaFisica()){
                  log(LOG2TERMINAL,new StringBuffer("- Baja Fisica de usuario:").append(oldAlias).append("...").toString(),LOG2LDAP);
                  // RESULT keeps newUser's "0" here because the background deletion reports
                  // nothing back.
                  this.doBajaFisica(vObj_input);
                  log(LOG2TERMINAL,new StringBuffer("- Baja Fisica de usuario:").append(oldAlias).append("... OK!").toString(),LOG2LDAP);
                }else{
                  log(LOG2TERMINAL,new StringBuffer("- Baja Virtual de usuario:").append(oldAlias).append("...").toString(),LOG2LDAP);
                  // With virtual removal, the final result is the one from blocking or from the
                  // group step, so a blocking failure turns an otherwise successful rename into
                  // "-8".
                  vObj = doBajaVirtual(vObj_input);
                  result = Integer.valueOf(vObj.getString("RESULT")).intValue();
                  log(LOG2TERMINAL,new StringBuffer("- Baja Virtual de usuario:").append(oldAlias).append("... OK!").toString(),LOG2LDAP);
                }
              } // lograron dar de alta al nuevo
            } // si tenia password
          }else{
            // no existe el usuario antiguo
            result = -10;
          } // si existia el alias anterior
          // The integer result is written back as text, so callers always find RESULT as a numeric
          // string.
          vObj_input.putString("RESULT",Integer.toString(result));
        }catch (Exception e ){
          // logThrowable records the full failure before the message is wrapped for the caller.
          logThrowable(e);
            throw new LDAPLogicException(e.getMessage()==null?"Error en lógica de operación":e.getMessage());
        }
        return vObj_input;
    }

//	************************************************************************************************************
//	*   newUser 
//	************************************************************************************************************
    private ValueObject newUser(ValueObject VObj_input) throws LDAPLogicException {
    
        // Creates or updates every directory entry for "alias" and sets RESULT. "0" means every
        // step worked, "-11" means the group lookup failed, and "-10" means some other step
        // failed. Each step first checks whether its entry exists, then either replaces its
        // attributes or creates it; a failed step is logged and sets userIncompleto. Unexpected
        // exceptions are rethrown as LDAPLogicException carrying the stack trace.
        try {
          String dnuser = new StringBuffer("cn=").append(VObj_input.getString("alias")).append(",").append(VObj_input.getString("bank")).toString();
          String bank_completo = null;
          String alias = VObj_input.getString("alias");
          String pwd = VObj_input.getString("password");
          String pwdoper = VObj_input.getString("passwordoper");

          bank_completo = VObj_input.getString("bank");
          String pdgroup = VObj_input.getString("pdgroup");
          // RESULT starts as "0" and later steps only set "0" again on success; failures are
          // collected in userIncompleto and applied once at the end.
          VObj_input.putString("RESULT","0");

          // Takes the text before the first comma of the bank DN, for example "ou=X" from
          // "ou=X,o=Y".
          StringTokenizer sT = new StringTokenizer(bank_completo);
          String organización = sT.nextToken(",");
          String resultado = null;
          String secuuid = null;
          boolean bolExisteUsuario = false;
          boolean bolExisteInfoPD0 = false;
          boolean bolExisteInfoPD1 = false;
          boolean bolExisteInfoPD2 = false;
          boolean bolExisteInfoPD3 = false;
          boolean bolExistePwdOperacion = false;
          boolean bolExisteGrupo = false;
          boolean userIncompleto = false;
          
          ModificationItem[] modificacion = new ModificationItem[1];
          ModificationItem[] modificacionUsr = new ModificationItem[5];
          ModificationItem[] modificacionOper = new ModificationItem[5];
          ModificationItem[] modificacionPolicyData = new ModificationItem[3];
          ModificationItem[] modificacionPolicy = new ModificationItem[3];
          ModificationItem[] modificacionsecuuid = new ModificationItem[3];
          ModificationItem[] modificacionsecuuid2 = null;
          NamingEnumeration enumeration = null;

          SearchControls sc = new SearchControls();
          sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

          SearchControls sc2 = new SearchControls();
          sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

          SearchControls sc3 = new SearchControls();
          sc3.setSearchScope(SearchControls.OBJECT_SCOPE);
          String[] strAttrs = {"cn"};
          sc3.setReturningAttributes(strAttrs);

          resetContext();
          //Comprobar la existencia del usuario en el directorio
          try{
            // An object-scope search on the user DN throws when the entry is missing, so reaching
            // the next line means the user already exists.
            getMyContext().search("cn="+escapeRdnValue(alias) +","+bank_completo,"objectclass=*", sc2);
            bolExisteUsuario = true;
            log(LOG2TERMINAL,"- Comprobando existencia de usuario: True  - Se reemplazaran los datos del directorio.",LOG2LDAP);
          }
          catch( NamingException ne) {
            log(LOG2TERMINAL,new StringBuffer("- Comprobando existencia de usuario: False - Se generara el nuevo usuario: ").append(ne.toString()).toString(),LOG2LDAP);
		  }
          
          //Creamos objeto de tipo atributo
          Attributes attrs = new BasicAttributes(true);
          Attribute objectclassattr = null;
          Attribute cnattr = null;
          Attribute snattr = null;
          Attribute userpasswordattr = null;
          Attribute uidattr = null;

          //Llenamos objeto del tipo atributo de datos para crear al usuario
          objectclassattr = new BasicAttribute("objectclass");
          // These classes and values define the person entry; cn, sn and uid all carry the alias,
          // and userpassword carries the copied access password.
          objectclassattr.add("inetOrgPerson");
          objectclassattr.add("ePerson");
          objectclassattr.add("organizationalPerson");
          objectclassattr.add("person");
          objectclassattr.add("top");
          cnattr = new BasicAttribute("cn");
          cnattr.add(alias);
          snattr = new BasicAttribute("sn");
          snattr.add(alias);
          userpasswordattr = new BasicAttribute("userpassword");
          userpasswordattr.add(pwd);
          uidattr = new BasicAttribute("uid");
          uidattr.add(alias);
            
          //Agregamos los valores al Objeto
          attrs.put(objectclassattr);
          attrs.put(cnattr);
          attrs.put(snattr);
          attrs.put(userpasswordattr);
          attrs.put(uidattr);
          
          //Creamos objeto de modificaciones
          modificacionUsr[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
          // The replace list mirrors the attribute set, so an existing entry ends up with the same
          // values a newly created entry would have.
          modificacionUsr[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,cnattr);
          modificacionUsr[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,snattr);
          modificacionUsr[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,userpasswordattr);
          modificacionUsr[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,uidattr);

          //Creamos al usuario
          try{
              resetContext();
              // Existing entries are updated in place because createSubcontext would fail on a DN
              // that is already taken.
              if( bolExisteUsuario){
                getMyContext().modifyAttributes(new StringBuffer("cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), modificacionUsr);
              }else{ 
                getMyContext().createSubcontext(new StringBuffer("cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), attrs);
              }
          VObj_input.putString("RESULT","0");
          }catch (NamingException ne) {
            log(SQLWARNING,new StringBuffer("- Error al ").append(bolExisteUsuario?"modificar":"crear").append(" usuario: ").append(ne.toString()).toString(),LOG2LDAP);
            // A failure here does not stop the method; the child steps below are still tried, and
            // the overall result becomes "-10" at the end.
            userIncompleto = true;
          }
          
         GregorianCalendar calendario = new GregorianCalendar();
         // Each field is left-padded with zeros and cut to a fixed width. For example, a minute
         // value of 5 gives "005" and is cut to its last two characters, "05".
         String anyo = new StringBuffer("00").append(calendario.get(Calendar.YEAR)).toString();
       	     anyo = anyo.substring(anyo.length()-4);
         // Calendar.MONTH counts from 0, so 1 is added before padding; month index 2 becomes "03".
         String mes = new StringBuffer("00").append(calendario.get(Calendar.MONTH)+1).toString();
       	     mes = mes.substring(mes.length()-2);
      	 String dia = new StringBuffer("00").append(calendario.get(Calendar.DATE)).toString();
      	     dia = dia.substring(dia.length()-2);
      	 String hora = new StringBuffer("00").append(calendario.get(Calendar.HOUR_OF_DAY)).toString();
      	     hora = hora.substring(hora.length()-2);
      	 String minuto = new StringBuffer("00").append(calendario.get(Calendar.MINUTE)).toString();
      	     minuto = minuto.substring(minuto.length()-2);
      	 String segundo = new StringBuffer("00").append(calendario.get(Calendar.SECOND)).toString();
     	     segundo = segundo.substring(segundo.length()-2);
     	 // The result has the shape yyyyMMddHHmmss followed by "Z", the form stored in
     	 // secpwdlastchanged on both the secAuthority and PolicyData entries.
     	 String fecha = new StringBuffer().append(anyo).append(mes).append(dia).append(hora).append(minuto).append(segundo).append("Z").toString();
        
          //Creamos objeto de tipo atributo
			attrs = new BasicAttributes(true);

		 	// Attributes for the secAuthority=Default child, which marks the account and its
		 	// password as valid and links the account to a secuuid.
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
			secpwdvalidattr .add("true");
			Attribute secacctvalidattr = new BasicAttribute("secacctvalid");
			secacctvalidattr .add("true");
			Attributes attrSecUUID = null;
			// An existing secuuid is reused so that an existing account keeps the same identifier,
			// which is also the key of its secMap entry under cn=Users.
			try{
			    attrSecUUID = getMyContext().getAttributes(new StringBuffer("secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString());
			    secuuid = (String) attrSecUUID.get("secuuid").get(0);
			}catch(NamingException ne){
			  log(LOG2TERMINAL,new StringBuffer("- secuuid no encontrado:").append(ne.toString()).toString(),LOG2LDAP);
			}

			// A new identifier is requested from getUUID only when none could be read, for example
			// when the secAuthority child does not exist yet.
			if(secuuid == null) secuuid = getUUID();
			 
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

		     // With schema "5.1", one more attribute, secDomainId set to "Default%" followed by
		     // the alias, is included in both the create set and the replace list, which therefore
		     // has 10 items instead of 9.
		     if ( this.getLdapSchema().compareToIgnoreCase("5.1") == 0 ){
	             Attribute secDomainIdAttr = new BasicAttribute("secDomainId");
	             secDomainIdAttr.add(new StringBuffer("Default%").append(alias).toString());
	             
	             attrs.put(secDomainIdAttr);

			     //Creamos objeto de modificaciones
			     modificacionsecuuid2 = new ModificationItem[10];
			     modificacionsecuuid2[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
			     modificacionsecuuid2[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secauthorityattr);
			     modificacionsecuuid2[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,seclogintypeattr);
			     modificacionsecuuid2[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,principalnameattr);
			     modificacionsecuuid2[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secpwdvalidattr);
			     modificacionsecuuid2[5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secacctvalidattr);
			     modificacionsecuuid2[6] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secuuidattr);
			     modificacionsecuuid2[7] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,sechaspolicyattr);
			     modificacionsecuuid2[8] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secpwdlastchangedattr);
			     modificacionsecuuid2[9] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secDomainIdAttr);
		     }else{
			     //Creamos objeto de modificaciones
			     modificacionsecuuid2 = new ModificationItem[9];
			     // Same replace list as the "5.1" branch except for the secDomainId item.
			     modificacionsecuuid2[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
			     modificacionsecuuid2[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secauthorityattr);
			     modificacionsecuuid2[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,seclogintypeattr);
			     modificacionsecuuid2[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,principalnameattr);
			     modificacionsecuuid2[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secpwdvalidattr);
			     modificacionsecuuid2[5] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secacctvalidattr);
			     modificacionsecuuid2[6] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secuuidattr);
			     modificacionsecuuid2[7] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,sechaspolicyattr);
			     modificacionsecuuid2[8] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secpwdlastchangedattr);
		     }

             // Unlike the person entry, this step tries to create first and switches to modify
             // only when creation throws.
             resetContext();
             log(LOG2TERMINAL,new StringBuffer("Intentando crear secAuthority=Default,cn=").append(alias +","+bank_completo).toString(),LOG2LDAP);
             // try crear si falla intentar modificar.
             try{
               // Creating the child requires the parent person entry; if that failed above, both
               // create and modify fail here and userIncompleto is set.
               getMyContext().createSubcontext(new StringBuffer("secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), attrs);
               log(LOG2TERMINAL,"Creacion OK ",LOG2LDAP);
             }catch(NamingException e){
              log(SQLWARNING,new StringBuffer("- Error controlado: ").append(e.toString()).toString(),LOG2LDAP);
              log(LOG2TERMINAL,new StringBuffer("- Intentando modificar secAuthority=Default,cn=").append(alias +","+bank_completo).toString(),LOG2LDAP);
              // Any NamingException from the create, not only an "already exists" error, leads to
              // this modify attempt.
              try{
                resetContext();
                getMyContext().modifyAttributes(new StringBuffer("secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), modificacionsecuuid2);
              VObj_input.putString("RESULT","0");
              log(LOG2TERMINAL,"- Modificacion OK ",LOG2LDAP);
              }catch(NamingException ne){
                log(SQLWARNING,new StringBuffer("- Error al modificar: ").append(ne.toString()).toString(),LOG2LDAP);
	            userIncompleto = true;
              } // trato de modificar la info
            } // intento crear usuario o modificarlo.

          //Creamos objeto de tipo atributo de   cn=policyData,secAuthority=default, cn=bank_completo
          attrs = new BasicAttributes(true);
		 
			// The PolicyData child holds only the password change timestamp; addUserGroup later
			// treats its existence as the sign that a user is complete.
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

            modificacionPolicyData[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
            modificacionPolicyData[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,cnattr);
            modificacionPolicyData[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secpwdlastchangedattr);
      
            // The same check-then-create-or-modify pattern as for the person entry, using the
            // object-scope controls.
            try{
                getMyContext().search(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(),"objectclass=*", sc2);
	            bolExisteInfoPD2 = true;
	            log(LOG2TERMINAL,"- Comprobando existencia de PolicyData: True  - Se reemplazaran los datos del directorio.",LOG2LDAP);
            } catch(NamingException ne ){
              log(LOG2TERMINAL,"- Comprobando existencia de PolicyData: False - Se generara el nuevo PolicyData.",LOG2LDAP);
            }
            try{
              resetContext();
              if( bolExisteInfoPD2)
                getMyContext().modifyAttributes(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), modificacionPolicyData);
              else 
                getMyContext().createSubcontext(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), attrs);
	        VObj_input.putString("RESULT","0");
	        } catch (NamingException ne ) {
              log(SQLWARNING,new StringBuffer("- Error al ").append(bolExisteInfoPD2?"modificar":"crear").append(" cn=PolicyData,secAuthority=Default: ").append(ne.toString()).toString(),LOG2LDAP);
              userIncompleto = true;
	        }

        // ----  obtener valor de caducidad

        int passwordmaxage = this.graspCaducidadPwd(pdgroup);
        // A password max age of 0 from graspCaducidadPwd skips the Policy child entirely, so
        // groups without expiry get no Policy entry.
        if(passwordmaxage != 0){

          //cn=Policy,secAuthority=Default, cn=bank_completo
          //Creamos objeto de tipo atributo
          attrs = new BasicAttributes(true);
		 
			// The max age is stored as text in passwordmaxage, alongside the secPolicy and
			// ePasswordPolicy classes.
			objectclassattr = new BasicAttribute("objectclass");
			objectclassattr.add("secPolicy");
			
			objectclassattr.add("ePasswordPolicy");
			objectclassattr.add("top");
			cnattr = new BasicAttribute("cn");
			cnattr.add("Policy");
			Attribute passwordmaxageattr = new BasicAttribute("passwordmaxage");
			passwordmaxageattr.add(Integer.toString(passwordmaxage));
		 
			attrs.put(objectclassattr);
			attrs.put(cnattr);
			attrs.put(passwordmaxageattr);

            modificacionPolicy[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
            modificacionPolicy[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,cnattr);
            modificacionPolicy[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,passwordmaxageattr);
      
            // Existence check for the Policy child, with the same outcome as the PolicyData check
            // above.
            try{
                getMyContext().search(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(),"objectclass=*", sc2);
                bolExisteInfoPD3 = true;
                log(LOG2TERMINAL,"- Comprobando existencia de Policy: True  - Se reemplazaran los datos del directorio.",LOG2LDAP);
            }catch(NamingException ne ){
              log(LOG2TERMINAL,"- Comprobando existencia de Policy: False - Se generara el nuevo Policy.",LOG2LDAP);
            }
            try{
              resetContext();
              if( bolExisteInfoPD3)
                getMyContext().modifyAttributes(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), modificacionPolicy);
              else 
                getMyContext().createSubcontext(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(escapeRdnValue(alias) +","+bank_completo).toString(), attrs);
	        VObj_input.putString("RESULT","0");
	        } catch (NamingException ne ) {
              log(SQLWARNING,new StringBuffer("- Error al ").append(bolExisteInfoPD3?"modificar":"crear").append(" cn=Policy,secAuthority=Default: ").append(ne.toString()).toString(),LOG2LDAP);
              userIncompleto = true;
	        }
        }
        
		  // Cambio password operación
			if(pwdoper != null){
				// The operation password is kept in a separate child named operation1, which
				// getPasswordOperacion reads back on later renames.
				attrs = new BasicAttributes(true);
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
				Attribute personaltitleattr = new BasicAttribute("personaltitle");
				personaltitleattr.add("0");
		 
				attrs.put(objectclassattr);
				attrs.put(cnattr);
				attrs.put(snattr);
				attrs.put(userpasswordattr);
				attrs.put(personaltitleattr);

			 modificacionOper[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
			 modificacionOper[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,cnattr);
			 modificacionOper[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,snattr);
			 modificacionOper[3] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,userpasswordattr);
			 modificacionOper[4] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,personaltitleattr);
			 // A successful object-scope search means operation1 exists and gets its attributes
			 // replaced; otherwise it is created.
			 try{
              getMyContext().search(new StringBuffer("cn=operation1,cn=").append(escapeRdnValue(alias)).append(",").append(bank_completo).toString(), "objectclass=*", sc2);
			  bolExistePwdOperacion = true;
			  log(LOG2TERMINAL,"- Comprobando existencia de Password Op: True  - Se reemplazaran los datos del directorio.",LOG2LDAP);
			 }catch(NamingException ne){
			   log(LOG2TERMINAL,"- Comprobando existencia de Password Op: False - Se generara el nuevo Password.",LOG2LDAP);
			 }
	
			 // Failure marks the user incomplete but does not stop the following steps.
			 try {
			   resetContext();
			   if( bolExistePwdOperacion )
				 getMyContext().modifyAttributes(new StringBuffer("cn=operation1,cn=").append(escapeRdnValue(alias)).append(",").append(bank_completo).toString(), modificacionOper);
			   else 
				 getMyContext().createSubcontext(new StringBuffer("cn=operation1,cn=").append(escapeRdnValue(alias)).append(",").append(bank_completo).toString(), attrs);
	
			   VObj_input.putString("RESULT","0");
			 }catch (NamingException ne) {
				 log(SQLWARNING,new StringBuffer("- Error al ").append(bolExistePwdOperacion?"modificar":"crear").append(" cn=operation1 : ").append(ne.toString()).toString(),LOG2LDAP);
                 userIncompleto = true;
			 }
			}//password operacion no nula
          // cerrado password operacion
        //Creamos objeto de tipo atributo para secMap
			attrs = new BasicAttributes(true);
    		// The secMap entry under cn=Users, reached through the security-authority context,
    		// links the secuuid back to the user's DN.
    		Attribute secdnattr = null;

		 	objectclassattr = new BasicAttribute("objectclass");
			objectclassattr.add("secMap");
			objectclassattr.add("top");
			secdnattr = new BasicAttribute("secdn");
			// The stored secdn escapes the alias the same way as the secdn search in removeUser,
			// so that search can find this entry.
			secdnattr.add(new StringBuffer("cn=").append(escapeRdnValue(alias)  +","+bank_completo).toString());
			secuuidattr = new BasicAttribute("secuuid");
			secuuidattr.add(secuuid);

		 
			attrs.put(objectclassattr);
			attrs.put(secdnattr);
			attrs.put(secuuidattr);

			 //Creamos objeto de modificaciones
             modificacionsecuuid[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,objectclassattr);
			 modificacionsecuuid[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secdnattr);
			 modificacionsecuuid[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,secuuidattr);

             resetContext();
             log(LOG2TERMINAL,new StringBuffer("Intentando crear secAuthority=default, cn=Users, secuuid=").append(secuuid).toString(),LOG2LDAP);
             try{
              // The entry is named by its secuuid, so a reused identifier points at the same
              // entry, which is then replaced through the modify branch below.
              getContextSecAuth().createSubcontext(new StringBuffer("secuuid=").append(secuuid).append(",cn=Users").toString(), attrs);
              log(LOG2TERMINAL,"Creacion OK ",LOG2LDAP);
             }catch(NamingException e){
               log(SQLWARNING,new StringBuffer("Error controlado: ").append(e.toString()).toString(),LOG2LDAP);
			   log(LOG2TERMINAL,new StringBuffer("- Intentando modificar secAuthority=default, cn=Users, secuuid=").append(secuuid).toString(),LOG2LDAP);
               
               // A failed modify here leaves the user without a secMap link and sets
               // userIncompleto.
               try{
			     resetContext();
			     getContextSecAuth().modifyAttributes(new StringBuffer("secuuid=").append(secuuid).append(",cn=Users").toString(), modificacionsecuuid);
			  VObj_input.putString("RESULT","0");
			  log(LOG2TERMINAL,"Modificacion OK ",LOG2LDAP);
              }catch (NamingException ne) {
				log(SQLWARNING,new StringBuffer("- Error al modificar secAuthority=default,cn=Users,secuuid : ").append(ne.toString()).toString(),LOG2LDAP);
				userIncompleto = true;
			  }
		 }
	  // The group step has two levels: a failure to find the group itself leads to "-11", while
	  // errors inside the membership check fall back to adding the member directly.
	  try {

		log(LOG2TERMINAL,new StringBuffer("search(cn=").append(pdgroup).append(", cn=").append(bank_completo).append(")").toString(),LOG2LDAP);
		// This object-scope lookup returning only cn confirms that the group exists; a missing
		// group throws and leads to the outer catch.
		enumeration = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank_completo).toString(), "objectclass=*", sc3);
			log(LOG2TERMINAL,"OK! search",LOG2LDAP);
            try{
		    	log(LOG2TERMINAL,new StringBuffer("- Buscando al usuario cn=").append(alias).append(" dentro del grupo cn=").append(pdgroup).toString(),LOG2LDAP);
		    	// The member filter uses a {0} placeholder so the DN is escaped as a filter value;
		    	// a match means the user is already in the group.
		    	enumeration = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank_completo).toString(),"member={0}",new Object[]{new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank_completo).toString()}, sc3);
		    	log(LOG2TERMINAL,"- Busqueda OK!",LOG2LDAP);
				// An existing membership counts as success and sends no modification.
				if(enumeration.hasMoreElements()){
					log(LOG2TERMINAL,new StringBuffer("- El user cn=").append(alias).append(" ya existe en el grupo cn=").append(pdgroup).toString(),LOG2LDAP);
			        VObj_input.putString("RESULT","0");
				}else{
					log(LOG2TERMINAL,new StringBuffer("- El user no existe en el grupo cn=").append(pdgroup).toString(),LOG2LDAP);
		     		// ADD_ATTRIBUTE adds the user's DN as one more member value and keeps existing
		     		// members.
		     		modificacion[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank_completo).toString()));
		    	    try {
		    			resetContext();
		    			log(LOG2TERMINAL,new StringBuffer("- Modificando cn=").append(pdgroup).append(",").append(bank_completo).append(" ADD:").append(modificacion[0].toString()).toString(),LOG2LDAP);
                
		                getMyContext().modifyAttributes(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank_completo).toString(), modificacion);
		    	    	log(LOG2TERMINAL,"- Modificacion OK",LOG2LDAP);
						
                VObj_input.putString("RESULT","0");
		    	    } catch( Exception e ) {
	        			log(SQLWARNING,new StringBuffer("- Error al modificar grupo: ").append(e.toString()).toString(),LOG2LDAP);
						userIncompleto = true;
					}
				}
			}catch(NamingException ne){
				// Reached when the membership search itself throws; the add is attempted anyway,
				// because the group was already found to exist.
				log(SQLWARNING,new StringBuffer("- El user cn=").append(alias).append(" no esta registrado en el grupo: cn=").append(pdgroup).toString(),LOG2LDAP);
				log(LOG2TERMINAL,"- Procediendo a registrar al usuario en el grupo.",LOG2LDAP);
				
    			modificacion[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", new StringBuffer("cn=").append(escapeRdnValue(alias) ).append(",").append(bank_completo).toString()));
    		        
	    	    try {
	    			resetContext();
	    			log(LOG2TERMINAL,new StringBuffer("- Modificando cn=").append(pdgroup).append(",").append(bank_completo).append(" ADD:").append(modificacion[0].toString()).toString(),LOG2LDAP);
                
	    	    	getMyContext().modifyAttributes(new StringBuffer("cn=").append(escapeRdnValue(pdgroup)).append(",").append(bank_completo).toString(), modificacion);
                
	    	    	VObj_input.putString("RESULT","0");
			    } catch( Exception e ) {
					log(SQLWARNING,new StringBuffer("- Error al modificar grupo: ").append(e.toString()).toString(),LOG2LDAP);
					userIncompleto = true;
				}
			}
		}catch (NamingException ne) {
				// Only a missing or unreachable group produces "-11"; this code takes priority
				// over the "-10" for incomplete users below.
				VObj_input.putString("RESULT","-11");
				}
		
		// The final code is "-11" for a group lookup failure, "-10" if any other step failed, and
		// otherwise the "0" set along the way.
		if(!VObj_input.getString("RESULT").equals("-11") && userIncompleto )
			VObj_input.putString("RESULT","-10");
      }catch(Exception e ){
        // CommunicationException gets an extra log line, so lost connections can be told apart
        // from logic errors in the log.
        log(ERROR,new StringBuffer("- Error no controlado: ").append(e.toString()).append(" ").append(e.getMessage()).toString(),LOG2LDAP);
        if(e instanceof CommunicationException) log(ERROR,"- Se ha detectado falla en la comunicacion con LDAP",LOG2LDAP);
        logThrowable(e);
        
        // The full stack trace becomes the exception message, so a caller sees where the failure
        // happened and not only its text.
        ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter( byteAos );
        e.printStackTrace( pw );
        pw.close();
        String ExecStack= new String( byteAos.toByteArray() );
        throw new LDAPLogicException(ExecStack);
      }
        
      return VObj_input;
    }

//	************************************************************************************************************
//	*   removeUser 
//	************************************************************************************************************
    public boolean removeUser(ValueObject vObj_input) throws NamingException, IOException {
        // Deletes every directory entry of "alias" under "bank" and removes it from "pdgroup". It
        // returns false only when the final delete of the person entry fails. Group and secMap
        // errors are ignored, and children that are already missing are skipped.
        String alias = vObj_input.getString("alias");
        String bank = vObj_input.getString("bank");
        String group = vObj_input.getString("pdgroup");
        
        // status stays true unless the last step, deleting the person entry, fails.
        boolean status = true;
  	  	boolean encontrado = false;
  	  	String dnuser = null;
  	  	String dnuser_completo = null;
        
        ModificationItem[] modificacion = new ModificationItem[1];
        NamingEnumeration enumeration = null;

        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

        SearchControls sc2 = new SearchControls();
        sc2.setSearchScope(SearchControls.OBJECT_SCOPE);

        SearchControls sc3 = new SearchControls();
        sc3.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        resetContext();

        // This existence check sits outside any try, so a NamingException here, for example for a
        // missing user, ends the method before anything is removed.
        enumeration = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString(), "objectclass=*", sc2);
   	  	//buscamos al grupo pdgroup
   	  try 
 	    { 
      	log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...",0);
   		// Membership is removed only when a subtree search under the group's DN returns something;
   		// any error in this block is swallowed so the deletes below still run.
   		enumeration = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(group)).append(",").append(bank).toString(), "objectclass=*", sc);
   		log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...completada",0);
   		if(enumeration.hasMoreElements()){
	        dnuser = new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString();
	  		encontrado = getMyContext().search(new StringBuffer("cn=").append(escapeRdnValue(group)).append(",").append(bank).toString(),"member={0}",new Object[]{dnuser}, sc3).hasMoreElements();
	  		// REMOVE_ATTRIBUTE with a value deletes just this user's DN from member and leaves the
	  		// other members in place.
	  		modificacion[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("member", dnuser));
			log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
			resetContext();
			getMyContext().modifyAttributes(new StringBuffer("cn=").append(escapeRdnValue(group)).append(",").append(bank).toString(), modificacion);
			log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
	    }
   		 }catch(Exception e){}
  	    
     	   try 
      	   { 
           	log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...",0);
    		// Finds each secMap entry under cn=Users whose secdn is this user's DN; the filter
    		// uses a placeholder so the DN is escaped as a filter value.
    		enumeration = getContextSecAuth().search("cn=Users", "secdn={0}", new Object[]{new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString()}, sc3);
    		log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...completada",0);    		
    		while (enumeration.hasMoreElements()) 
    		{
    			SearchResult resultado = (SearchResult) enumeration.nextElement();
    			// The secuuid from each result names the entry to delete, matching the name under
    			// which newUser creates it.
    			String secuuid = (String)resultado.getAttributes().get("secuuid").get();

        		log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...",0);
    			resetContext();
    			// The log text below says "Búsqueda" but the call deletes the secMap entry; errors
    			// in this loop are swallowed like the group step.
    			getContextSecAuth().destroySubcontext(new StringBuffer("secuuid=").append(secuuid).append(",cn=Users").toString());
    			log(LOG2TERMINAL,"Petición al LDAP: Búsqueda...completada",0);
    		}
      	   }catch(Exception e){}
    			  
   		log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
   		try{
			resetContext();
			// Children are deleted before the person entry because an LDAP delete applies only to
			// entries with no children. PolicyData and Policy also go before their secAuthority
			// parent.
			getMyContext().destroySubcontext(new StringBuffer("cn=PolicyData,secAuthority=Default,cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString());
   		}catch(NameNotFoundException e){/* not destroy */}
   		log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
            
        log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
        try{
            resetContext();
            getMyContext().destroySubcontext(new StringBuffer("cn=Policy,secAuthority=Default,cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString());
        }catch(NameNotFoundException e){/* not destroy */}
        log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
        
        log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
        try{
        	resetContext();
        	// secAuthority=Default can be deleted only after its PolicyData and Policy children
        	// are gone; a missing entry is skipped, and other naming errors propagate to the
        	// caller.
        	getMyContext().destroySubcontext(new StringBuffer("secAuthority=Default,cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString());
        }catch(NameNotFoundException e) {/* not destroy */}
        log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
        
        log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
        try{
          resetContext();
          // operation1 exists only for users who registered an operation password, so a missing
          // entry is expected and ignored.
          getMyContext().destroySubcontext(new StringBuffer("cn=operation1,cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString());
        }catch(NameNotFoundException e){/* password operacion no existe*/}
  	    log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
        
  	    log(LOG2TERMINAL,"Petición al LDAP: Delete...",0);
        try{
          resetContext();
          // The person entry goes last; any naming failure here, including a leftover child, is
          // reported through the false return instead of an exception.
          getMyContext().destroySubcontext(new StringBuffer("cn=").append(escapeRdnValue(alias)).append(",").append(bank).toString());
        }catch(NamingException nfe){
            log(LOG2TERMINAL,"No se encontró un usuario correcto para eliminar",0);
            status = false;
        }
  	    log(LOG2TERMINAL,"Petición al LDAP: Delete...completada",0);
        return status;
  	    
    }


    /**
     * Only initialization sets this, at construction.
     */
    private void setBajaFisica(boolean newBajaFisica){
      this.bajaFisica = newBajaFisica;
      return; 
    }

    /**
     * Only initialization sets this, at construction.
     */
    private void setGrupoBaja(String newGrupoBaja){
      this.grupoBaja = newGrupoBaja;
     return;
    }

//	************************************************************************************************************
//	*   userExists 
//	************************************************************************************************************
    private boolean userExists(String alias, String bank) throws NamingException,IOException{
      // Checks whether cn=alias exists directly under bank with an object-scope search. Any
      // exception, not only a missing name, yields false.
      boolean exist = false;
      SearchControls sc2 = new SearchControls();
      sc2.setSearchScope(SearchControls.OBJECT_SCOPE);
      resetContext();
      log(LOG2TERMINAL,new StringBuffer("- Comprobando existencia de usuario: ").append(alias).toString(),LOG2LDAP);
      try {
        // With object scope, the result has at most one entry, the user itself, so hasMoreElements
        // is a plain existence test.
        exist = getMyContext().search("cn="+escapeRdnValue(alias)+","+bank,"objectclass=*",sc2).hasMoreElements();
      } catch (NameNotFoundException e){ exist = false;}
        catch ( Exception e ) { exist = false;}
        log(LOG2TERMINAL,new StringBuffer("- Comprobando existencia de usuario: ").append(alias).append(" OK! Resultado: ").append(exist).toString(),LOG2LDAP);
      return exist;
    }

//	************************************************************************************************************
//	*   validateInput 
//	************************************************************************************************************
    protected void validateInput(ValueObject inputObject) throws BadInputParametersException {
        // All three of oldAlias, newAlias and pdgroup are required; pdgroup is the group the new
        // alias is added to.
        String oldAlias = inputObject.getString("oldAlias");
        String newAlias = inputObject.getString("newAlias");
        String group = inputObject.getString("pdgroup");
        // Nulls are checked first so that the trim calls below never see a null value.
        if ((oldAlias == null || newAlias == null || group == null)) {
            throw new BadInputParametersException();
        } else {
            // Values made only of spaces are rejected the same way as missing ones.
            if (oldAlias.trim().equals("") || newAlias.trim().equals("") || group.trim().equals("")){
                throw new BadInputParametersException();
            }
        }
    }
}
