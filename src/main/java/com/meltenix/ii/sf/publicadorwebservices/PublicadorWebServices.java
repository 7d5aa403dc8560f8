package com.meltenix.ii.sf.publicadorwebservices;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenerhttp.OmServletResHttpGenerico;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.seguridad.ServiciosSeguridadBbva;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs a multichannel operation as a web service: loads its names from the omdata file, unformats
 * the input, executes the operation and formats the output. The fields hold the state of the last
 * call, so concurrent calls on one instance overwrite each other.
 */
public class PublicadorWebServices extends OmServletResHttpGenerico {

	private static String nombreClase = "PublicadorWebServices";
 
	private String operacion;
	private String respuesta;
	private KeyedCollection collection = null;
	private String nombreOM = null;
	private String nombreFmtEntrada = null;
	private String nombreFmtSalida = null;
	private String usuario = null;
	private Vector grupos = null;
	
	/**
	 * True only when the last response did not start with "<error>". It gates the response
	 * accessors, and liberar resets it.
	 */
	private boolean ejecutado = false; 
	
	public Vector getGrupos() {
		return grupos;
	}
	public void setGrupos(Vector grupos) {
		this.grupos = grupos;
	}
	
	
	protected final String ejecutarOperacion(String operacion, String entradaOperacion)
	{
		// Same execution with empty strings for user, password, country and bank.
		return ejecutarOperacion(operacion, entradaOperacion, "", "", "", "");
	}
	
	
/**
 * Ejecuta la operación multicanal definida en el fichero 'omdata.sgm',
 * con el formato de entrada asociado a la operación.
 * El resultado es un mensaje con el formato de salida asociado a la operación.
 * 
 * @param operacion clave de acceso a la operación
 * @param entradaOperacion valores definidos en el formato de entrada asociado a la operación
 * @param user usuario que realiza la petición
 * @param pass contraseña del usuario
 * @param pais país de origen
 * @param banco banco
 *    
 * @return Si la operación se ejecutó con éxito devuelve el mensaje resultante.
 * 	   				   Si ocurre algún error, se devuelve una estructura de error. <error>XXX</error>  
 */
	protected final String ejecutarOperacion(String operacion, String entradaOperacion, String user, String pass, String pais, String banco)
	{
		// cargarDatos calls liberar first, so earlier results are cleared even when loading fails.
		// On a non-zero code nothing is executed and ejecutado stays false.
		if(cargarDatos(operacion)!=0)
			return "<error>La operaci\u00f3n " + operacion + " no ha sido definida correctamente en el fichero 'omdata.sgm'</error>";	
		
		//Datos de entrada de la petición SBM
		String mensaje = entradaOperacion;
		
		KeyedCollection sesion = null;
	
		OperacionMulticanal om = null;
		Context sesionContext = null;

		try
		{
			// Se obtiene el contexto de sesión del usuario
			sesionContext = crearContextoSesionUsuario();

			// Encadenamos el contexto de sesión con el contexto raiz de la
			// aplicación
			encadenarContexto(sesionContext);

			// Se instancia la OM
			om = instanciarOM(nombreOM,sesionContext);

			FormatElement fmt = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(nombreFmtEntrada);
			fmt.unformat(mensaje,om.getContext());
			
			escribirDiario(this.nombreOM,om.getContext());

			// Preejecución de la OM
			omPreexecuteCab(om,usuario,this.grupos);
	
			omPreexecute(om, sesion);
	
			//Se ejecuta la op del servicio
			om.execute();	
	
			//Construyo el mensaje respuesta.
			FormatElement fmtRespuesta = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(nombreFmtSalida);
			respuesta = fmtRespuesta.format(om.getContext());
			// Keeps respuesta non-null, which isMensajeError relies on.
			if(respuesta==null) 
				respuesta = "<error>No ha sido posible dar respuesta a su peticion</error>";
		}
		catch(Exception e) 
		{
			// Any exception becomes an "<error>" response here instead of propagating to the
			// caller.
			Trace.trace(getClass().getName(),8,"Excepci\u00f3n capturada al ejecutar la operaci\u00f3n: " + e.toString());
			respuesta = "<error>Excepci\u00f3n capturada al ejecutar la operaci\u00f3n: " + e.toString() + "</error>";
		}
		finally // Desencadenamos el contexto de la sesión
		{
			try 
			{
				// Detaches the session context from the root even after a failure. A failure here
				// is only traced and does not change the response.
				desencadenarContexto(sesionContext);
			}
			catch(BbvaARQException e)
			{
				Trace.trace(getClass().getName(),8,"Excepci\u00f3n capturada al ejecutar la operaci\u00f3n desencadenando el contexto" + e.toString());	
			}
		}		
		
		//Identificamos errores en la ejecución de la operación
		if(isMensajeError(respuesta)) 
		{
			ejecutado = false;
		} 
		else 
		{
			ejecutado = true;
		}
		return respuesta;			
	}
	
