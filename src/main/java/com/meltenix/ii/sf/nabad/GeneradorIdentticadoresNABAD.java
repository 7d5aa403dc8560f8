package com.meltenix.ii.sf.nabad;

import java.util.Base64;

/**
 * Identificadores de sesion NABAD. La cookie descentralizada (nabacoo) lleva, en Base64 URL, el
 * texto "idContexto:usuario": es valida para un usuario si lleva un identificador de contexto y
 * ese mismo usuario (iv-user).
 */
public class GeneradorIdentticadoresNABAD {

	private static GeneradorIdentticadoresNABAD instancia = new GeneradorIdentticadoresNABAD();

	private GeneradorIdentticadoresNABAD() {
	}

	public static GeneradorIdentticadoresNABAD getInstance() {
		return instancia;
	}

	/**
	 * Indica si la cookie es una cookie NABAD del usuario.
	 */
	public boolean validaCookie(String cookie, String ivUser) {
		return getIDContexto(cookie, ivUser) != null;
	}

	/**
	 * Devuelve el identificador de contexto de la cookie, o null si no es valida para el usuario.
	 */
	public String getIDContexto(String cookie, String ivUser) {
		String texto = null;
		try {
			// Catches a null cookie (NullPointerException from trim) and invalid Base64
			// (IllegalArgumentException). Bad UTF-8 bytes are replaced, not rejected.
			texto = new String(Base64.getUrlDecoder().decode(cookie.trim()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		// The last ':' splits the text, so the context id may contain ':' but the user may not.
		// For example, "a:b:u" gives context "a:b" and user "u".
		int separador = texto.lastIndexOf(':');
		// separador 0 rejects an empty context id such as ":u". ivUser is trimmed but the user
		// from the cookie is not.
		if (separador <= 0 || ivUser == null || !texto.substring(separador + 1).equals(ivUser.trim()))
			return null;
		return texto.substring(0, separador);
	}
}
