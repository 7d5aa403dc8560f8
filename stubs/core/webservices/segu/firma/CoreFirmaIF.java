// Stand-in for the bank's CORE web-services library (core.*, not served): message signature wrapper.
package core.webservices.segu.firma;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

public interface CoreFirmaIF {

	// envioRespuesta 1: responses are signed too. Connector: 0 keystore file, 1 keystore password,
	// 2 alias (private key to sign with / certificate to verify with), 3 keystore type (default PKCS12).
	void inicializar(int envioRespuesta, String[] conectorEnvio, String[] conectorRespuesta) throws Exception;

	SOAPMessage firmarMensaje(SOAPMessage mensaje) throws Exception;

	// Throws when the signature is missing or doesn't verify.
	void verificarMensajeFirmado(SOAPEnvelope sobre) throws Exception;
}
