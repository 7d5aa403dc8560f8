package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.Idioma;
import com.meltenix.ii.sf.base.JspFormat;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.base.ProcesosPermitidos;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.modelo.ConsultaBDPorDefecto;
import com.meltenix.ii.sf.nabad.GeneradorIdentticadoresNABAD;
import com.meltenix.ii.sf.seguridad.ServiciosSeguridadBbva;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.tl.ne.modelo.ContratoAmpliado;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet de logon.
 * 
 * Checkea el login y el password y guarda el contexto en la sesion.
 * La variable urlTarget indica la pagina a la que se redirige tras el logon.
 * Tambien determina el jsp a utilizar cuando multiIdioma = yes
 * 
 * @see com.meltenix.ii.sf.base.ProcesosPermitidos
 * @see com.ibm.dse.base.DataElement
 * @see com.ibm.dse.base.KeyedCollection
 * @see com.ibm.dse.base.FormatElement
 * @see com.ibm.dse.base.Context
 * @see javax.servlet.http.HttpServlet
 */

public class LogonServlet extends HttpServlet {
	// Valores de la peticion en curso, uno por hilo: la instancia del servlet la comparten todas las peticiones
	// 0:Logon correcto, 1:Logon denegado
	public ThreadLocal tipoLog = new ThreadLocal();
	// Estado del logon leido de TBDUSREF: 1 y 4 son validos
	public ThreadLocal estado = new ThreadLocal();
	public ThreadLocal urlTarget = new ThreadLocal();

	private static final String nombreClase = 
			"com.meltenix.ii.sf.servlets.LogonServlet";

	public boolean completarLogon (Context contexto) throws Exception {
		return inicializarUsuario (contexto);
	}
	/**
	 * Metodo comprueba que no existe ya una sesion con el usuario. Solo se ejecuta
	 * si el usuario empieza por el prefijo configurado en DobleLogonBD.
	 */	
	protected boolean compruebaExisteSessionRegistro (Context contexto, HttpServletRequest request, HttpServletResponse response,
			String aUsuario){

		boolean retorno = false;
		
		//Se comprueba que se tiene los datos necesarios para desplegar el doble logon
		try {
			KeyedCollection.readObject ("DobleLogonBD");
			KeyedCollection kcDLBD = (KeyedCollection) KeyedCollection.readObject ("DobleLogonBD");
			String fTexto = (String) kcDLBD.getValueAt("UserPrefix");
			if (aUsuario.startsWith(fTexto)){
				//Se consulta en la tabla de doble logon
				retorno = this.isRegistroInTablaDL(aUsuario);
			}
		}
		catch (Throwable ioe) {
			Trace.trace (nombreClase,2,
					"No hay doble chequeo de doble logon Mejico activo:" + ioe.getMessage());		
			return false;
		}

  		if (retorno){
  			try {
			
	  			setTipoLog ("1");
	  			escribirDiario (contexto,"(DobleLogOn Mejico) - Usuario ya tiene sesión establecida");

  				String urlTarget = request.getParameter ("pag");
  				if (urlTarget == null || esRutaInterna(urlTarget)) urlTarget = (String)Settings.getSettings().getValueAt("LogonHTMLClient.logoutUrlTarget");
  				getServletContext().getRequestDispatcher (urlTarget).forward(request, response);
					
  			} catch (Exception eJsp) {
  				Trace.trace  (nombreClase,8,"validaSes2:"+eJsp.getMessage());
  			}
  			
  		} 	
			
		return retorno;
		
	}

