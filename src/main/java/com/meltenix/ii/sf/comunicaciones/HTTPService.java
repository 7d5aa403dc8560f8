package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.DSEException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import java.util.Base64;

/**
 * Implementacion de un servicio HTTP (GET y POST) con y sin autenticaciones.
 */
public class HTTPService extends HTTPBaseService {


  /**
   * Conexi?n HTTP con el sistema proveedor
   */
  protected HttpURLConnection conexion = null;
  /**
   * Indica si se utiliza password para el usuario en la autenticacion con el proxy
   */
  private static final boolean usePasswordforProxy = true;

  /**
   * Constructor por defecto
   */
  public HTTPService() {
  }

  /**
   * Constructor con el nombre del servicio
   *
   * @param aName    Nombre del servicio
   * @throws IOException   Error en la lectura de los par?metros del servicio
   */
  public HTTPService(String aName) throws IOException {
    super(aName);
  }

  /**
   * Cierra la conexion con el sistema proveedor
   *
   * @throws IOException   Error en la comunicaci?n con el sistema proveedor del servicio
   */
  public void close() throws IOException {
    if (getConexion() != null) {
      getConexion().disconnect();
      // Clearing the reference makes a second close do nothing. Afterwards getResponseCode and
      // getResponseMessage throw "Conexion no establecida".
      setConexion(null);
    }
  }

  /**
   * Aobtiene la conexi?n HTTP
   * @return La conexi?n HTTP
   */
  protected HttpURLConnection getConexion() {
    return conexion;
  }

  /**
   * Obtiene el codigo de la respuesta HTTP
   * @return El c?digo de la respuesta HTTP
   * @throws IOException  En caso de error en la conexi?n
   */
  public int getResponseCode() throws IOException {
    if (getConexion() != null) {
      return getConexion().getResponseCode();
    }
    else {
      throw new IOException("Conexion no establecida");
    }
  }

  /**
   * Obtiene el mensaje de la respuesta HTTP
   * @return El mensaje de cabecera HTTP
   * @throws IOException  En caso de error en la conexi?n
   */
  public String getResponseMessage() throws IOException {
    if (getConexion() != null) {
      return getConexion().getResponseMessage();
    }
    else {
      throw new IOException("Conexion no establecida");
    }
  }

  /**
   * Recibir una respuesta HTTP
   *
   * @return Respuesta HTTP por parte del proveedor del servicio
   * @throws IOException
   */
  public synchronized String receive() throws IOException {

    StringBuffer respuesta = null;
    String linea = null;
    BufferedReader bR = null;

    // Lectura de la respuesta devuelta por el servidor
    bR = new BufferedReader(new InputStreamReader(getConexion().getInputStream() ) );
    respuesta = new StringBuffer();
    while ((linea = bR.readLine()) != null) {
      respuesta.append(linea);
    }
    // readLine drops line terminators, so "a\nb" is returned as "ab". Bytes are decoded with the
    // platform default charset.
    bR.close();

    return respuesta.toString();

  }

