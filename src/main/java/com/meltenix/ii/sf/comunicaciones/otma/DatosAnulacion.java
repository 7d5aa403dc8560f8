package com.meltenix.ii.sf.comunicaciones.otma;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.modelo.ConsultaBDMultiple;
import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.naming.NamingException;

/**
 * Esta clase contiene los atributos y  operaciones de consulta, y
 * contenci&oacute;n de datos para almacenar  los datos relativos a
 * los  operaciones  de  anulaciones  que se  extraen  de la  tabla
 * <b>TTLTRANP</b>.
 */
public class DatosAnulacion {


  private static final String TABLA_ANULACIONES = "TLTR.TTLTRANP";
  private static final String ID_ANULACION      = "COD_IDENANUL";
  private static final String ID_TX_ANULACION   = "DES_TRANULAD";
  private static final String ID_TX_ANULADA     = "DES_TANULADA";
  private static final String TIMESTAMP         = "TIM_CREACION";
  private static final String MENSAJE_ANULACION = "DES_MENANULA";
  private static final String MENSAJE_ERROR     = "DES_ERRORPRO";
  private static final String USUARIO_MODIFIC   = "AUD_USUARIO";
  private static final String FECHA_MODIFIC     = "AUD_FMODIFIC";
  
  /**
   * The column order here fixes the getString and getTimestamp indexes 1 to 5 read in recuperar.
   * Reordering the columns means reordering those reads.
   */
  private static final String SELECT = 
    "SELECT "+ID_TX_ANULACION+" , DES_TANULADA , TIM_CREACION , DES_MENANULA , DES_ERRORPRO " +
    "FROM "+TABLA_ANULACIONES+" " +
    "WHERE "+ID_TX_ANULACION+" = ";
    
  private static final String DELETE = 
    "DELETE FROM "+TABLA_ANULACIONES+" " +
    "WHERE "+ID_ANULACION+" = ";
    
  /**
   * The eight placeholders are bound by position in insertar, with id first and the audit date
   * last. The column list and the setters must stay in the same order.
   */
  private static final String INSERT = 
    "INSERT INTO "+TABLA_ANULACIONES+
    " ( "+ID_ANULACION+" , "+ID_TX_ANULACION+
    " , "    +ID_TX_ANULADA+" , "+TIMESTAMP+
    " , "    +MENSAJE_ANULACION+" , "+MENSAJE_ERROR+
    " , "    +USUARIO_MODIFIC+" , "+FECHA_MODIFIC+
    " ) "+
    "VALUES ( ? , ? , ? , ? , ? , ? , ? , ? )";

  /**
   * Only the error message and the audit columns change. The transaction ids, timestamp and
   * message keep their inserted values.
   */
  private static final String UPDATE = 
    "UPDATE "+TABLA_ANULACIONES+" "+
    "SET "+MENSAJE_ERROR+" = ?"+
    " , "    +USUARIO_MODIFIC+" = ?"+
    " , "    +FECHA_MODIFIC+" = ? "+
    "WHERE "+ID_ANULACION+" = ? ";
    
