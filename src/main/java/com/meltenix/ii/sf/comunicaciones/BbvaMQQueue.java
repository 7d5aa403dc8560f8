package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Externalizable;
import com.ibm.dse.base.Externalizer;
import com.ibm.dse.base.ServiceExternalizer;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.TagInputStream;
import com.ibm.dse.base.TagOutputStream;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Nombre: BBVAMQQueue (Clase)
 *
 * Descripcion:
 * <p> Esta clase es la que permite conectar con el servicio externo a través de MQSeries.
 * Para ello conecta con un gestor de colas para depositar los mensajes en una cola y obtener
 * de otra un mensaje por el identificador.
 *
 * Funcion: Establecer conexion con MQseries.
 *
 */
public class BbvaMQQueue implements Externalizable {

	/** @serial
	 * Nombre del gestor de colas */
	    public String fieldQMgrName;

	    /** @serial
	     * Nombre de la cola para el envio */
	    public String fieldSendToQName;

	    /** @serial
	     * Nombre de la cola para la obtencion del mensaje */
	    public String fieldReplyToQName;

	    /** @serial
	     * Nombre del host */
		public String hostName;

		/** @serial
		 * Nombre del canal */
		public String channel;

		/** @serial
		 * Numero del puerto */
		public int port;

		/**
		 * Escritura de la cola para el envio del mensaje
		 * */
		public MQQueue queueWrite = null;

		/**
		 * Lectura de la cola para obtencion del mensaje
		 * */
		public MQQueue queueRead = null;

		/**
		 * Objeto MQQueueManager que posee la conexion con el gestor de colas
		 */
		public com.ibm.mq.MQQueueManager qMgr = null;

		/*
		* Externalizador del servicio
		*/
		protected static ServiceExternalizer externalizer = null;

		/** @serial
		* Nombre del elemento */
		protected String name = null;

		/**
		* Timeout de espera para la cola de la transacción(en ms)*/
		public int timeOut = 100000;

		/**
		 * Tiempo de expiracion del mensaje depositado
		 */
		public int timeExpired = 100000;

		/**
		 * Metodo encargado de cerrar las colas
		 */
		public void close() {
			// Each resource is closed in its own try, so a failure on one does not stop the
			// others. Failures are only traced at level 8.
			try {
				if (queueRead.isOpen()) queueRead.close();
			}
			catch (Throwable t) {
				Trace.trace(this.getClass().getName(), 8,
						"No se ha podido cerrar la conexión a la cola(Read)(BBVAMQQueue)");
			}
			try {	
				if (queueWrite.isOpen()) queueWrite.close();
			}
			catch (Throwable t) {
				Trace.trace(this.getClass().getName(), 8,
						"No se ha podido cerrar la conexión a la cola(Write)(BBVAMQQueue)");
			}
			try {
				// qMgr stays null when the queue manager constructor in init() failed.
				if (qMgr != null) {
					qMgr.disconnect();
					qMgr.close();
				}
			}
			catch (Throwable t) {
				Trace.trace(this.getClass().getName(), 8,
						"No se ha podido cerrar la conexión al gestor (BBVAMQQueue)");
			}
		}

		public Externalizer externalizer()
		{
			return this.getExternalizer();
		}

		/**
		 * Obtenemos el externalizador
		 *
		 * @return el externalizador
		 */
		public static Externalizer getExternalizer() {

			return externalizer;
		}

		/**
		 * Obtenemos un mensaje desde la cola entregandole el id del mensaje como referencia
		 *
		 * @param MID El identificador del mensaje
		 * @return El cuerpo del mensaje en forma de array de bytes
		 * @exception MQException
		 */
		public byte[] getMsg(byte MID[]) throws MQException, IOException {
			byte b[] = null;
			try {
				MQMessage _mqmsg = new MQMessage();
				// Setting messageId makes the get return only the message with that id, such as
				// the id returned by putMsg.
				_mqmsg.messageId = MID;
				MQGetMessageOptions _mqgmo = new MQGetMessageOptions();
				// Espera a que llegue el mensaje
				_mqgmo.options = MQC.MQGMO_WAIT;
				// The wait is timeOut in milliseconds. With the default 100000 that is 100
				// seconds.
				_mqgmo.waitInterval = timeOut;
				queueRead.get(_mqmsg, _mqgmo);
				// The buffer is sized to the message data length, so readFully copies the whole
				// body.
				b = new byte[_mqmsg.getDataLength()];
				_mqmsg.readFully(b);
			} catch (com.ibm.mq.MQException mqe) {
				throw mqe;
			} catch (IOException ioe) {
				throw ioe;
			} finally {
				// The read queue is closed whether the get succeeded or threw.
				queueRead.close();
			}
			return b;
		}

		/**  Getter for the name of the connection definition */
		public String getName()
		{
			return name;
		}

