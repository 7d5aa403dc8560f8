/*
 * Runs one TV operation for a message taken from MQ and sends its reply. service reads the OM
 * name, formats, architecture and clone flag from the request and creates the operation. It then
 * unformats the message into the operation's context, copies session header fields into the parent
 * context, logs, executes, copies the fields back and sends the reply, using the message id as
 * correlation id. Error codes depend on the stage: 0406 up to execution, 0407 while building or
 * sending the reply, and 0405 for failures outside those.
 */
package com.meltenix.ii.sf.listenermqres.tv;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenermqres.OMServletRes;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.utilidades.GenerarReferencia;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OMServletResTv extends OMServletRes {

  /**
   * (Constructor por defecto)
   */
  public OMServletResTv() {
    super();
  }

  /**
   * (Constructor específico)
   * @param id      String
   * @param contexto  Context
   * @param mensaje   String
   */
  public OMServletResTv(String id, Context contexto, String mensaje) {
    super(id, contexto, mensaje);
  }

  /**
   * Copies the fourteen session header fields, trimmed, from the operation's parent context back
   * into the session collection, so the reply header is built from their values after execution. A
   * missing field or a null value throws, is typed as ARQ0001017 with code 0406, and leaves the
   * fields copied before it already updated.
   */
  public void omPostexecute(OperacionMulticanal om, KeyedCollection sesion) throws
      BbvaARQException {
    // This is the parent of the operation's own context, the same place omPreexecute writes to.
    Context contexto = om.getContext().getParent();
    try {
      sesion.setValueAt("s_lit_idioma", ((String) contexto.getValueAt("s_lit_idioma")).trim());
      sesion.setValueAt("s_CodCanal", ((String) contexto.getValueAt("s_CodCanal")).trim());
      sesion.setValueAt("s_CodMedioAcceso", ((String) contexto.getValueAt("s_CodMedioAcceso")).trim());
      sesion.setValueAt("s_CodServicioPortal", ((String) contexto.getValueAt("s_CodServicioPortal")).trim());
      sesion.setValueAt("s_Banco", ((String) contexto.getValueAt("s_Banco")).trim());
      sesion.setValueAt("s_Oficina", ((String) contexto.getValueAt("s_Oficina")).trim());
      sesion.setValueAt("s_cod_logon", ((String) contexto.getValueAt("s_cod_logon")).trim());
      sesion.setValueAt("grupo", ((String) contexto.getValueAt("grupo")).trim());
      sesion.setValueAt("s_canal", ((String) contexto.getValueAt("s_canal")).trim());
      sesion.setValueAt("s_cod_bancocsb", ((String) contexto.getValueAt("s_cod_bancocsb")).trim());
      sesion.setValueAt("s_cod_bancoint", ((String) contexto.getValueAt("s_cod_bancoint")).trim());
      sesion.setValueAt("s_producto", ((String) contexto.getValueAt("s_producto")).trim());
      sesion.setValueAt("s_subproducto", ((String) contexto.getValueAt("s_subproducto")).trim());
      sesion.setValueAt("s_cod_bancoprint", ((String) contexto.getValueAt("s_cod_bancoprint")).trim());
    }
    catch (Exception e) {
      BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
          "ARQ0001017", e);
      bbvaArqEx.setCodigo("0406");
      throw bbvaArqEx;
    }
  }

  /**
   * The reverse of omPostexecute: the same fourteen fields go from the session into the parent
   * context, trimmed, with the same ARQ0001017 and 0406 error handling.
   */
  public void omPreexecute(OperacionMulticanal om, KeyedCollection sesion) throws
      BbvaARQException {
      Context contexto = om.getContext().getParent();
      try {
        contexto.setValueAt("s_lit_idioma", ((String) sesion.getValueAt("s_lit_idioma")).trim());
        contexto.setValueAt("s_CodCanal", ((String) sesion.getValueAt("s_CodCanal")).trim());
        contexto.setValueAt("s_CodMedioAcceso", ((String) sesion.getValueAt("s_CodMedioAcceso")).trim());
        contexto.setValueAt("s_CodServicioPortal", ((String) sesion.getValueAt("s_CodServicioPortal")).trim());
        contexto.setValueAt("s_Banco", ((String) sesion.getValueAt("s_Banco")).trim());
        contexto.setValueAt("s_Oficina", ((String) sesion.getValueAt("s_Oficina")).trim());
        contexto.setValueAt("s_cod_logon", ((String) sesion.getValueAt("s_cod_logon")).trim());
        contexto.setValueAt("grupo", ((String) sesion.getValueAt("grupo")).trim());
        contexto.setValueAt("s_canal", ((String) sesion.getValueAt("s_canal")).trim());
        contexto.setValueAt("s_cod_bancocsb", ((String) sesion.getValueAt("s_cod_bancocsb")).trim());
        contexto.setValueAt("s_cod_bancoint", ((String) sesion.getValueAt("s_cod_bancoint")).trim());
        contexto.setValueAt("s_producto", ((String) sesion.getValueAt("s_producto")).trim());
        contexto.setValueAt("s_subproducto", ((String) sesion.getValueAt("s_subproducto")).trim());
        contexto.setValueAt("s_cod_bancoprint", ((String) sesion.getValueAt("s_cod_bancoprint")).trim());
        // id_sesion is a new reference on every call, and omPostexecute does not copy it back to
        // the session.
        contexto.setValueAt("id_sesion", String.valueOf(GenerarReferencia.getReferencia()));
      }
      catch (Exception e) {
        BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
            "ARQ0001017", e);
        bbvaArqEx.setCodigo("0406");
        throw bbvaArqEx;
      }
  }

  public void service(HttpServletRequest request,
                      HttpServletResponse res) {
    // These are declared outside the try so every error handler can address a reply; if the
    // failure comes before they are read, they stay null and false.
    String replyToQueueName = null;
    boolean activoClones = false;

    try {
      String nombreOM = request.getParameter("om");
      String mensaje = (String) request.getAttribute("mensaje");
      replyToQueueName = (String)request.getAttribute("replyToQueueName");
      String nombreFormatoEntrada = request.getParameter("formato");
      String nombreFormatoSalida = request.getParameter("formatoSalida");

      String arquitectura = request.getParameter("arquitectura");

      String usaClones = request.getParameter("usaClones");

      if (usaClones==null) {
        usaClones="no";
      }

      if (usaClones.equalsIgnoreCase("si"))
        activoClones = true;

      MQConnection servicio = (MQConnection) request.getAttribute("servicio");
      KeyedCollection sesionDatos = (KeyedCollection) request.getAttribute(
          "datosSesionGeneralesRes");

      FormatElement fmt;

      // The operation is created before the inner try so the finally can close its listener; if
      // creation fails, the outer catch answers with 0405.
      OperacionMulticanal om = instanciarOM(nombreOM, request);

      try {

        fmt = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(
            nombreFormatoEntrada);
        // The message must be unformatted into the operation's context before the session header
        // is copied and the operation runs.
        fmt.unformat(mensaje, om.getContext());
        omPreexecute(om, sesionDatos);
        escribirDiario(nombreOM, om.getContext());
        om.execute();

        try {

          ResEnvioTv envioRes = new ResEnvioTv();
          ResDataTv dataRes = new ResDataTv();

          dataRes.setContexto(om.getContext());
          dataRes.setNombreArquitectura(arquitectura);
          dataRes.setFormatoSalida(nombreFormatoSalida);
          dataRes.setIdentificador(nombreOM);

          // This runs before setCabeceraRes so the reply header takes the session values refreshed
          // from the context.
          omPostexecute(om, sesionDatos);

          dataRes.setCabeceraRes(sesionDatos);
          // The incoming message id becomes the reply's correlation id.
          envioRes.setCorrId( (byte[]) request.getAttribute("msgId"));
          envioRes.inicializar(servicio);
          envioRes.enviar(dataRes.obtenerMensaje(),activoClones,replyToQueueName);

        } catch (Exception e) {
            Trace.trace(getClass().getName(), 8, "",
             getClass().getName() + "(service):: " + e.toString());
          byte[] iD = (byte[]) request.getAttribute("msgId");

          MQConnection conn = (MQConnection) request.getAttribute("servicio");

          if (conn != null && iD != null) {
            // Code 0407 means the operation ran but its reply could not be built or sent.
            ResGestionErroresTv.gestionar("0407", conn, iD, activoClones, replyToQueueName);
          }
          else
            Trace.trace(getClass().getName(), 8, "",
             "Imposible generar mensaje de error," + e.toString());
        }

      } catch (Exception e) {
            Trace.trace(getClass().getName(), 8, "",
             getClass().getName() + "(service):: " + e.toString());
        byte[] iD = (byte[]) request.getAttribute("msgId");

        MQConnection conn = (MQConnection) request.getAttribute("servicio");

        if (conn != null && iD != null) {
          // Code 0406 covers failures in unformatting, the session copy, journal writing or
          // execution, so no normal reply was sent.
          ResGestionErroresTv.gestionar("0406", conn, iD, activoClones, replyToQueueName);
        }
        else
          Trace.trace(getClass().getName(), 8, "",
             "Imposible generar mensaje de error," + e.toString());
      }

      finally {
        // This runs on every exit from the inner try; if it throws, the exception reaches the
        // outer catch and is answered with 0405.
        om.closeListener();
        desencadenarContexto(request);
      }

    } catch (Exception e) {
      Trace.trace(getClass().getName(), 8, "",
                  getClass().getName() + "(service):: " + e.toString());

      if (request.getAttribute("servicio") != null &&
          (byte[]) request.getAttribute("msgId") != null) {
        String codigoError;

        // Code 0405 covers failures outside the inner block, such as reading the request, creating
        // the operation, or the clean-up in the finally.
        codigoError = "0405";

        ResGestionErroresTv.gestionar(codigoError, (MQConnection) request.getAttribute("servicio"),
            (byte[]) request.getAttribute("msgId"), activoClones, replyToQueueName);
      }
      else
        Trace.trace(getClass().getName(), 8, "",
                    "Imposible generar mensaje de error, " + e.toString());
    }
  }
}
