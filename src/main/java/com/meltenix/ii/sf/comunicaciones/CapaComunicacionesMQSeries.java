package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implementación de la capa de comunicaciones utilizando MQSeries.
 */
public class CapaComunicacionesMQSeries extends CapaComunicaciones {
    /** Sufijo del servicio de comunicaciones que se añadirá al servicio base para identificarlo. */
    public static final String SUFIJO_SERVICIO_COMUNICACION = "SufijoServicioComunicaciones";

    /** Pool de conexiones. */
    protected MQPoolService poolComunicaciones = null;
    /** Contiene el nombre de la Arquitectura. */
    protected String nombreArquitectura = null;
    /** Contiene el nombre de la Aplicación. */
    protected String nombreAplicacion = null;

    /**
     * Esta función analiza el error producido y prepara una excepción del tipo correspondiente para lanzar más arriba.
     * @param error Exception con el error producido.
     * @throws BbvaARQException
     */
    protected void analizarError(Exception error) throws BbvaARQException {
        if(error instanceof BbvaARQException) {
            // Ha saltado una excepcion conocida.
            throw (BbvaARQException) error;
        } else if(error instanceof DSEException) {
            // Ha saltado una excepción de la arquitectura DSE.
            Trace.trace(getClass().getName(), 8, "Error al enviar mensaje a HOST: " + error.getMessage() +
                ". Transacción: '" + getIdTx() + "'.");

            BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0400130", error);
            aBbvaARQExc.setCodigo("0222");
            throw aBbvaARQExc;
        } else {
            // Ha saltado una excepción genérica.
            Trace.trace(getClass().getName(), 8, "Error genérico al enviar mensaje a HOST: " +
               error.getMessage() + ". Transacción: '" + getIdTx() + "'.");

            BbvaARQException aBbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0200505", error);
            aBbvaARQExcII.setCodigo("0222");
            throw aBbvaARQExcII;
        }
    }  // fin de "analizarError".

     /**
     * Esta función convierte un byte array a un String con caracteres hexadecimales.
     * @param dato byte[] con el contenido que se desea convertir a hexadecimal en el String.
     * @return String con el contenido de dato, en hexadecimal.
     */
   protected static String convierteByteArrayAStringHexadecimal(byte[] dato){
        // The output has the form X'..', with two uppercase hex digits per byte. For example, {10,
        // -1} gives "X'0AFF'" and an empty array gives "X''".
        String deVuelta = "X'";
        for (int i = 0; i < dato.length; i++){
            // For negative bytes, toHexString returns eight digits (-1 gives "ffffffff"), so only
            // the last two are kept. Single digits get a leading '0'.
            if (Integer.toHexString(dato[i]).length()>1){
                        deVuelta += Integer.toHexString(dato[i]).substring
                                (Integer.toHexString(dato[i]).length()-2).toUpperCase();
            }
            else{
                        deVuelta += '0' + Integer.toHexString(dato[i]).substring
                                 (Integer.toHexString(dato[i]).length()-1).toUpperCase();
            }
        }
        deVuelta +="'";
        return deVuelta;
  }//fin de "convierteByteArrayAStringHexadecimal"

