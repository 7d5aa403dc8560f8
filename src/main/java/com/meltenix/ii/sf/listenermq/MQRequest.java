package com.meltenix.ii.sf.listenermq;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * Esta clase proporciona una clase padre de las clases de peticion a procesar 
 * por el servicio web
 * 
 * Clase que simula a HTTPRequest para las peticiones recibidas por MQ
 * 
 */
public class MQRequest implements HttpServletRequest
{
	/**
	 * Hashtable rejects null keys and values. That is why setAttribute drops null values, while
	 * setParametro with a null value throws NullPointerException.
	 */
	private Hashtable atributos;
	private Hashtable parametros=null;

	/**
	 * This request is built for MQ messages, so most HTTP details are fixed or empty. Callers must
	 * accept null from getCookies, getHeaderNames, getSession, getParameterMap, getInputStream and
	 * getReader.
	 */
	public MQRequest()
	{
		super();

		atributos = new Hashtable();
		parametros = new Hashtable();
	}


	public Object getAttribute(String atributo) 
	{
		return atributos.get(atributo);
	}
	
	public Enumeration getAttributeNames() 
	{
		return atributos.keys();
	}
	
	public String getAuthType() 
	{
		return null;
	}
	
	public String getCharacterEncoding() 
	{
		return null;
	}
	
	public int getContentLength() 
	{
		//La longitud del contenido
		return 0;
	}
	
	public String getContentType() 
	{
		//El tipo del contenido del cuerpo de la peticion
		return null;
	}
	
	public String getContextPath() 
	{
		//Devuelve el prefijo de la ruta del contexto
		return null;
	}
	
	public Cookie[] getCookies() 
	{
		//Todas las cookies enviadas por el cliente en la peticion (o null si no se envio alguna)
		return null;
	}
	
	public long getDateHeader(String nombre) 
	{
		//Devuelve el valor del header expresado con una fecha
		return 0;
	}
	
	public String getHeader(String nombre) 
	{
		//Devuelve el valor de la cabecera
		return null;
	}
	
	public Enumeration getHeaderNames() 
	{
		//Devuelve un enumeracion de las cabeceras
		return null;
	}
	
	public Enumeration getHeaders(String nombre) 
	{
		//Devuelve un enumeracion de todos los valores de una cabecera
		return null;
	}
	
	public ServletInputStream getInputStream() throws IOException 
	{
		return null;
	}
	
	public int getIntHeader(String nombre) 
	{
		//Devuelve el valor de una cabecera en formato integer
		return 0;
	}
	
	public String getLocalAddr() 
	{
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getLocalAddr - Llamada nuevo metodo heredado");
		// These inherited methods print to standard output on every call and return empty values.
		return "";
	}
	
	public Locale getLocale() 
	{
		//El localidad 
		return Locale.getDefault();
	}
	
	public Enumeration getLocales() 
	{
		//Enumeracion de localidades especificadas en la cabecera
		return null;
	}
	
	public String getLocalName() 
	{
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getLocalName() - Llamada nuevo metodo heredado");
		return "";
	}
	
	public int getLocalPort() 
	{
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getLocalPort - Llamada nuevo metodo heredado");
		return 0;
	}
	
	/**
	 * Code reading the request always sees a GET with protocol "MQ" to "/EntradaMQ", whatever the
	 * message held.
	 */
	public String getMethod() 
	{
		//El metodo HTTP utilizado (GET/PUT/POST , ...)
		return new String("GET");
	}
	
	/**
	 * The cast means a parameter stored as a non-String value throws ClassCastException here.
	 */
	public String getParameter(String nombre) 
	{
		//El valor del parametro solicitado
		return (String)parametros.get(nombre);
	}
	
	/**
	 * This returns null even when parameters were set; use getParameter or getParameterNames
	 * instead.
	 */
	public Map getParameterMap() 
	{
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getParameterMap - Llamada nuevo metodo heredado");
		return null;
	}
	
	public Enumeration getParameterNames() 
	{
		//Todos los nombres de los parametros
		return parametros.keys();
	}
	
	/**
	 * A String[] stored with setParametro is returned as it is. Any other value becomes a
	 * one-element array, so an Integer 5 gives {"5"}.
	 */
	public String[] getParameterValues(String nombre) 
	{
		//Todos los valores del parametro solicitado
		Object valor = parametros.get(nombre);
		if (valor == null)
		{
			return null;
		}
		if (valor instanceof String[])
		{
			return (String[])valor;
		}
		return new String[]{String.valueOf(valor)};
	}
	
	public String getPathInfo() 
	{
		//La información de ruta de la URL
		return new String();
	}
	
	public String getPathTranslated() 
	{
		//Especifica la ruta física traducida
		return null;
	}
	
	public String getProtocol() 
	{
		//El protocolo del request (MQ)
		return new String("MQ");
	}
	
	public String getQueryString() 
	{
		//La cadena de datos de la consulta objetivo
		return new String();
	}
	
