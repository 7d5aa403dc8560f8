package com.meltenix.ii.sf.comunicaciones.nocbtf.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

/**
 * Holds one send and one receive queue manager, each with an open queue, for a single host,
 * channel and port. Subclasses implement send.
 */
public abstract class MQConnection {

        /**
         * Nombre del canal por defecto.
         */
        public static final String DEFAULT_CHANNEL = "SYSTEM.DEF.SVRCONN";

        /**
         * Puerto por defecto.
         */
        public static final int DEFAULT_PORT = 1414;

        /**
         * Opciones por defecto en la apertura de la cola de recepción.
         */
        public static final int REPLY_TO_Q_OPEN_OPTS = 1;

        /**
         * Opciones por defecto en la apertura de la cola de envío.
         */
        public static final int SEND_TO_Q_OPEN_OPTS = 16;

        /**
         * Gestor de colas de envío.
         */
        private MQQueueManager _QUEUE_MANAGER_SEND = null;

        /**
         * Gestor de colas de recepción.
         */
        private MQQueueManager _QUEUE_MANAGER_RECEIVE = null;

        /**
         * Cola de envío.
         */
        private MQQueue _QUEUE_SEND = null;

        /**
         * Cola de recepción.
         */
        private MQQueue _QUEUE_RETRIEVE = null;

        /**
         * Opciones por defecto de la inserción de mensajes en la cola.
         */
        private MQPutMessageOptions _PUT_MSG_OPTIONS = new MQPutMessageOptions();

        /**
         * Opciones por defecto en la consulta de mensajes de la cola.
         */
        private MQGetMessageOptions _GET_MSG_OPTIONS = new MQGetMessageOptions();

        /**
         * Identificador de la conexión.
         */
        private String _ID = null;

        /**
         * Nombre del gestor de colas(de envío y recepción).
         */
        private String _QMGR_NAME = null;

        /**
         * Nombre del gestor de colas remoto.
         */
        private String _REMOTE_QMGR_NAME = null;

        /**
         * Nombre de la cola de envío.
         */
        private String _SEND_TO_Q = null;

        /**
         * Nombre de la cola de recepción.
         */
        private String _REPLY_TO_Q = null;

        /**
         * Nombre de la cola de recepción remota.
         */
        private String _REMOTE_REPLY_TO_Q = null;

        /**
         * Nombre del Host.
         */
        private String _HOST_NAME = null;

        /**
         * Nombre del canal de comunicación.
         */
        private String _CHANNEL = null;

        /**
         * Puerto de destino.
         */
        private int _PORT = 0;

        /**
         * Opciones asociadas a la cola de datos de envío.
         */
        private int _SEND_TO_Q_OPEN_OPTIONS = 0;

        /**
         * Opciones asociadas a la cola de datos de recepción.
         */
        private int _REPLY_TO_Q_OPEN_OPTIONS = 0;

        /**
         * Constructor de MQConnection.
         * 
         * @param aId
         *                Identificador de la conexión.
         * @param aQMgrName
         *                Nombre del gestor de colas(de envío y recepción).
         * @param aSendToQ
         *                Nombre de la cola de envío.
         * @param aRemoteQMgrName
         *                Nombre del gestor de colas remoto.
         * @param aRemoteReplyToQ
         *                Nombre de la cola de recepción remota. 
         * @param aReplyToQ
         *                Nombre de la cola de recepción.
         * @param aHostName
         *                Nombre del Host.
         * @param aChannel
         *                Nombre del canal de comunicación.
         * @param aPort
         *                Puerto de destino.
         * @param aSendToQOpenOptions
         *                Opciones asociadas a la cola de datos de envío.
         * 
         * @param aPutMessageOptions
         *                Opciones de la inserción de mensajes.
         * 
         * @throws java.lang.Exception
         */
        protected MQConnection(String aId, String aQMgrName, String aSendToQ,
                        String aRemoteQMgrName, String aRemoteReplyToQ, String aReplyToQ,
                        String aHostName, String aChannel, int aPort,
                        int aSendToQOpenOptions, int aPutMessageOptions)
                        throws Exception {
                this._ID = aId;
                this._QMGR_NAME = aQMgrName;
                this._SEND_TO_Q = aSendToQ;
                this._REMOTE_QMGR_NAME = aRemoteQMgrName;
                this._REMOTE_REPLY_TO_Q = aRemoteReplyToQ;
                this._REPLY_TO_Q = aReplyToQ;
                this._HOST_NAME = aHostName;
                this._CHANNEL = aChannel;
                this._PORT = aPort;
                this._SEND_TO_Q_OPEN_OPTIONS = aSendToQOpenOptions;
                // The put options come straight from the caller.
                this._PUT_MSG_OPTIONS.options = aPutMessageOptions;
                // Converting to hexadecimal and parsing back in base 16 returns the same value, so
                // the get options are always 73728.
                this._GET_MSG_OPTIONS.options = Integer.parseInt(Integer
                                .toHexString(73728), 16);

        }

