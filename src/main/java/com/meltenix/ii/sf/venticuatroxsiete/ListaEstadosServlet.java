package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.comunicaciones.TCPService;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clase que coordina la obtenci&oacute;n y muestra de los datos relativos al<em>Servicio 24x7</em>
 * <P>
 * <A NAME="SUCCESS CRITERIA"><H4>SUCCESS CRITERIA</H4></A>
 * Criterio 1: El servlet tiene la capacidad de recuperar el estado de los <em>IMS</em>
 * de la entidad.
 * Criterio 2: El servlet tiene la capacidad de recuperar el estado de los <em>Procesos Batch</em> del
 * <em>Servicio 24x7</em>.
 * Criterio 3: El servlet es capaz de recuperar la lista de todas las aplicaciones registradas en
 * el servicio.
 * Criterio 4: El servlet es capaz de comprobar el estado de los listeners de las aplicaciones
 * cliente registradas.
 *
*/
public class ListaEstadosServlet extends HttpServlet {

	/** Nombre para el <em>Context</em> de la OM de sincronización de estado de los IMS's*/
	public static final String CONTEXTO_SESION = "SesionContext";
	
	/** Nombre de la OM de sincronización de estado de los IMS's con la base de datos*/
	public static final String OM_SINCRONIZACION = "consulta_estado_imses_om";
	
