package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.log4j.LogManager;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import commonj.timers.Timer;
import commonj.timers.TimerListener;

import java.io.File;

/**
 * Clase que implementa TimerListener y que sirve para realizar el Timer que se encarga de comprobar si se han producido cambios en el fichero
 * que contiene la configuraci&oacute;n de los logs, para hacer &quot;en caliente&quot; los cambios de trazas.
 */
public class TimerLog4J implements TimerListener
{
   /**
    * Ruta donde se encuentra el fichero que se quiere que se inicie y compruebe
    * para los logs L4J.
    */
   private String ficheroinicio;

   /**
    * Última fecha de modificación conocida del fichero, para detectar si ha
    * cambiado.
    */
   private long lastModified;

   /**
    * Fichero de configuración L4J usado cuando no se indica traces.log4JCfg.
    */
   private static String log4JComun = "/pr/atae/online/multipais/multicanal/cfg/dse.l4j";

   /**
    * Comprueba si ha cambiado la configuración de trazas y la recarga.
    *
    * @param timer
    *            (Timer)
    */
   public void timerExpired(Timer timer)
   {
      // A failure while checking or reloading is logged here and not rethrown, so one bad run
      // never stops the timer from firing again.
      try
      {
         Trace.info(getClass().getName(), "(TimerLog4JExpired):: Comprobación de trazas en caliente...");

         initL4J();

         Trace.info(getClass().getName(), "(TimerLog4JExpired):: Comprobación de trazas en caliente...OK");
      }
      catch (Exception th)
      {
         Trace.error(getClass().getName(), new StringBuffer("(TimerLog4JExpired):: Error:").append(th).toString());
      }
   }

   /**
    * Genera la instancia asociada al fichero que se pase en &eacute;sta.
    *
    * @param fichinicio
    *            String
    * @param lastModif
    *            long
    */
   public TimerLog4J(final String fichinicio, final long lastModif)
   {
      // lastModif is the date of the file as last loaded; passing a different value forces a load
      // on the first check.
      this.ficheroinicio = fichinicio;
      this.lastModified = lastModif;
   }

   /**
    * Inicia los logs de la aplicaci&oacute;n si el fichero ha cambiado desde la &uacute;ltima comprobaci&oacute;n.
    */
   public void initL4J()
   {
      try
      {
         final File f = new File(this.ficheroinicio);

         // Any difference counts as a change, including a move back to an older date; a missing
         // file reports 0, so deleting it also triggers a reload.
         if (f.lastModified() != this.lastModified)
         {
            // El fichero ha cambiado, lo vuelvo a cargar porque
            // son trazas en caliente.
            this.lastModified = f.lastModified();
            Settings.reset(this.ficheroinicio);

            // Compruebo si pone traces.traceToFile=no y si es así, no cargar nada

            final String logsActivos = (String) Settings.getSettings().getValueAt("traces.traceToFile");

            // Only YES, SI or TRUE, in any case, turn file logging on; any other value leaves it
            // off. A missing setting ends in the catch below.
            final boolean logActivation;
            if (logsActivos.toUpperCase().equals("YES") || logsActivos.toUpperCase().equals("SI") || logsActivos.toUpperCase().equals("TRUE"))
            {
               logActivation = true;
            }
            else
            {
               logActivation = false;
            }

            // Cojo el fichero log4j, se utiliza para una parametrizaci&oacute;n
            // m&aacute;s
            // espec&iacute;fica que la de la aplicaci&oacute;n
            String log4JCfg = "";

            // A missing or unreadable traces.log4JCfg setting is ignored here so that the shared
            // default file is used instead.
            try
            {
               log4JCfg = (String) Settings.getSettings().getValueAt("traces.log4JCfg");
            }
            catch (final Throwable e)
            {
            }

            if (log4JCfg == null || log4JCfg.equals(""))
            {
               log4JCfg = log4JComun;
            }

            // The date is already stored at this point, so when logging is off the same file is
            // not checked again until it changes once more.
            if (logActivation)
            {
               // Ruta completa donde se encuentra el fichero con la traza
               final String dsePath = (String) Settings.getSettings().getValueAt("traces.traceFileName");
               LogManager.startLogs(log4JCfg, dsePath);
            }
            else
            {
               System.out.println("Los logs a fichero mediante L4J están desactivados por la propiedad traces.traceToFile=no, o diferente a los valores que lo activan [YES, SI, TRUE]");
            }
         }
      }
      catch (final Throwable thr)
      {
         // Errors go to standard output, not to Trace, since the logging being set up may not be
         // working.
         System.out.println(new StringBuffer("Error al iniciar los logs de la aplicación:").append(thr.toString()).toString());
      }
   }

}
