package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.servlets.InicioCBTFServlet;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import commonj.timers.TimerManager;

import java.util.Enumeration;

import javax.naming.InitialContext;

/**
 * La clase InicioAplicacion tiene como responsabilidades la inicializacion de todos
 * los elementos de la aplicacion y el registro de todos los dispatcher de los
 * servicios integrados en la misma.
 */
public class InicioAplicacionServlet extends InicioCBTFServlet {

	/**
	 * Atributo estatico para almacenar el nombre de la clase. 
	 */
	private static final String nombreClase = "com.meltenix.ii.sf.servlets.InicioAplicacionServlet";
	/**
	 * Timer manager para el timer de reconexión de los listener mq
	 */
	public static TimerManager mgr;
	/**
	 * Lista servcios MQ para timer de reconexión de los listener mq
	 */
	public static java.util.Vector listaServicios = new Vector();

/**
 * Este metodo se utiliza para obtener la configuracion de un servicio
 * que no utilice la gestion de sesiones. Se toman los valores de configuracion
 * de los parametros de inicio del servlet
 * @param numeroServicio Identificativo del servicio a configurar
 * @return ConfiguracionServicio que eontiene la configuracion del dispatcher
 * @throws BbvaARQException Excepcion no esperada
 */
private ConfiguracionServicio configServicioNoSesion(Integer numeroServicio) throws BbvaARQException
{
	// Every parameter read here ends in the service number, so service 3 reads
	// "DispatcherServletPath-3", "DispatcherNombrePoolThreads-3" and so on. A missing parameter
	// leaves a null in the configuration.
	ConfiguracionServicio configuracion = new ConfiguracionServicio();

	//Se asigna la direccion del servlet del dispatcher para el servicio generico
	configuracion.setServletPath(getInitParameter("DispatcherServletPath-" + numeroServicio.toString()));

	//Se comprueba si el servicio es de arquitetura o de objetos de negocio
	//para obtener en cada caso los parametros de configuracion
	String parametro = getInitParameter("DispatcherNombreArquitectura-" + numeroServicio.toString());
	// An architecture service is recognised by having "DispatcherNombreArquitectura-N". Without
	// it, the OM name and OM format are read instead, so exactly one of the two groups is set.
	if (parametro == null)
	{
		parametro = getInitParameter("DispatcherNombreOM-" + numeroServicio.toString());
		configuracion.setNombreOm(parametro);

		parametro = getInitParameter("DispatcherNombreFmtOM-" + numeroServicio.toString());
		configuracion.setNombreFmtOm(parametro);
	}
	else
	{
		configuracion.setNombreArquitectura(parametro);
	}

	//Se asigana el nombre del pool de threads
	configuracion.setNombrePoolThreads(getInitParameter("DispatcherNombrePoolThreads-" + numeroServicio.toString()));

	//Se asigna el nombre de la peticion OM de devolucion del servicio en caso de error
	configuracion.setNombrePeticionOm(getInitParameter("DispatcherPeticionOmPath-" + numeroServicio.toString()));
	// "usaClones" carries no service suffix, so every service gets the same value.
	configuracion.setUsaClones(getInitParameter("usaClones"));
			
	return configuracion;
}

/**
 * Este metodo se utiliza para obtener la configuracion de un servicio
 * que utilice la gestion de sesiones. (No soportado en esta version!!)
 * @param numeroServicio Identificativo del servicio a configurar
 * @return ConfiguracionServicio que eontiene la configuracion del dispatcher
 * @throws BbvaARQException Excepcion no esperada por la no implementacion de la gestion de sesion
 */
private ConfiguracionServicio configServicioSesion(Integer numeroServicio) throws BbvaARQException
{
	// This never returns. A service marked with session therefore never reaches iniciarDispatcher
	// or listaServicios.
	Trace.trace(nombreClase, 8, getClass().getName() + "(configServicioSesion):: La gestión de sesiones no está soportada en esta versión");
	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001008", "00", "01008");
	throw bbvaArqEx;	
}
/**
 * Este metodo sobrecarga el definido en la clase padre, para inicializar
 * los dispatchers de los servicios integrados en la aplicacion
 */
public void inicializarAplicacion() throws Exception 
{
	//Se llama al metodo de la clase padre
	super.inicializarAplicacion();

	//Se llama al metodo propio para inicializar los dispatchers de los servicios
	inicializarDispatchers();
	
	// Reconexión de los listener mq
    String  intervaloTimer = null;
	// Any failure reading the parameter, Throwable included, is treated as no interval, and no
	// reconnection timer is set up.
	try {
		intervaloTimer = getInitParameter("intervalotimer");
	} catch (Throwable e1) {
		intervaloTimer = null;
	}
	
	// A missing or empty interval disables reconnection. The value is in seconds: "30" gives a
	// first run after 30000 ms and then one every 30000 ms. A non-numeric value throws
	// NumberFormatException, which is only logged below.
	if(intervaloTimer!=null && !intervaloTimer.equals("")){
		try {
		    
			Trace.info(nombreClase, "Configurando reconector de listener mq...");	
	        System.out.println("com.meltenix.ii.sf.servlets.InicioAplicacionServlet - Configurando reconector de listener mq...");
	    	
	    	
			//Registro con el Timer del AppServer
			TimerListenerMQ listener = new TimerListenerMQ(listaServicios);
			InitialContext ctx = new InitialContext();
			// mgr is kept in a static field so destroy() can suspend and stop it. The listener
			// receives listaServicios already filled by inicializarDispatchers above.
			mgr = (TimerManager) ctx.lookup("java:comp/env/tm/atae");
			mgr.schedule(listener,
					Long.parseLong(intervaloTimer)*1000,
					Long.parseLong(intervaloTimer)*1000);					
			Trace.info(nombreClase, "Registrado reconector de listener mq con timer tm/atae - Intervalo de reconexión="+intervaloTimer+" segundos");
			System.out.println("com.meltenix.ii.sf.servlets.InicioAplicacionServlet - Registrado reconector de listener mq con timer tm/atae - Intervalo de reconexión="+intervaloTimer+" segundos");
		}
		catch (Exception e)
		{
			Trace.error(nombreClase, " Error al intentar acceder al Timer para activación del reconector de listener mq:"+e);
			e.printStackTrace();
		}
	}
	
}

/**
 * Este metodo es el encargado de configurar e iniciar la aplicacion en relacion
 * a los dispatchers de los servicios integrados.
 * Para ello consulta los parametros de inicio del servlet para conocer los
 * servicios a integrar y su configuracion.
 */
private void inicializarDispatchers() 
{
	// Each init parameter "DispatcherServicio-N" declares one service, and N selects its other
	// "...-N" parameters. A bad N, a name missing from the DSE context or a BbvaException skips
	// only that service; the loop goes on with the rest.
	Trace.trace(nombreClase, 32, "", "InicioAplicacion: inicializar() >");

	//Se crea la lista de dispatchers
	ListaDispatchers listaDispatchers = new ListaDispatchers();
	//Solo se reconectan los servicios de este contexto raiz (los del anterior ya se terminaron)
	listaServicios.removeAllElements();
	// This must be set before any iniciarDispatcher call, because each new dispatcher takes its
	// servlet context from the list.
	listaDispatchers.setContextoServlets(getServletContext());

	//Se obtiene el contexto del DSE
	Context contexto = Context.getRoot();

	//Se obtienen todos los parametros de configuración
	Enumeration listaNombreParametros = getInitParameterNames();
	String nombreParametro = null;

	//Por cada uno de los parametros se comprueba si es de configuracion de un servicio y se 
	//obtiene toda la configuracion del servicio y su dispatcher
	while (listaNombreParametros.hasMoreElements())
	{
		//Se obtiene un parametro de la lista
		nombreParametro = listaNombreParametros.nextElement().toString();
		
		//Si el parametro forma parte de la configuracion de servicios
		if (nombreParametro.startsWith("DispatcherServicio-"))
		{
			//Se obtiene el numero del servicio afectado
			try
			{
				// "DispatcherServicio-" has 19 characters, so "DispatcherServicio-7" gives 7.
				Integer numeroServicio = new Integer(nombreParametro.substring(19));

				//Se obtendran todos los datos necesarios para el registro y arranque del servicio
				WrapperServicio servicioW = new WrapperServicio();

				//Se obtiene el nombre del servicio y su instancia
				servicioW.setNombre(getInitParameter(nombreParametro));
				servicioW.setServicio(contexto.getService(servicioW.getNombre()));

				//Se obtiene la configuración del servicio en relación a la existencia o no
				//de la gestión de sesiones
				ConfiguracionServicio configuracion;
				
				String haySesion = getInitParameter("DispatcherSesion-" + numeroServicio.toString());
				
				// Only the exact values "si" and "SI" select session handling. "Si", null or
				// anything else gets the no-session configuration.
				if ("si".equals(haySesion) || "SI".equals(haySesion))
				{
					configuracion = configServicioSesion(numeroServicio);
				}
				else
				{
					configuracion = configServicioNoSesion(numeroServicio);					
				}

				//Se asigna la configuracion
				servicioW.setConfiguracion(configuracion);
				
				//Por último, se lanza el regitro y arranque del servicio
				listaDispatchers.iniciarDispatcher(servicioW);
				
				// Se añade el servicio a la lista de servicios que se reconectarán
				listaServicios.add( servicioW );
			}
			catch (NumberFormatException e)
			{
				Trace.trace(nombreClase, 32, "", "Numero de servicio incorrecto: " + nombreParametro.substring(19) );
			}
			catch(DSEObjectNotFoundException e)
			{
				Trace.trace(nombreClase, 32, "", "El servicio no esta en el contexto: " + getInitParameter(nombreParametro));
			}
			catch(BbvaException e)
			{
				//No se hace nada
				// La traza se genera donde se produce la excepcion
			}
		}
	}

	//Se añade la lista de dispatchers de los servicios al contexto
	getServletContext().setAttribute("ListaDispatchers", listaDispatchers);
}

/**
 * This method is called by the system to let the servlet clean up 
 * any resources that are held. This method is called only once
 * when the servlet is unloaded 
 */
public void destroy()
{
	// Se anulan los timer LMQ
	
	try
	{
		// mgr stays null when no interval was configured or the lookup failed. Each call is
		// guarded by the manager state, so a manager already suspending or stopping is not asked
		// again.
		if( mgr != null )
		{
			if((!mgr.isSuspended()) && (!mgr.isSuspending()))
				mgr.suspend();
			//	Finaliza el TimerManager
			if((!mgr.isStopped()) && (!mgr.isStopping()))
				mgr.stop();					

			Trace.info(nombreClase, " Destruido reconector de listener mq con timer tm/atae");
			System.out.println("com.meltenix.ii.sf.servlets.InicioAplicacionServlet Destruido reconector de listener mq con timer tm/atae");
		}
	}
	catch(Exception e)
	{
		Trace.error(nombreClase, e);
		e.printStackTrace();
	}	
	
	// The parent is destroyed even if stopping the timer failed, since that exception is only
	// logged.
	super.destroy();
}
}