  /**
   * Recibir una respuesta HTTP con un tiempo de espera definido
   *
   * @param tiempoEspera   Periodo m?ximo de espera por la respuesta
   * @return Respuesta HTTP por parte del proveedor del servicio
   * @throws IOException    Error en la recepci?n de la respuesta
   */
  public synchronized String receive(long tiempoEspera) throws IOException {

    final int tamanoBuffer = 8192;
    ByteArrayOutputStream respuesta = null;
    byte buffer[] = null;
    int disponibles = 0;
    int bytesLeer = 0;
    BufferedInputStream bIS = null;
    int bytesLeidos = 0;
    long horaFin = 0;
    long ahora = 0;
    long tpoReintentos = 0;

    // Calculo del tiempo m?ximo para Reintento (Primero se mira si es menor que el reintento definido y si es el caso se
    // utiliza en este caso. En caso contrario se utiliza el definido en la configuracion del servicio)
    tpoReintentos = Math.min(getTiempoReintentos(), tiempoEspera);

    // Calculo del tiempo l?mite
    ahora = System.currentTimeMillis();
    // For example, ahora = 1000 and tiempoEspera = 3000 give horaFin = 4000. Reads continue while
    // the clock is at or below 4000.
    horaFin = ahora + tiempoEspera;

    buffer = new byte[tamanoBuffer];
    respuesta = new ByteArrayOutputStream();

    // Lectura de la respuesta devuelta por el servidor
    bIS = new BufferedInputStream(getConexion().getInputStream(), tamanoBuffer);
    try {
      for (; ahora <= horaFin && bytesLeidos != -1; ahora = System.currentTimeMillis()) {

        // Se lee el n?mero de bytes para saber si se queda en espera
        disponibles = bIS.available();

        // Se comprueba por parte del bufferedInputStream que no est? cerrado
        if (disponibles != -1) {

          // Se lee al menos un byte para volver a consultar el estado del buffer de lectura
          if (disponibles == 0) {
            // Reading one byte blocks until data or end of stream arrives, so the deadline is only
            // checked between reads.
            disponibles = 1;
          }

          // Se determina el n?mero de bytes a leer
          bytesLeer = Math.min(disponibles, tamanoBuffer);

          // Se leen todos los bytes disponibles o todo el buffer si se llena antes
          bytesLeidos = bIS.read(buffer, 0, bytesLeer);
        }
        else {

          // El buffer de salida no es v?lido en tiempo de ejecuci?n y por lo tanto se sale del bucle
          bytesLeidos = -1;
        }

        if ( bytesLeidos > 0 ) {

          respuesta.write(buffer, 0, bytesLeidos);

          // Se mira si con los datos le?dos hasta el momento se ha recibido todo el contenido (Content-Length)
          if ( respuesta.size() == getConexion().getContentLength() ) {
            // Content-Length is -1 when the server does not send it, so the size never matches and
            // the loop then ends only at end of stream or at the deadline.
            bytesLeidos = -1;
          }
        }

        // Se espera el tiempo indicado a no ser que se haya le?do todos los datos (bytesLeidos == -1) o se haya llenado
        // todo el buffer (bytesLeidos == tamanoBuffer), lo que implica que hay que volver a intentar la lectura
        if (bytesLeidos != -1 && bytesLeidos != tamanoBuffer) {
          // This method is synchronized, so the monitor needed by wait is held. A wait of 0 blocks
          // until notified, so both the retry time and tiempoEspera need to be positive.
          this.wait(tpoReintentos);
        }
      }
    }
    catch (InterruptedException e) {}
    bIS.close();

    // -1 marks a complete read. Any other value means the loop stopped at the deadline. The
    // message shows whole seconds, so 2500 ms prints as 2.
    if (bytesLeidos != -1) {
      throw new TimeOutException("Superado el tiempo de espera de respuesta: " + (tiempoEspera / 1000) + " segundos");
    }
    else {
      return Util.convertirByteArrayAString(respuesta.toByteArray());
    }
  }

