package com.meltenix.ii.sf.comunicaciones;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 **	Clase generica para manejo de un POOL de Recursos.
 **/
public abstract class ObjectPool
{
	private long lastCheckOut = 0;
	/**
	 * Maps each borrowed object to its checkout time in ms; unlocked maps each free object to its
	 * check-in time.
	 */
	private Hashtable locked = null;
	private Hashtable unlocked = null;
	private CleanUpThread cleaner = null;
	/**
	 * Counts every live object, borrowed or free; it must drop by one for each object expired or
	 * removed.
	 */
	private int size = 0;
	private boolean terminating = false;

	// Parametros configurables
	
	protected int minSize = 0;
	protected int maxSize = 1;
	protected int maxIdleTime = 300000;  // 5 Minutos
	protected int maxUsingTime = 300000; // 5 Minutos

	// Variables de gestion de sincronizacion

	public long totalTiempoEspera = 0;
	/**
	 * The counters without the Global suffix are never reset in this class, so they match the
	 * Global ones.
	 */
	public long totalTiempoEsperaReal = 0;
	public long totalTiempoUso = 0;
	public long totalTiempoInactivo = 0;
	public int numLockedEspera = 0;
	public int numLockedEsperaReal = 0;
	public int numLockedUso = 0;
	public int numUnlockedInactivo = 0;
	public int numEliminadosTiempoUso = 0;
	public int numEliminadosTiempoInactivo = 0;
	public int numRecursosSinCrear = 0;
	public int numRellenoPool = 0;

	// Variables de gestion de sincronizacion
	// acumuladas desde el principio

	public long totalTiempoEsperaGlobal = 0;
	public long totalTiempoEsperaRealGlobal = 0;
	public long totalTiempoUsoGlobal = 0;
	public long totalTiempoInactivoGlobal = 0;
	public int numLockedEsperaGlobal = 0;
	public int numLockedEsperaRealGlobal = 0;
	public int numLockedUsoGlobal = 0;
	public int numUnlockedInactivoGlobal = 0;
	public int numEliminadosTiempoUsoGlobal = 0;
	public int numEliminadosTiempoInactivoGlobal = 0;
	public int numRecursosSinCrearGlobal = 0;
	public int numRellenoPoolGlobal = 0;

	/**
	**	Crea un nuevo Pool.
	**/
	protected ObjectPool ()
	{
	    this.maxIdleTime = 300000;
	    this.maxUsingTime = 180000;
	    this.locked = new Hashtable(this.maxSize);
    	this.unlocked = new Hashtable(this.maxSize);

		lastCheckOut = System.currentTimeMillis();
		// maxIdleTime is 300000 here, so the cleaner runs every 150000 ms.
		cleaner = new CleanUpThread(this, this.maxIdleTime / 2);
		cleaner.start();
	}

	/**
	**	Metodo constructor
	**/
	protected ObjectPool ( int minSize, int maxSize, int maxIdleTime, int maxUsageTime )
	{
		long tiempoEsperaLimpieza = 0;
		// Computed from the field defaults before the setters run, so the parameters passed in do
		// not affect it: min(300000, 300000)/2 = 150000 ms.
		tiempoEsperaLimpieza = (Math.min(this.getMaxIdleTime(),this.getMaxUsingTime())/2);
		if(tiempoEsperaLimpieza < 60000) {
			tiempoEsperaLimpieza = 60000; // 1 minuto en ms
		}
		this.setMinSize(minSize);
		this.setMaxSize(maxSize);
		// The arguments are in seconds: maxIdleTime 600 gives 600000 ms. Values above about
		// 2147483 s overflow the int.
		this.setMaxIdleTime(maxIdleTime*1000);
		this.setMaxUsingTime(maxUsageTime*1000);
	    this.locked = new Hashtable(this.getMaxSize());
    	this.unlocked = new Hashtable(this.getMaxSize());

		lastCheckOut = System.currentTimeMillis();
		cleaner = new CleanUpThread(this, tiempoEsperaLimpieza);
		cleaner.setName("Tarea limpiadora pool");
		cleaner.start();
	}

	/**
	**	Fachada para obtener un objeto nuevo.
	**/
	protected abstract Object create () throws Exception;

	/**
	**	Metodo para expirar un objeto y liberar los recursos del sistema.
	**/
	protected abstract void expire (Object o);

