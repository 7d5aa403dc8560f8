// Stand-in for the bank's CORE web-services library (core.*, not served): message encryption wrapper.
package core.webservices.segu.cifrado;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

public interface CoreCifradoIF {

	// envioRespuesta 1: responses are encrypted too. Connector: 0 keystore file, 1 keystore password,
	// 2 key alias, 3 keystore type (default PKCS12).
	void inicializar(int envioRespuesta, String[] conectorEnvio, String[] conectorRespuesta) throws Exception;

	SOAPMessage cifrarMensaje(SOAPMessage mensaje) throws Exception;

	SOAPEnvelope descifrarMensaje(SOAPEnvelope sobre) throws Exception;
}
