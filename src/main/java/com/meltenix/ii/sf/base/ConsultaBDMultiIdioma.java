package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.modelo.ConsultaBDMultiple;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/** <b>Titulo:</b>ConsultaBDMultiIdioma.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b>Conexi&oacute;n ala base de datos Multiidioma y control
*/
public class ConsultaBDMultiIdioma {

  public static final String RECURSO_DEFECTO = "BDDefecto";
  public static final String USUARIO_SGML = "UserBD";
  public static final String PASSWORD_SGML = "PasswordBD";
  public static final String RECURSO_SGML = "NombreAccesoBD";
  
  /**
   * Prefixes for the keys in configRecursos. Each resource gets three entries: for resource X they
   * are "bd.X", "usr.X" and "pwd.X".
   */
  protected static final String USUARIO_HASH = "usr.";
  protected static final String PASSWORD_HASH = "pwd.";
  protected static final String RECURSO_HASH = "bd.";
  
  // Atributo: RecursoDefecto
  protected static String recursoDefecto = null;
  // Atributo: ConfigRecursos
  protected static Hashtable configRecursos = null;

  // Cargamos al driver JDBC una sola vez.
  static {
	// Driver jdbc del M&eacute;todo API
	try{
	   // Runs once, when the class loads. A missing driver is only traced, so the class still
	   // loads and the failure appears later, when a connection is made.
	   Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
	} catch (ClassNotFoundException cNFE) {
	   Trace.trace( getLoggerCategory(), 8, "",  
	   "com.meltenix.ii.sf.modelo.ConslutaBDMultiidioma:: " + cNFE.toString() );
	}
  }

/**
 * Ejecuta una consulta sobre la base de datos <B>BBVNet</B>. 
 * @param    String sql: String sql que se lanzar&aacute; a la base de datos.
 * @return   ResultSet: Objeto devuelto por la petici&oacute;n.
 * @throws   SQLException: si se produce alguna excepci&oacute;n de base de datos.
 */
public static ResultSet ejecutaQuery (String sql) throws SQLException {

  Connection conn = null;
  Statement stm = null;
  ResultSet rs = null;

  try {
	// Obtiene la conexion
	conn=ConsultaBDMultiIdioma.getConexionBBVNet( );
	stm = conn.createStatement();
	// Ejecuta la query
	rs =stm.executeQuery(sql);
	// Se devuelve una copia desconectada de las filas, que se puede leer una vez cerrados el
	// statement y la conexion.
	CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
	crs.populate(rs);
	rs = crs;
  } catch (Exception e) {
	// Every exception here is traced and reaches the caller as an SQLException, including
	// BbvaException from getConexionBBVNet.
	Trace.trace(getLoggerCategory(), 8, "", e.toString() );
	throw (e instanceof SQLException) ? (SQLException) e : new SQLException(e.toString(), e);
  } finally {
	// Libera Recursos
	if (stm != null)
	  stm.close();

	if (conn != null && !conn.isClosed())
	  conn.close();
  }

  return rs;
}

/**
 * Crea una conexi&oacute;n a la base de datos a partir del recursos de BD que se desea utilizar. 
 * @param    String recurso: Recurso a partir del cual conectar con la BD (KeyedCollection en sgml).
 * @return   Connection: Conexi&oacute;n con la base de datos.
 * @throws   BbvaException: si falla la petici&oacute;n al servicio de nombres o la conexi&oacute;n con la base de datos.
 */
public static Connection getConexion(String recurso) throws BbvaException {

  KeyedCollection datos = null;
  String bd = null;
  String usuario = null;
  String password = null;
  String elemento = null;

  try {

	// Comprueba si los datos del recurso estan en la cache
	bd = (String)getConfigRecursos().get( RECURSO_HASH + recurso);
	// The cache counts as a hit only when all three values are present. If any one is missing, the
	// kColl is read again and all three are overwritten.
	usuario = (String)getConfigRecursos().get( USUARIO_HASH + recurso);
	password = (String)getConfigRecursos().get( PASSWORD_HASH + recurso);

	// Si no esta en la cache, lee la kcoll correspondiente
	if (bd==null || usuario==null || password==null) {

	  // elemento always names the field being read, so the DSEObjectNotFoundException trace can
	  // report which field was missing.
	  datos = (KeyedCollection)KeyedCollection.readObject(recurso);
	  // Los datos de la kColl se guardan en el Hashtable estatico

	  // Recoge el lugar donde se encuentra la BD
	  elemento = RECURSO_SGML;
	  bd = (String)datos.getValueAt(elemento );

	  // Recoge el usuario
      elemento = USUARIO_SGML;
	  usuario = (String)datos.getValueAt(elemento);

	  // Recoge el password
	  elemento = PASSWORD_SGML;
	  password = (String)datos.getValueAt(elemento);

	  //Graba en el hashTable los datos obtenidos de la KColl
	  getConfigRecursos().put( RECURSO_HASH + recurso, bd );
	  getConfigRecursos().put( USUARIO_HASH + recurso, usuario );
	  getConfigRecursos().put( PASSWORD_HASH + recurso, password );
	}

	//Obtiene la Conexion segun el m&eacute;todo elegido.
	return ConsultaBDMultiple.getConexion(bd, usuario, password);

  } catch (java.io.IOException ioE) {
	// Error al leer la kColl
	Trace.trace(getLoggerCategory(), 8, "ConsultaBDMultiIdioma(getDataSource):: Error al leer la kColl "+recurso+", excepci\u00f3n: "+ioE);
	// Every failure becomes a BbvaException with an empty message. The detail survives only in the
	// trace.
	throw new BbvaException( "" );
  } catch (com.ibm.dse.base.DSEObjectNotFoundException dseONFE) {
	// Error al obtener el campo
	Trace.trace(getLoggerCategory(), 8, "ConsultaBDMultiIdioma(getDataSource):: Error al obtener el campo "+elemento+", excepci\u00f3n: "+dseONFE );
	throw new BbvaException( "" );
  } catch (javax.naming.NamingException nE) {
	// Error al localizar el pool en el servicio de nombres
	Trace.trace(getLoggerCategory(), 8, "ConsultaBDMultiIdioma(getDataSource):: Error al localizar el pool en el servicio de nombres: "+nE );
	throw new BbvaException( "" );
  } catch (SQLException sqlE) {
	// Error al obtener la conexion
	Trace.trace(getLoggerCategory(), 8, "ConsultaBDMultiIdioma(getDataSource):: Error al obtener la conexion:  "+sqlE );
	throw new BbvaException( "" );
  }
}

/**
 * Crea una conexi&oacute;n a la base de datos a partir del recursos de BD DEFECTO. 
 * @return   Connection: Conexi&oacute;n con la base de datos.
 * @throws   BbvaException: si falla la petici&oacute;n al servicio de nombres o la conexi&oacute;n con la base de datos.
 */
public static Connection getConexionBBVNet() throws BbvaException {
  return getConexion( getRecursoDefecto() );
}

/**
 * Crea una conexi&oacute;n directa a la base de datos Multiidioma.
 * @return   Connection: Conexi&oacute;n con la base de datos Multiidioma.
 * @throws   BbvaARQException: si falla la conexi&oacute;n con la base de datos.
 */
public static Connection getConexionDirectaBBVAMultiIdioma() throws BbvaARQException { 

  KeyedCollection datos = null;  
  String usuario = null;
  String password = null;
  String nombreCon = null;
  String nombreAcc = null;
  Connection conexion = null;

  try {
  
	  // Obtiene la KeyedCollection que contiene los datos de la BD
    datos = (KeyedCollection)KeyedCollection.readObject("MultiIdiomaBD");
    usuario = (String)datos.getValueAt( USUARIO_SGML );
    password = (String)datos.getValueAt( PASSWORD_SGML );
    nombreAcc = (String)datos.getValueAt( RECURSO_SGML );
    nombreCon = (String)datos.getValueAt( "NombreConexionBD" );
    
    //Obtiene la Conexion segun el m&eacute;todo elegido.
    conexion = ConsultaBDMultiple.getConexion(nombreAcc, usuario, password);

	} catch (SQLException sqle) {
      // Error al conectar con la base de datos
      Trace.trace(getLoggerCategory() , 8, "NGE", "Error al conectar con la base de datos de Multilenguaje. Error: " + sqle.toString());
      // SQL failures map to ARQ0002000 and everything else, including missing fields, to
      // ARQ0002001. The SQLException catch must stay before the Exception catch, or it is never
      // reached.
      throw BbvaARQException.tipificarExcepcion("ARQ0002000", sqle);

	} catch (Exception e1) {
      // Error al obtener los datos
      Trace.trace(getLoggerCategory() , 8, "NGE", "Error al obtener los datos de configuraci\u00f3n de la BD Multiidioma. Error: " + e1.toString());
      throw BbvaARQException.tipificarExcepcion("ARQ0002001", e1);
	}

  return conexion;
}

/**
 * Obtiene Hashtable para almacenar en memoria los datos de las kColl consultadas 
 * para la conexi&oacute;n a las BD.
 * @return    Hashtable.
 */
protected static Hashtable getConfigRecursos() {
  // Si no est&aacute; inicializado el atributo, lo inicializa
  if (configRecursos == null) {
	// The table is created lazily on first use, with an initial capacity of 30.
	configRecursos = new Hashtable( 30 );
  }

  return configRecursos;
}

/**
 * Obtiene el valor de la categor&iacute;a para los mensajes de error.
 * @return   String.
 */
public static String getLoggerCategory() {
  return "com.meltenix.ii.sf.base.ConsultaBDMultiIdioma";
}

/**
 * Consulta el valor del DatField RecursoDefecto.
 * @return    String.
 * @throws    BbvaException: si falla el acceso al sgml.
 */
protected static String getRecursoDefecto() throws BbvaException {
  String elemento = null;

  try {
	// The default resource name is read once and then kept. If the stored value is null, it is
	// read again on every call.
	if( recursoDefecto == null ) {
	  recursoDefecto = (String)
		   ((DataField)DataField.readObject( RECURSO_DEFECTO )).getValue();
	}

	return recursoDefecto;

  } catch (java.io.IOException ioE) {
	Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getRecursoDefecto):: Error al obtener el campo "+RECURSO_DEFECTO+", excepci\u00f3n: "+ioE );
	throw new BbvaException( "" );
  }
}

