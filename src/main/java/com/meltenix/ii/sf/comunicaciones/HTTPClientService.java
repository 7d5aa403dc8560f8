package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Trace;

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
public class HTTPClientService extends HTTPBaseService {
   /**
    * Only the request matching getMethod() is created by send(); close() and receive() pick the
    * request by the same test, so the method must not change between send() and receive().
    */
   protected GetMethod reqGet = null;
   protected PostMethod reqPost = null;

   public static String aTraceID = "HTTPClientService";

   public HTTPClientService() {
   }

   /**
  *
  * @param aName El nombre que se pasa al servicio base
  * @exception java.io.IOException  si falla la carga de parametros que hay en
  * el attributo
  */
   public HTTPClientService(String aName) throws IOException {
      super(aName);
   }

   /**
    * Libera los recursos de la conexión con el URL solicitado
    * @throws IOException si falla la obtencion del stream de entrada
    */
   public void close() throws IOException {
      // If send() has not run, the matching request is null and this throws NullPointerException.
      // A method other than GET or POST releases nothing.
      if (getMethod().equals("GET")) {
         reqGet.releaseConnection();
      }
      if (getMethod().equals("POST")) {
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
         if (getMethod().equals("GET")) {
            return reqGet.getStatusCode();
         } else if (getMethod().equals("POST")) {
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
         if (getMethod().equals("GET")) {
            return reqGet.getStatusText();
         } else if (getMethod().equals("POST")) {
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
         if (getMethod().equals("GET")) {
            reader =
            new BufferedReader(
               new InputStreamReader(reqGet.getResponseBodyAsStream(),
               reqGet.getResponseCharSet()));
         }
         if (getMethod().equals("POST")) {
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
        if (getMethod().equals("GET")) {
           reqGet.releaseConnection();
        }
        if (getMethod().equals("POST")) {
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
         if (getMethod().equals("GET")) {
            reader =
            new BufferedReader(
               new InputStreamReader(reqGet.getResponseBodyAsStream(),
               reqGet.getResponseCharSet()));
         }
         if (getMethod().equals("POST")) {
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
        if (getMethod().equals("GET")) {
           reqGet.releaseConnection();
        }
        if (getMethod().equals("POST")) {
           reqPost.releaseConnection();
        }
      }
      return respuesta.toString();
   }

   /**
    * Inicializa la conexión con el URL solicitado. Si falla, genera
    * una IOException.
    * @param mensaje Datos para solicitar al URL (metodo GET y POST).
    * @throws IOException Si falla la conexion.
    */
   public synchronized void send(String mensaje) throws IOException {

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
      if (getMethod().equals("GET")) {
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
         // executeMethod() sends the request and reads the status; the body is left for receive().
         // A non-200 status is only traced, never thrown, so callers must check getResponseCode().
         status = httpClient.executeMethod(reqGet);
         if (status != 200) {
            Trace.trace(
               this.getClass().getName(),
               8,
               aTraceID,
               "Error" + "\t" + reqGet.getStatusCode() + "\t" + reqGet.getStatusText()
                  + "\t" + reqGet.getStatusLine());
         } else {
            Trace.trace(
               this.getClass().getName(),
               32,
               aTraceID,
               "La petición se ha realizado correctamente");
         }
      } else if (getMethod().equals("POST")) {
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
         if (status != 200) {
            Trace.trace(
               this.getClass().getName(),
               8,
               aTraceID,
               "Error" + "\t" + reqPost.getStatusCode() + "\t" + reqPost.getStatusText()
                  + "\t" + reqPost.getStatusLine());
         } else {
            Trace.trace(
               this.getClass().getName(),
               32,
               aTraceID,
               "La petición se ha realizado correctamente");
         }
      }
   }

   /**
    * usuario and password are not used; this only delegates to send(mensaje).
    */
   public synchronized void send(String mensaje, String usuario, String password)
      throws IOException {
      send(mensaje);
   }

   /**
    * Any failure to release the connection is rethrown as a DSEException marked harmless.
    */
   public void terminate() throws DSEException {
      try {
         close();
      } catch (IOException iOE) {
          throw new DSEException(
            DSEException.harmless,
            "",
            this.getClass().getName()
               + "(terminate):: "
            + iOE);
      }
   }
}
