// Stand-in for another division's HMAC routine com.meltenix.sl.ar.rutinas.SLARHmac (not in this tree):
// time-stamped HMACs through javax.crypto.Mac. A signature is "<creation time in ms>-<hex HMAC of
// data + ';' + that time>", so verification can also refuse signatures older than the given interval.
package com.meltenix.sl.ar.rutinas;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SLARHmac {

	public static final int HMAC_VALIDO = 0;
	public static final int HMAC_INCORRECTO = 1;
	public static final int HMAC_CADUCADO = 2;
	public static final int HMAC_MAL_FORMADO = 3;

	private final String proveedor;

	// A provider that isn't installed (e.g. IBMJCE) leaves the choice to the JDK.
	public SLARHmac(String proveedor) {
		this.proveedor = proveedor != null && Security.getProvider(proveedor) != null ? proveedor : null;
	}

	private String calcular(String algoritmo, String datos, String clave, long instante) throws Exception {
		Mac mac = proveedor == null ? Mac.getInstance(algoritmo) : Mac.getInstance(algoritmo, proveedor);
		mac.init(new SecretKeySpec(clave.getBytes(StandardCharsets.UTF_8), algoritmo));
		return instante + "-" + HexFormat.of().formatHex(mac.doFinal((datos + ";" + instante).getBytes(StandardCharsets.UTF_8)));
	}

	public String generarHMAC(String algoritmo, String datos, String clave) throws Exception {
		return calcular(algoritmo, datos, clave, System.currentTimeMillis());
	}

	// intervalo: validity in ms from the signature's creation.
	public int verificarHMAC(String algoritmo, String datos, String clave, String hmac, long intervalo) throws Exception {
		long instante;
		try {
			instante = Long.parseLong(hmac.substring(0, hmac.indexOf('-')));
		} catch (RuntimeException e) {
			return HMAC_MAL_FORMADO;
		}
		byte[] esperado = calcular(algoritmo, datos, clave, instante).getBytes(StandardCharsets.US_ASCII);
		if (!MessageDigest.isEqual(esperado, hmac.toLowerCase().getBytes(StandardCharsets.US_ASCII))) {
			return HMAC_INCORRECTO;
		}
		long edad = System.currentTimeMillis() - instante;
		return Math.abs(edad) > intervalo ? HMAC_CADUCADO : HMAC_VALIDO;
	}

	public String getMensajeRetorno(int codigo) {
		switch (codigo) {
			case HMAC_VALIDO: return "HMAC correcto";
			case HMAC_INCORRECTO: return "HMAC incorrecto";
			case HMAC_CADUCADO: return "HMAC caducado";
			case HMAC_MAL_FORMADO: return "HMAC mal formado";
			default: return "Codigo desconocido " + codigo;
		}
	}
}
