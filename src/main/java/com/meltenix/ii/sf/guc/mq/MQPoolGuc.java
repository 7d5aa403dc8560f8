package com.meltenix.ii.sf.guc.mq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQConnection;
import com.meltenix.ii.sf.comunicaciones.MQPoolService;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.ws.util.UUID;

import java.util.ArrayList;

/**
 *
 * Implementacion de las funciones para el objeto de comunicaciones con MQSeries.
 *
 */
public class MQPoolGuc
{

  /* *************************************************************** */
  /* DATOS */
  /* *************************************************************** */

  /** El recurso de mensajeria del pool */
  protected MQPoolService _MQPool = null;

  /** Nombre del objeto */
  protected String _MQPoolName;

  /** Si ha sido arrancado */
  protected boolean started = false;

  /* *************************************************************** */
  /* CONSTRUCTORES */
  /* *************************************************************** */

  /**
   * Constructor de MQPoolGuc, debe recibir como parámetro el nombre del pool para trabajar.<br>
   * Este valor hace referencia al recurso del mensajeria del pool.
   *
   * @param aMQPoolName nombre del recurso del mensajeria del pool.
   * @throws BbvaARQException
   * @throws GucException
   */
  public MQPoolGuc(String aMQPoolName) throws BbvaARQException, GucException
  {
    // The name must be set before init(), which looks the service up by it; a null name fails
    // there on trim() and surfaces as a GucException.
    _MQPoolName = aMQPoolName;
    init();
  }

  /* *************************************************************** */
  /* METODOS AUXILIARES */
  /* *************************************************************** */

  /**
   * Solo se efectua una inicialización del pool que se vaya a utilizar.
   *
   * @throws GucException
   */
  protected synchronized void init() throws  GucException
  {
    // Only the first successful call resolves the service; if the lookup fails, started stays
    // false and a later call tries again.
    if (started == false)
    {
      try
      {
        Context ctx = Context.getRoot();
        Object ob = ctx.getService(_MQPoolName.trim());
        // A registered service that is not an MQPoolService makes this cast fail, and the generic
        // catch below reports it.
        _MQPool = (MQPoolService) ob;
        started = true;
      }
      catch (DSEObjectNotFoundException dseo)
      {
        FuncionesGuc.lanzarGucException
        (
          dseo,
          "init(). No se encuentra el pool de MQSeries:"+_MQPoolName
        );
      }
      catch
      (
        Throwable th
      )
      {
        FuncionesGuc.lanzarGucException
        (
          th,
          "init(). Error al acceder al pool - Pila: "+th.toString()
        );
      }
    }
  }

  /**
   * Se toma una conexion del pool, esperando como maximo 50000 ms.
   *
   * @return BbvaMQConnection
   * @throws GucException
   */
  protected BbvaMQConnection getConnection() throws GucException
  {
    BbvaMQConnection c = null;
    try
    {
      // Waits up to 50000 ms for a free connection. If the wait fails, lanzarGucException is
      // called, and c stays null only if that call returns normally.
      c = _MQPool.borrowConnection(50000L);
    }
    catch (Exception aExc)
    {
      FuncionesGuc.lanzarGucException
      (
        aExc,
        "getConnection(). No quedan conexiones disponibles en el Pool"
      );
    }
    return c;
  }

  /**
   * Crea el mensaje de MQ con el contenido a enviar.
   * @param aDatosMensaje XML a enviar a la otra parte.
   * @return MQMessage El mensaje a enviar.
   * @throws GucException
   */
  protected MQMessage crearMensaje(String aDatosMensaje) throws GucException
  {
    MQMessage mensajeMQ = new MQMessage();
    try
    {
      // Both message builders set the same header values and differ only in messageType: 8 here, 1
      // in crearMensajeResp. Change them together.
      mensajeMQ.encoding = 273;
      mensajeMQ.characterSet = 0;
      mensajeMQ.format = "MQSTR   ";
      mensajeMQ.persistence = 2;
      mensajeMQ.messageType = 8;
      // 100000 tenths of a second is 10000 seconds, about 2 h 47 min, before an unread message
      // expires.
      mensajeMQ.expiry = 100000;     // En décimas de segundo
      mensajeMQ.priority = -1;
      mensajeMQ.report = 0;
      // The text is written only after the header fields are set, so the encoding and character
      // set above apply to it.
      mensajeMQ.writeString(aDatosMensaje);
    }
    catch (Exception aExc)
    {
      FuncionesGuc.lanzarGucException
      (
        aExc,
        "crearMensaje(). No se ha podido construir el mensaje: "+aExc.toString()
      );
    }
    return mensajeMQ;
  }

