package com.meltenix.ii.sf.listenerhttp;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.meltenix.ii.sf.listenermqres.OMServletRes;
import com.meltenix.ii.sf.listenermqres.ResGestionErrores;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * -------------------------------------------------------
 *    Descripcion:   Servlet para la ejecucion de operaciones multicanal recibidas por HTTP
 *    Comportamiento genérico.
 *-------------------------------------------------------
 */

public class OmServletResHttpGenerico extends OMServletRes {

	  /*************************************************************************************/
	   /**
	    * Añadir cabeceras http sobre la respuesta enviada por el lanzador
	    */
	  public void addCabecera(String cadRecv){
	  }
	  /*************************************************************************************/

	  
	  /*************************************************************************************/
	   /**
	    * En el modo genérico no vuelca nada en el contexto.
	    */
	  
	  public void omPreexecute(OperacionMulticanal om, KeyedCollection kcoll) throws BbvaARQException {
		  
	  }
	  
	  /************************************************************************************/
	    /**
	     * Guarda el usuario (s_User) y los grupos (v_Groups) en el contexto padre de la operación
	     */
	  public void omPreexecuteCab(OperacionMulticanal om, String usuario, Vector grupos) {
	   // User and groups go into the parent context. Errors are ignored, so the operation still
	   // runs without them.
	   Context context = om.getContext().getParent();
	   String str_element = null;
	   String ctx_element = null;
	   try{
		       context.setValueAt("s_User",usuario);
	           context.setValueAt("v_Groups",grupos);
		   }catch(Exception e){}
	  }	  
	/*************************************************************************************/
	  
	  /*************************************************************************************/
	   /**
	    * Deja la respuesta en el atributo "respuesta". Si la petición es de web service la escribe
	    * directamente en la respuesta; si no, deriva a la página indicada en "jspRespuesta".
	    */  
	  public void responder(String mensaje, HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException {
		
	    addCabecera(mensaje);
	    request.setAttribute("respuesta",mensaje);
	    String isWebService = (String)request.getAttribute("isWebService");
	    // For web service calls ("si", any letter case), the formatted reply is written directly
	    // as the body. Otherwise the request is forwarded to the page in jspRespuesta.
	    if ("si".equalsIgnoreCase(isWebService)){
	    	response.getWriter().write(mensaje);    	
	    } else {
			// delegate request processing to a JSP page  
		    getServletContext().getRequestDispatcher((String)request.getAttribute("jspRespuesta")).forward(request, response);    	
	    }
	  }
	  /***************************************************************************************/
	  
	  
	  /************************************************************************************/
	  public void service(HttpServletRequest request, HttpServletResponse response) {
	    // These are declared before the try with null values. If instanciarOM throws, om stays
	    // null and the inner try, including its finally, is never entered.
	    OperacionMulticanal om = null;
	    String nombreOM = null;
	    String mensaje = null;
	    String nombreFormatoEntrada = null;
	    String nombreFormatoSalida = null;
	    String arquitectura = null;
	    KeyedCollection sesion = null;
	    String usuario = null;
	    Vector grupos = null;	    
	    try{
	      /* Obtengo los request necesarios para crear y ejecutar la operación*/
	      nombreOM = (String) request.getAttribute("om");
	      mensaje = (String) request.getAttribute("mensajeXML");
	      nombreFormatoEntrada = (String) request.getAttribute("formatoEntrada");
	      nombreFormatoSalida = (String) request.getAttribute("formatoSalida");
	      arquitectura = (String) request.getAttribute("arquitectura");
	      sesion = (KeyedCollection) request.getAttribute("datosSesion");
	      usuario=(String)request.getAttribute("usuario");
	      grupos=(Vector)request.getAttribute("grupos");
	      /* Obtengo el objeto de tipo operación */
	      om = instanciarOM (nombreOM,request);
	      try{
	        /* Coloco los valores del mensaje XML en el contexto de la ommulticanal (vía mapa de formateo) */
	        FormatElement fmt = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject(nombreFormatoEntrada);
	        fmt.unformat(mensaje,om.getContext());
	        escribirDiario (nombreOM,om.getContext());
	        // Tras rellenar el contexto con datos extraidos del XML, se añade el mensaje completo como String
	        try{
        		// This is done after unformat, so OMComun.mensajeXML holds the raw message even if
        		// the input format also writes that field.
        		DataElement dTemp = om.getContext().getElementAt("OMComun").getElementAt("mensajeXML");
        		dTemp.setValue(mensaje); 
        	}catch(Exception ex){} // el contexto puede no tener OMComun ni mensajeXML
	        /* Añadir al contexto el usuario y los grupos de la petición Http */
	        omPreexecuteCab(om, usuario, grupos);

	        // In this servlet omPreexecute does nothing, so the datosSesion collection is not
	        // copied into the context.
	        omPreexecute(om,sesion);

	        om.execute();

	        /*Generar respuesta*/
	        FormatElement fmtRespuesta = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject(nombreFormatoSalida);
	            String mensajeRespuesta = fmtRespuesta.format(om.getContext());
	        /************************************************************************************/
	
	          responder(mensajeRespuesta,request,response);
	      }catch(Exception e){
	        Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+".service() :: "+"Error: "+e.toString());
	        // The exception is rethrown so the outer handlers answer it after the finally block
	        // has closed the listener and released the context.
	        throw e;
	      }finally{
	        om.closeListener();
	        desencadenarContexto(request);
	        /*************************************************************************************/
	
	      }
	    }
  		catch(BbvaARQException b)
		{
			WrapperManageException wrapper= new WrapperManageException();
			wrapper.send(b);
		}
	    catch(Exception e){
	      Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+".service() :: "+"Error: "+e.toString());
	     // Las peticiones de web service no reciben la página de error
	     String isWebService = (String)request.getAttribute("isWebService");
	     if (!"si".equalsIgnoreCase(isWebService)){
		      ResGestionErrores.responseError(request,response,this.getServletContext());
		      
	     } 
	    }
	  }
	}
