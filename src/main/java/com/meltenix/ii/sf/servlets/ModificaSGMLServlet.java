package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.OperationExternalizer;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModificaSGMLServlet extends HttpServlet
{
    /**
     * Devuelve el path de los archivos JSP.
     */
    public String getJSPFilePath()
    {
        // Returns the trimmed setting with a trailing slash, so "jsp" becomes "jsp/". An empty or
        // unreadable setting falls back to "/".
        String ret = null;

        try
        {
            ret = ((String)Settings.getSettings()
                    .getValueAt("HTMLClient.filePath")).trim();
            if(ret.length() > 0)
            {
                if (ret.charAt(ret.length() - 1) != '/')
                {
                    ret += '/';
                }
                return ret;
            }
        }
        catch(Exception any)
        {
            Trace.trace(this.getClass().getName(),64,
                this.getClass().getName() + ".getJSPFilePath: "
                    + any.toString());
        }

        // Valor por defecto.
        return "/";
    }

	/**
	 * Metodo obtiene los parametros del request o de la url
	 * devuelve el primer parametro que encontro si existe alguno
	 */
	public String getParametro(HttpServletRequest req, String par) {
		String queryString = null;
		String[] params = null;
		String param = null;

		try {
			// Returns the first value of the request parameter. Only when that is absent does it
			// scan the raw query string.
			params = req.getParameterValues(par);
			if (params == null || params.length == 0)
			{
				// Obtenemos todo el querystring de la URL.
				param = getQueryStringParameter(req, par);
				
				if(param == null) 
				{
					return null;
				}

				return param;
            }
            else
            {
				return params[0];
            }
		} catch (Exception e) {
			Trace.trace(this.getClass().getName(),8,this.getClass().getName()+".getParametro: "+par+e.toString());
			return null;
		}//fin catch
	}
	
	/**
	 * Metodo obtiene el parametro del request o, si no viene, lo busca
	 * en el query string de la url.
	 * En el caso de parametros que se encuentran en la url, es posible que se pueda
	 * utilizar distintos tipos de codificaciones, lo que podria dar problemas.
	 */
	public String getQueryStringParameter(HttpServletRequest req, String par) {
		String queryString = null;
		String[] params = null;
		int len = par.length();

		try {
			params = req.getParameterValues(par);

			if (params != null && params.length > 0)
			{
				return params[0];
			}
			else
			{
				queryString = req.getQueryString();

				// Takes the raw, undecoded text after the first "par=" up to the next "&". For
				// example, "a=1&nombreFichero=x&b=2" gives "x".
				if ((queryString != null) && queryString.indexOf(par + "=")!=-1 ) 
				{
					String subS = queryString.substring(queryString.indexOf(par + "=") + len + 1);

					if (subS != null)
					{
						int off = subS.indexOf("&");

						if (off > 0) 
						{
							return subS.substring(0,off);
						}
						else
						{
							return subS;
						}
					}//fin if subS
				}//fin if queryString
			}//fin else
		} catch (Exception e) {
			Trace.trace(this.getClass().getName(),8,this.getClass().getName()+".getProcessName: "+e.toString());
		}//end catch
		return null;
	}//end getQueryStringParameter
	
	
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws IOException {

		String nombre      = null;
		String mensaje     = null;
		String jspFile     = null;
		Object obj         = null;
		Hashtable tabla    = new Hashtable();

		try
		{
			//obtenemos el nombre de la operación a modificar
			nombre = (String) Settings.getSgmlSelfDefinedOperation(getParametro(req, "nombreFichero"))[1];

			//obtenemos el objeto de la nueva operación
			obj = OperationExternalizer.resetOperationFileNamed(nombre);
			// A null operation is turned into an NPE so it reports "no existe". Any other
			// exception is reported as a missing operation name.
			if(obj == null)	throw new NullPointerException();

			Trace.trace(this.getClass().getName(),32,"ModificaSGMLServlet: Se ha actualizado la definición de: "+nombre);
			mensaje = "Se ha actualizado la definición de: "+nombre;
		}//end try
		catch(NullPointerException npe)
		{
			Trace.trace(this.getClass().getName(),32,"ModificaSGMLServlet: No existe la operación llamada: "+nombre);
			mensaje = "Error: No existe la operación llamada: "+nombre;
		}//end catch
		catch(Exception e)
		{
			Trace.trace(this.getClass().getName(),32,"ModificaSGMLServlet: No se ha introducido el nombre de la operación");
			mensaje = "Error: No se ha introducido el nombre de la operación.";
		}//end catch

		try {

			jspFile = (String) Settings.getSettings().getValueAt("LogonHTMLClient.jspRespuesta");

			// The same table is exposed as both "urls" and "datos". The message is added before
			// the forward, so the JSP sees it under either name.
			req.setAttribute("urls", tabla);
			tabla.put("mensaje", mensaje);
			req.setAttribute("datos", tabla);
			// The target is the JSP base path plus the configured page name plus ".jsp".
			getServletContext().getRequestDispatcher(getJSPFilePath()+jspFile+".jsp").forward(req,res);				
		}
		catch(Exception e)
		{
			Trace.trace(this.getClass().getName(),32,"ModificaSGMLServlet: Error en la construcción de la jsp");
		}//end catch

	}//end service

}//end ModificaSGMLServlet
