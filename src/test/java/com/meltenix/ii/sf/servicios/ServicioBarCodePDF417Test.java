/*
 * Checks the PDF417 barcode service by generating images, once to a stream and once to a file, and
 * decoding them back with the ZXing PDF417 reader. Data that cannot fit the requested size must
 * raise an exception whose message starts with "Error generando".
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import javax.imageio.ImageIO;

import org.junit.Test;

public class ServicioBarCodePDF417Test {

	private static String leer(BufferedImage img) throws Exception {
		// Packed ARGB pixels, one int per pixel, with the scanline stride equal to the width.
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)));
		// TRY_HARDER makes the reader search more thoroughly; if no code is found, decode throws
		// instead of returning a result.
		return new PDF417Reader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	@Test
	public void jpegEnStreamSeLeeDeVuelta() throws Exception {
		String datos = "Factura 2024/0001 importe 123,45 EUR";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Zeros for the last three arguments; the stream then holds image bytes that ImageIO can
		// read back.
		new ServicioBarCodePDF417().createBC(os, datos, 0, 0, 0);
		assertEquals(datos, leer(ImageIO.read(new ByteArrayInputStream(os.toByteArray()))));
	}

	@Test
	public void ficheroConColumnasYRotacionSeLeeDeVuelta() throws Exception {
		File f = File.createTempFile("pdf417", ".png");
		f.deleteOnExit();
		// Here the last three arguments are 3, 0 and 90, and the 90 turns the symbol a quarter
		// turn.
		new ServicioBarCodePDF417().createBC(f.getPath(), "PNG", "REF-778899", 3, 0, 90);
		BufferedImage img = ImageIO.read(f);
		assertEquals("REF-778899", leer(img));
		// Rotated a quarter turn: taller than wide.
		assertEquals(true, img.getHeight() > img.getWidth());
	}

	@Test
	public void datosQueNoCabenDanError() {
		StringBuffer largo = new StringBuffer();
		// 30 rounds of 10 digits make 300 characters.
		for (int i = 0; i < 30; i++) largo.append("0123456789");
		try {
			new ServicioBarCodePDF417().createBC(new ByteArrayOutputStream(), largo.toString(), 1, 3, 0);
			fail("300 characters can't fit in 1 column and 3 rows");
		} catch (Exception e) {
			// Only the prefix of the message is checked; any exception type is accepted.
			assertEquals(true, e.getMessage().startsWith("Error generando"));
		}
	}
}
