package com.meltenix.ii.sf.modelo.movil;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBDMultiple;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Clase que proporciona una <bold>conexión</bold> 
 * a un recurso ORACLE
 * @see com.meltenix.ii.sf.modelo.ConsultaBD
*/
public class ConsultaBDMovil {

	/**
	 * Identificador del recurso por defecto a utilizar.
	 * @see #recursoDefecto
	 */
	
	public static final String RECURSO_DEFECTOM = "BDmovilDefecto";
	/**
	 * Nombre del usuario de la base de datos en la kcoll de acceso al recurso.
	 */
	public static final String USUARIO_SGMLM = "UserBD";
	/**
	 * Nombre del password del usuario de la base de datos en la kcoll de acceso al recurso.
	 */
	public static final String PASSWORD_SGMLM = "PasswordBD";
	/**
	 * Nombre del recurso en la kcoll de acceso al recurso.
	 */
	public static final String RECURSO_SGMLM = "NombreAccesoBD";

	/**
	 * Prefijo en la configuración de recursos de un usuario.
	 */
	protected static final String USUARIO_HASH = "usr.";
	/**
	 * Prefijo en la configuración de recursos de un password.
	 */
	protected static final String PASSWORD_HASH = "pwd.";
	/**
	 * Prefijo en la configuración de recursos de un nombre lógico.
	 */
	protected static final String RECURSO_HASH = "bd.";

	/**
	 * Recurso por defecto, bien a definido o bien a nulo.
	 */
	protected static String recursoDefecto = null;
	/**
	 * Hash con la configuración de los recursos.
	 */
	protected static Hashtable configRecursos = null;


	/*
	 * Bloque de inicialización de clase para registrar el driver para oracle.
	 */
	static {
		try {
			// Loading the class registers the Oracle JDBC driver with DriverManager. If the class
			// is missing, the failure is only traced and connections fail later.
			Class.forName("oracle.jdbc.driver.OracleDriver");
		}
		catch(ClassNotFoundException cNFE) {
			Trace.trace(
				8,
				"",
				"com.meltenix.ii.sf.modelo.movil.ConsultaBDMovil :: " + cNFE.toString()
			);
		}
		// These fields are reset after their initializers run, so the class starts with no cached
		// default resource.
		recursoDefecto	= null;
		configRecursos	= null;
	} // *** fin de Bloque de inicialización de clase

	/**
	 * Ejecuta una sentencia SQL sobre la conexión del recurso por defecto.
	 *
	 * @param p_sentencia  Sentencia SQL.
	 *
	 * @return		Un ResulSet.
	 *
	 * @exception 	BbvaARQException
	 */
	public ResultSet ejecutaQuery(String p_sentencia) throws BbvaARQException{
		// This follows the same close order as ConsultaBD: the statement first, then the
		// connection, both in finally. The returned ResultSet is a disconnected copy of the rows.
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		try {
			// The connection comes from the default resource, named by the field 'BDmovilDefecto'.
			conn = ConsultaBDMovil.getConexionBBVAMovil();
			stm = conn.createStatement() ;
			rs = stm.executeQuery(p_sentencia);
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			crs.populate(rs);
			rs = crs;
		}
		catch (SQLException aSQLExc) {
			Trace.trace( 8, "", aSQLExc.toString() );
			throw new BbvaARQException("ARQ0300600","03",aSQLExc.getSQLState(),aSQLExc);
		}
		finally {
			try {
				if ( stm!= null){
					stm.close();
				}
			}
			catch ( SQLException aSQLExcII ){
				// An error closing the statement is thrown from finally. It replaces any earlier
				// exception, and the connection close below it is skipped.
				throw new BbvaARQException("ARQ0300700","03",aSQLExcII.getSQLState(),aSQLExcII);
			}
			try{
				// The connection is closed only if it is still open.
				if ( conn!=null && !conn.isClosed()){
				 	conn.close();
				}
			}
			catch(SQLException aSQLExcIII){
				throw new BbvaARQException("ARQ0300710","03",aSQLExcIII.getSQLState(),aSQLExcIII);
			}
		}
		return rs;
	}


