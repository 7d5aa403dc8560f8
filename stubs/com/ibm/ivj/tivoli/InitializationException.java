// Stand-in for IBM VisualAge's Tivoli TEC adapter (com.ibm.ivj.tivoli, not served): checked error of the TEC event path.
package com.ibm.ivj.tivoli;

public class InitializationException extends Exception {

	public InitializationException(String mensaje) {
		super(mensaje);
	}
}