        /**
         * Cierra la conexión.
         * 
         * @throws java.lang.Exception
         */
        protected void closeConnection() throws Exception {
                this.disconnectQMgr();
        }

        /**
         * Realiza el proceso de desconexión con las colas.
         * 
         * @throws java.lang.Exception
         */
        private void disconnectQMgr() throws Exception {

                MQQueue aCloseQueue = null;
                MQMessage aCloseMessage = null;
                String aErrorCause = null;
                // Queues are closed before their managers are disconnected. aErrorCause is updated
                // before each step so the message names the step that failed. The first failure
                // stops the remaining steps.
                try {
                        // Cierra la cola de envío 
                        aErrorCause = "cerrar la cola de envío: '"
                                        + this.getSendToQ() + "'";
                        this.getMQQueueSend().close();
                        // Cierra la cola de recepción
                        aErrorCause = "cerrar la cola de recepción: '"
                                        + this.getReplyToQ() + "'";
                        this.getMQQueueRetrieve().close();
                        // Desconecto del Gestor de colas
                        aErrorCause = "desconectar del gestor de colas de envío: '"
                                        + this.getQMgrName() + "'";
                        this.getQMgrSend().disconnect();
                        // Desconecto del Gestor de colas de recepción
                        aErrorCause = "desconectar del gestor de colas de recepción: '"
                                        + this.getQMgrName() + "'";
                        this.getQMgrReceive().disconnect();

                } catch (Exception aExc) {
                        throw new Exception("Error al " + aErrorCause
                                        + ". Error: " + aExc.toString());

                }
        }

        /**
         * Devuelve el valor del canal de comunicación.
         * 
         * @return El canal de comunicación.
         */
        protected String getChannel() {
                return this._CHANNEL;
        }

        /**
         * Devuelve las opciones de consulta de mensajes.
         * 
         * @return Las opciones de consulta.
         */
        protected MQGetMessageOptions getGetMsgOptions() {
                return this._GET_MSG_OPTIONS;
        }

        /**
         * Devuelve el valor del host.
         * 
         * @return El nombre del host.
         */
        protected String getHost() {
                return this._HOST_NAME;
        }

        /**
         * Devuelve el Id del la conexión.
         * 
         * @return El identificador de la conexión.
         */
        protected String getId() {
                return this._ID;
        }

        /**
         * Devuelve la cola de recepción.
         * 
         * @return MQQueue
         */
        protected MQQueue getMQQueueRetrieve() {
                return this._QUEUE_RETRIEVE;
        }

        /**
         * Devuelve la cola de envío.
         * 
         * @return MQQueue
         */
        protected MQQueue getMQQueueSend() {
                return this._QUEUE_SEND;
        }

        /**
         * Devuelve el valor del puerto.
         * 
         * @return El puerto de destino.
         */
        protected int getPort() {
                return this._PORT;
        }

        /**
         * Devuelve las opciones de inserción de mensajes.
         * 
         * @return Las opciones de inserción.
         */
        protected MQPutMessageOptions getPutMsgOptions() {
                return this._PUT_MSG_OPTIONS;
        }

        /**
         * Devuelve el nombre del gestor de colas(recepción y envío).
         * 
         * @return El nombre del gestor de colas de recepción y envío.
         */
        protected String getQMgrName() {
                return this._QMGR_NAME;
        }

        /**
         * Devuelve el gestor de colas de recepción.
         * 
         * @return El gestor de colas de recepción.
         */
        protected MQQueueManager getQMgrReceive() {
                return this._QUEUE_MANAGER_RECEIVE;
        }

        /**
         * Devuelve el gestor de colas de envío.
         * 
         * @return El gestor de colas.
         */
        protected MQQueueManager getQMgrSend() {
                return this._QUEUE_MANAGER_SEND;
        }

        /**
         * Devuelve el nombre del Gestor de colas remoto.
         * 
         * @return El nombre del gestor de colas remoto.
         */
        protected String getRemoteQMgrName() {
                return this._REMOTE_QMGR_NAME;
        }

        /**
         * Devuelve el nombre de la cola de recepción remota.
         * 
         * @return El nombre de la cola de recepción remota.
         */
        protected String getRemoteReplyToQ() {
                return this._REMOTE_REPLY_TO_Q;
        }