	/**
	 * Proporciona una conexión a la base de datos a un recurso
	 * a partir del identificador del recurso.
	 * @param recurso Nombre lógico del recurso a conectar.
	 * @return Connexion una conexion a un recurso relacional.
	 * @exception BbvaARQException Error al leer las referencias.
	 * @exception BbvaARQException Error al buscar un objeto.
	 * @exception BbvaARQException Error al acceder a un objeto.
	 * @exception BbvaARQException Error de conexión al recurso.
	 */
	
	public static Connection getConexionM(String recurso) throws BbvaARQException{
		// Creating the InitialContext is the call that can throw NamingException. That is why the
		// naming catch below exists.
		InitialContext ctx = null;
		String bdM = null;
		String usuarioM = null;
		String passM = null;
		String elemento = null;
		KeyedCollection datos = null;
		try{
			// Before each read, elemento holds the key being read: NombreAccesoBD, UserBD, then
			// PasswordBD.
			elemento = RECURSO_SGMLM;
			datos= (KeyedCollection)KeyedCollection.readObject(recurso);
			bdM = (String)datos.getValueAt(elemento);
			// The logical name and the user are written to standard output. The password is always
			// printed as asterisks.
			System.out.println("bd  "+bdM);
			elemento = USUARIO_SGMLM;
			usuarioM = (String)datos.getValueAt(elemento);
			System.out.println("usuario  "+usuarioM);
			elemento = PASSWORD_SGMLM;
			passM = (String)datos.getValueAt(elemento);
			System.out.println("Password  ****");
			ctx = new InitialContext();
				
				// At trace level 64 the database name and user are logged, with the password
				// masked.
				Trace.trace(
								64,
								"",
								"Enviado datos de conexión " +
								"  bd: " + bdM + " usr: " + 
								" " + usuarioM + " pass: ****");
			// The connection is obtained through ConsultaBDMultiple, the same as in ConsultaBD.
			return ConsultaBDMultiple.getConexion(bdM,usuarioM,passM);
		}
		catch (IOException ioE) {
			Trace.trace(
				8,
				//'ConsultaBDMovil(getDataSource ) :: Error al leer la kColl 'xxxxxx'. Excepción: ...'
				"ConsultaBDMovil(getDataSource ) :: Error al leer la kColl '"
					+ recurso
					+ "'. Excepción: "
					+ ioE.toString()
			);
		// The error codes here match the ones in ConsultaBD, so callers see the same codes for
		// either database.
		throw new BbvaARQException(
		                "ARQ0403100",
                      "04",
                      "10", ioE);
		}
		catch (DSEObjectNotFoundException dseONFE) {
		    BbvaARQException aBbva = new BbvaARQException(
				//Error al buscar un objeto.
				"ARQ0403000",
				//tipo
				"04",
				//subtipo
				"01",
				//contains
				dseONFE);
			throw aBbva;
		}
		catch( NamingException nE ) {
			Trace.trace(
				8,
				//'ConsultaBDMovil(getDataSource) :: Error al localizar el Pool en el servicio de nombres: xxxx'
				"ConsultaBDMovil(getDataSource) :: Error al localizar el Pool en el servicio de nombres: "
					+ nE.toString()
			);
		    throw new BbvaARQException(
				//Excepción de nombres.
				"ARQ1507000",
				//tipo
				"00",
				//subtipo
				"00",
				//contains
				nE);
		}
		catch ( SQLException sqlE ) {
			Trace.trace(
				8,
				"ConsultaBDMovil(getDataSource) :: Error al obtener la conexion:  "
					+ sqlE.toString()
			);
		    throw new BbvaARQException(
				//Error de conexión.
				"ARQ0301000",
				//tipo
				"03",
				//subtipo
				sqlE.getSQLState(),
				//contains
				sqlE);
		}
	}

	/**
	 * Proporciona una conexión a la base de datos para el recurso por defecto,
	 * definido en el campo 'BDmovilDefecto'.
	 * @return Connection Una connexion a un recurso relacional.
	 * @exception BbvaARQException Error al leer las referencias.
	 * @exception BbvaARQException Error al buscar un objeto.
	 * @exception BbvaARQException Error al acceder a un objeto.
	 * @exception BbvaARQException Error de conexión al recurso.
	 */
	public static Connection getConexionBBVAMovil() throws BbvaARQException{
		// The default name is resolved, and cached, before the connection is requested.
		return getConexionM(ConsultaBDMovil.getRecursoDefecto());
	}
	