	/**
	 * Método para obtener la cabecera del SBM.
	 * Se utiliza el gestor de seguridad para rellenar los campos
	 * de autenticación y de grupos.
	 * @param request
	 */public void obtenerCabecera(HttpServletRequest request)  
	{
		// These locals shadow the fields. The fields change only when every lookup succeeds; on
		// failure they keep their earlier values.
		String usuario = null;
		Vector grupos = null;
		ServiciosSeguridadBbva serviciosSeguridad = null;
		
	
			try
			{
				serviciosSeguridad = new ServiciosSeguridadBbva(request);
				serviciosSeguridad.obtener_ID();
				usuario = serviciosSeguridad.getUsuario();
				grupos = serviciosSeguridad.getVectorGrupos();
				setUsuario(usuario);
				setGrupos(grupos);
			}
			catch (Exception ex)
			{
				// Si falla, el usuario y los grupos quedan sin informar
			}		
	
	
	}
		
	public Context crearContextoSesionUsuario() throws IOException 
	{
		Context contextoSesionUsuario = null;

		// Reads a new "SesionContext" definition on every call.
		contextoSesionUsuario = (Context) Context.readObject("SesionContext");
		return contextoSesionUsuario;
	}
	
	
	/**
	 * Método para escribir en el diario. Se está utilizando un DataElement
	 * llamado 'DiarioDataOperacion'.
	 * @param contexto Contexto del que se obtienen los datos de la sesión.
	 * @param error Cadena identificativa del mensaje a loguear.
	 */
	protected void escribirDiario(Context contexto,String error)
	{
	
		// Writes only when operation-level logging is on. Any failure is traced and never thrown.
		if (Diario.isNivelOperacion())
		{
			try {
				// Obtención de la estructura de datos del diario
				KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataOperacion");
				datos.setValueAt("info_capa", "O");
				datos.setValueAt("tipo_log", getTipoLog());
				datos.setValueAt("timestamp", FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
				
				// Dar cabida al usuario de emulación.
				boolean datosEmuladorInformados = false;
				try{
					// Emulation data is optional. If it cannot be read, the session id gets the
					// suffix "#false# ", e.g. "abc" becomes "abc#false# ".
					datos.setValueAt("emulada", contexto.getValueAt("emulada").toString());
					datos.setValueAt("usu_emulador", contexto.getValueAt("emulada").toString().equals("true")?contexto.getValueAt("usu_emulador").toString():" ");
					datosEmuladorInformados = true;
				} catch (Exception e) {
					// No informar con el usuario del emulador.
				}
				Object idSessionTemp = contexto.getValueAt("id_sesion");
				// A null session id is logged as the text "null".
				String idSessionStr = "null";
				if (idSessionTemp != null) {
					idSessionStr = (String)idSessionTemp;
				}
				if (datosEmuladorInformados) {
					datos.setValueAt("id_sesion", idSessionStr);
				} else {
					datos.setValueAt("id_sesion", new StringBuffer(idSessionStr).append("#false# ").toString());
				}

				// Datos cortos de usuario
				datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
				datos.setValueAt("canal", contexto.getValueAt("s_canal"));
				datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
				datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
				datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
				datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
				
				// Proceso, operación y acción vacíos; se añade el mensaje de error
				datos.setValueAt("proceso", "");
				datos.setValueAt("operacion", "");
				datos.setValueAt("accion", "");
				datos.setValueAt("msg_error", error);											
				

				// The cookie is optional; when missing or null it is logged as "".
				Object cookieSessionNabad = null;
				try{
					cookieSessionNabad = contexto.getValueAt("COOKIE_SESION_NABAD");
				} catch(Exception e) {}
				try{
					datos.setValueAt("cookie_sesion_nabad", cookieSessionNabad!=null?cookieSessionNabad:"");
				} catch(Exception e) {}
				// Escribir en el diario utilizando la estructura de datos
				Diario.write(datos);
			} catch (Exception e) {
				Trace.trace(nombreClase, 8, "",
						new StringBuffer("Error producido al escribir en el diario de: 'Operaci\u00f3n Presentaci\u00f3n', en '").append(this.getClass().getName()).append(
								".escribirDiario(HttpServletRequest, String)'. Error: ").append(
								e.toString()).toString());
			}
		}
	}

	
	
	
	/**
	 * Desencadena el contexto hijo del contexto que se pasa como parámetro del
	 * árbol <code>Context.getRoot()</code>.
	 * 
	 * @param aCtx
	 *            Contexto que se encuentra anidado debajo del contexto raiz de
	 *            la aplicación.
	 * 
	 * @return El contexto. Considerado como un contexto independiente y ya no
	 *         anidado por el contexto de la aplicación
	 * 
	 * @exception BbvaARQException
	 *                Cuando se produce algún error al desencadenar el contexto.
	 */
	protected Context desencadenarContexto(Context aCtx) throws BbvaARQException {

		try {
			// Removes the context from its parent, then clears the back link. A null context or
			// parent ends in the generic catch with code ARQ1300135.
			aCtx.getParent().removeChild(aCtx);
			aCtx.setParent(null);
		} catch (DSEObjectNotFoundException aDSEOExc) {
			Trace.trace(nombreClase, 8, "",
					new StringBuffer("Error en el webservice al desencadenar el contexto de la sesi\u00f3n. ").append(
							aDSEOExc.toString()).toString());
			// Set before escribirDiario, which reads getTipoLog. Both catch paths also set code
			// "0108" before throwing.
			setTipoLog("1");
			escribirDiario(aCtx,"Error en webservice al desencadenar el contexto de la sesi\u00f3n. " + aDSEOExc.toString());
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400135", "04",
					"01", aDSEOExc);
			aBbvaARQExc.setCodigo("0108");
			throw aBbvaARQExc;
		} catch (Exception aExc) {
			Trace.trace(nombreClase, 8, "",
					new StringBuffer("Error en el webservice al desencadenar el contexto de la sesi\u00f3n. ").append(aExc.toString()).toString());
			setTipoLog("1");
			escribirDiario(aCtx,"Error en webservice al desencadenar el contexto de la sesi\u00f3n. " + aExc.toString());
			BbvaARQException aBbvaARQExcI = BbvaARQException.tipificarExcepcion("ARQ1300135", aExc);
			aBbvaARQExcI.setCodigo("0108");
			throw aBbvaARQExcI;
		}
		return aCtx;

	}
	/**
	 * Devuelve la OperacionMulticanal, con nombre indicado, toma sus datos del
	 * contexto de la sesión que se le proporciona como parámetro.
	 * 
	 * @param sesionContext
	 *            Contexto de la sesión.
	 * 
	 * @return OperacionMulticanal instanciada y actualizada con respecto a su
	 *         contexto.
	 * 
	 * @exception BbvaARQException
	 */
	protected OperacionMulticanal instanciarOM(String nombreOM,
			Context sesionContext) throws BbvaARQException {
		OperacionMulticanal om = null;
		Context omContext = null;
		Context ctx = null;
		Context oldOmCtx = null;
		boolean nuevaOM = false;
		// Se obtiene la operación multicanal que ejecuta el servicio
		try {
			om = (OperacionMulticanal) DSEOperation.readObject(nombreOM);
		} catch (IOException aIOExc) {
			Trace.trace(this.getClass().getName(), 64, "",
					new StringBuffer(this.getClass().getName()).append("(instanciarOM)::Error al instanciar la OM: '").append(
									nombreOM).append("'. Error: ").append(
									aIOExc.toString()).toString());

			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013",
					"04", "10", aIOExc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;
		}

		try {
			// Reuses the OM context already under the session if one is found. Otherwise the
			// session's current child is taken before chaining and pruned afterwards; a reused
			// context prunes nothing.
			omContext = buscarCtxPr(sesionContext, nombreOM);
			if (omContext == null) {
				nuevaOM = true;
				oldOmCtx = sesionContext.getCurrentChild();
				// Se define al contexto de sesión como padre de la OM
				om.chainTo(sesionContext);
				omContext = om.getContext();
			} else {
				om.setContext(omContext);
			}

			if (oldOmCtx != null) {
				oldOmCtx.prune();
			}

			// Adds a fresh "OMComun" structure on every call. A read failure is mapped to
			// ARQ0401013 with code "0101".
			om.getContext().addElement(
					(KeyedCollection) KeyedCollection.readObject("OMComun"));

		} catch (IOException aIOexc) {
				Trace
						.trace(
								this.getClass().getName(),
								64,
								"",
								new StringBuffer(this.getClass().getName()).append("(instanciarOM)::Error al instanciar la estructura de datos 'OMComun'. Error: ")
										.append(
												aIOexc.toString()).toString());
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013",
					"04", "10", aIOexc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;

		} catch (DSEException aDSEExc) {
			Trace
					.trace(
							this.getClass().getName(),
							64,
							"",
							new StringBuffer(this.getClass().getName()).append(
											"(instanciarOM)::Error en el tratamiento de los contextos de la OM. Error: ")
									.append(aDSEExc.toString()).toString());
			BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
					"ARQ0401013", aDSEExc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;
		}

		return om;
	}
	/**
	 * Encadena el contexto de la sesión con el contexto raiz del árblo
	 * <code>Context</code>.
	 * 
	 * @param sesionContext
	 *            Contexto de la sesión que se obitene de la lógica de
	 *            construcción de la OM.
	 * 
	 * @exception BbvaARQException
	 *                Cuando se produce algún error al encadenar el contexto.
	 */
	protected Context encadenarContexto(Context sesionContext)
			throws BbvaARQException {
		try {
			// Se sube por el árbol hasta el contexto de tipo sesión
			while (!sesionContext.getType().equals("sesion")
					&& sesionContext.getParent() != null) {
				sesionContext = sesionContext.getParent();
			}

			if (sesionContext != null) {
				// Encadenamos el contexto de sesión con el contexto raiz de la
				// aplicación
				if (sesionContext.getParent() == null) {
					// Chains to the root only when the context is detached, so an attached context
					// is left as it is.
					sesionContext.chainTo(Context.getRoot());
				}
			} else {
				return null;
			}

		} catch (DSEInvalidRequestException aDSEIRExc) {
			Trace.trace(nombreClase, 8, "",
					new StringBuffer("Error en webservices al encadenar el contexto de la sesi\u00f3n. ").append(aDSEIRExc.toString()).toString());
			setTipoLog("1");
			escribirDiario(sesionContext,"Error en webservices al encadenar el contexto de la sesi\u00f3n. " + aDSEIRExc.toString());
			throw new BbvaARQException("ARQ0400140",
					"04", "02", aDSEIRExc);
		}

		return sesionContext;
	}
	
