package com.meltenix.ii.sf.sistema;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Clase que implementa la interfaz java.io.FilenameFilter para aplicar filtros
 * que s&oacute;lo permitan ver los directorios de una lista de ficheros.
 */
public class DirFilenameFilter implements FilenameFilter
{

   /**
    * Aplica el filtro por cada fichero de una lista de ficheros, si es un
    * directorio y legible devuelve <code>true</code>.
    *
    * @param dir
    *            Directorio.
    * @param name
    *            Nombre del Fichero o Directorio.
    * @return Informaci&oacute;n que se recibe:
    * <ul>
    * <li><b><code>true</code></b>: El fichero o directorio existe y puedo
    * acceder a &eacute;l; no puede ser un fichero normal.</li>
    * <li><b><code>false</code></b>: El fichero o directorio no existe, o tengo
    * problemas en el acceso.</li>
    * </ul>
    */
   public boolean accept(final File dir, final String name)
   {
      try
      {
         // The full path is built from the directory, the system separator and the name, so the
         // check runs on the real entry and not on a path relative to the working directory.
         final File f = new File(new StringBuffer().append(dir).append(System.getProperty("file.separator")).append(name).toString());

         // Both checks must hold: an unreadable directory is rejected in the same way as a plain
         // file.
         if ((f.isDirectory()) && (f.canRead()))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch (final Exception e)
      {
         // A failure such as a security exception counts as not accepted, so listing goes on.
         return false;
      }
   }

}
