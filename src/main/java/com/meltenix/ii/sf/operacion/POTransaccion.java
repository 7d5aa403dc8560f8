package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.comunicaciones.CapaControl;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Operation;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Paso de operacion que carga en el contexto los datos de una transaccion, la ejecuta
 * mediante su capa de control y elimina despues los datos cargados.
 */
public final class POTransaccion extends BbvaPasoOperacion {
    private String tipoLog;
    private String idTx = null;
    private String nDatosEnvio = null;
    private String nDatosEnvioAnul = null;
    private KeyedCollection arquitectura = null;
    private CapaControl capaControl = null;
    private BufferError bufferError = null;
    private boolean preinicializada = false;

    public static final String PARAM_DIARIO_T = "ParamDiarioT";
    private String paramDiarioT = null;

	/**
	 * Constructor con parametro OperacionMulticanal
	 */
    POTransaccion(OperacionMulticanal aOperation) {
    	// Stores the owning operation; every later step reads the context through it.
    	setOperation(aOperation);
    }

	/**
	 * Constructor con parametro Operation
	 */
    public POTransaccion(Operation operacion) {
    	// The cast throws ClassCastException unless the operation is an OperacionMulticanal, so
    	// this step only works inside multichannel operations.
    	this((OperacionMulticanal)operacion);
    }  
    
    /**
     * Elimina todos los datos que no deben permanecer una vez acabada la transacción.
     */
    protected void eliminarDatos() {
        Context con = null;
        String elemento = null;
        String nombreArquitectura = null;
        String sgmlTxData = null;
        String prefijoDatosRecepcion = null;
        String nDatosCabeceraEnvio = null;
        String nDatosCabeceraRecepcion = null;
        String nDatosEnvio = null;
        KeyedCollection kc = null;
        KeyedCollection tiposSalida = null;
        Enumeration tiposSalidaE = null;
        String nombreTxAnulacion = null;

        try {
            con = getContext();

            kc = con.getKeyedCollection();

            // Eliminar datos de la Tx Anulación si procede
            try {
                elemento = "IdTxAnulacion";
                nombreTxAnulacion = (String) ((KeyedCollection) kc.getElementAt(this.getIdTx())).getValueAt(elemento);
            } catch (Exception error) {
                // No se encuentra esta clave por no ser una Tx que dispone de Tx.Anulación.
            }
            if (nombreTxAnulacion != null) {
                elemento =
                    new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append("FormatoDatosEnvio").toString();
                nDatosEnvio = (String) kc.getValueAt(elemento);
                elemento = nDatosEnvio;
                kc.removeElementAt(elemento);

                elemento =
                    new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append(
                        "FormatoDatosRecepcion").toString();
                prefijoDatosRecepcion = (String) kc.getValueAt(elemento);
                elemento = new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append("TiposSalida").toString();
                tiposSalida = (KeyedCollection) kc.getElementAt(elemento);
                elemento = tiposSalida.getName();
                tiposSalidaE = tiposSalida.getEnumeration();
                while (tiposSalidaE.hasMoreElements()) {
                    // Each output name is prefix plus output type. For example, prefix "RX_" and
                    // type "A" give "RX_A".
                    elemento = new StringBuffer(String.valueOf(prefijoDatosRecepcion)).append((String) ((DataField) (tiposSalidaE.nextElement())).getValue()).toString();
                    // Saltar cuando sea el nDatosEnvio (flujo lineal).
                    if (!elemento.equals(nDatosEnvio)) {
                        kc.removeElementAt(elemento);
                    }
                }

                elemento = nombreTxAnulacion;
                kc.removeElementAt(elemento);
            }

            // Eliminar datos de la Tx
            elemento =
                new StringBuffer(String.valueOf(this.getIdTx())).append(".").append("FormatoDatosEnvio").toString();
            // The send format has to be looked up before the Tx entry is removed, because the
            // lookup goes through "<idTx>.FormatoDatosEnvio".
            nDatosEnvio = (String) kc.getValueAt(elemento);
            kc.removeElementAt(nDatosEnvio);

            elemento =
                new StringBuffer(String.valueOf(this.getIdTx())).append(".").append("FormatoDatosRecepcion").toString();
            prefijoDatosRecepcion = (String) kc.getValueAt(elemento);
            elemento = new StringBuffer(String.valueOf(this.getIdTx())).append(".").append("TiposSalida").toString();
            tiposSalida = (KeyedCollection) kc.getElementAt(elemento);
            tiposSalidaE = tiposSalida.getEnumeration();
            while (tiposSalidaE.hasMoreElements()) {
                elemento = new StringBuffer(String.valueOf(prefijoDatosRecepcion)).append((String) ((DataField) (tiposSalidaE.nextElement())).getValue()).toString();
                // Saltar cuando sea el nDatosEnvio (flujo lineal).
                if (!elemento.equals(nDatosEnvio)) {
                    kc.removeElementAt(elemento);
                }
            }
            // The Tx entry itself is removed last. The steps above still read its
            // FormatoDatosRecepcion and TiposSalida through it.
            elemento = this.getIdTx();
            kc.removeElementAt(elemento);

            // Eliminar datos de la Aquitectura
            nDatosCabeceraEnvio = (String) this.getArquitectura().getValueAt("CapaFormateo.DatosCabeceraEnvio");
            nDatosCabeceraRecepcion = (String) this.getArquitectura().getValueAt("CapaFormateo.DatosCabeceraRecepcion");
            kc.removeElementAt(nDatosCabeceraEnvio);
            // Both header names may point at the same element, which incluirDatos then loads only
            // once. Removing it a second time would throw.
            if (!nDatosCabeceraRecepcion.equals(nDatosCabeceraEnvio)) {
                kc.removeElementAt(nDatosCabeceraRecepcion);
            }
            // The architecture is removed after its header names have been read from it.
            kc.removeElementAt(this.getArquitectura().getName());

        } catch (Exception error) {
            Trace.trace(this.getClass().getName(), 4, new StringBuffer(this.getClass().getName()).append("(eliminarDatos) :: Error no controlado: ").append(error.getClass().getName()).append(" (").append(error.getMessage()).append(").").append(" Transaccion: ").append(this.getIdTx()).toString());
        }
    }

