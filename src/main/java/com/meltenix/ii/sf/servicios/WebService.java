package com.meltenix.ii.sf.servicios;

import com.meltenix.de.herramienta.ImportadorWSDL;
import com.meltenix.ii.sf.comunicaciones.HTTPisasilkService;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import core.CoreFactory;
import core.CoreFactoryException;
import core.webservices.invocacion.CoreInvocacionIF;
import core.webservices.segu.cifrado.CoreCifradoIF;
import core.webservices.segu.firma.CoreFirmaIF;
import core.webservices.soap.CoreSoapUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import java.util.Base64;

/**
 * <p>
 * Este componente SOPort (Service Object Port) le permite acceder a un servicio
 * de WebService a traves del API de SAAJ.
 * <p>
 * Este componente implementa los metodos de SOPort y le permite especificar propiedades que seran asignadas
 * a tiempo de diseno.
 *
 */
public class WebService extends Service {
    /**
     * <p>
     * Pagina que define el contenido de entrada <br>.
     */
    private HashMap contextoEntrada =null;
    /**
     * <p>
     * Pagina que define el contenido de salida <br>.
     */
    private DataElement contextoSalida = null;
    /**
     * <p>
     * ruta base de invocación del web services<br>.
     */
    private String url   = null;
    /**
     * <p>
     * Ojecto conector WEB<br>.
     */
    private String conectorWeb = null;
    /**
     * <p>
     * fichero WSDL conector WEB<br>.
     */
    private String ficheroWSDL = null;
    /**
     * <p>
     * ruta WSDL<br>.
     */
    private String rutaWSDL = null;
    /**
     * <p>
     * Tipo de conexion<br>.
     */
    private String tipoConexion = null;
    /**
     * <p>
     * autenticacion SSL<br>.
     */
    private String autenticacionSSL = null;
    /**
     * <p>
     * Ojecto conectorSSL<br>.
     */
    private String conectorSSL = null;
    /**
     * <p>
     * Tipo de sefuridad<br>.
     */
    private int tipoSeguridad = 0;
    /**
     * <p>
     * Envio respuesta<br>.
     */
    private int envioRespuesta = 0;
    /**
     * <p>
     * ConectorEnvio<br>.
     */
    private String conectorEnvio = null;
    /**
     * <p>
     * conectorRespuesta<br>.
     */
    private String conectorRespuesta = null;
    /**
     * <p>
     * ConectorEnvio Firma<br>.
     */
    private String conectorEnvioFirma = null;
    /**
     * <p>
     * conectorRespuesta Firma<br>.
     */
    private String conectorRespuestaFirma = null;
    /**
     * <p>
     * Implementacion Wrapper Invocacion<br>.
     */
    private String implementacionWrapperInvocacion = null;
    /**
     * <p>
     * Implementacion Wrapper Cifrado<br>.
     */
    private String implementacionWrapperCifrado = null;
    /**
     * <p>
     * Implementacion Wrapper Firma<br>.
     */
    private String implementacionWrapperFirma = null;
    /**
     * <p>
     * confConectorWEB<br>.
     */
    private String[] confConectorWEB = null;
    /**
     * <p>
     * confConectorEnvio<br>.
     */
    private String[] confConectorEnvio = null;
    /**
     * <p>
     * confConectorRespuesta<br>.
     */
    private String[] confConectorRespuesta = null;
    /**
     * <p>
     * confConectorEnvioFirma<br>.
     */
    private String[] confConectorEnvioFirma = null;
    /**
     * <p>
     * confConectorRespuestaFirma<br>.
     */
    private String[] confConectorRespuestaFirma = null;
    /**
     * <p>
     * confConectorSSL<br>.
     */
    private String[] confConectorSSL = null;
    /**
     * <p>
     * Conexion segura SSL<br>.
     */
    private boolean conexionSSL = false;
    /**
     * <p>
     * mascaras<br>.
     */
    private Properties _Mascaras = null;
    /**
     * <p>
     * Parametros Salida<br>.
     */
    private Map parametrosSalida = null;

    /**
     * <p>
     * Objeto invocador<br>.
     */
    private CoreInvocacionIF invocador 		= null;
    /**
     * <p>
     * objeto de cifrado<br>.
     */
    private CoreCifradoIF 	 cifrado 		= null;
    /**
     * <p>
     * objeto de firma<br>.
     */
    private CoreFirmaIF 	 firma 			= null;
    /**
     * <p>
     * boolean cifrar<br>.
     */
    private boolean          cifrar         = false;
    /**
     * <p>
     * boolean descifrar<br>.
     */
    private boolean          descifrar      = false;
    /**
     * <p>
     * boolean firmar<br>.
     */
    private boolean          firmar         = false;
    /**
     * <p>
     * boolean desfirmar<br>.
     */
    private boolean          desfirmar      = false;
    /**
     * <p>
     * variable SoapAction definida en el fichero de configuracion.<br>.
     */
	private String 			 soapAction = null;
	/**
     * <p>
     * Define si se usara al custodio.<br>.
     */
 	private boolean          isUsarCustodio = false;
 	
