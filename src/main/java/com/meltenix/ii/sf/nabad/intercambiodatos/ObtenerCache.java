package com.meltenix.ii.sf.nabad.intercambiodatos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Da la cache NABAD de intercambio de datos. Sin fichero es la cache de desarrollo, solo en
 * memoria; con fichero (produccion) los registros se guardan tambien en ese fichero, que se
 * vuelve a leer al inicializar, de forma que sobreviven a un reinicio.
 */
public class ObtenerCache {

	private static INabadCache cache = null;

	/**
	 * Inicializa la cache.
	 * @param rutaFichero fichero de la cache de produccion, o null para la de desarrollo.
	 */
	public static synchronized void inicialize(String rutaFichero) {
		// Each call replaces the cache. Records kept only in memory are lost; those in the file
		// are read back.
		cache = new NabadCache(rutaFichero == null ? null : new File(rutaFichero));
	}

	/**
	 * @return la cache inicializada, o null si aun no se ha inicializado.
	 */
	public static synchronized INabadCache getInstanceCache() {
		return cache;
	}

	private static class NabadCache implements INabadCache {
		private HashMap registros = new HashMap();
		private File fichero;

		NabadCache(File fichero) {
			this.fichero = fichero;
			// File.length() is 0 for a missing file as well, so a new or empty file starts an
			// empty cache without error.
			if (fichero != null && fichero.length() > 0) {
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(fichero));
					try {
						registros = (HashMap) in.readObject();
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Un fichero ilegible deja la cache vacia; se reescribe en el siguiente putCache
				}
			}
		}

		public synchronized void putCache(String ruta, HashMap registro) throws IOException {
			// The record is in memory before the write, so if writing fails (for example, a value
			// that is not Serializable) it stays cached while the exception propagates.
			registros.put(ruta, registro);
			if (fichero != null) {
				// FileOutputStream truncates the file, and the whole map is written again on every
				// put.
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fichero));
				try {
					out.writeObject(registros);
				} finally {
					out.close();
				}
			}
		}

		/**
		 * Synchronized with putCache, so a read never sees the map half-updated.
		 */
		public synchronized Object getCache(String ruta) {
			return registros.get(ruta);
		}
	}
}
