package com.meltenix.ii.sf.servicios;

import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * All state is static and shared by every caller in the JVM.
 */
public class Diario extends DiarioGenerico
{
  /**
   * Any letter anywhere in the string enables its level: "SEB" turns on session, error and
   * database, and an empty string turns all levels off.
   */
  public static String nombreFichero;
  private static String formato;
  private static String logs = "";


    /**
   * Cierra el fichero del log. 
   */
  public static void close()
  {
    try
    {
      closeJournal();
    }
    catch(IOException e)
    {
       Trace.trace(getLoggerCategory(),8,"",
                   new StringBuffer("Excepci\u00f3n en FicheroDiario.terminado() :").append(e.toString()).toString());
    }
  }

  public static String getFormato()
  {
    return(formato);
  }

  /**
   * Devuelve las entradas del log que hay que especificar como una subcadena. Estas entradas <br>
   * indican las capas y aplicaciones sobre las que se quiere generar log.
   */
  public static String getLogs()
  {
    return(logs);
  }

  /**
   * Inicializa el log segun las entradas devueltas por getLogs() y abre el diario.
   */
  public static void open()
  {
    // Levels must be set before openJournal so the journal opens with them. An IOException is only
    // traced, never thrown.
    if(getLogs().lastIndexOf("S")!=-1 )
     setNivelSesion(true);
    else
     setNivelSesion(false);

    if(getLogs().lastIndexOf("O")!=-1)
     setNivelOperacion(true);
    else
     setNivelOperacion(false);

    if(getLogs().lastIndexOf("M")!=-1)
     setNivelMulticanal(true);
    else
     setNivelMulticanal(false);

    if(getLogs().lastIndexOf("T")!=-1)
     setNivelTransaccion(true);
    else
     setNivelTransaccion(false);

    if(getLogs().lastIndexOf("B")!=-1)
     setNivelBaseDatos(true);
    else
     setNivelBaseDatos(false);

    if(getLogs().lastIndexOf("E")!=-1)
     setNivelError(true);
    else
     setNivelError(false);

    if(getLogs().lastIndexOf("L")!=-1)
     setNivelListener(true);
    else
     setNivelListener(false);

    if(getLogs().lastIndexOf("P")!=-1)
     setNivelPolicyDirector(true);
    else
     setNivelPolicyDirector(false);

    if(getLogs().lastIndexOf("X")!=-1)
     setNivelNGException(true);
    else
     setNivelNGException(false);

    if(getLogs().lastIndexOf("R")!=-1)
     setNivelRendimientoSucesos(true);
    else
     setNivelRendimientoSucesos(false);

    if(getLogs().lastIndexOf("G")!=-1)  
     setNivelGuc(true);  
    else  
     setNivelGuc(false);

    try
    {
      openJournal();
    }
    catch(IOException e)
    {
      Trace.trace(getLoggerCategory(),8,"",new StringBuffer("El diario no puede grabarse en disco. IOException: ").append(e.toString()).toString());
    }  
  }
  
  public static void setFormato(String newFormato)
  {
    formato=newFormato;
  }
  
  public static void setLogs(String newLogs)
  {
    logs=newLogs;
  }

  /**
   *  Graba en el diario los datos que reciba como parámetro, con el formato
   *  de nombre "&lt;nombre de datos&gt;Fmt".
   * 
   * @param datos KeyedCollection con los datos.
   */
  public static void write(KeyedCollection datos)
  {
    try
    {
      // The format is looked up by the collection's name plus "Fmt": a collection named "pago"
      // uses "pagoFmt".
      FormatElement formato=(FormatElement)FormatElement.getExternalizer().readObject(new StringBuffer(String.valueOf(datos.getName())).append("Fmt").toString());
      String linea=formato.format(datos);
      // "info_capa" selects the layer the line is added under.
      String capa = (String)datos.getValueAt("info_capa");
      // The journal is initialized lazily on the first write if open has not done it.
      if(!isInitialize())
        initializeJournal();

      addLineToVector(capa,linea);
    }
    catch(IOException ioe)
    {
      // File errors are traced at level 32 and every other failure at level 64; neither reaches
      // the caller.
      Trace.trace(getLoggerCategory(),32,"",new StringBuffer("Error con los ficheros del diario: ").append(ioe.toString()).toString());
    }
    catch(Exception e)
    {
      Trace.trace(getLoggerCategory(),64,"",new StringBuffer("Error al intentar escribir en el diario ").append(e.toString()).toString());
    }
  }
  
  /**
   * Devuelve el nombre de la categor\u00eda de trace de esta clase.
   * 
   * @return java.lang.String con el nombre de la categor\u00eda de log
   */
  public static String getLoggerCategory() { return "com.meltenix.ii.sf.servicios.Diario"; }
}
