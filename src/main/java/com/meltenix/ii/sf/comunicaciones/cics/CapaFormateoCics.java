package com.meltenix.ii.sf.comunicaciones.cics;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Date;

/**
 * Clase que gestiona los mensajes de comunicación con HOST.
 * Está indicada para formatear y desformatear mensajes utilizando el protocolo de comunicaciones con HOST, CICS/IMS.
 *
 */
public class CapaFormateoCics extends CapaFormateo
{

    /**
     *
     * (Redefinición) Verifica si hay datos en el string que recibe (en el mensaje del HOST).
     *
     * @param datos El String con la información del HOST.
     * @return <b>true</b> si hay datos, <b>false</b> en otro caso.
     *
     */
    protected boolean hayDatos(String datos)
    {
        // Hay un carácter que indica el fin de la trama del mensaje.
        if (datos.length()>1)
            return true;
        else
            return false;
    }

    /**
     *
     * Post-formateo del mensaje enviado al HOST.
     * Sustituye el último carácter del mensaje por el carácter 0xFF.
     *
     * @param mensaje El mensaje formateado.
     * @return El mensaje con el nuevo carácter final.
     * @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
     *
     */
    public String postFomratear(String mensaje) throws BbvaARQException
    {
        // Coger carácter final de mensaje para cambiarlo.
        return (mensaje.substring(0, mensaje.length()-1) + (char)255);
    }


    /**
     *
     * Post-formateo del mensaje enviado al HOST.
     * Sustituye el último carácter del mensaje por el carácter 0xFF.
     *
     * @param mensaje El mensaje formateado.
     * @return El mensaje con el nuevo carácter final.
     * @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
     *
     */
    public String postFormatear(String mensaje) throws BbvaARQException
    {
        // Coger carácter final de mensaje para cambiarlo.
        return (mensaje.substring(0, mensaje.length()-1) + (char)255);
    }