  /**
   * Crea el mensaje de MQ de respuesta con el contenido a enviar.
   * @param aDatosMensaje XML a enviar a la otra parte.
   * @return MQMessage El mensaje a enviar.
   * @throws GucException
   */
  protected MQMessage crearMensajeResp(String aDatosMensaje) throws GucException
  {
    MQMessage mensajeMQ = new MQMessage();
    try
    {
      mensajeMQ.encoding = 273;
      mensajeMQ.characterSet = 0;
      mensajeMQ.format = "MQSTR   ";
      mensajeMQ.persistence = 2;
      mensajeMQ.messageType = 1;
      mensajeMQ.expiry = 100000;     // En décimas de segundo
      mensajeMQ.priority = -1;
      mensajeMQ.report = 0;
      mensajeMQ.writeString(aDatosMensaje);
    }
    catch (Exception aExc)
    {
      FuncionesGuc.lanzarGucException
      (
        aExc,
        "crearMensaje(). No se ha podido construir el mensaje: "+aExc.toString()
      );
    }
    return mensajeMQ;
  }

  /* *************************************************************** */
  /* METODOS PARA ENVIAR MENSAJES */
  /* *************************************************************** */

  /**
   *  Se envia el mensaje a la cola correspondiente.
   * @param mensaje Para trabajar con mensajes de texto.
   * @return byte[] messageId
   * @throws GucException
   */
  public byte[] enviarMsg(String mensaje) throws GucException
  {
    byte[] mId = null;
    if (mensaje != null)
    {
        BbvaMQConnection mqService = null;
        try
        {
          // Se crea el mensaje a enviar
          MQMessage mensajeMQ  = crearMensaje(mensaje);

          // Se toma una conexion del pool
          mqService = getConnection();

          // Se añaden los campos de siempre.
          mensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
          // The reply-to queue and manager come from the borrowed connection, so replies go
          // wherever that connection is configured to point.
          mensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();

          // Se envia el mensaje y se devuelve el ID del mensaje MQ
          mId = mqService.send(mensajeMQ);
        }
        catch (MQException aMQExc)
        {
          FuncionesGuc.lanzarGucException
          (
            aMQExc,
            "enviarMsg(). Error específico de MQ al enviar el mensaje al cliente:" +aMQExc.toString()
          );
        }
        catch(Throwable e)
        {
          //Ha habido algún error al tratar de enviar el mensaje a través de una cola. Es posible que la configuración no sea correcta en el SGML.
          FuncionesGuc.lanzarGucException
          (
            e,
            "enviarMsg(). Error genérico MQ al enviar el mensaje al cliente (Revisar Configuración MQ en SGML):"+e.toString()
          );
        }
        finally
        {
          // Se vuelve a colocar la conexion MQ en el Pool.
          if (mqService != null)
          {
            try
            {
              // The connection goes back to the pool on every path. A failure here raises its own
              // exception from the finally block, which replaces any exception already in flight.
              _MQPool.returnConnection(mqService);
            }
            catch (Exception aExc)
            {
              FuncionesGuc.lanzarGucException
              (
                aExc,
                "enviarMsg(). Error al devolver la conexión al pool"
              );
            }
          }
        }// Fin finally
    }
    else
    {
      //Se ha intentado enviar un mensaje nulo. (Esto no deberia suceder nunca).
      FuncionesGuc.lanzarGucException
      (
        null,
        "enviarMsg(). Mensaje NULO ! (activar traza de mostrar XML para comprobar)"
      );
    }
    // Returns the MQ message ID, which callers can then pass as the id to recibirMensaje.
    return mId;
  }

