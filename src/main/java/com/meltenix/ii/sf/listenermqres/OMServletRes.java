package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.servlets.OmServletNoSesion;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the OM named in the request, writes it to the operations journal and sends its result to an
 * MQ queue. Every failure is answered with an error message keyed by the incoming msgId.
 */
public class OMServletRes extends OmServletNoSesion {

	/**
	 * Constructor por defecto de la clase OMServletRes
	 * 
	 */
	public OMServletRes() {
		super();
	}

	/**
	 * Constructor alternativo de la clase OMServletRes. No utiliza los
	 * par?metros recibidos.
	 */
	public OMServletRes(String idOM, Context ctxSesionUsuario,
			String modoTrHTML) {
	}

	/**
	 * Este m?todo se utiliza para escribir en el diario operaciones la
	 * ejecucion de las OM
	 * 
	 * 
	 */
	public void escribirDiario(String nombreOM, Context contexto) {
		// Solo entramos si nuestro nivel de apunte es multicanal
		if (Diario.isNivelMulticanal()) {
			try {

				// Write Diario
				KeyedCollection diario = (KeyedCollection) DataElement
						.getExternalizer().readObject("DiarioDataMulticanal");
				// The journal record is built in a fixed shape: layer "M", log type "0", and
				// msg_error "OK" unless copying the context fields fails further down.
				diario.setValueAt("info_capa", "M");
				diario.setValueAt("tipo_log", "0");
				diario.setValueAt("timestamp", FechaHora.fechahoraactual());
				diario.setValueAt("aplicacion", ((KeyedCollection) DataElement
						.getExternalizer().readObject("GlobalBbvaNetData"))
						.getElementAt("Aplicacion").getValue());
				// The session id carries the emulation suffix appended to it, for example
				// "abc#true#user1", or "abc#false# " when the session is not emulated.
				diario
						.setValueAt("id_sesion", contexto
								.getValueAt("id_sesion")
								+ getDatosEmulacion(contexto));
				diario.setValueAt("cod_logon", contexto
						.getValueAt("s_cod_logon"));
				diario.setValueAt("canal", contexto.getValueAt("s_canal"));
				diario.setValueAt("cod_bancoint", contexto
						.getValueAt("s_cod_bancoint"));
				diario.setValueAt("cod_producto", contexto
						.getValueAt("s_producto"));
				diario.setValueAt("cod_subproducto", contexto
						.getValueAt("s_subproducto"));
				diario.setValueAt("cod_bancoprint", contexto
						.getValueAt("s_cod_bancoprint"));
				diario.setValueAt("operacion", nombreOM);
				diario.setValueAt("msg_error", "OK");

				try {
					// ctxServicio, ctxSesion
					KeyedCollection data = new KeyedCollection();
					try {
						// If s_CodServicioPortal is missing, the error is swallowed and the record
						// is written without it.
						data
								.addElement(contexto
										.getElementAt("s_CodServicioPortal"));
						diario.setValueAt("contexto", data);
					} catch (java.lang.Exception b) {
					}
					// ctx datos, ctxSesion
					KeyedCollection setFields = (KeyedCollection) ((KeyedCollection) DataElement
							.getExternalizer().readObject(
									nombreOM + "-copiar", nombreOM + ".sgm"))
							.getElementAt("a-" + contexto.getValueAt("IdTx"));

					// The fields to copy come from the "a-<IdTx>" element of the OM's "-copiar"
					// definition; any failure here only changes msg_error to "No se copian datos".
					Vector v = setFields.nestedFields();
					Enumeration en = v.elements();
					while (en.hasMoreElements()) {
						DataElement de = (DataElement) en.nextElement();
						data
								.addElement(contexto.getElementAt(de
										.getName()));
					}
					diario.setValueAt("contexto", data);
				} catch (Exception ex) {
					diario.setValueAt("msg_error", "No se copian datos");
				}

				// Anhadimos al diario el id de la session abad si existe. En ctxSesion.
				Object nabad = null;
				try {
					// If the cookie is missing it is journaled as an empty string; a failed
					// journal write is only traced and never stops the OM.
					nabad = contexto.getValueAt("COOKIE_SESION_NABAD");
				} catch (Exception e) {
				}
				try {
					diario.setValueAt("cookie_sesion_nabad",
							(nabad != null) ? nabad : "");
				} catch (Exception e) {
				}

				Diario.write(diario);
			} catch (Exception err) {
				Trace.trace(this.getClass().getName(), 32, "",
						"Error al escribir en diario.Operacion Multicanal. "
								+ err.toString());
			}
		}
	}