    /**
     * Escribe variable de diario de transaccion
     * @param error
     */
    protected void escribirDiario(String error) {
        if(Diario.isNivelTransaccion()) {
            String nombreDiarioT = "DiarioDataTransaccion";
            KeyedCollection datos = null;
            if (this.getParamDiarioT() != null) {
                boolean encontrado = false;
                // ParamDiarioT is a "|"-separated list of Tx ids. With "TX1|TX2" and idTx "TX2",
                // the record uses the DiarioDataTransaccionParam template instead of the default
                // one.
                StringTokenizer st = new StringTokenizer(this.getParamDiarioT(), "|");
                while ((st.hasMoreTokens()) && (!encontrado)) {
                    String s = st.nextToken();
                    if (s.equals(this.getIdTx())) {
                        encontrado = true;
                        nombreDiarioT = "DiarioDataTransaccionParam";
                    }
                }
            }
            try {
                datos = (KeyedCollection)DataElement.getExternalizer().readObject(nombreDiarioT);
                datos.setValueAt("info_capa", "T");
                datos.setValueAt("tipo_log", this.getTipoLog());
                datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                datos.setValueAt(
                        "aplicacion",
                        ((KeyedCollection)
                        DataElement.getExternalizer().readObject("GlobalBbvaNetData")).
                        getElementAt("Aplicacion").getValue());

                datos.setValueAt("id_sesion", this.getContext().getValueAt("id_sesion"));
                // Emulation fields are optional. If "emulada" is absent, both fields are left as
                // the template sets them. usu_emulador is filled only when emulada is "true".
                try {
					datos.setValueAt("emulada", (String) (this.getContext().getValueAt("emulada")));
					datos.setValueAt("usu_emulador", ((String) (this.getContext().getValueAt("emulada"))).equals("true")?(String) (this.getContext().getValueAt("usu_emulador")):"");
				} catch (Exception e1) {
				}

				datos.setValueAt("cod_logon", this.getContext().getValueAt("s_cod_logon"));
                datos.setValueAt("canal", this.getContext().getValueAt("s_canal"));
                datos.setValueAt("cod_bancoint", this.getContext().getValueAt("s_cod_bancoint"));
                datos.setValueAt("cod_producto", this.getContext().getValueAt("s_producto"));
                datos.setValueAt("cod_subproducto", this.getContext().getValueAt("s_subproducto"));
                datos.setValueAt("cod_bancoprint", this.getContext().getValueAt("s_cod_bancoprint"));
                datos.setValueAt("msg_error", error);
                // The session cookie may be missing from the context. In that case an empty string
                // is written instead of null.
                Object cookieSessionNabad = null;
                try {
                    cookieSessionNabad = getContext().getValueAt("COOKIE_SESION_NABAD");
                }
                catch (Exception ex0) {
                 }
 	              try {
                 datos.setValueAt("cookie_sesion_nabad",
                                  (cookieSessionNabad != null) ? cookieSessionNabad : "");
               }
               catch (Exception ex1) {
               }
                Diario.write(datos);
            } catch (Exception exExterna) {
                Trace.trace(this.getClass().getName(), 32, "",
                            new StringBuffer("Error al escribir en Diario. Transaccion. ").append(exExterna.toString()).toString());
            }
        }
    }