	/**
	**	Termina el pool antes de cargar el garbage colector.
	**/
	protected void finalize ()
	{
		try
		{
			// Finalization may never run, so the pool should be terminated explicitly.
			this.terminate();
			super.finalize();
		}
		catch(Throwable ignore){}
	}


	/**
	**	Retorna el maximo tiempo de inactividad permitido para un objeto en milisegundos.
	**/
	public int getMaxIdleTime () { return this.maxIdleTime; }


	/**
	**	Retorna el maximo numero de objetos que se pueden crear.
	**/
	public int getMaxSize () { return this.maxSize; }


	/**
	**	Retorna el tiempo permitido de uso de un objeto.
	**/
	public int getMaxUsingTime () { return this.maxUsingTime; }

	/**
	**	Retorna el minimo numero de objetos que se pueden crear.
	**/
	public int getMinSize () { return this.minSize; }


	/**
	**	Retorna el actual tamano del pool.
	**/
	public int getSize () { return this.size; }


	/**
	**	Retorna true si el pool se esta terminando.
	**/
	public boolean isTerminating () { return this.terminating; }

	/**
	**	Devuelve al pool un objeto bloqueado, dejandolo libre.
	**/
	protected synchronized void checkIn( Object o )
	{
		long now = System.currentTimeMillis();
		long tiempoUso = 0;
		
		// Objects that are not currently borrowed are ignored, so a double check-in does not add a
		// free entry twice.
		if ( (o != null) && (locked.get(o) != null) ) {
			tiempoUso = now - ( (Long) locked.get(o) ).longValue();

			if ( locked.remove(o) != null ) {
				totalTiempoUso += tiempoUso;
                totalTiempoUsoGlobal += tiempoUso;
				numLockedUso++;
				numLockedUsoGlobal++;
			    // Waiters are notified even when nothing was returned.
			    unlocked.put(o, new Long(System.currentTimeMillis()));
			}
		}
		notifyAll();
	}


	/**
	**	Obtiene un contenido del pool o lo crea.
	**/
	protected synchronized Object checkOut( ) throws Exception
	{
		long now = System.currentTimeMillis();
		long tiempoInactivo = 0;
		Object obj;
		
		this.lastCheckOut = now;

		// This check also covers the case where wait() wakes up after terminate().
		if (terminating) throw new NoMoreObjectsException("Pool is terminating");

		if ( unlocked.size() > 0 ) {
			Enumeration e = unlocked.keys();
			while ( e.hasMoreElements() ) {
				obj = e.nextElement();
				// Invalid free objects found during the scan are expired and counted out of size
				// before a new one is created.
				if ( this.validate(obj) ) {
		  			tiempoInactivo = now - ( (Long) unlocked.get(obj) ).longValue();
					unlocked.remove(obj);
                    totalTiempoInactivo += tiempoInactivo;
                    totalTiempoInactivoGlobal += tiempoInactivo;
					numUnlockedInactivo++;
					numUnlockedInactivoGlobal++;
					// The entry is removed from the Hashtable while its keys are being enumerated;
					// the method returns right away, so the enumeration is not used afterwards.
					locked.put(obj, new Long(now));
					return obj;
		  		} else {
		  			tiempoInactivo = ( (now - ( (Long) unlocked.get(obj) ).longValue() ));
					unlocked.remove(obj);
                    totalTiempoInactivo += tiempoInactivo;
                    totalTiempoInactivoGlobal += tiempoInactivo;
					numUnlockedInactivo++;
					numUnlockedInactivoGlobal++;
		  			this.expire(obj);
		  			obj = null;
		  			this.size--;
		  		}
			}
		}
		// create() runs while the pool lock is held, so every other pool call blocks until it
		// finishes.
		if (this.size < this.maxSize) {
			obj = this.create();
	  		locked.put(obj, new Long(now));
	  		this.size++;
	  		return obj;
		} else {
			throw (new NoMoreObjectsException());
		}
	}


