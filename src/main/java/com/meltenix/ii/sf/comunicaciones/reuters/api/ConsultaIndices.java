/*
 * Fetches a chain of Reuters records for the RIC of the current request and turns each record into
 * one entry of the ListaIndices table in the operation's receive data. execute reads the RIC and
 * timeout that CapaControlPeticionReuters.preExecute stored in per-thread fields, so it must run
 * on the same thread after that step. procesaRespuesta then clears the table and fills one keyed
 * entry per record, converting each field through a text, signed-number, date or time format.
 * Chain service failures go to lanzarError with code 0205, and data-layer errors are traced and
 * rethrown as BbvaARQException with code 0201.
 */
package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servlets.InicioReutersServlet;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteErrorException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteInternalException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteTimeoutException;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordChainSnapshot;
import es.dss.xp.protocols.AtriaOnSite.RecordChainImage;
import es.dss.xp.protocols.AtriaOnSite.RecordImage;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Consulta de índices a través del servicio de cadenas de Reuters.
 */
public class ConsultaIndices extends PeticionReuters{

	/**
	 * Ejecución de la Petición
	 * @exception	BbvaARQException si ocurre un error de BBVA.
	 **/
	public void execute() throws BbvaARQException{

		// Declared but never assigned; the chain actually used is the RecordChainImage obtained
		// inside the try.
		AtriaServiceRecordChainSnapshot rcs = null;


		// The chain name is PREFIJO_CADENA followed by the RIC, and getTimeout gives 0 when
		// preExecute never set a value on this thread.
		try {
			/**
			* Prepara cadena.
			**/
			RecordChainImage rci = InicioReutersServlet.getServicioCadena().getRecordChainImage(PREFIJO_CADENA + CapaControlPeticionReuters.getRic(), CapaControlPeticionReuters.getTimeout());

			/**
			* Procesa respuesta.
			**/
			procesaRespuesta(rci);

			}
			catch (AtriaOnSiteInternalException aosie1) {
			// All three chain-service failures report the same code, 0205, and differ only in the
			// message text, so a caller can tell them apart only from the message.
			lanzarError ("0205",
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("execute")
							.append("): Error interno de Atria On Site: ")
							.append(aosie1)
							.append(", ")
							.append("Transacción: ")
							.append(getIdTx()).toString());

			}

			catch (AtriaOnSiteErrorException aosie1) {
			lanzarError ("0205",
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("execute")
							.append("): Error de Atria On Site: ")
							.append(aosie1)
							.append(", ")
							.append("Transacción: ")
							.append(getIdTx()).toString());

			}
			catch (AtriaOnSiteTimeoutException aoste) {
			lanzarError ("0205",
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("execute")
							.append("): Ha vencido el tiempo máximo de espera: ")
							.append(aoste)
							.append(", ")
							.append("Transacción: ")
							.append(getIdTx()).toString());

			}

}

