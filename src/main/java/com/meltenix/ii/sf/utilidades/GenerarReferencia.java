/*
 * Produces a random transaction reference by taking a fresh pseudo-random int's absolute value
 * modulo 1000000000.
 */
package com.meltenix.ii.sf.utilidades;

/***********************************************

GenerarReferencia

Genera una referencia para una transaccion

***********************************************/
public class GenerarReferencia
{

	public static int getReferencia()
	{
		int referencia = -1;

		java.util.Random rand = new java.util.Random ();
		referencia = Math.abs (rand.nextInt ()) % 1000000000;
		
		return referencia;
	}

}
