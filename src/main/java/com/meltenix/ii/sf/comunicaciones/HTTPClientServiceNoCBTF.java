package com.meltenix.ii.sf.comunicaciones;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * <p>Title: HTTPClientService</p>
 * <p>Description: Servicio de acceso/consulta a protocolos HTTP/HTTPS</p>
*/
public class HTTPClientServiceNoCBTF { 
   /**
    * Only the request matching getMethod() is created by send(); close() and receive() pick it by
    * the same test, so method must stay unchanged between send() and receive().
    */
   protected GetMethod reqGet = null;
   protected PostMethod reqPost = null;

   /**
    * The same HTTP client as HTTPClientService, but self-contained: all settings come from
    * inicializar() or the setters instead of a base service, and send() returns the status instead
    * of tracing it.
    */
   public static String aTraceID = "HTTP";
   public static final String METHOD_GET = "GET";
   public static final String METHOD_POST = "POST";
   /**
* El metodo que se utiliza para realizar la conexion. GET o POST
*/
   protected String method = null;

   /**
* El host al que se quiere conectar
*/
   protected String hostName = null;
   /**
* El puerto TCP/IP al que se quiere conectar. (por defecto el puerto 80)
*/
   protected int portNumber = 80;

   /**
    * When true, send() configures proxyHost and proxyPort on the client and adds the proxy user
    * and password as credentials, so those must be set first.
    */
   protected boolean useProxyAuth;

   /**
* El host del proxy, donde se realizará la conexión. Secreto bancario
*/
   protected String proxyHost = null;
   /**
* El puerto TCP/IP del proxy. Por defecto 0 (indica que el proxy no existe)
*/
   protected int proxyPort = 0;

   /**
* El usuario con el que nos vamos a autentificar en el proxy. Secreto
*/
   protected String proxyAuthUser = null;

   /**
* La password con el que nos vamos a autentificar en el proxy. Secreto
*/
   protected String proxyAuthPassword = null;
   
   /**
   * El protocolo de la transacción, desinano si las transacciones
   * se realizan bajo conexiones http o https.
   */
   protected String protocolo = "http";

   /**
    * Libera los recursos de la conexión con el URL solicitado
    * @throws IOException si falla la obtencion del stream de entrada
    */
   public void close() throws IOException {
      // If send() has not run, the matching request is null and this throws NullPointerException.
      // A method other than GET or POST releases nothing.
      if (getMethod().equals(METHOD_GET)) {
         reqGet.releaseConnection();
      }
      if (getMethod().equals(METHOD_POST)) {
         reqPost.releaseConnection();
      }
   }

   /**
    * Devuelve el código de respuesta de la conexión con el URL solicitado
    * @throws IOException si falla la obtencion del stream de entrada
    */
   public int getResponseCode() throws IOException {
      // Any failure, including a null request because send() never ran, is reported as the same
      // IOException.
      try {
         if (getMethod().equals(METHOD_GET)) {
            return reqGet.getStatusCode();
         } else if (getMethod().equals(METHOD_POST)) {
            return reqPost.getStatusCode();
         } else {
            throw new IOException("Conexion no establecida");
         }
      } catch (Throwable thr) {
         throw new IOException("Conexion no establecida");
      }
   }

   /**
    * Devuelve el mensaje de respuesta de la conexión con el URL solicitado
    * @throws IOException si falla la obtencion del stream de entrada
    */
   public String getResponseMessage() throws IOException {
      try {
         if (getMethod().equals(METHOD_GET)) {
            return reqGet.getStatusText();
         } else if (getMethod().equals(METHOD_POST)) {
            return reqPost.getStatusText();
         } else {
            throw new IOException("Conexion no establecida");
         }
      } catch (Throwable thr) {
         throw new IOException("Conexion no establecida");
      }
   }

