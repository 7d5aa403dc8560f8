package com.meltenix.ii.sf.comunicaciones.ssl;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Server-side formatting layer that reads the response code from the receive header and, if one is
 * configured, lets a pluggable class pick the receive data format when the frame has several
 * headers.
 */
public class CapaFormateoServidorSSL extends CapaFormateo {

  /**
   * Atributo con el código de respuesta de una Pn que se considera correcta.
   */
  public static final String PETICION_OK = "00000";

  /**
   * Atributo con el nombre del elmento del contexto donde está indicado el nombre de una
   * eventual clase que define un método específico para parar de leer cuando hay más de una
   * cabecera en la trama de entrada.
   */
  public static final String GESTION_MULTIPLES_RESPUESTAS = "GestionMultiplesRespuestas";

  /**
   * Atributo con el nombre que ha de tener el método de gestión de múltiples respuestas, en
   * caso de existir dicha gestión.
   */
  public static final String METODO = "getCodigoRespuesta";

  /**
   * Atributo que define como parámetro del método <code>getCodigoRespuesta()</code>.
   */
  public static final Class[] PARAMETROS = { String.class };

  /**
   * Atributo que guarda el nombre completo (incluyendo el paquete) de la clase que define un
   * método específico para parar de leer cuando hay más de una cabecera en la trama de
   * entrada.
   */
  protected String gestionMultiplesRespuestas = null;

  /**
   * Función que devuelve el nombre completo (incluyendo el paquete) de la clase que define un
   * método específico para parar de leer cuando hay más de una cabecera en la trama de
   * entrada.
   *
   * @return String - con el nombre completo (incluyendo el paquete) de la clase que define un
   *         método específico para parar de leer cuando hay más de una cabecera en la trama de
   *         entrada.
   */
  protected String getGestionMultiplesRespuestas() { return gestionMultiplesRespuestas; }

  /**
   * @param contexto contexto de la transacción.
   * @exception com.meltenix.ii.sf.base.BbvaARQException.
   */
  public void inicializar(Context contexto) throws BbvaARQException {

    String elemento = null;

    // The parent is initialized first because getIdTx() and getContexto() are read right below.
    super.inicializar(contexto);

    try {

      // The key is "<idTx>.GestionMultiplesRespuestas". If the id is null, String.valueOf makes
      // the key "null.GestionMultiplesRespuestas".
      elemento = new StringBuffer(String.valueOf(getIdTx())).append(".").append(GESTION_MULTIPLES_RESPUESTAS).
        toString();
      // "osPnDn.GestionMultiplesRespuestas", donde 'osPnDn' es el id de transacción de la pn.

      setGestionMultiplesRespuestas((String)getContexto().getValueAt(elemento));
    } catch (DSEObjectNotFoundException dseONFE) {
      // No hay "osPnDn.GestionMultiplesRespuestas"
      // Gestion por defecto
    }
  }