    /**
     * Ejecuta la transaccion descrita
     */
    public int execute() throws BbvaARQException {

        BbvaARQException aBbvaARQExc;
        try {
            this.inicializar();
            Trace.trace(this.getClass().getName(), 32,
                        "POTCTL", new StringBuffer("ejecutando (POT) Tx: ").append(this.
                    getIdTx()).toString());
            this.getCapaControl().execute();
            this.finalizar();
        } catch (BbvaARQException exBbvaARQExtern) {
            // Cleanup comes before journalling. escribirDiario reads only context session values,
            // not Tx data, so the removed elements are not needed there.
            this.eliminarDatos();
            this.setTipoLog("1");
            this.escribirDiario(new StringBuffer(this.getClass().getName()).append("(execute):: Error controlado: ").
                                append(exBbvaARQExtern.getClass().getName()).append(" (").append(exBbvaARQExtern.
                    getMessage()).append("), Transaccion: ").append(this.getIdTx()).toString());
            // An architecture exception is rethrown unchanged, except that this step is recorded
            // as its origin. The buffer also gets the Tx id.
            exBbvaARQExtern.setOrigen(this);
            this.informarBufferErrores();
            throw exBbvaARQExtern;
        } catch (Exception exExterna) {
            Trace.trace(this.getClass().getName(), 8,
                        new StringBuffer(this.getClass().getName()).append("(execute):: Error no controlado: ").
                        append(exExterna.getClass().getName()).append(" (").append(exExterna.
                    getMessage()).append("), Transaccion: ").append(this.getIdTx()).toString());
            this.eliminarDatos();
            this.setTipoLog("1");

            if (exExterna instanceof BbvaException) {
                Trace.trace(this.getClass().getName(), 8,
                            new StringBuffer(this.getClass().getName()).
                            append("(execute):: Error no controlado en la ARQUITECTURA. ").
                            append("Capturada excepci\u00f3n '").
                            append(exExterna.getClass().getName()).append("', en lugar de '").
                            append(Exception.class.getName()).
                            append("'. (").append(exExterna.getMessage()).
                            append("), Transaccion: ").append(this.getIdTx()).toString());
            }
            this.escribirDiario(new StringBuffer(this.getClass().getName()).append(
                    "(execute):: Error no conrolado: ").
                                append(exExterna.getClass().getName()).
                                append(" (").append(exExterna.getMessage()).
                                append("), Transaccion: ").append(this.getIdTx()).toString());
            // Any other exception is wrapped as ARQ1500050 with code "0102", so callers always
            // receive a BbvaARQException.
            aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500050", exExterna);
            aBbvaARQExc.setCodigo("0102");
            aBbvaARQExc.setOrigen(this);
            throw aBbvaARQExc;
        }
        return 0;
    }

