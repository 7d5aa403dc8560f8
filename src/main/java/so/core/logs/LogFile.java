package so.core.logs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

import so.apicomandos.SoAPIComandos;

/**
 * Esta clase se encarga de controlar el acceso a un fichero en particular
 */
public class LogFile
{
  private RandomAccessFile TheFile;
  private BufferedWriter out;
  private int LinesCount = 0;
  private int TotalLinesCount = 0;
  private String appcode;
  private long timeLastFile;
  private static int MaxLinesFlush = 5;
  private boolean initiated = false;
  private static String applogpath;
  private int MaxLinesAllowed = 8000;
  private StringBuffer BaseLine = null;
  private int LineLength = 300;
  private long punteroALinea = 0;
  private static int millisAday;
  private static final String CLONE_ID = "cloneId";
  /**
   * Line terminator of the platform the JVM runs on, appended after every written line.
   */
  private static final String lineSeparator =  System.getProperty("line.separator");

  /**
   * The instance flag is always false here, so every new LogFile reloads the settings and
   * overwrites the static path, interval and flush size shared by all instances.
   */
  public LogFile(String application_code, Properties props)
  {
     appcode = application_code;
     if (initiated == false)
         init(props);
  }

  private void checkFlush() throws IOException
  {
    // Counts lines since the last flush; with LinesCache = 5 the buffer is flushed on every fifth
    // write.
    LinesCount++;
    if (LinesCount >= MaxLinesFlush)
    {
      out.flush();
      LinesCount = 0;
    }
  }

  private void checkLogAge() throws IOException
  {
     // Before the first file exists timeLastFile is 0, so the first write always opens a file
     // through nextFile; until then out is null.
     if (System.currentTimeMillis() - timeLastFile >= millisAday)
        nextFile();
  }

  private void checkLogLength() throws IOException
  {
     // With MaxFileLines = 8000 the 8001st line goes to a new file, whose ordinal is one above the
     // highest present on disk.
     if (TotalLinesCount >= MaxLinesAllowed)
        nextFile();
  }

  private void finalWrite2File(String msg) throws IOException
  {
    // Messages longer than LineLength are cut to LineLength - 1 characters; shorter ones are
    // padded by the blank base line and the trailing blanks are then trimmed away.
    int rest = LineLength - msg.length();
    StringBuffer formatedline = new StringBuffer((new String(BaseLine)));
    if (rest < 0)
    {
        formatedline.insert(0, msg.substring(0, LineLength - 1));
    }
    else
    {
        formatedline.insert(0,msg);
    }
    out.write(formatedline.toString().trim() + lineSeparator);
  }

private String getClonID(){
    return System.getProperty(CLONE_ID);
}

  /**
   * Builds path + appcode_day_month_year[_clone]-ordinal.txt and resets the age clock, so the
   * interval counts from file creation, not from midnight.
   */
  private String getNewFileName()
  {
    GregorianCalendar gc = new GregorianCalendar();
    String extension = ".txt";
    // Day and month are not zero padded, e.g. 5_3_2024, and Calendar months start at 0, hence the
    // + 1.
    String fechaMOPS = gc.get(Calendar.DAY_OF_MONTH)+"_"+
                      (gc.get(Calendar.MONTH) + 1)+"_" + gc.get(Calendar.YEAR);
                      

    String nombreFichero =  appcode + "_" + fechaMOPS;
    
    //comprobamos si existe clonID
    String clon = getClonID();
    if (clon!=null)
      nombreFichero += "_" + clon;
    
    String nombreFicheroOrdinal =  nombreFichero + "-" + 
                                   getNextNewFileOrdinal(applogpath, nombreFichero);

    timeLastFile = System.currentTimeMillis();
    return applogpath + nombreFicheroOrdinal + extension;
  }

