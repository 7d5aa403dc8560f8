/*
 * Opens the connection context for the request, stores it as the "contexto" attribute and forwards
 * to the generic or the standard HTTP operation servlet. The "generico" mode comes first from the
 * request attribute, then from the servlet init parameter, and otherwise defaults to "no". Any
 * failure is traced and answered through ResGestionErrores.
 */
package com.meltenix.ii.sf.listenerhttp;

import com.meltenix.ii.sf.listenermqres.EntradaOMRes;
import com.meltenix.ii.sf.listenermqres.ResGestionErrores;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.Trace;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class EntradaOmResHttp extends EntradaOMRes
{

public void lanzarOM (ServletRequest req , ServletResponse res) throws Exception
{
	Context contexto = null;
	contexto = iniciarConexion(req);	
	req.setAttribute("contexto",contexto);
	String modoUsoGenerico=(String) req.getAttribute("generico");
	if (modoUsoGenerico==null)
		modoUsoGenerico=getInitParameter("generico");
	if (modoUsoGenerico==null)
		modoUsoGenerico="no";
	// Only "si", in any letter case, selects /OMServletResHttpGenerico; every other value goes to
	// /OMServletResHttp.
	if (modoUsoGenerico.equalsIgnoreCase("si")){
		RequestDispatcher om = getServletContext().getRequestDispatcher("/OMServletResHttpGenerico");
	    om.forward(req,res);
	} else {
		RequestDispatcher om = getServletContext().getRequestDispatcher("/OMServletResHttp");
	    om.forward(req,res);
	}
  
}  

  public void service(ServletRequest req, ServletResponse res) {

    try{
      lanzarOM(req,res);
      
    }catch(Exception e){
      Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+".service():: "+"Error: "+e.toString());
      ResGestionErrores.responseError((HttpServletResponse)res);
    }
    
  }

}
