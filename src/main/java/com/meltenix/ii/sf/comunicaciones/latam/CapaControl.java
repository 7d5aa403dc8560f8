package com.meltenix.ii.sf.comunicaciones.latam;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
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
 * Clase base de la que deben heredar las clases que implementen una arquitectura
 * completa (formateo(-negocio) + comunicaciones).
 * En esta clase se implementará el flujo general de las transacciones.
 */
public class CapaControl {

    // Valores constantes de identificadores
    // Generales
    public static final String IDTX = "IdTx";
    public static final String IDTX_ANULACION = IDTX + "Anulacion";
    public static final String ARQUITECTURA = "Arquitectura";

    // Relativos a la Arquitectura
    public static final String CAPA_CONTROL = "CapaControl.Nombre";
    public static final String CAPA_FORMATEO = "CapaFormateo.Nombre";
    public static final String CAPA_COMUNICACIONES = "CapaComunicaciones.Nombre";
    public static final String TIPOS_SALIDA = "TiposSalida";

    // Parámetros de importancia en la caché
    public static final String VIDA_DATOS_TX = "VidaDatos";
    public static final String VIDA_DATOS_OM = "OMComun" + "." + VIDA_DATOS_TX;
    public static final String USAR_CACHE = "UsarCache";
    public static final String SI_USAR_CACHE = "si";
    public static final String SERVICIO_CACHE = "ServicioCache";

    // Información necesaria para el Borrado diario
    public static final String SUFIJO_FMT_BORRADO = "Borrador";
    public static final String KCOLL_BORRADO = "borrador";
    public static final String DATO_BORRADO = "mensaje";

    private Context contexto = null;
    private String idTx = null;
    private KeyedCollection arquitectura = null;
    private CapaFormateo capaFormateo = null;
    private CapaComunicaciones capaComunicaciones;
    private boolean usarCache = false;
    private long vidaDatosOM = Long.MAX_VALUE;
    private long vidaDatosTx = 0;
    private String nServCache = null;
    private ServicioCache servicioCache = null;
    private String tipoLog;
    private String paramDiarioT = null;

    public static final String PARAM_DIARIO_T = "ParamDiarioT";

    /**
     * Método que se invoca tras desformatear la respuesta de una transacción con anulación.
     * Si hubiera algún problema, se lanzará una excepción con los códigos necesarios
     * para que la capa de control pueda tomar decisiones.
     */
    protected void eliminarAnulacion()
            throws BbvaARQException {
        // Implementación por defecto vacía
    }

    /**
     * Método que envía el mensaje de anulación formateado, recibiendo código de
     * error y tomando las decisiones necesarias.
     * 
     * @param mensajeAnulacion El mensaje de anulación ya formateado.
     */
    protected void enviarAnulacion(String mensajeAnulacion)
            throws BbvaARQException {

        // The default implementation rejects annulment with code 0221, which execute maps to 0201.
        Trace.trace(
                this.getClass().getName(),
                8,
                this.getIdTx(),
                this.getClass().getName() +
                "(enviarAnulacion):: Error al enviar la anulación: "
                + this.getIdTx() + ". Error: "
                + "Esta capa de control no soporta anulaciones.");
        BbvaARQException aBbvaARQExc =
                new BbvaARQException("ARQ1500700", "00", "00");
        aBbvaARQExc.setCodigo("0221");

        throw aBbvaARQExc;
    }

