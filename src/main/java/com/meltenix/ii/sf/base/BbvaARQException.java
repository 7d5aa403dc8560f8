package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.comms.DSECCException;
import com.ibm.mq.MQException;

import java.io.IOException;
import java.sql.SQLException;

public class BbvaARQException extends BbvaNGException {
    
    /**
     * Error no identificado.
     */
    public static final String INDETERMINADO                = "00";
    /**
     * Error provocado por un Tratamiento de Host.
     */
    public static final String TRANSACCION_HOST             = "01";
    /**
     * Error en el acceso a MQSeries.
     */
    public static final String MQSeries                     = "02";
    /**
     * Error de base de datos.
     */
    public static final String DB2                          = "03";
    /**
     * Errores de CBTF.
     */
    public static final String CBTF                         = "04";
    /**
     * Error de Policy Director.
     */
    public static final String POLICY_DIRECTOR              = "05";
    /**
     * Errores de acceso al servicio de Reuter's.
     */
    public static final String TRANSACCION_REUTERS          = "06";
    /**
     * Errores de acceso al Servidor SFD.
     */
    public static final String TRANSACCION_SFD              = "07";
    /**
     * Error generado por el Agregador.
     */
    public static final String AGREGADOR                    = "08";
    /**
     * Error generado por el Tratamiento de Pasarela.
     */
    public static final String PASARELA                     = "09";
    /**
     * Error provocado por un Tratamiento de CICS.
     */
    public static final String TRANSACCION_CICS             = "10";
    /**
     * Error en Tratamiento de Funcional.
     */
    public static final String FUNCIONAL                    = "11";
    /**
     * Error en Tratamiento LiveLink.
     */
    public static final String LIVELINK                     = "12";
    /**
     * Errores de entrada/salida.
     */
    public static final String ENTRADA_SALIDA               = "13";
    /**
     * Errores de acceso al servicio de Sermepa.
     */
    public static final String SERMEPA                      = "20";
    
    
    /**
     * The type and subtype codes are stored after the message code has been passed to the parent.
     */
    public BbvaARQException(String codigoMensaje, String tipoError, String subtipoError) {
        super(codigoMensaje);
        setTipoError(tipoError);
        setSubtipoError(subtipoError);
    }
    
    public BbvaARQException(String codigoMensaje, String tipoError, String subtipoError, Throwable xCept) {
        super(codigoMensaje, xCept);
        setTipoError(tipoError);
        setSubtipoError(subtipoError);
    }
    
