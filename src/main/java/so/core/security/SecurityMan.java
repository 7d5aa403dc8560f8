package so.core.security;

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

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;
import javax.sql.DataSource;

import so.core.BatchDBConnector;
import so.core.logs.LogMan;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenAmbitoException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownAmbitoException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Tiene en cuenta los usuarios que pueden realizar la peticion.
 * Si la operacion es de tipo 1 los usuarios tienen que estar en grupos que
 * correlacionan con la aplicacion.
 * Si es de tipo 2, deben estar en la lista concreta.
 * Si es de tipo 3 los usuarios pueden ser cualesquiera.
 */
public class SecurityMan {
    private static DataSource DSource = null;
    private String SQL_IDAPP = "SELECT COD_AP,COD_LOCKAP FROM ATAE.TATAEAPP WHERE DES_APID = ?";
    private String SQL_LDAPTIPO1 = "SELECT COD_AP FROM ATAE.TATAEAMB WHERE COD_AP=? AND COD_LDAPID=?";
    private String SQL_GETGRUPOS = "SELECT DES_GRUPO FROM ATAE.TATAEAMB WHERE COD_AP=? AND COD_LDAPID=? AND (DES_BANCO=? OR DES_BANCO=?)";
    private String SQL_GETGRUPOSNULL = "SELECT DES_GRUPO FROM ATAE.TATAEAMB WHERE COD_AP=? AND COD_LDAPID=?";
    private String SQL_OP_PERMISO = "SELECT A.COD_OPAMBVAL,A.DES_CLASE,A.COD_LDAP,A.COD_LOCKOP FROM ATAE.TATAEOPS A,ATAE.TATAEGPO B,ATAE.TATAEAGP C,ATAE.TATAEAPP D WHERE C.COD_AP = ? AND B.COD_GP=C.COD_GP AND A.COD_OP = ?  and B.COD_OP=A.COD_OP";
    private String SQL_CARGA_OPS = "SELECT DISTINCT A.COD_OP,A.COD_OPAMBVAL,A.DES_CLASE,A.COD_LDAP,A.COD_LOCKOP FROM ATAE.TATAEOPS A,ATAE.TATAEGPO B,ATAE.TATAEAGP C,ATAE.TATAEAPP D WHERE C.COD_AP = ? AND B.COD_GP=C.COD_GP AND B.COD_OP=A.COD_OP ORDER BY A.COD_OP";
    private static String apid = null; //Identificador de aplicacion recuperado
    private static String apcod = null; //COD_AP asociado al identificador de aplicacion
    private String opid; //Identificador de operacion de aplicacion
    private static Properties props = null; //Configuracion (propiedades) de SecurityMan
    private String SQL_BANK4APP = "SELECT DISTINCT DES_BANCO FROM ATAE.TATAEAMB WHERE COD_AP=?";
    private static String bankApp = null;
    private String AmbitoTipo; //Tipo de chequeo de ambito (1 = por grupo / 2 = por subject / 3 = ninguna)
    private String appdgroup = null;
    private LogMan Log; //Gestor de logs asociado
    private long OperationNumber = 0;
    private String ldapHost; //Host de ldap por operacion
    private static String lock_ap = null;
    private static Hashtable _OperacionesDB = null;
private static Hashtable _CaducidadesPwd;
	static Class selfClass;
    
	/**
	 * Constructor.  Recibe como argumento el LogMan que va a ser utilizado para mostrar las trazas en la consola
	 * y se asegura de que la inicializacion de los parametros de configuracion sean correctos.
	 * @param log LogMan (gestor de logs) para este SecurityMan
	 * @exception SecurityInitialitationException En caso de error de inicializacion de las propiedades de configuracion
	 */
	public SecurityMan(LogMan log)
	throws SecurityInitialitationException {
		Log	 = log;
		initialize();
	}  	

