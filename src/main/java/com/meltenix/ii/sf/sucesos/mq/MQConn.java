package com.meltenix.ii.sf.sucesos.mq;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Hashtable;

//----------------------------------------------------------------------
public class MQConn
{
  //----------------------------
  // Connection to the Websphere
  //----------------------------
  MQQueueManager qMgr = null;
  /**
   * Default wait for the two-argument getMsg, in milliseconds (120000 = 2 minutes); overridden by
   * the four-argument init.
   */
  private int GetTimeOut = 120000;

  public void close () throws MQException
  {
     // Requires a prior init; with qMgr still null this throws NullPointerException.
     qMgr.disconnect();
  }

  /**
   * dado el nombre de una cola obtiene el mensaje situado actualmente al principio de la misma.
   *
   */
  public MQMessage getGenericMsg (String QueueName) throws MQException
  {
    MQQueue queue = null;
    MQMessage msg;

    try
    {
      // Each call opens the queue, reads once and closes it in finally, so no queue handle
      // outlives the call.
      int openOptions = MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_OUTPUT;
      queue = qMgr.accessQueue (QueueName, openOptions, null, null, null);
      msg = new MQMessage ();
      MQGetMessageOptions pmo = new MQGetMessageOptions();
      pmo.options = MQC.MQGMO_WAIT;
      // With MQGMO_WAIT, -1 waits with no time limit until a message arrives.
      pmo.waitInterval = -1; /* Siempre -1 */
      queue.get(msg, pmo);

    }
    catch (MQException mqe )
    {
      throw( mqe );
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    return( msg );
  }

  /**
   * @param QueueName Nombre de la cola de donde obtiene el mensaje
   * @param MID Message identifier
   * @return Los datos del mensaje
   */
  public byte[] getMsg (String QueueName, byte[] MID) throws MQException, IOException
  {
    MQQueue queue = null;
    byte[] buffer;

    try
    {
      int openOptions = MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_OUTPUT;
      queue = qMgr.accessQueue (QueueName, openOptions, null, null, null);
      MQMessage msg = new MQMessage ();
      // Setting messageId makes the get match only the message with that identifier, not simply
      // the first one.
      msg.messageId = MID;
      MQGetMessageOptions pmo = new MQGetMessageOptions();
      pmo.options = MQC.MQGMO_WAIT;
      // Uses GetTimeOut as set when this connection was initialised.
      pmo.waitInterval = GetTimeOut;
      queue.get(msg, pmo);
      buffer = new byte[msg.getDataLength()];
      msg.readFully(buffer);
    }
    catch (MQException mqe )
    {
      throw( mqe );
    }
    catch( IOException ioe )
    {
      throw( ioe );
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    return( buffer );
  }

  /**
   * @param QueueName Nombre de la cola de donde obtiene el mensaje
   * @param timeout Tiempo máximo de espera en cola en milisegundos
   * @param MID Message identifier
   * @return Los datos del mensaje
   */
  public byte[] getMsg( String QueueName, byte[] MID, int timeout ) throws MQException, IOException
  {
    MQQueue queue = null;
    byte[] buffer;

    try
    {
      int openOptions = MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_OUTPUT;
      queue = qMgr.accessQueue( QueueName, openOptions, null, null, null);
      MQMessage msg = new MQMessage ();
      msg.messageId = MID;
      MQGetMessageOptions pmo = new MQGetMessageOptions();
      pmo.options = MQC.MQGMO_WAIT;
      // Caller-supplied wait in milliseconds; it replaces GetTimeOut for this call only.
      pmo.waitInterval= timeout;
      queue.get(msg, pmo);
      buffer = new byte[msg.getDataLength()];
      msg.readFully( buffer );
    }
    catch( MQException mqe )
    {
      throw( mqe );
    }
    catch( IOException ioe )
    {
      throw( ioe );
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    return( buffer );
  }

  /**
   * @param Host Host y Port definen el servidor de MQseries
   * @param Port Host y Port definen el servidor de MQseries
   * @param MQManager Nombre del Queue manager
   */
  public void init (String Host, int Port, String MQManager) throws MQException
  {
    Hashtable env = new Hashtable();
    env.put ("hostname", Host);
    env.put ("port", new Integer(Port));
    // Always connects through this fixed server-connection channel name, whatever host is given.
    env.put ("channel","SYSTEM.DEF.SVRCONN");
    qMgr = new MQQueueManager (MQManager,env);
  }

  /**
   * @param Host Host y Port definen el servidor de MQseries
   * @param Port Host y Port definen el servidor de MQseries
   * @param MQManager Nombre del Queue manager
   * @param get_timeout Tiempo de espera del get, en msegundos
   */
  public void init (String Host, int Port, String MQManager, int get_timeout ) throws MQException
  {
    // Must be set before init so the timeout applies to every later getMsg on this connection.
    GetTimeOut = get_timeout;
    init (Host, Port, MQManager);
  }

  /**
   * @param QueueName Nombre de la cola a purgar
   * Purgar una cola de MQueue consiste en eliminar de forma continuada
   * todos los mensajes hasta que se produzca alguna excepción (como mucho 10000);
   * normalmente será el saltar condición de "fin de cola".
   *
   * @return int Número de mensajes borrados.
   */
  public int purgeMsg( String QueueName ) throws MQException
  {
    MQQueue queue = null;
    int contador = 0;
    try
    {
      int openOptions = MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_OUTPUT;
      queue = qMgr.accessQueue( QueueName, openOptions, null, null, null );
      MQMessage msg = new MQMessage();

      // Stops after 10000 messages even if more remain, so a large queue may need repeated calls.
      while ( contador < 10000 )
      {
        // Get without wait options, so an empty queue raises an exception at once and ends the
        // loop.
        msg = new MQMessage();
        queue.get( msg );
        contador++;
      }
    }
    catch( Exception mqe )
    {
      // Si salta una excepción es porque ya no hay más datos en la cola. Salimos.
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    return( contador );
  }

  /**
   * @param MsgContent Contenido del mensaje a enviar
   * @param QueueName Nombre de la cola donde se envía el mensaje
   * @param MessageID Message identifier
   * @return El MessageID del mensaje enviado
   */
  public byte[] putMsg (byte[] MsgContent, String QueueName, byte[] MessageID) throws MQException, IOException
  {
    MQQueue queue = null;
    try
    {
      int openOptions = MQC.MQOO_INPUT_SHARED + MQC.MQOO_OUTPUT;
      queue = qMgr.accessQueue ( QueueName, openOptions, null, null, null);
      MQMessage msg = new MQMessage ();
      // The returned identifier is the one passed in, not one read back from the message after
      // put.
      msg.messageId = MessageID;
      msg.write (MsgContent);
      MQPutMessageOptions pmo = new MQPutMessageOptions();
      queue.put(msg, pmo);
    }
    catch ( MQException mqe)
    {
      throw( mqe );
    }
    catch( IOException ioe )
    {
      throw( ioe );
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    return( MessageID );
  }

  /**
   * @param MsgContent Contenido del mensaje a enviar
   * @param QueueName Nombre de la cola donde se envía el mensaje
   * @return El MessageID del mensaje enviado
   */
  public byte[] putMsg (String MsgContent, String QueueName) throws MQException, IOException
  {
    MQQueue queue = null;
    MQMessage msg;

    try
    {
      int openOptions = MQC.MQOO_INPUT_SHARED + MQC.MQOO_OUTPUT;
      queue  = qMgr.accessQueue (QueueName, openOptions, null, null, null);
      msg = new MQMessage();
      // Uses the platform default charset for the string bytes.
      msg.write(MsgContent.getBytes());
      MQPutMessageOptions pmo = new MQPutMessageOptions();
      queue.put(msg, pmo);
    }
   	catch ( MQException mqe)
    {
      throw(mqe);
    }
    catch( IOException ioe )
    {
      throw(ioe);
    }
    finally
    {
      if (queue != null)
        queue.close();
    }
    // Returns the message identifier as it stands on msg after put.
    return( msg.messageId );
  }
}
