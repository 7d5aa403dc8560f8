package com.meltenix.ii.sf.listenermqres.tv;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenermq.PeticionOmMq;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
 * Datos de negocio para la generacion de la respuesta Tv
 * 
 */
public class ResDataTv extends PeticionOmMq {
	
	/** Parametros de salida de la OperationModel */
	private KeyedCollection salidaOm;
	/** Contiene el contexto con la informacion nesesaria para la generacion del mensaje de salida. */
	private Context contexto;
	/** Formato que tiene la la respuesta, alojado en el baseData. */
	public String formatoSalida; 
	/** El identificador de negocio del cliente
	 * 'valor de la etiqueta &lt;ogid&gt;&lt;/ogid&gt; del mensaje de entrada.
	 * Tambien puede ser el valor de un campo de la cabecera recibida.
	 * En caso de utilizar este campo, se debe indicar en la etiqueta &lt;ogid&gt;.
	 */
	public String Identificador;
	/** Nombre de la Arquitectura. */
	public static final String ARQUITECTURA = "Arquitectura";
	/** Path donde esta alojado el formato de la cabecera. */
	final static String CABECERA = "CapaFormateo.FormatoCabeceraEnvio"; 
	/** Cabecera de la respuesta  */
	public KeyedCollection cabeceraRes;
	/** Nombre de la arquitectura elegida. */
	public String nombreArquitectura;

	/**
	 * Formatear cabecera
	 * 
	 * Formatea la cabecera de la respuesta
	 * 
	 * 
	 * @return 	Cadena con la cabecera formateada
	 */
	public String formatearCabecera(){
		// Reads two externalized entries in turn. The architecture name is the key of a collection
		// whose value at CABECERA is the name of the header format; that format is then applied to
		// cabeceraRes.
		String mensaje = null;
			try{
				String elemento = getNombreArquitectura();
				// Leemos la arquitectura de la respuesta
				elemento = (String)((KeyedCollection)DataElement.getExternalizer().readObject(elemento)).getValueAt(CABECERA);
				// This second lookup uses the format name just read, not the architecture name.
				FormatElement fmt = (FormatElement)FormatElement.getExternalizer().readObject(elemento);	
				// Le pasamos la cabecera al metodo
				
				
				mensaje = fmt.format(getCabeceraRes());
					
			}
			catch (Exception e){
				// Any failure is only traced, so a null return is the only sign of it; callers
				// must check for null.
				Trace.trace(this.getClass().getName(),8,"Error al formatear la cabecera de respuesta");
			}
			
			// Null if any step failed, otherwise the formatted header.
			return mensaje;
	}


	/**
	 * Get cABECERA 
	 * 
	 * Devuelve la constante CABECERA
	 * 
	 * @return Devuelve el valor de la constante CABECERA
	 */
	public static final String getCABECERA()
	{
		return CABECERA;
	};


	/**
	 * Get cabecera respuesta.
	 * 
	 * Obtiene la cabecera de la respuesta
	 * 
	 * @return Devuelve el valor de la cabecera de la respuesta
	 */

	public KeyedCollection getCabeceraRes() {
		return cabeceraRes;
	}


    /**
     * Get contexto.
     * 
     * Devuelve el contexto
     * 
     * @return Devuelve el contexto
     */ 
	public Context getContexto() {
		return contexto;
	}


	/**
	 * Get formato salida.
	 * 
	 * Obtiene el formato de salida
	 * 
	 * @return 	Formato de salida (nombre LFS)
	 */
	public String getFormatoSalida() {
		return formatoSalida;
	}


	/**
	 * Get identificador unico del servicio.
	 * 
	 * Obtiene el identificador unico del servicio
	 * 
	 * @return Devuelve el identificador
	 */
	public String getIdentificador() {
		return Identificador;
	}


		/**
	 * Get nombre de la arquitectura.
	 * 
	 * Devuelve el nombre de la Arquitectura
	 * 
	 * @return Arquitectura
	 */
	public String getNombreArquitectura(){
		return this.nombreArquitectura;
	}


	/**
	 * Get salida om.
	 * 
	 * Devuelve la salidaOM
	 * 
	 * @return KeyedCollection con el datapool de salida
	 */
	public KeyedCollection getSalidaOm() {
		return salidaOm;
	}


	/**
	* Generar mensaje respuesta
	* 
	* Formatea la cabecera y el cuerpo del mensaje y los devuelve en un strnig
	* 
	* 
	* 
	* @return String con el mensaje de respuesta
	* @throws BbvaARQException
	*/
	public String obtenerMensaje() throws BbvaARQException{

		FormatElement fmt = null;
		String temp = null;
		StringBuffer mensaje = new StringBuffer();
		
		try{
			String cabecera = formatearCabecera();
			// The null header is turned into an exception so that no body is formatted or sent
			// without a header.
			if (cabecera == null) {
				throw new Exception("Error al formatear la cabecera de respuesta");
			}
			// The header goes first and the body is appended right after it, with no separator.
			mensaje.append(cabecera);
			// The body format is looked up in the transaction formats externalizer, not the
			// general one used for the header, so formatoSalida must name an entry there.
			fmt = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject(getFormatoSalida());
			// The body is formatted from contexto, not from salidaOm.
			temp = fmt.format(getContexto());
			mensaje.append(temp);
		}
		catch (Exception e){
			// Every failure, including the missing header, is reported under the same error code;
			// the original exception is kept as the cause.
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001015", "00", "01015", e);
			throw bbvaArqEx;
		}
		
		return mensaje.toString();
	}


	/**
	 * Set cabecera de la respuesta.
	 * 
	 * Permite establecer una cabecera distinta a la estandard
	 * 
	 * @param newCabeceraRes
	 */
	public void setCabeceraRes(KeyedCollection newCabeceraRes) {
		cabeceraRes = newCabeceraRes;
	}


	/**
	 * Set contexto.
	 * 
	 * Establece el contexto
	 * 
	 * @param newContexto Context con los valores 
	 */
	public void setContexto(Context newContexto) {
		contexto = newContexto;
	}


	/**
	 * Set formato salida.
	 * 
	 * Establecer el formato de salida
	 * 
	 * @param newFormatoSalida String con el formato de salida
	 */
	public void setFormatoSalida(String newFormatoSalida) {
		formatoSalida = newFormatoSalida;
	}


	/**
	 * Set identificador unico del servicio.
	 * 
	 * Establecer el identificador unico del servicio
	 * 
	 * @param newIdentificador
	 */
	public void setIdentificador(String newIdentificador) {
		Identificador = newIdentificador;
	}


	/**
	 * Set nombre de la arquitectura.
	 * 
	 * Establece el nombre de la arquitectura
	 * 
	 * @param newNombreArquitectura String con el nombre de la arquitectura
	 */
	public void setNombreArquitectura(String newNombreArquitectura){
		this.nombreArquitectura = newNombreArquitectura;
	}


	/** 
	 * Set salida om.
	 * 
	 * Permite establecer la salidaOm
	 * 
	 * @param newSalidaOm
	 */
	public void setSalidaOm(KeyedCollection newSalidaOm) {
		salidaOm = newSalidaOm;
	}	

}