	/**
	 * Obtiene el valor de indices.
	 *
	 * @param recordChain	Datos de la cadena.
	 * @exception				BbvaARQException Si ocurre un error de BBVA.
	 **/
	void procesaRespuesta(RecordChainImage recordChain) throws BbvaARQException {

		// Every data-layer exception raised while building the table is mapped by the catch blocks
		// below; each one is traced and rethrown with code 0201.
		try {
			IndexedCollection listaIndices = null;
			KeyedCollection salidaTX = null;
			KeyedCollection indice = null;

			RecordImage registro = null;
			FormatElement fns = null;
			DataField dfns = null;
			KeyedCollection kcns = null;
			String dato = null;

			// A null chain returns before the table is cleared, so ListaIndices keeps whatever
			// entries it already held.
			if (recordChain == null) {
				return;
			}

			/**
			* Obtiene los datos de
			* salida de la operación actual.
			*
			**/
			salidaTX = getDatosRecepcion();
			/**
			* Obtiene los datos de la tabla.
			*
			**/
			listaIndices = (IndexedCollection)salidaTX.getElementAt("ListaIndices");
			// Clearing first means that running the request again replaces the table instead of
			// appending to earlier results.
			listaIndices.removeAll();

			/**
			* Se extraen los elementos de la cadena.
			*
			**/

			Enumeration registros = recordChain.getElements();


			/**
			* Formateo de datos.
			*
			**/

			FormatElement f = (FormatElement)FormatElement.getExternalizer().readObject(TEXTO);
			// Formats are loaded by name from the externalizer. The same signed-number format fn
			// converts the price, the net change, the percentage change and the historic close.
			FormatElement fn = (FormatElement)FormatElement.getExternalizer().readObject(NUMERO_CON_SIGNO);
			FormatElement ff = (FormatElement)FormatElement.getExternalizer().readObject(FECHA);
			FormatElement fh = (FormatElement)FormatElement.getExternalizer().readObject(HORA);
			fns = (FormatElement)FormatElement.getExternalizer().readObject(NUMERO_SIN_SIGNO);

			/**
			* Crea las colecciones para los datos del registro.
			*
			**/

			KeyedCollection kc = new KeyedCollection();
			// Each format unformats into a scratch collection that holds one field with the same
			// name, and the value is read back from it straight away. These scratch collections
			// are shared across all records, so the read must follow its unformat before the next
			// field overwrites it.
			kc.setName(TEXTO);
			DataField df = new DataField();
			df.setName(TEXTO);
			kc.addElement(df);
			KeyedCollection kcn = new KeyedCollection();
			kcn.setName(NUMERO_CON_SIGNO);
			DataField dfn = new DataField();
			dfn.setName(NUMERO_CON_SIGNO);
			kcn.addElement(dfn);
			KeyedCollection kcf = new KeyedCollection();
			kcf.setName(FECHA);
			DataField dff = new DataField();
			dff.setName(FECHA);
			kcf.addElement(dff);
			KeyedCollection kch = new KeyedCollection();
			kch.setName(HORA);
			DataField dfh = new DataField();
			dfh.setName(HORA);
			kch.addElement(dfh);
			kcns = new KeyedCollection();
			kcns.setName(NUMERO_SIN_SIGNO);
			dfns = new DataField();
			dfns.setName(NUMERO_SIN_SIGNO);
			kcns.addElement(dfns);

			/**
			* Formatea cada uno los elementos de la cadena.
			*
			**/

			while (registros.hasMoreElements()) {
				registro = (RecordImage)registros.nextElement();
				// A fresh entry is built from the list's element subtag, so every row has the
				// structure declared for ListaIndices elements rather than reusing one object.
				indice = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(listaIndices.getElementSubTag());


				/**
				* Procesa el dato del ric.
				*
				**/
				if(registro.getSymbol() != null) {
					dato = registro.getSymbol();
					// The symbol is passed through the text format before it is stored as "ric"; a
					// record with no symbol gets a null "ric".
					f.unformat(dato, kc);
						indice.setValueAt("ric", kc.getValueAt(TEXTO));
				}
				else {
					indice.setValueAt("ric", null);
				}



				/**
				* Procesa el nombre del índice.
				*
				**/

				if(registro.get("DSPLY_NAME") != null) {
					// Every field follows the same pattern: when the record has no value for the
					// key, the entry field is set to null instead of being left with an earlier
					// value. For example, a record without TRDPRC_1 ends up with "Actual" set to
					// null.
					dato = (String)registro.get("DSPLY_NAME");
					f.unformat(dato, kc);
					indice.setValueAt("NombreIndice", kc.getValueAt(TEXTO));
				}
				else {
					indice.setValueAt("NombreIndice", null);
				}



				/**
				* Procesa el valor actual.
				*
				**/

				if(registro.get("TRDPRC_1") != null) {
					dato = (String)registro.get("TRDPRC_1");
					// The raw value is cast to String here, while the date and time fields below
					// use toString, so those two keys can hold non-string values.
					fn.unformat(dato, kcn);
					indice.setValueAt("Actual", kcn.getValueAt(NUMERO_CON_SIGNO));
				}
				else {
					indice.setValueAt("Actual", null);
				}


				/**
				* Procesa el Cambio Neto.
				*
				**/

				if(registro.get("NETCHNG_1") != null) {
					dato = (String)registro.get("NETCHNG_1");
					fn.unformat(dato, kcn);
					indice.setValueAt("CambioNeto", kcn.getValueAt(NUMERO_CON_SIGNO));
				}
				else {
					indice.setValueAt("CambioNeto", null);
				}



				/**
				* Procesa el porcentaje del cambio.
				*
				**/

				if(registro.get("PCTCHNG") != null) {
					dato = (String)registro.get("PCTCHNG");
					fn.unformat(dato, kcn);
					indice.setValueAt("CambioPorciento", kcn.getValueAt(NUMERO_CON_SIGNO));
				}
				else {
					indice.setValueAt("CambioPorciento", null);
				}



				/**
				* Procesa el cierre histórico.
				*
				**/

				if(registro.get("HST_CLOSE") != null) {
					dato = (String)registro.get("HST_CLOSE");
					fn.unformat(dato, kcn);
					indice.setValueAt("Cierre", kcn.getValueAt(NUMERO_CON_SIGNO));
				}
				else {
					indice.setValueAt("Cierre", null);
				}



				/**
				* Procesa la fecha de la cotización.
				*
				**/

				if(registro.get("TRADE_DATE") != null) {
					dato = registro.get("TRADE_DATE").toString();
					// The date format reads the text from toString into kcf, and the result is
					// stored as FechaCotizacion.
					ff.unformat(dato, kcf);
					indice.setValueAt("FechaCotizacion", kcf.getValueAt(FECHA));
				}
				else {
					indice.setValueAt("FechaCotizacion", null);
				}



				/**
				* Procesa la hora de la cotización.
				*
				**/

				if(registro.get("TRDTIM_1") != null) {
					dato = registro.get("TRDTIM_1").toString();
					fh.unformat(dato, kch);
					indice.setValueAt("HoraCotizacion", kch.getValueAt(HORA));
				}
				else {
					indice.setValueAt("HoraCotizacion", null);
				}


				// Entries are appended in the order the chain enumeration yields them.
				listaIndices.addElement(indice);
			}

			} catch (DSEObjectNotFoundException dseonfe) {
				Trace.trace(this.getClass().getName(),
						64,
						getIdTx(),
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("procesaRespuesta")
							.append("):: Error: ")
							.append(dseonfe)
							.append(", ")
							.append("Transacción: ")
							.append(getIdTx()).toString());
			// A missing element, such as no ListaIndices in the receive data, is reported as
			// ARQ0406000.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000", "04", "01", dseonfe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
			} catch (DSEInvalidArgumentException dseiae) {
				// Unlike the previous block, this trace call does not pass the transaction id as a
				// separate argument; it appears only inside the message text.
				Trace.trace(this.getClass().getName(),
						64,
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("procesaRespuesta")
							.append("):: Error: ")
							.append(dseiae)
							.append(", ")
						.append("Transacción: ")
						.append(getIdTx()).toString());
			// An invalid-argument error from the data layer is reported as ARQ0405010.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseiae);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
			} catch (DSEInvalidRequestException dseonfe) {
				Trace.trace(this.getClass().getName(),
						64,
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("procesaRespuesta")
							.append("):: Error: ")
							.append(dseonfe)
							.append(", ")
						.append("Transacción: ")
						.append(getIdTx()).toString());
			// An invalid-request error from the data layer is reported as ARQ0401515.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401515", "04", "04", dseonfe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
			}  catch (IOException ioe) {
				// IOException is traced at level 8, whereas the other handlers use 64.
				Trace.trace(this.getClass().getName(),
						8,
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
								.append("procesaRespuesta")
								.append("):: Error: ")
							.append(ioe)
							.append(", ")
						.append("Transacción: ")
						.append(getIdTx()).toString());
			// It is reported as ARQ0401510, again with code 0201 like the other data-layer errors.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401510", "04", "10", ioe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
			}


	}
}
