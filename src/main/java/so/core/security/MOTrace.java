package so.core.security;

import javax.servlet.http.HttpServlet;

import so.core.JNDIManager;

/**
 * Toma el identificador de aplicación del contexto del servlet, de los
 * parámetros de inicio del contexto o de los del propio servlet.
 */

public class MOTrace extends HttpServlet {

   /**
   *   Identificador de la aplicación
   **/
  private static String apid=null;
  
  public MOTrace()
  {
  }

   /**
   * Accessor to apId. Intended to be used by other classes that are in the same context as this servlet
   */
   public static String get_apid()
   {
      return apid;
   }

  public void destroy() {
    // Shuts down the shared JNDI manager when the container unloads this servlet.
    JNDIManager.terminate();
  }

  public void init() {
    // Lookup order: context attribute, then context init parameter, then this servlet's init
    // parameter; the first non-null value wins.
    apid = (String)getServletContext().getAttribute("atr_id");
    if(apid==null)
       apid = getServletContext().getInitParameter("atr_id");
    
    String s = getInitParameter("atr_id");
    if(apid==null)
       apid = s;
	System.out.println("ID aplicacion =>" + get_apid() +"<=");

  }

}
