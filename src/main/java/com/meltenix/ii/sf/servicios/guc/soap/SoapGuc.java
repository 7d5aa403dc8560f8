package com.meltenix.ii.sf.servicios.guc.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

// ///////////////////////////////////////////////////////////
// **** Clase que encapsula un elemento SOAP.           ****//
// ///////////////////////////////////////////////////////////


public class SoapGuc
{
  // Constante que indica la versión de esta clase:
  final static String VERSION = "2008-10-30";

  // Sequences por defecto de SOAP.  Cuidado con lo que se modifique!
  protected MessageFactory messageFactory = null;
  protected SOAPMessage mensaje = null;
  // El Header y el Body de SOAP.
  protected SOAPPart soapPart = null;
  protected SOAPEnvelope envelope = null;
  protected SOAPBody body = null;
  protected SOAPHeader header = null;

  // Elementos dentro del SOapHeader.
  protected SOAPElement datosServicio = null;
  protected SOAPElement datosCabecera = null;
  
  
  
  /**
   * @inicializarMensajeSoap()
   * Crea el Sobre, Cabecera y Cuerpo de SOAP.
   * El formato es el siguiente:
   * <pre>
   * +=-=-= Estructura actual --> SOAP-ENV
   * |_ SOAP-ENV:Header
   * |  |_ m:datos_servicio
   * |  |_ m:datos_cabecera
   * |_ SOAP-ENV:Body
   * </pre>
   * esquema de decente:
   * <pre>
   * +=-=-= A mano añadir un tag tipo SOAPElement lo hijo, con su prefijo, padre y valor. --> por
   * +=-=-= ejemplo: execute  y su valor SOAPBody.
   * +=-=-= Estructura deseable --> SOAP-ENV
   * |_ SOAP-ENV:Header
   * |  |_ m:datos_servicio
   * |  |  |_ m:tipo_entrada valor_add_tipo_entrada
   * |  |  |_ m:duplicado_peticion
   * |  |  |_ m:nombre_de_operacion_esb valor_add_op_esb
   * |  |  |_ m:identificador_peticion id_peticion_unico
   * |  |_ m:datos_cabecera
   * |  |  |_ m:tipo_de_canal_entrada
   * |  |  |_ m:identificador_de_la_aplicacion
   * |_ SOAP-ENV:Body
   * |  |_ bloque_canales
   * </pre>
   * @throws javax.xml.soap.SOAPException.
   */

  public void inicializarMensajeSoap() throws SOAPException
  {
    // Crea el sobre, cabecera y cuerpo.
    messageFactory = MessageFactory.newInstance();
    // Every builder method below dereferences header, envelope or mensaje, so this must run before
    // any of them, and running it again discards everything built so far.
    mensaje = messageFactory.createMessage();
    soapPart = mensaje.getSOAPPart();
    envelope = soapPart.getEnvelope(); 
    body = envelope.getBody();
    header = envelope.getHeader();

    // Se les añade unos hijos por obligación:
    datosServicio = crearElementoCabecera("bloque_cabecera", "m", "datos_servicio");
    datosCabecera = crearElementoCabecera("bloque_cabecera", "m", "datos_cabecera");
  }

  
  // Función que finaliza la generación del SOAP y devuelve el String.
  public String actualizarMensajeSoap() throws SOAPException, IOException
  {
    // Checa los cambios en SOAP.
    mensaje.saveChanges();

    // Pasa el SOAP a String y le añade retornos de carro.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    mensaje.writeTo(baos);
    // The bytes are decoded with the platform default charset and wrapped in a leading and
    // trailing newline, so the result is never exactly the raw SOAP text.
    return new StringBuffer("\n").append(baos.toString()).append("\n").toString();
  }

  
  /**
   * Suffix conventions: Def uses prefix "m", Pre takes the prefix, no suffix adds an unprefixed
   * child; Hijo adds a text value, Padre returns the empty child for nesting.
   */
  public SOAPElement crearElementoHijoDef(SOAPElement padre, String clave, String valor) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave, "m");
    // addTextNode returns the element it was called on, so the created child, not the text node,
    // is returned.
    temp = temp.addTextNode(valor);
    return temp;
  }

  
  public SOAPElement crearElementoHijoPre(SOAPElement padre, String clave, String valor, String pre) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave, pre);
    temp = temp.addTextNode(valor);
    return temp;
  }

  
  public SOAPElement crearElementoHijo(SOAPElement padre, String clave, String valor) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave);
    temp = temp.addTextNode(valor);
    return temp;
  }

  
  public SOAPElement crearElementoPadrePre(SOAPElement padre, String clave, String pre) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave, pre);
    return temp;
  }

  
  public SOAPElement crearElementoPadre(SOAPElement padre, String clave) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave);
    return temp;
  }

  
  public SOAPElement crearElementoPadreDef(SOAPElement padre, String clave) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(clave, "m");
    return temp;
  }

  
  /**
   * Creates the child through a fully qualified Name so the prefix is bound to namespace URI ns on
   * that element.
   */
  public SOAPElement crearElementoPadreNs(SOAPElement padre, String elem, String pre, String ns) throws SOAPException
  {
    SOAPElement temp;
    temp = padre.addChildElement(envelope.createName(elem, pre, ns));
    return temp;
  }

  
  public SOAPElement crearElementoCabecera(String elem, String pre, String ns) throws SOAPException
  {
    SOAPElement temp;
    temp = header.addChildElement(envelope.createName(elem, pre, ns));
    return temp;
  }

  
  // Métodos de acceso:
  public SOAPElement getDatosCabecera()
  {
    return datosCabecera;
  }

  public SOAPElement getDatosServicio()
  {
    return datosServicio;
  }

  public SOAPBody getBody()
  {
    return body;
  }
  
}
