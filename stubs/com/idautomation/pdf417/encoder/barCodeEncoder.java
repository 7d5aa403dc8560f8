// Stand-in for IDAutomation's PDF417 barcode library (not served): writes the barcode as an image file
// through javax.imageio, at the barcode's own size.
package com.idautomation.pdf417.encoder;

import com.idautomation.pdf417.PDF417;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class barCodeEncoder {

	// formato: an ImageIO format name such as "JPEG" or "PNG".
	public barCodeEncoder(PDF417 barcode, String formato, String fichero) throws IOException {
		boolean autoSize = barcode.autoSize;
		barcode.autoSize = true;
		BufferedImage medida = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = medida.createGraphics();
		barcode.paint(g);
		g.dispose();
		barcode.autoSize = autoSize;
		BufferedImage imagen = new BufferedImage(barcode.getSize().width, barcode.getSize().height, BufferedImage.TYPE_INT_RGB);
		g = imagen.createGraphics();
		barcode.paint(g);
		g.dispose();
		if (!ImageIO.write(imagen, formato, new File(fichero))) {
			throw new IOException("No image writer for format " + formato);
		}
	}
}
