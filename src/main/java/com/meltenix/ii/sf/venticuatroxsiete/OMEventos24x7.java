package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Vector;

/**
 * Operación multicanal a ejecutar por la aplicación de gestión del
 * servicio 24 x 7. Esta OM no ejecuta transacción IMS alguna. Cuando
 * se produce el evento que desencadena la ejecución de esta OM, se
 * obtiene la 'KeyedCollectionSalida' devuelta por dicha operación y
 * se extraen los valores necesarios para cambiar el estado de los
 * canales mediante invocaciones al Servicio de Gestión 24x7.
 */
public class OMEventos24x7 extends OperacionMulticanal {
  /**
   * Identificador usado para obtener el nombre del servicio de gestión
   * del 24 x 7 desde la 'KeyedCollectionEntorno'.
   */
  public static final String SERVICIO_GESTION_24X7 = "Info24x7.ServicioGestion24x7";

  /**
   * Identificador de los datos del evento 24 x 7 obtenida en la
   * KeyCollectionEntrada.
   */
  public static final String KCOLL_DATOS = "TxAEATS200Salida-01";
  /**
   * Identificador alternativo del estado.
   */
  public static final String ESTADO = "XTI-ESTADO";
  /**
   * Identificador alternativo del canal.
   */
  public static final String CANAL = "COD-CANAL";
  /**
   * Identificador de la lista de medios alternativo.
   */
  public static final String MEDIOS = "ListaTABLA-MEDIOS";
  /**
   * Identificador alternativo de cada medio de la lista.
   */
  public static final String MEDIO = "COD-MEDIO";
  /**
   * Identificador de la lista de procesos alternativo.
   */
  public static final String FLUJOS = "ListaTABLA-FLUJOS";
  /**
   * Identificador alternativo de cada proceso de la lista.
   */
  public static final String PROCESO = "COD-FLUJO";

  /**
   * Constructor vacío.
   */
  public OMEventos24x7() {
  }

