/*
 * Collects statistics from every service registered in the root Context and writes them to XML
 * files, and adds closing samples when services finish. initializeFrom reads the settings and
 * starts an EstadisticasThread with this instance. writeEstadisticas fills three files: a daily
 * pool file, a daily file for each service, and a global file that is rewritten on each run. The
 * static writeEstadisticasFin and writeEstadisticasFinGlobal add end-of-run samples, using the
 * static pathFile and the static clone lists to tell whether a clone's closing sample already
 * exists. To extend an existing file, the code copies it to a temporary file up to its closing
 * tag, puts the copy in place of the original and reopens it for appending; terminate stops the
 * thread and renames each recorded clone's global file with a date-and-time suffix.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.UtilPersistencia;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * Part of the state belongs to each instance (interval and the thread). The rest (pathFile, both
 * clone lists and the busy flag) is static, so every instance and the static writers share it.
 */
public class ServicioEstadisticas
	extends com.ibm.dse.base.Service
	{

	/**
	 * Method names and a parameter-type array holding a single String, in the form that
	 * java.lang.reflect method lookups take.
	 */
	public static final String METODO_GLOBAL = "writeEstadisticasGlobales";
	public static final String METODO = "writeEstadisticas";
	public static final Class[] PARAMETROS = new Class[]{String.class};
  /**
   * Static, so a value set through any instance also becomes the directory for the static
   * end-of-run writers and for terminate. It is joined directly to names that begin with '/', so a
   * value of /data gives /data/Estadisticas_Globales.xml.
   */
  private static String pathFile = null;
  /**
   * initializeFrom multiplies this by 60000 before handing it to the thread, so the default 60
   * becomes 3600000.
   */
  private int interval = 60;
  /**
   * Clone ids, possibly null, for which writeEstadisticasFin has already opened the "FIN CBTF"
   * sample in the pool file. For a clone listed here, the next message is merged into that sample
   * instead of starting a new one.
   */
  private static Vector escribirHora = new Vector();
  /**
   * Clone ids for which writeEstadisticasFinGlobal has already recreated the global file.
   * terminate renames the global file of each id in this list.
   */
  private static Vector escribirGlobal = new Vector();
  /**
   * Set and started by initializeFrom; interrupted and set back to null by terminate.
   */
  private EstadisticasThread estadistica = null;
  /**
   * Busy flag shared by all instances: writeEstadisticas returns at once while it is set, and its
   * finally block clears it even after an exception.
   */
  private static boolean bWorking = false;



  public ServicioEstadisticas() {
    super();
  }



  public ServicioEstadisticas(String aName)
  	throws java.io.IOException {
    super(aName);
  }



  public int getInterval(){
    return interval;
  }



  public String getPathFile() {
    return pathFile;
  }



  /**
   * Reads the id, pathFile and interval attributes from the tag and
   * starts the thread that periodically writes the statistics.
   * @return java.lang.Object.
   * @param aTag com.ibm.dse.base.Tag.
   */
  public Object initializeFrom(Tag aTag) throws IOException, DSEException {
  	// Declared outside the try so the catch block can report which attribute held the bad number.
  	TagAttribute attribute = null;

    try {
      // Only id, pathFile and interval are read; other attribute names are passed over, and a
      // repeated name overwrites the earlier value.
      Enumeration attributes = aTag.getAttrList().elements();
      while (attributes.hasMoreElements()) {
        attribute = (TagAttribute) attributes.nextElement();
        if (attribute.getName().equals("id")) {
          this.setName((String) attribute.getValue());
          continue;
        }
        if (attribute.getName().equals("pathFile")) {
          this.setPathFile((String) attribute.getValue());
          continue;
        }
        if (attribute.getName().equals("interval")) {
          // A value such as interval=abc throws NumberFormatException, which is turned below into
          // a critical DSEException that names the attribute and its value.
          this.setInterval(Integer.parseInt((String) attribute.getValue()));
          continue;
        }
       
      }
    }
    catch (NumberFormatException nFE) {
      throw new DSEException(DSEException.critical,"","Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
    }
    // With interval=5 the thread receives 300000. Each call creates and starts a new thread and
    // stores it in estadistica, the field that terminate interrupts.
    estadistica = new EstadisticasThread(this, (getInterval()*60000));
    estadistica.start();
    return this;
  }



  public void setInterval(int newInterval){
    interval = newInterval;
  }



  /**
   * Writes the static field, so the change also applies to every other instance and to the static
   * writers.
   */
  public void setPathFile(String newPathFile){
    pathFile = newPathFile;
  }



  /**
   * Stops the statistics thread and renames the global statistics file
   * of each clone, adding the current date and time to its name.
   */
  public void terminate() {
    DataOutputStream ficheroGlobal = null;
    SimpleDateFormat formatoFecha = null;
    String nombreFicheroGlobal = null;
    String nombreFicheroGlobalNuevo = null;
    String nombreComunGlobal = null;
    String fecha = null;
    String fechaFile = null;
    String hora = null;

    String mensaje = null;

    String idClon = null;
    String nombreClon = "";

    try{
	    try {
	      // Interrupts the thread and waits at most 3 seconds for it to end; if the wait itself is
	      // interrupted, the method goes on to the renaming anyway.
	      estadistica.interrupt();
	      estadistica.join(3000);
	    }
	    catch (java.lang.InterruptedException iE)	{
	    }
	    estadistica = null;
	    byte[] saltoDeLinea = System.getProperty("line.separator").getBytes();
	    nombreComunGlobal = "/Estadisticas_Globales";
	    nombreComunGlobal.replace('/', System.getProperty("file.separator").charAt(0));
	    // Underscores replace the usual separators so date and time can sit inside a file name.
	    // For clone 2 the result is Estadisticas_Globales_<dd_MM_yyyy>_<HH_mm_ss>_2.xml.
	    formatoFecha  = new SimpleDateFormat("dd_MM_yyyy");
	    fecha = formatoFecha.format(new Date());
	    formatoFecha  = new SimpleDateFormat("HH_mm_ss");
	    hora = formatoFecha.format(new Date());
	    // Only clones that writeEstadisticasFinGlobal recorded are renamed. An empty id maps to
	    // the file with no clone suffix.
	    Enumeration enumeration = escribirGlobal.elements();
	    while ( enumeration.hasMoreElements() ) {
	      nombreClon = "";
	      idClon = (String)enumeration.nextElement();
	      if ( idClon != null && !idClon.equals("") ) {
	        nombreClon = nombreClon + "_" + idClon;
	      }
	      nombreFicheroGlobal = getPathFile() + nombreComunGlobal + nombreClon + ".xml";
	      nombreFicheroGlobalNuevo = getPathFile() + nombreComunGlobal + "_" + fecha + "_"+ hora + nombreClon + ".xml";
	      File destino = new File ( nombreFicheroGlobalNuevo );
	      File fuente = new File ( nombreFicheroGlobal );
	      // Any existing destination is deleted first, because File.renameTo does not overwrite an
	      // existing file on every platform.
	      if ( destino.exists() ) {
	        destino.delete();
	      }
	      fuente.renameTo(destino);
	    }
	  }
	  catch ( Exception e) {
      // Any exception from stopping the thread or from the renames is only traced, so terminate
      // never throws.
      Trace.trace(this.getClass().getName(), 8, "", 
         "Se ha producido una excepci\u00f3n al intentar renombrar el archivo. Error: "+e.toString());
	  }
  }



  /**
   * This method is used to convert instances of this class to
   * an XML representation of the delivered in this method.
   * @return java.lang.String.
   */
  public String toString() {
    // With tag name T, id svc, pathFile /x and interval 60, the result is "<T id=svc pathFile=/x
    // interval=60 >". Values are not quoted and the tag is not closed.
    StringBuffer sb = new StringBuffer();
    sb.append("<" + getTagName());
    sb.append(" id="+getName());
    sb.append(" pathFile="+getPathFile());
    sb.append(" interval="+getInterval());
    sb.append(" >");
    return sb.toString();
  }



  /**
   * Write Estadisticas
   * Este metodo va a guardar el contenido de las estadisticas de cada servicio
   * en un fichero plano.
  */
	protected void writeEstadisticas() {
    // Guard on the static flag: a call made while another run holds the flag returns without
    // writing anything.
    if ( bWorking ) {
      return;
    }
    bWorking = true;

    Vector listaServiciosPadre = new Vector();
    String servicio = null;
    Vector listaServiciosHijo = new Vector();
    String servicioPool = null;
    Hashtable listaServicios = new Hashtable();
    Hashtable listaServiciosPool = new Hashtable();
    String nombreClase = null;
    String idServicio = null;
    Class clase = null;
    Method metodo = null;
    DataOutputStream fichero = null;
    DataOutputStream ficheroServicio = null;
    DataOutputStream ficheroGlobal = null;
    SimpleDateFormat formatoFecha = null;
    String nombreFichero = null;
    String nombreFicheroServicio = null;
    String nombreFicheroGlobal = null;
    String nombreComun = null;
    String nombreComunServicio = null;
    String nombreComunGlobal = null;
    String fecha = null;
    String fechaFile = null;
    String hora = null;

    String mensaje = null;

    String clon = null;
    String nombreClon = "";

    String ficheroTemporal = null;
    FileInputStream fileinput = null;
    FileOutputStream fileoutput = null;
    BufferedReader br = null;
    BufferedWriter bw = null;
    String ln = null;
    boolean encontrado = false;

    try{
  		// The line separator is kept twice: as bytes for the DataOutputStream writes and as a
  		// String for the BufferedWriter copies.
  		byte[] saltoDeLinea = System.getProperty("line.separator").getBytes();
      String saltoLinea = System.getProperty("line.separator");

	    nombreComun = "/Estadisticas_Pooles";
	    nombreComun.replace('/', System.getProperty("file.separator").charAt(0));

	    nombreComunServicio = "/Estadisticas";
	    nombreComunServicio.replace('/', System.getProperty("file.separator").charAt(0));

	    nombreComunGlobal = "/Estadisticas_Globales";
	    nombreComunGlobal.replace('/', System.getProperty("file.separator").charAt(0));

	    // Obtenemos la fecha y la hora del sistema
	    formatoFecha  = new SimpleDateFormat("dd_MM_yyyy");
	    fecha = formatoFecha.format(new Date());

	    // The clone id becomes a file-name suffix: "2" gives "_2", while null or "" gives nothing.
	    // This keeps the files of different clones apart when they share pathFile.
	    clon = UtilPersistencia.getClon();
	    if ( clon != null && !clon.equals("") ) {
	    	nombreClon = nombreClon + "_" + clon ;
			}

			//Guardamos en el primer fichero los nombres y el tiempo de vida de todos los servicios
	    nombreFichero = getPathFile()+nombreComun+ "_"+fecha+nombreClon+".xml";

	    // There is one pool file per day and clone, for example pathFile +
	    // /Estadisticas_Pooles_<dd_MM_yyyy>_2.xml. A new file gets the XML header and the opening
	    // <Estadisticas> tag; an existing file is reopened in the else branch.
	    File f = new File(nombreFichero);
	    if (!f.exists()) {
		    fichero = new DataOutputStream(
          new FileOutputStream(nombreFichero, true));
		    fichero.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>".getBytes());
		    fichero.write(saltoDeLinea);
		    fichero.write("<Estadisticas>".getBytes());
		    fichero.write(saltoDeLinea);
	    }
	    else {
	    	// To append inside the root element, the file is copied line by line into a _temporal
	    	// file until the first line containing </Estadisticas>. That line and everything after
	    	// it are dropped. Example: header, <Estadisticas>, one closed sample, </Estadisticas>
	    	// leaves a copy holding the first three parts.
	    	ficheroTemporal = getPathFile()+nombreComun+ "_"+fecha+nombreClon+"_temporal" +".xml";
	    	fileinput = new FileInputStream(nombreFichero);
        fileoutput = new FileOutputStream(ficheroTemporal);

	    	br = new BufferedReader(new InputStreamReader(fileinput));
        bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

        ln = null;
        encontrado = false;
		    while (encontrado == false && (ln = br.readLine()) != null) {
		      if ( ln.indexOf("</Estadisticas>") != -1 ) {
		      	encontrado = true;
		      	continue;
		      }
		    	bw.write (ln);
		    	bw.write(saltoLinea);
		    }
        // Readers and writers are closed before the original is deleted and the temporary file is
        // renamed onto its name.
        br.close();
        bw.close();

        fileinput.close();
        fileoutput.close();
    		File fuente = new File ( nombreFichero );
    		File destino = new File ( ficheroTemporal );
    		if ( fuente.exists() ) {
    			fuente.delete();
    		}
        destino.renameTo(fuente);
        fichero = new DataOutputStream(
          new FileOutputStream(nombreFichero, true));
	    }

	    // hora is taken once per run in HH:mm:ss form and reused for every per-service sample, so
	    // all samples from one run carry the same time.
	    formatoFecha  = new SimpleDateFormat("HH:mm:ss");
	    hora = formatoFecha.format(new Date());

	    // Opens this run's <Muestra> in the pool file. It stays open while every service's stats
	    // are appended and is closed after the loop.
	    fichero.write(new StringBuffer("<Muestra tiempo=\"").append(
        hora).append("\"").append(">").toString().getBytes());
	    fichero.write(saltoDeLinea);

	    //////////
	    // Guardamos en el fichero globlal
	    ///////////
	    ///Creo el fihero lo primero
	    nombreFicheroGlobal = getPathFile() + nombreComunGlobal + nombreClon + ".xml";
	    // The global file has no date in its name and is opened with append false. Each run
	    // therefore rewrites it from the start with a single "Global" sample.
	    ficheroGlobal = new DataOutputStream(
	      new FileOutputStream(nombreFicheroGlobal, false));
		  ficheroGlobal.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>".getBytes());
		  ficheroGlobal.write(saltoDeLinea);
		  ficheroGlobal.write("<Estadisticas>".getBytes());
		  ficheroGlobal.write(saltoDeLinea);
    	ficheroGlobal.write("<Muestra tiempo=\"Global\">".getBytes());
    	ficheroGlobal.write(saltoDeLinea);

	  	//Recoger la lista de servicios pool a estudiar
      Context contextoGlobal = null;
      // Each value in the root Context's services table is cast to a Hashtable. Its keys are
      // treated as service ids and resolved again through getService.
      contextoGlobal = Context.getRoot();

		  listaServicios = contextoGlobal.getServices();

		  if (listaServicios.size() > 0) {
			  Enumeration e = listaServicios.keys();
			  while(e.hasMoreElements()) {
			    servicio = (String) e.nextElement();
			    //Me traigo el objeto pool
			    listaServiciosPool = (Hashtable)(contextoGlobal.getServices().get(servicio));
			    if (listaServiciosPool.size() > 0) {
						Enumeration enumeration = listaServiciosPool.keys();
						while(enumeration.hasMoreElements()) {
					    //Por cada servicio hijo leer por la metodo indicado las Estadisticas
					    idServicio = (String) enumeration.nextElement();
					    Service elServicio = contextoGlobal.getService(idServicio);
					    // When getStats returns the exact string NOSTATS, the service is left out
					    // of all three files. Any other string is written, even an empty one.
					    mensaje = elServicio.getStats(idServicio);
					    if (!mensaje.equals("NOSTATS") ) {
					    //Guardamos en un fichero
					      fichero.write(mensaje.getBytes());

					      //-------
					      //creamos el fichero para cada servicio
					      nombreFicheroServicio = getPathFile()+nombreComunServicio+ "_" + idServicio + "_"+fecha+nombreClon+".xml";

					      // Per-service file name: pathFile +
					      // /Estadisticas_<idServicio>_<dd_MM_yyyy> + clone suffix + .xml. It
					      // follows the same pattern as the pool file: a header if the file is
					      // new, otherwise copy and swap.
					      f = new File(nombreFicheroServicio);
						    if (!f.exists()) {
						   	  ficheroServicio = new DataOutputStream(new FileOutputStream(nombreFicheroServicio, true));
						   	  ficheroServicio.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>".getBytes());
						      ficheroServicio.write(saltoDeLinea);
						      ficheroServicio.write("<Estadisticas>".getBytes());
						      ficheroServicio.write(saltoDeLinea);
							  }
						    else {
						      // Same copy-and-swap as for the pool file: drop the line with
						      // </Estadisticas> and what follows, put the temporary copy in place,
						      // and reopen for appending.
						      ficheroTemporal = getPathFile()+nombreComunServicio + "_" + idServicio + "_" + fecha+nombreClon+"_temporal" + ".xml";
						    	fileinput = new FileInputStream(nombreFicheroServicio);
						      fileoutput = new FileOutputStream(ficheroTemporal);

						    	br = new BufferedReader(new InputStreamReader(fileinput));
						      bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

						      ln = null;
						      encontrado = false;
								  while (encontrado == false && (ln = br.readLine()) != null) {
								    if ( ln.indexOf("</Estadisticas>") != -1 ) {
								    	encontrado = true;
								    	continue;
								     }
								  	bw.write (ln);
								  	bw.write(saltoLinea);
								  }
						      br.close();
						      bw.close();

						      fileinput.close();
						      fileoutput.close();
					    		File fuente = new File ( nombreFicheroServicio );
					    		File destino = new File ( ficheroTemporal );
					    		if ( fuente.exists() ) {
					    			fuente.delete();
					    		}
						      destino.renameTo(fuente);
						      ficheroServicio = new DataOutputStream(
                  new FileOutputStream(nombreFicheroServicio, true));
						    }
						    //Cada servicio tiene una linea de tiempo en el fichero
						    //de salida
						    ficheroServicio.write(new StringBuffer("<Muestra tiempo=\"").append(
                hora).append("\"").append(">").toString().getBytes());
						    ficheroServicio.write(saltoDeLinea);

						    //Cada servicio tiene una linea de estadisticas
						    ficheroServicio.write(mensaje.getBytes());

						    //Cada servicio tiene una linea de tiempo en el fichero
						    ficheroServicio.write("</Muestra>".getBytes());
						    ficheroServicio.write(saltoDeLinea);

						    // Unlike the pool file, each per-service file is closed with
						    // </Muestra> and </Estadisticas> after every sample, so it is a
						    // complete document between runs.
						    ficheroServicio.write("</Estadisticas>".getBytes());
						    ficheroServicio.write(saltoDeLinea);
						    ficheroServicio.close();

						    //-------
						    //Escribir las estadisticas globales por servicio
						    mensaje = elServicio.getGlobalStats(idServicio);
						    // getGlobalStats is called only for services whose getStats was not
						    // NOSTATS. Its text goes into the single Global sample.
						    ficheroGlobal.write(mensaje.getBytes());
					    }
						}//while(enumeration.hasMoreElements())
					}//if (listaServiciosPool.size() > 0)
				} //while(e.hasMoreElements())
			}//if (listaServicios.size() > 0)

			//Cierro esta linea de tiempo del fichero general
	    fichero.write("</Muestra>".getBytes());
	    fichero.write(saltoDeLinea);

	    // Closing tags make the pool file complete again. The next run strips </Estadisticas> to
	    // reopen it.
	    fichero.write("</Estadisticas>".getBytes());
	    fichero.write(saltoDeLinea);
	    fichero.close();

	    //Cierro esta linea de tiempo del fichero general Globales
	    ficheroGlobal.write("</Muestra>".getBytes());
	    ficheroGlobal.write(saltoDeLinea);
	    ficheroGlobal.write("</Estadisticas>".getBytes());
	    ficheroGlobal.write(saltoDeLinea);
	    ficheroGlobal.close();

  	}//try{
    catch(IOException exIO){
      // Failures are only traced; the finally block below still clears bWorking so that later runs
      // are not blocked.
      Trace.trace(this.getClass().getName(), 8, "", 
         "Se ha producido una excepci\u00f3n al intentar almacenar en el archivo de estad\u00edsticas. Error: "+exIO.toString());
    }
    catch (Exception e){
      Trace.trace(this.getClass().getName(), 8, "", 
         "Se ha producido una excepci\u00f3n gral. al lanzar las estad\u00edsticas. Error: "+e.toString());
    }
    finally {
      bWorking = false;
    }
  }



  /**
   * Write Estadisticas
   * Le pasamos el idServicio para nombrar el archivo correspondiente y
   * el mensaje con las estadisticas: mensaje.
   *
   * @param idServicio Servicio del cual leer las estadisticas.
   * @param mensaje Estadisticas de un servicio.
   *
   */

  public synchronized static void writeEstadisticasFin(String idServicio, String mensaje) {
    // Static synchronized, so calls to this method and to writeEstadisticasFinGlobal run one at a
    // time, locked on the class. writeEstadisticas is not covered by this lock. A message equal to
    // NOSTATS is ignored.
    if ( !mensaje.equals("NOSTATS") ) {
			DataOutputStream fichero = null;
      DataOutputStream ficheroServicio = null;
      SimpleDateFormat formatoFecha = null;
      String nombreFichero = null;
      String nombreFicheroServicio = null;
      String nombreComun = null;
      String nombreComunServicio = null;
      String fecha = null;
      String fechaFile = null;
      String hora = null;

      String clon = null;
      String nombreClon = "";
      String idClon = null;
      boolean clonEncontrado = false;

      String ficheroTemporal = null;
      FileInputStream fileinput = null;
      FileOutputStream fileoutput = null;
      BufferedReader br = null;
      BufferedWriter bw = null;
      String ln = null;
      String lnSig = null;
      boolean encontrado = false;
      File fuente = null;
  		File destino = null;

      try {
    		byte[] saltoDeLinea = System.getProperty("line.separator").getBytes();
   		  String saltoLinea   = System.getProperty("line.separator");
    		nombreComun = "/Estadisticas_Pooles";
    		nombreComun.replace('/', System.getProperty("file.separator").charAt(0));

    		nombreComunServicio = "/Estadisticas";
    		nombreComunServicio.replace('/', System.getProperty("file.separator").charAt(0));

    		// Obtenemos la fecha y la hora del sistema
		    formatoFecha  = new SimpleDateFormat("dd_MM_yyyy");
		    fecha = formatoFecha.format(new Date());

		    // Same clone suffix rule as in writeEstadisticas, so this method reaches the same
		    // daily pool and per-service files.
		    clon = UtilPersistencia.getClon();
		    if ( clon != null && !clon.equals("") ) {
		    	nombreClon = nombreClon + "_" + clon ;
				}

				//Guardamos en el primer fichero los nombres y el tiempo de vida de todos los servicios
      	nombreFichero = pathFile+nombreComun+ "_"+fecha+nombreClon+".xml";

      	//Escribimos el ultimo tiempo en el fichero como ultima linea de estadisticas.

				formatoFecha  = new SimpleDateFormat("dd-MM-yyyy");
				fechaFile = formatoFecha.format(new Date());

				formatoFecha  = new SimpleDateFormat("HH:mm:ss");
				hora = formatoFecha.format(new Date());
    		// Si es el fin comprobamos si se ha escrito el tiempo del clon
    		Enumeration enumeration = escribirHora.elements();
	      // Searches escribirHora for this clone. The comparison treats null as equal to null, so
	      // a null clone id can match an entry recorded as null.
	      while ( enumeration.hasMoreElements() && clonEncontrado == false ) {
	      	idClon = (String)enumeration.nextElement();
	      	if ( idClon == null ? clon == null : idClon.equals(clon) ) {
						clonEncontrado = true;
					}
	      }

			  ficheroTemporal = pathFile+nombreComun+ "_"+ fecha+nombreClon + "_temporal" +".xml";
			  // The pool file for today must already exist. If it does not, FileInputStream throws
			  // FileNotFoundException, which is traced as an IOException, and nothing is written.
			  fileinput = new FileInputStream(nombreFichero);
	      fileoutput = new FileOutputStream(ficheroTemporal);

			  br = new BufferedReader(new InputStreamReader(fileinput));
	      bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

	      ln = null;
	      encontrado = false;
	      // First end-of-run call for this clone: strip </Estadisticas>, put the copy in place,
	      // open a <Muestra tiempo="FIN CBTF hh:mm:ss"> sample, and record the clone so later
	      // calls add to this sample.
	      if ( clonEncontrado == false ) {
			    while (encontrado == false && (ln = br.readLine()) != null) {
			      if ( ln.indexOf("</Estadisticas>") != -1 ) {
			      	encontrado = true;
			      	continue;
			      }
			    	bw.write (ln);
			    	bw.write(saltoLinea);
			    }
	        br.close();
	        bw.flush();
	        bw.close();

	        fileinput.close();
	        fileoutput.flush();
	        fileoutput.close();
	    		fuente = new File ( nombreFichero );
	    		destino = new File ( ficheroTemporal );
	    		if ( fuente.exists() ) {
	    			fuente.delete();
	    		}
	        destino.renameTo(fuente);
	        fichero = new DataOutputStream(
            new FileOutputStream(nombreFichero, true));
	        // After a successful rename the temporary path no longer exists; if the rename failed,
	        // this removes the leftover temporary file.
	        destino.delete();

	        formatoFecha  = new SimpleDateFormat("HH:mm:ss");
	        hora = formatoFecha.format(new Date());

	        fichero.write(new StringBuffer("<Muestra tiempo=\"FIN CBTF ").append(
            hora).append("\"").append(">").toString().getBytes());
			    fichero.write(saltoDeLinea);
	        escribirHora.addElement(clon);
	      }
	      else {
	      	// Ya se ha escrito algo, quitar la linea de "</Muestra>" y "</Estadisticas>"
			    while (encontrado == false && (ln = br.readLine()) != null) {
					  if ( ln.indexOf("</Muestra>") != -1 ) {
					  	lnSig = br.readLine();
	          	if ( lnSig.indexOf("</Estadisticas>") != -1 ) {
	          		encontrado = true;
				      	continue;
	          	}
	          	else {
	          		bw.write (ln);
				    		bw.write(saltoLinea);
	          		bw.write(lnSig);
			    			bw.write(saltoLinea);
	          	}
					  }
	          else {
	          	bw.write (ln);
			    		bw.write(saltoLinea);
				    }
			    }
	        br.close();
	        bw.flush();
	        bw.close();

	        fileinput.close();
	        fileoutput.flush();
	        fileoutput.close();
	    		fuente = new File ( nombreFichero );
	    		destino = new File ( ficheroTemporal );
	    		if ( fuente.exists() ) {
	    			fuente.delete();
	    		}
	        destino.renameTo(fuente);
	        fichero = new DataOutputStream(
            new FileOutputStream(nombreFichero, true));
	        destino.delete();
	      }
	      //Escribimos el mensaje
	      fichero.write(mensaje.getBytes());

	      // The message is appended whichever branch ran; the pool file is then closed again with
	      // </Muestra> and </Estadisticas>.
	      fichero.write("</Muestra>".getBytes());
			  fichero.write(saltoDeLinea);

			  fichero.write("</Estadisticas>".getBytes());
			  fichero.write(saltoDeLinea);

			  // para cada servicio
			  // Obtener para cada servicio el nombre de su estadisticas
      	nombreFicheroServicio = pathFile+nombreComunServicio+ "_" + idServicio + "_"+fecha+nombreClon+".xml";

      	//Escribimos el ultimo tiempo en el fichero como ultima linea de estadisticas.
      	ficheroTemporal = pathFile+nombreComunServicio+ "_" + idServicio + "_" +fecha+nombreClon+ "_temporal" +".xml";
			  // The per-service file for idServicio must also exist. Unlike the pool file, every
			  // call adds a separate FIN CBTF sample here instead of merging into one.
			  fileinput = new FileInputStream(nombreFicheroServicio);
	      fileoutput = new FileOutputStream(ficheroTemporal);

			  br = new BufferedReader(new InputStreamReader(fileinput));
	      bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

	      ln = null;
	      encontrado = false;
			  while (encontrado == false && (ln = br.readLine()) != null) {
			    if ( ln.indexOf("</Estadisticas>") != -1 ) {
			    	encontrado = true;
			    	continue;
			     }
			  	bw.write (ln);
			  	bw.write(saltoLinea);
			  }
	      br.close();
	      bw.flush();
	      bw.close();

	      fileinput.close();
	      fileoutput.flush();
	      fileoutput.close();
    		fuente = new File ( nombreFicheroServicio );
    		destino = new File ( ficheroTemporal );
    		if ( fuente.exists() ) {
    			fuente.delete();
    		}
	      destino.renameTo(fuente);

			  ficheroServicio = new DataOutputStream(
          new FileOutputStream(nombreFicheroServicio, true));
			  ficheroServicio.write(new StringBuffer("<Muestra tiempo=\"FIN CBTF ").append(
          hora).append("\"").append(">").toString().getBytes());
			  ficheroServicio.write(saltoDeLinea);
	      ficheroServicio.write(mensaje.getBytes());
	      ficheroServicio.write("</Muestra>".getBytes());
			  ficheroServicio.write(saltoDeLinea);
			  ficheroServicio.write("</Estadisticas>".getBytes());
			  ficheroServicio.write(saltoDeLinea);
			  ficheroServicio.close();

			  // The pool stream stays open until the per-service file is finished and is closed
			  // only at this point.
			  fichero.close();
      }
      catch(IOException exIO) {
        Trace.trace(getLoggerCategory(), 8, "", 
           "Se ha producido una excepci\u00f3n al intentar almacenar en el archivo. Error: "+exIO.toString());
      }
      catch (Exception e){
      }
    }
  }



  /**
   * Write Estadisticas
   * Le pasamos el idServicio para nombrar el archivo correspondiente y
   * el mensaje con las estadisticas: mensaje.
   *
   * @param idServicio Servicio del cual leer las estadisticas.
   * @param mensaje Estadisticas de un servicio.
   *
   */
  public synchronized static void writeEstadisticasFinGlobal(String idServicio, String mensaje)	{
    // Also static synchronized on the class. A message equal to NOSTATS is ignored.
    if ( !mensaje.equals("NOSTATS") ) {
			DataOutputStream ficheroGlobal = null;
      String nombreFicheroGlobal = null;
      String nombreComunGlobal = null;

      String clon = null;
      String nombreClon = "";
      String idClon = null;
      boolean clonEncontrado = false;

      String ficheroTemporal = null;
      FileInputStream fileinput = null;
      FileOutputStream fileoutput = null;
      BufferedReader br = null;
      BufferedWriter bw = null;
      String ln = null;
      boolean encontrado = false;

      try {
    		byte[] saltoDeLinea = System.getProperty("line.separator").getBytes();
   		  String saltoLinea   = System.getProperty("line.separator");
    		nombreComunGlobal = "/Estadisticas_Globales";
    		nombreComunGlobal.replace('/', System.getProperty("file.separator").charAt(0));

		    clon = UtilPersistencia.getClon();
		    if ( clon != null && !clon.equals("") ) {
		    	nombreClon = nombreClon + "_" + clon ;
				}

    		// Same name as the global file written by writeEstadisticas, for example pathFile +
    		// /Estadisticas_Globales_2.xml. The first end-of-run call for a clone therefore
    		// replaces what the periodic runs wrote there.
    		nombreFicheroGlobal = pathFile + nombreComunGlobal + nombreClon + ".xml";

    		// Si es el fin comprobamos si se ha escrito el tiempo del clon
    		Enumeration enumeration = escribirGlobal.elements();
	      // Searches escribirGlobal for this clone with the same null-aware comparison, reusing
	      // encontrado as the found flag before it is reset for the copy loop.
	      while ( enumeration.hasMoreElements() && encontrado == false ) {
	      	idClon = (String)enumeration.nextElement();
	      	if ( idClon == null ? clon == null : idClon.equals(clon) ) {
						encontrado = true;
					}
	      }

	      // First call for this clone: the file is recreated with append false, gets the header
	      // and an open "Global" sample, and the clone is recorded so that terminate will later
	      // rename this file.
	      if ( encontrado == false ) {
	      	// No se ha escrito ninguna linea todavía. Creamos el fichero
	      	ficheroGlobal = new DataOutputStream(
            new FileOutputStream(nombreFicheroGlobal, false));	//append: false

			    ficheroGlobal.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>".getBytes());
	        ficheroGlobal.write(saltoDeLinea);
	        ficheroGlobal.write("<Estadisticas>".getBytes());
	        ficheroGlobal.write(saltoDeLinea);
    		  ficheroGlobal.write("<Muestra tiempo=\"Global\">".getBytes());
    		  ficheroGlobal.write(saltoDeLinea);

	        escribirGlobal.addElement(clon);
	      }
	      else {
        	// Later calls copy the file only up to the first line containing </Muestra>; that line
        	// and all later ones are dropped, which reopens the Global sample. Example: header,
        	// <Estadisticas>, <Muestra Global>, m1, </Muestra>, </Estadisticas> gives a copy
        	// ending at m1, provided m1 ends with a line break; then m2 and the closing tags
        	// follow.
        	ficheroTemporal = pathFile+nombreComunGlobal+ nombreClon + "_temporal" +".xml";
			  	fileinput = new FileInputStream(nombreFicheroGlobal);
	      	fileoutput = new FileOutputStream(ficheroTemporal);

			  	br = new BufferedReader(new InputStreamReader(fileinput));
	      	bw = new BufferedWriter(new OutputStreamWriter(fileoutput));

	        ln = null;
	        encontrado = false;
			    while (encontrado == false && (ln = br.readLine()) != null) {
			      if ( ln.indexOf("</Muestra>") != -1 ) {
			      	encontrado = true;
			      	continue;
			      }
			    	bw.write (ln);
			    	bw.write(saltoLinea);
			    }
	        br.close();
	        bw.close();

	        fileinput.close();
	        fileoutput.close();
	    		File fuente = new File ( nombreFicheroGlobal );
	    		File destino = new File ( ficheroTemporal );
	    		if ( fuente.exists() ) {
	    			fuente.delete();
	    		}
	        destino.renameTo(fuente);
	        ficheroGlobal = new DataOutputStream(
            new FileOutputStream(nombreFicheroGlobal, true));
	      }

	      //Escribimos el mensaje
	      ficheroGlobal.write(mensaje.getBytes());

	      // Closes the sample and the document after each message, so the file is complete between
	      // calls.
	      ficheroGlobal.write("</Muestra>".getBytes());
	      ficheroGlobal.write(saltoDeLinea);
	      ficheroGlobal.write("</Estadisticas>".getBytes());
	      ficheroGlobal.write(saltoDeLinea);
	      ficheroGlobal.close();
      }
      catch(IOException exIO) {
        Trace.trace(getLoggerCategory(), 8, "", 
           "Se ha producido una excepci\u00f3n al intentar almacenar en el archivo. Error: "+exIO.toString());
      }
      catch (Exception e){
      }
    }
  }


  /**
   * Trace category for the static writers, which have no instance on which to call getClass(). It
   * matches this class's fully qualified name.
   */
  public static String getLoggerCategory() {
    return "com.meltenix.ii.sf.comunicaciones.ServicioEstadisticas";
  }
}