    /**
     * Esta función prepara el mensaje que se va a enviar, configurado con sus respectivos atributos.
     * @param datosMensaje <tt>String</tt> con el contenido del mensaje que se va a enviar.
     * @return <tt>MQMessage</tt> con el mensaje ya preparado.
     * @throws BbvaARQException
     */
    protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException {
        MQMessage mensajeMQ = new MQMessage();

        String nombreArquitectura = getNombreArquitectura();
        // The accounting token is always exactly 32 bytes. The name is cut after 32 characters and
        // padded with spaces if shorter. Each char is cast to byte, so only its low 8 bits are
        // kept.
        byte[] nombreArquitecturaByte = new byte[32];
        for(int i = 0; i < 32; i++) {
            if(i < nombreArquitectura.length()) {
                nombreArquitecturaByte[i] = (byte) nombreArquitectura.charAt(i);
            } else {
                nombreArquitecturaByte[i] = (byte) 0x20;
            }
        }

        mensajeMQ.report = MQC.MQRO_NONE;
        mensajeMQ.feedback = MQC.MQFB_NONE;
        mensajeMQ.encoding = MQC.MQENC_NATIVE;
        mensajeMQ.characterSet = MQC.MQCCSI_Q_MGR;
        mensajeMQ.format = "MQSTR" + "   ";
        mensajeMQ.messageId = MQC.MQMI_NONE;
        mensajeMQ.correlationId = MQC.MQCI_NONE;
        mensajeMQ.userId = "D350OC1     ";
        mensajeMQ.accountingToken = nombreArquitecturaByte;
        mensajeMQ.persistence = MQC.MQPER_PERSISTENT;


        if(getModoOperacion().equals("Consulta")) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            // Expiry is in tenths of a second. For example, 30 s gives 300.
            if (getTiempoExpiracion() != 0){ // Tiempo en decimas de segundos.
                mensajeMQ.expiry = getTiempoExpiracion()*10;
            }else{
                // "Consulta" falls back to the response timeout. The other modes fall back to
                // unlimited expiry.
                mensajeMQ.expiry = getTimeout() * 10;
            }
            mensajeMQ.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
            mensajeMQ.applicationIdData = "Consulta";
        } else if(getModoOperacion().equals("Sincrono")) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            if (getTiempoExpiracion() != 0){ // Tiempo en decimas de segundos.
                mensajeMQ.expiry = getTiempoExpiracion()*10;
            }else{
                mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            }
            mensajeMQ.priority = 1;
            mensajeMQ.applicationIdData = "Sincrono";
        } else if(getModoOperacion().equals("Asincrono")) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            if (getTiempoExpiracion() != 0){ // Tiempo en decimas de segundos.
                mensajeMQ.expiry = getTiempoExpiracion()*10;
            }else{
                mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            }
            mensajeMQ.priority = 0;
            mensajeMQ.applicationIdData = "Asincrono";
        } else if(getModoOperacion().equals("TransaccionalSincrono")) {
            mensajeMQ.messageType = MQC.MQMT_REQUEST;
            if (getTiempoExpiracion() != 0){ // Tiempo en decimas de segundos.
                mensajeMQ.expiry = getTiempoExpiracion()*10;
            }else{
                mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
            }
            mensajeMQ.priority = 0;
            mensajeMQ.applicationIdData = "TxSincrono";
        } else {
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(crearMensaje) :: Modo de operación no soportado por la capa de comunicaciones." +
                " Transacción: " + getIdTx() + ". Modo Op: " + getModoOperacion());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200600", "02", "00");
            aBbvaARQExc.setCodigo("0225");
            throw aBbvaARQExc;
        }

        return(mensajeMQ);
    }//fin del método crearMensaje

     /**
     * Describe el contenido del mensaje y sus atributos de cabecera.
     * @param theMessage MQMessage con el mensaje.
     * @return String con la descripción.
     */
    public String describeMQMessage(MQMessage theMessage) {
        StringBuffer sb = new StringBuffer();
        // Line breaks are removed from the ids so the description stays on one trace line.
        sb.append("messageId: ").append( limpiarTraza(new String(theMessage.messageId)));
        sb.append(", correlationId: ").append( limpiarTraza(new String(theMessage.correlationId)));
        sb.append(", messageSecuenceNumber: ").append(theMessage.messageSequenceNumber);
        sb.append(", encoding: ").append(theMessage.encoding);
        sb.append(", version: ").append(theMessage.getVersion());
        sb.append(", putApplicationName: ").append(theMessage.putApplicationName);
        sb.append(", putApplicationType: ").append(theMessage.putApplicationType);
        sb.append(", putDateTime: ").append(theMessage.putDateTime.getTime().toString());
        return sb.toString();
    }//fin de "describeMQMessage"

    /**
     * Esta función envía una petición al HOST. Devuelve la respuesta recibida en un objeto String.
     * @param mensaje <tt>String</tt> con el contenido del mensaje que se va a enviar al HOST.
     * @return <tt>String</tt> con la respuesta recibida, vacía si el modo de operación no espera respuesta.
     * @throws BbvaARQException
     */
    protected String enviar(String mensaje) throws BbvaARQException {
        MQMessage mensajeMQ = null;
        MQMessage respuestaMQ = null;
        BbvaMQConnection mqService = null;
        byte[] mId = (byte[])null;
        String respuesta;
        respuesta = "";

        MQIIH cabeceraOtma = null;
        String QMgrName = null;
        String replyToQ = null;

        try {
            // Prepara el mensaje...
            mensajeMQ = crearMensaje(mensaje);

            // Envía el mensaje...
            try {
                mensajeMQ.writeString(mensaje);
                // The pool wait is half the response timeout, in milliseconds. For example, a
                // timeout of 30 s gives 15000 ms to obtain a connection.
                mqService = getPoolComunicaciones().borrowConnection(getTimeout() * 1000 / 2);
                try{
                    // The queue manager and reply queue names are only used for the timeout file.
                    // If they cannot be read, they stay null and the send still goes ahead.
                    QMgrName = mqService.getQueueManagerName();
                    replyToQ = mqService.getReplyToQName();
               }catch (Exception ex){}

            } catch(IOException aIOExc) {
                // Error no recuperable... el mensaje no se ha generado bien.
                throw new BbvaARQException("ARQ0200515", "02", "00", aIOExc);
            } catch(Exception aExc) {
                // Error no recuperable... el mensaje no se ha generado bien.
                throw new BbvaARQException("ARQ0200535", "02", "00", aExc);
            }


            // A connection in the "RESET" state is taken out of the pool before the exception is
            // thrown, so it is not handed out again.
            if("RESET".equals(mqService.getStatus())) {
                // Error no recuperable... intento de envío con una conexión reseteada.
                setMensajeError("Error al enviar el mensaje, no hay conexión con el gestor.");

                Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) ::" +
                   " Error al enviar el mensaje, no hay conexión con el gestor." +
                   " Transacción: " + getIdTx());

                // Desecho el objeto Bbva conexión.
                try {
                    getPoolComunicaciones().remove(mqService);
                } catch(Throwable thr) {
                }

                // Sale del método haciendo un lanzamiento de excepción.
                BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200520", "02", "2009");
                aBbvaARQExc.setCodigo("0222");
                throw aBbvaARQExc;
            } // endif - mqService.getStatus() == RESET.


            Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(enviar) :: Recibida conexion del pool (" +
               getIdTx() + "): " + new Date(System.currentTimeMillis()));
            // The reply-to fields can only be filled once a connection is held, because they come
            // from that connection and not from the message.
            mensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
            mensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();

            Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(enviar) :: Enviando mensaje. Transacción: " +
                getIdTx() + " - Longitud: " + mensajeMQ.getTotalMessageLength());


            // The returned id is what receive() is given below to pick out the matching reply.
            mId = mqService.send(mensajeMQ);

            if(mId != null) {
                Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "PORT: (enviar) :: Enviado mensaje. Transacción: " +
                getIdTx() + " - MessageId: " + new String(mId));
            } else {
                Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "PORT: (enviar) :: Enviado mensaje. Transacción: " +
                getIdTx() );
            }


            // Espera la respuesta en función del modo de operación.
            if(getModoOperacion().equals("Consulta") || getModoOperacion().equals("Sincrono")
               || getModoOperacion().equals("TransaccionalSincrono")) {
                try {


                   // The receive wait is the full timeout in milliseconds, twice the wait allowed
                   // for borrowing. For example, 30 s gives 30000 ms.
                   int timeout = (getTimeout() * 1000) ;

                   respuestaMQ = (MQMessage)mqService.receive(mId, timeout);


                   // Traza opcional de las cabeceras de los mensajes de ida y vuelta.
                   try{
                       // Any failure here, such as a missing key or a null value, is swallowed, so
                       // header tracing can never make the receive fail.
                       String mqMSGTraces =  Settings.getSettings().getValueAt("traces.mqMSGDescription").toString();
                       if (mqMSGTraces != null){
                           if (mqMSGTraces.equalsIgnoreCase("yes")){
                              Trace.trace(getClass().getName(), 2, "PORT", "Mensaje ida a Host -> " + getIdTx() + " " + describeMQMessage(mensajeMQ));
                              Trace.trace(getClass().getName(), 2, "PORT", "Mensaje vuelta de Host -> " + getIdTx() + " " + describeMQMessage(respuestaMQ));
                          }
                       }
                   }catch(Throwable thr){}

                    // The whole body is read in one call, sized from the reported message length.
                    byte[] bytesMensajeRespuesta = new byte[respuestaMQ.getMessageLength()];
                    respuestaMQ.readFully(bytesMensajeRespuesta);

                   // Se añade una capa para permitir el cambio de codificación.
                   try{

                        // With "AplicacionColombia" set to yes, the first four characters of the
                        // request choose the charset of the reply. A request shorter than four
                        // characters falls into the catch and is decoded as UTF-8.
                        if (((String)Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes")){
                            try
                            {
                                // Estas transacciones se decodifican en ISO-8859-1 (IBM-819); el resto en UTF-8.
                                if (mensaje.substring(0,4).equals("FN16") || mensaje.substring(0,4).equals("FN17")
                                    || mensaje.substring(0,4).equals("F070") || mensaje.substring(0,4).equals("F073")
                                    || mensaje.substring(0,4).equals("FN61") || mensaje.substring(0,4).equals("F062")
                                    || mensaje.substring(0,4).equals("F019"))
                                {
                                    respuesta = new String(bytesMensajeRespuesta, "IBM-819");
                                }
                                else
                                {
                                    respuesta = new String(bytesMensajeRespuesta, "UTF-8");
                                }

                            }catch(Exception e){

                                 respuesta = new String(bytesMensajeRespuesta, "UTF-8");


                            }
                        }else{
                            respuesta = new String(bytesMensajeRespuesta);

                        }
                   }catch(Throwable thr){
                       respuesta = new String(bytesMensajeRespuesta);
                   }

                    if(respuesta == null) {
                        // Recibido mensaje vacio.
                        Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() +
                            "(enviar) :: Error. El mensaje recibido del HOST está vacío" + ", Transacción: " + getIdTx());

                        setMensajeError("El mensaje recibido del host está vacío.");

                        // Genera la excepción.
                        BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
                        aBbvaARQExcI.setCodigo("0223");
                        throw aBbvaARQExcI;
                    }
                } catch(MQException aMQExc) {
                    // MQRC_NO_MSG_AVAILABLE means no reply arrived within the wait time. It is
                    // reported with its own code, 0204, so callers can tell a timeout apart from
                    // other MQ errors.
                    if(aMQExc.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
                        Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() +
                            "(enviar) :: Error al recibir mensaje del HOST por timeout: " +
                            aMQExc.getMessage() + ". Transacción: " + getIdTx());

                        setMensajeError("Se ha superado el timeout de espera de respuesta.");

                        try{
                            // The timeout file is written only when the setting is exactly "yes"
                            // (case-sensitive). Any failure while writing it is ignored, so the
                            // timeout exception below is always thrown.
                            if (((String)Settings.getSettings().getValueAt("FicheroTimeout.escribeFicheroTimeout")).equals("yes")){
                                escribirTimeout(mensajeMQ,QMgrName,replyToQ);
                            }
                        }catch(Exception e){
                        }

                        // Genera la excepción.
                        BbvaARQException aBbvaARQExcII = new BbvaARQException("ARQ0200550", "02", Integer.toString(
                            aMQExc.reasonCode), aMQExc);
                        aBbvaARQExcII.setCodigo("0204");
                        throw aBbvaARQExcII;
                    }

                    setMensajeError("Error de MQSeries al recibir el mensaje. Código: " + aMQExc.reasonCode + ". Descripción: " +
                        aMQExc.getMessage());

                    Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() +
                        "(enviar) :: Error de MQSeries al recibir mensaje HOST." + " Transacción: " + getIdTx() + ". Código: " +
                        aMQExc.reasonCode + ". Descripción: " + aMQExc.getMessage());

                    // Genera la excepción.
                    BbvaARQException aBbvaARQExcIII = new BbvaARQException("ARQ0200570", "02", Integer.toString(
                        aMQExc.reasonCode), aMQExc);
                    aBbvaARQExcIII.setCodigo("0223");
                    throw aBbvaARQExcIII;
                } catch(Exception e) {
                    // Exceptions already of the Bbva type are not traced again here, because they
                    // were traced where they were raised.
                    if(!(e instanceof BbvaException)) {
                        Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() +
                            "(enviar) :: Error al recibir mensaje de HOST: " + e.getMessage() + ". Transacción: " + getIdTx());
                    }

                    // Genera la excepción.
                    BbvaARQException aBbvaARQExcIV = new BbvaARQException("ARQ0200570", "02", "00", e);
                    aBbvaARQExcIV.setCodigo("0223");
                    throw aBbvaARQExcIV;
                } // fin de "try"

            } // fin de "if" (comprobación del modo de operación)
        } catch(MQException mqE) {
            setMensajeError("Error de MQSeries al enviar el mensaje. Código: " + mqE.reasonCode + ". Descripción: " +
                mqE.getMessage());

            Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() +
                "(enviar) :: Error de MQSeries al enviar el mensaje. Transacción: " + getIdTx() + ". Código: " +
                mqE.reasonCode + ". Descripción: " + mqE.getMessage());

            // Only a broken connection is removed from the pool. Other MQ errors leave the
            // connection to be returned in the finally block.
            if(mqE.reasonCode == MQException.MQRC_CONNECTION_BROKEN) {
                // Si es un error de conexión desecha el objeto Bbva conexión.
                try {
                    getPoolComunicaciones().remove(mqService);
                } catch(Throwable thr) {
                }

                throw new BbvaARQException("ARQ0200510", "02", Integer.toString(mqE.reasonCode), mqE);
            } else {
                // Genera la excepción.
                BbvaARQException aBbvaARQExcV = new BbvaARQException("ARQ0200500", "02", Integer.toString(mqE.reasonCode),
                    mqE);
                aBbvaARQExcV.setCodigo("0222");
                throw aBbvaARQExcV;
            } // fin de "if"
        } catch(BbvaARQException aBbvaARQExcVI) {
            throw aBbvaARQExcVI;
        } catch(Exception e) {
            // Genera la excepción.
            throw new BbvaARQException("ARQ0200505", "02", "00", e);
        } finally {
            // Devuelve la conexión al pool.
            try {
                // The connection is null when the message could not be built or borrowing failed,
                // and then there is nothing to return.
                if(mqService != null) {
                    getPoolComunicaciones().returnConnection(mqService);
                }
            } catch(Exception aExc) {
              // Genera la excepción.
              throw(BbvaARQException.tipificarExcepcion("ARQ0200525", aExc));
            } // fin de "try"
        } // fin de "try"

        return(respuesta);
    } // fin del método "enviar".

    /**
     * Esta función determina si se ha producido un error temporal de comunicaciones.
     * @param aError Exception con la excepción producida.
     * @return <b>true</b> si es un error temporal.
     */
    protected boolean errorTemporal(Exception aError) {
        Throwable initialError;
        initialError = null;

        // For wrapped exceptions, the decision is made on the inner cause. The wrapper itself is
        // used only when it has no cause.
        if(aError instanceof BbvaNGException) {
            initialError = ((BbvaNGException) aError).getException();
            if(initialError == null) {
                // Sin excepción original, se usa la recibida.
                initialError = aError;
            }
        } else {
            // Se le asigna la excepcion recibida.
            initialError = aError;
        } // fin de "if"

        // An exhausted pool counts as temporary, so the caller may retry later.
        if(initialError instanceof NoMoreObjectsException) {
            // El pool está vacío.
            return(true);
        } else if(initialError instanceof BbvaException) {
            // Si es una excepción conocida no es un error temporal.
            return(false);
        } else if(initialError instanceof MQException) {
            // Se analiza con que error ha saltado la excepción de MQ.
            int reasonCode = ((MQException) initialError).reasonCode;
            boolean resultado = false;

            switch(reasonCode) {
                case MQException.MQRC_CONNECTION_BROKEN:
                    // Se ha producido una caída en la conexión.
                    resultado = true;
                    break;
                // This reason code is also treated as temporary, the same as a broken connection.
                case 2283:
                    resultado = true;
                    break;
                default:
                    // Otro tipo de error
                    resultado = false;
            } // fin de "switch"

            return(resultado);
        }
        // Error desconocido
        return false;
    } // errorTemporal.

    /**
     * Synchronized so that concurrent timeouts on this instance do not interleave their records,
     * or the read-modify-write of the statistics file.
     */
    protected synchronized void escribirTimeout(MQMessage mensaje, String QMgrName, String replyToQ) throws IOException {
        SimpleDateFormat formatoFecha = null;
        DataOutputStream ficheroTimeout = null;
        String nombreFichero = null;
        String nombreComun = null;
        String fecha = null;
        try{
            try{
                //1-Se lee el path del properties
                nombreFichero = ((String)Settings.getSettings().getValueAt("FicheroTimeout.pathFicheroTimeout"));
            }catch(Exception e){
                    //Se coge el path de los archivos general.
                    nombreFichero = ((String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog"));
                    Trace.trace(getClass().getName(),8,"","El path para el fichero de timeout no está definido, por lo tanto, se graba en el path para los ficheros de log: " + nombreFichero);
            }

            //2-Se define el nombre del fichero
            nombreComun = "/EntradaMQTimeout";
            nombreComun.replace('/',java.lang.System.getProperty("file.separator").charAt(0));
            formatoFecha = new SimpleDateFormat("ddMMyyyy");
            fecha = formatoFecha.format(new Date());
            // For example, this gives "<path>/EntradaMQTimeout_<aplicacion>_ddMMyyyy.txt": one
            // file per application and day, opened in append mode.
            nombreFichero = nombreFichero + nombreComun + "_" + getNombreAplicacion() +"_" + fecha +".txt";

            try{
                // If the configured path cannot be opened, the file is retried once under the
                // general log path. A second failure is silently dropped by the outer catch.
                ficheroTimeout = new DataOutputStream(
                                 new FileOutputStream(nombreFichero, true));
            }catch(Exception e){
                    //Se coge el path de los archivos general.
                    nombreFichero = ((String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog"));
                    nombreFichero = nombreFichero + nombreComun + "_" + getNombreAplicacion() +"_" + fecha +".txt";
                    ficheroTimeout = new DataOutputStream(
                                     new FileOutputStream(nombreFichero, true));
                    Trace.trace(getClass().getName(),8,"","El path para el fichero de timeout está mal definido, por lo tanto, se graba en el path para los ficheros de log: " + nombreFichero);
            }
            //3-guarda información del mensaje
            guardaInformacionMensaje(mensaje,ficheroTimeout,QMgrName,replyToQ);

            //4-guarda la información del mensaje para la generación de las estadísticas
            generarEstadisticas(mensaje,nombreFichero);

        }catch(Exception e){
        }
    }



    protected void generarEstadisticas(MQMessage mensaje, String nombreFichero) throws IOException {
        //Declaración de variables
        String hora = null;
        String total = null;
        String nombrefileinput = null;
        String nombrefileoutput = null;
        String horaln = null;
        String horaesc = null;
        String numhoracad = null;
        String totalmensajescad = null;
        int numhora = 0;
        int totalMensajes = 0;
        int[] contador = new int[24];

        FileInputStream fileinput = null;
        FileOutputStream fileoutput = null;
        BufferedReader br = null;
        BufferedWriter bw = null;

        try{
            /* Actualizar la información del contador según el timeout recibido.
            Se obtiene el contenido de putDateTime(Localizado en el mensaje recibido) */
            hora = mensaje.putDateTime.getTime().toString();
            // The hour is taken as the two characters before the first ':' of the put time text.
            // For example, "... 14:22:10 ..." gives "14", which is used as the 0-23 index into
            // contador.
            hora = hora.substring(hora.indexOf(":")-2);
            hora = hora.substring(0,2);
            contador[Integer.parseInt(hora)] = contador[Integer.parseInt(hora)]+1;

            // Declaración de variables
            String nombreComunEntrada = "/EntradaMQTimeout";
            nombreComunEntrada.replace('/',java.lang.System.getProperty("file.separator").charAt(0));

            String nombreComunEstadisticas = "/EstadisticasMQTimeout";
            nombreComunEstadisticas.replace('/',java.lang.System.getProperty("file.separator").charAt(0));

            String nombreDestino ="/EstadisticasDestino";
            nombreDestino.replace('/',java.lang.System.getProperty("file.separator").charAt(0));

            // The statistics file keeps the suffix from the first '_' onward. For example,
            // ".../EntradaMQTimeout_APP_ddMMyyyy.txt" becomes
            // ".../EstadisticasMQTimeout_APP_ddMMyyyy.txt", so it is also one file per application
            // and day.
            nombrefileinput = nombreFichero.substring(nombreFichero.indexOf("_"));
            nombrefileinput = nombreFichero.substring(0,nombreFichero.indexOf(nombreComunEntrada)) + nombreComunEstadisticas + nombrefileinput;
            // The temporary file has a fixed name in the same directory. After rewriting, it
            // replaces the statistics file.
            nombrefileoutput = nombreFichero.substring(0,nombreFichero.indexOf(nombreComunEntrada)) + nombreDestino;

            // Salto de línea
            String saltoDeLinea = java.lang.System.getProperty("line.separator");
            // Creación de nuevo fichero o Actualización de uno ya existente
            // Fichero de estadísticas:
            File f = new File(nombrefileinput);
            if(!f.exists()){
                // Si no existe:
                // Se creará con las estadísticas por primera vez
                fileoutput = new FileOutputStream(nombrefileinput);
                bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

                bw.write("=========================ESTADISTICAS==========================");
                bw.write(saltoDeLinea);
                bw.write("   Hora      nº mensajes timeout");
                bw.write(saltoDeLinea);
                bw.write("   ----      -------------------");
                bw.write(saltoDeLinea);
                // Each row is 4 spaces, a 2-character hour, 13 spaces and a 4-character count.
                // This puts the hour at columns 4-5 and the count at 19-22, which is what the
                // update branch parses.
                for(int i = 0; i<24;i++){
                    // Información para cada hora según el contador
                    // Hora
                    hora = new String(" "+i);
                    // The hour is right-aligned in two characters. For example, 9 becomes " 9" and
                    // 14 stays "14".
                    hora = hora.substring(hora.length()-2);
                    // Total petición
                    total = new String("    "+contador[i]);
                    total = total.substring(total.length()-4);
                    totalMensajes += contador[i];
                    // Escritura
                    bw.write(new String("    "+hora+"             "+total));
                    bw.write(saltoDeLinea);
                }
                total = String.valueOf(totalMensajes);
                totalmensajescad = new String("      "+total);
                totalmensajescad = totalmensajescad.substring(totalmensajescad.length()-6);
                bw.write("   -----------------------------");
                bw.write(saltoDeLinea);
                // The total line is "   Total         " (17 characters) followed by 6
                // right-aligned digits, so the number sits at columns 17-22.
                bw.write(new String("   Total         "+totalmensajescad));
                bw.write(saltoDeLinea);
                // Cerrar fichero de escritura
                bw.close();
                fileoutput.close();
            }else{
                // Si exite:
                // Se actualizará el existente con la información nueva
                // Y se sustituirá por el fichero que se va a crear auxiliar("/EstadisticasDestino")
                fileinput = new FileInputStream(nombrefileinput);
                fileoutput = new FileOutputStream(nombrefileoutput);

                br = new BufferedReader(new InputStreamReader(fileinput));
                bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

                String ln = null;
                // Rows are copied until the first line containing "Total". Header lines never
                // match an hour, so they pass through unchanged.
                while((ln = br.readLine())!=null&&ln.indexOf("Total")==-1){
                    horaesc = ln.substring(4,6);
                    horaln = ln.substring(4,6);
                    // A one-digit hour in the file (" 9") is turned into "09" so it compares equal
                    // to the two-digit hour taken from the message.
                    if(horaln.substring(0,1).equals(" ")){
                        horaln = ln.substring(4,6);
                        horaln = horaln.trim();
                        horaln = "0"+horaln;
                    }else{
                        horaln.trim();
                    }

                    if(!horaln.equals(hora)){
                        bw.write(ln);
                        bw.write(saltoDeLinea);
                    }else{
                        // The count of the matching hour goes up by one and is written back
                        // right-aligned in 4 characters, in the same column layout.
                        numhora = Integer.parseInt(ln.substring(19,23).trim())+1;
                        numhoracad = new String("    "+numhora);
                        numhoracad = numhoracad.substring(numhoracad.length()-4);
                        bw.write(new String("    "+horaesc+"             "+numhoracad));
                        bw.write(saltoDeLinea);
                    }
                }

                // Here ln is the "Total" line that ended the loop. Its number is read from columns
                // 17-22 and incremented.
                totalMensajes = Integer.parseInt(ln.substring(17,23).trim())+1;
                totalmensajescad = new String("      "+totalMensajes);
                totalmensajescad = totalmensajescad.substring(totalmensajescad.length()-6);
                bw.write(new String("   Total         "+totalmensajescad));
                bw.write(saltoDeLinea);
                // Cerrar ficheros abiertos
                br.close();
                bw.close();
                fileinput.close();
                fileoutput.close();
                // Sustituir ficheros
                File fuente = new File(nombrefileinput);
                File destino = new File(nombrefileoutput);
                if(fuente.exists()){
                    // The old file is deleted first so the rename can take its name.
                    fuente.delete();
                }
                destino.renameTo(fuente);
            }
        }catch(Exception exIO) {
                Trace.trace(getClass().getName(),8,"","Se ha producido una excepción al intentar almacenar en un archivo, información sobre las estadísticas de los mensajes de entrada cuya respuesta no llegó a causa de timeout. Error: " + exIO);
                bw.close();
        }
    }

    /**
     * Devuelve el nombre de la aplicación.
     * @return <tt>String</tt> con el nombre de la aplicación.
     */
    protected String getNombreAplicacion() {
        return(this.nombreAplicacion);
    } // fin de "getNombreAplicacion"

    /**
     * Devuelve el nombre de la "Arquitectura" que se ha informado desde el cliente Web.
     * @return <tt>String</tt> con el nombre de la arquitectura.
     */
    protected String getNombreArquitectura() {
        return(nombreArquitectura);
    } // fin de "getNombreArquitectura"

    /**
     * Devuelve el pool de conexiones.
     * @return Objeto MQPoolService con el pool de conexiones.
     */
    protected MQPoolService getPoolComunicaciones() {
        return(poolComunicaciones);
    } // fin de "getPoolComunicaciones".

    /**
     * Obtiene el sufijo del servicio de comunicaciones para añadir a otro servicio.
     * @return <tt>String</tt> con el sufijo del servicio de comunicaciones.
     * @throws BbvaARQException
     */
    protected String getSufijoServicioComunicaciones() throws BbvaARQException {
        String elemento = null;

        try {
            // Obtiene el nombre de la arquitectura.
            elemento = getIdTx() + "." + "Arquitectura";
            // The architecture name is stored here as a side effect. crearMensaje later puts it
            // into the accounting token.
            setNombreArquitectura((String) getContexto().getValueAt(elemento));
            // The key depends on the operation mode, so each mode can map to its own
            // communications service.
            elemento = "CapaComunicaciones." + getModoOperacion() + "." + SUFIJO_SERVICIO_COMUNICACION;
            return((String)getArquitectura().getValueAt(elemento));
        } catch(DSEObjectNotFoundException dseONFE) {
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(getSufijoComunicaciones) :: Error al cargar el servicio: " +
                elemento + ". Transacción: " + getIdTx());

            // Genera la excepción.
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400200", "04", "01", dseONFE);
            aBbvaARQExc.setCodigo("0221");
            throw(aBbvaARQExc);
        } // fin de "try"
    } // fin de "getSufijoServicioComunicaciones".

    /**
    * Escribe en el fichero de timeout la información del mensaje cuya respuesta no llegó.
    * @param mensaje MQMessage con el mensaje enviado.
    * @param salida DataOutputStream del fichero; se cierra al terminar.
    * @param QMgrName nombre del gestor de colas.
    * @param replyToQ nombre de la cola de respuesta.
    * @throws IOException
    */
    protected static void guardaInformacionMensaje(MQMessage mensaje, DataOutputStream salida, String QMgrName, String replyToQ) throws IOException {
        boolean mensajeVacio = false;
        byte[] saltoDeLinea = java.lang.System.getProperty("line.separator").getBytes();
        try {
            // The buffer is sized from the total message length. If the body cannot be read,
            // "Mensaje vacío." is written instead of the content.
            byte[] aByte = new byte[mensaje.getTotalMessageLength()];
            try
            {
                mensaje.readFully(aByte);
            }  catch(IOException exIO)
            {
                mensajeVacio = true;
             }
            salida.write("=========================== MENSAJE ===========================".getBytes());
            salida.write(saltoDeLinea);
            salida.write("messageId ................: ".getBytes());
            salida.write(mensaje.messageId);
            salida.write(saltoDeLinea);
            salida.write("replyToQueueName .........: ".getBytes());
            salida.write(replyToQ.getBytes());
            salida.write(saltoDeLinea);
            salida.write("replyToQueueManagerName ..: ".getBytes());
            salida.write(QMgrName.getBytes());
            salida.write(saltoDeLinea);
            salida.write("userId ...................: ".getBytes());
            salida.write(mensaje.userId.getBytes());
            salida.write(saltoDeLinea);
            salida.write("putDateTime ..............: ".getBytes());
            // The put time is written in GMT, whatever the default time zone is.
            mensaje.putDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
            salida.write(mensaje.putDateTime.getTime().toString().getBytes());
            salida.write(saltoDeLinea);

       try {
            // Se recupera el id de la sesión.
            com.ibm.dse.base.Context contexto = null;
            // The session id is optional. If it cannot be read, the label is skipped and the
            // record continues.
            contexto = com.ibm.dse.base.Context.getContextNamed("SesionContext");
            salida.write("id_sesion ................: ".getBytes());
            salida.write((contexto.getValueAt("id_sesion").toString()).getBytes());
       } catch(Exception aExcI) {  }
            salida.write(saltoDeLinea);
            salida.write("Contenido ................: ".getBytes());
            if(!mensajeVacio) {
                salida.write(aByte);
            } else {
                salida.write("Mensaje vacío.".getBytes());
            }//cierre del if
            salida.write(saltoDeLinea);
            // This method closes the stream it is given, on both the normal path and the error
            // path.
            salida.close();
        } catch(IOException exIO) {
            Trace.trace(getLoggerCategory(), 8, "","Se ha producido una excepción al intentar almacenar en un archivo, información sobre los mensajes de entrada cuya respuesta no llegó a causa de timeout. Error: " + exIO.toString());
            salida.close();
        }//fin del cuerpo del catch
    }//fin de guardaInformacionMensaje

    /**
     * Inicialización de variables transitorias.
     * @param contexto Context con el contexto.
     * @throws BbvaARQException
     */
    public void inicializar(Context contexto) throws BbvaARQException {
        String elemento = null;
        String sufijoServicioComunicaciones = null;

        super.inicializar(contexto);

        try {
            // The service name is the base name plus the per-mode suffix. A missing service or
            // setting ends in code 0221.
            elemento = getNServComunicaciones() + getSufijoServicioComunicaciones();
            setPoolComunicaciones((MQPoolService) contexto.getService(elemento));
            setNombreAplicacion((String) contexto.getValueAt("Aplicacion"));
        } catch(DSEObjectNotFoundException dseONFE) {
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(inicializar) :: Error al cargar el servicio: '" + elemento +
                "'. Transacción: " + getIdTx());

            // Genera la excepción.
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400200", "04", "01", dseONFE);
            aBbvaARQExc.setCodigo("0221");
            throw(aBbvaARQExc);
        } // fin de "try..catch"
    } // fin de "inicializar".

    /**
    * Limpia los caracteres de salto de linea, si los hubiera, de la cadena.
    * @param s <tt>String</tt> con la cadena que se desea limpiar.
    * @return <tt>String</tt> sin saltos de línea.
    */
    public String limpiarTraza( String s ) {
        // All CR and LF characters are removed, not only the first one.
        while (s.indexOf("\r")!=-1) { 
          s = s.substring(0, s.indexOf("\r")) + s.substring(s.indexOf("\r")+1);  
          System.out.println(" Cadena: ["+s+"]");     
        }
        while (s.indexOf("\n")!=-1) { 
          s = s.substring(0, s.indexOf("\n")) + s.substring(s.indexOf("\n")+1);  
          System.out.println(" Cadena: ["+s+"]");      
        }        
        return s;
    }//fin de metodo limpiarTraza


    /**
     * Establece el nombre de la aplicación.
     * @param newNombreAplicacion <tt>String</tt> con el nombre.
     */
    protected void setNombreAplicacion(String newNombreAplicacion) {
        nombreAplicacion = newNombreAplicacion;
    } // fin de "setNombreAplicacion"

    /**
     * Establece el nombre de la arquitectura.
     * @param newNombreArquitectura <tt>String</tt> con el nombre.
     */
    protected void setNombreArquitectura(String newNombreArquitectura) {
        nombreArquitectura = newNombreArquitectura;
    } // fin de "setNombreArquitectura"

    /**
     * Establece el pool de conexiones.
     * @param newPoolComunicaciones MQPoolService con el pool de conexiones.
     */
    protected void setPoolComunicaciones(MQPoolService newPoolComunicaciones) {
        poolComunicaciones = newPoolComunicaciones;
    } // fin de "setPoolComunicaciones"

    /**
     * Devuelve la categoría del "Logger" para esta clase.
     * @return Nombre de la categoría.
     */
    public static String getLoggerCategory() {
        return("com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries");
    } // fin de "getLoggerCategory".

} // fin de la clase "CapaComunicacionesMQSeries"
