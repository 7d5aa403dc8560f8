package com.meltenix.ii.sf.log4j;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Esta clase permite trabajar con L4j (ABaD) de una forma más sencilla.
 *
 */
public final class LogManager {

    //VARIABLES DE CLASE
    private static Properties tablaCategorías = new java.util.Properties();

    private static final String SUFIJO_APPENDERS_ABAD = "BD_";

    private static final String pathCategorias = "/de/atae/online/multipais/multicanal/cfg/L4JCategorias.cfg";


    //MÉTODOS PRIVADOS

    /**
     *   Convierte un path no entornalizado en entornalizado
     *       /de/... comprobando la propiedad de sistema ENTORNO
     *       (/pr, /de, /qt,...)
     *
     *   Si el path ya está entornalizado se devuelve tal cual.
     *   Si el path corresponde a un sistema de ficheros Windows
     *     no se entornaliza.
     *
     *   Se asume que el path será o no entornalizado sin "comilla simple"
     */
    private static String entornalizar (String path) {

        //Obtenemos el entorno de ejecución de la AA
        String elEntorno = System.getProperty("ENTORNO");

        //Control para entornos que no tengan seteada esta variable ENTORNO:
        //por defecto se usa el entorno de producción
        if (elEntorno == null){
          // Without ENTORNO every relative environment path resolves under "/pr/", the production
          // tree.
          elEntorno = "pr";
          System.out.println("NO SE HA SETEADO LA VARIABLE DE ENTORNO \"ENTORNO\" EN WEBSPHERE!!");
        }

        //Si el path ya está entornalizado (empieza por /entorno/)
        //o es de Windows (contiene :)... se devuelve tal cual
        if ( (path.indexOf(":") != -1) ||
             path.startsWith("/"+elEntorno+"/") ) {
            return path;
        }

        //En caso contrario entornalizamos el path

        String entornoEnpath = path.substring(1,3);

        if ((entornoEnpath.equals("de")) ||
            (entornoEnpath.equals("ei")) ||
            (entornoEnpath.equals("qa")) ||
            (entornoEnpath.equals("qt")) ||
            (entornoEnpath.equals("pr")) ) {

            // Only the two-letter environment segment is swapped, so with ENTORNO=qt
            // "/de/atae/x.cfg" becomes "/qt/atae/x.cfg"; an unknown prefix leaves the path as it
            // is.
            path = "/" + elEntorno + path.substring(3);
        }

        return path;

    }

    /**
     * Obtiene la categoría por defecto con la que trabajará la aplicación
     * La categoría por defecto es: "ABAD.LEGACY"
     */
    public static String getDefaultLoggerCategory() {
      return "ABAD.LEGACY";
    }

    /**
     * Obtiene la categoría asociada a una clase.
     * Si la clase no tiene categoría asociada, devuelve
     * el paquete al que pertenezca la clase.
     * Si tampoco tiene categoría asociada, devuelve el nombre
     * completo de la clase.
     */
    static public String getLoggerCategory(String className) {

        // ver si hay categoria para el nombre de la clase

        String loggerCategory = tablaCategorías.getProperty(className);

        if ( loggerCategory != null && !loggerCategory.equals("") )
            return loggerCategory;

        //Si no hay categoría asociada a la clase, buscar un package asociado

        int ultimoPunto;

        // Only the immediate package is tried: for "a.b.C" the lookup is "a.b", never "a".
        if ( (ultimoPunto = className.lastIndexOf(".")) != -1 ) {

            String packageName = className.substring(0,ultimoPunto);

            loggerCategory = tablaCategorías.getProperty(packageName);

            if ( loggerCategory != null && !loggerCategory.equals("") )
                return loggerCategory;
        }

        return className;
    }


    /**
     * Carga en la colección de categorías, los pares aplicacion - categoria
     */
    public static void loadCategories(){
      FileInputStream fis = null;
      try {
        System.out.println("Iniciando carga de categorías");
        String pathEntornalizado = LogManager.entornalizar("/de/atae/online/multipais/multicanal/cfg/L4JCategorias.cfg");
        fis = new FileInputStream(pathEntornalizado);
        Properties tablaCategoríasAuxiliar = new Properties();
        tablaCategoríasAuxiliar.load(fis);

        //Proceso para eliminar blancos a izquierda y derecha de las categorías
        //que vienen en el fichero de categorías
        System.out.println("Iniciado postProceso para eliminar blancos");
        Enumeration enumCategories = tablaCategoríasAuxiliar.keys();
        while (enumCategories.hasMoreElements()) {
            String key = (String) enumCategories.nextElement();
            // Values are trimmed before being copied into the shared table, and existing keys are
            // overwritten. Keys removed from the file stay from earlier loads.
            tablaCategorías.setProperty(key,tablaCategoríasAuxiliar.getProperty(key).trim());
        }

        System.out.println("Finalizada carga de categorías");
        System.out.println("Numero de categorias cargadas: " + tablaCategorías.size());
        // The stream is closed only on success; if load throws, it is left open.
        fis.close();
      }
      catch (Exception e) {
        System.out.println("Error al cargar categorías");
        e.printStackTrace();
      }
    }

