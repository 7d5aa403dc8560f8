/*
 * Computes account control digits and an IBAN-style string from bank, office and account parts,
 * and checks two given control digits. bbvccc derives two digits by weighted sums reduced modulo
 * 11 plus a ten-digit account group built from the tails of ccta and cfol; iban strips the dashes
 * from that result and prefixes ES and a mod-97 check; validarDC recomputes the modulo-11 digits
 * for given values. The methods share no state.
 */
package com.meltenix.ii.sf.utilidades;

/**
 * Clase con metodos para el manejo de cuentas
 */

public class Cuentas {

/** Metodo que genera el CCC para una cuenta.
 * @param java.lang.String codb Codigo de banco
 * @param java.lang.String codo Codigo de oficina
 * @param java.lang.String ccta Contrapartida
 * @param java.lang.String cfol Cuenta
 * @result java.lang.String devuelve CCC
 */
public java.lang.String bbvccc(java.lang.String codb, java.lang.String codo, java.lang.String ccta, java.lang.String cfol) {

      java.lang.String lm = codo;
	  // Weights applied position by position to the 12 digits of lm; only their products' sum
	  // modulo 10 is kept.
	  java.lang.String rmd = "139713971397";
	  java.lang.String rm1 = "";
	  java.lang.String rm2 = "";
	  java.lang.String rm3 = "";
	  java.lang.String ctavieja = "";
	  int rqq = 0;
      int mds1 = 0;
      int mds2 = 0;
	  int caux = 0;

	  // Needs codb and codo of at least four characters, ccta of at least three and cfol of at
	  // least six; any out-of-range substring or non-digit parse below is rethrown as
	  // IllegalArgumentException.
	  try {

		// multiplicar plazo por rmd
		// plazo = ultimos 2 digitos de la contrapartida
		int resul = 0;
		int r = 0;
		int len1 = ccta.length();
		// Collects the last two characters of ccta, e.g. "12345" gives "45".
		for ( r = len1-2 ; r < len1 ; r++)
			rm1 += ccta.substring(r,r+1);
		lm += rm1;

		// ultimos 6 caracteres de cfol
		len1 = cfol.length();
		for ( r = len1-6 ; r < len1 ; r++)
			rm2 += cfol.substring(r,r+1);
		// Joins codo, the last two of ccta and the last six of cfol, which gives 12 characters
		// when codo has four; the loop reads only the first 12 and throws if there are fewer.
		lm = codo + rm1 + rm2;

        for (int l = 0 ; l < 12 ; l++) {
	  		// Subtracting 48 turns a character '0' to '9' into its digit value.
	  		resul = (lm.charAt(l) - 48 ) * (rmd.charAt(l) - 48);
			rqq += resul;
		}
		// Only the last digit of the weighted sum survives; it becomes the final digit of
		// ctavieja.
		rqq = rqq % 10;
		// obtener primer digito de control
		caux = Integer.parseInt(codb.substring(0,1)) * 4;
		caux += Integer.parseInt(codb.substring(1,2)) * 8;
		caux += Integer.parseInt(codb.substring(2,3)) * 5;
		caux += Integer.parseInt(codb.substring(3,4)) * 10;
		caux += Integer.parseInt(codo.substring(0,1)) * 9;
		caux += Integer.parseInt(codo.substring(1,2)) * 7;
		caux += Integer.parseInt(codo.substring(2,3)) * 3;
		caux += Integer.parseInt(codo.substring(3,4)) * 6;
		caux = caux % 11;
		caux = 11 - caux;
		// 11 minus a remainder lies in 1..11, so 10 and 11 are folded to 1 and 0 to keep one
		// digit; e.g. a sum of 1 gives 10, which becomes 1.
		if (caux == 10)
			caux = 1;
		else if (caux == 11)
			caux = 0;
		mds1 = caux;
		// generar segundo digito de control
		// ultimos 3 digitos de la contrapartida
		len1 = ccta.length();
		for ( r = len1-3 ; r < len1 ; r++)
			rm3 += ccta.substring(r,r+1);
		// Ten digits: last three of ccta, last six of cfol and rqq; they form the final group of
		// the result and feed the second control digit.
		ctavieja = rm3 + rm2 + rqq;

		// Second control digit uses weights 1,2,4,8,5,10,9,7,3,6 and the same folding of 10 and
		// 11.
		caux = Integer.parseInt(ctavieja.substring(0,1)) * 1;
		caux += Integer.parseInt(ctavieja.substring(1,2)) * 2;
		caux += Integer.parseInt(ctavieja.substring(2,3)) * 4;
		caux += Integer.parseInt(ctavieja.substring(3,4)) * 8;
		caux += Integer.parseInt(ctavieja.substring(4,5)) * 5;
		caux += Integer.parseInt(ctavieja.substring(5,6)) * 10;
		caux += Integer.parseInt(ctavieja.substring(6,7)) * 9;
		caux += Integer.parseInt(ctavieja.substring(7,8)) * 7;
		caux += Integer.parseInt(ctavieja.substring(8,9)) * 3;
		caux += Integer.parseInt(ctavieja.substring(9,10)) * 6;
		caux = caux % 11;
		caux = 11 - caux;
		if (caux == 10)
			caux = 1;
		else if (caux == 11)
			caux = 0;
		mds2 = caux;
	} catch (Exception e) {
		throw new IllegalArgumentException("Datos de cuenta no validos", e);
	}
	// Returns "codb-codo-DD-ctavieja"; iban depends on the dashes falling at positions 4, 9 and
	// 12, which holds when codb and codo have four characters.
	return codb + "-" + codo + "-" +
               new java.lang.String().valueOf(mds1) +
               new java.lang.String().valueOf(mds2) + "-" +
               ctavieja;
}

