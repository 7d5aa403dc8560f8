package com.meltenix.ii.sf.colombia;

import com.meltenix.ii.sf.comunicaciones.HTTPBaseService;
import com.meltenix.ii.sf.servicios.BbvaBitSet;
import com.meltenix.ii.sf.utilidades.Util;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.jsse.IBMJSSEProvider;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 
 * <p>
 * Title: HTTPSseService
 * </p>
 * <p>
 * Descripcion: Esta clase encapsula la gestion mensajes HTTP/s.
 * </p>
 */
public class HTTPSseService extends HTTPBaseService {

  /**
   * Certificado de cliente
   */
  public static String CLIENT_STORE = null;

  /**
   * Certificado de cliente en formato JKS O PKCS12
   */
  public static String CLIENT_STORE_FMT = null;

  /**
   * Certificado de servidor
   */
  public static String SERVER_STORE = null;

  /**
   * ID por defecto para las trazas SSL.
   */
  public static String aTraceID = "JSSE";

  /**
   * Certificado de servidor en formato JKS o PKCS12
   */
  public static String SERVER_STORE_FMT = null;

  /**
   * Clave del certificado personal. Si hay codigo de aplicacion, esta ofuscada.
   */
  public static String CLIENT_STORE_PWD = null;

  /**
   * Clave del certificado del servidor
   */
  public static String SERVER_STORE_PWD = null;

  /**
   * Si no es nulo se activan las trazas SSL
   */
  public static String JSSE_DEBUG = null;
  
  // Literales para buscar los parametros en la DSEServerConfiguration
  /**
   * Literal para buscar el certificado de cliente.
   */
  public static String CLIENT_STORE_LITERAL = "clientCer";
  /**
   * Literal para buscar el certificado al que se esta autenticando el cliente.
   */
  public static String SERVER_STORE_LITERAL = "serverCer";
  /**
   * Literal para buscar el formato del certificado de cliente.
   */
  public static String CLIENT_STORE_FMT_LITERAL = "clientCerFmt";
  /**
   * Literal para buscar el formato del certificado de servidor.
   */
  public static String SERVER_STORE_FMT_LITERAL = "serverCerFmt";
  /**
   * Literal para buscar la password del certificado de cliente.
   */
  public static String CLIENT_STORE_PWD_LITERAL = "clientCertPwd";
  /**
   * Literal para buscar la password del certificado de servidor.
   */
  public static String SERVER_STORE_PWD_LITERAL = "serverCerPwd";
  /**
   * Literal para buscar si sacamos trazas de las comunicaciones SSL.
   */
  public static String JSSE_DEBUG_LITERAL = "SSLLogs";

  /**
   * Shared by every instance of the class. It is built once by initFactory, so stores, passwords
   * and formats read by later initializeFrom calls never reach the socket factory of an already
   * running process.
   */
  private static SSLSocketFactory factory = null;

  private SSLSocket sslSocket = null;

  /**
   * It holds the HTTP response code from a server.
   * 
   * @serial
   */
  protected int responseCode = 0;

  /**
   * It holds an HTTP response message from a server.
   * 
   * @serial
   */
  public String responseMessage = "";

  /**
   * Mapa de mascaras de claves de certificados
   */
  private Properties _Mascaras = null;

  /**
   * Literal para buscar el codigo de aplicacion
   */

  private static final String APP_COD_LITERAL = "APPCOD";

  /**
   * Codigo de aplicacion. Si esta definido, la clave del certificado de
   * cliente se obtiene aplicando su mascara a CLIENT_STORE_PWD
   */
  private String APP_COD = null;

  /**
   * This constructor follows a parameterless constructor convention. It is
   * mainly used by a Tag initialization method in order to create an instance
   * of the service through introspection. Warning!! Don't change unless you
   * must!!!.
   */
  public HTTPSseService() {
    super();
  }

  /**
   * Constructor con atributos
   * 
   * @param aName
   *          String
   * 
   * @throws IOException
   */
  public HTTPSseService(String aName) throws IOException {
    super(aName);
  }

