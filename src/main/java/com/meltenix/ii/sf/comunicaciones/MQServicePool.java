package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;

/**
 ** Esta clase se utiliza para manejar un pool de clases de servicio de MQ.
 **
 */

public class MQServicePool extends ObjectPool {

    /**
     * MQServicePool class constructor.
     */
    MQServicePool ()
    {
        // Starts the pool with default limits; the service name stays null until set, so create()
        // will wait for it.
        super();
    }

    private String mqServiceName = null;

    /**
     * MQServicePool class constructor.
     * @param mqService
     * @param minSize
     * @param maxSize
     * @param maxIdleTime
     * @param maxUsageTime
     */
    public MQServicePool (String mqService, int minSize, int maxSize, int maxIdleTime, int maxUsageTime)
    {
    	// The base constructor starts the cleanup thread, which may call create() before the
    	// service name below is assigned.
    	super(minSize, maxSize, maxIdleTime, maxUsageTime);
    	Trace.trace(getClass().getName(), 32, "MQD", new StringBuffer("Nombre Pool: ").append(mqService).toString());
    	setMqServiceName(mqService);
		
    }

  /**
   * Devuelve una clase servicio de MQ. Si no hay ninguna disponible y no se
   * puede crear otra, lanza <code>NoMoreObjectsException</code>.
   */
  public BbvaMQConnection borrowConnection () throws Exception
  {
    // Throws NoMoreObjectsException at once when no idle connection validates and the pool is
    // already at maxSize.
    return (BbvaMQConnection)super.checkOut();
  }

  /**
   * Devuelve una clase servicio de MQ. Si todas las clases estan bloqueadas,
   * esperar como mucho <code>timeout</code> milisegundos. Si se
   * agota el tiempo y todas las clases siguen bloqueadas, lanza
   * <code>NoMoreObjectsException </code>.
   */
  public BbvaMQConnection borrowConnection (long timeout) throws Exception
  {
    // The timeout is in milliseconds; interruptions while waiting are ignored and the wait
    // continues until the time runs out.
    return (BbvaMQConnection)super.checkOut(timeout);
  }

  protected Object create () throws Exception {
    BbvaMQConnection mqCon = null;
    int max_esperas = 0;
	// Waits up to 10 x 100 ms = 1 second for the name to be set; if it is still null, readObject
	// is called with null.
	while ((getMqServiceName() == null) && (max_esperas < 10)) {
	  Thread.currentThread().sleep(100);
	  Trace.trace(getClass().getName(), 32, "MQD", "Sync MQ (Wait): OK ");
	  max_esperas = max_esperas + 1;
	}
	try {
      // Each call reads a new connection object from the service definition named by
      // mqServiceName.
      mqCon = (BbvaMQConnection) Service.readObject(getMqServiceName());
      return mqCon;
	} catch(Exception e) {
		Trace.trace(getClass().getName(), 8, "MQD", new StringBuffer("Error al crear conexi\u00f3n para el Pool de MQ: ").append(getMqServiceName()).toString());
		// Rethrown so that checkOut propagates the failure; cleanUp swallows it and stops
		// refilling.
		throw e;
	}
  }

  protected void expire (Object o) {
    BbvaMQConnection mqService = (BbvaMQConnection) o;
    StringBuffer sb = new StringBuffer();
    if (mqService != null) {
		try {
		   /* Imprimir informacion de la conexion de MQ, antes de cerrar, a efectos
		   debug */ 
		   sb.append("Cerrando conexi\u00f3n en: ");
		   // The first part of the summary is traced at once, so the status is logged even if a
		   // later getter throws.
		   sb.append(new StringBuffer("MqServiceName:").append(getMqServiceName()).toString());
		   sb.append(new StringBuffer(" Status:").append(mqService.getStatus()).toString());
		   Trace.trace(getClass().getName(), 32, "MQD", sb.toString());
		   sb.append(new StringBuffer(" ManagerName: ").append(mqService.getQueueManagerName()).toString());
		   sb.append(new StringBuffer(" RemoteManagerName: ").append(mqService.getRemoteQMgrName()).toString());
		   sb.append(new StringBuffer(" SendToQName: ").append(mqService.getSendToQName()).toString());
		   sb.append(new StringBuffer(" ReplyToQName: ").append(mqService.getReplyToQName()).toString());
		} catch (Throwable t) {
			Trace.trace(getClass().getName(), 32, "MQD", new StringBuffer("Error al obtener informaci\u00f3n de la conexi\u00f3n de MQ al cerrar. Error: ").append(t.toString()).toString());
		}

		try {
			// A connection whose status is "RESET" is not closed, only terminated.
			if (!mqService.getStatus().equals("RESET")) {
           	  mqService.closeConnection();
			}
        } catch (Throwable t) {
          Trace.trace(getClass().getName(), 32, "MQD", new StringBuffer("Error en '").append(mqService.getClass().getName()).append(".closeConnection()'. - ").append(sb.toString()).append(". Error: ").append(t.toString()).toString());
        }
        // terminate() runs even when closeConnection() fails, because each step has its own catch.
        try {
          mqService.terminate();
		} catch (Throwable t) {
		  Trace.trace(getClass().getName(), 32, "MQD", new StringBuffer("Error en '").append(mqService.getClass().getName()).append(".terminate()'. - ").append(sb.toString()).append(". Error: ").append(t.toString()).toString());
        }
    }
  }

  /**
   * Obtiene el nombre del servicio de MQ
   */

  public String getMqServiceName() {
  	return mqServiceName;
  }

  public void returnConnection (BbvaMQConnection mqService) throws Exception
  {
  	super.checkIn(mqService);
  }

  /**
   * Establece el nombre del servicio de MQ
   */

  protected void setMqServiceName(String newMqService) {
  	mqServiceName = newMqService;
  }

  protected boolean validate (Object o)
  {
    BbvaMQConnection mqService = (BbvaMQConnection) o;
    // Connections with status "RESET" fail validation, so checkOut expires them instead of handing
    // them out.
    if ((mqService != null) && (!mqService.getStatus().equals("RESET"))) {
		return true;
	} else {
		return false;
	}
  }



}
