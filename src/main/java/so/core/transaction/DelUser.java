/*
 * Deletes a user from the directory in one of two modes, chosen when the object is built from a
 * classpath properties resource. The physical mode removes the user's entries; the logical mode
 * adds the user to a removal group and then disables the account. The constructor registers
 * operation code "op15" with the superclass and reads the mode and group name once, and ldapLogic
 * dispatches on that mode for every call. Each path writes its outcome to the input object's
 * RESULT string, "0" for success and a negative code otherwise, and returns that same object.
 * Unexpected exceptions are wrapped in LDAPLogicException.
 */
package so.core.transaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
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

public class DelUser extends SOTransaction 
{

        /**
         * When true, ldapLogic takes the physical-delete path. It is set only by initialization
         * and stays false when the resource is missing or the BajaFisica property is absent or not
         * "true".
         */
        private boolean bajaFisica = false;
        /**
         * Group used for logical deletion. doBajaVirtual writes it over whatever pdgroup the
         * caller supplied.
         */
        private String grupoBaja = null;

        // Clase usada como referencia para cargar el fichero de configuración
        static Class chgCardUserClass;

        /**
         * Configuration is loaded after the superclass constructor has run, because the error path
         * of initialization calls log.
         */
        public DelUser()
                throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, 
		       SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit
        {
                super("op15");
                initialization();
        }