        /**
         * Devuelve el nombre de la cola de recepción local.
         * 
         * @return El nombre de la cola de recepción local.
         */
        protected String getReplyToQ() {
                return this._REPLY_TO_Q;
        }

        /**
         * Devuelve las opciones de lectura de la cola de recepción.
         * 
         * @return Las opciones de lectura.
         */
        protected int getReplyToQOpenOptions() {
                return this._REPLY_TO_Q_OPEN_OPTIONS;
        }

        /**
         * Devuelve el nombre de la cola de envío.
         * 
         * @return El nombre de la cola de envío.
         */
        protected String getSendToQ() {
                return this._SEND_TO_Q;
        }

        /**
         * Devuelve las opciones de lectura de la cola de envío.
         * 
         * @return Las opciones de lectura.
         */
        protected int getSendToQOpenOptions() {
                return this._SEND_TO_Q_OPEN_OPTIONS;
        }

        /**
         * Devuelve el estado de la conexión.
         * 
         * @return RESET o opened
         */
        protected String getStatus() {

                // "RESET" means at least one manager is missing or not connected. See
                // isResetStatus.
                if (this.isResetStatus()) {
                        return "RESET";
                } else {
                        return "opened";
                }
        }

        /**
         * Inicia el entorno de conexión.
         * 
         * @throws java.lang.Exception
         */
        private void initEnvironment() throws Exception {

                // Nombre del Host
                if ((this.getHost() == null) || (this.getHost().trim() == "")) {
                        throw new Exception(
                                        "Error en la inicialización del entorno. No se ha definido el Host: 'null'");
                }
                // MQEnvironment fields are static, so these values affect every connection in the
                // process.
                MQEnvironment.hostname = this.getHost();
                // Puerto
                if (this.getPort() == 0) {
                        // A port of 0 means unset and falls back to 1414.
                        MQEnvironment.port = MQConnection.DEFAULT_PORT;
                } else {
                        MQEnvironment.port = this.getPort();
                }

                try {
                        if ((this.getChannel() != null)
                                        && (this.getChannel().trim() != "")) {
                                MQEnvironment.channel = this.getChannel();
                        } else {
                                MQEnvironment.channel = MQConnection.DEFAULT_CHANNEL;

                        }
                } catch (Exception aExc) {
                        throw new Exception(
                                        "Error en la inicialización del entorno, al "
                                                        + "asignar el canal de comunicación. Error: "
                                                        + aExc);
                }
        }

