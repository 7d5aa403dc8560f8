/*
 * Keeps shared LDAP directory contexts for each LDAP id listed in a database table. Each id gets
 * four contexts: primary and secondary on the master URI, and the same two on the replica URI.
 * buildJndiManager creates the single instance and loads configuration from a classpath resource.
 * Outside batch mode it also looks up a DataSource. It then opens the contexts for every table row
 * and starts a RecicladorJNDI thread. That thread calls revisaContextos at each interval, which
 * probes the contexts and rebuilds the ones that fail. Callers read contexts by id through the
 * four getters, and terminate stops the thread and closes every stored context.
 */
package so.core;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.sql.DataSource;

import so.core.logs.LogMan;

/** Claseque se encarga de gestionar las connexiones con los ldaps.
 */
public class JNDIManager {
	// Singleton
	private static JNDIManager SingInstance = null;
	// Conexxion con Master y con réplica
	private Hashtable theMasters2 = null; // Secondary
	/**
	 * Maps LDAP id to the context opened on the master URI with the primary suffix; entries are
	 * written only through addLdap.
	 */
	private Hashtable theMasters1 = null; // Primary
	/**
	 * Maps LDAP id to the replica context with the secondary suffix; after a replica failure it
	 * may hold a context to the master URI instead.
	 */
	private Hashtable theReplicas2 = null; // Secondary
	private Hashtable theReplicas1 = null; // Primary
	/**
	 * Set by retrieveDSource only when the BATCH system property is absent; in batch mode it stays
	 * null and getSQLConnection uses BatchDBConnector.
	 */
	private DataSource DSource = null;
	private String SQL_GETLDAPS= "SELECT * FROM ATAE.TATAELDS";
	/**
	 * The query ends at "=", so reciclaContexto appends "?" and binds the id as a statement
	 * parameter.
	 */
	private String SQL_GETLDAPINFO = "SELECT DES_LDAPURIM,DES_LDAPURIR,DES_LDAPUSR,DES_PWD  FROM ATAE.TATAELDS WHERE COD_LDAPID=";
	private String sufijo_primario="";
	private String sufijo_secund="/secauthority=default";
	/**
	 * Default factory, replaced in initialize by the JNDIProvider property before any context is
	 * built.
	 */
	private String JNDIClassProvider = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Becomes true only at the end of startJNDIContext; if initialize throws before that, the next
	 * buildJndiManager call builds a new instance.
	 */
	private static boolean started = false;
	private LogMan aLog;
	private static Properties theProperties;
	/**
	 * Static so the static terminate can stop the thread; it is never assigned in batch mode.
	 */
	private static RecicladorJNDI aTareaRecicla;
	/**
	 * Ids whose contexts did not all open; revisaContextos skips probing them and rebuilds them
	 * instead.
	 */
	private Vector wrongLDAPS = null;
	
    /** Constructor.
     *
     */
    private JNDIManager() {
        // All maps start empty and are filled only through addLdap.
        this.theMasters1 = new Hashtable();
        this.theReplicas1 = new Hashtable();
        this.theMasters2 = new Hashtable();
        this.theReplicas2 = new Hashtable();
        this.wrongLDAPS = new Vector();
    }

    /**
     * On collection, stops the recycler and closes the stored contexts through terminate.
     */
    protected void finalize() throws Throwable {
    	this.terminate();
    }
    
    /**
     * A pair is stored only when the id and both contexts of that pair are non-null. Otherwise the
     * entries already held for that id stay in place. For example, if the master opens and the
     * replica is redirected to the master, all four maps are updated, but _LDAPSOK is false, so
     * the id is still queued in wrongLDAPS.
     */
    public void addLdap(String aLDAP_ID, InitialLdapContext aMaster1, InitialLdapContext aMaster2, InitialLdapContext aReplica1, InitialLdapContext aReplica2, boolean _LDAPSOK) {
        if (aLDAP_ID != null && aMaster1 != null && aMaster2 != null) {
            this.theMasters1.put(aLDAP_ID, aMaster1);
            this.theMasters2.put(aLDAP_ID, aMaster2);
        }
        if (aLDAP_ID != null && aReplica1 != null && aReplica2 != null) {
            this.theReplicas1.put(aLDAP_ID, aReplica1);
            this.theReplicas2.put(aLDAP_ID, aReplica2);
        }
        // Hay un error en la construcción de los contextos
    	if(!_LDAPSOK) this.wrongLDAPS.add(aLDAP_ID);
    }

