package com.meltenix.ii.sf.servicios;

import com.bokai.barcodes.Barcode;
import com.bokai.drawing.SimpleFont;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Implementacion de codigo de barras, mediante creacion de imagenes
 * Esta basado en la libreria Bokai
 *
 *
 */
public class ServicioBarCode extends Service 
{
	private static final String aTraceID = "BARC";

	/** constructor por defecto de la clase.
	 */
	public ServicioBarCode() 
	{
		super();

		Trace.trace(getClass().getName(), 32, aTraceID, "Construyendo ServicioBarCode");
	}

	/** Genera un codigo de barras en el OutputStream pasado como parametro,
	 * con la fuente por defecto y sin titulo.
	 * Se usa la libreria Bokai
	 * @param aBCData Es el texto guia para la creacion del codigo
	 */
	public void createBC(OutputStream os, String aBCData, int aBCBWidth, int aBCHeight, int aBCRotation) throws Exception 
    {
		// These defaults fill in the font and size. A null caption means setCaption is skipped and
		// no title is drawn.
		String aBCFont = "SansSerif";
        int aBCFontSize = 12;
        String aBCCaption = null;

        createBC(os, aBCData, aBCBWidth, aBCHeight, aBCRotation, aBCFont, aBCFontSize, aBCCaption);
	}
    
    public void createBC(OutputStream os, String aBCData, int aBCBWidth, int aBCHeight, int aBCRotation, String aBCFont, int aBCFontSize, String aBCCaption) throws Exception
    {       
        /**
         * Tipo de simbologia del barCode
         */
        int type = 19; 
        // The symbology is fixed by the constructor argument above and cannot be changed from
        // outside this method.
        Barcode barcode = null;
    	
        Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...");
        Trace.trace(getClass().getName(), 32, aTraceID, new StringBuffer("Datos=").append(aBCData)
        							.append("--Ancho=").append(aBCBWidth)
        							.append("--Alto=").append(aBCHeight)
        							.append("--Rotacion=").append(aBCRotation)
                                    .append("--Fuente=").append(aBCFont)
                                    .append("--FSize=").append(aBCFontSize)
                                    .append("--Titulo=").append(aBCCaption)
                                    .toString());
        
        try 
        {
            // Creacion del BarCode
            barcode = new Barcode(type);
            
            // Configuracion del BarCode
            barcode.setInvalidDataAction(3);
    		// A null font skips setSimpleFont, so Barcode keeps its own default font.
    		if(aBCFont != null) {
                barcode.setSimpleFont(new SimpleFont(aBCFont, Font.PLAIN, aBCFontSize));
            }            
            barcode.setData(aBCData);
            if(aBCCaption != null) {
                barcode.setCaption(aBCCaption);
            }
            // The size passed below is chosen from getOrientation after this call, so this call
            // has to stay first.
            barcode.setOrientation(aBCRotation);
            
            // Creacion de la imagen del barcode que luego sera presentada como imagen
            Trace.trace(getClass().getName(), 32, aTraceID, "Creando imagen...");
            /**
             * El metodo empleado, es el mismo independientemente de la rotacion, pero para las
             * orientaciones 2 y 3 se tienen que invertir las propiedades Ancho y Alto
             */
            switch(barcode.getOrientation()) {
            	// For orientations 2 and 3 the width and height are passed in swapped order, so
            	// the image has the size the caller asked for once rotated.
            	case 2:
                case 3:
                	barcode.makeSimpleImage(3, aBCHeight, aBCBWidth, true, os);                    
                	break;                    
                default:
                	barcode.makeSimpleImage(3, aBCBWidth, aBCHeight, true, os);
                    break;                    
				
			}
			Trace.trace(getClass().getName(), 32, aTraceID, "Creando imagen...OK");
			
            Trace.trace(getClass().getName(), 32, aTraceID, "Creando un codigo de barras...OK");
            
        } catch (Exception e) {
            Trace.trace(getClass().getName(), 8, aTraceID, new StringBuffer("Error generando el código de barras...\n").append(e).toString());
            // Only the text of the original exception is kept, so its type and stack trace are
            // lost to the caller.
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
		super.initializeFrom(aTag);
		return this;
	}
	/* (non Javadoc)
	 * @see com.ibm.dse.base.Element#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" >");
		return (sb.toString());
	}
}
