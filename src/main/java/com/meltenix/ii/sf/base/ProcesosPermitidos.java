package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/** Clase que permite establecer el control de part de una aplicación que afecte a los procesos
 */
public class ProcesosPermitidos {



  //***************************************************************************
  // constantes relativas al fichero de configuración
  //***************************************************************************
  /** Constante para acceder al valor del tipo de control de acceso en el fichero de configuración */
  public static final String     CONFIG_ESTADO             = "ControlProcesosPermitidos.estado";
  /** Token utilizado para almacenar en un String un proceso junto con su operación y acción */
  private static final String      TOKEN                   = "#";
  /** Constante para acceder al nombre de la clase/implementación en el fichero de configuración */
  public static final String     CONFIG_IMPLEMENTACION     = "ControlProcesosPermitidos.implementacion";
  
  /** Nombre del método de la implementación que recupera los procesos permitidos */
  public static final String     METODO                    = "getProcesosPermitidos";
  
  /** Parámetros utilizados para llamar al método que recupera los datos de control de acceso */
  public static final Class[]    PARAMETROS_CONTROL_DINAMICO = new Class[] {com.ibm.dse.base.Context.class};
  
  /** Indica que no se va a realizar control de acceso */
  public static final String     TIPO_CONTROL_INACTIVO     = "inactivo";
  /** Indica que se va a realizar un control de acceso establecido a nivel de aplicación */
  public static final String     TIPO_CONTROL_ESTATICO     = "estatico";
  /** Indica que se va a realizar un control de acceso establecido a nivel de usuario */
  public static final String     TIPO_CONTROL_DINAMICO     = "dinamico";
  
  
  
  
  //***************************************************************************
  // constantes relativas al contexto de aplicación/usuario
  //***************************************************************************
  /** Lista de todos los procesos permitidos en la aplicación existentes en el contexto */
  public static final String     LISTA_PROCESOS_CONTROL_ESTATICO   = "ProcesosPermitidosAplicacion";
  /** Lista de todos los procesos permitidos para un usuario existentes en el contexto Session  */
  public static final String     LISTA_PROCESOS_CONTROL_DINAMICO    = "ProcesosPermitidosUsuario";
  
  
  
  
  //***************************************************************************
  // constantes relativas al código de las excepciones
  //***************************************************************************
  /** Proceso no permitido */
  public static final String     EX_PROCESO_NO_PERMITIDO                = "0501";
  /** Se ha producido algún tipo de error en el control de los procesos. */
  public static final String     EX_ERROR_CONTROL_PROCESOS     = "0502";



  
  //***************************************************************************
  // MÉTODOS
  //***************************************************************************
  /** Comprime la lista de procesos en un Hashtable, donde la clave es el proceso.
   * @param Vector Lista de procesos compuestos por proceso + operación + acción.
   * @return Hashtable lista de procesos donde la clave es el proceso.
   */
  public static final Hashtable comprimirProcesos (Vector procesos)
  {
    Hashtable salida = new Hashtable();
    String claveProceso = null;
    
    // Every element becomes both key and value via toString(), so duplicates collapse into one
    // entry; an empty vector gives an empty table, and a null vector throws NullPointerException.
    for (int i=0; i < procesos.size(); i++){
      claveProceso = procesos.elementAt(i).toString();
      salida.put(claveProceso,claveProceso);
    }
    return salida;
  }
  
  
  
  
  /** Constructor. */
  public  ProcesosPermitidos() {
  }
  
  
  
