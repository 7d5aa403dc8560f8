/*
 * Fetches one snapshot record for the RIC held by CapaControlPeticionReuters and copies a fixed
 * set of its fields into the transaction's reception collection. execute gets the snapshot service
 * from InicioReutersServlet, requests the record with the configured timeout and passes it to
 * procesaRespuesta. Each of the three Atria exceptions becomes a lanzarError call with code 0205.
 * procesaRespuesta loads five formatters and builds one single-field scratch collection for each
 * of them. It then either parses each source field through the matching scratch collection into an
 * output key, or writes null there. DSE and IO failures are traced and rethrown as
 * BbvaARQException with code 0201.
 */
package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servlets.InicioReutersServlet;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteErrorException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteInternalException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteTimeoutException;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordSnapshot;
import es.dss.xp.protocols.AtriaOnSite.RecordImage;

import java.io.IOException;

/**
 * Esta clase contiene aquella lógica necesaria para procesar la respuesta recibida desde la clase
 * <code>AtriaServiceRecordSnapshot</code>.
 * Se encarga de interpretar el contenido de un mensaje de tipo snapshot devuelto por el servidor,
 * recuperando del mismo aquellos datos que le interesan para introducirlos posteriormente en la
 * KeyedCollection de respuesta de la transacción.
 * Además, también notificará al negocio de cualquier incidencia que reciba durante la
 * comunicación con el servidor.
 */

public class DetalleValor extends PeticionReuters {

