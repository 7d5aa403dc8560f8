// Stand-in for Sun's com.sun.image.codec.jpeg (removed from the JDK): encodes a BufferedImage as JPEG
// through javax.imageio at the quality of its JPEGEncodeParam.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

	private final OutputStream destino;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream destino) {
		this.destino = destino;
	}

	/**
	 * This stub ignores the image and gives a new param at quality 0.75; Sun's fitted the default
	 * param to the image.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage imagen) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	public void encode(BufferedImage imagen, JPEGEncodeParam param) throws IOException {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam wp = writer.getDefaultWriteParam();
		wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		wp.setCompressionQuality(param.calidad);
		ImageOutputStream salida = ImageIO.createImageOutputStream(destino);
		try {
			writer.setOutput(salida);
			writer.write(null, new IIOImage(imagen, null, null), wp);
		} finally {
			writer.dispose();
			salida.flush();
		}
	}
}