    /**
     * Permite escribir información en el Diario.
     * 
     * @param contexto El contexto de la transacción.
     * @param mensaje El mensaje que se desea registrar, pudiendo estar ya procesado, o no.
     */
    protected void escribirDiario(Context contexto, String mensaje) {
        // Si el tipo de Diario no lo contempla, salimos
        if (!Diario.isNivelTransaccion()) {
            return;
        }

        String nombreDiarioT = "DiarioDataTransaccion";

        // ParamDiarioT is a "|"-separated list of transaction ids. A match switches to the
        // parameterised journal structure, for example "TX1|TX2" with idTx "TX2".
        if (this.getParamDiarioT() != null) {
            StringTokenizer st;
            boolean encontrado = false;
            st = new StringTokenizer(this.getParamDiarioT(), "|");
            while (st.hasMoreTokens() && !encontrado) {
                String s = st.nextToken();
                if (s.equals(this.getIdTx())) {
                    nombreDiarioT = "DiarioDataTransaccionParam";
                    encontrado = true;
                }
            }
        }

        try {
            /*
             * Tratamos el mensaje (si se pudiera).
             */
            try {
                String aName = null;
                FormatElement aFormat = null;
                DataField aData = null;
                KeyedCollection aKColl = null;

                // "0" selects the send format and any other value selects the receive format. The
                // actual format name is read from the context and suffixed with "Borrador".
                if (this.getTipoLog().equals("0")) {
                    aName = "FormatoDatosEnvio";
                } else {
                    aName = "FormatoDatosRecepcion";
                }

                // A missing scrubbing format surfaces as an IOException from the externalizer and
                // is ignored, so the raw message is journaled. Any other failure is only traced,
                // and the message also stays unformatted.
                aFormat =
                        (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(
                                (String) this.getContexto().getValueAt(
                                        this.getIdTx() + "." + aName) + "Borrador");

                // Construyo la KColl con el mensaje
                aKColl = new KeyedCollection();
                aKColl.setName(KCOLL_BORRADO);
                aData = new DataField();
                aData.setName(DATO_BORRADO);
                aData.setValue(mensaje);
                aKColl.addElement(aData);
                mensaje = aFormat.format(aKColl);
            } catch (IOException aIOExc) {
            // sin formato de borrado, se graba el mensaje tal cual
            } catch (Throwable aExc) {
                Trace
                        .trace(this.getClass().getName(), 4, "",
                                this.getClass().getName()
                                        + "(escribirDiario):: Al aplicar formato de borrado: "
                                        + aExc);
            }

            // Estructura de datos para grabar en diario T
            KeyedCollection datos =
                    (KeyedCollection) DataElement.getExternalizer().readObject(nombreDiarioT);
            datos.setValueAt("tipo_log", this.getTipoLog());
            datos.setValueAt("info_capa", "T");
            datos.setValueAt("timestamp", FechaHora.fechahoraactual());
            datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject(
                    "GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
            // The emulation suffix is appended to the session id, for example "S1#true#USER" or
            // "S1#false# ".
            datos.setValueAt("id_sesion", contexto.getValueAt("id_sesion") + getDatosEmulacion(contexto));
            datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
            datos.setValueAt("canal", contexto.getValueAt("s_canal"));
            datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
            datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
            datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
            datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
            datos.setValueAt("id_transaccion", contexto.getValueAt("*." + IDTX));
            datos.setValueAt("mensaje", mensaje);

            // Cookie de sesión para Nabad
            Object cookieSessionNabad = null;
            // The cookie may not exist in the context, and its absence must not prevent the
            // journal write.
            try {
                cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
            } catch (Exception dseONFE) {
                // No hacemos nada
            }
            try {
                // Añadimos la cookie de sesión, con valor "" si es nula
                datos.setValueAt("cookie_sesion_nabad", cookieSessionNabad != null ? cookieSessionNabad : "");
            } catch (Exception dseONFE) {
                // No hacemos nada
            }

            // Ya podemos escribir
            Diario.write(datos);
        } catch (Exception aExc) {
            Trace.trace(this.getClass().getName(), 8, "",
                    this.getClass().getName() +
                    "(escribirDiario):: Error al escribir en Diario (T): " + aExc.toString());
        }
    }

    /**
     * Método a sobrecargar en caso de que se desee realizar alguna operación
     * previa.
     * Básicamente se realiza algo antes del formateo.
     * 
     * @throws BbvaARQException En caso de que la operación previa llegue a los criterios de error.
     */
    protected void preExecute()
            throws BbvaARQException {
        // Implementación por defecto vacía
    }

    /**
     * Método que dispara la ejecución de una transacción.
     * 
     * @throws BbvaARQException En caso de que algún punto de la ejecución llegue a los criterios de error.
     */
    public void execute()
            throws BbvaARQException {
        String mensajeEnvio = null;
        String mensajeRespuesta = null;
        String mensajeAnulacion = null;
        long vidaMaximaDatos = 0;
        boolean tieneAnulacion = false;
        boolean tieneRespuesta = true;

        try {
            //pre-execute
            preExecute();

            // Formateo de la transacción
            this.getCapaFormateo().inicializar(this.getContexto());
            this.getCapaComunicaciones().inicializar(this.getContexto());

            // Both layers must be initialised with the context before formatting.
            mensajeEnvio = this.getCapaFormateo().formatear();

            // Borrado diario del mensaje de Envío (T)
            this.setTipoLog("0");
            // The send message is journaled as tipoLog "0" before the mode is read, so it is
            // logged even if the later steps fail.
            this.escribirDiario(this.getContexto(), mensajeEnvio);

            // La transacción puede no tener salida (Asíncrona)
            tieneRespuesta = !this.getCapaComunicaciones().getModoOperacion().equals("Asincrono");

            // La transacción puede tener anulación (TX-Síncrona)
            tieneAnulacion = this.getCapaComunicaciones().getModoOperacion().equals("TransaccionalSincrono");

            if (tieneAnulacion) {
                // The annulment is prepared before communicating. The default implementation
                // always throws code 0221, so subclasses using that mode must override it.
                mensajeAnulacion = this.prepararAnulacion(mensajeEnvio);
            }

            // Obtención de los posibles datos de la caché
            try {
                if (this.isUsarCache() && tieneRespuesta) {
                    // Obtenemos el mínimo de los dos valores que será el
                    // máximo tiempo de vida que tendrán los datos
                    vidaMaximaDatos = Math.min(this.getVidaDatosOM(), this.getVidaDatosTx()) * 1000L;

                    // A lifetime of zero or less means cached data is never read, so the
                    // transaction always goes to communications.
                    if (vidaMaximaDatos > 0) {
                        mensajeRespuesta = this.getServicioCache().recuperar(this.getClaveCache(), vidaMaximaDatos);
                    }
                }
            } catch (Exception dseONFE) {
                Trace.trace(this.getClass().getName(), 8,
                        this.getClass().getName()
                                + "(execute):: Error al recuperar datos de la caché: "
                                + dseONFE.toString());
            }

            // A null answer means either a cache miss or that the cache was not consulted, and
            // only then is the host called and the cache refilled. A hit therefore skips both
            // communication and insertion.
            if (mensajeRespuesta == null) {
                // Comunicaciones
                try {
                    mensajeRespuesta = this.getCapaComunicaciones().comunicar(mensajeEnvio);
                } catch (BbvaARQException aBbvaARQExc) {
                    // Without annulment the failure goes straight to the outer code-mapping catch.
                    // With annulment, enviarAnulacion is expected to throw its own code, which
                    // that same catch then handles.
                    if (!tieneAnulacion) {
                        throw aBbvaARQExc;
                    } else {
                        this.enviarAnulacion(mensajeAnulacion);
                    }
                }

                // Guardado de los datos en la caché (si fuera necesario)
                try {
                    // Only the transaction lifetime is used for storing, not the minimum with the
                    // OM lifetime. Asynchronous transactions never store because their response is
                    // not meaningful.
                    if (this.isUsarCache() && this.getVidaDatosTx() > 0 && tieneRespuesta) {
                        this.getServicioCache().insertar(this.getClaveCache(), mensajeRespuesta, this.getVidaDatosTx() * 1000L);
                    }
                } catch (Exception dseONFE) {
                    Trace.trace(this.getClass().getName(), 8,
                            this.getClass().getName()
                                    + "(execute):: Error al guardar datos en la caché: "
                                    + dseONFE.toString());
                }
            }

            // Borrado diario del mensaje de Recepción (T)
            this.setTipoLog("1");
            // The reception log is written even for asynchronous transactions, where
            // mensajeRespuesta may be whatever comunicar returned or null.
            this.escribirDiario(this.getContexto(), mensajeRespuesta);

            // Desformateo de la transacción
            if (tieneRespuesta) {
                this.getCapaFormateo().desformatear(mensajeRespuesta);
            }

            if (tieneAnulacion) {
                // After a successful response, the pending annulment is discarded through the
                // subclass hook.
                this.eliminarAnulacion();
                Trace.trace(this.getClass().getName(), 32,
                        this.getClass().getName() +
                        "(execute):: No se guardo registro de la transacción TX-Sincrona");
            }

        // Para la def actual de errores codigo=0201->0208
        } catch (BbvaARQException aBbvaARQExc) {
            String codigo = aBbvaARQExc.getCodigo();

            // The code 0221 is what the default prepararAnulacion and enviarAnulacion set, so an
            // unsupported annulment surfaces as an internal error, 0201.
            if (codigo.equals("0211") || codigo.equals("0221") || codigo.equals("0224")) {
                aBbvaARQExc.setCodigo("0201"); // de error interno
                throw aBbvaARQExc;
            } else if (codigo.equals("0212") || codigo.equals("0222")) {
                aBbvaARQExc.setCodigo("0202"); // de error de comunicación
                throw aBbvaARQExc;
            } else if (codigo.equals("0213") || codigo.equals("0223")) {
                // An unknown outcome may have been applied on the host, so a
                // transactional-synchronous operation is annulled before reporting 0203. If the
                // annulment itself throws, that exception replaces this one.
                if (tieneAnulacion) {
                    this.enviarAnulacion(mensajeAnulacion);
                }
                aBbvaARQExc.setCodigo("0203"); // de error desconocido
                throw aBbvaARQExc;
            } else if (codigo.equals("0204")) {
                // síncrono pero sin salida

                if (this.getCapaComunicaciones().getModoOperacion().equals(
                        "Sincrono")) {
                    aBbvaARQExc.setCodigo("0206"); // de salida vacía
                    throw aBbvaARQExc;
                }
                if (tieneAnulacion) {
                    this.enviarAnulacion(mensajeAnulacion);
                }
                // transaccional-sincrona ya tiene su código
                throw aBbvaARQExc;
            } else if (codigo.equals("0205")) {
                // recepción de error de arquitectura
                try {
                    // Borrado diario del mensaje de Recepción (T)
                    this.setTipoLog("1");
                    this.escribirDiario(
                            this.getContexto(),
                            this.getContexto().getValueAt("OMComun.CodigoError")
                                    + "-"
                                    + this.getContexto().getValueAt(
                                            "OMComun.DescripcionError"));

                    if (tieneAnulacion) {
                        // en Transaccional-Sincrono hay que anular
                        try {
                            this.enviarAnulacion(mensajeAnulacion);
                        } catch (BbvaARQException abbvaARQExc) {
                            // An annulment failure, 0208, with a host error code present is
                            // written to the journal as "code-description". The annulment's
                            // exception is thrown instead of the original one.
                            if (abbvaARQExc.getCodigo().equals("0208") &&
                                    (this.getContexto().getValueAt(
                                            "OMComun.AnulacionAutomatica.CodigoErrorTx") != null)) {
                                // Borrado diario del mensaje de Recepción (T)
                                this.setTipoLog("1");
                                this.escribirDiario(this.getContexto(),
                                        this.getContexto().getValueAt(
                                                "OMComun.AnulacionAutomatica.CodigoErrorTx") + "-" +
                                                this.getContexto().getValueAt(
                                                        "OMComun.AnulacionAutomatica.DescripcionErrorTx"));
                            }
                            // Mantengo el C-E de la Tx-Sinc
                            throw abbvaARQExc;
                        }
                    }
                    // El mensaje mantiene su código original
                    throw aBbvaARQExc;
                } catch (DSEObjectNotFoundException dseONFE) {
                    Trace
                            .trace(
                                    this.getClass().getName(),
                                    8,
                                    this.getClass().getName() +
                                    "(execute) :: Error al obtener el código o la descripción de error de la " +
                                    "transacción. Transaccion: " + this.getIdTx() + ". Error: "
                                    + dseONFE.toString());

                    BbvaARQException aBbvaARQIIExc1 =
                            new BbvaARQException("ARQ0402000", "04", "01", dseONFE);
                    aBbvaARQIIExc1.setCodigo("0201");

                    throw aBbvaARQIIExc1;
                }
            } else if (codigo.equals("0206")) {
                throw aBbvaARQExc;
            } else if (codigo.compareTo("0207") >= 0 && codigo.compareTo("0208") <= 0) {
                // Se produce una anulación, con éxito o no
                String mensaje = null;

                if (codigo.equals("0207")) {
                    mensaje = "Operación anulada. ";
                } else {
                    try {
                    	 // If no host error code is present, mensaje stays null and a null message
                    	 // is journaled.
                    	 if(this.getContexto().getValueAt(
                             "OMComun.AnulacionAutomatica.CodigoErrorTx") != null) {
                       // Borrado diario del mensaje de Recepción (T)
                            this.setTipoLog("1");
                            mensaje = this.getContexto().getValueAt(
                                           "OMComun.AnulacionAutomatica.CodigoErrorTx") +
                                       "-" +
                                       this.getContexto().getValueAt(
                                           "OMComun.AnulacionAutomatica.DescripcionErrorTx");
                    	 }
                    } catch (DSEObjectNotFoundException dseONFE1) {
                        Trace
                                .trace(
                                        this.getClass().getName(),
                                        8,
                                        this.getClass().getName() +
                                        "(execute) :: Error al obtener el código o la descripción de error de la " +
                                        "transacción, Transaccion: " + this.getIdTx() + ", Error: "
                                        + dseONFE1.toString());
                        BbvaARQException aBbvaARQIIIExc =
                                new BbvaARQException("ARQ0402000", "04", "01", dseONFE1);
                        aBbvaARQIIIExc.setCodigo("0201");

                        throw aBbvaARQIIIExc;
                    }
                }

                // Borrado diario del mensaje de Anulación (T)
                this.setTipoLog("1");
                this.escribirDiario(this.getContexto(), mensaje);
                // propagación de la excepción original
                throw aBbvaARQExc;
            } else if (!tratarExcepcion(aBbvaARQExc)) {
                //otra cosa
                Trace
                        .trace(
                                this.getClass().getName(),
                                8,
                                this.getClass().getName()
                                        + "(execute) :: Error al haberse capturado una excepcion no esperada. Código: "
                                +
                                        aBbvaARQExc.getCodigo() + ". Transaccion: " + this.getIdTx());
                // Here the check is whether a message exists, not the tieneAnulacion flag. This
                // only matters if prepararAnulacion returned a non-null message.
                if (mensajeAnulacion != null) {
                    this.enviarAnulacion(mensajeAnulacion);
                }
                throw aBbvaARQExc;
            }
        }
    }

    /**
     * Método que gestiona las opciones según el tipo de error recibido.
     * 
     * @param aBbvaARQExc El error recibido.
     * @return El booleano que indica si ya se ha gestionado el error o no.
     * @throws BbvaARQException Si se trata de un C-E que se deba lanzar por alguna
     * razón.
     */
    protected boolean tratarExcepcion(BbvaARQException aBbvaARQExc)
            throws BbvaARQException {
        // Versión por defecto, no puede tratar más
        return false;
    }

    /**
     * Devuelve la colección que encapsula los valores derivados de la configuración de la transacción.
     * 
     * @return La colección que encapsula la configuración de la arquitectura.
     */
    protected KeyedCollection getArquitectura() {
        return arquitectura;
    }

    /**
     * Obtiene la referencia a la capa de comunicaciones.
     * 
     * @return La referencia a la capa de comunicaciones.
     */
    protected CapaComunicaciones getCapaComunicaciones() {
        return capaComunicaciones;
    }

    /**
     * Obtiene la referencia a la capa de formateo.
     * 
     * @return La referencia a la capa de formateo.
     */
    protected CapaFormateo getCapaFormateo() {
        return capaFormateo;
    }

    /**
     * Obtiene la clave de recuperación de datos de la caché.
     * 
     * @return La clave de recuperación de datos de la caché.
     */
    protected String getClaveCache() {
        // The key is the transaction id concatenated with the formatted send data, so the same
        // request with the same data hits the same entry.
        return this.getIdTx() + getCapaFormateo().getDatosEnvio();
    }

    /**
     * Obtiene el contexto usado en esta interfaz.
     * 
     * @return El contexto usado en esta interfaz.
     */
    public Context getContexto() {
        return contexto;
    }

    /**
     * Método que devuelve una cadena de datos indicativos del emulador de este puesto
     * Devuelve "#false# " si esta sesión no está siendo emulada
     * Devuelve "#true#[usuario]" si está emulada
     * 
     * @param contexto El contexto de la sesión.
     * @return cadena para añadir al id de la sesión
     */
    protected String getDatosEmulacion(Context contexto) {

        String sesionEmulada = "false";
        String usuarioEmulador = " ";

        try {
            // If "emulada" is missing, the exception leaves the defaults "false" and " ". Any
            // value other than "true" is normalised to "false".
            sesionEmulada = (String) contexto.getValueAt("emulada");
            if ("true".equals(sesionEmulada)) {
                // If "usu_emulador" is missing, sesionEmulada is already "true" while the user
                // stays " ".
                usuarioEmulador = (String) contexto.getValueAt("usu_emulador");
            } else sesionEmulada = "false";
        } catch (Throwable e) {
            // No está emulado y no hacemos nada.
        }

        StringBuffer usuarioEmulado = new StringBuffer();

        usuarioEmulado.append("#");
        usuarioEmulado.append(sesionEmulada);
        usuarioEmulado.append("#");
        usuarioEmulado.append(usuarioEmulador);

        return usuarioEmulado.toString();

    }

    /**
     * Obtiene el identificador actual de la transacción.
     * 
     * @return El identificador actual de la transacción.
     */
    protected String getIdTx() {
        return idTx;
    }

    /**
     * Obtiene el nombre del servicio de caché definido en la arquitectura.
     * 
     * @return El nombre del servicio de caché definido en la arquitectura.
     */
    protected String getNServCache() {
        return nServCache;
    }

    /**
     * Obtiene el servicio cargado.
     * 
     * @return El servicio cargado.
     * @throws DSEObjectNotFoundException En caso de que no se encuentre el servicio.
     */
    protected ServicioCache getServicioCache()
            throws DSEObjectNotFoundException {

        // The service is looked up lazily once and then reused. It is only reached when the cache
        // is enabled, because otherwise the service name is "".
        if (servicioCache == null) {
            servicioCache = (ServicioCache) this.getContexto().getService(this.getNServCache());
        }

        return servicioCache;
    }

    /**
     * Obtiene si se está registrando en el diario el mensaje de envío de la
     * transacción o el mensaje de recepción.
     * 
     * @return "0" si es envío y "1" si es recepción.
     */
    public String getTipoLog() {
        return tipoLog;
    }

    /**
     * Devuelve el tiempo de vida útil de los datos del Outmapping Común.
     * 
     * @return El tiempo de vida útil de los datos del Outmapping Común.
     */
    protected long getVidaDatosOM() {
        return vidaDatosOM;
    }

    /**
     * Devuelve el tiempo de vida útil de los datos de la transacción.
     * 
     * @return El tiempo de vida útil de los datos de la transacción.
     */
    protected long getVidaDatosTx() {
        return vidaDatosTx;
    }

    /**
     * Método que inicializa la transacción, desde el propio identificador, obteniendo los datos
     * relativos a la transacción en cuestión (a través de la puesta a disposición del contexto), las
     * capas de la arquitectura (a través de su clase), etcétera.
     * 
     * @param contexto El contexto de la sesión.
     * @throws BbvaARQException Para el caso en que algún fallo devuelva alguno de los errores contemplados.
     */
    public void inicializar(Context contexto)
            throws BbvaARQException {
        String elemento = null;
        String nombreArquitectura = null;
        String cache = null;

        // Se recoge el contexto
        setContexto(contexto);

        // Se obtiene el IdTx
        // En este momento debería estar cargado en el Contexto
        try {
            // Recuperación del elemento
            elemento = IDTX;
            // IdTx must already be in the context. Its absence is reported as internal error 0201
            // naming the missing element.
            setIdTx((String) this.getContexto().getValueAt(elemento));

            // Recuperación de la Arquitectura
            elemento = this.getIdTx() + "." + ARQUITECTURA;
            nombreArquitectura = (String) this.getContexto().getValueAt(elemento);
            // From here on, elemento holds the architecture name, which is reused as the
            // externalizer key.
            elemento = nombreArquitectura;

        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(this.getClass().getName(), 64,
                    "Error al cargar el dato: '" + elemento + "'. Transacción: '" + this.getIdTx() +
                            "'. Error: " + dseONFE);
            BbvaARQException aBbvaARQExc =
                    new BbvaARQException("ARQ0401000", "04", "01", dseONFE);
            aBbvaARQExc.setCodigo("0201");

            throw aBbvaARQExc;
        }

        // Se carga la arquitectura
        try {
            setArquitectura((KeyedCollection) DataElement.readObject(elemento));
        } catch (IOException aIOExc) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar el dato: " + elemento + ", Transacción: " + this.getIdTx());
            BbvaARQException aBbvaARQIExc =
                    new BbvaARQException("ARQ0401000", "04", "10", aIOExc);
            aBbvaARQIExc.setCodigo("0201");
            throw aBbvaARQIExc;
        }

        // Se instancia la capa de formateo
        try {
            elemento = CAPA_FORMATEO;
            // Both layers are created by reflection from class names in the architecture and need
            // a public no-argument constructor. A missing name maps to ARQ04016/ARQ04017, and any
            // other failure maps to the ARQ15006xx codes, all with code 0201.
            this.setCapaFormateo((CapaFormateo) Class.forName(
                    (String) this.getArquitectura().getValueAt(elemento)).newInstance());
        } catch (DSEObjectNotFoundException aDSEObjExc) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar/crear la Capa de Formateo. Transacción: '" + this.getIdTx() +
                            "'. Mensaje error: " + aDSEObjExc.getMessage());
            BbvaARQException aBbvaARQIIExc =
                    new BbvaARQException("ARQ0401600", "04", "01", aDSEObjExc);
            aBbvaARQIIExc.setCodigo("0201");
            throw aBbvaARQIIExc;
        } catch (Exception aExc) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar/crear la Capa de Formateo. Transacción: '" + this.getIdTx() +
                            "'. Mensaje error: " + aExc.getMessage());
            BbvaARQException aBbvaARQIExc =
                    new BbvaARQException("ARQ1500650", "00", "00", aExc);
            aBbvaARQIExc.setCodigo("0201");
            throw aBbvaARQIExc;
        }

        // Se instancia la capa de comunicaciones
        try {
            elemento = CAPA_COMUNICACIONES;
            this.setCapaComunicaciones((CapaComunicaciones) Class.forName(
                    (String) this.getArquitectura().getValueAt(elemento)).newInstance());
        } catch (DSEObjectNotFoundException aDSEObjExc) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar un dato al inicializar la Capa de Comunicaciones. Transacción: '" +
                            this.getIdTx() + "'. Mensaje error: " + aDSEObjExc.getMessage());
            BbvaARQException aBbvaARQIIExc =
                    new BbvaARQException("ARQ0401700", "04", "01", aDSEObjExc);
            aBbvaARQIIExc.setCodigo("0201");
            throw aBbvaARQIIExc;
        } catch (Exception aExcII) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar/crear la Capa de Comunicaciones. Transacción: '" + this.getIdTx() +
                            "'. Mensaje error: " + aExcII.getMessage());
            BbvaARQException aBbvaARQIExc =
                    new BbvaARQException("ARQ1500655", "00", "00", aExcII);
            aBbvaARQIExc.setCodigo("0201");
            throw aBbvaARQIExc;
        }

        // Se obtienen los parámetros relacionados con la caché
        try {
            elemento = VIDA_DATOS_OM;
            // The lifetimes are strings in the context. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            this.setVidaDatosOM(Long.parseLong((String) this.getContexto().getValueAt(elemento)));

            elemento = this.getIdTx() + "." + VIDA_DATOS_TX;
            this.setVidaDatosTx(Long.parseLong((String) this.getContexto().getValueAt(elemento)));

            elemento = "CapaControl." + USAR_CACHE;
            cache = (String) getArquitectura().getValueAt(elemento);

            // The comparison ignores case, so "SI" and "Si" also enable the cache. With any other
            // value the cache name is cleared to "".
            if (cache.toLowerCase().equals(SI_USAR_CACHE)) {
                // Se va a usar la caché, o sea que nos harán falta más
                // parámetros y los cargamos
                this.setUsarCache(true);

                elemento = "CapaControl." + SERVICIO_CACHE;
                this.setNServCache((String) getArquitectura().getValueAt(elemento));
            } else {
                this.setUsarCache(false);
                this.setNServCache("");
            }
        } catch (DSEObjectNotFoundException aDSEObjI) {
            Trace.trace(this.getClass().getName(), 8,
                    "Error al cargar los parámetros de la caché al inicializar la Capa de Control. Transacción: '" +
                            this.getIdTx() + "'. Elemento: '" + elemento + "'. Mensaje error: " +
                            aDSEObjI.getMessage());
            BbvaARQException aBbvaARQIVExc =
                    new BbvaARQException("ARQ0401800", "04", "01", aDSEObjI);
            aBbvaARQIVExc.setCodigo("0201");
            throw aBbvaARQIVExc;
        }

        // Inicializamos los parámetros que afectan al log
        try {
            // ParamDiarioT is optional, and any failure reading it leaves null, which means every
            // transaction uses the default journal structure.
            setParamDiarioT((String) Settings.getSettings().getValueAt(PARAM_DIARIO_T));
        } catch (Throwable thr) {
            setParamDiarioT(null);
        }

    }

    /**
     * Devuelve el parámetro que determina si esta transacción debe usar la caché.
     * 
     * @return true o false.
     */
    protected boolean isUsarCache() {
        return usarCache;
    }

    /**
     * Prepara el mensaje de anulación a partir del mensaje de envío.
     * 
     * @param mensaje El mensaje de envío formateado.
     * @return El mensaje de anulación.
     * @throws BbvaARQException Esta capa de control no soporta anulaciones.
     */
    protected String prepararAnulacion(String mensaje)
            throws BbvaARQException {

        // This default always throws. Only subclasses that support "TransaccionalSincrono" should
        // override it.
        Trace.trace(
                this.getClass().getName(),
                8,
                this.getIdTx(),
                this.getClass().getName() +
                "(prepararAnulacion):: Error al preparar la anulación: "
                + this.getIdTx() + ", error: "
                + "Esta capa de control no soporta anulaciones");

        BbvaARQException aBbvaARQExc =
                new BbvaARQException("ARQ1500660", "00", "00");
        aBbvaARQExc.setCodigo("0221");

        throw aBbvaARQExc;
    }

    /**
     * Actualiza la colección usada para los datos de configuración de la transacción.
     * 
     * @param newArquitectura La colección con la configuración de la transacción.
     */
    protected void setArquitectura(KeyedCollection newArquitectura) {
        arquitectura = newArquitectura;
    }

    /**
     * Actualiza la referencia a la capa de comunicaciones.
     * 
     * @param newCapaComunicaciones La actual capa de comunicaciones.
     */
    protected void setCapaComunicaciones(CapaComunicaciones newCapaComunicaciones) {
        capaComunicaciones = newCapaComunicaciones;
    }

    /**
     * Actualiza la referencia a la capa de formateo.
     * 
     * @param newCapaFormateo La actual capa de formateo.
     */
    protected void setCapaFormateo(CapaFormateo newCapaFormateo) {
        capaFormateo = newCapaFormateo;
    }

    /**
     * Actualiza la referencia al contexto actual.
     * 
     * @param newContexto El contexto actual.
     */
    protected void setContexto(Context newContexto) {
        contexto = newContexto;
    }

    /**
     * Actualiza el identificador de la transacción actual.
     * 
     * @param newIdTx El identificador de la transacción.
     */
    protected void setIdTx(String newIdTx) {
        idTx = newIdTx;
    }

    /**
     * Actualiza el nombre del servicio de caché definido en la arquitectura.
     * 
     * @param newNServCache El nombre del servicio de caché.
     */
    protected void setNServCache(String newNServCache) {
        nServCache = newNServCache;
    }

    /**
     * Actualiza el servicio de caché cargado.
     * 
     * @param newServicioCache El servicio de caché cargado.
     */
    protected void setServicioCache(ServicioCache newServicioCache) {
        servicioCache = newServicioCache;
    }

    /**
     * Sirve para indicar si se está registrando en el diario el mensaje de envío
     * de la transacción o el mensaje de recepción.
     * 
     * @param newTipoLog Puede ser "0" si es envío o "1" si es recepción.
     */
    protected final void setTipoLog(String newTipoLog) {
        tipoLog = newTipoLog;
    }

    /**
     * Actualiza el booleano que indica si la transacción requiere o no el uso de la caché.
     * 
     * @param newUsarCache Dato booleano indicando si la transacción debe usar la caché o no.
     */
    protected void setUsarCache(boolean newUsarCache) {
        usarCache = newUsarCache;
    }

    /**
     * Actualiza el dato con la vida útil (en segundos) de los datos recibidos en
     * este outmapping común. Como dato se representa un valor largo.
     * 
     * @param newVidaDatosOM La nueva vida útil para los datos del OM.
     */
    protected void setVidaDatosOM(long newVidaDatosOM) {
        vidaDatosOM = newVidaDatosOM;
    }

    /**
     * Actualiza el dato con la vida útil (en segundos) de los datos de la
     * transacción. Como dato se representa un valor largo.
     * 
     * @param newVidaDatosTx La nueva vida útil para los datos de la transacción.
     */
    protected void setVidaDatosTx(long newVidaDatosTx) {
        vidaDatosTx = newVidaDatosTx;
    }

    /**
     * Método obtener el parámetro de configuración de diario.
     * 
     * @return El parámetro de configuración de diario.
     */
    public String getParamDiarioT() {
        return paramDiarioT;
    }

    /**
     * Método que actualiza el parámetro de configuración de diario.
     * 
     * @param newParamDiarioT El nuevo parámetro de configuración de diario.
     */
    public void setParamDiarioT(String newParamDiarioT) {
        paramDiarioT = newParamDiarioT;
    }
}
