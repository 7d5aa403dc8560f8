/*
 * Logs a user out and forwards the browser to a follow-up page. service first calls desconectar,
 * which unwraps the Context stored in the session attribute "contexto", journals the logout
 * through escribirDiario, prunes the context and invalidates the session. It then forwards to the
 * "pag" parameter when esDestinoPermitido accepts it, or to the configured logout target
 * otherwise. A failure in desconectar is traced and rethrown as BbvaException "0108", and service
 * answers any exception with a fixed HTML error page.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutCBTFServlet extends HttpServlet {
	public void desconectar(HttpServletRequest req) throws BbvaException{
		Context c = null;
		try {
			
			//obtenemos la sesión y el contexto
			HttpSession sesion = req.getSession();
			// getSession() creates a session when none exists, so a missing context only skips
			// journaling and pruning; the session is still invalidated.
			if (sesion.getAttribute("contexto") != null) {
				c = (Context) ((ObjetoSerializable) sesion.getAttribute("contexto")).getObjeto();
				//Escribimos en el diario
				escribirDiario(c, "");
				
				//Liberamos el contexto
				c.prune();
			}
			
			//invalidamos la sesion
			sesion.invalidate();
		} catch (Exception e) {
			
			//Error al desencadenar el contexto de la sesión
			Trace.trace(this.getClass().getName(),8,"","Error al desencadenar el contexto de la sesión. "+e.toString());
			// c is still null when the failure happens before the context cast.
			throw new BbvaException("0108",c);
		}//end catch
	}//end desconectar
 
	public void escribirDiario(Context contexto, String error) {
		KeyedCollection datos = null; 
		if (Diario.isNivelSesion()) { 
			try {
				// A journal entry is built only at session journal level, and errors while
				// building or writing it are traced rather than thrown to desconectar.
				datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataSesion");
				datos.setValueAt("info_capa", "S");
				datos.setValueAt("tipo_log", "1");

				// Se incluyen datos de emulacion siempre al final del id. sesión
				datos.setValueAt("id_sesion",
						new StringBuffer().append(contexto.getValueAt("id_sesion")).append(this.getDatosEmulacion(contexto)).toString());

				// These keys are not guarded one by one, so an exception from any of them abandons
				// the whole entry. The optional fields below are wrapped individually instead.
				datos.setValueAt("cod_logon",contexto.getValueAt("s_cod_logon"));
				datos.setValueAt("cod_bancoint",contexto.getValueAt("s_cod_bancoint"));
				datos.setValueAt("canal",contexto.getValueAt("s_canal"));
				datos.setValueAt("cod_producto",contexto.getValueAt("s_producto"));
				datos.setValueAt("cod_subproducto",contexto.getValueAt("s_subproducto"));
				datos.setValueAt("cod_bancoprint",contexto.getValueAt("s_cod_bancoprint"));
				datos.setValueAt("aplicacion",((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());

				datos.setValueAt("timestamp",FechaHora.fechahoraactual());
				try {
					datos.setValueAt("ip_cliente",contexto.getValueAt("s_IPCliente"));
				} catch (Exception e) {}   

				try {
					datos.setValueAt("versionApl",contexto.getValueAt("s_versionApl"));
				} catch (Exception e) {}
				
				// desconectar always passes an empty string here.
				datos.setValueAt("msg_error", error);
				
				// Cookie sesión NAbaD en el caso de que exista
				Object cookieSessionNabad = null;
				try { 
					cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
				} catch (Exception e) {}
				try { 
					// A missing cookie is written as an empty string rather than null.
					datos.setValueAt("cookie_sesion_nabad",(cookieSessionNabad != null ? cookieSessionNabad : ""));
				} catch (Exception e) {}

				
				Diario.write(datos);				

			} catch (Exception e) {
				Trace.trace(this.getClass().getName(),8,"","Error en LogoutServlet en escribirDiario: "+e.toString());
			}
		}
	}//end escribirDiario
	
	/**
	 * Obtiene los datos de emulacion de la sesión.
	 * 
	 * <pre>
	 * 	#emulada#usuarioEmulador
	 * </pre>
	 * 
	 * @param contexto
	 * @return String
	 */
	protected String getDatosEmulacion(final Context contexto) {
		String sesionEmulada = "false";
		String usuarioEmulador = " ";

		try {
			sesionEmulada = (String) contexto.getValueAt("emulada");
			if ("true".equals(sesionEmulada)) {
				usuarioEmulador = (String) contexto.getValueAt("usu_emulador");
			} else {
				sesionEmulada = "false";
			}
		} catch (Throwable t) {
		}

		// With emulada "true" and usu_emulador "u1" this returns "#true#u1". Any other emulada
		// value, including null or a lookup failure, yields "#false# ". If the emulator lookup
		// fails, the result is "#true# ".
		return new StringBuffer("#").append(sesionEmulada).append("#").append(usuarioEmulador).toString();
	}
	
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String urlTarget = null;
		try {
			desconectar(req);
			urlTarget = req.getParameter("pag");
			// A missing or rejected "pag" falls back to the configured target.
			if (urlTarget == null || !esDestinoPermitido(urlTarget))
				urlTarget = (String) Settings.getSettings().getValueAt("LogonHTMLClient.logoutUrlTarget");
			// The forward runs after the session has been invalidated, so the target page cannot
			// use the old session state.
			getServletContext().getRequestDispatcher(urlTarget).forward(req, resp);
		} catch (Exception e) {
			Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + ": " + e.getMessage());
			resp.getOutputStream().println("<html lang=\"es\"><head><title>No es posible ejecutar el recurso solicitado.</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><meta name=\"lang\" content=\"es\"><style type=\"text/css\">body{font-family:arial,sans-serif;color:#2F4792}</style></head><body><h1>Informaci&oacute;n</h1><p>No es posible ejecutar el recurso solicitado.</p></body></html>");
		}
	}//end service

	/**
	 * Comprueba que la ruta indicada no sale de la aplicacion ni apunta
	 * a los directorios protegidos WEB-INF o META-INF.
	 */
	private boolean esDestinoPermitido(String url) {
		String ruta = url;
		// The query string is dropped, so "?" text is never checked as path segments.
		int fin = ruta.indexOf('?');
		if (fin >= 0)
			ruta = ruta.substring(0, fin);
		// Backslashes count as separators, so "..\\x" is caught the same way as "../x".
		String[] segmentos = ruta.replace('\\', '/').split("/");
		boolean primero = true;
		for (int i = 0; i < segmentos.length; i++) {
			String segmento = segmentos[i];
			// Path parameters are stripped, so "..;a" is treated as "..".
			int pc = segmento.indexOf(';');
			if (pc >= 0)
				segmento = segmento.substring(0, pc);
			// Because empty and "." segments are skipped, "/./WEB-INF/x" still has WEB-INF as its
			// first real segment and is rejected.
			if (segmento.length() == 0 || ".".equals(segmento))
				continue;
			if ("..".equals(segmento))
				return false;
			// Only the first real segment is checked for WEB-INF and META-INF, so "/app/WEB-INF/x"
			// passes.
			if (primero && ("WEB-INF".equalsIgnoreCase(segmento) || "META-INF".equalsIgnoreCase(segmento)))
				return false;
			primero = false;
		}
		return true;
	}
}//end LogoutCBTFServlet
