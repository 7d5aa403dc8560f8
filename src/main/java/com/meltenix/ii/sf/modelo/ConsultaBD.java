package com.meltenix.ii.sf.modelo;

import com.meltenix.ii.sf.base.BbvaARQException;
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

import javax.naming.NamingException;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Esta clase permite ejecutar una consulta (select) sobre la BD de framework
 * Hay varias posibilidades:
 * 1.- Se obtiene la conexion a través de un kCollGlobals que contiene la cadena de conexion
 * 2.- Se obtiene la conexión a través de la interfaz para SF
 *
 */
public class ConsultaBD
{

  /**
   * Registro de base de datos por defecto
   */
  public static final String RECURSO_DEFECTO = "BDDefecto";


  /**
   * Nombre de usuario para acceder a la BD de Framework
   */
  public static final String USUARIO_SGML = "UserBD";

  /**
   * Nombre de la password para acceder a la BD de Framework
   */
  public static final String PASSWORD_SGML = "PasswordBD";

  /**
   * Nombre del recurso de bases de datos a utilizar
   */
  public static final String RECURSO_SGML = "NombreAccesoBD";

  /**
   * Prefijo para considerar el nombre del usuario en la lista.
   * Con el formato PREFIJO + registro
   */
  protected final static String USUARIO_HASH = "usr.";

  /**
   * Prefijo para considerar el nombre del password
   * en la lista.
   * Con el formato PREFIJO + registro
   */
  protected final static String PASSWORD_HASH = "pwd.";

  /**
   * Prefijo para considerar el nombre de la base de
   * datos en la lista.
   * Con el formato PREFIJO + registro
   */
  protected final static String RECURSO_HASH = "bd.";

  /**
   * Almacena el nombre del recurso de base de datos por defecto
   */
  protected static String recursoDefecto = null;

  /**
   * Datos de acceso de los diferentes recursos de bases de datos.
   * Las claves son PREFIJO + registro y los valores cadenas.
   */
  protected static Hashtable configRecursos = null;


  /**
   * Devuelve el resultado de ejecutar una consulta (SQL)
   * contra la BD por defecto
   * @param sql Query que será ejecutada
   * @return ResultSet El resulSet (resultado de la ejecución de la query).
   * El statement y la conexion se cierran antes de devolverlo.
   * @exception BbvaARQException Exsite una excepción.
   * Si la excepción es ARQ0300600 o ARQ0300700 o ARQ0300710
   * se ha producido una excepción de SQL.
   * En caso contario puede coincidir con cualquier excepción devuelta
   * por los métodos ConsultaBD.getConexionBBVNet() o getConexion(String)
   * @see getConexion
   */


  public ResultSet ejecutaQuery(String sql)
    throws BbvaARQException {

    ResultSet rs = null;
    Connection conn = null;
    Statement stm = null;

    try {

      conn = getConexionBBVNet();
      stm = conn.createStatement();
      rs = stm.executeQuery(sql);
      CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
      crs.populate(rs);
      rs = crs;

    } catch(SQLException aSQLExc) {
      Trace.trace(this.getClass().getName(), 8, "", aSQLExc.toString());
      throw new BbvaARQException("ARQ0300600", "03", aSQLExc.getSQLState(), aSQLExc);
    } finally {

      try {

        if (stm != null)
          stm.close();

      } catch (SQLException aSQLExcII) {
          // An exception thrown in finally replaces any exception already in flight and skips
          // closing the connection.
          throw new BbvaARQException("ARQ0300700", "03", aSQLExcII.getSQLState(), aSQLExcII);
      }

      try {

        if ( (conn != null) && (!(conn.isClosed())) )
          conn.close();

      } catch (SQLException aSQLExcIII) {
          throw new BbvaARQException("ARQ0300710", "03", aSQLExcIII.getSQLState(), aSQLExcIII);
      }

    }


    // The statement and connection are already closed here; the returned ResultSet is a
    // disconnected copy of the rows, so it can still be read.
    return rs;
  }


  /**
   * Devuelve un objeto connection para acceder a la BD de Framework.
   * @return Connection <i>connection</i> con la que acceder a la BD de Framework
   * Se recomienda cerrar el objeto cuando ya no sea necesario tenerlo abierto
   * @exception BbvaARQException Existe una Excepción.
   * Puede coincidir con cualquier excepción devuelta
   * por el método ConsultaBD.getConexion(String)
   * Adicionalmente se incluyen:
   * ARQ1507000 por error de acceso al NAMING
   * ARQ0404050 no se puede obtener el nombre del recurso por defecto
   * ARQ0301000 Error al conectarse a la BD o error al generar la instancia
   * de la conexión.
   * @see getConexion
   */

