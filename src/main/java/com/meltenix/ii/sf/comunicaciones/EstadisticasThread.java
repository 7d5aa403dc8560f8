/*
 * Background thread that waits sleepTime milliseconds, then calls writeEstadisticas on the given
 * service and sleeps sleepTime again, repeating until interrupted.
 */
package com.meltenix.ii.sf.comunicaciones;

public class EstadisticasThread extends Thread {

   private ServicioEstadisticas servicio = null;
   private long sleepTime;

   EstadisticasThread(ServicioEstadisticas servicio,long sleepTime){
      this.servicio = servicio;
      this.sleepTime = sleepTime;
   }

   public void run(){
      // An interrupt ends the loop at the next sleep, and run returns quietly.
      try{
         Thread.sleep(sleepTime);
         while (true) {
            this.servicio.writeEstadisticas();
            Thread.sleep(sleepTime);
         }
      } catch(InterruptedException e) {}

   }

}