	protected String getCanal(HttpServletRequest request) {
		// The MQ path uses a response object without HTTP, so when no protocol is present the
		// channel falls back to "MQ".
		String canal = request.getProtocol();
		if (canal == null)
			canal = "MQ";
		return canal;
	}

	protected String getDatosEmulacion(Context contexto) {

		String sesionEmulada = "false";
		String usuarioEmulador = " ";
		try {
			sesionEmulada = (String) contexto.getValueAt("emulada");
			if ("true".equals(sesionEmulada)) {
				usuarioEmulador = (String) contexto.getValueAt("usu_emulador");
			} else
				sesionEmulada = "false";

		} catch (Throwable th) {
		}

		// The result is always "#<flag>#<user>". Any value other than "true" becomes "false", and
		// a failed lookup keeps the defaults "false" and " ".
		return "#" + sesionEmulada + "#" + usuarioEmulador;
	}

	/**
	 * 
	 * Metodo que instancia y genera el contexto de una OM
	 * 
	 * @param nombreOM
	 *            nombre de la OM
	 * @param request
	 *            petici?n con el contexto de sesi?n
	 * @return la OM instanciada
	 * @throws BbvaARQException
	 *             si no se puede instanciar la OM o su contexto
	 */
	protected OperacionMulticanal instanciarOM(String nombreOM,
			HttpServletRequest request) throws BbvaARQException {

		OperacionMulticanal om = null;

		Context omContext = null;
		Context sesionContext = null;
		Context ctx = null;
		Context oldOmCtx = null;
		boolean nuevaOM = false;

		try {
			sesionContext = super.encadenarContexto(request);
			// A failure here surfaces as ARQ0401013 with code 0101 and the OM name as a message
			// parameter, the same code as the context-setup failures below.
			om = (OperacionMulticanal) DSEOperation.readObject(nombreOM);
		} catch (IOException aIOExc) {

			liberarContextos(om, sesionContext, request);

			Trace.trace(this.getClass().getName(), 64, "", this
					.getClass().getName()
					+ "(instanciarOM)::Error al instanciar la OM: '"
					+ nombreOM + "'. Error: " + aIOExc.toString());

			// Se lanza una excepci?n
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013",
					"04", "10", aIOExc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;

		}

		try {
			omContext = super.buscarCtxPr(sesionContext, nombreOM);

			// When no context exists for this OM, the OM is chained to the session. Any child
			// context the session already had is pruned, so only one OM context hangs from the
			// session.
			if (omContext == null) {

				nuevaOM = true;
				// Obtenemos el contexto de la operacion que se ha encadenado en
				// la sesion
				oldOmCtx = sesionContext.getCurrentChild();
				// Se encadena la operaci?n con el contexto de sesi?n
				om.chainTo(sesionContext);

				// Recuperamos el contexto de la operacion
				omContext = om.getContext();

			} else {
				// Seteamos el contexto de la OM.
				om.setContext(omContext);
			}

			// oldOmCtx is only set on the new-OM branch, so a context that gets reused is never
			// pruned here.
			if (oldOmCtx != null) {
				// Limpiamos el contexto de la operaci?n encadenada anteriormente.
				oldOmCtx.prune();
			}

			// A?adimos los datos comunes "OMComun" al contexto de la OM.
			om.getContext().addElement(
					(KeyedCollection) KeyedCollection.readObject("OMComun"));

		} catch (IOException aIOexc) {

			liberarContextos(om, sesionContext, request);

			Trace.trace(this.getClass().getName(), 64, "", this
					.getClass().getName()
					+ "(instanciarOM)::Error al instanciar la estructura de datos 'OMComun'. Error: "
					+ aIOexc.toString());

			// Se lanza una excepci?n
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013",
					"04", "10", aIOexc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;

		} catch (DSEException aDSEExc) {

			liberarContextos(om, sesionContext, request);

			Trace.trace(this.getClass().getName(), 64, "", this
					.getClass().getName()
					+ "(instanciarOM)::Error en el tratamiento de los contextos de la OM. Error: "
					+ aDSEExc.toString());

			// Se lanza una excepci?n
			BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
					"ARQ0401013", aDSEExc);
			bbvaArqEx.setMsgParameter("OM_NAME", nombreOM);
			bbvaArqEx.setCodigo("0101");
			throw bbvaArqEx;

		}