        /**
         * Adds the user to the group named by pdgroup. It finds the user by cn under the
         * application's bank branch, requires the user's PolicyData entry to exist, and requires
         * that no entry in the group's subtree already lists the user as member. RESULT is "0"
         * when the member value is added. It is "-8" when the server reports the value already
         * present. It is "-10" when PolicyData is missing, when the user is already listed, or
         * when any NamingException occurs.
         */
        private ValueObject addUserGroup(ValueObject VObj_input)
                    throws LDAPLogicException
        {
        try
        {
                //... Obtención de los datos del Value Object input
                String alias = VObj_input.getString("alias");
                String pdgroup = VObj_input.getString("pdgroup");
                // The escaped forms are only spliced into DN strings. The raw alias goes in as a
                // {0} filter argument, which JNDI escapes for filter syntax.
                String aliasRdn = Rdn.escapeValue(alias);
                String pdgroupRdn = Rdn.escapeValue(pdgroup);

                // Declaración de variables auxiliares
                String resultado = null;

                //... Creación array de objetos para los atributos a modificar en caso de Modify
                ModificationItem[] modificacion = new ModificationItem[1];

                //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE SUBÁRBOL
                SearchControls sc = new SearchControls();
                sc.setSearchScope( SearchControls.SUBTREE_SCOPE );

                //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE OBJETO
				SearchControls sc2 = new SearchControls();
                sc2.setSearchScope( SearchControls.OBJECT_SCOPE );
				String[] attrList = {"dn"};
				sc2.setReturningAttributes(attrList);

				//... Petición al LDAP
                resetContext();

                // Recuperación de datos del usuario
                String bank = "ou=" + SecurityMan.getBankApp() + ",o=igrupobbva";
                // Subtree search for the alias under the bank branch; only the first match is
                // used, and its name is relative to that branch.
                NamingEnumeration enumeration = getMyContext().search( bank, "cn={0}", new Object[] {alias}, sc );
                // de este objeto, sólo nos interesa el DN del usuario
                SearchResult sr = (SearchResult)enumeration.next();

				// Comprobación de la existencia del usuario en la aplicación
				enumeration =
                        getMyContext().search(
							"cn=PolicyData,secAuthority=default,cn=" + aliasRdn + "," + bank,
							"objectclass=top",
							sc2 );
				// The object-scope search on the user's PolicyData entry acts as the check that
				// the user belongs to the application. An empty result gives "-10" here, and a
				// NamingException from the search reaches the outer handler, which also gives
				// "-10".
				if ( enumeration.hasMoreElements() )
				{
					// The search result name is relative to the search base, so appending the bank
					// branch rebuilds the full member value. For example, "cn=u1" with bank
					// "ou=B,..." gives "cn=u1,ou=B,...".
					String dnuser = sr.getName() + "," + bank;

					// Comprobación de que el usuario no pertenece ya al grupo de baja
	                SearchControls constraints = new SearchControls();
	                constraints.setSearchScope( SearchControls.SUBTREE_SCOPE );
					String[] attrList2 = {"dn"};
					constraints.setReturningAttributes(attrList2);
	                enumeration =
	                    getMyContext().search(
	                        "cn="+pdgroupRdn+"," + bank,
	                        "member={0}",
	                        new Object[] {"cn=" + aliasRdn + "," + bank},
	                        constraints );
					// No hit means the user is not yet in the group, so the add goes ahead. Any
					// hit means the user is already marked and the method returns "-10".
					if ( !enumeration.hasMoreElements() )
					{
		                try
		                {
			                // Configuración de los atributos a añadir en caso de Modify
			                modificacion[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dnuser));

			                // Operación de Modify
							resetContext();
			                // ADD_ATTRIBUTE appends one value to the multi-valued member
			                // attribute. If that value already exists, the server raises
			                // AttributeInUseException, which maps to "-8".
			                getMyContext().modifyAttributes("cn=" +pdgroupRdn+ "," +bank, modificacion);
			                VObj_input.putString("RESULT","0");
		                } catch  (AttributeInUseException ex)
		                    {
		                        log(7,"User previamente marcado para baja en grupo: " + ex.toString(), 3);
		                        VObj_input.putString("RESULT","-8");
		                    }
					} else
						{
							log(7,"User no encontrado para borrado. RC=1.", 3);
							VObj_input.putString("RESULT","-10");
						}
				}else
                        {
                                log(7,"User no encontrado para borrado. RC=2", 3);
                                VObj_input.putString("RESULT","-10");
                        }
        } catch  (NamingException ne)
                {
                        log(7,"User no encontrado para borrado. RC=3", 3);
                        VObj_input.putString("RESULT","-10");
                }
		  catch  (Exception e){
			// Non-naming failures are wrapped, with a fixed message used when the cause carries
			// none.
			throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());
		  }

                return VObj_input;
        }



        /**
         * Disables the account by replacing secAcctValid with "false" on the user's
         * secAuthority=Default entry. The bank is taken from the input object, not from
         * SecurityMan. RESULT is "0" on success and "-8" on any NamingException.
         */
        private ValueObject blockUser(ValueObject VObj_input)
                    throws LDAPLogicException
        {
        try
        {
                //... Obtención de los datos del DN del usuario del Value Object input
                String dn = "cn="+Rdn.escapeValue(VObj_input.getString("alias"))+","+VObj_input.getString("bank");

                // Declaración de variables auxiliares
                Attributes resultado = null;

                //... Creación array de objetos para los atributos a modificar en caso de Modify
                ModificationItem[] modificacion = new ModificationItem[1];

                //... Obtención de los datos del Value Object input
                String alias = VObj_input.getString("alias");
                String bank = VObj_input.getString("bank");
                String aliasRdn = Rdn.escapeValue(alias);

                // Configuración de los atributos a modificar en caso de Modify
				resetContext();
                // The attributes are read first, so a missing entry raises NamingException and
                // gives "-8" before any modify is attempted.
                resultado = getMyContext().getAttributes("secAuthority=Default,cn="+aliasRdn+","+bank);
		modificacion[0] = new ModificationItem(  DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("secAcctValid", "false"));

                // Operación de Modify
		resetContext();
                // REPLACE_ATTRIBUTE overwrites every existing value of secAcctValid, whatever it
                // held before.
                getMyContext().modifyAttributes("secAuthority=Default,cn="+aliasRdn+","+bank, modificacion);

                VObj_input.putString("RESULT","0");
        } catch  (NamingException ne)
                {
                        VObj_input.putString("RESULT","-8");
                }
		    catch  (Exception e){
				throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());
		    }  

		return VObj_input;
    }


		/**
		 * Removes the user's directory data step by step, children before parents, because LDAP
		 * refuses to delete an entry that still has children. Each cleanup step swallows its own
		 * exceptions, so a missing piece does not stop the later steps. Only the existence check
		 * and the final delete of the user entry can end in "-8".
		 */
		private ValueObject doBajaFisica(ValueObject VObj_input)
		                throws LDAPLogicException 
		{
			String dn;
		    try{
				//... Obtención de los datos del DN del usuario del Value Object input
		        dn = "cn="+Rdn.escapeValue(VObj_input.getString("alias"))+","+VObj_input.getString("bank");

		        //... Obtención de los datos del Value Object input
		        String alias = VObj_input.getString("alias");
		        String bank_completo = VObj_input.getString("bank");
				String pdgroup = VObj_input.getString("pdgroup");
				String aliasRdn = Rdn.escapeValue(alias);
				String pdgroupRdn = Rdn.escapeValue(pdgroup);

                StringTokenizer sT = new StringTokenizer(bank_completo);
                String aux = sT.nextToken(",");

		        // Declaración de variables auxiliares
		        String[] dntotal = new String[4];
		        String dnuser = null;
		        String dnuser_completo = null;
				boolean encontrado = false;

				//... Creación array de objetos para los atributos a eliminar en caso de Modify
		        ModificationItem[] modificacion = new ModificationItem[1];

		        //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE SUBÁRBOL
		        SearchControls sc = new SearchControls();
		        sc.setSearchScope( SearchControls.SUBTREE_SCOPE );

		        //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE OBJETO
		        SearchControls sc2 = new SearchControls();
		        sc2.setSearchScope( SearchControls.OBJECT_SCOPE );

                //... Creación de parametros de búsqueda: BÚSQUEDA EN ÁMBITO DE UN NIVEL
		        SearchControls sc3 = new SearchControls();
		        sc3.setSearchScope( SearchControls.ONELEVEL_SCOPE );

				//... Petición al LDAP
                resetContext();
			    try
			    {
				//Obtención existencia usuario a eliminar
		        NamingEnumeration enumeration = getMyContext().search("cn="+aliasRdn+","+bank_completo, "objectclass=*", sc2);

			    // eliminación de los grupos estáticos
                try
				{
		            log(0, "Petición al LDAP: Búsqueda...", 0);
			        enumeration = getMyContext().search("cn=" +pdgroupRdn + "," + bank_completo, "objectclass=*", sc);
		            log(0, "Petición al LDAP: Búsqueda...completada", 0);

		            // Only the first entry found under the group is examined.
		            if (enumeration.hasMoreElements())
                    {
		                // De este objeto, sólo nos interesa el atributo member
		        	    SearchResult sr = (SearchResult)enumeration.next();

		        	    // If the group has no member attribute, get returns null, and the
		        	    // resulting NullPointerException is swallowed by the empty catch below.
		        	    Attribute matchAttrs = sr.getAttributes().get("member");
				        enumeration = matchAttrs.getAll();

				      	while (enumeration.hasMoreElements() && (!encontrado))
				        {
					        dnuser_completo = (String)enumeration.next();
					        // The leading comma means a value matches only when something sits
					        // below the user entry. For example, "x,cn=u1,ou=B,o=Z" matches alias
					        // u1 and is cut at ",o=" to "x,cn=u1,ou=B". The whole entry with that
					        // relative name is then deleted.
					        if (dnuser_completo.indexOf(",cn="+aliasRdn+",") != -1)
					        {
					    	    encontrado = true;
					            dnuser = dnuser_completo.substring(0, dnuser_completo.indexOf(",o="));
					        }
				      	}


				    	if (encontrado)
				        {
				            log(0, "Petición al LDAP: Delete...", 0);
				    	    getMyContext().destroySubcontext(dnuser);
				            log(0, "Petición al LDAP: Delete...completada", 0);
				      	}
                    }
				}
				catch(Exception e){}

                // eliminación de los grupos dinámicos
				try
				{
                    log(0, "Petición al LDAP: Búsqueda...", 0);
		            // Dynamic groups live in the secAuthority context: every entry under cn=Users
		            // whose secdn equals the user's DN is removed, one level deep, addressed by
		            // its secuuid.
		            enumeration = getContextSecAuth().search("cn=Users", "secdn={0}", new Object[] {"cn="+aliasRdn+","+bank_completo}, sc3);
                    log(0, "Petición al LDAP: Búsqueda...completada", 0);
                    while (enumeration.hasMoreElements())
                    {
		            	SearchResult resultado = (SearchResult)enumeration.nextElement();
		            	String secuuid = (String)resultado.getAttributes().get("secuuid").get();
                        log(0, "Petición al LDAP: Búsqueda...", 0);
		        		getContextSecAuth().destroySubcontext("secuuid="+secuuid+",cn=Users");
                        log(0, "Petición al LDAP: Búsqueda...completada", 0);
                    }
				}
				catch(Exception e){}

                // eliminación de cn=PolicyData
		        log(0, "Petición al LDAP: Delete...", 0);
				try
				{
				    // PolicyData sits under secAuthority=Default, so it must go first for the next
				    // delete to succeed.
				    getMyContext().destroySubcontext("cn=PolicyData,secAuthority=Default,cn="+aliasRdn+","+bank_completo);
				}
				catch(Exception e){}
		        log(0, "Petición al LDAP: Delete...completada", 0);

                // eliminación de secAuthority=Default
				log(0, "Petición al LDAP: Delete...", 0);
				try
				{
		        	getMyContext().destroySubcontext("secAuthority=Default,cn="+aliasRdn+","+bank_completo);
				}
				catch(Exception e){}
				log(0, "Petición al LDAP: Delete...completada", 0);

                // eliminación de cn=operation1
				log(0, "Petición al LDAP: Delete...", 0);
				try
				{
                	getMyContext().destroySubcontext("cn=operation1,cn="+aliasRdn+","+bank_completo);
				}
				catch(Exception e){}
				log(0, "Petición al LDAP: Delete...completada", 0);

		        // eliminación del usuario
				log(0, "Petición al LDAP: Delete...", 0);
				// This delete is not guarded, so a failure here, such as a child entry still
				// present, reaches the "-8" handler.
				getMyContext().destroySubcontext(dn);
				log(0, "Petición al LDAP: Delete...completada", 0);

		        VObj_input.putString("RESULT","0");

			    } catch  (NamingException ne)
		    		    {
		      			    log(0,"No se encontró un usuario correcto para eliminar", 0);
   		      			    VObj_input.putString("RESULT","-8");
       		    		    }

		    } catch  (Exception e) { 
				// Any other failure is logged with its stack and rethrown as LDAPLogicException.
				logThrowable(e);
				throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());
			}
			return VObj_input;
		}



		/**
		 * Logical delete: the user is first added to the configured removal group and blocked only
		 * if that add succeeds. On success, blockUser's result ("0" or "-8") is returned. If the
		 * add fails, RESULT becomes "-11" whatever code addUserGroup set, and the account is left
		 * valid.
		 */
		protected ValueObject doBajaVirtual(ValueObject VObj_input)
		                throws LDAPLogicException
		{
			ValueObject vObj = null;
		    try
			{
				// The input object is modified in place, and addUserGroup returns that same
				// object, so vObj and VObj_input are the same instance.
				VObj_input.putString("pdgroup", getGrupoBaja());

				// Añadir al grupo borrado lógico
				vObj = addUserGroup(VObj_input);

			    // addUserGroup sets RESULT on every path that does not throw, so the numeric parse
			    // has a value to read.
			    if ( Integer.valueOf(vObj.getString("RESULT")).intValue() == 0 ) {

                    // bloquear usuario
                    vObj = blockUser(VObj_input);

			        return vObj;

		    	} else {

                    vObj.putString("RESULT","-11");
                    return vObj;
                }

		    } catch  (Exception e){
			    logThrowable(e);
			    throw new LDAPLogicException(e.getMessage() == null?"Error en lógica de operación":e.getMessage());
			}
		}



        /**
         * The branch depends only on the mode read once at construction, not on anything in the
         * input.
         */
        protected ValueObject ldapLogic(ValueObject VObj_input)
					throws LDAPLogicException
        {
        	if (isBajaFisica()) {
                    return doBajaFisica(VObj_input);
                } else {
                    return doBajaVirtual(VObj_input);
                }
        }



        private void setBajaFisica(boolean newBajaFisica)
        {
            bajaFisica = newBajaFisica;
        }



    /**
     * Rejects null or whitespace-only alias, bank and pdgroup. pdgroup is required even though the
     * logical path replaces it with the configured group.
     */
    protected void validateInput(ValueObject InputObject)
            throws BadInputParametersException
    {
        String alias = InputObject.getString("alias");
        String bank = InputObject.getString("bank");
        String pdgroup = InputObject.getString("pdgroup");
        if ((alias == null) || (bank == null) || (pdgroup == null))
            throw new BadInputParametersException();
        else {
            if ((alias.trim().equals("")) || (bank.trim().equals("")) || (pdgroup.trim().equals("")))
                throw new BadInputParametersException();
        }
    }



        protected String getGrupoBaja()
        {
                return grupoBaja;
        }



		/**
		 * Reads BajaFisica and GrupoBaja from a properties resource at the classpath root. Any
		 * IOException leaves both at their defaults: logical mode and the built-in group name.
		 */
		private void initialization()
		{
		    Properties serverconfig = new Properties();

		    InputStream fs = null;
		    // load it
		    try
			{
				try
				{
					// The class reference is cached in a static field, so the lookup by name runs
					// only while that field is null. A missing class escapes as
					// NoClassDefFoundError and is not caught.
					Class c = chgCardUserClass;
					if (c == null)
					try
					{
						c = Class.forName("so.core.transaction.ChgCardUser");
					}
					catch (ClassNotFoundException e)
					{
						throw new NoClassDefFoundError(e.getMessage());
					}
					chgCardUserClass = c;
				    fs = c.getResourceAsStream("/mops.cfg");
				    // getResourceAsStream returns null for a missing resource; turning that into
				    // an IOException routes it to the defaults below.
				    if (fs == null) throw new IOException("mops.cfg no encontrado");
				    serverconfig.load(fs);
				}
					finally
		  			{
						// The stream is closed whether or not load succeeds.
						if (fs != null) fs.close();
		  			}
		        // Boolean parsing yields true only for "true" in any letter case, so a missing
		        // property gives false.
		        setBajaFisica(new Boolean(serverconfig.getProperty("BajaFisica")).booleanValue());
				// The default group name applies only when the key is absent, and the value read
				// is trimmed.
				setGrupoBaja(serverconfig.getProperty("GrupoBaja", "BBVANET_BAJAS").trim());

			} catch  (IOException ioException) {
						log(0,"Error al inicializar clase " + this.getClass(), 0);
						log(0,"Cargando valores default: BajaFisica= false, GrupoBaja = BBVANET_BAJAS", 0);
		        		setBajaFisica(false);
		        		setGrupoBaja("BBVANET_BAJAS");
			}
		}



        private boolean isBajaFisica()
        {
                return bajaFisica;
        }



        private void setGrupoBaja(String newGrupoBaja)
        {
                grupoBaja = newGrupoBaja;
        }

}
