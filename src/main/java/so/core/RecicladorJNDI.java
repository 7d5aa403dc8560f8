/*
 * Background thread that sleeps for its interval and then has the JNDIManager revalidate and
 * rebuild its contexts, repeating forever.
 */
package so.core;

public class RecicladorJNDI extends Thread {
	// Intervalo entre reciclados
	private long intervalo=60000L;
	private JNDIManager theJNDIMan=null;
	/**
	 * Constructor
	 */
	public RecicladorJNDI(JNDIManager aJndiMan, long aSleepTime){
		this.theJNDIMan=aJndiMan;
		this.intervalo=aSleepTime;
	}
    public long getIntervalo() {
        return intervalo;
    }

	public void run(){
		while(true){
			// An interrupt only ends the sleep early; a check still runs.
			try { this.sleep(intervalo); } catch (InterruptedException ie){}
			this.theJNDIMan.revisaContextos();
	    }
	}
    /**
     * A new value takes effect at the next sleep.
     */
    public void setIntervalo(long newIntervalo) {
        intervalo = newIntervalo;
    }
	
}
