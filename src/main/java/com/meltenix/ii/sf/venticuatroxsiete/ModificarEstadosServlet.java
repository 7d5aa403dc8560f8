/*
 * Handles a manual state change sent as request parameters and then shows the state list again. It
 * finds ServicioGestion24x7 through the name configured in the DSE root context under
 * Info24x7.ServicioGestion24x7. The discriminador parameter picks the ims, proceso or canalmedio
 * branch, which builds the matching object from parameters and passes it to the service. Each
 * branch sets the request attribute "action" and forwards to /ListaEstadosServlet. A service error
 * is only traced, so the forward happens even when the change failed.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet que acepta peticiones de modificación de estados.
 * Recibe el estado que se desea introducir y el dato (IMS, proceso
 * o medioCanal) a cuyo nombre se quiere realizar la entrada.
 */
public class ModificarEstadosServlet extends HttpServlet {
  /**
   * Tries the normal parameter lookup first and falls back to scanning the raw query string for
   * "par=". Returned values are not URL-decoded. Any exception returns null.
   */
  public String getQueryStringParameter(HttpServletRequest req, String par) {
    String queryString = null;
    String[] params = null;
    int len = par.length();

    try {
      params = req.getParameterValues(par);

      if (params != null && params.length > 0) {
        return params[0];
      }

      queryString = req.getQueryString();
      if ((queryString == null) ||
          (queryString.indexOf(par+"=") == -1)) {
        return null;
      }

      // Skips the name and the "=" sign. For query "a=1&ims=X&b=2" with par "ims", subS is
      // "X&b=2".
      String subS = queryString.substring(queryString.indexOf(par+"=") + len + 1);

      if (subS == null) {
        return null;
      }

      int off = subS.indexOf("&");
      // With no following "&" (off is -1) the value runs to the end of the string. Otherwise, as
      // in "X&b=2", off is 1 and "X" is returned.
      if (off <= 0) {
        return subS;
      }
      return subS.substring(0, off);
    } catch (Exception e) {
      return null;
    }
  }

 public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String codigoHost=null;
    String estado = null;
    String discriminador = null;
    Context contexto=null;
    MedioCanal medioCanal=null;
    Proceso proceso=null;
    EstadoIMS estadoIms=null;
    String canal=null;
    String medio=null;
    String ims=null;
    String hostDestino=null;
    ServicioGestion24x7 servicio=null;

    contexto=Context.getRoot();
    // If the lookup fails, the error is only traced and servicio stays null for the branches
    // below.
    try {
    servicio=(ServicioGestion24x7)contexto.getService((String)contexto.getValueAt("Info24x7.ServicioGestion24x7"));
    } catch (DSEObjectNotFoundException exc) {
    Trace.trace(64, "",
        getClass().getName()+" (service):: Error al cargar el dato de configuración  Info24x7.ServicioGestion24x7, Error: "+exc);
    }

    estado = req.getParameter("estado");
    discriminador = req.getParameter("discriminador");
    // A discriminador matching none of the three branches leaves the method without a forward or
    // any response body.
    if (discriminador.equals("ims")) {
        canal=req.getParameter("canal");
        ims=req.getParameter("ims");
        hostDestino=req.getParameter("hostDestino");
        // Only the first character of the ims parameter is used. The object gets an empty string
        // and the current time as a calendar.
        estadoIms=new EstadoIMS(Integer.parseInt(canal),ims.charAt(0),"",Integer.parseInt(hostDestino),new GregorianCalendar());
        try {
        servicio.cambioEstadoIMS(estadoIms);
        } catch (BbvaException exc) {
        Trace.trace(8,"",getClass().getName()+" (service)::Problemas empleando al servicio de modificacion de estado");
        }
        req.setAttribute("action","ims");
        getServletContext().getRequestDispatcher("/ListaEstadosServlet").forward(req,resp);
        }

    else if (discriminador.equals("proceso")) {
        codigoHost=req.getParameter("codigoHost");
        estado=req.getParameter("estado");
        // codigoHost and estado must parse as integers. A NumberFormatException here is not caught
        // in this method.
        proceso=new Proceso(Integer.parseInt(codigoHost),Integer.parseInt(estado),new java.util.Date());

        try {
        servicio.cambioEstadoProceso(proceso);
        } catch (BbvaException exc) {
        Trace.trace(8,"",getClass().getName()+" (service)::Problemas empleando al servicio de modificacion de estado");
        }
        req.setAttribute("action","procesos");
                getServletContext().getRequestDispatcher("/ListaEstadosServlet").forward(req,resp);
        }

    else if (discriminador.equals("canalmedio")) {
        estado=req.getParameter("estado");
        canal=req.getParameter("canal");
        medio=req.getParameter("medio");
        // Unlike NotificacionCambioEstadoServlet, this branch takes estado as the integer code and
        // stamps the change with the current date.
        medioCanal=new MedioCanal(Integer.parseInt(canal),Integer.parseInt(medio),Integer.parseInt(estado),new java.util.Date());

        try {
        servicio.cambioEstadoMedioCanal(medioCanal);
        } catch (BbvaException exc) {
        Trace.trace(1,
                    "Problemas empleando al servicio de modificacion de estado desde la clase ModificarEstadosServlet");
        }
        req.setAttribute("action","medios-canales");
        getServletContext().getRequestDispatcher("/ListaEstadosServlet").forward(req,resp);
        }
    }
}
