/*
 * Wraps the inherited operation lifecycle with journal writes, data copying to and from a
 * transaction, and error-buffer bookkeeping. Callers set tipoLog to "0" or "1" before any journal
 * write. The four escribirDiario variants each build an entry from an externalized
 * DiarioDataMulticanal template and this operation's fields, and the escritoIda and escritoVuelta
 * flags stop a direction from being written twice. close, closeListener and closeOM write the exit
 * entry and then call the inherited close; on failure they attempt an error entry and then rethrow
 * or wrap the exception. executeMainOperation and executeTx put the operation name in the error
 * buffer, run execute or a POTransaccion under its controller, and turn untyped failures into
 * typed exceptions. initializeFrom rebuilds the operation from a definition tag: name, context,
 * copier flag, data, formats and services.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.meltenix.ii.sf.utilsabad.UtilPrecarga;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.HashtableFormat;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Operación Multicanal.<br>
 * Las operaciones multicanal derivan de esta clase.<br>
 * Ninguna operación multicanal debería sobreescribir los métodos de está clase.
 * En caso contrario se deberá notificar. <br>
 * 
 * @see BbvaOperacion
 */
public class OperacionMulticanal extends BbvaOperacion {

    /**
     * Nombre de la clase.
     */
    private static final String nombreClase
        = "com.meltenix.ii.sf.operacion.OperacionMulticanal";

    /**
     * Tipo de log a mostrar de esta Operacion Multicanal. <br>
     * "0" = Entrada <br>
     * "1" = Salida.
     */
    private String tipoLog;

    /**
     * Indica si los datos del copiador se copiarán en el diario.
     */
    private boolean trazaCopiador = false;

    /**
     * Indica si ya se ha escrito en diario el mensaje correspondiente a la
     * entrada. <br>
     */
    boolean escritoIda = false;

    /**
     * Indica si ya se ha escrito en diario el mensaje correspondiente a la
     * vuelta.
     */
    boolean escritoVuelta = false;

    /**
     * Operation Multicanal. Número de operación.
     */
    private long Operation_number;

    /**
     * Constructor<br>
     */
    public OperacionMulticanal() {
    }

    /**
     * Constructor que recibe el identificador de una operacion.<br>
     * 
     * @param anOperationName
     *            - Identificador de la operacion.<br>
     * @exception IOException
     *                - Excepcion de entrada/salida.
     */
    public OperacionMulticanal(final String anOperationName)
        throws IOException {
        // No constructor sets a field, so tipoLog is null until setTipoLog runs. The journal
        // methods call equals on it outside their try blocks, so they must not be called before it
        // is set. Operation_number stays 0 until setOperation_number is called.
        super(anOperationName);
    } 