  /** El nombre de los ficheros de los logs tiene el formato 
   * codigoAplicacion_dia_mes_año[_clon]-nroOrdinalFichero.
   * Esta función, dado un directorio y el nombre base de un fichero de log (sin extension), devuelve 
   * el siguiente nroOrdinalFichero que no esta siendo usado.  
   * @param applogpath: path donde se guardan los ficheros de logs
   * @param nombreFicheroBase: nombre base del fichero a usar
   * @return el siguiente <b>nroOrdinalFichero</b> que se puede usar
   */
  private int getNextNewFileOrdinal (String applogpath, String nombreFicheroBase)
  {
      // Comandos SO
      SoAPIComandos api  = new SoAPIComandos();
      // Vector con todos los ficheros de applogpath cuyos nombres cumplen con el filtro
      Vector v = null;
      int max =0;

      // Se le añade el separador '-' para concatenar este al nroOrdinalFichero
      nombreFicheroBase +=  "-";
      // buscar todos los ficheros del directorio cuyo nombre cumplan con el filtro nombreFicheroBase-*
      try{
         // The listing matches names starting with the base name plus '-', so only files of this
         // application, date and clone are counted.
         v = api.listarArchivosFiltradosAsVector(applogpath,"FILES_FILTER",nombreFicheroBase,"front");
         int cont = 0;
         // recorre el vector con todos los elementos de tipo File filtrados
         for (Enumeration e = v.elements(); e.hasMoreElements(); ){
            File f = (File)e.nextElement();
            String nombreFichero = f.getName();
            // se elimina la extension del fichero ( ".txt")
            nombreFichero = nombreFichero.substring(0,nombreFichero.indexOf("."));
            // se obtiene el nroOrdinalFichero del fichero
            String ordinal = nombreFichero.substring(nombreFichero.indexOf("-") + 1);
            // se pasa el nroOrdinalFichero a entero
            int iOrdinal = Integer.parseInt(ordinal);
            // se coge el mayor nroOrdinalFichero
            if (iOrdinal > max) max = iOrdinal;

            cont++;
         }
      }catch(Exception e){
         System.out.println("MOPS: Error al obtener el fichero de log");
      }
      // se le suma 1 al mayor nroOrdinalFichero encontrado
   return (max+1);
  }

  private long getPunteroALinea() {
    return punteroALinea;
  }

  private void init(Properties config)
  {
     String LogPath = config.getProperty("LogPath");
     // Guarantees a trailing '/' so file names can be appended directly to the path.
     if (!LogPath.endsWith("/"))
     {
         LogPath = LogPath + "/";
     }
     applogpath = LogPath;
     // FileTimeInterval is in seconds; 86400 gives one day. A missing key makes parseInt throw
     // from the constructor.
     millisAday = Integer.parseInt(config.getProperty("FileTimeInterval")) * 1000;
     MaxLinesFlush = Integer.parseInt(config.getProperty("LinesCache"));
     MaxLinesAllowed = Integer.parseInt(config.getProperty("MaxFileLines"));
     LineLength = Integer.parseInt(config.getProperty("LineLength"));
     BaseLine = new StringBuffer(LineLength);
     for (int t = 1; t <= LineLength; t++)
        BaseLine.append(" ");
     initiated = true;
  }

  private void nextFile() throws IOException
  {
    if (out != null)
      out.close();
    if (TheFile != null)
      TheFile.close();
    // The writer wraps the descriptor of the RandomAccessFile, so closing out first flushes
    // pending lines before the file itself is closed.
    TheFile = new RandomAccessFile(getNewFileName(), "rw");
    out = new BufferedWriter(new FileWriter(TheFile.getFD()));
    // Both counters restart because they describe the new file only.
    TotalLinesCount = 0;
    LinesCount = 0;
  }

  private void openFile() throws IOException
  {
      if (out != null)
          try
          {
              out.close();
          }
          catch (Exception e)
          {}
      TheFile = new RandomAccessFile(getNewFileName(), "rw");
      out = new BufferedWriter(new FileWriter(TheFile.getFD()));
      LinesCount = 0;
  }

  private void setPunteroALinea(long newPunteroALinea)
  {
    punteroALinea = newPunteroALinea;
  }

  public void writeLine(String line)
  {
    try {
      checkLogAge();
      checkLogLength();
      finalWrite2File(line);
      TotalLinesCount++;
      checkFlush();
    }
    catch (IOException e)
    {
        ;
    }
  }
}
