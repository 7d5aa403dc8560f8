/*
 * Serves HTML-client requests by running a process and one of its presentation operations on the
 * session's DSE context, then forwarding to the resulting JSP or writing an AJAX or plain-text
 * body. processPost checks that the HTTP session holds a "contexto" attribute and then calls
 * executeOperationForHTMLClient. That method takes the session lock unless procesoGUC is present,
 * and either replays the stored last response for a repeated numOPRequest or instantiates and runs
 * the process. Failures go to gestionarExcepcion, which writes the error diary and forwards to the
 * error page. The tipoLog, ordinalEjecucion and jspLitIdioma fields belong to the servlet
 * instance, so every request it serves shares them.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.ActiveLanguages;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaMessageConstructor;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.base.Idioma;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.base.ProcesosPermitidos;
import com.meltenix.ii.sf.base.RequestFormat;
import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.meltenix.ii.sf.operacion.BufferError;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.servicios.ServicioJSPFileExists;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.meltenix.ii.sf.utilsabad.UtilPrecarga;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.dse.clientserver.servlet.CSReqProtocolServlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OperacionCBTFServlet extends CSReqProtocolServlet {

    /**
     * Settings key for the pause, in milliseconds, between checks of PR_en_ejecucion while a
     * repeated request waits. executeOperationForHTMLClient keeps 1000 when the key is missing or
     * its value is not a number.
     */
    public static final String TPO_REINTENTOS_ACCESO_SESION = "HTMLClient.TpoReintentosAccesoSesion";

    /**
     * Log type written to the diary by the overloads that take none as an argument. It is set to
     * "0" when a request starts executing, and to "1" for results, for errors and at the end of
     * every request. Being an instance field, it holds whatever the last request wrote.
     */
    private String tipoLog;

    /**
     * Execution counter stamped into BufferError slot 2. informarBufferErrores writes the current
     * value and then increments it, so the first call on a fresh servlet records "0" and the next
     * records "1".
     */
    private long ordinalEjecucion = 0;

    /**
     * Component name passed first to the Trace calls. It stays this class's name even in
     * subclasses, while the message texts use getClass().getName().
     */
    private static final String nombreClase = "com.meltenix.ii.sf.servlets.OperacionCBTFServlet";

    /**
     * Settings key naming the permission-check mode. gestionarProcesosPermitidos reads the same
     * key and the two values below as literal strings rather than through these constants.
     */
    public static final String CONTROL_PROCESOS_VERSION = "ControlProcesosPermitidos.version";

    /**
     * SIMPLE checks only the process name; EXTENDIDO also passes the operation and the action to
     * the check.
     */
    public static final String CONTROL_PROCESOS_SIMPLE = "SIMPLE";

    public static final String CONTROL_PROCESOS_EXTENDIDO = "EXTENDIDO";

    /**
     * True once a language literal has been appended to the JSP name in the current request,
     * either on the repeat path or in getJspFileProceso. executeOperationForHTMLClient resets it
     * to false first. accesoJspIdiomaPorDefecto reads it to decide whether to cut that literal off
     * before appending the default one.
     */
    private boolean jspLitIdioma = false;

    /**
     * Returns the JSP name ending in the default language literal from
     * JSPMultiIdioma.idiomaDefecto. Example with default "xx": "pagyy" has no "xx" and becomes
     * "pagyyxx". "pagxx" with jspLitIdioma true is cut to "pag" and becomes "pagxx" again. The
     * test looks for the literal anywhere in the name, while the cut always removes the last
     * characters, as many as the literal is long. With jspLitIdioma false nothing is cut.
     */
    protected String accesoJspIdiomaPorDefecto(String jspPage) throws Exception {
        try {
            String idiomaDefecto = (String) Settings.getSettings().getValueAt("JSPMultiIdioma.idiomaDefecto");
            if (jspLitIdioma && (jspPage.indexOf(idiomaDefecto) != -1)) {
                jspPage = jspPage.substring(0, jspPage.length() - idiomaDefecto.length());
            }
            jspPage += idiomaDefecto;
            return jspPage;
        } catch (Exception e) {
            // A missing setting or a null page lands here. The error is traced and rethrown, so
            // tratarJspMultiidioma traces it again and the request ends on the error page.
            Trace.trace(
                    nombreClase,
                    8,
                    new StringBuffer().toString(),
                    new StringBuffer().append(this.getClass().getName()).append(".accesoJspIdiomaPorDefecto(). Error: ")
                            .append(e.toString()).toString());
            throw e;
        }
    }

    /**
     * Copies what the current process showed into the session keys UltimoPr, UltimoJspFile,
     * UltimaJspData and UltimaJspUrl, which the repeat path of executeOperationForHTMLClient reads
     * back. It must run while the process context is still the session's current child, that is
     * before the process is pruned and the session detached. With permanece false, all four keys
     * are set to empty strings. Failures become an architecture exception with code 0102.
     */
    protected void actualizarDatosProceso(HttpServletRequest request, boolean permanece) throws BbvaARQException {

        Context sesionCtx = null;
        Context prCtx = null;

        String numOpRequest = null;

        try {

            sesionCtx = getCurrentContextForSession(request);
            // numOPRequest is read under this literal name. Only requests that carry it store the
            // data bean and the URL bean, because only such requests are checked for repeats.
            numOpRequest = getParametro(request, "numOPRequest");

            if (permanece) {

                // The current child is the process context that instanciarProceso chained under
                // the session.
                prCtx = sesionCtx.getCurrentChild();

                sesionCtx.setValueAt("UltimoPr", prCtx.getValueAt("PrComun.nombrePr"));
                sesionCtx.setValueAt("UltimoJspFile", prCtx.getValueAt("PrComun.jsp"));

                // Without numOPRequest, the previous UltimaJspData and UltimaJspUrl values stay in
                // the session untouched.
                if (numOpRequest != null) {

                    sesionCtx.setValueAt("UltimaJspData", prCtx.getValueAt("PrComun.jspData"));
                    sesionCtx.setValueAt("UltimaJspUrl", prCtx.getValueAt("PrComun.urlData"));

                }

            } else {

                sesionCtx.setValueAt("UltimoPr", "");
                sesionCtx.setValueAt("UltimoJspFile", "");
                sesionCtx.setValueAt("UltimaJspData", "");
                sesionCtx.setValueAt("UltimaJspUrl", "");

            }

        } catch (DSEException aDSEExc) {

            // DSEException covers a missing PrComun element or a rejected setValueAt. The error is
            // traced, written to the operation diary with type "1" and retyped as ARQ0400100.
            Trace.trace(nombreClase, 64, "",
                    new StringBuffer("Error al actualizar los datos del proceso en la sesión. Error: ")
                            .append(aDSEExc.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer(
                    "Error al actualizar los datos del proceso en la sesión. Error: ").append(aDSEExc.toString())
                    .toString());

            BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion("ARQ0400100", aDSEExc);
            bbvaArqEx.setCodigo("0102");
            // The PR_NAME parameter is the BufferError key text for 10, the slot where
            // executeOperationForHTMLClient keeps the process name.
            bbvaArqEx.setMsgParameter("PR_NAME", BufferError.getKeyAsString(new Integer(10)));

            throw bbvaArqEx;

        } catch (Exception aExc) {

            // Anything else, such as the NullPointerException that getCurrentContextForSession
            // raises when the session has no "contexto", is retyped as ARQ0002100 with the error
            // text in the ERROR parameter.
            Trace.trace(nombreClase, 64, "",
                    new StringBuffer(
                            "Error al obtener el contexto de sesión para la actualización de los datos del Proceso: ")
                            .append(aExc.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer(
                    "Error al obtener el contexto de sesión para la actualización de los datos del Proceso. ").append(
                    aExc.toString()).toString());

            BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion("ARQ0002100", aExc);
            bbvaArqEx.setCodigo("0102");
            bbvaArqEx.setMsgParameter("PR_NAME", BufferError.getKeyAsString(new Integer(10)));
            bbvaArqEx.setMsgParameter("ERROR", aExc.toString());

            throw bbvaArqEx;

        }

    }

    /**
     * Adds the user's language literal under "s_lit_idioma" to the data bean the JSP receives.
     * Hashtable.put throws on a null value or a null bean. Such failures are only traced, and the
     * bean goes on without the entry.
     */
    private void appendLanguageToDataBean(Hashtable dataBean, String aLanguage) {

        try {

            dataBean.put("s_lit_idioma", aLanguage);


        } catch (Exception ex) {
            Trace.trace(nombreClase, 8, "",
                    new StringBuffer(
                            "Error al incluir el atributo 's_lit_idioma' al bean de datos. Error: ")
                            .append(ex.toString()).toString());
        }
    }

    /**
     * Scans the direct children of aCtx in order and returns the first whose PrComun.nombrePr
     * equals nombrePr, or null when none does. instanciarProceso uses it to reuse a process
     * context that survived an earlier request. executeOperationForHTMLClient uses it to detect a
     * message process that is already present.
     */
    protected Context buscarCtxPr(Context aCtx, String nombrePr) {

        Enumeration children = aCtx.getChildren().elements();

        while (children.hasMoreElements()) {

            Context ctx = (Context) children.nextElement();

            try {

                // Children without PrComun.nombrePr throw DSEObjectNotFoundException and are
                // skipped by the empty catch, so unrelated contexts do not stop the search.
                if (ctx.getValueAt("PrComun.nombrePr").equals(nombrePr)) return ctx;

            } catch (DSEObjectNotFoundException ex) {


            }

        }

        return null;

    }

    /**
     * Undoes encadenarContexto: it removes the session context from its parent's children, clears
     * its parent link and returns it. It is called after a successful execution, and from
     * gestionarExcepcion when the session was still chained. A context with no parent is returned
     * unchanged.
     */
    protected Context desencadenarContexto(HttpServletRequest request) throws BbvaARQException {

        Context aCtx = null;

        try {

            aCtx = this.getCurrentContextForSession(request);
            if (aCtx.getParent() != null) {

                aCtx.getParent().removeChild(aCtx);
                aCtx.setParent(null);

            }

        } catch (DSEObjectNotFoundException aDSEOExc) {

            // A DSEObjectNotFoundException becomes ARQ0400135 and any other failure becomes
            // ARQ1300135. Both carry code 0108, and both are first traced and written to the
            // operation diary with type "1".
            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al desencadenar el contexto de la sesión. ").append(aDSEOExc.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer("Error al desencadenar el contexto de la sesión. ").append(
                    aDSEOExc.toString()).toString());

            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400135", "04", "01", aDSEOExc);
            aBbvaARQExc.setCodigo("0108");
            throw aBbvaARQExc;

        } catch (Exception aExc) {

            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al desencadenar el contexto de la sesión. ").append(aExc.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer("Error al desencadenar el contexto de la sesión. ").append(
                    aExc.toString()).toString());

            BbvaARQException aBbvaARQExcI = BbvaARQException.tipificarExcepcion("ARQ1300135", aExc);
            aBbvaARQExcI.setCodigo("0108");
            throw aBbvaARQExcI;

        }

        return aCtx;

    }

    /**
     * GET requests take the same path as POST through the inherited doPost.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {

        this.doPost(req, res);

    }

    /**
     * Finds the session context and chains it under the DSE root, so the process context can be
     * chained beneath it. Starting from the stored context, it climbs parent links until it meets
     * a context of type "sesion" or the top of the chain. Example: a stored process context whose
     * parent is the "sesion" context climbs one step, while a stored "sesion" context does not
     * move. A context reached with no parent is chained to Context.getRoot(), and
     * desencadenarContexto undoes this at the end of the request.
     */
    protected Context encadenarContexto(HttpServletRequest request) throws BbvaARQException {

        Context sesionContext = null;

        try {

            sesionContext = getCurrentContextForSession(request);

        } catch (Exception e) {

            // A failure to read the session context becomes ARQ1300140 with code 0108.
            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al encadenar el contexto de la sesión. ").append(e.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer("Error al encadenar el contexto de la sesión. ").append(
                    e.toString()).toString());

            BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1300140", e);
            aBbvaARQExc.setCodigo("0108");
            throw aBbvaARQExc;

        }

        try {

            while (!(sesionContext.getType().equals("sesion")) && sesionContext.getParent() != null) {
                sesionContext = sesionContext.getParent();
            }

            if (sesionContext == null) return null;

            if (sesionContext.getParent() == null) {
                sesionContext.chainTo(Context.getRoot());
            }

            return sesionContext;

        } catch (DSEInvalidRequestException aDSEIRExc) {

            // A DSEInvalidRequestException from chainTo becomes ARQ0400140. Unlike the other
            // errors here, it gets no code set.
            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al encadenar el contexto de la sesión. ").append(aDSEIRExc.toString()).toString());

            setTipoLog("1");
            escribirDiario(request, new StringBuffer("Error al encadenar el contexto de la sesión. ").append(
                    aDSEIRExc.toString()).toString());

            throw new BbvaARQException("ARQ0400140", "04", "02", aDSEIRExc);

        }

    }

    /**
     * Writes the operation diary record for a finished execution, only when
     * Diario.isNivelOperacion() is true. It fills the DiarioDataOperacion template from the
     * session context, from the names and states of the process and its operation, and from the
     * log type given by the caller. This overload takes the application from the session context's
     * "Aplicacion", while the other overloads read it from the global data template. Any failure
     * is traced and swallowed, so a diary problem does not stop the request.
     */
    protected void escribirDiario(Proceso unProceso, OperacionPresentacion unaOp, String accion, HttpServletRequest req,
            String tipoLogMetodo) {

        if (Diario.isNivelOperacion()) {

            try {

                KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataOperacion");

                Context contexto = this.getCurrentContextForSession(req);

                datos.setValueAt("info_capa", "O");
                datos.setValueAt("tipo_log", tipoLogMetodo);
                datos.setValueAt("timestamp", FechaHora.fechahoraactual());

                datos.setValueAt("aplicacion", contexto.getValueAt("Aplicacion"));

                // The emulation pair is optional. If reading emulada or usu_emulador fails, the
                // flag stays false and the session id gets a "#false# " suffix, so "ABC" is stored
                // as "ABC#false# ". If emulada was stored before usu_emulador failed, it stays in
                // the record.
                boolean datosEmuladorInformados = false;
                try {
                    datos.setValueAt("emulada", contexto.getValueAt("emulada").toString());
                    // A session whose emulada is not "true" stores a single space as emulator
                    // user.
                    datos.setValueAt("usu_emulador",
                            (contexto.getValueAt("emulada").toString().equals("true")) ? contexto.getValueAt(
                                    "usu_emulador").toString() : " ");
                    datosEmuladorInformados = true;
                } catch (Exception e) {
                }

                // A null id_sesion is written as the text "null". A missing id_sesion key throws
                // and drops the whole record.
                Object idSessionTemp = contexto.getValueAt("id_sesion");
                String idSessionStr = "null";
                if (idSessionTemp != null) {
                    idSessionStr = (String) idSessionTemp;
                }

                if (datosEmuladorInformados) {
                    datos.setValueAt("id_sesion", idSessionStr);
                } else {
                    datos.setValueAt("id_sesion", new StringBuffer(String.valueOf(idSessionStr)).append("#false# ")
                            .toString());
                }

                // Each of these six session keys must exist; a missing one throws and the outer
                // catch drops the record.
                datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
                datos.setValueAt("canal", contexto.getValueAt("s_canal"));
                datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
                datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
                datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
                datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));

                datos.setValueAt("proceso", unProceso.getName());
                datos.setValueAt("operacion", unaOp.getName());

                datos.setValueAt("accion", accion);

                datos.setValueAt("estado_op", unaOp.getEstado());
                datos.setValueAt("estado_pr", unProceso.getEstado());

                // The cookie is optional and is handled in its own try blocks, so neither its
                // absence nor a template without the field stops the record. A missing cookie is
                // stored as "".
                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
                } catch (Exception e) {
                }
                try {
                    datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
                } catch (Exception e) {
                }

                Diario.write(datos);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error producido al escribir en el diario de: 'Operación Presentación', en '").append(
                        this.getClass().getName()).append(
                        ".escribirDiario(Proceso, OperacionPresentacion, String, HttpServletRequest)'. Error: ").append(
                        e.toString()).toString());

            }

        }

    }

    /**
     * Writes the error diary record from the DiarioDataExcepcion template, only when
     * Diario.isNivelError() is true. Unlike the operation records, user data comes from the
     * BufferError slots as informarBufferErrores filled them: 3 logon, 15 channel, 4 and 7 bank
     * codes, 5 product, 6 subproduct, 1 session id, 9 emulation flag and 8 emulator user.
     * executeOperationForHTMLClient stores the process in 10 and the operation in 20. The session
     * context is read only for the cookie. Failures are traced and swallowed.
     */
    protected void escribirDiario(HttpServletRequest aReq, Exception aExc, BufferError aBufferError) {

        KeyedCollection datos = null;
        Context contexto = null;

        if (Diario.isNivelError()) {

            try {

                datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");

                contexto = this.getCurrentContextForSession(aReq);

                // The log type comes from the field, which executeOperationForHTMLClient sets to
                // "1" before calling gestionarExcepcion.
                datos.setValueAt("tipo_log", this.getTipoLog());
                datos.setValueAt("info_capa", "E");
                datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject(
                        "GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
                // These six reads have no inner try, so if reading a slot throws, the whole record
                // is dropped.
                datos.setValueAt("cod_logon", aBufferError.getValue(3));
                datos.setValueAt("canal", aBufferError.getValue(15));
                datos.setValueAt("cod_bancoint", aBufferError.getValue(4));
                datos.setValueAt("cod_producto", aBufferError.getValue(5));
                datos.setValueAt("cod_subproducto", aBufferError.getValue(6));
                datos.setValueAt("cod_bancoprint", aBufferError.getValue(7));
                datos.setValueAt("clase", aExc.getClass().getName());

                // For exceptions of the base exception type, the record uses the exception's time
                // and error data. Each slot is read in its own try, so a failing read leaves the
                // default shown: "", "false" or a space. This class never sets slots 30 and 100
                // itself.
                if (aExc instanceof BbvaException) {

                    BbvaException aBbvaExc = (BbvaException) aExc;

                    String id_sesion = "";
                    String emulacion = "false";
                    String usu_emulador = " ";
                    String proceso = "";
                    String op = "";
                    String om = "";
                    String servicio = "";

                    datos.setValueAt("timestamp", aBbvaExc.getTime());

                    try {

                        id_sesion = aBufferError.getValue(1);

                    } catch (Exception e) {
                    }
                    try {
                        emulacion = aBufferError.getValue(9);

                    } catch (Exception e) {
                    }

                    try {
                        usu_emulador = aBufferError.getValue(8);

                    } catch (Exception e) {
                    }

                    try {
                        proceso = aBufferError.getValue(10);

                    } catch (Exception e) {
                    }

                    try {
                        op = aBufferError.getValue(20);

                    } catch (Exception e) {
                    }

                    try {
                        om = aBufferError.getValue(30);

                    } catch (Exception e) {
                    }

                    // The service entry wraps slot 100 as "Servicio Transaccional ('X')". If the
                    // slot read fails, the entry stays "".
                    try {
                        servicio = new StringBuffer("Servicio Transaccional ('").append(
                                aBufferError.getValue(100)).append("')").toString();

                    } catch (Exception e) {
                    }

                    try {
                        datos.setValueAt("tipo_error", aBbvaExc.getTipoError());

                    } catch (Exception e) {
                    }

                    // If the template lacks the emulacion or usu_emulador fields, the three values
                    // are packed into id_sesion instead, for example "S1#false# " for session "S1"
                    // without emulation. This overwrites an id_sesion already stored inside the
                    // try.
                    try {

                        datos.setValueAt("id_sesion", id_sesion);
                        datos.setValueAt("emulacion", emulacion);
                        datos.setValueAt("usu_emulador", usu_emulador);

                    } catch (Exception aExcp) {

                        datos.setValueAt("id_sesion", new StringBuffer(String.valueOf(id_sesion)).append("#").append(
                                emulacion).append("#").append(usu_emulador).toString());

                    }

                    // When an NG exception wraps another exception, the class field names both, as
                    // "OuterClass(InnerClass)".
                    if (aExc instanceof BbvaNGException && ((BbvaNGException) aExc).getException() != null) {

                        datos.setValueAt("clase", new StringBuffer(String.valueOf(aExc.getClass().getName())).append(
                                "(").append(((BbvaNGException) aExc).getException().getClass().getName()).append(")")
                                .toString());

                    }

                    datos.setValueAt("proceso", proceso);
                    datos.setValueAt("operacion_presentacion", op);
                    datos.setValueAt("operacion_multicanal", om);
                    datos.setValueAt("servicio", servicio);
                    datos.setValueAt("codigoError", aBbvaExc.getCodigo());
                    datos.setValueAt("mensaje_programador", aBbvaExc.getMsg());

                } else {

                    // Any other exception carries no session or process data, so the record gets
                    // placeholders: "#false# " as session id, the current time and empty strings.
                    datos.setValueAt("id_sesion", "#false# ");
                    datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                    datos.setValueAt("tipo_error", "");
                    datos.setValueAt("proceso", "");
                    datos.setValueAt("operacion_presentacion", "");
                    datos.setValueAt("operacion_multicanal", "");
                    datos.setValueAt("servicio", "");
                    datos.setValueAt("codigoError", "");
                    datos.setValueAt("mensaje_programador", "");

                }

                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
                } catch (Exception e) {
                }
                try {
                    datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
                } catch (Exception e) {
                }

                Diario.write(datos);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error producido al escribir en el diario de: 'Errores', en '").append(this.getClass().getName())
                        .append(".escribirDiario(HttpServletRequest, Exception, BufferError)'. Error: ").append(
                                e.toString()).toString());

            }

        }

    }

    /**
     * Writes the operation diary record for a request that failed. It is called from the catch of
     * executeOperationForHTMLClient before gestionarExcepcion, and the names are null when the
     * failure came before they were read. The message field holds "Error: " plus the exception
     * text; for NG exceptions, ". " and the exception's own message follow. The record is written
     * only when Diario.isNivelOperacion() is true, and failures are traced and swallowed.
     */
    protected void escribirDiario(String operacionPresentacion, String proceso, String accion,
            HttpServletRequest aReq, Exception aExc) {

        KeyedCollection datos = null;
        Context contexto = null;

        if (Diario.isNivelOperacion()) {

            try {

                datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataOperacion");

                contexto = this.getCurrentContextForSession(aReq);

                datos.setValueAt("info_capa", "O");
                // The log type comes from the field; the catch in executeOperationForHTMLClient
                // sets it to "1" just before calling.
                datos.setValueAt("tipo_log", this.getTipoLog());
                datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject(
                        "GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());

                boolean datosEmuladorInformados = false;
                try {
                    datos.setValueAt("emulada", contexto.getValueAt("emulada").toString());
                    datos.setValueAt("usu_emulador",
                            (contexto.getValueAt("emulada").toString().equals("true")) ? contexto.getValueAt(
                                    "usu_emulador").toString() : " ");
                    datosEmuladorInformados = true;
                } catch (Exception e) {
                }

                Object idSessionTemp = contexto.getValueAt("id_sesion");
                String idSessionStr = "null";
                if (idSessionTemp != null) {
                    idSessionStr = (String) idSessionTemp;
                }

                if (datosEmuladorInformados) {
                    datos.setValueAt("id_sesion", idSessionStr);
                } else {
                    datos.setValueAt("id_sesion", new StringBuffer(String.valueOf(idSessionStr)).append("#false# ")
                            .toString());
                }

                datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
                datos.setValueAt("canal", contexto.getValueAt("s_canal"));
                datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
                datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
                datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
                datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
                datos.setValueAt("proceso", proceso);
                datos.setValueAt("operacion", operacionPresentacion);
                datos.setValueAt("accion", accion);

                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
                } catch (Exception e) {
                }
                try {
                    datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
                } catch (Exception e) {
                }

                if (aExc instanceof BbvaNGException) {

                    datos.setValueAt("msg_error", new StringBuffer("Error: ").append(aExc.toString()).append(
                            ". ").append(((BbvaNGException) aExc).getMsg()).toString());

                } else {

                    datos.setValueAt("msg_error", new StringBuffer("Error: ").append(aExc.toString()).toString());

                }

                Diario.write(datos);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error producido al escribir en el diario de: 'Operación Presentación', en '").append(
                        this.getClass().getName()).append(
                        ".escribirDiario(String, String, String, HttpServletRequest, Exception)'. Error: ").append(
                        e.toString()).toString());

            }

        }

    }

    /**
     * Same record as the Exception overload, but without msg_error and with the log type passed
     * in. executeOperationForHTMLClient calls it with "0" when an execution starts.
     */
    protected void escribirDiario(String operacionPresentacion, String proceso, String accion, HttpServletRequest req,
            String tipoLogMetodo) {

        if (Diario.isNivelOperacion()) {

            try {

                KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataOperacion");

                Context contexto = this.getCurrentContextForSession(req);

                datos.setValueAt("info_capa", "O");
                datos.setValueAt("tipo_log", tipoLogMetodo);
                datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject(
                        "GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());

                boolean datosEmuladorInformados = false;
                try {
                    datos.setValueAt("emulada", contexto.getValueAt("emulada").toString());
                    datos.setValueAt("usu_emulador",
                            (contexto.getValueAt("emulada").toString().equals("true")) ? contexto.getValueAt(
                                    "usu_emulador").toString() : " ");
                    datosEmuladorInformados = true;
                } catch (Exception e) {
                }

                Object idSessionTemp = contexto.getValueAt("id_sesion");
                String idSessionStr = "null";
                if (idSessionTemp != null) {
                    idSessionStr = (String) idSessionTemp;
                }

                if (datosEmuladorInformados) {
                    datos.setValueAt("id_sesion", idSessionStr);
                } else {
                    datos.setValueAt("id_sesion", new StringBuffer(String.valueOf(idSessionStr)).append("#false# ")
                            .toString());
                }

                datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
                datos.setValueAt("canal", contexto.getValueAt("s_canal"));
                datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
                datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
                datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
                datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
                datos.setValueAt("proceso", proceso);
                datos.setValueAt("operacion", operacionPresentacion);
                datos.setValueAt("accion", accion);
                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
                } catch (Exception e) {
                }
                try {
                    datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
                } catch (Exception e) {
                }
                Diario.write(datos);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error producido al escribir en el diario de: 'Operación Presentación', en '").append(
                        this.getClass().getName()).append(".escribirDiario(String, String, String, HttpServletRequest)'. "
                        + "Error: ").append(e.toString()).toString());

            }

        }

    }

    /**
     * Writes an operation diary record with a free-text error; the helpers in this class use it
     * when they fail. Process, operation and action are read again from the request through
     * getParametro, so the record names what was requested even when no process exists. The log
     * type comes from the field. It is "1" from the context helpers, which set it first, and still
     * "0" from the navigation error in instanciarProceso.
     */
    protected void escribirDiario(HttpServletRequest req, String error) {

        if (Diario.isNivelOperacion()) {

            try {

                KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataOperacion");

                Context contexto = this.getCurrentContextForSession(req);

                datos.setValueAt("info_capa", "O");
                datos.setValueAt("tipo_log", getTipoLog());
                datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject(
                        "GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());

                boolean datosEmuladorInformados = false;
                try {
                    datos.setValueAt("emulada", contexto.getValueAt("emulada").toString());
                    datos.setValueAt("usu_emulador",
                            (contexto.getValueAt("emulada").toString().equals("true")) ? contexto.getValueAt(
                                    "usu_emulador").toString() : " ");
                    datosEmuladorInformados = true;
                } catch (Exception e) {
                }

                Object idSessionTemp = contexto.getValueAt("id_sesion");
                String idSessionStr = "null";
                if (idSessionTemp != null) {
                    idSessionStr = (String) idSessionTemp;
                }

                if (datosEmuladorInformados) {
                    datos.setValueAt("id_sesion", idSessionStr);
                } else {
                    datos.setValueAt("id_sesion", new StringBuffer(String.valueOf(idSessionStr)).append("#false# ")
                            .toString());
                }

                datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
                datos.setValueAt("canal", contexto.getValueAt("s_canal"));
                datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
                datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
                datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
                datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
                datos.setValueAt("proceso", getParametro(req, getQSNameProcess()));
                datos.setValueAt("operacion", getParametro(req, getQSNameOperation()));
                datos.setValueAt("accion", getParametro(req, getQSNameAction()));
                datos.setValueAt("msg_error", error);
                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
                } catch (Exception e) {
                }
                try {
                    datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
                } catch (Exception e) {
                }
                Diario.write(datos);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error producido al escribir en el diario de: 'Operación Presentación', en '").append(
                        this.getClass().getName()).append(
                        ".escribirDiario(HttpServletRequest, String)'. Error: ").append(e.toString()).toString());

            }

        }

    }

    /**
     * Applies an exception's own title and URL to the beans, but only when the exception has both
     * an origin and parameters. processNGException sets the origin to this servlet, so for NG
     * exceptions the parameters decide. This runs after processException or processNGException, so
     * it overrides the title and the empty URL they store.
     */
    private void excepcionGestionada(BbvaException aBbvaExc, Hashtable aBeanData, Hashtable aBeanURLs) {

        if (aBbvaExc.getOrigen() != null && aBbvaExc.getParametros() != null) {

            if (aBbvaExc.getParametroTitulo() != null && aBbvaExc.getParametroTitulo() != "") {
                aBeanData.put("titulo", aBbvaExc.getParametroTitulo());
            }

            if (aBbvaExc.getParametroUrl() != null && aBbvaExc.getParametroUrl() != "") {
                aBeanURLs.put("url", aBbvaExc.getParametroUrl());
            }
        }
    }

    /**
     * Runs one request from start to finish. It reads the retry pause, checks the preload
     * signature, takes the session lock and reads the process and operation names. It then either
     * replays the last stored response for a repeated numOPRequest, or marks the session busy,
     * instantiates and executes the process, and collects its JSP and beans. Both branches clear
     * the busy flag, resolve the language variant of the JSP, and then write an AJAX or plain-text
     * body or forward to the JSP. The finally block stores the context back in the session and
     * releases the lock.
     */
    protected void executeOperationForHTMLClient(HttpServletRequest req, HttpServletResponse res) {

        String operacionNombre = null;

        String jspFile = null;

        String procesoNombre = null;

        String accion = null;

        OperacionPresentacion operacion = null;

        Context currentContextForSession = null;

        Proceso proceso = null;

        Hashtable aBeanData = null;

        Hashtable aBeanURL = null;

        long numOPSesion = 0;

        Long numOPRequest = null;

        String numOPRequestText = null;

        boolean tratamientoOperacionesRepetidas = true;

        String sesionId = null;

        // Start time for the elapsed seconds shown in the final trace.
        long inicio = System.currentTimeMillis();

        long fin = 0;

        // True from the moment the process starts until the session context is detached again.
        // gestionarExcepcion receives it, so the error path detaches the context only when the
        // normal path has not.
        boolean desencadenarContexto = false;

        // True only when this request took the session lock. It controls resetting PR_en_ejecucion
        // in the catch, and storing the context and unlocking in finally. Requests carrying
        // procesoGUC never take the lock, so for them it stays false.
        boolean procesarPeticion = false;

        String idSesion = null;

        long tpoReintentos = 1000;

        // One buffer per request collects the session and process data that the error diary and
        // the error page read. informarBufferErrores fills it, and the process's buffers are
        // appended to it.
        BufferError aBufferError = new BufferError();

        aBufferError.reset();

        // The flag is an instance field, so it is cleared for every request before any JSP name is
        // built.
        jspLitIdioma = false;

        try {

            // Any failure here, including a missing key or a non-numeric value, keeps the 1000 ms
            // default.
            tpoReintentos = Long.parseLong((String)Settings
                    .getSettings().getValueAt(TPO_REINTENTOS_ACCESO_SESION));
        } catch (Throwable e) {
        }

        try {

            // isPeticionPrecarga returns false here, so preloading happens only in subclasses that
            // override it. A preload request whose URL fails validarFirmaURL is refused with
            // ARQ1500120 and code 0106.
            boolean isPrecarga = isPeticionPrecarga(req);

            if (isPrecarga == true && !validarFirmaURL(req)) {
                BbvaARQException aBbvaExc = new BbvaARQException("ARQ1500120", "00", "00");
                aBbvaExc.setCodigo("0106");
                throw aBbvaExc;
            }

            // processPost has already checked that the session exists and holds the context.
            idSesion = req.getSession().getId();

            
            // UtilPersistencia.bloquearSesion reports whether this request got the session. If it
            // did not, the IllegalStateException goes to gestionarExcepcion, which recognizes it
            // and leaves the context chained. Requests with a procesoGUC parameter skip the lock.
            if(getParametro(req, "procesoGUC") == null)
            {
	            procesarPeticion = UtilPersistencia.bloquearSesion(idSesion, getServletContext());
	
	            if(procesarPeticion != true)
	            {
	                throw new IllegalStateException("Petición en curso");
	            }
            }

            // Throws NullPointerException when the session has no "contexto" attribute.
            currentContextForSession = getCurrentContextForSession(req);

            // The parameter names come from the getQSName hooks: "proceso", "operacion" and
            // "accion" by default. A missing process or operation ends with code 0106.
            procesoNombre = getParametro(req, getQSNameProcess());

            if (procesoNombre == null) {

                BbvaARQException aBbvaExc = new BbvaARQException("ARQ1500115", "00", "00");
                aBbvaExc.setCodigo("0106");
                throw aBbvaExc;

            }

            operacionNombre = getParametro(req, getQSNameOperation());

            if (operacionNombre == null) {

                BbvaARQException aBbvaExc = new BbvaARQException("ARQ1500120", "00", "00");
                aBbvaExc.setCodigo("0106");
                throw aBbvaExc;

            }

            // The body is skipped only for a request that has procesoGUC, names process
            // pr_guc_mensaje and finds that process's context already under the session. Such a
            // request falls through to the trace after this block and writes nothing. buscarCtxPr
            // runs only when the first two tests are false.
            if(getParametro(req, "procesoGUC") == null || !procesoNombre.equals("pr_guc_mensaje") || buscarCtxPr(currentContextForSession, procesoNombre) == null)
            {

	            accion = getParametro(req, getQSNameAction());
	
	            try {
	
	                // Copies the root's prefijoDefault into the session as prefijoReuters on every
	                // executed request; a missing value is ignored.
	                String prefijoDefault = (String) Context.getRoot().getValueAt("prefijoDefault");
	                currentContextForSession.setValueAt("prefijoReuters", prefijoDefault);
	
	            } catch (Exception e) {
	            }
	
	
	            try {
	                // numOPSesion is the session's count of executed operations, stored as text.
	                // Without it, repeat detection and counting are switched off for this request.
	                numOPSesion = Long.parseLong((String) currentContextForSession.getValueAt("numOPSesion"));
	            } catch (DSEException de) {
	                tratamientoOperacionesRepetidas = false;
	            }
	
	            // A non-numeric numOPRequest throws NumberFormatException, and the request ends on
	            // the error page.
	            if ((numOPRequestText = getParametro(req, "numOPRequest")) != null) {
	                numOPRequest = Long.valueOf(numOPRequestText);
	            }
	
	            // Petición repetida: se espera a la ejecución en curso y se devuelve la última respuesta
	            if (numOPRequest != null && numOPRequest <= numOPSesion && tratamientoOperacionesRepetidas == true) {
	
	
	
	                // Example: with numOPSesion "5", numOPRequest 5 or lower is a repeat and waits
	                // here, while 6 runs and raises the counter to "6". The loop sleeps
	                // tpoReintentos milliseconds between checks, ignores interrupts and keeps
	                // waiting for as long as PR_en_ejecucion stays "1".
	                while (currentContextForSession.getValueAt("PR_en_ejecucion").equals("1")) {
	
	                    try {
	                        Thread.sleep(tpoReintentos);
	                    } catch (java.lang.InterruptedException ie) {
	                    }
	
	                }
	
	                // The JSP name is rebuilt the way getJspFileProceso builds it: the stored base
	                // name, then s_IdentPortal if present, then s_lit_idioma when ActiveLanguages
	                // reports multi-language.
	                jspFile = (String) currentContextForSession.getValueAt("UltimoJspFile");
	
	                try {
	
	                    if (currentContextForSession.getValueAt("s_IdentPortal") != null) {
	
	                        jspFile += (String) currentContextForSession.getValueAt("s_IdentPortal");
	
	                    }
	
	                } catch (Throwable e) {
	                }
	
	                if (ActiveLanguages.isMultiLanguage()
	                        && (currentContextForSession.getValueAt("s_lit_idioma")) != null) {
	
	                    jspLitIdioma = true;
	                    jspFile += currentContextForSession.getValueAt("s_lit_idioma");
	
	                }
	
	                // The bean stored by actualizarDatosProceso or gestionarExcepcion is served
	                // again, after the postExecute hook and with the current language added.
	                aBeanData = (Hashtable) currentContextForSession.getValueAt("UltimaJspData");
	
	                try {
	                    postExecute();
	
	                } catch (Exception aExc) {
	
	                    Trace.trace(nombreClase, 8, "", new StringBuffer(String.valueOf(this
	                            .getClass().getName())).append(".postExecute() :: Error: ").append(aExc.toString())
	                            .toString());
	
	                    throw aExc;
	
	                }
	
	                try {
	                    // Without s_lit_idioma in the session, the repeat ends with ARQ0405005.
	                    appendLanguageToDataBean(aBeanData, (String) currentContextForSession.getValueAt("s_lit_idioma"));
	                } catch (DSEObjectNotFoundException aDSEObj) {
	                    Trace.trace(nombreClase, 8, "", aDSEObj.toString());
	
	                    BbvaARQException aBbvaARQ = BbvaARQException.tipificarExcepcion("ARQ0405005", aDSEObj);
	                    aBbvaARQ.setMsgParameter("DATA", "'s_lit_idioma' en el contexto");
	                    throw aBbvaARQ;
	                }
	
	                req.setAttribute("datos", aBeanData);
	
	                aBeanURL = (Hashtable) currentContextForSession.getValueAt("UltimaJspUrl");
	                req.setAttribute("urls", aBeanURL);
	
	                // sesionId is assigned only in the executing branch, so this trace line starts
	                // with "null".
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Repetición no ejecutada de Proceso: '").append(procesoNombre).append(
	                                "' :: Operación: '").append(operacionNombre).append("' :: Acción: '").append(
	                                accion).append("'.").toString());
	
	            } else {
	
	
	                // Marks the session busy before anything runs, so repeats of this request wait
	                // in the loop above. It goes back to "0" once the page name is known, or in
	                // the catch when this request holds the lock.
	                currentContextForSession.setValueAt("PR_en_ejecucion", "1");
	
	                if (tratamientoOperacionesRepetidas) {
	
	                    // The local copy is raised too, because the numOPRequest stored below is
	                    // derived from it.
	                    currentContextForSession.setValueAt("numOPSesion", Long.toString(numOPSesion + 1));
	                    numOPSesion++;
	
	                }
	
	                // Start record with type "0"; the result record further down uses "1".
	                setTipoLog("0");
	                escribirDiario(operacionNombre, procesoNombre, accion, req, "0");
	
	                sesionId = req.getSession().getId();
	
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Inicio del Proceso: '").append(procesoNombre).append("' :: Operación: '").append(
	                                operacionNombre).append("' :: Acción: '").append(accion).append("'.").toString());
	
	                // From here on, a failure must detach the session context in
	                // gestionarExcepcion.
	                desencadenarContexto = true;
	
	                Trace.trace(nombreClase, 2, "", "Informando BufferErrores.");
	
	                // Fills slots 1 to 9 and 15 from the session context as far as it has the
	                // values, including the execution ordinal in slot 2. Slots 10 and 20 then
	                // receive the names.
	                informarBufferErrores(currentContextForSession, aBufferError);
	
	                aBufferError.setValue(10, procesoNombre);
	                aBufferError.setValue(20, operacionNombre);
	
	                // Chains the session to the root and the process under the session, and checks
	                // permission and action. It throws rather than returning when the operation
	                // cannot run.
	                proceso = instanciarProceso(req, procesoNombre, operacionNombre, accion);
	
	                // A preload request runs the doPrecarga hook and copies datosAPP into the
	                // session. Every process context gets isPrecarga as "true" or "false", and the
	                // field is created when it does not exist yet.
	                if (isPrecarga == true) {
	                    doPrecarga(req, res);
	                    parametrosToSesion(currentContextForSession);
	
	                    try {
	
	                        DataField df = (DataField) proceso.getContext().getElementAt("isPrecarga");
	                        df.setValue("true");
	
	                    } catch (DSEObjectNotFoundException dseOnfe) {
	
	                        DataField df = new DataField();
	                        df.setName("isPrecarga");
	                        df.setValue("true");
	                        proceso.getContext().addElement(df);
	                    }
	
	                } else {
	
	                    try {
	
	                        DataField df = (DataField) proceso.getContext().getElementAt("isPrecarga");
	                        df.setValue("false");
	
	                    } catch (DSEObjectNotFoundException dseOnfe) {
	
	                        DataField df = new DataField();
	                        df.setName("isPrecarga");
	                        df.setValue("false");
	                        proceso.getContext().addElement(df);
	                    }
	                }
	
	                // The operation the process reports as invoked after instanciarOPConControl.
	                operacion = proceso.getOperacionInvocada();
	
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Instanciado el Proceso: '").append(procesoNombre).append("' :: Operación: '")
	                        .append(operacionNombre).append("'.").toString());
	
	
	                // Request parameters are unformatted into the operation's context before
	                // validate sees them.
	                parameters2Context(req, res, operacion, accion);
	
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Procesada la request para el Proceso: '").append(procesoNombre).append(
	                                "' :: Operación: '").append(operacionNombre).append("'.").toString());
	
	                try {
	                    // validate is an empty hook here. An exception from an override is traced
	                    // and rethrown before the process runs.
	                    validate(req, operacion);
	
	                } catch (Exception aExc) {
	
	                    Trace.trace(nombreClase, 8, "", new StringBuffer("Error al ejecutar: '")
	                            .append(this.getClass().getName()).append(".validate(").append(operacionNombre).append(
	                                    ", ").append(procesoNombre).append(", ").append(accion).append(", ").append(
	                                    operacion).append(")'. Error: ").append(aExc).toString());
	
	                    throw aExc;
	
	                }
	
	                // Stores the raised counter plus one; with the counter now "6", this writes
	                // "7".
	                if (tratamientoOperacionesRepetidas == true) {
	
	                    currentContextForSession.setValueAt("numOPRequest", Long.toString(numOPSesion + 1));
	
	                }
	
	                // The process's buffers are appended after execution, so the error page and
	                // the diary see what it gathered.
	                proceso.executeMainOperation(operacion, accion);
	                aBufferError.append(proceso.getBufferErrorTotal());
	
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Ejecutado el Proceso: '").append(procesoNombre).append("' :: Operación: '").append(
	                                operacionNombre).append("' :: Acción: '").append(accion).append("'.").toString());
	
	                // With AplicacionColombia set to "yes", the process can ask for its own error
	                // screen. If its context has ApliError "si", the page becomes its "forward"
	                // value and both beans are built from scratch. A missing setting or any
	                // failure in this block falls back to the plain path in the catch below.
	                boolean colombiaError = false;
	                try {
	
	                    String colombiaApp = (String) Settings.getSettings().getValueAt("AplicacionColombia");
	                    if (colombiaApp.equalsIgnoreCase("yes")) {
	
	                        String url = req.getQueryString();
	                        if (proceso.getContext().getValueAt("ApliError").equals("si")) {
	
	                            // ApliError is cleared, and formato is set to "NO", the value
	                            // parameters2Context checks before unformatting.
	                            proceso.getContext().setValueAt("ApliError", "NO");
	                            proceso.getContext().setValueAt("formato", "NO");
	
	                            String usuario = (String) proceso.getContext().getValueAt("s_cod_nomconta");
	                            String empresa = (String) proceso.getContext().getValueAt("s_cod_nomempre");
	
	                            jspFile = (String) proceso.getContext().getValueAt("forward");
	                            // The URL sent to the page is this servlet's name followed by the
	                            // query text the process stored under "url".
	                            url = "OperacionCBTFServlet?" + (String) proceso.getContext().getValueAt("url");
	
	                            aBeanURL = new Hashtable();
	                            aBeanURL.put("usuario", usuario);
	                            aBeanURL.put("url", url);
	                            aBeanURL.put("empresa", empresa);
	                            aBeanURL.put("mensaje", proceso.getContext().getValueAt("mensaje"));
	
	                            aBeanData = new Hashtable();
	                            Enumeration paramNames = req.getParameterNames();
	                            while (paramNames.hasMoreElements()) {
	
	                                String paramName = (String) paramNames.nextElement();
	                                // Only the first value of each parameter is copied. Names
	                                // equal to ClaveOperacion or containing "assword", "Conf" or
	                                // "NIP" are left out. The test is case-sensitive, so
	                                // "Password" and "NIPConfirm" are skipped while "confirmar" is
	                                // copied.
	                                if (!(paramName.equals("ClaveOperacion") || (paramName.indexOf("assword") != -1)
	                                        || (paramName.indexOf("Conf") != -1) || (paramName.indexOf("NIP") != -1))) {
	                                    String[] paramValues = req.getParameterValues(paramName);
	                                    String paramvalue = paramValues[0];
	                                    aBeanData.put(paramName, paramvalue);
	                                }
	                            }
	                            // colombiaError skips postExecute, the language and session
	                            // attributes and the "datos" request attribute; only "urls" is set
	                            // for this page.
	                            colombiaError = true;
	                        } else {
	
	                            // On the normal path, the query string of this request is stored
	                            // in the process context as "url".
	                            proceso.getContext().setValueAt("url", url);
	
	                            jspFile = getJspFileProceso(proceso);
	
	                            Trace.trace(nombreClase, 32, "", new StringBuffer(String
	                                    .valueOf(sesionId)).append(" Obtenida la JSP para el Proceso: '").append(
	                                    procesoNombre).append("' :: Operación: '").append(operacionNombre).append(
	                                    "' :: Acción: '").append(accion).append("' :: JSP: '").append(jspFile).append("'.")
	                                    .toString());
	
	                            // The process's jspData bean also receives the filtered request
	                            // parameters, so the page can show what was posted.
	                            aBeanData = (Hashtable) proceso.getContext().getValueAt("PrComun.jspData");
	
	                            Enumeration paramNames = req.getParameterNames();
	                            while (paramNames.hasMoreElements()) {
	
	                                String paramName = (String) paramNames.nextElement();
	                                if (!(paramName.equals("ClaveOperacion") || (paramName.indexOf("assword") != -1)
	                                        || (paramName.indexOf("Conf") != -1) || (paramName.indexOf("NIP") != -1))) {
	                                    String[] paramValues = req.getParameterValues(paramName);
	                                    String paramvalue = paramValues[0];
	                                    aBeanData.put(paramName, paramvalue);
	                                }
	                            }
	                        }
	
	                    } else {
	                        jspFile = getJspFileProceso(proceso);
	
	                        Trace.trace(nombreClase, 32, "", new StringBuffer(String
	                                .valueOf(sesionId)).append(" Obtenida la JSP para el Proceso: '").append(
	                                procesoNombre).append("' :: Operación: '").append(operacionNombre).append(
	                                "' :: Acción: '").append(accion).append("' :: JSP: '").append(jspFile).append("'.")
	                                .toString());
	
	                        aBeanData = (Hashtable) proceso.getContext().getValueAt("PrComun.jspData");
	
	                    }
	
	                } catch (Throwable thr) {
	                    // Any failure above, such as a missing AplicacionColombia or ApliError,
	                    // lands here and takes the plain path: the process's JSP and jspData bean,
	                    // without request parameters.
	                    jspFile = getJspFileProceso(proceso);
	
	                    Trace.trace(nombreClase, 32, "", new StringBuffer(String
	                            .valueOf(sesionId)).append(" Obtenida la JSP para el Proceso: '").append(procesoNombre)
	                            .append("' :: Operación: '").append(operacionNombre).append("' :: Acción: '").append(
	                                    accion).append("' :: JSP: '").append(jspFile).append("'.").toString());
	
	                    aBeanData = (Hashtable) proceso.getContext().getValueAt("PrComun.jspData");
	
	                }
	
	                // postExecute is a hook and empty here; its exceptions are traced and
	                // rethrown.
	                if (!colombiaError) {
	                    try {
	                        postExecute();
	
	                    } catch (Exception aExc) {
	
	                        Trace.trace(nombreClase, 8, "", new StringBuffer(String
	                                .valueOf(this.getClass().getName())).append(".postExecute() :: Error: ").append(
	                                aExc.toString()).toString());
	
	                        throw aExc;
	
	                    }
	
	                    // doPostPrecarga is an empty hook called only for preload requests.
	                    if (isPrecarga == true) {
	                        doPostPrecarga(req, res, proceso);
	                    }
	
	                    try {
	                        appendLanguageToDataBean(aBeanData, (String) currentContextForSession
	                                .getValueAt("s_lit_idioma"));
	                    } catch (DSEObjectNotFoundException aDSEObj) {
	                        Trace.trace(nombreClase, 8, "", aDSEObj.toString());
	
	                        BbvaARQException aBbvaARQ = BbvaARQException.tipificarExcepcion("ARQ0405005", aDSEObj);
	                        aBbvaARQ.setMsgParameter("DATA", "'s_lit_idioma' en el contexto");
	                        throw aBbvaARQ;
	                    }
	
	                    // These session values are optional for the page. Each missing or null one
	                    // is traced, and the bean simply lacks it.
	                    try {
	                        aBeanData.put("s_Colectivo", (String) currentContextForSession.getValueAt("s_Colectivo"));
	                    } catch (Exception ex) {
	                        Trace.trace(nombreClase, 8, "",
	                                new StringBuffer(
	                                        "Error al incluir el atributo 's_Colectivo' al bean de datos. Error: ")
	                                        .append(ex.toString()).toString());
	                    }
	                    try {
	                        aBeanData.put("s_versionApl", (String) currentContextForSession.getValueAt("s_versionApl"));
	                    } catch (Exception ex) {
	                        Trace
	                                .trace(nombreClase, 8, "", new StringBuffer(
	                                        "Error al incluir el atributo 's_versionApl' al bean de datos. Error: ")
	                                        .append(ex.toString()).toString());
	                    }
	
	                    try {
	                        aBeanData.put("s_lit_idioma2", (String) currentContextForSession.getValueAt("s_lit_idioma2"));
	                    } catch (Exception ex) {
	                        Trace
	                                .trace(nombreClase, 8, "", new StringBuffer(
	                                        "Error al incluir el atributo 's_lit_idioma2' al bean de datos. Error: ")
	                                        .append(ex.toString()).toString());
	                    }
	
	                    try {
	                        aBeanData.put("s_tipo_firma", (String) currentContextForSession.getValueAt("s_tipo_firma"));
	                    } catch (Exception ex) {
	                        Trace.trace(nombreClase, 8, "",
	                                new StringBuffer(
	                                        "Error al incluir el atributo 's_tipo_firma' al bean de datos. Error: ")
	                                        .append(ex.toString()).toString());
	                    }
	
	                    req.setAttribute("datos", aBeanData);
	
	                    // The URL bean comes from the process; the error screen path keeps the one
	                    // it built.
	                    aBeanURL = proceso.getUrlData();
	                }
	
	                req.setAttribute("urls", aBeanURL);
	
	                Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                        .append(" Actualizados datos y url para el Proceso: '").append(procesoNombre).append(
	                                "' :: Operación: '").append(operacionNombre).append("'.").toString());
	
	
	                // Result record with type "1".
	                setTipoLog("1");
	                escribirDiario(proceso, operacion, accion, req, "1");
	
	                // The session records what it last showed while the process context is still
	                // its current child. Processes that do not keep their context are removed from
	                // the hierarchy afterwards.
	                actualizarDatosProceso(req, true);
	
	                // The operation to execute is cleared before the process is kept or pruned.
	                proceso.setOperacionAEjecutar(null);
	
	                // A process that keeps its context stays as a child of the session. On the
	                // next request, instanciarProceso finds it through buscarCtxPr and reuses its
	                // data.
	                if (!proceso.isGuardarContexto()) {
	                    proceso.prune();
	                }
	
	                // Detaches the session from the root. The flag is cleared so that
	                // gestionarExcepcion does not try again if something later fails.
	                desencadenarContexto(req);
	                desencadenarContexto = false;
	
	            }

	            // Both the repeat branch and the executed branch reach this point.
	            fin = System.currentTimeMillis();

	            Trace.trace(nombreClase, 32, "", new StringBuffer(String.valueOf(sesionId))
	                    .append(" Fin Proceso: '").append(procesoNombre).append("' :: Operación: '").append(
	                            operacionNombre).append("' :: Acción: '").append(accion).append("'. Han pasado ").append(
	                            (((double) fin - (double) inicio) / 1000)).append(" segundos.").toString());

	            currentContextForSession.setValueAt("PR_en_ejecucion", "0");


	            // May swap the page for its default-language variant; errors are rethrown to the
	            // catch below.
	            jspFile = tratarJspMultiidioma(jspFile, currentContextForSession);

	            // Example: with JSP path "/jsp/" and page "saldos", the forward goes to
	            // "/jsp/saldos.jsp"; a page starting with "PDFServlet" goes to "/jsp/PDFServlet".
	            String fwPage = new StringBuffer(String.valueOf(forwardPagePath(req))).append(procesaJspFileName(jspFile))
	                    .toString();

	            Trace.trace(nombreClase, 32, "", new StringBuffer("Forwarding page: '").append(
	                    fwPage).append("'.").toString());

	            // The special pages are tested on the lowercased name in this order, and the first
	            // match wins. "abadajax" writes an XML body, "sucesoabad" returns without writing,
	            // and "mensajeguc" writes plain text; anything else is forwarded. The busy flag is
	            // already cleared, and finally still runs after these returns.
	            if (jspFile.toLowerCase().indexOf("abadajax") != -1) {

	                Trace.trace(nombreClase, 32, "Procesando peticion AJAX nativa ABaD");

	                String respuestaAjax = null;
	                AjaxResponse ajaxparser = new AjaxResponse();

	                // A repeat runs no operation, so the OM name comes from the requested OP's
	                // definition, the first refOM as preExecute takes it.
	                if (operacion == null) {
	                    operacion = (OperacionPresentacion) DSEOperation.readObject(operacionNombre);
	                    operacion.preExecute();
	                }

	                // "-data.salida" itself contains no "kColl", so the test really asks whether
	                // the OM name contains "kColl". Example: OM "omSaldos" reads bean entry
	                // "omSaldos-data", while OM "omkCollSaldos" reads KeyedCollection
	                // "omkCollSaldos-data.salida" from the current context.
	                if (new StringBuffer(String.valueOf(operacion.getNombreOM())).append("-data.salida").toString().indexOf(
	                        "kColl") == -1) {

	                    respuestaAjax = ajaxparser.createResponse((Hashtable) aBeanData.get(new StringBuffer(String
	                            .valueOf(operacion.getNombreOM())).append("-data").toString()));

	                } else {

	                    KeyedCollection kC = (KeyedCollection) currentContextForSession.getCurrentContext().getElementAt(
	                            new StringBuffer(String.valueOf(operacion.getNombreOM())).append("-data.salida").toString());
	                    respuestaAjax = ajaxparser.createResponse(kC);

	                }

	                // The XML body is declared as UTF-8.
	                res.setContentType("text/xml;charset=UTF-8");
	                res.getWriter().write(respuestaAjax);
	                return;

	            }

	            else if (jspFile.toLowerCase().indexOf("sucesoabad") != -1) {

	                return;

	            } else if (jspFile.toLowerCase().indexOf("mensajeguc") != -1) {

	                // A missing respuestaMensajeGuc entry gives an empty body; the text is
	                // declared as ISO-8859-1.
	                Object o = aBeanData.get("respuestaMensajeGuc");
	                String rmg = "";
	                if (o != null) {
	                    rmg = (String) o;
	                }
	                res.setContentType("text/plain;charset=ISO-8859-1");
	                res.getWriter().write(rmg);
	                return;
	            }

	            getServletContext().getRequestDispatcher(fwPage).forward(req, res);
	            return;
            }

            // Reached only when the message-process check above skipped the block; this method
            // writes nothing to the response.
            Trace.trace(nombreClase, 32, "", "GUC - El proceso ya se está ejecutando. Se aborta la nueva ejecución.");

        } catch (Exception ex) {

            // The failure record goes to the diary first, and then gestionarExcepcion renders the
            // error page. Only after that is the busy flag cleared, and only when this request
            // holds the lock.
            setTipoLog("1");
            escribirDiario(operacionNombre, procesoNombre, accion, req, ex);
            gestionarExcepcion(ex, proceso, req, res, desencadenarContexto, aBufferError);

            if (procesarPeticion) {

                try {
                    currentContextForSession.setValueAt("PR_en_ejecucion", "0");
                } catch (DSEInvalidArgumentException de) {

                    Trace.trace(
                            nombreClase,
                            64,
                            "",
                            new StringBuffer(String.valueOf(this.getClass().getName()))
                                    .append(
                                            ".executeOperationForHTMLClient(): Error al modificar el dato de configuracion 'PR_en_ejecucion'. Error: ")
                                    .append(de.toString()).toString());

                } catch (DSEObjectNotFoundException de) {

                    Trace.trace(
                            nombreClase,
                            64,
                            "",
                            new StringBuffer(String.valueOf(this.getClass().getName()))
                                    .append(
                                            ".executeOperationForHTMLClient(): Error al modificar el dato de configuracion 'PR_en_ejecucion'. Error: ")
                                    .append(de.toString()).toString());

                }

            }

        } finally {

            // Runs after every outcome, including the early returns for AJAX and plain-text
            // responses.
            setTipoLog("1");

            if (procesarPeticion) {


                // The context is wrapped again and stored under "contexto", where
                // getCurrentContextForSession reads it on the next request. It is stored before
                // the lock is released.
                req.getSession().setAttribute("contexto", new ObjetoSerializable(currentContextForSession));

                try {

                    // A failed unlock is traced but not rethrown.
                    UtilPersistencia.desbloquearSesion(idSesion, getServletContext());

                } catch (Throwable thExc) {

                    Trace.trace(nombreClase, 8, "", new StringBuffer(String.valueOf(this.getClass()
                            .getName()))
                            .append(
                                    "(executeOperationForHTMLClient): Error al actualizar el estado de la petición en curso. Error: ")
                            .append(thExc.toString()).toString());

                }

            }

        }

    }

    /**
     * Preload hooks, empty here. They are reached only when isPeticionPrecarga is overridden to
     * return true.
     */
    protected void doPrecarga(HttpServletRequest req, HttpServletResponse res) {
    }

    protected void doPostPrecarga(HttpServletRequest req, HttpServletResponse res, Proceso proceso) {
    }

    protected boolean isPeticionPrecarga(HttpServletRequest req) {
        return false;
    }

    /**
     * Forwards to the error JSP with the error bean as "datos" and the URL bean as "urls". The
     * name is the JSP path, then HTMLClient.errorPage, then the language literal when
     * multi-language and multi-language errors are both active, then ".jsp". With path "/jsp/",
     * page "error" and language "en", that gives "/jsp/erroren.jsp". If the forward fails, a
     * minimal HTML page shows the bean's "msg" entry.
     */
    protected void formatErrorResponse(Hashtable tabla, Hashtable url, HttpServletRequest req, HttpServletResponse res,
            String s_lit_idiom) {

        String jspFile = null;

        try {

            String baseFilenameErrorJsp = (String) Settings.getSettings().getValueAt("HTMLClient.errorPage");

            if (ActiveLanguages.isMultiLanguage() && ActiveLanguages.isMultiLanguageError()) {

                if (s_lit_idiom != null) {

                    jspFile = new StringBuffer(String.valueOf(getJSPFilePath())).append(baseFilenameErrorJsp).append(
                            s_lit_idiom).append(".jsp").toString();

                }

            } else {

                jspFile = new StringBuffer(String.valueOf(getJSPFilePath())).append(baseFilenameErrorJsp).append(
                        ".jsp").toString();

            }

            req.setAttribute("datos", tabla);
            req.setAttribute("urls", url);

            getServletContext().getRequestDispatcher(jspFile).forward(req, res);
            return;

        } catch (Exception exc) {

            Trace.trace(nombreClase, 8, new StringBuffer(String.valueOf(this.getClass().getName()))
                    .append(".formatErrorResponse: ").append(exc).toString());

            ServletOutputStream out = null;

            try {

                res.setContentType("text/html");
                out = res.getOutputStream();

                out.println("<HEAD><H1><B>Error</B></H1><HR></HEAD>");
                out.println("<BODY bgcolor=\"lightgray\">");
                out.println(new StringBuffer("<FONT color=#FF0000>").append((String) tabla.get("msg")).append(
                        "</FONT><BR><HR>").toString());
                out.println("</BODY></HTML>");

            } catch (Exception exc1) {

                Trace.trace(nombreClase, 8, new StringBuffer(String.valueOf(this.getClass().getName()))
                        .append(".formatErrorResponse: ").append(exc1).toString());

            }

            return;

        }

    }

    /**
     * Simpler error page used by processPost. The message goes in the "error" request attribute,
     * and the JSP name has no language literal. If the forward fails, the message is written into
     * a minimal HTML page.
     */
    public void formatErrorResponse(String msg, HttpServletRequest req, HttpServletResponse res) {

        ServletOutputStream out = null;
        String jspFile = null;

        try {

            jspFile = new StringBuffer(String.valueOf(this.getJSPFilePath())).append(
                    (String) Settings.getSettings().getValueAt("HTMLClient.errorPage")).append(".jsp").toString();

            req.setAttribute("error", msg);
            getServletContext().getRequestDispatcher(jspFile).forward(req, res);
            return;

        } catch (Exception exc) {

            Trace.trace(8, new StringBuffer(String.valueOf(this.getClass().getName())).append(".formatErrorResponse: ")
                    .append(exc).toString());

            try {

                res.setContentType("text/html");
                out = res.getOutputStream();

                out.println("<HEAD><H1><B>Error</B></H1><HR></HEAD>");
                out.println("<BODY bgcolor=\"lightgray\">");
                out.println(new StringBuffer("<FONT color=#FF0000>").append(msg).append("</FONT><BR><HR>").toString());
                out.println("</BODY></HTML>");

            } catch (Exception exc1) {

                Trace.trace(8, new StringBuffer(String.valueOf(this.getClass().getName())).append(
                        ".formatErrorResponse: ").append(exc1).toString());

            }

            return;

        }

    }

    /**
     * Hook returning the JSP path; the forward target is this value followed by the result of
     * procesaJspFileName.
     */
    protected String forwardPagePath(HttpServletRequest aReq) throws Exception {

        return getJSPFilePath();

    }

    /**
     * Turns a failed request into the error page. In order, it runs the previousManageError hook,
     * completes the buffer, loads default bean values, writes the error diary and maps the
     * exception onto the beans. It then stores the beans as the last response for repeats, prunes
     * the process if the exception says so, detaches the session context when asked, and forwards
     * with the session's language.
     */
    protected void gestionarExcepcion(Exception e, Proceso pr, HttpServletRequest req, HttpServletResponse res,
            boolean desencadenarContexto, BufferError aBufferError) {

        boolean desencadenar = desencadenarContexto;
        boolean mantenerPr = true;

        BbvaException bEx = null;

        Context ctx = null, sesionCtx = null, prCtx = null;
        Hashtable aBeanData = null, aBeanURLs = null;

        try {

            // previousManageError may replace the exception; if it throws, the original exception
            // is kept.
            e = previousManageError(e, req);

        } catch (Exception aExc) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer("Error producido al tratar previamente el error en '").append(
                            this.getClass().getName()).append(".previousManageError()'. Error: ").append(
                            aExc.toString()).toString());

        }

        // With a process, the buffer is refilled from its context's parent, the session context,
        // and the process's buffers are appended. Without one, it is filled from the session
        // context. Each fill stamps a new execution ordinal in slot 2.
        if (pr != null) {

            ctx = pr.getContext();

            try {

                informarBufferErrores(ctx.getParent(), aBufferError);
                aBufferError.append(pr.getBufferErrorTotal());

            } catch (Exception aExc) {
                Trace.trace(nombreClase, 32,
                        "NGE",
                        new StringBuffer("Error al anexar buffer de error en Operación" +
                                "CBTFServlet.gestionarExcepcion(): ").append(
                                aExc.toString()).toString());
            }

        } else {

            try {

                ctx = getCurrentContextForSession(req);

                informarBufferErrores(ctx, aBufferError);

            } catch (Exception ex) {

                Trace.trace(
                        nombreClase,
                        64,
                        "NGE",
                        new StringBuffer(
                                "Error al obtener el contexto para la página de error. Error: ").append(
                                ex.toString()).toString());

            }

        }

        // Both beans start empty here and are built from scratch.
        if (aBeanData == null) {
            aBeanData = new Hashtable();
        }

        if (aBeanURLs == null) {
            aBeanURLs = new Hashtable();
        }
        // Defaults come from ctx, which is the process context when there is a process and the
        // session context otherwise.
        loadDefaultValues(pr, ctx, req, aBeanData, aBeanURLs);

        escribirDiario(req, e, aBufferError);

        // NG exceptions take data from the buffer and from WrapperManageException, while other
        // exceptions of the base type take it only from the exception itself. Anything else keeps
        // the defaults.
        if (e instanceof BbvaNGException) {

            BbvaNGException aExc = (BbvaNGException) e;

            processNGException(aExc, aBeanData, aBeanURLs, aBufferError);

            excepcionGestionada(aExc, aBeanData, aBeanURLs);
            // mantenerPr decides below whether the process context is pruned; for other exception
            // types it stays true.
            mantenerPr = aExc.isMantenerProceso();

            try {

                // With AplicacionColombia "yes" and a title of "ERROR", the URL bean comes from
                // the process and the data bean gets extra entries for some named processes. Any
                // failure here, including a missing process, is swallowed.
                String colombiaApp = (String) Settings.getSettings().getValueAt("AplicacionColombia");
                if (colombiaApp.equalsIgnoreCase("yes") && aExc.getParametroTitulo().equals("ERROR")) {

                    String jspfile = null;
                    aBeanURLs = pr.getUrlData();

                    jspfile = pr.getJsp().trim();
                    aExc.setParametroUrl(jspfile);

                    String empresa = null;
                    String fondo = null;
                    String estado = null;
                    String opcionS = null;
                    String mostrarBoton = null;

                    try {

                        empresa = (String) pr.getContext().getValueAt("s_cod_nomempre");
                        estado = (String) pr.getContext().getValueAt("s_IdEstCliente");

                        if (pr.getCtxNombre().equals("traspasosbbvafam_pr")) {

                            fondo = (String) pr.getContext().getValueAt("TipoDeFondo");

                        }

                        if (pr.getCtxNombre().equals("pago_masivo_crear_planilla_pr")) {

                            mostrarBoton = "N";

                        }

                        if (pr.getCtxNombre().equals("simulador_cdts_pr")) {
                            opcionS = (String) pr.getContext().getValueAt("opcionS");
                        }

                    } catch (Exception ignored) {
                    }

                    if (mostrarBoton != null) {
                        aBeanData.put("mostrarBoton", mostrarBoton);
                    }

                    if (opcionS != null) {
                        aBeanData.put("opcionS", opcionS);
                    }

                    if (empresa != null) {
                        aBeanData.put("empresa", empresa);
                    }

                    if (fondo != null) {
                        aBeanData.put("tipoDeFondo", fondo);
                    }

                    if (estado != null) {
                        aBeanData.put("estado_usuario", estado);
                    }

                    aBeanData.put("mensaje", aExc.getMsg());

                }

            } catch (Throwable thr) {
            }

        } else if (e instanceof BbvaException) {

            BbvaException aExcI = (BbvaException) e;

            processException(aExcI, aBeanData, aBeanURLs);

            excepcionGestionada(aExcI, aBeanData, aBeanURLs);

            mantenerPr = aExcI.isMantenerProceso();


        } else if (e instanceof IllegalStateException) {

            // The lock was not taken, so the chained context belongs to the request in progress
            // and stays chained.
            Trace.trace(nombreClase, 32, "", "Hay otra petición en curso.");
            desencadenar = false;

        }

        try {

            sesionCtx = getCurrentContextForSession(req);
            prCtx = sesionCtx.getCurrentChild();

        } catch (Exception ex) {

            Trace.trace(
                    nombreClase,
                    64,
                    "",
                    new StringBuffer(
                            "Error al obtener el contexto para la página de error. Error: ").append(
                            ex.toString()).toString());

        }

        try {


            // With numOPRequest, the error page becomes the last response: a repeat of the same
            // number shows these beans again, with the page named by HTMLClient.errorPage. A
            // failure, such as sesionCtx still being null, is only traced.
            String numOpRequest = getParametro(req, "numOPRequest");

            if (numOpRequest != null) {

                sesionCtx.setValueAt("UltimaJspData", aBeanData);
                sesionCtx.setValueAt("UltimaJspUrl", aBeanURLs);
                sesionCtx.setValueAt("UltimoJspFile", (String) Settings.getSettings().getValueAt("HTMLClient.errorPage"));

            }

        } catch (Exception ex) {

            Trace.trace(nombreClase, 64, "", new StringBuffer(
                    "Error al actualizar los datos del proceso en la sesión. Error: ").append(ex.toString()).toString());

        }


        try {

            // The process context is removed from the hierarchy only when the exception says not
            // to keep it.
            if (!mantenerPr && pr != null) {
                pr.prune();
            }

        } catch (DSEException de) {

            Trace.trace(
                    nombreClase,
                    64,
                    "",
                    new StringBuffer(
                            "Error al eliminar de la jerarquía el contexto del proceso en ")
                            .append(this.getClass().getName()).append(".gestionarExcepcion(). Excepción: ").append(
                                    de.toString()).toString());

        }

        // Detach errors are traced, so the error page is still shown.
        if (desencadenar) {

            try {

                desencadenarContexto(req);

            } catch (BbvaException ex) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error al desencadenar el contexto. Excepción: ").append(ex.toString()).toString());

            }

        }

        // The language literal picks the error JSP variant; a missing value or session context
        // leaves it null.
        String s_lit_idiom = null;

        try {

            s_lit_idiom = (String) sesionCtx.getValueAt("s_lit_idioma");

        } catch (Exception ignored) {
        }

        formatErrorResponse(aBeanData, aBeanURLs, req, res, s_lit_idiom);

    }

    /**
     * The session keeps the context wrapped in an ObjetoSerializable under "contexto", and this
     * method unwraps it. Without the attribute, the call throws NullPointerException; an attribute
     * of another type throws ClassCastException.
     */
    protected Context getCurrentContextForSession(HttpServletRequest request) throws ServletException {

        HttpSession sesion = request.getSession();
        Object objetoContextoSerializable = sesion.getAttribute("contexto");

        return (Context) (((com.meltenix.ii.sf.base.ObjetoSerializable)
                objetoContextoSerializable).getObjeto());

    }

    /**
     * Last-resort page that processPost forwards to when everything else failed.
     */
    protected String getErrorPage() {
        return "/error.jsp";
    }

    /**
     * Builds the process's JSP name without extension: the trimmed base name, then s_IdentPortal
     * if the process context has it, then s_lit_idioma when HTMLClient.multiIdioma is "yes", which
     * also sets jspLitIdioma. Example: base " saldos ", portal "P1" and language "en" give
     * "saldosP1en". An empty base ends with ARQ1500100 and code 0107. Missing settings or values
     * only skip their suffix.
     */
    protected final String getJspFileProceso(Proceso pr) throws BbvaARQException {

        String jspPr = "";
        String jspFile = "";

        jspPr = pr.getJsp().trim();

        if (jspPr == null || jspPr.length() == 0) {

            BbvaARQException aBbvaExc = new BbvaARQException("ARQ1500100", "00", "00");
            aBbvaExc.setCodigo("0107");

            throw aBbvaExc;

        }

        try {

            if (pr.getContext().getValueAt("s_IdentPortal") != null) {
                jspPr += (String) pr.getContext().getValueAt("s_IdentPortal");
            }

        } catch (Throwable e) {
        }

        try {

            if ((((String) Settings.getSettings().getValueAt("HTMLClient.multiIdioma")).equals("yes"))
                    && (pr.getValueAt("s_lit_idioma")) != null) {

                jspLitIdioma = true;
                jspPr += pr.getValueAt("s_lit_idioma");

            }

        } catch (Exception e) {

        }

        return jspPr;

    }

    private long getOrdinalEjecucion() {

        return ordinalEjecucion;

    }

    /**
     * Returns the first value of the request parameter and falls back to parsing the query string.
     * Any failure is traced and gives null.
     */
    protected String getParametro(HttpServletRequest req, String par) {

        String[] params = null;
        String param = null;

        try {

            params = req.getParameterValues(par);

            if (params != null && params.length != 0) {
                return params[0];
            } else {

                param = getQueryStringParameter(req, par);

                if (param == null) return null;

                return param;

            }

        } catch (Exception e) {

            Trace.trace(nombreClase, 8,
                    new StringBuffer(
                            this.getClass().getName()).append(".getParametro: ").append(par).append(". Error: ").append(
                            e.toString()).toString());

            return null;

        }

    }

    /**
     * The three getQSName hooks name the request parameters for action, operation and process. An
     * override changes what executeOperationForHTMLClient and the diary read.
     */
    protected String getQSNameAction() {

        return "accion";

    }

    protected String getQSNameOperation() {

        return "operacion";

    }

    protected String getQSNameProcess() {

        return "proceso";

    }

    /**
     * Looks the parameter up among the request parameters first, then cuts it out of the raw query
     * string, from the first "par=" to the next "&" or the end. Example: "a=1&proceso=pr_x&b=2"
     * with par "proceso" gives "pr_x". The text is returned as it appears, without URL decoding,
     * and the match is a plain substring search.
     */
    protected String getQueryStringParameter(HttpServletRequest req, String par) {

        String queryString = null;

        String[] params = null;

        int len = par.length();

        try {

            params = req.getParameterValues(par);

            if (params != null && params.length > 0) {
                return params[0];
            } else {
                queryString = req.getQueryString();

                if (queryString != null
                        && queryString.indexOf(new StringBuffer(String.valueOf(par)).append("=").toString()) != -1) {

                    String subS = queryString.substring(queryString
                            .indexOf(new StringBuffer(String.valueOf(par)).append("=").toString())
                            + len + 1);

                    if (subS != null) {
                        int off = subS.indexOf("&");
                        if (off > 0) {
                            return subS.substring(0, off);
                        } else {
                            return subS;
                        }
                    }
                }

            }

        } catch (Exception e) {

            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error obteniendo el parámetro '").append(par).append("' de la QueryString en: '").append(
                    this.getClass().getName()).append(".getQueryStringParameter()'. Error: ").append(e.toString())
                    .toString());

        }

        return null;

    }

    protected final String getTipoLog() {

        return tipoLog;

    }

    private void incrementarOrdinalEjecucion() {

        ordinalEjecucion = ordinalEjecucion + 1;

    }

    /**
     * Copies session data into buffer slots: 1 session id, 4 and 7 bank codes, 3 logon, 5 product,
     * 6 subproduct and 15 channel. Each read is guarded on its own, so a missing key leaves its
     * slot as it was. Slots 9 and 8 get "true" and the emulator user only when both values exist
     * and emulada is "true"; otherwise they get "false" and a space.
     */
    private void informarBufferErrores(Context aContext, BufferError aBufferError) {

        try {
            aBufferError.setValue(1, (String) aContext.getValueAt("id_sesion"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(4, (String) aContext.getValueAt("s_cod_bancoint"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(7, (String) aContext.getValueAt("s_cod_bancoprint"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(3, (String) aContext.getValueAt("s_cod_logon"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(5, (String) aContext.getValueAt("s_producto"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(6, (String) aContext.getValueAt("s_subproducto"));
        } catch (Exception e) {
        }
        try {
            aBufferError.setValue(15, (String) aContext.getValueAt("s_canal"));
        } catch (Exception e) {
        }
        try {

            String usu_emulador = null;
            String session_emulada = null;

            session_emulada = aContext.getValueAt("emulada").toString().trim();
            usu_emulador = aContext.getValueAt("usu_emulador").toString();

            if (session_emulada.equals("true")) {

                aBufferError.setValue(9, session_emulada);
                aBufferError.setValue(8, usu_emulador);

            } else {

                aBufferError.setValue(9, "false");
                aBufferError.setValue(8, " ");

            }

        } catch (Exception aExc) {

            aBufferError.setValue(9, "false");
            aBufferError.setValue(8, " ");

        }

        // The ordinal is read before the increment: with the counter at 4, the buffer gets "4" and
        // the counter moves to 5.
        String ordinal = Long.toString(getOrdinalEjecucion());
        incrementarOrdinalEjecucion();
        aBufferError.setValue(2, ordinal);

    }

    /**
     * Chains the session context to the root, checks permissions, reads the process definition and
     * attaches the process to the session. It reuses a process context with the same name under
     * the session, or chains a new one. It then instantiates the operation and checks the action.
     * On success, the previous current child is pruned when a new process was chained, unless this
     * is a procesoGUC request. A missing operation or a refused action undoes a new process and
     * throws ARQ1500300 with code 0101.
     */
    protected Proceso instanciarProceso(HttpServletRequest req, String procesoNombre, String operacionNombre,
            String accion) throws BbvaException {

        Proceso pr;
        Context prContext = null, sesionContext = null, oldPrCtx = null;
        OperacionPresentacion op;

        boolean nuevoPr = false, error = false;

        try {

            sesionContext = encadenarContexto(req);

            gestionarProcesosPermitidos(procesoNombre, operacionNombre, accion, sesionContext);

            // DSEOperation.readObject builds the process from its definition by name; IO and
            // lookup failures are mapped in the catches below.
            pr = (Proceso) DSEOperation.readObject(procesoNombre);

            if (pr != null) {

                pr.inicializar();

                prContext = buscarCtxPr(sesionContext, procesoNombre);

            }

            if (prContext == null) {

                nuevoPr = true;
                // The old current child is remembered only when a new process is chained, so a
                // reused process does not prune any other context.
                oldPrCtx = sesionContext.getCurrentChild();

                pr.chainTo(sesionContext);
                prContext = pr.getContext();

            } else {

                // A reused context keeps the data left by earlier requests of this process.
                pr.setContext(prContext);

            }


            op = pr.instanciarOPConControl(operacionNombre);

            if (op == null) {

                // A new process whose operation cannot be created is only unchained, while one
                // whose action is refused is pruned.
                if (nuevoPr) {
                    pr.unchain();
                }
                error = true;

            } else {

                if (op.puedeEjecutarAccion(accion)) {

                    if (getParametro(req, "procesoGUC") == null && oldPrCtx != null) {
                        oldPrCtx.prune();
                    }
                    return pr;

                } else {

                    if (nuevoPr) {

                        pr.prune();

                    }
                    error = true;

                }

            }

            if (error) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(
                        "Error de navegación en el Proceso: '").append(procesoNombre).append("'.").toString());

                escribirDiario(req, new StringBuffer("Error de navegación en el Proceso: ").append(procesoNombre)
                        .append(".").toString());

                BbvaARQException aBbvaExc = new BbvaARQException("ARQ1500300", "00", "00");
                aBbvaExc.setCodigo("0101");

                throw aBbvaExc;

            }

            return null;

        } catch (IOException aIOExc) {

            // IO, lookup and request failures share ARQ0400150 with code 0101 and the process name
            // in NP; only the subcode differs: "10", "01" and "04".
            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al instanciar el Proceso: '").append(procesoNombre).append("'. Error: ").append(
                    aIOExc.toString()).toString());

            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400150", "04", "10", aIOExc);
            aBbvaExc.setMsgParameter("NP", procesoNombre);
            aBbvaExc.setCodigo("0101");

            throw aBbvaExc;

        } catch (DSEObjectNotFoundException aDSEExc) {

            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al instanciar el Proceso: '").append(procesoNombre).append("'. Error: ").append(
                    aDSEExc.toString()).toString());

            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400150", "04", "01", aDSEExc);
            aBbvaExc.setMsgParameter("NP", procesoNombre);
            aBbvaExc.setCodigo("0101");

            throw aBbvaExc;

        } catch (DSEInvalidRequestException aDSEIRExc) {

            Trace.trace(nombreClase, 8, "", new StringBuffer(
                    "Error al instanciar el Proceso: '").append(procesoNombre).append("'. Error: ").append(
                    aDSEIRExc.toString()).toString());

            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400150", "04", "04", aDSEIRExc);
            aBbvaExc.setMsgParameter("NP", procesoNombre);
            aBbvaExc.setCodigo("0101");

            throw aBbvaExc;

        }

    }

    /**
     * Checks through ProcesosPermitidos that the session may run the process. The extended check,
     * which also passes operation and action, applies only when ControlProcesosPermitidos.version
     * is "EXTENDIDO" in any letter case. A missing key or any other value uses the check by
     * process name. A refusal is traced and thrown as ARQ1300170 with code 0501.
     */
    protected void gestionarProcesosPermitidos(String procesoNombre, String operacionNombre, String accion, Context sesionContext) throws BbvaException, BbvaARQException {

        boolean puedeEjecutar = true;
        String version_control_procesos = null;
        try {
            version_control_procesos = (String) Settings.getSettings().getValueAt("ControlProcesosPermitidos.version");
        } catch (DSEObjectNotFoundException e1) {
        }

        boolean extendido = version_control_procesos != null && !version_control_procesos.equalsIgnoreCase("SIMPLE")
                && version_control_procesos.equalsIgnoreCase("EXTENDIDO");

        if (extendido) {
            if (!ProcesosPermitidos.isProcesoPermitido(procesoNombre, operacionNombre, accion, sesionContext)) {
                puedeEjecutar = false;
            }
        } else {
            if (!ProcesosPermitidos.isProcesoPermitido(procesoNombre, sesionContext)) {
                puedeEjecutar = false;
            }
        }

        if (!puedeEjecutar) {
            Trace.trace(nombreClase, 32, "", new StringBuffer(this.getClass().getName()).
                    append(".instanciarProceso():: No es posible ejecutar el Proceso: '").append(
                    procesoNombre).append("'").append(extendido?new StringBuffer(
                    " :: Operación: '").append(operacionNombre).append("' :: Acción: '").append(accion).append("'").toString():".").toString());

            BbvaARQException aBbvaExc = new BbvaARQException("ARQ1300170", "11", "00");
            aBbvaExc.setCodigo("0501");

            throw aBbvaExc;
        }
    }

    /**
     * True only when HTMLClient.NGE is exactly "yes"; a missing setting gives false.
     */
    public static boolean isNGEActive() {

        try {

            String ngeActive = (String) Settings.getSettings().getValueAt("HTMLClient.NGE");

            if (ngeActive != null && ngeActive.equals("yes")) {

                return true;

            }
            return false;

        } catch (Exception e) {

            return false;

        }

    }

    /**
     * Fills the exception's parameter table with names from the exception and values from the
     * buffer. Each entry is set in its own try, so a failure stores the fallback shown in its
     * catch instead. Slots 21, 22 and 11 are read for action, state and functionality; this class
     * never writes them.
     */
    private void loadBufferErrorToException(BbvaNGException aBbvaNGE, BufferError aBufferError) {

        try {

            if (aBbvaNGE.getOMName() != null && aBbvaNGE.getOMName().trim() != "") {

                aBbvaNGE.getParamTable().put("operacion_multicanal", aBbvaNGE.getOMName());

            } else {

                aBbvaNGE.getParamTable().put("operacion_multicanal", "");

            }

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("operacion_multicanal", "");

        }

        try {

            if (aBbvaNGE.getTXName() != null && aBbvaNGE.getTXName().trim() != "") {

                aBbvaNGE.getParamTable().put("idtx", aBbvaNGE.getTXName());

            } else {

                aBbvaNGE.getParamTable().put("idtx", "");

            }

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("idtx", "");

        }

        try {

            aBbvaNGE.getParamTable().put("accion", aBufferError.getValue(21));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("accion", "");

        }

        try {

            aBbvaNGE.getParamTable().put("estado", aBufferError.getValue(22));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("estado", "");

        }

        try {

            if (aBbvaNGE.getOPName() != null && aBbvaNGE.getOPName().trim() != "") {

                aBbvaNGE.getParamTable().put("operacion_presentacion", aBbvaNGE.getOPName());

            } else {

                aBbvaNGE.getParamTable().put("operacion_presentacion", "");

            }

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("operacion_presentacion", "");

        }

        try {

            aBbvaNGE.getParamTable().put("funcionalidad", aBufferError.getValue(11));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("funcionalidad", "");

        }

        try {

            if (aBbvaNGE.getPRName() != null && aBbvaNGE.getPRName().trim() != "") {

                aBbvaNGE.getParamTable().put("proceso", aBbvaNGE.getPRName());

            } else {

                aBbvaNGE.getParamTable().put("proceso", "");

            }

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("proceso", "");

        }

        try {

            aBbvaNGE.getParamTable().put("id_sesion", aBufferError.getValue(1));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("id_sesion", "");

        }

        try {

            aBbvaNGE.getParamTable().put("s_cod_bancoprint", aBufferError.getValue(7));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("s_cod_bancoprint", "");

        }

        try {

            aBbvaNGE.getParamTable().put("s_cod_bancoint", aBufferError.getValue(4));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("s_cod_bancoint", "");

        }

        try {

            aBbvaNGE.getParamTable().put("s_cod_logon", aBufferError.getValue(3));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("s_cod_logon", "");

        }

        try {

            aBbvaNGE.getParamTable().put("s_producto", aBufferError.getValue(5));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("s_producto", "");

        }

        try {

            aBbvaNGE.getParamTable().put("s_subproducto", aBufferError.getValue(6));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("s_subproducto", "");

        }

        try {

            aBbvaNGE.getParamTable().put("emulada", aBufferError.getValue(9));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("emulada", "false");

        }

        try {

            aBbvaNGE.getParamTable().put("usu_emulador", aBufferError.getValue(8));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("usu_emulador", " ");

        }

        try {

            aBbvaNGE.getParamTable().put("canal", aBufferError.getValue(15));

        } catch (Exception aExc) {

            aBbvaNGE.getParamTable().put("canal", "");

        }

    }

    /**
     * Loads the default values of the error bean. Optional session values, the configured default
     * title, severity and message, the process's gif and the user data are read in separate tries,
     * so one missing group leaves only its own entries empty.
     */
    private void loadDefaultValues(Proceso pr, Context ctx, HttpServletRequest req, Hashtable aBeanData,
            Hashtable aBeanURLs) {

        String titulo = "";
        String severidad = "";
        String msg = "";
        String gif = "";
        String usuario = "";
        String canal = "";
        String idioma = "";
        String litIdioma = "";
        String litIdioma2 = "";
        String tipoFirma = "";
        String estilo = "";
        String versionApl = "";

        try {

            estilo = (String) ctx.getValueAt("s_Colectivo");

        } catch (Exception ex) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer(
                            "Error al incluir el atributo 's_Colectivo' al bean de errores. Error: ").append(
                            ex.toString()).toString());

        }

        try {

            versionApl = (String) ctx.getValueAt("s_versionApl");

        } catch (Exception ex) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer(
                            "Error al incluir el atributo 's_versionApl' al bean de errores. Error: ").append(
                            ex.toString()).toString());

        }

        try {

            litIdioma2 = (String) ctx.getValueAt("s_lit_idioma2");

        } catch (Exception ex) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer(
                            "Error al incluir el atributo 's_lit_idioma2' al bean de errores. Error: ").append(
                            ex.toString()).toString());

        }

        try {

            tipoFirma = (String) ctx.getValueAt("s_tipo_firma");

        } catch (Exception ex) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer(
                            "Error al incluir el atributo 's_tipo_firma' al bean de errores. Error: ").append(
                            ex.toString()).toString());

        }

        try {

            titulo = (String) Settings.getSettings().getValueAt("HTMLClient.defectoTituloError");
            severidad = (String) Settings.getSettings().getValueAt("HTMLClient.defectoSeveridadError");
            msg = (String) Settings.getSettings().getValueAt("HTMLClient.defectoMensajeError");

        } catch (DSEException ex) {

            Trace.trace(
                    nombreClase,
                    64,
                    "",
                    new StringBuffer(
                            "Error al obtener los valores por defecto de la página de error. Error: ").append(
                            ex.toString()).toString());

        }

        try {

            if (pr != null) {

                gif = (String) pr.getValueAt("gif");

            }

        } catch (DSEException ex) {

            Trace.trace(
                    nombreClase,
                    64,
                    " ",
                    new StringBuffer(
                            " Error al obtener los valores por defecto del proceso para la página de error. Error: ")
                            .append(ex.toString()).toString());

        }


        try {

            usuario = (String) ctx.getValueAt("s_cod_nomconta");
            canal = (String) ctx.getValueAt("s_canal");
            idioma = (String) ctx.getValueAt("s_idioma");

        } catch (DSEException ex) {

            Trace.trace(
                    nombreClase,
                    64,
                    " ",
                    new StringBuffer(
                            " Error al obtener los valores por defecto del proceso para la página de error. Error: ")
                            .append(ex.toString()).toString());

        }


        // The language literal is stored as "lit_idioma", which processNGException reads to choose
        // the message language.
        try {
            litIdioma = (String) ctx.getValueAt("s_lit_idioma");

            if (litIdioma == null) {
                litIdioma = "";
            }

        } catch (DSEException ex) {
            litIdioma = "";
        }

        aBeanData.put("s_Colectivo", valorNoNulo(estilo));
        aBeanData.put("titulo", valorNoNulo(titulo));
        aBeanData.put("severidad", valorNoNulo(severidad));
        aBeanData.put("msg", valorNoNulo(msg));
        aBeanData.put("gif", valorNoNulo(gif));

        // When AplicacionColombia is missing or fails, the catch stores the same value.
        try {

            String colombiaApp = (String) Settings.getSettings().getValueAt("AplicacionColombia");
            if (colombiaApp.equalsIgnoreCase("yes") && usuario == null) {
                aBeanData.put("usuario", "");
            } else {
                aBeanData.put("usuario", valorNoNulo(usuario));
            }

        } catch (Throwable thr) {
            aBeanData.put("usuario", valorNoNulo(usuario));
        }

        aBeanData.put("canal", valorNoNulo(canal));
        aBeanData.put("idioma", valorNoNulo(idioma));
        aBeanData.put("lit_idioma", litIdioma);
        aBeanData.put("s_lit_idioma2", valorNoNulo(litIdioma2));
        aBeanData.put("s_tipo_firma", valorNoNulo(tipoFirma));
        aBeanData.put("s_versionApl", valorNoNulo(versionApl));

    }

    /**
     * Hashtable rejects null values, so every default bean entry passes through here.
     */
    private String valorNoNulo(String valor) {
        return (valor != null) ? valor : "";
    }

    /**
     * Unformats the request into the operation's context using the request format for the action.
     * With AplicacionColombia "yes", a formato value other than "SI" makes this request skip
     * unformatting and sets it back to "SI", so the next request unformats again. A missing
     * setting or formato falls back to unformatting, and a null format skips it.
     */
    protected void parameters2Context(HttpServletRequest req, HttpServletResponse res, OperacionPresentacion op,
            String accion) throws BbvaException {

        RequestFormat fmt = null;

        try {

            String colombiaApp = (String) Settings.getSettings().getValueAt("AplicacionColombia");
            if (colombiaApp.equalsIgnoreCase("yes")) {
                if (op.getContext().getValueAt("formato").equals("SI")) {
                    fmt = op.getRequestFormat(accion);
                } else {
                    op.getContext().setValueAt("formato", "SI");
                }
            } else {
                fmt = op.getRequestFormat(accion);
            }

        } catch (Throwable thr) {
            fmt = op.getRequestFormat(accion);
        }

        if (fmt != null) {

            fmt.unformat(req, op);

        }

    }

    /**
     * Hooks for subclasses: an empty postExecute, and previousManageError returning the exception
     * unchanged.
     */
    protected void postExecute() throws Exception {
    }

    protected Exception previousManageError(Exception aException, HttpServletRequest aRequest) {

        return aException;

    }

    /**
     * Turns a page name into the forward target. Names that start, after trimming, with one of the
     * five servlet names map to that bare servlet name and lose the rest, as in
     * "PDFServlet?doc=1". Any other name gets ".jsp" appended without trimming.
     */
    protected String procesaJspFileName(String aJSPFileName) {

        if (aJSPFileName.trim().startsWith("PDFServlet")) {

            return "PDFServlet";

        } else if (aJSPFileName.trim().startsWith("LivelinkServlet")) {

            return "LivelinkServlet";

        } else if (aJSPFileName.trim().startsWith("ImagesServlet")) {

            return "ImagesServlet";

        } else if (aJSPFileName.trim().startsWith("ImagesBinaryServlet")) {

            return "ImagesBinaryServlet";

        } else if (aJSPFileName.trim().startsWith("AOSABaDServlet")) {

            return "AOSABaDServlet";

        }

        return new StringBuffer(String.valueOf(aJSPFileName)).append(".jsp").toString();

    }

    /**
     * Maps an exception of the base type onto the beans. Code, severity and error type go in,
     * empty when null, along with the exception's title and either its message or one built by the
     * message constructor. Missing channel and language on the exception are filled from the bean.
     * The URL is cleared.
     */
    private void processException(BbvaException aBbvaExc, Hashtable aBeanData, Hashtable aBeanURLs) {

        aBeanURLs.put("url", "");

        if (aBbvaExc.getCodigo() != null) {
            aBeanData.put("codigo", aBbvaExc.getCodigo());
        } else {
            aBeanData.put("codigo", "");
        }

        if (aBbvaExc.getSeveridad() != null) {
            aBeanData.put("severidad", aBbvaExc.getSeveridad());
        } else {
            aBeanData.put("severidad", "");
        }

        if (aBbvaExc.getCanal() == null) {
            aBbvaExc.setCanal((String) aBeanData.get("canal"));
        }

        if (aBbvaExc.getIdioma() == null) {
            aBbvaExc.setIdioma((String) aBeanData.get("idioma"));
        }

        if (aBbvaExc.getTipoError() != null) {
            aBeanData.put("tipoError", aBbvaExc.getTipoError());
        } else {
            aBeanData.put("tipoError", "");
        }

        if (aBbvaExc.getParametroTitulo() != null && aBbvaExc.getParametroTitulo() != "") {
            aBeanData.put("titulo", aBbvaExc.getParametroTitulo());
        }

        if (aBbvaExc.getMsg() != null && !aBbvaExc.getMsg().trim().equals("")) {

            aBeanData.put("msg", aBbvaExc.getMsg());

        } else {

            String msgError = BbvaMessageConstructor.construyeMensaje(aBbvaExc);

            if (msgError != null) {

                aBeanData.put("msg", msgError);

            }

        }

    }

    /**
     * Maps an NG exception onto the beans, and the order matters. The parameter table is filled
     * first, the origin is set to this servlet and the language fields are decided. Then
     * WrapperManageException.send may return a different exception, whose severity, time, title
     * and message take precedence. Finally, functionality and layer are added and the exception is
     * traced.
     */
    private void processNGException(BbvaNGException aBbvaNGE, Hashtable aBeanData, Hashtable aBeanURLs,
            BufferError aBufferError) {

        loadBufferErrorToException(aBbvaNGE, aBufferError);

        aBeanURLs.put("url", "");

        aBbvaNGE.setOrigen(this);

        // An exception without a code of its own shows its error type as the code.
        if (aBbvaNGE.getCodigo() == null) {

            aBeanData.put("codigo", aBbvaNGE.getTipoError());

        }

        if (aBbvaNGE.getCanal() == null) {

            // loadDefaultValues has already stored a string under "canal", so this toString has a
            // value to work on.
            aBbvaNGE.setCanal(((aBeanData.get("canal")).toString()));

        }

        aBbvaNGE.setIdiomaAplicacion(ActiveLanguages.getDefaultActiveLanguage());

        // Example: with multi-language on and bean lit_idioma "fr" not active, lit_idioma becomes
        // the default active language, while the user language still comes from the bean's idioma.
        // In single-language mode the message is also chosen here; in multi-language mode it is
        // left to the wrapper.
        if (ActiveLanguages.isMultiLanguage()) {

            aBbvaNGE.setIdiomaUsuario(Idioma.getLiteral((String) aBeanData.get("idioma")));

            if (ActiveLanguages.isActiveLanguage((String) aBeanData.get("lit_idioma"))) {

                aBbvaNGE.setIdioma((String) aBeanData.get("idioma"));
                aBbvaNGE.setLiteralIdioma((String) aBeanData.get("lit_idioma"));
                aBbvaNGE.setIdiomaAplicacion((String) aBeanData.get("lit_idioma"));

            } else {

                aBeanData.put("lit_idioma", ActiveLanguages.getDefaultActiveLanguage());
                aBbvaNGE.setLiteralIdioma((String) aBeanData.get("lit_idioma"));

            }

        } else {

            aBeanData.put("lit_idioma", ActiveLanguages.getDefaultActiveLanguage());
            aBbvaNGE.setLiteralIdioma((String) aBeanData.get("lit_idioma"));

            if (aBbvaNGE.getMsg() != null && !aBbvaNGE.getMsg().trim().equals("")) {

                aBeanData.put("msg", aBbvaNGE.getMsg());

            } else {

                try {

                    aBeanData.put("msg", BbvaMessageConstructor.construyeMensaje(aBbvaNGE));

                } catch (Exception aExc) {
                }

            }

        }


        if (aBbvaNGE.getTipoError() != null) {
            aBeanData.put("tipoError", aBbvaNGE.getTipoError());
        }

        if (aBbvaNGE.getSubtipoError() != null) {
            aBeanData.put("subTipoError", aBbvaNGE.getSubtipoError());
        }

        try {

            WrapperManageException aWrapper = new WrapperManageException();

            aBbvaNGE = aWrapper.send(aBbvaNGE);

            aBeanData.put("severidad_nge", aBbvaNGE.getSeveridad());
            aBeanData.put("timeError", aBbvaNGE.getTime());

            if (aBbvaNGE.getParametroTitulo() != null && aBbvaNGE.getParametroTitulo() != "") {

                aBeanData.put("titulo", aBbvaNGE.getParametroTitulo());

            }

            if (aBbvaNGE.getMsg() != null) {
                aBeanData.put("msg", aBbvaNGE.getMsg());
            }

        } catch (Exception aExc) {

            Trace.trace(
                    nombreClase,
                    8,
                    "NGE",
                    new StringBuffer("Error procesando excepción para su tratamiento. Error: ").append(
                            aExc.toString()).toString());

        }

        try {

            // The bean key is spelled "funcionaldad", and pages that read it must use that
            // spelling.
            aBeanData.put("funcionaldad", aBbvaNGE.getFuncionalidad());

        } catch (Exception aExc) {

            aBeanData.put("funcionaldad", "");

        }

        try {

            aBeanData.put("capa", aBbvaNGE.getCapa());

        } catch (Exception aExc) {

            aBeanData.put("capa", "");

        }

        aBbvaNGE.toTraceCBTF();

    }

    /**
     * Entry point for each request. Without a session context, it gives doAutoLogon a chance,
     * which returns false here, and otherwise shows the no-session page or a message. With a
     * context, it runs executeOperationForHTMLClient and turns anything that escapes into a
     * formatErrorResponse message.
     */
    public void processPost(HttpServletRequest request, HttpServletResponse response) {

        HttpSession sesion = null;
        boolean autologonDone = false;

        try {

            sesion = request.getSession();

            if (sesion.getAttribute("contexto") == null) {

                // A true result means the hook has answered the request itself.
                autologonDone = doAutoLogon(request, response);

                if (autologonDone == true) {

                    return;

                }

                // The hook may have created the context without answering, so the attribute is
                // checked again.
                if (sesion.getAttribute("contexto") == null) {

                    if (getNoSessionPage() != null) {

                        try {

                            getServletContext().getRequestDispatcher(getNoSessionPage()).forward(request, response);

                        } catch (Exception e) {

                            Trace.trace(nombreClase, 8, "", new StringBuffer(this.getClass()
                                    .getName()).append(".processPost(). Error: ").append(e.toString()).toString());

                            formatErrorResponse("Getting the no session page: " + e.toString(), request, response);

                        }

                    } else {

                        formatErrorResponse("There is no session with this server.", request, response);

                    }

                    return;

                }

            }

            try {

                executeOperationForHTMLClient(request, response);

            } catch (Exception e) {

                Trace.trace(nombreClase, 8, "", new StringBuffer(this.getClass().getName())
                        .append(".processPost(). Error: ").append(e.toString()).toString());

                formatErrorResponse("Executing the operation: " + e.toString(), request, response);

            } catch (Throwable e) {

                formatErrorResponse("Critical error in the server: " + e.toString(), request, response);

                Trace.trace(nombreClase, 8, "", new StringBuffer(this.getClass().getName())
                        .append(".processPost(): ").append(e.toString()).toString());

            }

        } catch (Exception e) {

            // Reached only when even the handling above fails. A fixed HTML notice is printed,
            // then the forward to getErrorPage is tried, and the notice is printed again if that
            // also fails.
            Trace.trace(nombreClase, 8, "", new StringBuffer(this.getClass().getName()).append(
                    ".processPost(). Error: ").append(e).append(". ").append(e.getMessage()).toString());

            request.setAttribute("error", e);

            try {

                response
                        .getOutputStream()
                        .println(

                                "<html lang=\"es\"><head><title>No es posible ejecutar el recurso solicitado.</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><meta name=\"lang\" content=\"es\"><style type=\"text/css\">body{font-family:arial,sans-serif;color:#2F4792}</style></head><body><h1>Informaci&oacute;n</h1><p>No es posible ejecutar el recurso solicitado.</p></body></html>");

            } catch (Throwable e1) {
            }

            try {

                this.getServletContext().getRequestDispatcher(this.getErrorPage()).forward(request, response);

            } catch (Exception ex) {

                Trace.trace(nombreClase, 8, "",
                        new StringBuffer(this.getClass().getName())
                                .append(
                                        "processPost(). Error al mostrar la página de error: '").append(
                                        this.getErrorPage()).append("'. Error: ").append(ex).append(ex.getMessage())
                                .toString());

                request.setAttribute("Error al mostrar la página de error.", ex);

                try {
                    response
                            .getOutputStream()
                            .println(

                                    "<html lang=\"es\"><head><title>No es posible ejecutar el recurso solicitado.</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><meta name=\"lang\" content=\"es\"><style type=\"text/css\">body{font-family:arial,sans-serif;color:#2F4792}</style></head><body><h1>Informaci&oacute;n</h1><p>No es posible ejecutar el recurso solicitado.</p></body></html>");
                } catch (Throwable e1) {
                }

            }

        }

    }

    /**
     * Copies preload data into the session context using the UtilPrecarga properties: each key
     * names an element of the "datosAPP" collection, and its value names the session element to
     * set. Example: property "a=b" copies datosAPP's "a" into session element "b". Each pair is
     * copied on its own, so a missing element only skips that pair. Without a datosAPP collection,
     * nothing is copied.
     */
    protected void parametrosToSesion(Context contexto) {

        try {

            KeyedCollection kcollPrecarga = (KeyedCollection) contexto.getElementAt("datosAPP");

            Properties propiedadesAPP = UtilPrecarga.getPropiedadesPrecarga();
            Enumeration deApp = propiedadesAPP.keys();

            KeyedCollection sesionDatosGenerales = contexto.getKeyedCollection();
            while (deApp.hasMoreElements()) {
                String desde = (String) deApp.nextElement();
                String hasta = propiedadesAPP.getProperty(desde);
                try {
                    sesionDatosGenerales.getElementAt(hasta).setValue(kcollPrecarga.getElementAt(desde).getValue());
                    Trace.trace(this.getClass().getName(), 32, "", new StringBuffer(
                            "Se inserta en contexto '").append(hasta).append("' desde datosAPP '").append(desde)
                            .append("' el valor: ").append(kcollPrecarga.getElementAt(desde).getValue()).toString());

                } catch (Exception e) {
                    Trace.trace(
                            this.getClass().getName(),
                            8,
                            "",
                            new StringBuffer("No se ha podido insertar en el contexto '").append(hasta).append(
                                    "' desde datosAPP '").append(desde).append("'").toString());

                }
            }

        } catch (DSEObjectNotFoundException ex) {
            Trace
                    .trace(this.getClass().getName(), 8, "", new StringBuffer(
                            "DSEObjectNotFoundException '").append(ex).append("'").toString());

        }

    }

    /**
     * Hook for subclasses; returning true tells processPost that the response is already done.
     */
    protected boolean doAutoLogon(HttpServletRequest req, HttpServletResponse res) {

        return false;

    }

    protected final void setTipoLog(String newTipoLog) {

        tipoLog = newTipoLog;

    }

    /**
     * Picks the language variant of the page from the JSPMultiIdioma settings. Without the
     * multiIdioma key, the page is unchanged. With "yes" or "si" in any letter case, pages
     * starting with the etiqNoMulti prefix always use the default language. For other pages, a
     * language literal containing one of the "|"-separated idiomasNoCache tokens keeps the page,
     * as literal "bb" does with tokens "aa|bb". Otherwise the JSP-existence service named by
     * servicioCache is asked, and a page it reports missing falls back to the default language.
     */
    protected String tratarJspMultiidioma(String jspPage, Context contexto) throws Exception {

        String jspMultiidioma = null;

        try {

            jspMultiidioma = (String) Settings.getSettings().getValueAt("JSPMultiIdioma.multiIdioma");
            if (jspMultiidioma == null) {
                jspMultiidioma = "";
            }

        } catch (Exception e) {

            return jspPage;

        }

        try {

            if (jspMultiidioma.equalsIgnoreCase("yes") || jspMultiidioma.equalsIgnoreCase("si")) {

                if (jspPage.startsWith((String) Settings.getSettings().getValueAt("JSPMultiIdioma.etiqNoMulti"))) {

                    jspPage = accesoJspIdiomaPorDefecto(jspPage);

                } else {

                    boolean encontrado = false;
                    StringTokenizer aToken;
                    String str;
                    String lit_idioma;
                    try {
                        // A missing idiomasNoCache or s_lit_idioma leaves encontrado false, so the
                        // service is asked.
                        aToken = new StringTokenizer((String) Settings.getSettings().getValueAt(
                                "JSPMultiIdioma.idiomasNoCache"), "|");
                        lit_idioma = (String) contexto.getValueAt("s_lit_idioma");
                        while (aToken.hasMoreTokens() && !encontrado) {
                            str = aToken.nextToken();
                            if (lit_idioma.indexOf(str) != -1) {
                                encontrado = true;
                            }
                        }

                    } catch (Exception e) {
                    }

                    // Solo se comprueba la existencia de la JSP si el idioma no está excluido de la caché
                    if (!encontrado) {

                        String nombreServicio = (String) Settings.getSettings().getValueAt(
                                "JSPMultiIdioma.servicioCache");
                        ServicioJSPFileExists srv = (ServicioJSPFileExists) Context.getRoot()
                                .getService(nombreServicio);
                        if (!srv.existsJsp(jspPage)) {
                            jspPage = accesoJspIdiomaPorDefecto(jspPage);
                        }

                    }

                }

            }

        } catch (Exception e) {

            Trace.trace(
                    nombreClase,
                    8,
                    "",
                    new StringBuffer(this.getClass().getName()).append(".tratarJspMultiidioma(). Error: ").append(
                            e.toString()).toString());

            // Errors are traced and rethrown, so executeOperationForHTMLClient shows the error
            // page.
            throw e;

        }

        return jspPage;

    }

    /**
     * Hooks: no validation is done and every URL signature is accepted unless a subclass overrides
     * them.
     */
    protected void validate(HttpServletRequest aRequest, OperacionPresentacion aOpPresentacion) throws BbvaException {

    }

    protected boolean validarFirmaURL(HttpServletRequest req) {

        return true;

    }

}
