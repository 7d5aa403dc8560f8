package com.meltenix.ii.sf.venticuatroxsiete;

import java.util.Date;

/**
 * Representa un proceso del host.
 */
public class Proceso {
  /* CONSTANTES */
  /**
   * Valor que representa al estado activo.
   */
  public static final int ACTIVO = 3;
  /**
   * Valor que representa al estado inactivo.
   */
  public static final int INACTIVO = 0;
  /**
   * Valor que representa al estado offline.
   */
  public static final int OFFLINE = 1;
  /**
   * Valor que representa al proceso consultivo de host ('consultivo').
   */
  public static final int CONSULTIVO = 3;
  /**
   * Valor que representa al proceso operativo de host ('operativo').
   */
  public static final int OPERATIVO = 2;
  /**
   * Valor que representa un estado desconocido del proceso.
   */
  public static final int DESCONOCIDO = 5;
  
  /* ATRIBUTOS */
  /**
   * Estado de la proceso.
   */
  protected int estado = INACTIVO;
  /**
   * La fecha de la última modificación del estado.
   */
  protected Date fechaModificacion = null;
  /**
   * El código del cuál depende el proceso.
   */
  protected int codigoHost = 0;
  /**
   * El código de aplicación del proceso.
   */
  protected String codigoAplicacion = null;
  /**
   * Tipo del proceso (consultivo u operativo).
   */
  protected String tipo = null;

  /* CONSTRUCTORES */
  /**
   * Crea un objeto Proceso rellenando los datos necesarios.
   * @param codigoHost         El código de host donde se encuentra el
   *        proceso.
   * @param estado             El estado del proceso.
   * @param fechaModificacion  La fecha del último cambio de estado.
   */
  public Proceso(int codigoHost, int estado, Date fechaModificacion) {
    // Establecemos el código de host, el estado y la fecha.
    setCodigoHost(codigoHost);
    // The date is stored by reference; later changes to the caller's Date show up in this object.
    setEstado(estado);
    setFechaModificacion(fechaModificacion);
  }

  /**
   * Construye una instancia de la clase Proceso.
   * @param  codigoHost        El código de host.
   * @param  codigoAplicacion  El código de la aplicación.
   */
  public Proceso(int codigoHost, String codigoAplicacion) {
    // Establecemos los códigos de host y aplicación.
    setCodigoHost(codigoHost);
    setCodigoAplicacion(codigoAplicacion);
    // This constructor overrides the field default INACTIVO with ACTIVO. None of the constructors
    // set tipo, so it stays null until setTipo is called.
    setEstado(ACTIVO);        // Estado por defecto
  }

  /**
   * Construye una instancia de la clase Proceso.
   * @param  codigoHost        El código de host.
   * @param  codigoAplicacion  El código de la aplicación.
   * @param  estado            El estado del proceso.
   */
  public Proceso(int codigoHost, String codigoAplicacion, int estado) {
    // The explicit estado is applied after the two-argument constructor has set ACTIVO, so it
    // takes precedence.
    this(codigoHost, codigoAplicacion);
    // Establecemos el estado del proceso.
    setEstado(estado);
  }
  
 /* MÉTODOS */
  /**
   * Devuelve el código de la aplicación.
   * @return El código de la aplicación.
   */
  public String getCodigoAplicacion() {
    return codigoAplicacion;
  }

  /**
   * Devuelve el código de HOST.
   * @return El código del host.
   */
  public int getCodigoHost() {
    return codigoHost;
  }

  /**
   * Devuelve el estado del proceso.
   * @return El estado del proceso.
   */
  public int getEstado() {
    return estado;
  }

  /**
   * Devuelve la fecha de la última modificación del estado del proceso.
   * @return La fecha de modificación.
   */
  public Date getFechaModificacion() {
    return fechaModificacion;
  }

  /**
   * Devuelve el tipo de proceso (operativo o consultivo).
   * @return El tipo de proceso.
   */
  public String getTipo() {
    return tipo;
  }

  /**
   * Establece el código de la aplicación.
   * @param newCodigoAplicacion   El código de la aplicación.
   */
  public void setCodigoAplicacion(String newCodigoAplicacion) {
    codigoAplicacion = newCodigoAplicacion;
  }

  /**
   * Establece el código del HOST.
   * @param newCodigoHost   El código del HOST.
   */
  public void setCodigoHost(int newCodigoHost) {
    codigoHost = newCodigoHost;
  }

  /**
   * Establece el estado del proceso.
   * @param newEstado   El estado del proceso.
   */
  public void setEstado(int newEstado) {
    estado = newEstado;
  }

  /**
   * Establece la fecha de la última modificación del estado del proceso.
   * @param newFechaModificacion  La fecha de la modificación.
   */
  public void setFechaModificacion(Date newFechaModificacion) {
    fechaModificacion = newFechaModificacion;
  }

  /**
   * Establece el tipo del proceso.
   * @param newTipo   El tipo del proceso.
   */
  public void setTipo(String newTipo) {
    tipo = newTipo;
  }
  
  /**
   * Método empleado en la salida por traza de un objeto de esta clase.
   * @return El texto que se desea usar como salida de traza.
   */
  public String toString() {
    // The text starts with ", " so it can be appended after another description in a trace line.
    StringBuffer sB = new StringBuffer(", Estado: ");
    
    // ACTIVO and CONSULTIVO share the value 3, so a state of 3 always prints "activo". DESCONOCIDO
    // (5), OPERATIVO (2) and any other value hit the empty default and print nothing after
    // "Estado: ".
    switch (getEstado()) {
      case ACTIVO:
        sB.append("activo");
        break;
      case INACTIVO:
        sB.append("inactivo");
        break;
      case OFFLINE:
        sB.append("offline");
        break;
      default:
    }
    // Agregamos la fecha de modificación del estado y el código de
    // aplicación del proceso.
    sB.append(", Fecha modificación estado: "+getFechaModificacion()+" Proceso: "+getCodigoAplicacion()+"");

    return sB.toString();
  }
}
