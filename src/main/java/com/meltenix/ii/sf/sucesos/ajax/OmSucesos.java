package com.meltenix.ii.sf.sucesos.ajax;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Operaci&oacute;n de negocio <b><code>om_sucesos</code></b>.
 */
public class OmSucesos extends OperacionMulticanal {
	/**
	 * Constructor por defecto. Genera una nueva instancia de esta OP de arquitectura de forma est&aacute;ndar dentro del espacio de nombre DSE.
	 */
	public OmSucesos() {
	}

	/**
	 * Genera una nueva instancia de esta OP con el nombre indicado, si &eacute;ste es reconocido por el &uacute;ltimo ServiceManager con estado que se haya
	 * creado. En otro caso se crea en el espacio de nombre DSE tal y como sucede con el constructor por defecto.
	 *
	 * @param anOperationName
	 *           Nombre legible de esta OP.
	 * @throws IOException
	 *            Si se produce alg&uacute;n problema accediendo al fichero de configuraci&oacute;n.
	 */
	public OmSucesos(final String anOperationName) throws IOException {
		super(anOperationName);
	}

	/**
	 * Genera una nueva instancia de esta OP y la instala en el contexto dado como argumento. Si no es posible localizar el caso de uso en el contexto dado
	 * se sube un nivel hasta el contexto ra&iacute;z de la CCBB manteni&eacute;ndose el nombre dado.
	 *
	 * @param anOperationName
	 *           (String)
	 * @param aParentContext
	 *           Contexto en donde introducir esta OP.
	 * @throws DSEInvalidRequestException
	 *            <p>
	 *            Si el nombre dado no es v&aacute;lido o est&aacute; repetido:
	 *            <ul>
	 *            <li>Para el contexto raiz es v&aacute;lido que el nombre sea vacio. No as&iacute; para el resto de contextos.</li>
	 *            <li>Se supone que el nombre es v&aacute;lido si no est&aacute; en el contexto padre.</li>
	 *            </ul>
	 *            <p>
	 *            Si no es posible subir un nivel hasta el contexto ra&iacute;z.
	 * @throws IOException
	 */
	public OmSucesos(final String anOperationName, final Context aParentContext) throws IOException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * Genera una nueva instancia de esta OP y la instala en el contexto cuyo nombre es dado como segundo argumento.
	 *
	 * @param anOperationName
	 *           Nombre legible de esta OP.
	 * @param aParentContext
	 *           Nombre relativo al caso de uso actual del contexto en donde situar esta OP.
	 * @throws DSEObjectNotFoundException
	 *            Si no es posible localizar el contexto dado por su nombre.
	 * @throws DSEInvalidRequestException
	 * @throws IOException
	 * @see #OmSucesos(java.lang.String, com.ibm.dse.base.Context)
	 * @see #OmSucesos()
	 */
	public OmSucesos(final String anOperationName, final String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * Devuelve el Contexto de Tipo String que es el valor que hay en el elemento del Contexto.
	 *
	 * @param clave
	 *           Nombre del Elemento.
	 * @return Valor del Contexto del Elemento.
	 */
	public String getCtxStr(final String clave) {
		String res = null;
		try {
			// Casts to String, so a value of another type throws ClassCastException, which is not
			// caught here.
			final Object o = getContext().getElementAt(clave).getValue();
			if (o != null) {
				res = (String) o;
			}
		}
		catch (final DSEObjectNotFoundException e) {
		}

		// null means either the element is missing or it holds no value; callers cannot tell the
		// two apart.
		return res;
	}

	/**
	 * Establece el Valor en un Elemento dentro del Contexto.
	 *
	 * @param clave
	 *           Nombre del Elemento.
	 * @param valor
	 *           Valor del Elemento que se quiere introducir en el Contexto.
	 * @throws DSEInvalidArgumentException
	 *            El valor no puede ser asignado
	 * @throws DSEObjectNotFoundException
	 *            No se encuentra el elemento en el Contexto.
	 */
	public void setCtxStr(final String clave, final Object valor) throws DSEInvalidArgumentException, DSEObjectNotFoundException {
		final Context ctx = getContext();
		ctx.setValueAt(clave, valor);
	}

	/**
	 * Detecta si desde la propia navegación se lanzan excepciones desde java script
	 *
	 * @param entrada
	 *           Cadena de caracteres que contenga el Suceso a procesar.
	 * @throws SucesoException
	 *            Si la entrada empieza por '#', con el resto de la entrada como mensaje.
	 */
	public void errorJs(final String entrada) throws SucesoException {
		// A '#' prefix marks an error sent from the client; for example, "#timeout" throws with
		// the message "timeout". A null input throws a NullPointerException.
		if (entrada.startsWith("#")) {
			throw new SucesoException(entrada.substring(1));
		}
	}

	public void execute() throws BbvaException {
	}

	/**
	 * Extrae los datos de una sección del suceso cliente y los deja en el contexto como HashMap.
	 *
	 * @param cop
	 *           Nombre de la sección del Suceso a procesar.
	 * @throws SucesoException
	 *            Excepción cuando se produce un error general.
	 */

	public void procesaSeccion(final String cop) throws SucesoException {
		try {
			// The input element is "sucesojs" plus the section, and the output is
			// "om_sucesos-data.salida" plus the section, e.g. sucesojsadi becomes
			// om_sucesos-data.salidaadi.
			final String entrada = getCtxStr("sucesojs" + cop);
			errorJs(entrada);
			setCtxStr("om_sucesos-data.salida" + cop, parseQueryString(entrada));
		}
		catch (final Exception e) {
			// Every failure, including a missing context element, is wrapped so that callers only
			// handle SucesoException.
			throw new SucesoException(e.toString());
		}
	}

	/**
	 * Analiza una cadena de caracteres formada por bloques del tipo "nombre=valor;" y lo devuelve en un HashMap
	 *
	 * @param entrada
	 *           Cadena de entrada con bloques del tipo "nombre=valor;".
	 * @return HashMap con los pares de valores.
	 */
	public HashMap parseQueryString(final String entrada) {
		// Crea el mapa de resultados
		final HashMap resultado = new HashMap();

		// Tokeniza la cadena de entrada por ; para obtener cada pareja
		// nombre-valor
		final StringTokenizer stSeparador = new StringTokenizer(entrada, ";");

		// Mientras haya tokens
		while (stSeparador.hasMoreTokens()) {
			// Obtiene el siguiente token
			final String elemento = stSeparador.nextToken();

			// Si el token no es nulo
			if (elemento != null) {
				// Tokeniza por el signo igual
				final StringTokenizer stIgual = new StringTokenizer(elemento, "=");

				// Si viene un nombre
				if (stIgual.hasMoreTokens()) {
					// Obtiene el nombre
					final String nombre = URLDecoder.decode(stIgual.nextToken());

					// Si tiene valor
					if (nombre != null && nombre.length() > 0 && stIgual.hasMoreTokens()) {
						// Obtiene el valor
						String valor = null;

						// Always true here, since the outer test already required a next token. A
						// text such as "a=b=c" keeps only "b", and "a=" is skipped because it has
						// no value token.
						if (stIgual.hasMoreTokens()) {
							// Uses the platform default encoding of the one-argument decode. A
							// repeated name replaces the earlier value.
							valor = URLDecoder.decode(stIgual.nextToken());
						}

						// Añade el par nombre-valor
						resultado.put(nombre, valor);
					}
				} // end if ha token
			} // end if elemento
		} // end tokenizar

		return resultado;
	}

}
