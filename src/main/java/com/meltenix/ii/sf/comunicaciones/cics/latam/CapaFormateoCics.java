package com.meltenix.ii.sf.comunicaciones.cics.latam;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Date;

/**
 * CapaFormateoCics.java
 */
public class CapaFormateoCics extends CapaFormateo {


	protected boolean hayDatos ( String datos ) {
		if ( datos.length() > 1)
			return true;
		return false;
	}


	public String postFomratear(String mensaje) throws BbvaARQException {
		return mensaje.substring(0, mensaje.length()-1)+'\u00FF';
	}

	public String postFormatear(String mensaje) throws BbvaARQException {
		return mensaje.substring(0, mensaje.length()-1)+'\u00FF';

	}	
	
	
	/*
	 * Trunca el mensaje en el caracter de fin de mensaje de HOST y le añade '\u0001' como final.
	 */
	public String preDesformatear(String mensaje) throws BbvaARQException {
		String msgTruncado = null;
		String finalChar = null;
		try {
			byte[] finalMsg = { (byte) '\u009F' };
			finalChar = new String(finalMsg);
			msgTruncado = mensaje.substring(0, mensaje.indexOf(finalChar)) + '\u0001';

		} catch (Exception e) {
			Trace.trace(this.getClass().getName(), 8, "",
				"Error al desformatear el mensaje de HOST. Error: " + e.toString());
			BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion(
				"ARQ1500760", e);
			aBbvaExc.setCodigo("0213");
			throw aBbvaExc;
		}

		Trace.trace(this.getClass().getName(), 32, "Acabamos de truncar el mensaje para quitarle blancos y modificarle el final de mensaje");
		return msgTruncado;
	}

