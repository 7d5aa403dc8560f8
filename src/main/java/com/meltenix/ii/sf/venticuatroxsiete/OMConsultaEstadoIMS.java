package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Operación multicanal a ejecutar por la aplicación de gestión del
 * servicio 24 x 7. Esta OM ejecuta una transacción IMS1 u otra IMS3.
 * A continuación debe obtener de la 'KeyedCollectionSalida' devuelta
 * por la transacción los valores necesarios para cambiar el estado de
 * los IMS's mediante invocaciones al Servicio de Gestión 24x7.
 */
public class OMConsultaEstadoIMS extends OperacionMulticanal {
  /**
   * Identificador de la transacción IMS1 a usar por defecto.
   */
  protected static final String TX_IMS1_1 = "IdTxIMS1-1";
  /**
   * Identificador de la transacción IMS1 a usar cuando la por defecto
   * falle.
   */
  protected static final String TX_IMS1_2 = "IdTxIMS1-2";
  /**
   * Identificador de la transacción IMS3 a usar por defecto.
   */
  protected static final String TX_IMS3_1 = "IdTxIMS3-1";
  /**
   * Identificador de la transacción IMS3 a usar cuando la por defecto
   * falle.
   */
  protected static final String TX_IMS3_2 = "IdTxIMS3-2";
  /**
   * Identificador usado para obtener el nombre del servicio de gestión
   * del 24 x 7 desde la 'KeyedCollectionEntorno'.
   */
  public static final String SERVICIO_GESTION_24X7 = "Info24x7.ServicioGestion24x7";
  /**
   * Identificador de la lista de IMS's obtenida en la IMS1 o IMS3.
   */
  public static final String LISTA_IMSES = "Salida.ListaTABLA-SESIONES";
  /**
   * Identificador alternativo del código de canal.
   */
  public static final String CANAL = "COD-CANAL";
  /**
   * Identificador alternativo del código IMS del HOST.
   */
  public static final String IMS = "COD-IMS";
  /**
   * Identificador alternativo del código del HOST.
   */
  public static final String HOST = "COD-SESION";
  /**
   * Identificador alternativo de la fecha de última modificación.
   */
  public static final String FECHA = "FEC-SESION";
  /**
   * Identificador alternativo de la hora de última modificación.
   */
  public static final String HORA = "HOR-SESION";

  /**
   * Constructor vacío.
   */
  public OMConsultaEstadoIMS() {
  }

  /**
   * Crea una operación con el nombre especificado.
   * @param anOperationName El nombre de la operación.
   * @throws IOException
   */
  public OMConsultaEstadoIMS(String anOperationName) throws IOException {
    super(anOperationName);
  }

