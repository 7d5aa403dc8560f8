// Stand-in for the bank's PDF servers reached over MQ (the FOP server of ServicioPDFFOP and the AOS server of
// ServicioPDFAOS and the AOS client; neither can be had here): a plain MQ client of the queue manager stand-in that
// reads each request queue and answers on its reply queue, with the request's message id (the callers read the reply
// by it), a PDF made with PDFBox from the request's text:
// - FOP request "<xml>#SEPARADORXMLXLS#<xsl>": the XML transformed by the XSL (JDK XSLT), as text;
// - AOS request "<user>&<data>": the data. A request without user gets the AOS server's error
//   "005 - Error en el WT de AOS - ...".
// Start:  java -cp target/classes:<PDFBox jars> servidorpdf.ServidorPDF host port QMGR REQUEST:REPLY [REQUEST:REPLY...]
package servidorpdf;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class ServidorPDF {

	private static final String SEPARADOR_FOP = "#SEPARADORXMLXLS#";
	private static final String ERROR_AOS = "005 - Error en el WT de AOS - ";
	private static final int LINEAS_POR_PAGINA = 60;

	private final Hashtable entorno = new Hashtable();
	private final String gestor;
	private volatile boolean parado = false;

	public ServidorPDF(String host, int puerto, String gestor) {
		entorno.put("hostname", host);
		entorno.put("port", Integer.valueOf(puerto));
		entorno.put("channel", "SYSTEM.DEF.SVRCONN");
		this.gestor = gestor;
	}

	/** Atiende la cola de peticiones en un hilo propio, con su propia conexion al gestor. */
	public void atiende(String colaPeticion, String colaRespuesta) throws MQException {
		MQQueueManager qm = new MQQueueManager(gestor, entorno);
		MQQueue peticiones = qm.accessQueue(colaPeticion, MQC.MQOO_INPUT_AS_Q_DEF);
		MQQueue respuestas = qm.accessQueue(colaRespuesta, MQC.MQOO_OUTPUT);
		Thread t = new Thread(() -> {
			try {
				while (!parado) {
					MQMessage peticion = new MQMessage();
					MQGetMessageOptions gmo = new MQGetMessageOptions();
					gmo.options = MQC.MQGMO_WAIT;
					gmo.waitInterval = 500;
					try {
						peticiones.get(peticion, gmo);
					} catch (MQException e) {
						if (e.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE)
							continue;
						throw e;
					}
					byte[] texto = new byte[peticion.getDataLength()];
					peticion.readFully(texto);
					MQMessage respuesta = new MQMessage();
					respuesta.messageId = peticion.messageId;
					respuesta.correlationId = peticion.messageId;
					respuesta.write(responde(new String(texto)));
					respuestas.put(respuesta, new MQPutMessageOptions());
				}
			} catch (Exception e) {
				if (!parado)
					e.printStackTrace();
			} finally {
				try {
					qm.disconnect();
				} catch (MQException e) {
					// ya desconectado
				}
			}
		}, "PDF " + colaPeticion);
		t.setDaemon(true);
		t.start();
	}

	public void para() {
		parado = true;
	}

	/** La respuesta a una peticion: el PDF de su texto, o el error del servidor AOS. */
	static byte[] responde(String peticion) throws Exception {
		int separador = peticion.indexOf(SEPARADOR_FOP);
		if (separador >= 0) {
			StringWriter salida = new StringWriter();
			TransformerFactory.newInstance()
					.newTransformer(new StreamSource(new StringReader(peticion.substring(separador + SEPARADOR_FOP.length()))))
					.transform(new StreamSource(new StringReader(peticion.substring(0, separador))), new StreamResult(salida));
			return pdf(salida.toString());
		}
		int usuario = peticion.indexOf('&');
		if (usuario <= 0)
			return (ERROR_AOS + "peticion sin usuario").getBytes();
		return pdf(peticion.substring(usuario + 1));
	}

	/** Un PDF con el texto, linea a linea (Helvetica 10). */
	static byte[] pdf(String texto) throws Exception {
		String[] lineas = texto.split("\r?\n");
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < lineas.length; i += LINEAS_POR_PAGINA) {
				PDPage pagina = new PDPage();
				doc.addPage(pagina);
				try (PDPageContentStream cs = new PDPageContentStream(doc, pagina)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 10);
					cs.setLeading(12);
					cs.newLineAtOffset(50, pagina.getMediaBox().getHeight() - 50);
					for (int j = i; j < lineas.length && j < i + LINEAS_POR_PAGINA; j++) {
						cs.showText(imprimible(lineas[j]));
						cs.newLine();
					}
					cs.endText();
				}
			}
			doc.save(salida);
		}
		return salida.toByteArray();
	}

	/** Los caracteres que la fuente no tiene, como '?'. */
	private static String imprimible(String linea) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < linea.length(); i++) {
			char c = linea.charAt(i);
			sb.append(c >= ' ' && c <= 0xFF && c != 0x7F && !(c >= 0x80 && c < 0xA0) ? c : '?');
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		ServidorPDF servidor = new ServidorPDF(args[0], Integer.parseInt(args[1]), args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] colas = args[i].split(":");
			servidor.atiende(colas[0], colas[1]);
			System.out.println("Servidor PDF: " + colas[0] + " -> " + colas[1]);
		}
		Thread.currentThread().join();
	}
}
