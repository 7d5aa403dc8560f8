package so.core.logs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Esta clase reparte las entradas de log entre los ficheros de cada aplicación
 */

public class LogMan {

    private static Properties initprops = null;
    private static Properties Messages = null;
    /**
     * Level 0 lets every entry with a non-negative level through the check in log.
     */
    private int DebugLevel = 0;

  /**
   * Relaciona los manejadores de ficheros con los códigos del motor
   */
    private static Hashtable FileHash = null;
    private long OperationNumber;

  /**
   * Constructor de la clase. Le asocia un número de operación
   * @param OpNumber
   */
    public LogMan (long OpNumber) {
        
        // Every entry written by this instance is prefixed with OP and this number.
        OperationNumber = OpNumber;
        init();

    }

  /**
   * Calcula la fecha
   * @return fecha en formato String. Ej [23:17:20:500] (hora:minutos:segundos:milisegundos)
   */
    private String getFecha() {

        GregorianCalendar gc = new GregorianCalendar();
        // Fields are not zero padded, e.g. 9:5:3:7 rather than 09:05:03:007.
        return "[" +
            gc.get(Calendar.HOUR_OF_DAY) +
            ":" +
            gc.get(Calendar.MINUTE) +
            ":" +
            gc.get(Calendar.SECOND) + ":" + gc.get(Calendar.MILLISECOND) + "]";
            
    }

/**
   * Atiende la petición de un fichero en particular
   */
  private LogFile getFile(String appcod)
  {
        LogFile ret = null;
        try
        {
            // The catch covers a call made while FileHash is still null after a failed init; put
            // on the next line would then throw anyway.
            ret = (LogFile) FileHash.get(appcod);
        }
        catch (NullPointerException e)
        {
            ;
        }
        if (ret == null)
        {
            // One LogFile per application code, shared by all LogMan instances through the static
            // table; the table is not locked as a whole, so two threads may both create a file for
            // the same code.
            LogFile lf = new LogFile(appcod, initprops);
            FileHash.put(appcod, lf);
            return lf;
        }
        return ret;
  }

  /**
   * Inicializa el objeto
   */
  private void init()
  {
        InputStream is = null;
        try
        {
            // Runs only while both statics are null; if loading throws, initprops is reset so a
            // later construction loads again.
            if ((initprops == null) && (FileHash == null))
            {
                // Este codigo solo se ejecuta la primera vez
                // Se lee el fichero de configuración y se fijan los mensajes para los logs
                initprops = new Properties();
                try
                {
                    is = LogMan.class.getResourceAsStream("/mops.cfg");
                    initprops.load(is);
                }
                catch (IOException e1)
                {
                    // A missing resource leaves is null, and load throws NullPointerException,
                    // which this IOException handler does not catch.
                    is.close();
                    throw e1;
                }
                is.close();

                System.out.println("\"" + LogMan.class.getResource(".."));
                Messages = new Properties();

                try
                {
                    is = LogMan.class.getResourceAsStream("/mopsLogMsg.cfg");
                    Messages.load(is);
                }
                catch (IOException e3)
                {
                    is.close();
                    throw e3;
                }
                is.close();

                FileHash = new Hashtable();

                DebugLevel = 0; 
            }
        }
        catch (IOException e)
        {
            initprops = null;
        }
        
  }

  /**
   * Crea una entrada de log, usando sólamente un código ya almacenado en el cfg.
   * @param level nivel de la entrada
   * @param App aplicación
   * @param indice código del string de la entrada. Si es 0 se toma como cadena "Traza:"
   */
        public void log(int level, String App, int indice)
        {
            log (null, level,App,indice);
        }

  /**
   * Crea una entrada de log; usando un código del cfg al cual se le añade un string.
   * @param message string que se añade a la entrada
   * @param level nivel de la entrada
   * @param App aplicación
   * @param indice código del string de la entrada. Si es 0 se toma como cadena "Traza:"
   */
  public void log(String message, int level, String App, int indice) {

        if (level >= DebugLevel) {

           String msg, mensajedic;

           msg = (message != null) ? message : " ";
           if (indice != 0) {
              // Looks up the text by the decimal form of indice; an unknown code yields null,
              // printed as "null".
              mensajedic = Messages.getProperty(Integer.toString(indice));
           } else {
             mensajedic = "Traza: ";
           }
           getFile(App).writeLine(
                 "OP" + OperationNumber + "-" + indice + "-" + getFecha() + "\t" + mensajedic + " " + msg);

        } //end if

    }// end log

} // end class LogMan