  public static Connection getConexionBBVNet()
    throws BbvaARQException {

    return getConexion(getRecursoDefecto());
  }

  /**
   *  Devuelve un objeto connection para acceder a la BD de Framework
   * de forma directa usando la clase manager del JDBC.
   * Este método se debe usar si se quiere evitar utilizar el recurso connection
   * Requiere el KCollGlobales para obtener los datos de la conexion.
   * @return Connection connection con la que acceder a la BD de Framework
   * Se debe cerrar una vez que ya se ha utilizado
   * @exception BbvaARQException GenericaException con código "ARQ0404000" si
   * no se puede obtener el acceso a los datos de conexión a la BD.
   * Además se devuelve la excepción "10" de la excepción genérica.
   * @exception BbvaARQException GenericaException con código "ARQ0404010" si
   * no se puede obtener el nombre de acceso a la BD. 
   * Además se devuelve la excepción "01" de la GenericaException.
   * @exception BbvaARQException GenericaException con código "ARQ0302000" si
   * falla la invocación a DriverManager.getConnection
   * Además se devuelve el estado de la SQLException.
   * Para más información consultar la excepción SQLException.getSQLState
   * de java (JDBC)
   * @see getConexionBBVNet
   */
  public static Connection getConexionDirectaBBVNet() throws BbvaARQException {
    KeyedCollection datos=null;
    Connection conexion = null;
    String usuario=null;
    String password=null;
    String nombreCon=null;

    try
    {
      // Reads the fields from the "GlobalComun" collection each time and does not cache them,
      // unlike getConexion.
      datos = (KeyedCollection) KeyedCollection.readObject("GlobalComun");
      usuario=(String)datos.getValueAt("UserBD");
      password=(String)datos.getValueAt("PasswordBD");
      nombreCon=(String)datos.getValueAt("NombreConexionBD");
    }
    catch (IOException aIOExc)
    {
      Trace.trace(getLoggerCategory(), 8, "", aIOExc.toString());
      throw new BbvaARQException("ARQ0404000", "04", "10", aIOExc);
    } catch (DSEObjectNotFoundException aDSEExc) {
      Trace.trace(getLoggerCategory(), 8, "", aDSEExc.toString());
      throw new BbvaARQException("ARQ0404010", "04", "01",  aDSEExc);
    }

    try
    {
      // Returns a new connection that the caller must close.
      conexion = DriverManager.getConnection(nombreCon, usuario, password);
    } catch (SQLException aSQLExc) {
      Trace.trace(getLoggerCategory(), 8, "", aSQLExc.toString());
      throw new BbvaARQException("ARQ0302000", "03", aSQLExc.getSQLState(), aSQLExc);
    }
    return conexion;
  }