  /**
   * Realiza un preproceso de datos. Para saltarse la cabecera que mande el núcleo.
   *
   * @param datos String - Cadena con los datos a procesar.
   * @return String - Cadena con los datos procesados.
   * @exception com.meltenix.ii.sf.base.BbvaARQException
   */
  public String preDesformatearDatos(String datos) throws com.meltenix.ii.sf.base.BbvaARQException {

    String elemento = null;

    String codigoRespuesta = null;

    String desError = null;

    String tipoDatos = null;

    String sufijoSalida = null;

    FormatElement fError = null;

    KeyedCollection kCollError = null;

    try {

      // Obtenemos el código de respuesta indicado
      // en el elemento '<cabecera de recepción>.CodigoRespuesta'

      elemento = new StringBuffer(String.valueOf(getNFmtCabeceraRecepecion())).
        append(".CodigoRespuesta").toString();

      // A missing header element ends up in the DSEObjectNotFoundException branch and is rethrown
      // as ARQ0406000 with code 0205.
      codigoRespuesta = (String)getContexto().getValueAt(elemento);

      // Establecemos el código de error.

      getContexto().setValueAt("OMComun.CodigoError", codigoRespuesta);

      if (codigoRespuesta.equals(PETICION_OK)) {

        // On success the description is cleared, so a previous error text is not left in the
        // context.
        getContexto().setValueAt("OMComun.DescripcionError", "");

        // No ha habido errores.

        if (getGestionMultiplesRespuestas() == null
            || getGestionMultiplesRespuestas().equals("")) {

          // Gestión por defecto
        } else {

          // Se define una clase que indica cuál es el código de respuesta.

          String nClaseTipoMensajePasarela = null;

          Class clase = null;

          Method metodo = null;

          try {

            nClaseTipoMensajePasarela = getGestionMultiplesRespuestas();

            // The configured class needs a public no-argument constructor. getDeclaredMethod only
            // finds getCodigoRespuesta(String) if that class declares it itself; an inherited
            // method is not found.
            clase = Class.forName(nClaseTipoMensajePasarela);

            metodo = clase.getDeclaredMethod(METODO, PARAMETROS);

            Object[] parametros = (Object[])null;

            parametros = new Object[1];

            parametros[0] = datos;

            // A new instance is created on every call. The returned suffix is appended to the
            // receive format name, e.g. "fmtDatos" + "01" gives "fmtDatos01". A null result is
            // appended as the text "null".
            sufijoSalida = (String)metodo.invoke(clase.newInstance(), parametros);

            elemento = new StringBuffer(String.valueOf(getNFmtDatosRecepcion())).append(sufijoSalida).
              toString();

            // From here on the receive format name in use is the suffixed one.
            setNFmtDatosRecepcion(elemento);
          } catch (ClassNotFoundException cnfE) {

            // Every reflection failure below is only traced. No exception reaches the caller, the
            // format name stays unchanged and datos is still returned.
            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: Error al cargar la clase '").
                        append(nClaseTipoMensajePasarela).append("'. Error: ").
                        append(cnfE.toString()).toString());
          } catch (NoSuchMethodException nsmE) {

            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: La clase '").append(nClaseTipoMensajePasarela).append("' no ").
                        append("tiene un m\u00e9todo: ").append(metodo).
                        append(". Error: ").append(nsmE.toString()).toString());
          } catch (IllegalAccessException iaE) {

            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: Error al ejecutar el m\u00e9todo ").
                        append(metodo).append(" de la clase '").append(nClaseTipoMensajePasarela).append("'. Error: ").
                        append(iaE.toString()).toString());
          } catch (InvocationTargetException itE) {

            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: Error al ejecutar el m\u00e9todo ").
                        append(metodo).append(" de la clase '").append(nClaseTipoMensajePasarela).append("'. Error: ").
                        append(itE.toString()).toString());
          } catch (InstantiationException iE) {

            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: Error al crear un objeto de la clase: \"").
                        append(nClaseTipoMensajePasarela).append("\", Error: ").append(iE).toString());
          } catch (Exception e) {

            Trace.trace(getClass().getName(),
                        64,
                        "",
                        new StringBuffer("com.meltenix.ii.sf.comunicaciones.ssl.CapaFormateoServidorSSL.").
                        append("preDesformatearDatos():: Error al ejecutar el m\u00e9todo ").
                        append(metodo).append(" de la clase '").append(nClaseTipoMensajePasarela).
                        append("'. Error: ").append(e.toString()).toString());
          }
        }
      } else {

        // El núcleo Funcional ha devuelto un código de error.

        desError = datos;

        // On a non-OK code the whole raw frame is stored as the error description. The method does
        // not throw in this case and still returns datos.
        getContexto().setValueAt("OMComun.DescripcionError", desError);

        Trace.trace(getClass().getName(),
                    64,
                    getIdTx(),
                    new StringBuffer(String.valueOf(getClass().getName())).
                    append("(preDesformatearDatos):: El N\u00facleo Funcional ha devuelto un error: Codigo: ").
                    append(codigoRespuesta).append(". Mensaje: ").
                    append(desError).append(". Transacci\u00f3n: '").
                    append(getIdTx()).append("'.").
                    toString());

        // Se crea la excepción del error del núcleo funcional, pero no se lanza.

        new BbvaARQException("ARQ0005500", "01", getIdTx());

      }

      return datos;
    } catch (DSEObjectNotFoundException dseONFE) {

      Trace.trace(getClass().getName(),
                  64,
                  getIdTx(),
                  new StringBuffer(String.valueOf(getClass().getName())).
                  append("(preDesformatearDatos):: Error al obtener el elemento: '").append(elemento).
                  append("' del contexto. Transacci\u00f3n: '").append(getIdTx()).append("'. Error: ").
                  append(dseONFE).toString());

      // A failed read of a context element maps to ARQ0406000, subcode 04/01, with detail code
      // 0205.
      BbvaARQException aBbvaExc =
          new BbvaARQException("ARQ0406000", "04",
                               "01", dseONFE);

      // 0205 : Error al obtener el elemento del contexto.

      aBbvaExc.setCodigo("0205");

      throw aBbvaExc;
    } catch (DSEInvalidArgumentException dseIAE) {

      Trace.trace(getClass().getName(),
                  64,
                  getIdTx(),
                  new StringBuffer(String.valueOf(getClass().getName())).
                  append("(preDesformatearDatos):: Error al establecer el elemento: '").append(elemento).
                  append("' del contexto. Transacci\u00f3n: '").append(getIdTx()).append("'. Error: ").
                  append(dseIAE).toString());

      // A failed write to the context maps to ARQ0405010, subcode 04/02, and reuses detail code
      // 0205.
      BbvaARQException aBbvaExcI =
          new BbvaARQException("ARQ0405010", "04",
                               "02", dseIAE);

      // 0205 : Error al obtener el elemento del contexto.

      aBbvaExcI.setCodigo("0205");

      throw aBbvaExcI;
    }
  }

  /**
   * Establece el nombre completo (incluyendo el paquete) de la clase que define un método específico
   * para parar de leer cuando hay más de una cabecera en la trama de entrada.
   *
   * @param nGestionMultiplesRespuestas String - Atributo con el nombre completo (incluyendo el paquete) de
   * la clase que define un método específico para parar de leer cuando hay más de una cabecera en la trama de
   * entrada.
   */
  protected void setGestionMultiplesRespuestas(String nGestionMultiplesRespuestas) {
    
    gestionMultiplesRespuestas = nGestionMultiplesRespuestas;
  }
}