        /**
         * Inicia la conexión.
         * 
         * @throws java.lang.Exception
         */
        protected void initialize() throws Exception {
                // The host, port and channel go into a per-connection table passed to each
                // MQQueueManager, rather than into the shared MQEnvironment fields.
                Hashtable env = new Hashtable();
                // Nombre del Host
                if ((this.getHost() == null) || (this.getHost().trim().equals(""))) {
                        throw new Exception(
                                        "Error en la inicialización del entorno. No se ha definido el Host: 'null'");
                }
                env.put("hostname", this.getHost());
                // Puerto

                if (this.getPort() == 0) {
                        env.put("port", new Integer(
                                        MQConnection.DEFAULT_PORT));

                } else {
                        env.put("port",
                                        new Integer(this.getPort()));

                }

                try {
                        if ((this.getChannel() != null)
                                        && (this.getChannel().trim() != "")) {
                                env.put("channel", this
                                                .getChannel());
                        } else {
                                env.put("channel",
                                                MQConnection.DEFAULT_CHANNEL);
                        }
                } catch (Exception aExc) {
                        throw new Exception(
                                        "Error en la inicialización del entorno, al "
                                                        + "asignar el canal de comunicación. Error: "
                                                        + aExc);
                }

                // Id de la conexión
                if ((this.getId() == null) || (this.getId().trim().equals(""))) {
                        throw new Exception(
                                        "Error en la inicialización de la conexión. Identificador no válido: "
                                                        + this.getId());
                }
                // Gestor de colas
                if ((this.getQMgrName() == null)
                                || (this.getQMgrName().trim().equals(""))) {
                        throw new Exception(
                                        "Error en la inicialización de la conexión. Nombre del 'Queue Manager' no válido: "
                                                        + this.getQMgrName());
                }

                // Two separate managers are opened with the same name and settings: one for
                // sending and one for receiving replies.
                try {
                        this
                                        .setQMgrSend(new MQQueueManager(this.getQMgrName(), env));
                } catch (MQException aMQExc) {
                        // 2009: conexión interrumpida por el gestor de colas
                        if (aMQExc.reasonCode == MQException.MQRC_CONNECTION_BROKEN) {
                                throw new Exception(
                                                "Error grave, el gestor de colas de MQSeries ha cerrado el canal inmediatamente durante la conexi¢n. Error: "
                                                                + aMQExc);
                        }
                        throw new Exception(
                                        "Error al intentar crear el Gestor de colas: '"
                                                        + this.getQMgrName()
                                                        + "' para el envío de los mensajes. Error: "
                                                        + aMQExc);
                }
                try {
                        this.setQMgrReceive(new MQQueueManager(this.getQMgrName(),
                                        env));
                } catch (MQException aMQExcI) {
                        // MQRC_CONNECTION_BROKEN gets the same special message as for the send manager.
                        if (aMQExcI.reasonCode == MQException.MQRC_CONNECTION_BROKEN) {
                                throw new Exception(
                                                "Error grave, el gestor de colas de MQSeries ha cerrado el canal inmediatamente durante la conexi¢n. Error: "
                                                                + aMQExcI);
                        }
                        throw new Exception(
                                        "Error al intentar crear el Gestor de colas: '"
                                                        + this.getQMgrName()
                                                        + "' para la recepción de los mensajes de respuesta. Error: "
                                                        + aMQExcI);
                }

                // Envío de mensajes

                // Inicializar el objeto MQQueue para enviar mensajes a la cola
                if ((this.getSendToQ() == null)
                                || (this.getSendToQ().trim().equals(""))) {
                        throw new Exception(
                                        "Error en la inicialización de la conexión. Nombre la cola "
                                                        + "de envío no válido: "
                                                        + this.getSendToQ());
                }
                // Recepción de mensajes

                // Inicializar el objeto MQQueue para la recepción de los mensajes
                if ((this.getReplyToQ() == null)
                                || (this.getReplyToQ().trim().equals(""))) {
                        throw new Exception(
                                        "Error en la inicialización de la conexión. Nombre la cola "
                                                        + "de recepción no válido: "
                                                        + this.getReplyToQ());
                }

                // The queue names are checked only after both managers are connected, so an
                // invalid name throws with the managers already open. The send queue is opened
                // before the receive queue.
                this.setMQQueueSend();
                this.setMQQueueRetrieve();
        }

        /**
         * Identifica si el estado de la conexión, es de nueva conexión.
         * 
         * @return TRUE si algún gestor de colas no está conectado.
         */
        private boolean isResetStatus() {
                // Both managers must exist and report connected for the status not to be "RESET".
                if ((this.getQMgrSend() != null && this.getQMgrReceive() != null)) {
                        if (this.getQMgrSend().isConnected() != true
                                        || this.getQMgrReceive().isConnected() != true) {
                                return true;
                        }
                        return false;
                }
                return true;
        }

        /**
         * Resetea la conexión.
         * 
         * @throws java.lang.Exception
         */
        void reset() throws Exception {
                // Rebuilds the managers and queues from the stored parameters, replacing the
                // current references.
                // The current queues and managers are closed first, as far as possible.
                try {
                        this.disconnectQMgr();
                } catch (Exception aExc) {
                        // Se ignora: la conexión anterior puede no estar abierta.
                }
                this.initialize();
        }

        /**
         * Envia y recibe un mensajes desde la cola de recepción del gestor de colas.
         * 
         * @param aMessage
         *                Mensaje a enviar.
         * 
         * @return la respuesta
         * @throws java.lang.Exception
         */
        public abstract Object send(Object aMessage)
                        throws Exception;

        /**
         * Envia y recibe un mensajes desde la cola de recepción del gestor de colas.
         * 
         * @param aMessage
         *                Mensaje a enviar.
         * @param aTimeOut
         *                Tiempo de espera de recepción de la respuesta.
         * 
         * @return la respuesta
         * @throws java.lang.Exception
         */
        public abstract Object send(Object aMessage, int aTimeOut)
                        throws Exception;

        /**
         * Establece el Id de la conexión.
         */
        protected void setId(String aId) {
                this._ID = aId;
        }