	/**
	 * Accion de chequeo del ambito de una operacion tipo 1, en donde cada permiso se asocia a un grupo.
	 * @param subject Sujeto que solicita la peticion
	 * @param ctx Contexto LDAP
	 * @param gruposOk Grupos autorizados con su rama
	 * @exception SecurityForbidenAmbitoException En caso de no validarse el subject en los grupos
	 * @exception SecurityUnknownAmbitoException En caso de no poder establecer la normativa de ambito
	 */
	private void validateAmbitoByGroup(String subject, LdapContext ctx, Properties gruposOk)
	throws SecurityForbidenAmbitoException,SecurityUnknownAmbitoException,SecurityGenericException {
		if (!gruposOk.containsKey("L")) {
			Enumeration aListaGrupos = gruposOk.keys();
			boolean ambitoOK = false;
			while(!ambitoOK && aListaGrupos.hasMoreElements()) {
				String  aGrupo = (String) aListaGrupos.nextElement();
				StringBuffer str = new StringBuffer();
				str.append(new StringBuffer("cn=").append(aGrupo).toString()).append(new StringBuffer(",ou=").append(gruposOk.getProperty(aGrupo)).toString());
				str.toString();
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
				ambitoOK = true;
				if (!ambitoOK)
					throw new SecurityForbidenAmbitoException(new StringBuffer("Aplicación ").append(apcod).append(" intenta ejecutar la operación sobre un usuario (").append(subject).append(") no existente en sus ambitos asociados").toString());
			}
		}
	}

	/**
	 * Accion de chequeo del ambito de una operacion tipo 2, en donde cada permiso se asocia a un usuario concreto.
	 * @param subject Sujeto que solicita la peticion
	 * @param aGrupos Lista de usuarios autorizados
	 * @exception SecurityForbidenAmbitoException Si el subject no esta en la lista y no se permiten localizadas
	 */
	private void validateAmbitoBySubject(String subject, Properties aGrupos) throws SecurityForbidenAmbitoException {
		if (!aGrupos.containsKey(subject) && !aGrupos.containsKey("L"))
			throw new SecurityForbidenAmbitoException();
    }

	/**
	 * Carga la tabla de caducidades por grupos de aplicacion para poder utilizar en batches
	 */
	private synchronized void cargaTablaCaducidades() {
		//Miramos si ya se ha cargado
		if (_CaducidadesPwd == null) {
			_CaducidadesPwd = new Hashtable();
			Connection cn = null;
			Statement st = null;
			ResultSet rs = null;
		
			try {
				//Carga estatica de datos
				String _SQL = "SELECT DES_GRUPO,COD_CADUCIDA FROM ATAE.TATAECAD";
				cn = getSQLConnection();
				st = cn.createStatement();
				rs = st.executeQuery(_SQL);
				while(rs.next()) {
					_CaducidadesPwd.put(rs.getString(1).trim(),new Integer(rs.getInt(2)));
				}
			}
			catch(Exception e) {
				Log.log(new StringBuffer("Error cargando la tabla de caducidades para BATCHES: ").append(e).toString(), 3,apcod,0);
			}
			finally {
				try {if (rs != null) rs.close();} catch (Exception e) {}
				try {if (st != null) st.close();} catch (Exception e) {}
				try {if (cn != null) cn.close();} catch (Exception e) {}
			}
		}
	}

	/**
	 * Verificacion de los permisos sobre la operacion
	 */
	public void checkPermission()
	throws SQLException,NamingException,SecurityForbidenOpException,IOException {
		//Chequeamos si esa operacion esta entre las operaciones cargadas para el apcod de la aplicacion
		OperationDB theOP = (OperationDB)_OperacionesDB.get(opid);
		if (theOP != null) {
			AmbitoTipo = theOP.cod_opambval;
			String nombre_clase_operacion = theOP.des_clase;
		 	ldapHost = theOP.cod_ldap;
			String lockOP = theOP.cod_lockop;
			Log.log(new StringBuffer("TipoAmbito= ").append(AmbitoTipo).append(" - La operacion a ejecutar es: ").append(nombre_clase_operacion.substring(nombre_clase_operacion.lastIndexOf('.')+1)).toString(),1, apcod, 36);
			if (lockOP != null) {
				throw new SecurityForbidenOpException(new StringBuffer("La operación ").append(opid).append(" esta bloqueada para todas las aplicaciones.").toString());
			}
		} else {
			Log.log(1, apcod, 37);
			throw new SecurityForbidenOpException(new StringBuffer("La Aplicación ").append(apcod).append(" no está autorizada para lanzar la operación ").append(opid).toString());
		}			
	} //checkPermission

	/**
	 * Comprueba que la aplicacion este identificada (cod_ap) y no bloqueada
	 */
	private void findApplication()
	throws SQLException,NamingException,SecurityUnknownApplicationException,IOException,SecurityGenericException {
		Log.log(1, "CommonLog", 32);
		if (lock_ap != null) {
			throw new SecurityGenericException("La aplicación está bloqueada, contactar con seguridad lógica");
		}
		if (apcod == null) {
			Log.log(3, "CommonLog", 34);
			throw new SecurityUnknownApplicationException("Identificador de aplicación no reconocido");
		}
	}

