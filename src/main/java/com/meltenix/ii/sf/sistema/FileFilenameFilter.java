package com.meltenix.ii.sf.sistema;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Clase que implementa la interfaz java.io.FilenameFilter para aplicar filtros
 * que s&oacute;lo permitan ver los ficheros de un directorio.
 */
public class FileFilenameFilter implements FilenameFilter
{

   /**
    * Constructor de la clase.
    */
   public FileFilenameFilter()
   {
   }

   /**
    * Aplica el filtro por cada fichero de una lista de ficheros, si es un
    * fichero normal y legible devuelve <code>true</code>.
    *
    * @param dir
    *            Directorio.
    * @param name
    *            Nombre del Fichero.
    * @return Informaci&oacute;n que se recibe:
    * <ul>
    * <li><b><code>true</code></b>: El fichero existe y puedo acceder a &eacute;l;
    * no puede ser un directorio.</li>
    * <li><b><code>false</code></b>: El fichero no existe, o tengo problemas en el
    * acceso.</li>
    * </ul>
    */
   public boolean accept(final File dir, final String name)
   {
      try
      {
         // The full path is built the same way as in DirFilenameFilter.
         final File f = new File(new StringBuffer().append(dir).append(System.getProperty("file.separator")).append(name).toString());

         // Anything that is not a directory passes on to the read check, and a missing entry fails
         // that check; so true means it exists and is readable.
         if (!f.isDirectory())
         {
            if (f.canRead())
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else
         {
            return false;
         }
      }
      catch (final Exception e)
      {
         // Errors count as rejection, so no exception leaves the filter.
         return false;
      }
   }
}
