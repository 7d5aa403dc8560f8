package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaControlPeticion;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
 * Capa de control de peticiones Reuters.<p>
 *
 * Esta clase es la encargada de gestionar y preparar los datos de entrada para
 * las clases <code>PeticionReuters</code> (y sus clases hijas).
 */
public class CapaControlPeticionReuters extends CapaControlPeticion  {


	/**
	 * Both fields are static but hold one value per thread, so getRic and getTimeout give each
	 * request the values its own preExecute wrote, also when other requests run at the same time.
	 */
	protected static ThreadLocal timeout = new ThreadLocal();
	protected static ThreadLocal ric = new ThreadLocal();
	private String RIC = "RIC";

	/**
	 * Obtiene los datos de envío de la operación actualmente
	 * en curso.
	 *
	 * @return <code>KeyedCollection</code>, datos de la operación.
	 * @exception	BbvaARQException si ocurre un error.
	 */
	protected KeyedCollection getDatosEnvio() throws BbvaARQException {

		String nombreDatos = null;
		KeyedCollection aStruct = null;

		try {
			/****
			Se obtiene el nombre de la colecci&oacute;n donde ir&aacute;n los datos
			de envío, mediante el campo FormatoDatosEnvio de la
			transacci&oacute;n.
			****/
			nombreDatos = (String)getContexto().getValueAt(
					new StringBuffer(String.valueOf(getIdTx())).append(".").append("FormatoDatosEnvio").toString());

			/****
			Se obtiene la colecci&oacute;n donde se encuentran
			los datos de envío.
			****/
			aStruct = (KeyedCollection)getContexto().getElementAt(nombreDatos);

			return aStruct;
		}
		catch (DSEObjectNotFoundException aDSEObjExc) {
			// A missing entry, either the format name or the collection it names, is reported as
			// ARQ0400050 instead of a framework exception.
			throw (new BbvaARQException("ARQ0400050", "04", "01", aDSEObjExc));
		}
	}

	/**
	 * Obtiene el atributo estático <code>ric</code>
	 *
	 * @return String.
	 */
    public static final String getRic() {
		return (String) ric.get();
	}

	/**
	 * Obtiene el atributo estático <code>timeout</code>
	 *
	 * @return int.
	 */
	protected static int getTimeout() {
		return (timeout.get() == null) ? 0 : ((Integer) timeout.get()).intValue();
	}

	/**
	 * preExecute, preparación de los datos antes de la ejecución de la petición.
	 * <p> 1) Recupera los datos de entrada desde el contexto.
	 * <p> 2) Recupera tiempo de timeout.
	 * @exception	BbvaARQException si ocurre un error.
	 **/
	protected void preExecute() throws BbvaARQException {

	/*************************************************************************************
	1. Recupera los datos de entrada desde el contexto
     ************************************************************************************/
	KeyedCollection datosEnvio = null;
	KeyedCollection Arquitectura = null;
	String elemento = null;
	String modoOpDefecto = null;
	String nombreArquitectura = null;

	try {
		// The parent preparation runs first; getDatosEnvio builds its key from getIdTx, so an id
		// must already be available here.
		super.preExecute();

		/**
		* Se obtiene el Ric de los datos de entrada de la operación
		**/
		datosEnvio = getDatosEnvio();
		// The RIC comes from the "RIC" field of the send data and is stored in the static field
		// that ConsultaIndices reads when it builds the chain name.
		setRic((String)datosEnvio.getValueAt(RIC));

		/****
		Se obtiene el identificador de la operación, mediante el campo
		IdTx del contexto.
		****/
		elemento = "IdTx";
		// The id read here replaces the one used by getDatosEnvio above and is the prefix for
		// every key built below.
		setIdTx((String)getContexto().getValueAt(elemento));

		/*************************************************************************************
		2. Se recupera tiempo de timeout
        ************************************************************************************/
		/****
		Obtiene el modo de operación y el nombre del formato de arquitectura
		****/
		elemento = new StringBuffer(String.valueOf(getIdTx())).append(".").append("ModoOperacionDefecto").toString();
		modoOpDefecto = (String)getContexto().getValueAt(elemento);
		elemento = new StringBuffer(String.valueOf(getIdTx())).append(".").append("Arquitectura").toString();
		nombreArquitectura = (String)getContexto().getValueAt(elemento);
		elemento = nombreArquitectura;

		/****
		Obtiene el formato de arquitectura
		****/
		Arquitectura = (KeyedCollection)getContexto().getElementAt(elemento);

		// The timeout key is relative to the architecture collection, e.g. default mode "M1" gives
		// "CapaComunicaciones.M1.Timeout".
		elemento = new StringBuffer("CapaComunicaciones.").append(modoOpDefecto).append(".").append("Timeout").toString();

		// A value that is not an integer raises NumberFormatException, which this method does not
		// catch or convert.
		setTimeout(Integer.parseInt((String)Arquitectura.getValueAt(elemento)));

	} catch (DSEObjectNotFoundException onfe) {
		Trace.trace(this.getClass().getName(),
						64,
						getIdTx(),
						new StringBuffer(String.valueOf(getClass().getName()))
							.append("(")
							.append("preExecute")
							.append(") :: ")
							.append(onfe)
							.append(". ")
							.append("Transacción: ")
							.append(getIdTx()).toString());
		// Missing context entries are logged with the transaction id and then raised with code
		// "0201".
		BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400050", "04", "01", onfe);
		aBbvaARQExc.setCodigo("0201");
		throw aBbvaARQExc;
	}

}

	/**
	 * Establecer el atributo estático <code>ric</code>
	 *
	 * @param newRic	Distintivo del valor.
	 */
	void setRic(String newRic) {
		ric.set(newRic);
	}

	/**
	 * Establecer el atributo estático <code>timeout</code>
	 *
	 * @param newTimeout int
	 **/
	protected void setTimeout(int newTimeout) {
		timeout.set(Integer.valueOf(newTimeout));
	}
}
