/*
 * Sends HTTP/1.0 GET or POST requests over TLS sockets and returns the response body after parsing
 * its status line. initializeFrom reads a configuration tag: connection settings go to the base
 * service, while keystore paths, formats, passwords and the debug flag go into static fields
 * shared by every instance, and the mask table is loaded last. Each send opens a new socket
 * through initSocket, which builds one static socket factory from those static settings on first
 * use. receive reads from that socket until the server closes the stream, and procesarCabeceraHttp
 * records the status code and message. Calls must go initializeFrom, send, receive; terminate
 * closes the socket.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.servicios.BbvaBitSet;
import com.meltenix.ii.sf.utilidades.Util;
import com.ibm.dse.base.Trace;

import java.io.ByteArrayOutputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HTTPSseService extends HTTPBaseService {
    /**
     * Store settings are static, so every instance sees the values written by the most recent
     * initializeFrom call; they take effect only when the shared factory is first built.
     */
    public static String CLIENT_STORE = null;
    public static String CLIENT_STORE_FMT = null;
    public static String SERVER_STORE = null;
    public static String aTraceID = "JSSE";
    public static String SERVER_STORE_FMT = null;
    
    public static String CLIENT_STORE_PWD;

    public static String SERVER_STORE_PWD;
    public static String JSSE_DEBUG = null;
    /**
     * Tag attribute names that initializeFrom matches case-insensitively to fill the static store
     * settings and debug flag.
     */
    public static String CLIENT_STORE_LITERAL = "clientCer";
    public static String SERVER_STORE_LITERAL = "serverCer";
    public static String CLIENT_STORE_FMT_LITERAL = "clientCerFmt";
    public static String SERVER_STORE_FMT_LITERAL = "serverCerFmt";
    public static String CLIENT_STORE_PWD_LITERAL= "clientCertPwd";
    public static String SERVER_STORE_PWD_LITERAL= "serverCerPwd";
    public static String JSSE_DEBUG_LITERAL = "SSLLogs";
    /**
     * Built once by initFactory and reused by all instances afterwards; changing the store
     * settings later does not rebuild it.
     */
    private static SSLSocketFactory factory = null;
    /**
     * Replaced with a new connection by each send; receive, getSocket and close act on the latest
     * one.
     */
    private SSLSocket sslSocket = null;
    /**
     * Holds the status code last parsed by procesarCabeceraHttp; 0 until a response has been
     * processed.
     */
    protected int responseCode = 0;
    public String responseMessage = "";
    /**
     * Maps an application code to its mask; filled by initMascaras and read by
     * calculaClaveCertCliente.
     */
    private java.util.Properties _Mascaras = null;
    private final static String APP_COD_LITERAL = "APPCOD";
    /**
     * Per-instance value from the APPCOD attribute; when set, the client keystore password is
     * derived from CLIENT_STORE_PWD instead of being used as given.
     */
    private String APP_COD = null;

  
    public HTTPSseService() {
        super();
    }

    public HTTPSseService(java.lang.String aName) throws java.io.IOException {
        super(aName);
    }

    // La clave del certificado cliente es la clave parcial XOR la mascara de la aplicacion
    private String calculaClaveCertCliente() throws java.io.IOException{
    	
	  Trace.trace (this.getClass().getName (), 32, aTraceID, (new StringBuffer("Calculando clave certificado cliente para "))
	                                                                       .append(this.getAppCode())
	                                                                       .toString());
	   // _Mascaras is filled only at the end of a successful initializeFrom, so this method must
	   // run after configuration.
	   String mascara = _Mascaras.getProperty(this.getAppCode());
	   BbvaBitSet bs1 = new BbvaBitSet(CLIENT_STORE_PWD,"ParcialKey");
	   BbvaBitSet bs2 = new BbvaBitSet(mascara,"mascara");
	   // The XOR is done in place on bs1, which afterwards holds the password bits.
	   bs1.xor(bs2);
	   bs1.asHexString(" ");
	   Trace.trace (this.getClass().getName (), 32, aTraceID, (new StringBuffer("Calculando clave certificado cliente para "))
       																		  .append(this.getAppCode())
       																	      .append("...OK")
       																		  .toString());
	   // The resulting bytes become a String through the platform default charset, and that String
	   // is the keystore passphrase.
	   return new String(bs1.asByteArray());          
	} 
    public void close() throws java.io.IOException {
        sslSocket.close();
    }

    /**
     * Builds the request text from the configured method. For GET, mensaje is the whole request
     * target. For POST, mensaje is split at '?' into a path and a form body. Any other method
     * yields an empty string.
     */
    public String formatHTTP(String mensaje) {
        java.util.StringTokenizer sT = null;
        String uri = null;
        String parametros = null;
        StringBuffer mensajeHttp = null;

        mensajeHttp = new StringBuffer();

        if (this.getMethod().equals("GET")) {
            mensajeHttp.append("GET").append(" ");
            mensajeHttp.append(mensaje);
            mensajeHttp.append(" ").append("HTTP/1.0").append("\n");
            // GET always sends the Authorization header, whether or not isUseAuth is set; POST
            // sends it only when isUseAuth is set.
            mensajeHttp.append((new StringBuffer("Authorization")).append(": ").append(this.getUserAuthString()).append("\n").toString());
            mensajeHttp.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)").append("\n");
            // Header lines end in \n only; this appends the blank line that closes the header
            // block.
            mensajeHttp.append("\r\n\r\n");
        } else if (this.getMethod().equals("POST")) {
            sT = new java.util.StringTokenizer(mensaje);
            // Takes the text before the first '?'. For example, "/app/serv?a=1&b=2" gives the path
            // "/app/serv".
            uri = sT.nextToken("?");
            mensajeHttp.append("POST").append(" ");
            mensajeHttp.append(uri).append(" ").append("HTTP/1.0").append("\n");
            if (this.isUseAuth()) {
                mensajeHttp.append((new StringBuffer("Authorization")).append(": ").append(this.getUserAuthString()).append("\n").toString());
            }
            mensajeHttp.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)").append("\n");
            mensajeHttp.append("Content-Type: application/x-www-form-urlencoded").append("\n");

            // Without a '?' part, no Content-Length, blank line or body is written, so the header
            // block ends with the line breaks that send appends.
            if (sT.hasMoreTokens()) {
                parametros = sT.nextToken("?");
                // Takes the text between the first and second '?', e.g. "a=1&b=2", giving
                // Content-Length 7. The length counts characters, which equals bytes only for
                // single-byte text.
                mensajeHttp.append((new StringBuffer("Content-Length")).append(": ").append(parametros.length()).append("\n").toString());
                mensajeHttp.append("\n");
                mensajeHttp.append(parametros);
            }
        }

        return mensajeHttp.toString();
    }
    
   private String getAppCode(){
       return this.APP_COD;
   } 

    /**
     * Returns the code stored by procesarCabeceraHttp during the last receive.
     */
    public int getResponseCode() throws java.io.IOException {
        return responseCode;
    }

    public String getResponseMessage() throws java.io.IOException {
        return responseMessage;
    }

    public javax.net.ssl.SSLSocket getSocket() {
        return sslSocket;
    }

    /**
     * Only the first call builds the shared factory; once factory is set, later calls only trace
     * and return.
     */
    synchronized private void initFactory() throws java.security.GeneralSecurityException, java.io.IOException {
        Trace.trace (this.getClass().getName (), 32, aTraceID, "Creando SocketFactory...");
    	
        if (factory == null) {
    		Trace.trace (this.getClass().getName (), 32,"HTTPSSeService: Se está creando un nueva factory de JSSESockets");
    		
            // Any non-null SSLLogs value turns on full SSL debug output for the whole JVM, because
            // javax.net.debug is a system property.
            if (JSSE_DEBUG != null) {
            	Trace.trace (this.getClass().getName (), 32, aTraceID, "Se activaran las trazas SSL (SOLO PARA DESARROLLO).Revisar System.out");
            	System.setProperty("javax.net.debug", "all");
            }
            
            Trace.trace (this.getClass().getName (), 32, aTraceID, "Añadiendo proveedor");
            java.security.Security.addProvider(new com.ibm.jsse.IBMJSSEProvider());
 
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            Trace.trace (this.getClass().getName (), 32, aTraceID, "Proveedor añadido con éxito");
 
            // Always created, but its key managers reach the context only when a client store path
            // is configured.
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
 
            // Client authentication is used only when a client keystore path is set and not empty;
            // otherwise no key managers are given to the SSL context.
            if(CLIENT_STORE != null && !CLIENT_STORE.equalsIgnoreCase("")){
			
				Trace.trace (this.getClass().getName (), 32, aTraceID, (new StringBuffer("Se va a utilizar autenticación de cliente: "))
						                                                                .append(CLIENT_STORE).toString());
			
				char[] passphrase = (char[])null;
			
				// With an application code, the password is the XOR of CLIENT_STORE_PWD and that
				// application's mask; otherwise CLIENT_STORE_PWD is the password itself.
				if(this.getAppCode() != null){
					Trace.trace (this.getClass().getName (), 32, aTraceID, "Clave certificado cliente: ofuscada");
					passphrase = calculaClaveCertCliente().toCharArray();                	
				}else{
					Trace.trace (this.getClass().getName (), 32, aTraceID, "Clave certificado cliente: no ofuscada");
					passphrase = CLIENT_STORE_PWD.toCharArray();
				}                                                                  	                
			
			// The format, checked in initializeFrom to be JKS or PKCS12, is upper-cased to name
			// the KeyStore type. The same passphrase unlocks both the store and the private keys.
			java.security.KeyStore ks = java.security.KeyStore.getInstance(CLIENT_STORE_FMT.toUpperCase());
			ks.load(new java.io.FileInputStream(CLIENT_STORE), passphrase);

			kmf.init(ks, passphrase);
		}else{
			Trace.trace (this.getClass().getName (), 32, aTraceID, "No se va a utilizar autenticación de cliente");
		}

		// The trust store is always loaded, so SERVER_STORE, SERVER_STORE_PWD and SERVER_STORE_FMT
		// must be set even when no client authentication is used.
		char[] passphrasetm = SERVER_STORE_PWD.toCharArray();

		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance("SunX509");
		Trace.trace (this.getClass().getName (), 32, aTraceID, (new StringBuffer("Accediendo a cerificado de servidor: "))
		                                                                          .append(SERVER_STORE).toString());
		
		java.security.KeyStore kst = java.security.KeyStore.getInstance(SERVER_STORE_FMT.toUpperCase());
		kst.load(new java.io.FileInputStream(SERVER_STORE), passphrasetm);

		// Certificates in the server store decide which server certificate chains the TLS
		// handshake accepts.
		tmf.init(kst);

		// Passing null key managers means no client certificate is offered. Passing a null
		// SecureRandom lets the context pick its default source.
		ctx.init((CLIENT_STORE != null && !CLIENT_STORE.equalsIgnoreCase("")) ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);

		factory = ctx.getSocketFactory();
		Trace.trace (this.getClass().getName (), 32, aTraceID, "SocketFactory creada con éxito!!!");

        }
    }
  
    
     /**
      * Runs the base initialisation first, then walks every tag attribute; when a name appears
      * twice, the later value wins.
      */
     public java.lang.Object initializeFrom(com.ibm.dse.base.Tag aTag)
        throws java.io.IOException, com.ibm.dse.base.DSEException {

        java.util.Enumeration attributes = null;
        com.ibm.dse.base.TagAttribute attribute = null;
        String mensajeError = null;

        super.initializeFrom(aTag);

        attributes = aTag.getAttrList().elements();

        // Names are compared case-insensitively, except authUser, authPassword, useProxyAuth,
        // proxyAuthUser and proxyAuthPassword, which must match exactly.
        while (attributes.hasMoreElements()) {
            attribute = (com.ibm.dse.base.TagAttribute) attributes.nextElement();

            if (attribute.getName().equalsIgnoreCase("id")) {
                setName((String) attribute.getValue());
            } else if (attribute.getName().equalsIgnoreCase("hostName")) {
                setHostName((String) attribute.getValue());
            } else if (attribute.getName().equalsIgnoreCase("portNumber")) {
                try {
                    // A non-numeric value such as portNumber="44x" is rejected at once with a
                    // critical DSEException.
                    setPortNumber(Integer.parseInt((String) attribute.getValue()));
                } catch (NumberFormatException nFE) {
                    mensajeError = new StringBuffer(this.getClass().getName()).append(
                            "(initializeFrom):: Parametro numerico erroneo: ").append(attribute.getName()).append("=")
                            .append(attribute.getValue()).toString();
                    Trace.trace(this.getClass().getName(), 8, mensajeError);
                    throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
                }
            } else if (attribute.getName().equalsIgnoreCase("method")) {
                // The method value is accepted in any letter case but stored as upper-case GET or
                // POST, which formatHTTP compares exactly.
                if (((String) attribute.getValue()).equalsIgnoreCase("GET")) {
                    setMethod("GET");
                } else if (((String) attribute.getValue()).equalsIgnoreCase("POST")) {
                    setMethod("POST");
                } else {
                    mensajeError = new StringBuffer(this.getClass().getName()).append(
                            "(initializeFrom):: Parametro \"").append("method").append(
                            "\" erroneo. Solo se soportan los métodos ").append("GET").append(" y ").append("POST")
                            .toString();
                    Trace.trace(this.getClass().getName(), 8, mensajeError);
                    throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
                }
            } else if (attribute.getName().equalsIgnoreCase("tiempoReintentos")) {
                try {
                    setTiempoReintentos(Integer.parseInt((String) attribute.getValue()));
                } catch (NumberFormatException nFE) {
                    mensajeError = new StringBuffer(this.getClass().getName()).append(
                            "(initializeFrom):: Parametro numerico erroneo: ").append(attribute.getName()).append("=")
                            .append(attribute.getValue()).toString();
                    Trace.trace(this.getClass().getName(), 8, mensajeError);
                    throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
                }
            } else if (attribute.getName().equalsIgnoreCase("useAuth")) {
                // Only the exact value "yes" enables authentication; "YES" or "true" leave it off.
                setUseAuth(((String) attribute.getValue()).equals("yes"));
            } else if (attribute.getName().equals("authUser")) {
                setAuthUser((String) attribute.getValue());
            } else if (attribute.getName().equals("authPassword")) {
                setAuthPassword((String) attribute.getValue());
            } else if (attribute.getName().equals("useProxyAuth")) {
                setUseProxyAuth(((String) attribute.getValue()).equals("yes"));
            } else if (attribute.getName().equals("proxyAuthUser")) {
                setProxyAuthUser((String) attribute.getValue());
            } else if (attribute.getName().equals("proxyAuthPassword")) {
                setProxyAuthPassword((String) attribute.getValue());
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.SERVER_STORE_LITERAL)) {
                // These fields are static, so configuring one instance also changes the settings
                // that every other instance would use.
                HTTPSseService.SERVER_STORE = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.SERVER_STORE_PWD_LITERAL)) {
                HTTPSseService.SERVER_STORE_PWD = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.CLIENT_STORE_LITERAL)) {
                HTTPSseService.CLIENT_STORE = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.CLIENT_STORE_PWD_LITERAL)) {
                HTTPSseService.CLIENT_STORE_PWD = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.JSSE_DEBUG_LITERAL)) {
                HTTPSseService.JSSE_DEBUG = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.SERVER_STORE_FMT_LITERAL)) {
                HTTPSseService.SERVER_STORE_FMT = (String) attribute.getValue();
            } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.CLIENT_STORE_FMT_LITERAL)) {
                HTTPSseService.CLIENT_STORE_FMT = (String) attribute.getValue();
            }else if (attribute.getName().equalsIgnoreCase(HTTPSseService.APP_COD_LITERAL)) {
                // Unlike the store settings, the application code belongs to this instance only.
                this.APP_COD = (String) attribute.getValue();
            }
        }

        // Required-value checks run after all attributes are read, so attribute order does not
        // matter.
        if (this.getHostName() == null) {
            mensajeError = new StringBuffer(this.getClass().getName()).append("(initializeFrom):: Parametro \"").append(
                    "hostName").append("\" no definido.").toString();
            Trace.trace(this.getClass().getName(), 8, mensajeError);
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
        }
        

        // A port number of 0 counts as not configured.
        if (this.getPortNumber() == 0) {
            mensajeError = new StringBuffer(this.getClass().getName()).append("(initializeFrom):: Parametro \"").append(
                    "portNumber").append("\" no definido.").toString();
            Trace.trace(this.getClass().getName(), 8, mensajeError);
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
        }

        // Enabling user authentication requires both credentials; either one missing is a critical
        // error.
        if (this.isUseAuth() && ((this.getAuthUser() == null) || (this.getAuthPassword() == null))) {
            mensajeError = new StringBuffer(this.getClass().getName()).append(
                    "(initializeFrom):: Al activar autenticacion de usuario, el usuario (").append(
                    "authUser").append(") y la password (").append(
                    "authPassword").append(") son obligatorios.").toString();
            Trace.trace(this.getClass().getName(), 8, mensajeError);
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
        }

        if (this.isUseProxyAuth() && ((this.getProxyAuthUser() == null) || (this.getProxyAuthPassword() == null))) {
            mensajeError = new StringBuffer(this.getClass().getName()).append(
                    "(initializeFrom):: Al activar autenticacion de usuario en el proxy, el usuario (").append(
                    "proxyAuthUser").append(") y la password (").append(
                    "proxyAuthPassword").append(") son obligatorios.").toString();
            Trace.trace(this.getClass().getName(), 8, mensajeError);
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
        }

      // Both store formats must be present even when no client store is used; if either is
      // missing, the final branch throws a critical DSEException.
      if (HTTPSseService.SERVER_STORE_FMT != null && HTTPSseService.CLIENT_STORE_FMT != null) {
            if (HTTPSseService.SERVER_STORE_FMT.equalsIgnoreCase("JKS")
                    || HTTPSseService.SERVER_STORE_FMT.equalsIgnoreCase("PKCS12")) {
            } else {
                mensajeError = new StringBuffer(this.getClass().getName()).append(
                        "(initializeFrom):: Formato de los certificados del servidor no es correcto:").append(
                        HTTPSseService.SERVER_STORE_FMT).append(" -- Soportado PKCS12 y JKS").toString();
                Trace.trace(this.getClass().getName(), 8, mensajeError);
                throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
            }
            if (HTTPSseService.CLIENT_STORE_FMT.equalsIgnoreCase("JKS")
                    || HTTPSseService.CLIENT_STORE_FMT.equalsIgnoreCase("PKCS12")) {
            } else {
                mensajeError = new StringBuffer(this.getClass().getName()).append(
                        "(initializeFrom):: Formato de los certificados del cliente no es correcto:").append(
                        HTTPSseService.CLIENT_STORE_FMT).append(" -- Soportado PKCS12 y JKS").toString();
                Trace.trace(this.getClass().getName(), 8, mensajeError);
                throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
            }
            
            // The mask table is loaded only after every check passes, just before this object is
            // returned as the initialised service.
            initMascaras(); 
            return this;
        } else {
            mensajeError = new StringBuffer(this.getClass().getName()).append(
                    "(initializeFrom):: No se han especificado los certificados a utilzar de forma correcta:")
                    .toString();
            Trace.trace(this.getClass().getName(), 8, mensajeError);
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.critical, "", mensajeError);
        }
        
       
    }
    
    /**
     * Loads the table once per instance. A code with no entry gives calculaClaveCertCliente a null
     * mask.
     */
    synchronized private void initMascaras(){
		if (_Mascaras == null){
			Trace.trace (this.getClass().getName (), 32, aTraceID, "Iniciando carga de máscaras.");
			
			_Mascaras = new java.util.Properties();

			_Mascaras.setProperty("AEAT_M1","MASCARA_PLACEHOLDER");
			Trace.trace (this.getClass().getName (), 32, aTraceID, "Iniciando carga de máscaras...ok");
		}    	
    }

    /**
     * Makes sure the shared factory exists, then connects to the configured host and port; the new
     * socket replaces any earlier one.
     */
    private void initSocket()
                     throws java.security.GeneralSecurityException, java.io.IOException {
        Trace.trace (this.getClass().getName (), 32, aTraceID, "Inicializando socket...");
        
        this.initFactory();

        sslSocket = (javax.net.ssl.SSLSocket) factory.createSocket(this.getHostName(),this.getPortNumber());
       	Trace.trace (this.getClass().getName (), 32, aTraceID, "Inicializando socket...OK");
    }
    
    public String procesarCabeceraHttp(String respuesta)
                                throws java.io.IOException {
        int longCabecera = 0;
        final String delimitadorCabecera = "\r\n\r\n";
        String cabeceraHttp = null;
        String datos = null;
        java.util.StringTokenizer sT = null;

        // The first CRLF CRLF separates headers from the body. For example, "HTTP/1.0 200
        // OK\r\nServer: x\r\n\r\nabc" gives a header block of two lines and datos "abc".
        longCabecera = respuesta.indexOf(delimitadorCabecera);

        if (longCabecera != -1) {
            cabeceraHttp = respuesta.substring(0, longCabecera);
            datos = respuesta.substring(longCabecera + delimitadorCabecera.length());
        } else {
            throw new java.io.IOException("Mensaje de respuesta no trae cabecera HTTP válida, falta delimitador de fin de cabecera");
        }

        sT = new java.util.StringTokenizer(cabeceraHttp);

        try {
            // Skips the protocol token and reads the status number. It then switches the delimiter
            // to line breaks, so the rest of the status line, e.g. " OK", becomes the trimmed
            // message "OK".
            sT.nextToken();
            this.setResponseCode(Integer.parseInt(sT.nextToken()));
            this.setResponseMessage(sT.nextToken("\r\n").trim());
        } catch (NumberFormatException nFE) {
            throw new java.io.IOException(
                    "Mensaje de respuesta no trae cabecera HTTP válida, codigo de retorno no numérico");
        } catch (java.util.NoSuchElementException nSEE) {
            // A status line without a reason phrase, such as "HTTP/1.0 200", runs out of tokens
            // and is reported here.
            throw new java.io.IOException((new StringBuffer("Mensaje de respuesta no trae cabecera HTTP válida: ")).append(nSEE).toString());
        }

        return datos;
    }

    public String receive() throws java.io.IOException {
        // Waits up to 20000 ms for the complete response.
        return receive(20000L);
    }

    /**
     * Collects bytes until end of stream, which for HTTP/1.0 means the server closed the
     * connection, or until tiempoEspera ms have passed. The method is synchronized because
     * this.wait needs this object's monitor.
     */
    synchronized public String receive(long tiempoEspera)
                                throws java.io.IOException {
        Trace.trace (this.getClass().getName (), 32, aTraceID, "Recibiendo respuesta del servidor...");
    	
        final int TAMANO_BUFFER = 2048;

        ByteArrayOutputStream respuesta = null;
        String respuestaS = null;
        String datos = null;
        byte[] buffer = null;
        int disponibles = 0;
        int bytesLeer = 0;
        java.io.BufferedInputStream bIS = null;
        int bytesLeidos = 0;
        long horaFin = 0;
        long ahora = 0;
        long tpoReintentos = 0;
        
        // The pause between polls is never longer than the whole wait; for example,
        // tiempoReintentos 500 and tiempoEspera 20000 give 500.
        tpoReintentos = java.lang.Math.min(this.getTiempoReintentos(), tiempoEspera);
        
        ahora = System.currentTimeMillis();
        horaFin = ahora + tiempoEspera;
        buffer = new byte[TAMANO_BUFFER];
        respuesta = new ByteArrayOutputStream();
        bIS = new java.io.BufferedInputStream(this.getSocket().getInputStream(),
                TAMANO_BUFFER);
        // Each blocking read also gives up after tiempoEspera ms with SocketTimeoutException, an
        // IOException that leaves through the finally block.
        this.getSocket().setSoTimeout((int)tiempoEspera);

        try {
           	// bytesLeidos starts at 0 so the loop runs at least once; only a read that returns -1
           	// ends it before the deadline.
           	while (bytesLeidos != -1 && ahora <= horaFin) {
                disponibles = bIS.available();


                if (disponibles != -1) {
                	// Sin datos disponibles se intenta leer al menos un byte
                	if (disponibles == 0) {
                		disponibles = 1;
                	}
                	
                    // Reads what is already buffered, capped at 2048 bytes. When nothing is
                    // buffered, the one-byte read blocks until data arrives, the stream ends or
                    // the socket times out.
                    bytesLeer = java.lang.Math.min(disponibles, TAMANO_BUFFER);
                    bytesLeidos = bIS.read(buffer, 0, bytesLeer);
                } else {
                    bytesLeidos = -1;
                }

                if (bytesLeidos > 0) {
                    respuesta.write(buffer, 0, bytesLeidos);
                }
                
                
	            // A full 2048-byte read suggests more data is waiting, so the loop reads again at
	            // once; any shorter read pauses up to tpoReintentos before polling again, unless the
	            // pause would reach the deadline.
	            if (bytesLeidos != -1 && bytesLeidos != TAMANO_BUFFER
	                    && System.currentTimeMillis() + tpoReintentos < horaFin) {
					this.wait (tpoReintentos);
	            }

                // The clock is re-read after the optional pause, so the deadline check includes
                // the time spent waiting.
                ahora = System.currentTimeMillis();
            }
        } catch (java.lang.InterruptedException iE) {
        } finally {
            // Closing the buffered stream also closes the socket input stream it wraps, whether
            // the loop ended normally or by an exception.
            bIS.close();
        }

        // Only end of stream counts as a complete response; leaving the loop by the deadline or by
        // an interrupt is reported as a timeout.
        if (bytesLeidos != -1) {
            throw new java.io.IOException((new StringBuffer("Superado el tiempo de espera de respuesta: ")).append(tiempoEspera).toString());
        } else {
            respuestaS = Util.convertirByteArrayAString(respuesta.toByteArray());
        }
        
        // Sets responseCode and responseMessage as a side effect and returns only the body.
        datos = procesarCabeceraHttp(respuestaS);

        Trace.trace (this.getClass().getName (), 32, aTraceID, "Recibiendo respuesta del servidor...OK");
        
        return datos;
    }

    /**
     * Opens a new connection for each request, writes the formatted text and flushes. Setup
     * failures in the keystores or TLS context are rethrown as IOException carrying their text.
     */
    public void send(java.lang.String mensaje) throws java.io.IOException {
        try {
            this.initSocket();


            String peticionHTTP = this.formatHTTP(mensaje);

            java.io.PrintWriter outSsl = new java.io.PrintWriter(new java.io.BufferedWriter(
                    new java.io.OutputStreamWriter(sslSocket.getOutputStream())));
           
           // println adds the platform line separator, and then a line holding a single space
           // follows.
           outSsl.println(peticionHTTP.toString());
           outSsl.println(" ");
            
            outSsl.flush();

            // PrintWriter does not throw on I/O errors, so a failed write is only traced here and
            // the caller gets no exception.
            if(outSsl.checkError()){
                Trace.trace (this.getClass().getName (), 8, aTraceID, "SSLSocketClient: java.io.PrintWriter error");
            }else{
            	Trace.trace (this.getClass().getName (), 32, aTraceID, "SSLSocketClient: Se ha hecho la petición correctamente");
            }
            
      
        } catch (java.security.GeneralSecurityException gse) {
            throw new java.io.IOException(gse.toString());
        }

        
    }

    /**
     * usuario and pwd are ignored; any Authorization header comes from getUserAuthString as set up
     * during configuration.
     */
    public void send(java.lang.String mensaje,java.lang.String usuario,java.lang.String pwd) throws java.io.IOException {
    	send(mensaje);
    }

    public void setResponseCode(int rc) {
        responseCode = rc;
    }

    protected void setResponseMessage(String newResponseMessage) {
        responseMessage = newResponseMessage;
    }

    /**
     * Closes the latest socket; an I/O error becomes a harmless DSEException rather than a
     * critical one.
     */
    public void terminate() throws com.ibm.dse.base.DSEException {
        try {
            this.close();
        } catch (java.io.IOException iOE) {
            throw new com.ibm.dse.base.DSEException(com.ibm.dse.base.DSEException.harmless, "", (new StringBuffer(this.getClass().getName())).append("(terminate):: ").append(iOE).toString());
        }
    }

}