  /**
   * An id of 0 means unset. recuperar rejects it, and insertar and eliminar send it as-is.
   */
  private long   id             = 0;
  private String idTxAnulacion  = null;
  private String idTxAnulada    = null;
  private Date   timestamp      = null;
  /**
   * The message starts as an empty string, so insertar and actualizar write "" rather than null
   * unless a value was set.
   */
  private String mensajeError   = "";
  private String mensajeAnulacion  = null;
  

  
  /**
   * Actualiza el registro en la BD. Busca por el identificador
   * (ID_ANULACION) y actualiza la columna de mensaje de error.
   * 
   * @exception BbvaARQException  Cuando no se consigue
  * hacer la persistencia de los datos. 
   */
  public void actualizar() throws BbvaARQException {
    
    Connection con = null;
    PreparedStatement pS = null;
    int resultado=0;
    
    // Obtener la conexión
    try {
      try {
        try
        {
			// Each operation first asks for the pooled connection. On any exception it falls back
			// to a direct connection via ConsultaBDMultiple. A NamingException from the fallback
			// reaches the ARQ1507000 handler.
			con = ConsultaBD.getConexion("GlobalComunHost");        
        }
        catch( Exception e ){
        	con = ConsultaBDMultiple.getConexion( "BTLNENT1", "bdnt", "<DB_PASSWORD>" );
        }
          pS = con.prepareStatement( UPDATE );
        pS.setString(1,getMensajeError());
		// The audit user is the JVM's user.name system property, or "NINGUNO" when that property
		// is absent.
		pS.setString(2, System.getProperties().getProperty("user.name", "NINGUNO"));
        // The audit column gets the current time as a java.sql.Date, that is, a SQL DATE value.
        pS.setDate  (3, new java.sql.Date( new Date().getTime() ));
        pS.setLong  (4,getId());
    
        // Ejecutar la actualización
        resultado = pS.executeUpdate();
          
        // Cerrar el Statement
        pS.close();
        
        // Comprobar el resultado de la actualización.
        if( resultado == 0 ) {
          Trace.trace(getClass().getName(),8,getClass().getName() + "(actualizar) :: " + "Error al actualizar la tabla. No se ha actualizado ningún registro.");
          BbvaARQException aBbvaARQExc = new BbvaARQException( "ARQ1500025" , "00", "00" );
		  aBbvaARQExc.setCodigo("0209");
		  throw aBbvaARQExc;
        }
        
        // Ejecutamos un commit
        con.commit();
        
      } 
      catch(SQLException aSQLEXC) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(actualizar) :: " + "Error al actualizar en la tabla: " + aSQLEXC.toString());
        BbvaARQException aBbvaARQExc = new BbvaARQException( "ARQ0300030" , "03" , aSQLEXC.getSQLState() , aSQLEXC );
		aBbvaARQExc.setCodigo("0209");
		throw aBbvaARQExc;
        
      }
      catch(NamingException nE) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(actualizar) :: " + "Error al localizar el Pool en el servicio de nombres: " + nE.toString() );
        throw new BbvaARQException("ARQ1507000", "00", "00", nE);
        
      }
    } finally {
      // The connection is closed on every exit path. An SQLException while closing replaces any
      // exception already propagating from the try block.
      try {
        if (con != null && !con.isClosed()) con.close();
      } catch (SQLException sqlE) {
    	throw new BbvaARQException("ARQ0300050", "03", sqlE.getSQLState(), sqlE);
      }    	
     }
  }
  
  /**
   * Borrado del registro en la BD. 
   * 
   * @exception BbvaARQException  Cuando no se consigue
  * hacer la persistencia de los datos. 
   */
  public void eliminar() throws BbvaARQException {
        
    Connection con = null;
    Statement stm  = null;
    String sentencia = null;
    int resultado=0;
    
    // Obtener la conexión
    try {
      try {
      	try
      	{
			con = ConsultaBD.getConexion("GlobalComunHost");        
      	}
      	catch( Exception e ){
      		con = ConsultaBDMultiple.getConexion( "BTLNENT1", "bdnt", "<DB_PASSWORD>" );
      	}
        // The numeric id is appended without quotes, for example "DELETE FROM TLTR.TTLTRANP WHERE
        // COD_IDENANUL = 42".
        sentencia = new StringBuffer( DELETE ).append(getId() ).toString( );
        stm = con.createStatement( );
        
        // Ejecutar el borrado
        resultado = stm.executeUpdate( sentencia );
          
        // Comprobar el resultado del borrado.
        if( resultado == 0 ) {
          Trace.trace(getClass().getName(),8,getClass().getName() + "(eliminar) :: " + "Error al eliminar la anulación de la tabla.");
          BbvaARQException aBbvaARQExc = new BbvaARQException( "ARQ0300040" , "00", "00" );
		  aBbvaARQExc.setCodigo("0209");
		  throw aBbvaARQExc;
        }
        
        // Ejecutamos un commit
        con.commit();
        
      } catch(SQLException aSQLExc) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(eliminar) :: " + "Error al eliminar la anulación de la tabla: " + aSQLExc.toString());
        BbvaARQException aBbvaARQExc = new BbvaARQException( "ARQ0300040" , "03", aSQLExc.getSQLState(), aSQLExc );
		aBbvaARQExc.setCodigo("0209");
		throw aBbvaARQExc;
        
      } catch(NamingException nE) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(eliminar) :: " + "Error al localizar el Pool en el servicio de nombres: " + nE.toString() );
        throw new BbvaARQException("ARQ1507000", "00", "00", nE);
        
      }
      
    } finally {
      // Cerrar el Statement
      try {
        // The statement is closed before the connection. A failure here throws ARQ0300045, so the
        // connection close below is skipped.
        if (stm != null) stm.close();
      } catch (SQLException e1) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(eliminar) :: " + "Error al cerrar el Statement: " + e1.toString() );
        throw new BbvaARQException("ARQ0300045", "03", e1.getSQLState(), e1);
      }
      try {
        if (con != null && !con.isClosed()) con.close();
      } catch (SQLException sqlE) {
        throw new BbvaARQException("ARQ0300050", "03", sqlE.getSQLState(), sqlE);
      }
     }
  }
  
  /**
   * Obtiene el id.
   *
   * @return El valor del ID.
   */
  public long getId() {
    return id;
  }

  /**
   * Obtiene el idTxAnulacion.
   *
   * @return El Id de la Tx de Anulación.
   */
  public String getIdTxAnulacion() {
    return idTxAnulacion;
  }

  /**
   * Obtiene el idTxAnulada.
   *
   * @return El Id de la Tx Anulada.
   */
  public String getIdTxAnulada() {
    return idTxAnulada;
  }

  /**
   * Obtiene el mensajeAnulaci\u00f3n.
   *
   * @return Mensaje de Anulación.
   */
  public String getMensajeAnulacion() {
    return mensajeAnulacion;
  }

  /**
   * Obtiene el mensajeError.
   *
   * @return Mensaje que describe un error.
   */
  public String getMensajeError() {
    return mensajeError;
  }

  /**
   * Obtiene el timestamp.
   *
   * @return El timestamp de la Tx de Anulación.
   */
  public Date getTimestamp() {
    return timestamp;
  }

  /**
   * Operación que inserta un nuevo registro en la B.D con los datos
   * de la anulación extraídos del mensaje.
   *
   * @throws BbvaARQException Cuando no puede
   * persistir los datos en la B.D.
   */
  public void insertar() throws BbvaARQException {
    
    Connection con=null;
    PreparedStatement pS=null;
    int resultado = 0;
    
    try {
      // Obtenemos la conexión
      try
      {
		con = ConsultaBD.getConexion("GlobalComunHost");        
      }
      catch( Exception e ){
      	con = ConsultaBDMultiple.getConexion( "BTLNENT1", "bdnt", "<DB_PASSWORD>" );
      }
      pS = con.prepareStatement(INSERT);
    
      pS.setLong(1,getId());
      pS.setString(2,getIdTxAnulacion());
      pS.setString(3,getIdTxAnulada());
      // The timestamp must be set before insertar. If it is null, this line throws a
      // NullPointerException, which no handler here turns into a BbvaARQException.
      pS.setTimestamp(4,new Timestamp(getTimestamp().getTime()));
      // The message is written as a byte array, and recuperar converts it back with
      // Util.convertirByteArrayAString. Both sides must use the matching pair of Util methods.
      pS.setBytes(5,Util.convertirStringAByteArray(getMensajeAnulacion()));
      pS.setString(6,getMensajeError());
      pS.setString(7, System.getProperties().getProperty("user.name", "NINGUNO"));
      pS.setDate  (8, new java.sql.Date( new Date().getTime() ));
    
      // Ejecutamos la inserción
      resultado = pS.executeUpdate();
          
      // Cerramos el Statement
      pS.close();
        
      // Ejecutamos un commit
      con.commit();
        
    } catch(SQLException aSQLExc) {
      Trace.trace(getClass().getName(),8,getClass().getName() + "(insertar) :: " + "Error al insertar en la tabla: " + aSQLExc.toString());
      BbvaARQException aBbvaARQExc = new BbvaARQException( "ARQ0300035" , "03", aSQLExc.getSQLState(), aSQLExc );
      aBbvaARQExc.setCodigo("0209");
	  throw aBbvaARQExc;
	  
    } catch(NamingException nE) {
      Trace.trace(getClass().getName(),8,getClass().getName() + "(insertar) :: " + "Error al localizar el Pool en el servicio de nombres: " + nE.toString() );
      throw new BbvaARQException("ARQ1507000", "00", "00", nE);
      
    } finally {
      try {
        if (con != null && !con.isClosed()) con.close();
      } catch (SQLException sqlE) {
        throw new BbvaARQException("ARQ0300050", "03", sqlE.getSQLState(), sqlE);
      }
    }
  }

  /**
   * Operación de recuperación de datos de la B.D. Lo hace en base al
   * id de la unidad de transacción que se quiere recuperar.
   *
   * @throws BbvaARQException Cuando no hay id o no se pueden
   * leer los datos de la B.D.
   */
  public void recuperar() throws BbvaARQException {
    
    Connection con=null;
    Statement stm = null;
    String sentencia = null;
    ResultSet rS = null;
    
    // An id of 0 is the field's default and is taken to mean "not set", so the lookup is refused
    // before any connection is opened.
    if (getId() == 0) {
      throw new BbvaARQException("ARQ1506050","00","00");
      
    }
    
    // Obtenemos la conexión
    try {
      try {
      try
      {
		con = ConsultaBD.getConexion("GlobalComunHost");        
      }
      catch( Exception e ){
      	con = ConsultaBDMultiple.getConexion( "BTLNENT1", "bdnt", "<DB_PASSWORD>" );
      }     
      // The id is wrapped in quotes and compared as text against DES_TRANULAD. For example, id 42
      // gives "... WHERE DES_TRANULAD = '42'".
      sentencia = new StringBuffer( SELECT ).append("'").append(getId()).append("'").toString();
      stm = con.createStatement();
        
      // Ejecutamos la consulta
      rS = stm.executeQuery( sentencia );
      rS.next();
      setIdTxAnulacion(rS.getString(1));
      setIdTxAnulada(rS.getString(2));
      // This copies the SQL timestamp into a plain java.util.Date, keeping milliseconds, so that
      // getTimestamp returns the same type insertar later reads.
      setTimestamp(new Date(rS.getTimestamp(3).getTime()));
      // This reverses the byte conversion done in insertar. The message column is stored as bytes,
      // not as a string.
      setMensajeAnulacion(Util.convertirByteArrayAString(rS.getBytes(4)));
      setMensajeError(rS.getString(5));
         
      } catch(SQLException aSQLExc) {
        throw new BbvaARQException( "ARQ0300060" , "03", aSQLExc.getSQLState(), aSQLExc );
        
      } catch(NamingException nE) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(recuperar) :: " + "Error al localizar el Pool en el servicio de nombres: " + nE.toString() );
        throw new BbvaARQException("ARQ1507000", "00", "00", nE);
        
      }
    } finally {
      // Cerrar el Statement
      try {
        // As in eliminar, a failure closing the statement throws before the connection close is
        // reached.
        if (stm != null) stm.close();
      } catch (SQLException e) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(recuperar) :: " + "Error al cerrar el Statement: " + e.toString() );
        throw new BbvaARQException("ARQ0300045", "03", e.getSQLState(), e);
      }
      try {
        if (con != null && !con.isClosed()) con.close();
      } catch (SQLException sqlE) {
        Trace.trace(getClass().getName(),8,getClass().getName() + "(recuperar) :: " + "Error al cerrar la conexión con la BD: " + sqlE.toString() );
		throw new BbvaARQException("ARQ0300050", "03", sqlE.getSQLState(), sqlE);
      }
     }
    
  }
  
  /**
   * Modifica el ID.
   *
   * @param newId El valor a asignar como primary key del registro.
   */
  public void setId(long newId) {
    id = newId;
  }
  
  /**
   * Modifica el idTxAnulacion.
   *
   * @param newIdTxAnulacion
   */
  public void setIdTxAnulacion(String newIdTxAnulacion) {
    idTxAnulacion = newIdTxAnulacion;
  }

  /**
   * Modifica el idTxAnulada.
   *
   * @param newIdTxAnulada
   */
  public void setIdTxAnulada(String newIdTxAnulada) {
    idTxAnulada = newIdTxAnulada;
  }

  /**
   * Modifica el mensajeAnulaci\u00f3n.
   *
   * @param newMensajeAnulacion
   */
  public void setMensajeAnulacion(String newMensajeAnulacion) {
    mensajeAnulacion = newMensajeAnulacion;
  }

  /**
   * Modifica el mensajeError.
   *
   * @param newMensajeError
   */
  public void setMensajeError(String newMensajeError) {
    mensajeError = newMensajeError;
  }

  /**
   * Modifica el timestamp.
   *
   * @param newTimestamp
   */
  public void setTimestamp(Date newTimestamp) {
    timestamp = newTimestamp;
  }

  /**
   * Obtiene una cadena que representa el objeto.
   *
   * @return  Cadena que representa al objeto.
   */
  public String toString() {
    // mensajeAnulacion is left out of this text, and null fields print as "null".
    StringBuffer sB = new StringBuffer(100);
    sB.append("Id: ").append(getId());
    sB.append(", IdTxAnulacion: ").append(getIdTxAnulacion());
    sB.append(", IdTxAnulada: ").append(getIdTxAnulada());
    sB.append(", MensajeError: ").append(mensajeError);
    sB.append(", TimeStamp: ").append(getTimestamp());
    return sB.toString();
  }
  
}