    /**
     * Metodo que devuelve un  <code> int </code> como indicacion del resultado de la operacion.
     * @return int 0 = Aceptar, 1 = Excepcion de Negocio, 2 = Excepcion Tecnica.
     */
    public int ejecutar() {

        int rc = 0;

        try {
            //Leer configuracion.
            rc = leerConfiguracion();
            //Invocar web service
            if (rc == 0) {
                // The no-argument form invokes without an application context, so the session
                // header is skipped.
                rc = invocar(null);
            }else{
                Trace.error(this.getClass().getName(),"Error leyendo la configuración de WebServices");
            }
        } catch (com.ibm.dse.base.DSEObjectNotFoundException ONF) {
            Trace.error(this.getClass().getName(),"Error leyendo la configuración de WebServices: " + ONF.getMessage());
            rc = 2;
        } catch (Throwable e) {
            // Any unexpected error, including a missing configuration value, is reported as a
            // technical failure, rc 2.
            Trace.error(this.getClass().getName(),"Excepción capturada en el sevicio de WebServices: " + e.getMessage());
            rc = 2;
        }

        return rc;
    }

    /**
      * Método que toma como parámetro el contexto de estado de aplicación como entrada y devuelve un <i>integer</i>
	     * como indicación del resultado de la operación.
	     * @param contexto La ruta de acceso al contexto de estado de aplicación, que identifica una colección clave que contiene
	     * el contexto de estado de aplicación actual.
	     * @return <i>int</i> 0 = Aceptar, 1 = Excepción de Negocio, 2 = Excepción Técnica.
    */
    public int ejecutar(Context contexto) {

        int rc = 0;

        try {
            //Leer configuracion.
            rc = leerConfiguracion();
            //Invocar web service
            if (rc == 0) {
                rc = invocar(contexto);
            }else{
                Trace.error(this.getClass().getName(),"Error leyendo la configuración de WebServices");
            }
        } catch (com.ibm.dse.base.DSEObjectNotFoundException ONF) {
            Trace.error(this.getClass().getName(),"Error leyendo la configuración de WebServices: " + ONF.getMessage());
            rc = 2;
        } catch (Throwable e) {
            Trace.error(this.getClass().getName(),"Excepción capturada en el sevicio de WebServices: " + e.getMessage());
            rc = 2;
        }

        return rc;
    }

    /**
     * Invoca al servicio web.
     * @param  contexto Parametros de contexto.
     * @return int 0 = Aceptar, 1 = Excepcion de Negocio, 2 = Excepcion Tecnica.
     */
    private int invocar(Context contexto) throws Throwable {

        int rc = 0;

        try{
            //Inicializar Core de invocacion y seguridad.
            rc = inicializarCore();

            if (rc == 0) {
                //Componer mensaje SOAP
                Object mensaje = componerMensajeSOAP(contexto); 		//SOAP, SOAPMessage (soap-saaj) MimeMessage(JavaMail)

                if (mensaje != null) {
                    //Invocar
                    String mensajeHTTPRespuesta = invocar(mensaje);

                    if (mensajeHTTPRespuesta != null) {
                        //Procesar respuesta
                        rc = procesarMensajeRespuesta(mensajeHTTPRespuesta);

                    }
                    else {
                        rc = 2;
                    }
                }
                else {
                    rc = 2;
                }
            }

        } catch (Throwable th) {
            Trace.error(this.getClass().getName(),"Excepción producida al realizar la invocación: " + th.getMessage());
            rc = 2;
        } finally {
            //Liberar el core
            liberarCore();
        }

        // Output is converted only after the core has been released and only when rc is 0. On
        // failure, the previous contextoSalida value is left in place.
        if (rc == 0) {
            //transformar la salida
            if(parametrosSalida != null){ setContextoSalida((TreeMap) parametrosSalida,this.ficheroWSDL);	}
        }

        return rc;

    }

