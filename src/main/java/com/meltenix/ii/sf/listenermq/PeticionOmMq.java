/*
 * Reads an MQ message into text and builds the servlet request for it. setMensaje must run before
 * run, because crearRequest reads the stored content. The OM name and input format come either
 * straight from the configuration or, when an architecture name is configured, from an OmData
 * lookup that may also rewrite the content.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQMessage;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class PeticionOmMq extends PeticionOm {

	private MQMessage mensaje;

	private OmData datosOm = null;

	protected ServletRequest crearRequest() throws BbvaARQException {
		MQRequest ret = new MQRequest();
		String nombreArquitectura = getConfiguracion().getNombreArquitectura();
		String nombreOm;
		String formatoEntradaOm;
		// Without an architecture name the OM name and format are read directly from the
		// configuration.
		if (nombreArquitectura == null) {
			nombreOm = getConfiguracion().getNombreOm();
			formatoEntradaOm = getConfiguracion().getNombreFmtOm();
		} else {
			// Replaces the message content with what OmData returns, so the attribute set below
			// carries the rewritten text.
			obtenerDatosOm(nombreArquitectura);
			nombreOm = getDatosOm().getNombre();
			formatoEntradaOm = getDatosOm().getNombreFmtEntrada();
		}
		ret.setParametro("om", nombreOm);
		ret.setParametro("formato", formatoEntradaOm);
		ret.setAttribute("mensaje", this.getContenidoMensaje());
		return ret;
	}

	protected ServletResponse crearResponse() {
		return new MqHttpServletResponse();
	}

	public OmData getDatosOm() {
		return datosOm;
	}

	protected Object getMensaje() {
		return mensaje;
	}

	public void obtenerDatosOm(String nomClaveArquitectura) throws BbvaARQException {
		OmData datos = new OmData();
		datos.setNombreArquitectura(nomClaveArquitectura);
		setContenidoMensaje(datos.obtenerDatos(this.getContenidoMensaje()));
		setDatosOm(datos);
	}

	public void setDatosOm(OmData newDatos) {
		datosOm = newDatos;
	}

	protected void setMensaje(Object nuevoMensaje) throws BbvaARQException {
		try {
			this.mensaje = (MQMessage) nuevoMensaje;
			// Buffer sized to the message length so that readFully reads the whole body in one
			// call.
			byte[] bytesMensajeRespuesta = new byte[this.mensaje.getMessageLength()];
			this.mensaje.readFully(bytesMensajeRespuesta);
			this.setContenidoMensaje(Util.convertirByteArrayAString(bytesMensajeRespuesta));
			escribirDiario(getContenidoMensaje());
		} catch (IOException ioExc) {
			Trace.trace(this.getClass().getName(), 32, "Error al leer el mensaje");
			// Read failures surface as BbvaARQException code ARQ0001014, wrapping the IOException.
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001014", "00", "01014", ioExc);
			throw bbvaArqEx;
		}
	}
}
