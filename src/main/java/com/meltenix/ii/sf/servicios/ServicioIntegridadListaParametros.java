package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.sl.ar.rutinas.SLARHmac;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>Descripción: Servicio <code>ServicioIntegridadListaParametros</code>.</p> <p>Descripción: Servicio que permite validar la
 * integridad de una lista de parámetros</p>
 */

public class ServicioIntegridadListaParametros extends Service {

	// prefijo para las traza del servicio
	private static final String aTraceID = "INTEGLISTAPARAM";
	
	// proveedor criptografico a utilizar
	private String PROVIDER = "IBMJCE";
	// algoritmo del HMAC de la firma
	private String ALGORITMO = "HMacSHA1";
	// intervalo de validez usado en la verificación del HMAC
	private long INTERVALO = 600000;
	// valores por defecto para parámetros relativos al propio servicio
	private String FIRMA = "pb_int1";
	private String PARAMORDEN = "pb_int2";
	private String CLAVE = "iv-clavew2w";
	
	// valores de salida
	private String firmaCalculada = null;
	/**
	 * firmar stores its results here. They are instance state, so concurrent calls on a shared
	 * instance overwrite each other's firma and lista.
	 */
	private String listaParametros = null;

	/**
	 * Constructor
	 */
	public ServicioIntegridadListaParametros() {
		super();
		Trace.trace(this.getClass().getName(), 32, "Construyendo ServicioIntegridadListaParametros");
	}

	/**
	 * @param name
	 * @throws IOException
	 */
	public ServicioIntegridadListaParametros(String name) throws IOException {
		super(name);
		Trace.trace(this.getClass().getName(), 32, "Construyendo ServicioIntegridadListaParametros");
	}
	
	/**
	 * Método para firmar las listas de parámetros del resto de servicios
	 * 
	 * @param listaParam
	 * @param clave
	 * @throws BbvaARQException
	 */
	public void firmar(Properties listaParam, String clave) throws BbvaARQException{	
		
		try{
			Trace.trace(this.getClass().getName(), 32, 
				"Iniciando la generación del HMAC. traza");
				
			// guardamos en datosAFirmar el valor a firmar, y en lParam la lista de parametros separados por ";", solo para formatear la salida
			String datosAFirmar = "";
			String lParam = "";
			// para recorrer las propiedades de entrada
			String key = null, value = null;	
			// Properties.propertyNames gives no defined order, so both the signed string and the
			// parameter list follow hash iteration order. A verifier needs the same order, which
			// is why lParam is returned with the signature.
			Enumeration enumeration = listaParam.propertyNames();
			while (enumeration.hasMoreElements()) {
				key = (String) enumeration.nextElement();
				value = listaParam.getProperty(key);
				// agregar a lista de datos a firmar
				datosAFirmar += key + "=" + value + ";";
				// agregar a lista de parámetros
				lParam += key + ";";			
			}
			// quitar el último ; 
			datosAFirmar = datosAFirmar.substring(0,datosAFirmar.length()-1);
			lParam = lParam.substring(0,lParam.length()-1);

			// se instancia los datos para lanzar el HMAC.
			SLARHmac hmac = new SLARHmac(this.PROVIDER);
			// The clave argument is used as the key. The CLAVE field is not used for this.
			String res = hmac.generarHMAC(this.ALGORITMO, datosAFirmar, clave);
			Trace.trace(this.getClass().getName(), 32, 
				"Generación del HMAC completada.");

			setFirmaCalculada(res);
			setListaParametros(lParam);
			
		}catch (Throwable thr){
			throw BbvaARQException.tipificarExcepcion(
				"ARQ1300000", thr);
		}	
	}
	
	/**
	 * Método para verificar listas de parámetros recibidas por el resto de servicios
	 * 
	 * @param datosAFirmar
	 * @param clave
	 * @param phmac
	 * @return código de respuesta de la verificación
	 * @throws BbvaARQException
	 */
	public int validar(String datosAFirmar, String clave, String phmac) throws BbvaARQException{	
		int res = 0;
		
		try{
			Trace.trace(this.getClass().getName(), 32, "Iniciando la verificación del HMAC.");
				
			SLARHmac hmac = new SLARHmac(this.PROVIDER);
			// The returned code is passed back to the caller, not thrown. Only exceptions from the
			// HMAC routine become ARQ1300000.
			res = hmac.verificarHMAC(this.ALGORITMO,datosAFirmar,clave,phmac, this.INTERVALO);
			Trace.trace(this.getClass().getName(), 32, "Verificación del HMAC completada. Código de respuesta: "+res
				+". Mensaje de respuesta: "+hmac.getMensajeRetorno(res));
			return res;	
			
		}catch (Throwable thr){
			Trace.trace(this.getClass().getName(), 32, "Error en la verificación del HMAC.");
			throw BbvaARQException.tipificarExcepcion(
				"ARQ1300000", thr);
		}	
				
	}	

	/**
	 * get Firma calculada
	 * @return
	 */
	public String getFirmaCalculada() {
		return this.firmaCalculada;
	}

	/**
	 * get Lista de Parametros
	 * @return
	 */
	public String getListaParametros() {
		return this.listaParametros;
	}

	
	/**
	 * Set de firma calculada
	 * @param newFirmaCalculada
	 */
	private void setFirmaCalculada(String newFirmaCalculada) {
		this.firmaCalculada = newFirmaCalculada;
	}

	/**
	 * Set de Lista de parametros
	 * @param newListaParametros
	 */
	private void setListaParametros(String newListaParametros) {
		this.listaParametros = newListaParametros;
	}
	
	public String getParamClave(){
		return this.CLAVE;
	}
	
	public String getParamFirma(){
		return this.FIRMA;
	}
	
	public String getParamOrden(){
		return this.PARAMORDEN;
	}	

	 /**
    * Se inicializan atributos de configuración del servicio
    * @param aTag
    * @throws IOException
    * @throws DSEException
    */
   public Object initializeFrom(Tag aTag) throws IOException, DSEException {

      super.initializeFrom(aTag);
      Enumeration enumeration = aTag.getAttrList().elements();      
      TagAttribute attr;
      while (enumeration.hasMoreElements()) {
	         attr = (TagAttribute)enumeration.nextElement();
	         // Attribute names are matched case-insensitively, and later duplicates overwrite
	         // earlier ones.
	         if (attr.getName().equalsIgnoreCase("provider")){
	      	   this.PROVIDER = (String) attr.getValue();
	         }else if (attr.getName().equalsIgnoreCase("intervalo")){
		       // A non-numeric intervalo makes initializeFrom throw NumberFormatException.
		       this.INTERVALO = Long.parseLong((String)attr.getValue());		      
	         }else if (attr.getName().equalsIgnoreCase("paramFirma")){
		       this.FIRMA = (String) attr.getValue();		      				
	         } else if (attr.getName().equalsIgnoreCase("paramOrden")){
		       this.PARAMORDEN = (String) attr.getValue();		      				
	         } else if (attr.getName().equalsIgnoreCase("paramClave")){
		       this.CLAVE = (String) attr.getValue();      				
	         }
      }
      return this;
   }

}
