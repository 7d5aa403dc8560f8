package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.Idioma;
import com.meltenix.ii.sf.base.JspFormat;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.base.ProcesosPermitidos;
import com.meltenix.ii.sf.modelo.ConsultaBDPorDefecto;
import com.meltenix.ii.sf.operacion.Proceso;
import com.meltenix.ii.sf.seguridad.ServiciosSeguridadBbva;
import com.meltenix.tl.ne.modelo.Contrato;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * Clase que extiende de <code> LogonServlet </code> redefiniéndo algunos de sus
 * métodos para que la entrada de usuario en el sistema sera por la operación seleccionada
 * en la web.
 * </p>
 * <p>
 * La información necesaria propia del bancointernet se actualiza en el contexto de sesión.</p>
 * <h5> Configuración </h5>
 * <b>Atributos configurables a través de la clase Settings</b>
 * <ul>
 * <li><code> LogonHTMLClient.logonUrlTarget </code> destino usado cuando el parámetro action vale "index".
 * <li><code> LogonHTMLClient.validaBD </code> permite validar contra la BD de aplicación.
 * 
 * <li><code> LogonHTMLClient.tablaReferencia </code> nombre de la tabla de referencia para la búsqueda del usuario.
 * <li><code> LogonHTMLClient.s_cod_nomconta </code> nombre de la columna del nombre del contrato para el cliente.
 * <li><code> LogonHTMLClient.s_idioma </code> nombre del campo que corresponde al idioma del cliente
 * <li><code> LogonHTMLClient.s_cod_password </code> nombre de la columna donde se contiene el password del cliente
 * <li><code> LogonHTMLClient.s_tim_acceso </code> nombre de la columna donde se obtiene el tiempo de inactividad del usuario
 * <li><code> LogonHTMLClient.s_cod_logon </code> nombre del usuario para el acceso a la aplicación
 * 
 * <li><code> HTMLClient.multiIdioma </code> yes no indica si la aplicación tiene varios idiomas  ( yes es afirmativo )
 * <li><code> HTMLClient.idiomasActivos </code> indica los idiomas activos separados por el carácter |
 * <li><code> HTMLClient.separadorIdioma </code> indica el prefijo que se antepone al literal de idioma
 * <li><code> HTMLClient.defectoIdiomaActivo </code> indica el idioma por defecto que se toma en el caso de que lo que obtengamos por BD no sea válido.
 * </ul>
 * @see LogonServlet
 * @see com.meltenix.ii.sf.base.ObjetoSerializable
 * @see ProcesosPermitidos
 * 
 */

public class LogonOperacionServlet extends LogonServlet {

    /**
     * Identificador de clase para trazas de sistema.
     */
    private static final String nombreClase = "com.meltenix.ii.sf.servlets.LogonOperacionServlet";
  

    /**
     * Definición del método que prepara la cláusula de la sentencia SQL (SELECT campo,campo) para validar al cliente.
     * <p>
     * Se obtendrán los identificadores de los campos de los cuáles se ha de obtener información.
     * el identificador indica el nombre en la base de datos donde se guarda la información para el cliente.
     * </p>
     * @return Un valor de tipo String con la cláusula SQL.
     * @exception BbvaException si falta la definición de algún parámetro
     */
	public String construyeSelect() throws com.meltenix.ii.sf.base.BbvaException{
		// Column names come from Settings in a fixed order: nomconta, idioma, password,
		// tim_acceso. With the settings NOM, IDI, PWD and TIM this gives "SELECT NOM,IDI,PWD,TIM".
		// It has no FROM clause, because the table name is passed separately to consultaContrato.
		// A missing key becomes a BbvaException.
		String select = null;
		try{
			select = "SELECT "+(String) Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_nomconta")+","
				+ (String) Settings.getSettings().getValueAt("LogonHTMLClient.s_idioma")+","
				+ (String) Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_password")+","
				+ (String) Settings.getSettings().getValueAt("LogonHTMLClient.s_tim_acceso");
		}
		catch(DSEException e){
			Trace.trace(nombreClase,64, e.toString());
			throw new com.meltenix.ii.sf.base.BbvaException("Error en la definicion de los parametros de inicio");
		}
		return select;		
	}
    
    
    