		return om;

	}

	public void omPreexecute(OperacionMulticanal om, KeyedCollection sesion)
			throws BbvaARQException {

		// The session values are written into the parent of the OM context, not into the OM
		// context itself.
		Context contexto = om.getContext().getParent();

		// Elemento de sesion
		String elemento = null;
		// Elemento de contexto
		String ctx_element = null;

		try {
			// elemento and ctx_element are updated before each copy so that the error trace names
			// the exact field that failed.
			elemento = "CodCanal";
			ctx_element = "s_CodCanal";
			contexto.setValueAt(ctx_element, (String) sesion
					.getValueAt(elemento));

			elemento = "CodMedio";
			ctx_element = "s_CodMedioAcceso";
			contexto.setValueAt(ctx_element, (String) sesion
					.getValueAt(elemento));

			elemento = "CodServicio";
			ctx_element = "s_CodServicioPortal";
			contexto.setValueAt(ctx_element, (String) sesion
					.getValueAt(elemento));

			elemento = "TipoCliente";
			ctx_element = "s_TipoIdCliente";
			contexto.setValueAt(ctx_element, (String) sesion
					.getValueAt(elemento));

			elemento = "IdCliente";
			ctx_element = "s_IdCliente";
			contexto.setValueAt(ctx_element, (String) sesion
					.getValueAt(elemento));

			// Cleared once every copy has succeeded; only the catch blocks read these names.
			elemento = null;
			ctx_element = null;

		} catch (DSEObjectNotFoundException aDSEObj) {

			Trace.trace(this.getClass().getName(), 64, "", this
					.getClass().getName()
					+ "(omPreexecute)::Error al obtener el elemento '"
					+ elemento + "' de la sesi\u00f3n. Error: " + aDSEObj.toString());

			// Se lanza una excepci?n
			BbvaARQException bbvaArqEx = new BbvaARQException("", "04", "01",
					aDSEObj);
			bbvaArqEx.setMsgParameter("ELEMENT", elemento);
			throw bbvaArqEx;

		} catch (DSEInvalidArgumentException aDSEInA) {

			Trace.trace(this.getClass().getName(), 64, "", this
					.getClass().getName()
					+ "(omPreexecute)::Error establecer el valor del elemento '"
					+ ctx_element + "' en el contexto. Error: "
					+ aDSEInA.toString());

			// Se lanza una excepci?n
			BbvaARQException bbvaArqExI = new BbvaARQException("ARQ0001017",
					"04", "02", aDSEInA);
			bbvaArqExI.setMsgParameter("CTX_ELEMENT", ctx_element);
			bbvaArqExI.setMsgParameter("ERROR_ARG", aDSEInA.toString());
			throw bbvaArqExI;
		}

	}

	/**
	 * Ejecuta la OM indicada en la petici?n y env?a la respuesta a la cola.
	 * 
	 * @param request
	 *            petici?n
	 * @param res
	 *            respuesta del servlet
	 */
	public void service(HttpServletRequest request, HttpServletResponse res) {
		boolean activoClones = false;
		String replyToQueueName = null;

		try {
			// Recuperamos los parametros entrada de la operacion
			String nombreOM = request.getParameter("om");
			String mensaje = (String) request.getAttribute("mensaje");
			replyToQueueName = (String) request
					.getAttribute("replyToQueueName");
			String nombreFormatoEntrada = request.getParameter("formato");
			String nombreFormatoSalida = request.getParameter("formatoSalida");
			String arquitectura = request.getParameter("arquitectura");
			String usaClones = request.getParameter("usaClones");
			// The usaClones rule matches EntradaOMRes.lanzarOM: absent means "no", and only "si"
			// enables clones.
			if (usaClones == null)
				usaClones = "no";
			if (usaClones.equalsIgnoreCase("si"))
				activoClones = true;
			MQConnection servicio = (MQConnection) request
					.getAttribute("servicio");
			KeyedCollection sesionDatos = (KeyedCollection) request
					.getAttribute("datosSesionGeneralesRes");

			// Creamos el objeto de la OM
			OperacionMulticanal om = instanciarOM(nombreOM, request);

			try {

				/* Formateamos los datos con el formato. */
				FormatElement fmt = (FormatElement) FormatElement
						.getTxFmtsExternalizer().readObject(nombreFormatoEntrada);
				// The incoming message is unformatted into the OM context before the journal write
				// and omPreexecute, so both see the request fields.
				fmt.unformat(mensaje, om.getContext());

				escribirDiario(nombreOM, om.getContext());

				// Instalamos los datos de sesion necesarios en el
				// contexto
				omPreexecute(om, sesionDatos);
				/* Ejecutamos la operacion. */
				om.execute();

				// A failure while building or sending the reply is answered with code 0407.
				// Failures in unformat, the journal or execute end up in the outer catch with code
				// 0406.
				try {
					ResEnvio envioRes = new ResEnvio();
					ResData dataRes = new ResData();
					/* Recuperamos los datos del contexto de la OM */
					dataRes.setContexto(om.getContext());
					dataRes.setNombreArquitectura(arquitectura);
					dataRes.setFormatoSalida(nombreFormatoSalida);
					dataRes.setIdentificador(nombreOM);
					dataRes.setCabeceraRes(sesionDatos);
					// The reply's correlation id is the incoming msgId, which lets the requester
					// match the response to its request.
					envioRes.setCorrId((byte[]) request.getAttribute("msgId"));

					envioRes.inicializar(servicio);

					/* Enviamos la respuesta a la cola correspondiente. */
					envioRes.enviar(dataRes.obtenerMensaje(), activoClones,
							replyToQueueName);
				} catch (Exception e) {

					/* T?cnico: Trazza de error */
					Trace
							.trace(this.getClass().getName(), 8, "",
									this.getClass().getName()
											+ "(service):: " + e.toString());

					/* Se genera el mensaje de error de aplicacion. */
					byte[] msgId = (byte[]) request.getAttribute("msgId");
					MQConnection conn = (MQConnection) request
							.getAttribute("servicio");
					// Ya que no se puede obtener el servicio, no se notifica.
					if (conn != null && msgId != null) {
						// Set del c?digo de error
						String codigoError = "0407";
						ResGestionErrores.gestionar(codigoError, conn, msgId,
								activoClones, replyToQueueName);
					} else {
						Trace.trace(this.getClass().getName(), 8, "",
								"Imposible generar mensaje de error,"+e.toString());
					}
				}
			} catch (Exception e) {

				/* T?cnico: Trazza de error */
				Trace
						.trace(this.getClass().getName(), 8, "", this
								.getClass().getName()
								+ "(service):: " + e.toString());

				byte[] msgId = (byte[]) request.getAttribute("msgId");
				MQConnection conn = (MQConnection) request
						.getAttribute("servicio");
				if (conn != null && msgId != null) {
					// Set del c?digo de error
					String codigoError = "0406";
					ResGestionErrores.gestionar(codigoError, conn, msgId,
							activoClones, replyToQueueName);
				} else {
					Trace.trace(this.getClass().getName(), 8, "",
							"Imposible generar mensaje de error,"+e.toString());
				}
			} finally {

				// Limpiamos el contexto de la OM
				om.prune();

				// Desencadenamos el contexto de sesi?n
				super.desencadenarContexto(request);
			}

		} catch (Exception e) {

			/* T?cnico: Trazza de error */
			Trace.trace(this.getClass().getName(), 8, "", this
					.getClass().getName()
					+ "(service):: " + e.toString());

			// Se genera el mensaje de error de aplicacion.
			if (request.getAttribute("servicio") != null
					&& (byte[]) request.getAttribute("msgId") != null) {
				// The 0405 path covers failures before or during instanciarOM.

				// Set del c?digo de error
				String codigoError = "0405";
				ResGestionErrores.gestionar(codigoError, (MQConnection) request
						.getAttribute("servicio"), (byte[]) request
						.getAttribute("msgId"), activoClones, replyToQueueName);
			} else {
				Trace.trace(this.getClass().getName(), 8, "",
						"Imposible generar mensaje de error, "+e.toString());
			}
		}
	}

}
