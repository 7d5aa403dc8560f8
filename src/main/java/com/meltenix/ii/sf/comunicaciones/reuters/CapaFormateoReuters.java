/*
 * Reuters formatting layer with three hooks that share state through the transaction context.
 * preDesformatear turns a raw reply containing "No matching headlines" into error 9999, written to
 * OMComun.CodigoError and DescripcionError, and throws. preDesformatearDatos appends to the
 * receive format name a suffix chosen by matching the sent RIC against the output types in
 * Settings. preFormatearCabecera copies the session id that the control layer stored in
 * OMComun.NumeroOperacion into the send header's IdSesion.
 */
package com.meltenix.ii.sf.comunicaciones.reuters;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Date;
import java.util.Enumeration;

public class CapaFormateoReuters extends com.meltenix.ii.sf.comunicaciones.CapaFormateo {

	/** Datos adicionales de la cabecera */
	public static final String DATOS_ADICIONALES_CABECERA = "CabeceraArquitecturaOTMABBVA";

	/**
	 * Desformateo previo de datos. Se obtiene el error generado por el nucleo
	 * si existiera
	 * 
	 * @exception BbvaARQException
	 *                Tipificar excepcion
	 */
	public String preDesformatear(String mensaje)
	throws BbvaARQException
	{

		String codError = null;
		String desError = null;
		String elemento = null;

		// Only that text is recognized; any other reply is returned unchanged, and a null message
		// fails with an uncaught NullPointerException.
		try { 

			//Codigo de error 'no hay noticias para el valor'
			if (mensaje.indexOf("No matching headlines") != -1)
			{
				codError = "9999";
				desError = "No existen noticias para el valor solicitado";
				elemento = "OMComun.CodigoError";
				// The code and description are stored in the context before throwing so that later
				// handling can read them.
				getContexto().setValueAt(elemento, codError);
				elemento = "OMComun.DescripcionError";
				getContexto().setValueAt(elemento, desError);
				Trace.trace(
						this.getClass().getName(),
						4,
						getIdTx(),
						this.getClass().getName()
						+ "(preDesformatear):: El N"
						+ ((char) 250)
						+ "cleo Funcional ha devuelto un error. "
						+ "C" + ((char) 243) + "digo: '"
						+ codError + "' - Descripci" + ((char) 243) + "n: "
						+ desError + ". Transacci" + ((char) 243) + "n: '"
						+ getIdTx() + "'.");
				// This exception, with code "0205", is not caught by the DSE handlers below and
				// reaches the caller as is.
				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0600000","06","00");//Mensaje de error informado por el nucleo
				aBbvaARQExc.setCodigo("0205");
				throw aBbvaARQExc;
			}

		}
		catch (DSEObjectNotFoundException dseONFE) 
		{
			Trace.trace(
					this.getClass().getName(),
					64,
					getIdTx(),
					this.getClass().getName()
					+ "(preDesformatearDatos):: Error al obtener el elemento: '"
					+ elemento
					+ "' del contexto. Transacci" + ((char) 243) + "n: '"
					+ getIdTx() + "'. Error: " + dseONFE);
			Trace.trace(
					this.getClass().getName(),
					64,
					getIdTx(),
					this.getClass().getName()
					+ "(preDesformatearDatos):: El N"
					+ ((char) 250)
					+ "cleo Funcional ha devuelto un error: C"
					+ ((char) 243) + "digo: '" + codError
					+ "' - Descripci" + ((char) 243) + "n: " + desError
					+ ". Transacci" + ((char) 243) + "n: '" + getIdTx() + "'.");
			// A missing context element maps to ARQ0406000 and an invalid value to ARQ0405010,
			// both with code "0203".
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000","04","01",dseONFE);//Mensaje de error informado por el nucleo
			aBbvaARQExc.setCodigo("0203");
			throw aBbvaARQExc;
		}
		catch (DSEInvalidArgumentException dseIAE)
		{
			Trace.trace(
					this.getClass().getName(),
					64,
					getIdTx(),
					this.getClass().getName()
					+ "(preDesformatearDatos):: Error al establecer el elemento: "
					+ elemento
					+ " del contexto, Transacci"
					+ ((char) 243) + "n: "
					+ getIdTx());
			Trace.trace(this.getClass().getName(), 64, getIdTx(),this.getClass().getName() 
					+ "(preDesformatearDatos):: El N" + ((char) 250) + "cleo Funcional ha devuelto un error: " 
					+ "C" + ((char) 243)	+ "digo: " + codError + ", Descripci" + ((char) 243) + "n: " + desError
					+ ". Transacci" + ((char) 243) + "n: '" + getIdTx() + "'.");
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010","04","02",dseIAE);//Mensaje de error informado por el nucleo
			aBbvaARQExc.setCodigo("0203");
			throw aBbvaARQExc;
		}

		return mensaje;

	}

