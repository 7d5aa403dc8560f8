package com.meltenix.ii.sf.servicios;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static journal that queues CSV lines by layer and writes them from one daemon thread to a
 * FicheroDiario per layer. Producers only append to the Vector; the thread removes from index 0,
 * so lines are written in the order they were queued.
 */
public class DiarioGenerico implements Runnable{

	private static String pathFichero;

	private static FicheroDiario ficheroS;
	private static FicheroDiario ficheroO;
	private static FicheroDiario ficheroM;
	private static FicheroDiario ficheroT;
	private static FicheroDiario ficheroB;
	private static FicheroDiario ficheroE;
	private static FicheroDiario ficheroP;
	private static FicheroDiario ficheroL;  // LISTENER
	private static FicheroDiario ficheroX;  // NUEVA VERSION GESTION DE EXCEPCIONES
	private static FicheroDiario ficheroR;  // RENDIMIENTO DE SUCESOS
	private static FicheroDiario ficheroG;  // GUC
		
	private static boolean nivelSesion;
	private static boolean nivelOperacion;
	private static boolean nivelMulticanal;
	private static boolean nivelTransaccion;
	private static boolean nivelBaseDatos;
	private static boolean nivelError;
	private static boolean nivelPolicyDirector;
	private static boolean nivelListener;  //LISTENER
	private static boolean nivelNGException; // NG-EXCEPCION
	private static boolean nivelRendimientoSucesos; // R
	private static boolean nivelGuc; // G
	private static char separador;
	private static DiarioGenerico journalObject = null;
	private static Vector storeRequestObject = null;
	private static Thread journalThread = null;
	protected static Object flagWriting = null;
	private static boolean initialize = false;


private static boolean terminatingProcess = false;

/**
 * Adds a journal request to the journal vector, where the journal thread picks it up.
 * @param capa layer of the journal entry
 * @param line journal entry
 */

protected static final void addLineToVector(String capa, String line) {
											
	// Element 0 is the layer code that run() matches by reference, element 1 is the text without
	// its trailing newline.
	String[] lineWrite = new String[2];	
	lineWrite[0]=capa;
	lineWrite[1]=line;	

	// Vector methods are synchronized, so callers on many threads can append while the journal
	// thread removes.
	getStoreRequestObject().addElement(lineWrite);	
}


/**
 * Closes the Diario: the journal files are closed and the journal thread is stopped.
 */

public static void close() {

	try {
		closeJournal();
	}catch (IOException e) {
	System.out.println("Excepción en FicheroDiario.terminado() :" + e.toString());			
	}
}


/**
 * Stop the journal layer and closes the journal file.
 * @exception IOException
 */ 

protected static void closeJournal() throws IOException {


	// Set before the files are closed, so the thread drains the queued lines into open files.
	terminatingProcess = true;


	if (journalThread != null){

	
		try {
			try {
				journalThread.interrupt();
				// Waits at most 5000 ms for the thread to finish its last pass before forcing it.
				journalThread.join(5000);
			} catch (InterruptedException e) {}
			if (journalThread.isAlive()){
				// Thread.destroy() ya no existe (Java 11); solo lanzaba una excepcion
			}
		} catch(Throwable t){
		} finally {
			journalThread = null;
		}

	}

	// Every file must have been opened by openJournal; closing before open, or closing twice,
	// throws NullPointerException on the first null file.
	getFicheroS().terminado();		
	setFicheroS(null);
	
	getFicheroO().terminado();		
	setFicheroO(null);
	
	getFicheroM().terminado();		
	setFicheroM(null);
	
	getFicheroT().terminado();
	setFicheroT(null);
		
	getFicheroB().terminado();	
	setFicheroB(null);

	getFicheroE().terminado();			
	setFicheroE(null);
	
	getFicheroP().terminado();			
	setFicheroP(null);
	
	getFicheroL().terminado();			// LISTENER
	setFicheroL(null);
	
	getFicheroX().terminado();			// GESTION NUEVA VERSION FICHERO EXCEPCIONES
	setFicheroX(null);

	ficheroR.terminado();			// RENDIMIENTO DE SUCESOS
	ficheroR = null;

	ficheroG.terminado();			// GUC
	ficheroG = null;
	
	// Clearing these lets the next write() start a new thread and a new queue; lines still queued
	// are dropped.
	journalObject = null;
	storeRequestObject = null;
	initialize=false;
}
/**
 * Cada registro de los diferentes ficheros lógicos se va a generar en formato CSV, por ese motivo las cadenas extraídas de los HashTable desestructurados
 * en el método, se concatenan agregando siempre el caracter separador definido, si es que este no fue agregado por una cadena que contenía
 * la sumatoria de valores hasta ese punto (recuérdese que puede haber campos Hashtable y Vector anidados dentro del Hasthable del Diario).
 */
public static String extraer(Object valor){
	// Returns null for any value that is not a Hashtable, Vector or String, because the failed
	// cast is caught; write() then appends the text "null".
	try {	
    	String valorDato = new String();
        if (valor instanceof Hashtable){
			valorDato = extraerHashtable ((Hashtable)valor);    
        }else if (valor instanceof Vector) {
        	valorDato = extraerVector((Vector) valor);
        }else{
        	valorDato = (String)valor;
        }
        return valorDato;
	} catch (Exception e){
			System.out.println("Error al extraer datos: " +e.toString());
			return null;
	}
 }
/**
 * Si hay campos de tipo Hashtable dentro de los registros del Diario, el mismo método es nuevamente invocado (recursividad) hasta llegar al nivel más profundo donde ya se encuentren únicamente Strings
 */  
public static String extraerHashtable(Hashtable h){
   try {
		Object valor = new Object();
		StringBuffer buffer = new StringBuffer();
		Enumeration enumeration=h.keys();
		while (enumeration.hasMoreElements()){
			// Hashtable keys come out in no fixed order, so nested fields have no stable column
			// order. Every key must be a String or the cast fails and the whole table yields null.
			valor = h.get((String)enumeration.nextElement());
	        buffer.append(extraer(valor));
	        // Adds a separator only when the value does not already end with one. A nested table
	        // that ends with its own separator therefore adds no empty column. An empty value on
	        // an empty buffer throws, because charAt(-1) is out of range, and the table yields
	        // null.
	        if (buffer.charAt(buffer.length()-1)!=getSeparador()){
	        	buffer.append(getSeparador());
	        }
		}
		return buffer.toString();
    } catch (Exception e) {
    	System.out.println("Error al extraer Hashtable: " +e.toString());
    	return null;		
    }

}

/**
 * En el caso de un campo de tipo Vector, este no podría incluirse en un registro del Diario al cual no podría hacerse un cast a CSV. En consecuencia, recorremos cada uno de sus elementos y según el
 * tipo de dato del mismo, ejecutaremos un cast correspondiente (en el caso Vector, el mismo este método es nuevamente invocado)
 */ 
public static String extraerVector(Vector v){
    try {
		Object valor = new Object();
		StringBuffer buffer = new StringBuffer();
		Enumeration enumeration=v.elements();
		while (enumeration.hasMoreElements()){
			valor = enumeration.nextElement();
			buffer.append(extraer(valor));
			// Same rule as for Hashtable. Example with ';': elements "a" and "b" give "a;b;".
			if (buffer.charAt(buffer.length()-1)!=getSeparador()){
					buffer.append(getSeparador());
			}
		}
	return buffer.toString();
    } catch (Exception e) {
		System.out.println("Error al extraer Vector: " +e.toString());
		return null;		
	}
}

/**
 * Getter para el FicheroDiario de Base de Datos
 * @return
 */
public static FicheroDiario getFicheroB(){
	return ficheroB;
}
/**
 * Getter para el FicheroDiario de Errores
 * 
 * @return
 */
public static FicheroDiario getFicheroE(){
	return ficheroE;
}



/**
 * Getter para el FicheroDiario de Listener
 * @return
 */
public static FicheroDiario getFicheroL(){
	return ficheroL;
}

/**
 * Getter para el FicheroDiario de Multicanal
 * @return
 */
public static FicheroDiario getFicheroM(){
	return ficheroM;
}

/**
 * Getter para el FicheroDiario de Operación
 * @return
 */
public static FicheroDiario getFicheroO(){
	return ficheroO;
}


public static FicheroDiario getFicheroP(){
	return ficheroP;
}



/**
 * Getter para el FicheroDiario de Sesión 
 * @return
 */
public static FicheroDiario getFicheroS(){
	return ficheroS;
}

/**
 * Getter para el FicheroDiario de Transaccion
 * @return
 */
public static FicheroDiario getFicheroT(){
	return ficheroT;
}

/**
 * Getter para el FicheroDiario de Errores nueva versión gestion exceptiones
 * 
 * @return
 */
public static FicheroDiario getFicheroX() {
	return ficheroX;
}


/**
 * Getter para el Diario.
 * @return DiarioGenerico
 */
public static DiarioGenerico getJournalObject() {
    return journalObject;
}
public static Thread getJournalThread() {
    return journalThread;
}
/**
 * retorna el path en donde se encuentran los ficheros de Diario.
 * @return String pathFichero 
 */
public static String getPathFichero() {
	return pathFichero;
}
/**
 * @return
 */
private static char getSeparador() {
	return separador;
}
/**
 * @return
 */
public static Vector getStoreRequestObject() {
    // Created lazily with capacity 100, growing by 100. The check is not synchronized, so two
    // first callers on different threads can each create a queue.
    if (storeRequestObject == null) {
		storeRequestObject = new Vector(100, 100);
    }
	return storeRequestObject;
}
/**
 * Initializes the journal layer and the flush thread. Also initializes the internal journal
 * Vector where request waiting to be copied to disk are queued.
 */

protected static synchronized void initializeJournal() {
	       	
    // The method is synchronized, so only one journal thread is started. The inner null check can
    // never be true, because the getter always creates the queue.
    if (journalObject == null) {  
    	if (getStoreRequestObject() == null) {
			storeRequestObject = new Vector(100, 100);
        }
        	journalObject = new DiarioGenerico();   
        	journalThread = new Thread(journalObject);
        	// Daemon, so a pending queue does not keep the JVM alive; lines still queued at exit
        	// are lost.
        	journalThread.setDaemon(true);
        	journalThread.setPriority(3);
        	journalThread.setName("Pool Writing Service Journal");
        	terminatingProcess = false;
			journalThread.start();
			initialize=true;	
		
	}
}
/**
* When the value is true, indicates that the journal has already started. Otherwise, the Journal is close.
* @return boolean Initialize
*/
protected final static boolean isInitialize() {
	return initialize;
}
/**
 * Indica si está habilitado el nivel de traza de Base de Datos.
 * @return boolean nivelBaseDatos 
 */
public static boolean isNivelBaseDatos() {
	return nivelBaseDatos;
}
/**
 * Indica si está habilitado el nivel de traza de Errores.
 * @return boolean nivelError
 */
public static boolean isNivelError() {
	return nivelError;
}

/**
 * Indica si está habilitado el nivel de traza de Listener.
 * @return boolean nivelListener
 */

public static boolean isNivelListener() {
	return nivelListener;
}

/**
 * Indica si está habilitado el nivel de traza de Multicanal.
 * @return boolean nivelMulticanal
 */

public static boolean isNivelMulticanal() {
	return nivelMulticanal;
}

/**
 * Indica si está habilitado el nivel de traza de la nueva gestión de excepciones.
 * @return boolean nivelNGException 
 */
public static boolean isNivelNGException() {
	return nivelNGException;
}

/**
 * Indica si está habilitado el nivel de traza de Operación.
 * @return boolean nivelOperacion 
 */


public static boolean isNivelOperacion() {
	return nivelOperacion;
}
/**
 * Indica si está habilitado el nivel de traza de Policy Director.
 * @return boolean nivelPolicyDirector 
 */

public static boolean isNivelPolicyDirector() {
	return nivelPolicyDirector;
}
/**
 * Indica si está habilitado el nivel de traza de Sesión.
 * @return boolean nivelSesion 
 */
public static boolean isNivelSesion() {
	return nivelSesion;
}
/**
 * Indica si está habilitado el nivel de traza de Transacción.
 * @return boolean nivelTransaccion 
 */
public static boolean isNivelTransaccion() {
	return nivelTransaccion;
}




/**
 * @return
 */
protected final boolean isTerminating() {
	return terminatingProcess;
}
/**
 * Opens the journal files.
 */

public static void open() {

	try {
		openJournal();
	} catch (IOException e){ 
	System.out.println("El diario no puede grabarse en disco. IOException: " + e.toString());
	}
}

/**
 * Opens the journal files.
 * @exception IOException
 */

protected static void openJournal () throws IOException {

	// maxSize 0 turns off size rotation. All files share getPathFichero(), which must be set
	// first.
	setFicheroB(new FicheroDiario(getPathFichero(), 0, "B"));			
	setFicheroE(new FicheroDiario(getPathFichero(), 0, "E"));			
	setFicheroS(new FicheroDiario(getPathFichero(), 0, "S"));
	setFicheroT(new FicheroDiario(getPathFichero(), 0, "T"));
	setFicheroO(new FicheroDiario(getPathFichero(), 0, "O"));	
	setFicheroM(new FicheroDiario(getPathFichero(), 0, "M"));	
	setFicheroP(new FicheroDiario(getPathFichero(), 0, "P"));
	setFicheroL(new FicheroDiario(getPathFichero(), 0, "L"));	// LISTENER	
	setFicheroX(new FicheroDiario(getPathFichero(), 0, "X")); // Gestion nueva version
	ficheroR = new FicheroDiario(getPathFichero(), 0, "R"); // Rendimiento de sucesos
	ficheroG = new FicheroDiario(getPathFichero(), 0, "G"); // GUC

}


/**
 * Coge el primer value del vector, y lo escribre en el Diario dependiendo del tipo de capa del mismo. Siempre
 * termina el proceso un salto de linea a methodo de una convención establecida para poder leer el fichero línea por línea.
 */
public void run() {
		
	
	String line = new String();
	String capa;
	boolean lastRound=true;

	// lastRound allows one more full drain after termination is requested, so lines queued before
	// close() still get written.
	while (!isTerminating()|| lastRound) {		
        while (getStoreRequestObject().size() > 0) {
			try {
				// The cast fails for anything that addLineToVector did not queue; the outer catch
				// logs it and skips that entry.
				String[] obj = (String[]) getStoreRequestObject().remove(0);	
                capa = obj[0];
				line= obj[1];
				

					// equals compares the text, so a layer code built at run time also matches.
					// An unknown layer code matches no branch and the line is silently dropped.
					if ("S".equals(capa)) { //SESION
						try {
							getFicheroS().write(line+"\n");
						} catch(IOException exc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: SESIÓN. Fichero: "+getFicheroS().applicationFileName); 
						}
					} else if ("O".equals(capa)) { //OPERACION
						try {
							getFicheroO().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: PRESENTACIÓN. Fichero: "+getFicheroO().applicationFileName); 
						}						
					} else if ("M".equals(capa)) { //MULTICANAL
						try {
							getFicheroM().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: LÓGICA. Fichero: "+getFicheroM().applicationFileName); 
						}							
					} else if ("T".equals(capa)) { //TRANSACCION
						try {
							getFicheroT().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: TRANSACCIÓN. Fichero: "+getFicheroT().applicationFileName); 
						}						
					} else if ("B".equals(capa)) { //BASE DE DATOS
						try {
							getFicheroB().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: ACCESO A BASE DE DATOS. Fichero: "+getFicheroB().applicationFileName); 
						}						
					} else if ("E".equals(capa)) { //ERROR
						try {
							getFicheroE().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: ERRORES. Fichero: "+getFicheroE().applicationFileName); 
						}						
					} else if ("P".equals(capa)) {//POLICY DIRECTOR
						try {
							getFicheroP().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: POLICY DIRECTOR. Fichero: "+getFicheroP().applicationFileName); 
						}							
					} 
					
					
					else if ("L".equals(capa)) { //LISTENER
						try {
							getFicheroL().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: LISTENER. Fichero: "+getFicheroL().applicationFileName); 
						}
					}

					// GESTION EXCEPCIONES - NUEVA VERSION
					else if ("X".equals(capa)) { //ERROR GESTION EXCEPCIONES
						try {
							getFicheroX().write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: NUEVA GESTIÓN DE EXCEPCIONES. Fichero: "+getFicheroX().applicationFileName); 
						}						
					}
					else if ("R".equals(capa)) { //RENDIMIENTO DE SUCESOS
						try {
							ficheroR.write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: RENDIMIENTO DE SUCESOS. Fichero: "+ficheroR.applicationFileName); 
						}						
					}
					else if ("G".equals(capa)) { //GUC
						try {
							ficheroG.write(line+"\n");
						} catch(IOException ioExc) { 
							System.err.println("Error al procesar la escritura del Diario. Capa: GUC. Fichero: "+ficheroG.applicationFileName); 
						}						
					}
			
			} catch (Throwable t){
				System.err.println("Error al procesar la escritura del Diario. Capa: LISTENER. Error: "+t);
			}	
  		}
		if (isTerminating()) {
		    lastRound=false;
		}else{
			try {
			    // Polls every 200 ms; interrupt() from closeJournal only cuts this sleep short.
			    Thread.sleep(200);
			}catch (java.lang.InterruptedException e) {
			}
		}	
	}	
}
/**
 * Setter del FicheroDiario de Base de Datos.
 * @param newFicheroB
 */
public static void setFicheroB(FicheroDiario newFicheroB){
	ficheroB=newFicheroB;
}
/**
 * Fija el indicador de Diario inicializado
 * @param newInitialize
 */
public static void setFicheroB(boolean newInitialize) {
	initialize = newInitialize;
}
/**
 * Setter del FicheroDiario de Errores.
 * @param newFicheroE
 */
public static void setFicheroE(FicheroDiario newFicheroE){
	ficheroE=newFicheroE;
}

/**
 * Setter del FicheroDiario de Listener.
 * @param newFicheroL
 */
public static void setFicheroL(FicheroDiario newFicheroL){
	ficheroL=newFicheroL;
}





/**
 * Setter del FicheroDiario de Multicanal.
 * @param newFicheroM
 */
public static void setFicheroM(FicheroDiario newFicheroM){
	ficheroM=newFicheroM;
}

/**
 * Setter del FicheroDiario de Operación.
 * @param newFicheroO
 */
public static void setFicheroO(FicheroDiario newFicheroO){
	ficheroO=newFicheroO;
}

/**
 * Setter del FicheroDiario de Policy Director.
 * @param newFicheroP
 */
public static void setFicheroP(FicheroDiario newFicheroP){
	ficheroP=newFicheroP;
}

/**
 * Setter del FicheroDiario de Sesión.
 * @param newFicheroS
 */
public static void setFicheroS(FicheroDiario newFicheroS){
	ficheroS=newFicheroS;
}

/**
 * Setter del FicheroDiario de Transacción.
 * @param newFicheroT
 */
public static void setFicheroT(FicheroDiario newFicheroT){
	ficheroT=newFicheroT;
}

public static void setFicheroX(FicheroDiario newFicheroX) {
	ficheroX = newFicheroX;
}


/**
 * @param newInitialize
 */
public static void setInitialize(boolean newInitialize) {
	initialize = newInitialize;
}
/**
 * @param newJournalObject
 */
public static void setJournalObject(DiarioGenerico newJournalObject) {
	journalObject = newJournalObject;
}
/**
 * @param newJournalThread
 */
public static void setJournalThread(Thread newJournalThread) {
	journalThread = newJournalThread;
}
/**
 * @param newNivelBaseDatos
 */
public static void setNivelBaseDatos(boolean newNivelBaseDatos) {
	nivelBaseDatos = newNivelBaseDatos;
}
/**
 * @param newNivelError
 */
public static void setNivelError(boolean newNivelError) {
	nivelError = newNivelError;
}

/**
 * @param newNivelListener
 */
public static void setNivelListener(boolean newNivelListener) {
	nivelListener = newNivelListener ;
}

/**
 * @param newNivelMulticanal
 */
public static void setNivelMulticanal(boolean newNivelMulticanal) {
	nivelMulticanal = newNivelMulticanal;
}

/**
 * @param newNivelNGException
 */
public static void setNivelNGException(boolean newNivelNGException) {
	nivelNGException = newNivelNGException;
}

public static void setNivelRendimientoSucesos(boolean newNivelRendimientoSucesos) {
	nivelRendimientoSucesos = newNivelRendimientoSucesos;
}

public static void setNivelGuc(boolean newNivelGuc) {
	nivelGuc = newNivelGuc;
}

/**
 * @param newNivelOperacion
 */
public static void setNivelOperacion(boolean newNivelOperacion) {
	nivelOperacion = newNivelOperacion;
}
/**
 * @param newNivelPolicyDirector
 */
public static void setNivelPolicyDirector(boolean newNivelPolicyDirector) {
	nivelPolicyDirector = newNivelPolicyDirector;
}
/**
 * @param newNivelSesion
 */
public static void setNivelSesion(boolean newNivelSesion) {
	nivelSesion = newNivelSesion;
}
/**
 * @param newNivelTransaccion
 */
public static void setNivelTransaccion(boolean newNivelTransaccion) {
	nivelTransaccion = newNivelTransaccion;
}
/**
 * @param newPathFichero
 */
public static void setPathFichero(String newPathFichero) {
	pathFichero = newPathFichero;
}
/**
 * @param newSeparador
 */
private static void setSeparador(char newSeparador) {
	separador = newSeparador;
}
/**
 * @param boolean newTerminatingProcess
 */
public static void setTerminatingProcess(boolean newTerminatingProcess) {
	terminatingProcess = newTerminatingProcess;
}

/**
 * La generación de los registros del Diario, se toman como parametro de entrada 2 objetos de tipo Hashtable y Vector, más un campo separador. El Hashtable poseerá en los values tanto
 * Strings como Hashtables y Vectores. El campo Vector indica el orden en cual los registros deberán de escribirse. El campo separador indicará el caracter que se utilizará para separar
 * los diferentes campos de cada registro del Diario. El primer campo indicado en el orden determina la capa (fichero lógico) en la que se escribe el registro.
 */
public static void write(Hashtable datos, Vector orden, char c) {
	boolean flag = true;
	StringBuffer linea =  new StringBuffer();
	String capa = new String();
	String nombreDato = new String();
	String valorDato = new String();
	Object valor = new Object();
	// The separator is one static field for every caller. Concurrent writes with different
	// separators can mix them in each other's lines.
	setSeparador(c);
	Enumeration enumeration= orden.elements();	
	while (enumeration.hasMoreElements()){
		nombreDato = (String)enumeration.nextElement();
	    valor = datos.get(nombreDato);
	    valorDato = extraer(valor);		         		
		if (flag){
			// A line always starts with the separator. The first field in orden is both the first
			// column and the layer; with ';' and a first field "S", the line starts ";S;".
			linea.append(getSeparador());
			capa = valorDato;
		    flag=false;
		} 
		linea.append(valorDato);
		if (linea.charAt(linea.length()-1)!=getSeparador()){
				linea.append(getSeparador());
		}	
	}
	// Controlo si el Diario ha sido inicializado. De no ser así, procedo a iniciarlo.
	if (!isInitialize()){
		initializeJournal();
	}	
    addLineToVector(capa, new String(linea));
} 
}