    /**
     * Lee la configuracion del servicio.
     * @return 0 = Aceptar, 2 = Excepcion Tecnica.
     * @exception DSEObjectNotFoundException Cuando no se ha encontrado el objeto buscado.
     */
    private int leerConfiguracion() throws DSEObjectNotFoundException {

        // rutaWSDL comes only from the "ruta" attribute read in initializeFrom.
        if(this.rutaWSDL == null){
            Trace.error(this.getClass().getName(),"La ruta donde se encuentran los ficheros WSDL no está informada. Revisar configuración del servicio.");
            return 2;
        }//end if
        String ficheroWSDL = this.url.substring(this.url.lastIndexOf("/") + 1);

    	ficheroWSDL = ficheroWSDL + ".wsdl";
    	this.ficheroWSDL = this.rutaWSDL + ficheroWSDL;
    	boolean existe = (new File(this.ficheroWSDL)).exists();

    	// A missing WSDL file fails the read without any trace message.
    	if (!existe) {

    		return 2;
    	}
        // Carga configuracion CORE - EQUIVALENCIA ABaD, si es preciso
        if (!WebServiceUtils.isActualizadaConfiguracionCORE("WEBSERVICES")) {
            HashMap equivalencia = WebServiceUtils.leerConfiguracionEquivalenciaABaDCore();

            if(equivalencia == null || equivalencia.size() == 0){
                Trace.error(this.getClass().getName(),"Falta la clave de configuracion de equivalencias ABaD-CORE dada por WEBSERVICES.CORE.EQUIVALENCIA");
                return 2;
            }

            WebServiceUtils.actualizarConfiguracionCORE(equivalencia);
        }

        // Leer implementación para la creación del invocador
        this.implementacionWrapperInvocacion = WebServiceUtils.getImplementacionInvocacion();

        if (this.implementacionWrapperInvocacion == null) {
            Trace.error(this.getClass().getName(),"Falta la clave de configuracion de implementacion del Wrapper de invocacion dada por WEBSERVICES.CORE.INVOCACION.WRAPPER.IMPLEMENTACION");
            return 2;
        }

        // Leer implementación para la creación del cifrador
        this.implementacionWrapperCifrado = WebServiceUtils.getImplementacionCifrado();

        if (this.implementacionWrapperCifrado == null) {
            Trace.error(this.getClass().getName(),"Falta la clave de configuracion de implementacion del Wrapper de cifrado dada por WEBSERVICES.CORE.CIFRADO.WRAPPER.IMPLEMENTACION");
            return 2;
        }

        // Leer implementación para la creación de la firma
        this.implementacionWrapperFirma = WebServiceUtils.getImplementacionFirma();

        if (this.implementacionWrapperFirma == null) {
            Trace.error(this.getClass().getName(),"Falta la clave de configuracion de implementacion del Wrapper de firma dada por WEBSERVICES.CORE.FIRMA.WRAPPER.IMPLEMENTACION");
            return 2;
        }

        try {
            //Leer propiedades contra el contrato del servicio para el conector Web
            this.confConectorWEB = WebServiceUtils.parsearConfiguracion(this.conectorWeb);
            // In the web connector configuration, positions 2 and 4 hold masked passwords and
            // position 5 holds the mask name. These are the proxy and authentication passwords
            // later passed to actualizarConectorHTTPS. The array is changed in place.
            this.confConectorWEB = descifrarPasswords(confConectorWEB, new int[] {2,4}, 5);

            // Longitud de la configuracion anterior para conector web
            if(confConectorWEB.length < 8 || "".equals(confConectorWEB[6]) || "".equals(confConectorWEB[7])) {
                String[] aux = new String[confConectorWEB.length];

                for(int i=0;i<confConectorWEB.length;i++) {
                    aux[i] = confConectorWEB[i];
                }

                confConectorWEB = new String[8];

                // When the original array is shorter than 8, slots 6 and 7 are null after the copy
                // until the defaults are written below.
                System.arraycopy(aux,0,confConectorWEB,0,aux.length);

                // Valores de los timeout de respuesta y conexion por defecto
                String tiempoRespuesta = WebServiceUtils.getTimeoutRespuestaDefecto();

                if(tiempoRespuesta == null || "".equals(tiempoRespuesta)) {
                    Trace.error(this.getClass().getName(),"No se encuentra variable de configuracion CFG.WEBSERVICES.TIMEOUT_RESPUESTA en configuracion");
                    return 2;
                }

                String tiempoConexion = WebServiceUtils.getTimeoutConexionDefecto();

                if(tiempoConexion == null || "".equals(tiempoConexion)) {
                    Trace.error(this.getClass().getName(),"No se encuentra variable de configuracion CFG.WEBSERVICES.TIMEOUT_CONEXION en configuracion");
                    return 2;
                }

                confConectorWEB[6] = tiempoRespuesta;
                confConectorWEB[7] = tiempoConexion;
            }

        } catch(Exception e) {
            Trace.error(this.getClass().getName(),"Error en la configuración del conector Web: " + e.getMessage());
            return 2;
        }

        //Leer propiedades contra el contrato del servicio para el conector de envio del cifrador
        if (this.conectorEnvio != null && this.conectorEnvio.length() > 0) {

            try {

                this.confConectorEnvio = WebServiceUtils.parsearConfiguracion(this.conectorEnvio);
                this.confConectorEnvio = descifrarPasswords(confConectorEnvio, new int[] {1}, 4);

            } catch (Exception e) {
                Trace.error(this.getClass().getName(),"Error en la configuración del conector de envío de cifrado: " + e.getMessage());
                return 2;
            }
        }

        //Leer propiedades contra el contrato del servicio para el conector de respuesta del cifrador
        if (this.conectorRespuesta != null && this.conectorRespuesta.length() > 0) {

            try {

                this.confConectorRespuesta = WebServiceUtils.parsearConfiguracion(this.conectorRespuesta);
                this.confConectorRespuesta = descifrarPasswords(confConectorRespuesta, new int[] {1}, 4);

            } catch (Exception e) {
                Trace.error(this.getClass().getName(),"Error en la configuración del conector de respuesta de cifrado: " + e.getMessage());
                return 2;
            }
        }

        // Leer propiedades contra el contrato del servicio para el conector de envio del firmador
        if (this.conectorEnvioFirma != null && this.conectorEnvioFirma.length() > 0) {

            try {

                this.confConectorEnvioFirma = WebServiceUtils.parsearConfiguracion(this.conectorEnvioFirma);
                this.confConectorEnvioFirma = descifrarPasswords(confConectorEnvioFirma, new int[] {1}, 4);

            } catch (Exception e) {
                Trace.error(this.getClass().getName(),"Error en la configuración del conector de envío de firma: " + e.getMessage());
                return 2;
            }
        }

        //Leer propiedades contra el contrato del servicio para el conector de respuesta del firmador
        if (this.conectorRespuestaFirma != null && this.conectorRespuestaFirma.length() > 0) {

            try {

                this.confConectorRespuestaFirma = WebServiceUtils.parsearConfiguracion(this.conectorRespuestaFirma);
                this.confConectorRespuestaFirma = descifrarPasswords(confConectorRespuestaFirma, new int[] {1}, 4);

            } catch (Exception e) {
                Trace.error(this.getClass().getName(),"Error en la configuración del conector de respuesta de firma: " + e.getMessage());
                return 2;
            }
        }

		// tipoConexion must be set through setParametrosSSL before ejecutar. Only "https", in any
		// case, selects the HTTPS path and parses the SSL connector configuration.
		if(this.tipoConexion.equalsIgnoreCase("https")){
			this.setConexionSSL(true);
			this.confConectorSSL = WebServiceUtils.parsearConfiguracion(this.conectorSSL);
		}else{
			this.setConexionSSL(false);
		}

        return 0;
    }

