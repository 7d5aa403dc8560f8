/*
 * Sends one HTTP request over a TLS connection built with the IAIK library, either directly or
 * through an HTTP proxy CONNECT tunnel, and reads the reply back from the same socket.
 * initializeFrom copies attributes from a DSE Tag into this object and its base class and checks
 * that the required ones are present. send and subirHTTPS each call initSocket, which registers
 * the IAIK provider, builds a fresh client context with optional PKCS#12 client credentials,
 * trusts one server certificate and runs the handshake. They then check the peer certificate's CN
 * against subjectCN, format the request and write it. receive or recibidaRespuesta must follow a
 * send on the same instance, because they read from sslSocket. close and terminate then release
 * that socket.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servicios.BbvaBitSet;
import com.meltenix.ii.sf.servicios.WebServiceUtils;
import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 HTTPisasilkService es el servicio encargado de validar al servidor contra el WebSeal, independientemente de volverle a conectar o no
 */
public class HTTPisasilkService extends HTTPBaseService {

    //	Certificado Cliente
    public String CLIENT_STORE = null;
	//	Certificado Servidor
    public String SERVER_STORE = null;
	//	Password Certificado Cliente
    public String CLIENT_STORE_PWD;
	//	Password Certificado Servidor;
    public String SERVER_STORE_PWD;
	//	Activacion de las trazas SSL de la libreria Iaik
    public String IAIK_DEBUG = null;

    /**
     * Attribute names matched in initializeFrom. The client and server store names, their password
     * names and IAIK_DEBUG_LITERAL are compared case-sensitively, while MIMETYPE_LITERAL is
     * compared ignoring case.
     */
    public static String CLIENT_STORE_LITERAL = "clientCer";
    public static String MIMETYPE_LITERAL = "MimeType";
    public static String SERVER_STORE_LITERAL = "serverCer";
    public static String CLIENT_STORE_PWD_LITERAL = "clientCertPwd";
    public static String SERVER_STORE_PWD_LITERAL = "serverCerPwd";
    public static String IAIK_DEBUG_LITERAL = "SSLLogs";

	//	Cadena utilizada para incluir el cliente iaik en la lista de proveedores iaik
    private final static String IAIK_PROVIDER_CLASS_NAME = "iaik.security.provider.IAIK";

	//	Contexto isasilk
    private SSLClientContext isasilkContext;

    /**
     * Trace identifier passed to every four-argument Trace.trace call in this class.
     */
    private static final String aTraceID = "SILK";

	//	Socket SSL a usar para enviar peticiones HTTPS
    private SSLSocket sslSocket = null;

	//	Codigo devuelto tras recibir una peticion
    protected int responseCode = 0;
	//	Mensaje asociado al codigo de r.esponseCode
    public String responseMessage = "";

    /**
     * Content-Type sent by addHeader, and so by formatHTTP. The MimeType attribute replaces it.
     * formatHTTPSinSoap ignores it and computes its own type with getMimeType.
     */
    private String MIMETYPE = "application/x-www-form-urlencoded";

	// Proxy para autenticacion
    public static final String PROXY_HOST = "proxyHost";
    /**
     * initializeFrom matches the literal texts "proxyHost" and "proxyPort", which are the same
     * strings as these constants.
     */
    public static final String PROXY_PORT = "proxyPort";
	//	Nombre del host del proxy
    protected String proxyHost = null;
	//	Puerto del proxy
    protected int proxyPort = 0;

    /**
     * Table from application code to a hex mask string. initMascaras fills it once, and
     * calculaClaveCertCliente reads it by APP_COD, so it must be loaded before any client
     * certificate is opened with APP_COD set.
     */
    private Properties _Mascaras = null;
    private static final String APP_COD_LITERAL = "APPCOD";
    /**
     * Password used to decrypt the client PKCS#12 store. BuildIsasilkContext sets it again on
     * every connection.
     */
    private String clave_certificado = null;
    /**
     * When the APPCOD attribute is set, the client store password is derived by
     * calculaClaveCertCliente. When it is not set, CLIENT_STORE_PWD is used as given.
     */
    private String APP_COD = null;

	//	Literal del servicio DSE usado para informar al SOAPAction necesario en algunos Web Services
    public static String SOAP_ACTION_LITERAL = "soapAction";
	//	SOAPAction necesario en algunos Web Services
    protected String soapAction = null;

	//	Literal del atributo que indica si se devuelve la cabecera de la respuesta junto a los datos
    public static String GET_HEADER = "getHeader";
	//	Separador entre el mensaje y la cabecera html de las respuesta obtenidas
    public static String MESSAGE_SEPARATOR = "messageSeparator";

	//	yes o no si se debe o no usar una cabecera de respuesta
    protected String header = "no";
	//	Separador de mensaje
    protected String separator = "#&header&#";

	//	Nombre del Subject de Certificado Esperado
    public final static String SUBJECT_CN = "subjectCN";
    /**
     * When non-null, send and subirHTTPS compare it exactly, case included, with the CN taken from
     * the peer's first certificate. When null, the check is skipped and initializeFrom only prints
     * a warning.
     */
    protected String subjectCN = null;

  	// aplicacion (solo para logs)
  	protected String aplicacion= null;
  	// certificados (solo para logs)
  	protected X509Certificate[] certificado = null;

	//	Identificador del kCollHeader para añadir como una cabecera del mensaje
    public static String KCOLL_HEADER = "kCollHeader";
    /**
     * Name of a KeyedCollection inside the "SesionDatosGenerales" context element. Its elements
     * become extra header lines in addHeader.
     */
    protected String kCollHeader = null;

	/**
	 * HTTPisasilkService::HTTPisasilkService
	 */
    public HTTPisasilkService() {
    }

	/**
	 * HTTPisasilkService::HTTPisasilkService
	 * @param aName
	 * @throws IOException
	 */
    public HTTPisasilkService(String aName) throws IOException {
        // Host, port, method, retry time and credentials are held by the base class and reached
        // here only through the inherited getters and setters.
        super(aName);
    }

