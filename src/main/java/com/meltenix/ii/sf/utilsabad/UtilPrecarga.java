package com.meltenix.ii.sf.utilsabad;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Utilidades necesarias para la precarga de la banca electrónica.
 */
public class UtilPrecarga {

	public final static String TERMINACION_PRECARGA = "Precarga";
	
	/** Nombre del Objeto Manager común de la precarga */
	public final static String OM_COMUN = "om_comun_" + TERMINACION_PRECARGA;
	
	/**
	 * KeyedCollection donde se almacenan los elementos para llevar a cabo
	 * borrados.
	 */
	public final static String KCOLL_ELEMENTOS_BORRADO = "elementos_para_borrado";
	
	/** Elemento del contexto que indica si se trata de la precarga */
	public final static String IS_PRECARGA = "isPrecarga";
	
    /** Nombre del elemento del contexto donde se guardan los datos para la precarga */
    public final static String KCOLL_DATOS_PRECARGA = "datosAPP";
    /** Nombre del elemento del contexto donde se guarda el servicio ya precargado */
    public final static String KCOLL_DATOS_PRECARGA_SERVICIO = "serviciosPrecargados";

    /** Parámetro del dse.ini con la ruta del fichero de configuración de la precarga */
	private static String CONFIG = "ficheroPrecarga";
	/**
	 * This is loaded once and then reused for every later call. Failed loads leave it null so the
	 * next call tries again.
	 */
	private static Properties propiedades;
    /**
     * Método que indica si se trata de una simulación por precarga de la BEI
     * @param context Contexto
     * @return Indica si se trata de una precarga de la BEI
     */
    public static boolean isPrecarga(Context context) {
        String isPibee = null;
        // A missing element means no preload. Only a case-insensitive "true" counts as preload.
        try { isPibee = (String)context.getElementAt(IS_PRECARGA).getValue();
        } catch (DSEObjectNotFoundException e) {
          e.printStackTrace();
          return false;
        }
        if(isPibee != null && isPibee.equalsIgnoreCase("true"))
            return true;
        else return false;
    }
    
	/**
	 * Obtiene las propiedades de configuración del sistema relativas a la precarga 
	 * BEI.
	 * @return Las propiedades cargadas, o unas propiedades vacías si no se han podido cargar
	 */
	public static Properties getPropiedadesPrecarga(){
		if (propiedades == null) {
			FileInputStream fs = null;
			
			String fichero = null;
			try { fichero = (String) Settings.getSettings().getValueAt(CONFIG);
			} catch (DSEObjectNotFoundException e1) {
				Trace.trace("com.meltenix.ii.sf.utilsabad.UtilPrecarga", 8,"",
						new StringBuffer("No se ha definido el parámetro ")
						.append(CONFIG).append(" en el dse.ini.").toString());
				// A fresh empty Properties is returned without caching, so later calls retry the
				// dse.ini lookup.
				return new Properties();
			}
			
			// When the dse.ini value is null, nothing is loaded and the method returns null, not
			// an empty Properties.
			if (fichero != null) {
				try {
					fs = new FileInputStream(fichero);
				} catch (FileNotFoundException fNFE) {
					Trace
							.trace(
									"com.meltenix.ii.sf.utilsabad.UtilPrecarga",
									8,
									"",
									new StringBuffer(
											"No se ha podido encontrar el fichero de configuración de la aplicacion en el sistema de ficheros: ")
											.append(CONFIG).toString());
					return new Properties();
				}
				try {
					propiedades = new Properties();
					propiedades.load(fs);
				} catch (IOException e) {
					Trace
							.trace(
									"com.meltenix.ii.sf.utilsabad.UtilPrecarga",
									8,
									"",
									new StringBuffer(
											"No se ha podido leer el fichero de configuración de la aplicacion: ")
											.append(CONFIG).toString());
					// The partly loaded cache is discarded so a failed read is not kept as the
					// cached result.
					propiedades = null;
					return new Properties();
				} catch (Exception e) {
					Trace
							.trace(
									"com.meltenix.ii.sf.utilsabad.UtilPrecarga",
									8,
									"",
									new StringBuffer(
											"No se ha podido leer el fichero de configuración de la aplicacion: ")
											.append(CONFIG).toString());
					propiedades = null;
					return new Properties();
				}
				// The stream is closed only after a successful load. A close failure is traced but
				// still returns the loaded properties.
				try {
					if (fs != null)
						fs.close();
				} catch (IOException e) {
					Trace
							.trace(
									"com.meltenix.ii.sf.utilsabad.UtilPrecarga",
									8,
									"",
									new StringBuffer(
											"No se ha podido cerrar el fichero de configuración de la aplicacion: ")
											.append(CONFIG).toString());
				}
			}
		}
		return propiedades;
	}
}