	/**
	 * setContextoEntrada.
	 * @param  con Parametros de contexto.
	 */
	public void setContextoEntrada(HashMap con){
		contextoEntrada = con;
	}

	/**
	 * getContextoEntrada.
	 * @return HashMap con los parametros de contexto.
	 */
	private HashMap getContextoEntrada(){
		return contextoEntrada;
	}

    /**
     * setContextoSalida.
     * @param  con Parametros de contexto.
     * @param  ficheroWSDL Ruta del fichero WSDL.
     */
	private void setContextoSalida(TreeMap con, String ficheroWSDL){
		DataElement datosSalida = WebServiceUtils.getDatosContexto(null,null,con, 0, ficheroWSDL);
		contextoSalida = datosSalida;
	}

	/**
     * getContextoSalida.
     * @return DataElement, Parametros de contexto salida.
     */
	public DataElement getContextoSalida(){
		return contextoSalida;
	}

    /**
     * setURL.
     * @param  url Parametros url.
     */
    public void setURL(String url){
        this.url = url;

    }

    /**
     * setConectorWeb.
     * @param  conector Parametros conector.
     */
    public void setConectorWeb(String conector){
    	this.conectorWeb = conector;
     }

    /**
     * setParametrosSSL.
	 * @param  tipo				Tipo de conexion.
	 * @param  autenticacion	Autenticacion SSL.
	 * @param  conector			Configuracion del conector SSL.
     */
      public void setParametrosSSL(String tipo,String autenticacion,String conector){
     	 this.tipoConexion = tipo;
     	 this.autenticacionSSL = autenticacion;
     	 this.conectorSSL = conector;
      }

    /**
     * setParametrosSeguridad.
	 * @param  tipo				Tipo de seguridad.
	 * @param  envRes			Envio respuesta.
	 * @param  conectorEnv		Conector de envio de cifrado.
	 * @param  conectorRes		Conector de respuesta de cifrado.
	 * @param  conectorEnvFirma	Conector de envio de firma.
	 * @param  conectorResFirma	Conector de respuesta de firma.
     */
      public void setParametrosSeguridad(int tipo,int envRes,String conectorEnv,String conectorRes,
    		  String conectorEnvFirma,String conectorResFirma){
      	 this.tipoSeguridad   		= tipo;
      	 this.envioRespuesta  		= envRes;
      	 this.conectorEnvio   		= conectorEnv;
      	 this.conectorRespuesta 	= conectorRes;
      	 this.conectorEnvioFirma  	= conectorEnvFirma;
         this.conectorRespuestaFirma= conectorResFirma;
       }

      /**
       * Metodo que setea la variable para la conexion segura.
       * @param conexion Boolean.
       */
      private void setConexionSSL(boolean conexion){
    	  this.conexionSSL = conexion;
      }

      /**
       * Metodo que devuelve si es o no conexion SSL.
       * @return boolean true si es conexion SSL.
       */
      private boolean isConexionSSL(){
    	  return this.conexionSSL;
      }

     /**
      * Invoca al servicote a traves de la conexión HTTPS.
      * @param  peticion Mensaje SOAP codificado en base64.
      * @return String Cadena que contiene el resultado de la invocacion.
      */
  	 private String invocarHTTPS(String endpoint,String peticion,String[] confConectorWeb, String soapAction, String[] datosCustodio) throws Throwable{
  		  String respuesta = null;
  		  HTTPisasilkService srv = null;
  		  try {

  			  String NombreServicio = "HTTPIAIK";
  			  // The HTTPS connector is obtained by the service name "HTTPIAIK" on every call and
  			  // terminated in the finally block.
  			  srv = (HTTPisasilkService) HTTPisasilkService.readObject(NombreServicio);

  			  this.actualizarConectorHTTPS(srv,this.confConectorWEB,this.url,peticion, soapAction, datosCustodio);

  			  // peticion arrives as base64 text and is decoded to raw bytes before being sent.
  			  srv.subirHTTPS(WebServiceUtils.getRutaFromURL(this.url), Base64.getMimeDecoder().decode(peticion));

  			  /*Se espera respuesta durante 20 segundos*/
  			  respuesta = srv.recibidaRespuesta(20000L);

  		  } catch (Throwable exc) {
  			  // Errors are only logged, so a failed HTTPS call returns null, which the caller maps
  			  // to rc 2.
  			  Trace.error(this.getClass().getName(),"Excepción capturada en el servicio de conexión HTTPS: " + exc.getMessage());

  		  } finally {
  			  if(srv !=null){
  				  srv.terminate();
  			  }
  		  }
  		  return respuesta;
  	 }