  /**
   * It calculates the client's certificate key.
   * 
   * @return String
   * 
   * @throws IOException
   */
  private String calculaClaveCertCliente() throws IOException {

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Calculando clave certificado cliente para " + this.getAppCode());

    // The mask is looked up by the application code. Only codes that initMascaras put into
    // _Mascaras can be resolved, so an unknown APPCOD yields a null mask.
    String mascara = _Mascaras.getProperty(this.getAppCode());

    BbvaBitSet bs1 = new BbvaBitSet(CLIENT_STORE_PWD, "ParcialKey");

    BbvaBitSet bs2 = new BbvaBitSet(mascara, "mascara");

    // The passphrase is the bitwise XOR of CLIENT_STORE_PWD and the mask. Both are given to
    // BbvaBitSet together with a label.
    bs1.xor(bs2);

    // el resultado se descarta
    bs1.asHexString(" ");

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Calculando clave certificado cliente para " + this.getAppCode() + "...OK");

    // The XOR result is turned back into a String using the platform default charset, and that
    // String becomes the keystore passphrase.
    return new String(bs1.asByteArray());
  }

  /**
   * 
   * @throws IOException
   */
  public void close() throws IOException {
    // Only valid after send has created a socket. Before that sslSocket is null.
    sslSocket.close();
  }