	public BufferedReader getReader() throws IOException 
	{
		//Contiene el cuerpo del request como flujo de caracteres
		return null;
	}
	
	public String getRealPath(String ruta) 
	{
		//Devuelve la ruta real (absoluta) del servidor para una ruta relativa dada

		return null;
	}
	
	public String getRemoteAddr() 
	{
		//El cliente que envio el request (IP)
		return null;
	}
	
	public String getRemoteHost() 
	{
		//El cliente que envio el request (host)
		return null;
	}
	
	public int getRemotePort() 
	{
		//El cliente que envio el request (port)
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getRemotePort() - Llamada nuevo metodo heredado");
		return 0;
	}
	
	public String getRemoteUser() 
	{
		//¿ No soportado porque se trata del nombre de un usuario logado en servidor web !
		return null;
	}
	
	public RequestDispatcher getRequestDispatcher(String ruta) 
	{
		return null;
	}
	
	public String getRequestedSessionId() 
	{
		return null;
	}
	
	public String getRequestURI() 
	{
		//El nombre del servlet, el nombre de la ruta del request
		return "/EntradaMQ";
	}
	
	public StringBuffer getRequestURL() 
	{
		//Llamada nuevo metodo heredado
		System.out.println("MQRequest::getRequestURL - Llamada nuevo metodo heredado");
		return new StringBuffer();
	}
	
	public String getScheme() 
	{
		return null;
	}
	
	public String getServerName() 
	{
		//El NOMBRE DEL SERVIDOR		
		return null;
	}
	
	public int getServerPort() 
	{
		//El PUERTO DEL SERVIDOR
		return 0;
	}
	
	public String getServletPath() 
	{
		//El servlet que se debe invocar
		return "/EntradaMQ";
	}
	
	public HttpSession getSession() 
	{
		//Devuelve la sesion asociada al request
		return null;
	}
	
	/**
	 * No session ever exists, even when create is true.
	 */
	public HttpSession getSession(boolean create) 
	{
		//Devuelve la sesion asociada al request
		return null;
	}
	
	public Principal getUserPrincipal() 
	{
		return null;
	}
	
	public boolean isRequestedSessionIdFromCookie() 
	{
		return false;
	}
	
	public boolean isRequestedSessionIdFromUrl() 
	{
		return false;
	}
	
	public boolean isRequestedSessionIdFromURL() 
	{
		return false;
	}
	
	public boolean isRequestedSessionIdValid() 
	{
		return false;
	}
	
	public boolean isSecure() 
	{
		return false;
	}
	
	public boolean isUserInRole(String valor) 
	{
		return false;
	}
	
	/**
	 * Nothing is removed. Because setAttribute ignores null, an attribute once set cannot be
	 * cleared.
	 */
	public void removeAttribute(String nombre) 
	{
	}
	
	public void setAttribute(String nombre, Object atributo) 
	{
		if (atributo != null)
		{
			atributos.put(nombre,atributo);
		}
	}
	
	public void setCharacterEncoding(String enc) 
	{
		//Llamada nuevo método heredado
		System.out.println("MQRequest::setCharacterEncoding() - Llamada nuevo metodo heredado");
	}

	public void setParametro(String parametro, Object valor) 
	{
		parametros.put(parametro,valor);
	}

	/**
	 * Always 0, since getContentLength is fixed at 0.
	 */
	public long getContentLengthLong() 
	{
		return getContentLength();
	}

	public ServletContext getServletContext() 
	{
		return null;
	}

	public DispatcherType getDispatcherType() 
	{
		return DispatcherType.REQUEST;
	}

	public boolean isAsyncStarted() 
	{
		return false;
	}

	public boolean isAsyncSupported() 
	{
		return false;
	}

	/**
	 * Async use and changeSessionId throw IllegalStateException, while login and upgrade throw
	 * ServletException. Callers must not attempt them.
	 */
	public AsyncContext startAsync() 
	{
		throw new IllegalStateException("MQRequest no admite peticiones asincronas");
	}

	public AsyncContext startAsync(ServletRequest request, ServletResponse response) 
	{
		throw new IllegalStateException("MQRequest no admite peticiones asincronas");
	}

	public AsyncContext getAsyncContext() 
	{
		throw new IllegalStateException("MQRequest no admite peticiones asincronas");
	}

	public boolean authenticate(HttpServletResponse response) 
	{
		return false;
	}

	public void login(String usuario, String password) throws ServletException 
	{
		throw new ServletException("MQRequest no admite login");
	}

	public void logout() 
	{
	}

	public String changeSessionId() 
	{
		throw new IllegalStateException("MQRequest no tiene sesion");
	}

	public Collection getParts() 
	{
		return Collections.EMPTY_LIST;
	}

	public Part getPart(String nombre) 
	{
		return null;
	}

	public HttpUpgradeHandler upgrade(Class clase) throws ServletException 
	{
		throw new ServletException("MQRequest no admite upgrade");
	}
}