  	 /**
  	  * Actualiza el sevicio conector HTTPS.
  	  * @param  srvFicheros Servicio base para el conector HTTPS.
  	  * @param confConectorWEB Array que contienen la configuracion del conector web.
  	  * @param rutaInvocacion String que contiene la ruta a invocar.
  	  * @param soapAction SoapAction de la invocacion.
  	  */
  	 private void actualizarConectorHTTPS(HTTPisasilkService srvFicheros, String[] confConectorWEB,String rutaInvocacion,String mensajeSOAP, String soapAction, String[] datosCustodio){

  		 srvFicheros.setProxyHost(confConectorWEB[0]);

  		 // The proxy password is set only when a proxy user is present. Likewise, the
  		 // authentication password is set only when a user is present.
  		 if(!"".equals(confConectorWEB[1].trim())) {
  			 srvFicheros.setProxyAuthUser(confConectorWEB[1]);
  			 srvFicheros.setProxyAuthPassword(confConectorWEB[2]);
  		 }

  		 if(!"".equals(confConectorWEB[3].trim())) {
  			 srvFicheros.setAuthUser(confConectorWEB[3]);
  			 srvFicheros.setAuthPassword(confConectorWEB[4]);
  		 }
         // SSL connector layout: 0 is the client store, 1 the subject CN, 2 the masked client
         // store password, 3 the server store, 4 the HTTP method and 5 the mask name used for
         // index 2.
         srvFicheros.setMethod(confConectorSSL[4]);
  		 int puerto = WebServiceUtils.getPuertoFromURL(rutaInvocacion);

  		 // -1 means the URL carries no explicit port, so the connector keeps its default.
  		 if(puerto != -1){	srvFicheros.setPortNumber(puerto);	}
  		 srvFicheros.setHostName(WebServiceUtils.getMaquinaFromURL(rutaInvocacion));
  		 srvFicheros.CLIENT_STORE = confConectorSSL[0];
  		 srvFicheros.setSubjectCN(confConectorSSL[1]);
  		 // The client store password is unmasked here, when it is used, rather than in
  		 // leerConfiguracion like the other connectors.
  		 srvFicheros.CLIENT_STORE_PWD = descifra(confConectorSSL[5],confConectorSSL[2]);
  		 srvFicheros.SERVER_STORE = confConectorSSL[3];
         srvFicheros.setSoapAction(soapAction);

  	 }

  	 /**
  	  * Metodo que valida la firma y la desencripta.
  	  * @param descifrar boolean para saber si hay que desencriptar.
  	  * @param desfirmar boolean para saber si hay que desfirmar.
  	  * @param mensajeResultadoInvocacion SOAPEnvelope.
  	  * @param cifrado CoreCifradoIF
  	  * @param firma CoreFirmaIF
  	  * @return SOAPEnvelope
  	  */
  	 private SOAPEnvelope validarFirmaDescifrar(boolean descifrar, boolean desfirmar,SOAPEnvelope mensajeResultadoInvocacion,CoreCifradoIF cifrado,CoreFirmaIF firma){

  		 int rc = 0;

  		 // The response itself decides the order. Either the signature is checked before
  		 // decrypting, or the message is decrypted first and the result is verified. Any failure
  		 // in either step yields null.
  		 if(CoreSoapUtils.isValidarPrimero(mensajeResultadoInvocacion)) {
  			 rc = validarFirma(desfirmar, mensajeResultadoInvocacion, firma);

  			 if(rc == 0) {
  				 mensajeResultadoInvocacion = descifrar(descifrar, mensajeResultadoInvocacion, cifrado);
  			 }
  		 } else {
  			 mensajeResultadoInvocacion = descifrar(descifrar, mensajeResultadoInvocacion, cifrado);
  			 // In this branch the signature is verified on the decrypted envelope. If decryption
  			 // failed, a null envelope is passed on.
  			 rc = validarFirma(desfirmar, mensajeResultadoInvocacion, firma);
  		 }
  		 if(rc != 0){
  			 return null;
  		 } else{
  			 return mensajeResultadoInvocacion;
  		 }
  	 }

  	 /**
  	  * Metodo que realiza una validacion con desfirmar.
  	  * @param desfirmar boolean para saber si hay que desfirmar.
  	  * @param mensajeResultadoInvocacion SOAPEnvelope.
  	  * @param firma CoreFirmaIF
  	  * @return int
  	  */
  	 private int validarFirma(boolean desfirmar, SOAPEnvelope mensajeResultadoInvocacion,CoreFirmaIF firma){
  		 int rc = 0;
  		 // Validar la firma de la respuesta
  		 if(desfirmar && rc == 0){
  			 try {
  				 firma.verificarMensajeFirmado(mensajeResultadoInvocacion);
  			 } catch (Throwable th) {
  				 Trace.error(this.getClass().getName(),"Error al descifrar el mensaje cifrado: " + th.getMessage());
  				 rc = 2;
  			 }

  		 }
  		 return rc;
  	 }

