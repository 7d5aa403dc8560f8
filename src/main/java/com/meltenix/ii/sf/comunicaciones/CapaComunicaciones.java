package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Date;

/**
 * Interfaz de la capa de comunicaciones
 * 
 * Clase declarada como abstracta, no dispone de constructor. Los métodos que 
 * implementa pueden ser utilizados durante la ejecución del sistema para invocar
 * a un servicio externo.
 * 
 * Sobre la clase descansa el método general para realizar las conexiones con 
 * el servicio externo y el analisis de errores,
 * además de los campos y metodos auxiliares necesarios para realizar la tarea.
 * 
 * En la clase también se incorpora el control de timeout y reintentos
 * en caso de fallos de la conexión.
 * 
 * 
 */
public abstract class CapaComunicaciones {
    /* Arquitectura */
    public static final String ARQUITECTURA_COMUNICACIONES = "CapaComunicaciones";
    public static final String MOD_OP_CONSULTA = "Consulta";
    public static final String MQAT_BBVAHB_CONSULTA = "Consulta";
    public static final String MOD_OP_TRANSACCIONAL_SINCRONO = "TransaccionalSincrono";
    public static final String MQAT_BBVAHB_TRANSACCIONAL_SINCRONO = "TxSincrono";
    public static final String MOD_OP_SINCRONO = "Sincrono";
    public static final String MQAT_BBVAHB_SINCRONO = "Sincrono";
    public static final String MOD_OP_ASINCRONO = "Asincrono";
    public static final String MQAT_BBVAHB_ASINCRONO = "Asincrono";
    /* Dato de configuracion */
    public static final String IDTX = "IdTx";
    public static final String SERVICIO_COMUNICACIONES = "ServicioComunicaciones";
    public static final String MODO_OPERACION = "OMComun.ModoOperacion";
    public static final String MODO_OPERACION_DEFECTO = "ModoOperacionDefecto";
    /* Elementos de la arquitectura */
    public static final String CAPA_COMUNICACIONES = "CapaComunicaciones";
    public static final String NUMERO_REINTENTOS = "NumeroReintentos";
    public static final String TIMEOUT_REINTENTOS = "TimeoutReintentos";
    public static final String TIMEOUT_RESPUESTA = "Timeout";
    public static final String TIEMPO_EXPIRACION = "ExpiryTime";
    public static final String RESPUESTA_VACIA = "";
     public static final String MQ_PRIORITY = "MQpriority";

    /* Datos de la clase */

    /**
     * Nombre del servicio de comunicaciones
     */
    private String nServComunicaciones = null;

    /**
     * Modo de operacion de la transaccion
     */
    private String modoOperacion = null;

    /**
     * Modo de operacion por defecto
     */
    private String modoOpDefecto = null;

    /**
     * Id de la transacción
     */
    private String idTx = null;

    /**
     * Contexto de la transaccion
     */
    private Context contexto = null;

    /**
     * Configuracion de la capa de comunicaciones
     */
    protected KeyedCollection configCapaComunicaciones = null;

    /**
     * Numero de reintentos
     */
    protected int numeroReintentos = 0;

    /**
     * Segundos de espera entre reintentos
     */
    protected int timeoutReintentos = 0;

    /**
     * Estructura de arquitectura
     */
    protected KeyedCollection arquitectura = null;

    /**
     * timeout
     */
    protected int timeout = 0;

    /**
     * Tiempo de expiración
     */
    protected int tiempoExpiracion = 0;

    /**
     * Mensaje de error
     */
    protected String mensajeError = RESPUESTA_VACIA;
	
	/**
	 * Prioridad del mensaje en la cola MQ.
	 * Por defecto -1 (sin definir)
	 */	
	protected int mqPriority=-1;

    /**
     * abstract
     * 
     * Método para analizar errores
     * 
     * @param aE Error capturado
     * @throws BbvaARQException
     */
    protected abstract void analizarError (Exception aE) throws BbvaARQException;