	/**
	 * Obtiene el contexto de respuesta en forma de colector.
	 */
	protected final KeyedCollection getContextoRespuesta()
	{		
		// Built once per execution, since liberar resets collection. It returns null if nothing
		// ran successfully or the parse fails.
		if(collection==null && ejecutado){
			Context contexto = null;
			try 
			{
				//recuperamos el contexto que guarda la operación con
				//los datos de salida
				contexto = ((OperacionMulticanal)OperacionMulticanal.getExternalizer().readObject(nombreOM)).getContext();
				FormatElement fmtRespuesta = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(nombreFmtSalida);
				// Takes the collection named by the output format's data element from the OM
				// definition's context, then re-parses the response text into it.
				collection = (KeyedCollection)contexto.getKeyedCollection().getElements().get(fmtRespuesta.getDataElementName());
				
				fmtRespuesta.unformat(respuesta, collection);
			} 
			catch (Exception e) 
			{
				Trace.trace(this.getClass().getName(), 8,"Excepci\u00f3n capturada al ejecutar la operaci\u00f3n: " + e.toString());
			}
		}
		return collection;	
	}

	
	/**
	 * Obtiene un dato del contexto de respuesta.
	 * @param aCompositeKey clave del dato en el contexto
	 * @return String valor almacenado para la clave. Si no existe se devuelve null. 
	 */
	protected final String getDatoContextoRespuesta(String aCompositeKey)
	{
		String res = null;
		if(ejecutado){
			try 
			{
				// A null collection or a non-String value is swallowed and yields null.
				res = (String) getContextoRespuesta().getValueAt(aCompositeKey);
			} catch (Exception e) {}
		}
		return res;
	}
	
	
	/**
	 * Carga los datos necesarios para simular la ejecución de una operación.
	 * En datos se cargan los datos definidos en el fichero 'omdata.sgm'.
	 * @param op nombre de la operacion, clave de acceso a los datos
	 * @return int códido obtenido de la ejecución. 0 correcto.
	 */
	private int cargarDatos(String op)
	{
		int rc = 0;
		liberar();
		operacion = op;
		try 
		{
			// The file path comes from the "files.omdata" setting. Any failure in these reads
			// returns 2.
			String sgmlOmData = (String)Settings.getSettings().getValueAt("files.omdata");
			KeyedCollection datos = (KeyedCollection)DataElement.getExternalizer().readObject(op, sgmlOmData);
			this.nombreOM = (String)datos.getValueAt("nombreOm");
			this.nombreFmtEntrada = (String)datos.getValueAt("FormatoDatosRecepcion");
			this.nombreFmtSalida = (String)datos.getValueAt("FormatoDatosEnvio");			
		} catch (Exception e) {
			Trace.trace(this.getClass().getName(), 8,"Excepci\u00f3n capturada al ejecutar la operaci\u00f3n: " + e.toString());
			rc = 2;
		}
		return rc;
	}
	
	/**
	 * Determina si el formato de respuesta es un mensaje de error.
	 * @param res formato de respuesta
	 * @return boolean true si se trata de una marca de error <error></error>
	 */
	protected final boolean isMensajeError(String res){
		// res must not be null.
		return res.startsWith("<error>");
	}

		
	/**
	 * Libera los recursos.
	 */
	protected final void liberar(){
		// Does not reset usuario or grupos, which carry over across operations.
		operacion = null;
		respuesta = null;
		collection = null;
		nombreOM = null;
		nombreFmtEntrada = null;
		nombreFmtSalida = null;
		ejecutado = false;
	}
	
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
}
