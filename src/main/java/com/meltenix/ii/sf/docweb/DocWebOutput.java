package com.meltenix.ii.sf.docweb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *<p>DocWebOuput</p>
 * A class to encapsulate all data coming from the resulting output collection 
 */

public class DocWebOutput {

	/**
	 * Output map keyed by DocWebConstants. Each getter casts to a fixed type (Integer, Float,
	 * String, ArrayList), so the values must have those types.
	 */
	private HashMap output = null;
	
	/**
	 * the only builder of the class
	 * 
	 * @param theOutput the data to set as output collection
	 */
	public DocWebOutput (HashMap theOutput) {
		
		this.output = theOutput;
	}
	
	/**
	 * @return an string with th presentation of the error code and error description
	 */
	public String getErrorAsString () {
		return new StringBuffer("(").append(this.getErrorCode()).append(", ").append(this.getErrorDesciption()).toString();
	}
	
	/**
	 * @return the code of the error as an integer
	 */
	public int getErrorCode () {
		return ((Integer)this.getOutput().get(DocWebConstants.ERROR_CODE)).intValue();
	}

	/**
	 * @return the description of the error as an interger
	 */
	public int getErrorDesciption () {
		return ((Integer)this.getOutput().get(DocWebConstants.ERROR_DESCRIPTION)).intValue();
	}
	
	/**
	 * @return the underlying output collection as a private attribute
	 */
	private HashMap getOutput () {
		return this.output;
	}
	
	/**
	 * @return the stream of bytes same as pdf document as byte array
	 * @throws DocWebException if the return code of the pdf generation is pdflib_error
	 */
	public ByteArrayOutputStream getOutputStream () throws DocWebException {
		
		// A return code of 4 (warnings) still returns the buffer; only 8 throws exception 6.
		if (this.getReturnCode() != DocWebConstants.PDFLIB_ERROR)
			return (ByteArrayOutputStream) this.getOutput().get(DocWebConstants.PDF_BUFFER);
		else
			throw DocWebException.getException(6,"");
	}
	
	/**
	 * @return the response time as a float
	 */
	public float getResponseTime () {
		return ((Float)this.getOutput().get(DocWebConstants.RESPONSE_TIME)).floatValue();
	}
	
	/**
	 * @return the return code itegrer
	 */
	public int getReturnCode () {
		return ((Integer)this.getOutput().get(DocWebConstants.RETURN_CODE)).intValue();
	}
	
	/**
	 * @return a <code>String</code>that represents the time when the request was processed.
	 */
	public String getTimeStamp () {
		return (String)this.getOutput().get(DocWebConstants.TIME_STAMP);
	}
	
	/**
	 * @return an ArrayList with all warnings of the container
	 **/
	public ArrayList getWarningList () {
		return (ArrayList)this.getOutput().get(DocWebConstants.WARNING);
	}
	
	/**
	 * @return the warning list as a string element
	 */
	public String getWarningListAsString () {
		
		// Each warning is a HashMap with codigo_warning and codigo_descripcion. The lines are
		// joined with "\n", with no newline at the end.
		Iterator li = this.getWarningList().iterator();
		HashMap element = null;
		StringBuffer sb = new StringBuffer();
		
		while (li.hasNext()) {
			element = (HashMap)li.next();
			sb.append(new StringBuffer("(").append(element.get(DocWebConstants.WARNING_CODE)).append(", ").append(element.get(DocWebConstants.WARNING_DESCRIPTION)).append(")").toString());
			if (li.hasNext())
				sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Creates a file with the output pdf generated with docweb container 
	 * @param f the file whe destination file is to be writen
	 * @throws DocWebException if some error is detected from docweb  container
	 * @throws IOException if some error occurs throw the I/O of data
	 */
	public void toFile (File f) throws DocWebException, IOException {
		
		OnlineMailpostService.trace(new StringBuffer("BEGIN toFile.").append(f.getAbsolutePath()).toString());
		
		// The file is created or truncated before the buffer is requested, so it exists even if
		// getOutputStream throws.
		FileOutputStream fos = new FileOutputStream (f);
		
		fos.write(this.getOutputStream().toByteArray());
		
		fos.close();
		
		OnlineMailpostService.trace("END toFile.");
	}
	
	/**
	 * Creates a file with the output pdf generated with docweb container 
	 * @param f the filename whe destination file is to be writen
	 * @throws DocWebException if some error is detected from docweb  container
	 * @throws IOException if some error occurs throw the I/O of data
	 */
	public void toFile (String f) throws DocWebException, IOException {
	  	
		toFile(new File (f));
		
	}
}