	/**
	 * HTTPisasilkService:addHeader
	 * Añadir cabecera a la peticion
	 * @return String
	 * @throws IOException
	 */
    public String addHeader() throws IOException {
        // Returns the tail of the request line followed by the header lines. Callers have already
        // appended the method and URI. Each line ends with a bare "\n" and no blank line is added,
        // so callers must append the header terminator themselves. The Authorization header is
        // always written, using whatever getUserAuthString returns.
        StringBuffer mensajeHttp = null;

        mensajeHttp = new StringBuffer();
        // The leading space separates this text from the URI that callers append just before it.
        mensajeHttp.append(" HTTP/1.0\n");
        mensajeHttp.append("Host: " + getHostName() + ":" + getPortNumber() + "\n");
        mensajeHttp.append("Authorization: " + getUserAuthString() + "\n");
        mensajeHttp.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\n");
        mensajeHttp.append("Content-Type: " + MIMETYPE + "\n");
        if (kCollHeader != null) {
            try {
                // Reads the session collection through the DSE externalizer and then the named
                // sub-collection. A missing element or a failed cast ends in the IOException
                // below, and no request is sent.
                KeyedCollection cabecera = (KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales");
                cabecera = (KeyedCollection) cabecera.getElementAt(getKCollHeader());
                DataElement de = null;
                String nombre = null, valor = null;

                for (Enumeration e = cabecera.getEnumeration(); e.hasMoreElements(); ) {
                    de = (DataElement) e.nextElement();
                    nombre = de.getName();
                    valor = (String) de.getValue();
                    // Elements with a null value produce no line. Each value is cast to String, so
                    // a non-string value fails the cast and is reported as the same
                    // missing-collection error.
                    if (valor != null) {
                        mensajeHttp.append(nombre + ": " + valor + "\n");
                    }
                }
            } catch (Exception e) {
                Trace.trace(this.getClass().getName(),
                        8,
                        aTraceID,
                        "addHeader:: No se encuentra la kColl " + getKCollHeader());
                // Every failure is rewrapped as an IOException carrying the original exception's
                // text. Because of this, formatHTTP and send report it as an I/O error.
                throw new IOException(e.toString());
            }
        }
        return mensajeHttp.toString();
    }

	/**
	 * HTTPisasilkService::addProvider
	 * @param name
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
    public static void addProvider(String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Loads the named class by reflection, instantiates it and registers it with
		// java.security.Security. initSocket calls this on every connection. Security.addProvider
		// returns -1 and changes nothing when a provider of the same name is already installed, so
		// repeated calls do not stack providers.
		Trace.trace(getLoggerCategory(), 
					32,
					aTraceID,
					"Adding proveedor criptográfico:" + name);

		Class clazz = Class.forName(name);
		Provider provider = (Provider) clazz.newInstance();
		java.security.Security.addProvider(provider);
    }

	/**
	 * HTTPisasilkService::base64Encode
	 * @param texto
	 */
    public final static String base64Encode(String texto) {
        // A null input gives a null result. Otherwise the text is turned into bytes with the
        // platform default charset and encoded as standard Base64 without line breaks. For
        // example, "ab" (0x61 0x62) becomes "YWI=".
        if (texto == null) {
			return null;
		}

		java.util.Base64.Encoder encoder64 = java.util.Base64.getEncoder();

		return encoder64.encodeToString(texto.getBytes());
    }

	/**
	 * HTTPisasilkService::BuildIsasilkContex
	 */
    private void BuildIsasilkContext() throws IOException, PKCSParsingException, PKCSException, BbvaARQException {
		// A new context is built on every connection, so credentials are read from disk and the
		// trusted certificate is added again each time; nothing carries over from an earlier send.
		isasilkContext = new SSLClientContext();

		// With a null or empty CLIENT_STORE, no client certificate is offered and only the server
		// is authenticated.
		if ((CLIENT_STORE == null) || (CLIENT_STORE.equalsIgnoreCase(""))){
			Trace.trace(this.getClass().getName(), 
						32,
						aTraceID,
						"No se utilizarán certificados de cliente.");
		} else {
			Trace.trace(this.getClass().getName(),
						32,
						aTraceID,
						"Accediendo a certificados de cliente");

			// CLIENT_STORE is a file path to a PKCS#12 store holding the client key and
			// certificates.
			PKCS12 pkcs12 = new PKCS12(new FileInputStream(CLIENT_STORE));

			// Chooses the store password. With APP_COD set, the password comes from the mask
			// table. Without it, the configured CLIENT_STORE_PWD is used. One of them must yield a
			// non-null value, because decrypt receives the result of toCharArray.
			if (getAppCode() != null) {
				Trace.trace(this.getClass().getName(),
							32,
							aTraceID,
							"Clave certificado cliente: ofuscada");
				clave_certificado = calculaClaveCertCliente();
			} else {
				Trace.trace(this.getClass().getName(), 
							32,
							aTraceID,
							"Clave certificado cliente: no ofuscada");
				clave_certificado = CLIENT_STORE_PWD;
			}
				
			pkcs12.decrypt(clave_certificado.toCharArray());
			// Takes the private key from the store's key bag. The certificates from all
			// certificate bags become the chain that addClientCredentials presents to the server.
			PrivateKey rsaPKey = pkcs12.getKeyBag().getPrivateKey();

        
			CertificateBag[] certbag = pkcs12.getCertificateBags();
			iaik.x509.X509Certificate[] x509Cert = CertificateBag.getCertificates(certbag);

			//		Registra las credenciales del cliente en el contexto
			isasilkContext.addClientCredentials(x509Cert, rsaPKey);
			Trace.trace(this.getClass().getName(), 
						32,
						aTraceID,
						"Accediendo a certificados de cliente con exito");
		}

        //	Solo para DESARROLLO!!!!! si esta activado se mostraran por salida estandar las trazas de la
        //	libreria de IAIK
        if (IAIK_DEBUG != null && (IAIK_DEBUG.equalsIgnoreCase("si") || IAIK_DEBUG.equalsIgnoreCase("yes") || IAIK_DEBUG.equalsIgnoreCase("on"))) {
            // Reached only when IAIK_DEBUG equals "si", "yes" or "on", ignoring case. Any other
            // value, or none, leaves library tracing off. When active, the library's SSL trace is
            // written to standard output.
            isasilkContext.setDebugStream(System.out);
            Trace.trace(this.getClass().getName(),
						32,
						aTraceID,
						"Se han activado las trazas SSL (solo debe hacerse en DESARROLLO).Logs en stdout");
        }


    }

    /**
     * Builds one bit set from CLIENT_STORE_PWD and another from the mask stored for APP_COD, XORs
     * the first with the second, and turns the resulting bytes into a String with the platform
     * default charset. _Mascaras must already be loaded, which initializeFrom ensures through
     * initMascaras.
     */
    private String calculaClaveCertCliente() throws BbvaARQException {
        String returnCertCliente = null;
        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "Calculando clave certificado cliente para " + getAppCode());
        // Looks up the mask by the configured application code. A code with no entry in
        // initMascaras gives null here.
        String mascara = _Mascaras.getProperty(getAppCode());
        BbvaBitSet bs1 = new BbvaBitSet(CLIENT_STORE_PWD, "ParcialKey");
        BbvaBitSet bs2 = new BbvaBitSet(mascara, "mascara");
        bs1.xor(bs2);
        bs1.asHexString(" ");
        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "Calculando clave certificado cliente para " + getAppCode() + "...OK");
        // The XOR result bytes become the password characters through the default charset. The
        // result is passed straight to pkcs12.decrypt.
        returnCertCliente = new String(bs1.asByteArray());
        return returnCertCliente;
    }

	/**
	 * HTTPisasilkService::close
	 * @throws IOException
	 */
    public void close() throws IOException {
		// Requires a prior send or subirHTTPS. Before that, sslSocket is null and this call throws
		// NullPointerException.
		sslSocket.close();
    }

 	/**
 	 * Implements the SSL tunneling HTTP proxy handshake.
 	 */
    private void doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
        // Opens a tunnel by sending an HTTP CONNECT for the target host and port over the plain
        // proxy socket. It then reads the proxy's reply up to the blank line and returns only when
        // the status is 200, leaving the socket ready for TLS.
        OutputStream out = tunnel.getOutputStream();

        // Builds the "user:password" pair for Basic proxy authentication. initSocket tunnels only
        // when isUseProxyAuth is true, and initializeFrom accepts that setting only when user,
        // password, host and port are all set.
        String proxyAuthString = getProxyAuthUser() + ":" + getProxyAuthPassword();

        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "doTunnelHandshake::host: " + host);
        Trace.trace(this.getClass().getName(),
                32, aTraceID,
                "doTunnelHandshake::port: " + port);

        // Lines end with CRLF and a blank line ends the request. The User-Agent is the http.agent
        // system property plus a space, when that property is set, followed by "Java/" and the
        // running java.version.
        String msg = "CONNECT " + host + ":" + port + " HTTP/1.1\r\n"
                + "Host: " + host + "\r\n"
                + "User-Agent: " + (System.getProperty("http.agent") == null ? "" : System.getProperty("http.agent") + " ") + "Java/" + System.getProperty("java.version") + "\r\n"
                + "Proxy-Authorization: " + "Basic " + base64Encode(proxyAuthString) + "\r\n"
                + "\r\n";

        byte[] b;

        // If the JVM does not recognise the "ASCII7" charset name, the bytes come from the default
        // charset instead.
        try {
			 // HTTP is 7bit
            b = msg.getBytes("ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            b = msg.getBytes(); //false deprecation , ascii->byte ok
        }

        out.write(b);
        out.flush();

        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "doTunnelHandshake::Se ha realizado la escritura del mensaje de conexión en el socket");

        // Holds only the proxy's status line, up to 2000 bytes. Longer lines are cut off at that
        // size.
        byte[] reply = new byte[2000];
        int replyLen = 0;
        int newlinesSeen = 0;
        boolean headerDone = false;
        InputStream in = tunnel.getInputStream();

        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "doTunnelHandshake::Se procede a la lectura del socket");

        boolean error = false;

        // Counts consecutive '\n' bytes, ignores '\r', and resets the count on any other byte, so
        // the loop stops at the first blank line. headerDone turns true at the first '\n', so only
        // the status line is stored. For example, "HTTP/1.1 200 OK\r\nVia: p\r\n\r\n" stores
        // "HTTP/1.1 200 OK".
        while (newlinesSeen < 2) {
            int i = in.read();
            if (i < 0) {
                Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "doTunnelHandshake::Unexpected EOF from proxy");
                // The proxy closed the connection before sending a blank line. The tunnel socket
                // is left to the caller.
                throw new IOException("Unexpected EOF from proxy");
            }
            if (i == '\n') {
                headerDone = true;
                newlinesSeen++;
            } else if (i != '\r') {
                newlinesSeen = 0;
                if (!headerDone && replyLen < reply.length) {
                    reply[replyLen++] = (byte) i;
                }
            }
        }

        String replyStr;
        try {
            replyStr = new String(reply, 0, replyLen, "ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            replyStr = new String(reply, 0, replyLen);
        }

        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "doTunnelHandshake::La respuesta es: " + replyStr);

        // Only status lines that begin exactly with "HTTP/1.0 200" or "HTTP/1.1 200" are accepted.
        // A reply such as "HTTP/1.1 407 Proxy Authentication Required" throws, and the proxy's
        // text is included in the exception message.
        if (!replyStr.startsWith("HTTP/1.0 200")) {
            if (!replyStr.startsWith("HTTP/1.1 200")) {
                Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "doTunnelHandshake::La conexión ha fallado");
                Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "doTunnelHandshake::Unable to tunnel through proxyHost:proxyPort");

                throw new IOException("Unable to tunnel through proxyHost:proxyPort.  "
                        + "Proxy returns \"" + replyStr + "\"");
            } else {
                Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "doTunnelHandshake::La conexión ha sido correcta");
            }
        } else {
            Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "doTunnelHandshake::La conexión ha sido correcta");
        }
    }

    /**
	 * HTTPisasilkService::formatHTTP
	 * mensaje
	 * y los parametros de entrada
	 * @param mensaje
	 * @throws IOException
	 */
    public String formatHTTP(String mensaje) throws IOException {
        // For GET, mensaje is sent unchanged, query included, followed by addHeader and the blank
        // line. For POST, mensaje is split at the first '?'. The part before becomes the URI and
        // the part after becomes the body, with Content-Length set to its character count. For
        // example, "/svc?a=1&b=2" gives "POST /svc HTTP/1.0" and a body "a=1&b=2" of length 7. Any
        // method other than GET or POST yields an empty string.
        StringTokenizer sT = null;
        String uri = null, parametros = null;
        StringBuffer mensajeHttp = null;

        mensajeHttp = new StringBuffer();

        if (getMethod().equalsIgnoreCase("GET")) {
            mensajeHttp.append("GET ");
            mensajeHttp.append(mensaje);
            mensajeHttp.append(addHeader());
            mensajeHttp.append("\r\n\r\n");
        } else if (getMethod().equalsIgnoreCase("POST")) {
            sT = new StringTokenizer(mensaje);
            uri = sT.nextToken("?");

            mensajeHttp.append("POST ");
            mensajeHttp.append(uri);
            mensajeHttp.append(addHeader());

            // When mensaje has no '?', only the request line and header lines are produced: no
            // Content-Length, no blank line and no body.
            if (sT.hasMoreTokens()) {
                int t = mensaje.indexOf("?");

                parametros = mensaje.substring(t + 1, mensaje.length());
                mensajeHttp.append("Content-Length: " + parametros.length());
                // SOAPAction is added only to a POST that has parameters. It starts with "\n"
                // because Content-Length was written without a line end.
                if (getSoapAction() != null) {
                    mensajeHttp.append("\nSOAPAction: " + getSoapAction());
                }
                mensajeHttp.append("\r\n\r\n");
                mensajeHttp.append(parametros);
            }
        }

        return mensajeHttp.toString();
    }

	/**
	 * HTTPisasilkService::getAppCode
	 */
    private String getAppCode() {
		return this.APP_COD;
    }

	
	/**
	 * HTTPisasilkService::getHeader
	 */
    public String getHeader() {
		return header;
    }

	
	/**
	 * HTTPisasilkService::getKCollHeader
	 */
    public String getKCollHeader() {
		return kCollHeader;
    }

	/**
	 * HTTPisasilkService::getProxyHost
	 */
    public String getProxyHost() {
		return proxyHost;
    }

	
	/**
	 * HTTPisasilkService::getProxyPort
	 */
    public int getProxyPort() {
		return proxyPort;
    }

	
	/**
	 * HTTPisasilkService::getResponseCode
	 */
    public int getResponseCode() throws IOException {
		return responseCode;
    }

	
	/** 
	 * HTTPisasilkService::getResponseMessage
	 */
    public String getResponseMessage() throws IOException {
		return responseMessage;
    }

	
	/**
	 * HTTPisasilkService::getSeparator
	 */
    public String getSeparator() {
		return separator;
    }

 
	 /**
	 * HTTPisasilkService::getSoapAction
	 */
    public String getSoapAction() {
		return soapAction;
    }

  	
	/**
	 * HTTPisasilkService::getSocket
	 */
    public SSLSocket getSocket() {
		return sslSocket;
    }

  	
	/**
	 * HTTPisasilkService::getSubjectCN
	 */
    public String getSubjectCN() {
		return subjectCN;
    }

	
	/**
	 * HTTPisasilkService::initializeFrom
	 * @param aTag
	 * @throws IOException
	 * @throws DSEException
	 */
    public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		Enumeration attributes;
		TagAttribute attribute;
		String mensajeError;

		// The base class is initialised first. The attributes below are then read in tag order,
		// and required values are checked only after all attributes are read, so attribute order
		// in the tag does not matter.
		super.initializeFrom(aTag);
		attributes = aTag.getAttrList().elements();

		while (attributes.hasMoreElements()) {
			attribute = (TagAttribute) attributes.nextElement();
			if (attribute.getName().equals("id")) {
				// Names from "id" through the client and server store passwords and SSLLogs are
				// matched case-sensitively. From MimeType onward, names are matched ignoring case.
				setName((String) attribute.getValue());
			} else if (attribute.getName().equals("hostName")) {
				setHostName((String) attribute.getValue());
			} else if (attribute.getName().equals("portNumber")) {
				try {
					// A non-numeric portNumber, tiempoReintentos or proxyPort stops initialisation
					// with a critical DSEException that names the attribute and its value.
					setPortNumber(Integer.parseInt((String) attribute.getValue()));
				} catch (NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue();
					Trace.trace(this.getClass().getName(), 8, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if (attribute.getName().equals("method")) {
				// Only the exact texts "GET" and "POST" are accepted. For example, "get" or "PUT"
				// raise a critical DSEException.
				if (((String) attribute.getValue()).equals("GET")) {
					setMethod("GET");
				} else if (((String) attribute.getValue()).equals("POST")) {
					setMethod("POST");
				} else {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "method" + "\" erroneo. Solo se soportan los métodos " + "GET" + " y " + "POST";
					Trace.trace(this.getClass().getName(), 8, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if (attribute.getName().equals("tiempoReintentos")) {
				try {
					setTiempoReintentos(Integer.parseInt((String) attribute.getValue()));
				} catch (NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue();
					Trace.trace(this.getClass().getName(), 8, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if (attribute.getName().equals("useAuth")) {
				// Only the exact value "yes" turns user authentication on. Any other value,
				// including "YES", turns it off. useProxyAuth follows the same rule.
				if (((String) attribute.getValue()).equals("yes")) {
					setUseAuth(true);
				} else {
					setUseAuth(false);
				}
			} else if (attribute.getName().equals("authUser")) {
				setAuthUser((String) attribute.getValue());
			} else if (attribute.getName().equals("authPassword")) {
				setAuthPassword((String) attribute.getValue());
			} else if (attribute.getName().equals("useProxyAuth")) {
				if (((String) attribute.getValue()).equals("yes")) {
					setUseProxyAuth(true);
				} else {
					setUseProxyAuth(false);
				}
			} else if (attribute.getName().equals("proxyAuthUser")) {
				setProxyAuthUser((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyAuthPassword")) {
				setProxyAuthPassword((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyHost")) {
				setProxyHost((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyPort")) {
				try {
					setProxyPort(Integer.parseInt((String) attribute.getValue()));
				} catch (NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue();
					Trace.trace(this.getClass().getName(), 8, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if (attribute.getName().equals(CLIENT_STORE_LITERAL)) {
				CLIENT_STORE = (String) attribute.getValue();
			} else if (attribute.getName().equals(CLIENT_STORE_PWD_LITERAL)) {
				CLIENT_STORE_PWD = (String) attribute.getValue();
			} else if (attribute.getName().equals(SERVER_STORE_LITERAL)) {
				SERVER_STORE = (String) attribute.getValue();
			} else if (attribute.getName().equals(SERVER_STORE_PWD_LITERAL)) {
				SERVER_STORE_PWD = (String) attribute.getValue();
			} else if (attribute.getName().equals(IAIK_DEBUG_LITERAL)) {
				IAIK_DEBUG = (String) attribute.getValue();
			} else if (attribute.getName().equalsIgnoreCase(MIMETYPE_LITERAL)) {
				MIMETYPE = (String) attribute.getValue();
			} else if (attribute.getName().equalsIgnoreCase(APP_COD_LITERAL)) {
				APP_COD = (String) attribute.getValue();
			} else if (attribute.getName().equalsIgnoreCase(SOAP_ACTION_LITERAL)) {
				setSoapAction((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase(GET_HEADER)) {
				setHeader((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase(MESSAGE_SEPARATOR)) {
				setSeparator((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase(SUBJECT_CN)) {
				setSubjectCN((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase(KCOLL_HEADER)) {
				setKCollHeader((String) attribute.getValue());
			}
		}

		//	Validaciones de los parametros obligatorios
		if (getHostName() == null) {
			// hostName is required. A port of 0 is treated as not configured.
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "hostName" + "\" no definido.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}
		if (getPortNumber() == 0) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "portNumber" + "\" no definido.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}
		if (isUseAuth() && ((getAuthUser() == null) || (getAuthPassword() == null))) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Al activar autenticacion de usuario, el usuario (" + "authUser" + ") y la password (" + "authPassword" + ") son obligatorios.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}
		// Proxy authentication requires user, password, host and a non-zero port, because
		// initSocket then opens the tunnel with these values.
		if (isUseProxyAuth() && ( (getProxyAuthUser() == null) || (getProxyAuthPassword() == null) ||
				(getProxyHost() == null) || (getProxyPort() == 0) ) ) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Al activar autenticacion de usuario en el proxy, el usuario (" + "proxyAuthUser" + "), la password (" + "proxyAuthPassword" + ", el host (" + "proxyHost" + " y el puerto (" + "proxyPort" + ") son obligatorios.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		try {
			// The application name is read only for the console messages. Any failure is ignored
			// and leaves aplicacion null.
			aplicacion = ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue().toString().trim();
		} catch (Exception e){
		}

		if(getSubjectCN() == null){
			// A missing subjectCN does not stop initialisation. Connections then proceed without
			// the certificate name check, and only this console line is printed.
			System.out.println("HTTPISASILK - Aplicacion->"+aplicacion+"<- sin subject configurado en dse service.REVISAR");	
		}


		// Loads the mask table before any connection, because calculaClaveCertCliente reads it
		// whenever APPCOD is configured.
		initMascaras(); 

		return this;
    }

	/**
	 * HTTPisasilkService::initMascaras
	 */
    private synchronized void initMascaras() {
		// The null check makes the load happen once per instance. The method is synchronized on
		// the instance, so two threads cannot both build the table.
		if (_Mascaras == null) {
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras.");
			_Mascaras = new Properties();
			// Each key is an application code compared with APP_COD. Each value is the hex mask
			// string handed to the bit-set helper in calculaClaveCertCliente.
			_Mascaras.setProperty("AEAT_M1", "4340726D7C6E3A36");
			_Mascaras.setProperty("TLEN_M1", "FE8A7EC6AC33C95D");
			_Mascaras.setProperty("TLEN_SP1", "6DA5989F7C324E93");
			_Mascaras.setProperty("TLPASUMA_M1", "74656E656272616D");
			_Mascaras.setProperty("LAE_M1", "2F34FF2356E29977");
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras...ok");
		}
    }

	/**
	 * HTTPisasilkService::initSocket
	 */
    private void initSocket() throws GeneralSecurityException, 
									IOException, 
									ClassNotFoundException, 
									InstantiationError, 
									InstantiationException, 
									IllegalAccessException, 
									PKCSException, 
									PKCSParsingException, 
									BbvaARQException {
												
		// The IAIK provider must be registered before the context and certificate objects below
		// are created.
		addProvider(IAIK_PROVIDER_CLASS_NAME);

		BuildIsasilkContext();

		//		Carga el certificado del servidor como certificado de confianza
		iaik.x509.X509Certificate servcert = new iaik.x509.X509Certificate(new FileInputStream(SERVER_STORE));
		// Only the certificate read from the SERVER_STORE file is added as trusted. The server's
		// chain must verify against it, and SERVER_STORE must name a readable certificate file.
		isasilkContext.getChainVerifier().addTrustedCertificate(servcert);
		
		// With proxy authentication, a plain TCP connection to the proxy is tunnelled by
		// doTunnelHandshake and TLS is layered on top of it, using the target host name and port.
		// Otherwise TLS connects directly. Either way the explicit handshake follows, so the peer
		// certificate chain is ready for the subject check in send and subirHTTPS.
		if (isUseProxyAuth()){
			Socket tunnel = new Socket(getProxyHost(), getProxyPort());
			doTunnelHandshake(tunnel, getHostName(), getPortNumber());

			sslSocket = new SSLSocket(tunnel, isasilkContext, getHostName(), getPortNumber());
		} else {
			sslSocket = new SSLSocket(getHostName(), getPortNumber(), isasilkContext);
		}

		//	Iniciar Handshake explicitamente
		sslSocket.startHandshake();

    }

	/**
	 * HTTPisasilkService::printBarray
	 * @param bytes
	 */
    private String printBArray(byte[] bytes) {
        // Writes each byte as two lowercase hex digits. Adding 0x100 and dropping the first
        // character keeps leading zeros. For example, byte 0x0A gives 266, then "10a", then "0a".
        String result = "";

        for (int t = 0; t < bytes.length; t++) {
            String hex = Integer.toString((bytes[t] & 0xff) + 0x100, 16).substring(1);
            result = result + hex;
        }

        return result;
    }

	/**
	 * HTTPisasilkService::procesarCabeceraHttp
	 * Metodo que procesa la cadena devuelta por la conexión https y en funcion de si la variable
     * getHeader tiene el valor yes, concatena después de la respuesta otro separador definido por
     * getSeparator seguido de toda la cabecera que viene en la respuesta
	 * @param respuesta
	 * @throws IOException
	 */
    public String procesarCabeceraHttp(String respuesta) throws IOException {
        // Splits the response at the first "\r\n\r\n" and parses the status line. The first token
        // is skipped, the second becomes the response code, and the rest of the line, trimmed,
        // becomes the message. For example, "HTTP/1.1 404 Not Found\r\nX: y\r\n\r\nbody" sets 404
        // and "Not Found" and returns "body". With header "yes", the result is "body", then the
        // separator, then the header text.
        int longCabecera = 0;
        String delimitadorCabecera = "\r\n\r\n", cabeceraHttp = null, datos = null;
        StringTokenizer sT = null;

		longCabecera = respuesta.indexOf(delimitadorCabecera);
		if(longCabecera == -1) {
			throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida, falta delimitador de fin de cabecera");
		}
		//	Se separa cabecera de los datos
		cabeceraHttp = respuesta.substring(0, longCabecera);
		datos = respuesta.substring(longCabecera + delimitadorCabecera.length());
		//	Extrae codigo de respuesta
		sT = new StringTokenizer(cabeceraHttp);
		try {
			sT.nextToken();
			setResponseCode(Integer.parseInt(sT.nextToken()));
			// Switching the delimiter to CR/LF takes the rest of the status line. When the status
			// line has no reason phrase, the next header line is taken instead. If there is no
			// next line, a NoSuchElementException is raised and rethrown as IOException.
			setResponseMessage(sT.nextToken("\r\n").trim());
		} catch (NumberFormatException nFE) {
			//	Codigo de retorno no numerico!!!!
			throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida, codigo de retorno no numérico");
		} catch (NoSuchElementException nSEE) {
			throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida: " + nSEE);
		}
		if (getHeader().equalsIgnoreCase("yes")) {
			return datos + getSeparator() + cabeceraHttp;
		} else {
			return datos;
		}

   	}

	/**
	 * HTTPisasilkService::receive
	 * metodo receive genérico. Se asume un valos de timeOut de 20 segundos
	 * @throws IOException
	 */
    public String receive() throws IOException {
        // Uses a fixed wait of 20000 ms.
        return receive(20000);
    }

	/**
	 * HTTPisasilkService::receive
	 * @param tiempoEspera
	 * @throws IOException
	 */
    public synchronized String receive(long tiempoEspera) throws IOException {
        // Reads until the server closes the stream or the deadline passes, so a complete response
        // requires the server to close the connection after replying. tpoReintentos is the pause
        // between partial reads. For example, a retry time of 500 with a 20000 wait pauses 500 ms.
        // A retry time of 0 makes wait(0) block until another thread notifies this object.
        final int TAMANO_BUFFER = 2048;

        ByteArrayOutputStream respuesta = null;

        String respuestaS = null, datos = null;

		byte[] buffer = (byte[]) null;
        int disponibles = 0, bytesLeer = 0;
        BufferedInputStream bIS = null;
        int bytesLeidos = 0;
        long horaFin = 0;
        long ahora = 0;
        long tpoReintentos = 0;

		//	Calcula tiempo maximo por repeticion
		tpoReintentos = Math.min(getTiempoReintentos(), tiempoEspera);
		//	Lee de forma no bloqueante la respuesta enviada por el servidor https
		//	Hasta que se tenga una repuesta o se exceda el tiempo de espera
		ahora = System.currentTimeMillis();
		horaFin = ahora + tiempoEspera;

		buffer = new byte[TAMANO_BUFFER];
		//	Colchon para almacenar la respuesta
		respuesta = new ByteArrayOutputStream();
		bIS = new BufferedInputStream(getSocket().getInputStream(), TAMANO_BUFFER);

		// A blocking read waits at most tiempoEspera. If it times out, the read throws
		// SocketTimeoutException, an IOException, which leaves the method after the finally block.
		getSocket().setSoTimeout((int) tiempoEspera);
		try {
			//	El bucle se repite mientras
			//	-	No se haya superado el tiempo maximo de espera y
			//	-	El stream no haya sido cerrado
			while (ahora <= horaFin && bytesLeidos != -1) {
				//	Obtiene los bytes pendientes de leer
				disponibles = bIS.available();
				//	Si el stream no esta cerrado se lee la respuesta
				if (disponibles != -1){
					//	Si no hay bytesLeer a la espera se lee un byte para indicar que se esta esperando repuesta y se activa el timeout
					if (disponibles == 0){
						// Asking for one byte when nothing is buffered makes the read block until
						// data arrives, the stream ends or the socket timeout fires.
						disponibles = 1;
					}
					//	Obtiene maximo TAMANO_BUFFER bytesLeer de la respuesta si hay contenido pendiente
					bytesLeer = Math.min(disponibles, TAMANO_BUFFER);
					try {
						bytesLeidos = bIS.read(buffer, 0, bytesLeer);
					} catch (EOFException efE){
						//	No hay mas bytesLeer...forzamos la salida del bucle
						bytesLeidos = -1;
					}
				} else {
					//	Se cerro el stream y no se enviaron bytesLeer
					bytesLeidos = -1;
				}
				// Only the bytes actually read are kept. A read of -1 adds nothing and ends the
				// loop.
				if (bytesLeidos > 0){
								//	Se reajusta el colchon y se añaden los bytesLeer validos
					respuesta.write(buffer, 0, bytesLeidos);
				}
				//	Si la respuesta no esta cerrada y no se ha llenado el buffer se espera antes de volver a leer
				if (bytesLeidos != -1 && bytesLeidos != TAMANO_BUFFER) {
					//	Nos mantenemos a la espera durante x milisegundos
					wait(tpoReintentos);
				}
				//	Calculo del tiempo actual
				ahora = System.currentTimeMillis();
			}
		} catch (InterruptedException iE){
		} finally {
			// Closing the buffered stream also closes the socket's input stream, so this instance
			// cannot read again until the next send.
			bIS.close();
		}
		// bytesLeidos is -1 only when the stream ended. Any other value means the deadline passed,
		// including after an InterruptedException, which is swallowed above.
		if (bytesLeidos != -1){
			//	Se ha terminao el tiempo de espera
			throw new IOException("Superado el tiempo de espera de respuesta: " + tiempoEspera);
		} else {
			// The whole accumulated response, headers included, is converted and then split by
			// procesarCabeceraHttp, which also stores the response code and message.
			respuestaS = Util.convertirByteArrayAString(respuesta.toByteArray());

			//	Obtiene datos y cabecera de respuesta
			datos = procesarCabeceraHttp(respuestaS);		

			return datos;
		}
		
	}

	/**
	 * HTTPisasilkService::send
	 * @param mensaje
	 * @throws IOException
	 */
	public void send(String mensaje) throws IOException {
		// Opens a new TLS connection on each call, checks the peer subject, formats the request
		// with formatHTTP and writes it through a PrintWriter using the default charset. The
		// checked setup exceptions are rewrapped as IOException, so callers see only that type.
		PrintWriter outSsl;
		String peticionHTTP;

		try {
			Trace.trace(this.getClass().getName(), 32,	aTraceID,	"Creando socket...");  
			initSocket();  
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando socket...OK");

			try{
				// chequeo del subject del certificado recibido..
				if(getSubjectCN() != null){
					// Reads the peer chain from the finished handshake and takes the first
					// certificate's subject. The CN is the text after "CN=" up to the next comma
					// or the end. For example, "CN=srv01, O=Org, C=ES" gives "srv01".
					certificado = getSocket().getSession().getPeerCertificateChain();

					String subject = certificado[0].getSubjectDN().toString();
					int inicioCN = subject.indexOf("CN=") + 3;
					int finCN = subject.indexOf(",", inicioCN);
			 		subject = (finCN == -1) ? subject.substring(inicioCN) : subject.substring(inicioCN, finCN);
			 		if (!getSubjectCN().equals(subject)){
						System.out.println("HTTPISASILK - Aplicacion->"+aplicacion+"<-conecta a host con subject no permitido:->"+subject+"<-");	
						// This IOException, like any failure while reading the chain, is caught
						// just below, where the socket is closed before the error reaches the
						// caller.
						throw new IOException("Subject de certificado no permitido: " + subject);
					}
				}

 				
			} catch (Exception e){
				// Certificado no comprobable o subject no permitido
				sslSocket.close();
				// Closing here means a rejected or unverifiable server leaves no open socket for
				// receive to read from.
				throw new IOException(e.toString());
			}

			Trace.trace(this.getClass().getName(), 32,	aTraceID,	"Formateando mensaje HTTP...");

			peticionHTTP = formatHTTP(mensaje);

			Trace.trace(this.getClass().getName(), 32, aTraceID, "Formateando mensaje HTTP...OK");
			Trace.trace(this.getClass().getName(),32, aTraceID, "Enviando peticion HTTP...");

        // println appends the platform line separator after the request, and a line holding one
        // space follows. These bytes come after the body that Content-Length counts.
        outSsl = new PrintWriter (new BufferedWriter ( new OutputStreamWriter  (  sslSocket.getOutputStream() ) ));
		outSsl.println(peticionHTTP.toString());
		outSsl.println(" ");
		outSsl.flush();

        Trace.trace(this.getClass().getName(),
                32,
                aTraceID,
                "Enviando peticion HTTP...OK");

        // PrintWriter does not throw on write errors. A failed write is only traced here, and send
        // returns normally.
        if (outSsl.checkError()) {
            Trace.trace(this.getClass().getName(),
                    8,
                    aTraceID,
                    "SSLSocketClient: java.io.PrintWriter error");
        }

    } catch (GeneralSecurityException gse) {
        // Each checked exception from provider loading, context building or the handshake becomes
        // an IOException carrying the original exception's text.
        throw new IOException(gse.toString());
    } catch (ClassNotFoundException cne) {
        throw new IOException(cne.toString());

    } catch (InstantiationError ie) {
        throw new IOException(ie.toString());

    } catch (InstantiationException iex) {
        throw new IOException(iex.toString());

    } catch (IllegalAccessException iae) {
        throw new IOException(iae.toString());

    } catch (PKCSException pke) {
        throw new IOException(pke.toString());

    } catch (BbvaARQException bbe) {
        throw new IOException(bbe.toString());

    }
}

	/**
	 * HTTPisasilkService::send
	 * @param mensaje
	 * @param usuario
	 * @param password
	 * @throws IOException
	 */
    public void send(String mensaje, String usuario, String password) throws IOException {
		// usuario and password are not passed on. Authorization comes from the configured settings
		// through addHeader, exactly as in send(mensaje).
		this.send(mensaje);

    }

	/**
	 * HTTPisasilkService::setHeader
	 * @param newHeader
	 */
    public void setHeader(String newHeader) {
		header = newHeader;
    }

	
	/**
	 * HTTPisasilkService::setKCollHeader
	 * @param newKCollHeader
	 */
    public void setKCollHeader(String newKCollHeader) {
		kCollHeader = newKCollHeader;
    }

	
	/**
	 * HTTPisasilkService::setProxyHost
	 * @param newProxyHost
	 */
    public void setProxyHost(String newProxyHost) {
		proxyHost = newProxyHost;
    }

	
	/**
	 * HTTPisasilkService::setProxyPort
	 * @param newProxyPort
	 */
    public void setProxyPort(int newProxyPort) {
		proxyPort = newProxyPort;
    }

	
	/**
	 * HTTPisasilkService::setResponseCode
	 * @param rc
	 */
    public void setResponseCode(int rc) {
		responseCode = rc;
    }

	
	/**
	 * HTTPisasilkService::setResponseMessage
	 * @param newResponseMessage
	 */
    protected void setResponseMessage(String newResponseMessage) {
		responseMessage = newResponseMessage;
    }

		
	/**
	 * HTTPisasilkService::setSeparator
	 * @param newSeparator
	 */
    public void setSeparator(String newSeparator) {
		separator = newSeparator;
    }

	
	/**
	 * HTTPisasilkService::setSoapAction
	 * @param newSoapAction
	 */
    public void setSoapAction(String newSoapAction) {
		soapAction = newSoapAction;
    }

	
	/**
	 * HTTPisasilkService::setSubjectCN
	 * @param newSubjectCN
	 */
    public void setSubjectCN(String newSubjectCN) {
		subjectCN = newSubjectCN;
    }

	
	/**
	 * HTTPisasilkService::terminate
	 * @throws DSEException
	 */
    public void terminate() throws DSEException {
		// Any IOException from close is reported as a harmless DSEException. A
		// NullPointerException from close when nothing was ever sent is not caught here.
		try {
			close();
		} catch (IOException iOE) {
			throw new DSEException(DSEException.harmless, "", this.getClass().getName() + "(terminate):: " + iOE);
		}
    }
    
    /** 
     * HTTPisasilkService::getLoggerCategory
     * @return String
     */
    public static String getLoggerCategory() {
        // Returns the same text that getClass().getName() gives for this class. The static
        // addProvider uses it because it has no instance to ask.
        return "com.meltenix.ii.sf.comunicaciones.HTTPisasilkService";
    }
    
    /** 
     * HTTPisasilkService::getWebSeal
     * Obtenido el usuario y password, se construye la cadena correpondiente a Web Seal
     * @param usuario
     * @param password
     */
    public String getWebSeal(String usuario, String password) {
        // Returns "Basic " plus the Base64 of "usuario:password", using default-charset bytes,
        // only when both values are non-null and non-empty; otherwise it returns null. For
        // example, "usr" and "pw" give "Basic dXNyOnB3". formatHTTPSinSoap leaves out the
        // Authorization header when the result is null.
        String ret = null;
        
        if(usuario != null && usuario.length() > 0 && password != null && password.length() > 0) {
            String proxyAut = usuario + ":" + password;
            java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
            ret = "Basic " + enc.encodeToString(proxyAut.getBytes());
        } else {
            ret = null;
        }
        
        return ret;
    }
    

	/**
	 * HTTPisasilkService::subirHTTPS
	 * @param mensaje
	 * @param cuerpo
	 * @throws IOException
	 */
	public void subirHTTPS(String mensaje, byte[] cuerpo) throws IOException {
	
		// Opens a connection and checks the subject as send does. It then writes the header text
		// from formatHTTPSinSoap, the raw cuerpo bytes and one space straight to the socket
		// stream, so write failures throw. The reply is read afterwards with recibidaRespuesta.
		String peticionHTTP;

		try {
			Trace.trace(this.getClass().getName(),
						32,
						aTraceID,
						"Creando socket...");
			initSocket();
			Trace.trace(this.getClass().getName(), 
						32,
						aTraceID,
						"Creando socket...OK");

			try{
				// chequeo del subject del certificado recibido..

				if(getSubjectCN() != null){
					certificado = getSocket().getSession().getPeerCertificateChain();

				
					String subject = certificado[0].getSubjectDN().toString();
					int inicioCN = subject.indexOf("CN=") + 3;
					int finCN = subject.indexOf(",", inicioCN);
		 			subject = (finCN == -1) ? subject.substring(inicioCN) : subject.substring(inicioCN, finCN);

		 			if (!getSubjectCN().equals(subject)){
						System.out.println("HTTPISASILK - Aplicacion->"+aplicacion+"<-conecta a host con subject no permitido:->"+subject+"<-");	
						throw new IOException("Subject de certificado no permitido: " + subject);
					}
				}
		 			
			} catch (Exception e){
				// Certificado no comprobable o subject no permitido
				sslSocket.close();
				throw new IOException(e.toString());
			}

			Trace.trace(this.getClass().getName(), 
							32, 
							aTraceID,
							"Formateando mensaje HTTP...");

			// Builds only the request line and headers. cuerpo is written separately below, which
			// keeps binary content out of String conversion.
			peticionHTTP = formatHTTPSinSoap(mensaje, cuerpo);

			Trace.trace(this.getClass().getName(), 
					 	32, 
						aTraceID, 
						"Formateando mensaje HTTP...OK");

			Trace.trace(this.getClass().getName(),
						32, 
						aTraceID, 
						"Enviando peticion HTTP...");

			java.io.OutputStream out = sslSocket.getOutputStream();

			// A null stream ends the call after a trace, with no exception, so the caller is not
			// told the request was not sent.
			if (out == null) {
				Trace.trace(this.getClass().getName(),
							8,
							aTraceID,
							"Error: Obtener el 'out' de la conexión");
				return;
			}
			out.write(peticionHTTP.getBytes());
			out.write(cuerpo);
			// This trailing space is written after cuerpo, outside the Content-Length, which
			// counts only cuerpo.length.
			out.write(" ".getBytes());
			out.flush();

			Trace.trace(this.getClass().getName(), 
						32, 
						aTraceID, 
						"Enviando peticion HTTP...OK");

            
		} catch (GeneralSecurityException gse) {
			throw new IOException(gse.toString());

		} catch (ClassNotFoundException cne) {
			throw new IOException(cne.toString());

		} catch (InstantiationError ie) {
			throw new IOException(ie.toString());

		} catch (InstantiationException iex) {
			throw new IOException(iex.toString());

		} catch (IllegalAccessException iae) {
			throw new IOException(iae.toString());

		} catch (PKCSException pke) {
			throw new IOException(pke.toString());

		} catch (BbvaARQException bbe) {
			throw new IOException(bbe.toString());
          
		}
	
	}

	/**
	 * HTTPisasilkService::recibidaRespuesta
	 * Metodo para recibir la respuesta del WebService por el socket https
	 * @param tiempoEspera
	 */
    public synchronized String recibidaRespuesta(long tiempoEspera) {
        // Reads whatever leerMensajeXML collects, passes the buffer to
        // WebServiceUtils.tratarAttachmentsHTTPS, and returns the buffer's bytes as a String in
        // the default charset. It never throws: every failure is traced, and reading failures give
        // null.
        ByteArrayOutputStream respuesta = null;
        
        try {
        	DataInputStream in = new DataInputStream ( getSocket().getInputStream() );
        	respuesta = leerMensajeXML (in);
            
        } catch (Throwable th){
            Trace.trace(this.getClass().getName(),
                        8,
                        aTraceID,
                        "Error: Excepción capturada recibiendo la respuesta del WebService: " + th.getMessage());
        }
        
        if (respuesta == null){
            Trace.trace(this.getClass().getName(),
                        8,
                        aTraceID,
                        "Error recibiendo la respuesta del WebService.");
			return null;
		}
        
        //	Tratamiento de attachments
        try {
            // An error in attachment handling is only traced. The buffer is still returned as
            // text.
            WebServiceUtils.tratarAttachmentsHTTPS(respuesta);
        } catch (Throwable th){
            Trace.trace(this.getClass().getName(),
                        8,
                        aTraceID,
                        "Error: No se han informado los parametros necesarios para recibir Attachments: " + th.getMessage());
            if (respuesta != null){
                return new String(respuesta.toByteArray());
            } else {
                return null;
            }
        }
        // Tratamiento de attachments OK
        if (respuesta != null){
            return new String(respuesta.toByteArray());
        } else {
            return null;
        }
        
    }
    

	/**
	 * HTTPisasilkService::formatHTTPSinSoap
	 * mensaje
	 * y los parametros de entrada
	 * @param mensaje
	 * @throws IOException
	 */
    public String formatHTTPSinSoap(String mensaje, byte[] mensajeSoap) throws IOException {

        // GET is built as in formatHTTP. For POST, only the URI before the first '?' is kept and
        // the parameters are dropped. The request is HTTP/1.1 with a Host header without port, an
        // Authorization header when user and password are both set, a type chosen by getMimeType,
        // a Content-Length equal to mensajeSoap's byte count and an empty SOAPAction. A null
        // mensajeSoap throws inside the guarded block, which is ignored, leaving no Content-Length
        // and no blank line.
        StringTokenizer sT = null;
        
        String uri = null;
        String parametros = null;
		StringBuffer mensajeHttp = null;
    	mensajeHttp = new StringBuffer();
        
        // En caso de informar el método para la requests como GET
        if (getMethod().equalsIgnoreCase("GET")) {

            mensajeHttp.append("GET ");
            mensajeHttp.append(mensaje);
            mensajeHttp.append(addHeader());
            mensajeHttp.append("\r\n\r\n");

        } else if (getMethod().equalsIgnoreCase("POST")) {
            
            sT = new StringTokenizer(mensaje);
            uri = sT.nextToken("?");            
            mensajeHttp.append("POST ");
            mensajeHttp.append(uri);
            mensajeHttp.append(" HTTP/1.1\r\n");
            mensajeHttp.append("Host: " + getHostName() + "\n");
            
            String autWebSeal = getWebSeal(getAuthUser(), getAuthPassword());
            
            if(autWebSeal != null) {
                mensajeHttp.append("Authorization: " + autWebSeal + "\n");	
            }
            
            mensajeHttp.append("UserAgent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\n");
            
            try {		
                mensajeHttp.append("Content-type: " + getMimeType(mensajeSoap) + "\n");
                mensajeHttp.append("Content-Length: " + String.valueOf(mensajeSoap.length) + "\r\n");	
                mensajeHttp.append("SOAPAction: ");	
                mensajeHttp.append("\r\n\r\n");

            } catch (Throwable th){}
        } 

        return mensajeHttp.toString();
    }


	
	/** 
	 * HTTPisasilkService::getMimeType
	 * @param mensajeSoap
	 */
    private String getMimeType(byte[] mensajeSoap) {

        // Gives the multipart/related form only when both a boundary and a Content-Id are found in
        // the body; anything else, including a failure, gives "text/xml; charset=utf-8". For
        // example, a body starting "------=_Part_1\r\n" with "Content-Id: <root>" gives start
        // "<root>" and boundary "----=_Part_1".
        try{

            // The body is decoded with the default charset only to search it for the markers.
            String parte = new String(mensajeSoap);
            String boundary = getBoundary(parte);
            String start = getStart(parte);
            if (boundary != null && start != null){
				String mimetype = "multipart/related; type=\"text/xml\"; start=\"<";
				mimetype = mimetype.concat(start);
				mimetype = mimetype.concat(">\"; \tboundary=\"" + boundary + "\"");
				return mimetype;
			}
        } catch (Throwable e){            
        }
        return "text/xml; charset=utf-8";
    }

	
	/** 
	 * HTTPisasilkService::getBoundary
	 * @param parte
	 */
    private String getBoundary(String parte) {
        // Finds the first "----", drops two dashes, and keeps the rest of that line as the
        // boundary, since a delimiter line is "--" followed by the boundary. With no "\r\n" after
        // the marker, substring receives -1 and throws, and the catch returns null.
        try{
            int posicion = parte.indexOf("----");
            if (posicion > -1){
                parte = parte.substring(posicion + 2);
                posicion = parte.indexOf("\r\n");
                parte = parte.substring(0, posicion);
                return parte;
            }
            return null;
        } catch (Throwable e){
            return null;
        }  
    }

	
	/** 
	 * HTTPisasilkService::getStart
	 * @param parte
	 */
    private String getStart(String parte) {
        // The search is case-sensitive, so a header written "Content-ID: <" is not found. A
        // missing closing '>' makes substring throw, and the catch returns null.
        int posicion = parte.indexOf("Content-Id: <");
        try{
			if (posicion > -1){
				parte = parte.substring(posicion + "Content-Id: <".length());
				posicion = parte.indexOf(">");
				parte = parte.substring(0, posicion);
                return parte;
            }
            return null;
        } catch (Throwable e){
            return null;
        }  
    }
    
	
	/** 
	 * HTTPisasilkService::leerMensajeXML
	 * @param sIn
	 */
	private ByteArrayOutputStream leerMensajeXML (DataInputStream sIn) throws
                                                                        Throwable {
        // Polls the stream instead of reading to end of stream. Each poll with no bytes available
        // uses up one retry and sleeps 20 ms, and any data resets the count. With the default of
        // 100 retries, reading stops after about 100 × 20 = 2000 ms of silence.
        String  mensaje         = null;
        byte [] buffer          = (byte [])null;
        byte [] bufferTmp       = new byte[0];
        boolean recibidoEOF     = false;
        boolean finalizar       = false;
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        
        // Numero de reintentos
        int numReintentos = 0;
        
        try{
            // The retry count comes from the WEBSERVICES.CORE.HTTP.REINTENTOS setting. A missing
            // or non-numeric value falls back to 100. A value of zero or below skips the loop and
            // returns an empty buffer.
            String reintentosString = (String)Settings.getSettings().getValueAt("WEBSERVICES.CORE.HTTP.REINTENTOS");
            numReintentos = Integer.parseInt(reintentosString);
            
        } catch (Throwable th){
            Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "No se ha informado o no se ha informado correctamente el numero de reintentos, se usará en valor por defecto 100");
            numReintentos = 100;
            
        }        

        // Numero de reintentos
        int reintentos  = numReintentos;

     	try {
            int avail = sIn.available();
            
            while (!recibidoEOF && !finalizar && reintentos > 0){
                try {
                    if (avail > 0){
                        buffer = new byte[avail];
                        // Reads up to the number of bytes reported available and appends the whole
                        // buffer to the result.
                        sIn.read (buffer, 0, avail);
                        array.write(buffer);
                        reintentos = numReintentos; // Se tienen datos, resetea el contador de reintentos
                    } else {
                        reintentos--;               // No se tienen datos.
                    }
                    
                    // Actualiza el numero de bytes disponibles
                    avail = sIn.available();
                    
    				// Pausa de 20 milisegundos.
                    Thread.currentThread().sleep(20);
                    
                } catch (IOException ioe) {
                    // Fin del stream.
			        recibidoEOF = true;
				} 
            }

		} catch (IOException e) {
            return null;
         } catch (Exception exc) {
            return null;
         }
         
         // An IOException while polling sets recibidoEOF and makes the method return null, so any
         // bytes already collected are discarded.
         if (recibidoEOF){
             return null;
         } else {
             return array;
         }
	}



}