	/**
	**	Obtiene un contenido del pool o lo crea.
	**/
	protected synchronized Object checkOut(long tpoEspera) throws Exception
	{
		Object obj = null;
		long inicioEspera = System.currentTimeMillis();
		long restoEspera = 0;
		long tiempoEspera = 0;
		long tiempoEsperaReal = 0;

		if (terminating) throw new NoMoreObjectsException("Pool is terminating");

		try {
			// The first attempt does not wait, so a free or creatable object is returned at once.
			obj = this.checkOut();
		} catch(NoMoreObjectsException nMOE) {

			// No hay ninguno disponible. Esperar hasta conseguirlo o hasta que se termine el tiempo de espera.
			restoEspera = tpoEspera - (System.currentTimeMillis()-inicioEspera);
			// Example: with tpoEspera 2000 and 500 ms already used, wait(1500) is called; the
			// remaining time is recomputed after each wake-up.
			while ( (obj == null) && ( restoEspera > 0 ) ) {
			    try {
					this.wait(restoEspera);
					obj = this.checkOut();
			    }
		    	catch(InterruptedException e) { /* ignore */ }
		    	catch(NoMoreObjectsException nFOE) { /* ignore */ }

				restoEspera = tpoEspera - (System.currentTimeMillis()-inicioEspera);
			}
			tiempoEsperaReal = (System.currentTimeMillis() - inicioEspera);
	        totalTiempoEsperaReal += tiempoEsperaReal;
	        totalTiempoEsperaRealGlobal += tiempoEsperaReal;
			numLockedEsperaReal++;
			numLockedEsperaRealGlobal++;

		}

		if (obj == null) {
			// Counts only failed waits. Waiting with tpoEspera <= 0 fails after one attempt.
			numRecursosSinCrear++;
			numRecursosSinCrearGlobal++;
			throw new NoMoreObjectsException();
		} else {
			tiempoEspera = (System.currentTimeMillis() - inicioEspera);
	        totalTiempoEspera += tiempoEspera;
	        totalTiempoEsperaGlobal += tiempoEspera;
			numLockedEspera++;
			numLockedEsperaGlobal++;
			return obj;
		}
	}


	/**
	**	Expira los objetos inactivos o en uso demasiado tiempo y rellena el pool hasta el minimo.
	**/
	protected synchronized void cleanUp ()
	{
		long now = System.currentTimeMillis();
		long tiempoInactivo = 0;
		long tiempoUso = 0;
		Object o = null; 
		Enumeration e = null;

		//Si hay liberados expirar el inactivo

		e = unlocked.keys();
		// Free objects idle longer than maxIdleTime are expired and waiters are woken.
		while ( e.hasMoreElements() ) {
			o = e.nextElement();

	  		if ( (now - ( (Long) unlocked.get(o)).longValue() ) > this.maxIdleTime ) {
	  			tiempoInactivo = ( (now - ( (Long) unlocked.get(o)).longValue() ));
	    		unlocked.remove(o);
                totalTiempoInactivo += tiempoInactivo;
                totalTiempoInactivoGlobal += tiempoInactivo;
				numUnlockedInactivo++;
				numUnlockedInactivoGlobal++;
	    		this.expire(o);
	    		o = null;
				numEliminadosTiempoInactivo++;
				numEliminadosTiempoInactivoGlobal++;
	    		this.size--;
		 	 	notifyAll();
	    	}
		}

		//Si estan bloqueados expirar por tiempo de uso.

		e = locked.keys();
		while ( e.hasMoreElements()) {
			o = e.nextElement();
	  		// Borrowed objects held longer than maxUsingTime are expired while still borrowed;
	  		// their later checkIn is ignored because they are no longer in locked.
	  		if ( ( now - ( (Long) locked.get(o)).longValue() ) > this.maxUsingTime ) {
	  			tiempoUso = ( (now - ( (Long) locked.get(o)).longValue() ));
	    		locked.remove(o);
                totalTiempoUso += tiempoUso;
                totalTiempoUsoGlobal += tiempoUso;
				numLockedUso++;
				numLockedUsoGlobal++;
	    		this.expire(o);
	    		o = null;
				numEliminadosTiempoUso++;
				numEliminadosTiempoUsoGlobal++;
	    		this.size--;
		 	 	notifyAll();
	    	}
		}

		if (!terminating) {
			try {
				// Refills up to minSize. The first create() failure ends the refill for this pass.
				while ( this.size < this.minSize ) {
					o = this.create();
					unlocked.put(o, new Long(now));
					this.size++;
					numRellenoPool++;
					numRellenoPoolGlobal++;
				}
			} catch(Exception eCreate) {
			}
			if (!unlocked.isEmpty())
				notifyAll();
		}
	}


