package com.meltenix.ii.sf.modelo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Conexiones a varios recursos de base de datos. Cada DataSource se busca una vez en el servicio
 * de nombres (JNDI) por su nombre de acceso (NombreAccesoBD) y se guarda para las siguientes
 * peticiones, hasta que se llama a liberarRecursos.
 */
public class ConsultaBDMultiple
{

  /**
   * DataSources ya localizados. La clave es el nombre de acceso al recurso.
   */
  protected static Hashtable dataSources = new Hashtable(30);

  /**
   * Devuelve una conexion del DataSource cuyo nombre de acceso se recibe, con el usuario y la
   * password indicados. La conexion se debe cerrar cuando ya no se use.
   * @param nombreAcceso nombre del DataSource en el servicio de nombres.
   * @param usuario usuario de la base de datos.
   * @param password password del usuario.
   * @exception NamingException si no se localiza el DataSource.
   * @exception SQLException si no se puede obtener la conexion.
   */
  public static Connection getConexion(String nombreAcceso, String usuario, String password)
    throws NamingException, SQLException {

    // Not synchronized: two threads that miss the same name may both look it up. The later put
    // wins, and both DataSources are usable.
    DataSource dSource = (DataSource) dataSources.get(nombreAcceso);
    if (dSource == null) {
      Context ctx = new InitialContext();
      dSource = (DataSource) ctx.lookup(nombreAcceso);
      // A failed lookup throws before this put, so nothing is cached and the next call tries
      // again.
      dataSources.put(nombreAcceso, dSource);
    }
    return dSource.getConnection(usuario, password);
  }

  /**
   * Olvida los DataSources localizados, para que la siguiente peticion los busque de nuevo.
   */
  public synchronized static void liberarRecursos() {
    // Connections already handed out are not touched; only later getConexion calls repeat the
    // lookup.
    dataSources.clear();
  }
}
