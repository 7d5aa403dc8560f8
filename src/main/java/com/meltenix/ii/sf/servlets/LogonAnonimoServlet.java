package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.JspFormat;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Clase que extiende de <code> LogonServlet </code> redefinido algunos de sus
 * métodos para que la entrada de usuario en el sistema sea anónima.
 * Si la petición trae la cabecera iv-dni (DNIe), su valor se guarda en el
 * contexto de sesión.
 *
 * <p>La información necesaria propia del bancointernet se actualiza en el contexto de sesión.</p>
 *
 * <p>No existe validación del usuario en el sistema.</p>
 *
 * <p>Una vez establecida la conexión, esta clase almacena una instancia de 
 * contexto de sesión con la información del usuario en el contexto HTTP
 * (http session).</p>
 *
 *<p> Se define un parametro de inicialización denominado mantieneSesion
 *    este parámetro indica si en caso de que exista sesion, esta se debe mantener</p> 
 *
 * @see com.ibm.dse.base.Context
 * @see com.meltenix.ii.sf.base.JspFormat
 * @see com.meltenix.ii.sf.base.ObjetoSerializable
 */

public class LogonAnonimoServlet extends LogonServlet {

    private static final String nombreClase = "com.meltenix.ii.sf.servlets.LogonAnonimoServlet";
  
    /**
     * Definicion del método que realiza las llamadas a los métodos necesarios para establecer conexión.
     * Los errores se trazan y se asignan al atributo "error" de la petición.
     *
     * @param req Petición recibida por el servlet (HttpServletRequest).
     *
     * @param resp Respuesta al cliente desde el servlet (HttpServletResponse).
     *
     * @exception Exception El sistema puede lanzar excepciones debido a categorias genericas del java como NullPointerException por ejemplo.
     *
     * @exception ServletException El sistema puede lanzar excepciones del servlet al inicializar la aplicación.
     *
     * @exception IOException El sistema puede lanzar excepciones de tipo I/O al inicializar el contexto.
     *
     * @return Un valor de tipo <code> Context </code>.
     * @see com.ibm.dse.base.Context
     */

    public Context inicializarConexion(HttpServletRequest req, HttpServletResponse resp)
                throws Exception, ServletException, IOException {

        Context contexto  = null;
        HttpSession sesion = null;
        String usuario    = null;
        String password   = null;
        String mantieneSesion = null;
        
        try {
            // Preparando la sesion
            // miramos si existe el parametro mantieneSesion y obtenemos si queremos mantener o no la sesion
            mantieneSesion = getInitParameter("mantieneSesion");               
            if (mantieneSesion == null)
                mantieneSesion = "no";
            
            // miramos si existe sesion 
            // y si hay que mantenerla o no
            if (mantieneSesion.toUpperCase().compareTo("SI") != 0 )
            {
                sesion = req.getSession(false);
                if (sesion != null) {
                    sesion.invalidate();    
                } 
            }  
                    
            // obtenemos la sesion o una nueva
            sesion = req.getSession(true);

            // Preparando el contexto
            try {
                contexto = (Context) Context.readObject("SesionContext");
            } catch (IOException ioExc) {
                Trace.trace(nombreClase,8,"","Error al instanciar el contexto de sesión. Error: "+ioExc.toString());
                throw ioExc;
            }
            try {
                contexto.setValueAt("id_sesion", sesion.getId());
            } catch (DSEException dseExc) {
                Trace.trace(nombreClase,8,"",dseExc.toString());
                throw dseExc;
            }
            try
            {
            	// obtenemos si tiene la clase con autenticación por DNIe, si proviene de alli
            	contexto.setValueAt("s_ivDNIe",req.getHeader("iv-dni")); 
            }
            catch (Throwable t)
            {
            	// se ignora cualquier error: el dato del DNIe es optativo
            }
            // obtenemos el id_sesion configurado en NABAD
            actualizarIdentificadorNABAD(req,contexto);
            
            try {
                contexto.unchain();
            } catch (DSEException dseExc) {
                Trace.trace(nombreClase,8,"",dseExc.toString());
                throw dseExc;
            }

            // Asignar el objeto a la sesión
            try {

                sesion.setAttribute("contexto", new ObjetoSerializable(contexto));
            } catch (Exception exc) {
                Trace.trace(nombreClase,8,"","Error asignando atributo 'contexto' en la sesión. Error: "+exc.toString());
                throw exc;
            }
        } catch (Exception e) {
            Trace.trace(nombreClase,8,this.getClass().getName() + ": "
                    + e.getMessage());
            req.setAttribute("error",e);
            
        }
        return contexto;
    } 
    
