/*
 * Worker that turns one MQ message into a servlet-style request and dispatches it. run builds an
 * MQRequest carrying the OM name, formats, architecture, clone flag, MQ connection, message body,
 * message id, reply queue and session header collection. It then passes the request to the entry
 * servlet chosen by elegirURLServlet. Errors are answered over MQ with code 0401 or 0402, and the
 * finally always returns the thread to the pool.
 */
package com.meltenix.ii.sf.listenermqres.tv;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.listenermq.EntradaOM;
import com.meltenix.ii.sf.listenermq.MQRequest;
import com.meltenix.ii.sf.listenermq.PeticionOmMq;
import com.meltenix.ii.sf.listenermqres.EntradaOMRes;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;
import com.ibm.mq.MQMessage;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class PeticionOmMqResTv extends PeticionOmMq {

  /**
   * Este método crea el objeto request utilizado en el método service
   * de un servlet http. En este caso el objeto es de tipo MQRequest.
   */
  protected ServletRequest crearRequest() throws BbvaARQException {
    MQRequest request = new MQRequest();

    String servicioNombre = null;
    String nombreFmtOmSalida = null;
    String usaClones = getConfiguracion().getUsaClones();
    if (usaClones == null)
      usaClones = "no";

    String nombreArquitectura = getConfiguracion().getNombreArquitectura();
    String nombreOm;
    String nombreFmtOm;

    // Without an architecture name, the OM and input format come straight from configuration and
    // the output format stays null; with one, obtenerDatosOm decodes the message first and also
    // supplies the output format.
    if (nombreArquitectura == null) {
      nombreOm = getConfiguracion().getNombreOm();
      nombreFmtOm = getConfiguracion().getNombreFmtOm();
    }
    else {
      obtenerDatosOm(nombreArquitectura);
      nombreOm = getDatosOm().getNombre();
      nombreFmtOm = getDatosOm().getNombreFmtEntrada();
      nombreFmtOmSalida =  getDatosOm().getNombreFmtSalida();
    }

    request.setParametro("om", nombreOm);
    request.setParametro("formato", nombreFmtOm);
    request.setParametro("formatoSalida", nombreFmtOmSalida);
    request.setParametro("arquitectura", nombreArquitectura);
    request.setParametro("usaClones", usaClones);
    request.setAttribute("servicio", getServicioMQ());
    request.setAttribute("mensaje", getContenidoMensaje());
    // The message id and reply queue are taken from the original MQMessage so any reply, normal or
    // error, can be correlated and routed.
    request.setAttribute("msgId", ( (MQMessage) getMensaje()).messageId);
    request.setAttribute("replyToQueueName", ((MQMessage) getMensaje()).replyToQueueName);

    KeyedCollection kcollTemp = null;

    // The formateo collection of the OM data becomes the session header that OMServletResTv reads
    // under datosSesionGeneralesRes and updates.
    kcollTemp = getDatosOm().getFormateo();

    request.setAttribute("datosSesionGeneralesRes", kcollTemp);

    return request;
  }

  public void obtenerDatosOm(String nombreArquitectura) throws
      BbvaARQException {
    OmDataResTv datos = new OmDataResTv();
    datos.setNombreArquitectura(nombreArquitectura);
    // The message content is replaced by the result of obtenerDatos, so every later stage,
    // including the request's mensaje attribute, sees that text.
    setContenidoMensaje(datos.obtenerDatos(getContenidoMensaje()));
    setDatosOm(datos);
  }

  /**
   * (sin Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run() {
    String replyToQueueName = null;
    boolean activoClones = false;

    try {

      ServletRequest request = crearRequest();

      // The reply queue and clone flag are read early so the catch can still address an error
      // reply if a later step fails.
      replyToQueueName = (String)request.getAttribute("replyToQueueName");

      String usaClones = request.getParameter("usaClones");
      if (usaClones==null)
        usaClones="no";

      if (usaClones.equalsIgnoreCase("si"))
        activoClones = true;

      ServletResponse response;
      response = crearResponse();

      String URLServlet = elegirURLServlet();

      // Names are matched ignoring case, and any name other than the two listed goes to the
      // generic EntradaOM.
      if (URLServlet.equalsIgnoreCase("EntradaOMRes")) {
        EntradaOMRes eOMRes = new EntradaOMRes();
        eOMRes.service(request, response);
      }
      else if (URLServlet.equalsIgnoreCase("EntradaOMResTv")) {
        EntradaOMResTv eOMResTv = new EntradaOMResTv();
        eOMResTv.service(request, response);
      }
      else {
        EntradaOM eOM = new EntradaOM();
        eOM.service(request, response);
      }
    }
    catch (Exception e) {
      Trace.trace(getClass().getName(), 8, "",
                  getClass().getName() + "(run):: " + e.toString());

      // Se obtienen los datos necesarios para generar la respuesta
      MQConnection conn = (MQConnection) getServicioMQ();

      // If building the request failed, the message id is read straight from the MQMessage rather
      // than from the request.
      byte[] iD = ( (MQMessage) getMensaje()).messageId;

      if (conn != null && iD != null) {
        String codigoError;
        // A failure whose toString equals that of a plain BbvaException gets 0401, and any other
        // gets 0402.
        if (e.toString().equals( (new BbvaException()).toString()))
          codigoError = "0401";
        else
          codigoError = "0402";

        ResGestionErroresTv.gestionar(codigoError, conn, iD, activoClones, replyToQueueName);
      }
      else
        Trace.trace(getClass().getName(), 8, "",
                    "Imposible generar mensaje de error.");
    }
    finally {
      // El thread vuelve al pool tanto si la peticion va bien como si no
      liberarRecurso();
    }
  }

}
