package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.listenermq.EntradaOM;
import com.meltenix.ii.sf.listenermq.MQRequest;
import com.meltenix.ii.sf.listenermq.PeticionOmMq;
import com.meltenix.ii.sf.listenermqres.tv.EntradaOMResTv;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;
import com.ibm.mq.MQMessage;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Esta clase construye la request y la respuesta del servlet a partir
 * del mensaje recibido por cola MQ e invoca al servlet correspondiente.
 * 
 */
public class PeticionOmMqRes extends PeticionOmMq {
   
     /**
     * Constructor
     */
     public PeticionOmMqRes()
     {
      	super();
     }
    
     /**
     * Este método protegido se invocará desde el método run antes de invocar
     * al servlet. Se crea un nuevo request tomando como datos los parámetros
     * correspondientes obtenidos desde los mensajes de petición recibidos por
     * cola MQ. Estos parámetros son necesarios para invocar al servlet.
     *
     * @return ServletRequest Petición Http generada
     * @exception BbvaARQException
     */
    protected ServletRequest crearRequest() throws BbvaARQException
    {
     	// Builds the servlet request from configuration and the received MQ message. When no
     	// architecture name is configured, the service and input format come straight from
     	// configuration and "formatoSalida" stays null.
     	MQRequest request = new MQRequest();  // Creación de Request.
        
       	String servicioNombre = null,             // Nombre Servicio recibido		  					  					
           	   nombreFmtOm = null,				      // Nombre del formato recibido
           	   nombreFmtOmSalida = null,				      // Nombre del formato de salida
           	   nombreArquitectura = null,			  // Nombre de la arquitectura
           	   usaClones = null;	                  // usaClones
           
      	// A missing usaClones setting is treated as "no", so the parameter is never null by the
      	// time run reads it.
      	usaClones = getConfiguracion().getUsaClones();
      	
      	if(usaClones == null)
      		usaClones = "no";
      	
      	/*
         * Procedemos a tomar el nombre del servicio y formatos correspondientes
         * en funcion de que el mensaje de entrada tenga Id_arquitectura o no.
         */

        /*
         * Obtenemos los datos del Om   
         */
        nombreArquitectura = getConfiguracion().getNombreArquitectura();   
        if ( nombreArquitectura == null ) {
        	servicioNombre = getConfiguracion().getNombreOm();
        	nombreFmtOm = getConfiguracion().getNombreFmtOm();
        }
        else {
        	// This rewrites the message content (see obtenerDatosOm), so the "mensaje" attribute
        	// set below carries the content after that processing.
        	obtenerDatosOm( nombreArquitectura );
        	servicioNombre = getDatosOm().getNombre();
        	nombreFmtOm = getDatosOm().getNombreFmtEntrada();
        	nombreFmtOmSalida = getDatosOm().getNombreFmtSalida();
        }
        //A la clase Request se le dan campos de parametros que se utilizaran posteriormente
        //como parametros del request http
       	request.setParametro( "om", servicioNombre );
       	request.setParametro( "formato", nombreFmtOm );
       	request.setParametro( "formatoSalida", nombreFmtOmSalida );
       	request.setParametro( "arquitectura", nombreArquitectura );
       	request.setParametro( "usaClones", usaClones );
     	
       	/*
         * Datos de MQ
         */
       	request.setAttribute( "servicio", getServicioMQ() );
       	request.setAttribute( "mensaje", getContenidoMensaje() );
        // Assumes getMensaje() is an MQMessage; any other type throws ClassCastException, and run
        // then handles it in its catch block.
        request.setAttribute( "msgId", ((MQMessage) getMensaje()).messageId );
        request.setAttribute( "replyToQueueName", ((MQMessage) getMensaje()).replyToQueueName );
      
        /*
         * Datos de Sesion
         */
        KeyedCollection kcollTemp = null;
        
        // Los datos de sesion la traemos dentro de los formatos del OM
        kcollTemp =  getDatosOm().getFormateo();

		// getDatosOm() is read here on both branches. When nombreArquitectura is null,
		// obtenerDatosOm is not called, so this depends on datos already being set elsewhere.
		request.setAttribute( "datosSesionGeneralesRes", kcollTemp );

        return (ServletRequest)request;
   
    } // Fin del método crearRequest



