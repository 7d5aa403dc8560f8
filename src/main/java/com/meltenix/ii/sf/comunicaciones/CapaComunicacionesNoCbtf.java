/*
 * Sends one text message per procesarPeticion call to an IBM MQ queue manager and, in every
 * accepted mode except Asincrono, waits on a reply queue for the answer. procesarPeticion first
 * loads all per-request settings from a Hashtable into fields through inicializar. It then
 * connects, opens the send and reply queues, and calls enviar, which builds the message with
 * crearMensaje, puts it and gets the matching reply. The queues and then the connection are
 * closed; on a BbvaGenericaException whatever was opened is released quietly, and the exception's
 * code string is returned in place of a reply. The two-argument variant also writes the request
 * and the reply to a transaction log through DiarioGenerico.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaGenericaException;
import com.meltenix.ii.sf.servicios.DiarioGenerico;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CapaComunicacionesNoCbtf {

    /**
     * Connection stored by crearConexion and used by crearCola, cerrarConexion and
     * liberarRecursos. It stays in the field after disconnect, so each request replaces it.
     */
    protected MQQueueManager qMgr = null;
    protected String gestorColas = null;
    protected String hostname = null;
    protected String channel = null;
    protected String port = null;
    protected String colaEnvio = null;
    protected String colaRecepcion = null;
    /**
     * Must exactly equal one of the four MOD_OP_ constants (case-sensitive equals) and must not be
     * null. Any other value makes crearMensaje throw with code 0220.
     */
    protected String modoOperacion = null;
    protected String mensaje = null;
    /**
     * Reply wait in whole seconds as a decimal string, where an empty string selects
     * TIMEOUT_RESPUESTA. It is tested with equals, so it must not be null in the three waiting
     * modes.
     */
    protected String timeout;
    /**
     * Used whenever timeout is empty: 5 s becomes an expiry of 50 tenths of a second in
     * crearMensaje and a 5000 ms get wait in enviar.
     */
    public static final String TIMEOUT_RESPUESTA = "5";
    public static final String MOD_OP_CONSULTA = "Consulta";
    public static final String MOD_OP_TRANSACCIONAL_SINCRONO = "TransaccionalSincrono";
    public static final String MOD_OP_SINCRONO = "Sincrono";
    public static final String MOD_OP_ASINCRONO = "Asincrono";
    /**
     * Log location handed to DiarioGenerico by the logging procesarPeticion before the log is
     * opened.
     */
    public static final String PATH_FICHERO = "c:/diario";

    /**
     * Value written as tipo_log: "0" for the logged request and "1" for the logged reply.
     */
    protected String tipoLog;

    /**
     * Cerrar cola.
     * 
     * @param cola
     * 
     * @throws BbvaGenericaException
     */
    protected void cerrarCola(MQQueue cola) throws BbvaGenericaException {
        try {
            cola.close();
        } catch (MQException mqE) {
            // The MQ reason code becomes a string parameter and the MQException is kept as the
            // cause. Code 0218 is set only here, so callers can tell a queue close failure apart.
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200700", "02", Integer.toString(mqE.reasonCode), mqE);
            aBbvaARQExc.setCodigo("0218");
            throw aBbvaARQExc;
        }
    }

    /**
     * Cerrar la conexion con el gestor de colas.
     * 
     * @throws BbvaGenericaException
     */
    protected void cerrarConexion() throws BbvaGenericaException {
        try {
            getQMgr().disconnect();
        } catch (MQException mqE) {
            // Requires a connection created by crearConexion; disconnect failures are reported
            // with their MQ reason code.
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200560", "02", Integer.toString(mqE.reasonCode), mqE);
            aBbvaARQExc.setCodigo("0217");
            throw aBbvaARQExc;
        }
    }

    /**
     * Cierra sin propagar errores las colas abiertas y la conexion.
     */
    private void liberarRecursos(MQQueue colaEnv, MQQueue colaResp) {
        // Each close has its own try, so a failure on one queue still lets the other queue and the
        // connection be released. Errors are dropped because the caller is already returning the
        // code of the original exception.
        try {
            if (colaEnv != null) cerrarCola(colaEnv);
        } catch (BbvaGenericaException e) {
        }
        try {
            if (colaResp != null) cerrarCola(colaResp);
        } catch (BbvaGenericaException e) {
        }
        try {
            // Disconnect only when a connection object exists; if the first crearConexion failed,
            // the field is still null.
            if (getQMgr() != null) cerrarConexion();
        } catch (BbvaGenericaException e) {
        }
    }

    /**
     * Crear cola.
     * 
     * @param nombreCola
     * @param openOptions
     * 
     * @return MQQueue
     * 
     * @throws BbvaGenericaException
     */
    protected MQQueue crearCola(String nombreCola, int openOptions) throws BbvaGenericaException {
        MQQueue cola = null;
        try {
            // openOptions goes straight to accessQueue; the three nulls leave the queue manager
            // name, dynamic queue name and alternate user id unset.
            cola = getQMgr().accessQueue(nombreCola, openOptions, null, null, null);
        } catch (MQException mqE) {
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200710", "02", Integer.toString(mqE.reasonCode), mqE);
            aBbvaARQExc.setCodigo("0211");
            throw aBbvaARQExc;
        }
        return cola;
    }

    /**
     * Crear la conexion con el gestor de colas.
     * 
     * @throws BbvaGenericaException
     */
    protected void crearConexion() throws BbvaGenericaException {
        try {
            // MQEnvironment fields are static, so every connection in the process shares them;
            // they must be set before the MQQueueManager constructor reads them to open the client
            // connection.
            MQEnvironment.hostname = getHostname();
            // port must hold a decimal integer string; otherwise parseInt throws
            // NumberFormatException out of this method.
            MQEnvironment.port = Integer.parseInt(getPort());
            MQEnvironment.channel = getChannel();
            setQMgr(new MQQueueManager(getGestorColas()));
        } catch (MQException mqE) {
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200565", "02", Integer.toString(mqE.reasonCode), mqE);
            aBbvaARQExc.setCodigo("0210");
            throw aBbvaARQExc;
        }
    }

    /**
     * Crear el mensaje.
     * 
     * @return MQMessage
     * 
     * @throws BbvaGenericaException
     */
    protected MQMessage crearMensaje() throws BbvaGenericaException {
        MQMessage mensajeMQ = new MQMessage();

        mensajeMQ.report = MQC.MQRO_NONE;
        mensajeMQ.feedback = MQC.MQFB_NONE;

        // MQENC_NATIVE is the encoding used by the Java client. MQCCSI_Q_MGR takes the queue
        // manager's code page.
        mensajeMQ.encoding = MQC.MQENC_NATIVE;
        mensajeMQ.characterSet = MQC.MQCCSI_Q_MGR;

        // MQ format names are eight characters, hence the trailing spaces; this format marks the
        // body as character data.
        mensajeMQ.format = "MQSTR   ";

        // MQMI_NONE lets the queue manager generate the message id on put, and enviar reads that
        // id back to match the reply.
        mensajeMQ.messageId = MQC.MQMI_NONE;
        mensajeMQ.correlationId = MQC.MQCI_NONE;
        // Persistent messages survive a queue manager restart.
        mensajeMQ.persistence = MQC.MQPER_PERSISTENT;

        if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_CONSULTA)) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            // Expiry counts tenths of a second, so seconds are multiplied by 10: an empty timeout
            // gives 5 * 10 = 50, and "12" gives 120.
            if (getTimeout().equals("")) {
                mensajeMQ.expiry = Integer.parseInt(CapaComunicacionesNoCbtf.TIMEOUT_RESPUESTA) * 10;
            } else {
                try {
                    mensajeMQ.expiry = Integer.parseInt(getTimeout()) * 10;
                } catch (NumberFormatException e) {
                    BbvaARQException aBbvaARQEXC = new BbvaARQException("ARQ0200540", "00", "00");
                    aBbvaARQEXC.setCodigo("0219");
                    throw aBbvaARQEXC;
                }
            }
            // With MQPRI_PRIORITY_AS_Q_DEF, Consulta takes the queue's default priority. In the
            // other modes MQEI_UNLIMITED means the message never expires.
            mensajeMQ.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
        } else if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_SINCRONO)) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            // Sincrono is the only mode given priority 1; Asincrono and TransaccionalSincrono use
            // 0.
            mensajeMQ.priority = 1;
        } else if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_ASINCRONO)) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            mensajeMQ.priority = 0;
        } else if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_TRANSACCIONAL_SINCRONO)) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            mensajeMQ.priority = 0;
        } else {
            // Any other mode string, including a different case such as "consulta", ends here with
            // code 0220.
            BbvaARQException aBbvaARQEXCII = new BbvaARQException("ARQ0200600", "00", "00");
            aBbvaARQEXCII.setCodigo("0220");
            throw aBbvaARQEXCII;
        }

        return mensajeMQ;
    }

    /**
     * Enviar mensaje.
     * 
     * @param colaEnv
     * @param colaResp
     * 
     * @return Respuesta
     * 
     * @throws BbvaGenericaException
     */
    protected String enviar(MQQueue colaEnv, MQQueue colaResp) throws BbvaGenericaException {
        // Puts the request and, in the three waiting modes, blocks on colaResp for a message whose
        // id equals the request's id; Asincrono returns null without waiting. Codes tell the
        // failing step: 0219 bad timeout, 0213 no reply in time, 0214 other put or get failures,
        // and 0215 an IOException while writing the body.
        MQMessage mensajeMQ = null;
        MQMessage respuestaMQ = null;
        byte mId[] = null;
        String respuesta = null;
        int tiempo_resp = 0;

        try {
            mensajeMQ = crearMensaje();
            // writeString encodes the text using the message's characterSet, so crearMensaje must
            // run first.
            mensajeMQ.writeString(getMensaje());

            // The reply-to fields tell the responder to answer on the same queue manager, at the
            // reception queue that procesarPeticion opened as colaResp.
            mensajeMQ.replyToQueueManagerName = getGestorColas();
            mensajeMQ.replyToQueueName = getColaRecepcion();

            MQPutMessageOptions pmo = new MQPutMessageOptions();
            // After put, mensajeMQ.messageId holds the id the queue manager generated, because it
            // was MQMI_NONE beforehand.
            colaEnv.put(mensajeMQ, pmo);

            if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_CONSULTA)
                || getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_SINCRONO)
                || getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_TRANSACCIONAL_SINCRONO)) {
                try {
                    if (getTimeout().equals("")) {
                        // Wait in milliseconds: the default gives 5 * 1000 = 5000, and timeout
                        // "30" gives 30000.
                        tiempo_resp = Integer.parseInt(CapaComunicacionesNoCbtf.TIMEOUT_RESPUESTA) * 1000;
                    } else {
                        tiempo_resp = Integer.parseInt(getTimeout()) * 1000;
                    }
                    respuestaMQ = new MQMessage();
                    // Copying the request's id onto the empty reply makes get return only a
                    // message with that same message id. The responder must therefore put the
                    // request id into the reply's message id.
                    respuestaMQ.messageId = mensajeMQ.messageId;

                    MQGetMessageOptions gmo = new MQGetMessageOptions();

                    // MQGMO_WAIT makes the get block for up to waitInterval ms.
                    gmo.options = MQC.MQGMO_WAIT;
                    gmo.waitInterval = tiempo_resp;
                    colaResp.get(respuestaMQ, gmo);

                    // The whole body is read as raw bytes and decoded with the platform default
                    // charset, not the message's characterSet.
                    byte[] bytesMensajeRespuesta = new byte[respuestaMQ.getMessageLength()];
                    respuestaMQ.readFully(bytesMensajeRespuesta);
                    respuesta = new String(bytesMensajeRespuesta);
                    if (respuesta == null) {
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0201100", "00", "00");
                        aBbvaARQExc.setCodigo("0212");
                        throw aBbvaARQExc;
                    }
                } catch (NumberFormatException e) {
                    // In Sincrono and TransaccionalSincrono, crearMensaje never parses timeout, so
                    // a non-numeric value is first caught here; in Consulta it is rejected before
                    // the put.
                    BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0200545", e);
                    aBbvaARQExc.setCodigo("0219");
                    throw aBbvaARQExc;
                } catch (MQException aMQExc) {
                    // 2033: no llego respuesta dentro del tiempo de espera
                    if (aMQExc.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200550", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
                        aBbvaARQExc.setCodigo("0213");
                        throw aBbvaARQExc;
                    } else {
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200570", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
                        aBbvaARQExc.setCodigo("0214");
                        throw aBbvaARQExc;
                    }
                } catch (BbvaARQException aBbvaExc) {
                    // Every BbvaARQException raised inside this block, including the empty-reply
                    // one above, leaves with code 0214.
                    aBbvaExc.setCodigo("0214");
                    throw aBbvaExc;
                } catch (Exception e) {
                    // Any other failure, such as an IOException from readFully, is classified
                    // through tipificarExcepcion and also gets 0214.
                    BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500800", e);
                    aBbvaARQExc.setCodigo("0214");
                    throw aBbvaARQExc;
                }
            }
            // Still null in Asincrono mode, since no reply is read.
            return respuesta;
        } catch (MQException mqE) {
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200500", "02", Integer.toString(mqE.reasonCode), mqE);
            aBbvaARQExc.setCodigo("0214");
            throw aBbvaARQExc;
        } catch (IOException IOe) {
            BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0200500", IOe);
            aBbvaARQExc.setCodigo("0215");
            throw aBbvaARQExc;
        } catch (BbvaARQException e) {
            // A BbvaARQException from crearMensaje or from the inner block passes through
            // unchanged and keeps its code.
            throw e;
        }
    }

    /**
     * Escribir diario.
     * 
     * @param diario
     * @param mensaje
     * 
     * @throws BbvaGenericaException
     */
    protected void escribirDiario(Hashtable diario, String mensaje) throws BbvaGenericaException {
        // Writes only while DiarioGenerico's transaction level is on; otherwise it returns without
        // touching the log.
        if (DiarioGenerico.isNivelTransaccion()) {
            try {
                // Hashtable rejects null values, so a key missing from diario, or a null tipoLog
                // or mensaje, makes put throw NullPointerException, reported below with code 0216.
                Hashtable datos = new Hashtable();
                Vector orden = new Vector();
                // Field separator passed to DiarioGenerico.write.
                char c = '#';

                datos.put("info_capa", "T");
                datos.put("tipo_log", getTipoLog());
                datos.put("timestamp", FechaHora.fechahoraactual());
                datos.put("aplicacion", (String) diario.get("aplicacion"));
                datos.put("id_sesion", (String) diario.get("id_sesion"));
                datos.put("cod_logon", (String) diario.get("cod_logon"));
                datos.put("canal", (String) diario.get("canal"));
                datos.put("cod_bancoint", (String) diario.get("cod_bancoint"));
                datos.put("cod_producto", (String) diario.get("cod_producto"));
                datos.put("cod_subproducto", (String) diario.get("cod_subproducto"));
                datos.put("cod_bancoprint", (String) diario.get("cod_bancoprint"));
                datos.put("mensaje", mensaje);

                // orden fixes the output sequence of the fields, since Hashtable iteration order
                // is unspecified; each name must match a key put in datos.
                orden.addElement("info_capa");
                orden.addElement("tipo_log");
                orden.addElement("timestamp");
                orden.addElement("aplicacion");
                orden.addElement("id_sesion");
                orden.addElement("cod_logon");
                orden.addElement("canal");
                orden.addElement("cod_bancoint");
                orden.addElement("cod_producto");
                orden.addElement("cod_subproducto");
                orden.addElement("cod_bancoprint");
                orden.addElement("mensaje");

                DiarioGenerico.write(datos, orden, c);
            } catch (Exception e) {
                BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1302000", e);
                aBbvaARQExc.setCodigo("0216");
                throw aBbvaARQExc;
            }
        }
    }

    /**
     * Obtiene Channel.
     * 
     * @return String
     */
    protected String getChannel() {
        return channel;
    }

    /**
     * Obtiene ColaEnvio.
     * 
     * @return String
     */
    protected String getColaEnvio() {
        return colaEnvio;
    }

    /**
     * Obtiene ColaRecepcion.
     * 
     * @return String
     */
    protected String getColaRecepcion() {
        return colaRecepcion;
    }

    /**
     * Obtiene GestorColas.
     * 
     * @return String
     */
    protected String getGestorColas() {
        return gestorColas;
    }

    /**
     * Obtiene Hostname.
     * 
     * @return String
     */
    protected String getHostname() {
        return hostname;
    }

    /**
     * Obtiene Mensaje.
     * 
     * @return String
     */
    protected String getMensaje() {
        return mensaje;
    }

    /**
     * Obtiene ModoOperacion.
     * 
     * @return String
     */
    protected String getModoOperacion() {
        return modoOperacion;
    }

    /**
     * Obtiene Port.
     * 
     * @return String
     */
    protected String getPort() {
        return port;
    }

    /**
     * Obtiene QMgr.
     * 
     * @return MQQueueManager
     */
    protected MQQueueManager getQMgr() {
        return qMgr;
    }

    /**
     * Obtiene Timeout.
     * 
     * @return String
     */
    protected String getTimeout() {
        return timeout;
    }

    /**
     * Obtiene TipoLog.
     * 
     * @return String
     */
    protected String getTipoLog() {
        return tipoLog;
    }

    /**
     * Inicializar.
     * 
     * @param propiedades
     */
    protected void inicializar(Hashtable propiedades) {
        // Every setting is replaced on each call, and a key absent from propiedades sets its field
        // to null. All keys carry the id_ prefix except mensaje.
        setGestorColas((String) propiedades.get("id_gestorColas"));
        setHostname((String) propiedades.get("id_hostname"));
        setPort((String) propiedades.get("id_port"));
        setChannel((String) propiedades.get("id_channel"));
        setColaEnvio((String) propiedades.get("id_colaEnvio"));
        setColaRecepcion((String) propiedades.get("id_colaRecepcion"));
        setModoOperacion((String) propiedades.get("id_modoOperacion"));
        setTimeout((String) propiedades.get("id_timeout"));
        setMensaje((String) propiedades.get("mensaje"));
    }

    /**
     * Procesar peticion.
     * 
     * @param propiedades
     * 
     * @return String
     */
    public String procesarPeticion(Hashtable propiedades) {
        // Returns the reply text, null for Asincrono, or the code set on the exception of the
        // first failing step. Only BbvaGenericaException is turned into a return value; other
        // exceptions leave the method.
        MQQueue colaEnv = null;
        MQQueue colaResp = null;
        int openOptions = 0;
        String respuesta = null;
        try {
            inicializar(propiedades);
            crearConexion();
            openOptions = 48;
            colaEnv = crearCola(getColaEnvio(), openOptions);
            openOptions = 33;
            colaResp = crearCola(getColaRecepcion(), openOptions);
            respuesta = enviar(colaEnv, colaResp);
            // Queues are closed before the disconnect because MQQueue handles belong to the queue
            // manager connection. These close steps run only when every earlier step succeeded;
            // otherwise the catch releases what was opened.
            cerrarCola(colaEnv);
            cerrarCola(colaResp);
            cerrarConexion();
            return respuesta;
        } catch (BbvaGenericaException e) {
            liberarRecursos(colaEnv, colaResp);
            respuesta = e.getCodigo();
            return respuesta;
        }
    }

    /**
     * Procesar peticion.
     * 
     * @param propiedades
     * @param diario
     * 
     * @return String
     */
    public String procesarPeticion(Hashtable propiedades, Hashtable diario) {
        // Same flow as the single-argument version, plus a log record of the request before
        // connecting and of the reply once it arrives.
        MQQueue colaEnv = null;
        MQQueue colaResp = null;
        int openOptions = 0;
        String respuesta = null;
        try {
            inicializar(propiedades);
            // Path and transaction level must be set before open and before escribirDiario, which
            // writes nothing while the level is off.
            DiarioGenerico.setPathFichero(PATH_FICHERO);
            DiarioGenerico.setNivelTransaccion(true);
            DiarioGenerico.open();
            setTipoLog("0");
            escribirDiario(diario, getMensaje());
            crearConexion();
            openOptions = 48;
            colaEnv = crearCola(getColaEnvio(), openOptions);
            openOptions = 33;
            colaResp = crearCola(getColaRecepcion(), openOptions);
            respuesta = enviar(colaEnv, colaResp);
            // Asincrono has no reply, so only the request record is written.
            if (!getModoOperacion().equals(MOD_OP_ASINCRONO)) {
                setTipoLog("1");
                escribirDiario(diario, respuesta);
            }
            cerrarCola(colaEnv);
            cerrarCola(colaResp);
            cerrarConexion();
            DiarioGenerico.close();
            return respuesta;
        } catch (BbvaGenericaException e) {
            liberarRecursos(colaEnv, colaResp);
            // The log is closed quietly so that a close failure cannot replace the code being
            // returned.
            try {
                DiarioGenerico.close();
            } catch (Exception eCierre) {
            }
            respuesta = e.getCodigo();
            return respuesta;
        }
    }

    /**
     * Establece Channel.
     * 
     * @param newChannel
     */
    protected void setChannel(String newChannel) {
        channel = newChannel;
    }

    /**
     * Establece ColaEnvio.
     * 
     * @param newColaEnvio
     */
    protected void setColaEnvio(String newColaEnvio) {
        colaEnvio = newColaEnvio;
    }

    /**
     * Establece ColaRecepcion.
     * 
     * @param newColaRecepcion
     */
    protected void setColaRecepcion(String newColaRecepcion) {
        colaRecepcion = newColaRecepcion;
    }

    /**
     * Establece GestorColas.
     * 
     * @param newGestorColas
     */
    protected void setGestorColas(String newGestorColas) {
        gestorColas = newGestorColas;
    }

    /**
     * Establece Hostname.
     * 
     * @param newHostname
     */
    protected void setHostname(String newHostname) {
        hostname = newHostname;
    }

    /**
     * Establece Mensaje.
     * 
     * @param newMensaje
     */
    protected void setMensaje(String newMensaje) {
        mensaje = newMensaje;
    }

    /**
     * Establece ModoOperacion.
     * 
     * @param newModoOperacion
     */
    protected void setModoOperacion(String newModoOperacion) {
        modoOperacion = newModoOperacion;
    }

    /**
     * Establece Port.
     * 
     * @param newPort
     */
    protected void setPort(String newPort) {
        port = newPort;
    }

    /**
     * Establece QMgr.
     * 
     * @param newQMgr
     */
    protected void setQMgr(MQQueueManager newQMgr) {
        // crearConexion stores each new connection here; cerrarConexion and liberarRecursos
        // disconnect whatever it holds.
        qMgr = newQMgr;
    }

    /**
     * Establece Timeout.
     * 
     * @param newTimeout
     */
    protected void setTimeout(String newTimeout) {
        timeout = newTimeout;
    }

    /**
     * Establece TipoLog.
     * 
     * @param newTipoLog
     */
    protected void setTipoLog(String newTipoLog) {
        tipoLog = newTipoLog;
    }

}