    /**
     * The three steps must run in this order: the service comes first, then the record, then its
     * processing. A BbvaARQException thrown by procesaRespuesta is not caught here and reaches the
     * caller unchanged. Only the three Atria exceptions are mapped, and each goes to lanzarError
     * with the same code 0205 and a message naming the failure kind and the transaction id.
     */
    public void execute() throws BbvaARQException {
        RecordImage ri = null;
        AtriaServiceRecordSnapshot rs = null;
        try {
            rs = InicioReutersServlet.getServicioRegistro();
            // The RIC and the timeout are both read from the static getters of
            // CapaControlPeticionReuters at the moment of the call, so the request uses whatever
            // values that class holds then.
            ri = rs.getRecordImage(CapaControlPeticionReuters.getRic(), CapaControlPeticionReuters.getTimeout());
            procesaRespuesta(ri);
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
     * Writes eighteen keys of the reception collection, each with either a parsed value or null.
     * When a field is missing, its key is set to null rather than skipped, so no key keeps a value
     * from an earlier transaction. Prices and changes go through the signed-number formatter,
     * volume through the unsigned one, dates through FECHA, times through HORA, and codes and
     * names through TEXTO.
     */
    void procesaRespuesta(RecordImage record) throws BbvaARQException {
        FormatElement f = null, fn = null, ff = null, fh = null, fns = null;
        KeyedCollection kc = null, kcn = null, kcf = null, kch = null, kcns = null;
        DataField df = null, dfn = null, dff = null, dfh = null, dfns = null;
        String dato = null;

        try {
            // Compruebo q ha devuelto datos
            if (record == null) {
                // A null record leaves the reception collection exactly as it was, including
                // values from earlier transactions. No error is raised.
                return;
            }
            // Recupero caja de salida
            KeyedCollection salidaTX = getDatosRecepcion();
            // Inicializo formateadores
            f = (FormatElement) FormatElement.getExternalizer().readObject(TEXTO);
            // Each formatter is loaded by the same constant that later names its scratch
            // collection and field. Keeping the two in step is what lets getValueAt read back the
            // parsed value.
            fn = (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_CON_SIGNO);
            ff = (FormatElement) FormatElement.getExternalizer().readObject(FECHA);
            fh = (FormatElement) FormatElement.getExternalizer().readObject(HORA);
            fns = (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_SIN_SIGNO);

            // Cajas para formateo de valores
            kc = new KeyedCollection();
            // Each scratch collection holds one DataField with the same name as the collection.
            // After fn.unformat(dato, kcn), the parsed value is therefore found with
            // kcn.getValueAt(NUMERO_CON_SIGNO).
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



            // Recojo resultados
            if (record.get("HST_CLOSE") != null) {
                // The kcn collection is shared by every signed-number field. Its value must be
                // copied out right after each unformat, because the next numeric field overwrites
                // it.
                dato = (String) record.get("HST_CLOSE");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("CierreAnterior", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                // For example, a record with HST_CLOSE but no BID sets CierreAnterior to the
                // parsed close and Demanda to null.
                salidaTX.setValueAt("CierreAnterior", null);
            }

            if (record.get("BID") != null) {
                dato = (String) record.get("BID");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("Demanda", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("Demanda", null);
            }

            if (record.get("LOW_1") != null) {
                dato = (String) record.get("LOW_1");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("Minimo", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("Minimo", null);
            }

            if (record.get("ASK") != null) {
                dato = (String) record.get("ASK");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("Oferta", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("Oferta", null);
            }

            if (record.get("OFFCL_CODE") != null) {
                dato = (String) record.get("OFFCL_CODE");
                // Text fields also go through the TEXTO formatter rather than being copied
                // straight into the output.
                f.unformat(dato, kc);
                salidaTX.setValueAt("CodIsin", kc.getValueAt(TEXTO));
            } else {
                salidaTX.setValueAt("CodIsin", null);
            }

            if (record.get("HSTCLSDATE") != null) {
                // Dates, times and volume use toString, which accepts a value of any type. The
                // other fields use a (String) cast, which throws ClassCastException on a
                // non-String value, and none of the catch blocks below handles that exception.
                dato = record.get("HSTCLSDATE").toString();
                ff.unformat(dato, kcf);
                salidaTX.setValueAt("FechaCierre", kcf.getValueAt(FECHA));
            } else {
                salidaTX.setValueAt("FechaCierre", null);
            }

            if (record.get("TRDTIM_1") != null) {
                dato = record.get("TRDTIM_1").toString();
                fh.unformat(dato, kch);
                salidaTX.setValueAt("HoraCotizacion", kch.getValueAt(HORA));
            } else {
                salidaTX.setValueAt("HoraCotizacion", null);
            }

            if (record.get("TRDPRC_1") != null) {
                dato = (String) record.get("TRDPRC_1");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("Ultimo", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("Ultimo", null);
            }

            if (record.get("PCTCHNG") != null) {
                dato = (String) record.get("PCTCHNG");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("PorcentajeCambio", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("PorcentajeCambio", null);
            }

            if (record.get("TRADE_DATE") != null) {
                dato = record.get("TRADE_DATE").toString();
                // This reuses kcf after FechaCierre has already been copied out, so overwriting
                // the scratch field here does not disturb the earlier key.
                ff.unformat(dato, kcf);
                salidaTX.setValueAt("FechaCotizacion", kcf.getValueAt(FECHA));
            } else {
                salidaTX.setValueAt("FechaCotizacion", null);
            }


            if (record.get("RDN_EXCHD2") != null) {
                dato = (String) record.get("RDN_EXCHD2");
                f.unformat(dato, kc);
                salidaTX.setValueAt("Bolsa", kc.getValueAt(TEXTO));
            } else {
                salidaTX.setValueAt("Bolsa", null);
            }

            if (record.get("YRLOW") != null) {
                dato = (String) record.get("YRLOW");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("MinimoAnual", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("MinimoAnual", null);
            }

            if (record.get("YRHIGH") != null) {
                dato = (String) record.get("YRHIGH");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("MaximoAnual", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("MaximoAnual", null);
            }

            if (record.get("HIGH_1") != null) {
                dato = (String) record.get("HIGH_1");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("Maximo", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("Maximo", null);
            }

            if (record.get("NETCHNG_1") != null) {
                dato = (String) record.get("NETCHNG_1");
                fn.unformat(dato, kcn);
                salidaTX.setValueAt("CambioNeto", kcn.getValueAt(NUMERO_CON_SIGNO));
            } else {
                salidaTX.setValueAt("CambioNeto", null);
            }


            if (record.get("ACVOL_1") != null) {
                dato = record.get("ACVOL_1").toString();

                // Volume uses the unsigned-number formatter and its own scratch collection kcns,
                // separate from the signed prices.
                fns.unformat(dato, kcns);
                salidaTX.setValueAt("Volumen", kcns.getValueAt(NUMERO_SIN_SIGNO));
            } else {
                salidaTX.setValueAt("Volumen", null);
            }

            if (record.get("CURRENCY") != null) {

                dato = (String) record.get("CURRENCY");
                f.unformat(dato, kc);
                salidaTX.setValueAt("Moneda", kc.getValueAt(TEXTO));
            } else {
                salidaTX.setValueAt("Moneda", null);
            }

            if (record.get("DSPLY_NAME") != null) {
                dato = (String) record.get("DSPLY_NAME");
                f.unformat(dato, kc);
                salidaTX.setValueAt("Nombre", kc.getValueAt(TEXTO));
            } else {
                salidaTX.setValueAt("Nombre", null);
            }

        } catch (DSEObjectNotFoundException dseonfe) {
            // If a failure occurs partway through, keys set before the failing field keep their
            // new values and later keys keep their old ones. This trace call also passes the
            // transaction id as a separate argument. Each DSE exception type gets its own message
            // id and pair, but all of them share codigo 0201, which is distinct from the 0205 used
            // in execute.
            Trace.trace(getClass().getName(), 64, getIdTx(), getClass().getName() + "(procesaRespuesta): : " + dseonfe + ", Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000", "04", "01", dseonfe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;


        } catch (DSEInvalidArgumentException dseiae) {
            // Invalid-argument failures map to message id ARQ0405010 with pair "04", "02".
            Trace.trace(getClass().getName(), 64, getClass().getName() + "(procesaRespuesta): : " + dseiae + ", Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseiae);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;

        } catch (DSEInvalidRequestException dseonfe) {
            Trace.trace(getClass().getName(), 64, getClass().getName() + "(procesaRespuesta): : " + dseonfe + ", Transacción: " + getIdTx());
            // Invalid-request failures map to message id ARQ0401515 with pair "04", "04".
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401515", "04", "04", dseonfe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;


        } catch (IOException ioe) {
            // IO failures are traced at level 8 rather than 64, and map to ARQ0401510 with pair
            // "04", "10".
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(procesaRespuesta):: Error " + ioe + ", Transacción: " + getIdTx());
            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401510", "04", "10", ioe);
            aBbvaARQExc.setCodigo("0201");
            throw aBbvaARQExc;



        }

    }
}
