package com.meltenix.ii.sf.aos;

/**
*
* Clase principal de invocación al servicio
*
*/
public class AOSClient {
	
	private static final AOSClient uniqueInstance= new AOSClient();
	/**
	 * Counts generatePDF calls in flight; generatePDF adds one before checking the limit and
	 * AOSClientWkThread.run takes it away again.
	 */
	private static int activeThreads = 0;	
	private static int maxAllow;

	// Constructor
	private AOSClient() {
	}
	
	// Aumenta el numero de conexiones activas
	private static synchronized void addThread() {
		activeThreads++;
	}

	// Devuelve TRUE si se puede volver a establecer una nueva conexion
	// FALSE si no se pueden establecer mas conexiones		
	private boolean allowMoreThreads() {
		// Because addThread runs before this check, the current call is already counted, so with
		// maxAllow 20 the twentieth concurrent call is already refused.
		if (activeThreads >= maxAllow)
			return false;
		else
			return true;
	}
			
	// Carga el fichero de configuración
	public static void cargarConfiguracion(String propFileName) throws Exception {
		AOSClientConfiguration.cargarConfiguracion(propFileName);
		// maxAllow stays 0 until this runs, and with 0 every request is refused; a missing or
		// non-numeric MAXCLIENTS makes parseInt throw here.
		maxAllow = Integer.parseInt(AOSClientConfiguration.getProperty(AOSClientConfiguration.MAXCLIENTS));
	}

	/**
	*
	* Lanza la peticion de creacion del PDF
	*
	* @param datContent   	b[] Contiene la informacion para la creacion del PDF
	*
	* @return array de bytes con el PDF en caso de que el proceso se haya efectuado con exito
	*/
	public byte[] generatePDF(byte[] datContent) throws Exception {
		
		// The count goes up before the limit check and is only brought down by run or by the
		// refusal branch below, so every path must end in exactly one resetThread.
		this.addThread();
		byte[] readed;
		if(this.allowMoreThreads()) {
			AOSClientWkThread myClientThread = new AOSClientWkThread();
			readed = myClientThread.run(datContent);
		}
		else {
			// Waits WAITINTTHR milliseconds once and then checks the limit a single time; the
			// property value must be a valid integer or parseInt throws, after the slot is
			// given back.
			try {
				Thread.currentThread().sleep(Integer.parseInt(AOSClientConfiguration.getProperty(AOSClientConfiguration.WAITINTTHR)));
			} catch (Exception e) {
				this.resetThread();
				throw e;
			}
			if(this.allowMoreThreads()) {
				AOSClientWkThread myClientThread = new AOSClientWkThread();
				readed = myClientThread.run(datContent);
			}
			else {
				// Gives back the slot taken by addThread, because no worker ran to release it.
				this.resetThread();
				throw new Exception(AOSConstants.ERROR_EN_MAXCON);
			}
		}
		return readed;
	}

	public static final AOSClient getUniqueInstance() {
		return uniqueInstance;
	}

	// Disminuye el numero de conexiones activas
	public static synchronized void resetThread() {
		activeThreads--;
	}
}
