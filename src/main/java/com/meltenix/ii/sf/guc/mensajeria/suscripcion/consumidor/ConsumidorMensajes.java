package com.meltenix.ii.sf.guc.mensajeria.suscripcion.consumidor;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos.IDaoSuscripcion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * <p>Objecto que se encarga de procesar los flags recibidos y actualizar el estado de la variable en el dao de suscripcion</p>
 *
 */
public class ConsumidorMensajes implements IConsumidorMensajes {

	/**
	 * el ultimo mensaje recibido.
	 */
	protected String ultimoMsj = null;

	protected IDaoSuscripcion dao = null;

	/**
	 * guarda el dao que se va a usar.
	 *
	 * @param dao
	 * la capa de persistencia a asignar al consumidor
	 */
	public void setDaoSuscripcion(IDaoSuscripcion dao) {
		this.dao = dao;
	}

	/**
	 * devuelve el mensaje recibido
	 *
	 * @return El ultimo mensaje guardado en el objeto
	 */
	public String getMensaje() {
		return ultimoMsj;
	}

	/**
	 * Metodo heredado para el tratamiento de excepciones durante la recepcion de mensajes
	 * @param me la descripci&oacute;n de la excepci&oacute;n
	 */
	public void procesarExcepcion(String me) {
		FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
				"|Codigo: GUC-01-01006| Error en el objecto susciptor de mensajes",
			me);
	}

	/**
	 * metodo para procesar los mensajes de flags de la suscripcion.
	 *
	 * @param msj XML de comunicacion
	 */
	public void procesarMensaje(String msj) {
		JSONObject flag = null;
		JSONObject temp = null;
		String cliente = null;
		Map familias = null;

		// comprobamos que el mensaje recibido sea valido
		if ((msj != null) && (msj.length() > 0)) {
			// Kept before parsing, so getMensaje also returns messages that failed to parse.
			ultimoMsj = msj;
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
					"Procesado Mensaje en el Consumidor",
					new StringBuffer("Flags recibidos: ")
						.append(msj)
						.toString());
			if (dao != null) {
				try {
					// The root element must be flag and contain cliente; otherwise the exception
					// is logged and the dao is not changed.
					flag = XML.toJSONObject(msj).getJSONObject("flag");
					cliente = flag.getString("cliente");
					// en funcion del tipo lo guardamos en el DAO
					if (flag.has("ini")) {
						// flags de cargar todo
						temp = flag.getJSONObject("ini");
						familias = familia2map(temp);
						dao.iniDatosMsj(cliente, familias);
					} else if (flag.has("add")) {
						// flags de aniadir
						temp = flag.getJSONObject("add");
						familias = familia2map(temp);
						dao.addDatosMsj(cliente, familias);
					} else if (flag.has("del")) {
						// flags de borrar
						temp = flag.getJSONObject("del");
						familias = familia2map(temp);
						dao.delDatosMsj(cliente, familias);
					} else {
						// flags de fallo
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR_EXTERNO,
				"|Codigo: GUC-02-01002| Consumidor de mensajes: Ha llegado un mensaje de flags incorrecto",
				"El mensaje debe contener alguno de los siguientes campos: 'ini', 'add', 'del'");
					}
				} catch (Throwable th) {
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
				       "|Codigo: GUC-01-01007| Error al guardar el mensaje de flags", th.toString());
				}
			} else {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
						"|Codigo: GUC-01-01008| No se puede procesar Mensajes",
						"El DAO de suscripcion no es valido");
			}
		} else {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
					"|Codigo: GUC-03-01004| Se ha recibido un mensaje vacio en el consumidor de mensajes", "");
		}
	}

	/**
	 * devuelve un map con el id de familia y el n&uacute;mero de mensajes
	 *
	 * @param familias XML con las familias y los mensajes nuevos
	 *
	 * @return Un map con familia y n&uacute;mero de mensajes
	 *
	 * @throws GucException
	 */
	protected Map familia2map(JSONObject familias) throws GucException {
		Map resultado = new HashMap();
		String temp = null;
		JSONArray jsa = null;

		try {
			if ((familias != null) && (familias.has("familia"))) {
				// XML.toJSONObject turns a single familia element into an object and repeated ones
				// into an array, so the value is normalised into a JSONArray.
				temp = familias.getString("familia");
				// una sola familia llega sin corchetes
				if (temp.charAt(0) == '[') {
					jsa = new JSONArray(temp);
				} else {
					jsa = new JSONArray(new StringBuffer("[")
						.append(temp)
						.append("]")
						.toString());
				}
				for (int i = 0; i < jsa.length(); i++) {
					// numMensajes is read as a string, and if an idFamilia repeats, the later
					// entry overwrites the earlier one.
					resultado.put(jsa.getJSONObject(i).get("idFamilia"),
							jsa.getJSONObject(i).getString("numMensajes"));
				}
			}
		} catch (Throwable th) {
			FuncionesGuc.lanzarGucException(th,
					"|Codigo: GUC-01-01009| Error al intenar convertir las familias de un mensaje de flags en un Map");
		}
		// With no familia key, or with null, an empty map is logged and returned.
		FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
				"Flags recibidos",
				resultado.toString());
		return resultado;
	}
}