  /**
   *  Se envia el mensaje a la cola correspondiente y se genera el ID de correlacion a partir de un UUID.
   *
   * @param mensaje Para trabajar con mensajes de texto.
   * @return byte[] correlationId
   * @throws GucException
   */
  public byte[] enviarMsgResp(String mensaje) throws GucException
  {
    byte[] cId = null;
    UUID correlIdUUID = null;
    // A fresh UUID is created even when mensaje is null, but it is used only if the message is
    // sent.
    correlIdUUID = new UUID();

    // Compruebo que el message recibido no sea null
    if (mensaje != null)
    {
      BbvaMQConnection mqService = null;
      try
      {
        // Se crea el mensaje a enviar
        MQMessage mensajeMQ = crearMensajeResp(mensaje);

        // Se toma una conexion del pool
        mqService = getConnection();

        // Se añaden los campos de siempre.
        mensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
        mensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();

        // The correlation ID is the UUID text without dashes, as bytes: 32 hex characters, for
        // example "3f2a...9c" giving 32 bytes.
        mensajeMQ.correlationId = convertirUUID(correlIdUUID);

        // Se envia el mensaje
        mqService.send(mensajeMQ);

        // The ID is read back from the message after send so the caller gets the exact bytes that
        // were sent.
        cId = mensajeMQ.correlationId;
      }
        catch (MQException aMQExc)
        {
          //Ha habido algún error al tratar de enviar el mensaje a través de una cola. Es posible que la configuración no sea correcta en el SGML.
          FuncionesGuc.lanzarGucException
          (
            aMQExc,
            "enviarMsgResp(). Error específico de MQ al enviar el mensaje al cliente"
          );
        }
        catch(Throwable e)
        {
          //Ha habido algún error al tratar de enviar el mensaje a través de una cola. Es posible que la configuración no sea correcta en el SGML.
          FuncionesGuc.lanzarGucException
          (
            e,
            "enviarMsgResp(). Error genérico MQ al enviar el mensaje al cliente (Revisar Configuración MQ en SGML)"
          );
        }
        finally
        {
          // Se vuelve a colocar la conexion MQ en el Pool.
          if (mqService != null)
          {
            try
            {
              _MQPool.returnConnection(mqService);
            }
            catch (Exception aExc)
            {
              FuncionesGuc.lanzarGucException
              (
                aExc,
                "enviarMsgResp(). Error al devolver la conexión al pool"
              );
            }
          }
        }// Fin finally
    }
    else
    {
      //Se ha intentado enviar un mensaje nulo. (Esto no debería suceder nunca).
      FuncionesGuc.lanzarGucException
      (
        null,
        "enviarMsgResp(). Mensaje NULO ! (activar traza de mostrar XML para comprobar)"
      );
    }

    return cId;
  }

  /**
   *  Se envia el mensaje a la cola correspondiente y se le asigna el mismo ID que la llamada.
   * @param mensaje Para trabajar con mensajes de texto.
   * @param id El ID de correlacion a asignar.
   * @return byte[] correlationId
   * @throws GucException
   */
  public byte[] enviarMsgResp(String mensaje, byte[] id) throws GucException
  {
    byte[] cId = null;

    // Compruebo que el message recibido no sea null
    if (mensaje != null)
    {
      BbvaMQConnection mqService = null;
      try
      {
        // Se crea el mensaje a enviar
        MQMessage mensajeMQ = crearMensajeResp(mensaje);

        // Se toma una conexion del pool
        mqService = getConnection();

        // Se añaden los campos de siempre.
        mensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
        mensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();

        // The caller's id is used unchanged as the correlation ID, so the reply matches the
        // request it answers. A null id is passed through as it is.
        mensajeMQ.correlationId = id;

        // Se envia el mensaje
        mqService.send(mensajeMQ);

        cId = mensajeMQ.correlationId;
      }
        catch (MQException aMQExc)
        {
          //Ha habido algún error al tratar de enviar el mensaje a través de una cola. Es posible que la configuración no sea correcta en el SGML.
          FuncionesGuc.lanzarGucException
          (
            aMQExc,
            "enviarMsgResp(). Error específico de MQ al enviar el mensaje al cliente"
          );
        }
        catch(Throwable e)
        {
          //Ha habido algún error al tratar de enviar el mensaje a través de una cola. Es posible que la configuración no sea correcta en el SGML.
          FuncionesGuc.lanzarGucException
          (
            e,
            "enviarMsgResp(). Error genérico MQ al enviar el mensaje al cliente (Revisar Configuración MQ en SGML)"
          );
        }
        finally
        {
          // Se vuelve a colocar la conexion MQ en el Pool.
          if (mqService != null)
          {
            try
            {
              _MQPool.returnConnection(mqService);
            }
            catch (Exception aExc)
            {
              FuncionesGuc.lanzarGucException
              (
                aExc,
                "enviarMsgResp(). Error al devolver la conexión al pool"
              );
            }
          }
        }// Fin finally
    }
    else
    {
      //Se ha intentado enviar un mensaje nulo. (Esto no debería suceder nunca).
      FuncionesGuc.lanzarGucException
      (
        null,
        "enviarMsgResp(). Mensaje NULO ! (activar traza de mostrar XML para comprobar)"
      );
    }

    return cId;
  }