    /**
     * Finaliza la ejecucion de la transacción.
     */
    void finalizar() {
        ((OperacionMulticanal) this.getOperation()).copiarDesdeTx();
        this.eliminarDatos();
    }

    /**
     * Obtiene el valor al atributo arquitectura.
     * @return El valor actual del atributo arquitectura (<B>KeyedCollection</B>).
     */
    protected KeyedCollection getArquitectura() {
        return this.arquitectura;
    }

    /**
     * Obtiene el valor al atributo bufferError.
     * @return El valor actual del atributo bufferError (<B>BufferError</B>).
     */
    private BufferError getBufferError() {
        // Created lazily, so the error buffer exists even if nothing has been reported yet.
        if (this.bufferError == null) {
            this.bufferError = new BufferError();
        }
        return this.bufferError;
    }

    /**
     * Obtiene el valor al atributo bufferError.
     * @return El valor actual del atributo bufferError (BufferError).
     */
    public BufferError getBufferErrorTotal() {
        return this.getBufferError();
    }

    /**
     * Obtiene el valor al atributo capaControl.
     * @return El valor actual del atributo capaControl (<B>CapaControl</B>).
     */
    protected CapaControl getCapaControl() {
        return this.capaControl;
    }

    /**
     * Devuelve los datos de emulacion.
     */
    protected String getDatosEmulacion() {
        String emulada = "false";
        String usuEmulador = " ";
        try {
            emulada = (String) this.getContext().getValueAt("emulada");
            if ("true".equals(emulada)) {
                usuEmulador = (String) this.getContext().getValueAt("usu_emulador");
            } else {
                emulada = "false";
            }
        } catch (Throwable thr) {}
        return new StringBuffer("#").append(emulada).append("#").append(
                usuEmulador).toString();
    }

    /**
     * Obtiene el valor al atributo idTx.
     * @return El valor actual del atributo idTx (<B>String</B>).
     */
    public String getIdTx() {
        return this.idTx;
    }

    /**
     * Obtiene el valor al atributo nDatosEnvio.
     * @return El valor actual del atributo nDatosEnvio (<B>String</B>).
     */
    protected String getNDatosEnvio() {
        return this.nDatosEnvio;
    }

    /**
     * Obtiene el valor al atributo nDatosEnvioAnul.
     * @return El valor actual del atributo nDatosEnvioAnul (<B>String</B>).
     */
    protected String getNDatosEnvioAnul() {
        return this.nDatosEnvioAnul;
    }

    /**
     * Obtiene el valor al atributo tipoLog.
     * @return El valor actual del atributo tipoLog (<B>String</B>).
     */
    public String getTipoLog() {
        return this.tipoLog;
    }

