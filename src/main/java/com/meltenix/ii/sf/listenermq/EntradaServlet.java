/*
 * Base servlet with helpers that build a user session context from its SesionContext definition
 * and move a context into an HttpSession; ponerDatosEnContextoSesion is an empty hook for
 * subclasses.
 */
package com.meltenix.ii.sf.listenermq;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

public class EntradaServlet extends HttpServlet {
	public EntradaServlet() {
		super();
	}
	protected void contextoASesion(Context contexto, HttpSession sesion) throws Exception {
		try {
			// The context is unchained before being stored under contexto; a failure in either
			// step is traced and rethrown unchanged.
			contexto.unchain();
			sesion.setAttribute("contexto", contexto);
		} catch (Exception e) {
			Trace.trace(
				this.getClass().getName(),
				8,
				this.getClass().getName()
					+ "(contextoASesion):: Error al pasar el contexto a la sesión: "
					+ e);
			throw e;
		}
	}
	public Context crearContextoSesionUsuario() throws IOException {
		Context contextoSesionUsuario = null;

		//Leo del archivo el contexto de sesion
		contextoSesionUsuario = (Context) Context.readObject("SesionContext");

		return contextoSesionUsuario;
	}

	protected void ponerDatosEnContextoSesion(Context contexto, ServletRequest request) {}
}