	/**
	** Elimina un contenido del pool
	**/
	public synchronized void remove( Object resource )
	{
		long now = System.currentTimeMillis();
		long tiempoInactivo = 0;
		long tiempoUso = 0;
		
		// Removes the object from tracking without calling expire(), so the caller must release
		// its resources.
		if (unlocked.get(resource) != null) {
			tiempoInactivo = ( (now - ( (Long) unlocked.get(resource)).longValue() ));
    		unlocked.remove(resource);
            totalTiempoInactivo += tiempoInactivo;
            totalTiempoInactivoGlobal += tiempoInactivo;
			numUnlockedInactivo++;
			numUnlockedInactivoGlobal++;
    		this.size--;
		} else if (locked.get(resource) != null) {
  			tiempoUso = ( (now - ( (Long) locked.get(resource)).longValue() ));
    		if ( locked.remove(resource) != null ) {
                totalTiempoUso += tiempoUso;
                totalTiempoUsoGlobal += tiempoUso;
				numLockedUso++;
				numLockedUsoGlobal++;
	    		this.size--;
			}
		}
	}
	

	/**
	**	Establece el tiempo maximo de inactividad que un objeto puede tener
	**/
	protected void setMaxIdleTime ( int newMaxIdleTime ) { this.maxIdleTime = newMaxIdleTime; }


	/**
	**	Establece el tamano maximo del pool.
	**/
	protected void setMaxSize ( int newMaxSize ) { this.maxSize = newMaxSize; }


	/**
	**	Establece el tiempo maximo de uso que un objeto puede tener
	**/
	protected void setMaxUsingTime ( int newMaxUsingTime ) { this.maxUsingTime = newMaxUsingTime; }


	/**
	**	Establece el tamano minimo del pool.
	**/
	protected void setMinSize ( int newMinSize ) { this.minSize = newMinSize; }


	/**
	**	Termina el pool destruyendo todos los datos.
	**/
	protected synchronized void terminate ()
	{
		Object o = null;
		long now = System.currentTimeMillis();
		long tiempoInactivo = 0;
		long tiempoUso = 0;
		// Set first so that new checkOut calls fail while objects are being expired.
		terminating = true;
		
		// The cleaner's run method is not shown, so whether the interrupt ends it cannot be
		// confirmed here.
		try { cleaner.interrupt(); cleaner.join(3000); } catch (InterruptedException ie) { /* ignore */ }

        if ( cleaner.isAlive() ) {
            // Thread.destroy() is deprecated and in many JVMs throws NoSuchMethodError, which this
            // method does not catch.
            cleaner.destroy();
        }
		cleaner=null;

		Enumeration e = null;

		//Si hay liberados expirar el inactivo

		e = unlocked.keys();
		while ( e.hasMoreElements()) {
			o = e.nextElement();
  			tiempoInactivo = ( (now - ( (Long) unlocked.get(o)).longValue() ));
    		unlocked.remove(o);
            totalTiempoInactivo += tiempoInactivo;
            totalTiempoInactivoGlobal += tiempoInactivo;
			numUnlockedInactivo++;
			numUnlockedInactivoGlobal++;
    		this.expire(o);
    		o = null;
    		this.size--;
		}

		//Si estan bloqueados expirarlos tambien.

		e = locked.keys();
		while ( e.hasMoreElements()) {
			o = e.nextElement();
  			tiempoUso = ( (now - ( (Long) locked.get(o)).longValue() ));
    		locked.remove(o);
            totalTiempoUso += tiempoUso;
            totalTiempoUsoGlobal += tiempoUso;
			numLockedUso++;
			numLockedUsoGlobal++;
    		this.expire(o);
    		o = null;
    		this.size--;
		}
	}


	/**
	**	Convierte el contenido del pool en un string.
	**/
	public String toString ()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<ObjectPool: recursos libres =  ").append(unlocked.size());
		sb.append(", recursos ocupados = ").append(locked.size());
		sb.append(", minSize = ").append(this.getMinSize());
		sb.append(", maxSize = ").append(this.getMaxSize());
		sb.append(", maxIdleTime = ").append(this.getMaxIdleTime());
		sb.append(", maxUsageTime = ").append(this.getMaxUsingTime());
		sb.append(">");
		
		return sb.toString();
	}


	/**
	**	Fachada interna para realizar la validez de un obj.
	**/
	protected abstract boolean validate (Object o);
}