  /* *************************************************************** */
  /* METODOS PARA RECIBIR MENSAJES */
  /* *************************************************************** */

  /**
   *  Se recibe el mensaje correspondiente a la llamada que se ha enviado.
   * @param mid El ID del mensaje a recibir.
   * @param espera Tiempo de espera.
   * @return String
   * @throws GucException
   */
  public String recibirMensaje(byte[] mid, long espera) throws GucException
  {
    // "sesion" is only a label for journal entries when the caller has no session id.
    return recibirMensaje(mid, espera,"sesion");
  }

  /**
   *  Se recibe el mensaje correspondiente a la llamada que se ha enviado.
   * @param mid El ID del mensaje a recibir.
   * @param espera Tiempo de espera.
   * @param idSesion Identificador de la sesion para el diario.
   * @return String
   * @throws GucException
   */
  public String recibirMensaje(byte[] mid, long espera, String idSesion ) throws GucException
  {
    String r = null;
    BbvaMQConnection mqService = null;
    byte[] buffer = null;
    try
    {
      // Se toma una conexion del pool
      mqService = getConnection();
      if (mqService != null)
      {
        // Se procede a recibir el mensaje.
        MQMessage m = (MQMessage) mqService.receive(mid,espera);
        // The buffer is sized to the full payload length so readFully consumes the whole body in
        // one call.
        if (m != null)
        {
          buffer = new byte[m.getDataLength()];
          m.readFully(buffer);
          // Bytes are decoded with the JVM's default charset, not with the message's characterSet.
          r = new String(buffer);
        }
      }
    }
    catch (MQException mqe)
    {
      // 2033: no hay mensajes disponibles en la cola
      if(mqe.reasonCode!=2033)
      {
        // Reason 2033 (no message available) is not an error here: it is only logged and null is
        // returned. Callers must handle a null result on timeout.
        FuncionesGuc.lanzarGucException
        (
          mqe,
          "recibirMensaje(). Error MQ al Recibir el mensaje: "+mqe.toString()
        );
      }
      else
      {
        // Se ha superado el tiempo esperando para recibir un mensaje.
        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-00006| No se sacaron mensajes de la cola", "Razon 2033. Posible problema de timeout",idSesion);
      }
    }
	catch
	(
		Throwable th
	)
	{
	  FuncionesGuc.lanzarGucException
	  (
		th,
		"recibirMensaje(). Error MQ al Recibir el mensaje" + th.toString()
	  );
	}
    finally
    {
      // Se vuelve a colocar la conexion MQ en el Pool.
      if (mqService != null)
      {
        try
        {
          _MQPool.returnConnection(mqService);
        }
        catch (Exception aExc)
        {
          FuncionesGuc.lanzarGucException
          (
            aExc,
            "recibirMensaje(). Error al devolver la conexión al pool"
          );
        }
      }
    }// Fin finally
    return r;
  }

  /* *************************************************************** */
  /* METODOS PARA RECIBIR MENSAJES MÚLTPLES */
  /* *************************************************************** */
  
  /**
   *  Se reciben los mensajes correspondientes a la llamada que se ha enviado.
   * @param mid El ID de los mensajes a recibir.
   * @param espera Tiempo de espera total.
   * @param numero Numero maximo de mensajes a recibir.
   * @return ArrayList con los mensajes recibidos
   * @throws GucException
   */
  public ArrayList recibirMensajeMultiple(byte[] mid, long espera, int numero) throws GucException
  {
    return recibirMensajeMultiple(mid, espera, numero,"sesion");
  }
  