	/**
	 * Order matters: the message content is replaced with the output of obtenerDatos before the
	 * OmDataRes is stored, so later readers see the processed content.
	 */
	public void obtenerDatosOm( String nombreArquitectura ) throws BbvaARQException {

		OmDataRes datos = new OmDataRes();
		datos.setNombreArquitectura( nombreArquitectura );
		setContenidoMensaje(datos.obtenerDatos( getContenidoMensaje() ));
		setDatosOm( datos );
	}
    /**
     * Este método realiza la recepcion de los mensajes de
     * entrada: Generamos el request adecuado y se invoca el servlet.
     */
    public void run()
    {
    	// Declared outside the try so the catch block can still send the error reply to the clone
    	// queue. If crearRequest fails first, this stays false and replyToQueueName stays null, so
    	// the error goes through the default connection.
    	boolean activoClones = false;
    	String replyToQueueName = null;
    	
        try
        {  
         	// Creamos el objeto Request para el correspondiente servlet y lo rellenamos.
           	ServletRequest request = crearRequest();
           	
           	//Tomamos usaClones y replyToQueueName del request creado
           	replyToQueueName = (String) request.getAttribute("replyToQueueName");
           	String usaClones = request.getParameter("usaClones");
           	
           	if (usaClones == null )
           		usaClones = "no";
           	
           	// Only "si" (in any case) turns on clone routing; every other value, including the
           	// default "no", uses the default MQ connection.
           	if ( ( usaClones ).equalsIgnoreCase( "si" ) )
           			activoClones = true;
           	
           	// Creamos el objeto de respuesta para el servlet.
           	ServletResponse response = crearResponse();
           	
			String URLServlet = elegirURLServlet();
			
			// The comparison ignores case. Any name other than the two response servlets falls
			// back to EntradaOM.
			if ( URLServlet.equalsIgnoreCase( "EntradaOMRes" ) )
			{
				// Invocamos al servlet
				EntradaOMRes eOMRes = new EntradaOMRes();
				eOMRes.service( request, response );
			}
			else if (URLServlet.equalsIgnoreCase( "EntradaOMResTv" ) )
			{
				// Invocamos al servlet de respuestas TV
				EntradaOMResTv eOMResTv = new EntradaOMResTv();
				eOMResTv.service( request, response );				
			}
			else
			{
				// Invocamos al servlet
				EntradaOM eOM = new EntradaOM();					
				eOM.service( request, response );			
			}  
        }catch(Exception e){
        	Trace.trace( getClass().getName(), 8, "",
        			new StringBuffer(String.valueOf(getClass().getName())).append("(run):: ").append(e.toString()).toString()
        			);
        	// Error reply path: it needs both the MQ service and the incoming message id, because
        	// the message id becomes the correlation id of the error message.
        	MQConnection conn = ( MQConnection ) getServicioMQ();
      		byte[] iD = ( ( MQMessage ) getMensaje() ).messageId;
      		if ( (conn == null) || (iD == null) ) {
      			Trace.trace( getClass().getName(), 8, "", "Imposible generar mensaje de error." );
      		}
      		else {      		
      			String codigoError;
	      		// A BbvaException is recognised by comparing its toString with that of a freshly
	      		// built one. Any other text maps to "0402".
	      		if ( e.toString().equals(new BbvaException().toString()) ) {
	      			codigoError = "0401";
	      		}
	      		else {
	      			codigoError = "0402";
	      		}
		       	ResGestionErrores.gestionar( codigoError, conn, iD, activoClones, replyToQueueName );
           	}
      	}finally{
      		// El thread vuelve al pool tanto si la peticion va bien como si no
      		liberarRecurso();
      	}
    } // Fin de método run
    
} // Fin de clase
