package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Operación multicanal a ejecutar por la aplicación de gestión del
 * servicio 24 x 7. Esta OM no ejecuta transacción IMS alguna. Cuando se
 * produce el evento que desencadena la ejecución de esta OM, se obtiene
 * la 'KeyedCollectionSalida' devuelta por dicha operación y se extraen
 * los valores necesarios para cambiar el estado de los IMS's mediante
 * invocaciones al Servicio de Gestión 24x7.
 */
public class OMEventoCambioHost extends OperacionMulticanal {
  /**
   * Identificador usado para obtener el nombre del servicio de gestión
   * del 24 x 7 desde la 'KeyedCollectionEntorno'.
   */
  public static final String SERVICIO_GESTION_24X7 = "Info24x7.ServicioGestion24x7";

  /**
   * Identificador de los datos del evento cambio de HOST obtenida en
   * la KeyCollectionEntrada.
   */
  public static final String KCOLL_DATOS = "TxAEATS210Salida-00";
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
  public OMEventoCambioHost() {
  }

  /**
   * Crea una operación con el nombre especificado.
   * @param anOperationName   El nombre de la operación.
   * @throws  IOException
   */
  public OMEventoCambioHost(String anOperationName) throws IOException {
    super(anOperationName);
  }

  /**
   * Crea una operación con el nombre y contexto padre especificados.
   * @param anOperationName     El nombre de la operación.
   * @param aParentContext         El contexto "padre" de este objeto.
   * @throws  IOException
   * @throws  DSEInvalidRequestException  Cuando intenta añadir un objeto
   *         al contexto cuyo elemento padre es un elemento 'Collection'.
   */
  public OMEventoCambioHost(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Crea una operación con el nombre y dirección de su contexto padre.
   * @param anOperationName   El nombre de la operación.
   * @param  aParentContext    La ruta "padre" de la operación.
   * @throws  IOException
   * @throws  DSEObjectNotFoundException
   * @throws  DSEInvalidRequestException  Cuando intenta añadir un objeto
   *         al contexto cuyo elemento padre es un elemento 'Collection'.
   */
  public OMEventoCambioHost(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Ejecuta la OM. Este método es invocado automáticamente al lanzar
   * la OM con el método 'call' de un 'CallController'. En este método
   * se obtienen los datos del evento de cambio de HOST y se cambia el
   * estado del IMS correspondiente. Los errores se registran en la
   * traza sin propagarse.
   */
  public void execute() throws BbvaARQException {
    // No exception ever leaves this method: every failure is traced and swallowed, so the caller
    // cannot tell success from failure.
    ServicioGestion24x7 s24x7 = null;   // Servicio de Gestión 24 x 7.
    String dato = null;                 // Cada dato de la lista.
    KeyedCollection datos = null;       // KCollection con los datos
                                        // del evento.
    EstadoIMS estadoIMS = null;         // Estado del HOST a actualizar.
    // Los datos del host a actualizar inicializados con valores por
    // defecto.
    int canal = 0;
    char ims = ' ';
    int host = 0;
    // A single event means a single update, so the calendars are created once and not reused.
    GregorianCalendar fechaModificacion = new GregorianCalendar();
    GregorianCalendar horaModificacion = new GregorianCalendar();

    try {
      // Obtenemos el nombre del Servicio de Gestión 24x7 de la
      // KeyedCollectionEntorno y solicitamos al Contexto del proceso
      // dicho Servicio.
      dato = SERVICIO_GESTION_24X7;
      // The service name is looked up under a fixed key in the root context, then resolved as a
      // service of this operation's context.
      dato = (String)Context.getRoot().getValueAt(dato);
      s24x7 = (ServicioGestion24x7)getContext().getService(dato);
      // Obtenemos los datos del evento de la KeyedCollectionEntrada.
      dato = KCOLL_DATOS;
      // The event data must come as a KeyedCollection under this key. Any other type goes to the
      // ClassCastException branch.
      datos = (KeyedCollection)getElementAt(dato);
      // Obtenemos cada valor del host a actualizar.
      dato = CANAL;
      // Unlike OMConsultaEstadoIMS, the channel comes from the event rather than a fixed value.
      canal = ((Number)datos.getValueAt(dato)).intValue();
      dato = IMS;
      // An empty COD-IMS string throws StringIndexOutOfBoundsException, which reaches the generic
      // Exception branch.
      ims = ((String)datos.getValueAt(dato)).charAt(0);
      dato = HOST;
      host = ((Number)datos.getValueAt(dato)).intValue();
      // Obtenemos y procesamos la fecha y hora de modificación.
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
      // Registramos que el estado ha sido actualizado correctamente.
      Trace.trace(2, "", this.getClass().getName()+" (execute):: Actaulización de estado IMS realizada correctamente");
    }
    catch (NumberFormatException nFE) {
      Trace.trace(8, "", this.getClass().getName()+" (execute):: Error al convertir a número el campo: "+dato+", Error: "+nFE);
    }
    catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(64, "", this.getClass().getName()+" (execute):: Error al obtener el campo: "+dato+", Error: "+dseONFE);
    }
    catch (ClassCastException ccE) {
      Trace.trace(64, "", this.getClass().getName()+" (execute):: Error al obtener el Servicio de Gestión del 24 x 7, Error: "+ccE);
    }
    catch (Exception e) {
      Trace.trace(8, "", this.getClass().getName()+" (execute):: Error al ejecutar la OM, Error: "+e);
    }
  }
}