	public static String getBankApp() {
		return bankApp;
	}

	/**
	 * Retorna la caducidad del password segun el grupo de datos del usuario a acceder
	 */
	public int getCaducidad4Pwd(String PolicyDGroup) {
		int caducidad = 0;
		if (System.getProperty("BATCH") == null) {
			Connection cn = null;
			PreparedStatement st = null;
			ResultSet rs = null;
	
			try {
				String _SQL = "SELECT COD_CADUCIDA FROM ATAE.TATAECAD WHERE DES_GRUPO=?";
				cn = getSQLConnection();
				st  = cn.prepareStatement(_SQL);
				st.setString(1,PolicyDGroup.trim());
				rs = st.executeQuery();
				if(rs.next()) {
					caducidad = rs.getInt(1);
				}
			}
			catch(Exception e) {
				Log.log(new StringBuffer("Error recuperando caducidad de password (se usara sin caducidad): ").append(e).toString(), 3,apcod,0);
			}
			finally {
				try {if (rs != null) rs.close();} catch (Exception e) {}
				try {if (st != null) st.close();} catch (Exception e) {}
				try {if (cn != null) cn.close();} catch (Exception e) {}
			}
		}
		else {
			cargaTablaCaducidades();
			if (_CaducidadesPwd.containsKey(PolicyDGroup.trim()))
				caducidad = ((Integer)_CaducidadesPwd.get(PolicyDGroup.trim())).intValue();
		}

		Log.log(new StringBuffer("Caducidad de password a utilizar: ").append(caducidad).toString(), 3,apcod,0);
		return caducidad;
	}

	private String getCbtfAppId()
	throws Exception {
		return null;
	}

	private DataSource getDSource()
	{
		return DSource;
	}

	/** 
	 *  Retorna el ldaphost de la operacion
	 */
	public String getLdapHost() {
		return ldapHost;
	}

	/**
	 * Encontrar identificador de la aplicacion: el nombre de batch si existe, o el apid de MOTrace
	 * @exception Exception En caso de error al recuperar el identificador
	 */
	private String getNonCbtfAppId()
	throws Exception {
		// Batch (en la categoria de aplicaciones de batch se asume el nombre de batch como identificador directo)
		if (System.getProperty("BATCH") != null) {
			return System.getProperty("BATCH");
		}
		else
			return MOTrace.get_apid();
	}

	private static Properties getProps() {
		return props;
	}

