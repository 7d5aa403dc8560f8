/*
 * Provides an HttpServletResponse that keeps no state: every setter, header, redirect and error
 * method discards its input, and every getter returns a fixed value (null, false, zero, an empty
 * collection, the default locale or SC_OK). Because nothing is stored, calls may come in any order
 * and never affect later reads. A few methods also print a line to standard output on each call.
 */
package com.meltenix.ii.sf.listenermq;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Respuesta HTTP sin contenido utilizada en el procesamiento de las peticiones MQ
 */

public class MqHttpServletResponse implements HttpServletResponse
{

	public void addCookie(Cookie cookie) 
	{
		
	}

	public void addDateHeader(String nombre, long fecha) 
	{
		
	}

	public void addHeader(String nombre, String valor) 
	{
		
	}

	public void addIntHeader(String nombre, int valor) 
	{
		
	}

	public void clearBuffer() 
	{
		
	}

	public boolean containsHeader(String nombre) 
	{
		// Always false, because addHeader and setHeader store nothing.
		return false;
	}

	public String encodeRedirectUrl(String url) 
	{
		// Returns null rather than the given URL, so callers of any of the four encode methods
		// must handle a null result.
		return null;
	}

	public String encodeRedirectURL(String url) 
	{
		return null;
	}

	public String encodeUrl(String url) 
	{
		return null;
	}

	public String encodeURL(String url) 
	{
		return null;
	}

	public void flushBuffer() throws IOException
	{
		
	}

	public int getBufferSize() 
	{
		return 0;
	}

	public String getCharacterEncoding() 
	{
		return null;
	}

	public String getContentType() 
	{
		// Llamada nuevo metodo heredado
		System.out.println("MqHttpServletResponse::getContentType - Llamada nuevo metodo heredado");
		// Returns an empty string, not null, whatever setContentType received, and logs to stdout
		// on every call.
		return "";

	}

	public Locale getLocale() 
	{
		// The JVM default locale, since setLocale is ignored.
		return Locale.getDefault();
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		// No body stream exists; callers get null here and from getWriter and must check before
		// writing.
		return null;
	}

	public PrintWriter getWriter() throws IOException
	{
		return null;
	}

	public boolean isCommitted() 
	{
		// Never committed because nothing is ever sent, so reset and resetBuffer have nothing to
		// undo.
		return false;
	}

	public boolean outputStreamObtained() 
	{
		return false;
	}

	public void reset() 
	{
		
	}

	public void resetBuffer() 
	{
		// Llamada nuevo metodo heredado
		System.out.println("MqHttpServletResponse::resetBuffer - Llamada nuevo metodo heredado");
	}

	public void sendError(int codigo) throws IOException 
	{
		
	}

	public void sendError(int codigo, String mensaje) throws IOException 
	{
		
	}

	public void sendRedirect(String ubicacion) throws IOException 
	{
		
	}

	public void setBufferSize(int buffSize) 
	{
		
	}

	public void setCharacterEncoding(String codificacion) 
	{
		// Llamada nuevo metodo heredado
		System.out.println("MqHttpServletResponse::setCharacterEncoding - Llamada nuevo metodo heredado");
	}

	public void setContentLength(int longitud) 
	{
		
	}

	public void setContentType(String tipo) 
	{
		
	}

	public void setDateHeader(String nombre, long fecha) 
	{
		
	}

	public void setHeader(String nombre, String valor) 
	{
		
	}

	public void setIntHeader(String nombre, int valor) 
	{
		
	}

	public void setLocale(Locale locale) 
	{
		
	}

	public void setStatus(int codigo) 
	{
		
	}

	public void setStatus(int codigo, String mensaje) 
	{
		
	}

	public boolean writerObtained() 
	{
		return false;
	}

	public String getHeader(String nombre) 
	{
		return null;
	}

	public Collection getHeaderNames() 
	{
		// An empty collection here and from getHeaders, matching getHeader's null.
		return Collections.EMPTY_LIST;
	}

	public Collection getHeaders(String nombre) 
	{
		return Collections.EMPTY_LIST;
	}

	public int getStatus() 
	{
		// Always 200, since setStatus and sendError record no code.
		return SC_OK;
	}

	public void setContentLengthLong(long longitud) 
	{
		
	}

}
