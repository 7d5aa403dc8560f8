package com.meltenix.ii.sf.guc.tags;

import com.meltenix.ii.sf.guc.ControlTiempos;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mensajeria.GestorMensajes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag handler that writes the GUC scripts, stylesheet and initial JSON into the page once per
 * page, built from preferences with any tag attributes overriding them.
 */
public class ConfigurarGuc extends TagSupport {

	private static final long serialVersionUID = -426372957812589385L;

	protected ArrayList errores = new ArrayList();
	protected String idSesion = null;
	protected ControlTiempos tiempos = null;

	protected int timeoutAjax = -1;
	protected int numeroPeticiones = -1;
	protected int intervaloPeticiones = -1;
	protected String urlMensaje = null;
	protected String urlError = null;
	protected String archivoJs = null;
	protected boolean test = false;
	protected int limitePeticiones = -1;

	public ConfigurarGuc()
	{
		 // The preference defaults are loaded only when GUC is active on server or
		 // client. The container calls the attribute setters after construction, so values given
		 // in the JSP override the preference values loaded here.
		 if(FuncionesGuc.estaActivadoGucServidor() || FuncionesGuc.estaActivadoGucCliente()){
	       errores = new ArrayList();
	       getPrefencias();
	     }
   }

   public void setArchivoJs(String j){ archivoJs = j; }
   public void setIntervaloPeticiones(String i){
      try {
         intervaloPeticiones = Integer.parseInt(i);
      } catch(Throwable thr){
         errores.add("Error al convertir intervaloPeticiones a Entero" + thr.toString());
      }
   }
   /**
    * The value is clamped to limitePeticiones as loaded from preferences. For example, with a
    * limit of 5 an attribute of "8" is stored as 5 and a log entry is written.
    */
   public void setNumeroPeticiones(String n){
     try{
      numeroPeticiones = Integer.parseInt(n);
      if(limitePeticiones < numeroPeticiones){
      	numeroPeticiones = limitePeticiones;
      	FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "El valor de la variable numeroPeticiones es mayor que limitePeticiones. " +
      			"Se le asignara a numeroPeticiones el valor de limitePeticiones", "Ver <abad:ConfigurarGuc> en la pagina JSP");
      }
     } catch(Throwable thr){
         errores.add("Error al convertir numeroPeticiones a Entero" + thr.toString());
     }
   }
   public void setTimeoutAjax(String t){
      try{
         timeoutAjax = Integer.parseInt(t);
      } catch(Throwable thr){
         errores.add("Error al convertir timeoutAjax a Entero" + thr.toString());
      }
   }
   public void setUrlMensaje(String u){ urlMensaje = u; }
   public void setUrlError(String errUrl){ urlError = errUrl; }
   public void setTest(String t){
      try{
    	  // Only the exact string "1" turns test mode on; any other value, such as "true", leaves
    	  // it off.
    	  test = t.equals("1");
      }catch(Throwable thr){
    	  test = false;
    	  FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-00003| Etiqueta <abad:ConfigurarGUC  />",
    			  "Error al convertir test a Booleano: " + thr.toString(), idSesion);
      }
   }

   /**
    * Obtenemos las distintas configuraciones de las preferencias para la
    * configuracion y hacemos sus correspondientes comprobaciones.
    */
   protected void getPrefencias(){
      // Any failed read or parse jumps to the catch, so every field read after it keeps its
      // earlier value. Only the error is recorded.
      try { // Obtenemos de las preferencias los valores
         timeoutAjax = Integer.parseInt(FuncionesGuc.getPref("gucTimeoutAjax"));
         numeroPeticiones = Integer.parseInt(FuncionesGuc.getPref("gucNumeroPeticiones"));
         intervaloPeticiones = Integer.parseInt(FuncionesGuc.getPref("gucIntervaloPeticiones"));
         urlMensaje  = FuncionesGuc.getPref("gucUrlMensaje");
         urlError  = FuncionesGuc.getPref("gucUrlError");
         archivoJs  = FuncionesGuc.getPref("gucArchivoJs");
         // This is read last so the clamp below can compare it with the numeroPeticiones that was
         // just loaded.
         limitePeticiones = Integer.parseInt(FuncionesGuc.getPref("gucLimiteMaximoPeticiones"));
         // Comprobamos que los valores son validos
         if(timeoutAjax < 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, timeoutAjax no valido");
         if(numeroPeticiones < 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, numeroPeticiones no valido");
         if(intervaloPeticiones < 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, intervaloPeticiones no valido");
         if(urlMensaje == null || urlMensaje.length() <= 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, urlMensaje no valida");
         if(urlError == null  || urlError.length() <= 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, urlError no valida");
         if(archivoJs == null || archivoJs.length() <= 0)
            errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, archivoJs no valido");
        if(limitePeticiones < 0)
        	errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion, limitePeticiones no valido");
        // Clamp so the client is never told to make more requests than the configured maximum.
        if(limitePeticiones < numeroPeticiones){
     		FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, new StringBuffer("|Codigo: GUC-03-01011| El valor de la variable numeroPeticiones(").
     				append(numeroPeticiones).append(") es mayor que limitePeticiones(").append(limitePeticiones).
     				append("). Se le asignara a numeroPeticiones el valor de limitePeticiones").
     				toString(), "Ver variables de configuracion en el archivo dse.ini");
     		numeroPeticiones = limitePeticiones;
     	}
      } catch(Throwable thr){
    	  errores.add("Etiqueta <abad:ConfigurarGUC /> Error al Obtener preferencias Configuracion" + thr.toString());
      }
   }

   /**
    * Este metodo genera la salida que devolvera el GUC, donde se incluyen los js y css
    * necesarios para el correcto funcionamiento del GUC y las sentencias JSON que contienen
    * los mensajes en caso de haberlos con el formato y las acciones correspondientes.
    *
    * @param datos JSON con los mensajes y acciones directamente del servidor
    * @return String con la salida preparada para que un jsp la incluya y se pueda usar correctamente
    * @throws GucException Excepcion del GUC
    * @throws Exception Excepcion que se produce al generar la salida.
    */
   protected String generarSalida(String datos) throws GucException, Exception
   {
	   String salida = null, salidaJS = null, salidaTEST = null, salidaAUX = null;
	   //Preferencias a obtener para la salida
	   String rutaJs =FuncionesGuc.getPref("gucRutaJs");
	   String rutaCss =FuncionesGuc.getPref("gucRutaCss");
	   String rutaImagenes =FuncionesGuc.getPref("gucRutaImagenes");
	   int gucJsErrorMode = Integer.parseInt(FuncionesGuc.getPref("gucJsErrorMode"));
	   boolean gucJsSendErrors = Boolean.valueOf(FuncionesGuc.getPref("gucJsSendErrors")).booleanValue();
	   boolean gucJsSendAjaxTimings = Boolean.valueOf(FuncionesGuc.getPref("gucJsSendAjaxTimings")).booleanValue();
	   boolean gucJsSendRenderTimings = Boolean.valueOf(FuncionesGuc.getPref("gucJsSendRenderTimings")).booleanValue();

	   // The block is emitted only when both paths and the application script are present;
	   // otherwise a GucException is thrown and no partial markup is written.
	   if(rutaJs != null && rutaCss != null && rutaJs.length() > 0
	     && rutaCss.length() > 0 && archivoJs != null && archivoJs.length() > 0)
	   {
		   // jQuery is loaded first and noConflict is called right after it, so other libraries on
		   // the page keep "$". The plugins and json.js must follow, and archivoJs comes last
		   // because it depends on all of them.
		   salidaJS = new StringBuffer(" <script type=\"text/javascript\" src=\"")
		            .append(rutaJs).append("jquery.js\"></script>")
		            .append("\n\t\t <script type=\"text/javascript\">if(typeof(jQuery) != \"undefined\"){jQuery.noConflict();}</script>")
		            .append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("jquery.cycle.js\"></script>")
		            .append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("jquery.lightbox.js\"></script>")
		            .append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("jquery.ui.js\"></script>")
		            .append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("json.js\"></script>")
		            .append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append(archivoJs).append("\"></script>")
		            .toString();

		   	// The test scripts are placed between the main scripts and the initialisation block,
		   	// so they are loaded before guc.engine.begin runs.
		   	salidaTEST = new StringBuffer("\n\t\t <script type=\"text/javascript\" src=\"")
		   				.append(rutaJs).append("jsoner.js\"></script>")
		   				.append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("jsoner.commons.js\"></script>")
		   				.append("\n\t\t <script type=\"text/javascript\" src=\"").append(rutaJs).append("guc.interfaces.js\"></script>")
		   				.toString();

		   	// The datos text is inserted unquoted as a JavaScript literal. It must therefore be
		   	// serialised JSON, as the JSONObject text passed from doEndTag is.
		   	salidaAUX = new StringBuffer("\n\t\t <script type=\"text/javascript\" >")
		             .append("\n\t\t\t var datosInicialesGuc =").append(datos).append(";")
		             .append("\n\t\t\t if(typeof(jQuery) != \"undefined\"){")
		             .append("\n\t\t\t\t jQuery(document).ready(function() {")
		             .append("\n\t\t\t\t\t if(typeof(guc) != \"undefined\")")
		             .append("\n\t\t\t\t\t\t guc.config.imagesPath =").append( "\"").append(rutaImagenes).append("\";")
		             .append("\n\t\t\t\t\t\t guc.config.errorMode =").append(gucJsErrorMode).append(";")
		             .append("\n\t\t\t\t\t\t guc.config.sendErrors =").append(gucJsSendErrors).append(";")
		             .append("\n\t\t\t\t\t\t guc.config.sendAjaxTimings =").append(gucJsSendAjaxTimings).append(";")
		             .append("\n\t\t\t\t\t\t guc.config.sendRenderTimings =").append(gucJsSendRenderTimings).append(";")
		             .append("\n\t\t\t\t\t\t guc.engine.begin(datosInicialesGuc);")
		             .append("\n\t\t\t });}")
		             .append("\n\t\t </script>")
		             .append("\n\t\t <link rel=\"stylesheet\" href=\"").append(rutaCss).append("guc.css\" type=\"text/css\">")
		             .toString();

		   	//Montar todo
		   	salida = (this.test && FuncionesGuc.estaActivadoTest()) ? new StringBuffer(salidaJS).append(salidaTEST).append(salidaAUX).toString()
		   																		    : new StringBuffer(salidaJS).append(salidaAUX).toString();
	   }else{
		   GucException gucE = new GucException("|Codigo: | Fallo al generar la salida en la JSP. Alguno de los par\u00e1metros como gucRutaJs, gufRutaCss o gucRutaImagenes es nulo o no se encuentra");
		   throw gucE;
	   }

       return salida;
   }

   public void enviarErrores() throws Exception {
      // The list is drained by removing items, so each error is logged only once even if this
      // method runs again.
      while(!errores.isEmpty()){
    	  FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00006| <abad:ConfigurarGuc /> Error con los parametros", (String)errores.remove(0), idSesion);
      }
   }

   /**
    * Metodo que se ejecuta al principio del Tag, utilizado para inicializar todas las variables.
    *
    * @return Devolvera EVAL_PAGE.
    */
   public int doStartTag()	{
	    // The session id and timer are needed by doEndTag for logging and timings. They are
	    // created only when GUC is active, matching the guard there.
	    if(FuncionesGuc.estaActivadoGucServidor() || FuncionesGuc.estaActivadoGucCliente()){
		  	idSesion =  pageContext.getSession().getId();
		  	tiempos = new ControlTiempos(idSesion);
			tiempos.setT0();
	    }
		return EVAL_PAGE;
   }

   /**
    * Metodo que se ejecuta al final del Tag.
    * Comprueba si se produjeron errores.
    * Genera los mensaje y los filtros para el cliente
    * Pide los mensajes al servidor si se desea
    * Genera el JSON que contendra toda la informacion
    * Escribe este JSON en la pagina JSP
    *
    * @return Devolvera EVAL_PAGE para que continue con el procesado del resto de la pagina jsp.
    */
   public int doEndTag(){
      JSONObject variables = null, cabecera = null;
      GestorMensajes gm = null;
      JSONArray detalle = null;
      boolean mensajesEnviados = false;
     try{
     	if(FuncionesGuc.estaActivadoGucServidor() || FuncionesGuc.estaActivadoGucCliente()){
     		//Si no se ha creado la cabecera
     		if(pageContext.getAttribute("GUCUsado") == null){
     			pageContext.setAttribute("GUCUsado", "true");
     			if(errores.isEmpty()){ //Si no se generaron errores
     				variables = new JSONObject(); cabecera = new JSONObject();
     				//Pedimos los mensajes si estan activados
     				try{
     					if(FuncionesGuc.estaActivadoGucServidor()) { //Si esta activado el servidor pedimos los mensajes
     						JSONArray filtrosServidor = (JSONArray) pageContext.getAttribute("GUCFiltrosServidor");
     						Map contextos = FuncionesGuc.getCtxAbad(pageContext.getSession());
     						int timeoutServidor = Integer.parseInt(FuncionesGuc.getPref("gucTimeoutServidor"));
     						// Messages are requested only when contexts, server filters and a
     						// positive timeout are all available. A timeout of 0 turns the server
     						// request off.
     						if(contextos != null && filtrosServidor != null && timeoutServidor > 0){
     							//Creamos el gestor de mensajes
     							gm = new GestorMensajes(filtrosServidor, contextos, timeoutServidor, tiempos, idSesion);
     							detalle = gm.pedirMensajes();
     							if(detalle != null && detalle.length() > 0){
     							    variables.put("detalle", detalle);
     								// This records that messages were added to the output, so an
     								// ACK is sent only for messages that were actually sent.
     								mensajesEnviados = true;
     							}
     						}
     					}
     				} catch(Throwable thr){
     					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00007| <abad:ConfigurarGuc> Error al pedir mensajes servidor", thr.toString(), idSesion);
     				}

     				//Si esta activo el cliente configuramos los filtros cliente
     				try{
     					if(FuncionesGuc.estaActivadoGucCliente()) {
     						JSONArray filtros = (JSONArray) pageContext.getAttribute("GUCFiltrosCliente");
     						// Percent signs are escaped in the filter text. For example, "50%"
     						// becomes "50%25".
     						if(filtros != null && filtros.length() > 0)
     							variables.put("filtrosCliente", filtros.toString().replaceAll("%", "%25"));
     					}
     				} catch(Throwable thr){
     					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00008| <abad:ConfigurarGuc> Error al poner filtros de Cliente", thr.toString(), idSesion);
     				}
     				//Seteamos si se trata de una peticion GUC de test o no
     				if(test && FuncionesGuc.estaActivadoTest())
     					variables.put("testGuc", test);
     				// The header is added only when there is already content (messages, filters or
     				// the test flag). A header on its own never causes output.
     				if(variables != null && variables.length() > 0){
     					//Datos de Cabecera
     					if(urlMensaje != null && urlMensaje.length() > 0 && urlError != null &&
     							urlError.length() > 0 && intervaloPeticiones > 0 && timeoutAjax > 0){
     						cabecera.put("urlMensaje", urlMensaje);
     						cabecera.put("urlError", urlError);
     						cabecera.put("intervaloPeticiones", intervaloPeticiones);
     						cabecera.put("timeoutAjax", timeoutAjax);
     						cabecera.put("numeroPeticiones", numeroPeticiones);
     						variables.put("cabecera", cabecera);
     					}else{
     						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00009| <abad:ConfigurarGUC> doEndTag", "Los datos introducidos para la configuracion de peticiones en cliente son incorrectos", idSesion);
     					}
     				}
     				//Si el js no es nulo y el JSON contiene informacion
     				if(variables != null && variables.length() > 0 && archivoJs != null){
     					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Salida JSON de la JSP", variables.toString(), idSesion);
     					//Enviamos el javascript y el json de salida
     					pageContext.getOut().println(generarSalida(variables.toString()));
     					// The ACK follows a successful write. If println or generarSalida throws,
     					// control goes to the catch blocks and no ACK is sent.
     					if(mensajesEnviados) gm.enviarACK();
     				}
     			}else{
     				// When there are configuration errors, nothing is written to the page; the
     				// errors are only logged.
     				enviarErrores(); //Report errors...
     			}//Fin de la generacion de salida
     			// Timings are recorded on both the output path and the error path, but only for
     			// the first tag on the page.
     			tiempos.setT3();
     			tiempos.escribirDiarioRendimientoTiempos();
     	    }
    	}
     } catch (JSONException jsone){
    	 FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00010| Etiqueta <abad:ConfigurarGUC />","Error de JSON formando js en doEndTag: " +  jsone, idSesion);
     } catch (IOException ioe){
    	 FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00011| Etiqueta <abad:ConfigurarGUC />","Error al escribir en la pagina en doEndTag: " + ioe, idSesion);
     } catch(Throwable thr){
    	 FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00012| Etiqueta <abad:ConfigurarGUC />", thr.toString(), idSesion);
     }
     // Every failure is caught and logged so the rest of the JSP always renders.
     return EVAL_PAGE;  // Continue processing this page.
   }

}