    /**
     * Constructor.<br>
     * 
     * @param anOperationName
     *            - El nombre de la operación a construir
     * @param aParentContext
     *            - El contexto padre de la operación.
     * @exception DSEInvalidRequestException
     *                - Petición de servicio no válida.
     * @exception IOException
     *                - Excepcion de entrada/salida.
     */
    public OperacionMulticanal(final String anOperationName,
                               final Context aParentContext)
        throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    } 

    /**
     * Constructor sobrecargado. Recibe el nombre del contexto padre. <br>
     * 
     * @param anOperationName
     *            - El nombre de la operación.
     * @param aParentContext
     *            - El nombre del contexto padre.
     * 
     * @exception IOException
     *                - Excepcion de entrada/salida.
     * @exception DSEObjectNotFoundException
     *                - Excepcion de objeto no encontrado.
     * @exception DSEInvalidRequestException
     *                - Excepcion de requisitos inválidos.
     */
    public OperacionMulticanal(final String anOperationName,
                               final String aParentContext)
        throws IOException, DSEObjectNotFoundException,
        DSEInvalidRequestException {
        // The parent context is passed by name and resolved by the superclass. Like the other
        // constructors, this one leaves every field of this class at its default.
        super(anOperationName, aParentContext);
    }

    /**
     * Cierra la Operación Multicanal escribiendo antes el diario de salida.<br>
     * 
     * @throws DSEInvalidRequestException
     *             Petición de servicio no válida.
     * @throws DSEObjectNotFoundException
     *             Objeto no encontrado.
     */
    public final void close() throws DSEInvalidRequestException,
         DSEObjectNotFoundException {
        // The exit direction is set first because escribirDiario reads it to choose which flag to
        // check and set. With "1", a successful write marks escritoVuelta.
        try {
            setTipoLog("1");
            escribirDiario();
            // The inherited close is reached only after escribirDiario returns. That method traces
            // and swallows its own failures, so a journal problem never stops the close.
            super.close();
        } catch (DSEInvalidRequestException aDSEIRExc) {
            Trace.trace(nombreClase, 64, "",
                        "(close). Error al cerrar la Operación Multicanal: '"
                        + getName() + "'. Error: "
                        + aDSEIRExc.toString());
            // The error entry is written only when the exit entry above was not. A successful
            // first write has already set escritoVuelta, so this call does nothing. It lands only
            // when the first write failed, for example on a missing session field, while the
            // journal level allows writing.
            setTipoLog("1");
            escribirDiario("Error al cerrar la Operación Multicanal: '"
                           + getName() + "'. Error: "
                           + aDSEIRExc.toString());
            // The exception is rethrown unchanged, so callers see the DSE exception types declared
            // by close. closeOM wraps them instead.
            throw aDSEIRExc;
        } catch (DSEObjectNotFoundException aDSE) {
            Trace.trace(nombreClase, 64, "",
                        "(close). Error al cerrar la Operación Multicanal: '"
                        + getName() + "'. Error: "
                        + aDSE.toString());
            // Handled the same way as the invalid-request branch: trace, attempt the error entry
            // under the same escritoVuelta rule, then rethrow.
            setTipoLog("1");
            escribirDiario("Error al cerrar la Operación Multicanal: '"
                           + getName() + "'. Error: "
                           + aDSE.toString());
            throw aDSE;
        }
    }

    /**
     * Cierra la Operación Multicanal escribiendo antes el diario de
     * listener. <br>
     *
     * @throws DSEInvalidRequestException
     *             Petición de servicio no válida
     * 
     * @throws DSEObjectNotFoundException
     *             Objeto no encontrado
     * 
     * @see com.meltenix.ii.sf.operacion.BbvaOperacion#close()
     */
    public final void closeListener() throws DSEInvalidRequestException,
        DSEObjectNotFoundException {
        // Follows the same sequence as close but uses the listener journal variants, whose session
        // id carries no operation number. Both families share escritoVuelta, so an exit entry
        // written by either one blocks the other.
        try {
            setTipoLog("1");
            escribirDiarioListener();        	
            super.close();
            
        } catch (DSEInvalidRequestException aDSEIRExc) {
            Trace.trace(nombreClase, 64, "",
                        "(close). Error al cerrar la Operación Multicanal: '" + getName() + "'. Error: "
                        + aDSEIRExc.toString());
            setTipoLog("1");
            // As in close, this error entry is skipped when the listener exit entry above already
            // set escritoVuelta.
            escribirDiarioListener("Error al cerrar la Operación Multicanal: '" + getName() + "'. Error: "
                    + aDSEIRExc.toString());
            throw aDSEIRExc;
        } catch (DSEObjectNotFoundException aDSE) {
            Trace.trace(nombreClase, 64, "",
                        "(close). Error al cerrar la Operación Multicanal: '" + getName() + "'. Error: "
                        + aDSE.toString());
            setTipoLog("1");
            escribirDiarioListener("Error al cerrar la Operación Multicanal: '" + getName() + "'. Error: "
                    + aDSE.toString());
            throw aDSE;
        }
	}

    /**
     * Cierra la Operación Multicanal escribiendo antes el diario de salida.
     * Los errores se tipifican como excepción controlada. <br>
     * 
     * @throws BbvaException
     *             Excepción controlada de Ghost.
     */
    final void closeOM() throws BbvaException {
        // Catches every DSEException, not only the two subtypes that close handles. Any checked
        // DSE failure from the inherited close therefore becomes a typed exception.
        try {
            setTipoLog("1");
            escribirDiario();
            super.close();
        } catch (DSEException aDSE) {
            Trace.trace(nombreClase, 64, "",
                        "(closeOM). Error controlado al cerrar la Operación Multicanal: '"
                        + getName() + "'. Error: "
                        + aDSE.toString());
            setTipoLog("1");
            escribirDiario("Error al cerrar la Operación Multicanal: '"
                           + getName() + "'. Error: "
                           + aDSE.toString());
            // The DSE failure is wrapped under the fixed code shown. The operation name is set as
            // the OM_NAME message parameter and this operation as origin before the exception is
            // thrown.
            BbvaARQException aBbva = BbvaARQException.tipificarExcepcion(
                                                              "ARQ0400120",
                                                              aDSE);
            aBbva.setMsgParameter("OM_NAME", getName());
            aBbva.setOrigen(this);

            throw aBbva;
        }
    }

    /**
     * Copía los datos necesarios de la OM al DT usado.
     */
    public final void copiarATx() {
        // The transaction id is read from the IdTx field on each call. A non-String value there
        // makes this cast throw ClassCastException here, outside the private method's catch.
        copiarATx((String) getDato("IdTx"));
    }

    /**
     * Copia los datos necesarios de la OM al DT usado.<br>
     * @param idTx El idTx con el que se solicito el DT
     */
    private void copiarATx(
            final String idTx) {
        try {
            // Reads the copy definition externalized as "<name>-copiar" from "<name>.sgm". For an
            // operation named OPX and an IdTx of T1, this reads OPX-copiar from OPX.sgm and then
            // takes the block a-T1.
            KeyedCollection data = (KeyedCollection) DataElement.
            getExternalizer().readObject(getName() + "-copiar",
                    getName() + ".sgm");
            KeyedCollection valoresKc = (KeyedCollection) data.
            getElementAt("a-" + idTx);

            // Source and target are both this operation's own keyed collection. The inherited
            // copiarDatos receives the a- block as its mapping.
            copiarDatos(getKeyedCollection(), getKeyedCollection(),
                    valoresKc, true);
        } catch (Exception e) {
            // Any failure, such as a missing definition or a missing a-<idTx> block, ends the copy
            // silently without a trace. Copies that copiarDatos already made are not undone.
            return;
        }
    }

    /**
     * Copia los datos necesarios del DT usado a la OM.
     */
    public final void copiarDesdeTx() {
        // IdTx is looked up as in copiarATx, with the same ClassCastException outside the catch
        // for a non-String value.
        copiarDesdeTx((String) getDato("IdTx"));
    }
    
    
    /**
     * Copia los datos necesarios del DT usado a la OM.
     * @param idTx El idTx con el que se solicito el DT
     */
    private void copiarDesdeTx(final String idTx) {
        String nTo = "";
        String campoTx = "";
        Enumeration aEnum = null;
        DataField atributo = null;
        KeyedCollection kc = null;
        KeyedCollection data = null;
        KeyedCollection valoresKc = null;
        DataElement campoDesde = null;
        DataElement campoA = null;

        try {

            kc = getKeyedCollection();            

            data = (KeyedCollection) DataElement.getExternalizer()
            .readObject(this.getName() + "-copiar",
                    this.getName() + ".sgm");

            // Uses the same externalized definition as copiarATx but takes the desde-<idTx> block.
            // Each DataField in it names a target field of this operation by its own name, and the
            // inherited getValueMultipais gives the name of the source field.
            valoresKc = (KeyedCollection) data.getElementAt("desde-" + idTx);

            aEnum = valoresKc.getEnumeration();
            while (aEnum.hasMoreElements()) {
                atributo = (DataField) aEnum.nextElement();
                // Source and target both live in this operation's keyed collection; only the
                // element names differ.
                campoDesde = kc.getElementAt(this.getValueMultipais(atributo));
                nTo = atributo.getName();

                // The target is looked up by the attribute's name and cast to the same collection
                // type as the source. A target of another type throws ClassCastException, which
                // ends the loop through the outer catch.
                if (campoDesde instanceof IndexedCollection) {                	
                	campoA = kc.getElementAt(atributo.getName());
                    copiarIndexedCollection((IndexedCollection) campoDesde,
                            (IndexedCollection) campoA); 
                } else if (campoDesde instanceof KeyedCollection) {
                    campoA = kc.getElementAt(atributo.getName());
                    campoA = copiarKeyedCollection((KeyedCollection) campoDesde,
                            (KeyedCollection) campoA);
                } else {
                    // A plain field copies only its value into the field named by the attribute.
                    setValueAt(nTo, campoDesde.getValue());
                }
            }
        } catch (Exception e) {
            // A failure at any element stops the loop and returns silently. Fields handled before
            // it keep their copied values, and later ones are not copied.
            return;
        }
    }

    /**
     * Escribir parámetros de sesión en diario.
     */
    protected void escribirDiario() {
        // Writes only when the current direction has not been written yet: "0" checks escritoIda
        // and "1" checks escritoVuelta. Any other value writes nothing, and a repeated call with
        // the same tipoLog after a successful write does nothing.
        if ((getTipoLog().equals("0") && !escritoIda) 
        		|| (getTipoLog().equals("1") && !escritoVuelta)) {

            // When Diario.isNivelMulticanal() is false, nothing is written and neither flag
            // changes, so a later call can still write once that check passes.
            if (Diario.isNivelMulticanal()) {
                try {
                    // A fresh template is read from the externalizer for every write and filled
                    // field by field. Any exception in an unguarded step below jumps to the outer
                    // catch: no entry is written and the direction flag stays unset.
                    KeyedCollection datos = (KeyedCollection) DataElement.
                                            getExternalizer().
                                            readObject("DiarioDataMulticanal");
                    // The layer marker is always M, and tipo_log records the same "0" or "1" that
                    // chose the flag.
                    datos.setValueAt("info_capa", "M");
                    datos.setValueAt("tipo_log", getTipoLog());
                    datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                    
                    // Aplicación tomada de los datos globales
                    datos.setValueAt("aplicacion",
                            ((KeyedCollection) DataElement.getExternalizer()
                                    .readObject("GlobalBbvaNetData"))
                                    .getElementAt("Aplicacion").getValue());

                    // datosEmuladorInformados becomes true only when both emulator fields were
                    // written. If emulada is missing or either write fails, the empty catch leaves
                    // it false and the session id later gets the #false# suffix.
                    boolean datosEmuladorInformados = false;
                    try {
                        datos.setValueAt("emulada",
                                         getValueAt("emulada").toString());
                        // usu_emulador carries the emulator user only when the text of emulada is
                        // exactly "true"; otherwise a single space is written.
                        datos.setValueAt("usu_emulador", 
                        		(getValueAt("emulada").toString().equals("true"))
                                ? getValueAt("usu_emulador").toString()
                                : " ");
                        datosEmuladorInformados = true;
                    } catch (Exception e) {
                    }

                    // A present id_sesion is cast to String, and a non-String value throws
                    // ClassCastException into the outer catch. A null value is written as the text
                    // "null".
                    Object idSessionTemp = getValueAt("id_sesion");
                    String idSessionStr = "null";
                    if (idSessionTemp != null) {
                        idSessionStr = (String) idSessionTemp;
                    }

                    // The operation number follows the session id after a hyphen. For id_sesion S9
                    // and operation number 42 this gives S9-42, or S9-42#false# when the emulator
                    // fields were not written, and null-42 when id_sesion is null.
                    if (datosEmuladorInformados) {
                        datos.
                        setValueAt("id_sesion",
                                   idSessionStr + "-" + getOperation_number());
                    } else {
                        datos.
                        setValueAt("id_sesion",
                                   idSessionStr + "-" + getOperation_number()
                                            + "#false# ");
                    }

                    // The client IP is added only when the text of escribe_IPCliente is "true". A
                    // missing field or a failure reading it leaves the flag false, and ip_cliente
                    // is left as the template had it.
                    boolean escribe_IPCliente = false;
                    try {
                        if (getValueAt("escribe_IPCliente").toString()
                                                    .equals("true")) {
                            escribe_IPCliente = true;
                        }
                    } catch (Exception e) {
                    }

                    if (escribe_IPCliente) {
                        datos.setValueAt("ip_cliente", getValueAt("s_IPCliente"));
                    }

                    // These session fields and the operation name are copied without guards, so an
                    // exception from any of these reads or writes reaches the outer catch and
                    // nothing is written.
                    datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
                    datos.setValueAt("canal", getValueAt("s_canal"));
                    datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
                    datos.setValueAt("cod_producto", getValueAt("s_producto"));
                    datos.setValueAt("cod_subproducto",
                                     getValueAt("s_subproducto"));
                    datos.setValueAt("cod_bancoprint",
                                     getValueAt("s_cod_bancoprint"));
                    datos.setValueAt("operacion", getName());
                    // msg_error starts as OK, and the copier branch below replaces it when copier
                    // tracing is off.
                    datos.setValueAt("msg_error", "OK");
                    // Cookie de sesión NABAD al diario
                    Object cookieSessionNabad = null;
                    // The cookie is optional. A read failure leaves it null, a null value is
                    // written as an empty string, and a failure writing the field is ignored too.
                    try {
                        cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
                    } catch (Exception e) {
                    }

                    try {
                        datos.setValueAt("cookie_sesion_nabad",
                                         (cookieSessionNabad != null)
                                         ? cookieSessionNabad 
                                         : "");
                    } catch (Exception e) {
                    }

                    // With copier tracing on, each element name in this operation's own keyed
                    // collection is looked up in the context. The matching context elements are
                    // gathered into a new keyed collection stored under contexto.
                    if (isTrazaCopiador()) {
                        try {
                            KeyedCollection datosOM = getKeyedCollection(); 
                            KeyedCollection subDatosOM = new KeyedCollection(); 
                            Hashtable campos = datosOM.getElements();
                            Enumeration e = campos.elements(); 
                            while (e.hasMoreElements()) {
                                subDatosOM.addElement(getContext().getElementAt(((DataElement) e.
                                                             nextElement()).getName()));
                            }
                            datos.setValueAt("contexto", subDatosOM);
                        } catch (Exception exc) {
                            // A failure while building the snapshot is only traced. The entry is
                            // still written, without contexto and with msg_error as set above.
                            Trace.
                            trace(nombreClase, 32, "",
                                  "Error al mapear los datos de la OM: '"
                                  + getKeyedCollection().getName()
                                  + "' al contexto, para su escritura en el diario de la OM. Error: "
                                  + exc);
                        }
                    } else {
                        // With copier tracing off, this text replaces msg_error, so the entry
                        // never carries OK in that case.
                        datos.setValueAt("msg_error", "No se copian datos.");
                    }

                    // The direction flag is set only after Diario.write returns. If write throws,
                    // the outer catch traces the error and the same direction can be written again
                    // later.
                    Diario.write(datos);
                    // Sólo indicar si se ha escrito la ida o la vuelta si
                    // el nivel de traza lo ha permitido
                    if (getTipoLog().equals("0")) {
                        escritoIda = true;
                    } else {
                        escritoVuelta = true;
                    }

                } catch (Exception e) {
                    // Every failure inside the try is traced and swallowed, so callers such as
                    // close always go on with their next step.
                    Trace.trace(nombreClase,
                          8, "",
                          "Error al escribir en diario "
                          + "(Operacion Multicanal.escribirDiario()). Error: "
                          + e.toString()); 
                }
            }
        }
    }

    /**
     * Escribir en diario el parámetro aMsgError.
     *
     * @param aMsgError Mensaje de error.
     */
    protected void escribirDiario(final String aMsgError) {
        // Same guard, flags, template and session-id format as escribirDiario(). The only
        // difference is that msg_error starts as aMsgError instead of OK.
        if ((getTipoLog().equals("0") && !escritoIda)
        		|| (getTipoLog().equals("1") && !escritoVuelta)) {

            if (Diario.isNivelMulticanal()) {
                try {
                    KeyedCollection datos = (KeyedCollection) DataElement.
                                            getExternalizer().
                                            readObject("DiarioDataMulticanal");
                    datos.setValueAt("info_capa", "M");
                    datos.setValueAt("tipo_log", getTipoLog());
                    // The timestamp is taken when the entry is built, so an error entry carries
                    // the time of the failure.
                    datos.setValueAt("timestamp", FechaHora.fechahoraactual());
                    
                    // Aplicación tomada de los datos globales
                    datos.setValueAt("aplicacion",
                            ((KeyedCollection) DataElement.getExternalizer()
                                    .readObject("GlobalBbvaNetData"))
                                    .getElementAt("Aplicacion").getValue());

                    boolean datosEmuladorInformados = false;
                    try {
                        datos.setValueAt("emulada",
                                         getValueAt("emulada").toString());
                        datos.
                        setValueAt("usu_emulador",
                                   (getValueAt("emulada").toString().
                                    equals("true"))
                                   ? getValueAt("usu_emulador").toString()
                                   : " ");
                        datosEmuladorInformados = true;
                    } catch (Exception e) {
                    }

                    Object idSessionTemp = getValueAt("id_sesion");
                    String idSessionStr = "null";
                    if (idSessionTemp
                        != null) {
                        idSessionStr = (String) idSessionTemp;
                    }

                    if (datosEmuladorInformados) {
                        datos.
                        setValueAt("id_sesion",
                                   idSessionStr 
                                   + "-" + getOperation_number());
                    } else {
                        datos.
                        setValueAt("id_sesion",
                                   idSessionStr 
                                   + "-" + getOperation_number()
                                   + "#false# ");
                    }

                    boolean escribe_IPCliente = false;
                    try {
                        if (getValueAt("escribe_IPCliente").toString().
                            equals("true")) {
                            escribe_IPCliente = true;
                        }
                    } catch (Exception e) {
                    }

                    if (escribe_IPCliente) {
                        datos.setValueAt("ip_cliente", getValueAt("s_IPCliente"));
                    }
                    datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
                    datos.setValueAt("canal", getValueAt("s_canal"));
                    datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
                    datos.setValueAt("cod_producto", getValueAt("s_producto"));
                    datos.
                    setValueAt("cod_subproducto", getValueAt("s_subproducto"));
                    datos.
                    setValueAt("cod_bancoprint", getValueAt("s_cod_bancoprint"));
                    datos.setValueAt("operacion", getName());
                    // When copier tracing is off, aMsgError is replaced below by the fixed text.
                    // The given error therefore reaches the journal only when trazaCopiador is
                    // true.
                    datos.setValueAt("msg_error", aMsgError);
                    // Cookie de sesión NABAD al diario
                    Object cookieSessionNabad = null;
                    try {
                        cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
                    } catch (Exception e) {
                    }
                    try {
                        datos.setValueAt("cookie_sesion_nabad",
                                         (cookieSessionNabad != null)
                                         ? cookieSessionNabad:"");
                    } catch (Exception e) {
                    }

                    if (isTrazaCopiador()) {
                        try {
                            KeyedCollection datosOM = getKeyedCollection();
                            KeyedCollection subDatosOM = new KeyedCollection();
                            Hashtable campos = datosOM.getElements();
                            Enumeration e = campos.elements();
                            while (e.hasMoreElements()) {
                                subDatosOM.addElement(getContext().getElementAt(((DataElement) e.
                                                             nextElement()).
                                                         getName()));
                            }
                            datos.setValueAt("contexto", subDatosOM);
                        } catch (Exception exc) {
                            Trace.
                            trace(nombreClase, 32, "",
                                  "Error al mapear los datos de la OM: '"
                                  + getKeyedCollection().getName()
                                  + "' al contexto, para su escritura en el diario de la OM. Error: "
                                  + exc);
                        }
                    } else {
                        datos.setValueAt("msg_error", "No se copian datos.");
                    }

                    // Marking the direction here means an error entry also blocks any later normal
                    // entry of the same direction.
                    Diario.write(datos);

                    // Sólo indicar si se ha escrito la ida o la vuelta si
                    // el nivel de traza lo ha permitido
                    if (getTipoLog().equals("0")) {
                        escritoIda = true;
                    } else {
                        escritoVuelta = true;
                    }

                } catch (Exception e) {
                    Trace.trace(nombreClase,
                          8, "",
                          "Error al escribir en diario "
                          + "(Operacion Multicanal.escribirDiario(String)). Error: "
                          + e.toString());
                }
            }
        }
    }
    
    
    /**
     * Escribir parámetros de sesión en diario.
     */
    protected void escribirDiarioListener() {

        // Same guard and flag handling as escribirDiario. All four variants share escritoIda and
        // escritoVuelta, so whichever one writes first for a direction is the only entry for it.
        if ((getTipoLog().equals("0") && !escritoIda)
        		|| (getTipoLog().equals("1") && !escritoVuelta)) {

            if (Diario.isNivelMulticanal()) {

                try {

                    KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataMulticanal");
                    datos.setValueAt("info_capa", "M");
                    datos.setValueAt("tipo_log", getTipoLog());
                    datos.setValueAt("timestamp",FechaHora.fechahoraactual());
                    
                    // Aplicación tomada de los datos globales
                    datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());

                    boolean datosEmuladorInformados = false; 
                    try{
                        datos.setValueAt("emulada",getValueAt("emulada").toString());
                        datos.setValueAt("usu_emulador",(getValueAt("emulada").toString().equals("true")) ? getValueAt("usu_emulador").toString() : " ");
                        datosEmuladorInformados = true;
                    }catch(Exception e){
                    }

                    Object idSessionTemp  = getValueAt("id_sesion");
                    String idSessionStr = "null";
                    if(idSessionTemp !=null) {
                        idSessionStr = (String) idSessionTemp;
                    }

                    // Unlike escribirDiario, the listener entry uses the session id without the
                    // operation number: S9 stays S9, or becomes S9#false# when the emulator fields
                    // were not written.
                    if(datosEmuladorInformados) {
                        datos.setValueAt("id_sesion", idSessionStr);
                    } else {
                        datos.setValueAt("id_sesion", idSessionStr+"#false# ");
                    }

                    boolean escribe_IPCliente = false;
                    try {
                        if(getValueAt("escribe_IPCliente").toString().equals("true")) {
                            escribe_IPCliente = true;
                        }
                    } catch(Exception e) {
                    }

                    if(escribe_IPCliente) {
                        datos.setValueAt("ip_cliente", getValueAt("s_IPCliente"));
                    }

                    datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
                    datos.setValueAt("canal", getValueAt("s_canal"));
                    datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
                    datos.setValueAt("cod_producto", getValueAt("s_producto"));
                    datos.setValueAt("cod_subproducto", getValueAt("s_subproducto"));
                    datos.setValueAt("cod_bancoprint", getValueAt("s_cod_bancoprint"));
                    datos.setValueAt("operacion", getName());
                    datos.setValueAt("msg_error", "OK");

                    // Cookie de sesión NABAD al diario
                    Object cookieSessionNabad = null;
                    try {
                        cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
                    } catch (Exception e) {
                    }

                    try {
                        datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad!=null) ? cookieSessionNabad:"");
                    } catch (Exception e) {
                    }

                    // The copier snapshot and the replacement of msg_error work as in
                    // escribirDiario.
                    if(isTrazaCopiador()) {

                        try {
                            KeyedCollection datosOM = getKeyedCollection(); 
                            KeyedCollection subDatosOM = new KeyedCollection(); 
                            Hashtable campos = datosOM.getElements();
                            Enumeration e = campos.elements(); 
                            while (e.hasMoreElements()) {
                                subDatosOM.addElement(getContext().getElementAt(((DataElement) e.nextElement()).getName()));
                            }
                            datos.setValueAt("contexto", subDatosOM);
                        } catch (Exception exc) {
                            Trace.trace(nombreClase,
                                        32, "",
                                        "Error al mapear los datos de la OM: '"
                                        + getKeyedCollection().getName() + "' al contexto, para su escritura en el diario de la OM. Error: " + exc);
                        }
                    } else {
                        datos.setValueAt("msg_error", "No se copian datos.");
                    }

                    // As in the other variants, the flag is set only after a successful write.
                    Diario.write(datos);
                    // Sólo indicar si se ha escrito la ida o la vuelta si el nivel de traza lo ha permitido
                    if(getTipoLog().equals("0")) {
                    escritoIda = true;
                    } else {
                    escritoVuelta = true;
                    }
                } catch(Exception e) {
                    // The failure is traced and swallowed, so closeListener still reaches the
                    // inherited close after a failed write.
                    Trace.trace(nombreClase, 8, "","Error al escribir en diario (Operacion Multicanal.escribirDiario()). Error: "+ e.toString());
                }
            }
        }
    }
    
    /**
     * Escribir en diario el parámetro aMsgError.
     *
     * @param aMsgError Mensaje de error.
     */
    protected void escribirDiarioListener(final String aMsgError) {
        // Listener form of escribirDiario(String): msg_error starts as aMsgError, and the session
        // id carries no operation number.
        if ((getTipoLog().equals("0") && !escritoIda)
        		|| (getTipoLog().equals("1") && !escritoVuelta)) {

            if (Diario.isNivelMulticanal()) {

                try {

                    KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataMulticanal");
                    datos.setValueAt("info_capa", "M");
                    datos.setValueAt("tipo_log", getTipoLog());
                    datos.setValueAt("timestamp",FechaHora.fechahoraactual());
                    
                    // Aplicación tomada de los datos globales
                    datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
					
                    boolean datosEmuladorInformados = false;
                    try{
                        datos.setValueAt("emulada",getValueAt("emulada").toString());
                        datos.setValueAt("usu_emulador",(getValueAt("emulada").toString().equals("true")) ? getValueAt("usu_emulador").toString() : " ");
                        datosEmuladorInformados = true;
                    }catch(Exception e){
                    }

                    Object idSessionTemp  = getValueAt("id_sesion");
                    String idSessionStr = "null";
                    if(idSessionTemp !=null) {
                        idSessionStr = (String) idSessionTemp;
                    }

                    if(datosEmuladorInformados) {
                        datos.setValueAt("id_sesion", idSessionStr);
                    } else {
                        datos.setValueAt("id_sesion", idSessionStr+"#false# ");
                    }

                    boolean escribe_IPCliente = false;
                    try{
                        if(getValueAt("escribe_IPCliente").toString().equals("true")) {
                            escribe_IPCliente = true;
                        }
                    }catch(Exception e) {                        
                    }

                    if(escribe_IPCliente) {
                        datos.setValueAt("ip_cliente", getValueAt("s_IPCliente"));
                    }

                    datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
                    datos.setValueAt("canal", getValueAt("s_canal"));
                    datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
                    datos.setValueAt("cod_producto", getValueAt("s_producto"));
                    datos.setValueAt("cod_subproducto", getValueAt("s_subproducto"));
                    datos.setValueAt("cod_bancoprint", getValueAt("s_cod_bancoprint"));
                    datos.setValueAt("operacion", getName());
                    // As in escribirDiario(String), this text is kept only when copier tracing is
                    // on.
                    datos.setValueAt("msg_error", aMsgError);

                    // Cookie de sesión NABAD al diario
                    Object cookieSessionNabad = null;
                    try {
                        cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
                    } catch (Exception e) {
                    }

                    try {
                        datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad!=null) ? cookieSessionNabad:"");
                    } catch (Exception e) {
                    }

                    if(isTrazaCopiador()) {
                        try {
                        	KeyedCollection datosOM = getKeyedCollection();
                            KeyedCollection subDatosOM = new KeyedCollection();
                            Hashtable campos = datosOM.getElements();
                            Enumeration e = campos.elements();
                            while (e.hasMoreElements()) {
                                subDatosOM.addElement(getContext().getElementAt(((DataElement) e.nextElement()).getName()));
                            }
                            datos.setValueAt("contexto", subDatosOM);
                        } catch (Exception exc) {
                            Trace.trace(nombreClase,32, "","Error al mapear los datos de la OM: '"
                                        + getKeyedCollection().getName() + "' al contexto, para su escritura en el diario de la OM. Error: " + exc);
                        }
                    } else {
                    	datos.setValueAt("msg_error", "No se copian datos.");
                    }

                    // Once written, this error entry blocks any later entry of the same direction
                    // from either family of journal methods.
                    Diario.write(datos);
                    // Sólo indicar si se ha escrito la ida o la vuelta si
                    // el nivel de traza lo ha permitido
                    if (getTipoLog().equals("0")) {
                        escritoIda = true;
                    } else {
                        escritoVuelta = true;
                    }
                } catch (Exception e) {
                    Trace.trace(nombreClase,
                          8, "",
                          "Error al escribir en diario "
                          + "(Operacion Multicanal.escribirDiario(String)). Error: "
                          + e.toString());
                }
            }
        }
    }

    /**
     * Ejecuta la Operacion Multicanal.
     * 
     * @throws BbvaException
     *         Excepcion controlada.
     */
    public void execute() throws BbvaException {
        // Primero miramos si es precarga o no
        if (UtilPrecarga.isPrecarga(getContext())) {
            // The base version only runs the preload when UtilPrecarga reports one for this
            // context; otherwise it does nothing. execute is not final, so a subclass can replace
            // it with its own body.
            this.doPrecarga();
        }
    }
    
    /**
     * Ejecuta el cuerpo principal de la Operación, 
     * es decir, el método execute(). <br>
     *  
     * @throws BbvaException
     *         Excepcion controlada.
     */    
    final void executeMainOperation() throws BbvaException {
        try {
        	// The operation name is put in the error buffer before execute runs, so the buffer
        	// already holds it whether execute succeeds or fails.
        	informarBufferErrores();
            execute();
        } catch (BbvaException bbvaEx) {
            // A typed exception keeps its own code and only gets this operation as origin. The
            // origin is set before the trace, so the trace message shows it.
            bbvaEx.setOrigen(this);
            
            Trace.trace(nombreClase,
                  8, "",
                  new StringBuffer().append(
                    "Excepción controlada (NGE). Origen: '")
                    .append(bbvaEx.getOrigen()).append("' :: ")
                    .append("'").append(this.getClass().getName())
                    .append(".executeMainOperation()'. ")
                    .append("OP: '").append(getName())
                    .append("'. Error: ").append(bbvaEx.toString()).toString());
                
            throw bbvaEx;
        } catch (Exception e) {
            Trace.trace(nombreClase,
                        8, "",
                        new StringBuffer().append(
                          "Excepción NO controlada. Origen: '")
                          .append(this.getClass().getName())
                          .append(".executeMainOeration()'. ")
                          .append("OP: '").append(getName())
                          .append("'. Error: ").append(e.toString()).toString());
            
            // Any other Exception, runtime ones included, is wrapped under the fixed code shown
            // with this operation as origin. Errors are not caught and pass through.
            BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ1500000",e);
            aBbvaExc.setOrigen(this);
            
            throw aBbvaExc;
        } 
    }
    
    /**
     * Ejecuta la Transaccion de la Operacion de Negocio.
     * 
     * @throws BbvaException
     *             Excepcion controlada de Ghost.
     */
    public void executeTx() throws BbvaException {

    	POTransaccion aPOTx = null;
    	POTransacionCtl ctl = null;

        try {
        	// The name is recorded as in executeMainOperation. Then the transaction is built from
        	// this operation and run through its controller.
        	informarBufferErrores();
            
            aPOTx = new POTransaccion(this);
            ctl = new POTransacionCtl(aPOTx);
            ctl.execute();
            
            // Se añaden los errores de la transacción a los de la operación
            getBufferError().traceCBTF("POT 1");
            // After a successful run, the controller's accumulated errors are appended to this
            // operation's buffer, so getBufferErrorTotal also shows transaction errors. The two
            // traceCBTF calls bracket the append.
            getBufferError().append(ctl.getBufferErrorTotal());
            getBufferError().traceCBTF("POT 2");

        } catch (BbvaException bbvaEx) {

            bbvaEx.setOrigen(this);
            
            Trace.trace(nombreClase, 8, "",
                  new StringBuffer().append(
                    "Excepción controlada (NGE). Capturada en: '")
                    .append(this.getClass().getName())
                    .append(".executeTX()'. ")
                    .append("OP: '").append(getName())
                    .append("'. Error: ").append(bbvaEx.toString()).toString());

            // If the POTransaccion constructor throws, ctl is still null and there are no
            // transaction errors to append.
            if (ctl != null) {
                getBufferError().append(ctl.getBufferErrorTotal());
            }

            // Rethrown with only the origin changed, after any transaction errors have been
            // appended.
            throw bbvaEx;
        } catch (Exception e) {
            BbvaARQException aBbvaExc = null;

            // Untyped failures, including runtime ones from the transaction or its controller, are
            // wrapped under a code that differs from the one executeMainOperation uses.
            aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ1500050", e);
            aBbvaExc.setOrigen(this);
            
            Trace.trace(nombreClase,
                        8, "",
                        new StringBuffer().append(
                          "Excepción NO controlada. Capturada en: '")
                          .append(this.getClass().getName())
                          .append(".executeTX()'. ")
                          .append("OP: '").append(getName())
                          .append("'. Error: ").append(e.toString()).toString());

            // As in the typed branch, ctl is null when the failure came from informarBufferErrores
            // or the POTransaccion constructor, and then there is nothing to append.
            if (ctl != null) {
                getBufferError().append(ctl.getBufferErrorTotal());
            }

            throw aBbvaExc;
        }
    }

    /**
     * Devuelve la lista de errores hasta el momento.
     * 
     * @return Devuelve la BufferError
     */
    public BufferError getBufferErrorTotal() {
        // Returns whatever getBufferError returns. After executeTx, this includes the transaction
        // errors it appended, on success and on failure alike.
        return getBufferError();

    }

    /**
     * Devuelve el contexto del proceso.
     * 
     * @return Context Contexto del proceso.
     */
    public final Context getContextoProceso() {
        // The process context sits two levels above this operation's context. getParent is called
        // twice without checks, so both parent levels must exist.
        return getContext().getParent().getParent();
    }

	/**
	 * Obtiene el número de operación.<br>
	 * 
	 * @return el número de operación<br>
	 */
    protected long getOperation_number() {
        // Appended to the session id by escribirDiario and escribirDiario(String) but not by the
        // listener variants. It is 0 until set.
        return Operation_number;
    }

    /**
     * Obtiene el tipoLog.
     * 
     * @return String Tipo de log a mostrar de esta Operacion Multicanal.
     *         <p>
     *         <b>Nota: </b>0 = Entrada, 1 = Salida.
     *         </p>
     */
    public final String getTipoLog() {
        // Null until setTipoLog runs. Only "0" and "1" lead to a journal write.
        return tipoLog;
    }

    /**
     * Informar en el buffer de errores desde la capa multicanal. <br>
     *
     * Formato: posición 30, nombre de la operación
     */
    private void informarBufferErrores() {
        // Sets the multichannel name slot of the error buffer to the operation name.
        // executeMainOperation and executeTx call this first.
        getBufferError().setValue(BufferError.BE_MULTICANAL_NOMBRE, getName());	
    }

	/**
	 * Carga esta entidad del tag.
	 * 
	 * @param aTag
	 *            Tag con la información de la operación.
	 * @return Este mismo objeto
	 * @throws IOException
	 * @throws DSEException
	 */
    public final Object initializeFrom(Tag aTag) throws IOException,
        DSEException {

        // Elimina todos los datos contenidos por esta entidad
        setContext(null);
        // Before loading, the context is cleared, the name emptied and the formats removed.
        // trazaCopiador and the journal flags are not reset, so a copier flag set by an earlier
        // load stays true.
        setName("");
        getFormats().removeAll();

        // Inicializa la entidad con información del tag
        setName(aTag.getId());
        try {
            // Probes the externalizer for a definition tag with this name. An IOException marks
            // the operation as self-defined, which decides below how refId formats are loaded; a
            // successful probe leaves that flag as it was.
            DSEOperation.getExternalizer().tagWithId(getName());
        } catch (IOException e) {
            setIsSelfDefinedOperation(true);
        }

        // Obtiene los atributos de la operación
        Enumeration e = aTag.getAttrList().elements();
        while (e.hasMoreElements()) {
            TagAttribute att = (TagAttribute) e.nextElement();
            // operationContext first looks up the context tag in the operation's own definition
            // stream and converts it. If that fails, it reads the context by name; if both fail, a
            // single IOException carries both messages.
            if (att.getName().equals("operationContext")) {
                try {
                    Tag contextTag = null;
                    contextTag = getSelfDefinedOpTagInputStream(getName()).tagWithId((String) att.getValue());
                    setContext((Context) Context.getExternalizer().convertTagToObject(contextTag));
                } catch (Exception e1) {
                    try {
                        setContext((Context) Context.readObject((String) att
                                .getValue()));
                    } catch (Exception e2) {
                        throw new IOException("Not able to create the "
                                + "context " + att.getValue()
                                + " in operation " + getName() + " "
                                + e1.toString() + " -- " + e2.toString());
                    }
                }
            }
            // Si indica que se va a copiar
            else if(att.getName().equals("trazaCopiador")) {   
                try
                {                
                    // Only the exact value "true" turns copier tracing on; any other value leaves
                    // it as it was. A failure reading the value is traced and ignored.
                    if (att.getValue().equals("true"))
                    {                    
                        setTrazaCopiador(true);                   
                    }
                } catch (Exception e1) {
                    Trace.trace(nombreClase, 32,"","Excepcion leyendo parametrizacion de copiadores.");
                }            
            }
        }

        // Procesa los subtags de la operación
        Enumeration theSubTags = aTag.getSubTags().elements();
        // The first subtag is read before the loop, so the tag needs at least one. With none,
        // nextElement throws NoSuchElementException, which is outside the try and is not wrapped.
        Tag nextSubTag = (Tag) theSubTags.nextElement();
        Object formatObject = null;
        FormatElement aFormatElement = null;
        HashtableFormat aHashtableFormatElement = null;
        String aFormatElementName = null;
        boolean isHashtableFormat = false;
        try {
            // A subtag is handled only while another element follows it and it is not the closing
            // tag "/" plus the tag name. The last element in the list is read but never handled.
            while (theSubTags.hasMoreElements()
                    && !nextSubTag.getName().equals(
                            "/" + (aTag.getName())))
              {
                // refKColl and refService subtags go to the inherited initializeDataFrom and
                // initializeServiceFrom; subtags with other names are skipped.
                if (nextSubTag.getName().equals("refKColl")) {
                	initializeDataFrom(nextSubTag);			// refKColl
                }
                else if (nextSubTag.getName().equals("refFormat")) {	
                	// The per-format state is cleared for each refFormat, so a name or element
                	// from the previous one is not reused.
                	formatObject = null;
                	aFormatElement = null;
                	aHashtableFormatElement = null;
                	aFormatElementName = null;
                	isHashtableFormat = false;
                	Enumeration en = nextSubTag.getAttrList().elements();
                	while(en.hasMoreElements()){
                		TagAttribute attribute = (TagAttribute)en.nextElement();
                		if (attribute.getName().equals("name")) {
    	                    aFormatElementName = (String) attribute.getValue();
    	                } else if (attribute.getName().equals("refId") && isSelfDefinedOperation()) {
    	                	try {
	                			// Self-defined operations load the format from their own
	                			// definition first. If the result is not a FormatElement, it is
	                			// treated as a HashtableFormat and stored at once under the name
	                			// read so far, so the name attribute must come before refId in
	                			// that case.
	                			formatObject = initializeFormatFrom(nextSubTag);
	                			aFormatElement = (FormatElement)formatObject; 
	                			isHashtableFormat = false;
    	                	}
    	                	catch (ClassCastException cce1){
    	                		// formatObject still holds the loaded object here, because the
    	                		// assignment finished before the cast failed.
    	                		aHashtableFormatElement = (HashtableFormat) formatObject;
    	                		isHashtableFormat = true;
    	                		getFormats().put(aFormatElementName, aHashtableFormatElement);
    	                	}
    	                	catch (IOException ioe1) {
    	                		// If the operation's own definition cannot supply the format, it
    	                		// is read by refId instead, with the same HashtableFormat
    	                		// fallback.
    	                		try {
		       						formatObject = FormatElement.readObject((String) attribute.getValue());
		       						aFormatElement = (FormatElement)formatObject; 
		       						isHashtableFormat = false;
    	                		}
    	    	                catch (ClassCastException cce1){
        	                		aHashtableFormatElement = (HashtableFormat) formatObject;
        	                		isHashtableFormat = true;
        	                		getFormats().put(aFormatElementName, aHashtableFormatElement);
        	                	} 
    	    	            	catch (IOException ioe2) {
    	    	            		// When both sources fail, one IOException joins both messages,
    	    	            		// and the outer catch rewraps it.
    	    	            		throw new IOException(ioe1.getMessage() + " and " + ioe2.getMessage());
    	    	            	}
    	                	}      			
	    	            }
                    	else if (attribute.getName().equals("refId") && !isSelfDefinedOperation()) {
    	                	// Operations that are not self-defined read the format by refId only,
    	                	// with the same HashtableFormat fallback on ClassCastException.
    	                	try{
                				formatObject = FormatElement.readObject((String) attribute.getValue());
                				aFormatElement = (FormatElement)formatObject; 
                				isHashtableFormat = false;
    	                	}
    	                	catch (ClassCastException cce1){
    	                		aHashtableFormatElement = (HashtableFormat) formatObject;
    	                		isHashtableFormat = true;
    	                		getFormats().put(aFormatElementName, aHashtableFormatElement);
    	                	}
                    	}
                	}
                	// A FormatElement is stored only after all attributes are read, so for it the
                	// order of name and refId does not matter.
                	if (!isHashtableFormat) {
                		getFormats().put(aFormatElementName, aFormatElement);
                	}
                }
                else if (nextSubTag.getName().equals("refService")) {
                	initializeServiceFrom(nextSubTag);	// refService
                }
                
                // Advances to the next subtag; the loop condition then decides whether it is
                // handled.
                nextSubTag = (Tag) theSubTags.nextElement();
            } // end while
            
            // Devuelve esta entidad
            return this;
        } catch (Exception e1) {
            // Any failure in subtag processing, including the joined format errors, is rethrown as
            // an IOException carrying only the original exception's text.
            throw new IOException(e1.toString());
        }

    } // end initializeFrom()
    
    /**
	 * Devuelve true si se trazará el copiador.
	 * 
	 * @return boolean True si se trazará el copiador
	 */
    public final boolean isTrazaCopiador() {
        // Read by all four journal methods to choose between adding the contexto snapshot and
        // replacing msg_error.
        return trazaCopiador;
    }    
    /**
     * Establece el número de operación. <br>
     *
     * @param newOperation_number
     *            el nuevo número de operación
     */
    protected void setOperation_number(long newOperation_number) {
        // Used only in the session id of non-listener journal entries.
        Operation_number = newOperation_number;
    }

    /**
     * Establece el tipoLog a mostrar de esta Operacion Multicanal.
     * <p>
     * <b>Nota: </b>0 = Entrada, 1 = Salida.
     * </p>
     * 
     * @param newTipoLog
     *            java.lang.String valor que establece el tipo de Log a leer.
     */
    protected final void setTipoLog(final String newTipoLog) {
        // The close methods set "1" themselves before writing the exit entry. An entry write needs
        // "0" set first, or nothing is written for that direction.
        tipoLog = newTipoLog;
    }
    
    /**
     * Establece si el copiador se mostrará en el diario de la operación.
     * 
     * @param newTrazaCopiador
     *            boolean valor que establece si se mostrará el copiador
     */
    protected final void setTrazaCopiador(final boolean newTrazaCopiador) {
        // Also set to true by initializeFrom when the definition tag has a trazaCopiador attribute
        // of "true".
        trazaCopiador = newTrazaCopiador;
    }
} // end OperacionMulticanal