  	 /**
  	  * Metodo que realiza una validacion con descifrar.
  	  * @param descifrar boolean para saber si hay que descifrar.
  	  * @param mensajeResultadoInvocacion SOAPEnvelope.
  	  * @param cifrado CoreCifradoIF
  	  * @return SOAPEnvelope
  	  */
  	 private SOAPEnvelope descifrar(boolean descifrar, SOAPEnvelope mensajeResultadoInvocacion,CoreCifradoIF cifrado){

  		 int rc = 0;
  		 // Descifrar la respuesta
  		 if(descifrar && rc == 0){
  			 try {
  				 mensajeResultadoInvocacion = cifrado.descifrarMensaje(mensajeResultadoInvocacion);
  			 } catch (Throwable th) {
  				 Trace.error(this.getClass().getName(),"Error al validar el mensaje firmado");
  				 rc = 2;
  			 }
  		 }
  		 if(rc != 0){
  			 return null;
  		 } else{
  			 return mensajeResultadoInvocacion;
  		 }
  	 }



     /**
      * <p>
      * Para el cifrado de passwords de acceso a los conectores se realiza una xor del password con una máscara se devuelve el valor
      * descifrado si no hay máscara con la que realizar el descifrado se devuelve el mismo valor.</p>
      */
     private void initMascaras() {
         // Log
         Trace.trace(this.getClass().getName(),32,"Iniciando carga de máscaras.");
         _Mascaras = new Properties();
         _Mascaras.setProperty("AEAT_M1","<MASCARA_AEAT_M1>");
         _Mascaras.setProperty("TLEN_M1","<MASCARA_TLEN_M1>");
         _Mascaras.setProperty("TLEN_SP1","<MASCARA_TLEN_SP1>");
         _Mascaras.setProperty("TLPASUMA_M1","<MASCARA_TLPASUMA_M1>");

         Trace.trace(this.getClass().getName(),32,"Iniciando carga de máscaras...ok");
     }

     /**
      * Descifra la password dada a partir de la máscara.
      * @param mask Máscara para revertir el cifrado.
      * @param passwd password cifrada.
      * @return Contraseña en claro.
      */
     private String descifra(String mask, String passwd) {
         // The masks are loaded lazily, once per instance.
         if (_Mascaras == null) {
             initMascaras();
         }
         // An unknown mask name, including an empty one, returns the value unchanged, so plain
         // passwords pass through untouched.
         if (_Mascaras.containsKey(mask)) {
             // Log
             Trace.trace(this.getClass().getName(),32,"Calculando clave para " + mask);
             String mascara = _Mascaras.getProperty(mask);
             BbvaBitSet bs1 = new BbvaBitSet(passwd,"ParcialKey");
             BbvaBitSet bs2 = new BbvaBitSet(mascara,"mascara");
             bs1.xor(bs2);
             bs1.asHexString(" ");
             // Log
             Trace.trace(this.getClass().getName(),32,"Calculando clave para " + mask + "...OK");
             // The XOR result bytes are turned back into a String using the platform default
             // charset.
             return new String(bs1.asByteArray());
         } else {
             return passwd;
         }
     }


     /**
      * Descifrar passwords con una máscara.
      * @param configuracion String[] Configuración del conector.
      * @param posPasswords int[] Posiciones Password.
      * @param posMascara int Posición máscara.
      * @return String[] Configuración con las passwords descifradas.
      */
     private String[] descifrarPasswords(String[] configuracion, int[] posPasswords, int posMascara) {

         String[] newConfiguracion=configuracion;

         for (int i=0; i<posPasswords.length; i++) {
        	 // The caller's array is modified in place and the same reference is returned.
        	 newConfiguracion[posPasswords[i]] = descifra(newConfiguracion[posMascara],newConfiguracion[posPasswords[i]]);
         }

         return newConfiguracion;
     }


     /**
    * @param aTag
    * @return Object
    * @exception IOException
    * @exception DSEException
    * @see com.ibm.dse.base.Object#initializeFrom(Tag)
    */
   public Object initializeFrom(Tag aTag) throws IOException, DSEException {

       //Call the initialization from the super class.
       super.initializeFrom(aTag);


       Enumeration attributes = aTag.getAttrList().elements();
       TagAttribute attribute;

       while (attributes.hasMoreElements()) {

           attribute = (TagAttribute) attributes.nextElement();

           // The attribute name is matched ignoring case. If it appears more than once, the last
           // value wins.
           if (attribute.getName().equalsIgnoreCase("ruta")) {
               this.rutaWSDL = (String)attribute.getValue();
           }

       }

       return this;

   }


