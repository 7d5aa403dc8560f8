/*
 * Frames messages for an external network link using values stored in the DSE context. Outgoing,
 * preFormatearCabecera fills the send header collection from the DatosCabecera collection, fixed
 * defaults and the current local time, and postFormatear appends a one-character end delimiter.
 * Incoming, preDesformatear strips the last character, and preDesformatearDatos classifies the
 * reply by its leading characters. The classification is written to OMComun fields, and the
 * reception format name is extended with the suffix configured for that outcome. Context failures
 * are logged and rethrown as BbvaARQException with codes 0205, 0211 or 0213.
 */
package com.meltenix.ii.sf.comunicaciones.redexterior;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CapaFormateoRedExterior extends CapaFormateo
{
	/**
	 * Context collection that preFormatearCabecera reads header values from, keyed in upper case
	 * such as MSGAPPL or MSGTEST.
	 */
	public final static String DATOS_CABECERA    = "DatosCabecera";

	
	/**
	 * Anade al mensaje el caracter delimitador de fin de mensaje.
	 */
	public String postFormatear(String mensaje) throws BbvaARQException
	{	
		// The appended character is the one preDesformatear removes and the one counted as the
		// extra 1 in MsgLen; String.valueOf turns a null message into the text "null" instead of
		// failing.
		return new StringBuffer(String.valueOf(mensaje)).append('\u00d9').toString();
	}

	/**
	 * Elimina del mensaje el caracter delimitador de fin de mensaje.
	 */
	public String preDesformatear(String mensaje) throws BbvaARQException
	{
		String deco = null;

		try {

			// Removes the last character without checking that it is the delimiter; an empty
			// message makes substring(0,-1) throw and a null one throws NullPointerException, and
			// both reach the catch below.
			deco = mensaje.substring(0,mensaje.length() - 1);
		}
		catch (Exception e)
		{
			Trace.trace(getClass().getName(), 8, new StringBuffer(String.valueOf(getClass().getName())).append("(preDesformatear) :: Error al desformatear el mensaje. No se encuentra delimitador de fin de mensaje. Transacción: ").append(getIdTx()).append(" . Error: ").append(e.toString()).toString());

			// Any failure while stripping is reported with code 0213.
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500760", e);
			aBbvaARQExc.setCodigo("0213");
			throw aBbvaARQExc;
		}
		return deco;
	}

	/**
	 * Determina el tipo de salida a partir de la cabecera de los datos y lo deja en el contexto.
	 */
	public String preDesformatearDatos(String datos) throws BbvaARQException
	{
		String elemento=null;
		String sufijoSalida=null;
		String sufijo=null;
		String codError=null;
		String desError=null;

		try{

			// A first character of 'y' or 'Y' means success, and characters 1 to 3 then choose
			// between outputs: "Y000" gives 01, "y012" gives 02, and any other first character
			// gives 03. Input shorter than four characters or with a non-numeric count throws
			// runtime exceptions that these catches do not handle.
			if (datos.substring(0,1).equalsIgnoreCase("y"))
				if (Integer.parseInt(datos.substring(1,4))==0)
				{
					sufijoSalida = "01";
					codError = "0000";
					desError = "La petición ha sido correcta. Se ha rellenado la tabla de información de petición";
				}
				else
				{
					sufijoSalida = "02";
					codError = "0001";
					desError = "La petición ha sido correcta. Se ha rellenado la tabla de acciones";
				}
			else
			{
				sufijoSalida = "03";
				codError = "0002";
				desError = "La petición no ha sido correcta. Se ha rellenado la tabla de errores";
			}

			//codigo de error
			elemento="OMComun.CodigoError";
			getContexto().setValueAt(elemento,codError);

			//descripcion del error
			elemento="OMComun.DescripcionError";
			getContexto().setValueAt(elemento,desError);

			//sufijo de salida
			elemento="OMComun.NumeroSalida";
			getContexto().setValueAt(elemento,sufijoSalida);


			// With transaction "TX1" and output 02 this reads "TX1.TiposSalida.TipoSalida-02" and
			// appends its value to the reception format name. Each call appends again, so running
			// it twice adds the suffix twice. The data itself is returned unchanged.
			elemento = new StringBuffer(".TiposSalida.TipoSalida-").append(sufijoSalida).toString();
			sufijo=(String)getContexto().getValueAt(new StringBuffer(String.valueOf(getIdTx())).append(elemento).toString());
			setNFmtDatosRecepcion(new StringBuffer(String.valueOf(getNFmtDatosRecepcion())).append(sufijo).toString());
	
			return datos;

		}catch (DSEObjectNotFoundException dseONFE){
			// elemento is updated before each context access, so the trace names the path that
			// failed.
			Trace.trace(getClass().getName(), 64, getIdTx(), new StringBuffer(String.valueOf(getClass().getName())).append(".preDesformatearDatos() :: Error al obtener el elemento: '").append(elemento).append("' del contexto. Transacción: '").append(getIdTx()).append("'. Error: ").append(dseONFE.toString()).toString());

			BbvaARQException aBbvaARQExc=new BbvaARQException("ARQ0406000","04","01",dseONFE);
			aBbvaARQExc.setCodigo("0205");
			throw aBbvaARQExc;
		} catch (DSEInvalidArgumentException dseIAE) {
			Trace.trace(getClass().getName(), 64, getIdTx(),new StringBuffer(String.valueOf(getClass().getName())).append(".preDesformatearDatos() :: Error al establecer el elemento: '").append(elemento).append("' del contexto. Transacción: '").append(getIdTx()).append("'. Error: ").append(dseIAE.toString()).toString());

			BbvaARQException aBbvaARQExc=new BbvaARQException("ARQ0405010","04","02",dseIAE);
			aBbvaARQExc.setCodigo("0205");
			throw aBbvaARQExc;
		}
	}

	/**
	 * Rellena la cabecera de envio con los datos de cabecera del contexto.
	 */
	public void preFormatearCabecera(int longDatos) throws BbvaARQException
	{

		KeyedCollection cabecera=null;		// CABECERA DE SALIDA
		KeyedCollection idTx=null;			// KC de configuracion. Datos de mapeo
		KeyedCollection datosCabecera=null;	// KC de datos que iran en cabecera. 
		String elemento=null;				// nombres de campo de la cabecera y del contexto
		Context contexto=null;
		
		try{

			// The transaction collection, the send header named by getNFmtCabeceraEnvio and
			// DatosCabecera must all exist; a missing one goes to the DSEObjectNotFoundException
			// catch with its name in elemento.
			elemento=getIdTx();
			idTx=(KeyedCollection)getContexto().getElementAt(elemento);

			elemento=getNFmtCabeceraEnvio();
			cabecera=(KeyedCollection)getContexto().getElementAt(elemento);
	
			elemento=DATOS_CABECERA;
			datosCabecera=(KeyedCollection)getContexto().getElementAt(elemento);
	
			/****************************************************************/
			/* REFERENCIA FORMATO CABECERA DE ENVIO						    */
			/****************************************************************/
			
			elemento="Dato de Cabecera Red Exterior";

			// MSGAPPL, MSGTRAN, MSGSECU and MSGOFI have no fallback, so a missing key aborts the
			// header. By now elemento holds a fixed label, so the error reports that label rather
			// than the key.
			cabecera.setValueAt("MsgAppl",(String)datosCabecera.getValueAt("MSGAPPL"));
			
			cabecera.setValueAt("MsgTran",(String)datosCabecera.getValueAt("MSGTRAN"));

			cabecera.setValueAt("MsgSecu",(String)datosCabecera.getValueAt("MSGSECU"));
			
			cabecera.setValueAt("MsgOfi",(String)datosCabecera.getValueAt("MSGOFI"));

			try{
				// Optional fields are wrapped one by one, so any exception, including a missing
				// key or a non-String value, falls back to a default and the rest of the header is
				// still filled.
				cabecera.setValueAt("MsgAct",(String)datosCabecera.getValueAt("MSGACT"));
			}catch(Exception e){
				cabecera.setValueAt("MsgAct","");
			}
				
			try{
				// The user comes from the "SesionContext" context; if it is absent, has no
				// s_cod_logon or fails in any way, MsgUser is left blank.
				contexto=(Context)Context.readObject("SesionContext");
				if(contexto.getValueAt("s_cod_logon") != null)
					cabecera.setValueAt("MsgUser",contexto.getValueAt("s_cod_logon"));
				else
					cabecera.setValueAt("MsgUser","");			
			}catch(Exception e){
				cabecera.setValueAt("MsgUser","");			
			}

			GregorianCalendar calendario=new GregorianCalendar();

			// Each part is prefixed with "00" and cut to its last digits, so the year keeps four
			// digits and the other parts two.
			String anyo = new StringBuffer("00").append(calendario.get(Calendar.YEAR)).toString();
			anyo=anyo.substring(anyo.length()-4);

			// Calendar.MONTH counts from zero, hence the +1; month index 2 becomes 3, then "003",
			// then "03".
			String mes = new StringBuffer("00").append(calendario.get(Calendar.MONTH)+1).toString();
			mes=mes.substring(mes.length()-2);
			
			String dia = new StringBuffer("00").append(calendario.get(Calendar.DAY_OF_MONTH)).toString();
			dia=dia.substring(dia.length()-2);

			String hora = new StringBuffer("00").append(calendario.get(Calendar.HOUR_OF_DAY)).toString();
			hora=hora.substring(hora.length()-2);

			String minuto = new StringBuffer("00").append(calendario.get(Calendar.MINUTE)).toString();
			minuto=minuto.substring(minuto.length()-2);
	
			String segundo = new StringBuffer("00").append(calendario.get(Calendar.SECOND)).toString();
			segundo=segundo.substring(segundo.length()-2);
			
			// Concatenates to the fourteen-character form yyyyMMddHHmmss in the default time zone.
			String fecha = new StringBuffer(String.valueOf(anyo)).append(mes).append(dia).append(hora).append(minuto).append(segundo).toString();

			cabecera.setValueAt("MsgDate",fecha);
			
			cabecera.setValueAt("MsgPuerto","");
				
			cabecera.setValueAt("MsgId","");

			cabecera.setValueAt("Corrid","");
					
			//LONGITUD DE LA CABECERA + LONGITUD DE LOS DATOS + 1 (caracter Ù)
			cabecera.setValueAt("MsgLen",Integer.toString(getLongCabeceraRecepcion()+longDatos+1));
				
			try{
				// MSGTEST falls back to "1"; the flag and count style fields below fall back to
				// "0" and the name fields to blank.
				cabecera.setValueAt("MsgTest",(String)datosCabecera.getValueAt("MSGTEST"));
			}catch(Exception e){
				cabecera.setValueAt("MsgTest","1");
			}

			try{
				cabecera.setValueAt("MsgDTaq",(String)datosCabecera.getValueAt("MSGDTAQ"));
			}catch(Exception e){
				cabecera.setValueAt("MsgDTaq","0");
			}
	
			try{
				cabecera.setValueAt("MsgDTaqJob",(String)datosCabecera.getValueAt("MSGDTAQJOB"));
			}catch(Exception e){
				cabecera.setValueAt("MsgDTaqJob","");
			}

			try{
				cabecera.setValueAt("MsgDTaqUsr",(String)datosCabecera.getValueAt("MSGDTAQUSR"));
			}catch(Exception e){
				cabecera.setValueAt("MsgDTaqUsr","");
			}

			try{
				cabecera.setValueAt("MsgDTaqNjb",(String)datosCabecera.getValueAt("MSGDTAQNJB"));
			}catch(Exception e){
				cabecera.setValueAt("MsgDTaqNjb","");
			}

			try{
				cabecera.setValueAt("Inf-Ind",(String)datosCabecera.getValueAt("INF-IND"));
			}catch(Exception e){
				cabecera.setValueAt("Inf-Ind","0");
			}

			try{
				cabecera.setValueAt("Inf-File",(String)datosCabecera.getValueAt("INF-FILE"));
			}catch(Exception e){
				cabecera.setValueAt("Inf-File","");
			}

			try{
				cabecera.setValueAt("Inf-Lib",(String)datosCabecera.getValueAt("INF-LIB"));
			}catch(Exception e){
				cabecera.setValueAt("Inf-Lib","");
			}

			try{
				cabecera.setValueAt("Inf-Mbr",(String)datosCabecera.getValueAt("INF-MBR"));
			}catch(Exception e){
				cabecera.setValueAt("Inf-Mbr","");
			}

			try{
				cabecera.setValueAt("Alt-Mq-Cab",(String)datosCabecera.getValueAt("ALT-MQ-CAB"));
			}catch(Exception e){
				cabecera.setValueAt("Alt-Mq-Cab","0");
			}

			try{
				cabecera.setValueAt("Alt-Mq-Appl",(String)datosCabecera.getValueAt("ALT-MQ-APPL"));
			}catch(Exception e){
				cabecera.setValueAt("Alt-Mq-Appl","");
			}

			/***********************************************************************************/
			/* NO VAMOS A UTILIZAR LOS DATOS DE ERROR, SIMPLEMENTE HAY QUE ENVIARLOS VACIOS    */
			/***********************************************************************************/
			cabecera.setValueAt("Err-Mq-Opr","");
			// Both MQ error fields are always sent blank, whatever DatosCabecera holds.
			cabecera.setValueAt("Err-Mq-Razon","");

			try{
				cabecera.setValueAt("MsgPersistent",(String)datosCabecera.getValueAt("MSGPERSISTENT"));
			}catch(Exception e){
				cabecera.setValueAt("MsgPersistent","0");
			}

			// Filler is always blank.
			cabecera.setValueAt("Filler","");

			try{
				// MsgVersion falls back to "1" when DatosCabecera lacks it.
				cabecera.setValueAt("MsgVersion",(String)datosCabecera.getValueAt("MSGVERSION"));
			}catch(Exception e){
				cabecera.setValueAt("MsgVersion","1");
			}

		}
		catch (DSEObjectNotFoundException dseONFE){	

			Trace.trace(getClass().getName(), 64, getIdTx(), new StringBuffer(String.valueOf(getClass().getName())).append("(preFormatearCabecera) :: Error al obtener el dato: '").append(elemento).append("' del contexto, para el desformateo de la cabecera. Transacción: '").append(getIdTx()).append("'. Error: ").append(dseONFE.toString()).toString());

			// Code 0211 with the DATA parameter set to the element that could not be read.
			BbvaARQException e=new BbvaARQException("ARQ0405005","04","01",dseONFE);
			e.setCodigo("0211");
			e.setMsgParameter("DATA",elemento);
			throw e;

		}catch (DSEInvalidArgumentException dseIAE) {

			Trace.trace(getClass().getName(), 64, getIdTx(), new StringBuffer(String.valueOf(getClass().getName())).append("(preFormatearCabecera) :: Error al establecer valor del dato: '").append(elemento).append("'. Transacción: ").append(getIdTx()).append(" . Error: ").append(dseIAE.toString()).toString());

			// A value that could not be written to the header is also reported under code 0211,
			// without naming the element in the exception.
			BbvaARQException e=new BbvaARQException("ARQ0405010","04","02",dseIAE);
			e.setCodigo("0211");
			throw e;

		}

	}
}
