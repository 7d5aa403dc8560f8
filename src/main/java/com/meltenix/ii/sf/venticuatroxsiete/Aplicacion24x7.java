package com.meltenix.ii.sf.venticuatroxsiete;

import java.util.Date;

/**
 * Esta clase contiene todos los datos referentes a una
 * Aplicación 24x7.
 */
public class Aplicacion24x7 {

  /**
  * Indica el protocolo HTTP.
  */
  public static final String PROTOCOLO_HTTP = "http";

  /**
  * Indica el protocolo HTTPS.
  */
  public static final String PROTOCOLO_HTTPS = "https";

  /**
  * Host de la aplicación.
  */
  protected String host = null;

  /**
  * Puerto del host.
  */
  protected int puerto = 0;

  /**
  * Puerto de la aplicación.
  */
  protected int aplicacion = 0;

  /**
  * Fecha de la creación.
  */
  protected Date fechaCreacion = null;

  /**
   * Constructor indicando el host, puerto y aplicación.
   * La fecha de creación será la actual.
   *
   * @param host Host en el que se encuentra la aplicación.
   * @param puerto Puerto del Host.
   * @param aplicacion Puerto de la aplicación.
   */
  public Aplicacion24x7(String host, int puerto, int aplicacion) {
    setHost(host);
    setPuerto(puerto);
    setAplicacion(aplicacion);
    // The creation date is taken when the object is built.
    setFechaCreacion(new Date());
  }

  /**
   * Constructor indicando el host, puerto, aplicación y fecha de creación,
   *
   * @param host Host en el que se encuentra la aplicación
   * @param puerto Puerto del Host.
   * @param aplicacion Puerto de la aplicación.
   * @param fechaCreacion Fecha de creación de esta aplicación.
   */
  public Aplicacion24x7(String host, int puerto, int aplicacion, Date fechaCreacion) {
    setHost(host);
    setPuerto(puerto);
    setAplicacion(aplicacion);
    // fechaCreacion is stored as given, with no null check, and getFechaCreacion returns the same
    // Date object, so changes to it affect this instance.
    setFechaCreacion(fechaCreacion);
  }

  /**
   * Devuelve el atributo aplicacion.
   *
   * @return Atributo aplicacion.
   */
  public int getAplicacion() {
    return aplicacion;
  }

  /**
   * Devuelve el atributo fechaCreacion.
   *
   * @return Atributo fechaCreacion.
   */
  public Date getFechaCreacion() {
    return fechaCreacion;
  }

  /**
   * Devuelve el atributo host.
   *
   * @return Atributo host.
   */
  public String getHost() {
    return host;
  }

  /**
   * Devuelve el identificador de esta aplicación, que viene dado por la concatenación
   * del host con el puerto.
   *
   * @return Host+Puerto de esta aplicación.
   */
  public String getId() {
    // The id joins host and port with no separator, so "host1" with port 23 and "host12" with port
    // 3 both give "host123".
    return getHost() + getPuerto();
  }

  /**
   * Devuelve el atributo puerto.
   *
   * @return Atributo puerto.
   */
  public int getPuerto() {
    return puerto;
  }

  /**
   * Indica si el protocolo es válido. Es decir, si es HTTP o HTTPS
   *
   * @param protocolo Protocolo a validar.
   * @return Si es válido, indica que es cierto
   */
  public static boolean protocoloValido(String protocolo) {
    // The comparison ignores case and a null protocol returns false.
    if (!PROTOCOLO_HTTP.equalsIgnoreCase(protocolo) && !PROTOCOLO_HTTPS.equalsIgnoreCase(protocolo)) return false;
    return true;
  }

  /**
   * Establece el atributo aplicacion.
   *
   * @param newAplicacion Nuevo valor del atributo.
   */
  protected void setAplicacion(int newAplicacion) {
    aplicacion = newAplicacion;
  }

  /**
   * Establece el atributo fechaCreacion.
   *
   * @param newFechaCreacion Nuevo valor del atributo.
   */
  protected void setFechaCreacion(Date newFechaCreacion) {
    fechaCreacion = newFechaCreacion;
  }

  /**
   * Establece el atributo host.
   *
   * @param newHost Nuevo valor del atributo.
   */
  protected void setHost(String newHost) {
    host = newHost;
  }

  /**
   * Establece el atributo puerto.
   *
   * @param newPuerto Nuevo valor del atributo.
   */
  protected void setPuerto(int newPuerto) {
    puerto = newPuerto;
  }

  /**
   * Devuelve un String con todos los datos de este objeto Aplicación24x7
   *
   * @return String con todos los datos de este objeto
   */
  public String toString() {
    return "Host: " + getHost() + ", Puerto: " + getPuerto() + ", Aplicación: " + getAplicacion() +
          ", Fecha creación: " + getFechaCreacion();
  }
}