	/**
	 * Se comprueba si la aplicación registrada en el <em>Servicio 24x7</em> está activa
	 * @return mapa con la respuesta de cada aplicación registrada (vacía si no ha respondido)
	 */
	protected Map comprobarEstadoClientes(ServicioGestion24x7 s24x7) throws BbvaException
	{
		// Each registered application is pinged in turn. A failure for one is recorded and the
		// loop moves on to the next.
		Aplicacion24x7 aplicacion = null;
		Enumeration aplicaciones = s24x7.getListaAplicaciones().elements();		
		
		

		TCPService tcpS = null;
		String respuesta = null;
		Map resultado = new HashMap();
		
		while (aplicaciones.hasMoreElements())
		{
			
			aplicacion = (Aplicacion24x7)aplicaciones.nextElement();
			try
			{
				tcpS = new TCPService();
				tcpS.setHostName(aplicacion.getHost());
				tcpS.setPortNumber(aplicacion.getPuerto());
				// Se comprueba el estado del listener enviándole un ping
				tcpS.send("ping\n");
				// Waits for the reply with a limit of 10000 passed to receive. The reply, whatever
				// its content, is stored as that application's status.
				respuesta = tcpS.receive(10000);
				// Se añade el estado del listener devuelto
				resultado.put(aplicacion, respuesta);				
			}
			catch (Throwable t)
			{
				// Any Throwable, including a timeout or a refused connection, marks the
				// application with an empty string rather than leaving it out of the map.
				resultado.put(aplicacion, "");
				Trace.trace(8, 
							"",
							new StringBuffer(this.getClass().getName())
									.append("(comprobarEstadoClientes):: Error al comprobar estado de la aplicación: ")
									.append(aplicacion)
									.append(", Error: ")
									.append(t).toString());
			}
			finally
			{
				if (tcpS != null)
				{
					try
					{
						// Errors while closing are ignored so that one bad socket cannot stop the
						// remaining applications from being checked.
						tcpS.close();
					}
					catch (Throwable t)
					{
					}
					// The reference is cleared so the next iteration's finally block cannot close
					// a service it already closed.
					tcpS = null;
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Obtiene los parámetros del <em>Query String</em>
	 * @param req Petición
	 * @param par Parametro a obtener
	 * @return valor del parámetro correspondiente
	 */
	public String getQueryStringParameter(HttpServletRequest req, String par)
	{					

		String queryString = null;			// Query string
		String[] params = (String[])null;	// Parámetros
		String subS = null;					// Subcadena
		// The length of the name is skipped along with one more character for the '=' sign. For
		// example, with "a=1&b=2" and the name "b", indexOf gives 4, so the value starts at
		// 4+1+1=6 and is "2".
		int len = par.length();				// Longitud del parámetro
		int off = -1;						// Offset de la subcadena

		// Standard parameter parsing is tried first. If it yields nothing, the raw query string is
		// scanned by hand.
		try
		{
			// Se recuperan los parámetros del Query String
			params = req.getParameterValues(par);
			// Si se han recuperado parámetros
			if (params != null && params.length > 0)
			{
				// Sólo se devuelve el primero de los parámetros recuperados
				return params[0];
			}
			else
			{
				// Se obtiene la información del Query String
				queryString = req.getQueryString();
				// Si no existe Query String
				if (queryString == null) return null;
				// Si el parámetro no aparece en el Query String
				if (queryString.indexOf(par) < 0) return null;
				// Se obtiene la subcadena correspondiente al parámetro
				subS = queryString.substring(queryString.indexOf(par) + len + 1);
				// Si no se obtiene un valor de la subcadena
				if (subS == null) return null;
				// Se comprueba el offset del inicio del siguiente parámetro
				off = subS.indexOf("&");
				// Si no hay más parámetros se devuelve el valor del parametro
				if (off <= 0)
				{
					// With no '&' after the value, the value runs to the end of the query string.
					// For the name "a" in "a=1&b=2", the substring is "1&b=2", '&' is at 1, and
					// the result is "1".
					return subS;
				}
				// Si hay más parametros se selecciona en la subcadena el valor del parametro
				else
				{
					return subS.substring(0, off);
				}
			}
		}
		// Si se produce alguna excepción se devuelve null
		catch (Exception e)
		{
    	    // Any parsing error, such as an index out of range, gives null, just as a missing
    	    // parameter does.
    	    return null;
		}
	}
	
	/**
	 * Método principal del Servlet que lleva a cabo la creación del objeto OM y su llamada al servicio multicanal.
	 * Es el encargado de presentar y pasar el control a la página JSP correspondiente al estado de los componentes del
	 * <em>Servicio 24x7</em> seleccionado.
	 * @param req Petición <em>Http Servlet</em>
	 * @param resp Respuesta a la petición <em>Http Servlet</em>
	 * @throws ServletException Se produce si existe un problema con el Servlet
	 * @throws IOException Se produce si existe una excepcion de entrada/salida
	 */
	public void service(HttpServletRequest req, 
					HttpServletResponse resp) throws ServletException, IOException
	{
		String action = null;				// Sección del menú
		String dato = null;					// Nombre de la clave de configuración
		String jspFile = null;				// Página JSP de presentación de resultados
		String baseDatos = null;			// Identificador de la BBDD
		Vector vectorIMSs = null;				// Vector de IMS's
		Vector vectorAplicaciones = null;		// Vector de Aplicaciones registradas
		Vector vectorMediosCanales = null;		// Vector de Medios/Canales
		Vector vectorProcesos = null;			// Vector de Procesos
		ServicioGestion24x7 s24x7 = null;		// Objeto <em>Servicio Gestión 24x7</em>
		Enumeration listaAplicaciones = null;	// Enumeración de aplicaciones
		Map listenersClientes = null;			// Mapeo de estados de las aplicaciones cliente
		Context contexto = Context.getRoot();

		// Carga de la configuración
		try
		{
			// This is the database identifier passed to every persistence query below.
			baseDatos    = (String) contexto.getValueAt("Info24x7.BaseDatos");
		}
	    catch(DSEObjectNotFoundException exc)
		{
			Trace.trace(64, "", new StringBuffer(this.getClass().getName())
									.append(" (service) :: Error al cargar el dato de configuración: 'Info24x7.BaseDatos'. Error: ")
									.append(exc.toString()).toString());
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error al procesar la peticion.");				
		}
		
		
			
			try
			{						
					dato = "Info24x7.ServicioGestion24x7";	
					dato = (String) Context.getRoot().getValueAt(dato);
					// The configuration entry holds only the service name; the service object
					// itself is then looked up in the root context by that name.
					s24x7 = (ServicioGestion24x7)Context.getRoot().getService(dato);
			}
	
			catch(DSEObjectNotFoundException exc)
			{
						Trace.trace(64, "", new StringBuffer(this.getClass().getName())
												.append(" (service) :: Error al cargar \"")
												.append(dato)
												.append("\". Error: ").append(exc.toString()).toString());
						resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error al procesar la peticion.");		
			}
			// The action comes from the request parameters first. If it is absent, a request
			// attribute of the same name is used, which lets another component forward here with
			// the action already set.
			action = req.getParameter("action");

		
			
		// Se obtiene el tipo de estado solicitado
		if(action==null)
			action = (String)req.getAttribute("action");
		

		// Si se desea sincronizar con la BBDD
		if (action.equals("sincronizarimses"))
		{
			// Obtenemos el contexto global y le creamos el hijo para la sesión
			Context contextoGlobal = Context.getRoot();
			// A new session context is made for each request and chained to the root. This lets
			// the operation reach both the global data and the OMComun collection added below.
			Context contextoSesion = new Context(CONTEXTO_SESION);

			// Contenedor para las llamadas al servicio multicanal
			OperacionMulticanal oM = null;
			
			try
			{
				// Encadenamos el los contextos creados
				contextoSesion.chainTo(contextoGlobal);
				// Se añade el contenedor OMComun al contexto de sesión
				contextoSesion.addElement((KeyedCollection)KeyedCollection.readObject("OMComun"));

				// Obtenemos la operación multicanal e indicamos como hijo el contexto de sesión creado
				oM = ((OperacionMulticanal)DSEOperation.readObject(OM_SINCRONIZACION));
				// The operation is chained to the session context so it can resolve the data it
				// uses from OMComun and, through the chain, from the root.
				oM.chainTo(contextoSesion);

				// Se realiza la ejecución de la operación multicanal
				oM.execute();
				// After a successful sync the action becomes "ims", so the ims branch below runs
				// in the same request and shows the freshly synced list.
				action = "ims";
			}
			catch (Exception exc1)
			{
				Trace.trace(8,
							new StringBuffer(this.getClass().getName()).append(" (service) :: ")
									.append("Problemas realizando la sincronización de estado de los IMS. Error: ")
									.append(exc1.toString()).toString());
				throw new ServletException(exc1);
			}
			finally
			{
				try
				{
					if (oM != null) oM.close();
					// The session context is unchained so the per-request context does not stay
					// linked to the root.
					contextoSesion.unchain();
				}
				catch(Exception e)
				{
					Trace.trace(8,
							new StringBuffer(this.getClass().getName()).append(" (service) :: ")
									.append("Problemas realizando la sincronización de estado de los IMS. Error: ")
									.append(e.toString()).toString());
				}
			}
		}

		// Si se desea el estado de los componentes IMS
		if(action.equals("ims"))
		{
			try
			{
				// Los componentes IMS se recuperan de la BBDD
				vectorIMSs = EstadoIMSPersistente.getListaEstados(baseDatos);				
			}
			catch(BbvaException exc1)
			{
				Trace.trace(8,
						new StringBuffer(this.getClass().getName()).append(" (service) :: ")
			    				.append("Problemas realizando la consulta de estado de los IMS. Error: ")
			    				.append(exc1.toString()).toString());
			}
			
			// Los componentes IMS se almacenan en la petición
			req.setAttribute("imses", vectorIMSs);
			// La página JSP correspondiente a los IMS es:
			jspFile="estado_imses_24x7.jsp";
			
		}
		// Si se desean ver las aplicaciones registradas
		else if (action.equals("aplicaciones"))
		{
			try
			{
				// The registered applications are copied into a Vector so the JSP gets its own
				// list to iterate.
				listaAplicaciones = s24x7.getListaAplicaciones().elements();
				vectorAplicaciones = new Vector();
				while(listaAplicaciones.hasMoreElements())
				{
					vectorAplicaciones.addElement(listaAplicaciones.nextElement());
				}	
			}
			// En caso de que se ocurra algún problema de cualquier tipo
			catch(Throwable exc1)
			{
				Trace.trace(8,
						new StringBuffer(this.getClass().getName()).append(" (service) :: ")
								.append("Problemas realizando la consulta de las aplicaciones registradas. Error: ")
								.append(exc1.toString()).toString());
							
			}
			// Las aplicaciones se almacenan en la petición
			req.setAttribute("aplicaciones", vectorAplicaciones);
			// La página JSP correspondiente es:
			jspFile="aplicaciones_registradas.jsp";
						
		}
		// Si se desea el estado de los Listeners
		else if(action.equals("listeners"))
		{
			try
			{
				// The map has one key per registered application. Each value is the listener's
				// reply, or an empty string if the listener did not answer.
				listenersClientes = comprobarEstadoClientes(s24x7);
			}
			catch(BbvaException exc1)
			{
				Trace.trace(8,
						new StringBuffer(this.getClass().getName()).append(" (service) :: ")
			    				.append("Problemas comprobando el estado de las aplicaciones cliente. Error: ")
			    				.append(exc1.toString()).toString());
			}
			
			// Los listener se almacenan en la petición
			req.setAttribute("listeners", listenersClientes);
			// La página JSP correspondiente es:
			jspFile="estado_listeners_24x7.jsp";
						
		}
		// Si se desea el estado de los procesos
		else if(action.equals("procesos"))
		{
			try
			{
				// Los procesos se recuperan de la BBDD
				vectorProcesos = ProcesoPersistente.getListaProcesos(baseDatos);				
			}
			catch(BbvaException exc1)
			{
				Trace.trace(8,
						new StringBuffer(this.getClass().getName()).append(" (service) :: ")
							.append("Problemas realizando la consulta de estado de los procesos. Error: ")
							.append(exc1.toString()).toString());
			}
				
			// Los procesos se almacenan en la petición
			req.setAttribute("procesos", vectorProcesos);
			// La página JSP correspondiente es:
			jspFile="estado_procesos_24x7.jsp";
			
		}
		// Si se desea el estado de los medios y canales
		else if(action.equals("medios-canales"))
		{
			try
			{
				// Los medios y canales se recuperan de la BBDD
				vectorMediosCanales = MedioCanalPersistente.getListaMediosCanales(baseDatos);				
			}
			catch(BbvaException exc1)
			{
				Trace.trace(8,
						new StringBuffer(this.getClass().getName()).append(" (service) :: ")
			    				.append("Problemas realizando la consulta de estado de los medios/canales").toString());
			}
				
			// Los medios y canales se almacenan en la petición
			req.setAttribute("medioscanales", vectorMediosCanales);
			// La página JSP correspondiente es:
			jspFile="estado_medios-canales_24x7.jsp";
			
		}

		// Se reenvia el control a la página JSP correspondiente
		getServletContext().getRequestDispatcher("/" + jspFile).forward(req, resp);		
	}
}
