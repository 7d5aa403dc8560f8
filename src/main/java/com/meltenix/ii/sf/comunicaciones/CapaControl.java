package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.servicios.ServicioCache;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Clase base de la que heredan las diferentes implementaciones de las Capas de Control.
 * <p>Mantiene los atributos y m&eacute;todos necesarios para el acceso a las capas de formateo y comunicaciones,
 * a la cach&eacute; y al servicio de Diario. Adem&aacute;s, contiene un m&eacute;todo <B><TT>execute()</TT></B>,
 * com&uacute;n a todas las implementaciones, en el que se ejecutan las acciones centrales de la capa de control:
 * formateo de los datos de la transacci&oacute;n, escritura en Diario de los datos enviados y recibidos, acceso a
 * la cach&eacute; y env&iacute;o de datos a manejar por parte de la capa de comunicaciones.
 * <P>Por defecto, &uacute;nicamente se permite el uso de la cach&eacute; si el valor del atributo de la
 * arquitectura de la transacci&oacute;n <TT>CapaControl.UsarCache</TT> es <TT>si</TT>. La vida m&aacute;xima
 * de los datos recuperados de la cach&eacute; es el m&iacute;nimo entre la vida &uacute;til de la transacci&oacute;n
 * y el valor del atributo {@link #VIDA_DATOS_OM} del OM.</P>
 * <P>Adem&aacute;s, para el borrado de informaci&oacute;n correspondiente a los valores enviados por la capa de
 * control a la capa de comunicaciones y a los recibidos por &eacute;sta, se mantienen los atributos de clase
 * {@link #KCOLL_BORRADO} y {@link #DATO_BORRADO}.</P>
 */
public class CapaControl {

  /** Identificador del dato de la transacci&oacute;n que almacena el identificador de la misma, <B><TT>IdTx</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String IDTX = "IdTx";
  
  public static final String IDTX_ANULACION="IdTxAnulacion";

  /** Identificador del dato de la arquitectura en formato <I>Keyed Collection</I> que almacena la
   *  arquitectura tecnol&oacute;gica del microservicio,
   *  <B><TT>Arquitectura</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String ARQUITECTURA = "Arquitectura";

  /** Identificador de la clave dentro de la arquitectura del Objeto Modelo que almacena el nombre de la Capa de
   *  Control que debe ejecutarse al invocar al microservicio, <B><TT>CapaControl.Nombre</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String CAPA_CONTROL = "CapaControl.Nombre";

  /** Identificador de la clave dentro de la arquitectura del Objeto Modelo que almacena el nombre de la Capa de
   *  Formateo que debe ejecutarse al invocar al microservicio, <B><TT>CapaFormateo.Nombre</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String CAPA_FORMATEO = "CapaFormateo.Nombre";

  /** Identificador de la clave dentro de la arquitectura del Objeto Modelo que almacena el nombre de la Capa de
   *  Comunicaciones que debe ejecutarse al invocar al microservicio,
   *  <B><TT>CapaComunicaciones.Nombre</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String CAPA_COMUNICACIONES = "CapaComunicaciones.Nombre";

  /** Identificador de la clave dentro de la arquitectura del Objeto Modelo que almacena el tipo de datos que puede
   *  llegar del OM al microservicio al ejecutarse &eacute;ste,
   *  <B><TT>TiposSalida</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String TIPOS_SALIDA = "TiposSalida";

  /** Identificador de la clave dentro de la arquitectura del microservicio que almacena la vida &uacute;til de los
   *  datos intercambiados entre la Capa de Control y la Capa de Comunicaciones de la transacci&oacute;n,
   *  <B><TT>VidaDatos</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String VIDA_DATOS_TX = "VidaDatos";

  /** Identificador de la clave dentro del OM que almacena la vida &uacute;til predeterminada de los datos
   *  intercambiados entre la Capa de Control y la Capa de Comunicaciones de todas las transacciones,
   *  <B><TT>OMComun.VidaDatos</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String VIDA_DATOS_OM = "OMComun.VidaDatos";

  /** Identificador de la clave dentro de la arquitectura del microservicio que almacena una marca indicativa del uso
   *  o no de la cach&eacute; para la transacci&oacute;n,
   *  <B><TT>UsarCache</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String USAR_CACHE = "UsarCache";

  /** Cadena que indica que debe utilizarse la cach&eacute;.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String SI_USAR_CACHE = "si";

  /** Identificador de la clave dentro de la arquitectura del microservicio que almacena el nombre del Servicio de
   *  Cach&eacute; a utilizar en la transacci&oacute;n,
   *  <B><TT>ServicioCache</TT></B>.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String SERVICIO_CACHE = "ServicioCache";

  /** Sufijo del identificador del formato a utilizar para el borrado de los datos incluidos en la
   *  <I>Keyed Collection</I> de transporte entre la Capa de Control y la Capa de Comunicaciones.
   *  Este sufijo se a&ntilde;ade al valor del dato con identificador
   *  <B><TT>IdTx.FormatoDatosEnvio</TT></B> en caso de realizarse el env&iacute;o o a
   *  <B><TT>IdTx.FormatoDatosRecepcion</TT></B> en caso de tratarse de una respuesta.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String SUFIJO_FMT_BORRADO = "Borrador";

  /** Denominaci&oacute;n de la <I>Keyed Collection</I> de transporte entre la Capa de Control y la Capa de
   *  Comunicaciones en la que se almacenan los datos que se env&iacute;an o se reciben y que tienen que ser
   *  ofuscados para no aparecer en claro en Diario.
   *  <P>En la <I>Keyed Collection</I> se incluye el dato con identificador {@link #DATO_BORRADO} con el valor adecuado
   *  para su posterior borrado.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String KCOLL_BORRADO = "borrador";

  /** Identificador de la clave dentro de la {@link #KCOLL_BORRADO <I>Keyed Collection</I>} que almacena el valor que
   *  debe ser borrado en Diario.
   *  <P> No debe ser utilizado directamente por el programador. */
  public static final String DATO_BORRADO = "mensaje";

  public static final String PARAM_DIARIO_T = "ParamDiarioT";

  /**
   * Objeto Contexto del que se obtienen y almacenan los datos necesarios para la ejecuci&oacute;n de la transacci&oacute;n.
   */
  private Context contexto = null;
  /**
   * Identificador de la transacci&oacute;n.
   */
  private String idTx = null;
  /**
   * <I>Keyed Collection</I> donde se almacena la arquitectura de la transacci&oacute;n.
   */
  private KeyedCollection arquitectura = null;
  /**
   * Capa de Formateo utilizada por la transacci&oacute;n.
   */
  private CapaFormateo capaFormateo = null;
  /**
   * Capa de Comunicaciones utilizada por la transacci&oacute;n.
   */
  private CapaComunicaciones capaComunicaciones = null;
  /**
   * Indica si se utiliza la cach&eacute; en la transacci&oacute;n.
   */
  private boolean usarCache = false;
  /**
   * Vida &uacute;til predeterminada de los datos enviados por la Capa de Control y recibidos por la Capa de
   * Comunicaciones para cualquier transacci&oacute;n, es decir, vida &uacute;til de los datos intercambiados en
   * la funci&oacute;n <B><TT>comunicar()</TT></B> de la Capa de Comunicaciones.
   */
  private long vidaDatosOM = Long.MAX_VALUE;
  /**
   * Vida &uacute;til de los datos enviados por la Capa de Control y recibidos por la Capa de Comunicaciones en el
   * &aacute;mbito de la transacci&oacute;n, para la obtenci&oacute;n de una respuesta de la comunicaci&oacute;n al negocio.
   */
  private long vidaDatosTx = 0;
  /**
   * Nombre del Servicio de Cach&eacute; a utilizar en la transacci&oacute;n.
   */
  private String nServCache = null;
  /**
   * Referencia al Servicio de Cach&eacute; utilizado en la transacci&oacute;n.
   */
  private ServicioCache servicioCache = null;
  /**
   * Campo para escritura en Diario que representa el Tipo del Mensaje a escribir: 0-Envio o 1-Recepcion.
   */
  private String tipoLog;
  
  private String paramDiarioT = null;
  /**
   * Procedimiento para eliminar la anulaci&oacute;n autom&aacute;tica de una transacci&oacute;n. En esta implementaci&oacute;n no realiza ninguna acci&oacute;n.
   */
  protected void eliminarAnulacion() throws BbvaARQException {
  }

  /**
   * Procedimiento para el env&iacute;o de las anulaciones autom&aacute;ticas o por definici&oacute;n.<BR> En esta implementaci&oacute;n del microservicio, no est&aacute; prevista la anulaci&oacute;n autom&aacute;tica, se genera una excepci&oacute;n.
   */
  protected void enviarAnulacion(String bufferAnulacion) throws BbvaARQException {
    // Level-8 trace so the unsupported reversal is visible before the exception leaves.
    Trace.trace(getClass().getName(), 8, getIdTx(),  getClass().getName() +
        "(enviarAnulacion):: Error al enviar la anulaci\u00f3n: " + getIdTx() +
        ". Error: Esta capa de control no soporta anulaciones.");
    BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1500700", "00", "00");
    // Code 0221 is mapped to 0201 by execute.
    aBbvaARQExc.setCodigo("0221");
    throw aBbvaARQExc;
  }

  /**
   * Procedimiento para sustituir los valores confidenciales y escribir el mensaje en el Diario de nivel transacci&oacute;n.
   * @param contexto contiene los datos de entrada al microservicio y los de salida que obtiene una vez tratada la informaci&oacute;n recibida.
   */
  protected void escribirDiario(Context contexto, String textoEscritura) {
	  // Nothing is written unless the Diario is at transaction level.
	  if(Diario.isNivelTransaccion()){
		  String nombreDiarioT = "DiarioDataTransaccion";
		  if(getParamDiarioT() != null){
			  boolean encontrado = false;
			  // ParamDiarioT is a "|"-separated list of transaction ids. If the current id is in
			  // the list, the record "DiarioDataTransaccionParam" is used instead of the default.
			  // For example, "TX1|TX2" with IdTx TX2 selects the Param record.
			  StringTokenizer st = new StringTokenizer(getParamDiarioT(), "|");
			  while(st.hasMoreTokens() && !encontrado){
				  String token = st.nextToken();
				  if(token.equals(this.getIdTx())){
					  nombreDiarioT = "DiarioDataTransaccionParam";
					  encontrado = true;
				  }
			  }
		  }
		  try {
			    try {
			    	String nombreFormato = null;
					FormatElement formato = null;
					DataField dfBorrado = null;
					KeyedCollection kcBorrado = null;
					// Tipo "0" selects the send masking format. Any other value selects the
					// reception format.
					if (this.getTipoLog().equals("0")) {
						nombreFormato = "FormatoDatosEnvio";
					} else {
						nombreFormato = "FormatoDatosRecepcion";
					}

					// The masking format name is the transaction's configured send or reception
					// format name plus "Borrador". For example, "FmtEnvio" becomes
					// "FmtEnvioBorrador".
					formato = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject((String) getContexto().getValueAt(this.getIdTx() + "." + nombreFormato) + SUFIJO_FMT_BORRADO);
					kcBorrado = new KeyedCollection();
					kcBorrado.setName(KCOLL_BORRADO);
					dfBorrado = new DataField();
					dfBorrado.setName(DATO_BORRADO);
					dfBorrado.setValue( textoEscritura);
					kcBorrado.addElement(dfBorrado);
					// The text is wrapped in a collection named "borrador" with field "mensaje",
					// as the masking format expects. The formatted result replaces the text that
					// is logged.
					textoEscritura = formato.format(kcBorrado);
				} catch (IOException ioe) {
					//se usa cuando no se requiere borrar nada
				} catch (Throwable thrBorrado) {
					Trace.trace(getClass().getName(), 
			        4, "", getClass().getName() +
			        "(escribirDiario):: Al aplicar formato de borrado: "+
			     		thrBorrado);
				}
		  KeyedCollection kcEscribirDiario = (KeyedCollection) DataElement.getExternalizer().readObject(nombreDiarioT);
	      kcEscribirDiario.setValueAt("tipo_log", this.getTipoLog());
	      kcEscribirDiario.setValueAt("info_capa", "T");
	      String fechahora = FechaHora.fechahoraactual();
	      kcEscribirDiario.setValueAt("timestamp", fechahora);
	      KeyedCollection globalBbvaNetData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
	      // The application name comes from the shared GlobalBbvaNetData collection, not from the
	      // transaction context.
	      kcEscribirDiario.setValueAt("aplicacion", globalBbvaNetData.getElementAt("Aplicacion").getValue());
	      // The emulation suffix is appended to the session id, for example "S1#true#u01" or
	      // "S1#false# ".
	      kcEscribirDiario.setValueAt("id_sesion", contexto.getValueAt("id_sesion") +
                  getDatosEmulacion(contexto)); 
	      kcEscribirDiario.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
	      kcEscribirDiario.setValueAt("canal", contexto.getValueAt("s_canal"));
	      kcEscribirDiario.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
	      kcEscribirDiario.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
	      kcEscribirDiario.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
	      kcEscribirDiario.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
	      kcEscribirDiario.setValueAt("id_transaccion", contexto.getValueAt("*."+IDTX));
	      kcEscribirDiario.setValueAt("mensaje", textoEscritura);
	      Object cookieSesionNabad = null;
		  try {
			cookieSesionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
		  } catch (Exception e) {
										// No hacemos nada,
		  }
		  try {
			// An empty string is stored when the context has no session cookie, so the field is
			// never null.
			kcEscribirDiario.setValueAt("cookie_sesion_nabad", cookieSesionNabad != null ? cookieSesionNabad : "");
		  } catch (Exception e) {
										// No hacemos nada,
		  }
	      Diario.write(kcEscribirDiario);
	      
		    } catch (Exception e) {
		      Trace.trace(getClass().getName(), 8, "", getClass().getName() +
		              "(escribirDiario):: Error al escribir en Diario (T): " + e.toString());
		    }
	    }
  }

  /**
   * Ejecuta el flujo principal de una transacci&oacute;n.
   * <P> Para la invocaci&oacute;n del microservicio, los pasos que realiza son los siguientes:</P>
   * <OL>
   *   <LI>Formatea los datos de entrada al microservicio a trav&eacute;s de la capa de formateo.</LI>
   *   <LI>Si procede, accede a la cach&eacute; para obtener los datos.</LI>
   *   <LI>Si no se han obtenido datos de la cach&eacute;, o no es necesario utilizar &eacute;sta, llama a la
   *       capa de comunicaciones para que ejecute la invocaci&oacute;n al servicio subyacente.</LI>
   *   <LI>Si se obtiene una respuesta correcta (no han saltado excepciones) y la invocaci&oacute;n fue correcta,
   *       se desformatean los datos recibidos de la capa de comunicaciones a fin de poder ser devueltos al OM.</LI>
   * </OL>
   * <P> En caso de que se produzcan errores que ser&aacute;n indicados a trav&eacute;s de excepciones, se generar&aacute;n
   * las excepciones correspondientes en las propias capas y, por tanto, la funci&oacute;n ya &uacute;nicamente se
   * encargar&aacute; de capturarlas para asignarles el c&oacute;digo adecuado, de realizar las anulaciones
   * autom&aacute;ticas, si proceden, y de lanzar nuevamente las excepciones.</P>
   * <H5>Anulaciones autom&aacute;ticas</H5>
   * <P> Las anulaciones &uacute;nicamente se preparan cuando el modo de operaci&oacute;n de la capa de
   * comunicaciones es <TT>TransaccionalSincrono</TT>. En esta implementaci&oacute;n, los m&eacute;todos
   * <B><TT>prepararAnulacion()</TT></B> y <B><TT>enviarAnulacion()</TT></B> lanzan una excepci&oacute;n.</P>
   */
  public void execute() throws BbvaARQException {

    //Buffer donde se almacenara el mensaje a enviar a la capa de comunicación
    String bufferEnvio = null, bufferRespuesta = null, bufferAnulacion = null;
    long vidaMaximaDatos = 0;

    //Indica si hubo envio y recepcion
    boolean hayRespuesta = true;
    //Indica si esta marcada la anulacion
    boolean hayAnulacion = false;

    try {
	  // Runs before either layer is initialised, so subclasses can adjust the context first.
	  preExecute();
      getCapaFormateo().inicializar(getContexto());
      getCapaComunicaciones().inicializar(getContexto());
      // Se toma el contexto, se pasa por el formateador y se genera un String con el mensaje
      // que queremos mandar a la capa de comunicaciones
      
      bufferEnvio = getCapaFormateo().formatear();
      
      setTipoLog("0");
      // The outgoing message is logged before any cache or communication step, so it appears even
      // when the call later fails.
      escribirDiario(getContexto(), bufferEnvio);
      //por defecto, si hay respuesta, a no ser que sea modo asincrono, dentro hay otros modos
      hayRespuesta = !getCapaComunicaciones().getModoOperacion().equals("Asincrono");
      // Only "TransaccionalSincrono" triggers preparing, sending and removing a reversal.
      // "Sincrono" and the other modes never do.
      hayAnulacion = getCapaComunicaciones().getModoOperacion().equals("TransaccionalSincrono");
      
      // Manejo de anulaciones.
      if (hayAnulacion) {
        // In this class prepararAnulacion always throws with code 0221, which the outer catch maps
        // to 0201. A TransaccionalSincrono transaction therefore only works with a subclass that
        // overrides it.
        bufferAnulacion = prepararAnulacion(bufferEnvio);
      }
      try {//se accede a la cache
    	  if (isUsarCache() && hayRespuesta) {
    		  // Cache lifetimes are configured in seconds but the cache takes milliseconds, so the
    		  // shorter of the two lifetimes is multiplied by 1000. For example, OMComun.VidaDatos
    		  // = 300 and VidaDatos = 60 give 60000 ms. If either lifetime is 0, the lookup is
    		  // skipped.
    		  vidaMaximaDatos = Math.min(getVidaDatosOM(), getVidaDatosTx()) * 1000;
    		  if (vidaMaximaDatos > 0) {
    			  bufferRespuesta = getServicioCache().recuperar(getClaveCache(), vidaMaximaDatos);
    		  }
    	  }
      } catch (Exception e) {
        Trace.trace(getClass().getName(), 8, 
                getClass().getName() + "(execute):: Error al recuperar datos de la " +
                "caché: " + e.toString());
      }
      // A null buffer here means the cache was disabled, skipped for an asynchronous call, had no
      // valid entry, or failed. In every one of those cases the real call is made.
      if (bufferRespuesta == null) {//  Si no tiene respuesta previa, realiza la comunicación
        //  con la capa de comunicaciones
        try {
          bufferRespuesta = getCapaComunicaciones().comunicar(bufferEnvio);
        } catch (BbvaARQException aBbvaARQ) {
          // With a reversal prepared, the communication error is handed to enviarAnulacion instead
          // of being rethrown. Whatever that method throws then goes through the code mapping
          // below.
          if (hayAnulacion) {
            enviarAnulacion(bufferAnulacion);
          } else
            throw aBbvaARQ;
        }
        
        // Cache write failures are only traced, so a broken cache never fails a transaction that
        // already has its reply.
        try {
          //  Se almacena la respuesta en la caché
          if (isUsarCache() && (getVidaDatosTx() > 0) && hayRespuesta) {
            // Only the transaction's own lifetime is used when storing, not the minimum used on
            // lookup. An entry may therefore be stored for longer than a later lookup will accept
            // it. With VidaDatos = 60 the entry is kept for 60000 ms.
            getServicioCache().insertar(getClaveCache(), bufferRespuesta, getVidaDatosTx() * 1000);
          }
        } catch (Exception e) {
    	  Trace.trace(getClass().getName(), 8, 
        		getClass().getName() + "(execute):: Error al guardar datos en la " +
           		"caché: " + e.toString());
        }
      }
      //escribir diario capa de comunicaciones
      setTipoLog("1");
      // The reception entry is written in every mode, including when there was no reply and the
      // buffer holds null.
      escribirDiario(getContexto(), bufferRespuesta);
      
      if (hayRespuesta) {
        // Unformatting writes the reply back into the context for the OM. This must come after the
        // diary entry so the raw reply is what gets logged.
        getCapaFormateo().desformatear(bufferRespuesta);
      }
      
      if (hayAnulacion) {
        // Reached only after a successful exchange, so the pending reversal is withdrawn.
        eliminarAnulacion();
        Trace.trace(getClass().getName(), 32, 
                    getClass().getName() + "(execute):: No se guardo registro de la transacci\u00f3n TX-Sincrona");
      }
    } catch (BbvaARQException aBbvaARQ) {
      String codigo = aBbvaARQ.getCodigo();

      // Se asigna codigo a la excepcion
      if (codigo.equals("0211") || codigo.equals("0221") || codigo.equals("0224")) {
        aBbvaARQ.setCodigo("0201");
        throw aBbvaARQ;
      } else
        if (codigo.equals("0212") || codigo.equals("0222")) {
          aBbvaARQ.setCodigo("0202");
          throw aBbvaARQ;
        } else
          if (codigo.equals("0213") || codigo.equals("0223")) {
            // Only the 0213/0223 group sends a reversal. The 0211 and 0212 groups rethrow without
            // one.
            if (hayAnulacion) {
              enviarAnulacion(bufferAnulacion);
            }
            aBbvaARQ.setCodigo("0203");
            throw aBbvaARQ;
          } else

            // Se Controla que la ejecucion de la anulacion ha funcionado en caso de que
            // haya habido una BbvaARQException con modo recuperable y que
            // realmente se ha realizado la anulacion.
            if (codigo.equals("0204")) {
              // Under "Sincrono" no reversal exists, so a recoverable 0204 is reported as 0206. In
              // the other modes it keeps 0204 and a reversal is sent if one was prepared.
              if (getCapaComunicaciones().getModoOperacion().equals("Sincrono")) {
                // la anulación no se realiza no transaccional
                aBbvaARQ.setCodigo("0206");
                throw aBbvaARQ;
              } else {
                // se anulo/debio anularse la operacion
                if (hayAnulacion) {
                  enviarAnulacion(bufferAnulacion);
                }
                throw aBbvaARQ;
              }
            } else
              if (codigo.equals("0205")) {
                try {

                  // Se almacena en el diario el error producido a partir de las variables de la arquitectura
                  // OMComun.CodigoError y OMComun.DescripcionError
                	setTipoLog("1");
                	// For 0205 the error code and description left by the OM are logged as a
                	// reception entry, written as "code-description".
                	escribirDiario(getContexto(), getContexto().getValueAt("OMComun.CodigoError") + "-" +
                       getContexto().getValueAt("OMComun.DescripcionError"));

                  // Se realiza la operación de anulación
                  if (hayAnulacion) {
                    try {
                      // If the reversal itself fails with 0208, its own error text is logged
                      // before that reversal exception replaces the original one.
                      enviarAnulacion(bufferAnulacion);
                    } catch (BbvaARQException aBbvaARQAnul) {
                      // Se comprueba si el error 0208 viene motivado porque la anulación automática
                      // no se pudo realizar, en ese caso, se almacena en el diario el error producido a partir de las variables de la arquitectura:
                      // OMComun.AnulacionAutomatica.CodigoErrorTx y OMComun.AnulacionAutomatica.DescripcionErrorTx
                      if (aBbvaARQAnul.getCodigo().equals("0208") &&
                          getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") != null) {
                    	  setTipoLog("1");
						escribirDiario(getContexto(), getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") + "-" +
                         getContexto().getValueAt("OMComun.AnulacionAutomatica.DescripcionErrorTx"));
                      }

                      // Se hace el relanzamiento del error
                      throw aBbvaARQAnul;
                    }
                  }
                  // Reached when no reversal applies or the reversal succeeded, so the original
                  // 0205 exception is rethrown.
                  throw aBbvaARQ;
                            //Si no se almacena ninguna descripcion de la anulacion en las variables de la arquitectura
                            //    DSEObjectNotFoundException
                } catch (DSEObjectNotFoundException dseONFE) {
                  // Se almacena el error en el trace.
                  Trace.trace(getClass().getName(), 8, getClass().getName() +
                          "(execute) :: Error al obtener el código o la descripción de error de la transacción. " +
                          "Transaccion: " + getIdTx() + ". Error: " + dseONFE.toString());

                  // y se activa el error interno de negocio
                  BbvaARQException aBbvaARQII = new BbvaARQException("ARQ0402000",
                          "04", "01", dseONFE);
                  // A missing OMComun error entry turns the failure into an internal business
                  // error with code 0201.
                  aBbvaARQII.setCodigo("0201");
                  throw aBbvaARQII;
                }
              } else
                if (codigo.equals("0206")) {
                  throw aBbvaARQ;
                } else
                  if (codigo.compareTo("0207") >= 0 && codigo.compareTo("0208") <= 0) {
                    String descError = null;

                    // Se almacena en el descError la información de la variable de la arquitectura
                    // OMComun.AnulacionAutomatica.CodigoErrorTx y OMComun.AnulacionAutomatica.DescripcionErrorTx
                    try {
                      if (codigo.equals("0207")) {
                        // 0207 uses fixed text. For 0208 without an automatic-reversal code,
                        // descError stays null and null is what gets logged.
                        descError = "Operación anulada. ";
                      } else if (getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") != null) {
                    	  setTipoLog("1");
                        descError = getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") + "-" +
                         getContexto().getValueAt("OMComun.AnulacionAutomatica.DescripcionErrorTx");
                      }                      
                    } catch (DSEObjectNotFoundException dseONFE) {
                      //Si no se almacena ninguna descripcion de la anulacion en las variables de la arquitectura
                      // Se almacena el error en el trace.
                      Trace.trace(getClass().getName(), 8, getClass().getName() +
                              "(execute) :: Error al obtener el código o la descripción de error de la transacción, " +
                              "Transaccion: " + getIdTx() + ", Error: " + dseONFE.toString());

                      //y se activa el error interno de negocio
                      BbvaARQException aBbvaARQIII = new BbvaARQException("ARQ0402000",
                              "04", "01", dseONFE);
                      // A missing reversal description is reported as an internal error with code
                      // 0201, not as the original code.
                      aBbvaARQIII.setCodigo("0201");
                      throw aBbvaARQIII;
                    }

                    //Se almacena en el diario la descripci&oacute;n de la operacion anulada:
                    // Si viene de una anulacion autom&aacute;tica ser&aacute; los datos &oacute;
                    // si es por definicion ser&aacute; "Operaci&oacute;n anulada".
                    setTipoLog("1");
                    escribirDiario(getContexto(), descError);
                    throw aBbvaARQ;
                  } else if (!tratarExcepcion(aBbvaARQ)) {
                    // Se lanza una excepcion interna estandar y se almacena el error dentro del Trace
                    Trace.trace(getClass().getName(), 8, getClass().getName() +
                            "(execute) :: Error al haberse capturado una excepcion no esperada. " +
                            "Código: " + aBbvaARQ.getCodigo() + ". Transaccion: " +
                            getIdTx());

                    // En caso de error habiendo anulacion se activa la anulación automatica
                    if (bufferAnulacion != null) {
                      enviarAnulacion(bufferAnulacion);
                    }

                    // Se activa el error interno de negocio
                    aBbvaARQ.setCodigo("0201");

                    // Any unrecognised code that is not handled by tratarExcepcion ends up as
                    // 0201.
                    throw aBbvaARQ;
                  }
    }
  }

  /**
   *  Prepara el mensaje de anulaci&oacute;n a partir del mensaje de env&iacute;o, que se entregar&aacute; en el
   *  procedimiento <B><TT>enviarAnulacion()</TT></B>.
   *  <P>En esta implementaci&oacute;n del microservicio, no est&aacute; prevista la anulaci&oacute;n autom&aacute;tica, se lanza una excepci&oacute;n.</P>
   */
  protected String prepararAnulacion(String bufferEnvio)
      throws BbvaARQException {
    // Level-8 trace so the unsupported reversal is visible before the exception leaves.
    Trace.trace(getClass().getName(), 8, getIdTx(),
    getClass().getName() + "(prepararAnulacion):: Error al preparar la anulaci\u00f3n: " +
    getIdTx() + ", error: Esta capa de control no soporta anulaciones");
    BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1500660", "00", "00");
    // Code 0221 is mapped to 0201 by execute.
    aBbvaARQExc.setCodigo("0221");
    throw aBbvaARQExc;
  }

  /**
   *  Devuelve la <I>Keyed Collection</I> que almacena la arquitectura tecnol&oacute;gica del microservicio.
   */
  protected KeyedCollection getArquitectura() {
    return arquitectura;
  }

  /**
   *  Devuelve la referencia al objeto de la clase {@link CapaComunicaciones} que se va a utilizar en el microservicio.
   *  @return La referencia la objeto de la clase {@link CapaComunicaciones} que se va a utilizar en el microservicio.
   */
  protected CapaComunicaciones getCapaComunicaciones() {
    return capaComunicaciones;
  }

  /**
   * Devuelve la referencia la objeto de la clase {@link CapaFormateo} que se va a utilizar en el microservicio.
   * @return La referencia la objeto de la clase {@link CapaFormateo} que se va a utilizar en el microservicio.
   */
  protected CapaFormateo getCapaFormateo() {
    return capaFormateo;
  }

  /**
   *  Devuelve la clave utilizada en el acceso a la cach&eacute;. Esta clave es la concatenaci&oacute;n del
   *  <I>id</I> de la transacci&oacute;n y los datos formateados en el método <B><TT>{@link CapaControl#execute()}</TT></B>.
   *  <P> No debe llamarse a este método directamente.
   */
  protected String getClaveCache() {
    // The key is the transaction id followed directly by the formatted send data, with no
    // separator. Id "TX01" and data "ABC" give "TX01ABC".
    return (getIdTx() + getCapaFormateo().getDatosEnvio());
  }

  /**
   *  Devuelve el objeto de la clase {@link Context} de la transacci&oacute;n.
   *  @return La referencia al objeto de la clase {@link Context} del OM.
   */
  public Context getContexto() {
    return contexto;
  }


  /** Obtiene los datos de la emulacion: si la sesion es emulada y el usuario que emula
   *  
   * @param contexto para ser accedido
   *  @return String con los datos: #emulada#usuario_emulador
   */
  protected String getDatosEmulacion(Context contexto){

      // Defaults used when the context lacks the emulation entries: "#false# " is returned.
      String emulada = "false", usuario_emulador = " ";
      try {

          emulada = (String) contexto.getValueAt("emulada");

          // Only the exact string "true" counts as emulated. Any other value, including null, is
          // reported as "false".
          if ("true".equals(emulada)) {
              usuario_emulador = (String)contexto.getValueAt("usu_emulador");

          } else {
              emulada = "false";
          }

      } catch (Throwable thr) {
		  // No se hace nada. Dejamos los datos a blanco.
      }

      // Result has the form "#emulada#usuario", for example "#true#u01".
      return "#" + emulada + "#" + usuario_emulador;
  } 

    
  /**
   *  Devuelve el <I>id</I> identificativo de la transacción.
   *  @return El <I>id</I> identificativo de la transacción.
   */
  protected String getIdTx() {
    return idTx;
  }

  /**
   *  Devuelve el nombre del Servicio de Caché especificado en la arquitectura del microservicio.
   *  @return El nombre del Servicio de Caché especificado en la arquitectura del microservicio.
   */
  protected String getNServCache() {
    return nServCache;
  }

  /**
   *  Devuelve el objeto de la clase {@link ServicioCache} que permite el acceso a la caché.
   *  <P>Mediante este método puede accederse al objeto que proporciona el acceso a la caché. Si no existe todavía,
   *  éste es creado obteniéndolo del objeto {@link Context} del microservicio, para lo que se utiliza el nombre
   *  almacenado en la arquitectura, mediante el método {@link CapaControl#getNServCache()}.
   *  @return El objeto de la clase {@link ServicioCache} que permite el acceso a la caché.</P>
   */
  protected ServicioCache getServicioCache() throws DSEObjectNotFoundException {
    // Looked up lazily on first use and reused afterwards. A service set through setServicioCache
    // is used without a lookup.
    if (servicioCache == null)
      servicioCache = (ServicioCache) getContexto().getService(getNServCache());
    return servicioCache;
  }

  public String getTipoLog () {
		return tipoLog;
	  }
  /**
   *  Devuelve el valor de la vida útil general establecida para los datos enviados por la Capa de Control a la
   *  Capa de Comunicaciones y recibidos por ésta, es decir, la vida &uacute;til de los datos intercambiados en
   *  la función <B><TT>comunicar()</TT></B> de la Capa de Comunicaciones.
   *  @return El valor, en segundos, de la vida útil general establecida para los datos enviados por la Capa de
   *          Control a la Capa de Comunicaciones y recibidos por ésta, para cualquier transacción.
   */
  protected long getVidaDatosOM() {
    return vidaDatosOM;
  }

  /**
   *  Devuelve el valor de la vida útil de los datos enviados por la Capa de Control a la Capa de Comunicaciones
   *  y recibidos por ésta, en el &aacute;mbito esta transacci&oacute;n.
   *  @return El valor, en segundos, de la vida útil de los datos enviados por la Capa de Control a la Capa de
   *          Comunicaciones y recibidos por ésta, en esta transacci&oacute;n.
   */
  protected long getVidaDatosTx() {
    return vidaDatosTx;
  }

  /**
   *  Inicializa la Capa de Control en base al contenido del objeto de la clase {@link Context} que es pasado a cada
   *  una de las clases que instancian la capa de control.
   *  <P>Los pasos que realiza son los siguientes:</P>
   *  <OL>
   *    <LI>Almacena el objeto de la clase {@link Context} en su correspondiente atributo, <TT>contexto</TT>.</LI>
   *    <LI>Obtiene el <I>id</I> de la transacción, almacenado con la clave <B><TT>IdTx</TT></B> del
   *        <I>Application Context</I> y lo asigna al atributo <TT>idTx</TT>.</LI>
   *    <LI>Obtiene el objeto de la clase {@link KeyedCollection} que almacena la
   *        arquitectura tecnológica del microservicio, cuyo nombre est&aacute; configurado con la clave
   *        <B><TT>&lt;idTx&gt;.Arquitectura</TT></B>, y lo asigna al atributo <TT>arquitectura</TT>.</LI>
   *    <LI>A partir de los nombres de clase obtenidos en la arquitectura, se crean la capa de formateo y la capa
   *        de comunicaciones que se van a utilizar en la transacción (atributos <TT>capaFormateo</TT> y
   *        <TT>capaComunicaciones</TT>).</LI>
   *    <LI>Se obtienen de la <I>Application Context</I> los datos correspondientes a los periodos de vida &uacute;til
   *        generales y los particulares de la transacción (vida &uacute;til de los datos intercambiados en la
   *        función <B><TT>comunicar()</TT></B> de la Capa de Comunicaciones),
   *        así como la indicación de si debe utilizarse la caché y, en caso afirmativo, el nombre del
   *        Servicio de Caché.
   *        <P>La vida &uacute;til general se obtiene de la clave <B><TT>OMComun.VidaDatos</TT></B> y se almacena en el
   *        atributo <TT>vidaDatosOM</TT>.</P>
   *        <P>La vida &uacute;til particular de la transacción se obtiene de la clave <B><TT>&lt;idTx&gt;.VidaDatos</TT></B>
   *        y se almacena en el atributo <TT>vidaDatosTx</TT>.</P>
   *        <P>Finalmente, la indicación de uso de la caché se obtiene de la clave <B><TT>CapaControl.UsarCache</TT></B>
   *        de la arquitectura del microservicio y, en caso afirmativo, se recoge el nombre del Servicio de la
   *        caché de la clave <B><TT>CapaControl.ServicioCache</TT></B>, almacenado en el atributo <TT>nServCache</TT>.</P>
   *    </LI>
   *    <LI>Obtiene de los <I>Settings</I> el par&aacute;metro <B><TT>ParamDiarioT</TT></B>.</LI>
   *  </OL>
   *  <P>En caso de producirse algún error se generará la correspondiente excepción.</P>
   */
  public void inicializar(Context contexto) throws BbvaARQException {
    String dato = null;
    String nombreArquitectura = null;
    String usarCache = null;

    setContexto(contexto);

    // Bloque para obtener el ID de la transaccion y la arquitectura asociada
    try {
      dato = IDTX;
      // The transaction id must be read first, because the keys for the architecture and the
      // lifetime are built from it.
      setIdTx((String) getContexto().getValueAt(dato));

      // The key has the form "<idTx>.Arquitectura". For id TX01 it is "TX01.Arquitectura".
      dato = getIdTx() + "." + ARQUITECTURA;
      nombreArquitectura = (String) getContexto().getValueAt(dato);

      dato = nombreArquitectura;
    }

    // Se controla el posible fallo al obtener el nombreArquitectura:
    // DSEObjectNotFoundException
    catch (DSEObjectNotFoundException dseONFE) {
      // Se almacena en el trace.
      Trace.trace(getClass().getName(), 64, "Error al cargar el dato: '" +
              dato + "'. Transacción: '" + getIdTx() + "'. Error: " +
              dseONFE);

      //Se activa el grave error interno
      BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401000", "04", "01", dseONFE);
      // Missing id or architecture name is reported as 0201.
      aBbvaARQExc.setCodigo("0201");
      throw aBbvaARQExc;
    }

    try {
      // Se almacena, dentro de la arquitectura del microservicio, los datos relativos a la propia arquitectura
      setArquitectura((KeyedCollection) DataElement.readObject(dato));
    } catch (IOException aIOExc) {
      // ERROR!: Se manda un error al trace
      Trace.trace(getClass().getName(), 8, "Error al cargar el dato: " +
              dato + ", Transacción: " + getIdTx());
      BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401000",
              "04", "10", aIOExc);
      aBbvaARQExc.setCodigo("0201");
      throw aBbvaARQExc;
    }

    try {
      // Se obtiene el nombre de la Capa de Formateo contenida en la arquitectura y se crea la capa.
      dato = CAPA_FORMATEO;
      // The layer class is named in the architecture and created through its no-argument
      // constructor.
      setCapaFormateo((CapaFormateo) Class.forName((String) getArquitectura().getValueAt(dato)).newInstance());
    } catch (DSEObjectNotFoundException aDSEObjExc) {
      Trace.trace(getClass().getName(), 8, "Error al cargar/crear la Capa de " +
              "Formateo. Transacción: '" + getIdTx() + "'. Mensaje error: " +
              aDSEObjExc.getMessage());
      BbvaARQException aBbvaARQII = new BbvaARQException("ARQ0401600", "04", "01", aDSEObjExc);
      aBbvaARQII.setCodigo("0201");
      throw aBbvaARQII;
    } catch (Exception aExc) {
      Trace.trace(getClass().getName(), 8, "Error al cargar/crear la Capa de " +
              "Formateo. Transacción: '" + getIdTx() + "'. Mensaje error: " +
              aExc.getMessage());
      BbvaARQException aBbvaARQI = new BbvaARQException("ARQ1500650", "00", "00", aExc);
      aBbvaARQI.setCodigo("0201");
      throw aBbvaARQI;
    }
    try {
      // Se obtiene el nombre de la Capa de Comunicaciones contenida en la arquitectura y se crea la capa.
      dato = CAPA_COMUNICACIONES;
      // The layer class is named in the architecture and created through its no-argument
      // constructor.
      setCapaComunicaciones((CapaComunicaciones) Class.forName((String) getArquitectura().getValueAt(dato)).newInstance());
    } catch (DSEObjectNotFoundException aDSEObjExc) {
      Trace.trace(getClass().getName(), 8, "Error al cargar un dato al inicializar la " +
              "Capa de Comunicaciones. Transacción: '" + getIdTx() + "'. Mensaje error: " +
              aDSEObjExc.getMessage());
      BbvaARQException aBbvaARQII = new BbvaARQException("ARQ0401700", "04", "01", aDSEObjExc);
      aBbvaARQII.setCodigo("0201");
      throw aBbvaARQII;
    } catch (Exception aExcII) {
      Trace.trace(getClass().getName(), 8, "Error al cargar/crear la Capa de " +
              "Comunicaciones. Transacción: '" + getIdTx() + "'. Mensaje error: " +
              aExcII.getMessage());
      BbvaARQException aBbvaARQI = new BbvaARQException("ARQ1500655", "00", "00", aExcII);
      aBbvaARQI.setCodigo("0201");
      throw aBbvaARQI;
    }

    try {
      // Se obtienen los datos de la vida útil en periodos
      dato = VIDA_DATOS_OM;
      // Values are read as decimal seconds. The key has the form "<idTx>.VidaDatos" for the
      // transaction value.
      setVidaDatosOM(Long.parseLong((String) getContexto().getValueAt(dato)));

      dato = getIdTx() + "." + VIDA_DATOS_TX;
      setVidaDatosTx(Long.parseLong((String) getContexto().getValueAt(dato)));

      // Se obtiene de la arquitectura del microservicio declarado en el objeto modelo
      // el uso o no de la cache en dicho microservicio
      dato = "CapaControl.UsarCache";
      usarCache = (String) getArquitectura().getValueAt(dato);

      /*
       * Si no es "si", no se usa la cache
       */
      if (usarCache.toLowerCase().equals(SI_USAR_CACHE)) {
        setUsarCache(true);

        dato = "CapaControl.ServicioCache";
        setNServCache((String) getArquitectura().getValueAt(dato));
      } else {
        setUsarCache(false);
        // An empty service name is stored when the cache is off, and the service is not looked up
        // during initialisation.
        setNServCache("");
      }

    } catch (DSEObjectNotFoundException aDSEObjI) {
      // ERROR Al cargar un dato al inicializar la Capa de Control
      Trace.trace(getClass().getName(), 8, "Error al cargar los parámetros de la " +
              "caché al inicializar la Capa de Control. Transacción: '" +
              getIdTx() + "'. Elemento: '" + dato + "'. Mensaje error: " +
              aDSEObjI.getMessage());

      BbvaARQException aBbvaARQIV = new BbvaARQException("ARQ0401800", "04", "01", aDSEObjI);
      aBbvaARQIV.setCodigo("0201");
      throw aBbvaARQIV;
    }
    try {
  	  // A missing or unreadable ParamDiarioT leaves null, which makes the Diario always use the
  	  // default record.
  	  setParamDiarioT((String) Settings.getSettings().getValueAt(PARAM_DIARIO_T));
    } catch(Throwable t){
      setParamDiarioT(null);
    }
  }

  /**
   *  Indica si se debe utilizar la caché en las transacciones incluidas en el microservicio.
   *  @return <B><TT>true</TT></B> si se debe utilizar la caché en las transacciones incluidas en el microservicio, <B><TT>false</TT></B> en caso contrario.
   */
  protected boolean isUsarCache() {
    return usarCache;
  }

  /**
   * Pre ejecuci&oacute;n de la transacci&oacute;n.
   */
  protected void preExecute() throws BbvaARQException {
  }

  /**
   *  Almacena el objeto de la clase {@link KeyedCollection} que almacena la arquitectura tecnológica del
   *  microservicio en el atributo <TT>arquitectura</TT>.
   */
  protected void setArquitectura(KeyedCollection newArquitectura) {
    arquitectura = newArquitectura;
  }

  /**
   * Guarda la referencia a la objeto de la clase {@link CapaComunicaciones} que se va a usar en el microservicio.
   * @param newCapaComunicaciones La referencia a la objeto de la clase {@link CapaComunicaciones} que se va a usar en el microservicio.
   */
  protected void setCapaComunicaciones(CapaComunicaciones newCapaComunicaciones) {
    capaComunicaciones = newCapaComunicaciones;
  }

  /**
   * Guarda la referencia a la objeto de la clase {@link CapaFormateo} que se va a usar en el microservicio.
   * @param newCapaFormateo La referencia a la objeto de la clase {@link CapaFormateo} que se va a usar en el microservicio.
   */
  protected void setCapaFormateo(CapaFormateo newCapaFormateo) {
    capaFormateo = newCapaFormateo;
  }

  protected void setContexto(Context newContexto) {
    contexto = newContexto;
  }

  /**
   *  Almacena el valor del identificador de la transacción, <I>id</I>, en el atributo <TT>idTx</TT>.
   *  @param newIdTx Identificador de la transacción.
   */
  protected void setIdTx(String newIdTx) {
    idTx = newIdTx;
  }

  protected void setNServCache(String newNServCache) {
    nServCache = newNServCache;
  }

  protected void setServicioCache(ServicioCache newServicioCache) {
    servicioCache = newServicioCache;
  }

  protected final void setTipoLog (String newTipoLog) {
		tipoLog = newTipoLog;
	  }

  /**
   *  Almacena el valor del indicador de uso de la caché en la transacción.
   *  @param newUsarCache Valor del indicador de uso de la caché en la transacción.
   */
  protected void setUsarCache(boolean newUsarCache) {
    usarCache = newUsarCache;
  }

  /**
   * Guarda el valor del periodo de la vida &uacute;til general establecida para los datos enviados por la
   * Capa de Control a la Capa de Comunicaciones y recibidos por ésta, es decir, vida &uacute;til de los datos
   * intercambiados en la función <B><TT>comunicar()</TT></B> de la Capa de Comunicaciones.
   * @param newVidaDatosOM Periodo de vida &uacute;til general de los datos intercambiados
   * entre la capa de control y la capa de comunicaciones para cualquier transacción.
   */
  protected void setVidaDatosOM(long newVidaDatosOM) {
    vidaDatosOM = newVidaDatosOM;
  }

  /**
   * Guarda el valor del periodo de la vida &uacute;til de los datos enviados por la Capa de
   * Control a la Capa de Comunicaciones y recibidos por ésta, en el &aacute;mbito de esta transacci&oacute;n.
   * @param newVidaDatosTx Periodo de vida &uacute;til de los datos intercambiados
   *                          entre la capa de control y la capa de comunicaciones en esta transacci&oacute;n.
   */
  protected void setVidaDatosTx(long newVidaDatosTx) {
    vidaDatosTx = newVidaDatosTx;
  }

  /**
   * Procedimiento para tratar las excepciones lanzadas por los microservicios subyacentes generadas en modo recuperable o por los negocios.
   * @param aException Error lanzado en la operaci&oacute;n.
   * @return El valor <TT>false</TT> para que lance las excepciones tal y como se pueden leer en el microservicio subyacente, y el valor <TT>true</TT> para obviarlas y no lanzarlas.
   */
  protected boolean tratarExcepcion(BbvaARQException aException)
      throws BbvaARQException {
    // Default returns false, so execute rethrows unhandled codes as 0201.
    return false;
  }



public String getParamDiarioT() {
	return paramDiarioT;
}



public void setParamDiarioT(String paramDiarioT) {
	this.paramDiarioT = paramDiarioT;
}
}
