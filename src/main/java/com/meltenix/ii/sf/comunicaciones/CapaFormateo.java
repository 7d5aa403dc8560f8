package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * <p>T&iacute;tulo:CapaFormateo </p>
 * <p>Descripci&oacute;n: Se trata de la clase base que formatea y desformatea las
          informaciones recibidas y que se han de enviar mediante comunicaciones. <br>
          Acepta como entrada el contexto de transacci&oacute;n cargado y devuelve
          informaci&oacute;n legible por los Servicios de Comunicaciones
          y viceversa.</p>
 */
public class CapaFormateo {
  // Nombre de la arquitectura
  public static final String ARQUITECTURA_FORMATEO = "CapaFormateo";
  // El alias donde se guarda el identificador de la Transaccion a ejecutar.
  public static final String IDTX = "IdTx";
  // El alias donde se guarda los datos de cabecera
  public static final String DATOS_CABECERA_ENVIO = "DatosCabeceraEnvio";
  // El alias donde se guarda el formato de cabecera
  public static final String FMT_CABECERA_ENVIO = "FormatoCabeceraEnvio";
  // El alias donde se guarda el formato de los datos a enviar.
  public static final String FMT_DATOS_ENVIO = "FormatoDatosEnvio";
  // El alias donde se guarda los datos de cabecera recibida.
  public static final String DATOS_CABECERA_RECEPCION = "DatosCabeceraRecepcion";
  // El alias donde se guarda el formato de cabecera recepcion.
  public static final String FMT_CABECERA_RECEPCION = "FormatoCabeceraRecepcion";
  //  El alias donde se guarda la longitud de la cabecera recepcion.
  public static final String LONG_CABECERA_RECEPCION = "LongitudCabeceraRecepcion";
  // El alias donde se guarda el formato de los datos a recibir.
  public static final String FMT_DATOS_RECEPCION = "FormatoDatosRecepcion";
  // El alias del codigo para el objeto mensaje;
  public static final String OM_CODIGO_ERROR = "OMComun.CodigoError";
  // El alias de la descripcion del error para el objeto mensaje;
  public static final String OM_DESCRIPCION_ERROR = "OMComun.DescripcionError";
  // El Contexto de transacci&oacute;n
  private Context contexto = null;
  // El identificador de la transaccion en curso
  private String idTx = null;
  // El formato de los datos de cabecera en el envio
  private String nFmtCabeceraEnvio = null;
  // El formato de los datos de cabecera en la recepcion
  private String nFmtCabeceraRecepecion = null;  
  // El formato de los datos de envio
  private String nFmtDatosEnvio = null;
  // El formato de los datos de recepcion
  private String nFmtDatosRecepcion = null;
  // La longitud de la cabecera Recepcion
  private int longCabeceraRecepcion = 0;
  // Los datos relativos a la Arquitectura a utilizar
  protected KeyedCollection arquitectura = null;
   // Los datos de Envio formateados
  protected String datosEnvio = null;
   // La cabecera de Envio formateada
  protected String cabeceraEnvio = null;
  // El mensaje de error
  protected String mensajeError = "";



  /**
   * Desformatea una informaci&oacute;n recibida: primero la cabecera y, si quedan
   * datos tras ella, el cuerpo.
   * La informacion desformateada queda cargada en el contexto.<br><br>
   *
   * Genera una BbvaARQException si no se puede cargar alguno de los formatos
   * o si hubo algun problema al desformatear.
   *
   * @param textoDesformatear Es la informaci&oacute;n recibida y pendiente de desformatear.
   *
   */
  public void desformatear (String textoDesformatear) throws BbvaARQException {

    String cabeceraRec = null;

    // Subclasses can override this hook to transform the whole received message before the header
    // is cut off; the default returns it unchanged.
    textoDesformatear = preDesformatear(textoDesformatear);

    // se desformatea la cabecera de recepcion y se obtienen los datos restantes
    cabeceraRec = desformatearCabecera(textoDesformatear);

    // The body is trimmed off by desformatearCabecera before this hook runs, so an override here
    // only ever sees the text that follows the header.
    cabeceraRec = preDesformatearDatos(cabeceraRec);
    // Solo habra que desformatear si hay datos.
    if (hayDatos(cabeceraRec)) desformatearDatos(cabeceraRec);
  }


