package com.meltenix.ii.sf.sucesos.xml;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.meltenix.ii.sf.sucesos.mq.MQConn;
import com.meltenix.ii.sf.sucesos.mq.MQPoolSucesos;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.mq.MQException;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class SucesoXmlJDOM.
 */
public class SucesoXmlJDOM {

    /**
     * Metodo generaSuceso.
     *
     * Convierte una cabecera, un contexto (del nombre que se pasa)
     * y un detalle a un elemento o un arbol de elementos XML
     * anidando cada cabecera, contexto o detalle como un hijo del
     * nodo "suceso" y dejando como nodos anidados en estos
     * elementos al resto de las etiquetas con el valor taggeado.
     * De esta forma:
     *      &lt;suceso&gt;
     *          &lt;cabecera&gt;
     *              &lt;tipoSuceso&gt;ADQUISICION_INICIO&lt;/tipoSuceso&gt;
     *              &lt;suceso&gt;AB...&lt;/suceso&gt;
     *          &lt;/cabecera&gt;
     *          &lt;contexto&gt;
     *              &lt;prestamo&gt;....&lt;/prestamo&gt;
     *          &lt;/contexto&gt;
     *          &lt;detalle&gt;
     *              &lt;respuesta&gt;....&lt;/respuesta&gt;
     *          &lt;/detalle&gt;
     *      &lt;/suceso&gt;
     *
     * @param String nombreSuceso.Indica el tipo de suceso
     *        (ADQUISICION_INICIO, ADQUISICION_FIN, etc)
     * @param String nombreContexto El contexto de negocio solicitado.
     * @param Map ht_cab Con los valores de la cabecera a procesar.
     * @param Map ht_ctx Con los valores del contexto a procesar.
     * @param Map ht_det Con los valores del detalle a procesar.
     * @return Element un Elemento XML como un hijo del nodo suceso.
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws SucesoException
     * @throws DSEObjectNotFoundException
     */
    public static Element generaSuceso(
            Context cop, String nombreSuceso, String nombreContexto,
            Map ht_cab, Map ht_ctx, Map ht_det)
            throws IllegalArgumentException, ParseException, IllegalAccessException, IOException, SucesoException, DSEObjectNotFoundException{
        // Children are always added in the order cabecera, contexto, detalle; detalle must be
        // built last because it clears the session values the first two read.
        Element temp = new Element("suceso");
        Element scabx = generaElemento(cop, nombreSuceso, ht_cab, "cabecera", null);
        Element sctxx = generaElemento(cop, nombreSuceso, ht_ctx, nombreContexto, "contexto");
        Element sdetx = generaElemento(cop, nombreSuceso, ht_det, "detalle", null);
        temp.addContent(scabx);
        temp.addContent(sctxx);
        temp.addContent(sdetx);
        return temp;
    }