	public java.lang.String iban(java.lang.String codb, java.lang.String codo, java.lang.String ccta, java.lang.String cfol) {

		java.lang.String ccc = "";
		java.lang.String ctaIban = "";
		java.lang.String aux = "";
		int numero = 0;
		int check = 0;
	    java.text.DecimalFormat fmt2ceros = new java.text.DecimalFormat("00");

		ccc = this.bbvccc(codb, codo, ccta, cfol);

		// Removing the dashes leaves 4+4+2+10 = 20 digits, which go unchanged into the result
		// after "ES" and the check.
		ccc = ccc.substring(0,4) + ccc.substring(5,9) + ccc.substring(10,12) +
					ccc.substring(13);

		aux = ccc + "142800";
		// Parsing the first four digits drops leading zeros, e.g. "0049" becomes "49", without
		// changing the numeric value.
		numero = Integer.parseInt(aux.substring(0,4));
		aux = numero + aux.substring(4);

		// Computes the remainder modulo 97 in pieces because the full number is too long for int:
		// nine digits (at most 999,999,999) are reduced and the remainder is put back in front; a
		// zero remainder is dropped like a leading zero.
		while (aux.length() > 9) {
			numero = Integer.parseInt(aux.substring(0,9));
			aux = aux.substring(9);
			numero = numero % 97;
			if ( numero != 0 )
				aux = numero + aux;
		}

		numero = Integer.parseInt(aux);
		numero = numero % 97;

		// The check lies in 1..98 and is padded to two digits, e.g. remainder 96 gives check 2 and
		// the prefix "ES02".
		check = 98 - numero;

		ctaIban = "ES" + fmt2ceros.format(check) + ccc;
		return ctaIban;
	}


	/**
	Funcion que chequea el dc de una cuenta.
	@param codb
	@param codo
	@param cdig
	@param ctap
	@result boolean
	*/
	public boolean validarDC ( String codb, String codo, String cdig, String ctap ) {
		boolean DCvalido = false;
		int numero;

		// Recomputes the first control digit exactly as bbvccc does and compares it with the first
		// character of cdig.
		numero = Integer.parseInt(codb.substring(0,1)) * 4;
		numero += Integer.parseInt(codb.substring(1,2)) * 8;
		numero += Integer.parseInt(codb.substring(2,3)) * 5;
		numero += Integer.parseInt(codb.substring(3,4)) * 10;
		numero += Integer.parseInt(codo.substring(0,1)) * 9;
		numero += Integer.parseInt(codo.substring(1,2)) * 7;
		numero += Integer.parseInt(codo.substring(2,3)) * 3;
		numero += Integer.parseInt(codo.substring(3,4)) * 6;
		numero = numero % 11;
		numero = 11 - numero;
		if (numero == 10)
			numero = 1;
		else if (numero == 11)
			numero = 0;
		if (numero == Integer.parseInt(cdig.substring(0,1)))
			DCvalido = true;
		// The second digit is checked only when the first matched, and ctap must hold ten digits;
		// parse and substring failures here are not caught and reach the caller.
		if (DCvalido) {
			numero = Integer.parseInt(ctap.substring(0,1)) * 1;
			numero += Integer.parseInt(ctap.substring(1,2)) * 2;
			numero += Integer.parseInt(ctap.substring(2,3)) * 4;
			numero += Integer.parseInt(ctap.substring(3,4)) * 8;
			numero += Integer.parseInt(ctap.substring(4,5)) * 5;
			numero += Integer.parseInt(ctap.substring(5,6)) * 10;
			numero += Integer.parseInt(ctap.substring(6,7)) * 9;
			numero += Integer.parseInt(ctap.substring(7,8)) * 7;
			numero += Integer.parseInt(ctap.substring(8,9)) * 3;
			numero += Integer.parseInt(ctap.substring(9,10)) * 6;
			numero = numero % 11;
			numero = 11 - numero;
			if (numero == 10)
				numero = 1;
			else if (numero == 11)
				numero = 0;
			// Both characters of cdig must match for the method to return true.
			if (numero == Integer.parseInt(cdig.substring(1,2)))
				DCvalido = true;
			else DCvalido = false;
		}
		return DCvalido;
	}
}
