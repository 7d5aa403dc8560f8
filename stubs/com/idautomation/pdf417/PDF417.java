// Stand-in for IDAutomation's PDF417 barcode library (not served): draws through ZXing.
package com.idautomation.pdf417;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class PDF417 extends Canvas {

	// Data to encode.
	public String code = "";
	// Data columns and rows; 0 lets the encoder choose.
	public int PDFColumns = 0;
	public int PDFRows = 0;
	// Rotation in degrees: 0, 90, 180 or 270.
	public int rotate = 0;
	// When true, paint resizes the component to the barcode's own size.
	public boolean autoSize = false;

	// Module width and row height in pixels, and the quiet zone around the symbol.
	private static final int MODULO = 2;
	private static final int ALTO_FILA = 3 * MODULO;
	private static final int MARGEN = 5 * MODULO;

	// Modules of the symbol, one row per PDF417 row, already rotated: true is a bar.
	boolean[][] modulos() {
		try {
			com.google.zxing.pdf417.encoder.PDF417 codificador = new com.google.zxing.pdf417.encoder.PDF417();
			// ZXing's order: maxCols, minCols, maxRows, minRows.
			codificador.setDimensions(PDFColumns > 0 ? PDFColumns : 30, PDFColumns > 0 ? PDFColumns : 1,
					PDFRows > 0 ? PDFRows : 90, PDFRows > 0 ? PDFRows : 3);
			codificador.generateBarcodeLogic(code == null ? "" : code, 2);
			byte[][] m = codificador.getBarcodeMatrix().getMatrix();
			// ZXing keeps the last row first.
			boolean[][] r = new boolean[m.length][m[0].length];
			for (int y = 0; y < m.length; y++)
				for (int x = 0; x < m[y].length; x++)
					r[m.length - 1 - y][x] = m[y][x] == 1;
			for (int giro = ((rotate % 360) + 360) % 360; giro >= 90; giro -= 90) {
				boolean[][] g = new boolean[r[0].length][r.length];
				for (int y = 0; y < r.length; y++)
					for (int x = 0; x < r[y].length; x++)
						g[x][r.length - 1 - y] = r[y][x];
				r = g;
			}
			return r;
		} catch (com.google.zxing.WriterException e) {
			throw new IllegalArgumentException("PDF417: " + e.getMessage(), e);
		}
	}

	private boolean vertical() {
		return (((rotate % 360) + 360) % 360) / 90 % 2 == 1;
	}

	// Pixel size of the symbol with its quiet zone.
	Dimension tamanoNatural(boolean[][] m) {
		int ancho = vertical() ? ALTO_FILA : MODULO;
		int alto = vertical() ? MODULO : ALTO_FILA;
		return new Dimension(m[0].length * ancho + 2 * MARGEN, m.length * alto + 2 * MARGEN);
	}

	public void paint(Graphics g) {
		boolean[][] m = modulos();
		if (autoSize) {
			Dimension d = tamanoNatural(m);
			setSize(d.width, d.height);
		}
		int ancho = vertical() ? ALTO_FILA : MODULO;
		int alto = vertical() ? MODULO : ALTO_FILA;
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		for (int y = 0; y < m.length; y++)
			for (int x = 0; x < m[y].length; x++)
				if (m[y][x]) g.fillRect(MARGEN + x * ancho, MARGEN + y * alto, ancho, alto);
	}
}