  /**
   *  Se reciben los mensajes correspondientes a la llamada que se ha enviado.
   * @param mid El ID de los mensajes a recibir.
   * @param espera Tiempo de espera total.
   * @param numero Numero maximo de mensajes a recibir.
   * @param idSesion Identificador de la sesion para el diario.
   * @return ArrayList con los mensajes recibidos
   * @throws GucException
   */
  public ArrayList recibirMensajeMultiple(byte[] mid, long espera, int numero, String idSesion ) throws GucException
  {
	  ArrayList a = null;
      String r = null;
      BbvaMQConnection mqService = null;
      byte[] buffer = null;
      long tiempo = 0;
      long tiempoInit = 0;
      boolean error = false;
      
      try
      {
    	// The list is created before any receive, so a timeout returns the messages gathered so
    	// far instead of null.
    	a = new ArrayList();
        // Se toma una conexion del pool
        mqService = getConnection();
        if (mqService != null)
        {
    	  tiempoInit = System.currentTimeMillis(); 
    	  // espera is the total budget for all messages, not a per-message wait. For example, with
    	  // espera 5000 and a first message after 1200 ms, the next receive waits 3800 ms.
    	  tiempo = espera; 
    		  
          // Se procede a recibir el mensaje.
          for (int i = 0; (i<numero) && (tiempo>0) && !error; i++)
          {
        	// Logged before every receive with the time left, at severity 1.
        	FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Espera multiples mensajes, Tiempo restante", tiempo + "ms",idSesion);
	        MQMessage m = (MQMessage) mqService.receive(mid,tiempo);
	        if (m != null)
	        {
	          buffer = new byte[m.getDataLength()];
	          m.readFully(buffer);
	          r = new String(buffer);
	          a.add(r);
	          
	          //Actualizamos el tiempo restante para el siguiente mensaje
	          tiempo = espera - (System.currentTimeMillis() - tiempoInit);
	          
	          // Miramos si se ha recibido algún mensaje con error. Si es uno de error, no se sigue pidiendo que se sigan  
			  if ( (r.indexOf("</error>")!=-1) || (r.indexOf("</ERROR>")!=-1) )
			  {
				  	// A payload containing a closing error tag, in lower or upper case, stops
				  	// further receives; that message is still kept in the list.
				  	error = true;
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Se ha recibido un mensaje de error", "Se para la petición de mensajes porque no se van recibir más. Posible fallo de validación");
			  }
	        }
          }
        }
      }
      catch (MQException mqe)
      {
        // 2033: no hay mensajes disponibles en la cola
        if(mqe.reasonCode!=2033)
        {
          // A 2033 here stops the whole batch, because the exception leaves the loop, but the
          // messages already received are still returned.
          FuncionesGuc.lanzarGucException
          (
            mqe,
            "recibirMensaje(). Error MQ al Recibir el mensaje: "+mqe.toString()
          );
        }
        else
        {
          // Se ha superado el tiempo esperando para recibir un mensaje.
          FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-00006| No se sacaron mensajes de la cola", "Razon 2033",idSesion);
        }
      }
	  catch
	  (
		Throwable th
	  )
	  {
	    FuncionesGuc.lanzarGucException
	    (
		  th,
		  "recibirMensaje(). Error MQ al Recibir el mensaje" + th.toString()
	    );
      }
    finally
    {
      // Se vuelve a colocar la conexion MQ en el Pool.
      if (mqService != null)
      {
        try
        {
          _MQPool.returnConnection(mqService);
        }
        catch (Exception aExc)
        {
          FuncionesGuc.lanzarGucException
          (
            aExc,
            "recibirMensaje(). Error al devolver la conexión al pool"
          );
        }
      }
    }// Fin finally
    return a;
  }
  
  
  /* *************************************************************** */
  /* FUNCIONES AUXILIARES */
  /* *************************************************************** */

  /**
   * Funcion que dado un objeto UUID, lo devuelve en forma de cadena de bytes sin guiones.
   *
   * @param entrada El UUID a convertir
   * @return byte[] resultado
   */
  protected byte[] convertirUUID(UUID entrada) {
    byte[] resultado = null;

    String pasoParaEliminar = null;
    // Only the dashes are removed from the UUID's text form, so its case and order are kept.
    pasoParaEliminar = entrada.toString().replaceAll("-", "");

    // Encoded with the platform default charset; the text is plain hex, so each character is one
    // byte.
    resultado = pasoParaEliminar.getBytes();

    return resultado;
  }


} // Fin de la clase.