		/**
		 * Metodo de inicializacion del objeto
		 *
		 */
		public void init() throws IOException {
			try {
				Hashtable env = new Hashtable();
				env.put("hostname", hostName);
				env.put("port", new Integer(port));
				env.put("channel", channel);
				// Connects using the queue manager name plus the host, port and channel entries
				// above. Any MQException during connect or queue open goes to close() and comes
				// back as an IOException.
				qMgr = new com.ibm.mq.MQQueueManager(fieldQMgrName,env);
				// A queue is opened only when its name was configured. Otherwise queueWrite or
				// queueRead stays null.
				if (fieldSendToQName != null) {
					int openOption = 18;
					queueWrite = qMgr.accessQueue(fieldSendToQName,
					openOption, null , null, null);
				}
				if (fieldReplyToQName != null) {
					int openOption = 17;
					queueRead = qMgr.accessQueue(fieldReplyToQName,
					openOption, null , null, null);
				}
			} catch(MQException mqE) {
				close();
				throw new java.io.IOException("Problemas de la conexión con MQ al abrir las colas:"
				+ mqE);
			}
		}

		/**
		* Inicializa el objeto desde un tag.
		 * @param aTag aTag
		*/
		public Object initializeFrom(Tag aTag)
		throws java.io.IOException, com.ibm.dse.base.DSEException
		{
			Enumeration attributes= aTag.getAttrList().elements();
			while (attributes.hasMoreElements()) {
				TagAttribute attribute=(TagAttribute)attributes.nextElement();
				if (attribute.getName().equals("QMgrName")) {
					fieldQMgrName = (String)attribute.getValue();
				} else if (attribute.getName().equals("sendToQ")) {
					fieldSendToQName = (String)attribute.getValue();
				} else if (attribute.getName().equals("replyToQ")) {
					fieldReplyToQName = (String)attribute.getValue();
				} else if (attribute.getName().equals("hostName")) {
					hostName = (String)attribute.getValue();
				} else if (attribute.getName().equals("channel")) {
					channel = (String)attribute.getValue();
				} else if (attribute.getName().equals("port")) {
					// The port arrives as text. A non-numeric value throws NumberFormatException,
					// which this method does not catch.
					port = (new Integer((String)attribute.getValue())).intValue();
				}
			}
			// The connection opens only after every attribute is read, so the order of attributes
			// in the tag does not matter.
			init();
			return this;
		}

		/**
		 * Metodo utilizado para depositar un mensaje en la cola entregado el contenido del mensaje
		 * @param MsgContent Contenido del mensaje a depositar
		 * @return El identificador del mensaje depositado
		 * @exception MQException
		 */
		public byte[] putMsg(String MsgContent) throws MQException, IOException {

			MQMessage _mqmsg = null;
			try {
				_mqmsg = new MQMessage();
				_mqmsg.write(MsgContent.getBytes());
				// The put message's expiry comes from timeExpired, which defaults to 100000.
				_mqmsg.expiry = timeExpired;
				MQPutMessageOptions _mqpmo = new MQPutMessageOptions();
				queueWrite.put(_mqmsg, _mqpmo);
			} catch (com.ibm.mq.MQException mqe) {
				throw mqe;
			} catch (IOException ioe) {
				throw ioe;
			} finally {

				// The write queue is closed whether the put succeeded or threw.
				queueWrite.close();
			}
			// The id is filled in by the put, and the caller passes it to getMsg to fetch the
			// matching reply.
			return _mqmsg.messageId;
		}

		/**
		* Reads the state of this element from the input stream.
		* The stream must be the one that was used at write time.
		 * @throws IOException   
		 
		*/
		public void readExternal() throws IOException
		{
			try {
				// The tag is looked up by this element's name, so setName must be called before
				// reading.
				Tag aTag = this.externalizer().getTagInputStream().tagWithId(this.getName());
				this.initializeFrom(aTag);
			}catch (Exception e) {
				throw new IOException (e.toString());
			}
		}

		/**
		* Reads the state of this element from the input stream.
		*/
		public void readExternal(java.io.ObjectInput anObjectInput)

		throws java.io.IOException
		{
			// Reading is refused when the name is null or empty, because the tag is located by
			// name.
			if (this.getName()!=null &&
			this.getName().length()!=0) {
				this.getExternalizer().setTagInputStream((TagInputStream)anObjectInput);
				this.readExternal();
			}
			else
			throw new java.io.IOException("Can not read an element with no name");
		}

		public void removeExternal() throws IOException
		{

		}

		/**  Setter for the name of the connection definition */
		public void setName(String aName)
		{
			name = aName;
		}

		/**
		 * Return a vector of string with the toString of this element.
		 * @return the string vector of this element
		 */

		public Vector toStrings()
		{
			// The vector always holds exactly one element: this object's toString().
			Vector v = new Vector() ;
			v.addElement(this.toString());
			return v;
		}

		/**
		 * Return a vector of string with the tags of this element.
		 * @return the vector of tags.
		 */
		public Vector toTags() throws IOException
		{
			return this.toStrings().toTags() ;
		}

		/**
		 * Writes the state of this element to the output stream.
		* The stream must be the one that must be used at read time.
		 * @throws IOException   
		 
		*/
		public void writeExternal() throws IOException
		{
			this.getExternalizer().getTagOutputStream().writeTags(this.toTags());
		}

		/**
		 * Writes the state of this element to the output stream.
		 *
		 * @param anObjectOutput an ObjectOutput
		 * @exception java.io.IOException If an I/O error occurs
		 */
		public void writeExternal(java.io.ObjectOutput anObjectOutput) throws java.io.IOException {
			this.getExternalizer().setTagOutputStream((TagOutputStream)anObjectOutput);
			this.writeExternal();
		}
	}
