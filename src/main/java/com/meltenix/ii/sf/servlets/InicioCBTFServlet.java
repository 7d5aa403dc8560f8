/*
 * Starts and stops the framework runtime inside a servlet container. init, doGet and doPost all
 * call initialize. It stops services left in the root context and resets the context and settings
 * from init parameters. It then starts Log4J tracing and an optional reload timer, rebuilds the
 * externalizer caches, creates the global context, clears this clone's double-logon rows when
 * configured, and opens the journal. Last, inicializarAplicacion sets up message tables,
 * languages, permitted processes, extra root-context data and a 24x7 client. destroy prunes the
 * root context, and main is a command-line client that prints the length-prefixed reply doPost
 * writes.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaMessageConstructor;
import com.meltenix.ii.sf.base.Idioma;
import com.meltenix.ii.sf.base.ProcesosPermitidos;
import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.base.VersionArquitectura;
import com.meltenix.ii.sf.log4j.LogManager;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.venticuatroxsiete.ServicioCliente24x7;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataExternalizer;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.OperationExternalizer;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.SystemBTF;
import com.ibm.dse.base.Trace;

import commonj.timers.TimerManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InicioCBTFServlet extends HttpServlet 
{
	
	/**
	 * Fallback Log4J configuration path, used by initL4J when "traces.log4JCfg" is missing, null
	 * or empty.
	 */
	private static String log4JComun = "/pr/atae/online/multipais/multicanal/cfg/dse.l4j";
	
	/**
	 * Set by initL4J from "traces.traceToFile"; static, so every instance and any caller of
	 * isLogActivation sees the value from the latest initialization.
	 */
	private static boolean logActivation;
	
	/**
	 * Holds the "ficherovariables" init parameter from the latest initialize run, including null
	 * when that parameter is absent.
	 */
	private static String ficheroVariables = null;
	
	private static final String nombreClase = "com.meltenix.ii.sf.servlets.InicioCBTFServlet";
	
	/**
	 * Looked up only when a reload interval is configured; being static, it keeps the manager from
	 * the last successful lookup across re-initializations and is null until then.
	 */
	public static TimerManager mgr;
	
	private static void metodoVacioA(){		
	}
	
	private static void metodoVacioB(){		
	}
	
	/**
	 * Builds "DELETE FROM <TablaBD> where COD_CLONN = '<clon>'", with the table taken from the
	 * "DobleLogonBD" collection and the connection taken from the pool of the same name. For
	 * example, table T and clon C1 give "... FROM T where COD_CLONN = 'C1'". Any failure is traced
	 * at level 8 and swallowed, so initialize continues.
	 */
	protected void borrarTablaDL(){
		Connection conn = null;
		Statement stm = null;
		String query = null;
		int resultado = 0;
		
		KeyedCollection datos = null;
		String tabla = null;
		
		try {
			conn = ConsultaBD.getConexion("DobleLogonBD");
			
			datos = (KeyedCollection)KeyedCollection.readObject("DobleLogonBD");
			tabla = (String)datos.getValueAt("TablaBD");
			
			query = 
				new StringBuffer()
					.append("DELETE FROM ")
					.append(tabla)
					.append(" where COD_CLONN = '")
					.append(UtilPersistencia.getClon())
					.append("'").toString();
			
			stm = conn.createStatement();
			resultado = stm.executeUpdate(query);
        
		} catch(Exception e){
			Trace.trace(nombreClase, 
				8, 
				new StringBuffer(this.getClass().getName())
					.append("(borrarTablaDL) :: Error al intentar borrar los datos de la tabla: ")
					.append(tabla)
					.append(" de doble logon: ")
					.append(e.toString()).toString());
		} finally {
			// The statement and the connection are closed in separate try blocks, so an error
			// closing the statement still lets the connection close.
			if(stm != null){
				try {
					stm.close();
				} catch (SQLException e){
					Trace.trace(nombreClase, 
						8, 
						new StringBuffer(this.getClass().getName())
							.append("(borrarTablaDL) :: Error al cerrar el Statement: ")
							.append(e.toString()).toString());
				}				
			}
			
			try {
				if(conn != null  && !(conn.isClosed())){
					conn.close();	
				}
					
			} catch(SQLException e){
				Trace.trace(nombreClase, 
					8, 
					new StringBuffer(this.getClass().getName())
						.append("(borrarTablaDL) :: Error al cerrar la conexión: ")
						.append(e.toString()).toString());
			}
		}
	}
	
	/**
	 * An exception from terminate, including the one it throws when no root context exists, is
	 * only printed, so destroy never propagates it to the container.
	 */
	public void destroy() 
	{
		try 
		{
			terminate();
			System.out.println(this.getClass().getName()+".destroy(): Finalization OK.");
		} 
		catch (Exception e) 
		{
			System.out.println(this.getClass().getName()+".destroy(): Error: "+e.getMessage());
		}
	}
	
	/**
	 * Re-runs the full initialize on every GET. Because Throwable is caught, even Errors become
	 * the message shown in the HTML page instead of escaping to the container.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
      							throws IOException 
    {
      String message = null;
      String className = this.getClass().getName();
      
      log("Begin of '" + className + ".doGet()'.");

	  try {
		this.initialize();
		message = "Initialitation of '" + className + "' is OK.";
	  } catch (Throwable t) {
		message = "Error in Server: "+t.toString();
	  }


	  ServletOutputStream outStr = res.getOutputStream();
	  outStr.println(
	  	"<HEAD>"+
	  		"<H1>"+
	  			"<B>"+
	  				"StartServerServlet"+
	  			"</B>"+
	  		"</H1>"+	
	  		"<HR>"+
	  	"</HEAD>");			  
	  outStr.println("<BODY>");
	  outStr.println( message + "<BR><HR>");
	  outStr.println("</BODY></HTML>");
      outStr.close();
      
      log("End of '" + className +".doGet()'.");
    }
    
	/**
	 * Same re-initialization as doGet, but only Exception is caught, so an Error thrown by
	 * initialize skips the reply entirely.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)	throws IOException 
    {
      byte[] buffer;
      String message = null;
      String className = this.getClass().getName();
      
      log("Begin of '" + className + ".doPost()'.");
      
	  // The stream is opened before initialize, and the reply is written whether initialization
	  // succeeded or failed.
	  DataOutputStream out = new DataOutputStream(res.getOutputStream());	
		
      try {
		this.initialize();
		message = "Initialitation of '" + className + "' is OK.";
	  }
      catch (Exception e) {
	  	log("Exception in: '" + this.getClass().getName()+ ".doPost()'. Error: " + e);
		message = "ERROR in Server. Message: "+ e.toString();
	  }

	  // Length-prefixed UTF-8 response, read back by main()
	  buffer = message.getBytes("UTF8");
	  // writeInt sends the byte count as four big-endian bytes, so a 40-byte message goes out as
	  // 00 00 00 28 followed by the 40 bytes.
	  out.writeInt(buffer.length);
	  out.write(buffer, 0, buffer.length);  
	
	  out.close();
	  
	  log("End of '" + className +".doPost()'.");
    }
    
	/**
	 * Steps run in a fixed order. A configurable or default message table comes first, then
	 * languages, database resources and permitted processes. After those come the optional
	 * root-context loader and the optional 24x7 client. Only the three unconditional middle calls
	 * can throw out of this method.
	 */
	public void inicializarAplicacion() throws Exception
	{
		String nClaseMensajes = null;
		String nClaseContextoRaiz = null;
		String elemento = null;
		boolean mensajesCargados = false;
		boolean activo24x7 = false;

		Class aClass = null;
		Method aMethod = null;
		
		// Message table class configurable through the "MessageConstructor" setting
		try 
		{
			// The class named by "MessageConstructor" must declare a static no-argument
			// inicializarTabla, because invoke is given a null target. A missing setting raises
			// DSEObjectNotFoundException, traced at level 4. mensajesCargados becomes true only
			// when invoke returns normally.
			nClaseMensajes = (String)Settings.getSettings().getValueAt("MessageConstructor");
			aClass = Class.forName(nClaseMensajes);
			aMethod = aClass.getDeclaredMethod("inicializarTabla",null);
			aMethod.invoke(null,null);
			mensajesCargados = true;
		}
		catch (ClassNotFoundException cNFE)
		{
			Trace.trace(nombreClase, 8, "",
				BbvaMessageConstructor.class.getName()+ " (inicializarAplicacion):: Error al cargar la tabla de mensajes de excepciones: clase '" + nClaseMensajes + "' no encontrada. Error: " + cNFE);				
		}
		catch (InvocationTargetException iTE)
		{
			Trace.trace(nombreClase, 8, "",
				BbvaMessageConstructor.class.getName()+ " (inicializarAplicacion):: Error al cargar la tabla de mensajes de excepciones: error en la llamada al método 'inicializarTabla' de la clase '" + nClaseMensajes + "'. Error: " + iTE);				
		}
		catch (NoSuchMethodException nSME)
		{
			Trace.trace(nombreClase, 4, "",
				BbvaMessageConstructor.class.getName()+ " (inicializarAplicacion):: Error al cargar la tabla de mensajes de excepciones. La clase '" + nClaseMensajes + "' no tiene definido el método: 'inicializarTabla()'. Error: " + nSME);				
		}
		catch (DSEObjectNotFoundException dseONFE)
		{
			Trace.trace(nombreClase, 4, "",
					BbvaMessageConstructor.class.getName()+ " (inicializarAplicacion):: No se ha definido una clase para los mensajes de las excepciones, se utilizará el valor por defecto");				
		}
		catch (Throwable t)
		{
			Trace.trace(nombreClase, 8, "",
				BbvaMessageConstructor.class.getName()+ " (inicializarAplicacion):: Error al cargar la tabla de mensajes de excepciones. Error: " + t);				
		}
		
		// The default table is loaded whenever the configured class was absent or failed in any
		// way.
		if (!mensajesCargados)
		{
			BbvaMessageConstructor.inicializarTabla();
		}

	  
		// These three calls are outside any try block, so an exception from them leaves
		// inicializarAplicacion and reaches the caller of initialize.
		Idioma.inicializarTabla();
		ConsultaBD.liberarRecursos();
		ProcesosPermitidos.inicializarAplicacion(Context.getRoot());

		// Optional class that loads application data into the root context
		try 
		{
			// Unlike the message class, cargaDatos is invoked on a new instance, so the configured
			// class needs an accessible no-argument constructor. The instantiation and access
			// failures each have their own trace.
			nClaseContextoRaiz = (String)Settings.getSettings().getValueAt("InicializadoraContextoRaiz");
			aClass = Class.forName(nClaseContextoRaiz);
			aMethod = aClass.getDeclaredMethod("cargaDatos",null);
			aMethod.invoke(aClass.newInstance(),null);
		}
		catch (ClassNotFoundException cNFE)
		{
			Trace.trace(nombreClase, 8, "",
				nClaseContextoRaiz + " (inicializarAplicacion):: Error al incluir datos específicos en el contexto raíz: clase '" + nClaseContextoRaiz + "' no encontrada. Error: " + cNFE);				
		}
		catch (InvocationTargetException iTE)
		{
			Trace.trace(nombreClase, 8, "",
				nClaseContextoRaiz + " (inicializarAplicacion):: Error al incluir datos específicos en el contexto raíz: error en la llamada al método 'cargaDatos()' de la clase '" + nClaseContextoRaiz + "'. Error: " + iTE);				
		}
		catch (NoSuchMethodException nSME)
		{
			Trace.trace(nombreClase, 4, "",
				nClaseContextoRaiz + " (inicializarAplicacion):: Error al incluir datos específicos en el contexto raíz. La clase '" + nClaseContextoRaiz + "' no tiene definido el método: 'cargaDatos()'. Error: " + nSME);				
		}
		catch (DSEObjectNotFoundException dseONFE)
		{
			Trace.trace(nombreClase, 4, "",
					nClaseContextoRaiz + " (inicializarAplicacion):: No se ha definido una clase para incluir datos específicos en el contexto raíz");				
		}
		catch (IllegalAccessException iAE)
		{
 			Trace.trace(nombreClase, 8, "",
					nClaseContextoRaiz + " (inicializarAplicacion):: Error al ejecutar el método " + aMethod + " de la clase '" + nClaseContextoRaiz + "'. Error: " + iAE);									
 		}
 		catch (InstantiationException iE)
 		{
 			Trace.trace(nombreClase, 8, "",
					nClaseContextoRaiz + " (inicializarAplicacion):: Error al crear un objeto de la clase: \"" + nClaseContextoRaiz + "\", Error: " + iE);					
 		}
		catch (Throwable t)
		{
			Trace.trace(nombreClase, 8, "",
				nClaseContextoRaiz + " (inicializarAplicacion):: Error al incluir datos específicos en el contexto raíz. Error: " + t);				
		}
		
		// Cliente 24x7 (si el contexto raiz lo nombra): carga el estado, arranca su listener y se registra en la gestora
		try
		{
			// The root-context value names the service to start, and a null value leaves the
			// client inactive. A missing key is traced at level 4. A failure inside
			// inicializarEstado is traced at level 8 and does not stop startup.
			elemento = (String)Context.getRoot().getValueAt(ServicioCliente24x7.SERVICIO_24x7);
			activo24x7 = (elemento != null);
			if (activo24x7)
				((ServicioCliente24x7)Context.getRoot().getService(elemento)).inicializarEstado();
		}
		catch (DSEObjectNotFoundException dseONFE)
		{
			Trace.trace(nombreClase, 4, "", "(inicializarAplicacion):: Sin cliente 24x7: " + dseONFE);
		}
		catch (Throwable t)
		{
			Trace.trace(nombreClase, 8, "", "(inicializarAplicacion):: Error al arrancar el cliente 24x7 \"" + elemento + "\". Error: " + t);
		}
	}

	/**
	 * Reads the log level and file path from Settings, so it must run after Settings.reset. Only
	 * DSEException, such as a missing setting, is caught and traced at level 64. Other exceptions
	 * propagate to initialize.
	 */
	public void inicializarDiario()
	{	
		String nivelLog = null;
	    	
		try
	    {
	    	nivelLog = (String)Settings.getSettings().getValueAt("LogonHTMLClient.nivelLog");
	    	Diario.setLogs(nivelLog);
					
			Diario.setPathFichero(
				(String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog"));
			Diario.open();	            
	    }
	    catch (DSEException e)
	    {
			Trace.trace(nombreClase, 64, "",
				"Error al inicializar el diario en '" 
					+ this.getClass().getName()
					+".inicializarDiario()'. Error: "
					+ e.toString());
	    }		
				           
   	}

	/**
	 * Exceptions from super.init or initialize are logged and printed rather than rethrown, so the
	 * servlet still enters service after a failed start, and a later GET or POST can retry
	 * initialize.
	 */
	public void init(ServletConfig sc)
	{
		try
		{
			super.init(sc);
			initialize();
		}
		catch (Exception e)
		{
			log("Exception in init(). Message: "+e.toString());
			e.printStackTrace();
		}
		
		
		log("End of init().");
	}

	/**
	 * Order matters here. Old services are stopped before Context.reset, Settings.reset comes
	 * before initL4J and the externalizers that read settings, and the global context exists
	 * before the double-logon, journal and application steps. Exceptions from the later steps
	 * reach the caller.
	 */
	protected void initialize() throws Exception
	{
		Enumeration servicios = null;
		
		// Stop the services of a previous start before resetting the context
		try
		{
			
					
			try
			{
				// Each service is terminated in its own try block, so one failing service does not
				// stop the others. On a first start there may be no root context or services to
				// stop, and any such failure is ignored.
				if (Context.getRoot() != null)
				{
					servicios = Context.getRoot().getServices().elements();
					
					while (servicios.hasMoreElements())
					{
						try
						{
							((Service)servicios.nextElement()).terminate();
						}
						catch (Throwable t) {}
					}
				}
			}
			catch (Throwable t1) {}			

		}
		catch (Throwable ttt) {}
		
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss:SSS");
		String s =  fmt.format(new Date());			
		System.out.println(s+" Versión de Arquitectura ABAD: "+VersionArquitectura.getVersionArquitectura());
		
		System.out.println(s+" InicioCBTFServlet[Inicio]::initialize");
		// A missing parameter only prints a message; the null value is still stored by
		// setFicheroVariables below.
		String ficheroVars = getInitParameter("ficherovariables");		
		if (ficheroVars != null)
			SystemBTF.initializeVars(ficheroVars);
		else
			System.out.println("No se ha podido cargar el fichero de variables de entorno. "+
								"Parametro ficherovariables no existe");
		
		setFicheroVariables(ficheroVars);
		
		OperationExternalizer.inicializar();
		
		Context.reset();
		String ficheroDeInicio = "";
		// The same file name is later reused as the file whose modification time the reload timer
		// starts from.
		ficheroDeInicio = getInitParameter("ficheroinicio");		
		Settings.reset(ficheroDeInicio);
			
		initL4J();	
			
				 
		 String intervaloTimer = null;
		 // The interval is given in seconds and scheduled in milliseconds for both the first delay
		 // and the period. For example, "30" becomes 30000 ms, so the timer first runs after 30 s
		 // and then every 30 s. A non-numeric value throws NumberFormatException, which the catch
		 // below traces, and no timer is scheduled.
		 try { intervaloTimer = getInitParameter("intervalotimerlog4j"); } catch(Throwable th){intervaloTimer = null;}		 		 					
		 // Timer that reloads the trace configuration while running; interval in seconds
		 if ((intervaloTimer != null) && !intervaloTimer.equals("")) {
			 try{
				 Trace.info(nombreClase, "Configurando activación de trazas en caliente...");
				 System.out.println(nombreClase+" - Configurando activación de trazas en caliente...");
				 File f = new File(ficheroDeInicio);
				 // File.lastModified returns 0 when the file does not exist, and that 0 becomes
				 // the baseline handed to TimerLog4J.
				 long ultimoCambio = f.lastModified();
				 TimerLog4J timerLog4J = new TimerLog4J(ficheroDeInicio, ultimoCambio);
								 						
				 InitialContext ctx = new InitialContext();
				 mgr = (TimerManager) ctx.lookup("java:comp/env/tm/atae");
				 mgr.schedule( timerLog4J, Long.parseLong(intervaloTimer)*1000,Long.parseLong(intervaloTimer)*1000);
				 
				 Trace.info(nombreClase, "Registrado activación de trazas en caliente con timer tm/atae - Intervalo=" + intervaloTimer + " segundos");
				 System.out.println(nombreClase+" - Registrado activación de trazas en caliente con timer tm/atae - Intervalo=" + intervaloTimer + " segundos");
			 }
			 catch(Throwable th){
				 Trace.error(nombreClase, " Error al intentar acceder al Timer para trazas en caliente con timer tm/atae" + th.getMessage() );
				 th.printStackTrace();
			 }
		 }
		
		// The data and transaction-data caches are always initialized. The format caches are
		// initialized only when FormatExternalizer.isUsarCache() is true, and this check runs
		// after the initialized flag has been cleared.
		Settings.initializeExternalizers("memory");
		((DataExternalizer)DataElement.getExternalizer()).initializeCache();
		((DataExternalizer)DataElement.getTxDataExternalizer()).initializeCache();
		FormatExternalizer.setUsarCacheInicializado(false);
		if (FormatExternalizer.isUsarCache()){
			((FormatExternalizer)FormatElement.getExternalizer()).initializeCache();
			((FormatExternalizer)FormatElement.getTxFmtsExternalizer()).initializeCache();
		}


		new Context("GlobalBbvaNetContext");
		
		// The double logon table is only cleared when "DobleLogonBD" is defined
		try{		
			// readObject throws when "DobleLogonBD" is not defined, which skips borrarTablaDL.
			// That exception is absorbed by the catch.
			KeyedCollection.readObject("DobleLogonBD");
			borrarTablaDL();
		}catch(Exception e){};
		
		inicializarDiario();
		
		Trace.trace(nombreClase, 32, "",
			"Diario inicializado...");
		
		// Unlike the earlier optional steps, an exception thrown here propagates out of
		// initialize.
		inicializarAplicacion();
		
		Trace.trace(nombreClase, 32, "",
			"Aplicación inicializada...");
		
		s =  fmt.format(new Date());		
		System.out.println(s+" InicioCBTFServlet[Fin]::initialize");
	}
	
	/**
	 * "traces.traceToFile" is compared in upper case, so "si", "Yes" or "TRUE" enable file logs
	 * and any other value disables them. If that setting is missing, the exception is printed and
	 * logActivation keeps its previous value. When enabled, startLogs receives the configuration
	 * path and "traces.traceFileName".
	 */
	public void initL4J()
	{
		try {
			
			String logsActivos = (String)Settings.getSettings().getValueAt("traces.traceToFile");
			if (logsActivos.toUpperCase().equals("YES") || logsActivos.toUpperCase().equals("SI")|| logsActivos.toUpperCase().equals("TRUE")){
				setLogActivation(true);
			}else{
				setLogActivation(false);
			}
			
			String log4JCfg = "";
			try{
				log4JCfg = (String)Settings.getSettings().getValueAt("traces.log4JCfg");
			}catch(Throwable e){}
			
			if (log4JCfg == null || log4JCfg.equals("")){
				log4JCfg = log4JComun;
			}
			
			if (isLogActivation()){
				
				String dsePath =""; 
				dsePath = (String)Settings.getSettings().getValueAt("traces.traceFileName");					
				LogManager.startLogs(log4JCfg,dsePath);
	
			}else{
				System.out.println("Los logs a fichero mediante L4J est\u00e1n desactivados por la propiedad traces.traceToFile=no, o diferente a los valores que lo activan [YES, SI, TRUE]");
			}
		} catch (Throwable thr) {
			System.out.println("Error al iniciar los logs de la aplicación:"+thr.toString());
		}
	}

	public static boolean isLogActivation() {
		return logActivation;
	}
		

	/**
	 * The first argument, if given, replaces the default host:port. The POST carries no body. The
	 * reply is read as a four-byte length followed by exactly that many bytes; readFully throws
	 * EOFException on a shorter reply, and all exceptions are printed.
	 */
	public static void main(String[] args) 
	{
		try 
		{
			String str = "127.0.0.1:80";
			if (args != null && args.length > 0)
			{					
				if (args[0] != null) str = args[0];
			}
			URL myURL = new URL("http://"+str+"/servlet/com.grupobbv.bbvnet.base.StartBBVNetServlet");
       		HttpURLConnection urlConnection = (HttpURLConnection)myURL.openConnection();
       									
			urlConnection.setRequestMethod("POST");
	 		urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false); 
 						
			System.out.println("Trying to connect with the server");
			urlConnection.connect();
			
			DataInputStream in = new DataInputStream(urlConnection.getInputStream());
			int resultLength = in.readInt();
			byte[] responseBuffer = new byte[resultLength];
			in.readFully(responseBuffer);
			String result = new String(responseBuffer, "UTF8");
			in.close();	
			System.out.println(result);			
		}
		catch(Exception e) 
		{ 
			System.out.println("Exception in main. Error: " + e); 	
		}
	}

	public static void setLogActivation(boolean newLogActivation) {
		logActivation = newLogActivation;
	}

	/**
	 * Prunes the root context when one exists; otherwise it throws with the message "CBTF no
	 * arrancado.", which destroy prints.
	 */
	private void terminate() throws Exception
	{
		Hashtable tb = null;
		String mensaje = "";
		Context c = null;
		Enumeration e = null;
		
		c = Context.getRoot();
		if (c == null) 
			mensaje = "CBTF no arrancado.";
		else
		{
			Context.getRoot().prune();
		}

		if (mensaje.length() > 0) throw new Exception(mensaje);
	}


	public static String getFicheroVariables() {
		return ficheroVariables;
	}

	public static void setFicheroVariables(String newFicheroVariables) {
		ficheroVariables = newFicheroVariables;
	}

}