  /**
   * Crea una operación con el nombre especificado.
   * @param anOperationName   El nombre de la operación.
   * @throws  IOException
   */
  public OMEventos24x7(String anOperationName) throws IOException {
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
  public OMEventos24x7(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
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
  public OMEventos24x7(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Actualiza el estado de una lista de medios. Esto lo realiza
   * invocando el método adecuado del Servicio 24 x 7.
   * @param  servicio  El servicio del 24x7 para actualizar los estados.
   * @param  estado    El nuevo estado de la lista de medios.
   * @param  canal     El código del canal donde actualizar.
   * @param  medios    La lista de medios.
   */
  protected void actualizarMedios(ServicioGestion24x7 servicio, int estado, int canal, IndexedCollection medios) {
    // Builds one batch and sends it to the service in a single call, even when it is empty.
    MedioCanal medioCanal = null;
    Vector mediosCanales = null;
    int medio = 0;

    // The DSE Vector is stored in a java.util.Vector variable, so it must be a subclass of it. Its
    // initial capacity is the number of entries.
    mediosCanales = new com.ibm.dse.base.Vector(medios.size());
    for (int i=0; i<medios.size(); i++) {
      try {
        // An entry without COD-MEDIO is traced and left out while the rest are still processed. A
        // non-Number value or a non-KeyedCollection entry throws ClassCastException, which is not
        // caught here and propagates to execute.
        medio = ((Number)((KeyedCollection)medios.getElementAt(i)).getValueAt(MEDIO)).intValue();
        medioCanal = new MedioCanal(canal, medio);
        medioCanal.setEstado(estado);
        mediosCanales.addElement(medioCanal);
      }
      catch (DSEObjectNotFoundException dseONFE) {
        Trace.trace(8, "", this.getClass().getName()+"(actualizarMedios) :: Error al procesar la lista de medios: "+medios+". Error: "+dseONFE.toString());
      }
    }
    try {
      servicio.cambioEstadoMedioCanal(mediosCanales);
    }
    catch (BbvaException bbvaE) {
      // medioCanal is the last object built, or null if none was built, so this message does not
      // identify which item the service rejected.
      Trace.trace(8, "", this.getClass().getName()+"(actualizarMedios) :: Error al actualizar el estado del medio/canal: "+medioCanal+". Error: "+bbvaE.toString());
    }
  }

  /**
   * Actualiza el estado de una lista de procesos. Esto lo realiza
   * invocando el método adecuado del Servicio 24 x 7.
   * @param  servicio  El servicio del 24x7 para actualizar los estados.
   * @param  estado    El nuevo estado de la lista de procesos.
   * @param  procesos  La lista de procesos.
   */
  protected void actualizarProcesos(ServicioGestion24x7 servicio, int estado, IndexedCollection procesos) {
    Proceso proceso = null;
    Vector listaProcesos = null;
    int procesoI = 0;

    // Built with the same rules as actualizarMedios: entries missing COD-FLUJO are skipped, and
    // one service call is made for the whole list.
    listaProcesos = new Vector(procesos.size());
    for (int i=0; i<procesos.size(); i++) {
      try {
        procesoI = ((Number)((KeyedCollection)procesos.getElementAt(i)).getValueAt(PROCESO)).intValue();
        // The COD-FLUJO value is passed as the host code of the Proceso, with an empty application
        // code. The state set on the next line replaces the constructor's ACTIVO default.
        proceso = new Proceso(procesoI, "");
        proceso.setEstado(estado);
        listaProcesos.addElement(proceso);
      }
      catch (DSEObjectNotFoundException dseONFE) {
        Trace.trace(8, "", this.getClass().getName()+"(actualizarProcesos) :: Error al tratar la lista de procesos: "+procesos+". Error: "+dseONFE.toString());
      }
    }
    try {
      servicio.cambioEstadoProceso(listaProcesos);
    }
    catch (BbvaException bbvaE) {
      Trace.trace(8, "", this.getClass().getName()+"(actualizarProcesos) :: Error al actualizar el proceso: "+proceso+". Error: "+bbvaE.toString());
    }
  }

  /**
   * Ejecuta la OM. Este método es invocado automáticamente al lanzar
   * la OM con el método 'call' de un 'CallController'. En este método
   * se obtienen los datos del evento 24 x 7 y se cambia el estado de
   * todos los medios o procesos reseñados en él. Los errores se
   * registran en la traza sin propagarse.
   */
  public void execute() throws BbvaARQException {
    ServicioGestion24x7 s24x7 = null;   // Servicio de Gestión 24 x 7.
    String dato = null;                 // Cada dato de la lista.
    char estado = ' ';                  // Estado del canal a
                                        // actualizar.
    int estadoInt = 0;                  // Estado del canal a
                                        // actualizar, en formato
                                        // 'int'.
    int canal = 0;                      // El canal del medio/canal.
    KeyedCollection datos = null;       // KCollection con los datos
                                        // del evento 24 x 7.
    // Las siguientes IndexedCollection's contendrán las listas de
    // medios o procesos que reseña el evento 24x7.
    IndexedCollection medios = null;
    IndexedCollection procesos = null;

    try {
      // Obtenemos el nombre del Servicio de Gestión 24x7 de la
      // KeyedCollectionEntorno y solicitamos al Contexto del proceso
      // dicho Servicio.
      dato = SERVICIO_GESTION_24X7;
      dato = (String)Context.getRoot().getValueAt(dato);
      s24x7 = (ServicioGestion24x7)getContext().getService(dato);
      // Obtenemos los datos del evento de la KeyedCollectionEntrada.
      dato = KCOLL_DATOS;
      datos = (KeyedCollection)getElementAt(dato);
      // Obtenemos los datos del evento 24x7 y los vamos procesando.
      // Obtenemos el estado del evento.
      dato = ESTADO;
      // An empty XTI-ESTADO string throws StringIndexOutOfBoundsException, which is caught by the
      // generic Exception branch.
      estado = ((String)datos.getValueAt(dato)).charAt(0);
      // Obtenemos las posibles listas de medios y procesos.
      dato = MEDIOS;
      // Both list keys must exist in the event, even when only one is filled. A missing one throws
      // and ends the operation in the DSEObjectNotFoundException branch.
      medios = (IndexedCollection)datos.getElementAt(dato);
      dato = FLUJOS;
      procesos = (IndexedCollection)datos.getElementAt(dato);
      // Verificamos que tipo de lista nos han proporcionado (sino es
      // ninguna de las dos, salimos sin más).
      if (medios.size() > 0 && medios.getValueAt("0."+MEDIO) != null) {
        // Procesamos el estado y lo adaptamos a los valores usados en
        // el servicio del 24x7.
        if (estado == 'A') {
          // Activo.
          estadoInt = 3;
        }
        else if (estado == 'B') {
          estadoInt = 7;
        }
        else if (estado == 'F') {
          estadoInt = 1;
        }
        else if (estado == 'G') {
          estadoInt = 5;
        }
        else if (estado == 'I') {
          estadoInt = 0;
        }
        else {
          // Error al procesar el estado o el estado recibido es
          // incorrecto. Salimos del proceso sin más.
          Trace.trace(8, "", this.getClass().getName()+"(execute) :: Error, el estado recibido ("+estado+") es incorrecto. Los valores posibles son: A, I o F");
          return;
        }
        // Ahora obtenemos el código del canal.
        dato = CANAL;
        // The channel is read only for media, so a flow event does not need COD-CANAL.
        canal = ((Number)datos.getValueAt(dato)).intValue();
        // Actualizamos todos los medios contra el servicio 24x7.
        actualizarMedios(s24x7, estadoInt, canal, medios);
      }
      else if (procesos.size() > 0) {
        // Procesamos el estado y lo adaptamos a los valores usados en
        // el servicio del 24x7.
        if (estado == 'A') {
          // Activo.
          estadoInt = 3;
        }
        else if (estado == 'F') {
          // Offline.
          estadoInt = 1;
        }
        else if (estado == 'I') {
          // Inactivo.
          estadoInt = 0;
        }
        else {
          // Error al procesar el estado o el estado recibido es
          // incorrecto. Salimos del proceso sin más.
          Trace.trace(8, "", this.getClass().getName()+" (execute):: Error, el estado recibido ("+estado+") es incorrecto. Los valores posibles son: A, I o F");
          return;
        }
        // Actualizamos todos los procesos contra el servicio 24x7.
        actualizarProcesos(s24x7, estadoInt, procesos);
      }
    }
    catch (NumberFormatException nFE) {
      Trace.trace(8, "", this.getClass().getName()+"(execute) :: Error al convertir a número el campo: '"+dato+"'. Error: "+nFE.toString());
    }
    catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(64, "", this.getClass().getName()+"(execute) :: Error al obtener el campo: '"+dato+"'. Error: "+dseONFE.toString());
    }
    catch (ClassCastException ccE) {
      Trace.trace(64, "", this.getClass().getName()+"(execute) :: Error al obtener el Servicio de Gestión del 24 x 7. Error: "+ccE.toString());
    }
    catch (Exception e) {
      Trace.trace(8, "", this.getClass().getName()+"(execute) :: Error al ejecutar la OM. Error: "+e.toString());
    }
  }
}
