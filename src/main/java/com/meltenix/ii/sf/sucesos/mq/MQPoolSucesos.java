/*
 * Sends text messages to MQ through a pool service that is looked up by name in the root Context.
 * The constructor stores the pool name and calls init, which does the lookup only while the static
 * started flag is false. The pool found by the first successful instance therefore stays in a
 * static field and is used by all later instances, whatever name they carry. enviarMsg builds the
 * message, borrows a connection, copies that connection's reply-to fields onto the message, sends
 * it, and returns the connection in finally. Failures become a SucesoException via
 * escribirDiarioErrorSuceso.
 */
package com.meltenix.ii.sf.sucesos.mq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQConnection;
import com.meltenix.ii.sf.comunicaciones.MQPoolService;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

public class MQPoolSucesos
{
  private static MQPoolService _MQPool = null;
  protected String _MQPoolName;
  protected static boolean started = false;

  public MQPoolSucesos(String aMQPoolName) throws BbvaARQException,SucesoException
  {
    _MQPoolName = aMQPoolName;
    init();
  }

  // Siempre lanza una SucesoException con el mensaje de la causa seguido de msj
  private void escribirDiarioErrorSuceso( Throwable ta, String msj ) throws SucesoException
  {
    // Without a cause the text is just a newline followed by msj; if the cause has a null message,
    // string concatenation puts "null" before the newline.
    String s = "";
    if ( ta != null )
      s = ta.getMessage();
    s = s + "\n";
    throw new SucesoException( s + msj );
  }

  protected synchronized void init() throws SucesoException
  {
    // started is set only after the cast succeeds, so a failed lookup leaves it false and the next
    // instance retries the lookup.
    if (!started) {
        try {
          Context ctx = Context.getRoot();
          // load infraservices
          Object ob = ctx.getService(_MQPoolName.trim());
          _MQPool = (MQPoolService)ob;
          started = true;
        }
        catch (DSEObjectNotFoundException dseo)
        {
          escribirDiarioErrorSuceso( dseo, "init(): No se encuentra el pool de MQSeries para envío:" + _MQPoolName );
        }
        catch (Throwable th) // capturar problemas de acceso al pool de MQS
        {
          escribirDiarioErrorSuceso( th, "init(): Error al acceder al pool - Pila: " + th.toString() );
        }
    }
  }

  private BbvaMQConnection getConnection() throws SucesoException
  {
    BbvaMQConnection c = null;
    try
    {
      // On any failure the helper throws, so a connection returned from here is never null.
      c = _MQPool.borrowConnection(50000L); // para envio ..
    }
    catch (Exception aExc)
    {
      escribirDiarioErrorSuceso( aExc, "getConnection(): No quedan conexiones disponibles en el Pool" );
    }
    return c;
  }

  protected MQMessage crearMensaje( String aDatosMensaje ) throws SucesoException
  {
    MQMessage mensajeMQ = new MQMessage();
    try
    {
      mensajeMQ.encoding = MQC.MQENC_NATIVE;
      mensajeMQ.characterSet = MQC.MQCCSI_Q_MGR;
      mensajeMQ.format = MQC.MQFMT_STRING;
      mensajeMQ.persistence = MQC.MQPER_PERSISTENCE_AS_Q_DEF;
      mensajeMQ.messageType = MQC.MQMT_DATAGRAM;
      // MQ expiry counts tenths of a second, so 100000 is about 10000 seconds.
      mensajeMQ.expiry = 100000;
      // priority = -1 significa default queue
      mensajeMQ.priority = -1;
      mensajeMQ.report = MQC.MQRO_NONE;
      mensajeMQ.writeString( aDatosMensaje );
    }
    catch (Exception aExc)
    {
      escribirDiarioErrorSuceso( aExc, "crearMensaje(): No se ha podido construir el mensaje: " + aExc.toString() );
    }
    return mensajeMQ;
  }

  public void enviarMsg( String mensaje ) throws SucesoException
  {
    if( mensaje != null )
    {
      BbvaMQConnection mqService = null;
      try
      {
        // Building first means a message that cannot be built never borrows a connection. A
        // SucesoException from here or getConnection is caught below by the Throwable branch and
        // thrown again with its own text ahead of the generic message.
        MQMessage mensajeMQ = crearMensaje( mensaje );
        mqService = getConnection();
        mensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
        mensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();
        mqService.send(mensajeMQ);
      }
      catch( MQException aMQExc )
      {
        escribirDiarioErrorSuceso( aMQExc, "enviarMsg(): Error específico de MQ al enviar el mensaje al cliente:" + aMQExc.toString() );
      }
      catch( Throwable th )
      {
        escribirDiarioErrorSuceso( th, "enviarMsg(): Error genérico MQ al enviar el mensaje al cliente (Revisar Configuración MQ en SGML):" + th.toString() );
      }
      finally
      {
        // Only a borrowed connection is returned; if returning it fails, that exception replaces
        // any exception thrown earlier in the try.
        if (mqService != null)
        {
            try
            {
                //lo devolvemos al pool
                _MQPool.returnConnection(mqService);
            }
            catch( Exception aExc )
            {
              escribirDiarioErrorSuceso( aExc, "enviarMsg(): Error al devolver la conexión al pool");
            }
        }
      }
    }
    else
    {
      escribirDiarioErrorSuceso( null, "enviarMsg(): Mensaje NULO ! (activar traza de mostrar XML para comprobar)" );
    }
  }
}
