/*
 * Unformats the reception header of an incoming message by first cutting the header block out of
 * the message and then handing that block to a header format. desformatearCabecera calls
 * preDesformatearCabecera to isolate the block named by the architecture entry
 * CapaFormateo.IdCabeceraRecepcion. It then loads the format named by getNFmtCabeceraRecepecion
 * and unformats the block into getContexto(). Load and unformat failures are traced and rethrown
 * as BbvaARQException with distinct codes.
 */
package com.meltenix.ii.sf.listenerhttp.notarios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class CapaFormateoNotarios extends CapaFormateo {
	/**
	 * Prefix of the architecture key read by preDesformatearCabecera, which gives
	 * CapaFormateo.IdCabeceraRecepcion.
	 */
	public final static String ARQUITECTURA_FORMATEO = "CapaFormateo";

	public CapaFormateoNotarios() {
		super();
	}

	public String desformatearCabecera(String mensaje) throws BbvaARQException {
		FormatElement fmtCabecera = null;
		String cabecera = null;
		String datos = null;
		cabecera = preDesformatearCabecera(mensaje);
		datos = mensaje;
		try {
			fmtCabecera = (FormatElement) FormatElement.readObject(getNFmtCabeceraRecepecion());
			fmtCabecera.unformat(cabecera, getContexto());
			// The caller gets the whole original message back, not the cut-out header; the
			// header's values reach it only through the context that unformat fills.
			return datos;
		} catch (IOException iOE) {
			Trace.trace(
				getClass().getName(),
				8,
				getClass().getName()
					+ "(desformatearCabecera):: Error al cargar el formato: "
					+ getNFmtCabeceraRecepecion()
					+ ", Transacción: "
					+ getIdTx()
					+ " : "
					+ iOE);
			// IOException failures get codigo 0211 and DSE failures get 0213, so callers can tell
			// the two apart.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401500", "04", "10", iOE);
			aBbvaARQExc.setCodigo("0211");
			throw aBbvaARQExc;
		} catch (DSEException dseE) {
			Trace.trace(
				getClass().getName(),
				64,
				getClass().getName()
					+ "(desformatearCabecera):: Error al desformatear cabecera de recepción: "
					+ getNFmtCabeceraRecepecion()
					+ ", Transacción: "
					+ getIdTx()
					+ " : "
					+ dseE);
			BbvaARQException aBbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0401505", dseE);
			aBbvaARQExcII.setCodigo("0213");
			throw aBbvaARQExcII;
		}

	}

	/**
	 * Extrae del mensaje el bloque de la cabecera de recepción (desde su tag de apertura hasta
	 * su tag de cierre). Si no se encuentra, devuelve el mensaje sin cambios.
	 */
	public String preDesformatearCabecera(String cabecera) throws BbvaARQException {
		String elemento = null;
		String idCabeceraRecepcion = null;
		int longInicioCabecera, longFinCabecera;

		try {
			elemento = "IdCabeceraRecepcion";
			idCabeceraRecepcion =
				(String) getArquitectura().getValueAt(ARQUITECTURA_FORMATEO + "." + elemento);
			longInicioCabecera = 0;
			longFinCabecera = 0;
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
		// With id Cab and message "x<Cab n=1>v</Cab>y", the start is 1 and the close tag is at 11.
		// substring gives "<Cab n=1>v", and appending the close tag gives "<Cab n=1>v</Cab>"; text
		// around the block is dropped.
		try{
			// quitamos todo lo anterior a la cabercera
			longInicioCabecera = cabecera.indexOf("<" + idCabeceraRecepcion);
			if (longInicioCabecera == -1){
				throw new IOException("Cabecera no válida");
			}

			longFinCabecera = cabecera.indexOf("</" + idCabeceraRecepcion + ">");

			if (longFinCabecera == -1){
				throw new IOException("Cabecera no válida");
			}

			cabecera = cabecera.substring(longInicioCabecera, longFinCabecera);
			cabecera += "</" + idCabeceraRecepcion + ">";
		}
		catch(Exception e){
			// sin cabecera reconocible: se devuelve el mensaje tal cual
		}
		return cabecera;
	}
}
