// Stand-in for the GUC message server (the bank's server of on-page user messages, which can't be had): a plain server
// that talks to the application through queues of the MQ stand-in (com.ibm.mq client classes), as the GUC classes
// (sf/guc/mq/MQPoolGuc, GestorMensajes, GestorSuscripcion, ServicioGucAlta,
// ServicioGucAltaEsb) expect it.
// Start:  java -cp target/classes guc.servidor.ServidorGuc [host:]port QMGR [PETICIONES ACKS BAJAS FLAGS ALTAS]
// e.g.    java -cp target/classes guc.servidor.ServidorGuc 127.0.0.1:1414 QM1 GUC.PETICION GUC.ACK GUC.SUSCRIPCION.BAJA GUC.SUSCRIPCION SUCESOS.EVENTOS
// - ALTAS (the event bus, where ServicioGucAlta publishes through PoolMQSucesos; other events there are left aside):
//   a published request (<peticionAltaMensajes><cabecera>..</cabecera><detalle>..</detalle>) is held as a message
//   for its cliente (empty cliente: every client) and family; the clients known for it get an "add" flag.
// - PETICIONES: a publication from the ESB (a SOAP Envelope, as ServicioGucAltaEsb sends it through PoolMQGuc, whose
//   Body holds the same peticionAltaMensajes, namespaced, with cliente and idFamilia in its detalle) is held as the ALTAS
//   ones are; any other request
//   (<root><cabecera>cliente, idMaquina, idPeticion, inicioSesion..</cabecera><filtro>..</filtro>..) is answered on its
//   reply-to queue, with its correlation id, by <respuestaMensajes><mensaje>..</mensaje>..: for each filter the held
//   messages of the request's cliente whose family is one of the filter's (and whose codigoTipoMensaje matches, when both
//   give one), at most numeroMaxMensajes; "inicioSesion" 1 first sends the client's "ini" flag.
// - ACKS: <ack><idMensaje>clave</idMensaje>..</ack> marks the message consumed by that client, which gets a "del" flag.
// - BAJAS: <cierreSesion>..</cierreSesion> (a client closed its last session) is kept and the client forgotten.
// - FLAGS: <flag><cliente>C</cliente><ini|add|del><total>n</total><familia><idFamilia>F</idFamilia><numMensajes>n</numMensajes>
//   </familia>..</ini|add|del></flag>, with the client machine's idMaquina as correlation id.
package guc.servidor;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorGuc {

	private static class Mensaje {
		String clave;
		Map<String, String> cabecera, detalle;
		Set<String> consumidoPor = new HashSet<String>();

		String cliente() {
			return valor(cabecera.containsKey("cliente") ? cabecera : detalle, "cliente");
		}

		String familia() {
			return valor(cabecera.containsKey("idFamilia") ? cabecera : detalle, "idFamilia");
		}

		boolean esPara(String cliente) {
			return (cliente().length() == 0 || cliente().equals(cliente)) && !consumidoPor.contains(cliente);
		}
	}

	private final String host, qmgr, colaPeticiones, colaAcks, colaBajas, colaFlags, colaAltas;
	private final int puerto;
	private final List<Mensaje> mensajes = new ArrayList<Mensaje>();
	/** cliente -> idMaquina de su ultima peticion */
	private final Map<String, String> maquinas = new LinkedHashMap<String, String>();
	private final List<String> cierres = new ArrayList<String>();
	private final List<Thread> hilos = new ArrayList<Thread>();
	private final List<MQQueueManager> conexiones = new ArrayList<MQQueueManager>();
	private volatile boolean activo;
	private int secuencia;

	public ServidorGuc(String host, int puerto, String qmgr, String colaPeticiones, String colaAcks, String colaBajas,
			String colaFlags, String colaAltas) {
		this.host = host;
		this.puerto = puerto;
		this.qmgr = qmgr;
		this.colaPeticiones = colaPeticiones;
		this.colaAcks = colaAcks;
		this.colaBajas = colaBajas;
		this.colaFlags = colaFlags;
		this.colaAltas = colaAltas;
	}

	public static void main(String[] args) throws Exception {
		String[] hp = args[0].split(":");
		String[] colas = args.length >= 7 ? new String[] { args[2], args[3], args[4], args[5], args[6] }
				: new String[] { "GUC.PETICION", "GUC.ACK", "GUC.SUSCRIPCION.BAJA", "GUC.SUSCRIPCION", "SUCESOS.EVENTOS" };
		new ServidorGuc(hp.length > 1 ? hp[0] : "127.0.0.1", Integer.parseInt(hp[hp.length - 1]), args[1], colas[0], colas[1],
				colas[2], colas[3], colas[4]).arranca();
		System.out.println("GUC stand-in on " + args[0] + " " + args[1]);
		Thread.sleep(Long.MAX_VALUE);
	}

	public synchronized void arranca() throws MQException {
		activo = true;
		escucha(colaAltas);
		escucha(colaPeticiones);
		escucha(colaAcks);
		escucha(colaBajas);
	}

	public void para() {
		activo = false;
		for (Thread t : hilos) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (MQQueueManager m : conexiones) {
			try {
				m.disconnect();
			} catch (MQException e) {
				// ya cerrada
			}
		}
	}

	/** The session-closed messages received. */
	public synchronized List<String> getCierres() {
		return new ArrayList<String>(cierres);
	}

	private MQQueueManager conecta() throws MQException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put("hostname", host);
		env.put("port", Integer.valueOf(puerto));
		MQQueueManager m = new MQQueueManager(qmgr, env);
		synchronized (conexiones) {
			conexiones.add(m);
		}
		return m;
	}

	private void escucha(final String cola) throws MQException {
		final MQQueueManager m = conecta();
		final MQQueue q = m.accessQueue(cola, MQC.MQOO_INPUT_SHARED);
		Thread t = new Thread("GUC stand-in " + cola) {
			public void run() {
				MQGetMessageOptions gmo = new MQGetMessageOptions();
				gmo.options = MQC.MQGMO_WAIT;
				gmo.waitInterval = 500;
				gmo.matchOptions = 0;
				while (activo) {
					MQMessage msg = new MQMessage();
					try {
						q.get(msg, gmo);
						byte[] b = new byte[msg.getDataLength()];
						msg.readFully(b);
						atiende(m, cola, msg, new String(b));
					} catch (MQException e) {
						if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE)
							return;
					} catch (Exception e) {
						System.err.println("GUC stand-in, " + cola + ": " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		hilos.add(t);
		t.start();
	}

	private synchronized void atiende(MQQueueManager m, String cola, MQMessage peticion, String texto) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element raiz = f.newDocumentBuilder().parse(new ByteArrayInputStream(texto.getBytes())).getDocumentElement();
		if (cola.equals(colaAltas)) {
			if (raiz.getLocalName().equals("peticionAltaMensajes"))
				alta(m, raiz);
		}
		else if (cola.equals(colaPeticiones) && raiz.getLocalName().equals("Envelope")) {
			if (hijo(raiz, "peticionAltaMensajes") != null)
				alta(m, hijo(raiz, "peticionAltaMensajes"));
		}
		else if (cola.equals(colaPeticiones))
			responde(m, peticion, raiz);
		else if (cola.equals(colaAcks))
			consume(m, hojas(raiz));
		else {
			System.out.println("GUC stand-in, cierre de sesion: " + texto);
			cierres.add(texto);
			maquinas.remove(valor(hojas(raiz), "cliente"));
		}
	}

	private void alta(MQQueueManager m, Element raiz) throws Exception {
		Mensaje msj = new Mensaje();
		msj.clave = "M" + (++secuencia);
		msj.cabecera = hojas(hijo(raiz, "cabecera"));
		msj.detalle = hojas(hijo(raiz, "detalle"));
		mensajes.add(msj);
		for (Map.Entry<String, String> c : new ArrayList<Map.Entry<String, String>>(maquinas.entrySet()))
			if (msj.esPara(c.getKey()))
				flag(m, c.getKey(), "add", familias(msj));
	}

	private void responde(MQQueueManager m, MQMessage peticion, Element raiz) throws Exception {
		Map<String, String> cabecera = hojas(hijo(raiz, "cabecera"));
		String cliente = valor(cabecera, "cliente");
		if (valor(cabecera, "idMaquina").length() > 0)
			maquinas.put(cliente, valor(cabecera, "idMaquina"));
		if ("1".equals(valor(cabecera, "inicioSesion"))) {
			Map<String, Integer> porFamilia = new LinkedHashMap<String, Integer>();
			for (Mensaje msj : mensajes)
				if (msj.esPara(cliente))
					porFamilia.put(msj.familia(), Integer.valueOf(porFamilia.containsKey(msj.familia()) ? porFamilia.get(msj.familia()).intValue() + 1 : 1));
			flag(m, cliente, "ini", porFamilia);
		}
		StringBuilder r = new StringBuilder("<respuestaMensajes>");
		int n = 0;
		for (Node f = raiz.getFirstChild(); f != null; f = f.getNextSibling()) {
			if (!(f instanceof Element) || f.getLocalName().equals("cabecera"))
				continue;
			Map<String, String> filtro = hojas((Element) f);
			Set<String> familias = new HashSet<String>();
			for (Node fam : lista(hijo((Element) f, "idFamilia")))
				familias.add(fam.getTextContent().trim());
			String tipo = valor(filtro, "codigoTipoMensaje");
			int max = valor(filtro, "numeroMaxMensajes").length() > 0 ? Integer.parseInt(valor(filtro, "numeroMaxMensajes")) : 1;
			int delFiltro = 0;
			for (Mensaje msj : mensajes) {
				String tipoMsj = valor(msj.detalle, "codigoTipoMensaje");
				if (delFiltro < max && msj.esPara(cliente) && familias.contains(msj.familia())
						&& (tipo.length() == 0 || tipoMsj.length() == 0 || tipo.equals(tipoMsj))) {
					r.append("<mensaje>").append(campo("idMensaje", valor(filtro, "idMensaje")))
							.append(campo("clavePrimaria", msj.clave)).append(campo("claveSecundaria", valor(msj.cabecera, "idPeticion")))
							.append(campo("idFamilia", msj.familia())).append(campo("codigoTipoMensaje", tipoMsj))
							.append(campo("prioridad", valor(msj.detalle, "prioridad"))).append(campo("ack", valor(msj.detalle, "ack")))
							.append(campo("contenido", valor(msj.detalle, "contenido"))).append(campo("datos", valor(msj.detalle, "datos")))
							.append("<posicion>").append(campo("tipo", valor(msj.detalle, "tipoCom"))).append(campo("top", ""))
							.append(campo("left", "")).append(campo("layout", "")).append("</posicion></mensaje>");
					delFiltro++;
				}
			}
			n += delFiltro;
		}
		r.append(n == 0 ? "<mensaje>[]</mensaje>" : "").append("</respuestaMensajes>");
		MQMessage respuesta = new MQMessage();
		respuesta.correlationId = peticion.correlationId;
		respuesta.messageType = MQC.MQMT_REPLY;
		respuesta.writeString(r.toString());
		pon(m, peticion.replyToQueueName, respuesta);
	}

	private void consume(MQQueueManager m, Map<String, String> ack) throws Exception {
		for (Mensaje msj : mensajes)
			if (msj.clave.equals(valor(ack, "idMensaje")))
				for (String cliente : new ArrayList<String>(maquinas.keySet()))
					if (msj.esPara(cliente)) {
						msj.consumidoPor.add(cliente);
						flag(m, cliente, "del", familias(msj));
					}
	}

	private static Map<String, Integer> familias(Mensaje msj) {
		Map<String, Integer> f = new LinkedHashMap<String, Integer>();
		f.put(msj.familia(), Integer.valueOf(1));
		return f;
	}

	private void flag(MQQueueManager m, String cliente, String tipo, Map<String, Integer> porFamilia) throws Exception {
		String maquina = maquinas.get(cliente);
		if (maquina == null)
			return;
		int total = 0;
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Integer> f : porFamilia.entrySet()) {
			s.append("<familia>").append(campo("idFamilia", f.getKey())).append(campo("numMensajes", f.getValue().toString()))
					.append("</familia>");
			total += f.getValue().intValue();
		}
		MQMessage msg = new MQMessage();
		msg.correlationId = maquina.getBytes();
		msg.writeString("<flag>" + campo("cliente", cliente) + "<" + tipo + ">" + campo("total", String.valueOf(total)) + s
				+ "</" + tipo + "></flag>");
		pon(m, colaFlags, msg);
	}

	private static void pon(MQQueueManager m, String cola, MQMessage msg) throws MQException {
		MQQueue q = m.accessQueue(cola.trim(), MQC.MQOO_OUTPUT);
		try {
			q.put(msg, new MQPutMessageOptions());
		} finally {
			q.close();
		}
	}

	private static String campo(String nombre, String valor) {
		return "<" + nombre + ">" + valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + nombre + ">";
	}

	private static String valor(Map<String, String> m, String clave) {
		String v = m.get(clave);
		return v == null ? "" : v;
	}

	/** The first element of local name nombre below e (itself excluded), or null. */
	private static Element hijo(Element e, String nombre) {
		List<Node> l = lista(e);
		for (Node n : l)
			if (n.getLocalName().equals(nombre))
				return (Element) n;
		return null;
	}

	/** The elements below e, depth first. */
	private static List<Node> lista(Element e) {
		List<Node> l = new ArrayList<Node>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) {
					l.add(n);
					l.addAll(lista((Element) n));
				}
		return l;
	}

	/** Local name -> text of the elements below e that hold no element (the first of each name). */
	private static Map<String, String> hojas(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Node n : lista(e))
			if (lista((Element) n).isEmpty() && !m.containsKey(n.getLocalName()))
				m.put(n.getLocalName(), n.getTextContent().trim());
		return m;
	}
}
