/*
 * Fetches a Reuters chain of records and turns each record into a sector entry with CodigoRic and
 * Nombre in the ListaValores collection of the reception data. execute asks the chain service for
 * the chain image, waiting no longer than the control layer's timeout, and then passes the image
 * to procesaRespuesta. Atria failures go to lanzarError with code "0205". procesaRespuesta empties
 * the list, runs each symbol and display name through the "Texto" format element, and rethrows DSE
 * and I/O failures as BbvaARQException with code "0201".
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
 * Clase que sirve para hacer una peticion a reuters
 * de la lista de sectores.
 */
public class ListaSectores extends PeticionReuters {


	/**
	 * Metodo principal de la clase. 
	 * obtiene la lista de sectores de Reuters.
	 * 
	 * @exception com.meltenix.ii.sf.base.BbvaARQException
	 */
	public void execute()
			throws com.meltenix.ii.sf.base.BbvaARQException {
		AtriaServiceRecordChainSnapshot rcs = null;
		RecordChainImage rci=null;
		try {
			// The chain name is PREFIJO_CADENA followed by the value of getRic, so a RIC of "ABC"
			// requests "0#ABC". The wait is bounded by the control layer's timeout, and running
			// past it arrives as AtriaOnSiteTimeoutException.
			rci = InicioReutersServlet.getServicioCadena().getRecordChainImage (PREFIJO_CADENA + CapaControlPeticionReuters.getRic(), com.meltenix.ii.sf.comunicaciones.reuters.api.CapaControlPeticionReuters.getTimeout());
			procesaRespuesta(rci);
		} catch (AtriaOnSiteInternalException aosie1) {
			// All three Atria failures share error code "0205" and differ only in the message,
			// which carries the exception text and the transaction id.
			lanzarError("0205", getClass().getName() + "(execute): Error interno de Atria On Site: "+aosie1+", Transacción: "+getIdTx());
		} catch (AtriaOnSiteErrorException aosie1) {
			lanzarError("0205", getClass().getName() + "(execute): Error de Atria On Site: "+aosie1+", Transacción: "+getIdTx());
		} catch (AtriaOnSiteTimeoutException aoste) {
			lanzarError("0205", getClass().getName() + "(execute): Ha vencido el tiempo máximo de espera: "+aoste+", Transacción: "+getIdTx());
		}
	}

	
	/**
	 * Procesa la respuesta recibida de Reuters, formateandola para
	 * que el core pueda interpretarla.
	 * @param recordChain respuesta de Reuters
	 * @throws BbvaARQException en caso de error.
	 */
	void procesaRespuesta(RecordChainImage recordChain) throws BbvaARQException {
		IndexedCollection listaSectores = null;
		KeyedCollection kc = null;
		RecordImage registro = null;
		FormatElement f = null;
		DataField df = null;
		String dato;
		
		try {
		
			// A null chain returns before the list is cleared, so entries from an earlier call
			// stay in ListaValores.
			if (recordChain == null) return;
			
			KeyedCollection salidaTX = getDatosRecepcion();
			listaSectores = (IndexedCollection) salidaTX.getElementAt("ListaValores");
			// The list is emptied before it is filled, so repeated calls on the same reception
			// data do not pile up entries.
			listaSectores.removeAll();
					
			Enumeration registros = recordChain.getElements();			

	      	// The format element and the one-field collection kc are built once and reused for
	      	// every record. Each unformat overwrites the Texto value, so that value is copied into
	      	// the sector straight away.
	      	f = (FormatElement)FormatElement.getExternalizer().readObject(TEXTO);

	      	kc = new KeyedCollection();
	      	kc.setName (TEXTO);
	      	df = new DataField();
	      	df.setName(TEXTO);
	      	kc.addElement(df);

	      	while (registros.hasMoreElements()) {
	      		registro = (RecordImage) registros.nextElement();
	      		// A fresh entry is built for each record from the element subtag of ListaValores,
	      		// so it carries whatever fields that definition declares, CodigoRic and Nombre
	      		// among them.
	      		KeyedCollection sector = (KeyedCollection) DataElement.getExternalizer().convertTagToObject (listaSectores.getElementSubTag());
	      		// A missing symbol or display name is stored as null instead of skipping the
	      		// record, so each record in the chain yields exactly one entry, in enumeration
	      		// order.
	      		if (registro.getSymbol() != null) {
	      			dato = registro.getSymbol();
	      			f.unformat(dato, kc);
	      			sector.setValueAt("CodigoRic", kc.getValueAt(TEXTO));
	      		}
	      		else sector.setValueAt("CodigoRic", null);
	      		if (registro.get("DSPLY_NAME") != null) {
	      			dato = (String) registro.get("DSPLY_NAME");
	      			f.unformat(dato, kc);
	      			sector.setValueAt("Nombre", kc.getValueAt(TEXTO));
	      		}
	      		else sector.setValueAt("Nombre", null);
	      		listaSectores.addElement(sector);
	      	}

		} catch (DSEObjectNotFoundException dseonfe) {
			// DSE failures are traced at level 64 and I/O failures at level 8. Each is rethrown as
			// BbvaARQException with its own ARQ code and subcode, under the common code "0201".
			Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() + 
						"(procesaRespuesta):: Error: " + 
							dseonfe + ". Transacción: "+ 
							getIdTx());
			BbvaARQException aBbvaARQExc = new BbvaARQException ("ARQ0406000", "04", "01", dseonfe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
		} catch (DSEInvalidArgumentException dseiae) {
			Trace.trace(this.getClass().getName(), 64, this.getClass().getName() + 
						"(procesaRespuesta):: Error: " + 
							dseiae + ". Transacción: "+ 
							getIdTx());
			BbvaARQException aBbvaARQExc = new BbvaARQException ("ARQ0405010", "04", "02", dseiae);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
		} catch (DSEInvalidRequestException dseonfe) {
			Trace.trace(this.getClass().getName(), 64, this.getClass().getName() + 
						"(procesaRespuesta):: Error: " + 
							dseonfe + ". Transacción: "+
							getIdTx());
			BbvaARQException aBbvaARQExc = new BbvaARQException ("ARQ0401515", "04", "04", dseonfe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;
		} catch (IOException ioe) {
			Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + 
						"(procesaRespuesta):: Error: " + 
							ioe + ". Transacción: "+ 
							getIdTx());
			
			BbvaARQException aBbvaARQExc = new BbvaARQException ("ARQ0401510", "04", "10", ioe);
			aBbvaARQExc.setCodigo("0201");
			throw aBbvaARQExc;				
		}
	}
}