    /**
     * Metodo que verifica si necesitamos validar la razon del uso de un proceso.
     * este metodo será utilizado por as clases que hereden de este comportamiento
     * @param proceso proceso a ejecutar 
     * @return boolean boolean indicando si se ha de validar la razón del uso
     */
    public boolean necesitaValidacion(Proceso proceso) {

        return true;

    }
    /**
     * <p>Define el método exigido por la superclase, también
     * inicializa todos los recursos necesarios en este caso llama al 
     * método <code>inicializarValores()</code>, Cualquier tipo de excepción que
     * pudiera lanzarse es capturada en este método generando la traza necesaria y asignando
     * la excepción al atributo "error".</p>
     *
     * <p>Procesa la petición HTTP recibida desde el cliente, primero invoca
     * el método <code>inicializarConexion(req, resp)</code> y obtiene
     * el identificador del proceso; si es necesario valida el usuario para el proceso
     * y, si es correcto, invoca la operación a través de "/OperacionCBTFServlet".
     * </p>
     * @exception IOException En caso de algún problema relacionado con la
     * E/S.
     */


    public void service(HttpServletRequest req, HttpServletResponse resp)
                throws IOException, ServletException {

        Context contexto         = null;
        JspFormat fmt            = null;
        Hashtable tabla          = null;
        String action            = null;
        String proceso           = null;
        Proceso pr             = null;
        String operacion         =null;

        /*****************************************************************
         * Inicialización provocada para inicializar los parámetros <p>
         * individualmente de cada llamada</p>
         * esta operación puede ser sobreescrita en alguna subclase
         ******************************************************************/
        inicializarValores();
        
        try {

            //Inicializamos el contexto de conexión
            contexto = inicializarConexion(req, resp);
            proceso = getQueryStringParameter(req,"proceso");
            operacion = getQueryStringParameter(req,"operacion");

            //obtenemos el proceso y validamos si el uso necesita una razón
            pr = (Proceso) DSEOperation.readObject(proceso);
            
            // si necesitamos razón de uso
            if (necesitaValidacion(pr)) 
            { 
                // se pide la validación
                if ( validarUsuario(pr) == false )
                {
                   throw new BbvaException(contexto); 
                }else
                    getServletContext().getRequestDispatcher("/OperacionCBTFServlet").forward(req,resp);
            }else{
                // en el caso de no necesitar validación directamente llamamos al recurso
                getServletContext().getRequestDispatcher("/OperacionCBTFServlet").forward(req,resp);
            }    
                        
        } 
        catch (Exception e) 
        {
            Trace.trace(nombreClase,8,this.getClass().getName() + ": "
                + e.getMessage());
            req.setAttribute("error",e);
            getServletContext().getRequestDispatcher("/error_logon.jsp").forward(req,resp);
        }
    }
    
    
    /**
     * <p>
     * Se utilizá para comprobar si el usuario está correctamente identificado
     * </p>
     * <p>
     * En nuestro caso no válidamos nada porque no es necesario
     * </p>
     * @param param proceso a ejecutar
     * @return siempre cierto
     */
    public boolean validarUsuario(Proceso param ) {
    
        return true;
    
    }
}