    /**
     * Se utiliza para generar las excepciones, en funci\u00f3n del tipo de excepci\u00f3n
     * que se nos ha producido, podremos diferenciar los c\u00f3digos de tipo de error y
     * el c\u00f3digo de subtipo de error.
     * Si se conoce el c\u00f3digo de mensaje que con el que se debe identificar el error
     * concreto que se est\u00e1 tratando, se puede pasar dicho c\u00f3digo a este m\u00e9todo
     * como primer par\u00e1metro, si se desconoce, se puede pasar <b>null</b> y se usar\u00e1
     * un c\u00f3digo por defecto seg\u00fan el tipo de la excepci\u00f3n.
     *
     * Si el m\u00e9todo detecta que ya se ha pasado como par\u00e1metro un objeto de clase
     * BbvaNGException, se considera que dicho objeto ya est\u00e1 tipificado y se devuelve
     * el mismo objeto si es un BbvaARQException, o si no uno nuevo que lo envuelve
     * como error indeterminado, aunque se registra un mensaje de advertencia
     * en el fichero de trazas informando de un uso incorrecto del m\u00e9todo.
     *
     * @param codigoMensaje para identificar el error si se conoce, si no se conoce null
     * @param e la excepci\u00f3n para la cual se quiere obtener un objeto tipificado de
     *          la excepci\u00f3n.
     */
     public static BbvaARQException tipificarExcepcion(String codigoMensaje, Throwable e) {
        // An exception that is already a BbvaARQException is returned unchanged, and codigoMensaje
        // is ignored.
        if(e instanceof BbvaARQException){
            return (BbvaARQException)e;
        }
        
        BbvaARQException bbvaArqEx = null;
        if(e instanceof BbvaNGException){
            Trace.trace(getLoggerCategory(),
                        32,
                        "NGE",
                        "Uso incorrecto del m\u00e9todo 'BbvaARQException.tipificarExcepcion()' " +
                        "sobre la excepci\u00f3n '" + e.getClass().getName() + "'. " +
                        "Excepci\u00f3n ya tipificada.");
            // A BbvaNGException that is not a BbvaARQException cannot be returned as it is, so it
            // is wrapped with the generic code and type "00", and kept as the cause.
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1300000";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.INDETERMINADO, "00000", e);
        }
        else if(e instanceof DSEException){
            // The DSE subclasses are tested before the generic DSEException branch, so each one
            // keeps its own subtype "01" to "05".
            if(e instanceof DSEObjectNotFoundException){
                // A null or empty code selects the default message, and only the default message
                // gets parameter P1 with the exception text.
                if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                    codigoMensaje = "ARQ0400001";
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "01", e);
                     bbvaArqEx.setMsgParameter("P1", e.toString());
                }
                else{
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "01", e);
                }
            }
            else if(e instanceof DSEInvalidArgumentException){
                if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                    codigoMensaje = "ARQ0400002";
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "02", e);
                    bbvaArqEx.setMsgParameter("P1", e.toString());
                }
                else{
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "02", e);
                }
            }
            else if(e instanceof DSEInvalidClassException){
                if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                    codigoMensaje = "ARQ0400003";
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "03", e);
                    bbvaArqEx.setMsgParameter("P1", e.toString());
                }
                else{
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "03", e);
                }
            }
            else if(e instanceof DSEInvalidRequestException){
                if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                    codigoMensaje = "ARQ0400004";
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "04", e);
                    bbvaArqEx.setMsgParameter("P1", e.toString());
                }
                else{
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "04", e);
                }
            }
            else if(e instanceof DSECCException){
                if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                    codigoMensaje = "ARQ0400005";
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "05", e);
                    bbvaArqEx.setMsgParameter("P1", e.toString());
                }
                else{
                    bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.CBTF, "05", e);
                }
            }
            else{
                /* Para el resto de DSEException se usa siempre el mensaje
                 * ARQ0400000, ignorando el c\u00f3digo recibido. */
                bbvaArqEx = new BbvaARQException("ARQ0400000", BbvaARQException.CBTF, "00", e);
                bbvaArqEx.setMsgParameter("P1", e.toString());
            }
        }
        else if (e instanceof SQLException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ0300000";
            }
            SQLException sql = (SQLException)e;
            String sqlState = sql.getSQLState();
            if (sqlState == null || sqlState.equals("")) {
                sqlState = "00";
                Trace.trace(getLoggerCategory(),
                            32,
                            "NGE",
                            "Uso incorrecto de SQLException. " +
                            "Excepci\u00f3n NO lanzada por un motor de base de datos.");
            }
   
            // The SQL state becomes the subtype; for example, state "42704" gives type "03" and
            // subtype "42704", and a missing state gives "00".
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.DB2, sqlState, e);
        }
        else if (e instanceof java.io.IOException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1301001";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.ENTRADA_SALIDA, "01001", e);
        }
        else if (e instanceof MQException) {
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
               codigoMensaje = "ARQ0200000";
            }
            // The MQ reason code in decimal is the subtype; for example, 2033 gives subtype
            // "2033".
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.MQSeries,
                              Integer.toString(((MQException)e).reasonCode), e);
        }
        else if (e instanceof NoSuchMethodError){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100001";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00001", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else if (e instanceof NumberFormatException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100002";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00002", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else if (e instanceof NullPointerException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100003";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00003", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else if (e instanceof IllegalArgumentException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100004";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00004", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else if (e instanceof IndexOutOfBoundsException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100005";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00005", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else if (e instanceof NoSuchFieldException){
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1100006";
            }
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.FUNCIONAL, "00006", e);
            bbvaArqEx.setMsgParameter("PROGRAM_ERROR", e.toString());
        }
        else{
            if((codigoMensaje == null) || (codigoMensaje.equals(""))){
                codigoMensaje = "ARQ1300000";
            }
            // Unknown types get type "00" with the generic code, and the original exception is
            // kept as the cause.
            bbvaArqEx = new BbvaARQException(codigoMensaje, BbvaARQException.INDETERMINADO, "00000", e);
        }
        return bbvaArqEx;
    }
    
     
    public static String getLoggerCategory(){
        return("com.meltenix.ii.sf.base.BbvaARQException");
    }
    
}
