/*
 * Renders PDF417 barcodes from a text payload with the com.idautomation PDF417 component. The
 * output is either a JPEG written to a caller's stream or an image file written by the library's
 * encoder at a given path. Both createBC overloads trace the request and copy the data and any
 * non-zero column, row and rotation values onto a fresh PDF417 object. Any failure is wrapped in a
 * plain Exception whose message carries the original one. The stream variant paints twice: first
 * on a scratch image so the component can size itself, then on an RGB image of that final size.
 */
package com.meltenix.ii.sf.servicios;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;
import com.idautomation.pdf417.PDF417;
import com.idautomation.pdf417.encoder.barCodeEncoder;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Implementación de codigo de barras PDF417, mediante creacion de imagenes
 *
 */
public class ServicioBarCodePDF417 extends Service {
	private static final String aTraceID = "BARCPDF417";

	/** constructor por defecto de la clase.
	 */
	public ServicioBarCodePDF417() {
		super();

		Trace.trace(getClass().getName(), 32, aTraceID, "Construyendo ServicioBarCodePDF417");
	}
    
	public void createBC(OutputStream os, String aBCData, int aBCBWidth, int aBCHeight, int aBCRotation) throws Exception  {
       
        PDF417 barcode;
        BufferedImage imageTemp;
        
        Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...");
        Trace.trace(getClass().getName(), 32, aTraceID, new StringBuffer("Datos=").append(aBCData)
        							.append("--Ancho=").append(aBCBWidth)
        							.append("--Alto=").append(aBCHeight)
        							.append("--Rotacion=").append(aBCRotation)
        							.toString());
        
       
        try {
            barcode = new PDF417();
            barcode.code=aBCData;
            // A zero in width, height or rotation keeps the component's own default, so passing 0,
            // 10, 0 sets only PDFRows to 10; these are column and row counts, not pixels.
            if (aBCBWidth != 0) barcode.PDFColumns = aBCBWidth;
            if (aBCHeight != 0) barcode.PDFRows = aBCHeight;
            if (aBCRotation != 0) barcode.rotate= aBCRotation;
            // With autoSize on, the 170x90 size only gives the first paint a canvas; the component
            // may resize itself while painting.
            barcode.autoSize = true;
            barcode.setSize(170, 90);
            
            // Primer pintado para que el barcode calcule su tamaño real
            imageTemp=new BufferedImage(barcode.getSize().width,barcode.getSize().height,BufferedImage.TYPE_BYTE_INDEXED);
            Graphics imgTempGraphics=imageTemp.createGraphics();
                        	
        	barcode.paint(imgTempGraphics);
        	barcode.invalidate();
        	// Width and height are read after the first paint, so they reflect the size the
        	// component computed rather than the initial 170x90.
        	int w = barcode.getSize().width;
        	int h = barcode.getSize().height;
        	// The scratch graphics is released once the size is known, and the scratch image is
        	// dropped.
        	imgTempGraphics.dispose();
			BufferedImage BarImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D BarGraphics = BarImage.createGraphics();
			// Setting the measured size again before the second paint makes the drawing fill the
			// RGB image exactly.
			barcode.setSize(w, h);
			barcode.paint(BarGraphics);
            
			/* Se imprime la imagen en el outputstream */
            
		    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
		    JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(BarImage);
		    // Quality 1 asks the JPEG encoder for its highest quality, with baseline tables
		    // forced.
		    param.setQuality(1f, true);
		    encoder.setJPEGEncodeParam(param);
		    encoder.encode(BarImage, param);
			Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...OK");
            
		} catch (Exception e) {
            Trace.trace(getClass().getName(), 8, aTraceID, new StringBuffer("Error generando el código de barras...\n").append(e).toString()); 
            // The cause is flattened into the message text, so the original stack trace is not
            // attached to the new exception.
            throw new Exception(new StringBuffer("Error generando el código de barras...\n").append(e).toString()); 
        }
	}
	
    public void createBC(String aBCImagePath, String aBCFormat, String aBCData, int aBCBWidth, int aBCHeight, int aBCRotation) throws Exception  {
        
        
        PDF417 barcode;
        
        Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...");
        Trace.trace(getClass().getName(), 32, aTraceID, new StringBuffer("Datos=").append(aBCData)
        							.append("--Ancho=").append(aBCBWidth)
        							.append("--Alto=").append(aBCHeight)
        							.append("--Rotacion=").append(aBCRotation)
        							.toString());
        
       
        try {
            barcode = new PDF417();
            barcode.code=aBCData;
            if (aBCBWidth != 0) barcode.PDFColumns = aBCBWidth;
            if (aBCHeight != 0) barcode.PDFRows = aBCHeight;
            if (aBCRotation != 0) barcode.rotate= aBCRotation;
            // Unlike the stream overload, this one sets neither autoSize nor an initial size,
            // leaving sizing to the encoder; a null format falls back to JPEG.
            if(aBCFormat == null) {
            	aBCFormat = "JPEG";
            }
            
            Trace.trace(getClass().getName(), 32, aTraceID, "Creando imagen...");
            
            // El encoder escribe la imagen en aBCImagePath
            new barCodeEncoder(barcode, aBCFormat, aBCImagePath);

			Trace.trace(getClass().getName(), 32, aTraceID, "Creando imagen...OK");
            
			Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...OK");
            
		} catch (Exception e) {
            Trace.trace(getClass().getName(), 8, aTraceID, new StringBuffer("Error generando el código de barras...\n").append(e).toString()); 
            throw new Exception(new StringBuffer("Error generando el código de barras...\n").append(e).toString()); 
        }
        
}

	
	/**
	 * 
	 * @exception Exception
	 */
	private void init() throws Exception {
	}


	/** (non Javadoc)
	 * @see com.ibm.dse.base.Element#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		// No tag attributes are read here; configuration is left entirely to Service.
		super.initializeFrom(aTag);
		return this;
	}
	/* (non Javadoc)
	 * @see com.ibm.dse.base.Element#toString()
	 */
	public String toString() {
		// Produces an opening-tag-like string, for example "<tagName id=name >".
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" >");
		return (sb.toString());
	}
}
