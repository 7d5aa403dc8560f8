/*
 * Receives state-change notifications for IMS entries, channel/medium pairs or processes, and
 * passes them to ServicioCliente24x7 in batches. It reads every parameter first. It then validates
 * them in a fixed order, with a failed check setting mensajeError and throwing
 * IllegalArgumentException. The catch at the end traces that message and answers 400. For a valid
 * request it builds a Vector of EstadoIMS, MedioCanal or Proceso objects from the repeated
 * parameters and makes one service call. On success it returns without writing a body.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *   Recoge la llamadas de modificacion de los distintos estados para procesarlas <BR>
 *   conforme los parametros indicados.<BR>
 *(a) caso IMS: se llama con estos parametros:<BR>
 *       tipo=IMS<BR>
 *       canal<BR>
 *       ims<BR>
 *       host<BR>
 *       fechaModificacion=[fecha en formato LONG_LONG ingles]<BR>
 *
 *(b) caso MedioCanal:<BR>
 *   Ejemplo de parametros de la peticion http.<BR>
 *   tipo=MedioCanal&amp;canal=2207&amp;medio=2&amp;estado=3<BR>
 */

public class NotificacionCambioEstadoServlet extends HttpServlet {

//CONSTANTES GENERALES DEL SERVLET
	public static final String TIPO_MODIFICACION = "tipo";
	/**
	 * Request parameter names; ims, medio and proceso may repeat, giving one object per value.
	 */
	public static final String CANAL = "canal";
	public static final String MEDIO= "medio";
	public static final String PROCESO= "proceso";
	public static final String ESTADO = "estado";
	public static final String IMS="ims";
	public static final String HOST="host";
	public static final String FECHA_MODIFICACION="fechaModificacion";
	/**
	 * Accepted values of the tipo parameter. They are compared with equals, so case matters.
	 */
	public static final String TIPO_MEDIO_CANAL="MedioCanal";
	public static final String TIPO_PROCESO="Proceso";
	public static final String TIPO_IMS="IMS";
    /**
     * Builds a new English long date/time formatter on each call, so concurrent requests never
     * share one DateFormat instance, which is not thread-safe.
     */
    public static DateFormat getDateFormater() {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
    }