  /**
   * Crea una operación con el nombre y contexto padre especificados.
   * @param anOperationName     El nombre de la operación.
   * @param aParentContext         El contexto "padre" de este objeto.
   * @throws IOException
   * @throws DSEInvalidRequestException
   */
  public OMConsultaEstadoIMS(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Crea una operación con el nombre y dirección de su contexto padre.
   * @param anOperationName   El nombre de la operación.
   * @param  aParentContext    La ruta "padre" de la operación.
   * @throws  IOException
   * @throws  DSEObjectNotFoundException
   * @throws  DSEInvalidRequestException
   */
  public OMConsultaEstadoIMS(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Cambia el estado de los IMS obtenidos como resultado de la
   * ejecución de la transacción correspondiente. Esto lo realiza
   * invocando el método adecuado del Servicio 24 x 7.
   * @throws BbvaException  Si se produce algún error durante la
   *        actualización del estado.
   */
  protected void actualizarEstados() throws BbvaException {
    ServicioGestion24x7 s24x7 = null;   // Servicio de Gestión 24 x 7.
    Vector listaIMSes = null;           // Lista de IMS's a modificar.
    KeyedCollection datos = null;       // Datos del HOST a actualizar.
    String dato = null;                 // Cada dato de la lista.
    EstadoIMS estadoIMS = null;         // Estado del HOST a actualizar.
    // Los datos del host a actualizar inicializados con valores por
    // defecto.
    int canal = 4;
    char ims = ' ';
    int host = 0;
    GregorianCalendar fechaModificacion = null;
    GregorianCalendar horaModificacion = null;
    
    try {
      // Obtenemos el nombre del Servicio de Gestión 24x7 de la
      // KeyedCollectionEntorno y solicitamos al Contexto del proceso
      // dicho Servicio.
      dato = SERVICIO_GESTION_24X7;
      // Two lookups: the root context maps the fixed key to a service name, and that name is then
      // resolved as a service in this operation's own context. A missing key ends up in the
      // DSEObjectNotFoundException branch. A service of another type ends up in the
      // ClassCastException branch.
      dato = (String)Context.getRoot().getValueAt(dato);
      s24x7 = (ServicioGestion24x7)getContext().getService(dato);
      // Obtenemos la lista de IMS's de la KeyedCollectionEntrada.
      dato = LISTA_IMSES;
      // The session list is read from this operation's context, where the transaction run by
      // execute leaves its output. An empty list updates nothing but still logs success.
      listaIMSes = ((IndexedCollection)getElementAt(dato)).getElements();
      // Obtenemos los datos de la lista de IMS's a actualizar y los
      // vamos actualizando.
      for (int i=0; i<listaIMSes.size(); i++) {
        datos = (KeyedCollection)listaIMSes.elementAt(i);
        // Obtenemos cada valor.
        dato = IMS;
        // Only the first character of COD-IMS is kept. An empty string throws
        // StringIndexOutOfBoundsException, which reaches the Throwable branch (ARQ1300000).
        ims = ((String)datos.getValueAt(dato)).charAt(0);
        dato = HOST;
        // A COD-SESION value that is not a Number throws ClassCastException. That goes to the
        // branch whose message names the 24x7 service, code ARQ1301100.
        host = ((Number)datos.getValueAt(dato)).intValue();
        // Obtenemos y procesamos la fecha y hora de modificación.
        fechaModificacion = new GregorianCalendar();
        horaModificacion = new GregorianCalendar();
        dato = FECHA;
        fechaModificacion.setTime((Date)datos.getValueAt(dato));
        dato = HORA;
        horaModificacion.setTime((Date)datos.getValueAt(dato));
        // Ahora agregamos la hora a la fecha.
        fechaModificacion.set(Calendar.HOUR_OF_DAY, horaModificacion.get(Calendar.HOUR_OF_DAY));
        fechaModificacion.set(Calendar.MINUTE, horaModificacion.get(Calendar.MINUTE));
        fechaModificacion.set(Calendar.SECOND, horaModificacion.get(Calendar.SECOND));
        // Creamos el objeto que encapsula el estado del HOST a
        // actualizar.
        estadoIMS = new EstadoIMS(canal, ims, "", host, fechaModificacion);
        // Actualizamos el estado del host.
        s24x7.cambioEstadoIMS(estadoIMS);
      }
      // Registramos que el estado ha sido actualizado correctamente.
      Trace.trace(2, "", this.getClass().getName()+" (actualizarEstados) :: Estado de los IMS's actualizado correctamente.");
    }
    catch (NumberFormatException nFE) {
      Trace.trace(8, "", this.getClass().getName()+" (actualizarEstados) :: Error al convertir a número el campo: '"+dato+"'. Error: "+nFE.toString());
      throw new BbvaARQException("ARQ1301000",
                                 "00",
                                 "00",
                                 nFE);
    }
    catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(64, "", this.getClass().getName()+" (actualizarEstados) :: Error al obtener el campo: '"+dato+"'. Error: "+dseONFE.toString());
      throw new BbvaARQException("ARQ0406000",
                                 "04",
                                 "01",
                                 dseONFE);
    }
    catch (ClassCastException ccE) {
      Trace.trace(64, "", this.getClass().getName()+" (actualizarEstados) :: Error al obtener el Servicio de Gestión del 24 x 7. Error: "+ccE.toString());
      throw new BbvaARQException("ARQ1301100",
                                 "00",
                                 "00",
                                 ccE);
    }
    catch (Throwable t) {
      Trace.trace(8, "", this.getClass().getName()+" (actualizarEstados) :: Error al ejecutar la OM. Error: "+t.toString());
      throw new BbvaARQException("ARQ1300000",
                                 "00",
                                 "00",
                                 t);
    }
  }

  /**
   * Ejecuta la OM. Este método es invocado automáticamente al lanzar
   * la OM con el método 'call' de un 'CallController'. En este método
   * se intenta ejecutar, por orden, la transacción IMS1 por defecto,
   * la IMS1 secundaria, la IMS3 por defecto y la IMS3 secundaria,
   * pasando a la siguiente sólo cuando la anterior falla. A
   * continuación se invoca al método protegido 'actualizarEstados'.
   * @throws BbvaException  Si se produce algún error durante la
   *        ejecución.
   */
  public void execute() throws BbvaException {
    Context c = null;                 // Contexto de ejecución.
    String elemento = null;           // Cada elemento a obtener de la
                                      // Collection.
    
    try {
      // Fallback chain: each attempt points "IdTx" at the next configured transaction id. A later
      // attempt runs only when the previous one throws BbvaException.
      try {
        // Ejecutamos la transacción IMS1 por defecto.
        elemento = TX_IMS1_1;
        // If the id key is missing, a DSE exception is thrown here. It is not a BbvaException, so
        // it skips the remaining fallbacks and reaches the outer DSEException branch.
        setValueAt("IdTx", getValueAt(elemento));
        executeTx();
      }
      catch (BbvaException bbvaE1) {
        Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al ejecutar la transacción \""+elemento+"\". Error: "+bbvaE1.toString());
        try {
          // Ejecutamos la transacción IMS1 secundaria por defecto.
          elemento = TX_IMS1_2;
          setValueAt("IdTx", getValueAt(elemento));
          executeTx();
        }
        catch (BbvaException bbvaE2) {
          Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al ejecutar la transacción \""+elemento+"\". Error: "+bbvaE2.toString());
          try {
            // Ejecutamos la transacción IMS3 por defecto.
            elemento = TX_IMS3_1;
            setValueAt("IdTx", getValueAt(elemento));
            executeTx();
          }
          catch (BbvaException bbvaE3) {
            Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al ejecutar la transacción \""+elemento+"\". error: "+bbvaE3.toString());
            try {
              // Ejecutamos la transacción IMS3 secundaria por defecto.
              elemento = TX_IMS3_2;
              setValueAt("IdTx", getValueAt(elemento));
              executeTx();
            }
            catch (BbvaException bbvaE4) {
              // When all four transactions fail, the failure is only traced. actualizarEstados
              // still runs on whatever output the context holds.
              Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al ejecutar la transacción \""+elemento+"\". Error: "+bbvaE4.toString());
            }
          }
        }
      }
      // Llamamos finalmente al método protegido encargado de actualizar
      // el estado de los HOST's de la lista.
      actualizarEstados();
    }
    catch (DSEException dseE) {
      Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al preparar la transacción \""+elemento+"\". Error: "+dseE.toString());
      // elemento still holds the last transaction key tried, so the log names the step that was
      // being prepared.
      throw BbvaARQException.tipificarExcepcion("ARQ0400600", dseE);
      
    }
    catch (Throwable t) {
      Trace.trace(8, "", this.getClass().getName()+" (execute) :: Error al ejecutar la OM. Error: "+t.toString());
      throw new BbvaARQException("ARQ1500000",
                                 "00",
                                 "00",
                                 t);
    }
  }
}
