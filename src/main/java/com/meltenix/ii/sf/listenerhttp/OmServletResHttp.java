package com.meltenix.ii.sf.listenerhttp;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.meltenix.ii.sf.listenermqres.OMServletRes;
import com.meltenix.ii.sf.listenermqres.ResGestionErrores;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lanzador de operaciones multicanal desde HTTP
 *-------------------------------------------------------
 *    Descripcion:   Servlet para la ejecuci&oacute;n de operaciones multicanal recibidas por HTTP
 *-------------------------------------------------------
 */
public class OmServletResHttp extends OMServletRes
{
  /*************************************************************************************/
   /**
    * Añadir cabeceras http sobre la respuesta enviada por el lanzador
    */
  public void addCabecera(String cadRecv){
  }
  /*************************************************************************************/

  
  /*************************************************************************************/
   /**
    * Vuelca el KeyedCollection en el contexto (miembro a conveniencia)
    */
  public void omPreexecute(OperacionMulticanal om, KeyedCollection kcoll) throws BbvaARQException{
	  // This copies the session data into the context through OMServletRes; the generic servlet
	  // replaces it with a method that does nothing.
	  super.omPreexecute(om, kcoll);
  }  

  /************************************************************************************/
    /**
     * Guarda el usuario (s_User) y los grupos (v_Groups) en el contexto padre de la operación
     */
  public void omPreexecuteCab(OperacionMulticanal om, String usuario, Vector grupos)
  {
   // User and groups go into the parent of the operation's context. Errors are ignored, so the
   // operation still runs without them.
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
    * Deja la respuesta en el atributo "respuesta" y deriva la petición a la página indicada en "jspRespuesta".
    */  
  public void responder(String mensaje, HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException
  {
	
    addCabecera(mensaje);
    // The attribute is set before the forward so the page named by jspRespuesta, which comes from
    // addJSP, can read it.
    request.setAttribute("respuesta",mensaje);
	// delegate request processing to a JSP page  
    getServletContext().getRequestDispatcher((String)request.getAttribute("jspRespuesta")).forward(request, response);   
      
  }
  /***************************************************************************************/

  
  /************************************************************************************/
  public void service(HttpServletRequest request, HttpServletResponse response)
  {
    OperacionMulticanal om;
    try{
      /* Obtengo los request necesarios para crear y ejecutar la operación*/
      String nombreOM = (String) request.getAttribute("om");
      String mensaje = (String) request.getAttribute("mensajeXML");
      String nombreFormatoEntrada = (String) request.getAttribute("formatoEntrada");
      String nombreFormatoSalida = (String) request.getAttribute("formatoSalida");
      String arquitectura = (String) request.getAttribute("arquitectura");
      KeyedCollection sesion = (KeyedCollection) request.getAttribute("datosSesion");
      String usuario=(String)request.getAttribute("usuario");
      Vector grupos=(Vector)request.getAttribute("grupos");
      /* Obtengo el objeto de tipo operación */
      om = instanciarOM (nombreOM,request);
      try{
        /* Coloco los valores del mensaje XML en el contexto de la ommulticanal (vía mapa de formateo) */
        FormatElement fmt = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject(nombreFormatoEntrada);
        // The input format fills the context first, so the journal entry, the header values and
        // execute all see the values from the message.
        fmt.unformat(mensaje,om.getContext());

		escribirDiario(nombreOM,om.getContext());
		
        /* Añadir al contexto el usuario y los grupos de la petición Http */
        omPreexecuteCab(om, usuario, grupos);

        // Session data is applied after user and groups, just before the operation runs.
        omPreexecute(om,sesion);

        om.execute();

        /*Generar respuesta*/
        FormatElement fmtRespuesta = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject(nombreFormatoSalida);
        // The output format is applied only after execute, so the reply reflects the results of
        // the operation.
        String mensajeRespuesta = fmtRespuesta.format(om.getContext());
        /************************************************************************************/

          responder(mensajeRespuesta,request,response);
      }catch(Exception e){
        Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+"(OmServletResHTTP):: "+e.toString());
        // The exception is rethrown after tracing so the outer handlers send the error; the
        // finally block runs before they do.
        throw e;
      }finally{
        // This runs after success or failure. It is not reached if instanciarOM throws, because
        // the inner try has not been entered yet.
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
      Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+"(OmServletResHTTP):: "+e.toString());
      // Every failure other than BbvaARQException is answered with the error page.
      ResGestionErrores.responseError(request,response,this.getServletContext());
    }
  }
}