    /** Creación del Manager de JNDI
     *
     */
    public synchronized static JNDIManager buildJndiManager(LogMan alog) throws IOException, NamingException, SecurityException {
        // Synchronized, so concurrent first calls cannot build two instances; after a full build
        // every call returns the same instance.
        if (!started) {
        	// Sólo crear un manager JNDI.
        	SingInstance = new JNDIManager();
        	// The log must be set before initialize, since every step logs through
        	// SingInstance.aLog.
        	SingInstance.aLog=alog;
        	SingInstance.aLog.log("Construyendo el JNDIManager MultiLDAP", 3, "CommonLog", 0);
        	SingInstance.initialize();
        }
        return SingInstance;
    }
    /** Recupera el contexto MASTER1 al LDAP
     *
     */
    public InitialLdapContext getM1Context(String aLdapID) {
        // Returns null for an unknown id or for one whose master contexts never opened.
        return ((InitialLdapContext) this.theMasters1.get(aLdapID));
    }
    /** Recupera el contexto MASTER2 al LDAP
     *
     */
    public InitialLdapContext getM2Context(String aLdapID) {
        return ((InitialLdapContext) this.theMasters2.get(aLdapID));
    }

    /** Recupera el contexto REPLICA1 al LDAP
     *
     */
    public InitialLdapContext getR1Context(String aLdapID) {
        return ((InitialLdapContext) this.theReplicas1.get(aLdapID));
    }
    /** Recupera el contexto REPLICA2 al LDAP
     *
     */
    public InitialLdapContext getR2Context(String aLdapID) {
        return ((InitialLdapContext) this.theReplicas2.get(aLdapID));
    }

    /**
     * Credentials come from the SecurityUsr and SecurityPwd properties, trimmed, in both modes.
     */
    public Connection getSQLConnection() throws SQLException {
    	if(System.getProperty("BATCH")==null)
    		return this.DSource.getConnection(theProperties.getProperty("SecurityUsr").trim(),theProperties.getProperty("SecurityPwd").trim());
    	else
    		return BatchDBConnector.getSQLConn(theProperties.getProperty("SecurityUsr").trim(),theProperties.getProperty("SecurityPwd").trim());
    }

    /**
     * The order matters. Properties load first because every later step reads them. The provider
     * class is set before startJNDIContext, because processLdap copies it into each environment.
     * The recycler starts last, once contexts exist.
     */
    private void initialize() throws IOException, NamingException {
    	Class clazz;
    	SingInstance.aLog.log("Recuperando mops.cfg para construcción de ContextosJNDI", 3, "CommonLog", 0);
        theProperties = new Properties();
    	clazz = get_jndiManagerClazz();
        // Read from the classpath root through the class found by get_jndiManagerClazz.
        InputStream is = clazz.getResourceAsStream("/mops.cfg");
    	theProperties.load(is);
    	is.close();
		
		// DataSource
		this.retrieveDSource();
		this.JNDIClassProvider = theProperties.getProperty("JNDIProvider").trim();
    	// MultiLDAP
		this.startJNDIContext();
		if(System.getProperty("BATCH")==null)
		{
			long tiempo;
			try{
				// Interval in milliseconds; a missing or non-numeric value falls back to 600000
				// ms, logged as 600 seconds.
				tiempo=Long.parseLong(theProperties.getProperty("TiempoReciclaje").trim());
			}
			catch(Exception e)
			{
				tiempo=600000;
				SingInstance.aLog.log("Error al leer el intervalo de reciclaje de JNDI, se usarán "+(tiempo/1000)+" segundos", 3, "CommonLog", 0);
			}
	    	// The recycler runs only outside batch mode, which is also when DSource is set for
	    	// reciclaContexto.
	    	this.aTareaRecicla=new RecicladorJNDI(this, tiempo);
	    	this.aTareaRecicla.start();
		}
    }
    /**
     * Builds four environments that share factory, user and password and differ only in
     * PROVIDER_URL, then tries to open each one.
     */
    private void processLdap(String COD_LDAPID,  String DES_LDAPURIM, String DES_LDAPURIR, String COD_USR, String COD_PWD)
    {
    	SingInstance.aLog.log("Intentado conectar con:" + "COD_LDAP:" + COD_LDAPID +
                    "-Master URI:" + DES_LDAPURIM + "-Replica URI:" + DES_LDAPURIR +
                    "-User:" + COD_USR + "<-", 3, "CommonLog", 0);
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDIClassProvider);
        // Se quita la barra final de la URI antes de añadir el sufijo del contexto
        if (DES_LDAPURIM.endsWith("/")) DES_LDAPURIM = DES_LDAPURIM.substring(0, DES_LDAPURIM.length() - 1);
        env.put(Context.PROVIDER_URL, DES_LDAPURIM + this.sufijo_primario);
        env.put(Context.SECURITY_PRINCIPAL, COD_USR);
        env.put(Context.SECURITY_CREDENTIALS, COD_PWD);
        // Secondary
        Hashtable env2 = (Hashtable) env.clone();
        // The secondary environment is a clone of the primary with only the URL replaced.
        env2.put(Context.PROVIDER_URL, DES_LDAPURIM + this.sufijo_secund);
        // Para la replica
        Hashtable envrep = (Hashtable) env.clone();
        // Cloned from env2 so it keeps the secondary suffix logic; its URL is switched to the
        // replica below.
        Hashtable env2rep = (Hashtable) env2.clone();
        // COnfierguración de la réplica
        if (DES_LDAPURIR.endsWith("/")) DES_LDAPURIR = DES_LDAPURIR.substring(0, DES_LDAPURIR.length() - 1);
        envrep.put(Context.PROVIDER_URL, DES_LDAPURIR + this.sufijo_primario);
        env2rep.put(Context.PROVIDER_URL, DES_LDAPURIR + this.sufijo_secund);

