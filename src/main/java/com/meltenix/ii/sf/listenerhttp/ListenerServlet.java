/*
 * Receives HTTP requests and checks the scheme and the password policy. It reads the message,
 * taking the whole body for SOAP content types and a form parameter otherwise, and parses it with
 * an OmDataResHttp variant chosen by init parameters. It then stores the operation name, formats,
 * architecture, message, session data, user, groups and JSP pages as request attributes, and
 * forwards to the path in init parameter "EntradaOmResHttp". A failed check returns 403,
 * BbvaARQException goes to WrapperManageException, and any other error is traced and answered with
 * 500 when the response is not yet committed.
 */
package com.meltenix.ii.sf.listenerhttp;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.meltenix.ii.sf.listenerhttp.notarios.OmDataResHttpNotarios;
import com.meltenix.ii.sf.listenerhttp.soap.OmDataResHttpSoap;
import com.meltenix.ii.sf.listenermqres.OmDataRes;
import com.meltenix.ii.sf.seguridad.ClienteOperaciones;
import com.meltenix.ii.sf.seguridad.ServiciosSeguridadBbva;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Listener para peticiones HTTP (normales y SOAP). Extrae los datos de la operación del mensaje recibido
 * (OmDataResHttp, OmDataResHttpNotarios u OmDataResHttpSoap según los parámetros de inicio), los deja como
 * atributos de la petición y la deriva al lanzador de la operación multicanal.
 * Cabeceras leídas de la petición:
 * ["webservice"]
 * ["generico"]
 * ["arquitectura"]
 * ["user"], ["pwd"], ["pais"], ["bank"] si está activo check_PD
 */
public class ListenerServlet extends HttpServlet{

  /**
   * Hold the values set by the most recent call to crearRequest or service; they are instance
   * fields, not per-request state.
   */
  public OmDataRes datosOm;
  public String mensaje;
  public String contenidoMensaje;

  public ListenerServlet(){
    super();
  }

  /**********************************************************************/
	public void addJSP(String id,HttpServletRequest request) throws DSEObjectNotFoundException,IOException
  {
    // The directory comes from setting "files.omdata"; the KeyedCollection stored under the
    // operation id supplies respJSP and errorJSP, which the responders later use through
    // "jspRespuesta".
    Settings st=Settings.getSettings();
    String dirdata=(String)st.getValueAt("files.omdata");
    KeyedCollection kcoll=(KeyedCollection)DataElement.getExternalizer().readObject(id,dirdata);
    request.setAttribute("jspRespuesta",kcoll.getValueAt("respJSP"));
    request.setAttribute("jspError",kcoll.getValueAt("errorJSP"));

  }
  /**************************************************************************/


  private boolean checkHttps(HttpServletRequest request) {

   // With https_check "SI" in any case, only the https scheme passes; any other value lets every
   // scheme through.
   if (this.getInitParameter("https_check").toUpperCase().compareTo("SI") == 0 ) {
       String _esq = request.getScheme();

       if ("HTTPS".equals(_esq.toUpperCase()))
         return true;
       else
	 return false;
   } else
     return true;
 }


  /* Control de errores de Politica de Passwords via API */
  private int checkPD(HttpServletRequest req)
  {
    // With check_PD "SI", credentials come from the user, pwd, pais and bank headers. service
    // proceeds only when the result is 0, and 0 is also returned when the check is off.
    if (this.getInitParameter("check_PD").toUpperCase().compareTo("SI") == 0)
    {
      String user =     req.getHeader("user");
      String pwd =        req.getHeader("pwd");
      String pais =      req.getHeader("pais");
      String bank =      req.getHeader("bank");

      int ires = 0;
        ClienteOperaciones clienteOp = new ClienteOperaciones();
        // The client properties file is set statically from the init parameter before every check.
        ClienteOperaciones.setPropCliente(this.getInitParameter("fichero_properties"));
        ires = clienteOp.checkpwdUserAPI(user,pwd,pais,bank);

     return ires;
    }
    else
      return 0;
  }