    /**
     * Metodo auxiliar de la inicialización de L4J para procesar un FileAppender
     */
    public static void procesaFileAppender(FileAppender categoryAppender, String dseLogPath) {

      java.lang.String clon_id = java.lang.System.getProperty("cloneId");
      if (clon_id == null) {
        clon_id = "";
      }

      //Obtenemos el directorio donde vamos a redirigir los ficheros de log
      int ultimabarra = dseLogPath.lastIndexOf("/");
      // Keeps the directory including its trailing slash. For "/pr/logs/dse.log", appender "BD_X"
      // and cloneId "1" the file is "/pr/logs/BD_X1.log". Without a slash, lastIndexOf gives -1
      // and only the file name remains.
      dseLogPath = dseLogPath.substring(0,ultimabarra+1) +
                   categoryAppender.getName() +
                   clon_id + ".log";
      //El fichero donde llevará las trazas el appender será:
      //<directorio><nombreAppender><cloneId>.log
      categoryAppender.setFile(dseLogPath);
      // activateOptions must follow setFile, or the appender keeps writing to its previous file.
      categoryAppender.activateOptions();

    }

    /**
     * Este metodo recorre todos los loggers para obtener los apénders
     * que comienzan por un determinado prefijo y lanzar el proceso
     * que va a cambiar el nombre del fichero de destino a la misma ubicación
     * donde se está creando el fichero de trazas principal
     * Para cada appender se debe cambiar el nombre del fichero de destino
     *
     * Este metodo utiliza una tabla auxiliar de nombres de appenders para NO
     * rearrancar aquellos appenders que han sido tratados en un determinado momento.
     * Esta circunstancia se produce ya que un appender puede estar "compartido" por
     * multiples loggers.
     */
    public static void processOtherAppenders(String dseLogPath) {
        Logger.getRootLogger();

        //Obtenemos todos los loggers que estén "vivos"
        Enumeration categoriesEnumeration = org.apache.log4j.LogManager.getCurrentLoggers();

        //Mantenemos una referencia a las clases auxiliares

        Enumeration categoryAppenders;
        Appender categoryAppender;
        Category category;
        String appenderName;

        //Tabla auxiliar para NO rearrancar dos veces el mismo appender que se repita en diferentes loggers
        Hashtable tablaAppenders = new Hashtable();

        while (categoriesEnumeration.hasMoreElements()) {
            category = (Category)categoriesEnumeration.nextElement();

            //Se obtienen todos los appenders para la categoría que está siendo analizada
            categoryAppenders = category.getAllAppenders();
            while (categoryAppenders.hasMoreElements()) {
                categoryAppender = (Appender) categoryAppenders.nextElement();

                //Obtenemos el nombre del appender en mayúsculas
                appenderName = (categoryAppender.getName()).toUpperCase();

                // The prefix test uses the upper-cased name, so "bd_x" also matches. The table
                // stops an appender shared by several loggers from being reopened.
                if ((appenderName.startsWith(SUFIJO_APPENDERS_ABAD)) &&
                    (categoryAppender instanceof FileAppender) &&
                    (!tablaAppenders.containsKey(appenderName))){
                  procesaFileAppender((FileAppender)categoryAppender,dseLogPath);
                  tablaAppenders.put(appenderName,appenderName);
                  System.out.println("Arrancado fichero de configuración del appender " + appenderName);
                  //Realizamos una traza de depuración para las nuevas categorías
                  Logger categoryLogger = Logger.getLogger(category.getName());
                  // The debug line goes to the logger that owns the appender, so it lands in the
                  // newly opened file if that logger's level allows debug.
                  categoryLogger.debug("Arrancado fichero del appender " + appenderName);
                }
            }
        }


    }


    /**
     * Lanza la configuración de L4J y prepara las categorías para ser utilizadas
     */
    public static void startLogs(String logConfigFilePath,String dseLogPath){

      try {

        //Cargamos todas las categorías de los distintos
        //aplicativos que corren en el servidor, para poder hacer
        // un análisis posterior
        loadCategories();

        if (logConfigFilePath == null || logConfigFilePath.trim().equals(""))
          logConfigFilePath = "/pr/atae/online/multipais/multicanal/cfg/dse.l4j";

        System.out.println("Arrancando L4J (ABaD) - Entorno [" + System.getProperty("ENTORNO") + "]");

        //Obtenemos el path del fichero
        String pathL4Jcfg = entornalizar(logConfigFilePath);
        System.out.println("Arrancando L4J (ABaD) - Configuracion a utilizar [" + pathL4Jcfg + "]");

        //Recuperamos el fichero de configuración de L4J
        java.io.InputStream is = new FileInputStream(pathL4Jcfg);
        java.util.Properties cfgl4j = new java.util.Properties();

        //cargamos el fichero
        cfgl4j.load(is);
        // If load throws, the stream is left open and the exception ends in the catch below, so
        // log4j is never configured.
        is.close();

        //Inicialización para backend y frontend del dseLogPath
        String pathDSElog = entornalizar(dseLogPath);

        java.lang.String clon_id = java.lang.System.getProperty("cloneId");
        if (clon_id == null) {
          clon_id = "";
        }
        int position = 0;
        // Everything from the first ".log" on is cut: "/pr/logs/dse.log" with cloneId "2" becomes
        // "/pr/logs/dse2.l4.log", and any text after ".log" is lost.
        if ((position = pathDSElog.indexOf(".log")) != -1) {
          pathDSElog = pathDSElog.substring(0, position) + clon_id + ".l4.log";
        }
        else {
          pathDSElog = pathDSElog + clon_id + ".l4.log";
        }
        System.out.println("Arrancando L4J (ABaD) - Fichero de destino de trazas [" + pathDSElog + "]");
        // This overrides the file of DSE_APPENDER from the configuration file, so each clone
        // writes its own file.
        cfgl4j.setProperty("log4j.appender.DSE_APPENDER.file", pathDSElog);

        //configuramos el logger de L4J en base al fichero cargado
        PropertyConfigurator.configure(cfgl4j);

      }
      catch (Exception e) {
        //Capturamos e imprimimos el error si lo hubiera habido
        e.printStackTrace();
      }

    }

}