        // Inicialización del Master del LDAP
        InitialLdapContext JNDICtxSecAuth = null;
        InitialLdapContext JNDICtx = null;
        // Inicialización Réplica del LDAP
        InitialLdapContext JNDICtxSecAuthReplica = null;
        InitialLdapContext JNDICtxReplica = null;
        // Estado de las conexiones
        boolean MasterOK=true;
        boolean ReplicaOK=true;
        // The secondary master opens first. If it throws, the primary is not tried, and both stay
        // null.
        try {
            JNDICtxSecAuth = new InitialLdapContext(env2, null);
            SingInstance.aLog.log("Conexión con éxito a:[" +COD_LDAPID + ";MasterSEC]->" + DES_LDAPURIM + this.sufijo_secund + "<-", 3, "CommonLog", 0);
            JNDICtx = new InitialLdapContext(env, null);
            SingInstance.aLog.log("Conexión con éxito a:[" +COD_LDAPID + ";MasterPRI]->" + DES_LDAPURIM + this.sufijo_primario + "<-", 3, "CommonLog", 0);
        } catch (NamingException nme) {
        	MasterOK=false;
            SingInstance.aLog.log("***Problemas de conexión al ldap MASTER:[" + COD_LDAPID + "]->Revisar" + nme, 3, "CommonLog", 0);
        }
        // Replica attempts run whatever the master outcome was.
        try {
            // Replica del LDAP
            JNDICtxSecAuthReplica = new InitialLdapContext(env2rep, null);
            SingInstance.aLog.log("Conexión con éxito a:[" + COD_LDAPID + ";ReplicaSEC]->" + DES_LDAPURIR + this.sufijo_secund + "<-", 3, "CommonLog", 0);
            JNDICtxReplica = new InitialLdapContext(envrep, null);
            SingInstance.aLog.log("Conexión con éxito a:[" + COD_LDAPID + ";ReplicaPRI]->" + DES_LDAPURIR + this.sufijo_primario + "<-", 3, "CommonLog", 0);
        } catch (NamingException nme) {
        	ReplicaOK=false;
            SingInstance.aLog.log("***Problemas de conexión al ldap REPLICA:[" + COD_LDAPID + "]->Revisar" + nme, 3, "CommonLog", 0);
            SingInstance.aLog.log("***Redirigiendo OPs Replica al Master provisionalmente:[" + COD_LDAPID + "]", 3, "CommonLog", 0);
            // Si existe un fallo al cargar la réplica, se asigna el master directamente
            // para que no haya problemas en los accesos a ella, replica-->Master
            if(MasterOK){
            	// The fallback opens new contexts from the master environments, so the replica
            	// getters then reach the master URI. ReplicaOK stays false, so the id is queued
            	// for rebuild on the next cycle.
            	try{
                    JNDICtxSecAuthReplica = new InitialLdapContext(env2, null);
                    JNDICtxReplica = new InitialLdapContext(env, null);
            	}
            	catch(Throwable thr)
            	{
                    SingInstance.aLog.log("***No se consiguió redirigir la Replica al Master:[" + COD_LDAPID + "] Se volverá a intentar en breve...\n"+thr, 3, "CommonLog", 0);
            	}
            }
            else
                SingInstance.aLog.log("***No se puede redirigir Replica al Master:[" + COD_LDAPID + "] "+"- Master no disponible", 3, "CommonLog", 0);
        }
        // The primary context goes into the master1/replica1 slot and the secondary into the
        // master2/replica2 slot.
        this.addLdap(COD_LDAPID,
                JNDICtx,
                JNDICtxSecAuth,
                JNDICtxReplica,
                JNDICtxSecAuthReplica, 
                ReplicaOK&&MasterOK);
    }
    /** Crea un ObjectContext del LDAP, incluyendo la replica.
     */
    private void processLdap(ResultSet rset) {
        // Reads the SELECT * row by column position: id, master URI, replica URI, user, password,
        // so the table's column order must match.
        String COD_LDAPID = null;
        String DES_LDAPURIM = null;
        String DES_LDAPURIR = null;
        String COD_USR = null;
        String COD_PWD = null;

        try {
            COD_LDAPID = rset.getString(1).trim();
            DES_LDAPURIM = rset.getString(2).trim();
            DES_LDAPURIR = rset.getString(3).trim();
            COD_USR = rset.getString(4).trim();
            COD_PWD = rset.getString(5).trim();
            this.processLdap(COD_LDAPID, DES_LDAPURIM, DES_LDAPURIR, COD_USR, COD_PWD);
        } // fin  try
        catch (SQLException sqle) {
            // A SQL error on one row is logged and that row is skipped; startJNDIContext continues
            // with the next row.
            SingInstance.aLog.log("***Problemas de conexión al ldap:[" + COD_LDAPID + "]->Revisar:" + sqle, 3, "CommonLog", 0);
        } // fin de catch
    } // fin  processLdap

    /** Crea un ObjectContext del LDAP, incluyendo la replica.
     */
    private void reciclaContexto(String aLdapID) {
        // Rebuilds one id: fetches its row by parameter and reruns processLdap, whose addLdap
        // replaces the map entries for the pairs that open.
        ResultSet rset = null;
        PreparedStatement stm = null;
    	Connection conn = null;

        try {
            String DES_LDAPURIM = null;
            String DES_LDAPURIR = null;
            String COD_USR = null;
            String COD_PWD = null;
            conn=this.DSource.getConnection(theProperties.getProperty("SecurityUsr").trim(),theProperties.getProperty("SecurityPwd").trim());
            stm = conn.prepareStatement(this.SQL_GETLDAPINFO+"?");
            stm.setString(1, aLdapID);
            stm.execute();
            rset = stm.getResultSet();
            // With no matching row, only a log entry is written, and the maps keep whatever
            // contexts they held.
            if(rset.next()) {
                DES_LDAPURIM = rset.getString(1).trim();
                DES_LDAPURIR = rset.getString(2).trim();
                COD_USR = rset.getString(3).trim();
                COD_PWD = rset.getString(4).trim();
                this.processLdap(aLdapID, DES_LDAPURIM, DES_LDAPURIR, COD_USR, COD_PWD);
            }
            else SingInstance.aLog.log("Error: No existe en la base de datos un ldap con identificador:"+aLdapID, 3, "CommonLog", 0);
        }
        catch (SQLException sqle) {
            SingInstance.aLog.log("Excepcion durante el reciclado de contextos:" + sqle, 3, "CommonLog", 0);
         } finally{
           // Each resource is closed in its own try, so a failure closing one still lets the
           // others close.
           try{
             if (rset!=null) rset.close();
           }catch(SQLException sqle){
           		SingInstance.aLog.log("Error al cerrar el ResultSet: "+sqle,3,"CommonLog",0);
           }
           try{
             if (stm!=null) stm.close();
           }catch(SQLException sqle){
           		SingInstance.aLog.log("Error al cerrar el Statement: "+sqle,3,"CommonLog",0);
           }
           try{
        	 if (conn!=null) conn.close();
           }catch(SQLException sqle){
           		SingInstance.aLog.log("Error al cerrar la conexión con la BD: "+sqle,3,"CommonLog",0);
           }

        }
    } // FIN reciclaContexto

    private void retrieveDSource() throws NamingException {
        // Runs only when no DataSource is held and the BATCH property is absent.
        if (this.DSource == null&&System.getProperty("BATCH")==null) {
            Context ctx = null;
            Hashtable parametros = new Hashtable();
            parametros.put(Context.INITIAL_CONTEXT_FACTORY, theProperties.getProperty("SecurityJNDIProvider").trim());
            parametros.put(Context.PROVIDER_URL, theProperties.getProperty("SecurityNameServerUri").trim());
            SingInstance.aLog.log("Recuperando DataSource para construcción de ContextosJNDI", 3, "CommonLog", 0);
            ctx = new InitialContext(parametros);
            // The JNDI name comes from SecurityJdbcDS, looked up through the provider and URL
            // given in the properties.
            this.DSource = (DataSource) ctx.lookup(theProperties.getProperty("SecurityJdbcDS").trim());
            SingInstance.aLog.log("Recuperando DataSource para construcción de ContextosJNDI...OK", 3, "CommonLog", 0);
        }
    }
	/**
	 * Called by the recycler thread. First it probes each healthy id. Then it rebuilds every id
	 * queued as wrong.
	 */
	public void revisaContextos()
	{
		// Revisa todos 
		String ldapID;
		// Iterates theMasters1 keys, so an id whose masters never opened is reached only through
		// wrongLDAPS.
		for(Enumeration en=this.theMasters1.keys(); en.hasMoreElements(); ){
			ldapID=(String)en.nextElement();
	        // Queued ids are skipped here because the second loop rebuilds them anyway.
	        if(!this.wrongLDAPS.contains(ldapID)) this.validateContext(ldapID);
	    }
		// Y vuelve a reciclar los que están mal (sobre una copia, ya que se eliminan de la lista)
		Vector pendientes=(Vector)this.wrongLDAPS.clone();
	    // Iterates a copy because the loop removes entries. Each id is removed before its rebuild,
	    // so if it fails again, addLdap queues it again for the next cycle.
	    for(Enumeration en=pendientes.elements(); en.hasMoreElements(); ){
	    	ldapID=(String)en.nextElement();
	        this.wrongLDAPS.remove(ldapID);
	        this.reciclaContexto(ldapID);
	    }
	}
    /** Carga todos los JNDIContext indicados en la tabla de ldaps.
     */
    private void startJNDIContext() {
        // Conexión con la Base de Datos
        ResultSet rs = null;
    	Connection conn = null;
    	Statement stm = null;
        try {
            // Búsqueda de los LDAPS
        	SingInstance.aLog.log("Recuperando LDAPS de base de datos", 3, "CommonLog", 0);
            // Goes through getSQLConnection so startup also works in batch mode.
            conn=this.getSQLConnection();
            stm = conn.createStatement();
            stm.execute(this.SQL_GETLDAPS);
        	rs = stm.getResultSet();
        	SingInstance.aLog.log("Recuperando LDAPS de base de datos...OK", 3, "CommonLog", 0);

            // Procesado de los LDAPS
            while (rs.next()) {
                // Each row is handled independently; a failure on one LDAP does not stop the
                // others.
                this.processLdap(rs);
            } // FIN iteración para crear contextos JNDI
        } catch (SQLException sqle) {
            // On a database error no contexts are built, but started is still set below.
            SingInstance.aLog.log("Problema de conexión con Base de datos durante la construcción de los contextos JNDI: " + sqle, 3, "CommonLog", 0);
        }
        finally {
            // Close errors are ignored so every resource gets a close attempt.
            try { if (rs != null) rs.close();} catch (Exception e) {}
            try { if (conn != null) conn.close();} catch (Exception e) {}
            try { if (stm != null) stm.close();} catch (Exception e) {}
           
        }
        // Marks the singleton as built even when no LDAP could be loaded.
        started = true;
    }
    /**
     * Static and acts on SingInstance. Each map is closed in its own try, so an error stops
     * closing only within that map. An error stopping the thread, such as a null thread in batch
     * mode, is ignored.
     */
    public static void terminate() {
    	try {aTareaRecicla.stop();} catch (Exception e) {}
    	Enumeration en=null;
    	String key=null;
    	// Cerrando todos los contextos
    	try {
        	for (en=SingInstance.theMasters1.keys(); en.hasMoreElements();) {
        		key = (String) en.nextElement();
        		((InitialLdapContext)SingInstance.theMasters1.get(key)).close();
        	}
    	} catch (Exception e){}
    	try {
        	for (en=SingInstance.theMasters2.keys(); en.hasMoreElements();) {
        		key = (String) en.nextElement();
        		((InitialLdapContext)SingInstance.theMasters2.get(key)).close();
        	}
    	} catch (Exception e){}
    	try {
        	for (en=SingInstance.theReplicas1.keys(); en.hasMoreElements();) {
        		key = (String) en.nextElement();
        		((InitialLdapContext)SingInstance.theReplicas1.get(key)).close();
        	}
    	} catch (Exception e){}
    	try {
        	for (en=SingInstance.theReplicas2.keys(); en.hasMoreElements();) {
        		key = (String) en.nextElement();
        		((InitialLdapContext)SingInstance.theReplicas2.get(key)).close();
        	}
    	} catch (Exception e) {}
    }
	/** Valida un contexto JNDI, en caso de fallo lo reemplaza.
	 */
	private void validateContext(String aLdapId)
	{
        // Probes copies from newInstance(null), so the shared contexts handed to callers are never
        // closed by the probe; the copies are closed in finally.
        LdapContext aMaster = null;
        LdapContext aReplica = null;
		long tinicio=System.currentTimeMillis();
		long tfinal;
		try{
			// A null context for this id throws NullPointerException, which reaches the catch
			// below and triggers a rebuild.
			aMaster = (LdapContext)this.getM1Context(aLdapId).newInstance(null);
	        aReplica = (LdapContext)this.getR1Context(aLdapId).newInstance(null);
	        SearchControls sc = new SearchControls();
	        // Object scope reads only the named base entry, one small lookup on each server.
	        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
	        NamingEnumeration enumeration = aMaster.search("","ou=bbvamexico,o=igrupobbva",sc);
	        enumeration = aReplica.search("","ou=bbvamexico,o=igrupobbva",sc);
	        // The logged time covers copying both contexts and both searches.
	        tfinal=System.currentTimeMillis();
	        SingInstance.aLog.log("Reciclado Ctx("+aLdapId+")OK: "+(tfinal-tinicio)+" ms.", 3, "CommonLog", 0);
	    } catch (Exception nee) {
	    	// Any exception from either probe rebuilds all four contexts for this id from the
	    	// database.
	    	SingInstance.aLog.log("La conexión con ["+aLdapId+"] se reconstruira",3,"CommonLog",0);
	    	// Se reconstruyen los contextos para este ldap
	    	this.reciclaContexto(aLdapId);
	    } finally {
	       try {
	    	   if (aMaster != null) aMaster.close();
	       }
	       catch (Exception e) {
	    	   SingInstance.aLog.log("Error al cerrar la copia del máster primario en la validación del contexto", 3, "CommonLog", 0);
	       }
	       try {
	    	   if (aReplica != null) aReplica.close();
	       }
	       catch (Exception e) {
	    	   SingInstance.aLog.log("Error al cerrar la copia de la réplica primaria en la validación del contexto", 3, "CommonLog", 0);
	       }
	    }
	}
/**
 * Cached Class used to locate the configuration resource; filled on first call.
 */
static Class jndiManagerClass;

static Class get_jndiManagerClazz() {
	if (jndiManagerClass == null) {
	    try {
	        jndiManagerClass = Class.forName("so.core.JNDIManager");
	    } catch (ClassNotFoundException ex) {
	        // A missing class is rethrown as NoClassDefFoundError, which callers need not declare.
	        throw new NoClassDefFoundError(ex.getMessage());
	    }
	}
	return jndiManagerClass;
}

}