    /**
     * Definición del método que prepara la cláusula de la sentencia SQL (WHERE campo='valor') para validar al cliente.
     * <p>
     * Se obtendrán los identificadores de los campos de los cuáles se ha de obtener información.
     * el identificador indica el nombre en la base de datos donde se guarda la información para el cliente.
     * La función solo devuelve el nombre del campo sin su comparación
     * </p>
     * @return Un valor de tipo <code> Vector </code> con los nombres de los campos de la cláusula WHERE.
     * @exception BbvaException si falta la definición de algún parámetro
     */
    public Vector construyeWhere() throws BbvaException {
        // The vector holds one element, the column name of the logon code, with no comparison or
        // value attached.
        Vector where =  new Vector();
        try{
			where.addElement((String) Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_logon"));
		}
		catch(DSEException e){
			Trace.trace(nombreClase,64,e.toString());
			throw new com.meltenix.ii.sf.base.BbvaException("Error de definicion de parametros de inicio");
		}
             
        return where;
    }
    
    
    /**
     * Definición del método que realiza las llamadas a los métodos necesarios
     * para establecer conexión
     * 
     * @param req
     *            Petición recibida por el servlet (HttpServletRequest).
     * @param resp
     *            Respuesta al cliente desde el servlet (
     *            HttpServletResponse).
     *            
     * @exception Exception
     *                El sistema puede lanzar excepciones debido a categorias
     *                generales del Java como NullPointerException por
     *                ejemplo.
     * @exception ServletException
     *                El sistema puede lanzar excepciones del servlet al
     *                inicializar la aplicación.
     * @exception IOException
     *                El sistema puede lanzar excepciones de tipo I/O al
     *                inicializar el contexto.
     * @return Un valor de tipo <code> Contex </code>.
     * @see com.ibm.dse.base.Context
     */
    public Context inicializarConexion(HttpServletRequest req,
            HttpServletResponse resp) throws Exception, ServletException,
            IOException {

        Context contexto = null;
        String usuario = null;
        String password = null;
        String ipCliente = null;
        Vector grupo = null;
        HttpSession sesion = null;
        ServiciosSeguridadBbva serviciosSeguridad = null;
        String fuenteAutenticacion = null;
        
        // Preparando la sesion
        try {
            
            //Miramos si existe sesion y la eliminamos
            sesion = req.getSession(false);
            // Any previous session is always discarded, so id_sesion below is always the id of a
            // session created during this logon.
            if (sesion != null) {
                sesion.invalidate();
            }
            sesion = req.getSession(true);
            
            // Preparando el servicio de seguridad           
            serviciosSeguridad = new ServiciosSeguridadBbva(req);
            // The authentication source, user and IP are read from serviciosSeguridad only after
            // obtener_ID has been called on it.
            serviciosSeguridad.obtener_ID();
            fuenteAutenticacion = serviciosSeguridad.getFuenteAutenticacion(); 
            
            ipCliente = serviciosSeguridad.getIPCliente();
            
            // For the "Policy" source, only the user and groups are taken and password stays null;
            // a null user aborts the logon. For any other source, grupo stays null. A null source
            // throws here and ends up in the catch, which rethrows it.
            if (fuenteAutenticacion.equals("Policy")) {
                usuario = serviciosSeguridad.getUsuario();
                grupo = serviciosSeguridad.getVectorGrupos();
                if(usuario == null)
                    throw new Exception("Error en la seguridad de la aplicación.");
            } else {
                usuario = serviciosSeguridad.getUsuario();
                password = serviciosSeguridad.getPassword();
            }
            
            // Preparando el contexto
            contexto = (Context) Context.readObject("SesionContext");
            contexto.setValueAt("s_cod_logon", usuario);
            contexto.setValueAt("s_password", password);
            // The external client id is set to the same value as the logon code.
            contexto.setValueAt("s_IdClienteExt", usuario);
            contexto.setValueAt("id_sesion", sesion.getId());
            contexto.setValueAt("v_grupos", grupo);
            // Failing to store the client IP does not stop the logon.
            try{
                contexto.setValueAt("s_IPCliente", ipCliente);
            }catch (Exception ex) {}//la ip es indiferente.
            // Valida el usuario (contrato y TBDUSREF) y fija su idioma
            if (!completarLogon(contexto))
                throw new Exception("Usuario incorrecto");

            //Inicializar los procesos permitidos
            try{
              // Errors while loading the allowed processes are ignored, so the logon still
              // completes without them.
              ProcesosPermitidos.inicializarUsuario(contexto);
            }catch (Exception ex2) {}
          
            // The context is unchained before it is wrapped and stored under "contexto".
            contexto.unchain();

            // Asignar el objeto a la sesion
            sesion.setAttribute("contexto", new ObjetoSerializable(contexto));
        } catch (Exception e) {
            // Rethrown unchanged, so the caller's catch decides how the error is reported.
            throw e;
        }
        return contexto;
    }
   
    
    /**
     * Método que intenta validar un usuario accediendo a la BBDD.
     * Si es valido se recuperan todos los datos del cliente
     * @return boolean cierto; si el usuario no es válido se lanza una excepción
     */
    public boolean inicializarUsuario(Context contexto) throws Exception {
        
        // The database check runs only when validaBD is "yes". Any error inside it, including a
        // missing setting, is traced as "no database validation" and skipped, except "user not
        // found", which the flag below lets through.
        Contrato contrato = null;
        boolean correcto = false;
        boolean usuarioNoEncontrado = false;
        try {
            
	            try {
		            if ( ((String) Settings.getSettings().getValueAt("LogonHTMLClient.validaBD")).equals("yes")){
		            	contrato = new Contrato();
			            contrato.setNumUsuario((String)contexto.getValueAt("s_cod_logon"));
			            contrato.setPasswordLogon((String)contexto.getValueAt("s_password"));
			            contrato.setProducto((String)contexto.getValueAt("s_producto"));
			            
			            // implementación no estandar revisar si es complicado implementar BBDD
			            String select = construyeSelect();
			            Vector where = construyeWhere();		            
			            
			            if(!contrato.consultaContrato((String) Settings.getSettings().getValueAt("LogonHTMLClient.tablaReferencia"),select,where)){
			                setTipoLog("1");
				            escribirDiario(contexto,"Usuario no encontrado");
				            // The flag is set before throwing so the catch can tell this case
				            // apart from a configuration error and rethrow it.
				            usuarioNoEncontrado = true;
				            throw new java.lang.Exception("Usuario no encontrado");
				        }
				    }
				} catch ( Exception e) {
		                    if (usuarioNoEncontrado)
		                        throw e;
		                    Trace.trace(nombreClase,32,"", "No se ha definido validacion por base de Datos. " + e.toString() );
					}
	            
	            // This state check runs whether or not the database check ran.
	            if (!validarUsuario(contexto)){//Vemos si el usuario está correctamente validado
	                setTipoLog("1");
		            escribirDiario(contexto,"Usuario no validado");
		            throw new java.lang.Exception("Usuario no validado");
		        }
		         
	            //insertar los contrato en el contexto
	            if (contrato != null) {
	            // Contract data is copied only when contrato was built, that is, only when
	            // validaBD is "yes".
	            contexto.setValueAt("s_cod_nomconta",contrato.getNombre());
	            contexto.setValueAt("s_cod_password",contrato.getPassword());
	            contexto.setValueAt("s_idioma",contrato.getIdioma());
	            contexto.setValueAt("s_tim_acceso",contrato.getTimeAcceso());
	            }
	            
	            //Añadimos datos de idioma si fuera necesario
	            try{
		            // Any exception in this block, including a missing setting or a null contrato,
		            // leaves s_lit_idioma unset without stopping the logon.
		            if(((String)Settings.getSettings().getValueAt("HTMLClient.multiIdioma")).equals("yes")){
		                    boolean encontrado = false;
		                    
		                    // The active languages are split on "|". With idiomasActivos "es|en",
		                    // separadorIdioma "_" and a contract literal "en", the result is
		                    // "_en". A literal not in the list gives "_" followed by
		                    // defectoIdiomaActivo.
		                    StringTokenizer st = new StringTokenizer((String)Settings.getSettings().getValueAt("HTMLClient.idiomasActivos"),"|");
		                    while(st.hasMoreTokens() && !encontrado){
		                        String s = st.nextToken();
		                        if(s.equals(Idioma.getLiteral(contrato.getIdioma())))
		                            encontrado = true;
		                    }
		                    if(encontrado)
		                        contexto.setValueAt("s_lit_idioma",(String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma")+Idioma.getLiteral(contrato.getIdioma()));
		                    else
		                        contexto.setValueAt("s_lit_idioma",(String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma")+(String)Settings.getSettings().getValueAt("HTMLClient.defectoIdiomaActivo"));
		                                       
		            }
	            }
	            catch(Exception e){
	            }
	         //Inicializar los procesos permitidos
	          ProcesosPermitidos.inicializarUsuario(contexto);
       
        } catch (DSEException e) {
            // Only DSEException is swallowed here; other exceptions leave the method. The method
            // never returns false.
            Trace.trace(nombreClase,64,this.getClass().getName()+" : "+e.getMessage());
        }
        // Failure is always signalled by an exception, never by the return value.
        return true;
    }
       
    /**
     * Define el método exigido por la superclase, También
     * inicializa todos los recursos necesarios en este caso llama al método
     * <code>inicializarValores()</code>, Cualquier tipo de excepción que
     * pudiera lanzarse es capturada en este método generando la traza
     * necesaria, asignando la excepción al atributo "error" e invocando
     * el JSP "error_logon.jsp".
     * 
     * <p>
     * Una vez establecida la conexión, ésta clase almacena una instancia de
     * contexto de sesión con la información del usuario en el contexto HTTP
     * (http session).
     * </p>
     * 
     * <p>
     * Si se recibe el parámetro "action", se formatea el contexto con
     * "SessionJspFmt" y se invoca el JSP que dará respuesta al cliente.
     * En otro caso se obtiene el proceso del parámetro "proceso" y se invoca
     * la operación a través de "/OperacionCBTFServlet".
     * </p>
     * 
     * @see LogonServlet#getJspFile(Context, String)
     * @param req Petición recibida por el servlet (HttpServletRequest).
     * @param resp Respuesta al cliente desde el servlet (HttpServletResponse).
     * @exception ServletException
     *                En caso de algún problema relacionado con el servlet.
     * @exception IOException
     *                En caso de algún problema relacionado con la E/S.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        Context contexto         = null;
        JspFormat fmt            = null;
        Hashtable tabla          = null;
        String action            = null;
        String jspFile           = null;
        HttpSession sesion       = null;
        String proceso           = null;
        Proceso pr             = null;
        String operacion         = null;
        
        /*****************************************************************
         * Inicialización provocada para inicializar los parámetros
         * individualmente de cada llamada
         * esta operación puede ser sobreescrita en alguna subclase
         ******************************************************************/
        inicializarValores();
        
        try {
            // When action is present, "index" selects the configured logonUrlTarget and any other
            // value is used as the target itself. Without action, the request goes to
            // OperacionCBTFServlet.
            action = getQueryStringParameter(req,"action");
            if (action!=null) {
                if (action.equals("index")) {
                    this.setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonUrlTarget"));
                } else {
                    this.setUrlTarget(action);
                }
                //Inicializamos el contexto de conexión
                contexto = inicializarConexion(req, resp);
                // The context is formatted with SessionJspFmt, and the resulting table reaches the
                // JSP as the request attribute "datos".
                fmt = (JspFormat) FormatElement.readObject("SessionJspFmt");
                tabla = fmt.format(contexto);
                req.setAttribute("datos", tabla);
                // The log type is instance state, so it is set right before each escribirDiario
                // call: "0" on success and "1" on failure.
                setTipoLog("0");
                escribirDiario(contexto);
                jspFile = getJspFile(contexto, this.getUrlTarget());
                getServletContext().getRequestDispatcher(jspFile).forward(req,resp);
                
            }else{

		            //Inicializamos el contexto de conexión
		            contexto = inicializarConexion(req, resp);
		            proceso = getQueryStringParameter(req,"proceso");
		            operacion = getQueryStringParameter(req,"operacion");
		
		            //obtenemos el proceso
		            pr = (Proceso) DSEOperation.readObject(proceso);
		            
		            // The journal entry is written only after the process has been read, so an
		            // unknown process is logged as a failure in the catch instead.
		            setTipoLog("0");
                    escribirDiario(contexto);
                    //llamamos a la plataforma ya que tenemos todos los alementos
                    getServletContext().getRequestDispatcher("/OperacionCBTFServlet").forward(req,resp);
                    // Returns right after the forward so nothing more is written to the response.
                    return;
		         }
            
        } catch (Exception e) {
            // contexto is still null here if inicializarConexion failed, and it is passed that way
            // to escribirDiario.
            Trace.trace(nombreClase,8,this.getClass().getName() + ": "
                    + e.getMessage());
            setTipoLog("1");
            escribirDiario(contexto,e.getMessage());
            req.setAttribute("error",e);
            getServletContext().getRequestDispatcher("/error_logon.jsp").forward(req,resp);
            
        }

    }

    /**
     * Método que consulta en la BBDD el estado del usuario y comprueba si es válido.
     * @return boolean cierto solo si es un cliente valido
     */
    public boolean validarUsuario(Context contexto) throws SQLException {
        // estado stays 0 when no row is found or any error occurs; those errors are only traced,
        // so esValido(0) makes the decision.
        int estado = 0;
        Connection conn = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        String query = null;

        try {
            
            conn = ConsultaBDPorDefecto.getConexionDefectoHost();

            // Only the logon code is bound as a parameter. The canal and bank values are inserted
            // into the text as they are, without quotes.
            query = "SELECT EST_ESTADO FROM BDUS.TBDUSREF ";
            query = query+"WHERE COD_CANALDI= "+contexto.getValueAt("s_canal");
            query = query+" AND COD_BANCOINT= "+contexto.getValueAt("s_cod_bancoint");
            query = query+" AND COD_LOGONAPL= ?";
            String codLogon = contexto.getValueAt("s_cod_logon").toString();
            stm = conn.prepareStatement(query);
            stm.setString(1, codLogon);
            rs = stm.executeQuery();
            if (rs == null || !rs.next()) {
                throw new java.lang.Exception("No se han encontrado registros en TBDUSREF");
            }
            // When several rows match, the state of the last row is the one used.
            do{
                estado = rs.getInt(1);
            } while (rs.next());
        } catch (Exception e) {
            Trace.trace(nombreClase,8,"","Error en LogonServlet en validarUsuario: "+e.toString());
        } finally {
            if(stm!=null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    Trace.trace(nombreClase,8,this.getClass().getName()
                                + "(eliminar):: Error al cerrar el statement: "
                                + e);
                }
            }
            if(conn!=null) {
                // A failure closing the statement is only traced, but a failure checking or
                // closing the connection leaves the method as SQLException.
                if ( !conn.isClosed() ) {
                    conn.close();
                }
            }
        }
        // The state is recorded before the check, so it is stored even when the user is not valid.
        setEstado(estado);
        return esValido(estado);  
    }
    
}
