/*
 * Looks up the 24x7 client service through the root Context and returns its text form inside an
 * HTML XMP block, answering any failure with HTTP 500.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import com.ibm.dse.base.Context;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet que permite consultar el estado del servicio cliente 24x7.
 *
 */
 
public class ConsultaServicioCliente extends HttpServlet {
	
	public void service(HttpServletRequest req, HttpServletResponse resp)
	
		throws ServletException, IOException {

		ServicioCliente24x7 servicio24x7 = null;
		PrintWriter salida = null;
		
		salida = resp.getWriter();
		
		try {
			// Two lookups: the service name is first read from the context key
			// "Info24x7.ServicioCliente24x7", then resolved to the service; a service of another
			// type throws ClassCastException, caught below.
			servicio24x7 = (ServicioCliente24x7) Context.getRoot().getService((String)Context.getRoot().getValueAt("Info24x7.ServicioCliente24x7"));
			salida.println("<HTML> <BODY> <XMP>");

			salida.println(servicio24x7.toString());
			
			salida.println("</XMP> </BODY> </HTML>");
		} catch (Exception e) {
			// sendError replaces any HTML already printed only while the response is not yet
			// committed.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
				e.toString());
		}
	}
}