   /**
    * Recibe el mensaje con el URL solicitado. Si falla, genera una
    * IOException.
    * @return String con los datos recibidos del URL.
    * @throws IOException Si falla la conexion.
    */
   public synchronized String receive() throws IOException {
      // Reads the whole body one char at a time until end of stream. The finally block always
      // releases the connection, so the body can be read only once per send().
      StringBuffer respuesta = null;
      BufferedReader reader = null;
      int i = 0;

      respuesta = new StringBuffer();

      try {
         if (getMethod().equals(METHOD_GET)) {
            reader =
            new BufferedReader(
               new InputStreamReader(reqGet.getResponseBodyAsStream(),
               reqGet.getResponseCharSet()));
         }
         if (getMethod().equals(METHOD_POST)) {
            reader =
            new BufferedReader(
               new InputStreamReader(reqPost.getResponseBodyAsStream(),
               reqPost.getResponseCharSet()));
         }

         // reader stays null when the method is neither GET nor POST. The NullPointerException
         // this causes is caught below and rethrown as an IOException.
         i = reader.read();
         while (i != -1) {
            respuesta.append((char)i);
            i = reader.read();
         }

      } catch (Throwable thr) {
          // The cause's class and message survive only through toString(); the original exception
          // is not chained.
          throw new IOException(thr.toString());
      } finally {
        if (getMethod().equals(METHOD_GET)) {
           reqGet.releaseConnection();
        }
        if (getMethod().equals(METHOD_POST)) {
           reqPost.releaseConnection();
        }
      }
      return respuesta.toString();
   }

   /**
    * Recibe el mensaje con el URL solicitado dentro de
    * un tiempo de espera determinado. Si falla, genera una
    * IOException.
    * @return String con los datos recibidos del URL.
    * @throws IOException Si falla la conexion.
    */
   public synchronized String receive(long tiempoEspera) throws IOException {
      StringBuffer respuesta = new StringBuffer();
      int tamBuffer = 8192;
      BufferedReader reader = null;

      long horaFin =0, ahora = 0;
      // The timeout arrives in seconds and is turned into milliseconds. Example: 30 gives 30000,
      // so horaFin = now + 30000.
      tiempoEspera *= 1000;
      ahora =  System.currentTimeMillis();
      horaFin = ahora + tiempoEspera;


      try {
         if (getMethod().equals(METHOD_GET)) {
            reader =
            new BufferedReader(
               new InputStreamReader(reqGet.getResponseBodyAsStream(),
               reqGet.getResponseCharSet()));
         }
         if (getMethod().equals(METHOD_POST)) {
           reader =
           new BufferedReader(
              new InputStreamReader(reqPost.getResponseBodyAsStream(),
              reqPost.getResponseCharSet()));
           
         }

         char[] buffer = new char[tamBuffer];
         int i = reader.read(buffer,0,tamBuffer);
         ahora =  System.currentTimeMillis();
         // The deadline is tested only after each read returns. The loop stops at end of stream
         // (-1), at a zero-length read, or once the clock passes horaFin.
         while ((ahora <= horaFin) && (i > 0)) {
        	respuesta.append(buffer,0,i);
        	i = reader.read(buffer,0,tamBuffer);
        	ahora =  System.currentTimeMillis();
         }
         
         // Past the deadline, everything already read is discarded, even if the stream was
         // complete.
         if (ahora > horaFin){
           throw new IOException("Se ha producido un error por Timeout");
         }

      } catch (Throwable thr) {
          // The timeout IOException above is caught here too and wrapped again, so its message
          // starts with "java.io.IOException: ".
          throw new IOException(thr.toString());
      } finally {
        if (getMethod().equals(METHOD_GET)) {
           reqGet.releaseConnection();
        }
        if (getMethod().equals(METHOD_POST)) {
           reqPost.releaseConnection();
        }
      }
      return respuesta.toString();
   }

