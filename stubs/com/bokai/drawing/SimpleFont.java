// Stand-in for Bokai's barcode library (com.bokai.drawing, not served): the font of the barcode texts,
// a java.awt.Font.
package com.bokai.drawing;

import java.awt.Font;

public class SimpleFont {

	private final Font font;

	// estilo: java.awt.Font style (PLAIN, BOLD, ITALIC); tamano in points.
	public SimpleFont(String nombre, int estilo, int tamano) {
		font = new Font(nombre, estilo, tamano);
	}

	public Font getFont() {
		return font;
	}
}
