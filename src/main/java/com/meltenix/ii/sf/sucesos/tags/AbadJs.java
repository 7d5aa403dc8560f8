/*
 * Writes script blocks into the page when the tag starts, telling client code whether asynchronous
 * events are on and, if so, which script to load. The on/off flag and the script path come first
 * from the request's "datos" table and, only when that flag is not true, from preferences read
 * through Suceso.getPref. Nothing is thrown to the page: any failure is written to the performance
 * journal through escribirDiarioRendimientoSuceso, and rendering continues.
 */
package com.meltenix.ii.sf.sucesos.tags;

import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class AbadJs extends TagSupport {

    private void procesa(JspWriter salida, ServletRequest req, HttpSession ses) throws JspException {
        String temp = null;
        String jsIncluir = null;
        String jsUrl = null;
        boolean haySuceso = false;
        // If the request has no "datos" attribute, the get on the next line throws inside the try,
        // so nothing is printed and the failure goes to the journal.
        Hashtable datos = (Hashtable)req.getAttribute("datos");
        try {
            // Request values win over preferences: a true flag in "datos" means the preference
            // keys are never read, even if jsIncluir is missing there.
            if (Suceso.isTrue(datos.get("jsHaySuceso"))) {
                haySuceso = true;
                jsIncluir = (String)datos.get("jsIncluir");
                jsUrl = (String)datos.get("jsUrl");
            }
            else {
                if (Suceso.isTrue(Suceso.getPref("jsHaySuceso"))) {
                    haySuceso = true;
                    jsIncluir = Suceso.getPref("jsIncluir");
                    jsUrl = Suceso.getPref("jsUrl");
                }
            }
            if (haySuceso) {
                if (jsUrl == null) {
                    jsUrl = "OperacionCBTFServlet?proceso=pr_sucesos"
                            + "&operacion=op_sucesos"
                            + "&accion=ejecutar";
                }
                temp = "<script language = \"javascript\" >\n\t"
                + " var SUCESOS = true;\n"
                + " </script>\n";
                // The flag block is printed before the include, so SUCESOS is already defined when
                // the included file runs.
                salida.println(temp);
                // Falls back to the bundled script when neither source gave a path, whichever
                // source turned the flag on.
                if (jsIncluir == null) {
                    jsIncluir = "js/abad_sucesos.js";
                }
                temp = new StringBuffer("<script")
                .append(" language = \"javascript\"")
                .append(" src = \"").append(jsIncluir).append("\"")
                .append(">")
                .append("\n </script>").toString();
                salida.println(temp);
            }
            else {
                temp = "<script language = \"javascript\" >\n\t"
                + " var SUCESOS = false;\n"
                + " </script>\n";
                salida.println(temp);
            }
        } catch (Exception e) {
            // Every exception, including writer failures, ends here with "?" as the event name;
            // output already printed stays on the page.
            escribirDiarioRendimientoSuceso("?","Etiqueta JSP#Error de Sucesos Asincronos: Excepcion mientras se transfería al cliente: " + e.getMessage());
        }
    }

    public int doStartTag() throws JspException {
        JspWriter salida = pageContext.getOut();
        ServletRequest req = pageContext.getRequest();
        HttpSession ses = pageContext.getSession();
        procesa(salida, req, ses);
        return Tag.EVAL_PAGE;
    }

    public int doEndTag() throws JspException {
        return Tag.EVAL_PAGE;
    }

    /**
     * Devuelve Context de la Sesion de ABAD
     *
     * @param sesion HttpSession contenedora del contexto.
     * @return DSE Context.
     */
    protected Context getCtxSesionAbad(HttpSession sesion) {
        // Expects the session attribute "contexto" to hold an ObjetoSerializable wrapping the DSE
        // Context; it is unwrapped with getObjeto.
        return (Context)((ObjetoSerializable)sesion.getAttribute("contexto")).getObjeto();
    }

    /**
     * Metodo que permite escribir datos en el Diario de Rendimiento
     *
     * @param nombreSuceso Nombre del suceso que se registra en el diario
     * @param o Datos que se registran como tiempo en el diario
     */
    protected void escribirDiarioRendimientoSuceso(String nombreSuceso, Object o) {
        try {
            // The record is a template read from the externalizer, filled with fixed layer "R",
            // the current time, application, object name and event, then written with
            // Diario.write.
            KeyedCollection datos = (KeyedCollection) // diario
            DataElement.getExternalizer().readObject("DiarioDataRendimiento");
            datos.setValueAt("info_capa", "R");
            datos.setValueAt("timestamp", FechaHora.fechahoraactual());
            // The application value is read from another externalized collection's "Aplicacion"
            // element each time a record is written.
            datos.setValueAt("aplicacion",
                    ((KeyedCollection) // sesion
                    DataElement.getExternalizer().readObject("GlobalBbvaNetData"))
                    .getElementAt("Aplicacion")
                    .getValue());
            datos.setValueAt("om", "AbadJs");
            datos.setValueAt("suceso", nombreSuceso);
            datos.setValueAt("tiempo", "JDOM#Datos Cliente : " + o);
            Diario.write(datos);
        } catch (Exception e) {
            // Journal failures are only traced at level 32 and never rethrown; the class name in
            // the message is resolved once and cached in the static field.
            Trace.trace("Suceso",
                    32,
                    "",
                    "Error al escribir en el Diario de 'Rendimiento'. Clase: '"
                    + (operacionPresentacionClass != null ? operacionPresentacionClass : (operacionPresentacionClass = com.meltenix.ii.sf.operacion.OperacionPresentacion.class)).getName()
                    + ".escribirDiarioRendimiento(String)'. Error: "
                    + e.toString());
        }
    }

    // auxiliar de class.
    static Class operacionPresentacionClass;
} /*end class*/
