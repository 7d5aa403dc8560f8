package com.meltenix.ii.sf.sucesos.xml;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.meltenix.ii.sf.sucesos.mq.MQConn;
import com.meltenix.ii.sf.sucesos.mq.MQPoolSucesos;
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

/**
 * Class SucesoXmlTexto.
 */
public class SucesoXmlTexto {
    
    /**
     * Metodo generaSuceso.
     * 
     * Genera un XML clasico utilizando un StringBuffer,
     * sin usar JDOM.
     * @param String nombreSuceso - Indica el tipo de suceso.
     *        (ADQUISICION_INICIO, ADQUISICION_FIN, etc)
     * @param String nombreContexto - El contexto de negocio solicitado.
     * @param Map ht_cab - Con los valores de la cabecera a procesar.
     * @param Map ht_ctx - Con los valores del contexto a procesar.
     * @param Map ht_det - Con los valores del detalle a procesar.
     * @return String - Un XML con sus etiquetas de cierre, como un
     *         string listo para enviar.
     * @throws IllegalArgumentException
     * @throws ParseException
     * @throws IllegalAccessException
     * @throws IOException
     * @throws SucesoException
     */
    public static String generaSuceso(
            String nombreSuceso, String nombreContexto,
            Map ht_cab, Map ht_ctx, Map ht_det) 
    	throws IllegalArgumentException, ParseException, IllegalAccessException, IOException, SucesoException {
    	// Builds the document by hand; the declaration claims ISO-8859-1, matching the encoding
    	// the caller must use when writing bytes.
    	StringBuffer salida = new StringBuffer(1024);
    	salida.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    	salida.append("<suceso>");
        String scabx = generaElemento(nombreSuceso, ht_cab, "cabecera", null);
        String sctxx = generaElemento(nombreSuceso, ht_ctx, nombreContexto, "contexto");
        String sdetx = generaElemento(nombreSuceso, ht_det, "detalle", null);
        salida.append(scabx);
        salida.append(sctxx);
        salida.append(sdetx);
        salida.append("</suceso>");
        return salida.toString();
    }

    /**
     * Genera y devuelve un Nodo XML como un String
     * sacado de un Mapa.
     * 
     * @param String nombreSuceso - Indica el nombre del Suceso
     *        (ADQUISICION_INICIO, ADQUISICION_FIN)
     * @param Map ht - Valores a convertir en etiquetas
     * @param String hijo
     * @param String padre
     * @return -String un elemento XML
     * @throws IllegalArgumentException 
     * @throws ParseException 
     * @throws IllegalAccessException 
     * @throws IOException 
     * @throws SucesoException 
     */
    private static String generaElemento(
    		String nombreSuceso,Map ht, String hijo, String padre)
    	throws IllegalArgumentException, ParseException, IllegalAccessException, IOException, SucesoException {
        StringBuffer temp = new StringBuffer();
        String contenidoStr = null;
        String resultado = null;
        // Adds tipoSuceso, suceso and timeGen to the caller's cabecera map; unlike the JDOM
        // version there is no context or browser data.
        if (hijo.equalsIgnoreCase("cabecera")) {
            ht.put("tipoSuceso", nombreSuceso); //Agrega Nombre de Suceso	
            ht.put("suceso",  new StringBuffer("AB").
            		append(System.currentTimeMillis()).toString());
            ht.put("timeGen", fechaISO(new Date(System.currentTimeMillis())));
        }
        temp.append(new StringBuffer("<").append(hijo).append(">").toString());
        if (ht != null && ht.size() > 0) {
            Iterator i = ht.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry mapentry = (Map.Entry) i.next();
                String nombre = (String) mapentry.getKey();
                // Keys and element names are written unescaped, so each key must already be a
                // valid XML name; only values are escaped.
                temp.append(new StringBuffer("<").append(nombre).append(">").toString());
                Object contenidoObj = mapentry.getValue();
                if (contenidoObj != null) {
                    contenidoStr = contenidoObj.toString();
                } else {
                    contenidoStr = "";
                }
                temp.append(escapaXml(contenidoStr));
                temp.append(new StringBuffer("</").append(nombre).append(">").toString());
            }
            temp.append(new StringBuffer("</").append(hijo).append(">").toString());
            // As in the JDOM version the padre wrapper is applied only for a non-empty map.
            if (padre != null) {
                resultado = new StringBuffer("<").append(padre).append(">").append(temp.toString()).
                	append("</").append(padre).append(">").toString();
            } else {
                resultado = temp.toString();
            }
        }
        // With an empty or null map this closes the tag, producing an empty element such as
        // <detalle></detalle>; temp is never null.
        if (resultado == null && temp != null) {
        	temp.append(new StringBuffer("</").append(hijo).append(">").toString());
            resultado = temp.toString();
        }
        return resultado;            
    }

    /**
     * Convierte un texto en contenido de caracteres XML.
     * 
     * @param String texto
     * @return String
     */
    private static String escapaXml(String texto) {
        // Escapes the five predefined XML entities; a null texto throws, but callers pass "" for
        // null values.
        StringBuffer sb = new StringBuffer(texto.length());
        for (int k = 0; k < texto.length(); k++) {
            char c = texto.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Escribe el XML en el flujo o, si el flujo es nulo,
     * lo devuelve como un String.
     * 
     * @param String raiz
     * @param OutputStream flujo
     * @return -String el XML, o null si se escribio en el flujo
     * @throws IOException 
     */
    public static String generaSucesoXml(String raiz, OutputStream flujo) throws IOException {
    	String resultado = null;
        if (raiz != null) {
            if (flujo != null) {
            	// Uses ISO-8859-1, matching the encoding declared in the header; returns null after
            	// writing.
            	flujo.write(raiz.getBytes("ISO-8859-1"));
            } else {
            	resultado = raiz;
            }
        }
        return resultado;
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
        long zonaOff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        zonaOff /= (60L*1000L);
        int zonaHrs = (int)(zonaOff / 60L);
        int zonaMins = (int)(zonaOff % 60L);
        if (zonaMins<0) zonaMins = -zonaMins; 
        return iso8601.format(new Object [] { d, new Integer(zonaHrs), new Integer(zonaMins) });
    }
    
    /**
     * Metodo que envia un xml a una cola MQ.
     * @param xml El XML string.
     * @param host Nombre del server MQ.
     * @param puerto Puerto de MQ.
     * @param gestor	El QueueManager a que conectar.
     * @param cola	El Queue a que enviar.
     * @return El resultado de toString() sobre el MessageId de MQ.
     * @throws MQException 
     * @throws IOException 
     */
    public static String enviaSucesoXmlMQ(String xml, String host,  int puerto, 
    		String gestor, String cola) throws MQException, IOException {
    	String resultado = null;
		MQConn mq = new MQConn();
		mq.init(host, puerto, gestor);
		byte[] b = mq.putMsg(xml, cola);
		// Returns the array's identity string, not readable message id bytes; close is skipped if
		// putMsg throws.
		resultado = b.toString();
		mq.close();      		
		return resultado;
    }
    
    /**
     * Metodo que envia un xml a una cola MQ del pool.
     * @param String xml
     * @throws DSEObjectNotFoundException 
     * @throws BbvaARQException 
     * @throws SucesoException 
     */
    public static void enviaSucesoXmlMQPool(String xml) 
    	throws DSEObjectNotFoundException, BbvaARQException, SucesoException {
		String s = Suceso.getPref("PoolMQSucesos");
		MQPoolSucesos p = new MQPoolSucesos(s);
		p.enviarMsg(xml);
    }
} /*end class*/
