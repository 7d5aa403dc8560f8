/*
 * Entry servlet for TV responses: service hands every request to lanzarOM, which builds a user
 * session context, stores it on the request as contexto, and runs a new OMServletResTv with an
 * MqHttpServletResponse. On any failure it sends an MQ error reply through ResGestionErroresTv,
 * using the connection, message id, clone flag and reply queue that the request carries.
 */
package com.meltenix.ii.sf.listenermqres.tv;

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

public class EntradaOMResTv extends EntradaServlet {

  /* (sin Javadoc)
   * @see com.meltenix.ii.sf.listenermq.EntradaServlet#iniciarConexion(javax.servlet.ServletRequest)
   */
  protected Context iniciarConexion(ServletRequest request) throws
      BbvaException {
    // Only IOException is converted here; it is traced and replaced by a bare BbvaException, which
    // lanzarOM then recognises by its text to choose code 0403.
    try {
      Context contexto = crearContextoSesionUsuario();

      ponerDatosEnContextoSesion(contexto, request);

      return contexto;
    } catch (IOException e) {
      Trace.trace(getClass().getName(), 8,
                  getClass().getName() + "(iniciarConexion):: " + e);
      throw new BbvaException();
    }
  }

  /* (sin Javadoc)
   * @see com.meltenix.ii.sf.listenermq.EntradaServlet#lanzarOM(javax.servlet.ServletRequest)
   */
  public void lanzarOM(ServletRequest request) {
    OMServletResTv omS = null;

    try {
      Context contexto = iniciarConexion(request);
      // The context goes on the request because OMServletResTv is given only the request and a
      // fresh response.
      request.setAttribute("contexto", contexto);
      omS = new OMServletResTv();
      omS.service(request, new MqHttpServletResponse());
    } catch (Exception e) {
      Trace.trace(getClass().getName(), 8,
                  getClass().getName() + "(lanzarOM):: " + e.toString());
      Trace.trace(getClass().getName(), 8,
                  getClass().getName() + "(lanzarOM):: No se ha podido lanzar la OM");

      // Se obtienen los datos necesarios para generar la respuesta
      MQConnection conn = (MQConnection) request.getAttribute("servicio");
      byte[] iD = (byte[]) request.getAttribute("msgId");

      // Without both a connection and a message id no error reply can be addressed, so the failure
      // is only traced.
      if (conn != null && iD != null) {
        String codigoError;
        // Error kinds are told apart by text: an exception whose toString equals that of a plain
        // BbvaException gets 0403, and anything else gets 0404.
        if (e.toString().equals( (new BbvaException()).toString()))
          codigoError = "0403";
        else
          codigoError = "0404";

        String usaClones = request.getParameter("usaClones");
        boolean activoClones = false;

        // A missing usaClones parameter counts as no; only si, in any letter case, turns clones
        // on.
        if (usaClones == null) {
          usaClones = "no";
        }
        if (usaClones.equalsIgnoreCase("si"))
          activoClones = true;

        String replyToQueueName = (String)request.getAttribute("replyToQueueName");

        ResGestionErroresTv.gestionar(codigoError, conn, iD, activoClones, replyToQueueName);
      }
      else
        Trace.trace(getClass().getName(), 8, "",
                    "Imposible generar mensaje de error.");
    }
  }

  /*
   * Método llamado cuando llega una petición. Esta versión lo único que hace
   * es redirigir el flujo hacia la OM correspondiente. El resto de la
   * información necesaria se obtiene directamente del request.
   */
  public void service(ServletRequest request, ServletResponse response) throws
      ServletException,
      IOException {
    lanzarOM(request);
  }
}
