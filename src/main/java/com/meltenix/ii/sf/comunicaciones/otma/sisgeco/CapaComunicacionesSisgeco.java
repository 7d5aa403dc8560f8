package com.meltenix.ii.sf.comunicaciones.otma.sisgeco;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQMessage;

import java.io.IOException;

public class CapaComunicacionesSisgeco extends CapaComunicacionesMQSeries {
    public static final String USUARIO_OTMA = "UsuarioOtma";
    public static final String MQFMT_IMS = "MQIMS   ";

    /**
     * Metodo que se redefine para personalizar el mensaje a enviar a OTMA
     * 
     * @param datosMensaje
     *            datos a incluir en el cuerpo del mensaje
     * 
     * @return mensaje
     * 
     * @throws BbvaARQException
     *             Excepcion
     */
    protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException {
        String elemento = null;
        MQMessage mensajeMQ = null;
        // Default userId kept when the context lookup fails; the catch below leaves this value in
        // place.
        String usuario = "U0NETBBV    ";
        try {
            mensajeMQ = super.crearMensaje(datosMensaje);
            try {
                elemento = USUARIO_OTMA;
                usuario = (String) this.getContexto().getValueAt(elemento);
            } catch (Throwable t) {
            }
            mensajeMQ.userId = usuario;
            // IMS 1st transaction data-length
            mensajeMQ.writeInt2(4 + datosMensaje.length());
            // Second two-byte field written as zero after the length, ahead of the body.
            mensajeMQ.writeInt2(0);
        } catch (IOException iOE) {
            // Error al escribir el mensaje MQ.
            this.setMensajeError("Error al crear el mensaje: " + iOE.toString());
            Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() + "(crearMensaje) :: " + "Error: " + iOE + " " + iOE.getMessage() + ". Transacción: " + this.getIdTx());

            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0201000", "02", "00", iOE);
            aBbvaARQExc.setCodigo("0202");
            throw aBbvaARQExc;
        }

        return mensajeMQ;
    }


}