/**
 * Se guarda en cache los datos necesarios para la conexi&oacute;n.
 * Si en tiempo de ejecuci&oacute;n se han realizado cambios en alguno de estos datos y se desea que estos cambios
 * surtan efecto, es necesario llamar a este m&eacute;todo que los eliminar&aacute; para que se vuelvan a cargar.
 * Los datos de la BD que se compruebar&aacute;n si han sido modificados es: RecursoDefecto y las kColls de las distintas
 * BD.
 * @return   void .
 */
public static synchronized void liberarRecursos() {
  // Borra el hashTable.
  setRecursoDefecto(null);
  // After this, the next getConexion rereads both the default resource name and the data for each
  // resource.
  getConfigRecursos().clear();

  // Libera otros recursos
  ConsultaBDMultiple.liberarRecursos();
}

/**
 * Establece el Hashtable que almacena en memoria los datos de las kColl consultadas 
 * para la conexi&oacute;n a las BD.
 * @param    newConfigRecursos Hashtable.
 */
protected static void setConfigRecursos(Hashtable newConfigRecursos) {
	configRecursos = newConfigRecursos;
}

/**
 * Guarda el valor del DatField RecursoDefecto.
 * @param    newRecursoDefecto String.
 */
protected static void setRecursoDefecto(String newRecursoDefecto)
{
	recursoDefecto = newRecursoDefecto;
}
}
