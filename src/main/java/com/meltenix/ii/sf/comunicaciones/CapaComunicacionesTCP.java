/*
 * Sends a text message to a host over a TCP connection borrowed from a pool service and, in the
 * three synchronous modes, waits for the reply. inicializar resolves the pool from the DSE context
 * and the operation mode, and it must run before enviar. enviar borrows a connection, sends,
 * optionally receives, then closes the connection and returns it to the pool in a finally block.
 * Send-side IOExceptions are coded 0222, receive failures and errors passed to analizarError are
 * coded 0223, and a missing pool service is coded 0221.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.net.UnknownHostException;

public class CapaComunicacionesTCP extends CapaComunicaciones {

    /**
     * Last segment of the architecture key that yields the pool suffix for a mode, e.g.
     * CapaComunicaciones.Consulta.SufijoServicioComunicaciones.
     */
    public static final String SUFIJO_SERVICIO_COMUNICACION = "SufijoServicioComunicaciones";

    /**
     * Pool resolved by inicializar; enviar borrows from it and returns to it, so it must be set
     * first.
     */
    protected TCPPoolService poolComunicaciones = null;

    /**
     * Analizar el error.
     * 
     * @param error
     * 
     * @throws BbvaARQException
     */
    protected void analizarError(Exception error) throws BbvaARQException {
        // Never returns normally: a BbvaARQException is recoded 0223 and rethrown as is, and
        // anything else is classified through tipificarExcepcion first.
        if (error instanceof BbvaARQException) {
            ((BbvaARQException) error).setCodigo("0223");

            throw ((BbvaARQException) error);

        } else {
            BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ1300000", error);

            aBbvaExc.setCodigo("0223");

            throw aBbvaExc;
        }
    }

    /**
     * Enviar.
     * 
     * @param mensaje
     * 
     * @return String
     * 
     * @throws BbvaARQException
     */
    protected String enviar(String mensaje) throws BbvaARQException {
        TCPService tcpService = null;
        // Stays empty in Asincrono mode, where nothing is received.
        String respuesta = "";

        try {
            // La espera para obtener una conexion del pool es la mitad del timeout de respuesta
            try {
                // getTimeout() counts seconds: 10 gives a pool wait of 10 * 1000 / 2 = 5000 ms,
                // and with integer division 1 gives 500 ms.
                int timeout = (getTimeout() * 1000) / 2;
                tcpService = getPoolComunicaciones().borrowConnection(timeout);
            } catch (Exception aExc) {
                // Borrow failures leave without a code set, and tcpService stays null, so finally
                // returns nothing to the pool.
                throw BbvaARQException.tipificarExcepcion("ARQ1511600", aExc);
            }

            tcpService.send(mensaje);
            // Modes are compared with CapaComunicacionesNoCbtf's constants, so both layers accept
            // the same mode names.
            if (getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_CONSULTA)
                || getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_SINCRONO)
                || getModoOperacion().equals(CapaComunicacionesNoCbtf.MOD_OP_TRANSACCIONAL_SINCRONO)) {
                try {
                    // The full timeout applies to the reply: 10 s gives 10000 ms.
                    int timeout = (getTimeout() * 1000);
                    respuesta = tcpService.receive(timeout);
                    if (respuesta == null) {
                        Trace.trace(
                            8,
                            getIdTx(),
                            getClass().getName()
                                + "(enviar) :: "
                                + "Error. El mensaje recibido del HOST est\u00e1 vac\u00edo. Transacci\u00f3n: "
                                + getIdTx());
                        setMensajeError("El mensaje recibido del HOST est\u00e1 vac\u00edo.");
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1502500", "01", getIdTx());
                        aBbvaARQExc.setCodigo("0223");
                        throw aBbvaARQExc;
                    }
                } catch (Exception e) {
                    // This catch also receives the empty-reply exception thrown above, which ends
                    // up wrapped as ARQ1502520 with the original as its cause.
                    if (e instanceof TimeOutException) {
                        Trace.trace(
                            8,
                            getIdTx(),
                            getClass().getName()
                                + "(enviar) :: "
                                + "Error al recibir mensaje HOST por timeout: "
                                + e.getMessage()
                                + ". Transacci\u00f3n: "
                                + getIdTx());
                        setMensajeError("Se ha superado el timeout de espera de respuesta.");
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1502510", "00", "00", e);
                        aBbvaARQExc.setCodigo("0223");
                        throw aBbvaARQExc;
                    } else {
                        // Exceptions already of type BbvaException are wrapped without writing a
                        // trace entry.
                        if (!(e instanceof BbvaException)) {
                            Trace.trace(
                                8,
                                getIdTx(),
                                getClass().getName()
                                    + "(enviar) :: "
                                    + "Error al recibir mensaje HOST: "
                                    + e.getMessage()
                                    + ". Transacci\u00f3n: "
                                    + getIdTx());
                        }
                        BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1502520", "00", "00", e);
                        aBbvaARQExc.setCodigo("0223");
                        throw aBbvaARQExc;
                    }
                }
            }

        } catch (UnknownHostException uHE) {
            // UnknownHostException is caught before IOException because it is a subclass; both get
            // their own message and code 0222.
            setMensajeError("Error al conectar con el servidor remoto, Descripci\u00f3n: " + uHE.getMessage());
            Trace.trace(
                8,
                getIdTx(),
                getClass().getName()
                    + "(enviar) :: "
                    + "Error al conectar con el servidor remoto. Descripci\u00f3n: "
                    + uHE.getMessage());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1502550", "00", "00", uHE);
            aBbvaARQExc.setCodigo("0222");
            throw aBbvaARQExc;

        } catch (IOException iOE) {
            setMensajeError("Error al enviar el mensaje, Descripci\u00f3n: " + iOE.getMessage());
            Trace.trace(
                8,
                getIdTx(),
                getClass().getName()
                    + "(enviar) :: "
                    + "Error al enviar el mensaje. Descripci\u00f3n: "
                    + iOE.getMessage());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1502540", "00", "00", iOE);
            aBbvaARQExc.setCodigo("0222");
            throw aBbvaARQExc;
        } finally {
            // Runs on success and failure alike: the connection is closed, then handed back to the
            // pool. An exception thrown here replaces any exception already leaving the try block.
            if (tcpService != null) {
                try {
                    tcpService.close();
                    getPoolComunicaciones().returnConnection(tcpService);
                } catch (IOException aIOExc) {
                    throw BbvaARQException.tipificarExcepcion("ARQ1511000", aIOExc);
                } catch (Exception aExc) {
                    throw BbvaARQException.tipificarExcepcion("ARQ1511500", aExc);
                }
            }
        }

        return respuesta;
    }

    /**
     * Error temporal.
     * 
     * @param error
     * 
     * @return boolean
     */
    protected boolean errorTemporal(Exception error) {
        // Every error is reported as not temporary.
        return false;
    }

    /**
     * Obtiene PoolComunicaciones.
     * 
     * @return TCPPoolService
     */
    protected TCPPoolService getPoolComunicaciones() {
        return poolComunicaciones;
    }

    /**
     * Inicializar.
     * 
     * @param contexto
     * 
     * @throws BbvaARQException
     */
    public void inicializar(Context contexto) throws BbvaARQException {
        // elemento holds the key of the lookup in progress, so the error report below names
        // exactly the key that was not found.
        String elemento = null;
        String sufijoServicioComunicaciones = null;
        String nombreArquitectura = null;

        // The parent initialisation runs first; the lookups below read values through inherited
        // getters such as getIdTx and getModoOperacion.
        super.inicializar(contexto);
        try {
            elemento = getIdTx() + "." + "Arquitectura";
            nombreArquitectura = (String) getContexto().getValueAt(elemento);

            elemento = "CapaComunicaciones." + getModoOperacion() + "." + SUFIJO_SERVICIO_COMUNICACION;
            // The suffix depends on the mode: Consulta reads the key
            // CapaComunicaciones.Consulta.SufijoServicioComunicaciones.
            sufijoServicioComunicaciones = (String) getArquitectura().getValueAt(elemento);

            // The service name is the base communications name followed by that suffix, and the
            // service found must be a TCPPoolService.
            elemento = getNServComunicaciones() + sufijoServicioComunicaciones;
            setPoolComunicaciones((TCPPoolService) contexto.getService(elemento));
        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(
                8,
                getIdTx(),
                getClass().getName()
                    + " (inicializar):: "
                    + "Error al cargar el servicio: '"
                    + elemento
                    + "'. Transacci\u00f3n: '"
                    + getIdTx()
                    + "'. Error: "
                    + dseONFE.toString());
            // Code 0221 marks a setup failure; the message parameters carry the class,
            // transaction, key and cause.
            BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0401540", "04", "01", dseONFE);
            aBbvaARQ.setCodigo("0221");
            aBbvaARQ.setMsgParameter("SERVICIO", this.getClass().getName());
            aBbvaARQ.setMsgParameter("ID_TX", getIdTx());
            aBbvaARQ.setMsgParameter("ELEMENTO", elemento);
            aBbvaARQ.setMsgParameter("ERROR", dseONFE.toString());
            throw aBbvaARQ;
        }
    }

    /**
     * Establece PoolComunicaciones.
     * 
     * @param newPoolComunicaciones
     */
    protected void setPoolComunicaciones(TCPPoolService newPoolComunicaciones) {
        poolComunicaciones = newPoolComunicaciones;
    }

}
