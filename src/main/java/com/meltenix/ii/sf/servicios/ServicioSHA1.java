/*
 * Computes a SHA-1 digest of a string with the IAIK library and returns it as raw bytes, running
 * as a DSE Service. calculaSHA1 first registers the IAIK provider through init, then hashes with
 * doSHA1, then traces the result as hex through printBArray. BbvaARQException passes through
 * unchanged; any other exception is wrapped with code ARQ1300000.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;

import iaik.security.md.SHA;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.security.Security;

/**
 * Esta clase calcula el hash SHA1 de un mensaje con la implementación
 * incluida en la libreria criptográfica IAIK.
 */
public class ServicioSHA1 extends Service {
	
	//=========================================================================
	//DATOS DE CLASE
	//=========================================================================
	
	/**
	 * Trace
	 */
	private static final String aTraceID = "SHA1";    
	
	//=========================================================================
	//CONSTRUCTORES
	//=========================================================================
	
	/**
	 * Constructor
	 */
	public ServicioSHA1() {
		Trace.trace(getClass().getName(), 32, aTraceID, "Construyendo ServicioMacX919");
	}
	
	
	//=========================================================================
	//MÉTODOS
	//=========================================================================
	
	/** Calcula el SHA-1 de un mensaje a partir de sus bytes.
	 * 	@param mensaje 
	 * 	@return byte[] Representación binaria del hash calculado
	 * */
	public byte[] calculaSHA1(String mensaje) throws BbvaARQException {
		Trace.trace(getClass().getName(), 32, aTraceID, "Iniciando el cálculo del SHA solicitado.");
		byte[] res=(byte[])null;
		try {
			// Runs on every call; Security.addProvider does nothing when a provider with the same
			// name is already installed, so repeated calls add no duplicates.
			init();	
			res = doSHA1(mensaje);
			Trace.trace(getClass().getName(), 32, aTraceID, "Cálculo del SHA1 completado.");
			printBArray(res);
			}
		catch( BbvaARQException bbae ) {
			throw bbae;
		}
		catch(Exception ex) {
			throw BbvaARQException.tipificarExcepcion( "ARQ1300000", ex );
		}
		return res;
		
	}
	
	
	private byte[] doSHA1(String mensaje) {
		Trace.trace(getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...");
		SHA sha= new SHA();
		Trace.trace(getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
		
		// getBytes() uses the platform default charset, so the same text with non-ASCII characters
		// can hash differently on hosts with different default encodings.
		return sha.digest(mensaje.getBytes());
	
	}
	
	
	private void init() throws Exception {
		Trace.trace(getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...");
		Security.addProvider(new IAIK());
		Trace.trace(getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...O.K.");		
		
	}
	
	public Object initializeFrom(Tag aTag) 	throws IOException, DSEException {
		//Invocar al padre
		super.initializeFrom(aTag);
		// Reads no attributes; it only lets the parent read the tag and then hands back this
		// instance.
		return this;
	}
	
	
	// imprime resultado
	private void printBArray(byte [] vector){
		// PREPARAR STRING--------------
		StringBuffer result=new StringBuffer();
		for (int i = 0; i < vector.length; i++) {
			// Adding 256 forces three hex digits, and substring(1) drops the leading 1, so each
			// byte gets two digits with zero padding: 0x0A gives 266, then "10a", then "0A".
			String aux = Integer.toString((vector[i] & 0xff) + 256, 16).substring(1).toUpperCase();
			result.append(aux+" ");	
		}
		Trace.trace(getClass().getName(), 32, aTraceID, "Hash resultante del cálculo SHA1:");
		Trace.trace(getClass().getName(), 32, aTraceID, new String(result));
		
	}
	
	
	
	
	/**
	 * Devolver una representación del servicio.
	 */
	public String toString() {
		// Builds a short tag-like label, for example "<tag id=name >".
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" >");
		return sb.toString();
	}
}
