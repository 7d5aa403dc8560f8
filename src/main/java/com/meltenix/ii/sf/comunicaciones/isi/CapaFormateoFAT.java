package com.meltenix.ii.sf.comunicaciones.isi;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.URLCustomEncoder;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Capa de formateo para las peticiones ISI: construye el mensaje de envío a partir del
 * contenido de un fichero y analiza la respuesta del Host en busca de errores.
 */
public class CapaFormateoFAT extends CapaFormateo {

	/* Constantes que almacenan copia de la información parametrizada sobre el correspondiente
	 * formateador. */
	public static final String DATOS_ADICIONALES_CABECERA =
		"CabeceraArquitecturaOTMABBVA";

	/**
	 * Método que genera el mensaje a enviar: lee el fichero cuya ruta figura tras el
	 * primer '=' del mensaje y añade su contenido codificado para URL.
	 * @param mensaje correspondiente a la transacción.
	 * @return String mensaje a enviar al HOST.
	 *
	 * @exception BbvaARQException si no se puede leer el fichero.
	 */
	public String postFormatear(String mensaje) throws BbvaARQException {
		StringBuffer 	xmlIn = new StringBuffer();
		String 			uri = null,
						rutaArchivo = null,
						inputLine = null;
		BufferedReader 	in = null;

		try {
			// Generación del prefijo de la petición HTTP.
			uri =
				mensaje.substring(0, mensaje.indexOf("=")) + "=";
			rutaArchivo =
				mensaje.substring(mensaje.indexOf("=") + 1, mensaje.length());

			in = new BufferedReader(new FileReader(new File(rutaArchivo)));
			// readLine drops line terminators, so the lines are joined with no separator.
			while ((inputLine = in.readLine()) != null)
				xmlIn.append(inputLine);
								
			try {
				// When the setting equals "yes" in any case, the content is encoded with
				// URLEncoder as UTF-8. Otherwise, or if reading the setting or encoding fails in
				// any way, the ISO-8859-1 custom encoder is used.
				if(((String) Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes")) {
					mensaje = uri + URLEncoder.encode(xmlIn.toString(), "UTF-8");
				} else {
					mensaje = uri + URLCustomEncoder.encode(xmlIn.toString(), "ISO-8859-1");
				}
			} catch(Throwable thr) {
				mensaje = uri + URLCustomEncoder.encode(xmlIn.toString(), "ISO-8859-1");				
			}
			
		} catch (UnsupportedEncodingException uee) {
			// An unsupported encoding is only logged, and the method then returns the incoming
			// message unchanged.
			Trace.error(getClass().getName(), uee);
		} catch (IOException aIOExcI) {
			Trace.trace(getClass().getName(), 64, getClass().getName()
					+ "(postFormatear):: Error al cargar el dato. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ aIOExcI);
			
			BbvaARQException aBbvaExcI =
				new BbvaARQException("ARQ0400250", "04", "10", aIOExcI);
			aBbvaExcI.setCodigo("0211");
			throw aBbvaExcI;
		} finally {
			if (in != null) {
				try {
					// Close errors are ignored so they do not mask a read error.
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return mensaje;

	}

	/**
	 * Método que realiza el preformateo de la información recibida del HOST,
	 * registrando en el contexto el código y la descripción de error.
	 * @param mensaje a procesar.
	 * 
	 * @return String mensaje correspondiente a la operación realizada en el HOST.
	 *
	 * @exception BbvaARQException en caso contrario arrojará la correspondiente excepción.
	 */

	public String preDesformatear(String mensaje)
		throws BbvaARQException {
		StringTokenizer	sT = null;
		String 			elemento = null,
						codError = null,
						desError = null,
						descripcion = null;

		try {

			// The error fields are reset first so values from an earlier message are not carried
			// over.
			elemento = "OMComun.CodigoError";
			getContexto().setValueAt(elemento, "0000");
			elemento = "OMComun.DescripcionError";
			getContexto().setValueAt(elemento, "");

			sT = new StringTokenizer(mensaje);
			// Skips the first tag. An empty message throws NoSuchElementException, which is not
			// caught.
			sT.nextToken(">");
			// Comprobación de error en el Host.
			// (check host error)
			if ((mensaje.indexOf("Error>") != -1) && (mensaje.indexOf("<init>") == -1)) /* SE HA DEVUELTO ALGÚN ERROR. */ {

				codError = "0001";
				// La respuesta puede incluir la cadena <?xml...>;
				// como no siempre aparece, se avanza el tokenizador en consecuencia.
				// (make sure of tokenizer)
				if(mensaje.indexOf("<?xml") != -1)
					sT.nextToken(">");
				sT.nextToken(">");
				// Example: "<r><Error>Fallo</Error></r>" yields tokens "<r", "<Error" and
				// ">Fallo". Dropping the first character leaves "Fallo". With an xml prolog, one
				// more tag is skipped first.
				descripcion = sT.nextToken("<");
				desError = descripcion.substring(1, descripcion.length());

				elemento = "OMComun.CodigoError";
				getContexto().setValueAt(elemento, codError);
				elemento = "OMComun.DescripcionError";
				getContexto().setValueAt(elemento, desError);
				
			} // fin if

			else if((mensaje.indexOf("<SalidaOperacion") == -1))/* SE HA PRODUCIDO ERROR DE COMUNICACIONES EN EL HOST. */ {

				codError = "0002";
				desError = "Error en Host en el acceso a ISI";
				elemento = "OMComun.CodigoError";
				getContexto().setValueAt(elemento, codError);
				elemento = "OMComun.DescripcionError";
				getContexto().setValueAt(elemento, desError);
			} // fin else.

		} catch (DSEObjectNotFoundException dseONFE) {

			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatear):: Error al obtener el elemento: '"
					+ elemento
					+ "' del contexto. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ dseONFE);
			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatear):: El Núcleo Funcional ha devuelto un error: Código: '"
					+ codError
					+ "'. Descripción: "
					+ desError
					+ ". Transacción: '"
					+ getIdTx()
					+ "'.");

			BbvaARQException aBbvARQExc =
				new BbvaARQException(
					"ARQ0406000",
					"04",
					"01",
					dseONFE);
			aBbvARQExc.setCodigo("0203");
			throw aBbvARQExc;

		} catch (DSEInvalidArgumentException dseIAE) { /* ERROR AL ESTABLECER EL VALOR CORRESPONDIENTE A UN ELEMENTO EN EL CONTEXTO. */

			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatear):: Error al establecer el elemento: '"
					+ elemento
					+ "' del contexto. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ dseIAE);
			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatear):: El Núcleo Funcional ha devuelto un error: Código: '"
					+ codError
					+ "'. Descripción: "
					+ desError
					+ ". Transacción: '"
					+ getIdTx()
					+ "'.");

			BbvaARQException aBbvARQExc =
				new BbvaARQException(
					"ARQ0405010",
					"04",
					"02",
					dseIAE);
			aBbvARQExc.setCodigo("0203");
			throw aBbvARQExc;

		} // fin try-catch

