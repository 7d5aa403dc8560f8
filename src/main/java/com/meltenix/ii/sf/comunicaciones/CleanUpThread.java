package com.meltenix.ii.sf.comunicaciones;

/**
 * This thread calls pool.cleanUp() once every sleepTime milliseconds, with the first call made
 * after one full interval, until it is interrupted or destroyed.
 */
public class CleanUpThread extends Thread {

   private ObjectPool pool = null;
   private long sleepTime;
   /**
    * volatile so the loop sees the flag set by destroy() from another thread.
    */
   private volatile boolean terminado = false;

   CleanUpThread(ObjectPool pool,long sleepTime){
      this.pool = pool;
      this.sleepTime = sleepTime;
   }

   public void run(){
      try{
         // A negative sleepTime makes sleep throw IllegalArgumentException, which is not caught
         // and ends the thread.
         Thread.sleep(sleepTime);
         while (!terminado) {
            this.pool.cleanUp();
            Thread.sleep(sleepTime);
         }
      } catch(InterruptedException e) {}

   }

   /**
    * Thread.destroy() no longer exists: this ends the loop after the current cleanUp().
    */
   public void destroy(){
      terminado = true;
      // interrupt wakes a sleep in progress, so the thread ends at once instead of after up to
      // sleepTime ms.
      interrupt();
   }

}
