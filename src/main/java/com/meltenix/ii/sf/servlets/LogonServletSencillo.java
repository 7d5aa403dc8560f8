/*
 * Logs a user on and forwards to a configured page. When the "action" request parameter is missing
 * or is "index", any earlier session is discarded and a new one is filled with identity data from
 * ServiciosSeguridadBbva. With the "Policy" source that data is user and groups; otherwise it is
 * user and password. The ejecutar hook then runs, and the request goes to the "urlTarget" init
 * parameter. Any failure is logged, stored as the "error" request attribute and forwarded to
 * /error_logon.jsp.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.seguridad.ServiciosSeguridadBbva;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogonServletSencillo extends HttpServlet {
  
	

	// punto de extension, se redefine en las subclases
	public void ejecutar(HttpServletRequest req,HttpServletResponse resp) {
  	}

						
	/**
	 * Returns the first value of par, or null if it is absent or any step throws.
	 */
	public String getQueryStringParameter(HttpServletRequest req, String par) {
		String s_queryString = null;
		String [] s_paramValue = (String[])null;
		int len = par.length();
	
		try {
			//*** Primero intento extraer el parametro a traves de getParameterValues
			//*** esto funciona unicamente si se encapsulo en el request el queryString.
			s_paramValue = req.getParameterValues(par);
			if (s_paramValue != null && s_paramValue.length>0) {
				return s_paramValue[0];
			} else {
				//*** si no ha sido encapsulado entonces directamente obtengo el queryString y
				//*** lo parseo para obtener el valor del parametro. 
				s_queryString = req.getQueryString();
				if (s_queryString != null && s_queryString.indexOf(par) >= 0) {	
					// Skips the name plus one character for "=": with "a=1&action=index&b=2" and
					// par "action", indexOf is 4, so the substring starts at 11, giving
					// "index&b=2". The first match may lie inside another name or value, and the
					// result is not URL-decoded.
					String subS = s_queryString.substring(s_queryString.indexOf(par)+len+1);
					if (subS != null) {
						int pos = subS.indexOf("&");
						if (pos>0)
							return subS.substring(0,pos);
						else
							return subS;
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		} catch (Exception ex) {
			// A name at the very end with no "=" makes substring throw, which ends up here as
			// null.
			return null;
		}
	}

	
	public void inicializarConexion(HttpServletRequest req,HttpServletResponse resp) throws Exception, ServletException, IOException {
  		String usuario = null;
		String password = null;
		HttpSession sesion = null;
		ServiciosSeguridadBbva serviciosSeguridad = null;
		String fuenteAutenticacion = null;
		Vector vectorGrupos = null;
		
		try {
			//*** control de la sesion anterior
			sesion = req.getSession(false);
			// Invalidating first keeps attributes from an earlier logon out of the new session.
			if (sesion != null ) {
				sesion.invalidate();
			}
            
			sesion = req.getSession(true);
 					
			serviciosSeguridad = new ServiciosSeguridadBbva(req);
            serviciosSeguridad.obtener_ID();
            fuenteAutenticacion = serviciosSeguridad.getFuenteAutenticacion(); 
            // A null source throws here, and service sends that to the error page.
            if (fuenteAutenticacion.equals("Policy")) {
                 usuario = serviciosSeguridad.getUsuario();
                 vectorGrupos = serviciosSeguridad.getVectorGrupos();
                 if (usuario == null || vectorGrupos == null) {
                		throw new Exception("Error en la seguridad de la aplicación.");	
                 }
				 sesion.setAttribute("usuario",usuario);
                 sesion.setAttribute("grupos",vectorGrupos);
            } else {
                 usuario = serviciosSeguridad.getUsuario();
    			 password = serviciosSeguridad.getPassword();
                 sesion.setAttribute("usuario",usuario);
    			 sesion.setAttribute("password",password);
            }
			
		} catch (Exception ex) {
			   throw ex;
		}
    }
	public void service(HttpServletRequest req,HttpServletResponse resp) throws java.io.IOException, ServletException { 

		String action = null;
		String urlTarget = null;
		HttpSession sesion = null;
			
		try {
			// recuperar la accion de los parametros
			action = getQueryStringParameter(req,"action");
			if ((action==null) || (action.equals("index"))) {
				urlTarget = getInitParameter("urlTarget");   
				inicializarConexion(req,resp);
				
			}
			// Runs after the session is filled, so subclasses can read "usuario" and the related
			// attributes.
			ejecutar(req,resp);
			getServletContext().getRequestDispatcher(urlTarget).forward(req,resp);		  
	  
		} catch(Exception ex) {
          log(getClass().getName() + ".service() :: Error: " + ex.toString(), ex);
          req.setAttribute("error",ex);  
          getServletContext().getRequestDispatcher("/error_logon.jsp").forward(req,resp);
		}
      
	}  	
  
}
