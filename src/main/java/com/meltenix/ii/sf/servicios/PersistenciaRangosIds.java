package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaTimestamp;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.Trace;
import com.ibm.util.Sorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersistenciaRangosIds {

  private String tabla = new String();
  private Vector columnas = new Vector();
  private short usosConexion;
  private Date proximaRevision = null;
  private long periodoRevision = 0;

  PersistenciaRangosIds() {
  }


  /**
   * Funcion que se encarga de actualizar los valores del
   * rango de Identificadores en la tabla de Identificadores
   * @param  Vector vValores      Vector con los valores de las columnas
   * @param  int    clave        Columna clave para el WHERE
   */
  private int actualizar(Connection conexion, Vector vValores, int clave) throws BbvaARQException {

    Statement stm = null;
    int rowCount = 0;

    String update = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza actualizar.");

    /*
       UPDATE TABLA
        SET COLUMNA_DATO1 = VALOR_DATO1,
            COLUMNA_DATO2 = VALOR_DATO2,
            ...
            COLUMNA_DATON = VALOR_DATON
        WHERE COLUMNA_CLAVE = VALOR_CLAVE
    */
    update = "UPDATE ";
    update += getTabla();
    update += " SET ";

    // Recorro todas las COLUMNAS y todos los VALORES
    Vector vColumnas = getColumnas();
    Enumeration columnas = vColumnas.elements();
    Enumeration valores = vValores.elements();

    /*
    * Iteramos sobre las columnas
    * En update: para cada columna leo el valor
    * En insert: inserto el valor
    */
    while (columnas.hasMoreElements()) {
      // Having fewer values than columns is a data error and fails before any SQL is sent.
      if (valores.hasMoreElements() == true) {
        update += columnas.nextElement();
        update += " = ";
        update += valores.nextElement();
        if (columnas.hasMoreElements()) {
          update += " , ";
        }
      } else {
        // Error de datos
        // Falta informacion de poblacion para los VALUES o para el WHERE
        // del update
        throw new BbvaARQException("ARQ1504000", "00", "00");
      }
    }
    update += " WHERE ";
    update += getColumna(clave);
    update += " = ";
    // The WHERE value is the same element that was just assigned to the key column in SET, so the
    // key column is rewritten to its current value.
    update += vValores.elementAt(clave);
    update += " ;";

    try {
      // Creamos el statement
      stm = conexion.createStatement();
    } catch (SQLException aSQLExc) {
      Trace.trace(getClass().getName(), 8, "Error en la creación del STATEMENT en '" + getClass().getName() + ".actualizar()'. Error: " + aSQLExc.toString());
      throw new BbvaARQException("ARQ0300005", "03", aSQLExc.getSQLState(),
                                  aSQLExc);
    }

    try {
      // Realizamos el update y recuperamos el número de filas actualizadas
      rowCount = stm.executeUpdate(update);
    } catch (SQLException aSQLExcII) {
      Trace.trace(getClass().getName(), 8, "Error en la ejecución de la QUERY de actualización en '" + getClass().getName() + ".actualizar()'. Error: " + aSQLExcII.toString());
      throw new BbvaARQException("ARQ0300010", "03", aSQLExcII.getSQLState(),
                                  aSQLExcII);
    }

    try {
      // Commits right away. When called from llena, this commit also ends the transaction that
      // holds the table lock.
      conexion.commit();
    } catch (SQLException aSQLExcIII) {
      Trace.trace(getClass().getName(), 8, "Error al realizar COMMIT sobre la conexión en '" + getClass().getName() + ".actualizar()'. Error: " + aSQLExcIII.toString());
      throw new BbvaARQException("ARQ0300015", "03", aSQLExcIII.getSQLState(),
                                  aSQLExcIII);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin actualizar.");

    return rowCount;
  }

  private void bloquear(Connection con) throws BbvaARQException{
    String lock = new String();

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza bloquear.");

    try {
      lock += "LOCK TABLE ";
      lock += getTabla();
      lock += " IN EXCLUSIVE MODE;";
      Statement stm = con.createStatement();
      stm.execute(lock);
    } catch (SQLException e) {
      throw new BbvaARQException("", "03", e.getSQLState(), e);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin bloquear.");
  }

  /**
   * Funcion que se encarga de borrar los valores del
   * rango de Identificadores en la tabla de Identificadores
   * @param  Connection conexion     Conexion con la BD
   * @param  int        columna      Columna que se usa en el WHERE del borrado
   * @param  Object     valor        Valor que se usa en el WHERE del borrado
   * @param  String     comparacion  Comparador
   */
  private int borrar(Connection conexion, int columna, Object valor, String comparacion) throws BbvaARQException {

    Statement stm = null;
    int rc = 0;

    // el delete
    String strInsert = new String();

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza borrar.");

    /*
     DELETE FROM TABLA
      WHERE NOMBRE_COLUMNA COMPARADOR VALOR_COLUMNA
     */
    strInsert += "DELETE FROM ";
    strInsert += getTabla();
    strInsert += " WHERE ";
    strInsert += getColumna(columna);
    strInsert += " ";
    strInsert += comparacion;
    strInsert += " ";
    strInsert += valor.toString();

    try {
      stm = conexion.createStatement();
      rc = stm.executeUpdate(strInsert);
      // The delete is committed immediately, so it cannot be rolled back with later work.
      conexion.commit();
    } catch (SQLException aSQLExc) {
      throw new BbvaARQException("ARQ0300505", "03", aSQLExc.getSQLState(), aSQLExc);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin borrar.");
    return rc;
  }

  /**
   * Este metodo obtiene el mejor rango para la cantidad de IDs solicitados
   * @param size int con la cantidad de IDs solicitados.
   * @param conexion Connection con la base de datos principal
   * @throws BbvaARQException Excepcion producida
   * @return int el Id inicial para el mejor rango obtenido. Si no hay ningun
   * rango libre lanzara una excepcion.
   */
  private int busca(int size, Connection conexion) throws BbvaARQException {
    Hashtable rangosLibres = null;
    ResultSet datosTabla = null;
    int numeroRangos = 0;
    Integer idInicial = null;

    try {
      // Ordering by column 0 is required, because getRangosLibres computes gaps between
      // consecutive rows.
      datosTabla = seleccionarTodo(conexion, 0);
      rangosLibres = getRangosLibres(datosTabla);
      datosTabla.close();

      // Si hay mas de un rango libre se elige el mejor para el tamaño pedido
      numeroRangos = rangosLibres.size();
      // An empty table of gaps means every id is already handed out.
      if (numeroRangos == 0) {
        throw new BbvaARQException("ARQ1503000", "00", "00");
      } else if (numeroRangos == 1) {
        // With a single free range, its size is still compared with the request.
        idInicial = getMejorRango(size, rangosLibres);
      } else {
        idInicial = getMejorRango(size, rangosLibres);
      }

      return idInicial.intValue();
    } catch (SQLException e) {
      throw new BbvaARQException("ARQ0300520", "03", e.getSQLState(), e);
    }
  }

  public String getColumna(int num) {
    return (String) columnas.elementAt(num);
  }

  public Vector getColumnas() {
    return columnas;
  }

  /**
   * @param tabla Hashtable con los rangos libres
   * @throws BbvaARQException Si la busqueda del mejor rango no ha podido
   * determinar un mejor rango
   * @return Integer con el mejor rango encontrado.
   */
  private Integer getMejorRango(int size, Hashtable tabla)
      throws BbvaARQException {
    Integer rangoPrevio = null;
    Integer rangoActual = null;
    Enumeration rangosSinOrdenar = tabla.keys();
    Sorter ordenador = new Sorter();

    // The keys are gap sizes, sorted ascending. The first size not smaller than the request is the
    // smallest gap that fits.
    Enumeration rangos = ordenador.sort(rangosSinOrdenar);

    // Hay varios rangos libres para elegir.
    do {
      if (rangos.hasMoreElements()) {
        rangoActual = (Integer)rangos.nextElement();
      } else {
        throw new BbvaARQException("ARQ1505050", "00", "00");
      }
    } while (rangoActual.intValue() < size);

    // Returns the start id of the chosen gap, not its size.
    return (Integer)tabla.get(rangoActual);
  }

  public long getPeriodoRevision() {
    return periodoRevision;
  }

  private Date getProximaRevision() {
    return proximaRevision;
  }

  /**
   * @param datos resultado de una query con dos columnas. La primera para
   * los idInicial, el segundo para los idFinal
   * @throws BbvaARQException excepcion producida al construir la tabla.
   * @return Hashtable: la key es el tamaño del rango y el dato el idInicial para
   * dicho rango. Un Hashtable vacío significa que NO QUEDAN rangos
   */
  private Hashtable getRangosLibres(ResultSet datos)
      throws BbvaARQException {

    // Scans rows ordered by their first column (start id) and records the gaps between consecutive
    // ranges as free ranges, from id 0 up to 999999999.
    int rangoInicialAbsoluto = 0;
    int rangoFinalAbsoluto = 0;
    int rango = 0;
    int idInicial = 0;
    int idFinal = 0;

    int idInicialAbsoluto = 0;
    int idFinalAbsoluto = 999999999;
    int rangoMaximo = idFinalAbsoluto - idInicialAbsoluto + 1;

    // The key is the gap size and the value is the gap's first id. Two gaps of equal size share
    // one key, so only the later gap is kept.
    Hashtable tabla = new Hashtable(); // Que sea vacio implica que no quedan rangos

    try {
      // Recuperamos los datos del Recordset
      if(datos != null && datos.next()) {
        /*
         * Primera iteración
         */
        // idFinal de la primera columna
        idFinal = datos.getInt(1) - 1;
        // Calculo el rango del intervalo
        rangoInicialAbsoluto = idFinal - idInicialAbsoluto + 1;
        // A gap of zero or less means the ranges touch or overlap, so nothing is free here.
        if (rangoInicialAbsoluto > 0) {
          tabla.put(new Integer(rangoInicialAbsoluto),
                    new Integer(idInicialAbsoluto));
        }

        // idInicial de la segunda columna
        idInicial = datos.getInt(2) + 1;

        /*
         *  Iteraciones medias
         */
        while (datos.next()) {
          // Obtenemos el idFinal de la primera columna
          idFinal = datos.getInt(1) - 1;
          // Calculo el rango del intervalo
          rango = idFinal - idInicial + 1;
          if (rango > 0) {
            tabla.put(new Integer(rango), new Integer(idInicial));
          }
          // Nos quedamos con el IdInicial para la siguiente iteración
          idInicial = datos.getInt(2) + 1;
        }
        /*
         * Pasada final. En idInicial tengo el id mayor de los
         * libres
         */
        rangoFinalAbsoluto = idFinalAbsoluto - idInicial + 1;
        if (rangoFinalAbsoluto > 0) {
          tabla.put(new Integer(rangoFinalAbsoluto), new Integer(idInicial));
        }
      } else { // En la BD todavia no hay ningun rango dado. TABLA VACIA
        // With no rows at all, the whole space 0..999999999 (1000000000 ids) is one free range.
        tabla.put(new Integer(rangoMaximo), new Integer(idInicialAbsoluto));
      }

      return tabla;
    } catch (SQLException aSQLExc) {
      throw new BbvaARQException("ARQ0300550", "03", aSQLExc.getSQLState(), aSQLExc);
    }
  }

  public String getTabla() {
    return tabla;
  }

  /**
   * Funcion para insertar una fila en la tabla de Identificadores
   * @param  Enumeration valores      Contiene los valores en el mismo orden que la insercion
   */
  private int insertar(Connection conexion, Enumeration valores) throws BbvaARQException {

    Statement stm = null;
    int rowCount = 0;
    String insert = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza insertar.");

    // el insert
    /*
    INSERT INTO TABLA ( COLUMNA_DATO1, COLUMNA_DATO2, ..., COLUMNA_DATON )
           VALUES ( VALOR_DATO1, VALOR_DATO2, ..., VALOR_DATON )
    */
    insert = "INSERT INTO ";
    insert += getTabla();
    insert += " ( ";

    // Recorro todas las COLUMNAS y todos los VALORES
    Enumeration columnas = getColumnas().elements();

    /*
    * Iteramos sobre las columnas
    * En update: para cada columna leo el valor
    * En insert: inserto el valor
    */
    while (columnas.hasMoreElements()) {
      insert += columnas.nextElement();
      if (columnas.hasMoreElements()) {
        insert += " , ";
      }
    }

    insert += " ) ";
    insert += "VALUES ( ";

    while (valores.hasMoreElements()) {
      insert += valores.nextElement().toString();
      if (valores.hasMoreElements()) {
        insert += " , ";
      }
    }
    insert += " )";

    try {
      // Creamos el statement
      stm = conexion.createStatement();
    } catch (SQLException aSQLExc) {
      Trace.trace(getClass().getName(), 8, "Error en la creación del STATEMENT en '" + getClass().getName() + ".insertar()'. Error: " + aSQLExc.toString());
      throw new BbvaARQException("ARQ0300005", "03", aSQLExc.getSQLState(), aSQLExc);
    }

    try {
      // Ejecutamos la QUERY
      rowCount = stm.executeUpdate(insert);
    } catch (SQLException aSQLExcII) {
      Trace.trace(getClass().getName(), 8, "Error producido al ejecutar la sentencia de inserción en '" + getClass().getName() + ".insertar()'. Error: " + aSQLExcII.toString());
      throw new BbvaARQException("ARQ0300515", "03", aSQLExcII.getSQLState(), aSQLExcII);
    }

    try {
      conexion.commit();
    } catch (SQLException aSQLExcIII) {
      Trace.trace(getClass().getName(), 8, "Error al realizar COMMIT sobre la conexión en '" + getClass().getName() + ".insertar()'. Error: " + aSQLExcIII.toString());
      throw new BbvaARQException("ARQ0300015", "03", aSQLExcIII.getSQLState(), aSQLExcIII);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin insertar.");

    return rowCount;
  }

  /**
   * Deletes every row whose purge timestamp in column 2 is earlier than the current time, which
   * returns those ids to the free gaps.
   */
  public synchronized void limpiarCaducados() throws BbvaARQException {

    Statement stm = null;
    String strQuery = new String();
    Connection con = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza limpiarCaducados.");

    try {
      con = ConsultaBD.getConexionBBVNet();
      // Borra los rangos cuya fecha de liberacion ya ha pasado
      borrar(con, 2,
             new BbvaTimestamp((new java.util.Date()).getTime()),
             "<");
    } catch (BbvaARQException aBbvaARQExc) {
      Trace.trace(getClass().getName(), 32, "Generador Ids: " + "Problema al limpiar caducados.");
      throw aBbvaARQExc;
    } finally {
      // The connection is closed even when the delete fails. A close failure is reported as
      // ARQ0300530 instead.
      Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin limpiarCaducados.");
      try {
        Trace.trace(getClass().getName(), 32,"", "PersistenciaRangosIds :: LimpiarCaducados :: close");
        con.close();
      } catch (SQLException e) {
        Trace.trace(getClass().getName(), 32, "Generador Ids: " + "Problema al cerrar la conexión.");
        throw new BbvaARQException("ARQ0300530", "03", e.getSQLState(), e);
      }
    }
  }

  /**
   * @param rango Instancia de un RangoIds
   * @throws BbvaARQException Exception dependiendo del nivel.
   */
  public synchronized void llena(RangoIds rango) throws BbvaARQException {
    Connection con = null;
    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza llena.");

    try {
      int idInicial;

      con = ConsultaBD.getConexionBBVNet();

      /* Paso 1: look for the longest block of ids ----------------------------*/
      bloquear(con);
      idInicial = busca(rango.getDefaultSize(), con);

      /* Paso 2: Reservar el rango en el rango -----------------*/
      rango.setIdInicial(idInicial);
      rango.setIdActual(idInicial);
      // The range covers defaultSize ids inclusive. For example, start 300 and size 100 give
      // 300..399.
      rango.setIdFinal( (idInicial + rango.getDefaultSize()) - 1);

      /* Paso 3: Persistir en la tabla -------------------------*/
      persiste(rango, con);

      /* Paso 4: Reservado */
      rango.setReservado(true);
      Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin llena.");
    } catch (BbvaARQException aBbvaARQExc) {
      throw aBbvaARQExc;
    } catch (Exception e) {  // Otras excepciones inesperadas
      Trace.trace(getClass().getName(),
                  32,
                  "Generador Ids: Problema no controlado al llenar el " +
                  "rango. Error: " + e.toString());
      // Unexpected failures are reported as ARQ1505055 without the original cause attached.
      throw new BbvaARQException("ARQ1505055", "00", "00");
    } finally {
      try {
        con.close();
      } catch (SQLException e) {
        Trace.trace(getClass().getName(),
                    32,
                    "Generador Ids: Problema al cerrar la conexión.");
        throw new BbvaARQException("ARQ0300530", "03", e.getSQLState(), e);
      }
    }
  }

  /**
   * En este metodo se guarda el rango a la base de datos.
   *
   * @param rango Rango a persistir.
   * @throws BbvaARQException Si la operacion de persistencia del rango ha
   * provocado una excepcion.
   */
  public synchronized void persiste(RangoIds rango) throws BbvaARQException {
    Connection con = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza persiste.");
    try {

      con = ConsultaBD.getConexionBBVNet();
      persiste(rango, con);
    } catch (BbvaARQException aBbvaARQExc) {
      throw aBbvaARQExc;
    } catch (Exception e) {
      Trace.trace(getClass().getName(), 32, "Generador Ids: Problema no controlado al persistir el rango");
      throw BbvaARQException.tipificarExcepcion("ARQ1505060", e);
    } finally {
      try {
        Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin persiste.");
        con.close();
      } catch (SQLException e) {
        Trace.trace(getClass().getName(), 32, "Generador Ids: Problema al cerrar la conexión.");
        throw new BbvaARQException("ARQ0300530", "03", e.getSQLState(), e);
      }
    }
  }

  /**
   * @param rango Instancia de un RangoIds
   * @param conexion Connection para la conexion.
   * @throws BbvaARQException excepcion producida
   */
  private void persiste(RangoIds rango, Connection conexion) throws
      BbvaARQException {
    // The values follow the column order of columnas: index 0 is the start id, index 1 is the end
    // id or last used id, and index 2 is the timestamp after which the row may be purged.
    Vector valores = new Vector();
    valores.addElement(new Integer(rango.getIdInicial()));

    try {
      // No id has been handed out from this range yet.
      if(rango.getMomentoUltimoIdDado() == null){ // No se ha dado ninguno todavia
        if(rango.isReservado()) {
          // A reserved range that handed out no ids is returned whole by deleting its row, keyed
          // on the start id in column 0.
          borrar(conexion, 0, valores.elementAt(0), "=");
        } else {
          valores.addElement(new Integer(rango.getIdFinal()));
          // A new row expires at now plus periodoVida plus validoDurante.
          valores.addElement(new BbvaTimestamp((new java.util.Date()).getTime() +
                                               rango.getPeriodoVida() +
                                               rango.getValidoDurante()));
          insertar(conexion, valores.elements());
        }
      } else if (rango.isCaducado()) { // Ha caducado el rango
        // A range that expired mid-way is stored as ending at the last id handed out. Ids from
        // idActual onward then show up again as a free gap.
        valores.addElement(new Integer(rango.getIdActual() - 1));
        // The purge time is counted from the moment the last id was handed out, not from now.
        valores.addElement(new BbvaTimestamp(rango.getPeriodoVida() +
                rango.
                getMomentoUltimoIdDado().getTime()));
        // Updates the row whose column 0 equals the start id. actualizar needs at least as many
        // values as there are columns.
        actualizar(conexion, valores, 0);
      } else if (rango.estaAgotado()) { // El rango esta agotado.
        // An exhausted range keeps its full end id.
        valores.addElement(new Integer(rango.getIdFinal()));
        valores.addElement(new BbvaTimestamp(rango.getPeriodoVida() +
                rango.
                getMomentoUltimoIdDado().getTime()));
        actualizar(conexion, valores, 0);
      } else {    // Rango no agotado no caducado. Siempre va a ver ids libres
        valores.addElement(new Integer(rango.getIdActual() - 1));
        valores.addElement(new BbvaTimestamp(rango.getPeriodoVida() +
                rango.
                getMomentoUltimoIdDado().getTime()));
        actualizar(conexion, valores, 0);
      }
    } catch (BbvaARQException aBbvaARQExc) {
      Trace.trace(getClass().getName(), 8, "Error al persisitir el rango. Error: " + aBbvaARQExc.toString());
      throw aBbvaARQExc;
    } catch (Exception e) {
      Trace.trace(getClass().getName(), 8,
                  "Error no controlado al persisitir el rango. Error: " + e.toString());
      throw new BbvaARQException("ARQ0300540", "00", "00", e);
    }
  }

  /**
   * setPeriodoRevision must be called first, because proximaRevision starts as null and Date.after
   * needs a date. A purge runs at most once per periodoRevision.
   */
  public void revisar() throws BbvaARQException{
    Date ahora = new Date();
    if(ahora.after(getProximaRevision())) {
      limpiarCaducados();
      // The next check is scheduled from the time of this check, not from when the purge finished.
      setProximaRevision(new Date(ahora.getTime() + getPeriodoRevision()));
    }
  }



  /**
   * Recuperamos la información en función de un criterio
   * @param Connection conexion
   * @param int columna
   * @param Object valor
   * @param String comparador
   */
  private ResultSet seleccionar(Connection conexion, int columna, Object valor, String comparador) throws BbvaARQException{

    String select = new String();
    ResultSet rs = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza seleccionar.");

    /*
     SELECT * FROM TABLA WHERE NOMBRE_COLUMNA COMPARADOR VALOR
    */
    select += "SELECT * FROM ";
    select += getTabla();
    select += " WHERE ";
    select += getColumna(columna);
    select += " ";
    select += comparador;
    select += " ";
    select += valor.toString();

    try {
      // Creamos el statement
      Statement stm = conexion.createStatement();

      // Realizamos la query
      rs = stm.executeQuery(select);
    } catch (SQLException aSQLExc) {
      throw new BbvaARQException("ARQ0300560", "03", aSQLExc.getSQLState(), aSQLExc);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin seleccionar.");

    return rs;
  }

  /**
   * Funcion para recuperar toda la información de la tabla de Identificadores
   * order indica el indice de la columna por la que se ordena
   * @param Connection conexion
   * @param int columnaOrden
   */
  private ResultSet seleccionarTodo(Connection conexion,
                                   int columnaOrden) throws BbvaARQException {

    Statement stm = null;
    String select = null;
    ResultSet rs = null;

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Comienza seleccionarTodo.");

    /*
       SELECT * FROM TABLA ORDER BY COLUMNA
    */
    select = "SELECT * FROM ";
    select += getTabla();
    select += " ORDER BY ";
    select += getColumna(columnaOrden);
    select += " ; ";

    try {
      // Creamos el STATEMENT
      stm = conexion.createStatement();
    } catch (SQLException aSQLExc) {
      throw new BbvaARQException("ARQ0300005", "03", aSQLExc.getSQLState(), aSQLExc);
    }

    try {
      // Ejecutamos la QUERY
      rs = stm.executeQuery(select);
    } catch (SQLException aSQLExc) {
      throw new BbvaARQException("ARQ0300570", "03", aSQLExc.getSQLState(), aSQLExc);
    }

    Trace.trace(getClass().getName(), 32, "", "PersistenciaRangosIds :: Fin seleccionarTodo.");

    return rs;
  }

  /**
   * The Vector is stored as given, so later changes made by the caller change the column names
   * used in the SQL.
   */
  public synchronized void setColumnas(Vector newColumnas) {
    columnas = newColumnas;
  }

  /**
   * Setting the period also schedules the first purge one period from now.
   */
  public void setPeriodoRevision(long newPeriodoRevision) {
    periodoRevision = newPeriodoRevision;
    setProximaRevision(new Date((new Date()).getTime() + periodoRevision));
  }

  private void setProximaRevision(Date newProximaRevision) {
    proximaRevision = newProximaRevision;
  }

  public synchronized void setTabla(String newTabla) {
    tabla = newTabla;
  }
}
