package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * El servlet de la gestiòn de las Aplicaciones del sistema 24x7. Sus atributos
 * son 4:
 *	accion: Acción a realizar con la aplicación. (registrar, desregistrar).
 *	host: Host de la aplicación
 *	puerto: Puerto de la aplicación
 *	aplicacion: Código de la aplicación
 * <br>
 * El formato de la llamada a este servlet es:
 * 										?accion=<accion>\
 * 										&host=<host>\
 * 										&puerto=<puerto>\
 * 										&aplicacion=<aplicacion>
 * <br>
 * Para registrar una nueva aplicación en el sistema 24x7:
 * 										?accion=registrar\
 * 										&host=<host>\
 * 										&puerto=<puerto>\
 * 										&aplicacion=<aplicacion>
 * <br>
 * Para desregistrar una aplicación en el sistema 24x7:
 * 										?accion=desregistrar\
 * 										&host=<host>\
 * 										&puerto=<puerto>\
 * 										&aplicacion=<aplicacion>
 * 
 *
 *
 */


public class RegistroAplicacionServlet extends HttpServlet {
	/* Nombres de los parámetros de la petición y acciones admitidas. */
   	public static final String ACCION = "accion";
	public static final String HOST = "host";
   	public static final String PUERTO = "puerto";
   	public static final String URL = "url";
   	public static final String APLICACION = "aplicacion";

   	public static final String REGISTRAR = "registrar";
   	public static final String DESREGISTRAR = "desregistrar";
	
    /**
     * Ejecuta el servlet.
     *
     * @param req Request utilizado en la llamada al servlet.
     * @param resp Response utilizado en la llamada al servlet.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp) 
                                        throws ServletException, IOException {
   		// service receives every HTTP method, so GET and POST requests are handled the same way.
   		String accion = null;
   		String host = null;
	   	String puertoS = null;
		String codAplicacionS = null;
   		int puerto = 0;
		int codAplicacion = 0;
		String mensajeError = null;
		
		ServicioGestion24x7 servicio24x7 = null;
		String dato = null;
   		Aplicacion24x7 aplicacion24x7 = null;

		/* Lectura de los argumentos */
   		accion = req.getParameter(ACCION);
   		host = req.getParameter(HOST);
   		puertoS = req.getParameter(PUERTO);
   		codAplicacionS = req.getParameter(APLICACION);

		try {
		   	// dato first holds the configuration key and is then overwritten with the service name
		   	// read from it. The DSEObjectNotFoundException handler logs whichever value was
		   	// current when the lookup failed.
		   	dato = "Info24x7.ServicioGestion24x7"; 
		   	dato = (String)(Context.getRoot().getValueAt(dato));

			// The service is looked up before the parameters are checked, so missing configuration
			// answers 500 even to a malformed request.
			servicio24x7 = (ServicioGestion24x7)
									Context.getRoot().getService(dato);

			// Every rejection sets mensajeError before throwing, and the 400 handler sends it as
			// the response message.
			if ((accion == null) ||
				(host == null) ||
				(puertoS == null) ||
				(codAplicacionS == null)) {
				
				mensajeError = "Los parámetros: accion, host, puerto, aplicacion son obligatorios";
				throw new IllegalArgumentException();
			}

			// The comparison is case-sensitive: only exactly "registrar" or "desregistrar" pass.
			if (!(accion.equals(REGISTRAR)) &&
							!(accion.equals(DESREGISTRAR))) {

				mensajeError = new StringBuffer("El parámetro: accion (").
												append(accion).
												append(") debe ser ").
												append(REGISTRAR).
												append(" o ").
												append(DESREGISTRAR).toString();
				throw new IllegalArgumentException();
			}
			// NumberFormatException is itself an IllegalArgumentException. It is caught here so
			// that mensajeError is set before the 400 handler runs. For example, puerto=80a
			// produces "El parámetro: puerto(80a) no es numérico".
			try {

				puerto = Integer.parseInt(puertoS);
			}
			catch (NumberFormatException nFE) {

				mensajeError = new StringBuffer("El parámetro: puerto(").
											append(puertoS).
											append(") no es numérico").toString();
				throw new IllegalArgumentException();
			}
			try {

				codAplicacion = Integer.parseInt(codAplicacionS);
			}
			catch (NumberFormatException nFE) {

				mensajeError = new StringBuffer("El parámetro: aplicacion(").
											append(codAplicacionS).
											append(") no es numérico").toString();
				throw new IllegalArgumentException();
			}

			aplicacion24x7 = new Aplicacion24x7(host, puerto, codAplicacion);
			// The check above guarantees that any accion other than registrar reaching this point
			// is desregistrar.
			if (accion.equals(REGISTRAR)) {

				servicio24x7.registrarAplicacion(aplicacion24x7);
			}
			else {

				servicio24x7.desregistrarAplicacion(aplicacion24x7);
			}

			resp.sendError(HttpServletResponse.SC_OK);
		}
		catch (IllegalArgumentException iAE) {

	   		Trace.trace(8, "", new StringBuffer(this.getClass().getName()).
												append(" (service):: ").
												append("Error al procesar la petición del host: ").
												append(req.getRemoteHost()).
												append(", Error: ").
												append(mensajeError).
												append(", QueryString: ").
												append(req.getQueryString()).toString());
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, mensajeError);
		}
		catch (DSEObjectNotFoundException dseONFE) {

	   		Trace.trace(64, "", new StringBuffer(this.getClass().getName()).
												append(" (service):: ").
												append("Error al cargar el dato de configuración: ").
												append(dato).
												append(", Error: ").
												append(dseONFE).toString());
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		catch (BbvaException bbvaE) {

	   		Trace.trace(8, "", new StringBuffer(this.getClass().getName()).
											append(" (service):: ").
											append("Error al ejecutar la petición. Error: ").
											append(bbvaE.toString()).toString());
	   		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
   }
}