    /**
     *
     * Pre-desformateo del mensaje recibido del HOST.
     * Trunca el mensaje en el carácter 0x9F y le añade el carácter 0x01 como final.
     * Para Colombia el mensaje no se trunca.
     *
     * @param mensaje El mensaje a ser desformateado más tarde por el núcleo de formateo.
     * @return El mensaje preparado para el desformateo.
     * @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
     *
     */
    public String preDesformatear(String mensaje) throws BbvaARQException
    {
        // Assigned on every path that returns normally; each failure path throws instead.
        String msgTruncado; // Resultado final.

        try
        {
            try
            {
                // Only the exact setting "yes", in any case, skips truncation. A missing setting
                // or a non-String value throws and falls into the inner catch, which truncates.
                if ( ((String)Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes"))
                {
                    // With truncation skipped, the message keeps its whole body, including any
                    // 0x9F marker, and only gains the 0x01 terminator.
                    msgTruncado = (new StringBuffer(mensaje)).append( (char)1 ).toString();
                }
                else
                {
                    // The marker is built from a signed byte, -97 being 0x9F, and decoded with the
                    // platform default charset, so which character is searched for depends on that
                    // charset.
                    byte[] finalMsg = { -97 }; // Carácter 0x9F de fin de mensaje.
                    String finalChar = new String(finalMsg);
                    // indexOf returns -1 when the marker is absent, so substring throws. The outer
                    // catch turns that into error code 0213. Everything from the marker onward is
                    // dropped: "AB" + marker + "XY" gives "AB" + 0x01.
                    msgTruncado = (new StringBuffer(mensaje.substring(0, mensaje.indexOf(finalChar)))).append((char)1).toString();
                }
            }
            catch (Throwable th)
            {
                // Sin la propiedad de Colombia se trunca el mensaje igualmente.
                byte[] finalMsg = { -97 };
                // This repeats the non-Colombia branch. Here a missing marker is caught by the
                // outer catch, but a Colombia-path failure such as a null message is retried here.
                String finalChar = new String(finalMsg);
                msgTruncado = (new StringBuffer(mensaje.substring(0, mensaje.indexOf(finalChar)))).append((char)1).toString();
            }
        }
        catch (Exception e)
        {
            // Error al truncar el mensaje (no se encuentra el carácter de fin de mensaje).
            Trace.trace(getClass().getName(), 8, "" , "Error al desformatear el mensaje de HOST. Error: " + e.toString());
            // Any Exception from the parsing, including a null message, ends up as code 0213.
            // Errors that are not Exceptions would escape both catches only if thrown from this
            // fallback.
            BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ1500760", e);
            aBbvaExc.setCodigo("0213");
            throw aBbvaExc;
        }

        // This trace runs only after a successful truncation or append.
        Trace.trace(this.getClass().getName(), 32, "Acabamos de truncar el mensaje para quitarle blancos y modificarle el final de mensaje");
        return msgTruncado;

    }

    /**
     * Rellena la cabecera de envío (CabAA01) con los datos de la transacción y del contexto.
     *
     * @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
    */
    public void preFormatearCabecera() throws BbvaARQException
    {
    	 
           // Copies transaction data and session fields from the context into the CabAA01 send
           // header. Any missing field aborts with code 0211.
           KeyedCollection datosCabecera=null;
           KeyedCollection cabecera=null;
           KeyedCollection idTx=null;

           String elemento=null;
           Date fecha=new Date();

           try
           {
              elemento=this.getIdTx();
              // The transaction's collection is looked up under the name returned by getIdTx(). It
              // must exist, or DSEObjectNotFoundException is raised.
              idTx=(KeyedCollection)this.getContexto().getElementAt(elemento);

              elemento=getNFmtCabeceraEnvio()+".CabGeneral.CodTransac";
              this.getContexto().setValueAt(elemento,(String)idTx.getValueAt("IdTx"));

              elemento=getNFmtCabeceraEnvio()+".CabAA01";
              cabecera=(KeyedCollection)this.getContexto().getElementAt(elemento);

              // From here on, the error traces report this generic label rather than the specific
              // field that failed.
              elemento="Dato de Cabecera Arquitectura";
              cabecera.setValueAt("CodTransac",(String)idTx.getValueAt("IdTx"));
              cabecera.setValueAt("CodTipOper",(String)idTx.getValueAt("CodTipOper"));
              cabecera.setValueAt("CodSubtipo",(String)idTx.getValueAt("CodSubtipo"));
              cabecera.setValueAt("CodVersion",(String)idTx.getValueAt("CodVersion"));
              cabecera.setValueAt("CodBanco",(String)this.getContexto().getValueAt("s_Banco"));
              cabecera.setValueAt("CodOficina",(String)this.getContexto().getValueAt("s_Oficina"));
              cabecera.setValueAt("CodCanal",(String)this.getContexto().getValueAt("s_CodCanal"));
              cabecera.setValueAt("CodMedioAcceso",(String)this.getContexto().getValueAt("s_CodMedioAcceso"));
              cabecera.setValueAt("CodServicio",(String)this.getContexto().getValueAt("s_CodServicio"));
              cabecera.setValueAt("XtiClien",(String)this.getContexto().getValueAt("s_TipoIdCliente"));
              cabecera.setValueAt("CodClien",(String)this.getContexto().getValueAt("s_IdCliente"));
              cabecera.setValueAt("NumOper",(String)this.getContexto().getValueAt("s_NumeroOperacion"));
            Trace.trace( this.getClass().getName(), 2,getIdTx(),
              		"PORT: (preFormatearCabecera)::  NumeroOperación en envío: " + (String)this.getContexto().getValueAt("s_NumeroOperacion") );
              
              // The same Date instance fills both fields, so date and time come from one moment,
              // taken when the method started.
              cabecera.setValueAt("FecOper",fecha);
              cabecera.setValueAt("HoraOper",fecha);


           }
           catch(DSEObjectNotFoundException dseONFE)
           {
              // "elemento" names the last lookup attempted, which tells where the chain stopped.
              Trace.trace(this.getClass().getName(),64,
                                              "Error al cargar el dato: '"+elemento + "'. Transacción: '"+getIdTx()+"'.");

              BbvaARQException aBbvaExc=new BbvaARQException("ARQ0400250","04","01",dseONFE);
              aBbvaExc.setCodigo("0211");
              throw aBbvaExc;
           }
           catch(DSEInvalidArgumentException dseIAE)
           {
              Trace.trace(this.getClass().getName(),64,"Error al establecer valor del dato: '"+elemento+"'. Transacción: '"+getIdTx()+"'.");

              BbvaARQException aBbvaExc=new BbvaARQException("ARQ0400260","04","02",dseIAE);
              aBbvaExc.setCodigo("0211");
              throw aBbvaExc;
           }
        }

    

	/**
	 * Método para capturar los errores que se recuperan desde CICS,
	 * y asignarlos a las variables de errores definidas para la plataforma.
	 * Guarda además el número de operación recibido y añade el tipo de salida
	 * al formateador de recepción de datos.
	 */
	public String preDesformatearDatos(String datos) throws BbvaARQException
	{
		String elemento = null;
		String codRetorno = null;
		String codError = null;
		String desError = null;
		String tipoDatos = null;
		String numeroOperacion = null;
		try
		{
			// The reply header must already be parsed into the context under the receive-header
			// name before this runs.
			elemento = getNFmtCabeceraRecepecion() + ".CabAA01.NumOper";
			numeroOperacion = (String)this.getContexto().getValueAt(elemento);
			Trace.trace(this.getClass().getName(), 2, getIdTx(), "PORT: (preDesformatearDatos)::  NumeroOperación en recepción: " + numeroOperacion);
			// The operation number from the reply overwrites the session value, so the next send
			// header carries it.
			this.getContexto().setValueAt("s_NumeroOperacion", numeroOperacion);

			elemento = getNFmtCabeceraRecepecion() + ".CabAA01.CodError";
			codError = (String)this.getContexto().getValueAt(elemento);
			// An empty code means success. A null code throws NullPointerException, which neither
			// catch handles.
			if (codError.length() != 0)
			{
				elemento = getNFmtCabeceraRecepecion() + ".CabAA01.DesTexto";
				desError = (String)this.getContexto().getValueAt(elemento);
				// The host error is exposed in OMComun before the exception is thrown, so callers
				// can read code and text.
				this.getContexto().setValueAt("OMComun.CodigoError", codError);
				this.getContexto().setValueAt("OMComun.DescripcionError", desError);
				Trace.trace(this.getClass().getName(), 4, getIdTx(), this.getClass().getName() +
					"(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '" + codError +
					"'. Descripción: " + desError + ". Transacción: '" + getIdTx() + "'" + "NumeroOperación: " + numeroOperacion);

				BbvaARQException aBbvaExc = new BbvaARQException("ARQ1505500", "01", getIdTx());
				aBbvaExc.setCodigo("0205");
				throw aBbvaExc;
			}

			// El tipo de salida selecciona el formateador de recepción de datos.
			elemento = getNFmtCabeceraRecepecion() + ".CabAA01.XtiSalida";
			tipoDatos = (String)this.getContexto().getValueAt(elemento);
			// The data formatter name gains a suffix: "Fmt" with XtiSalida "B" becomes "Fmt-B".
			// Calling this twice on the same instance would stack suffixes.
			setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + tipoDatos);
			return datos;
		}
		catch (DSEObjectNotFoundException dseONFE)
		{
			Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: Error al obtener el elemento: '" + elemento + "' del contexto. Transacción: '" + getIdTx() + "'.");
			// codError and desError may still be null here when the lookup failed before reading
			// them.
			Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() +
				"(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '" + codError +
				"'. Descripción: " + desError + ". Transacción: '" + getIdTx() + "'");

			BbvaARQException aBbvaExcI = new BbvaARQException("ARQ0400250", "04", "01", dseONFE);
			aBbvaExcI.setCodigo("0205");
			throw aBbvaExcI;
		}
		catch (DSEInvalidArgumentException dseIAE)
		{
			Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: Error al establecer el elemento: '" + elemento + "' del contexto. Transacción: " + getIdTx() + "'");
			Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() +
				"(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '" + codError +
				"'. Descripción: " + desError + ". Transacción: '" + getIdTx() + "'");

			BbvaARQException aBbvaExcII = new BbvaARQException("ARQ0400260", "04", "02", dseIAE);
			aBbvaExcII.setCodigo("0205");
			throw aBbvaExcII;
		}
	}

}