  /**
   * Por aqui salen los Tokens con las variables de los atributos de la petcion
   * HTTP
   */
  public String formatHTTP(String mensaje) {
    StringTokenizer sT = null;
    String uri = null;
    String parametros = null;
    StringBuffer mensajeHttp = null;

    mensajeHttp = new StringBuffer();

    // The method string is compared case-sensitively. initializeFrom only ever stores "GET" or
    // "POST", and any other value produces an empty request. GET always sends the Authorization
    // header, POST when user authentication is on.
    if (this.getMethod().equals("GET")) {
      mensajeHttp.append("GET");
      mensajeHttp.append(" ");
      mensajeHttp.append(mensaje);
      mensajeHttp.append(" HTTP/1.0\n");
      mensajeHttp.append("Authorization: " + this.getUserAuthString() + "\n");
      mensajeHttp.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\n");
      // Header lines end in "\n", and the request ends with CRLF pairs that act as the blank line
      // ending the headers.
      mensajeHttp.append("\r\n\r\n");
    } else if (this.getMethod().equals("POST")) {
      sT = new StringTokenizer(mensaje);
      // The URI is the text before the first '?'. For "/a?x=1" the request line uses "/a", the
      // body is "x=1" and Content-Length is 3.
      uri = sT.nextToken("?");

      mensajeHttp.append("POST");
      mensajeHttp.append(" ");
      mensajeHttp.append(uri);
      mensajeHttp.append(" HTTP/1.0\n");
      if (this.isUseAuth()) {
        mensajeHttp.append("Authorization: " + this.getUserAuthString() + "\n");
      }
      mensajeHttp.append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)\n");
      mensajeHttp.append("Content-Type: application/x-www-form-urlencoded\n");

      // Without a query part the POST request has no Content-Length and no blank line before the
      // body.
      if (sT.hasMoreTokens()) {
        // Only the text up to a second '?' is sent. For "/a?x=1?y" the body is "x=1".
        // Content-Length counts characters, which matches the byte count only for single-byte
        // text.
        parametros = sT.nextToken("?");
        mensajeHttp.append("Content-Length: " + parametros.length() + "\n");
        mensajeHttp.append("\n");
        mensajeHttp.append(parametros);
      }
    }
    return mensajeHttp.toString();
  }

  private String getAppCode() {
    return APP_COD;
  }

  /**
   * It returns the HTTP response's code.
   * 
   * @return int. The HTTP response's code.
   * @exception IOException
   */
  public int getResponseCode() throws IOException {
    return responseCode;
  }

  /**
   * It returns an HTTP response's message from a server.
   * 
   * @return String. An HTTP response's message.
   * @exception IOException
   */
  public String getResponseMessage() throws IOException {
    return responseMessage;
  }

  /**
   * It returns a SSL socket for a client/server connection (javax.net.* u
   * javax.security.cert.* package).
   * 
   * @return SSLSocket. A SSL socket.
   */
  public SSLSocket getSocket() {
    return sslSocket;
  }

  /**
   * Es el metodo que crea el proveedor y el SocketFactory
   * 
   * @throws GeneralSecurityException
   * @throws IOException
   */
  private synchronized void initFactory() throws GeneralSecurityException, IOException {

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando SocketFactory...");

    // Only the first call builds the factory. The static certificate settings are read at that
    // moment, and later calls reuse the result even if the settings have changed since.
    if (factory == null) {
      Trace.trace(this.getClass().getName(), 32, "HTTPSSeService: Se está creando un nueva factory de JSSESockets");

      if (JSSE_DEBUG != null) {
        Trace.trace(this.getClass().getName(), 32, aTraceID, "Se activaran las trazas SSL (SOLO PARA DESARROLLO).Revisar System.out");
        // This sets a JVM-wide system property, so it affects every SSL user in the process, not
        // only this service.
        System.setProperty("javax.net.debug", "all");
      }

      Trace.trace(this.getClass().getName(), 32, aTraceID, "Añadiendo proveedor");
      // The provider is registered each time a new factory is built. Because the factory is
      // cached, that normally happens once per process.
      Security.addProvider(new IBMJSSEProvider());
      SSLContext ctx;

      ctx = SSLContext.getInstance("TLS");
      Trace.trace(this.getClass().getName(), 32, aTraceID, "Proveedor añadido con éxito");

      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");

      // Client authentication is attempted only when CLIENT_STORE is non-null and non-empty. In
      // that case CLIENT_STORE_FMT and a password source must also be set, or the calls below
      // fail.
      if (CLIENT_STORE != null && !CLIENT_STORE.equalsIgnoreCase("")) {
        Trace.trace(this.getClass().getName(), 32, aTraceID, "Se va a utilizar autenticación de cliente: " + CLIENT_STORE);

        char[] passphrase = (char[]) null;

        // When APPCOD was configured, the keystore password is derived through
        // calculaClaveCertCliente. Otherwise CLIENT_STORE_PWD is used as it stands.
        if (this.getAppCode() != null) {
          Trace.trace(this.getClass().getName(), 32, aTraceID, "Clave certificado cliente: ofuscada");
          passphrase = this.calculaClaveCertCliente().toCharArray();
        } else {
          Trace.trace(this.getClass().getName(), 32, aTraceID, "Clave certificado cliente: no ofuscada");
          passphrase = CLIENT_STORE_PWD.toCharArray();
        }

        KeyStore ks = KeyStore.getInstance(CLIENT_STORE_FMT.toUpperCase());
        ks.load(new FileInputStream(CLIENT_STORE), passphrase);
        // The same passphrase opens the keystore and unlocks its private key, so both must share
        // one password.
        kmf.init(ks, passphrase);
      } else {
        Trace.trace(this.getClass().getName(), 32, aTraceID, "No se va a utilizar autenticación de cliente");
      }

      // The trust store is always loaded, so SERVER_STORE, SERVER_STORE_PWD and SERVER_STORE_FMT
      // are required even when no client certificate is used.
      char[] passphrasetm = SERVER_STORE_PWD.toCharArray();
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");

      Trace.trace(this.getClass().getName(), 32, aTraceID, "Accediendo a cerificado de servidor: " + SERVER_STORE);

      KeyStore kst = KeyStore.getInstance(SERVER_STORE_FMT.toUpperCase());
      kst.load(new FileInputStream(SERVER_STORE), passphrasetm);
      tmf.init(kst);

      // Passing null as the SecureRandom lets the SSLContext use its default source of randomness.
      ctx.init((CLIENT_STORE != null && !CLIENT_STORE.equalsIgnoreCase("")) ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);
      factory = ctx.getSocketFactory();

      Trace.trace(this.getClass().getName(), 32, aTraceID, "SocketFactory creada con éxito!!!");
    }
  }

  // Inicializa el servicio a partir de los atributos del tag
  public Object initializeFrom(Tag aTag) throws IOException, DSEException {
    super.initializeFrom(aTag);
    TagAttribute attribute;
    // Paso por todos los elementos
    for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
      attribute = (TagAttribute) attributes.nextElement();
      if (attribute.getName().equalsIgnoreCase("id")) {
        setName((String) attribute.getValue());
      } else if (attribute.getName().equalsIgnoreCase("hostName")) {
        setHostName((String) attribute.getValue());
      } else if (attribute.getName().equalsIgnoreCase("portNumber")) {
        // A non-numeric port is reported as a critical DSEException, not left as a
        // NumberFormatException.
        try {
          setPortNumber(Integer.parseInt((String) attribute.getValue()));
        } catch (NumberFormatException nFE) {
          String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue();
          Trace.trace(this.getClass().getName(), 8, mensajeError);
          throw new DSEException(DSEException.critical, "", mensajeError);
        }
      } else if (attribute.getName().equalsIgnoreCase("method")) {
        if (((String) attribute.getValue()).equalsIgnoreCase("GET")) {
          setMethod("GET");
        } else if (((String) attribute.getValue()).equalsIgnoreCase("POST")) {
          setMethod("POST");
        } else {
          String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "method" + "\" erroneo. Solo se soportan los métodos " + "GET" + " y "
              + "POST";
          Trace.trace(this.getClass().getName(), 8, mensajeError);
          throw new DSEException(DSEException.critical, "", mensajeError);
        }
      } else if (attribute.getName().equalsIgnoreCase("tiempoReintentos")) {
        try {
          setTiempoReintentos(Integer.parseInt((String) attribute.getValue()));
        } catch (NumberFormatException nFE) {
          String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue();
          Trace.trace(this.getClass().getName(), 8, mensajeError);
          throw new DSEException(DSEException.critical, "", mensajeError);
        }
      } else if (attribute.getName().equalsIgnoreCase("useAuth")) {
        // Only the exact lowercase value "yes" enables authentication. Any other value, "YES"
        // included, disables it.
        if (((String) attribute.getValue()).equals("yes")) {
          this.setUseAuth(true);
        } else {
          this.setUseAuth(false);
        }
      } else if (attribute.getName().equals("authUser")) {
        this.setAuthUser((String) attribute.getValue());
      } else if (attribute.getName().equals("authPassword")) {
        this.setAuthPassword((String) attribute.getValue());
      } else if (attribute.getName().equals("useProxyAuth")) {
        if (((String) attribute.getValue()).equals("yes")) {
          this.setUseProxyAuth(true);
        } else {
          this.setUseProxyAuth(false);
        }
      } else if (attribute.getName().equals("proxyAuthUser")) {
        this.setProxyAuthUser((String) attribute.getValue());
      } else if (attribute.getName().equals("proxyAuthPassword")) {
        this.setProxyAuthPassword((String) attribute.getValue());
      } else
      // PARAMETROS PROPIOS DE HTTPSseService \\
      if (attribute.getName().equalsIgnoreCase(HTTPSseService.CLIENT_STORE_LITERAL)) {
        // These assignments write to static fields. The last instance initialised sets the values
        // that every instance sees.
        CLIENT_STORE =  (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.CLIENT_STORE_PWD_LITERAL)) {
        CLIENT_STORE_PWD =  (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.SERVER_STORE_LITERAL)) {
        SERVER_STORE =  (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.SERVER_STORE_PWD_LITERAL)) {
        SERVER_STORE_PWD =  (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(HTTPSseService.JSSE_DEBUG_LITERAL)) {
        JSSE_DEBUG =  (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(SERVER_STORE_FMT_LITERAL)) {
        SERVER_STORE_FMT = (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(CLIENT_STORE_FMT_LITERAL)) {
        CLIENT_STORE_FMT = (String) attribute.getValue();
      } else if (attribute.getName().equalsIgnoreCase(APP_COD_LITERAL)) {
        APP_COD = (String) attribute.getValue();
      }
    }
    if (this.getHostName() == null) {
      String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "hostName" + "\" no definido.";
      Trace.trace(this.getClass().getName(), 8, mensajeError);
      throw new DSEException(DSEException.critical, "", mensajeError);
    }
    // A port of 0 is taken as "not configured", so 0 can never be used as a real port.
    if (this.getPortNumber() == 0) {
      String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + "portNumber" + "\" no definido.";
      Trace.trace(this.getClass().getName(), 8, mensajeError);
      throw new DSEException(DSEException.critical, "", mensajeError);
    }
    if (this.isUseAuth() && (this.getAuthUser() == null || this.getAuthPassword() == null)) {
      String mensajeError = this.getClass().getName() + "(initializeFrom):: Al activar autenticacion de usuario, el usuario (" + "authUser"
          + ") y la password (" + "authPassword" + ") son obligatorios.";
      Trace.trace(this.getClass().getName(), 8, mensajeError);
      throw new DSEException(DSEException.critical, "", mensajeError);
    }
    if (this.isUseProxyAuth() && (this.getProxyAuthUser() == null || this.getProxyAuthPassword() == null)) {
      String mensajeError = this.getClass().getName() + "(initializeFrom):: Al activar autenticacion de usuario en el proxy, el usuario (" + "proxyAuthUser"
          + ") y la password (" + "proxyAuthPassword" + ") son obligatorios.";
      Trace.trace(this.getClass().getName(), 8, mensajeError);
      throw new DSEException(DSEException.critical, "", mensajeError);
    }
    // Ambos formatos son obligatorios y deben ser JKS o PKCS12
    if ((HTTPSseService.SERVER_STORE_FMT != null) && (HTTPSseService.CLIENT_STORE_FMT != null)) {
      if (!HTTPSseService.SERVER_STORE_FMT.equalsIgnoreCase("JKS") && !HTTPSseService.SERVER_STORE_FMT.equalsIgnoreCase("PKCS12")) {
        String mensajeError = this.getClass().getName() + "(initializeFrom):: Formato de los certificados del servidor no es correcto:" + HTTPSseService.SERVER_STORE_FMT
            + " -- Soportado PKCS12 y JKS";
        Trace.trace(this.getClass().getName(), 8, mensajeError);
        throw new DSEException(DSEException.critical, "", mensajeError);
      }
      if (!HTTPSseService.CLIENT_STORE_FMT.equalsIgnoreCase("JKS") && !HTTPSseService.CLIENT_STORE_FMT.equalsIgnoreCase("PKCS12")) {
        String mensajeError = this.getClass().getName() + "(initializeFrom):: Formato de los certificados del cliente no es correcto:" + HTTPSseService.CLIENT_STORE_FMT
            + " -- Soportado PKCS12 y JKS";
        Trace.trace(this.getClass().getName(), 8, mensajeError);
        throw new DSEException(DSEException.critical, "", mensajeError);
      }
    } else {
      String mensajeError = this.getClass().getName() + "(initializeFrom):: No se han especificado los certificados a utilzar de forma correcta:";
      Trace.trace(this.getClass().getName(), 8, mensajeError);
      throw new DSEException(DSEException.critical, "", mensajeError);
    }
    // The masks are loaded only after every check above has passed, so a rejected configuration
    // leaves _Mascaras unset.
    this.initMascaras();
    return this;
  }

  private synchronized void initMascaras() {

    // The mask table is filled once per instance. Calling initializeFrom again does not reload it.
    if (_Mascaras == null) {

      Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras.");

      _Mascaras = new Properties();
      _Mascaras.setProperty("AEAT_M1", "0000000000000000");

      Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras...ok");
    }
  }

  /**
   * Inicializa el SocketFactory y crea el socket
   * 
   * @throws GeneralSecurityException
   * @throws IOException
   */
  private void initSocket() throws GeneralSecurityException, IOException {

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Inicializando socket...");
    this.initFactory();

    sslSocket = (SSLSocket) factory.createSocket(this.getHostName(), this.getPortNumber());
    Trace.trace(this.getClass().getName(), 32, aTraceID, "Inicializando socket...OK");
  }

  public String procesarCabeceraHttp(String respuesta) throws IOException {
    int longCabecera = 0;
    String delimitadorCabecera = "\r\n\r\n";
    String cabeceraHttp = null;
    String datos = null;
    StringTokenizer sT = null;

    // The body starts after the first empty line (CRLF CRLF). A response that uses bare "\n" line
    // endings is rejected here.
    longCabecera = respuesta.indexOf(delimitadorCabecera);
    if (longCabecera == -1) {
      throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida, falta delimitador de fin de cabecera");
    }
    cabeceraHttp = respuesta.substring(0, longCabecera);
    datos = respuesta.substring(longCabecera + delimitadorCabecera.length());

    sT = new StringTokenizer(cabeceraHttp);
    try {
      sT.nextToken();
      // The status line is split on whitespace. In "HTTP/1.0 200 OK" the first token is skipped
      // and the code is 200.
      this.setResponseCode(Integer.parseInt(sT.nextToken()));
      // Switching the delimiter to CRLF returns the rest of the status line, " OK", which trim
      // turns into "OK". A status line with no text after the code throws NoSuchElementException,
      // which is reported as an IOException.
      this.setResponseMessage(sT.nextToken("\r\n").trim());
    } catch (NumberFormatException nFE) {
      throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida, codigo de retorno no numérico");
    } catch (NoSuchElementException nSEE) {
      throw new IOException("Mensaje de respuesta no trae cabecera HTTP válida: " + nSEE);
    }
    return datos;
  }

  /**
   * It receives an HTTP response message from a HTTP server.
   * 
   * @return String. An HTTP response message.
   * @exception IOException
   */
  public String receive() throws IOException {
    // The default wait is 20000 ms (20 seconds).
    return this.receive(20000L);
  }

  /**
   * Método receive modificado para no asumir que llega un mensaje WorkFlow sino
   * un mensaje HTTP. Procesa el mensaje HTTP de respues y obtiene el código y
   * mensaje de estado y los cabeceras HTTP anteriores al contenido separando
   * así el mismo del resto. También modifica los parametros con los que se
   * accede al socket así como la forma indicando tiempo de reintentos y tiempo
   * de espera máximo.
   * 
   * @param tiempoEspera
   *          long Tiempo de espera para leer un mensaje
   * @return String. Mensaje de respuesta del servidor.
   * @exception IOException
   */
  public synchronized String receive(long tiempoEspera) throws IOException {

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Recibiendo respuesta del servidor...");

    final int TAMANO_BUFFER = 2048;
    ByteArrayOutputStream respuesta = null;
    String respuestaS = null;
    String datos = null;
    byte[] buffer = (byte[]) null;
    // bytes disponibles segun bIS.available()
    int disponibles = 0;
    int bytesLeer = 0;
    BufferedInputStream bIS = null;
    // bytes leidos por bIS.read(), -1 al final del stream
    int bytesLeidos = 0;
    // es un entero largo con el que calculamos el tiempo que queremos esperar
    // para recibir la respuesta
    long horaFin = 0L;
    long ahora = 0L;
    long tpoReintentos = 0L;

    // The pause between reads is never longer than the total wait. With tiempoReintentos 500 and
    // tiempoEspera 20000 the pause is 500 ms.
    tpoReintentos = Math.min(this.getTiempoReintentos(), tiempoEspera);
    ahora = System.currentTimeMillis();
    horaFin = ahora + tiempoEspera;
    buffer = new byte[TAMANO_BUFFER];
    respuesta = new ByteArrayOutputStream();
    bIS = new BufferedInputStream(this.getSocket().getInputStream(), TAMANO_BUFFER);
    // The socket timeout is also set to the full wait, so a single blocking read can take up to
    // tiempoEspera by itself. Values above Integer.MAX_VALUE overflow in the int cast.
    this.getSocket().setSoTimeout((int) tiempoEspera);
    try {
      // The response counts as complete only when the server closes the stream (read returns -1),
      // as an HTTP/1.0 server does after replying. Reaching horaFin first means a timeout.
      while (ahora <= horaFin && bytesLeidos != -1) {
        disponibles = bIS.available();
        if (disponibles != -1) {
          if (disponibles == 0) {
            // Asking for at least one byte makes read block until data arrives, the stream ends,
            // or the socket timeout fires.
            disponibles = 1;
          }
          bytesLeer = Math.min(disponibles, TAMANO_BUFFER);
          bytesLeidos = bIS.read(buffer, 0, bytesLeer);
        } else {
          bytesLeidos = -1;
        }
        if (bytesLeidos > 0) {
          respuesta.write(buffer, 0, bytesLeidos);
        }
        // The loop pauses after any read shorter than the full buffer and reads again straight
        // away after a full one, unless the pause would reach the deadline. wait needs the
        // monitor held, which is why this method is synchronized.
        if (bytesLeidos != -1 && bytesLeidos != TAMANO_BUFFER
            && System.currentTimeMillis() + tpoReintentos < horaFin) {
          this.wait(tpoReintentos);
        }
        ahora = System.currentTimeMillis();
      }
    } catch (InterruptedException e) {
      // Esta excepcion se puede dar cuando esta en la sentencia wait y se
      // interrumpe
    } finally {
      // Closing the buffered stream also closes the socket's input stream, so the socket cannot be
      // read again after this.
      bIS.close();
    }
    // An interrupted wait or an expired deadline both leave bytesLeidos not equal to -1. Both
    // cases are reported as a timeout, and partial data is discarded.
    if (bytesLeidos != -1) {
      throw new IOException("Superado el tiempo de espera de respuesta: " + tiempoEspera);
    }
    // convertimos la respuesta recibida del I/S a un String

    respuestaS = Util.convertirByteArrayAString(respuesta.toByteArray());
    // procesamos la cabecera HTTP y cacheamos los datos para el resto del
    // objeto
    datos = this.procesarCabeceraHttp(respuestaS);

    Trace.trace(this.getClass().getName(), 32, aTraceID, "Recibiendo respuesta del servidor...OK");

    return datos;
  }

  /**
   * It sends a mensaje to an HTTP server.
   * 
   * @param mensaje
   *          String
   * @exception IOException
   */
  public void send(String mensaje) throws IOException {
    try {
      // Every send opens a new socket and replaces sslSocket without closing the previous one
      // here. receive and close act on the most recent socket.
      this.initSocket();
      String peticionHTTP = this.formatHTTP(mensaje);

      PrintWriter outSsl = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sslSocket.getOutputStream())));

      // println appends the platform line separator, and the extra " " line is written after the
      // request, including after a POST body.
      outSsl.println(peticionHTTP.toString());
      outSsl.println(" ");
      outSsl.flush();

      // checkError swallows write failures, so a failed write is only traced and send still
      // returns normally.
      if (outSsl.checkError()) {
        Trace.trace(this.getClass().getName(), 8, aTraceID, "SSLSocketClient: java.io.PrintWriter error");
      } else {
        Trace.trace(this.getClass().getName(), 32, aTraceID, "SSLSocketClient: Se ha hecho la petición correctamente");
      }
    } catch (GeneralSecurityException gse) {
      throw new IOException(gse.toString());
    }

  }

  /**
   * It sends a mensaje to an HTTP server.
   * 
   * @param mensaje
   *          String
   * @param usuario
   *          String
   * @param password
   *          String
   * @exception IOException
   */
  public void send(String mensaje, String usuario, String password) throws IOException {
    // The user and password arguments are ignored. Authorization comes only from the configured
    // service attributes.
    this.send(mensaje);
  }

  /**
   * It set a HTTP response's code.
   * 
   * @param rc
   *          int
   */
  public void setResponseCode(int rc) {
    responseCode = rc;
  }

  /**
   * It sets a HTTP response message from a server.
   * 
   * @param newResponseMessage
   *          String
   */
  protected void setResponseMessage(String newResponseMessage) {
    responseMessage = newResponseMessage;
  }

  public void terminate() throws DSEException {
    try {
      close();
    } catch (IOException iOE) {
      // A failed close is reported as a harmless DSEException, so termination is not treated as
      // critical.
      throw new DSEException(DSEException.harmless, "", this.getClass().getName() + "(terminate):: " + iOE);
    }
  }
}