        /**
         * Abre la cola de recepción.
         * 
         * @throws java.lang.Exception
         */
        private void setMQQueueRetrieve() throws Exception {

                try {
                        // This uses the constant REPLY_TO_Q_OPEN_OPTS. The value stored by
                        // setReplyToQOpenOptions is not used here.
                        this._QUEUE_RETRIEVE = this.getQMgrReceive().accessQueue(
                                        this.getReplyToQ(), MQConnection.REPLY_TO_Q_OPEN_OPTS);
                } catch (MQException aExc) {
                        // 2085: objeto desconocido
                        if (aExc.reasonCode == MQException.MQRC_UNKNOWN_OBJECT_NAME) {
                                throw new Exception(
                                                "Error de MQSeries en la creación de la cola de envío: '"
                                                                + this.getReplyToQ()
                                                                + "' o "
                                                                + "del gestor de colas: '"
                                                                + this.getQMgrReceive()
                                                                + "'. "
                                                                + "Asegúrese de que el nombre del gestor de "
                                                                + "colas y de dicha cola de envío están escritos "
                                                                + "correctamente. Error: " + aExc);
                        } else {
                                throw new Exception(
                                                "Error de MQSeries en la creación de la cola de "
                                                                + "envío: '" + this.getReplyToQ()
                                                                + "' o del gestor de colas: '"
                                                                + this.getQMgrReceive() + "'. Error: "
                                                                + aExc);
                        }
                } catch (Exception aExcI) {
                        throw new Exception("Error en la creación de la cola de recepción: '"
                                        + this.getReplyToQ() + "', " + "del gestor de colas: '"
                                        + this.getQMgrName() + "'. Error. " + aExcI);
                }
        }

        /**
         * Abre la cola de envío.
         * 
         * @throws java.lang.Exception
         */
        private void setMQQueueSend() throws Exception {

                try {
                        // The send queue opens with the options given to the constructor, not with
                        // SEND_TO_Q_OPEN_OPTS.
                        this._QUEUE_SEND = this.getQMgrSend().accessQueue(
                                        this.getSendToQ(), this._SEND_TO_Q_OPEN_OPTIONS);
                } catch (MQException aExc) {
                        if (aExc.reasonCode == MQException.MQRC_UNKNOWN_OBJECT_NAME) {
                                throw new Exception(
                                                "Error de MQSeries en la creación de la cola "
                                                                + "de envío: '" + this.getSendToQ()
                                                                + "' o del gestor de colas: '"
                                                                + this.getQMgrName() + "'. "
                                                                + "Asegúrese de que el nombre del gestor de "
                                                                + "colas y de dicha cola de envío están escritos "
                                                                + "correctamente. Error: " + aExc);
                        } else {
                                throw new Exception(
                                                "Error de MQSeries en la creación de la cola de envío: '"
                                                                + this.getSendToQ() + "' o del gestor "
                                                                + "de colas: '" + this.getQMgrName()
                                                                + "'. Error: " + aExc);
                        }
                } catch (Exception aExcI) {
                        throw new Exception("Error en la creación de la cola de envío: '"
                                        + this.getSendToQ() + "', " + "del gestor de colas: '"
                                        + this.getQMgrName() + "'. Error. " + aExcI);
                }
        }

        /**
         * Establece el gestor de colas de recepción.
         */
        private void setQMgrReceive(MQQueueManager aQMgrReceive) {
                this._QUEUE_MANAGER_RECEIVE = aQMgrReceive;
        }

        /**
         * Establece el gestor de colas de envío.
         */
        private void setQMgrSend(MQQueueManager aQMgrSend) {
                this._QUEUE_MANAGER_SEND = aQMgrSend;
        }

        /**
         * Establece las opciones de lectura de la cola de recepción.
         */
        protected void setReplyToQOpenOptions(int aReplyToQOpenOptions) {
                this._REPLY_TO_Q_OPEN_OPTIONS = aReplyToQOpenOptions;
        }

        public String toString() {
                StringBuffer returnString = new StringBuffer();

                returnString.append("< MQConnection");
                returnString.append(" id=\"" + this.getId() + "\"");
                returnString.append(" QMgrName=\"" + this.getQMgrName() + "\"");
                returnString.append(" sendToQ=\"" + this.getSendToQ() + "\"");
                returnString
                                .append(" remoteQMgrName=\"" + this.getRemoteQMgrName()
                                                + "\"");
                returnString
                                .append(" remoteReplyToQ=\"" + this.getRemoteReplyToQ()
                                                + "\"");
                returnString
                                .append(" replyToQ=\"" + this.getReplyToQ() + "\"");
                returnString.append(" hostName=\"" + this.getHost() + "\"");
                returnString.append(" channel=\"" + this.getChannel() + "\"");
                returnString.append(" port=\"" + this.getPort() + "\"");
                returnString
                                .append(" sendToQOpenOptions=\""
                                                + this.getSendToQOpenOptions() + "\"");
                returnString.append(" putMessageOptions=\""
                                + this.getPutMsgOptions().options + "\"");
                // The status is computed live from the managers' isConnected state each time
                // toString is called.
                returnString.append(" status=\"" + this.getStatus() + "\"");
                returnString.append(" >");

                return returnString.toString();
        }

}