	public void service(HttpServletRequest req, HttpServletResponse resp)throws ServletException,IOException {

		String tipoModificacion=null;
		String canalS=null;
		String[] imsesS=null;
		String imsS=null;
		String hostDestinoS=null;
		String fechaModificacionS=null;
		String[] mediosS=null;
		String medioS=null;
		String[] procesosS=null;
		String procesos=null;
		String estadoS=null;
		int hostDestino=0;
		java.util.Date fechaModificacion=null;
		int canal=0;
		int medio=0;
		int proceso=0;
		int estado=0;
		String mensajeError=null;
		int i=0;
		ServicioCliente24x7 servicio24x7=null;
		String dato=null;
		Vector vector=null;

		tipoModificacion=req.getParameter(TIPO_MODIFICACION);
		imsesS=req.getParameterValues(IMS);
		hostDestinoS=req.getParameter(HOST);
		fechaModificacionS=req.getParameter(FECHA_MODIFICACION);
		estadoS=req.getParameter(ESTADO);
		canalS=req.getParameter(CANAL);
		mediosS=req.getParameterValues(MEDIO);
		procesosS=req.getParameterValues(PROCESO);

		try {
			// The configured key is first resolved to a service name and then to the service. If
			// either lookup is missing, control goes to the DSEObjectNotFoundException catch while
			// mensajeError is still null.
			dato="Info24x7.ServicioCliente24x7";
			dato=(String)Context.getRoot().getValueAt(dato);
			servicio24x7= (ServicioCliente24x7)Context.getRoot().getService(dato);

			// Checks run in this order: tipo present, tipo valid, canal (MedioCanal and IMS),
			// estado (MedioCanal and Proceso), then the type-specific list. The first failing
			// check sets the message that is returned.
			if (tipoModificacion==null){
				mensajeError="El parámetros: "+TIPO_MODIFICACION+" es obligatorio";
				throw new IllegalArgumentException();
			} else if 
			(!tipoModificacion.equals(TIPO_MEDIO_CANAL)&&
			 !tipoModificacion.equals(TIPO_PROCESO)&&
			 !tipoModificacion.equals(TIPO_IMS)){
				mensajeError="El parámetro: "+TIPO_MODIFICACION+
					" ("+tipoModificacion+") debe ser "+
					TIPO_MEDIO_CANAL+" o "+TIPO_PROCESO+" o "+TIPO_IMS;
				throw new IllegalArgumentException();
			} else if (tipoModificacion.equals(TIPO_MEDIO_CANAL) || 
			 		   tipoModificacion.equals(TIPO_IMS)){
				// Proceso requests skip this block, so canal stays 0 for them.
				if (canalS==null){
					mensajeError="El parámetro: "+CANAL+" es obligatorio "+
						"para el tipo de petición: "+tipoModificacion;
					throw new IllegalArgumentException();
				} else {
					try {
						canal=Integer.parseInt(canalS);
					} catch (NumberFormatException nFE){
						mensajeError="El parámetro: "+CANAL+
						"("+canalS+") no es numérico";
						throw new IllegalArgumentException();
					}
				}
			}
			if (tipoModificacion.equals(TIPO_MEDIO_CANAL) ||
			 	tipoModificacion.equals(TIPO_PROCESO)){
				if (estadoS==null){
					mensajeError="El parámetro: "+ESTADO+
						" es obligatorio "+
						"para el tipo de petición: "+tipoModificacion;
					throw new IllegalArgumentException();	
				} else {
					try {
						estado=Integer.parseInt(estadoS);
					} catch (NumberFormatException nFE){
						mensajeError="El parámetro: "+ESTADO+
						"("+estadoS+") no es numérico";
						throw new IllegalArgumentException();
					}
				}
			}
			// IMS does not need estado, but it does need ims, host and fechaModificacion.
			// fechaModificacion must match the English long format.
			if (tipoModificacion.equals(TIPO_IMS)){
				if (imsesS==null ||
					hostDestinoS==null ||
					fechaModificacionS==null){
					mensajeError="Los parámetros: "+IMS+", "+HOST+" y "+
								 FECHA_MODIFICACION+" son obligatorios para el tipo de petición: "+TIPO_IMS;
					throw new IllegalArgumentException();
				} else {
					try {
						hostDestino=Integer.parseInt(hostDestinoS);
					} catch (NumberFormatException nFE){
						mensajeError="El parámetro: "+HOST+
							"("+hostDestinoS+") no es numérico";
						throw new IllegalArgumentException();
					}
					try {
						fechaModificacion=getDateFormater().parse(fechaModificacionS);
					} catch (ParseException pE){
						mensajeError="El parámetro: "+FECHA_MODIFICACION+
							"("+fechaModificacionS+") no es válido";
						throw new IllegalArgumentException();
					}
					vector=new Vector();
					// For example, ims=A&ims=B with canal 2207 and host 3 gives two EstadoIMS
					// entries, with 'A' and 'B' sharing channel, host and date.
					for (i=0;i<imsesS.length;i++){
						imsS=imsesS[i];
						// Each entry gets its own GregorianCalendar, so the elements never share
						// one mutable calendar.
						GregorianCalendar gc = new GregorianCalendar();
						gc.setTime(fechaModificacion);
						vector.addElement(new EstadoIMS(canal,imsS.charAt(0),"",hostDestino,gc));
					}
					servicio24x7.cambioEstadoIMS(vector);
					// Returning here leaves the response with no body and the default status.
					return;
				} 
			}
			if (tipoModificacion.equals(TIPO_MEDIO_CANAL)){
				if (mediosS==null){
					mensajeError="El parámetro: "+MEDIO+" es obligatorio "+
						"para el tipo de petición: "+TIPO_MEDIO_CANAL;
					throw new IllegalArgumentException();
				} else {
					vector=new Vector();
					// A non-numeric medio is traced and skipped rather than rejecting the request.
					// medio=2&medio=x&medio=4 yields media 2 and 4, and if every value is invalid
					// an empty Vector is still sent.
					for (i=0;i<mediosS.length;i++){
						try {
							medio=Integer.parseInt(mediosS[i]);
						} catch (NumberFormatException nFE){
							Trace.trace(8,"",getClass().getName()+
								" (service):: Error en el medio: "+
								mediosS[i]+" del canal: "+canalS+", el medio no es numérico");
							continue;
						}
						vector.addElement(new MedioCanal(canal,medio,estado,new java.util.Date()));
					}
					servicio24x7.cambioEstadoMedioCanal(vector);
					return;
				}
			}
			// Only Proceso requests reach this point, because the IMS and MedioCanal paths either
			// returned or threw above.
			if (procesosS==null){
				mensajeError="El parámetro: "+PROCESO+
							" es obligatorios "+
							"para el tipo de petición: "+TIPO_PROCESO;
				throw new IllegalArgumentException();
			} 
			vector=new Vector();
			for (i=0;i<procesosS.length;i++){
				try {
					proceso=Integer.parseInt(procesosS[i]);
				} catch (NumberFormatException nFE){
					Trace.trace(8,"",getClass().getName()+
						" (service):: Error en el proceso: "+
						procesosS[i]+", el proceso no es numérico");
					continue;
				}
				// Every process gets the same estado parsed earlier and the current date.
				vector.addElement(new Proceso(proceso,estado,new java.util.Date()));
			}
			servicio24x7.cambioEstadoProceso(vector);
		} catch (IllegalArgumentException iAE){
			Trace.trace(8,"",getClass().getName()+
				" (service):: Error al procesar la petición del host: "+
				req.getRemoteHost()+", Error: "+mensajeError+", QueryString: "+
				req.getQueryString());
			// Answers 400 with the message from the check that failed. The request's host and
			// query string go only to the trace.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST,mensajeError);
		} catch (DSEObjectNotFoundException dseONFE){
			Trace.trace(64,"",getClass().getName()+
						" (service):: Error al cargar el dato de configuración: "+
						dato+", Error: "+dseONFE);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST,mensajeError);
		}
	}

}