	/**
	 * Pedir conexion del pool de conexiones JDBC asociado al JNDI, o la conexion de batch
	 */
	private Connection getSQLConnection()
	throws NamingException,SQLException,IOException {
		try
		{
			if (System.getProperty("BATCH") == null) {
				if (DSource == null) retrieveDSource();
				return DSource.getConnection(props.getProperty("SecurityUsr").trim(),props.getProperty("SecurityPwd").trim());
			}
			else
				return BatchDBConnector.getSQLConn(props.getProperty("SecurityUsr").trim(),props.getProperty("SecurityPwd").trim());
		} catch(Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Identificar el Apid de la aplicacion
	 * @exception SecurityAppIDNotFoundException
	 */
	private String graspAPID() throws SecurityAppIDNotFoundException {
		String Apid = null;
		Log.log(1,"CommonLog", 28);
		try {
			//Llamada a metodo para recuperar appId de las aplicaciones no CBTF
			Apid = getNonCbtfAppId();
			Log.log(new StringBuffer("Recuperado Apid NOCBTF: ").append(Apid).toString(), 1,"CommonLog", 29);
		}
		catch (Exception e1) {
			//Se ignora; un Apid nulo se trata a continuacion
		}
		if (Apid == null) {
			Log.log(3, "CommonLog", 31);
			throw new SecurityAppIDNotFoundException("No se puede recuperar el identificador de la aplicación");
		}
		return Apid;
	}

	/**
	 * Accion de entry en la que se identifica la aplicacion y se obtiene el cod_ap con el que se trabaja durante toda la ejecucion.
	 * @param Opid Identificacion de la operacion generica de la aplicacion
	 * @return Identificador generico (cod_ap) de la aplicacion
	 * @exception SecurityUnknownApplicationException
	 * @exception SecurityForbidenOpException
	 * @exception SecurityGenericException
	 * @exception SecurityAppIDNotFoundException
	 */
	public String identifyApplication(String Opid) throws SecurityUnknownApplicationException,SecurityForbidenOpException,SecurityGenericException,SecurityAppIDNotFoundException {
  		try {
			Log.log(1, "CommonLog", 27);
			opid = Opid;
			findApplication();
			checkPermission();
			return apcod;
  		}
		catch (SQLException sqle) {
			throw new SecurityGenericException(sqle.toString());
		}
		catch (NamingException name) {
			throw new SecurityGenericException(name.toString());
		}
		catch (IOException ioe) {
			throw new SecurityGenericException(ioe.toString());
		}
   	}

	/**
	 * Inicializacion de los parametros de configuracion del SecurityMan
	 * @exception SecurityInitialitationException En caso de error de inicializacion de las propiedades
	 */
	private synchronized void initialize()
	throws SecurityInitialitationException {
		InputStream is = null;
		try {
			if (props == null) {
				props = new Properties();
				try {
					Class c = selfClass;
		            if (c == null) {
		                try { c = Class.forName("so.core.security.SecurityMan"); }
		                catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		                selfClass = c;
		            }
			    	is = c.getResourceAsStream("/mops.cfg");
					props.load(is);
				}
				catch (IOException e) {
					is.close(); throw e;
				}
				is.close();
				loadDatos();
			}
		} catch(IOException e) {
			Log.log(1, "CommonLog", 16);
			throw new SecurityInitialitationException(e.toString());
		}
	}

	/**
	 * Carga de los datos de la aplicacion, incluida la tabla de permisos o de operaciones asociadas.
 	 */
	private void loadDatos() throws SecurityInitialitationException {
		Connection cn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		Statement st = null;
		try {
			apid = graspAPID();
			cn = getSQLConnection();
			pst  = cn.prepareStatement(SQL_IDAPP);
			pst.setString(1,apid);
			rs  = pst.executeQuery();
			if (rs.next()) {
				apcod = rs.getString(1).trim();
				lock_ap = rs.getString(2);
			}

			//Recupera la entidad bancaria asociada a la aplicación
			if (apid != null) {				
				cn.close(); //Se cierra la conexion anterior antes de pedir otra
				cn = getSQLConnection();
				pst = cn.prepareStatement(SQL_BANK4APP);
				pst.setString(1,apcod);
				rs = pst.executeQuery();
				if (rs.next()) {
					bankApp = rs.getString(1).trim().toLowerCase();
					Log.log(new StringBuffer("Banco asignado para apid: ").append(bankApp).toString(),
					        1, "CommonLog", 29);
				}
				else {
					bankApp = "bbvamexico";
					Log.log(new StringBuffer("Banco asignado para apid: ").append(bankApp).toString(),
					        1, "CommonLog", 30);
				}
			}
			else {
				bankApp = "bbvamexico";
				Log.log(new StringBuffer("Banco asignado para apid: ").append(bankApp).toString(),
				        1, "CommonLog", 30);
			}
			
			//Carga estatica de datos de operaciones para la aplicacion
			_OperacionesDB = new Hashtable();
			pst = cn.prepareStatement(SQL_CARGA_OPS);
			pst.setString(1,apcod);
			rs = pst.executeQuery();
			while(rs.next()) {
				_OperacionesDB.put(rs.getString(1).trim(),new OperationDB(rs.getString(1).trim(), rs.getString(2).trim(), rs.getString(3).trim(), rs.getString(4), rs.getString(5)));
			}
		}
		catch(Exception sqe) {
			sqe.printStackTrace();
			Log.log(new StringBuffer("Error recuperando datos de la aplicación: ").append(sqe).toString(), 3,"CommonLog",0);
			props = null; //La siguiente inicializacion reintenta la carga
			throw new SecurityInitialitationException(sqe.toString());
		}
		finally {
			try {if (pst != null) pst.close();} catch (SQLException sqe) {Log.log(new StringBuffer("Error cerrando conexion de recuperacion de datos: ").append(sqe).toString(), 3,"CommonLog",0);}
			try {if (rs != null) rs.close();}	catch (SQLException sqe) {Log.log(new StringBuffer("Error cerrando conexion de recuperacion de datos: ").append(sqe).toString(), 3,"CommonLog",0);}
			try {if (cn != null) cn.close();}	catch (SQLException sqe) {Log.log(new StringBuffer("Error cerrando conexion de recuperacion de datos: ").append(sqe).toString(), 3,"CommonLog",0);}
		}
	} //loadDatos	

	/** 
	 * Crea el DataSource para conectar contra la base de datos
	 */
		private synchronized void retrieveDSource() throws NamingException
	{
		if ((DSource == null) && System.getProperty("BATCH") == null)
		{
			Hashtable parametros = new Hashtable();
			parametros.put(Context.INITIAL_CONTEXT_FACTORY, props.getProperty("SecurityJNDIProvider").trim());
			parametros.put(Context.PROVIDER_URL, props.getProperty("SecurityNameServerUri").trim());
			Context ctx = new InitialContext(parametros);
			DSource = (DataSource)ctx.lookup(props.getProperty("SecurityJdbcDS").trim());
		}
	}

	void setLdapHost(String newLdapHost) {
		ldapHost = newLdapHost;
	}

	private static void setProps(Properties newProps) {
		props = newProps;
	}

	 /**
	 *  Valida el ambito de la operacion segun el banco, el ldap de acceso y el tipo de ambito
	 */
	public void validaAmbito(String subject,LdapContext ctx, String Ldap2Access,String Banco) 
	throws SecurityForbidenAmbitoException,SecurityUnknownAmbitoException,
	SecurityGenericException,SQLException,NamingException,IOException {
		Connection cn = getSQLConnection();
        Properties grupos;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			if (Banco == null && AmbitoTipo.equals("1")) {
				pst  = cn.prepareStatement(SQL_LDAPTIPO1);
				pst.setString(1,apcod);
				pst.setString(2,Ldap2Access);
				rs = pst.executeQuery();
				if (!rs.next())
					throw new SecurityForbidenAmbitoException(new StringBuffer("Operación tipo 1 con banco nulo: La aplicación no tiene permiso para lanzar operaciones en ese ldap->").append(Ldap2Access).toString());
			}
			else {
				String Rama;
				if (Banco != null) {
					pst  = cn.prepareStatement(SQL_GETGRUPOS);
					pst.setString(3,Banco.substring(Banco.indexOf("ou=")+3,Banco.indexOf(",o")).toUpperCase());
					pst.setString(4,"L");//permitimos localizadas
					Rama = Banco.substring(Banco.indexOf("ou=")+3);
				}
				else {
					pst  = cn.prepareStatement(SQL_GETGRUPOSNULL);
					Rama = "RAMA";
				}
				pst.setString(1,apcod.toUpperCase());
				pst.setString(2,Ldap2Access.toLowerCase());
				rs = pst.executeQuery();
				grupos = new Properties();
				while(rs.next())
					grupos.setProperty(rs.getString(1).trim().toUpperCase(),Rama);
				if (grupos.size() > 0)
					validaGrupo(subject.trim().toUpperCase(),ctx,grupos);
				else throw new SecurityForbidenAmbitoException("No existen grupos autorizados para la rama/s");
			}
		}
		catch (SecurityForbidenAmbitoException e1) {
			throw e1;
		}
		catch (SecurityUnknownAmbitoException e2) {
			throw e2;
		}
		catch (SecurityGenericException e3) {
			throw e3;
		}
		catch (SQLException e4) {
			throw e4;
    	} finally {
			try {if (rs != null) rs.close();} catch (Exception e) {}
			try {if (pst != null) pst.close();} catch (Exception e) {}
			try {if (cn != null) cn.close();} catch (Exception e) {}
		}
	}

	public void validaGrupo(String subject,LdapContext ctx, Properties grupos) throws SecurityForbidenAmbitoException,SecurityUnknownAmbitoException,SecurityGenericException {
		if (AmbitoTipo.equals("1")) {
			//Operaciones de grupos
			validateAmbitoByGroup(subject,ctx,grupos);
		} else if (AmbitoTipo.equals("2")) {
			//Operaciones de usuario unico en grupo (sobre el subject)
			validateAmbitoBySubject(subject,grupos);
		} else if (AmbitoTipo.equals("3")) {
			//Operaciones sobre subjects diferentes (rama desconocida)
			//No hay que hacer check al respecto, se acepta cualquier operacion sobre el subject.
		}
		else
			throw new SecurityGenericException(new StringBuffer("Tipo de chequeo de ámbito no reconocido: ").append(AmbitoTipo).toString());
	}

}