   /**
    * Inicializa la conexión con el URL solicitado. Si falla, genera
    * una IOException.
    * @param mensaje Datos para solicitar al URL (metodo GET y POST).
    * @return el codigo de estado HTTP de la peticion
    * @throws IOException Si falla la conexion.
    */
   public synchronized int send(String mensaje) throws IOException {
	  
      HttpClient httpClient = null;
      httpClient = new HttpClient();
      int status = 0;
      URI uri = null;
      
      
      // params is the text after the first '?'. With no '?', indexOf gives -1 + 1 = 0 and params
      // is the whole message. Example: "/a?x=1" gives "x=1".
      String params = mensaje.substring(mensaje.indexOf("?") + 1, mensaje.length());
      String parametrosDecode = java.net.URLDecoder.decode(params);
      // Equal strings mean decoding changed nothing, i.e. there are no %-escapes or '+'. The URI
      // is then passed as unescaped (false) so the library escapes it.
      if (params.equals(parametrosDecode)) {
          uri = new URI(getProtocolo() + "://" + getHostName() + ":" + getPortNumber() + mensaje, false, "UTF-8");
      } else {
    	   //Tratamiento del caracter ^ en el parametro RIC
    	   if (params.indexOf("^") != -1) {
    		   // The + 5 skips "&RIC=", so RIC must follow another parameter. Example:
    		   // "A=1&RIC=X%5EY&B=2" gives ric "X%5EY&B=2", decoded to "X^Y&B=2", then split into
    		   // ric "X^Y" and resto "&B=2".
    		   String ric = params.substring(params.indexOf("&RIC=") + 5, params.length());
    	       ric = java.net.URLDecoder.decode(ric);
    	       
    	       String resto = "";
    	       if (ric.indexOf("&") != -1) {
    	    	    resto = ric.substring(ric.indexOf("&"), ric.length());
    	    	    ric = ric.substring(0, ric.indexOf("&"));	
    	       }
        	   
    	       // The message is rebuilt with the decoded RIC value. resto keeps its leading '&'.
    	       mensaje = mensaje.substring(0, mensaje.indexOf("&RIC="));
    	       mensaje = mensaje + "&RIC=" + ric + resto;
    	       uri = new URI(getProtocolo() + "://" + getHostName() + ":" + getPortNumber() + mensaje, false, "UTF-8");
    	  } else {
       	    // Encoded parameters without '^' are passed as already escaped (true).
       	    uri = new URI(getProtocolo() + "://" + getHostName() + ":" + getPortNumber() + mensaje, true, "UTF-8");    		  
    	  }
      }
      
      
      // A new HttpClient is built on every call, so no connection or credential state carries over
      // between sends.
      if (getMethod().equals(METHOD_GET)) {
         reqGet = new GetMethod();
         reqGet.setURI(uri);

         ///////////////////////////////////////////
         if (isUseProxyAuth()) {
            //El host del proxy deberá haber sido inicializado
            httpClient.getHostConfiguration().setProxy(
               getProxyHost(),
               getProxyPort());

            //Ponemos en el estado basico el usuario y password del proxy
            UsernamePasswordCredentials credentials =
               new UsernamePasswordCredentials(
                  getProxyAuthUser(),
                  getProxyAuthPassword());

            // Credentials are bound to the proxy host and port with any realm.
            httpClient.getState().setProxyCredentials(
               new AuthScope(
                  getProxyHost(),
                  getProxyPort(),
                  AuthScope.ANY_REALM),
                   credentials);
         }
         ///////////////////////////////////////////

         /** Configuración de la peticion */
         reqGet.setFollowRedirects(true);
         // executeMethod() sends the request and returns the status; the body is left for
         // receive(). A non-200 status is not an error here; the caller decides from the returned
         // value.
         status = httpClient.executeMethod(reqGet);
         
      } else if (getMethod().equals(METHOD_POST)) {
         reqPost = new PostMethod();
         reqPost.setURI(uri);

         ///////////////////////////////////////////
         if (isUseProxyAuth()) {
            //El host del proxy deberá haber sido inicializado
            httpClient.getHostConfiguration().setProxy(
               getProxyHost(),
               getProxyPort());

            //Ponemos en el estado basico el usuario y password del proxy
            UsernamePasswordCredentials credentials =
               new UsernamePasswordCredentials(
                  getProxyAuthUser(),
                  getProxyAuthPassword());

            httpClient.getState().setProxyCredentials(
               new AuthScope(
                  getProxyHost(),
                  getProxyPort(),
                  AuthScope.ANY_REALM),
               credentials);
         }
         ///////////////////////////////////////////

         StringTokenizer sT = null;
         String uriPost = null;
         String parametros = null;
         String sigParam = null;
         String nombre = null;
         String valor = null;

         try {
            // "/" is inserted before mensaje. The first nextToken("?") returns the URL part and
            // the second returns the query. Without a '?', the second call throws
            // NoSuchElementException, which is caught below, so the POST goes out with no form
            // parameters.
            sT =
               new StringTokenizer(
                  getProtocolo() + "://"
                     + getHostName()
                     + ":"
                     + getPortNumber()
                     + "/"
                     + mensaje);
            uriPost = sT.nextToken("?");
            parametros = sT.nextToken("?");
            //Por si no tiene ningun parametro
            sigParam = parametros;
            boolean fin = false;
            // A query with no '=' is treated as having no parameters.
            if (parametros.indexOf("=") == -1) {
               fin = true;
            }

            while (!fin) {
               if (parametros.indexOf("&") != -1) {
                  sigParam = parametros.substring(0, parametros.indexOf("&"));
                  parametros =
                     parametros.substring(parametros.indexOf("&") + 1);
               } else {
                  sigParam = parametros;
                  parametros = "";
               }
               // Each "name=value" pair becomes a form parameter, added after
               // URL-decoding. Example: "x=1&y=2" adds x="1" and y="2". A piece without '=' makes
               // substring(0, -1) throw, which ends parsing and keeps the parameters already
               // added.
               nombre =
                  java.net.URLDecoder.decode(sigParam.substring(0, sigParam.indexOf("=")));
               valor = java.net.URLDecoder.decode(sigParam.substring(sigParam.indexOf("=") + 1));
               reqPost.addParameter(nombre, valor);
               if (parametros.indexOf("=") == -1) {
                  fin = true;
               }
            }
         } catch (Throwable e) {
         }

         /** Configuración de la peticion */
         status = httpClient.executeMethod(reqPost);
      }
      // Stays 0 when the method is neither GET nor POST, since no request was sent.
      return status;
   }

