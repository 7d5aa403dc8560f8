/*
 * Computes a message digest of a string with an algorithm chosen by name, using IAIK digest
 * classes, and traces each step. calculaHash is the entry point: it registers the IAIK provider
 * through init, hands the text and name to doHash, then writes the bytes to the trace in hex with
 * printBArray before returning them. doHash compares the name, ignoring case, against ten fixed
 * names and returns null when none matches. A BbvaARQException is rethrown unchanged; any other
 * Exception is wrapped by tipificarExcepcion with code ARQ1300000.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;

import iaik.security.md.Md2;
import iaik.security.md.Md5;
import iaik.security.md.Md5Old;
import iaik.security.md.RipeMd128;
import iaik.security.md.RipeMd160;
import iaik.security.md.SHA;
import iaik.security.md.SHA224;
import iaik.security.md.SHA256;
import iaik.security.md.SHA384;
import iaik.security.md.SHA512;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.security.Security;

/**
 * <p>Nombre: ServicioHash</p>
 * <p>Descripción: Servicio generador de hashes.</p>
 * <p>Utilización: Todo proceso que necesite de un hash </p>
 * <p>
 * Extienda de: <code>Service</code>
 * </p>
 */

public class ServicioHash extends Service {

	private static final String aTraceID = "HASH";

	/**
	 * Constructor
	 */
	public ServicioHash() {
		super();
		Trace.trace(this.getClass().getName(), 32, aTraceID,
				"Construyendo ServicioHash");
	} 

	/**
	 * Método principal del servicio. Calcula el hash del mensaje con el
	 * algoritmo indicado.
	 */
	public byte[] calculaHash(String dto, String algoritmo) throws BbvaARQException {

		Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando el cálculo del Hash solicitado.");

		byte[] hash = null;

		// Provider registration, hashing and tracing all run inside this try, so an Exception from
		// any of them reaches the caller as ARQ1300000.
		try {
			// Inicialización.
			this.init();

			// Llamada al generador de hash.
			hash = doHash(dto, algoritmo);

			Trace.trace(this.getClass().getName(), 32, aTraceID, "Cálculo del Hash completado.");
			// The digest is traced before it is returned, so trace output at this level holds
			// every computed hash in hex.
			this.printBArray(hash); // traza
			return hash;
		} catch (BbvaARQException bbae) {
			throw bbae;
		} catch (Exception thr) {
			throw BbvaARQException.tipificarExcepcion(
				"ARQ1300000", thr);
		}
	}

	/**
	 * Llamada al generador de hash correspondiente.
	 * 
	 * @param dto
	 * @param algoritmo
	 * @return el hash calculado, o null si el algoritmo no está soportado
	 */
	private byte[] doHash(String dto, String algoritmo) {
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...");
		byte[] hashresultado = null;

		// Each name is compared as a whole string with equalsIgnoreCase, so "SHA1", "Sha1" and
		// "sha1" all select SHA, and "md5Old" does not match the "md5" branch.
		if (algoritmo.equalsIgnoreCase("sha1")) {
			SHA sha = new SHA();
			// getBytes() without a charset uses the platform default encoding, so text outside
			// ASCII can give different digests on JVMs with different defaults; every branch below
			// does the same.
			hashresultado = sha.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else if (algoritmo.equalsIgnoreCase("md5")) {
			Md5 md5 = new Md5();
			hashresultado = md5.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
				
		} else	if (algoritmo.equalsIgnoreCase("md2")) {
			Md2 md2 = new Md2();
			hashresultado = md2.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else if (algoritmo.equalsIgnoreCase("md5Old")) {
			Md5Old md5Old = new Md5Old();
			hashresultado = md5Old.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
				
		} else	if (algoritmo.equalsIgnoreCase("RipeMd128")) {
			RipeMd128 ripeMd128 = new RipeMd128();
			hashresultado = ripeMd128.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
					
		} else if (algoritmo.equalsIgnoreCase("RipeMd160")) {
			RipeMd160 ripeMd160 = new RipeMd160();
			hashresultado = ripeMd160.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else	if (algoritmo.equalsIgnoreCase("SHA224")) {
			SHA224 sha224 = new SHA224();
			hashresultado = sha224.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else	if (algoritmo.equalsIgnoreCase("SHA256")) {
			SHA256 sha256 = new SHA256();
			hashresultado = sha256.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else if (algoritmo.equalsIgnoreCase("SHA384")) {
			SHA384 sha384 = new SHA384();
			hashresultado = sha384.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
	
		} else if (algoritmo.equalsIgnoreCase("SHA512")) {
			SHA512 sha512 = new SHA512();
			hashresultado = sha512.digest(dto.getBytes());
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Creando la clase generadora de hash...ok");
			
		} else {
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Algoritmo no soportado");
		}
		
		// Null here means the name matched no branch; this method raises no exception for it.
		return hashresultado;
	}

	/**
	 * Inicializa el proveedor.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		// se añade el proveedor al java
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...");
		// Runs on every calculaHash call; Security.addProvider returns -1 and leaves the provider
		// list unchanged when a provider with the same name is already installed, so repeated
		// calls add no duplicates.
		Security.addProvider(new IAIK());
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...O.K.");
	}

	/**
	 * initializeFrom
	 */
	public Object initializeFrom(Tag theTag) throws IOException, DSEException {
		super.initializeFrom(theTag);

		return this;
	}

	/**
	 * Método que imprime el array que contiene el hash resultante.
	 * 
	 * @param cA
	 */
	private void printBArray(byte[] cA) {
		StringBuffer s2 = new StringBuffer();
		// Each byte is masked to 0..255 and offset by 0x100 so its hex form always has three
		// digits, and dropping the first keeps two with a leading zero: 0x0A gives 266, "10a",
		// "0A"; -1 gives 511, "1ff", "FF". Bytes are separated by single spaces.
		for (int t = 0; t < cA.length; t++)
			s2.append(new StringBuffer(Integer.toString((cA[t] & 0xff) + 0x100, 16).substring(1).toUpperCase()).append(" "));
		
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Hash resultante del cálculo:");
		Trace.trace(this.getClass().getName(), 32, aTraceID, new String(s2));
	}

	/**
	 * @return String
	 */
	public String toString() {
		StringBuffer theArrayString = new StringBuffer();
		// Builds text of the form "<tagName id=name >" from the tag name and service name held by
		// Service.
		theArrayString.append(new StringBuffer("<").append(getTagName()));
		theArrayString.append(new StringBuffer(" id=").append(getName()));
		theArrayString.append(" >");

		return theArrayString.toString();
	}
}
