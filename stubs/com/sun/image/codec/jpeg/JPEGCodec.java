// Stand-in for Sun's com.sun.image.codec.jpeg (removed from the JDK): JPEG writing through javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream destino) {
		return new JPEGImageEncoder(destino);
	}
}
