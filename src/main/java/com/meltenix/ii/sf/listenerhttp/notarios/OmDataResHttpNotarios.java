/*
 * Identifies the operation of an incoming notarial HTTP message by delegating header unformatting
 * to a formatting layer chosen at run time. desformatearCabecera builds that layer from the class
 * named in the architecture entry CapaFormateo.Nombre and gives it a temporary context wrapping
 * the element from getFormateo(). It then unformats the header and keeps the layer through
 * setCapaFormateo. obtenerIdOM reads the operation id from that same getFormateo() element. Lookup
 * and reflection failures become a BbvaARQException with codigo 0201.
 */
package com.meltenix.ii.sf.listenerhttp.notarios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.meltenix.ii.sf.listenerhttp.OmDataResHttp;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

public class OmDataResHttpNotarios extends OmDataResHttp {

	public String desformatearCabecera(String mensaje) throws BbvaARQException {
		String elemento = null;
		try {
			// elemento is set before the lookup so that each handler's trace names the key that
			// failed.
			elemento = "CapaFormateo.Nombre";

			CapaFormateo capaFormateo =
				(CapaFormateo) Class.forName((String) getArquitectura().getValueAt(elemento)).newInstance();
			capaFormateo.setArquitectura(arquitectura);
			Context contextoTemporal = new Context();
			KeyedCollection kCollContexto = new KeyedCollection();
			kCollContexto.addElement(getFormateo());
			contextoTemporal.setKeyedCollection(kCollContexto);

			capaFormateo.setContexto(contextoTemporal);
			capaFormateo.inicializarCabeceraRecepcion();

			// Here predesformatearCabecera passes the message through unchanged; a subclass can
			// override it to adjust the text before the layer sees it.
			String msgTemp = predesformatearCabecera(mensaje);
			String nuevoMensaje = capaFormateo.desformatearCabecera(msgTemp);
			// setCapaFormateo is reached only when the layer's unformatting returned normally.
			setCapaFormateo(capaFormateo);
			return nuevoMensaje;
		} catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar el dato: " + elemento);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001009", "00", "01009", dseONFE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (ClassCastException cCE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar el dato: " + elemento);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001009", "00", "01009", cCE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (ClassNotFoundException cNFE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar capa: " + elemento + ", mensaje error: " + cNFE.getMessage());
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", cNFE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (InstantiationException iE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar capa: " + elemento + ", mensaje error: " + iE.getMessage());
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", iE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (IllegalAccessException iAE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar capa: " + elemento + ", mensaje error: " + iAE.getMessage());
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", iAE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		}
	}

	public String obtenerIdOM() throws BbvaARQException {
		String elemento = null;
		String id_operacion = null, identificador = null;
		try {

			// Obtenemos la clave
			elemento = "IdOperacion";
			// The architecture entry holds the name of the element that carries the operation id,
			// not the id itself.
			id_operacion = (String) getArquitectura().getValueAt("CapaFormateo." + elemento);

			// Primero el texto del nodo (.#text); si no existe, el valor directo
			try {
				identificador =
					(String) getFormateo().getValueAt(id_operacion + ".#text");
			} catch (DSEObjectNotFoundException dseONFE) {
				identificador = (String) getFormateo().getValueAt(id_operacion);
			}

		} catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(
				getClass().getName(),
				8,
				"Error al cargar el dato: " + elemento);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001009", "00", "01009", dseONFE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		}

		return identificador.trim();
	}

	public String predesformatearCabecera(String mensaje) {
		return mensaje;
	}
}
