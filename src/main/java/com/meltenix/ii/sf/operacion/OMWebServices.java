/*
 * Calls a web service engine for the one method flagged for execution in this operation's context,
 * then stores the result back in that context. execute first builds a parameter map from the
 * flagged method's EntradaMetodo collection. Two mutually recursive helpers do the conversion:
 * nested keyed collections become HashMaps and indexed ones become TreeMaps. execute then
 * configures the engine with endpoint, connector, SSL and security settings read from the context,
 * runs it, and places its output under the method's SalidaMetodo entry. Failures while reading
 * input or running the engine surface as BbvaException code 0202, while failures while storing
 * output are only traced.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.servicios.WebService;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class OMWebServices extends OperacionMulticanal {
	
	
    
	public OMWebServices()
	{ super(); }

	public OMWebServices(String anOperationName) throws IOException
	{ super(anOperationName); }

	public OMWebServices(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{ super(anOperationName, aParentContext); }

	public OMWebServices(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{ super(anOperationName, aParentContext); }
	
	
	
	public void execute() throws BbvaException
	{
		Context contexto = getContext();		
		
		HashMap parametros = leerContextoEntrada();
		
		// A null map means no method was flagged, which ends the operation quietly instead of
		// raising an exception.
		if (parametros != null) {
				
			try {				
								
				Trace.info(this.getClass().getName(), "Iniciando el servicio de WebServices");
				
				
				
				String NombreServicio = "WebServiceEngineService";				
				WebService srv = (WebService)Service.readObject(NombreServicio);
				
				try {
					// The endpoint registered in the global Settings under this operation's name
					// takes precedence. Any Throwable here falls back to the context's URL field,
					// whether there is no Endpoint collection, no entry for the name, or a value
					// of the wrong type.
					KeyedCollection kC = (KeyedCollection)Settings.getSettings().getElementAt("Endpoint");
					srv.setURL((String)kC.getValueAt(getName().toString()));
				} catch(Throwable thr) {
					srv.setURL(contexto.getValueAt("URL").toString());
				}
				
				srv.setConectorWeb(contexto.getValueAt("Configuracion.ConectorWEB").toString());
				srv.setContextoEntrada(parametros);
				String tipoConexion = contexto.getValueAt("Configuracion.ConexionSSL.Tipo").toString();				
				String autenticacionSSL = contexto.getValueAt("Configuracion.ConexionSSL.Autenticacion").toString();				
				String conectorSSL = contexto.getValueAt("Configuracion.ConexionSSL.Conector").toString();				
				srv.setParametrosSSL(tipoConexion, autenticacionSSL, conectorSSL);
				
				// Both security values must parse as decimal integers; a NumberFormatException
				// lands in the outer catch and becomes code 0202.
				int tipoSeguridad = Integer.parseInt(contexto.getValueAt("Configuracion.Seguridad.Tipo").toString());
				int envioRespuesta = Integer.parseInt(contexto.getValueAt("Configuracion.Seguridad.Autenticacion").toString());				
				String conectorEnvio = contexto.getValueAt("Configuracion.Seguridad.Cifrado.ConectorEnvio").toString();				
				String conectorRespuesta = contexto.getValueAt("Configuracion.Seguridad.Cifrado.ConectorRespuesta").toString();				
				String conectorEnvioFirma = contexto.getValueAt("Configuracion.Seguridad.Firma.ConectorEnvio").toString();				
				String conectorRespuestaFirma = contexto.getValueAt("Configuracion.Seguridad.Firma.ConectorRespuesta").toString();				
				srv.setParametrosSeguridad(tipoSeguridad, envioRespuesta, conectorEnvio, conectorRespuesta,
											conectorEnvioFirma, conectorRespuestaFirma);
				
				// A nonzero return from the engine counts as failure, and the caller sees code
				// 0202 on this path as on every other failure inside this try block.
				if (srv.ejecutar(getContext()) != 0) {
				    Trace.info(this.getClass().getName(), "El servicio de WebServices ha devuelto error.");
					throw new BbvaException("0202");				
				}
				
				
				
				Trace.info(this.getClass().getName(), "Recuperando el contexto de salida del servicio de WebServices");
				
				DataElement respuestasWebService = srv.getContextoSalida();
				
				// parametros is passed along so the output location can be built from its
				// OPERACION entry.
				escribirContextoSalida(respuestasWebService, parametros);

										

			} catch (Exception e) {
				
				Trace.error(this.getClass().getName(), "Excepción capturada ejecutando el servicio de WebServices: " + e.getMessage());				
				throw new BbvaException("0202");				
				
			}
		
		} else {
			
			Trace.info(this.getClass().getName(), "No se ha indicado ninguna operación para el WebService. Se finaliza el servicio");
			
		}		
		
	}
	
	/**
	 * Scans the Metodos collection in order and returns the parameters of the first method whose
	 * Ejecutar value equals "true", ignoring case; any later flagged method is ignored. Returns
	 * null when no method is flagged, and turns any lookup or cast failure into code 0202.
	 */
	private HashMap leerContextoEntrada() throws BbvaException { 
	
		Context contexto = getContext();		
		
		Trace.info(this.getClass().getName(), "Leyendo el contexto del servicio WebService");
		
		HashMap parametros = null;
		
		try {

			KeyedCollection collection = (KeyedCollection) contexto.getKeyedCollection().getElements().get("Metodos");
			
			for (int i=0; i<collection.size(); i++) {
				
				String value = collection.getElementAt(i).getElementAt("Ejecutar").getValue().toString();
				
				if (value.equalsIgnoreCase("true")) {
					
					String nombreMetodo = collection.getElementAt(i).getName();
					parametros = getHashParametrosOperacion((KeyedCollection) collection.getElements().get(nombreMetodo));					
					break;
				}
			}
		} catch (Exception e) { 
			
			Trace.error(this.getClass().getName(), "Error leyendo el contexto del servicio WebService");		
			
			throw new BbvaException("0202");			
		}

		return parametros;
	}	

	/**
	 * Puts the engine output into the Map found at Metodos.<OPERACION>.SalidaMetodo, keyed by the
	 * output element's name, replacing any entry with that name. A null output writes nothing. A
	 * missing or non-Map target is only traced, so execute still completes normally.
	 */
	private void escribirContextoSalida(DataElement salidaWebService, HashMap parametros) { 
	
		Context contexto = getContext();	

		if (salidaWebService != null) {
		
			String claveContexto = "Metodos." + parametros.get("OPERACION") + "." + "SalidaMetodo";
	        
			try {
			
				Map enlaceContexto = (Map) contexto.getValueAt(claveContexto);
	        	enlaceContexto.put(salidaWebService.getName(), salidaWebService);

			} catch (Exception e) {

				Trace.error(this.getClass().getName(), "La clave " + claveContexto + " no esta definida en el contexto de salida de la operacion multicanal");				
				
			}			
	       	
		}
	}
	
	/**
	 * The method's own name goes in first under OPERACION, so an input parameter named OPERACION
	 * would replace it. Without an EntradaMetodo collection the map holds only OPERACION. For
	 * example, a plain field cuenta=123 plus a kColl titular gives {OPERACION=<method name>,
	 * cuenta=123, titular={...}}.
	 */
	private HashMap getHashParametrosOperacion(KeyedCollection metodo) throws DSEObjectNotFoundException, BbvaException {
		
		HashMap hash = new HashMap();
		
		hash.put("OPERACION", metodo.getName().toString());
		
	    KeyedCollection entradas = (KeyedCollection)metodo.getElements().get("EntradaMetodo");

	    if (entradas != null) {
			
	    	for (int i=0; i<entradas.size(); i++) {
	    		
	    		DataElement parametro = entradas.getElementAt(i);
				
				// The tag name decides the conversion: kColl becomes a HashMap, iColl a TreeMap,
				// and anything else the string form of its value.
				if (parametro.getTagName().equals("kColl")) {	
					
					hash.put(parametro.getName().toString(), this.getDatosRegistro((KeyedCollection)entradas.getElements().get(parametro.getName())));
				
				} else if (parametro.getTagName().equals("iColl")) {
					
					hash.put(parametro.getName().toString(), this.getDatosIndexados((IndexedCollection)entradas.getElements().get(parametro.getName())));
					
				} else {
					
					hash.put(parametro.getName().toString(), parametro.getValue().toString());
				}
	    	}
	    	return hash;
		    
		} else {
			
			return hash;			
		}
		
	}
	

	/**
	 * Keys are the decimal index as a string, ordered by their numeric value.
	 * Entries that are not kColl are traced and skipped, which leaves gaps in the numbering.
	 */
	private TreeMap getDatosIndexados(IndexedCollection param) throws DSEObjectNotFoundException, BbvaException {
	   	
		// With keys "2" and "10", string order would put "10" first, while this comparator puts
		// "2" first. Only keys built from ""+i reach it, so parseInt always sees digits.
		TreeMap mapa = new TreeMap(new Comparator() {
			public int compare(Object a, Object b) {
				int x = Integer.parseInt((String)a);
				int y = Integer.parseInt((String)b);
				return (x < y) ? -1 : ((x == y) ? 0 : 1);
			}
		});
							
		for (int i=0; i<param.size(); i++) {
	
		    DataElement parametro = param.getElementAt(i);
			
	    	if (parametro.getTagName().equals("kColl")) {
	    		
	    		mapa.put(""+i, this.getDatosRegistro((KeyedCollection)param.getElementAt(i)));
	    		
	    	} else {
	    		
	    		Trace.error(this.getClass().getName(), "Una iColl nunca puede tener un elemento diferente a una kColl");
	    		
	    	}
	    	
		}
	      
	    return mapa;
	}	

		
	/**
	 * Turns one keyed collection into a HashMap keyed by element name. Nested kColls recurse back
	 * into this method and nested iColls go to getDatosIndexados, so the result mirrors the
	 * collection's nesting to any depth.
	 */
	private HashMap getDatosRegistro(KeyedCollection param) throws DSEObjectNotFoundException, BbvaException {
		   	
		HashMap mapa = new HashMap();
					
		for (int i=0; i<param.size(); i++) {

			DataElement parametro = param.getElementAt(i);
				
	    	if (parametro.getTagName().equals("kColl")) {				
	    		
	    		mapa.put(parametro.getName().toString(), this.getDatosRegistro((KeyedCollection)param.getElements().get(parametro.getName())));

	    	} else if (parametro.getTagName().equals("iColl")) {
	    		
	    		mapa.put(parametro.getName().toString(), this.getDatosIndexados((IndexedCollection)param.getElements().get(parametro.getName())));
	    		
	    	} else {
	    		
	    		mapa.put(parametro.getName().toString(), parametro.getValue().toString());
	    		
	    	}
		}
	      
	    return mapa;
		
	}

}