   /**
    * usuario and password are not used; this only delegates to send(mensaje).
    */
   public synchronized void send(String mensaje, String usuario, String password)
      throws IOException {
      send(mensaje);
   }

   /**
    * A failure to release the connection is rethrown with the class name prepended.
    */
   public void terminate() throws IOException {
      try {
         close();
      } catch (IOException iOE) {
          throw new IOException(
            this.getClass().getName()
               + "(terminate):: "
            + iOE);
      }
   }


/**
* Devuelve el método (GET o POST) de la comunicación
* @return el valor de 'method'
* @uml.property name="method"
*/
   public String getMethod() {
      return method;
   }

/**
* Devuelve el servidor/host que controla la aplicacion.
* @return el valor de 'hostName'
* @uml.property name="hostName"
*/
   public String getHostName() {
      return hostName;
   }

/**
* Devuelve el puerto con el que realiza la conexión, normalmente la 80
* @return el valor de 'portNumber'
* @uml.property name="portNumber"
*/
   public int getPortNumber() {
      return portNumber;
   }

/**
* Devuelve el password del usuario con el que nos autentificamos en el
* proxy para poder realizar la conexión con el host. Secreto Bancario
* @return el valor de 'proxyAuthPassword'
* @uml.property name="proxyAuthPassword"
*/
   public String getProxyAuthPassword() {
      return proxyAuthPassword;
   }

/**
* Devuelve el usuario con que nos autentificamos en el proxy
* para poder realizar la conexión con el host. Secreto Bancario
* @return el valor de 'proxyAuthUser'
* @uml.property name="proxyAuthUser"
*/
   public String getProxyAuthUser() {
      return proxyAuthUser;
   }

/**
* Devuelve el servidor proxy por donde se realiza la conexión con el host.
* Secreto Bancario
* @return el valor de 'proxyHost'
* @uml.property name="proxyHost"
*/
   public String getProxyHost() {
      return proxyHost;
   }

/**
* Devuelve el puerto con que nos conectamos con el proxy
* @return el valor de 'proxyPort'
* @uml.property name="proxyPort"
*/
   public int getProxyPort() {
      return proxyPort;
   }

/**
* Devuelve el protocolo de transferencia, http o https
* @return el valor del protocolo original en el atributo 'protocolo'
* @uml.property name="protocolo"
*/
    public String getProtocolo() {
    	return protocolo;
    }

/**
* Indica si se utiliza un proxy o no
* @return el valor de 'useProxyAuth'
* @uml.property name="useProxyAuth"
*/
   public boolean isUseProxyAuth() {
      return useProxyAuth;
   }

/**
* Inicializa los atributos (parametros Secreto Bancario) necesarios para realizar
* la conexión con el host.
* Los atributos necesarios son:
*    hostName        nombre del server a contactar.
*    PortNumber      puerto TCPIP para la conexion HTTP.
*    method          metodo de comunicación (GET o POST) con la aplicacion.
*    useProxyAuth      	indica si se está usando o no proxy
*	proxyHost	servidor proxy por donde se realiza la comunicación
*	proxyPort	puerto TCP/IP del proxy, normalmente el 80
*	proxyAuthUser   usuario de autenticación con el proxy
*	proxyAuthPassword password del usuario con el que se autentifica al proxy
*   @param	pHostName Servidor a contactar
*   @param	pPortNumber Puerto TCP/IP para la conexion HTTP
*   @param	pMethod	Metodo de comunicación (GET o POST) con la aplicacion
*   @param	pUseProxyAuth  Indica si se está usando o no proxy
*   @param	pProxyHost  	Servidor proxy por donde se realiza la comunicación
*   @param	pProxyPort	Puerto TCP/IP del proxy, normalmente el 80
*   @param	pProxyAuthUser  Usuario de autenticación con el proxy
*   @param	pProxyAuthPassword Clave del usuario con el que se autentifica al proxy
*/
   public void inicializar(
      String pHostName,
      int pPortNumber,
      String pMethod,
      boolean pUseProxyAuth,
      String pProxyHost,
      int pProxyPort,
      String pProxyAuthUser,
      String pProxyAuthPassword)
throws Exception {
      // This overload leaves protocolo unchanged, so it keeps "http" unless set earlier.
      try {
          hostName = pHostName;
          portNumber = pPortNumber;
          method = pMethod;
          useProxyAuth = pUseProxyAuth;
          proxyHost = pProxyHost;
          proxyPort = pProxyPort;
          proxyAuthUser = pProxyAuthUser;
          proxyAuthPassword = pProxyAuthPassword;

      } catch (Exception e) {
          throw new Exception(
            this.getClass().getName()
               + " (inicializar):: "
            + e.toString());
      }
   }

/**
* Inicializa los atributos (parametros Secreto Bancario) necesarios para realizar
* la conexión con el host.
* Los atributos necesarios son:
*    hostName        nombre del server a contactar.
*    PortNumber      puerto TCPIP para la conexion HTTP.
*    method          metodo de comunicación (GET o POST) con la aplicacion.
*    useProxyAuth      	indica si se está usando o no proxy
*	proxyHost	servidor proxy por donde se realiza la comunicación
*	proxyPort	puerto TCP/IP del proxy, normalmente el 80
*	proxyAuthUser   usuario de autenticación con el proxy
*	proxyAuthPassword password del usuario con el que se autentifica al proxy
*   @param	pHostName Servidor a contactar
*   @param	pPortNumber Puerto TCP/IP para la conexion HTTP
*   @param	pMethod	Metodo de comunicación (GET o POST) con la aplicacion
*   @param	pUseProxyAuth  Indica si se está usando o no proxy
*   @param	pProxyHost  	Servidor proxy por donde se realiza la comunicación
*   @param	pProxyPort	Puerto TCP/IP del proxy, normalmente el 80
*   @param	pProxyAuthUser  Usuario de autenticación con el proxy
*   @param	pProxyAuthPassword Clave del usuario con el que se autentifica al proxy
*   @param 	pProtocolo El protocolo usado para la transferencia
*/
   public void inicializar(
      String pHostName,
      int pPortNumber,
      String pMethod,
      boolean pUseProxyAuth,
      String pProxyHost,
      int pProxyPort,
      String pProxyAuthUser,
      String pProxyAuthPassword,
      String pProtocolo)
throws Exception {
      // Same as the overload above, but it also sets protocolo, which send() places before "://".
      try {
          hostName = pHostName;
          portNumber = pPortNumber;
          method = pMethod;
          useProxyAuth = pUseProxyAuth;
          proxyHost = pProxyHost;
          proxyPort = pProxyPort;
          proxyAuthUser = pProxyAuthUser;
          proxyAuthPassword = pProxyAuthPassword;
          protocolo = pProtocolo;

      } catch (Exception e) {
          throw new Exception(
            this.getClass().getName()
               + " (inicializar):: "
            + e.toString());
      }
   }

/**
* Establece el servidor/host a contactar.
* @param newHostName el valor para el valor del servidor 'hostName'
* @uml.property name="hostName"
*/
   public void setHostName(String newHostName) {
      hostName = newHostName;
   }


/**
* Establece el método (GET o POST) de la comunicación
* @param newMethod el valor para el valor del método 'method'
* @uml.property name="method"
*/
   public void setMethod(String newMethod) {
      method = newMethod;
   }

/**
* Establece el puerto con el que realiza la conexión, normalmente la 80
* @param newPortNumber el valor para el valor del puerto 'portNumber'
* @uml.property name="portNumber"
*/
	public void setPortNumber(int newPortNumber) {
      portNumber = newPortNumber;
   }

/**
* Establece el password del usuario con el que nos autentificamos en el
* proxy para poder realizar la conexión con el host. Secreto Bancario
* @param newProxyAuthPassword el valor para la password 'proxyAuthPassword'
* @uml.property name="proxyAuthPassword"
*/
   public void setProxyAuthPassword(String newProxyAuthPassword) {
      proxyAuthPassword = newProxyAuthPassword;
   }

/**
* Establece el usuario con que nos autentificamos en el proxy
* para poder realizar la conexión con el host. Secreto Bancario
* @param newProxyAuthUser el valor para el valor del usuario 'proxyAuthUser'
* @uml.property name="proxyAuthUser"
*/
   public void setProxyAuthUser(String newProxyAuthUser) {
      proxyAuthUser = newProxyAuthUser;
   }

/**
* Establece el servidor proxy por donde se realiza la conexión con el host.
* Secreto Bancario
* @param newProxyHost el valor para 'proxyHost'
* @uml.property name="proxyHost"
*/
   public void setProxyHost(String newProxyHost) {
      proxyHost = newProxyHost;
   }

/**
* Establece el puerto con que nos conectamos con el proxy.
* Secreto Bancario
* @param newProxyPort el valor para el puerto 'proxyPort'
* @uml.property name="proxyPort"
*/
   public void setProxyPort(int newProxyPort) {
      proxyPort = newProxyPort;
   }


/**
* Establece el protocolo de transferencia, http o https
* @param newProtocolo el valor para el protocolo 'protocolo'
* @uml.property name="protocolo"
*/
    public void setProtocolo(String newProtocolo) {
    	protocolo = newProtocolo;
    }
   
   
/**
* Indicamos si se debe utilizar un proxy o no.
* @param newUseProxyAuth el valor que indica si se usa o no el proxy 'useProxyAuth'
* @uml.property name="useProxyAuth"
*/
   public void setUseProxyAuth(boolean newUseProxyAuth) {
      useProxyAuth = newUseProxyAuth;
   }
}
