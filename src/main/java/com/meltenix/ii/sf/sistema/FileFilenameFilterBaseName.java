package com.meltenix.ii.sf.sistema;

import java.io.File;

/**
 * Clase que implementa la interfaz java.io.FilenameFilter para aplicar filtros
 * que s&oacute;lo permitan ver los ficheros de un directorio con igual nombre
 * base.
 */
public class FileFilenameFilterBaseName extends FileFilenameFilter
{

   /**
    * Nombre base del fichero.
    */
   private String basename = "";

   /**
    * Parte del fichero que se chequea del nombre completo del fichero.
    * <br><b>front</b>:
    * Empieza por el comienzo del nombre.
    * <br><b>back</b>:
    * Coincide con el final del nombre.
    * <br><b>middle</b>:
    * En cualquier parte del nombre.
    */
   private String sentido = "front";

   /**
    * Constructor de la clase con sentido <b>front</b>, Empieza por el comienzo
    * del nombre.
    * @param baseName Nombre base del fichero.
    */
   public FileFilenameFilterBaseName(final String baseName)
   {
      super();
      setBasename(baseName);
   }

   /**
    * Constructor de la clase con el nombre base y sentido en que se aplica
    * el chequeo en el nombre del fichero, que debe ser uno de los tres valores:
    * <br><b>front</b>:
    * Empieza por el comienzo del nombre.
    * <br><b>back</b>:
    * Coincide con el final del nombre.
    * <br><b>middle</b>:
    * En cualquier parte del nombre.
    * @param baseName
    *           Nombre base del fichero.
    * @param sentido
    *           Parte del fichero que se chequea del nombre completo del fichero.
    */
   public FileFilenameFilterBaseName(final String baseName, final String sentido)
   {
      super();
      setBasename(baseName);
      setSentido(sentido);
   }

   /**
    * Aplica el filtro por cada fichero de una lista de ficheros, si es un
    * fichero normal, legible y su nombre coincide con el basename que se ha dado
    * en la creaci&oacute;n de la instancia seg&uacute;n el sentido.
    *
    * @param dir
    *            Directorio.
    * @param name
    *            Nombre del Fichero.
    * @return Informaci&oacute;n que se recibe:
    * <ul>
    * <li><b><code>true</code></b>: El fichero existe y puedo acceder a &eacute;l;
    * no puede ser un directorio y su nombre coincide con el nombre base asignado
    * en la creaci&oacute;n de la instancia seg&uacute;n el sentido.</li>
    * <li><b><code>false</code></b>: El fichero no existe, o tengo problemas en el
    * acceso, o su nombre no coincide con el basename asignado en la creaci&oacute;n
    * de esta instancia.</li>
    * </ul>
    */
   public boolean accept(final File dir, final String name)
   {
      try
      {
         // The parent check comes first, so a directory whose name matches is still rejected.
         boolean retorno = super.accept(dir, name); // Lo primero es que sea un fichero legible

         if (retorno == false)
         {
            return retorno;
         }
         else
         {
            final File f = new File(new StringBuffer().append(dir).append(System.getProperty("file.separator")).append(name).toString());
            // Matching is case sensitive and uses only the last part of the name. For example,
            // with basename "app", "app.log" passes front, "my.app" passes back and "xappx" passes
            // middle.
            if (getSentido().equals("front"))
            {
               if (f.getName().startsWith(getBasename()))
               {
                  return true;
               }
               else
               {
                  return false;
               }
            }
            else if (getSentido().equals("back"))
            {
               if (f.getName().endsWith(getBasename()))
               {
                  return true;
               }
               else
               {
                  return false;
               }
            }
            else if (getSentido().equals("middle"))
            {
               if (f.getName().indexOf(getBasename()) != -1)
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
               // Not reached while sentido is set only through setSentido, which always stores one
               // of the three values.
               return false;
            }
         }
      }
      catch (Exception e)
      {
         // Also catches a NullPointerException from a null basename, so the entry is rejected.
         return false;
      }
   }

   private String getBasename()
   {
      return this.basename;
   }

   private String getSentido()
   {
      return this.sentido;
   }

   private void setBasename(String newBasename)
   {
      this.basename = newBasename;
   }

   private void setSentido(String newSentido)
   {
      // An unknown direction falls back to front instead of failing; a null value throws a
      // NullPointerException here.
      if (newSentido.equals("front") || newSentido.equals("back") || newSentido.equals("middle"))
      {
         this.sentido = newSentido;
      }
      else
      {
         this.sentido = "front";
      }
   }

}
