package com.meltenix.ii.sf.servicios;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Servicio de firma con el SegLog a través de colas JMS.<br>
 *
 * @see com.ibm.dse.base.Service
 */
public class ServicioSegLog  extends ServicioJMS {

	
	//== ATRIBUTOS ===============================
	public String factoriaConexion;
	public String nombreCola;
	
	//== INICIALIZACION ==========================
	/**
	 * Inicializa el servicio a partir de los atributos recogidos de "dsesrvce.sgm"
	 * 
	 * @param aTag
	 *            <code>Tag</code> etiqueta.
	 * @return Devuelvo el propio servicio ya instanciado.
	 * @exception IOException
	 *                una excepcion de I/O.
	 * @exception DSEException
	 *                una excepcion de DSE.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		return this;
	}

	//== MÉTODOS =================================
	//Crea un XML con la KC a enviar y llama al método que firma con el SegLog 
	public KeyedCollection firmar(KeyedCollection kColl, FormatElement fElem, String servicioJMS) {
		String xmlEnvio = null; 
		String xmlRespuesta = null; 
		
		try {
			//Formateamos la KC a un xml
			
			try {
				// The catch here handles only RuntimeException; it logs, then rethrows to the
				// outer catch.
				xmlEnvio = fElem.format(kColl);
			}
			catch (RuntimeException e){
				Trace.error(this.getClass().getName(),"Formateo --ERROR--"+"xmlEnvio: "+xmlEnvio);
				throw e;
			}		
			// Enviamos el XML y recibimos el XML firmado
	
			xmlRespuesta = enviaYRecibeDeCola(xmlEnvio); 
			
		// unformat writes the signed response fields into the same kColl that was passed in.
		try {
			//Desformateamos el xml a una KC
			fElem.unformat(xmlRespuesta, kColl);
			}
		catch (RuntimeException e){
			Trace.error(this.getClass().getName(),"Desformateo --ERROR--"+"xmlRespuesta: "+xmlRespuesta+"kColl"+kColl);
			throw e;
		}
		}
		catch (Exception e){
			// Every exception ends up here; it is logged and rethrown unchecked so the caller
			// never receives an unsigned or partly filled kColl.
			Trace.error(this.getClass().getName(),"Firmar: Formateo-Desformateo --ERROR--");	
			throw new RuntimeException("Firmar: Formateo-Desformateo --ERROR--", e);
		}
		return kColl;		
	}

}