  /* Creacion de todos los atributos del request que necesita el OM*/
  public void crearRequest(HttpServletRequest request,String mensaje)throws Exception{
        String nombreOm, contenidoMensaje, nombreFmtOm, nombreFmtOmSalida, nombreArquitectura;
        OmDataResHttp datosOm;
        // The "arquitectura" header takes precedence over the init parameter of the same name.
        nombreArquitectura=request.getHeader("arquitectura");
        if (nombreArquitectura == null) nombreArquitectura = this.getInitParameter("arquitectura");        
		obtenerCabecera(request);
        datosOm=new OmDataResHttp();
        // The default is OmDataResHttp; id_operacion_xml "SI" picks the Notarios variant, and
        // id_operacion_tag_soap "SI" is checked second, so it wins when both are set. Exceptions,
        // such as one from an absent parameter, are swallowed and the earlier choice stands.
        try{
        	if (this.getInitParameter("id_operacion_xml").toUpperCase().compareTo("SI") == 0) 
        		datosOm = new OmDataResHttpNotarios(); 
        }catch(Exception ex){}
        try{
          	if (this.getInitParameter("id_operacion_tag_soap").toUpperCase().compareTo("SI") == 0) 
          		datosOm = new OmDataResHttpSoap();  
          }catch(Exception ex){}        		
         datosOm.setNombreArquitectura(nombreArquitectura);
         // The returned content becomes "mensajeXML"; the name and format getters are read only
         // after this parse.
         contenidoMensaje = datosOm.obtenerDatos(mensaje);  
         setDatosOm(datosOm);
         setContenidoMensaje(contenidoMensaje);
         nombreOm = datosOm.getNombre();
         nombreFmtOm = datosOm.getNombreFmtEntrada();
         nombreFmtOmSalida = datosOm.getNombreFmtSalida();
         request.setAttribute("om",nombreOm);
         request.setAttribute("formatoEntrada",nombreFmtOm);
         request.setAttribute("formatoSalida",nombreFmtOmSalida);
         request.setAttribute("arquitectura",nombreArquitectura);
         request.setAttribute("mensajeXML",contenidoMensaje);
         KeyedCollection kCollTemp = null;
         kCollTemp = datosOm.getFormateo();
         request.setAttribute("datosSesion",kCollTemp);
         // Runs last, using the id of the parsed operation to add the jspRespuesta and jspError
         // attributes.
         addJSP(datosOm.obtenerIdOM(),request);        
  }
  
  /**
  * Obtiene el user y los grupos de usuario.
  * 
  */
  public void obtenerCabecera(HttpServletRequest request){

		String usuario = null;
		Vector grupos = null; 
	
		ServiciosSeguridadBbva serviciosSeguridad = null;

		// Any exception is swallowed, so "usuario" and "grupos" may be left unset and later read
		// as null.
		try{

			serviciosSeguridad = new ServiciosSeguridadBbva(request);

			serviciosSeguridad.obtener_ID();
			usuario = serviciosSeguridad.getUsuario();
			grupos = serviciosSeguridad.getVectorGrupos(); 

			request.setAttribute("usuario",usuario);
			
			request.setAttribute("grupos",grupos);
			 	
  		}
   		catch(Exception e)
   		{  			
   		}
	}  
  /*********************************************************************/

  
  /****************************************************************************/
  public void service(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
	  // "webservice" defaults to "no", whereas "generico" is set only when present, which lets
	  // EntradaOmResHttp fall back to its init parameter.
	  String isWebService = request.getHeader("webservice");
	  if (isWebService == null) isWebService = "no";
	  request.setAttribute("isWebService",isWebService);
	  
	  String isGenerico = request.getHeader("generico");
	  if (isGenerico != null) request.setAttribute("generico",isGenerico);
	  
	  if (checkHttps(request) && (checkPD(request)==0)){
      	 String mensaje = null;
         boolean soap = false;      
         String contentType = request.getContentType();
         // A SOAP request is detected by the case-sensitive substring "soap" in the content type.
         // readLine drops line breaks, so the lines are joined without separators.
         if (contentType != null && (contentType.indexOf("soap") !=-1) )
         {
         	 StringBuffer respuesta = null;
	     	 String linea = null;
	     	 BufferedReader bR = null;	     	 
	     	 bR = new BufferedReader(new InputStreamReader(request.getInputStream()));
		 respuesta = new StringBuffer();
		 while ( (linea = bR.readLine())!=null) respuesta.append(linea);
		 bR.close();
		 mensaje = respuesta.toString();		     
         }
         else
         {
           // The parameter name comes from init parameter xmlString, and the literal "xmlString"
           // is used only if that lookup throws; setMensaje runs on this path alone.
           try{
         	  mensaje = request.getParameter(this.getInitParameter("xmlString"));
              setMensaje(mensaje);
           }catch (Exception ex) {
           	  mensaje = request.getParameter("xmlString");
              setMensaje(mensaje);
           }        
       	 }    
         crearRequest(request,mensaje); 
         RequestDispatcher servlet = getServletContext().getRequestDispatcher(this.getInitParameter("EntradaOmResHttp"));
         servlet.forward(request,response);
	  } else {
	    // Reached when the https check fails or checkPD returns a value other than 0.
	    response.sendError(HttpServletResponse.SC_FORBIDDEN);
	  }
    }
    catch(BbvaARQException b)
    {
    	WrapperManageException wrapper= new WrapperManageException();
    		wrapper.send(b);
    }
    catch(Exception e)
    {
      Trace.trace(this.getClass().getName(),8,"", this.getClass().getName()+"(Listener HTTP):: "+e.toString());
      try {
        // After a forward the response may already be committed, in which case no error is sent;
        // an IOException here is ignored.
        if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } catch (IOException io) {
      }
    }

  }


  public String getContenidoMensaje(){ return contenidoMensaje;}
  public OmDataRes getDatosOm(){ return datosOm;}
  public String getMensaje(){ return mensaje;}
  public void setContenidoMensaje(String newContenidoMensaje){contenidoMensaje=newContenidoMensaje;}
  public void setDatosOm(OmDataRes newDatosOm){datosOm=newDatosOm;}
  public void setMensaje(String newMensaje){mensaje=newMensaje;}
}
