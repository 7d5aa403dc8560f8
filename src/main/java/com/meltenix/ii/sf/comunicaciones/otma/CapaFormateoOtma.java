package com.meltenix.ii.sf.comunicaciones.otma;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Date;

/**
 * Descripción: Implementación del formateo para la integración con OTMA<br>
 */
public class CapaFormateoOtma extends CapaFormateo {


    public static final String DATOS_ADICIONALES_CABECERA = "CabeceraArquitecturaOTMABBVA";


    public CapaFormateoOtma() {
        super();
    }

    /**
     * <p/>
     * Permite realizar acciones posteriores a la operación de formateado del mensaje
     * Sustituye el delimitador input por un ff
     * <p/>
     * @param mensaje
     * @return String
     * @throws BbvaARQException
     */
    public String postFormatear(String mensaje) throws BbvaARQException {

        int lengthTemp = mensaje.length() - 1;

        StringBuffer msg = new StringBuffer(mensaje.substring(0, lengthTemp));

        msg.append('\u00ff');

        return msg.toString();

    }

    /**
     * <p/>
     * Permite realizar acciones previas a la operación de desformateo del mensaje de recepción.
     * Sustituye el ff por un input ...
     * <p/>
     *
     * @param mensaje
     * @return String
     * @throws BbvaARQException
     */
    public String preDesformatear(String mensaje) throws BbvaARQException {

        try {

            StringBuffer msg = new StringBuffer(mensaje.substring(0, mensaje.length() - 1));

            msg.append('\u0001');

            return msg.toString();

        } catch (Exception exc) {
            Trace.trace(getClass().getName(), 8, getClass().getName() + "(preDesformatear) :: Error al desformatear el mensaje. Transacción: " + getIdTx() + " . Error: " + exc.toString());
            BbvaARQException apexc = BbvaARQException.tipificarExcepcion("ARQ1500760", exc);
            apexc.setCodigo("0213");
            throw apexc;
        }
    }

