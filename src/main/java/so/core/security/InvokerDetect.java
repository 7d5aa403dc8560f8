package so.core.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/** La presencia de un frame de SOTransaction en la pila de llamadas indica
 * que el acceso se hace desde una transacción autorizada.
 */

public class InvokerDetect {

  private static final String ClassName = "so.core.transaction.SOTransaction";

  public static void checkPermission() throws SecurityException
  {
      // Captures the current call stack as text by printing a deliberately raised exception.
      String str = getStack();
      // Access is granted if a frame of the stack, at any depth, is a method of that very class.
      boolean autorizado = false;
      StackTraceElement[] frames = new Throwable().getStackTrace();
      for (int i = 0; i < frames.length; i++)
          autorizado = autorizado || frames[i].getClassName().equals(ClassName);
      if (!autorizado)
      {
        System.out.println("Módulo de operaciones: Código no autorizado está intentando acceder al contexto JNDI "
                             + str);
        throw new SecurityException("Código no autorizado intenta acceder a la clase protegida" + str);
      }
  }
  
  private static String getStack()
  {
      String ExecStack = null;
      try
      {   
          // Provocar una Excepción
          new Integer("Excepción provocada");
      }
      catch (NumberFormatException nfe)
      {
          // Se prepara un stream y un print wrapper para registrar
          // la traza del Stack
          ByteArrayOutputStream byteAos = new ByteArrayOutputStream();
          PrintWriter pw = new PrintWriter(byteAos);
          nfe.printStackTrace(pw);
          pw.close();
          ExecStack = new String (byteAos.toByteArray());

      }
      return ExecStack;
  }

}
