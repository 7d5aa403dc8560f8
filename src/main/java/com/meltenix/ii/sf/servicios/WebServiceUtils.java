package com.meltenix.ii.sf.servicios;

import com.meltenix.de.herramienta.ImportadorWSDL;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import core.webservices.attachments.CoreAttachmentsIF;
import core.webservices.attachments.base.CoreAttachmentsBase;
import core.webservices.configuracion.CoreConfiguracion;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class WebServiceUtils {

	private static String getClaveSinNumero(String clave) {

		// A key like "3_NOMBRE" yields "NOMBRE"; "ABC_NOMBRE" and keys without an underscore come
		// back unchanged.
		int pos = clave.indexOf("_");

		if (pos > -1) {
			try {
				String numAux = clave.substring(0, pos);
				Integer.parseInt(numAux);
				String clave2 = clave.substring(pos + 1);
				return clave2;
			} catch (Throwable th) {
				return clave;
			}
		} else
			return clave;
	}

	public static void liberarHashMap(Map hash) {
		if (hash != null) {
			// Keys are copied to an array first so entries can be removed while iterating without
			// a ConcurrentModificationException.
			Object[] claves = hash.keySet().toArray();
			for (int i = 0; i < claves.length; i++) {
				Object value = hash.get(claves[i]);
				// Nested maps are emptied depth-first before their parent entry is removed.
				if (value instanceof Map)
					liberarHashMap((Map) value);
				hash.remove(claves[i]);
			}
			hash.clear();
		}
	}

	/*
	 * Dividimos una cadena de valores separada por comas en sus valores
	 * individuales
	 */
	public static String[] parsearConfiguracion(String confConector) {
		// Padding with spaces makes an input such as ",a," yield three tokens, " ", "a" and " ",
		// which trim to "", "a" and "", so a missing value at either end stays in position. A
		// comma with nothing between two values still collapses, because StringTokenizer returns
		// no empty tokens.
		StringTokenizer st = new StringTokenizer(new StringBuffer(" ").append(
				confConector).append(" ").toString(), ",");
		String[] strConf = new String[st.countTokens()];
		int idx = 0;
		while (st.hasMoreTokens()) {
			strConf[idx] = st.nextToken().trim();
			idx++;
		}
		return strConf;
	}

	public static String getMaquinaPuertoFromURL(String url) {
		int quitarCaracteres = 0;
		if (url.startsWith("http://"))
			quitarCaracteres = 7;
		else if (url.startsWith("https://"))
			quitarCaracteres = 8;

		url = url.substring(quitarCaracteres);
		int posFinHost = url.indexOf("/");
		if (posFinHost > -1)
			url = url.substring(0, posFinHost);

		return url;
	}

	public static int getPuertoFromURL(String url) {
		int quitarCaracteres = 0;
		if (url.startsWith("http://"))
			quitarCaracteres = 7;
		else if (url.startsWith("https://"))
			quitarCaracteres = 8;

		url = url.substring(quitarCaracteres);
		int posFinHost = url.indexOf("/");
		if (posFinHost > -1)
			url = url.substring(0, posFinHost);

		// With no ":" indexOf gives -1, so the whole host is parsed; "host:8080" gives 8080, while
		// "host" fails to parse and gives -1.
		String puerto = url.substring(url.indexOf(":") + 1, url.length());
		try {
			return Integer.parseInt(puerto);
		} catch (Exception e) {
			return -1; // FIXME: Si no hay puerto, ¿Poner el puerto por defecto?
		}
	}

	public static String getMaquinaFromURL(String url) {
		int quitarCaracteres = 0;
		if (url.startsWith("http://"))
			quitarCaracteres = 7;
		else if (url.startsWith("https://"))
			quitarCaracteres = 8;

		url = url.substring(quitarCaracteres);
		int posFinHost = url.indexOf("/");
		if (posFinHost > -1)
			url = url.substring(0, posFinHost);

		int posPuerto = url.indexOf(":");
		if (posPuerto > -1)
			url = url.substring(0, posPuerto);

		return url;
	}

	public static String getRutaFromURL(String url) {
		int quitarCaracteres = 0;
		if (url.startsWith("http://"))
			quitarCaracteres = 7;
		else if (url.startsWith("https://"))
			quitarCaracteres = 8;

		url = url.substring(quitarCaracteres);
		int posFinHost = url.indexOf("/");
		// The path keeps its leading slash; a URL with no path yields "/".
		if (posFinHost > -1)
			url = url.substring(posFinHost);
		else
			url = "/";

		return url;
	}

	public static void actualizarConfiguracionCORE(HashMap hashClavesABaDCORE)
			throws DSEObjectNotFoundException {

		Object[] claves = hashClavesABaDCORE.keySet().toArray();
		// Loops by map size over a key snapshot, so the map must not change during the call.
		for (int i = 0; i < hashClavesABaDCORE.size(); i++) {

			// A field maps to one CORE key; a kColl maps each element to "<claveCORE>.<index>",
			// e.g. "X.0", "X.1". Other tag types are ignored.
			if (Settings.getSettings().getElementAt((String) claves[i])
					.getTagName().equals(WebServicesConstantes.CTE_SGML_FIELD))
				CoreConfiguracion.setDato(hashClavesABaDCORE.get(claves[i]).toString(), Settings.getSettings().getValueAt((String) claves[i]).toString());
			else if (Settings.getSettings().getElementAt((String) claves[i]).getTagName().equals(WebServicesConstantes.CTE_SGML_KCOLL)) {
				KeyedCollection kcol = (KeyedCollection) Settings.getSettings().getElementAt((String) claves[i]);
				for (int j = 0; j < kcol.size(); j++)
					CoreConfiguracion.setDato(
							new StringBuffer(hashClavesABaDCORE.get(claves[i]).toString())
									.append(".").append(String.valueOf(j))
									.toString(), kcol
									.getElementAt(j).getValue().toString());
			}
		}
	}

	public static boolean isActualizadaConfiguracionCORE(String clave) {

		return CoreConfiguracion.isTieneClave(clave);
	}

	/*
	 * Leemos la equivalencia de las claves de Configuración de ABaD al claves de
	 * CORE
	 */
	public static HashMap leerConfiguracionEquivalenciaABaDCore() throws DSEObjectNotFoundException {

		HashMap hash = null;
		try {
			String dato = Settings.getSettings()
					.getElementAt(WebServicesConfiguracion.CFG_WEBSERVICES_CORE_EQUIVALENCIA)
					.getValue().toString();
			if (dato != null) {
				hash = new HashMap();

				// Expected format is "claveABaD|claveCORE" pairs separated by commas; entries
				// without "|" are skipped, and a repeated ABaD key keeps its last CORE key.
				StringTokenizer st = new StringTokenizer(dato, ",", false);
				while (st.hasMoreTokens()) {
					String linea = st.nextToken();

					int posSeparador = linea.indexOf('|');
					if (posSeparador != -1) {
						try {
							String claveABaD = linea.substring(0, posSeparador);
							String claveCORE = linea.substring(posSeparador + 1);

							hash.put(claveABaD, claveCORE);
						} catch (IndexOutOfBoundsException ex) {
						}
					}
				}
			}
		} catch (DSEObjectNotFoundException ONF) {
			Trace.error("WebService",
					"Falta la clave de configuracion de equivalencias ABaD-CORE dada por "
							+ WebServicesConfiguracion.CFG_WEBSERVICES_CORE_EQUIVALENCIA);
			throw ONF;
		}

		return hash;

	}

	public static String getImplementacionInvocacion() {
		return CoreConfiguracion.getDato("WEBSERVICES.INVOCACION.WRAPPER");
	}

	public static String getImplementacionCifrado() {
		return CoreConfiguracion.getDato("WEBSERVICES.CIFRADO.WRAPPER");
	}

	public static String getImplementacionFirma() {
		return CoreConfiguracion.getDato("WEBSERVICES.FIRMA.WRAPPER");
	}

	/**
	 * Synchronized so only one thread writes attachments to a response at a time.
	 */
	public static synchronized void tratarAttachmentsHTTPS(
			ByteArrayOutputStream respuesta) throws Throwable {

		CoreAttachmentsIF attach = new CoreAttachmentsBase();
		attach.escribirAttachments(respuesta);
	}

	public static String getTimeoutRespuestaDefecto()
			throws DSEObjectNotFoundException {
		try {
			return Settings
					.getSettings()
					.getElementAt(
							WebServicesConfiguracion.CFG_WEBSERVICES_TIMEOUT_RESPUESTA)
					.getValue().toString();
		} catch (DSEObjectNotFoundException e) {
			Trace.error("WebService",
					"Falta la clave de configuracion dada por "
							+ WebServicesConfiguracion.CFG_WEBSERVICES_TIMEOUT_RESPUESTA);
			throw e;
		}
	}

	public static String getTimeoutConexionDefecto()
			throws DSEObjectNotFoundException {
		try {
			return Settings
					.getSettings()
					.getElementAt(
							WebServicesConfiguracion.CFG_WEBSERVICES_TIMEOUT_CONEXION)
					.getValue().toString();
		} catch (DSEObjectNotFoundException e) {
			Trace.error("WebService",
					"Falta la clave de configuracion dada por "
							+ WebServicesConfiguracion.CFG_WEBSERVICES_TIMEOUT_CONEXION);
			throw e;
		}
	}

	/**
	 * Identificamos si el Registro ABAD corresponde con una estructura compuesta
	 * 
	 * @return True si el registro esta compuesto por varios Objetos ABAD Falso
	 *         si solo estas compuesto por un objeto ABAD
	 */
	private static boolean isRegistroCompuestoABAD(Object salida) {
		if (salida instanceof Map) {
			if (((Map) salida).size() > 1)
				return true;
			else
				return false;
		} else if (salida instanceof String)
			return false;
		else
			return false;
	}

	/**
	 * Hemos usado un HashMap multinivel para devolver un contexto de ABaD
	 * 
	 * @param padreHash
	 *            Identificador del Registro padre
	 * @param salida
	 *            Hash con los datos de ABAD
	 * @return COntexto de ABaD con los datos devueltos por SOAP.
	 */
	public static DataElement getDatosContexto(String nombre, String padreHash,
			Map salida, int nivel, String ficheroWSDL) {
		try {

			// Only the first key in the map's iteration order decides the kind of element built,
			// so callers should pass a single-entry map or an indexed map.
			Object[] claves = salida.keySet().toArray();
			String clave = (String) claves[0];

			// At the top level an indexed map must have at least two keys, because claves[1] is
			// read; any error from this lookup is swallowed.
			if (nivel == 1 && isRegistroIndexado(clave)) {
				try {
					ImportadorWSDL wsdls = new ImportadorWSDL(ficheroWSDL);
					wsdls.getHijoCorrecto(padreHash,
							(String) claves[1]);
					
				} catch (Throwable th) {
					System.out.println();
				}
			}

			if (isRegistroIndexado(clave))
				return getRegistroIndexado(clave, salida, nivel, ficheroWSDL);
			else // Es un String o un KeyedColletion
			{

				if (salida.get(clave) instanceof String)
					return getDatoSimple(clave, (String) salida.get(clave));
				else
					return getRegistroCompuesto(clave, (Map) salida.get(clave),
							nivel, ficheroWSDL);
			}
		} catch (Throwable th) {
			Trace.error("WebService",
					"Error al construir el contexto de " + padreHash + " en el nivel "
							+ nivel + ": " + th.toString());
			return null;
		}
	}

	/**
	 * Identifica si el registro se podria meter en un Iterador. Para poder
	 * identificar esto, se deberan haber usado etiquetas numeradas
	 * 
	 * @return Verdadero si la clave es un numero Falso si no lo es.
	 */
	private static boolean isRegistroIndexado(String clave) {
		// Numeric keys such as "0" or "12" mark an iterable (indexed) record.
		try {
			Integer.parseInt(clave);
			return true;
		} catch (Throwable th) {
			return false;
		}
	}

	/**
	 * Identifica si el registro es redundante o no posee más de un registro
	 * 
	 * @return Verdadero si el registro posee más de un atributo Falso si posee
	 *         un solo atributo
	 */
	private static boolean isRegistroCompuesto(Map salida) {
		if (salida.size() > 1)
			return true;
		else
			return false;
	}

	/**
	 * Construye un Registro ABaD (KeyedCollection)
	 * 
	 * @param nameKey
	 *            nombre del KeyedCollection
	 * @param salida
	 *            Mapa con las entradas del registro
	 * @return KeyedCollection ABaD generado
	 */
	private static KeyedCollection getRegistroCompuesto(String nameKey,
			final Map salida, int nivel, String ficheroWSDL) {

		KeyedCollection datoCompuesto = new KeyedCollection();
		datoCompuesto.setDynamic("true");
		datoCompuesto.setName(nameKey);
		Object[] claves = salida.keySet().toArray();

		for (int i = 0; i < claves.length; i++) {
			String nombre = (String) claves[i];
			if (salida.get(claves[i]) instanceof String)
				datoCompuesto.addElement(getDatoSimple(nombre,
						(String) salida.get(claves[i])));
			else {
				// A null value becomes an empty-string field, so the key is kept in the
				// collection.
				if (salida.get(claves[i]) == null)
					datoCompuesto.addElement(getDatoSimple(nombre, ""));
				else {
					// An empty nested map throws ArrayIndexOutOfBoundsException here, which
					// propagates to getDatosContexto and turns into null.
					Object[] elementosHijos = ((Map) salida.get(claves[i]))
							.keySet().toArray();
					String claveHijo = (String) elementosHijos[0];
					if (isRegistroIndexado(claveHijo))
						datoCompuesto.addElement(getRegistroIndexado(
								(String) claves[i],
								(Map) salida.get(claves[i]), nivel + 1,
								ficheroWSDL));
					else
						datoCompuesto.addElement(getRegistroCompuesto(nombre,
								(Map) salida.get(nombre), nivel + 1, ficheroWSDL));
				}
			}

		}

		return datoCompuesto;
	}

	/**
	 * Construye un Itarador de Objetos ABaD (IndexedCollection). Se necesita
	 * como entrada un mapa con claves numericas
	 * 
	 * @param name
	 *            nombre del Iterador
	 * @param salida
	 *            Mapa con las entradas del registro
	 * @return IndexedCollection con los registros del Mapa introducido
	 */
	private static IndexedCollection getRegistroIndexado(String name,
			Map salida, int nivel, String ficheroWSDL) {
		IndexedCollection datoIndexado = new IndexedCollection();
		datoIndexado.setName(name);

		// Keys must be the contiguous strings "0".."n-1"; a gap yields a null map and a null
		// element from getDatosContexto.
		for (int i = 0; i < salida.size(); i++) {
			// Each element is built with its index as padreHash and one level deeper.
			datoIndexado.addElement(getDatosContexto(null,
					String.valueOf(i),(Map) salida.get(String.valueOf(i)),
					nivel + 1, ficheroWSDL));
		}

		return datoIndexado;
	}

	/**
	 * Generamos el dato simple del objeto de Negocio de ABaD
	 * 
	 * @param name
	 *            Nombre del Campo
	 * @param valor
	 *            Valor del Campo
	 * @return DataField generado
	 */
	private static DataField getDatoSimple(String name, String valor) {
		DataField datoSimple = new DataField();
		datoSimple.setName(name);
		datoSimple.setValue(valor);
		return datoSimple;
	}

}
