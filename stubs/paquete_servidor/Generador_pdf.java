// Stand-in for the bank's DocWeb PDF composer paquete_servidor.Generador_pdf (not served): builds the PDF
// from its input map through Apache PDFBox. Pages take their size (tamano_x, tamano_y, unidades INCH,
// MM or PELS = 1/240 inch, positions measured from the top left corner); texts given in the input
// (dato_en_entrada 1) and logo images (nombre_imagen under path_imagen) are drawn. Overlays, page
// formats and data or images kept in DocWeb's own resource files can't be read here: each one is
// reported as a warning (codigo_retorno 4). Errors give codigo_retorno 8 with codigo_error 1 (bad
// input), 2 (file not readable) or 3 (PDF not written) and, as "descripcion error", the page number
// (0: not page related).
package paquete_servidor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

public class Generador_pdf {

	private HashMap entrada;
	private HashMap salida;
	private ArrayList avisos;
	private int pagina;

	public void setEntrada(HashMap entrada) {
		this.entrada = entrada;
	}

	public HashMap getSalida() {
		return salida;
	}

	public void construir_pdf() {
		long inicio = System.currentTimeMillis();
		salida = new HashMap();
		avisos = new ArrayList();
		pagina = 0;
		int error = 0;
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			List paginas = (List) entrada.get("pagina");
			if (paginas == null || paginas.isEmpty()) throw new IllegalArgumentException("no pages");
			for (pagina = 1; pagina <= paginas.size(); pagina++) {
				componerPagina(doc, (HashMap) paginas.get(pagina - 1));
			}
			pagina = 0;
			error = 3;
			doc.save(pdf);
			error = 0;
		} catch (java.io.IOException e) {
			if (error == 0) error = 2;
		} catch (RuntimeException e) {
			error = 1;
		}
		salida.put("codigo_retorno", Integer.valueOf(error != 0 ? 8 : avisos.isEmpty() ? 0 : 4));
		salida.put("codigo_error", Integer.valueOf(error));
		salida.put("descripcion error", Integer.valueOf(error != 0 ? pagina : 0));
		salida.put("buffer_pdf", error != 0 ? null : pdf);
		salida.put("warning", avisos);
		salida.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		salida.put("tiempo_respuesta", Float.valueOf((System.currentTimeMillis() - inicio) / 1000f));
	}

	private void avisar(int codigo, String descripcion) {
		HashMap aviso = new HashMap();
		aviso.put("codigo_warning", Integer.valueOf(codigo));
		aviso.put("descripcion_warning", "pagina " + pagina + ": " + descripcion);
		avisos.add(aviso);
	}

	// Points (1/72 inch) per unit.
	private static float puntos(Object unidades) {
		if ("MM".equals(unidades)) return 72f / 25.4f;
		if ("PELS".equals(unidades)) return 72f / 240f;
		if ("INCH".equals(unidades)) return 72f;
		throw new IllegalArgumentException("unidades " + unidades);
	}

	private static List lista(HashMap m, String clave) {
		List l = (List) m.get(clave);
		return l == null ? new ArrayList() : l;
	}

	private void componerPagina(PDDocument doc, HashMap p) throws java.io.IOException {
		float u = puntos(p.get("unidades"));
		float alto = ((Number) p.get("tamano_y")).floatValue() * u;
		PDPage hoja = new PDPage(new PDRectangle(((Number) p.get("tamano_x")).floatValue() * u, alto));
		doc.addPage(hoja);
		for (int i = 0; i < lista(p, "overlay").size(); i++) avisar(1, "overlay not rendered");
		for (int i = 0; i < lista(p, "pageformat").size(); i++) avisar(2, "page format not rendered");
		try (PDPageContentStream cs = new PDPageContentStream(doc, hoja)) {
			List datos = lista(p, "dato");
			for (int i = 0; i < datos.size(); i++) {
				HashMap d = (HashMap) datos.get(i);
				if (Integer.valueOf(1).equals(d.get("dato_en_entrada"))) texto(cs, d, alto);
				else avisar(3, "data from file " + d.get("fichero_dato") + " not rendered");
			}
			List logos = lista(p, "logotipo");
			for (int i = 0; i < logos.size(); i++) {
				HashMap l = (HashMap) logos.get(i);
				if (Integer.valueOf(1).equals(l.get("dato_en_entrada"))) logo(doc, cs, l, alto);
				else avisar(4, "image from file " + l.get("fichero_imagen") + " not rendered");
			}
		}
	}

	// fuente: a PDF standard font name (Helvetica, Times-Roman, Courier, ...), optionally followed by
	// ",size" in points (default 10).
	private void texto(PDPageContentStream cs, HashMap d, float alto) throws java.io.IOException {
		float u = puntos(d.get("unidades"));
		String fuente = d.get("fuente") == null ? "Helvetica" : (String) d.get("fuente");
		float tamano = 10;
		int coma = fuente.indexOf(',');
		if (coma > 0) {
			tamano = Float.parseFloat(fuente.substring(coma + 1).trim());
			fuente = fuente.substring(0, coma).trim();
		}
		PDType1Font font = fuente.startsWith("Times") ? PDType1Font.TIMES_ROMAN
				: fuente.startsWith("Courier") ? PDType1Font.COURIER : PDType1Font.HELVETICA;
		cs.beginText();
		cs.setFont(font, tamano);
		cs.setNonStrokingColor(entero(d.get("color_red")), entero(d.get("color_green")), entero(d.get("color_blue")));
		cs.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(entero(d.get("rotacion"))),
				((Number) d.get("posicion_x")).floatValue() * u, alto - ((Number) d.get("posicion_y")).floatValue() * u));
		cs.showText(d.get("texto") == null ? "" : (String) d.get("texto"));
		cs.endText();
	}

	private static int entero(Object n) {
		return n == null ? 0 : ((Number) n).intValue();
	}

	// escala: percent of the image size, one pixel to one point.
	private void logo(PDDocument doc, PDPageContentStream cs, HashMap l, float alto) throws java.io.IOException {
		float u = puntos(l.get("unidades"));
		String dir = (String) entrada.get("path_imagen");
		if (dir != null && entrada.get("path_absoluto") != null && !new File(dir).isAbsolute()) {
			dir = entrada.get("path_absoluto") + File.separator + dir;
		}
		File f = new File(dir, (String) l.get("nombre_imagen"));
		if (!f.exists() && l.get("tipo_imagen") != null) f = new File(dir, l.get("nombre_imagen") + "." + ((String) l.get("tipo_imagen")).toLowerCase());
		PDImageXObject img = PDImageXObject.createFromFileByContent(f, doc);
		float escala = l.get("escala") == null ? 1f : entero(l.get("escala")) / 100f;
		float w = img.getWidth() * escala, h = img.getHeight() * escala;
		float x = ((Number) l.get("posicion_x")).floatValue() * u;
		float y = alto - ((Number) l.get("posicion_y")).floatValue() * u - h;
		cs.saveGraphicsState();
		cs.transform(Matrix.getRotateInstance(Math.toRadians(entero(l.get("rotacion"))), x, y));
		cs.drawImage(img, 0, 0, w, h);
		cs.restoreGraphicsState();
	}
}
