package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.util.StringTokenizer;

/**
 * esta clase sirve para ver los lenguajes configurados en los Settings
 * y si esta activa la propiedad de multilenguaje.
 */
public class ActiveLanguages {

    /**
     * getDefaultActiveLanguage -> clave del lenguaje por defecto.
     */
    private static final String DEFAULT_ACTIVE_LANGUAGE = "HTMLClient.defectoIdiomaActivo";
    
    /**
     * isActiveLanguage -> clave de la lista de lenguajes activos, separados por '|'.
     */
    private static final String ACTIVE_LANGUAGES = "HTMLClient.idiomasActivos";
  
    /**
     * isMultiLanguage -> propiedad que indica si el servidor es multiidioma.
     * (YES / otro valor)
     */
    private static final String MULTI_LANGUAGE = "HTMLClient.multiIdioma";
        
    /**
     * isMultiLanguageError -> propiedad que indica si el servidor es un servidor
     * multiIdioma error
     * (YES / otro valor)
     */
    public static final String MULTIIDIOMA_ERROR = "HTMLClient.multiIdiomaError";
    /**
     * SEPARATOR_LANGUAGE -> clave del separador del listado de idiomas.
     */
    private static final String SEPARATOR_LANGUAGE = "HTMLClient.separadorIdioma";
   

    //nombre de la aplicacion, se carga la primera vez que se pide
    private static String APPLICATION_NAME = null;
    
    private ActiveLanguages(){

    }

    /**
     * getApplicationName
     *
     * Rescatamos el nombre de la aplicacion
     *
     * @return nombre de la aplicacion almacenado en el GlobalBbvaNetData, o null si no se pudo leer
     */
    private static String getApplicationName(){
        // Any failure reading the externalizer or the "Aplicacion" element leaves the cached name
        // null, so the read is retried on the next call instead of being remembered as a failure.
        try{
            //si el nombre de la aplicacion no esta rellenado
            if(APPLICATION_NAME == null){
                
                //rescatamos el global bbva net data
                KeyedCollection gbnd = (KeyedCollection)DataElement.getExternalizer().readObject("GlobalBbvaNetData");
                
                //rescatamos el nombre
                APPLICATION_NAME = gbnd.getElementAt("Aplicacion").getValue().toString().trim();
            }
        }catch(Exception e){
        }
        // The cache is a plain static field with no synchronization; concurrent first calls may
        // each read the externalizer, and the last assignment wins.
        return APPLICATION_NAME;
    }
    
    /**
     * <p> Es el lenguage por defecto configurado. Si no se puede leer se devuelve "CAS".
     * @return String conteniendo el lenguage por defecto.
     */
    public static String getDefaultActiveLanguage() {
        String DEFAULT_LANGUAGE = "";
        try {

            // Only DSEException falls back to "CAS"; a value that is not a String raises
            // ClassCastException, and a missing key may return null, which is passed on as is.
            DEFAULT_LANGUAGE = (String) Settings.getSettings().getValueAt(DEFAULT_ACTIVE_LANGUAGE);

            return DEFAULT_LANGUAGE;
        } catch (DSEException aDseExc) {
            DEFAULT_LANGUAGE = "CAS";
            return DEFAULT_LANGUAGE;
        }
    }


    /**
     * <p> Devuelve un valor boleano si el lenguage pasado por parametro contiene alguno
     * de los lenguajes activos configurados.
     * @param aLanguage lenguaje con el que queremos comprobar si es un lenguage activo en el servidor.
     * @return resultado boleano si el lenguage pasado por parametro es activo.
     */
    public static boolean isActiveLanguage(String aLanguage) {

        // Stays false when the settings lookup fails, so an unreadable list means no language is
        // active.
        boolean encontrado = false;
        try {            
            // Empty tokens are skipped by StringTokenizer, so "CAS||ENG" behaves like "CAS|ENG".
            StringTokenizer aToken = new StringTokenizer((String) Settings.getSettings().getValueAt(ACTIVE_LANGUAGES), "|");

            while (aToken.hasMoreTokens() && !encontrado) {

                String str = aToken.nextToken();

                // Substring match, not equality: with the list "CAS|ENG", "CAS_ES" counts as
                // active, and a null aLanguage throws NullPointerException.
                if (aLanguage.indexOf(str) != -1) {
                    encontrado = true;
                }
            }
            return encontrado;
        } catch (DSEException dse) {
            return encontrado;
        }

    }


    /**
     * <p> Devuelve si el servidor tiene multilenguage activo.
     * @return boolean resultado de si el servidor tiene la propiedad activa
     * de multilenguage o no.
     */
    public static boolean isMultiLanguage() {
        
        try {
            String propiedad = (String) Settings.getSettings().getValueAt(MULTI_LANGUAGE);
                        
            // Case-insensitive: "yes" and "Yes" also enable it; a null property throws
            // NullPointerException, because only DSEException is caught.
            if(propiedad.toUpperCase().equals("YES")){
                return true;
            } 
        } 
        catch (DSEException e) {}
                       
        // Reached for any value other than YES and whenever the settings lookup fails.
        return false;
    }
    
    /**
     * <p> Indica si el servidor es un servidor multilenguage error.
     * @return boolean resultado de si el servidor tiene la propiedad activa
     * de multiidioma error.
     */
    public static boolean isMultiLanguageError(){
        
        try {
            String propiedad = (String) Settings.getSettings().getValueAt(MULTIIDIOMA_ERROR);
                        
            // Same rule as isMultiLanguage: case-insensitive YES, and a null value is not caught.
            if(propiedad.toUpperCase().equals("YES")){
                return true;
            } 
        } 
        catch (DSEException e) {}
                       
        return false;
    }

}
