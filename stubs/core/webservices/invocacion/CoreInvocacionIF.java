// Stand-in for the bank's CORE web-services library (core.*, not served): SOAP invocation wrapper.
package core.webservices.invocacion;

import com.meltenix.de.herramienta.ImportadorWSDL;

import java.util.HashMap;
import java.util.Map;

public interface CoreInvocacionIF {

	String getSoapAction(ImportadorWSDL wsdl, String operacion) throws Exception;

	// A javax.xml.soap.SOAPMessage for the operation named by entrada's "OPERACION".
	Object getMensajeSOAP(String url, HashMap entrada, ImportadorWSDL wsdl) throws Exception;

	// conf: 0 proxy host[:port], 1 proxy user, 2 proxy password, 3 user, 4 password, 5 mask name,
	// 6 response timeout (ms), 7 connection timeout (ms).
	String invocar(String url, Object mensaje, String[] conf, String soapAction, String[] custodio) throws Exception;

	// The serialised message, base64 encoded.
	String getContenidoMensajeSOAP(Object mensaje) throws Exception;

	// True for a SOAP envelope without a fault.
	boolean isRespuestaValida(String respuesta);

	// A SOAPEnvelope, or for a fault Object[]{faultcode, faultstring, faultactor, detail}.
	Object string2SOAPEnvelope(String respuesta, boolean devolverSobre) throws Exception;

	Map getResultado(Object sobre, String operacion, String respuesta) throws Exception;
}