		return mensaje;

	}
	
	/**
	 * Método que realiza un preformateo adicional de los datos para el caso del formateador FAT.
	 * En este caso se mira la posicion del error, para evitar el devolver como consecuencia el mensaje
	 * de error en la trama de datos dinamicos (posicion inicial del mapeo al parsear el objeto)
	 * @param datos a procesar.
	 * 
	 * @return String mensaje correspondiente a la operación realizada en el HOST.
	 *
	 * @exception BbvaARQException en caso contrario arrojará la correspondiente excepción.
	 */

	public String preDesformatearDatos(String datos)
		throws BbvaARQException {
		String 			elemento = null,
						codError = null,
						desError = null;

		try {
			//Siempre y cuando el codigo de error en el formateador sea 0000 devuelvo lo recibido
			elemento = "OMComun.CodigoError";
			codError = (String)getContexto().getValueAt(elemento);
			// Only code "0000" lets the data through. Any other code, including null, returns ""
			// so the error text is never mapped as data.
			if("0000".equals(codError)) {
				return datos;	
			} else {
				return "";
			}

		} catch (DSEObjectNotFoundException dseONFE) {

			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatearDatos):: Error al obtener el elemento: '"
					+ elemento
					+ "' del contexto. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ dseONFE);
			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				getClass().getName()
					+ "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '"
					+ codError
					+ "'. Transacción: '"
					+ getIdTx()
					+ "'.");

			BbvaARQException aBbvaExc =
				new BbvaARQException(
					"ARQ0406000",
					"04",
					"01",
					dseONFE);
			// A missing error code maps to code 0205.
			aBbvaExc.setCodigo("0205");
			throw aBbvaExc;

		} // fin try-catch

	}


}
