package com.meltenix.ii.sf.comunicaciones.isi;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.HTTPBasePoolService;
import com.meltenix.ii.sf.comunicaciones.HTTPBaseService;
import com.meltenix.ii.sf.comunicaciones.NoMoreObjectsException;
import com.meltenix.ii.sf.comunicaciones.TimeOutException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Esta clase es soporte para ejecutar operaciones integradas en los Hosts del grupo.
 * Contiene la estructura base sobre la que se asientan las transacciones http, para el envío y la 
 * recepción de información.
 */
public class CapaComunicacionesISI extends CapaComunicaciones {

	/* Clave de parametrización del sufijo que se añade al valor leído del servicio de 
	 * comunicaciones para obtener el servicio adecuado para la operación en curso. */
	public static final String SUFIJO_SERVICIO_COMUNICACION =
		"SufijoServicioComunicaciones";
	
	/* Almacena el nombre de la arquitectura implementada */
	protected String nombreArquitectura = null;

	/* Almacena el acceso al servicio pool de conexiones, cuyos elementos son instancias
	 * del servicio elemental dedicado a ISI */
	protected HTTPBasePoolService poolComunicaciones = null;

	/**
	 * Método que analiza si el error proviene del DSE o es genérico, realizando la consiguiente
	 * tipificación de los mismos.
	 * 
	 * @param error error a tipificar.
	 * 
	 * @exception BbvaARQException Excepción genérica de la arquitectura.
	 */	
	protected void analizarError(Exception error) throws BbvaARQException {
		if (error instanceof BbvaARQException) {
			throw (BbvaARQException) error;
		} else {
			if (error instanceof DSEException) {
				 Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					"Error al enviar mensaje a HOST: "
						+ error.getMessage()
						+ ". Transacción: '"
						+ getIdTx()
						+ "'.");

				BbvaARQException aBbvaARQExc =
					BbvaARQException.tipificarExcepcion(
						"ARQ0400130",
						error);
				aBbvaARQExc.setCodigo("0222");
				aBbvaARQExc.setMsgParameter(
					"ERROR",
					error.toString());
				aBbvaARQExc.setMsgParameter(
					"CAPA",
					getClass().getName());
				aBbvaARQExc.setMsgParameter(
					"ID_TX",
					getIdTx());
				throw aBbvaARQExc;
			} else {
				Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					"Error genérico al enviar mensaje a HOST: "
						+ error.getMessage()
						+ ". Transacción: '"
						+ getIdTx()
						+ "'.");
						
				BbvaARQException aBbvaARQExcI =
					BbvaARQException.tipificarExcepcion(
						"ARQ0000130",
						error);
				aBbvaARQExcI.setCodigo("0222");
				aBbvaARQExcI.setMsgParameter(
					"ERROR",
					error.toString());
				aBbvaARQExcI.setMsgParameter(
					"CAPA",
					getClass().getName());
				aBbvaARQExcI.setMsgParameter(
					"ID_TX",
					getIdTx());
				throw aBbvaARQExcI;				
			}
		}
	}

	/**
	 * Método que ejecuta el envío del mensaje. En este caso el envío lo realiza un servicio técnico, que es
	 * un pool de conexiones cuyos elementos son instancias de un servicio elemental de la misma categoría.
	 * 
	 * @param mensaje mensaje a enviar.
	 * 
	 * @return String mensaje recibido del HOST.
	 * 
	 * @exception BbvaARQException Excepción genérica de la arquitectura.
	 */
	protected String enviar(String mensaje) throws BbvaARQException {		
		HTTPBaseService		httpService = null;
		String				respuesta = "",
							identificacion = null,
							usuario = null,
							password = null;
		Context				contextoIntranet = null;
		FormatElement		fmtIdentificacion = null;
		

		/* Obtención de usuario y password en ISI para insertar en el envio a sevicios */
		try {
			contextoIntranet = new Context("SesionContext");
			contextoIntranet.chainTo(Context.getRoot());
			contextoIntranet.addElement((KeyedCollection) KeyedCollection.readObject("IdentificacionISI"));
			fmtIdentificacion = (FormatElement) FormatElement.getExternalizer().readObject("IdentificacionISI");
			identificacion = fmtIdentificacion.format(contextoIntranet);
			usuario = identificacion.substring(identificacion.indexOf("=")+1,identificacion.indexOf("&"));
			password = identificacion.substring(identificacion.indexOf("&"),identificacion.length());
			password = password.substring(password.indexOf("=")+1,password.length());		
		} catch (DSEInvalidRequestException aDSEIRExc) {
			Trace.trace(getClass().getName(), 64, getClass().getName()
					+ "(send):: Error al cargar el dato. Error: " + aDSEIRExc);
			BbvaARQException aBbvaExcI =
				new BbvaARQException("ARQ0400250", "04", "04", aDSEIRExc);
			aBbvaExcI.setCodigo("0201");
			throw aBbvaExcI;			
		} catch (DSEException dseEXC) {
			Trace.trace(getClass().getName(), 64, getClass().getName()
					+ "(send):: Error al cargar el dato. Error: " + dseEXC);
			BbvaARQException aBbvaExcI =
				BbvaARQException.tipificarExcepcion("ARQ0400250", dseEXC);
			aBbvaExcI.setCodigo("0211");
			throw aBbvaExcI;
		} catch (IOException aIOExcI) {
			Trace.trace(getClass().getName(), 64, getClass().getName()
					+ "(postFormatear):: Error al cargar el dato. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ aIOExcI);
			BbvaARQException aBbvaExcI =
				new BbvaARQException("ARQ0400250", "04", "10", aIOExcI);
				aBbvaExcI.setCodigo("0211");
			throw aBbvaExcI;
		} finally {
			if (contextoIntranet != null) {
				try {contextoIntranet.prune();} catch (Exception e) {}
			}
		}		


		try {
		try {

			// Espera máxima para obtener la conexión: la mitad del timeout, en milisegundos
			httpService = getPoolComunicaciones().borrowConnection(getTimeout() * 1000 / 2);
			httpService.send(mensaje, usuario, password);


		} catch (IOException aIOExc) { /* ERROR DE COMUNICACIONES. */
			
			BbvaARQException aBbvaExc =
				BbvaARQException.tipificarExcepcion(
					"ARQ0000130",
					aIOExc);
			aBbvaExc.setCodigo("0222");
			aBbvaExc.setMsgParameter(
				"ERROR",
				aIOExc.toString());
			aBbvaExc.setMsgParameter(
				"CAPA",
				getClass().getName());
			aBbvaExc.setMsgParameter("ID_TX", getIdTx());
			throw aBbvaExc;
			
		} catch (Exception aExc) { /* ERROR AL OBTENER LA CONEXION O AL ENVIAR. */		

			BbvaARQException aBbvaExc =
				BbvaARQException.tipificarExcepcion(
					"ARQ0000525",
					aExc);
			aBbvaExc.setCodigo("0222");
			aBbvaExc.setMsgParameter(
				"ERROR",
				aExc.toString());
			throw aBbvaExc;

		} // fin try-catch

		/* Bloque que almacena el tipo de contenido de respuesta a nivel de formateador */
		try{
			String tipoContenido = (String)getContexto().getValueAt(getIdTx() +"." +"FormatoDatosRecepcion") + ".tipoContenido";
			getContexto().setValueAt(tipoContenido, httpService.getContentType());
		}
		catch(Exception aExc){
			/* Se captura si la posicion FormatoDatosRecepcion y/o FormatoDatosRecepcion.tipoContenido
			 * estan vacias puesto que se produciria un lanzamiento DSEObjectNotFoundException al no encontrarlo
			 */
		}
		// Controlar el patrón de operación sinc, trans, etc
		// (handle mode operation)
		if (getModoOperacion().equals("Consulta")
			|| getModoOperacion().equals("Sincrono")
			|| getModoOperacion().equals("TransaccionalSincrono")) {
			respuesta = evaluateOperationMode( httpService, respuesta);
		} 
		} finally {
			// Se cierra la conexión y se devuelve al pool, también cuando el envío o la recepción fallan
			if (httpService != null) {
				try {
					try {
						httpService.close();
					} finally {
						getPoolComunicaciones().returnConnection(httpService);
					}
				} catch (Exception aExc) {
					analizarError(aExc);
				}
			}
		}

		return respuesta;
	}

	/**
	 * Método que analiza el error recibido y discrimina si se le puede asignar o no el
	 * carácter de temporal al mismo.
	 * 
	 * @param aError error a analizar.
	 * 
	 * @return boolean indicador de si el error es o no temporal.
	 */
	protected boolean errorTemporal(Exception aError) {
		Throwable initialError = null;

		// Find original exception
		if (aError instanceof BbvaNGException) {
			initialError = ((BbvaNGException) aError).getException();
			if (initialError == null) {
				initialError = aError;
			}
		} else {
			initialError = aError;
		}

		// Analyze retrieved exception
		if (initialError instanceof NoMoreObjectsException) {
			return true;
		}
		
		if (initialError instanceof BbvaException) {
			if (((BbvaException) initialError).getCodigo().equals("0204")) {
				return true;
			} else {
				return false;
			}
		}
		
		if (initialError instanceof IOException) {
			return false;
		}

		return false;
	}

	/**
	 * Método que comprueba si el mensaje recibido es o no válido, devolviendo el mismo en
	 * el caso de que lo sea.
	 * 
	 * @param aHTTPService servicio Base con los datos del HOST.
	 * @param response respuesta a rellenar.
	 * 
	 * @return mensaje recibido.
	 * 
	 * @exception BbvaARQException Excepción genérica de la arquitectura.
	 */	
	private String evaluateOperationMode(
		HTTPBaseService aHTTPService,
		String response)
		throws BbvaARQException

	{
		int timeout = 0;
		String desError = null;
		int codigoRetorno = 0;

		try {

			timeout = getTimeout() * 1000;
			response = aHTTPService.receive( getTimeout() * 1000 ).trim();
			codigoRetorno = aHTTPService.getResponseCode();

			/* No estamos en el rango entre 200 y 299. Es error */
			if ((codigoRetorno < 200) || (codigoRetorno > 299)) {
				desError = aHTTPService.getResponseMessage();
				Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					getClass().getName()
						+ "(enviar): Error al recibir el mensaje del HOST. Transacción: '"
						+ getIdTx()
						+ "'. (Código de Retorno: '"
						+ codigoRetorno
						+ "' - Descripción: "
						+ desError
						+ ").");
					
				BbvaARQException aBbvaARQ =
					new BbvaARQException(
						"ARQ0000510",
						"00",
						Integer.toString(codigoRetorno));
				aBbvaARQ.setCodigo("0223");
				aBbvaARQ.getMsgParameters().put(
					"CAPA_COMUNICACIONES",
					getClass().getName());
				aBbvaARQ.getMsgParameters().put(
					"TRANSACCION",
					getIdTx());
				throw aBbvaARQ;
			}

			if (response == null) /* MENSAJE RECIBIDO VACIO. */
			{

				Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					getClass().getName()
						+ "(enviar): Error. El mensaje recibido del HOST está vacio. Transacción: '"
						+ getIdTx()
						+ "'.");
						
				BbvaARQException aBbvaARQI =
					new BbvaARQException(
						"ARQ0000515",
						"00",
						"00");
				aBbvaARQI.setCodigo("0223");
				aBbvaARQI.getMsgParameters().put(
					"CAPA_COMUNICACIONES",
					getClass().getName());
				aBbvaARQI.getMsgParameters().put(
					"TRANSACCION",
					getIdTx());
				throw aBbvaARQI;
			}

			return response;

		} catch (BbvaARQException aBbvaExc) { /* ERROR RECIBIDO DESDE EL HOST. */		
			throw aBbvaExc;
		} catch (TimeOutException aTOExc) { /* ERROR TIMEOUT. */			

			Trace.trace(
				getClass().getName(),
				8,
				getIdTx(),
				getClass().getName()
					+ "(enviar): Error al recibir mensaje: Ha vencido el tiempo máximo de espera. Error: "
					+ aTOExc
					+ ". Transacción: '"
					+ getIdTx()
					+ "'.");
					
			BbvaARQException aBbvaARQII =
				new BbvaARQException(
					"ARQ0000450",
					"00",
					"00");
			aBbvaARQII.setCodigo("0204");
			aBbvaARQII.getMsgParameters().put(
				"TRANSACCION",
				getIdTx());
			aBbvaARQII.getMsgParameters().put(
				"TIME_ERROR",
				aTOExc.toString());
			throw aBbvaARQII;
		} catch (IOException aIOExc) { /* ERROR AL RECIBIR EL MENSAJE. */		
			try {
				codigoRetorno = aHTTPService.getResponseCode();
				desError = aHTTPService.getResponseMessage();

				Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					getClass().getName()
						+ "(enviar): Error al recibir mensaje: "
						+ codigoRetorno
						+ " - "
						+ desError
						+ ", Transacción: "
						+ getIdTx());
			} catch (Exception e2) {
				/*	No pudimos recuperar los datos de la respuesta. 
					Dejamos el mensaje de la IOException.
					*/

				Trace.trace(
					getClass().getName(),
					8,
					getIdTx(),
					getClass().getName()
						+ "(enviar): Error al recibir mensaje: Excepcion: "
						+ aIOExc.getClass().getName()
						+ ". Mensaje: "
						+ aIOExc.getMessage()
						+ ". Transacción: '"
						+ getIdTx()
						+ "'.");

			} // fin try-catch interno.

			BbvaARQException aBbvaARQIV =
				new BbvaARQException(
					"ARQ0000511",
					"00",
					"00");
			aBbvaARQIV.setCodigo("0223");
			aBbvaARQIV.getMsgParameters().put(
				"CAPA_COMUNICACIONES",
				getClass().getName());
			aBbvaARQIV.getMsgParameters().put(
				"TRANSACCION",
				getIdTx());
			aBbvaARQIV.getMsgParameters().put(
				"ERROR_RECEIVE",
				aIOExc.toString());
			throw aBbvaARQIV;

		} catch (Exception e) {
			
			Trace.trace(
				getClass().getName(),
				8,
				getIdTx(),
				getClass().getName()
					+ "(enviar): Error no controlado al recibir el mensaje del HOST. Transacción: '"
					+ getIdTx()
					+ "'. Excepcion: "
					+ e.getClass().getName()
					+ ". Mensaje: "
					+ e.getMessage());

			BbvaARQException aBbvaARQV =
				new BbvaARQException(
					"ARQ0000511",
					"00",
					"00");
			aBbvaARQV.setCodigo("0223");
			aBbvaARQV.getMsgParameters().put(
				"CAPA_COMUNICACIONES",
				getClass().getName());
			aBbvaARQV.getMsgParameters().put(
				"TRANSACCION",
				getIdTx());
			aBbvaARQV.getMsgParameters().put(
				"ERROR_RECEIVE",
				e.toString());
			throw aBbvaARQV;

		} // fin try-catch externo.

	}

	/**
	 * Método que recoge el nombre de la arquitectura implementada.
	 * 
	 * @return String nombre de la arquitectura.
	 */
	protected String getNombreArquitectura() {
		return nombreArquitectura;
	}

	/**
	 * Método que recoge el pool de comunicaciones actual.
	 * 
	 * @return HTTPBasePoolService pool de comunicaciones.
	 */
	protected HTTPBasePoolService getPoolComunicaciones() {
		return poolComunicaciones;
	}
	
	/**
	 * Método que inicializa el servicio, cargando los servicios correspondientes
	 * de la arquitectura, preparando por tanto el canal y acelerando la primera 
	 * ejecución.
	 * */
	public void inicializar(Context contexto) throws BbvaARQException {

		String			elemento = null,
						sufijoServicioComunicaciones = null;

		super.inicializar(contexto);

		try {

			// Obtener el nombre de la arquitectura.
			// (get architecture name)
			elemento = getIdTx() + "." + "Arquitectura";
			setNombreArquitectura((String) getContexto().getValueAt(elemento));

			// Obtener el servicio de comunicaciones.
			// (get communications service)
			elemento =
				"CapaComunicaciones." + getModoOperacion() + "." + SUFIJO_SERVICIO_COMUNICACION;
			sufijoServicioComunicaciones =
				(String) getArquitectura().getValueAt(elemento);
			elemento =
				getNServComunicaciones() + sufijoServicioComunicaciones;
			setPoolComunicaciones((HTTPBasePoolService) contexto.getService(elemento));

		} catch (DSEObjectNotFoundException dseONFE) {			
			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				"Error al cargar el servicio: '"
					+ elemento
					+ "'. Transacción: '"
					+ getIdTx()
					+ "'. Error: "
					+ dseONFE.toString());
					
			BbvaARQException aBbvaARQ =
				new BbvaARQException("ARQ0401540", "04", "01", dseONFE);
			aBbvaARQ.setCodigo("0221");
			aBbvaARQ.setMsgParameter("SERVICIO", getClass().getName());
			aBbvaARQ.setMsgParameter("ID_TX", getIdTx());
			aBbvaARQ.setMsgParameter("ELEMENTO", elemento);
			aBbvaARQ.setMsgParameter("ERROR", dseONFE.toString());			
			throw aBbvaARQ;

		} // fin try-catch.

	}

	/**
	 * Método que almacena el nombre de la arquitectura actual.
	 * 
	 * @param newNombreArquitectura el nuevo valor para el nombre de la arquitectura.
	 */
	protected void setNombreArquitectura(String newNombreArquitectura) {
		nombreArquitectura = newNombreArquitectura;
	}

	/**
	 * Método que almacena el nuevo pool de comunicaciones.
	 * 
	 * @param newPoolComunicaciones nuevo pool de comunicaciones.
	 */
	protected void setPoolComunicaciones(HTTPBasePoolService newPoolComunicaciones) {
		poolComunicaciones = newPoolComunicaciones;
	}


}