	/**
	 * Proporciona una conexión directa con el DriverManager a partir de los
	 * datos de la KCOLL "ADMON_CANALES".
	 */
	public static Connection getConexionDirectaBBVNet() throws BbvaARQException{

		KeyedCollection datos	= null;
		String usuario				= null;
		String password				= null;
		String nombreCon			= null;
		Connection conexion		= null;

		try{
			// This path skips the ConsultaBDMultiple pool. It reads the URL and credentials from
			// the collection "ADMON_CANALES".
			datos = (KeyedCollection)KeyedCollection.readObject("ADMON_CANALES");
			usuario = (String)datos.getValueAt("UserBD");
			password = (String)datos.getValueAt("PasswordBD");
			nombreCon = (String)datos.getValueAt("NombreConexionBD");

			// NombreConexionBD must be a JDBC URL that a registered driver accepts, such as the
			// Oracle driver loaded above.
			conexion = DriverManager.getConnection(nombreCon, usuario, password);

		}
		catch (IOException aIOExc){
			Trace.trace( 8, "", aIOExc.toString() );
			throw new BbvaARQException("ARQ0404000",
			"04","10",aIOExc);
		}
		catch (DSEObjectNotFoundException aDSEExc){
			Trace.trace( 8, "", aDSEExc.toString() );
			throw new BbvaARQException("ARQ0404010",
			"04","01",aDSEExc);
		}

		catch (SQLException	aSQLExc){
			Trace.trace( 8, "", aSQLExc.toString() );
		    throw new BbvaARQException(
				"ARQ0302000",
				"03",
				aSQLExc.getSQLState(),
				aSQLExc);
		}

		return conexion;

	}	

	/**
	 * Proporciona el hash con la configuración de los recursos.
	 * @return Hashtable  El hash con la configuración de los recursos.
	 */
	protected static Hashtable getConfigRecursos() {
		// The table is created lazily with an initial capacity of 30, so callers never receive
		// null.
		if (configRecursos == null) configRecursos = new Hashtable(30);
		return configRecursos;
	}

	/**
	 * Proporciona el nombre del recurso por defecto.
	 * @return String  El nombre del recurso por defecto.
	 * @exception BbvaARQException Error al leer las referencias.
	 */
	protected static String getRecursoDefecto() throws BbvaARQException{
		String elemento	= null;
		try {
			// The value is read once and then cached until liberarRecursos or
			// setRecursoDefecto(null) clears it.
			if (recursoDefecto == null){
				// The field 'BDmovilDefecto' must exist and hold a String. Otherwise the casts
				// fail at runtime.
				recursoDefecto = (String)((DataField)DataField.readObject("BDmovilDefecto")).getValue();
			}
		}
		catch (IOException ioE) {
			Trace.trace(
				8,
				"ConsultaBDMovil(getRecursoDefecto) :: Error al obtener el campo 'BDmovilDefecto'. Excepción: "
					+ ioE.toString()
			);

			throw new BbvaARQException(
				"ARQ0404050", 
				"04",
				"10", ioE
			);
		}
		return recursoDefecto;
	}

	/**
	 * Libera los recursos en uso por la clase.
	 */
	public synchronized static void liberarRecursos() {
		// After this, the next getRecursoDefecto re-reads 'BDmovilDefecto'. The method is
		// synchronized on this class, which is a different lock from the one ConsultaBD uses.
		setRecursoDefecto(null);
		// Vaciamos la configuración de recursos.
		getConfigRecursos().clear();
		// This releases the ConsultaBDMultiple resources shared with ConsultaBD.
		ConsultaBDMultiple.liberarRecursos();
	}

	/**
	 * Introduce el hash con la configuración de recursos.
	 * @param newConfigRecursos  El hash con la configuración de recursos a establecer.
	 */
	protected static void setConfigRecursos(Hashtable newConfigRecursos) {
		configRecursos = newConfigRecursos;
	}

	/**
	 * Introduce el recurso por defecto.
	 * @param newRecursoDefecto  El nombre del recurso por defecto a establecer.
	 */
	protected static void setRecursoDefecto(String newRecursoDefecto) {
		recursoDefecto = newRecursoDefecto;
	}


}
