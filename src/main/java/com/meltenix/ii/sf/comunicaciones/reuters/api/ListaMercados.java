/*
 * Fetches a chain of snapshot records named PREFIJO_CADENA followed by the RIC from
 * CapaControlPeticionReuters, and rebuilds the ListaValores list of the reception collection from
 * it. execute gets the chain service from InicioReutersServlet, requests the image with the
 * configured timeout and passes it to procesaRespuesta. Each of the three Atria exceptions becomes
 * a lanzarError call with code 0205. procesaRespuesta empties the list and loads the formatters
 * and scratch collections. For each record it creates a fresh entry, fills nine keys with parsed
 * values or null, and appends the entry. DSE and IO failures are traced and rethrown as
 * BbvaARQException with code 0201.
 */
package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servlets.InicioReutersServlet;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteErrorException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteInternalException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteTimeoutException;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordChainSnapshot;
import es.dss.xp.protocols.AtriaOnSite.RecordChainImage;
import es.dss.xp.protocols.AtriaOnSite.RecordImage;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Esta clase contiene aquella lógica necesaria para procesar la respuesta recibida desde la clase
 * <code>AtriaServiceRecordChainSnapshot</code>.
 * Se encarga de interpretar el contenido de un mensaje de tipo snapshot devuelto por el servidor,
 * recuperando del mismo aquellos datos que le interesan para introducirlos posteriormente en la
 * KeyedCollection de respuesta de la transacción.
 * Además, también notificará al negocio de cualquier incidencia que reciba durante la
 * comunicación con el servidor.
 */

public class ListaMercados extends PeticionReuters {

    /**
     * Follows the same sequence and error mapping as a single-record request, but asks the chain
     * service for a whole chain image.
     */
    public void execute() throws BbvaARQException {
        AtriaServiceRecordChainSnapshot rcs = null;
        RecordChainImage rci = null;

        try {
            rcs = InicioReutersServlet.getServicioCadena();
            // The chain name is the prefix joined directly to the RIC with no separator, and the
            // timeout comes from the same control class.
            rci = rcs.getRecordChainImage(PREFIJO_CADENA + CapaControlPeticionReuters.getRic(), CapaControlPeticionReuters.getTimeout());
            procesaRespuesta(rci);
        } catch (AtriaOnSiteInternalException aosie) {
            // Atria On Site encontró un error interno
            lanzarError("0205", getClass().getName() + "(execute): Error interno de Atria On Site: " + aosie + ", Transacción: " + getIdTx());
        } catch (AtriaOnSiteErrorException aosie) {
            // Atria On Site reportó algún error sobre el sistema
            lanzarError("0205", getClass().getName() + "(execute): Error de Atria On Site: " + aosie + ", Transacción: " + getIdTx());
        } catch (AtriaOnSiteTimeoutException aoste) {
            // Atria On Site pudo dar timeout por saturación, y por consiguiente no pude servir el ric solicitado
            lanzarError("0205", getClass().getName() + "(execute): Ha vencido el tiempo máximo de espera: " + aoste + ", Transacción: " + getIdTx());
        }
    }


