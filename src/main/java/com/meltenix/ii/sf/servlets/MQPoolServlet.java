package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.ConfigurationDocument;
import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;
import com.ibm.dse.base.Settings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * El servlet <code>MQPoolServlet</code> prepara los objetos necesarios
 * para inicializar el Pool de conexiones MQ.
 */
public final class MQPoolServlet extends HttpServlet
{

    /**
     * Nombre del parámetro donde va su valor
     */
    private final String _PARAM = "configFile";

    /**
     * Nombre del fichero de configuracion
     */
    private String _CONFIGURATION_FILE = null;

    /**
     * Mapa con los parámetros de configuracion
     */
    private Hashtable _CONFIGURATION = null;

	/**
	 * Clears the cached configuration so the next initialize reads the file again, then destroys
	 * the shared MQ context. Errors are ignored.
	 */
	public void destroy()
	{
        try
        {
        	_CONFIGURATION_FILE = null;
        	_CONFIGURATION = null;
        	ContextServices.getContext().destroy();
        }
        catch(Exception any)
        {
        }
	}

    /**
     * Pool initialization runs only when the "AplicacionColombia" setting equals "yes", ignoring
     * case. If the setting is missing or unreadable, the step is silently skipped and the page
     * still reports OK.
     */
    public void doGet(HttpServletRequest req, 
                        HttpServletResponse res) 
                        throws IOException
    {
        ServletOutputStream aOut = null;
        try
        {
            String message = "Initialitation OK. Servlet disponible";
            
            try {
                if (((String) Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes")) {
                    try
                    {
                        initialize();
                    }
                    catch (Throwable t)
                    {
                        message = "Error occured: " + t.toString();
                    }
                }
            } catch (Throwable t) {
            }
            
            
            aOut = res.getOutputStream();                
    
            aOut.println("<HTML><HEAD><H1><B>MQPoolServlet</B></H1><HR></HEAD>" +
                        "<BODY>" + message + 
                        "<BR><HR>" +
                        "</BODY>" + 
                        "</HTML>");
                        
            aOut.close();
            
        } catch (Throwable t) {
            aOut.println("<html lang=\"es\"><head><title>No es posible ejecutar el recurso solicitado.</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><meta name=\"lang\" content=\"es\"><style type=\"text/css\">body{font-family:arial,sans-serif;color:#2F4792}</style></head><body><h1>Informaci&oacute;n</h1><p>No es posible ejecutar el recurso solicitado.</p></body></html>");
            
        }
    }

    /**
     * Procesa las peticiones POST. Se encarga de inicializar el 
     * Pool de conexiones MQ.
     *
     * @param aReq Objeto <code>HttpServletRequest</code> con los 
     *             datos de la petición realizada por el cliente
     * @param aRes Objeto <code>HttpServletResponse</code> con la 
     *             respuesta próxima a ser transmitida al cliente
     *
     * @exception IOException si ocurre algún error de entrada/salida
     */
    public void doPost(HttpServletRequest aReq, 
                        HttpServletResponse aRes) 
                        throws IOException
    {
        try {
        
        // Uses the same "yes" check as doGet. When the check fails, or anything throws, the
        // request is answered by doGet. Because service always calls doGet, this method runs only
        // when it is called directly.
        if (((String) Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes")) {
            // Loggin stuff.
            log("Begin of doPost method");

            String message = "Initialitation OK";
            DataOutputStream out  = new DataOutputStream(aRes.getOutputStream());

            try
            {
                initialize();
            }
            catch (Exception aExc)
            {
                log("Exception in doPost: " + aExc);

                message = "Error occured: " + aExc.toString();
            }
            // Send a message to the client.
            byte[] messageBytes = message.getBytes("UTF8");

            // The reply is a 4-byte big-endian length followed by the UTF-8 bytes. For example,
            // "Initialitation OK" is 17 bytes, so it is preceded by 00 00 00 11.
            out.writeInt(messageBytes.length);
            out.write (messageBytes, 0, messageBytes.length);
            out.close();


            // Loggin stuff.
            log("End of doPost");
        }
        else {
            doGet(aReq, aRes);
        }
        
        } catch (Throwable t) {
            doGet(aReq, aRes);
        }
            
    }

    /**
     * Obtiene la configuración del fichero indicado en el valor del
     * parámetro <code>configFile</code> de <code>init()</code>.
     *
     * @return Mapa con todos los parámetros capturados.
     * @exception Exception si falla la lectura de la configuración.
     */
    protected Hashtable getXMLConfiguration()
    throws Exception
    {
        // The configuration is read lazily once and cached until destroy. The file name comes from
        // the "configFile" init parameter and may be null if that parameter is absent.
        if (_CONFIGURATION == null)
        {
             _CONFIGURATION = ConfigurationDocument.getConfiguration(_CONFIGURATION_FILE);
        }

        return _CONFIGURATION;
    }


    /**
     * Lee los parámetros del descriptor e inicializa el servlet.
     *
     * @param aSrvltCfg Configuración copia de la codificada en
     *                  el descriptor de despliegue.
     */
    public void init(ServletConfig aSrvltCfg)
    {
        // Each step catches its own errors and only logs them, so the servlet still deploys. Here
        // initialize runs without the "AplicacionColombia" check, unlike doGet and doPost.
        try
        {
            super.init(aSrvltCfg);
        }
        catch (Exception aExc)
        {
            log("Exception in init: " + aExc);
        }

        // Obtenemos los parámetros configurados para el Servlet.
        try
        {
            _CONFIGURATION_FILE = aSrvltCfg.getInitParameter(_PARAM);
        }
        catch (Exception aExcI)
        {
            log(aExcI.toString());
        }

        // initialize.
        try
        {
            initialize();
        }
        catch (Exception aExcII)
        {
            log(aExcII.toString());
        }
    }

    /**
     * inicializa la aplicación.
     * Para ello realiza dos pasos:
     *
     * <li> Llamada a <code>getXMLConfiguration()</code> para las
     *      configuraciones de MQ y de la entrada.
     *</li>
     * <li>Llamada a <code>ContextServices</code> para que inicie
     *     el Pool y sus servicios.
     *</li>
     */
    protected void initialize()
    throws Exception
    {
        try
        {
            // Only the values of the configuration map are passed, not its keys. Every call to
            // initialize hands them to the shared context again.
            Enumeration aEnum = getXMLConfiguration().elements();

            ContextServices.getContext().addConfiguration(aEnum);
 
            // Dereferenciamos.
            aEnum = null;
            
           
        }
        catch (Exception aExc)
        {
            // Only the cause's toString survives in the message, because the original exception is
            // not attached as the cause.
            throw new Exception(
                ("Error capturado en: '").concat(this.getClass().getName())
                    .concat(".intialize()'. Error: ")
                    .concat(aExc.toString()));
        }
    }

    /**
     * Redirige las peticiones que llegan a
     * este servlet por POST o GET a <code>doGet()</code>
     *
     * @param aReq Objeto <code>HttpServletRequest</code> con
     *             la que especifica en la llamada.
     * @param aRes Objeto <code>HttpServletResponse</code> con el que
     *             hay que responder.
     *
     * @exception ServletException, si ocurre algún error particular
     *                             del servlet
     * @exception IOException si alguno en la escritura de la
     *                        respuesta.
     */
    public void service(HttpServletRequest aReq, HttpServletResponse aRes)
        throws ServletException, IOException
    {
        // Redireccionamos para que los tratemos igual.
        doGet(aReq, aRes);
    }


}
