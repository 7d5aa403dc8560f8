package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQQueue;
import com.meltenix.ii.sf.comunicaciones.MQQueuePoolService;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Servicio de generación de ficheros PDF a partir de un XML y un XSL
 * enviados por una cola MQ.<br>
 *
 * @see com.ibm.dse.base.Service
 */
public class ServicioPDFFOP extends Service {

	//==========================================================================
	// DATOS DE CLASE
	// ===========================================================================

	/**
	 * Traza.
	 * 
	 */
	private static final String aTraceID = "PDFAOS";
	/**
	 * Placed between the XML and the XSL in the single message sent to the queue, so the other
	 * side can split the two. Changing it requires the receiver to use the same text.
	 */
	private static final String TOKEN="#SEPARADORXMLXLS#";
	
	/**
	 * Looked up on each call to generaPDFFOP under the name in poolName; enviar relies on it being
	 * set first.
	 */
	protected MQQueuePoolService mqPool = null;
	/**
	 * Read from the "poolName" attribute in initializeFrom; it stays null if the attribute is
	 * absent.
	 */
	protected String poolName = null;
	/**
	 * An instance field; enviar keeps the borrowed connection in a local variable, so
	 * concurrent calls do not share it.
	 */
	protected BbvaMQQueue mqService=null;

	//===========================================================================
	// CONSTRUCTORES
	//===========================================================================

	/**
	 * Constructor
	 */
	public ServicioPDFFOP() {
	}

	/**
	 * Constructor
	 * 
	 * @param aName
	 *            <code>String</code> nombre lógico
	 */
	public ServicioPDFFOP(String aName) throws IOException {
		super(aName);
	}

	//==========================================================================
	// METODOS
	//===========================================================================

	/**
	 * Este metodo se encarga de enviar la trama por la cola MQ para generar
	 * el PDF.
	 * @param mensaje Trama con el XML y el XSL
	 * @return byte[] PDF
	 * @throws BbvaARQException
	 */
	protected byte[] enviar(String mensaje)  throws BbvaARQException {
		byte[] idgen =(byte[])null; 
		byte[] PDF = (byte[])null;
		BbvaMQQueue mqConn = null;
		// Obtener una conexión del pool para la invocacion.
		try { 
				// Waits up to 50000 ms (50 s) for a free connection from the pool.
				mqConn = mqPool.borrowConnection(50000); //50 seg.

				// The id returned by putMsg is what getMsg uses to pick out the reply to this
				// request.
				idgen = mqConn.putMsg(mensaje);
				PDF = mqConn.getMsg(idgen);
				
			} catch (Exception e) {
				// Any failure while borrowing, sending or receiving is wrapped under one code,
				// with the cause attached.
				throw new BbvaARQException("ARQ0200505", "02", "00", e);
			} finally { // Devolver la conexión al pool.
				try {
					// The connection is returned only if one was obtained; an exception here
					// replaces any exception thrown in the try block.
					if ( mqConn!= null )
						mqPool.returnConnection(mqConn);
				} catch (Exception aExc) {
					throw BbvaARQException.tipificarExcepcion("ARQ0200525",
							aExc);
				}
			}
		return PDF;
	}


	/**
	 * Este metodo se encarga de solicitar la generación del documento PDF
	 * a partir del XML y el XSL.
	 * @param xml 
	 * @param xsl
	 * @return byte[] PDF
	 * @throws BbvaARQException
	 */
	public byte[] generaPDFFOP(String xml, String xsl)
		throws BbvaARQException {
			byte[] PDFFile = null;
			try {
				// The pool is resolved from the current context on every call, so poolName must
				// already be set by initializeFrom.
				mqPool = (MQQueuePoolService) Context.currentContext().getService(poolName);
				
				// String.valueOf turns a null xml into the text "null"; a null xsl is appended as
				// "null" by the StringBuffer.
				PDFFile = enviar( new StringBuffer(String.valueOf(xml)).append(TOKEN).append(xsl).toString());
							
				// An empty result is only traced and still returned. A null result throws here and
				// is turned into ARQ1300000 below.
				if ( PDFFile.length == 0 ) {
					Trace.trace(getClass().getName(), 8, "Se ha devuelto un fichero vacío");
				}
		
			} catch (Throwable thr) {
				com.ibm.dse.base.Trace.trace(getClass().getName(),
										 	 8,
										 	 "Se ha producido un error en la generación del fichero PDF: " + thr
				);
				// Catches Throwable, so errors and the BbvaARQException from enviar are also
				// retyped under this code.
				throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);
			}

			return PDFFile;
	}

	//============================================================================
	// IMPLEMENTACIÓN DE LA INTERFAZ Service
	//============================================================================

	/**
	 * Inicializa el servicio a partir de los atributos recogidos de "dsesrvce.sgm"
	 * 
	 * @param aTag
	 *            <code>Tag</code> etiqueta.
	 * @return Devuelvo el propio servicio ya instanciado.
	 * @exception IOException
	 *                una excepcion de I/O.
	 * @exception DSEException
	 *                una excepcion de DSE.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		//Invocar al padre
		super.initializeFrom(aTag);

		//Traza
		Trace.trace(
			getClass().getName(),
			32,
			aTraceID,
			"Inicializando servicio: " + aTag);
		
		//Inicializacion específica
		Enumeration en = aTag.getAttrList().elements();
		TagAttribute taAtr;
		while (en.hasMoreElements()) {
			taAtr = (TagAttribute) en.nextElement();

			//poolName
			if (taAtr.getName().equalsIgnoreCase("poolName"))
				poolName = (String)taAtr.getValue();
		}


		//Devolver la instancia que estoy construyendo...
		return this;
	}
}
