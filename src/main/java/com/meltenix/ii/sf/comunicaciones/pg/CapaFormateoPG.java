/*
 * Adapts the generic formatting layer to a header-based protocol. Before a request is formatted,
 * preFormatearCabecera fills the send header from the transaction's descriptor, session values in
 * the context and the current date and time. Before a reply is unformatted, preDesformatearDatos
 * reads the return, response and warning codes from the receive header and copies them to the
 * OMComun fields. From those codes it then returns an empty string, adds a suffix to the receive
 * data format name, or throws a BbvaARQException. postFormatear and preDesformatear swap the
 * message's last character for a delimiter: char 255 on send, char 1 on receive.
 */
package com.meltenix.ii.sf.comunicaciones.pg;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CapaFormateoPG extends CapaFormateo {

	/**
	 * Método redefinido pare extraer el mensaje de error y mensaje de aviso de la respuesta
	 * colocándolos en los lugares correspondientes del contexto, para posteriormente ser
	 * representados en su dialogarea correspondiente.
	 * 
	 * @param datos
	 *            Datos a desformatear
	 * 
	 * @return String con los datos desformateados
	 * 
	 * @throws BbvaARQException
	 *             Esxcepcion
	 */
	public String preDesformatearDatos(String datos) throws BbvaARQException {
		// elemento is only ever set to the receive header's name, so both catch blocks report that
		// name even when a field read or a context write was the failing step.
		String elemento = null;
		String codRetorno = null;
		String codAviso = null;
		String desAviso = null;
		String codRespuesta = null;
		KeyedCollection cabecera = null;

		try {

			elemento = this.getNFmtCabeceraRecepecion();
			cabecera = (KeyedCollection) getContexto().getElementAt(elemento);
			codRetorno = (String) cabecera.getValueAt("COD-RETORNO");
			codRespuesta = (String) cabecera.getValueAt("COD-RESPUESTA");
			codAviso = (String) cabecera.getValueAt("COD-AVISO");
			desAviso = (String) cabecera.getValueAt("DES-AVISO");
			getContexto().setValueAt("OMComun.NumeroSalida", codRespuesta);

			// A warning code that is all blanks is stored as null rather than as spaces; the
			// description is handled the same way below.
			if(codAviso.trim().length() == 0) {
				getContexto().setValueAt("OMComun.CodigoError", null);
			}
			else {
				getContexto().setValueAt("OMComun.CodigoError", codAviso);
			}

			if(desAviso.trim().length() == 0) {
				getContexto().setValueAt("OMComun.DescripcionError", null);
			}
			else {
				getContexto().setValueAt("OMComun.DescripcionError", desAviso);
			}

			Trace.trace(getClass().getName(), 32, "", "Datos informativos recuperados.");

			// Return codes 00 and 04 count as success. With response 00 the empty string tells the
			// caller there is nothing to unformat. With response 01 the receive format name gains
			// a suffix, e.g. "FmtResp" becomes "FmtResp-01". Any other response keeps the name and
			// falls through to return datos.
			if(codRetorno.equals("00") || codRetorno.equals("04")) {
				if(codRespuesta.equals("00")) {
					return "";
				}
				else {
					if(codRespuesta.equals("01")) {
						this.setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + "01");
					}
				}
			}
			// For return codes 06 and 08 the suffix is set before the error block below throws, so
			// the changed format name stays on this instance.
			if(codRetorno.equals("06") | codRetorno.equals("08")) {
				if(codRespuesta.equals("10")) {
					this.setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + "10");
				}
				else if(codRespuesta.equals("20")) {
					this.setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + "20");
				}
			}
			// Return codes 06, 08 and 12 are errors. The message text and the exception's
			// additional data both carry the warning code and description, so callers can show
			// them.
			if(codRetorno.equals("06") || codRetorno.equals("08") || codRetorno.equals("12")) {
				this.setMensajeError("La Transacción ha devuelto el siguiente error: " + codAviso + ". Descripción: " + desAviso);

				Trace.trace(this.getClass().getName(), 4, this.getIdTx(), this.getClass().getName() + ".preDesformatearDatos() :: " + "El Núcleo Funcional ha devuelto un error. Código: '" + codAviso + "'. Descripción: " + desAviso + ". Transacción: '" + this.getIdTx() + "'");

				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0005500", "01", this.getIdTx());
				aBbvaARQExc.setCodigo("0205");
				aBbvaARQExc.setAditionalData("CodigoError",codAviso);
				aBbvaARQExc.setAditionalData("DescripcionError",desAviso);
				throw aBbvaARQExc;
			}
		}
		catch(DSEObjectNotFoundException dseONFE) {
			// Error al obtener un elemento del contexto.
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + ".preDesformatearDatos() :: " + "Error al obtener el elemento: '" + elemento + "' del contexto." + " Transacción: '" + this.getIdTx() + "'. Error: " + dseONFE.toString());

			// A header or field that cannot be found becomes ARQ0406000 with code 0205.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000", "04", "01", dseONFE);
			aBbvaARQExc.setCodigo("0205");
			throw aBbvaARQExc;
		}
		catch(DSEInvalidArgumentException dseIAE) {
			// Error al dar valor a un elemento del contexto.
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + ".preDesformatearDatos() :: " + "Error al establecer el elemento: '" + elemento + "' del contexto." + " Transacción: '" + this.getIdTx() + "'. Error: " + dseIAE.toString());
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + ".preDesformatearDatos() :: " + "El Núcleo Funcional ha devuelto un error. Código: '" + codAviso + "'. Descripción: " + desAviso + ". Transacción: '" + this.getIdTx() + "'");

			// A failed context write becomes ARQ0405010 with code 0205.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseIAE);
			aBbvaARQExc.setCodigo("0205");
			throw aBbvaARQExc;
		}
		// Reached for 00/04 with a response other than 00, and for any return code outside 00, 04,
		// 06, 08 and 12. The data is then returned unchanged.
		return datos;
	}

	/**
	 * Método redefinido para rellenar campos de cabecera de PG.
	 * 
	 * @param longDatos
	 *            Cantidad de caracteres para datos
	 * @throws BbvaARQException
	 *             Execpcion
	 */
	public void preFormatearCabecera(int longDatos) throws BbvaARQException {
		KeyedCollection cabecera = null;
		KeyedCollection idTx = null;
		String elemento = null;
		Context contexto = null;

		try {
			// elemento is updated before each lookup so the trace and the DATA message parameter
			// name the element that could not be found.
			elemento = this.getIdTx();
			idTx = (KeyedCollection) getContexto().getElementAt(elemento);
			elemento = this.getNFmtCabeceraEnvio();
			cabecera = (KeyedCollection) getContexto().getElementAt(elemento);

			GregorianCalendar calendario = new GregorianCalendar();

			// Each part is left-padded with "00" and cut to its last digits. For example, a
			// zero-based month of 2 gives 2 + 1 = 3, then "003", then "03".
			String anyo = "00" + calendario.get(Calendar.YEAR);
			anyo = anyo.substring(anyo.length() - 4);

			String mes = "00" + (calendario.get(Calendar.MONTH) + 1);
			mes = mes.substring(mes.length() - 2);

			String dia = "00" + calendario.get(Calendar.DAY_OF_MONTH);
			dia = dia.substring(dia.length() - 2);
			String hora = "00" + calendario.get(Calendar.HOUR_OF_DAY);
			hora = hora.substring(hora.length() - 2);
			String minuto = "00" + calendario.get(Calendar.MINUTE);
			minuto = minuto.substring(minuto.length() - 2);
			String segundo = "00" + calendario.get(Calendar.SECOND);
			segundo = segundo.substring(segundo.length() - 2);
			// fecha is year, month, day (8 digits) and tiempo is hour, minute, second in 24-hour
			// form (6 digits), both from the local clock.
			String fecha = anyo + mes + dia;
			String tiempo = hora + minuto + segundo;

			// From here on any missing value is reported under this generic label, not under the
			// specific context key.
			elemento = "Dato de Cabecera Plataforma Grupo";
			// se rellenan los datos de cabecera
			cabecera.setValueAt("CAB-COD-TRANFISICA", (String) idTx.getValueAt("IdTx"));
			cabecera.setValueAt("CAB-FILLER", "");
			cabecera.setValueAt("COD-TRANLOGICA", (String) idTx.getValueAt("IdTx"));
			cabecera.setValueAt("COD-TIPO", (String) idTx.getValueAt("CodTipOper"));
			cabecera.setValueAt("COD-SUBTIPO", (String) idTx.getValueAt("CodSubtipo"));
			cabecera.setValueAt("COD-VERSION", (String) idTx.getValueAt("CodVersion"));
			cabecera.setValueAt("COD-PAIS", (String) this.getContexto().getValueAt("s_PaisIso"));
			cabecera.setValueAt("COD-BANCO", (String) this.getContexto().getValueAt("s_Banco"));
			cabecera.setValueAt("COD-OFICINA", (String) this.getContexto().getValueAt("s_Oficina"));
			cabecera.setValueAt("COD-PUESTO", (String) this.getContexto().getValueAt("s_Puesto"));
			cabecera.setValueAt("COD-ORIGEN-FISICO", (String) this.getContexto().getValueAt("codOrigenFisicoPG"));
			cabecera.setValueAt("COD-CANAL", (String) this.getContexto().getValueAt("s_CodCanalPG"));
			cabecera.setValueAt("COD-MEDIO", (String) this.getContexto().getValueAt("s_CodMedioAccesoPG"));
			cabecera.setValueAt("COD-APLCANAL", (String) this.getContexto().getValueAt("s_CodServicioPortal"));
			cabecera.setValueAt("COD-IDIOMA", (String) this.getContexto().getValueAt("s_IdiomaIso"));
			cabecera.setValueAt("COD-USUARIO", (String) this.getContexto().getValueAt("UsuarioOtma"));
			cabecera.setValueAt("FECHA-OPERACION", fecha);
			cabecera.setValueAt("HORA-OPERACION", tiempo);
			cabecera.setValueAt("NUM-AUTORIZACION", (String) this.getContexto().getValueAt("s_NumAutorizacion"));
			// Only header type QP02 also gets the operating bank and office, which repeat the
			// session's bank and office.
			if(cabecera.getValueAt("CAB-TIPO").equals("QP02")) {
				cabecera.setValueAt("COD-BANCO-OPER", (String) this.getContexto().getValueAt("s_Banco"));
				cabecera.setValueAt("COD-OFICINA-OPER", (String) this.getContexto().getValueAt("s_Oficina"));
				cabecera.setValueAt("FILLER", "");
			}
		}
		/**
		 * captura el mensaje de ObjectNotFound detectado.
		 */
		catch(DSEObjectNotFoundException dseONFE) {

			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preFormatearCabecera) :: " + "Error al obtener el dato: '" + elemento + "' del contexto, para el desformateo de la cabecera." + " Transacción: '" + this.getIdTx() + "'. Error: " + dseONFE.toString());

			// Reported as ARQ0405005 with code 0211, and the element name is passed as the DATA
			// message parameter.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405005", "04", "01", dseONFE);
			aBbvaARQExc.setCodigo("0211");
			aBbvaARQExc.setMsgParameter("DATA", elemento);
			throw aBbvaARQExc;
		}
		catch(DSEInvalidArgumentException dseIAE) {			
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preFormatearCabecera) :: " + "Error al establecer valor del dato: '" + elemento + "'." + " Transacción: " + this.getIdTx() + " . Error: " + dseIAE.toString());

			// A rejected header value becomes ARQ0405010 with code 0211.
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseIAE);
			aBbvaARQExc.setCodigo("0211");
			throw aBbvaARQExc;
		}
	}

	/**
	 * Redefinición del método postFormatear
	 * 
	 * @param mensaje
	 *            mensaje al que se agregará el delimitador.
	 * @return mensaje con el nuevo delimitador.
	 */
	public String postFormatear(String mensaje) throws BbvaARQException {
		// Replaces the final character with char 255, e.g. "ABC#" becomes "ABC" followed by char
		// 255. An empty message makes substring throw, and this method does not catch it.
		return mensaje.substring(0, mensaje.length() - 1) + (char) 255;
	}
	
	/**
	 * Redefinición del método preDesformatear
	 * 
	 * @param mensaje
	 *            mensaje al que se agregará el delimitador.
	 * @return mensaje con el nuevo delimitador.
	 */
	public String preDesformatear(String mensaje) throws BbvaARQException {
		try{
		  // Replaces the final character with char 1. Here an empty message fails in substring,
		  // and the catch below turns that into ARQ1500760 with code 0213.
		  return mensaje.substring(0,mensaje.length()-1)+(char)1;
		} catch(Exception e){
			Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(preDesformatear) :: " + "Error al desformatear el mensaje. Transacción: " + this.getIdTx() + " . Error: " + e.toString());

			  BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500760", e);
			  aBbvaARQExc.setCodigo("0213");
			  throw aBbvaARQExc;
		}
	}

}