    /**
     * Genera y devuelve un nodo XML a partir de un mapeo.
     *
     * @param String nombreSuceso indica el nombre del Suceso
     *        (ADQUISICION_INICIO, ADQUISICION_FIN)
     * @param Map ht
     * @param String hijo
     * @param String padre
     * @return Element un elemento XML
     * @throws IllegalArgumentException
     * @throws IOException
     * @throws SucesoException
     * @throws DSEObjectNotFoundException
     */
    private static Element generaElemento(Context cop, String nombreSuceso, Map ht, String hijo, String padre)
            throws IllegalArgumentException, ParseException, IllegalAccessException, IOException, SucesoException, DSEObjectNotFoundException{
        Element temp = null;
        String contenidoStr = null;
        Element elemento = new Element(hijo);
        boolean js = false;
        Context ctx = null;
        Object otg = null;
        Object ov = null;
        try {
            // The transaction context is two levels above the operation context; if either
            // timeGenJs lookup fails the browser-supplied values are ignored for all three
            // sections.
            ctx = cop.getParent().getParent(); //Transaccion
            otg = ctx.getValueAt("timeGenJs");
            js = true;
        } catch (DSEObjectNotFoundException e) {
            js = false;
        }
        if (hijo.equalsIgnoreCase("cabecera")) {
            // Mutates the caller's map: tipoSuceso, suceso and timeGen are added to ht, so a null
            // cabecera map fails here.
            ht.put("tipoSuceso", nombreSuceso); //Agrega Nombre de Suceso
            // Identifier is "AB" plus the current millis, e.g. AB1700000000000; two events in the
            // same millisecond get the same id.
            ht.put("suceso", new StringBuffer("AB").append(System.currentTimeMillis()).toString());
            // Only an operation context ("OP") is accepted for the header; any other type aborts
            // the whole event.
            if (cop.getType().equals("OP")) { //contexto de operacion
                if (js) {
                    ov = ctx.getValueAt("versionJs");
                    // timeGenJs must be a String of epoch millis; a non-numeric value throws
                    // NumberFormatException.
                    ht.put("timeGen", fechaISO(new Date(Long.parseLong((String)otg))));
                    ht.put("version", ov);
                    campoJs(cop, ht, "fuenteSuceso");
                    campoJs(cop, ht, "noClient");
                    campoJs(cop, ht, "medio");
                    campoJs(cop, ht, "canal");
                    campoJs(cop, ht, "modoSuceso");
                    Map htcab = Suceso.cargaEstructura(cop, "jsCabecera");
                    // Values loaded from the jsCabecera structure are added last and overwrite any
                    // keys set above with the same name.
                    ht.putAll(htcab);
                } else {
                    ht.put("timeGen", fechaISO(new Date(System.currentTimeMillis())));
                }
            } else {
                throw new SucesoException("generaElemento(): El Contexto recibido no es el de la OP, es de tipo" + cop.getType());
            }
        } // fin de cabecera.
        if (padre != null && padre.equalsIgnoreCase("contexto")) {
            if (js) {
                Map htctx = Suceso.cargaEstructura(cop, "jsContexto");
                ht.putAll(htctx);
            }
        } // fin de padre contexto
        if (hijo.equalsIgnoreCase("detalle")) {
            if (js) {
                // Clears the browser timing values so a later event in the same session does not
                // reuse them.
                Suceso.borraCtxSesion(cop, "timeGenJs");
                Suceso.borraCtxSesion(cop, "versionJs");
            }
        }
        // Each map entry becomes one child element; a null value becomes empty text and key order
        // follows the map's iteration order.
        if (ht != null && ht.size() > 0) {
            Iterator i = ht.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry mapentry = (Map.Entry) i.next();
                String nombre = (String) mapentry.getKey();
                Element elem = new Element(nombre);
                Object contenidoObj = mapentry.getValue();
                if (contenidoObj != null) {
                    contenidoStr = contenidoObj.toString();
                } else {
                    contenidoStr = "";
                }
                elem.setText(contenidoStr);
                elemento.addContent(elem);
            }
            // The padre wrapper is applied only when the map has entries; an empty or null map
            // yields the bare hijo element without it.
            if (padre != null) {
                Element ep = new Element(padre);
                ep.addContent(elemento);
                temp = ep;
            } else {
                temp = elemento;
            }
        }
        if (temp == null && elemento != null) {
            temp = elemento;
        }
        return temp;
    }

    /**
     * Mete en ht un dato proveniente del javaScript con nombre campo.
     *
     * @param Map ht
     * @param String campo
     */
    private static void campoJs(Context cop, Map ht, String campo) {
        String rs = null;
        // Lookup order: transaction context under the "js"-prefixed key, then the preference of
        // the same name; nothing is added if neither has a value.
        if (cop !=null && ht !=null && campo !=null) {
            String cpmay = MayJs(campo);
            try { // intentar leerlo del contexto de la transaccion.
                rs = Suceso.getCtx(cop,cpmay);
            } catch (SucesoException se) { // no esta en la sesion ABAD.
                rs = null;
            }
            if (Suceso.isStrValid(rs)) { // si existe en la sesion ABAD.
                ht.put(campo,rs);
            } else { // si no intentarlo del archivo properties.
                rs = Suceso.getPref(cpmay);
                if (rs!=null)
                    ht.put(campo,rs);
            }
        }
    }

    /**
     * Recibe un string, le pone la primera letra en Mayuscula
     * y le antepone "js".
     *
     * @param String campo
     * @return String
     */
    private static String MayJs(String campo) {
        String s = campo;
        // An empty campo yields just "js"; e.g. "medio" becomes "jsMedio".
        if (campo.length() > 0) {
            s = new StringBuffer(String.valueOf(Character.toUpperCase(campo.charAt(0))))
            .append(campo.substring(1))
            .toString();
        }
        return new StringBuffer("js").append(s).toString();
    }

    /**
     * convierte un date a string de fecha ISO 8601 yyyy-MM-dd'T'HH:mm:ss(+/-)00:00
     *
     * @param Date d
     * @return String
     */
    private static String fechaISO(Date d) {
        MessageFormat iso8601 = new MessageFormat ("{0,time,yyyy-MM-dd'T'HH:mm:ss}{1,number,+00;-00}:{2,number,00}");
        Calendar cal = Calendar.getInstance();
        // Offset uses the current moment's DST, not d's; e.g. +3600000 ms gives 60 min, hours 1,
        // minutes 0, formatted "+01:00".
        long zonaOff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        zonaOff /= (60L*1000L);
        int zonaHrs = (int)(zonaOff / 60L);
        int zonaMins = (int)(zonaOff % 60L);
        // Minutes are made positive because the sign is carried by the hours field, e.g. -90 min
        // gives "-01:30".
        if (zonaMins<0) zonaMins = -zonaMins;
        return iso8601.format(new Object [] { d, new Integer(zonaHrs), new Integer(zonaMins) });
    }

    /**
     * Metodo generaSucesoXml.
     *
     * Convierte un elemento raiz a un documento XML clasico con etiquetas de cierre.
     * Si flujo es nulo devuelve el documento como un string, en caso contrario
     * genera en ese flujo el archivo en ISO-8859-1.
     *
     * @param Element raiz
     * @param OutputStream flujo
     * @return String un documento XML en un string.
     * @throws IOException
     */
    public static String generaSucesoXml(Element raiz, OutputStream flujo) throws IOException {
        String resultado = null;
        if (raiz != null) {
            Document doc = new Document(raiz);
            // The stream gets indented output with newlines and the method returns null; without a
            // stream a compact string is returned. A null raiz returns null.
            if (flujo != null) {
                XMLOutputter salida = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent("  ").setEncoding("ISO-8859-1"));
                salida.output(doc, flujo);
            } else {
                XMLOutputter salida = new XMLOutputter(org.jdom.output.Format.getRawFormat().setEncoding("ISO-8859-1"));
                resultado = salida.outputString(doc);
            }
        }
        return resultado;
    }

    /**
     * Metodo que envia un xml a una cola MQ.
     *
     * @param xml El XML string.
     * @param host Nombre del server MQ.
     * @param puerto Puerto de MQ.
     * @param gestor	El QueueManager a que conectar.
     * @param cola	El Queue a que enviar.
     * @return String el resultado de toString() sobre el MessageId de MQ.
     * @throws MQException
     * @throws IOException
     */
    public static String enviaSucesoXmlMQ(String xml, String host, int puerto, String gestor, String cola) throws MQException, IOException {
        String resultado = null;
        MQConn mq = new MQConn();
        mq.init(host, puerto, gestor);
        byte[] b = mq.putMsg(xml, cola);
        // Returns the array's identity string, not the message id bytes in readable form.
        resultado = b.toString();
        // close is skipped if putMsg throws, leaving the connection open.
        mq.close();
        return resultado;
    }

    /**
     * Metodo que envia un xml a una cola MQ del pool.
     *
     * @param String xml
     * @throws DSEObjectNotFoundException, BbvaARQException, SucesoException
     */
    public static void enviaSucesoXmlMQPool(String xml) throws DSEObjectNotFoundException, BbvaARQException, SucesoException {
        // The pool name comes from the PoolMQSucesos preference.
        String s = Suceso.getPref("PoolMQSucesos");
        MQPoolSucesos p = new MQPoolSucesos(s);
        p.enviarMsg(xml);
    }
} /*end class*/
