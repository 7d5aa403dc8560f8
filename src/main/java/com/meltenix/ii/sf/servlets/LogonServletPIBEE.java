/*
 * Logs a user on through the base two-argument inicializarConexion and forwards a successful
 * request to a controller servlet. service calls the empty doPortalLogon and doAplicationLogon
 * hooks, then inicializarValores, then builds the context. On success it writes a type "0" journal
 * entry and forwards to /servlet/PIBEE or the controladorPrecarga setting; on any failure it
 * writes a type "1" entry and forwards to /error_logon.jsp.
 */
package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonServletPIBEE extends LogonServlet {
	
	
	private final static String nombreClase = "com.meltenix.ii.sf.servlets.LogonServletPIBEE";
	private final static String servletControlador = "/servlet/PIBEE";
	public String tipoLog = null;
	public int estado;
	public String urlTarget = null;
	
	public void service(HttpServletRequest req,HttpServletResponse resp) throws IOException, ServletException 
	{
		Context contexto = null;
		// Logon del portal (redefinible en subclases)
		doPortalLogon();
		// Logon de la aplicacion (redefinible en subclases)
		doAplicationLogon();
		// Inicializar valores (propios de la clase LogonServlet)
		inicializarValores();
		try {
			try {
				// Inicializamos la conexion de la sesion
				contexto = inicializarConexion(req,resp);
			}
			catch(DSEObjectNotFoundException aDSE) {
				Trace.trace(nombreClase,64,"",aDSE.toString());					
				throw aDSE;
			}
			catch(Exception aExc) {
				Trace.trace(nombreClase,8,"","Error al inicializar conexi\u00f3n " + aExc.toString());					
				throw aExc;
			}
			setTipoLog("0");
			escribirDiario(contexto);
			
			String controlador = servletControlador;
			try{
				// A missing or unreadable controladorPrecarga setting is ignored and the default
				// controller is kept.
				if(Settings.getSettings().getValueAt("controladorPrecarga")!=null){
					controlador = (String)Settings.getSettings().getValueAt("controladorPrecarga");
					Trace.trace(nombreClase,32,"","Se redirige al controlador: " + controlador);
				}
			}catch(Throwable e){
			}
				
			
			getServletContext().getRequestDispatcher(controlador).forward(req,resp);
		}
		catch(Exception e) {			
			Trace.trace(nombreClase,8,"",getClass().getName()+".service() :: Error: " + e.toString()+". Message: "+ e.getMessage());
			req.setAttribute("error",e); 
			setTipoLog("1");
			// If the failure came before a context existed, a new SesionContext is read so the
			// journal entry still has one.
			if(contexto==null) {				
				contexto = (Context)Context.readObject("SesionContext");	
			}
			escribirDiario(contexto,e.getMessage());
			getServletContext().getRequestDispatcher("/error_logon.jsp").forward(req,resp);
		}
	}
	
	protected void doPortalLogon() {
		
	}
	
	protected void doAplicationLogon() {
		
	}
	
	/**
	 * Returns true without reading the context, so this step never rejects a user.
	 */
	public boolean inicializarUsuario(Context contexto) throws Exception{
		return true;		
	}
}
