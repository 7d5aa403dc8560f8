package com.meltenix.ii.sf.servicios.guc.soap;

import com.meltenix.ii.sf.servicios.guc.util.ServicioGucUtilEsb;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

// ///////////////////////////////////////////////////////////////////////////
// **** Clase que encapsula un elemento SOAP utilizando librería JDOM. ****//
// ///////////////////////////////////////////////////////////////////////////

public class JdomSoapGuc
{
  // Nombres de los elementos SOAP.
  static public String SOAP_ENV= "Envelope";
  static public String SOAP_HDR= "Header";
  static public String SOAP_BDY= "Body"; 
  static public String SOAP_BC= "bloque_cabecera";

  // El Envelope, Header y Body de SOAP.
  protected Element envelope = null;
  protected Element header = null;   
  protected Element body = null; 

  // Elementos dentro del SOapHeader.
  protected Element datosServicio = null;
  protected Element datosCabecera = null;


  
  /**
   * Crea el Sobre, Cabecera y Cuerpo de SOAP.
   * El formato es el siguiente:
   * <pre>
   * +=-=-= Estructura actual --> SOAP-ENV
   * |_ SOAP-ENV:Header
   * |  |_ m:datos_servicio
   * |  |_ m:datos_cabecera
   * |_ SOAP-ENV:Body
   * </pre>
   */

  public JdomSoapGuc()
  {
    // Crea el Sobre, Cabecera y Cuerpo.  El Sobre es el tag SOAP-ENV:
    envelope = ServicioGucUtilEsb.creaElementoNsJdom(SOAP_ENV, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    
    // El header:
    header = ServicioGucUtilEsb.creaElementoNsJdom(SOAP_HDR, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    
    // El body:
    body = ServicioGucUtilEsb.creaElementoNsJdom(SOAP_BDY, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    // Añade los namespaces utiles siempre.
    datosCabecera = ServicioGucUtilEsb.creaElementoNsJdom(SOAP_BC, "m", "datos_cabecera");
    // Both header children share the local name bloque_cabecera under prefix m; they differ only
    // in namespace URI ("datos_servicio" vs "datos_cabecera"), which is what callers must use to
    // tell them apart.
    datosServicio = ServicioGucUtilEsb.creaElementoNsJdom(SOAP_BC, "m", "datos_servicio");

    // Añade al header (<SOAP-ENV:Header> del mensaje los
    // datosCabecera y datosServicio...
    header.addContent(datosServicio);
    header.addContent(datosCabecera);

    // Mete el Header dentro del Envelope.
    envelope.addContent(header);

    // Añade el body también.
    envelope.addContent(body);
  }

  /**
   * Serializes the envelope as ISO-8859-1 with ident as the indent string and newlines on; returns
   * null only if envelope is null, which the constructor never leaves it.
   */
  public String generaSoap(String ident)
  {
    String resultado = null;
    Document doc;
    XMLOutputter salida;

    if (envelope != null)
    {
      // Wrapping the envelope in a new Document attaches it as root; calling this a second time on
      // the same instance hands an already-rooted element to another Document, which JDOM rejects.
      doc = new org.jdom.Document(envelope);
      salida = new XMLOutputter(org.jdom.output.Format.getRawFormat().setEncoding("ISO-8859-1"));
      // Añade retornos de linea.
      salida.setFormat(salida.getFormat().setIndent(ident));
      resultado = salida.outputString(doc);
    }

    return resultado;
  }
  
  /**
   * Getters hand out the live elements, so content added by callers ends up in the next generaSoap
   * output.
   */
  public Element getBody()
  {
    return body;
  }

  public Element getDatosCabecera()
  {
    return datosCabecera;
  }


  public Element getDatosServicio()
  {
    return datosServicio;
  }

  
}