  /**
   * Enviar un mensaje al sistema proveedor
   *
   * @param mensaje     Mensaje a enviar al sistema proveedor a traves del puerto con el mensaje
   * @throws IOException      Error enviando el mensaje al sistema proveedor
   */
  public synchronized void send(String mensaje) throws IOException {

    URL url = null;
    String parametros = null;

    if (getMethod().equals("GET")) {

      url = new URL("http",
                    getHostName(),
                    getPortNumber(),
                    mensaje);

      // Conexion HTTP con la URL definida
      setConexion((HttpURLConnection) url.openConnection());
    }
    else if (getMethod().equals("POST")) {

      StringTokenizer sT = null;
      String uri = null;

      // Separar posicionamiento de par?metros
      sT = new StringTokenizer(mensaje);
      // The first token is the text before the first '?'. For "/a/b?x=1&y=2", uri is "/a/b". An
      // empty message has no token and nextToken throws.
      uri = sT.nextToken("?");

      url = new URL("http",
                    getHostName(),
                    getPortNumber(),
                    uri);

      // Conexion HTTP con la URL definida
      setConexion((HttpURLConnection) url.openConnection());
      getConexion().setDoOutput(true);

      // Se obtienen los par?metros
      if (sT.hasMoreTokens()) {
        // This takes the text after the first '?' up to any second '?', which here gives
        // "x=1&y=2". Anything after a second '?' is not sent.
        parametros = sT.nextToken("?");
      }
    }

    // Autenticacion con Proxy
    // Si la autenticaci?n con usuario en el proxy est? activado
    if (isUseProxyAuth()) {

      // Usuario y password concatenados y con Base64 para la autenticacion del usuario
      // La implementaci?n s?lo contempla la autenticaci?n con Basic y no con Digest
      String proxyAuthString = getProxyAuthUser() + ":" + getProxyAuthPassword();
      // getBytes uses the platform default charset. For user "u" and password "p", the header is
      // "Basic dTpw".
      String proxyAuth = "Basic " + Base64.getEncoder().encodeToString(proxyAuthString.getBytes());

      // Propiedad de autenticacion del proxy
      getConexion().setRequestProperty("Proxy-Authorization", proxyAuth);
    }

    // Se a?aden los par?metros una vez fijadas las cabeceras, ya que la escritura establece la conexi?n
    if (parametros != null) {

      // Se escriben los parametros que iban despues de ? en la URI como cuerpo de la petici?n
      PrintWriter out = new PrintWriter(getConexion().getOutputStream());
      // println ends the body with the line separator.
      out.println(parametros);
      // Closing flushes the writer and closes the connection's output stream, which completes the
      // request body.
      out.close();
    }

  }

  /**
   * Enviar un mensaje al sistema proveedor incluyendo autenticacion de usuario
   *
   * @param mensaje     Mensaje a enviar al sistema proveedor a traves del puerto con el mensaje
   * @param usuario     Usuario para la autenticacion de usuario
   * @param password    Password del usuario para la autenticacion de usuario
   * @throws IOException   Error enviando el mensaje al sistema proveedor
   */
  public synchronized void send(String mensaje, String usuario, String password) throws IOException {

    URL url = null;

    // The whole message, including any query after '?', becomes the file part of the URL.
    url = new URL("http",
                  getHostName(),
                  getPortNumber(),
                  mensaje);

    // Conexion HTTP con la URL definida
    setConexion((HttpURLConnection) url.openConnection());

    // Autenticacion con Proxy
    // Si la autenticaci?n con usuario en el proxy est? activado
    if (isUseProxyAuth()) {

      // Usuario y password concatenados y con Base64 para la autenticacion del usuario
      // La implementaci?n s?lo contempla la autenticaci?n con Basic y no con Digest
      String proxyAuthString = getProxyAuthUser() + ":" + getProxyAuthPassword();
      String proxyAuth = "Basic " + Base64.getEncoder().encodeToString(proxyAuthString.getBytes());

      // Propiedad de autenticacion del proxy
      getConexion().setRequestProperty("Proxy-Authorization", proxyAuth);
    }

    // Se establecen los campos de autenticacion por el servicio.
    getConexion().setRequestProperty("iirguser", usuario);
    // These headers must be set before getHeaderField below. That call connects, and any
    // setRequestProperty after it throws IllegalStateException.
    getConexion().setRequestProperty("iirgpassword", password);

    // Obtenci?n de los datos relevantes de la respuesta HTTP
    String contentType = getConexion().getHeaderField("Content-Type");

    // getHeaderField sends the request and reads the response headers, so this method performs the
    // whole exchange. The value is null when the response has no Content-Type.
    setContentType(contentType);

  }

  /**
   * Establece el objeto de conexion HTTP con el servicio
   * @param newConexion   Nueva conexion HTTP
   */
  protected void setConexion(HttpURLConnection newConexion) {
    this.conexion = newConexion;
  }

  /**
   * Termina el servicio del elemento de conexion
   *
   * @throws DSEException
   */
  public void terminate() throws DSEException {

    try {
      close();
    }
    catch (IOException iOE) {
      // Any IOException from close is rethrown as a harmless DSEException that carries the class
      // name and the original exception text.
      throw new DSEException(DSEException.harmless,
                             "",
                             this.getClass().getName() + "(terminate):: " + iOE);
    }
  }
}