  /**
   * Extrae la cabecera de un texto, la desformatea y carga en el contexto
   * los datos generados en el formato de recepci&oacute;n de cabecera. Retorna el cuerpo
   * de la informaci&oacute;n.
   *
   * @param cabeceraRecibida El texto a desformatear con cabecera y los datos. Tamano minimo
   * de longitud de la cabecera.<br>
   * @return El texto con la cabecera eliminada si no ha habido error.
   *
   * Genera una BbvaARQException si la longitud del mensaje es menor que la de la
   * cabecera, si no se puede cargar el formato o si hubo algun problema al desformatear.
   */
  public String desformatearCabecera (String cabeceraRecibida) throws BbvaARQException {
    FormatElement fmtCabecera  = null;
    String Cabecera = null;
    String Datos = null;
    BbvaARQException bbvaARQExc;
    int longCabecera = 0;

    // The length comes from LongitudCabeceraRecepcion, which inicializarCabeceraRecepcion loads,
    // so inicializar must run before any unformatting.
    longCabecera = getLongCabeceraRecepcion();
    // Comprobar que la longitud del mensaje a desformatear es mayor a la de la cabecera
    if (cabeceraRecibida.length() < longCabecera) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(desformatear):: Error al desformatear mensaje de recepci\u00f3n, longitud inferior a la esperada: " + cabeceraRecibida.length() + ", Transacci\u00f3n: " + getIdTx());
      bbvaARQExc = new BbvaARQException("ARQ1500750", "01", "01");
      bbvaARQExc.setCodigo("0213");
      bbvaARQExc.setDescriptionMsgBD("Transacci\u00f3n: " + getIdTx()); // Guardar el Id de la tx 
      throw bbvaARQExc;
    }

    // The header is a fixed-width prefix. For example, with a length of 20 and a 50-character
    // message, the header is characters 0 to 19 and the body is the remaining 30.
    Cabecera = cabeceraRecibida.substring(0,longCabecera);
    // The body is cut before the header hook runs, so if preDesformatearCabecera changes the
    // header length, the split point does not move.
    Datos = cabeceraRecibida.substring(longCabecera);
    Cabecera = preDesformatearCabecera(Cabecera);
    