	public String preDesformatearDatos(String datos) throws BbvaARQException {
		String elemento = null;
		String codRetorno = null;
		String codError = null;
		String desError = null;
		String tipoDatos = null;
		String NumeroOperacion=null;

		try {
			// Obtenemos el número de operación de entrada
			elemento = this.getNFmtCabeceraRecepecion()+".CabAA01.NumOper";
			NumeroOperacion = (String) this.getContexto().getValueAt(elemento);
			Trace.trace(this.getClass().getName(), 2, this.getIdTx(), "PORT: (preDesformatearDatos)::  NumeroOperación en recepción: "+NumeroOperacion);
			// Guardamos temporalmente el número de operación en el contexto
			this.getContexto().setValueAt("s_NumeroOperacion", NumeroOperacion);
			// Obtenemos el código de error
			elemento = this.getNFmtCabeceraRecepecion()+".CabAA01.CodError";
			codError = (String) this.getContexto().getValueAt(elemento);

			if (codError.length() != 0) {

				// El núcleo funcional ha devuelto un error o un warning
				elemento = this.getNFmtCabeceraRecepecion()+".CabAA01.DesTexto";
				desError = (String) this.getContexto().getValueAt(elemento);

				// Guardamos el código y la descripción del error en el contexto
				this.getContexto().setValueAt("OMComun.CodigoError", codError);
				this.getContexto().setValueAt("OMComun.DescripcionError", desError);
				Trace.trace(this.getClass().getName(), 4, this.getIdTx(), new StringBuffer().append(this.getClass().getName()).append("(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '").append(codError).append("'. Descripción: ").append(desError).append(". Transacción: '").append(this.getIdTx()).append("'").append("NumeroOperación: ").append(NumeroOperacion).toString());

				// Todos los errores y warnings se tratan igual, lanzamos una excepción de Bbva
				BbvaARQException aBbvaExcI = new BbvaARQException("ARQ1505500","01",this.getIdTx());
				aBbvaExcI.setCodigo(codError);
				aBbvaExcI.setMsg(desError + " -" + codError + "- ");
				aBbvaExcI.setCanal("BNET");
				throw aBbvaExcI;
			}

			// Obtenemos el tipo de datos de salida
			elemento = this.getNFmtCabeceraRecepecion()+".CabAA01.XtiSalida";
			tipoDatos = (String) this.getContexto().getValueAt(elemento);

			// Colocamos el tipo de datos dentro del nombre de formato
			this.setNFmtDatosRecepcion(this.getNFmtDatosRecepcion()+'-'+tipoDatos);

		} catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), new StringBuffer().append(this.getClass().getName()).append("(preDesformatearDatos):: Error al obtener el elemento: '").append(elemento).append("' del contexto. Transacción: '").append(this.getIdTx()).append("'.").toString());
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), new StringBuffer().append(this.getClass().getName()).append("(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '").append(codError).append("'. Descripción: ").append(desError).append(". Transacción: '").append(this.getIdTx()).append("'").toString());
			BbvaARQException aBbvaExcI = new BbvaARQException("ARQ0400250","04","01", dseONFE);
			aBbvaExcI.setCodigo("0205");
			throw aBbvaExcI;
		} catch (DSEInvalidArgumentException dseIAE) {
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), new StringBuffer().append(this.getClass().getName()).append("(preDesformatearDatos):: Error al establecer el elemento: '").append(elemento).append("' del contexto. Transacción: ").append(this.getIdTx()).append("'").toString());
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), new StringBuffer().append(this.getClass().getName()).append("(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '").append(codError).append("'. Descripción: ").append(desError).append(". Transacción: '").append(this.getIdTx()).append("'").toString());
			BbvaARQException aBbvaExcII = new BbvaARQException("ARQ0400260","04","02", dseIAE);
			aBbvaExcII.setCodigo("0205");
			throw aBbvaExcII;
		}
		return datos;
	}

	/**
	 * Función que carga los datos de cabecera (CabGeneral y CabAA01) en el contexto y les da valor.
	 * @throws BbvaARQException
	 */
	public void preFormatearCabecera () throws BbvaARQException {
		KeyedCollection datosCabecera = null;
		KeyedCollection cabecera = null;
		KeyedCollection idTx = null;

		String elemento = null;
		Date fecha = new Date ();

		try {
			// Bloque CabGeneral
			elemento = this.getIdTx();
			idTx = (KeyedCollection) this.getContexto().getElementAt(elemento) ;
			elemento = this.getNFmtCabeceraEnvio()+".CabGeneral.CodTransac";
			this.getContexto().setValueAt(elemento,	(String) idTx.getValueAt("IdTx"));


			// Bloque CabAA01
			elemento = this.getNFmtCabeceraEnvio()+".CabAA01";

			cabecera = (KeyedCollection) this.getContexto().getElementAt(elemento);
			elemento = "Dato de Cabecera Arquitectura";

			// Cuadro de claves predefinidas para la arquitectura.
			// CODTRANSAC
			cabecera.setValueAt("CodTransac", (String) idTx.getValueAt("IdTx"));
			// CODTIPOPER
			cabecera.setValueAt("CodTipOper", (String) idTx.getValueAt("CodTipOper"));
			// SUBTIPO
			cabecera.setValueAt("CodSubtipo", (String) idTx.getValueAt("CodSubtipo"));

			// VERSION
			cabecera.setValueAt("CodVersion", (String) idTx.getValueAt("CodVersion"));
			// BANCO, contexto
			cabecera.setValueAt("CodBanco", (String) this.getContexto().getValueAt("s_Banco"));
			// OFICINA
			cabecera.setValueAt("CodOficina", (String) this.getContexto().getValueAt("s_Oficina"));
			// CANAL
			cabecera.setValueAt("CodCanal", (String) this.getContexto().getValueAt("s_CodCanal"));
			// MEDIO
			cabecera.setValueAt("CodMedioAcceso", (String) this.getContexto().getValueAt("s_CodMedioAcceso"));
			// SERVICIO
			cabecera.setValueAt("CodServicio", (String) this.getContexto().getValueAt("s_CodServicio"));
			// TIPOID CLIENTE
			cabecera.setValueAt("XtiClien", (String) this.getContexto().getValueAt("s_TipoIdCliente"));
			// IDCLIENTE
			cabecera.setValueAt("CodClien", (String) this.getContexto().getValueAt("s_IdCliente"));
			// NumeroOperacion
			cabecera.setValueAt("NumOper", (String) this.getContexto().getValueAt("s_NumeroOperacion"));
			Trace.trace(this.getClass().getName(), 2, this.getIdTx(), new StringBuffer().append("PORT: (preFormatearCabecera)::  NumeroOperación en envío: ").append( ((String) this.getContexto().getValueAt("s_NumeroOperacion")) ).toString());
			// FECHA
			cabecera.setValueAt("FecOper", fecha);
			// HORA
			cabecera.setValueAt("HoraOper", fecha);
		} catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(this.getClass().getName(), 64, new StringBuffer().append("Error al cargar el dato: '").append(elemento).append("'. Transacción: '").append(this.getIdTx()).append("'.").toString());
			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400250","04","01", dseONFE);
			aBbvaExc.setCodigo("0211");
			throw aBbvaExc;
		} catch (DSEInvalidArgumentException dseIAE) {
			Trace.trace(this.getClass().getName(), 64, new StringBuffer().append("Error al establecer valor del dato: '").append(elemento).append("'. Transacción: '").append(this.getIdTx()).append("'.").toString());
			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400260","04","02", dseIAE);
			aBbvaExc.setCodigo("0211");
			throw aBbvaExc;
		}
	}

}