	/**
	 * Desformateo de Datos. Se anade al formato de recepcion el sufijo
	 * del tipo de salida que corresponde al RIC enviado.
	 * 
	 * @exception BbvaARQException
	 *                Tipificar excepcion
	 */
	public String preDesformatearDatos(String datos) throws BbvaARQException { 

		// A missing RIC, settings entry or suffix is swallowed, leaving the receive format name as
		// it was.
		try { 
			String sufijoSalida = null;
			String sufijo = null;
			boolean encontrado = false;
			String ric = (String) getContexto().getValueAt(getNFmtDatosEnvio() + ".RIC");
			String elemento = "TiposSalidaReuters";
			KeyedCollection tiposSalida = (KeyedCollection) Settings.getSettings().getElementAt(elemento);
			Enumeration tiposSalidaE = tiposSalida.getEnumeration();
			// The first settings value found anywhere in the RIC wins, so the enumeration order of
			// TiposSalidaReuters decides between overlapping values.
			while (tiposSalidaE.hasMoreElements() && !encontrado)
			{
				sufijoSalida = (String) ((DataField) tiposSalidaE.nextElement()).getValue();
				if (ric.indexOf(sufijoSalida) != -1)
				{
					elemento = ".TiposSalida.TipoSalida-" + sufijoSalida;
					// The suffix is looked up per transaction; for value "X" it reads
					// "<IdTx>.TiposSalida.TipoSalida-X" and appends the result, e.g. "Fmt" plus
					// "Bolsa" gives "FmtBolsa".
					sufijo = (String) getContexto().getValueAt(getIdTx() + elemento);					
					setNFmtDatosRecepcion(getNFmtDatosRecepcion() + sufijo);
					encontrado = true;
				}
			}


		} catch (DSEObjectNotFoundException e) {} 


		return datos;
	}

	/**
	 * Formateo previo de cabecera. Se informa el identificador de sesion
	 * en la cabecera de envio.
	 */
	public void preFormatearCabecera() throws BbvaARQException
	{
		KeyedCollection idTx = null;
		String elemento = null; 
		Date x = new Date();


		try
		{
				// This depends on CapaControlReuters.preExecute having stored the session id; a
				// missing id gives ARQ0400250 and a failed set gives ARQ0400260, both with code
				// "0211".
				elemento = getNFmtCabeceraEnvio() + ".IdSesion";			
				getContexto().setValueAt(elemento, (String) getContexto().getValueAt("OMComun.NumeroOperacion"));
	
		} 
		catch (DSEObjectNotFoundException dseONFE) 
		{
			Trace.trace(this.getClass().getName(), 64, getIdTx(),this.getClass().getName()
					+ "(preFormatearCabecera):: Error al cargar el dato: '" 
					+ elemento + "'. Transacci" + ((char) 243) + "n: '" + getIdTx()
					+ "'. Error: " + dseONFE);
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400250","04","01",dseONFE);
			aBbvaARQExc.setCodigo("0211");
			throw aBbvaARQExc;
		}  
		catch (DSEInvalidArgumentException dseIAE)
		{
			Trace.trace(this.getClass().getName(), 64, getIdTx(),this.getClass().getName()
					+ "(preFormatearCabecera):: Error al establecer valor del dato: '"
					+ elemento + "'. Transacci" + ((char) 243) + "n: '" + getIdTx() 
					+ "'. Error: " + dseIAE);
			BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0400260","04","02", dseIAE);
			aBbvaARQExcI.setCodigo("0211");            
			throw aBbvaARQExcI;

		}
	} 


}