    /**
	     * Inicio el core de acceso a web services.
	     * @return int rc Indicacion del resultado.
    */
    private int inicializarCore() {

        int rc = 0;

        try {

            //Obtener instancia al wrapper para invocar al CORE
            this.invocador = (CoreInvocacionIF) CoreFactory.obtener(this.implementacionWrapperInvocacion);

            // tipoSeguridad 2 enables encryption, 1 enables signing and 3 enables both. Any other
            // value uses the invoker alone.
            if(this.tipoSeguridad == WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_CIFRADO || this.tipoSeguridad == WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_FIRMA_Y_CIFRADO ){
                //Obtener el cifrador
                this.cifrado = ((CoreCifradoIF) CoreFactory.obtener(this.implementacionWrapperCifrado));

                // Cargar la configuracion de envio y recepcion
                this.cifrado.inicializar(this.envioRespuesta, this.confConectorEnvio, this.confConectorRespuesta);

                this.cifrar = true;
                // Decrypting the response is enabled only when envioRespuesta is 1. Otherwise only
                // the outgoing message is encrypted.
                if(this.envioRespuesta == WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_ENVIO_RESPUESTA){ this.descifrar = true;	}
            }

            if(this.tipoSeguridad == WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_FIRMA || this.tipoSeguridad ==WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_FIRMA_Y_CIFRADO){

                this.firma = (CoreFirmaIF) CoreFactory.obtener(this.implementacionWrapperFirma);

                this.firma.inicializar(this.envioRespuesta, this.confConectorEnvioFirma, confConectorRespuestaFirma);
                this.firmar = true;
                // The response signature is checked only when envioRespuesta is 1.
                if(this.envioRespuesta == WebServicesConstantes.CTE_WEBSERVICES_SEGURIDAD_ENVIO_RESPUESTA){ this.desfirmar = true; }
            }

        }catch (CoreFactoryException th) {
            Trace.error(this.getClass().getName(),"No se encuentran la clase: "  + this.implementacionWrapperInvocacion + " y/o " + this.implementacionWrapperCifrado + ": " + th.getMessage());
            rc = 2;
        }catch (Throwable th) {
            Trace.error(this.getClass().getName(),"Error al instanciar el core: " + th.getMessage());
            rc = 2;
        }

        return rc;

    }

    /**
	 * Libera el core de acceso a web services.
    */
    private void liberarCore() {
                    //Liberar el core
                 if (this.invocador != null) {
                     // Each wrapper is returned to CoreFactory and its field is cleared. invocar
                     // calls this from a finally block, so it runs even after a failed invocation.
                     CoreFactory.devolver(this.invocador);
                    invocador = null;
                 }

                //Liberar el cifrado, si existe.
                if (this.cifrado != null) {
                    CoreFactory.devolver(this.cifrado);
                    cifrado = null;
                }

                //Liberar la firma, si existe.
                if (this.firma != null) {
                    CoreFactory.devolver(this.firma);
                    firma = null;
                }
}

/**
     * Compone el mensaje SOAP.
	     * @param contexto parametros de entrada para la aplicacion
	     * @return Object mensaje SOAP
*/
private Object componerMensajeSOAP(Context contexto) {

        Object mensajeSOAP = null;
        try {

            //Obtener el mensaje SOAP
            if (contextoEntrada != null) {
            	ImportadorWSDL wsdls = new ImportadorWSDL(this.ficheroWSDL);
            	// OPERACION in the input map selects both the SOAPAction and the operation the
            	// message is built for.
            	soapAction = this.invocador.getSoapAction(wsdls, (String)this.contextoEntrada.get("OPERACION"));
                mensajeSOAP = this.invocador.getMensajeSOAP(this.url,contextoEntrada, wsdls);
                wsdls.liberar();

                // ----- Cabecera ASTA ---
    			if (contexto != null) {
					try {
						KeyedCollection kC = (KeyedCollection) Settings.getSettings().getElementAt("WEBSERVICES.CORE.CABECERAASTA");
						String activo = (String) kC.getValueAt("ACTIVO");
	    				String refIdentificadorAsta = (String) kC.getValueAt("CONTENIDO");
	    				String identificadorAsta = null;
						// A "SesionContext" context takes precedence over the supplied context as
						// the source of the identifier.
						Context sesionDatosGenerales = Context.getContextNamed("SesionContext");
						
		    			if (sesionDatosGenerales == null)
		    			{
		    				identificadorAsta = contexto.getValueAt(refIdentificadorAsta).toString();
		    			}						
		    			else
		    			{
		    				identificadorAsta = (String)sesionDatosGenerales.getElementAt(refIdentificadorAsta).getValue();
		    			}

    					if(identificadorAsta == null)
	    				{
			    			identificadorAsta = "";
	    				}

	    				// The header is written only when ACTIVO is exactly "true" and CONTENIDO
	    				// is non-empty. A missing identifier becomes an empty header value.
	    				if(activo.equals("true") && !refIdentificadorAsta.equals("")){
	    					
	    					SOAPPart soapPart = ((SOAPMessage) mensajeSOAP).getSOAPPart();
	    					SOAPEnvelope env = soapPart.getEnvelope();
	    					SOAPHeader header = env.getHeader();
	    					
	    					SOAPElement el = header.addHeaderElement(env.createName("iv-sesion"));
	    					String idSession= identificadorAsta;
	    					el.setValue(idSession);
	
	    					((SOAPMessage) mensajeSOAP).saveChanges();
	    				}
					} catch (Throwable th) {
						// Any failure while building the header is logged at info level only. The
						// message is still sent, just without the header.
						Trace.info(this.getClass().getName(), "Configuración no correcta para cabecera asta: " + th.getMessage());
					}
    			}
				// ----- Fin Cabecera ASTA ---

                if (cifrar) {
                    // Encryption happens before signing, so the signature is computed over the
                    // already encrypted message.
                    mensajeSOAP = (Object) this.cifrado.cifrarMensaje((SOAPMessage) mensajeSOAP);
                }

                if (firmar) {
                    mensajeSOAP = (Object)this.firma.firmarMensaje((SOAPMessage) mensajeSOAP);
                }
            }
        }catch (Throwable th) {
            mensajeSOAP = null;
            Trace.error(this.getClass().getName(),"Error al componer el mensaje SOAP: " + th.getMessage());
        }
            return mensajeSOAP;
}

