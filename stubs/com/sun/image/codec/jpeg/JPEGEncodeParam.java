// Stand-in for Sun's com.sun.image.codec.jpeg (removed from the JDK): JPEG quality for javax.imageio.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	// 0 (smallest file) to 1 (best quality); 0.75 is the JPEG writer's usual default.
	float calidad = 0.75f;

	// forceBaseline: javax.imageio's JPEG writer always writes baseline tables, so it needs no action.
	public void setQuality(float calidad, boolean forceBaseline) {
		this.calidad = calidad;
	}
}
