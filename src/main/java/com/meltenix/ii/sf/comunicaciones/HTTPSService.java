package com.meltenix.ii.sf.comunicaciones;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Servicio HTTPService sobre HTTPS: las conexiones que abre HTTPService (siempre "http") se
 * sustituyen, antes de usarse, por la misma URL con "https". Los certificados de confianza son los
 * de la JVM (javax.net.ssl.trustStore), por lo que puede usarse sin initializeFrom.
 */
public class HTTPSService extends HTTPService {

  public HTTPSService() {
    // Set after super(aName), so it overrides any protocolo attribute read while the definition
    // was loaded.
    setProtocolo("https");
  }

  public HTTPSService(String aName) throws IOException {
    super(aName);
    setProtocolo("https");
  }

  /**
   * Cambia a https la conexion recien abierta (aun sin conectar) por HTTPService.send
   */
  protected void setConexion(HttpURLConnection newConexion) {
    if (newConexion != null && newConexion.getURL().getProtocol().equals("http")) {
      URL url = newConexion.getURL();
      try {
        // Only the URL is carried over, not settings made on the old connection. A URL with no
        // port (-1) gets the https default, 443; an explicit port such as 80 is kept.
        newConexion = (HttpURLConnection) new URL("https", url.getHost(), url.getPort(), url.getFile()).openConnection();
      }
      catch (IOException iOE) {
        // setConexion cannot declare IOException, so the failure is rethrown unchecked.
        throw new IllegalStateException(this.getClass().getName() + "(setConexion):: " + iOE);
      }
    }
    super.setConexion(newConexion);
  }
}