  /**
   * Obtiene acceso a la BD para su uso a nivel de aplicación.
   * @param recursoBD que permitirá acceder al recurso de base de datos
   * en el servidor.
   * @return Connection acceso a base de datos en función del recursoBD.
   * @exception BbvaARQException Existe una Excepción.
   * ARQ0403100 si no se puede leer la kColl del recurso.
   * ARQ0403000 si falta alguno de los campos de acceso en la kColl.
   * ARQ1507000 si no se ha podido localizar el recurso en el servicio de nombres.
   * ARQ0301000 si ha ocurrido un problema al obtener el acceso a la base
   * de datos; el estado SQL se devuelve en la excepción.
   */
  public static Connection getConexion(String recursoBD)
    throws BbvaARQException {
    KeyedCollection datos=null;
    String usuario  = null;
    String password = null;
    String bd       = null;
    String elemento = null;
    Connection con  = null;


    try
    {
      //1 .- Obtenemos la cadena de conexion.
      //En caso de que no este en lista obtendremos el acceso del ficheros que lo contiene (kCollGlobales)
      bd = (String) getConfigRecursos().get(RECURSO_HASH + recursoBD);
      usuario = (String) getConfigRecursos().get(USUARIO_HASH + recursoBD);
      password = (String) getConfigRecursos().get(PASSWORD_HASH + recursoBD);
      if ( bd == null || usuario == null || password == null){

        datos = (KeyedCollection) KeyedCollection.readObject(recursoBD);
        // elemento follows the field being read, so the DSEObjectNotFoundException handler can
        // report which field was missing.
        elemento=RECURSO_SGML;
        //Permite obtener un texto de acceso al origen de datos
        bd = (String)datos.getValueAt(elemento);
        //Usuario de acceso a la BD
        elemento = USUARIO_SGML;
        usuario = (String)datos.getValueAt(elemento);
        //Password del usuario para acceder a la BD
        elemento = PASSWORD_SGML;
        password = (String)datos.getValueAt(elemento);

        //Intentamos guardar esta cadena de conexion en la lista para ser usada posteriormente
        //NOTA: sin comprobaciones de unicidad.
        getConfigRecursos().put(RECURSO_HASH + recursoBD,bd);
        getConfigRecursos().put(USUARIO_HASH + recursoBD,usuario);
        getConfigRecursos().put(PASSWORD_HASH + recursoBD,password);

      }
      // NamingException and SQLException come from this call.
      con = ConsultaBDMultiple.getConexion(bd,usuario,password);
    }

    catch (IOException ioE)
    {
      Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getDataSource) :: "
                                                  + "Error al leer la kColl '" + recursoBD+"'. Excepción: "
                                                  + ioE.toString());
      throw new BbvaARQException("ARQ0403100", "04", "10", ioE);
    }
    catch (DSEObjectNotFoundException dseONFE)
    {
      Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getDataSource) :: "
                                                  + "Error al obtener el campo '" + elemento + "'. Excepción: "
                                                  + dseONFE.toString());
      BbvaARQException aBbva =
        new BbvaARQException("ARQ0403000", "04", "01", dseONFE);
      aBbva.setMsgParameter("DATA",elemento);
      throw aBbva;
    }
    catch(NamingException nE)
    {
      Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getDataSource) :: "
                                                  + "Error al localizar el Pool en el servicio de nombres: "
                                                  + nE.toString());
      throw new BbvaARQException("ARQ1507000", "00", "00", nE);

    } catch(SQLException sqlE)  {

      Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getDataSource) :: "
                                                  + "Error al obtener la conexion:  "
                                                  + sqlE.toString());

      throw new BbvaARQException("ARQ0301000", "03", sqlE.getSQLState(), sqlE);
    }

    return con;
  }
  /**
   * Devuelve la categoría con la que se trabajará en los
   * consultores de BD
   */
  public static String getLoggerCategory()
  {
    return ConsultaBD.class.getName();
  }
  /**
   * Devuelve la lista con los registos de base de datos y
   * los correspondientes formatos.
   * @return Hashtable con el contenido de los registros,
   * con los formatos observados para los nombres de las bases de datos.
   * Nunca devuelve null.
   */
  protected static Hashtable getConfigRecursos() {
    // Lazy creation is not synchronized; two first callers may each create a table.
    if(configRecursos == null)
      configRecursos = new Hashtable(30);
    return configRecursos;
  }
  /**
   * Permite obtener el nombre del registro en la KCollGlobals
   * que almacena los datos del recurso por defecto de acceso a base de datos.
   * @return String Con el nombre del campo que almacena los datos de acceso a base de datos.
   * @exception BbvaARQException GenericaException con código "ARQ0404050" si
   * no se puede obtener el nombre del recurso de base de datos por defecto.
   * Además se devuelve la excepción "10" de la excepción genérica.
   */
  protected static String getRecursoDefecto() throws BbvaARQException
  {
    DataField data  = null;
    String elemento = null;

    try
    {
      //1 .- Obtenemos el nombre del registro en el KCollGlobales
      //     que almacena el acceso a la BD por defecto
      if(recursoDefecto == null) {
        // The default resource name is read once and then kept until liberarRecursos clears it.
        data = (DataField) DataField.readObject(RECURSO_DEFECTO);
        recursoDefecto = (String)data.getValue();
      }
    }
    catch (IOException ioE)
    {
      Trace.trace(getLoggerCategory(), 8, "ConsultaBD(getRecursoDefecto) :: "
                                                  + "Error al obtener el campo '" + RECURSO_DEFECTO+"'. Excepción: "
                                                  + ioE.toString());
      throw new BbvaARQException("ARQ0404050", "04", "10", ioE);
    }

    return recursoDefecto;

  }
  /**
   * Permite liberar los recursos almacenados para evitar problemas en los refrescos
   * de los recursos de base de datos.
   */
  public synchronized static void liberarRecursos() {
    // Clearing both caches makes the next call read the kColls again.
    setRecursoDefecto(null);
    getConfigRecursos().clear();
    ConsultaBDMultiple.liberarRecursos();
  }
  /**
   * Modifica la lista con los recursos de base de datos
   * que se tienen almacenados.
   * @param newConfigRecursos Datos nuevos de las bases de datos
   * a utilizar.
   */
  protected static void setConfigRecursos(Hashtable newConfigRecursos) {
    configRecursos = newConfigRecursos;
  }
  /**
   * Metodo para configurar el recurso de base de datos por defecto.
   * @param newRecursoDefecto Nuevo valor para el recurso por defecto de acceso
   * a base de datos.
   */
  protected static void setRecursoDefecto(String newRecursoDefecto) {
    recursoDefecto = newRecursoDefecto;
  }
}