	/**
	 * Indica si la ruta sube de directorio o apunta a WEB-INF o META-INF.
	 */
	private static boolean esRutaInterna (String ruta) {
		String path = ruta.replace('\\', '/');
		int interrogacion = path.indexOf('?');
		if (interrogacion != -1) path = path.substring(0, interrogacion);
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			String segmento = st.nextToken();
			int pc = segmento.indexOf(';');
			if (pc != -1) segmento = segmento.substring(0, pc);
			if (segmento.equals("..") || segmento.equalsIgnoreCase("WEB-INF") || segmento.equalsIgnoreCase("META-INF")) return true;
		}
		return false;
	}

	/** 
	 * Funcion que genera el select para la busqueda en BD
	 * 
	 * @return select con los campos a extraer
	 * @exception	BbvaException	si falta algun parametro de inicio
	 */
	public String construyeSelect () throws BbvaException {


		String select = null;
		try {
			select = "SELECT " + (String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_cod_nomconta")+","+
			(String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_idioma")+","+
			(String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_cod_password")+","+			
			(String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_cod_logon")+","+
			(String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_tim_acceso") ;
		
		} catch (DSEException e) {
			Trace.trace (nombreClase, 
					64,
					e.toString());
					throw new BbvaException
					("Error en la definicion de los parametros de inicio");	
		}	
		return select;
	}	

	/** 
	 * Funcion que genera las condiciones para la busqueda en BD
	 * 
	 * @return campos de la condicion
	 * @exception	BbvaException	si falta algun parametro de inicio
	 */
	public Vector construyeWhere () throws BbvaException {


		Vector where = new Vector();
		try {
			where.addElement ((String) Settings.getSettings().getValueAt ("LogonHTMLClient.s_cod_logonapl")); 
		} catch (DSEException e) {
			Trace.trace (nombreClase, 
					64,
					e.toString());
					throw new BbvaException
					("Error de definicion de parametros de inicio");	
		}	
		
		return where;
	}	

	/**
	 * Se escribe en el diario de entradas/salidas el acceso a la aplicacion
	 * 
	 */	
	public void escribirDiario (Context contexto){
		if (Diario.isNivelSesion()) {
			try {
				KeyedCollection logonSesion = (KeyedCollection)DataElement.getExternalizer().readObject("DiarioDataSesion");
				logonSesion.setValueAt("info_capa", "S");
				logonSesion.setValueAt("tipo_log", getTipoLog()); 
				logonSesion.setValueAt("id_sesion", contexto.getValueAt("id_sesion") + this.getDatosEmulacion(contexto)); 
				logonSesion.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon")); 
				logonSesion.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint")); 
				logonSesion.setValueAt("canal", contexto.getValueAt("s_canal")); 
				logonSesion.setValueAt("cod_producto", contexto.getValueAt("s_producto")); 
				logonSesion.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto")); 
				logonSesion.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint")); 
				logonSesion.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt ("Aplicacion").getValue());
				logonSesion.setValueAt("timestamp", com.meltenix.ii.sf.utilsabad.FechaHora.fechahoraactual());
				
				try {
					logonSesion.setValueAt("ip_cliente", contexto.getValueAt("s_IPCliente")); 
				}
				catch (Exception e) {
				}
				try {
					logonSesion.setValueAt("versionApl", contexto.getValueAt("s_versionApl")); 
				}
				catch (Exception e){
				}
				Object cookie = null;
				try {
					cookie = contexto.getValueAt("COOKIE_SESION_NABAD");
				}
				catch (Exception e){}
				try {
					logonSesion.setValueAt("cookie_sesion_nabad", (cookie != null ? cookie : ""));
				}
				catch (Exception e){}
				
				Diario.write (logonSesion);
			}
			catch (Exception ex) {
				Trace.trace (nombreClase,
						8,
						"", 
						"Error en LogonServlet en escribirDiario: " + ex.toString());
			}
		}
	}
	/**
	 * Se escribe en el diario de entradas/salidas el acceso a la aplicacion
	 * con el mensaje de error indicado
	 * 
	 */	
	public void escribirDiario (Context contexto, String msgError){
		if (Diario.isNivelSesion()) {
			try {
				KeyedCollection logonSesion = (KeyedCollection)DataElement.getExternalizer().readObject("DiarioDataSesion");
				logonSesion.setValueAt("info_capa", "S");
				logonSesion.setValueAt("tipo_log", getTipoLog()); 
				logonSesion.setValueAt("id_sesion", contexto.getValueAt("id_sesion") + this.getDatosEmulacion(contexto)); 
				
				logonSesion.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon")); 
				logonSesion.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint")); 
				logonSesion.setValueAt("canal", contexto.getValueAt("s_canal")); 
				logonSesion.setValueAt("cod_producto", contexto.getValueAt("s_producto")); 
				logonSesion.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto")); 
				logonSesion.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint")); 
				logonSesion.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt ("Aplicacion").getValue());
				logonSesion.setValueAt("timestamp", com.meltenix.ii.sf.utilsabad.FechaHora.fechahoraactual());
				try {
					logonSesion.setValueAt("ip_cliente", contexto.getValueAt("s_IPCliente")); 
				}
				catch (Exception e) {
				}
				try {
					logonSesion.setValueAt("versionApl", contexto.getValueAt("s_versionApl")); 
				}
				catch (Exception e){
				}
				logonSesion.setValueAt("msg_error",msgError); 
				Object cookie = null;
				try {
					cookie = contexto.getValueAt("COOKIE_SESION_NABAD");
				}
				catch (Exception e){}
				try {
					logonSesion.setValueAt("cookie_sesion_nabad", (cookie != null ? cookie : ""));
				}
				catch (Exception e){}

				Diario.write (logonSesion);
			}
			catch (Exception ex) {
				Trace.trace (nombreClase,
						8,
						"", 
						"Error en LogonServlet en escribirDiario: " + ex.toString());
			}
		}
	}


	/**
	 * Indica si es valido el tipo de logon
	 * @param int - estado
	 * @return boolean -> de acuerdo al estado de logon indicado
	 */	
	public boolean esValido( int estado ) {
		// El estado 4 tambien es valido
	if (estado==1) return true;
	if (estado==4) {
		try {
		if (((String) Settings.getSettings().getValueAt ("LogonHTMLClient.validaReactivacion")).equals ("yes")){
			setUrlTarget ((String) Settings.getSettings().getValueAt ("LogonHTMLClient.urlReactivacion"));
		}
	} catch (com.ibm.dse.base.DSEException e) {
		Trace.trace (nombreClase, 64, this.getClass().getName() + " : " +  e.getMessage());
		}
	return true;	
	}
	return false;
	}

	
	
	/**
	 * Metodo get de la var action del query string
	 *
	 * @request PeticionServlet
	 * @return String -> valor de action, o null si no viene.
	 */		
	public String getActionName (HttpServletRequest req) {
		String queryString = null;
		String actionString = null;
		String[] action = (String[]) null;
		int offset;
		final int len = "action=".length();
		
		try {		
			action = req.getParameterValues ("action");
			if ((action != null) && (action.length > 0)){
					return action [0];
			} else {
				
				queryString = req.getQueryString ();
				if (queryString!=null){
					actionString = queryString.substring (queryString.indexOf("action=")+len);
					if (actionString!=null) {
							offset = actionString.indexOf("&");
							if(offset>0){
    							return actionString.substring (0,offset);
							}
							else
								return actionString;
					}
				}
			}					
		} catch (Exception exc){		
		}			
		return null;
	}	


	/**
	 * Devuelve los datos de emulacion de la sesion.
	 *
	 * @contexto com.ibm.dse.base.Context - contexto de la sesion
	 * @return String - > "#" + emulada + "#" + usuario emulador
	 */
	protected String getDatosEmulacion (Context contexto)
	{
		String valorReturn = "false";
		String usuEmulado = " ";
		try
		{	
			valorReturn = (String) contexto.getValueAt("emulada");
			if("true".equals(valorReturn))
			{
				usuEmulado = (String) contexto.getValueAt("usu_emulador");
			}
			else
				valorReturn = "false";			
		}
		catch(Throwable e)
		{
		
		}				
		return "#" + valorReturn + "#" + usuEmulado;
	}

	

	/**
	 * El metodo get devuelve el valor del estado
	 *
	 * @return int -> estado del logon (1 y 4 son validos).
	 */		
	public int getEstado() {
		return (estado.get() == null) ? 0 : ((Integer) estado.get()).intValue();
	}

	/**
	 * Concatena la extension idioma al jsp a utilizar
	 *
	 * @return String -> devuelve el jsp + la extension .jsp.
	 */		
	 
	public String getJspFile (Context contexto, String url) {
		String l_Idioma = "";

		
		try{
			if (((String) Settings.getSettings().getValueAt ("HTMLClient.multiIdioma")).equals ("yes")) {
				l_Idioma = (String) contexto.getValueAt ("s_lit_idioma");
				return url + l_Idioma	+ ".jsp";	
			}	 
		}catch (Exception e){}
		return url + ".jsp";
	}

	/**
	 * Metodo get del query string
	 * 
	 * @request String
	 * @return valor de la sub-cadena del queryString
	 */	
	public String getQueryStringParameter (HttpServletRequest req,String par){	
		String queryString = null;
		String actionString = null;
		String[] action = (String[]) null;
		int offset = 0;
		int len = par.length();
		
	
		try {		
			action = req.getParameterValues (par);
						
			if ((action != null) && (action.length > 0)){
				return action [0];
			} else {		
				queryString = req.getQueryString ();
				if (queryString != null) {
					if (queryString.indexOf (par) != -1) {
						actionString = queryString.substring (queryString.indexOf(par) + len +1);
					}
					else {
						actionString = null;
					}
								
					if (actionString != null) {
							offset = actionString.indexOf ("&");
							if (offset>0) {
				        		return actionString.substring (0,offset);
							} else {
								return actionString;
							}
					}
				}
			}					
		} catch (Exception exc){
				Trace.trace (nombreClase,8,getClass().getName() + ".getProcessName: " + exc.toString());		
		}			
		return null;
			
	}	
	/**
	 * El metodo get devuelve el modo de logon correcto o erroneo.
	 * @return String -> . tipo de logon
	 */	
	public String getTipoLog() {
		return (String) tipoLog.get();
	}
	/**
	 * El metodo get la url, sin secuencias ".."
	 * @return String -> . url.
	 */
	public String getUrlTarget() {
		String urlTarget = (String) this.urlTarget.get();
		String dirURL = urlTarget;
 		if (urlTarget != null) {
			while (urlTarget.indexOf ("..") != -1) {
				urlTarget  = urlTarget.substring(0,urlTarget.indexOf ("..")) + urlTarget.substring(urlTarget.indexOf ("..") + 2);
				Trace.trace (nombreClase,4, "SECWAR", "URL original: " + dirURL);
			}
		}
		return urlTarget;
	}
	/**
	 * Se cogen los datos del fichero de configuracion y se incluyen en el contexto.
	 * 
	 */	
	public void incluirDatosInicio (Context contexto){
		java.util.Enumeration enumDatosInicio = getInitParameterNames ();

			// Coger los datos de inicio desde el fichero de configuracion
			// y dejarlos en el contexto
			while (enumDatosInicio.hasMoreElements ()){
				try{		
					 	String InitProp=enumDatosInicio.nextElement ().toString ();
	 				 	if (((String) Settings.getSettings().getValueAt ("LogonHTMLClient." + InitProp.toString() )).length()!=0)
	 				 		contexto.setValueAt (InitProp, (String) Settings.getSettings().getValueAt ("LogonHTMLClient." + InitProp.toString()));
		
					
				}catch (Exception ex) {
					Trace.trace (nombreClase,
							64,
							"", 
							"Error en LogonServlet en incluirDatosInicio: " + ex.toString());
					
				}
			}
	}
	/**
	 * Si es valida la conexion, devuelve el contexto de la sesion.
	 * 
	 * @return Context -> contexto de la sesion
	 */
	public Context inicializarConexion (HttpServletRequest aRequest, HttpServletResponse aResponse)
	throws Exception, ServletException, IOException {
		Context contexto = null;
		String aUsuario, aPassword, aFuenteAutenticacion, aIPCliente;

		HttpSession session = null;
		ServiciosSeguridadBbva seguridad = null;
		
		aUsuario = null;
		aPassword = null;
		aIPCliente = null;
		seguridad = null;
		aFuenteAutenticacion = null;
		
		try {
			seguridad = new ServiciosSeguridadBbva (aRequest);
			seguridad.obtener_ID ();
			
			aFuenteAutenticacion = seguridad.getFuenteAutenticacion();

			aIPCliente = seguridad.getIPCliente ();
			
			
			try {
				if (aFuenteAutenticacion.equals("Policy")) {
					aUsuario = seguridad.getUsuario ();
					if (aUsuario==null) throw new Exception("Error en la seguridad de la aplicación.");
				} else {
					aUsuario = seguridad.getUsuario();
					aPassword = seguridad.getPassword ();
				}
			}// Fin try
			catch(Exception aExc) {
				Trace.trace (nombreClase,
						8,
						"", 
						"Error: " + aExc + ". Message: " + aExc.getMessage());
				throw aExc;
			}
			try {
				// Obtener el contexto de la sesion
				contexto = (Context) Context.readObject ("SesionContext");
 			}
			catch(IOException aIOExc) {
				Trace.trace  (nombreClase,
						8,
						"", 
						"Error al instanciar el contexto de sesión. Error: " + aIOExc.toString());
				throw aIOExc;
			}
			try {
				contexto.setValueAt ("s_cod_logonapl", aUsuario);
				contexto.setValueAt ("s_password", aPassword);
				contexto.setValueAt ("s_IdCliente", aUsuario);
				try{
					contexto.setValueAt ("s_IPCliente", aIPCliente);
				}
				catch(Exception e){
				}
				try {
					contexto.setValueAt ("s_metodo_acceso", aRequest.getHeader("iv-tipoaut"));
				}
				catch(Throwable t) {
					Trace.debug(nombreClase,"iv-tipoaut no presente en la petición");
				}
				// Obtención de ID propio de NABAD
				this.actualizarIdentificadorNABAD(aRequest,contexto);
			}
			catch(DSEException aDSEExc){
				Trace.trace  (nombreClase, 8,"",aDSEExc.toString());
	  		throw aDSEExc;
			}
			try {		
				// Completar logon, se comprueba si es usuario valido o no
				if ( !completarLogon(contexto) ){
					setTipoLog("1");
					escribirDiario (contexto, "Usuario incorrecto");
					throw new Exception ("Usuario incorrecto");
				} else
				if (!aFuenteAutenticacion.equals("Policy")) {
					if (!validar (contexto)) {
						setTipoLog ("1");
						escribirDiario (contexto, "Contraseña Incorrecta"); 
						throw new Exception ("Contraseña incorrecta");
					}
				}
			} 
			catch (Exception e){
				Trace.trace  (nombreClase,8,"", "Error: " + e + ". Message: " + e.getMessage());
				throw e;
			}
			
			// Comprueba si existe ya una sesion registrada con el login; de ser asi redirige al logout.
			if (compruebaExisteSessionRegistro (contexto, aRequest, aResponse, aUsuario)) return contexto;
			
			// Se invalida la sesion anterior y se crea una nueva
			session = aRequest.getSession (false);
			if (session!=null) session.invalidate ();
			session = aRequest.getSession (true);
			
			validaSessionListener (contexto,aRequest, aResponse,session,aUsuario);
			
			try {
				// Asignar el id de sesion al contexto
				contexto.setValueAt ("id_sesion", session.getId());
				Object cookieNABAD = null;
				try { cookieNABAD = contexto.getValueAt ("COOKIE_SESION_NABAD"); } catch (Exception e) {}
				if (cookieNABAD != null) relacionarSesionLogon (aRequest, (String) cookieNABAD);
			}
			catch (DSEException aDSEExc) {
				Trace.trace  (nombreClase,8,"",aDSEExc.toString());
  	 			throw aDSEExc;
			}
			try {
				contexto.unchain ();
			}
			catch (DSEException aDSEExc) {
  	 			Trace.trace  (nombreClase,8,"",aDSEExc.toString());
				throw aDSEExc;
			}
			// Sesion valida: Se guarda el contexto en la sesion HTTP
			try{
				session.setAttribute("contexto", new ObjetoSerializable(contexto));
			}
			catch(Exception aExc){
				Trace.trace  (nombreClase,
						8,
						"", 
						"Error asignando atributo 'contexto' en la sesión. Error: " + aExc.toString());
				throw aExc;
			}
		} catch (Exception e){
				throw e;
		}
		return contexto;
	}
	
	/**
	 * Se inicializa el diario de entradas/salidas de la aplicacion
	 * 
	 */	
	public void inicializarDiario (){

		try {
			KeyedCollection logonSesion = (KeyedCollection)DataElement.getExternalizer().readObject("DiarioDataSesion");
			logonSesion.setValueAt("info_capa", "S");
			logonSesion.setValueAt("timestamp", com.meltenix.ii.sf.utilsabad.FechaHora.fechahoraactual());
			Diario.write (logonSesion);
		}
		catch (Exception ex) {
			Trace.trace  (nombreClase,
					8,
					"", 
					"Error al intentar inicializar diario " + ex.toString());
		}
	}
	
	
	/**
	 * @param contexto Contexto de la sesion.
	 * @return boolean - Indica si el logon realizado es valido.
	 */
	public boolean inicializarUsuario (Context contexto) throws Exception {
		try {
			if (((String) Settings.getSettings().getValueAt ("AplicacionColombia")).equalsIgnoreCase ("yes")) {
				return false;
			}
		}
		catch (Throwable e) {
		}
		ContratoAmpliado logonBBVA = null;
		boolean usuarioEncontrado = true;
	
	try {
		try {
			if (((String) Settings.getSettings().getValueAt ("LogonHTMLClient.validaBD")).equals ("yes")) {
				logonBBVA = new ContratoAmpliado ();
				logonBBVA.setNumUsuario ((String) contexto.getValueAt ("s_cod_logonapl"));
				logonBBVA.setPasswordLogon ((String) contexto.getValueAt ("s_password"));
				logonBBVA.setProducto((String) contexto.getValueAt ("s_producto"));
				String select = construyeSelect (); // Select con los campos que se quiere extraer
				java.util.Vector where = construyeWhere (); // Condiciones para la consulta
				if (! logonBBVA.consultaContrato ((String) Settings.getSettings().getValueAt ("LogonHTMLClient.tablaReferencia"), select, where)) {
					setTipoLog ("1");
					escribirDiario (contexto, "Usuario no encontrado");
					usuarioEncontrado = false;
					throw new Exception ("Usuario no encontrado");
				}
			}
		} catch (Exception e){
			if (!usuarioEncontrado) throw e;
			Trace.trace  (nombreClase,
					32,
					"", 
					"No se ha definido validacion por base de Datos. " + e.toString());
		}

		if (! validarUsuario (contexto)) {
			setTipoLog ("1");
			escribirDiario (contexto, "Usuario no validado");
			throw new Exception ("Usuario no validado");
		}
		if (logonBBVA != null) {
		contexto.setValueAt ("s_cod_nomconta", logonBBVA.getNombre());
		contexto.setValueAt ("s_cod_password", logonBBVA.getPassword());
		contexto.setValueAt ("s_idioma", logonBBVA.getIdioma());
		contexto.setValueAt ("s_cod_logon", logonBBVA.getLogon());
		contexto.setValueAt ("s_tim_acceso", logonBBVA.getTimeAcceso());
		}

		try {
			if (((String) Settings.getSettings().getValueAt ("HTMLClient.multiIdioma")).equals ("yes")) { 
				StringTokenizer st;	String s1;	boolean encontrado=false;
				st = new StringTokenizer ((String)Settings.getSettings().getValueAt ("HTMLClient.idiomasActivos"), "|");
				while (st.hasMoreTokens() && !encontrado) {
					s1 = st.nextToken();
					if (s1.equals(Idioma.getLiteral (logonBBVA.getIdioma()))) encontrado=true;
				}
				if(encontrado)	contexto.setValueAt ("s_lit_idioma", ((String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma"))+	Idioma.getLiteral (logonBBVA.getIdioma())	);
				else			contexto.setValueAt ("s_lit_idioma", ((String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma"))+	(String) Settings.getSettings().getValueAt("HTMLClient.defectoIdiomaActivo"));
			}
		}catch(Exception e){}
		ProcesosPermitidos.inicializarUsuario(contexto);
		} catch (DSEException e) {
				Trace.trace (nombreClase, 
						64,
						getClass().getName() + " : " + e.getMessage());
		}
		
		return true;
		
	}
	
	/**
	 * Inicializa las variables de la clase
	 *
	 */	
	public void inicializarValores() {
		estado.set(new Integer(0));
		tipoLog.set(null);
		urlTarget.set(null);
	}
	/**
	 * Se hace un consulta por codigo de usuario (aUsuario) en la tabla de doble logon de la aplicacion.
	 *
	 * @return boolean - si se ha encontrado indica true, false de otro modo.
	 */	
			
	protected boolean isRegistroInTablaDL(String aUsuario){
	
		Connection conexionWL = null;
		PreparedStatement pstm = null;
		String query = null;
		KeyedCollection kc = null;
		String usuarioBD = null;
		String tabla = null;

		try {
			conexionWL = ConsultaBD.getConexion ("DobleLogonBD");
			kc = (KeyedCollection) KeyedCollection.readObject ("DobleLogonBD");
			tabla = (String) kc.getValueAt ("TablaBD");
			// Comprobamos si el usuario existe o no

			usuarioBD=(String) kc.getValueAt ("UserBD");
			query = "SELECT COD_CODUSU FROM "+tabla+" WHERE "+"COD_CODUSU =?";
			pstm = conexionWL.prepareStatement (query);
			pstm.setString(1, aUsuario);
			ResultSet resultado= pstm.executeQuery ();
				
			if (resultado.next()) return true;
			
		} catch (Exception e) {
			Trace.trace (nombreClase, 8, getClass().getName() + "(selectRegistroTablaDL) :: Error al consultar el usuario: " + aUsuario + " en la tabla: " +tabla+" de doble logon: " + e.toString());
		} finally {
			if (pstm != null) {
				try {
					pstm.close ();
				} catch (SQLException e) {
					Trace.trace (nombreClase, 8, getClass().getName() + "(selectRegistroTablaDL) :: Error al cerrar el Statement: "+e.toString());
				}
			}
			try {
				if (conexionWL!=null && !conexionWL.isClosed()){
					conexionWL.close ();
				}
			} catch (SQLException e) {
				Trace.trace (nombreClase, 8, getClass().getName() +"(selectRegistroTablaDL) :: Error al cerrar la conexión: "+e.toString());
			}

		}
		
		return false;
	} 
	
	/**
	 * Procesa la peticion de logon: inicializa la conexion, formatea el contexto
	 * y redirige al jsp correspondiente, o a error_logon.jsp si hay error.
	 */
	public void service (HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		Context contexto = null;
		JspFormat fmt = null;
		Hashtable tabla = null;
		String action = null;
		String jspFile = null;
		HttpSession session = null;
		inicializarValores ();
		try {
			action = getQueryStringParameter (req, "action");
			if (action != null && esRutaInterna (action)) action = null;
			if (action != null && !action.equals ("index")) {
				if (action != null) {
					try {
						Trace.trace (nombreClase, 32, "", "Action: " + action);
						setUrlTarget (action);
						contexto = inicializarConexion (req, resp);
					}
					catch (Exception aExc) {
						Trace.trace (nombreClase, 8, "", "Error al inicializar conexión " + aExc.toString());
						throw aExc;
					}
				} else {
					session = req.getSession (false);
					if (session != null) {
						contexto = (Context) ((ObjetoSerializable) session.getAttribute ("contexto")).getObjeto ();
					}
				}
			} else {
				try {
					setUrlTarget ((String) Settings.getSettings().getValueAt ("LogonHTMLClient.logonUrlTarget"));
					Trace.trace (nombreClase, 32, "", "Action: " + action);
					contexto = inicializarConexion (req, resp);
				}
				catch (DSEObjectNotFoundException aDSE) {
					Trace.trace (nombreClase, 64, "", aDSE.toString());
					throw aDSE;
				}
				catch (Exception aExc) {
					Trace.trace (nombreClase, 8, "", "Error al inicializar conexión " + aExc.toString());
					throw aExc;
				}
			}
			fmt = (JspFormat) FormatElement.readObject ("SessionJspFmt");
			try {
				tabla = fmt.format (contexto);
				req.setAttribute ("datos", tabla);
			}
			catch (DSEException aDSExc) {
				Trace.trace (nombreClase, 8, "", aDSExc.toString());
				throw aDSExc;
			}
			setTipoLog ("0");
			escribirDiario (contexto);
			jspFile = getJspFile (contexto, getUrlTarget ());
			getServletContext().getRequestDispatcher (jspFile).forward (req, resp);
		}
		catch (Exception e) {
			Trace.trace (nombreClase, 8, "", getClass().getName() + ".service() :: Error: " + e.toString() + ". Message: " + e.getMessage());
			req.setAttribute ("error", e);
			setTipoLog ("1");
			if (contexto == null) {
				contexto = (Context) Context.readObject ("SesionContext");
			}
			escribirDiario (contexto, e.getMessage());
			getServletContext().getRequestDispatcher ("/error_logon.jsp").forward (req, resp);
		}
	}
	
	/**
	 * Establece el estado
	 * 
	 * @param estado Estado del logon.
	 */	
	public void setEstado( int estado ) {
		this.estado.set(new Integer(estado));
	}
	/**
	 * Establece el modo de logon
	 * 
	 * @param tipoLog Indica que el tipo de logon realizado (correcto o incorrecto).
	 */	
	public void setTipoLog( String tipoLog ) {
		this.tipoLog.set(tipoLog);
	}
	/**
	 * Establece url - > de acuerdo con los portales de acceso correspondientes a cada tipo de usuario.
	 * 
	 * @param url.
	 */
	public void setUrlTarget ( String url ) {
		this.urlTarget.set(url);
	}
	/**
	 * Realiza la validacion
	 * 
	 * @param contexto - contexto de la sesion.
	 * @return boolean - true: valido, false: no valido
	 */
	public boolean validar (Context contexto) throws DSEObjectNotFoundException {
		String password = null;
		String password1 = null;
		password = ((String) contexto.getValueAt ("s_password")).trim();
		password1 = ((String) contexto.getValueAt ("s_cod_password")).trim();

		if ((password==null)||(password1==null)) return false;
		if (!password1.equals (password)) return false;

		return true;
	}

	/**
	 * Valida el acceso a la aplicacion
	 * @param contexto Contexto de la sesion.
	 * @return boolean -> Indica si el usuario es valido.
	 * @throws java.sql.SQLException Error al cerrar objetos de BBDD.
	 */
	public boolean validarUsuario (Context contexto) throws SQLException {
		
		String query = null;
		Connection conexion = null;
		PreparedStatement sentencia = null;
		ResultSet resultado = null;
		int estado = 0;
		
		try {
			conexion = ConsultaBDPorDefecto.getConexionDefectoHost ();
			
			query = "SELECT EST_ESTADO FROM BDUS.TBDUSREF ";
			query += "WHERE "; query += "COD_CANALDI= "; query += contexto.getValueAt ("s_canal");
			query += " AND "; query += "COD_BANCOINT= "; query += contexto.getValueAt ("s_cod_bancoint");
			query += " AND "; query += "COD_LOGON20= ?";
			// Ejecuta la query
			sentencia = conexion.prepareStatement(query);
			sentencia.setString (1, contexto.getValueAt ("s_cod_logonapl").toString());
			resultado = sentencia.executeQuery ();
			// Lee el resultado
			if ( resultado == null || !resultado.next() ) {
				throw new Exception ("No se han encontrado registros en TBDUSREF");
			}	
			do {
				estado = resultado.getInt (1);
			}while (resultado.next()) ;
		} catch ( Exception excp ) {
			Trace.trace (nombreClase, 8, "","Error en LogonServlet en validarUsuario: " + excp.toString());
		} finally {
			if (sentencia!=null)
				try { sentencia.close(); }
				catch (SQLException e) {
					Trace.trace  (nombreClase,8,getClass().getName() + "(eliminar):: Error al cerrar el statement: " + e);
				}
			if (conexion!=null && !conexion.isClosed()) {
				conexion.close ();
			}
		}
		setEstado (estado);
		return esValido (estado);
	}
	/**
	 * Es el método que se encarga de crear el objeto de dobleLogon y de asignarlo a la sesion.
	 * <p>Se validará que el usuario comienza con el prefijo configurado en DobleLogonBD.
	 */
	protected boolean validaSessionListener (Context contexto,HttpServletRequest request, HttpServletResponse response, HttpSession sesion, String aUsuario){
		
		//Se comprueba que se tiene los datos necesarios para desplegar el doble logon
		try {
			KeyedCollection.readObject ("DobleLogonBD");
			KeyedCollection kcDLBD = (KeyedCollection) KeyedCollection.readObject ("DobleLogonBD");
			String fTexto = (String) kcDLBD.getValueAt("UserPrefix");
			if (aUsuario.startsWith(fTexto)){
				sesion.setAttribute(aUsuario, new com.meltenix.ii.sf.seguridad.doblelogon.SessionTimeoutNotifier());
			 }
		}
		catch (Throwable thr) {
			Trace.trace (nombreClase,2,
					"No hay doble chequeo de doble logon Mejico activo:" + thr.getMessage());		
		}
		return true;
	}
	
	/**
	 * Relaciona la cookie de sesion NABAD (no el ID de sesion) con la sesion actual del Servlet
	 * en el diccionario DICCIONARIO_SESIONES_NABAD del contexto del servlet, para poder
	 * relacionar las sesiones de la aplicacion con la sesion de WebSeal.
	 */
	protected void relacionarSesionLogon (HttpServletRequest request, String idLogon) {
		HashMap mapLogon = (HashMap) request.getSession().getServletContext().getAttribute("DICCIONARIO_SESIONES_NABAD");

		if (mapLogon!=null)
			mapLogon.put(request.getSession().getId(), idLogon);
	}

	/**
	 * Establece en el contexto el identificador de sesion generado por NABAD (cookie)
	 * 
	 * @param request HttpServletRequest
	 * @param contexto
	 */
	protected void actualizarIdentificadorNABAD (HttpServletRequest request, Context contexto) {
		String iv_user = null;
		String tempCookie = null;
		String wsCookie = this.getCookieWebSeal(request);
		try {			
			// en caso de existir la cookie de sesion de WebSeal ya hay sesion de WebSeal activa, y por tanto
			// debemos obviar el uso de las cookies descentralizadas
			if (null!=wsCookie) {
				contexto.setValueAt("COOKIE_SESION_NABAD", wsCookie);
				this.relacionarSesionLogon(request,wsCookie);
				Trace.info(nombreClase,"NABAD:: Establecida cookie sesion nabad de WebSeal");
				return;
			}
			iv_user = request.getHeader("iv-user");
			tempCookie = (String) request.getAttribute("nabacoo");
			if (iv_user!=null && tempCookie!=null) {
				// Se valida la cookie NABAD y se fija el IDContexto
				boolean cookieValida = GeneradorIdentticadoresNABAD.getInstance().validaCookie(tempCookie,iv_user);
				
				if (cookieValida) {
					String idSesion = GeneradorIdentticadoresNABAD.getInstance().getIDContexto(tempCookie,iv_user);
					contexto.setValueAt("COOKIE_SESION_NABAD", idSesion);
					this.relacionarSesionLogon(request,idSesion);
					Trace.info(nombreClase,"NABAD:: Establecida cookie sesion nabad de nabacoo");
				} else {
					Trace.error(nombreClase,"NABAD::AVISO SEGURIDAD: La cookie NABAD recibida no es una cookie válida NABAD para el usuario: "+iv_user);
				}
			} else {
				if (iv_user==null || iv_user.equals("")) {
					Trace.info(nombreClase,"NABAD:: No viene iv-user");
				}
				if (tempCookie==null || tempCookie.equals("")) {
					Trace.info(nombreClase,"NABAD:: No viene cookie nabacoo.");
				}
				Trace.error(nombreClase,"NABAD:: Imposible identificar unívocamente al usuario.");
			}
		}catch (Throwable thr) {
			Trace.info(nombreClase,"NABAD::cookie NABAD: no se fijará COOKIE_SESION_NABAD");
		}
	}
	
	/**
	 * 
	 * @param request HttpServletRequest
	 * @return String cookie de Webseal, o null si no se encuentra
	 */
	private String getCookieWebSeal(HttpServletRequest request) {
		String ret = null;
		String nombreCookieWS = null;
		// obtencion del nombre de la cookie, por si viniese por un parametro
		try {
			String valorParametro = this.getServletConfig().getInitParameter("NOMBRE_COOKIE_WEBSEAL");
			if (null!=valorParametro && !valorParametro.equals("")){ // desde un parametro... util si cambian el nombre de la cookie
				nombreCookieWS = valorParametro;
				Trace.info(nombreClase,"NABAD::Nombre cookie WebSeal a usar: "+nombreCookieWS);
			}
		} catch (Throwable empty) {
		}
		
		try {
			// nombre por defecto
			if (null==nombreCookieWS)
				nombreCookieWS="PD-H-SESSION-ID";

			
			// las cabeceras tienen preferencia sobre las cookies
			java.util.Enumeration headerNames = request.getHeaderNames();
			if (headerNames!=null) {
				String name = null;
				while(headerNames.hasMoreElements()){
					name = (String)headerNames.nextElement();
					if (nombreCookieWS.equalsIgnoreCase(name)){
						Trace.info(nombreClase,"NABAD::cookie: "+nombreCookieWS+" encontrada");
						return request.getHeader(name);
					}
				}
			}
			
			Cookie[] cks = request.getCookies();
			if (cks!=null) {
				for (int i=0; i<cks.length; i++) {
					if (cks[i].getName().equalsIgnoreCase(nombreCookieWS)) {
						ret = cks[i].getValue();
						Trace.info(nombreClase,"NABAD::cookie: "+nombreCookieWS+" encontrada");
						return ret;
					}
				}
			}
		}catch (Throwable t) {
			Trace.info(nombreClase,"NABAD::Error al procesar la cookie de WebSeal: "+t.getMessage());
		}
		return ret;
	}
}