 /**
 * Invoca al servicio web ( si es necesario invoca al servicio Http para asilk.)
  * @param mensajeSOAP, mensaje SOAP con el que se efectuara la llamada al servicio.
  * @return mensajeRespuesta, mensaje de respuesta de la invocacion del servicio.
  * @throws Throwable excepcion en algun momento de la invocacion.
 */
private String invocar(Object mensajeSOAP) throws Throwable {

     String mensajeRespuesta = null;

     try {
         //Invocar

         if (!isConexionSSL()) {
             //Invocacion estandar, via SOAP/HTTP
             mensajeRespuesta = this.invocador.invocar(this.url,mensajeSOAP, this.confConectorWEB, soapAction, null);
         }
         else {
             //Invocacion via HTTPS
        	mensajeRespuesta = this.invocarHTTPS(this.url, this.invocador.getContenidoMensajeSOAP(mensajeSOAP), this.confConectorWEB, soapAction, null);
         }
     }catch (Throwable th){
         mensajeRespuesta = null;
         Trace.error(this.getClass().getName(),"Error al invocar la ruta " + this.url + " :" + th.getMessage());
     }

     return mensajeRespuesta;
}

 /**
 * Procesa el mensaje de respuesta para comprobar si hay algún error o el resultado exitoso para devolverlo convertido en objetos al
 * programa principal.
  * @param mensajeRespuesta, mensaje de respuesta de la invocacion del servicio.
  * @return rc, indica que a ocurrido un error o no.
 */
private int procesarMensajeRespuesta(String mensajeRespuesta) {

     int rc = 0;
     Object mensajeResultadoInvocacion = null;

     try {

         if (mensajeRespuesta!=null && this.invocador.isRespuestaValida(mensajeRespuesta)) {

             //Convertir la cadene respuesta a objeto SOAPEnveplope
             mensajeResultadoInvocacion = this.invocador.string2SOAPEnvelope(mensajeRespuesta, true);

             // An Object[] result means the response was a SOAP fault, in the order faultcode,
             // faultstring, faultactor, detail. This is the layout escribirFaults expects.
             if(mensajeResultadoInvocacion instanceof Object[]){
                 //Ha habido excepcion
            	 escribirFaults((Object[]) mensajeResultadoInvocacion);
                 rc = 2;
             }else{

                 if (this.descifrar || this.desfirmar) {
                     //Entonces la respuesta es crifrada o firmada. Validar la respuesta o validar y descrifrar la respuesta
                     mensajeResultadoInvocacion = validarFirmaDescifrar(this.descifrar, this.desfirmar, (SOAPEnvelope) mensajeResultadoInvocacion,this.cifrado,this.firma);
                 }

                 if(mensajeResultadoInvocacion == null){
                     rc = 2;
                 }
             }

         } else{
        if(mensajeRespuesta != null){
            try {
                // A response that is not considered valid is still parsed, with the flag false, to
                // extract fault data for the log. If parsing fails, the raw response is logged
                // instead.
                Object[] resultadoInvocacion = (Object[])this.invocador.string2SOAPEnvelope(mensajeRespuesta, false);
                escribirFaults(resultadoInvocacion);
            } catch (Throwable th) {
                Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto: " + mensajeRespuesta);
            }
        }else{
            Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto");
        }

            rc = 2;
         }

         if(rc == 0){
             // Output is taken only on success, for the same OPERACION used to build the request.
             // The raw response is passed along as well.
             this.parametrosSalida = this.invocador.getResultado(mensajeResultadoInvocacion,(String)contextoEntrada.get("OPERACION"), mensajeRespuesta);
         }

     } catch (Throwable th) {
         Trace.error(this.getClass().getName(),"Error al procesar mensaje Respuesta:" + th.getMessage());
         rc = 2;
     }

     return rc;

}

     /**
      * Imprime por el proceso trace los cuatro parámetros/valores devueltos cuando se produce un fault.
      * @param resultadoInvocacion faultcode, faultstring, faultactor y detail del fault.
      * @throws Throwable
      */
     private void escribirFaults(Object[] resultadoInvocacion) throws Throwable {
     	// The array must have at least four entries, or an exception propagates to the caller's
     	// catch.
     	Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto - faultcode: " + resultadoInvocacion[0]);
     	Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto - faultstring: " + resultadoInvocacion[1]);
     	Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto - faultactor " + resultadoInvocacion[2]);
  	   	Trace.error(this.getClass().getName(),"Error al obtener la respuesta del Servidor Remoto - detail " + resultadoInvocacion[3]);
 }//end escribirFaults

}
