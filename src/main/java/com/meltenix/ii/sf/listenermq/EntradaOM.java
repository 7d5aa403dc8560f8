/*
 * Servlet entry that runs an OM for a request and discards its output. service hands each request
 * to lanzarOM, which builds a session context, stores it as request attribute contexto and runs an
 * OMServlet against a response that nobody reads. Exceptions are traced and swallowed, so service
 * does not pass them on.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class EntradaOM extends EntradaServlet {
	public EntradaOM() {
		super();
	}
	protected Context iniciarConexion(ServletRequest request) throws BbvaARQException {
		try {
			// An IOException while loading SesionContext becomes ARQ0001007 without its cause.
			Context contexto = crearContextoSesionUsuario();
			ponerDatosEnContextoSesion(contexto, request);
			return contexto;
		} catch (IOException e) {
			Trace.trace(
					this.getClass().getName(),
					8,
					this.getClass().getName()
						+ "(iniciarConexion):: "
						+ e);
			BbvaARQException bbvaArqEx =
					new BbvaARQException("ARQ0001007", "00", "01007");
				throw bbvaArqEx;
		}
	}
	public void lanzarOM(ServletRequest request) {
		try {
			ServletResponse respuesta;
			OMServlet omS;
			Context contexto = iniciarConexion(request);

			// Stored before OMServlet.service runs, so the context travels with the request under
			// the name contexto.
			request.setAttribute("contexto", contexto);

			omS = new OMServlet();

			// La respuesta del servlet no se devuelve a nadie
			respuesta = new MqHttpServletResponse();

			omS.service(request, respuesta);

		} catch (Exception e) {
			Trace.trace(
				this.getClass().getName(),
				8,
				this.getClass().getName()
					+ "(lanzarOM):: "
					+ e.toString());
			Trace.trace(
				this.getClass().getName(),
				8,
				this.getClass().getName()
					+ "(lanzarOM):: No se ha podido lanzar la OM");
		}
	}

	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		lanzarOM(request);
	}
}