    // se carga el formato de la cabecera
    try {
      // The header format is read with FormatElement.readObject, while the body formats in
      // desformatearDatos and formatearDatos go through getTxFmtsExternalizer(). The two kinds of
      // format are therefore looked up in different places.
      fmtCabecera = (FormatElement) FormatElement.readObject(getNFmtCabeceraRecepecion());
      // Se desformatea la cabecera y queda en el contexto
      fmtCabecera.unformat(Cabecera,getContexto());

      // The body is returned only after the header has unformatted without error, so a failed
      // header never lets the body be processed.
      return Datos;

    } catch (IOException iOE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(desformatearCabecera):: Error al cargar el formato: " + getNFmtCabeceraRecepecion()+ ", Transacci\u00f3n: " + getIdTx() + " : " + iOE);
      // A failure to load the format is reported with code 0211. A failure while unformatting is
      // typed from the DSE error and reported with 0213.
      bbvaARQExc = new BbvaARQException("ARQ0401500", "04", "10", iOE);
      bbvaARQExc.setCodigo("0211");
      throw bbvaARQExc;
    } catch (DSEException dseE) {
      Trace.trace(this.getClass().getName(), 64,  this.getClass().getName()+"(desformatearCabecera):: Error al desformatear cabecera de recepci\u00f3n: " + getNFmtCabeceraRecepecion() + ", Transacci\u00f3n: " + getIdTx() + " : " + dseE);
      BbvaARQException bbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0401505",dseE);
      bbvaARQExcII.setCodigo("0213");
      throw bbvaARQExcII;
    }

  }


  /**
   * Descompone un texto con el objeto <B>FormatElement</B> de DSE usando el
   * formato de datos de recepci&oacute;n y carga el resultado en el contexto.
   * Genera una BbvaARQException si no se puede cargar el formato
   * o si hubo algun problema al desformatear los datos.
   *
   * @param textoDesformatear Es la informaci&oacute;n recibida y pendiente de desformatear.
   *
   */
  public void desformatearDatos (String textoDesformatear) throws BbvaARQException {
    FormatElement fmtDatos  = null;
    BbvaARQException bbvaARQExc;

    // se carga el formato de los datos de recepcion
    try {
      // Construir el objeto necesario para desformatear con el formato adecuado
      fmtDatos = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(getNFmtDatosRecepcion());
      // Desformatear el String con el formato de recepcion
      fmtDatos.unformat(textoDesformatear,getContexto());
    } catch (IOException iOE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(desformatearDatos):: Error al cargar el formato: " + getNFmtDatosRecepcion()+ ", Transacci\u00f3n: " + getIdTx() + " : " + iOE);
      bbvaARQExc = new BbvaARQException("ARQ0401510", "04", "10", iOE);
      bbvaARQExc.setCodigo("0211");
      throw bbvaARQExc;
    } catch (DSEException dseE) {
      Trace.trace(this.getClass().getName(), 64,  this.getClass().getName()+"(desformatearDatos):: Error al desformatear datos de recepci\u00f3n: " + getNFmtDatosRecepcion() + ", Transacci\u00f3n: " + getIdTx() + " : " + dseE);
      BbvaARQException bbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0401515",dseE);
      bbvaARQExcII.setCodigo("0213");
      throw bbvaARQExcII;
    }

  }

  /**
   * Proceso que formatea los datos y cabecera de env&iacute;o.<br>
   * Primero formatea los datos.
   *
   * @return El texto de salida con la cabecera y los datos de env&iacute;o formateados.<br>
   * Se genera una BbvaARQException si no se puede cargar alguno de los formatos
   * o si hubo algun problema al formatear.
   *
   */
  public String formatear() throws BbvaARQException {
    String strFormateado = null;
    StringBuffer strBuffer = new StringBuffer();

    // On send, the body is formatted first so that its finished length can be passed to the header
    // hook. Headers that carry the body length depend on this order.
    preFormatearDatos();
    //Formatear los Datos de envio.
    setDatosEnvio(formatearDatos());

    // Preformatear cabecera
    preFormatearCabecera(getDatosEnvio().length());
    // Formatear la cabecera y anadirle los propios datos.
    setCabeceraEnvio(formatearCabecera());
    // The output is the send header followed immediately by the body, with no separator between
    // them.
    strBuffer.append(getCabeceraEnvio()); // Obtener los datos formateados de cabecera
    strBuffer.append(getDatosEnvio()); // Obtener los datos formateados

    strFormateado = strBuffer.toString();

    // Subclasses can post-process the whole assembled message here; the default returns it
    // unchanged.
    return postFormatear(strFormateado);

  }

  /**
   * Formatea los datos de cabecera de env&iacute;o.
   * El elemento Arquitectura debe de estar previamente cargado en el objeto para poder
   * obtener los datos de arquitectura.
   *
   * @return La cadena de texto con la cabecera formateada.<br>
   *
   * @exception BbvaARQException Cuando no se carga el formato o falla el formateo.
   * @see BbvaARQException
   */
  public String formatearCabecera() throws BbvaARQException {
    FormatElement fmtCabecera  = null;
    BbvaARQException bbvaARQExc;

    // se carga el formato de los datos
    try {
      // The send header format name comes from the architecture collection, not from the
      // transaction entry.
      fmtCabecera = (FormatElement) FormatElement.readObject(getNFmtCabeceraEnvio());

      // Devolver los datos ya formateados.
      return fmtCabecera.format(getContexto());
    } catch (IOException iOE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(formatearCabecera):: Error al cargar el formato: " + getNFmtCabeceraEnvio()+ ", Transacci\u00f3n: " + getIdTx() + " : " + iOE);
      bbvaARQExc = new BbvaARQException("ARQ0401520", "04", "10", iOE);
      bbvaARQExc.setCodigo("0211");
      throw bbvaARQExc;
    } catch (DSEException dseE) {
      Trace.trace(this.getClass().getName(), 64,  this.getClass().getName()+"(formatearCabecera):: Error al formatear cabecera de env\u00edo: " + getNFmtCabeceraEnvio() + ", Transacci\u00f3n: " + getIdTx() + " : " + dseE);
      bbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0401525",dseE);
      bbvaARQExc.setCodigo("0212");
      throw bbvaARQExc;
    }
  }

  /**
   * Formatea los datos de cuerpo de env&iacute;o.
   *
   * @return La cadena de texto con los datos de envío formateados.<br>
   *
   * @exception BbvaARQException Cuando no se carga el formato o falla el formateo.
   * @see BbvaARQException
   */
  public String formatearDatos() throws BbvaARQException {
    FormatElement fmtDatos  = null;

    // se carga el formato de los datos
    try {
      fmtDatos = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(getNFmtDatosEnvio());

      // Devolver los datos ya formateados.
      return fmtDatos.format(getContexto());
    } catch (IOException iOE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(formatearDatos):: Error al cargar el formato: " + getNFmtDatosEnvio()+ ", Transacci\u00f3n: " + getIdTx() + " : " + iOE);
      BbvaARQException aBbvaArqExc = new BbvaARQException("ARQ0401530", "04", "10", iOE);
      aBbvaArqExc.setCodigo("0211");
      throw aBbvaArqExc;
    } catch (DSEException dseE) {
      Trace.trace(this.getClass().getName(), 64,  this.getClass().getName()+"(formatearDatos):: Error al formatear datos de env\u00edo: " + getNFmtDatosEnvio() + ", Transacci\u00f3n: " + getIdTx() + " : " + dseE);
      // The same code, ARQ0401530, is used for load, format and argument failures. They are
      // distinguished only by setCodigo: 0211 for a load failure and 0212 for a formatting
      // failure.
      BbvaARQException aBbvaArqExc = BbvaARQException.tipificarExcepcion("ARQ0401530",dseE);
      aBbvaArqExc.setCodigo("0212");
      throw aBbvaArqExc;
    } catch (IllegalArgumentException iAE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(formatearDatos):: Error al formatear datos de env\u00edo: " + getNFmtDatosEnvio() + ", Transacci\u00f3n: " + getIdTx() + " : " + iAE);
      BbvaARQException aBbvaArqExc = BbvaARQException.tipificarExcepcion("ARQ0401530",iAE);
      aBbvaArqExc.setCodigo("0212");
      throw aBbvaArqExc;
    }
  }

  /**
   * Obtiene el objeto arquitectura.
   *
   * @return Objeto arquitectura.
   */
  protected KeyedCollection getArquitectura() {
    return arquitectura;
  }

  /**
   * Obtiene los datos de cabecera de env&iacute;o formateados.
   * @return Cadena de texto con la cabecera formateada.
   */
  public String getCabeceraEnvio() {
    return cabeceraEnvio;
  }

  /**
   * Obtenemos el contexto de transaci&oacute;n
   * @return Contexto DSE.
   */
  public Context getContexto() {
    return contexto;
  }

  /**
   * Obtiene los datos de cuerpo de env&iacute;o formateados.
   * @return Cadena de texto los datos formateados.
   */
  public String getDatosEnvio() {
    return datosEnvio;
  }

  /**
   * Obtiene el Identificador de la Transaccion en curso.
   *
   * @return El identificador de la Transaccion.
   */
  protected String getIdTx() {
    return idTx;
  }
  
  /**
   * Obtiene la longitud de la cabecera de Recepcion en caracteres
   *
   * @return La longitud de la cabecera.
   */
  protected int getLongCabeceraRecepcion() {
    return longCabeceraRecepcion;
  }

  /**
   * Obtiene el mensaje explicativo del error acontecido.
   */
  public String getMensajeError() {
    return mensajeError;
  }

  /**
   * Obtiene el nombre del formato de la cabecera en el envio.
   *
   * @return El nombre del formato.
   */
  protected String getNFmtCabeceraEnvio() {
    return nFmtCabeceraEnvio;
  }
  
  /**
   * Obtiene el nombre del formato de la cabecera en la recepcion.
   *
   * @return El nombre del formato.
   */
  public String getNFmtCabeceraRecepecion() {
    return nFmtCabeceraRecepecion;
  }

  /**
   * Obtiene el nombre del formato de los datos en el envio.
   *
   * @return El nombre del formato.
   */
  protected String getNFmtDatosEnvio() {
    return nFmtDatosEnvio;
  }  
  
  /**
   * Obtiene el nombre del formato de los datos en la recepcion.
   *
   * @return El nombre del formato.
   */
  protected String getNFmtDatosRecepcion() {
    return nFmtDatosRecepcion;
  }

  /**
   * Sirve para saber si hay datos de cuerpo tras la cabecera.
   */
  protected boolean hayDatos(String strDatos) {
    // Solo habra que desformatear si hay datos.
    if (strDatos.length() > 0)  return true;
    // An empty body means the data format is never loaded or applied.
    return false;
  }

  /**
   * Inicializa todos los campos del objeto con los datos de ejecuci&oacute;n de la
   * transacci&oacute;n.
   *
   * @param newContexto Contexto de la transacci&oacute;n en curso.
   */
  public void inicializar (Context newContexto) throws BbvaARQException {

    setContexto(newContexto);
    // Inicializamos los elementos
    String elemento = null;
    String nombreArquitectura = null;

    try {
        // Leer el IdTX del Contexto
        elemento = IDTX;
        // The transaction id must be read first, because every later key is built from it, for
        // example "IdTx value.Arquitectura".
        setIdTx((String)getContexto().getValueAt(elemento));

        // Leer el nombre de la Arquitectura del Contexto
        elemento = getIdTx() + "." + "Arquitectura";
        // The transaction's Arquitectura entry holds only the name of the architecture. The
        // collection itself is then looked up in the context under that name.
        nombreArquitectura = (String)getContexto().getValueAt(elemento);

        // Leer la Arquitectura (KeyedCollection) del Contexto
        elemento = nombreArquitectura;
        // The architecture must be set before the header initialisers run, because both of them
        // read their values from it.
        setArquitectura ((KeyedCollection)getContexto().getElementAt(elemento));

        // Asignar los campos correspondientes a la cabecera
        inicializarCabeceraEnvio();
        inicializarCabeceraRecepcion();

        // Leer el nombre el formato de los datos de envio
        elemento = getIdTx() + "." + FMT_DATOS_ENVIO;
        setNFmtDatosEnvio((String)getContexto().getValueAt(elemento));

        // Leer el nombre de los datos de recepci&oacute;n del Contexto
        elemento = getIdTx() + "." + FMT_DATOS_RECEPCION;
        setNFmtDatosRecepcion((String)getContexto().getValueAt(elemento));
  
    } catch (DSEObjectNotFoundException dseONFE) {
      // elemento holds the key being read when the lookup failed, so the trace names the missing
      // entry.
      Trace.trace(this.getClass().getName(), 64, this.getClass().getName()+"(inicializar) :: Error al cargar el dato '"+elemento+"'. Transacci\u00f3n: " + getIdTx() + ". Error: " + dseONFE);
      BbvaARQException aBbvaArqExc = new BbvaARQException("ARQ0401600", "04", "01", dseONFE);
      aBbvaArqExc.setCodigo("0211");
      throw aBbvaArqExc;
    }
  }

  /**
   * Asigna los campos correspondientes a la cabecera en Envio del formateo a partir
   * del contexto de transacci&oacute;n.
   *
   *
   */
  public void inicializarCabeceraEnvio() throws BbvaARQException {
    String elemento = null;

    try {
      // Leer el nombre del formato de la CABECERA del Contexto
      elemento = ARQUITECTURA_FORMATEO + "." + FMT_CABECERA_ENVIO;
      // The key is "CapaFormateo.FormatoCabeceraEnvio", read inside the architecture collection.
      setNFmtCabeceraEnvio((String)getArquitectura().getValueAt(elemento));
     } catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(this.getClass().getName(), 64, this.getClass().getName()+"(inicializarCabeceraEnvio):: Error al cargar el dato: " + elemento + ", Transacci\u00f3n: " + getIdTx() + " : " + dseONFE);
      BbvaARQException aBbvaArqExc = new BbvaARQException("ARQ0401605", "04", "01", dseONFE);
      aBbvaArqExc.setCodigo("0211");
      throw aBbvaArqExc;
    }
  }

  /**
   * Asigna los campos correspondientes a la cabecera en Recepci&oacute;n de formateo a partir
   * del contexto de transacci&oacute;n.
   *
   */
  public void inicializarCabeceraRecepcion() throws BbvaARQException {
    String elemento = null;

    try {
      // Leer el nombre del formato de la CABECERA de Recepcion
      elemento = ARQUITECTURA_FORMATEO + "." + FMT_CABECERA_RECEPCION;
      setNFmtCabeceraRecepecion((String)getArquitectura().getValueAt(elemento));
      // Leer la longitud de la CABECERA de Recepcion
      elemento = ARQUITECTURA_FORMATEO + "." + LONG_CABECERA_RECEPCION;
      // The length is stored as text and parsed as a decimal integer. A non-numeric value is
      // reported as ARQ1501610 with code 0211.
      setLongCabeceraRecepcion(Integer.parseInt((String)getArquitectura().getValueAt(elemento)));
     } catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(this.getClass().getName(), 64,  this.getClass().getName()+"(inicializarCabeceraRecepcion):: Error al cargar el dato: " + elemento + ". Transacci\u00f3n: " + getIdTx() + ". Error: " + dseONFE.toString());
      BbvaARQException aBbvaArqExc = new BbvaARQException("ARQ0401610", "04", "01", dseONFE);
      aBbvaArqExc.setCodigo("0211");
      throw aBbvaArqExc;
    } catch (NumberFormatException nFE) {
      Trace.trace(this.getClass().getName(), 8,  this.getClass().getName()+"(inicializarCabeceraRecepcion):: Error al cargar el dato: " + elemento + ". Transacci\u00f3n: " + getIdTx() + ". Error: N\u00fcmero incorrecto. " + nFE.toString());
      BbvaARQException aBbvaArqExc = new BbvaARQException("ARQ1501610", "00", "00", nFE);
      aBbvaArqExc.setCodigo("0211");
      throw aBbvaArqExc;      
    }
  }

  /**
   * Proceso que se realiza antes de desformatear el mensaje recibido.<br>
   * Actualmente no implementa nada.
   *
   * @param strRecibido La cadena de texto a procesar
   *
   * @return El mensaje sin modificar.
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
   public String  preDesformatear(String strRecibido) throws BbvaARQException {
    return strRecibido;
  }

  /**
   * Proceso que se realiza antes de desformatear la cabecera recibida.<br>
   * Actualmente no implementa nada.
   *
   * @param strRecibido La cadena de texto a procesar
   *
   * @return El texto procesado.
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
  public String  preDesformatearCabecera(String strRecibido) throws BbvaARQException {
    return strRecibido;
  }

  /**
   * Proceso que se realiza antes de comprobar si el texto contiene datos
   * y desformatearlos.<br>
   * Actualmente no implementa nada.
   *
   * @param strRecibido La cadena de texto a procesar
   *
   * @return El texto procesado.
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
  public String  preDesformatearDatos(String strRecibido) throws BbvaARQException {
    return strRecibido;
  }
  
  /**
   * Proceso que se realiza antes de formatear los datos de cabecera de env&iacute;o.<br>
   * Actualmente no implementa nada.
   *
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
   public void preFormatearCabecera() throws BbvaARQException {

  }

  /**
   * Proceso que se realiza antes de formatear los datos de cabecera de env&iacute;o.<br>
   * Delega en preFormatearCabecera().
   *
   * @param longitud La longitud de los datos de env&iacute;o ya formateados.
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
   public void preFormatearCabecera(int longitud) throws BbvaARQException {
     // The length-taking overload exists so that subclasses can use the body length. By default it
     // ignores the length and delegates to the no-argument hook.
     preFormatearCabecera();
  }

  /**
   * Proceso que se realiza antes de formatear los datos de cuerpo de env&iacute;o.<br>
   * Actualmente no implementa nada.
   *
   * @exception BbvaARQException Cuando se produce un error que aborta el proceso.
   */
   public void preFormatearDatos() throws BbvaARQException {
  }

  /**
   * Realiza la modificación de los datos formateados.
   * Actualmente no hace nada.
   *
   * @param strFormateado El texto a modificar en base a los datos formateados.
   *
   * @return El texto modificado.
   * @exception BbvaARQException Si hay algun problema en la modificacion.
   */
  public String  postFormatear(String strFormateado) throws BbvaARQException {
    return strFormateado;
  }

  /**
   * Establece el objeto arquitectura.
   *
   */
  public void setArquitectura (KeyedCollection newArquitectura) {
    arquitectura = newArquitectura;
  }

  /**
   * Establece el texto generado en el Formateo de la Cabecera en el Envio.
   *
   */
  protected void setCabeceraEnvio(String newCabeceraEnvio) {
    cabeceraEnvio = newCabeceraEnvio;
  }

  /**
   * setContexto
   */
  public void setContexto(Context newContexto)  {
    contexto = newContexto;
  }

  /**
   * Establece el texto generado en el Formateo del Cuerpo.
   *
   */
  protected void setDatosEnvio(String newDatosEnvio) {
    datosEnvio = newDatosEnvio;
  }

  /**
   * Establece el identificador de la Transaccion en curso.
   *
   * @param newIdTx El identificador de la Transaccion.
   */
  protected void setIdTx(String newIdTx) {
    idTx = newIdTx;
  }
  
  /**
   * Establece la longitud de la cabecera recepcion en caracteres
   *
   * @param newLongCabeceraRecepcion La longitud de la cabecera.
   */
  protected void setLongCabeceraRecepcion(int newLongCabeceraRecepcion) {
    longCabeceraRecepcion = newLongCabeceraRecepcion;
  }

  /**
   * Establece el mensaje explicativo del error acontecido.
   *
   */
  protected void setMensajeError(String newMensajeError) {
    mensajeError = newMensajeError;
  }

  /**
     * Establece el nombre del formato de cabecera en el env&iacute;o.
     *
     * @param newNFmtCabeceraEnvio El nombre del formato.
     */
  protected void setNFmtCabeceraEnvio(String newNFmtCabeceraEnvio) {
    nFmtCabeceraEnvio = newNFmtCabeceraEnvio;
  }
  
  /**
     * Establece el nombre del formato de cabecera en la recepci&oacute;n.
     *
     * @param newNFmtCabeceraRecepecion El nombre del formato.
     */
  protected void setNFmtCabeceraRecepecion(String newNFmtCabeceraRecepecion) {
    nFmtCabeceraRecepecion = newNFmtCabeceraRecepecion;
  }


  /**
     * Establece el nombre del formato de datos en el env&iacute;o.
     *
     * @param newNFmtDatosEnvio El nombre del formato.
     */
  protected void setNFmtDatosEnvio(String newNFmtDatosEnvio) {
    nFmtDatosEnvio = newNFmtDatosEnvio;
  }

  /**
     * Establece el nombre del formato de datos en la recepci&oacute;n.
     *
     * @param newNFmtDatosRecepcion El nombre del formato.
     */
  protected void setNFmtDatosRecepcion(String newNFmtDatosRecepcion) {
    nFmtDatosRecepcion = newNFmtDatosRecepcion;
  }

  /**
   * Muestra la clase <B>CapaFormateo</B> con su <I>Transaccion</I>.
   */
  public String toString () {
    return "Capa de Formateo. Transaccion: " + getIdTx();
  }

}
