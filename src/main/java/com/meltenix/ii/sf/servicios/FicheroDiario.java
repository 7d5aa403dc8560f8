package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.UtilPersistencia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * One log file per layer and day. Each line is appended and flushed at once. The file is renamed
 * to .bak when maxSize is exceeded and replaced by a new dated file when the date changes.
 */
public class FicheroDiario {
  protected String applicationFileName = null;
  protected  String renombradoFileName = null;
  protected FileOutputStream applicationFile = null;
  private long tamañoFichero;
  private String tipo;
  private int maxSize;
  private String fechaFichero;
  private String directorio;

protected static String codepage = null;
static{  
    try {
    	// Encoding used for every write. It falls back to 8859_1 only if reading the property
    	// throws.
    	codepage = System.getProperty("file.encoding");
    } catch (Exception ex){
    	codepage = "8859_1";
     }
}
/**
 * Executes (creates, opens) the log file. The extension for the log file is .txt.
 * @param directorio
 * @param maxSize
 * @exception IOException
 */
public FicheroDiario(String directorio, int maxSize) throws IOException {

	File direct = new File(directorio);	
	// A directory is created only one level deep; mkdir does not create missing parents, so that
	// case throws IOException.
	if ((direct.isDirectory() && direct.exists()) || direct.mkdir()) {		
	    setDirectorio(directorio);		
		inicializarNombres();
		setMaxSize(maxSize);
		inicializar();	
	} else {
		throw new IOException("Problema con los directorios de las trazas.");
	}
}

/**
 * Creates and executes an application log of the given type.
 * @param directorio
 * @param maxSize
 * @param tipo
 * @exception IOException
 */
public FicheroDiario(String directorio, int maxSize, String tipo) throws IOException {
	setTipo(tipo);	

	File direct = new File(directorio);	
	if ((direct.isDirectory() && direct.exists()) || direct.mkdir()) {
	    setDirectorio(directorio);		
		inicializarNombres();
		setMaxSize(maxSize);
		inicializar();	
	} else {
		throw new IOException("Problema con los directorios de las trazas.");
	}
}


/**
 * Seta una nueva fecha al nombre del fichero de Diario en disco.
 * 
 * @exception IOException
 */ 
protected synchronized void cambiarFecha() throws IOException {

	// Closes the old stream before the name changes. The caller must then call inicializar() to
	// open the file under the new date.
	applicationFile.close(); 	   	
	inicializarNombres();
	
}

/**
 * @return String
 */
public String getApplicationFileName(){
    return this.applicationFileName;
}

/**
 * @return
 */
protected String getDirectorio(){
	return this.directorio; 
}

/**
 * Se construye la fecha actual con el formato aaaammdd
 * @return String
 */
protected String getFecha() {	
	String mesActual;
	String diaActual;
	Calendar ahora = Calendar.getInstance();
	String anoActual = String.valueOf(ahora.get(Calendar.YEAR));
	// Calendar months start at 0, hence the +1. Example: March 5 gives month "03", day "05", and
	// the date becomes e.g. "20240305".
	mesActual = String.valueOf(ahora.get(Calendar.MONTH)+1);
	diaActual = String.valueOf(ahora.get(Calendar.DATE)); 
	
	if (mesActual.length()==1){
		mesActual = "0" + mesActual;
	} 
	if (diaActual.length()==1){
		diaActual = "0" + diaActual;
	} 	
	return (anoActual+mesActual+diaActual);
}

/**
 * @return String
 */
protected String getFechaFichero(){
    return this.fechaFichero;
}

/**
 * 
 * @return int
 */
protected int getMaxSize() {
	return this.maxSize;
}

/**
 * retorna el tipo de archivo por nivel de traza
 * @return String
 */
public String getTipo() {
	return tipo;
}

/**
 * If log exists, open the log; if log does not exist, create a new log.
 * @exception IOException
 */
protected synchronized void inicializar() throws IOException {
    if (applicationFile != null) {
		applicationFile.close(); 
   	}
    
    applicationFile = null;
    // Opens in append mode, so a restart on the same day keeps writing to the existing file. The
    // length is read from disk to track the size.
    applicationFile = new FileOutputStream(applicationFileName, true);
    File fuente = new File(applicationFileName);
    tamañoFichero = fuente.length();
}

/**
 * Crea los nombres del fichero de Diario en disco.
 * 
 */
protected void inicializarNombres() {

		String nombreFichero = getFecha();			                
		setFechaFichero(nombreFichero);
		// The name is the date, then the type, then the clone, e.g. dir/20240305S<clon>.txt. The
		// .bak name keeps the same stem.
		setApplicationFileName(getDirectorio()+"/"+getFechaFichero()+getTipo()+UtilPersistencia.getClon()+".txt");
		setRenombradoFileName(getDirectorio()+"/"+getFechaFichero()+getTipo()+UtilPersistencia.getClon()+".bak");
}

/**
 * Renames the log
 * @exception IOException
 */
protected synchronized void renombrar() throws IOException {
	   
	File destino = new File(renombradoFileName);
	File fuente = new File(applicationFileName);
	applicationFile.close(); 
	// Only one backup is kept; each rotation overwrites the previous .bak.
	if (destino.exists()){
		destino.delete();
	}
	fuente.renameTo(destino);
}

/**
 * @param nombre
 */
protected void setApplicationFileName(String nombre){
    this.applicationFileName = nombre;
}

/**
 * @param newDirectorio
 */
protected void setDirectorio(String newDirectorio) {
	directorio = newDirectorio;
}

/**
 * @param newFechaAAAAMMDD
 */
protected void setFechaFichero(String newFechaAAAAMMDD) {
	fechaFichero = newFechaAAAAMMDD;
}

/**
 * Set the maximun size of the application file.
 * @param newMaxSize
 */
protected void setMaxSize(int newMaxSize){
    this.maxSize = newMaxSize;
}

/**
 * @param nombre
 */
protected void setRenombradoFileName(String nombre) {
	this.renombradoFileName=nombre;
}

/**
 * @param newTipo
 */
public void setTipo(String newTipo) {
	tipo = newTipo;
}

/**
 * Closes the application log. On completion, deletes the application file if the file length is zero.
 * @exception IOException
 */
public void terminado() throws IOException {
	
	applicationFile.close();	
	File appFile = new File(applicationFileName);

	// Empty logs are removed so layers that received no lines leave no file.
	if (appFile.length() == 0L) {
		appFile.delete();
    }
}

/**
 * Writes the line to the log file, changing the file when the date changes
 * and renaming it when the maximum size is exceeded.
 * @param line
 * @exception IOException
 */
public synchronized void write(String line) throws IOException {
			
		if (!getFecha().equals(getFechaFichero())) {
		 cambiarFecha();
		 inicializar();
		}
		
		// The size counts characters, not encoded bytes, so the limit is approximate for multibyte
		// encodings. Example: maxSize 1000, size 990 and a 20-character line trigger a rotation
		// first.
		if (tamañoFichero + line.length() > getMaxSize() && getMaxSize()!=0) {
			renombrar();
			inicializar();
		}
		
		applicationFile.write(line.getBytes(codepage));
		applicationFile.flush();
		tamañoFichero = tamañoFichero + line.length();
}
 
}
