// Stand-in for Bokai's barcode library (com.bokai.barcodes, not served): 1D barcodes drawn through ZXing
// and written through javax.imageio. Codes this stand-in knows: symbology 19 = Code 128; image format
// 3 = PNG; orientation 0 = 0, 1 = 180, 2 = 90, 3 = 270 degrees. Data the symbology can't encode
// raises IllegalArgumentException.
package com.bokai.barcodes;

import com.bokai.drawing.SimpleFont;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class Barcode {

	private final int simbologia;
	private int invalidDataAction;
	private Font font = new Font("SansSerif", Font.PLAIN, 12);
	private String data = "";
	private String caption;
	private int orientation;

	public Barcode(int simbologia) {
		if (simbologia != 19) {
			throw new IllegalArgumentException("Unsupported symbology " + simbologia);
		}
		this.simbologia = simbologia;
	}

	public void setInvalidDataAction(int accion) {
		invalidDataAction = accion;
	}

	public void setSimpleFont(SimpleFont font) {
		this.font = font.getFont();
	}

	public void setData(String data) {
		this.data = data;
	}

	// Title drawn above the bars.
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	// ancho x alto: image size in pixels before the orientation's rotation; conTexto: the data is also
	// written under the bars.
	public void makeSimpleImage(int formato, int ancho, int alto, boolean conTexto, OutputStream salida) throws IOException {
		if (formato != 3) {
			throw new IllegalArgumentException("Unsupported image format " + formato);
		}
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imagen.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, ancho, alto);
		g.setColor(Color.black);
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int arriba = caption != null ? fm.getHeight() : 0;
		int abajo = conTexto ? fm.getHeight() : 0;
		if (caption != null) g.drawString(caption, (ancho - fm.stringWidth(caption)) / 2, fm.getAscent());
		if (conTexto) g.drawString(data, (ancho - fm.stringWidth(data)) / 2, alto - fm.getDescent());
		Map hints = new HashMap();
		hints.put(EncodeHintType.MARGIN, Integer.valueOf(10));
		BitMatrix barras = new Code128Writer().encode(data, BarcodeFormat.CODE_128, ancho, Math.max(1, alto - arriba - abajo), hints);
		for (int x = 0; x < barras.getWidth(); x++)
			if (barras.get(x, 0)) g.fillRect(x, arriba, 1, barras.getHeight());
		g.dispose();
		ImageIO.write(girar(imagen), "png", salida);
	}

	private BufferedImage girar(BufferedImage imagen) {
		int grados = orientation == 1 ? 180 : orientation == 2 ? 90 : orientation == 3 ? 270 : 0;
		if (grados == 0) return imagen;
		int w = imagen.getWidth(), h = imagen.getHeight();
		boolean vertical = grados != 180;
		BufferedImage girada = new BufferedImage(vertical ? h : w, vertical ? w : h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = girada.createGraphics();
		AffineTransform t = new AffineTransform();
		t.translate(girada.getWidth() / 2.0, girada.getHeight() / 2.0);
		t.rotate(Math.toRadians(grados));
		t.translate(-w / 2.0, -h / 2.0);
		g.drawImage(imagen, t, null);
		g.dispose();
		return girada;
	}
}