    /**
     * <p> 
     * Está pensado para ser usado para validar el contenido del bloque de datos del mensaje de recepción,
     * y ser reimplementado en caso de que sea necesario realizar acciones tanto posteriores al desformateo
     * del mensaje como previas al desformateo de los datos propiamente dicho. Una de las acciones que suele
     * convenir realizar en esta función es la recuperación y almacenaje de los datos informativos (códigoError / DescripcionError)
     * </p> 
     * <p> 
     * Si se produce algún error al recuperar estos datos en el contexto, se lanza una excepción de
     * tipo ARQ0406000; si falla al establecerlos, de tipo ARQ0405010.
     * </p> 
     *
     * Previo al desformateo de datos.
     *
     * @param datos datos formateados recibidos del Core.
     * @return datos formateados recibidos del core.
     *
     * @exception BbvaARQException Cualquier excepción/error producido en la ejecución del método.
     */
    public String preDesformatearDatos(String datos) throws BbvaARQException {

        String elemento = null;
        String numeroError = null;
        String codigoError = null;
        String descripcionError = null;
        String numeroSalida = null;

        try {

            // Se obtiene el código de retorno de la tx
            elemento = getNFmtCabeceraRecepecion() + ".CabAA01.CodRetorno";
            numeroError = (String) getContexto().getValueAt(elemento);

            // Se obtiene el código de error de la tx
            elemento = getNFmtCabeceraRecepecion() + ".CabAA01.CodError";
            codigoError = (String) getContexto().getValueAt(elemento);

            // Se obtiene la descripcion de error de la tx
            elemento = getNFmtCabeceraRecepecion() + ".CabAA01.DesTexto";
            descripcionError = (String) getContexto().getValueAt(elemento);

            // Traza informativa de la recuperación de los datos informativos
            // del código/mensaje de error.
            Trace.trace(getClass().getName(), 32, "", "Recuperando datos informativos: CodError: '" + codigoError + "' - DesError: '" + descripcionError + "'.");

            // Se almacenan el código/mensaje de error informativos en los
            // elementos OMComun.CodigoError y OMComun.DescripcionError
            // (si no hay datos del error -> se almacenan vacios)
            if (codigoError.trim().length() == 0) {
                getContexto().setValueAt("OMComun.CodigoError", null);
            } else {
                getContexto().setValueAt("OMComun.CodigoError", codigoError);
            }

            if (descripcionError.trim().length() == 0) {
                getContexto().setValueAt("OMComun.DescripcionError", null);
            } else {
                getContexto().setValueAt("OMComun.DescripcionError", descripcionError);
            }

            // Traza informativa de la acción previa desformateo de datos OK.
            Trace.trace(getClass().getName(), 32, "", "Datos informativos recuperados.");

            // Si en el mensaje de recepción se ha devuelto un código de
            // retorno, se levanta la excepción asociada.
            if (numeroError.length() != 0 && !numeroError.equals(" ")) {
                setMensajeError("La Transacción ha devuelto el siguiente error: " + codigoError + ". Descripci\u00f3n: " + descripcionError);
                Trace.trace(getClass().getName(), 4, getIdTx(),
                        getClass().getName() + ".preDesformatearDatos() :: El Núcleo Funcional ha devuelto un error. C\u00f3digo: '" + codigoError + "'. Descripci\u00f3n: " + descripcionError + ". Transacción: '" + getIdTx() + "'");

                BbvaARQException apexc = new BbvaARQException("ARQ1505500", "01", getIdTx());
                apexc.setCodigo("0205");
                apexc.setAditionalData("CodigoError", codigoError);
                apexc.setAditionalData("DescripcionError",
                        descripcionError);
                throw apexc;
            }

            // Se añade el nº de salida al nombre del formato de datos de recepción
            elemento = getNFmtCabeceraRecepecion() + ".CabAA01.XtiSalida";
            numeroSalida = (String) getContexto().getValueAt(elemento);

            if (numeroSalida.equals("00")) {
                return "";
            }

            setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + numeroSalida);

            elemento = "OMComun.NumeroSalida";

            getContexto().setValueAt(elemento, numeroSalida);

            return datos;

        } catch (DSEObjectNotFoundException dseonfexc) {
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + ".preDesformatearDatos() :: Error al obtener el elemento: '" + elemento + "' del contexto. Transacción: '" + getIdTx() + "'. Error: " + dseonfexc.toString());
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + ".preDesformatearDatos() :: El Núcleo Funcional ha devuelto un error. C\u00f3digo: '" + codigoError + "'. Descripci\u00f3n: " + descripcionError + ". Transacci\u00f3n: '" + getIdTx() + "'");

            BbvaARQException apexc = new BbvaARQException("ARQ0406000", "04", "01", dseonfexc);
            apexc.setCodigo("0205");
            throw apexc;

        } catch (DSEInvalidArgumentException dsenaexc) {
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + ".preDesformatearDatos() :: Error al establecer el elemento: '" + elemento + "' del contexto. Transacción: '" + getIdTx() + "'. Error: " + dsenaexc.toString());
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + ".preDesformatearDatos() :: El Núcleo Funcional ha devuelto un error. C\u00f3digo: '" + codigoError + "'. Descripci\u00f3n: " + descripcionError + ". Transacción: '" + getIdTx() + "'");

            BbvaARQException apexc = new BbvaARQException("ARQ0405010", "04", "02", dsenaexc);
            apexc.setCodigo("0205");
            throw apexc;

        } // fin catch (DSEInvalidArgumentException)

    } // fin procedimiento preDesformatearDatos

    /**
     * Introduce el codigo de la operacion en la cabecera de AA01.
     *
     * @exception BbvaARQException
     */
    public void preFormatearCabecera() throws BbvaARQException {
        KeyedCollection aa01;
        KeyedCollection infoTx = null;
        String elemento = null;
        Date fechaSistema = new java.util.Date();

        try {

            elemento = getIdTx();
            infoTx = (KeyedCollection) getContexto().getElementAt(elemento);

            elemento = getNFmtCabeceraEnvio() + ".CabGeneral.CodTransac";
            getContexto().setValueAt(elemento, (String) infoTx.getValueAt("IdTx"));


            elemento = getNFmtCabeceraEnvio() + ".CabAA01";
            aa01 = (KeyedCollection) getContexto().getElementAt(elemento);

            // cargar datos del canal y del usuario de la transaccion
            elemento = "Dato de Cabecera Arquitectura";

            prepararDatosTxCabecera();

            // Cabecera de arquitectura
            aa01.setValueAt("CodBanco", (String) getContexto().getValueAt("s_Banco"));
            aa01.setValueAt("CodOficina", (String) getContexto().getValueAt("s_Oficina"));
            aa01.setValueAt("CodCanal", (String) getContexto().getValueAt("s_CodCanal"));
            aa01.setValueAt("CodMedioAcceso", (String) getContexto().getValueAt("s_CodMedioAcceso"));
            aa01.setValueAt("CodServicio", (String) getContexto().getValueAt("s_CodServicioPortal"));
            aa01.setValueAt("XtiClien", (String) getContexto().getValueAt("s_TipoIdCliente"));
            aa01.setValueAt("CodClien", (String) getContexto().getValueAt("s_IdCliente"));
            // Cabecera de operaciones multicore
            aa01.setValueAt("NumOper", (String) getContexto().getValueAt("OMComun.NumeroOperacion"));
            aa01.setValueAt("FecOper", fechaSistema);
            aa01.setValueAt("HoraOper", fechaSistema);

        } catch (DSEObjectNotFoundException dseonfexc) {
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + "(preFormatearCabecera) :: Error al obtener el dato: '" + elemento + "' del contexto, para el desformateo de la cabecera. Transacción: '" + getIdTx() + "'. Error: " + dseonfexc.toString());
            BbvaARQException apexc = new BbvaARQException("ARQ0405005", "04", "01", dseonfexc);
            apexc.setCodigo("0211");
            apexc.setMsgParameter("DATA", elemento);
            throw apexc;

        } catch (DSEInvalidArgumentException dsenaexc) {
            Trace.trace(getClass().getName(), 64, getIdTx(),
                    getClass().getName() + "(preFormatearCabecera) :: Error al establecer valor del dato: '" + elemento + "'. Transacción: " + getIdTx() + " . Error: " + dsenaexc.toString());
            BbvaARQException apexc = new BbvaARQException("ARQ0405010", "04", "02", dsenaexc);
            apexc.setCodigo("0211");
            throw apexc;
        }

    }

    /**
     * Carga en la cabecera AA01 los datos de la transacción
     * (código, tipo de operación, subtipo y versión).
     *
     * @throws BbvaARQException
     */
    public void prepararDatosTxCabecera() throws BbvaARQException {
        KeyedCollection aa01;
        KeyedCollection infoTx = null;
        String elemento = null;

        try {
            elemento = getIdTx();
            infoTx = (KeyedCollection) getContexto().getElementAt(elemento);

            elemento = getNFmtCabeceraEnvio() + ".CabGeneral.CodTransac";
            getContexto().setValueAt(elemento, (String) infoTx.getValueAt("IdTx"));


            elemento = getNFmtCabeceraEnvio() + ".CabAA01";

            aa01 = (KeyedCollection) getContexto().getElementAt(elemento);
            elemento = "Dato de Cabecera Arquitectura";
            aa01.setValueAt("CodTransac", (String) infoTx.getValueAt("IdTx"));
            aa01.setValueAt("CodTipOper", (String) infoTx.getValueAt("CodTipOper"));
            aa01.setValueAt("CodSubtipo", (String) infoTx.getValueAt("CodSubtipo"));
            aa01.setValueAt("CodVersion", (String) infoTx.getValueAt("CodVersion"));

        } catch (DSEObjectNotFoundException dseonfexc) {
            Trace.trace(getClass().getName(), 64,
                    getClass().getName() + "(prepararDatosTxCabecera):: Error al cargar el dato: '" + elemento + "'. Transacción: '" + getIdTx() + "'. Error: " + dseonfexc.toString());
            BbvaARQException apexc = new BbvaARQException("ARQ0405005", "04", "01", dseonfexc);
            apexc.setCodigo("0211");
            apexc.setMsgParameter("DATA", elemento);
            throw apexc;
        } catch (DSEInvalidArgumentException dsenaexc) {
            Trace.trace(getClass().getName(), 64,
                    getClass().getName() + "(prepararDatosTxCabecera):: Error al establecer valor del dato: '" + elemento + "'. Transacción: '" + getIdTx() + "'. Error: " + dsenaexc.toString());
            BbvaARQException apexc = new BbvaARQException("ARQ0405010", "04", "02", dsenaexc);
            apexc.setCodigo("0211");
            throw apexc;
        }

    }
}
