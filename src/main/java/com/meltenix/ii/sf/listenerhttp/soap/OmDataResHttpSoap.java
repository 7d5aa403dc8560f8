package com.meltenix.ii.sf.listenerhttp.soap;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenerhttp.OmDataResHttp;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * SOAP variant that keeps the raw message and takes the OM id from the first element found after
 * ":Body".
 */
public class OmDataResHttpSoap extends OmDataResHttp {
	private String mensaje = null;

	/**
	 * Nothing is unformatted here. The message is only stored so that obtenerIdOM can parse it
	 * later.
	 */
	public String desformatearCabecera(String mensaje) throws BbvaARQException {
		setMensaje(mensaje);

		return mensaje;
	}

	protected String getMensaje() {
		return mensaje;
	}

	public String obtenerIdOM() throws BbvaARQException {
		String identificadorOM = null, tag = null, tagAux = null, tagFinal = null;
		boolean valido = false;

		try {
			// If ":Body" is missing, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException, which is reported as code 0201.
			tag = getMensaje();
			// Buscamos el tag del Body
			tag = tag.substring(tag.indexOf(":Body"), tag.length());

			// Leemos mientras no encontremos el Tag valido (sin "!")
			while (!valido) {
				// Nos posicionamos en el nuevo tag
				tag = tag.substring(tag.indexOf("<"), tag.length());
				tagAux = tag;
				// Obtenemos el tag en un string
				tag = tag.substring(1, tag.indexOf(">") + 1).trim();

				// Cortamos el tag, sin mirar si es inicio o final (sinatributos, esto falla)
				try {
					// Probamos a sacarlo por si fuera inicial
					tag = tag.substring(0, tag.indexOf(" "));
				} catch (Exception e) {
					// Sacamos el tag quitandole el ultimo caracter ">"
					tag = tag.substring(0, tag.indexOf(">"));
				}

				// Montamos el tag final, y comprobamos si es valido (si no tiene "!")
				if (tag.indexOf("!") == -1) {
					// Tags containing "!" are skipped. The loop runs until an acceptable tag
					// appears or the string runs out, which causes an index exception.
					valido = true;
					tagFinal = tag;
				}

				// Ponemos tag con el actual por si no hubiera sido valido, y volver a empezar
				tag = tagAux.substring(1, tagAux.length());
			}

			// Leer omdata.sgml
			String sgmlOmData = (String) Settings.getSettings().getValueAt("files.omdata");
			// The tag-to-OM-id map is read again from the file given by "files.omdata" on every
			// call.
			KeyedCollection datos =
				(KeyedCollection) DataElement.getExternalizer().readObject("Soap", sgmlOmData);

			// Obtenemos el id OM
			identificadorOM = (String) datos.getValueAt(tagFinal);

		} catch (StringIndexOutOfBoundsException sIOOBE) {
			Trace.trace(
				getClass().getName(),
				8,
				getClass().getName()
					+ "(obtenerIdOM):: La estructura del mensaje XML de entrada es incorrecto: "
					+ sIOOBE);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001011", "00", "01011", sIOOBE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(
				getClass().getName(),
				8,
				getClass().getName()
					+ "(obtenerIdOM):: Error al obtener el files.omdata: "
					+ dseONFE);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001011", "00", "01011", dseONFE);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		} catch (IOException e) {
			Trace.trace(
				getClass().getName(),
				8,
				getClass().getName()
					+ "(obtenerIdOM):: Error al cargar el files.omdata: "
					+ e);
			BbvaARQException bbvaArqEx =
				new BbvaARQException("ARQ0001011", "00", "01011", e);
			bbvaArqEx.setCodigo("0201");
			throw bbvaArqEx;
		}

		return identificadorOM.trim();
	}

	protected void setMensaje(String newMensaje) {
		mensaje = newMensaje;
	}
}
