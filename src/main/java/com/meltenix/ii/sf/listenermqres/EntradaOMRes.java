package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.listenermq.EntradaServlet;
import com.meltenix.ii.sf.listenermq.MqHttpServletResponse;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet de entrada que lanza la OM de respuesta a partir de la petici?n
 * recibida.
 */
public class EntradaOMRes extends EntradaServlet {


	/**
	 * Crea un contexto de sesi?n de usuario y le pone los datos obtenidos de
	 * la petici?n. Este contexto es necesario para hacer el lanzamiento de una
	 * OM m?s adelante.
	 * 
	 * @param request
	 *            Petici?n con los datos del mensaje de entrada.
	 * @return Devuelve el contexto de sesi?n creado.
	 * @throws BbvaARQException
	 *             si no se puede crear el contexto.
	 */
	protected Context iniciarConexion(ServletRequest request)
			throws BbvaARQException {

		try {

			Context contexto = crearContextoSesionUsuario();
			ponerDatosEnContextoSesion(contexto, request);

			return contexto;
		} catch (IOException e) {

			// The IOException is traced at level 8 and then wrapped, so callers only ever see a
			// BbvaARQException with code ARQ0001016.
			Trace.trace(this.getClass().getName(), 8, this.getClass()
					.getName()
					+ "(iniciarConexion):: " + e);

			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001016",
					"00", "01016", e);

			throw bbvaArqEx;
		}
	}

	/**
	 * Este m?todo se encarga de lanzar una OM desde un servlet. Crea el
	 * contexto de sesi?n de usuario, lo guarda en la petici?n y ejecuta el
	 * servlet de respuesta. Si falla, genera el mensaje de error de
	 * aplicaci?n.
	 * 
	 */
	public void lanzarOM(ServletRequest request) {

		try {
			/* Inicializamos la conexi?n */
			Context contexto = iniciarConexion(request);

			/* Guardamos el contexto de sesi?n de usuario en la petici?n */
			request.setAttribute("contexto", contexto);
			/* Crear el servletOM de respuesta */
			OMServletRes omS = new OMServletRes();
			// The context has to be stored under "contexto" before this call; the response object
			// is an MqHttpServletResponse because the reply goes back over MQ, not over HTTP.
			omS.service(request, new MqHttpServletResponse());

		} catch (Exception e) {

			/* Se imprime el mensaje de error */
			Trace
					.trace(this.getClass().getName(), 8, this
							.getClass()
							.getName()
							+ "(lanzarOM):: " + e.toString());
			/* Generar trazza de error */
			Trace
					.trace(this.getClass().getName(), 8, this
							.getClass().getName()
							+ "(lanzarOM):: No se ha podido lanzar la OM");

			/* Se genera el mensaje de error de aplicacion. */
			MQConnection conn = (MQConnection) request
					.getAttribute("servicio");
			// The connection and message id are request attributes set by the caller; without
			// both, no error reply can be correlated to the incoming message.
			byte[] msgId = (byte[]) request.getAttribute("msgId");

			// Ya que no se puede obtener el servicio, se sale.
			if (conn == null || msgId == null) {
				Trace.trace(this.getClass().getName(), 8, "",
						"Imposible generar mensaje de error.");
				return;
			}


			/* Set del c?digo de error */
			String codigoError;
			// BbvaException failures map to 0403 and any other exception maps to 0404, so the
			// reply tells a framework failure apart from an unexpected one.
			if (e instanceof BbvaException)
				codigoError = "0403";
			else
				codigoError = "0404";

			String usaClones = request.getParameter("usaClones");
			boolean activoClones = false;
			// A missing usaClones parameter counts as "no"; only a case-insensitive "si" turns
			// clones on.
			if (usaClones == null)
				usaClones = "no";
			if (usaClones.equalsIgnoreCase("si"))
				activoClones = true;
			String replyToQueueName = (String) request
					.getAttribute("replyToQueueName");

			ResGestionErrores.gestionar(codigoError, conn, msgId,
					activoClones, replyToQueueName);
		}
	}

	/**
	 * Atiende una petici?n lanzando la OM.
	 * 
	 * @param request
	 *            petici?n recibida
	 * @param response
	 *            respuesta a la petici?n
	 */
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {

		// lanzarOM handles every exception itself, so this method never propagates the
		// ServletException or IOException it declares.
		lanzarOM(request);

	}
}