    /**
     * Datos que debe poseer la TxEntrada. Con este método los incluimos.
     * @throws BbvaARQException
     */
    private void incluirDatos() throws BbvaARQException {
        Context con = null;
        String elemento = null;
        String sgmlTxData = null;
        String nombreArquitectura = null;
        String prefijoDatosRecepcion = null;
        String nDatosCabeceraEnvio = null;
        String nDatosEnvio = null;
        DataElement data = null;
        KeyedCollection kc = null;
        KeyedCollection tiposSalida = null;
        Enumeration tiposSalidaE = null;
        String firstTx = "";

        try {
            con = this.getContext();
            kc = con.getKeyedCollection();

            // With no preset Tx id, it is taken from the context. A preset id instead overwrites
            // "*.IdTx" in the context, so later steps see this Tx. A failure there is only traced.
            if (this.getIdTx() == null) {
                // Esta información está en el CTX
                elemento = "IdTx";
                this.setIdTx((String) con.getValueAt("*.IdTx"));
            }
            else {
                Trace.trace(this.getClass().getName(), 32, "POTCTL2",
                            new StringBuffer("POT: ").append(this.getIdTx()).append("NO LEIDO DEL CONTEXTO").toString());
                try {
                    firstTx = (String) con.getValueAt("*.IdTx");
                    con.setValueAt("*.IdTx", this.getIdTx());
                } catch (Exception xx) {
                    Trace.trace(this.getClass().getName(), 32, "POTCTL2",
                          new StringBuffer("POT: ").append(this.getIdTx()).append(" - Error al establecer la nueva Tx").toString());
                }
            }

            elemento = "files.txdata";
            sgmlTxData = (String) Settings.getSettings().getValueAt(elemento);

            // Cargar la TxEntrada
            elemento = this.getIdTx();
            // The Tx entry must be in the context first, because the "<idTx>.X" lookups below
            // resolve through it.
            data = (KeyedCollection) DataElement.getTxDataExternalizer().readObject(elemento);

            // Meterla en el Contexto para que las salidas, p.e., lo tengan
            kc.addElement(data);

            // Obtener tiposSalida de la TxEntrada
            elemento = "TiposSalida";
            tiposSalida = (KeyedCollection) data.getElementAt(elemento);

            // Cargar nDatosEnvio y prefijoDatosRecepcion de la Tx cargada
            elemento =
                new StringBuffer(String.valueOf(this.getIdTx())).append(".").append(
                        "FormatoDatosEnvio").toString();
            nDatosEnvio = (String) kc.getValueAt(elemento);
            this.setNDatosEnvio(nDatosEnvio);
            elemento = nDatosEnvio;
            data = (DataElement) DataElement.getTxDataExternalizer().readObject(elemento);
            kc.addElement(data);

            elemento =
                new StringBuffer(String.valueOf(this.getIdTx())).append(".").append(
                        "FormatoDatosRecepcion").toString();
            prefijoDatosRecepcion = (String) kc.getValueAt(elemento);

            elemento = tiposSalida.getName();
            tiposSalidaE = tiposSalida.getEnumeration();

            while (tiposSalidaE.hasMoreElements()) {
                elemento = new StringBuffer(String.valueOf(prefijoDatosRecepcion)).append((String) ((DataField) (tiposSalidaE.nextElement())).getValue()).toString();
                // Saltar cuando sea el nDatosEnvio (flujo lineal) para no cargar dos veces
                if (!elemento.equals(nDatosEnvio)) {
                    data = (DataElement) DataElement.getTxDataExternalizer().readObject(elemento);
                    // Las colecciones indexadas se incluyen vacías
                    if (data  instanceof IndexedCollection) {
                       ((IndexedCollection) data).removeAll();
                    }
                    kc.addElement(data);
                }
            }
			// Cargar la Arquitectura
            elemento =
                new StringBuffer(String.valueOf(this.getIdTx())).append(".").append("Arquitectura").toString();
            nombreArquitectura = (String) kc.getValueAt(elemento);
            elemento = nombreArquitectura;
            // The architecture is kept in a field as well as in the context. inicializar and
            // eliminarDatos read it from the field.
            this.setArquitectura((KeyedCollection) KeyedCollection.readObject(elemento));
            // Meterla en el Contexto para que las capas, p.e., lo tengan
            kc.addElement(this.getArquitectura());

            // Cargar DatosCabeceraEnvio de Arquitectura
            elemento = "CapaFormateo.DatosCabeceraEnvio";
            nDatosCabeceraEnvio = (String) this.getArquitectura().getValueAt(elemento);
            elemento = nDatosCabeceraEnvio;
            data = (KeyedCollection) DataElement.readObject(elemento);
            // Meterla en el Contexto para que las capas, p.e., lo tengan
            kc.addElement(data);

            elemento = "CapaFormateo.DatosCabeceraRecepcion";
            elemento = (String) this.getArquitectura().getValueAt(elemento);
            // The receive header is loaded only if it differs from the send header. eliminarDatos
            // applies the same rule.
            if (!elemento.equals(nDatosCabeceraEnvio)) {
                data = (KeyedCollection) DataElement.readObject(elemento);
                // Meterla en el Contexto para que las capas, p.e., lo tengan
                kc.addElement(data);
            }

            // Cargar en el Contexto los datos de la Tx Anulación si procede
            KeyedCollection txAnulacion = null;
            String nombreTxAnulacion = null;
            try {
                elemento = "IdTxAnulacion";
                nombreTxAnulacion = (String) ((KeyedCollection) kc.getElementAt(this.getIdTx())).getValueAt(elemento);
            } catch (Exception error) {
                // No se encuentra esta clave por no ser una Tx que dispone de Tx.Anulación.
            }

			// The cancellation Tx's send format is remembered in nDatosEnvioAnul. inicializar
			// copies the main send data into it when this value is non-null.
			if (nombreTxAnulacion != null) {
				elemento = nombreTxAnulacion;
				txAnulacion = (KeyedCollection) DataElement.getTxDataExternalizer().readObject(elemento);
                // Meterla en el Contexto para que puedan copiarse
				kc.addElement(txAnulacion);

				elemento = new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append("FormatoDatosEnvio").toString();
				nDatosEnvio = (String) kc.getValueAt(elemento);
				this.setNDatosEnvioAnul(nDatosEnvio);
				elemento = nDatosEnvio;
				data = (KeyedCollection) DataElement.getTxDataExternalizer().readObject(elemento);
				kc.addElement(data);

				elemento = new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append("FormatoDatosRecepcion").toString();
				prefijoDatosRecepcion = (String) kc.getValueAt(elemento);

				elemento = new StringBuffer(String.valueOf(nombreTxAnulacion)).append(".").append("TiposSalida").toString();
				tiposSalida = (KeyedCollection) kc.getElementAt(elemento);
				elemento = tiposSalida.getName();
				tiposSalidaE = tiposSalida.getEnumeration();

				while (tiposSalidaE.hasMoreElements()) {
					elemento = new StringBuffer(String.valueOf(prefijoDatosRecepcion)).append((String) ((DataField) (tiposSalidaE.nextElement())).getValue()).toString();
					// Saltar cuando sea el nDatosEnvio (flujo lineal) para no cargar dos veces
					if (!elemento.equals(nDatosEnvio)) {
						data = (KeyedCollection) DataElement.getTxDataExternalizer().readObject(elemento);
						kc.addElement(data);
					}
				}
			}

			// A missing ParamDiarioT setting leaves the value null, so the default journal
			// template is used.
			try {
                this.setParamDiarioT((String)Settings.getSettings().getValueAt(PARAM_DIARIO_T));
            } catch (Throwable thr) {
                this.setParamDiarioT(null);
            }
        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(this.getClass().getName(), 8, new StringBuffer("Error al cargar el dato: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0401000", "04", "01", dseONFE);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        } catch (java.io.IOException iOE) {
            Trace.trace(this.getClass().getName(), 8, new StringBuffer("Error al cargar el dato: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0401000", "04", "10", iOE);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        } catch (NumberFormatException nFE) {
            Trace.trace(this.getClass().getName(), 8, new StringBuffer("Numero de salidas no numerico: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ0401000", nFE);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        }
    }

    /** Informar del buffer de errores */
    private void informarBufferErrores() {
        // Slot 100 of the error buffer holds the current Tx id.
        this.getBufferError().setValue(BufferError.BE_POT_IDTX, this.getIdTx());
    }

    /**
     * Obtiene la capa de control asociada a la transaccion, la crea y la carga con el contexto
     * @throws BbvaARQException
     */
    private void inicializar() throws BbvaARQException {
        // No ejecutar 'incluirDatos' si esta preinicializada la operation
        if (this.preinicializada) {
            Trace.trace(this.getClass().getName(), 32,
                        "POTCTL2", new StringBuffer(String.valueOf(this.getIdTx())).append(" PREInicializada!!").toString());
            return;
        }

        String elemento = null;
        String nombreCapaControl = null;

        try {           
        	this.incluirDatos();
            this.informarBufferErrores();
		} catch (BbvaARQException aARQExc) {
            throw aARQExc;
        }

        // Obtener de la arquitectura el nombre de la capa de control
        try {
            elemento = "CapaControl.Nombre";
            nombreCapaControl = (String) this.getArquitectura().getValueAt(elemento);
        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(this.getClass().getName(), 8, this.getIdTx(), new StringBuffer(this.getClass().getName()).append(
                    "(inicializar):: Error al cargar el dato: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0401000", "04", "01", dseONFE);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        }

        // Crear y cargar los objetos a partir de los datos obtenidos
        try {
            // Crear la CapaControl
            this.setCapaControl((CapaControl)
                                Class.forName(nombreCapaControl).newInstance());
        } catch (Exception aExc) {
            Trace.trace(this.getClass().getName(), 8, this.getIdTx(), new StringBuffer(this.getClass().getName()).append(
                    "(inicializar):: Error al cargar el dato: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ0401005", aExc);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        }

        try {
            this.getCapaControl().inicializar(this.getContext());
        } catch (BbvaARQException aBbvaARQExc) {
            throw aBbvaARQExc;
        }

        // Dejar la Operacion enlazada con la transaccion de trabajo
        try {
            ((OperacionMulticanal) this.getOperation()).copiarATx();

            // Con Tx de anulación, copiar también entre sus datos de envío
            if (this.getNDatosEnvioAnul() != null) {
                ((OperacionMulticanal) this.getOperation()).copiarKeyedCollection(
                        (KeyedCollection) this.getContext().getElementAt(this.getNDatosEnvio()),
                        (KeyedCollection) this.getContext().getElementAt(this.getNDatosEnvioAnul()));
            }
        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(this.getClass().getName(), 8, this.getIdTx(), new StringBuffer(this.getClass().getName()).append(
                    "(inicializar):: Error al cargar el dato: ").append(elemento).append(", Transacci\u00f3n: ").append(this.getIdTx()).toString());
            BbvaARQException aBbvaExc = new BbvaARQException("ARQ0401000", "04", "01", dseONFE);
            aBbvaExc.setCodigo("0201");
            aBbvaExc.setOrigen(this);
            throw aBbvaExc;
        }
    }

    /**
     * Inicializa la ejecucion de la transaccion por adelantado antes de que se ejecute
     * @throws BbvaARQException
     */
    public void preInizializar() throws BbvaARQException {        
        // The flag is set only after inicializar succeeds. A failed preinitialization is therefore
        // repeated in full by execute.
        this.inicializar();
        this.preinicializada = true;
    }

    /**
     * Asigna el valor al atributo arquitectura.
     * @param newArquitectura Nuevo valor de para el atributo.
     */
    protected void setArquitectura(KeyedCollection newArquitectura) {
        this.arquitectura = newArquitectura;
    }

    /**
     * Asigna el valor al atributo capaControl.
     * @param newCapaControl Nuevo valor de para el atributo.
     */
    protected void setCapaControl(CapaControl newCapaControl) {
        this.capaControl = newCapaControl;
    }

    /**
     * Asigna el valor al atributo idTx.
     * @param newIdTx Nuevo valor de para el atributo.
     */
    protected void setIdTx(String newIdTx) {
        this.idTx = newIdTx;
    }

    /**
     * Asigna el valor al atributo nDatosEnvio.
     * @param newNDatosEnvio Nuevo valor de para el atributo.
     */
    protected void setNDatosEnvio(String newNDatosEnvio) {
        this.nDatosEnvio = newNDatosEnvio;
    }

    /**
     * Asigna el valor al atributo nDatosEnvioAnul.
     * @param newNDatosEnvioAnul Nuevo valor de para el atributo.
     */
    protected void setNDatosEnvioAnul(String newNDatosEnvioAnul) {
        this.nDatosEnvioAnul = newNDatosEnvioAnul;
    }

    /**
     * Asigna el valor al atributo preinicializada.
     * @param pre Nuevo valor de para el atributo.
     */
    protected void setPreinicializada(boolean pre) {
        this.preinicializada = pre;
    }

    /**
     * Pone el nivel de LOG al mensaje
     * @param newTipoLog
     */
    private void setTipoLog(String newTipoLog) {
        this.tipoLog = newTipoLog;
    }

    public String getParamDiarioT() {
        return paramDiarioT;
    }

    public void setParamDiarioT(String newParamDiarioT) {
        this.paramDiarioT = newParamDiarioT;
    }

}