    /**
     * Each record of the chain becomes one entry of ListaValores, and the entries keep the order
     * in which the enumeration returns them.
     */
    void procesaRespuesta(RecordChainImage recordChain) throws BbvaARQException {
        RecordImage registro = null;
        FormatElement f = null, fn = null, ff = null, fh = null, fns = null;
        KeyedCollection mercado = null, kc = null, kcn = null, kcf = null, kch = null, kcns = null;
        DataField df = null, dfn = null, dff = null, dfh = null, dfns = null;
        String dato = null;
        try {
            // Compruebo q ha devuelto datos
            if (recordChain == null) {
                // A null chain returns before the list is cleared, so the entries from an earlier
                // transaction remain in place.
                return;
            }
            KeyedCollection salidaTX = getDatosRecepcion();
            IndexedCollection listaMercados = (IndexedCollection) salidaTX.getElementAt("ListaValores");
            // The list is emptied before the formatters are loaded. If loading a formatter fails,
            // the exception is thrown and the list is left empty.
            listaMercados.removeAll();
            // An empty enumeration skips the loop, which leaves ListaValores empty.
            Enumeration registros = recordChain.getElements();

            // Inicializo formateadores
            f = (FormatElement) FormatElement.getExternalizer().readObject(TEXTO);
            fn = (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_CON_SIGNO);
            ff = (FormatElement) FormatElement.getExternalizer().readObject(FECHA);
            fh = (FormatElement) FormatElement.getExternalizer().readObject(HORA);
            fns = (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_SIN_SIGNO);

            // Cajas para formateo de valores
            kc = new KeyedCollection();
            kc.setName(TEXTO);
            df = new DataField();
            df.setName(TEXTO);
            kc.addElement(df);
            kcn = new KeyedCollection();
            kcn.setName(NUMERO_CON_SIGNO);
            dfn = new DataField();
            dfn.setName(NUMERO_CON_SIGNO);
            kcn.addElement(dfn);
            kcf = new KeyedCollection();
            kcf.setName(FECHA);
            dff = new DataField();
            dff.setName(FECHA);
            kcf.addElement(dff);
            kch = new KeyedCollection();
            kch.setName(HORA);
            dfh = new DataField();
            dfh.setName(HORA);
            kch.addElement(dfh);
            kcns = new KeyedCollection();
            kcns.setName(NUMERO_SIN_SIGNO);
            dfns = new DataField();
            dfns.setName(NUMERO_SIN_SIGNO);
            kcns.addElement(dfns);



            // Obtengo registro y campos
            while (registros.hasMoreElements()) {
                registro = (RecordImage) registros.nextElement();
                // A new entry is built for every record from the list's own element subtag, so
                // each entry has the structure the list declares. The formatter scratch
                // collections, in contrast, are shared across all records.
                mercado = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(listaMercados.getElementSubTag());
                if (registro.getSymbol() != null) {
                    // The ric key comes from the record's symbol rather than from a named field
                    // lookup.
                    dato = registro.getSymbol();
                    f.unformat(dato, kc);
                    mercado.setValueAt("ric", kc.getValueAt(TEXTO));
                } else {
                    mercado.setValueAt("ric", null);
                }
                if (registro.get("DSPLY_NAME") != null) {
                    dato = (String) registro.get("DSPLY_NAME");
                    f.unformat(dato, kc);
                    mercado.setValueAt("Nombre", kc.getValueAt(TEXTO));
                } else {
                    mercado.setValueAt("Nombre", null);
                }
                if (registro.get("TRDPRC_1") != null) {
                    dato = (String) registro.get("TRDPRC_1");
                    // The kcn collection is shared by all signed fields and by every record. Its
                    // value is read right after each unformat, before the next field or record
                    // overwrites it.
                    fn.unformat(dato, kcn);
                    mercado.setValueAt("Ultimo", kcn.getValueAt(NUMERO_CON_SIGNO));
                } else {
                    mercado.setValueAt("Ultimo", null);
                }
                if (registro.get("NETCHNG_1") != null) {
                    dato = (String) registro.get("NETCHNG_1");
                    fn.unformat(dato, kcn);
                    mercado.setValueAt("CambioNeto", kcn.getValueAt(NUMERO_CON_SIGNO));
                } else {
                    mercado.setValueAt("CambioNeto", null);
                }
                if (registro.get("PCTCHNG") != null) {
                    dato = (String) registro.get("PCTCHNG");
                    fn.unformat(dato, kcn);
                    mercado.setValueAt("PorcentajeCambio", kcn.getValueAt(NUMERO_CON_SIGNO));
                } else {
                    mercado.setValueAt("PorcentajeCambio", null);
                }

                if (registro.get("HST_CLOSE") != null) {
                    dato = (String) registro.get("HST_CLOSE");
                    fn.unformat(dato, kcn);
                    mercado.setValueAt("CierreAnterior", kcn.getValueAt(NUMERO_CON_SIGNO));
                } else {
                    mercado.setValueAt("CierreAnterior", null);
                }


                if (registro.get("ACVOL_1") != null) {

                    // Volume, date and time use toString, which works for a value of any type. The
                    // other fields use a (String) cast that would throw an uncaught
                    // ClassCastException on a non-String value.
                    dato = registro.get("ACVOL_1").toString();
                    fns.unformat(dato, kcns);
                    mercado.setValueAt("Volumen", kcns.getValueAt(NUMERO_SIN_SIGNO));
                } else {
                    mercado.setValueAt("Volumen", null);
                }
                if (registro.get("TRADE_DATE") != null) {
                    dato = registro.get("TRADE_DATE").toString();
                    ff.unformat(dato, kcf);
                    mercado.setValueAt("FechaCotizacion", kcf.getValueAt(FECHA));
                } else {
                    mercado.setValueAt("FechaCotizacion", null);
                }
                if (registro.get("TRDTIM_1") != null) {
                    dato = registro.get("TRDTIM_1").toString();
                    // Every one of the nine keys is assigned on each pass, so an entry never
                    // carries a value over from another record.
                    fh.unformat(dato, kch);
                    mercado.setValueAt("HoraCotizacion", kch.getValueAt(HORA));
                } else {
                    mercado.setValueAt("HoraCotizacion", null);
                }

                // Añado elemento
                listaMercados.addElement(mercado);
            }
        } catch (DSEObjectNotFoundException dseonfe) {
            // This mapping matches the single-record case: each DSE exception type gets its own
            // message id and pair, and all share codigo 0201. Only this trace call passes the
            // transaction id as a separate argument.
            Trace.trace(getClass().getName(), 64, getIdTx(), getClass().getName() + "(procesaRespuesta):: Error: " + dseonfe + ". Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000", "04", "01", dseonfe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;


        } catch (DSEInvalidArgumentException dseiae) {
            Trace.trace(getClass().getName(), 64, getClass().getName() + "(procesaRespuesta):: Error: " + dseiae + ". Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseiae);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;

        } catch (DSEInvalidRequestException dseonfe) {
            Trace.trace(getClass().getName(), 64, getClass().getName() + "(procesaRespuesta):: Error: " + dseonfe + ". Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401515", "04", "04", dseonfe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;


        } catch (IOException ioe) {
            // IO failures are traced at level 8 and map to ARQ0401510 with pair "04", "10".
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(procesaRespuesta):: Error: " + ioe + ". Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401510", "04", "10", ioe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;


        }
    }

}