    /**
     * Método llamado desde el servicio para comunicar con el host.
     * <p>
     * Llama al metodo enviar y, si el error es temporal, reintenta tras
     * esperar los segundos configurados. Si se agotan los reintentos o el
     * error no es temporal, se analiza el error. @see enviar @see analizarError
     * 
     * @param mensaje
     *            El mensaje a enviar al host.
     * @return Retorna un String con la respuesta del host.
     */
    public final String comunicar(String mensaje) throws BbvaARQException {
    	int reintentosPendietes = 0;
        boolean completado = false;
        String mensajeRespuesta = null;
        String sesionId = "";

        try {
            // The session id is used only in trace text. When it is missing it stays "".
            sesionId = (String) this.getContexto().getValueAt("id_sesion");
        } catch (DSEObjectNotFoundException e) {
            //No hacer nada
        }

        // Total attempts are retries plus one. For example, NumeroReintentos 2 gives 3 calls to
        // enviar, and 0 gives a single call. A negative value skips the loop and the method
        // returns null.
        reintentosPendietes = this.getNumeroReintentos() + 1;

        try {
            while (!completado && reintentosPendietes > 0) {
                reintentosPendietes--;

                try {
                    long inicio = System.currentTimeMillis();
                    long fin = 0;
                    Trace.trace(this.getClass().getName(),
                            32, this.getIdTx(), sesionId
                                    + " " + this.getClass().getName()
                                    + "(comunicar):: Comienzo de envio a Host ("
                                    + this.getIdTx() + "): " + (new Date(inicio)));

                    // Llamada al enviar
                    mensajeRespuesta = this.enviar(mensaje);

                    fin = System.currentTimeMillis();
                    Trace.trace(this.getClass().getName(),
                            32, this.getIdTx(), sesionId
                                    + " " + this.getClass().getName()
                                    + "(comunicar):: Fin de envio a Host ("
                                    + this.getIdTx() + ") " + (new Date(fin))
                                    + ". Han pasado " + (((double) fin - inicio)/1000) + " segundos.");

                    completado = true;
                } catch (Exception e) {
                    // Only errors that errorTemporal accepts are retried. Any other error stops
                    // the loop at once.
                    if (errorTemporal(e)) {
                        Trace.trace(this.getClass().getName(),
                                4, this.getIdTx(), this
                                        .getClass().getName()
                                        + ": Error temporal en la comunicación con el Sistema de Información. ("
                                        + e + ")");
                        // On the last attempt a temporary error is rethrown instead of slept on.
                        if (reintentosPendietes > 0) {
                            // The configured value is in seconds. For example, 5 gives 5000 ms. An
                            // InterruptedException here also ends in analizarError.
                            Thread.sleep(this.getTimeoutReintentos() * 1000);
                        } else {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including exhausted retries, goes to analizarError.
            this.analizarError(e);
        }

        // This is null if analizarError returns without throwing, because the response is assigned
        // only on success.
        return mensajeRespuesta;

    }

    /**
     * Método para la comunicación con el servicio externo.
     * 
     * @param mensaje
     *            El mensaje a enviar al host.
     * @return Retorna un String con la respuesta del sistema externo.
     * @exception Exception
     */
    protected abstract String enviar(String mensaje) throws Exception;

    /**
     * 
     * Método para el control de errores de conexión
     * 
     * @param e
     *            Excepción para comprobar si es un error temporal
     * @return Devuelve true o false
     */
    protected abstract boolean errorTemporal(Exception e);

    /**
     * Getter
     */
    protected KeyedCollection getArquitectura() {
        return arquitectura;
    }

    /**
     * Getter
     */
    protected KeyedCollection getConfigCapaComunicaciones() {
        return configCapaComunicaciones;
    }

    /**
     * Getter
     */
    protected Context getContexto() {
        return contexto;
    }

    /**
     * Getter
     */
    protected String getIdTx() {
        return idTx;
    }

    /**
     * Getter
     */
    public String getMensajeError() {
        return mensajeError;
    }

    /**
     * Getter
     */
    protected String getModoOpDefecto() {
        return modoOpDefecto;
    }

    /**
     * Getter
     */
    public String getModoOperacion() {
        return modoOperacion;
    }

    /**
     * Getter
     */
    protected String getNServComunicaciones() {
        return nServComunicaciones;
    }

    /**
     * Getter
     */
    protected int getNumeroReintentos() {
        return numeroReintentos;
    }

    /**
     * Getter
     */
    protected int getTiempoExpiracion() {
        return tiempoExpiracion;
    }

    /**
     * Getter
     */
    protected int getTimeout() {
        return timeout;
    }

    /**
     * Getter
     */
    protected int getTimeoutReintentos() {
        return timeoutReintentos;
    }
	
	/**
	 * Getter
	 */
	protected int getMqPriority() {
		return mqPriority;
	}

    /**
     * Método inicializar: de la clase.
     * 
     * Método encargado de inicializar la clase con los datos de configuración
     * de la capa de comunicaciones recuperados del contexto y de la
     * arquitectura.
     * 
     * @param contexto
     *            Contexto de la transaccion.
     * @exception BbvaARQException
     */
    public void inicializar(Context contexto) throws BbvaARQException {
        String elemento = null;
        String nombreArquitectura = null;

        this.setContexto(contexto);
        this.setMensajeError(RESPUESTA_VACIA);

        try {
            // elemento always holds the key being read, so the error traces below can name the key
            // that failed.
            elemento = CapaComunicaciones.IDTX;
            this.setIdTx((String) this.getContexto().getValueAt(elemento));
            elemento = this.getIdTx() + "."
                    + CapaComunicaciones.SERVICIO_COMUNICACIONES;
            this.setNServComunicaciones((String) this.getContexto()
                    .getValueAt(elemento));
            elemento = CapaComunicaciones.MODO_OPERACION;
            this.setModoOperacion((String) this.getContexto().getValueAt(
                    elemento));
            elemento = this.getIdTx() + "."
                    + CapaComunicaciones.MODO_OPERACION_DEFECTO;
            this.setModoOpDefecto((String) this.getContexto().getValueAt(
                    elemento));

            // validar may replace an empty mode with the default mode. It must run before the
            // architecture keys below are built from the mode.
            this.validar();

            // Obtenemos la arquitectura
            elemento = this.getIdTx() + "." + "Arquitectura";
            // The value is the name of another context element, which holds the architecture
            // collection.
            nombreArquitectura = (String) this.getContexto().getValueAt(
                    elemento);
            elemento = nombreArquitectura;
            this.setArquitectura((KeyedCollection) this.getContexto()
                    .getElementAt(elemento));

            // Distinguimos mods ope
            // Numero de reintentos
            elemento = CapaComunicaciones.CAPA_COMUNICACIONES + "."
                    + this.getModoOperacion() + "."
                    + CapaComunicaciones.NUMERO_REINTENTOS;
            // A missing key leads to error 0221 through DSEObjectNotFoundException. A non-numeric
            // value leads to code 0221 through NumberFormatException.
            this.setNumeroReintentos(Integer.parseInt((String) this
                    .getArquitectura().getValueAt(elemento)));

            // Segundos entre reintento
            elemento = CapaComunicaciones.CAPA_COMUNICACIONES + "."
                    + this.getModoOperacion() + "."
                    + CapaComunicaciones.TIMEOUT_REINTENTOS;
            this.setTimeoutReintentos(Integer.parseInt((String) this
                    .getArquitectura().getValueAt(elemento)));

            // Recuperamos el timeout para la transaccion
            elemento = CapaComunicaciones.CAPA_COMUNICACIONES + "."
                    + this.getModoOperacion() + "."
                    + CapaComunicaciones.TIMEOUT_RESPUESTA;
            this.setTimeout(Integer.parseInt((String) this.getArquitectura()
                    .getValueAt(elemento)));
            
            //Tiempo de espiracion de un mensaje Put
            //Si no se encuentra ese dato en la arquitectura se mantiene el valor actual
            try {
                elemento = CapaComunicaciones.CAPA_COMUNICACIONES + "."
                        + this.getModoOperacion() 
                        + "." + CapaComunicaciones.TIEMPO_EXPIRACION;
                // The expiry setting is optional. Any failure is swallowed and the previous value
                // is kept, which is 0 on a fresh instance.
                this.setTiempoExpiracion(Integer.parseInt((String) this
                           .getArquitectura().getValueAt(elemento)));
           } catch (Exception e) {
               
           }
		   
           //Cargamos la prioridad de transporte 
           try {
		    // Prioridad de mansaje
				elemento = this.getIdTx() + "."	+ CapaComunicaciones.MQ_PRIORITY;
				// The priority is read from the context under IdTx, not from the architecture. If
				// it is missing or invalid it keeps its previous value, -1 on a fresh instance.
				this.setMqPriority(Integer.parseInt((String) this.getContexto()
						.getValueAt(elemento)));
			} catch (Exception e) {

			}

        } catch (DSEObjectNotFoundException dseONFE) {

            Trace.trace(this.getClass().getName(), 8,
                    this.getIdTx(), this.getClass().getName()
                            + "(inicializar) :: Error al cargar el dato: "
                            + elemento + ". Transacción: " + this.getIdTx()
                            + ". Error: " + dseONFE);

            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401700",
                    "04", "01", dseONFE);
            aBbvaARQExc.setCodigo("0221");
            throw aBbvaARQExc;
        } catch (NumberFormatException nFE) {
            Trace.trace(this.getClass().getName(), 8,
                    this.getIdTx(), this.getClass().getName()
                            + "(inicializar) :: Error al cargar el dato: "
                            + elemento + ". Transacción: " + this.getIdTx()
                            + ". Error: Número incorrecto " + nFE.toString());

            BbvaARQException aBbvaARQExcII = BbvaARQException
                    .tipificarExcepcion("ARQ1501700", nFE);
            aBbvaARQExcII.setCodigo("0221");
            throw aBbvaARQExcII;
        }
    }

    /**
     * Setter
     */
    protected void setArquitectura(KeyedCollection newArquitectura) {
        arquitectura = newArquitectura;
    }

    /**
     * Setter
     */
    protected void setConfigCapaComunicaciones(
            KeyedCollection newConfigCapaComunicaciones) {
        configCapaComunicaciones = newConfigCapaComunicaciones;
    }

    /**
     * Setter
     */
    protected void setContexto(Context newContexto) {
        contexto = newContexto;
    }

    /**
     * Setter
     */
    protected void setIdTx(String newIdTx) {
        idTx = newIdTx;
    }

    /**
     * Setter
     */
    protected void setMensajeError(String newMensajeError) {
        mensajeError = newMensajeError;
    }

    /**
     * Setter
     */
    protected void setModoOpDefecto(String newModoOpDefecto) {
        modoOpDefecto = newModoOpDefecto;
    }

    /**
     * Setter
     */
    protected void setModoOperacion(String newModoOperacion) {
        modoOperacion = newModoOperacion;
    }

    /**
     * Setter
     */
    protected void setNServComunicaciones(String newNServComunicaciones) {
        nServComunicaciones = newNServComunicaciones;
    }

    /**
     * Setter
     */
    protected void setNumeroReintentos(int newNumeroReintentos) {
        numeroReintentos = newNumeroReintentos;
    }

    /**
     * Setter
     */
    protected void setTiempoExpiracion(int newTiempoExpiracion) {
        tiempoExpiracion = newTiempoExpiracion;
    }

    /**
     * Setter
     */
    protected void setTimeout(int newTimeout) {
        timeout = newTimeout;
    }

    /**
     * Setter
     */
    protected void setTimeoutReintentos(int newTimeoutReintentos) {
        timeoutReintentos = newTimeoutReintentos;
    }
	
	/**
	 * Setter
	 * @param newMqPriority
	 */
	protected void setMqPriority(int newMqPriority) {
		mqPriority = newMqPriority;
	}

    /**
     * To string
     * 
     */
    public String toString() {
        return super.toString();
    }

    /**
     * Método para validar el modo de operación.
     * 
     * @throws BbvaARQException
     * 
     */
    public void validar() throws BbvaARQException {
        boolean retorno = true;

        try {
            // A null or empty mode falls back to the transaction's default mode.
            if ((this.getModoOperacion() == null)
                    || (this.getModoOperacion().equals(""))) {
                this.setModoOperacion(this.getModoOpDefecto());
            }

            // The transaction is rejected only when its entry for the mode is exactly "0". Any
            // other value allows it. A missing entry gives ARQ1501005 instead.
            if (((String) this.getContexto().getValueAt(
                    this.getIdTx() + "." + this.getModoOperacion())).equals("0")) {
                retorno = false;
                Trace.trace(this.getClass().getName(), 16,
                        "", "Transaccion \"" + this.getIdTx()
                                + "\" no permitida en modo: \""
                                + this.getModoOperacion());

            }

            if (!retorno) {
                BbvaARQException aBbvaARQExc = new BbvaARQException(
                        "ARQ1501000", "00", "00");
                // Rejection by mode is reported with code 224. Configuration lookup failures use
                // 0221.
                aBbvaARQExc.setCodigo("224");
                throw aBbvaARQExc;
            }
        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(this.getClass().getName(), 64,
                    this.getIdTx(), this.getClass().getName()
                            + "(validar):: Error al validar el modo de "
                            + "operacion de la transaccion: " + this.getIdTx()
                            + ", modo: " + this.getModoOperacion() + ". "
                            + dseONFE.toString());
            BbvaARQException aBbvaARQExcII = new BbvaARQException(
                    "ARQ1501005", "04", "01", dseONFE);
            aBbvaARQExcII.setCodigo("0221");
            throw aBbvaARQExcII;
        }
    }
}