  /** Método que recupera todos los procesos permitidos en una aplicación.
   * @param context
   * @return Vector
   * @throws BbvaException
   */
  public static Vector getProcesosPermitidos (com.ibm.dse.base.Context context) throws BbvaException
  {
    // Always returns null; if the configured implementation points here, comprimirProcesos
    // receives null and fails.
    return null;
  }
  


  
  /** Método que realiza el control de procesos a nivel de Aplicación.
   * @param Context el contexto de aplicación.
   * @throws BbvaException
   */
  public static void inicializarAplicacion(Context contextoRaiz)
  throws BbvaException
  {
    String implementacion = null;
    String estado = null;
    String dato = null;
    Object valor = null;
    Hashtable permitidos = null;
    Class clase = null;
    Method metodo = null;
    
    
    try {
      //Capturo el tipo de control de procesos
      dato = CONFIG_ESTADO;
      estado = (String) Settings.getSettings().getValueAt(dato);
      
      // Only the "estatico" mode loads anything here; "inactivo", "dinamico" or any other value
      // leaves the root context untouched without error. A null setting throws
      // NullPointerException before the comparison.
      if( estado.equalsIgnoreCase(TIPO_CONTROL_ESTATICO)){
        //recupero el nombre de la clase o implementación y relleno los datos estáticos que indica la implementación.
        dato = CONFIG_IMPLEMENTACION;
        implementacion = (String) Settings.getSettings().getValueAt(dato);
        clase = Class.forName(implementacion);
        // Looks up a no-argument method declared on the class itself, not inherited; it must be
        // static because invoke is called with a null target.
        metodo = clase.getDeclaredMethod(METODO, null);
        // The method must return a Vector of "proceso", "proceso#operacion" or
        // "proceso#operacion#accion" strings; a different return type throws ClassCastException,
        // which is not caught here.
        permitidos = comprimirProcesos((Vector) metodo.invoke(null,null));
                
        //almaceno en el contexto los datos estáticos.
        dato = LISTA_PROCESOS_CONTROL_ESTATICO;
        // Stored under the key that isProcesoPermitido reads in "estatico" mode, so the two names
        // must stay in step.
        contextoRaiz.setValueAt(dato,permitidos);
      }
    } catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "No se ha encontrado el dato '" + dato + "' en el contexto. Error: " + dseONFE.toString());
      throw new BbvaARQException("ARQ1300165", "04","01",dseONFE);
  
    } catch (DSEInvalidArgumentException dseIAE) {
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "Error al guardar la lista de procesos permitidos en el contexto de sesión. " +
              "Error: " + dseIAE.toString());
      throw new BbvaARQException("ARQ1300165", "04","02",dseIAE);

    } catch (ClassNotFoundException cnfE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "Error al cargar la clase '" + implementacion + "'. Error: " + cnfE.toString());
      throw BbvaARQException.tipificarExcepcion("ARQ1300165",cnfE);

    } catch (NoSuchMethodException nsmE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "La clase '" + implementacion + "' no tiene un método: 'void " + metodo + "()'. " +
              "Error: " + nsmE.toString());
        throw BbvaARQException.tipificarExcepcion("ARQ1300165",nsmE);

    } catch (IllegalAccessException iaE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "Error al ejecutar el método 'void " + metodo+ "()' de la clase '" + implementacion + "'. " +
              "Error: " + iaE.toString());
        throw BbvaARQException.tipificarExcepcion("ARQ1300165",iaE);

    } catch (InvocationTargetException itE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarAplicacion():: " +
              "Error al ejecutar el método 'void " + metodo+ "()' de la clase '" + implementacion + "'. " +
              "Error: " + itE.toString());
        throw BbvaARQException.tipificarExcepcion("ARQ1300165",itE);
    }

  }
  

  
  
  /** Método que realiza el control de procesos a nivel de Usuario.
   * @param Context el contexto de sesión.
   * @throws BbvaException
   */
  public static void inicializarUsuario(Context contextoSesion)
  throws BbvaException
  {
    
    String estado = null;
    String dato = null;
    String implementacion = null;
    Object valor = null;
    Hashtable permitidos = null;
    Class clase = null;
    Method metodo = null;
    Object[] parametros = (Object[]) null;
    
    try {
      //Capturo el tipo de control de procesos
      dato = CONFIG_ESTADO;
      estado = (String) Settings.getSettings().getValueAt(dato);
      
      // Only the "dinamico" mode loads per-user data; every other mode leaves the session context
      // unchanged.
      if( estado.equalsIgnoreCase(TIPO_CONTROL_DINAMICO)){
        //recupero el nombre de la clase o implementación
        dato = CONFIG_IMPLEMENTACION;
        implementacion = (String) Settings.getSettings().getValueAt(dato);
        
        //recupero los datos dinámicos
        clase = Class.forName(implementacion);
        // Here the method must be declared with exactly one Context parameter; an overload without
        // parameters is not found.
        metodo = clase.getDeclaredMethod(METODO, PARAMETROS_CONTROL_DINAMICO);
        parametros = new Object[1];
        parametros[0] = contextoSesion;
        
        permitidos = comprimirProcesos((Vector) metodo.invoke(null,parametros));
        
        //almaceno en el contexto los datos dinámicos.
        dato = LISTA_PROCESOS_CONTROL_DINAMICO;
        // Stored under the key that isProcesoPermitido reads in "dinamico" mode.
        contextoSesion.setValueAt(dato,permitidos);
      }
    } catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "No se ha encontrado el dato '" + dato + "' en el contexto. Error: " + dseONFE.toString());
      throw new BbvaARQException("ARQ1300150", "04","01",dseONFE);
  
    } catch (DSEInvalidArgumentException dseIAE) {
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "Error al guardar la lista de procesos permitidos en el contexto de sesión. " +
              "Error: " + dseIAE.toString());
      throw new BbvaARQException("ARQ1300160", "04","02",dseIAE);

    } catch (ClassNotFoundException cnfE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "Error al cargar la clase '" + implementacion + "'. Error: " + cnfE.toString());
      throw BbvaARQException.tipificarExcepcion("ARQ1300155",cnfE);

    } catch (NoSuchMethodException nsmE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "La clase '" + implementacion + "' no tiene un método: '" +
              "void " + metodo + " (com.ibm.dse.base.Context)'. Error: " + nsmE.toString());
        throw BbvaARQException.tipificarExcepcion("ARQ1300155",nsmE);

    } catch (IllegalAccessException iaE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "Error al ejecutar el método: '" +
              "void " + metodo+ "(com.ibm.dse.base.Context)', de la clase '" + implementacion + "'. " +
              "Error: " + iaE.toString());
        throw BbvaARQException.tipificarExcepcion("ARQ1300155",iaE);

    } catch (InvocationTargetException itE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.inicializarUsuario():: " +
              "Error al ejecutar el método: '" +
              "void " + metodo+ " (com.ibm.dse.base.Context)', de la clase '" + implementacion + "'. " +
              "Error: " + itE.toString());
      // Unlike the other handlers, this rethrows the implementation's own exception; if that
      // exception is not a BbvaException, the cast throws ClassCastException.
      throw (BbvaException) itE.getTargetException();
    }
  }
  
  
  
  
  
  /** Método para verificar cuando el proceso (sin operación ni acción) indicado está permitido
   *  para acceder en la aplicación o usuario en cuestión.
   * @param String el proceso.
   * @param Context el contexto de la aplicación o de usuario.
   * @return boolean indica si está permitido acceder a dicho proceso o no.
   * @throws BbvaException
   */
  public static final boolean isProcesoPermitido(String proceso, Context contexto)
  throws BbvaException
  {
    
    String estado = null;
    String dato = null;
    Object valor = null;
    Hashtable permitidos = null;
    
    try{
      //Capturo el tipo de control de procesos
      dato = CONFIG_ESTADO;
      estado = (String) Settings.getSettings().getValueAt(dato);
  
      // se comprueba si no necesita control
      if (estado.equalsIgnoreCase(TIPO_CONTROL_INACTIVO)){
        return true;
      
      // se comprueba el control a nivel de aplicación
      } else if (estado.equalsIgnoreCase(TIPO_CONTROL_ESTATICO)){
        //recupero los datos estáticos del contexto
        dato = LISTA_PROCESOS_CONTROL_ESTATICO;
        valor = contexto.getValueAt(dato);
        // If the list was never loaded into this context, the process is denied (false from below)
        // rather than raising an error.
        if(valor!= null){
          permitidos = (Hashtable) valor;
          return isProcesoPermitido(proceso, permitidos);
        }
    
      // se comprueba el control a nivel de usuario.
      } else if (estado.equalsIgnoreCase(TIPO_CONTROL_DINAMICO)){
        //recupero los datos dinámicos del contexto
        dato = LISTA_PROCESOS_CONTROL_DINAMICO;
        valor = contexto.getValueAt(dato);
        
        if(valor!= null){
          permitidos = (Hashtable) valor;
          return isProcesoPermitido(proceso, permitidos);
        }
        
      // error por configuración del tipo de control
      }else {
        Trace.trace(getLoggerCategory(),64,"", 
                "com.meltenix.ii.sf.base.ProcesosPermitidos.isProcesoPermitido():: El " +
                "estado '" + estado + "' no es válido.");
        throw new BbvaARQException("ARQ1300145","00","00");
      }
      // Reached only when the list is missing from the context in "estatico" or "dinamico" mode.
      return false;
    
    }catch(DSEObjectNotFoundException dseONFE){
      Trace.trace(getLoggerCategory(),64,"", 
              "com.meltenix.ii.sf.base.ProcesosPermitidos.isProcesoPermitido():: " +
              "No se ha encontrado el dato '" + dato + "' en el contexto. Error: " + dseONFE.toString());
    throw new BbvaARQException("ARQ1300150", "04","01",dseONFE);
    }
  }
  
 
  
  
  /** Método para verificar cuando el proceso (con operación y acción) indicado
   * está permitido acceder en la aplicación o usuario en cuestión.
   * @param String el proceso.
   * @param Context el contexto de la aplicación o de usuario.
   * @return boolean indica si está permitido acceder a dicho proceso o no.
   * @throws BbvaException
   */
  public static final boolean isProcesoPermitido(String proceso, String operacion, String accion, Context contexto)
  throws BbvaException
  {
    String estado = null;
    String dato = null;
    Object valor = null;
    Hashtable permitidos = null;
  
    try{
    //Capturo el tipo de control de procesos
    dato = CONFIG_ESTADO;
    estado = (String) Settings.getSettings().getValueAt(dato);

    // se comprueba si no necesita control
    if (estado.equalsIgnoreCase(TIPO_CONTROL_INACTIVO)){
      return true;
    
    // se comprueba el control a nivel de aplicación
    } else if (estado.equalsIgnoreCase(TIPO_CONTROL_ESTATICO)){
      //recupero los datos estáticos del contexto
      dato = LISTA_PROCESOS_CONTROL_ESTATICO;
      valor = contexto.getValueAt(dato);
      
      // A missing list means access is denied, not that control is skipped.
      if(valor!= null){
        permitidos = (Hashtable) valor;
        return isProcesoPermitido(proceso, operacion, accion, permitidos);
      }
  
    // se comprueba el control a nivel de usuario.
    } else if (estado.equalsIgnoreCase(TIPO_CONTROL_DINAMICO)){
      //recupero los datos dinámicos del contexto
      dato = LISTA_PROCESOS_CONTROL_DINAMICO;
      valor = contexto.getValueAt(dato);
      if(valor!= null){
        permitidos = (Hashtable) valor;
        return isProcesoPermitido(proceso, operacion, accion, permitidos);
      }
      
    // error por configuración del tipo de control
    }else {
      Trace.trace(getLoggerCategory(),64,"", 
      "com.meltenix.ii.sf.base.ProcesosPermitidos.isProcesoPermitido():: El " +
      "estado '" + estado + "' no es válido.");
      throw new BbvaARQException("ARQ1300145", "00","00");
    }
    return false;
    
    }catch(DSEObjectNotFoundException dseONFE){
      Trace.trace(getLoggerCategory(),64,"", 
      "com.meltenix.ii.sf.base.ProcesosPermitidos.isProcesoPermitido():: " +
      "No se ha encontrado el dato '" + dato + "' en el contexto. Error: " + dseONFE.toString());
      throw new BbvaARQException("ARQ1300150", "04","01",dseONFE);
    }
  }
  
  
  
  
  /** Método para verificar cuando sólo el proceso (sin operación ni acción) indicado
   *  para acceder está permitido el proceso.
   * @param String el proceso.
   * @param Hashtable con la lista de los procesos permitidos.
   * @return boolean indica si está permitido acceder a dicho proceso o no.
   * @throws BbvaException
   */
  protected static final boolean isProcesoPermitido(String proceso, Hashtable permitidos)
  throws BbvaException
  {
    // Exact, case-sensitive key match; a null proceso throws NullPointerException because
    // Hashtable rejects null keys.
    return permitidos.containsKey(proceso);
  }
  
  
  
  
  /** Método para verificar cuando el proceso (con operación y acción) indicado
   *  está permitido acceder a dicho proceso o no.
   * @param String el proceso.
   * @param Hashtable con la lista de los procesos permitidos.
   * @return boolean indica si está permitido acceder a dicho proceso o no.
   * @throws BbvaException
   */
  protected static final boolean isProcesoPermitido(String proceso, String operacion, String accion, Hashtable permitidos)
  throws BbvaException
  {
  
    // Checks from broadest to narrowest grant: "P" allows every operation and action of P, "P#O"
    // allows every action of O, and "P#O#A" allows only that action. For example, with
    // "alta#consulta" stored, ("alta","consulta","ver") is allowed.
    String aux = "";
    
    // si encuentra sin operación ni acción entonces puede acceder en cualquiera de ellos.
    if (permitidos.containsKey(proceso)){
      return true;
    }
  
    // si encuentra con proceso y operación entonces puede acceder por la opción indicada
    aux = proceso + TOKEN + operacion;
    if (permitidos.containsKey(aux)){
      return true;
    }
  
    // si encuentra con proceso, operación, acción entonces puede acceder por ambas opciones
    aux = proceso + TOKEN + operacion + TOKEN + accion;
    if (permitidos.containsKey(aux)){
      return true;
    }
  
    // si lo no se ha encontrado entonces no tiene derechos y se devuelve false
    return false;
  }
  
  public static String getLoggerCategory() {
        // No separator sits between the package and the class name, so the category is
        // "com.meltenix.ii.sf.baseProcesosPermitidos".
        return "com.meltenix.ii.sf.base" + "ProcesosPermitidos";
    }
}
