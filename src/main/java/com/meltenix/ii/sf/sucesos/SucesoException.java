package com.meltenix.ii.sf.sucesos;

/**
 * Clase Excepci&oacute;n para tratar el manejo de fallos de los sucesos. Puede contener el motivo del error que ha provocado su lanzamiento.
 */
public class SucesoException extends Exception
{

   /**
    * Constructor normal.
    */
   public SucesoException()
   {
   }

   /**
    * Constructor con informaci&oacute;n del error que ha provocado su lanzamiento.
    *
    * @param message
    *           (String)
    */
   public SucesoException(String message)
   {
      // The message becomes the text shown by toString, which callers pass on to new exceptions
      // and to logs.
      super(message);
   }

}
