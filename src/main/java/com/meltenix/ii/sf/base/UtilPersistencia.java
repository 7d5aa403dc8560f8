/*
 * Lets only one request per session proceed at a time by keeping the ids of busy sessions in a Set
 * stored as a ServletContext attribute. bloquearSesion polls until it can add the id or a deadline
 * passes, and desbloquearSesion removes the id again. The remaining helpers read the cloneId
 * system property to tell whether clones run and to tag file names per clone.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Settings;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

public class UtilPersistencia {


    public static final String CLONE_ID = "cloneId";
	public static final String TPO_REINTENTOS_ACCESO_SESION = "HTMLClient.TpoReintentosAccesoSesion";
	public static final String TPO_MAXIMO_ACCESO_SESION = "HTMLClient.TpoMaximoAccesoSesion";
	public static final String SESIONES_BLOQUEADAS = "sesionesBloqueadas";

	/**
	 * Retries every TpoReintentosAccesoSesion milliseconds (default 1000) until
	 * TpoMaximoAccesoSesion seconds have passed (default 180); a missing or unparseable setting
	 * keeps its default. A value of 30 sets the deadline 30000 ms ahead. Returns false on timeout,
	 * and a true result must be paired with desbloquearSesion.
	 */
	public static boolean bloquearSesion(String idSesion, ServletContext sC) {
		boolean procesarPeticion = false;
		Set sesionesBloqueadas = null;
		long tpoReintentos = 1000;
		long maximoEspera = System.currentTimeMillis() + 180000;
		try {
			tpoReintentos = Long.parseLong((String)Settings.getSettings().getValueAt(TPO_REINTENTOS_ACCESO_SESION));
		} catch (Throwable e) {}
		try {
			maximoEspera = System.currentTimeMillis() + (Long.parseLong((String)Settings.getSettings().getValueAt(TPO_MAXIMO_ACCESO_SESION)) * 1000);
		} catch (Throwable e) {}
		sesionesBloqueadas = getSesionesBloqueadas(sC);
		while (!procesarPeticion && (System.currentTimeMillis() < maximoEspera)) {
			synchronized(sesionesBloqueadas) {
				procesarPeticion = sesionesBloqueadas.add(idSesion);
			}
			if (!procesarPeticion) {
				try {
					Thread.sleep(tpoReintentos);
				} catch (InterruptedException e) {}
			}
		}
		return procesarPeticion;
	}

	public static boolean clonesActivos() {
		if (System.getProperty(CLONE_ID) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the attribute directly, so the set must already exist from an earlier bloquearSesion.
	 */
	public static void desbloquearSesion(String idSesion, ServletContext sC) {
		Set sesionesBloqueadas = null;
		sesionesBloqueadas = (Set)sC.getAttribute(SESIONES_BLOQUEADAS);
		synchronized(sesionesBloqueadas) {
			sesionesBloqueadas.remove(idSesion);
		}
	}

	/**
	 * Inserts the clone id before the last dot, so "log.txt" with clone "c1" becomes "logc1.txt".
	 * Without a dot the id is appended, and with no clone id the name is unchanged.
	 */
	public static String fileName2clonFileName(String fileName) {
		String fileNameClonado = "";
		int posPunto = fileName.lastIndexOf(".");
		if (posPunto != -1) {
			fileNameClonado = new StringBuffer(fileName.substring(0, posPunto)).append(getClon()).append(fileName.substring(posPunto)).toString();
		} else {
			fileNameClonado = new StringBuffer(fileName).append(getClon()).toString();
		}
		return fileNameClonado;
	}

	public static String getClon() {
		return System.getProperty(CLONE_ID, "");
	}

	/**
	 * The null check is repeated under the context lock so concurrent first callers all receive
	 * the same set.
	 */
	protected static Set getSesionesBloqueadas(ServletContext sC) {
		Set sesionesBloqueadas = null;
		sesionesBloqueadas = (Set)sC.getAttribute(SESIONES_BLOQUEADAS);
		if (sesionesBloqueadas == null) {
			synchronized(sC) {
				sesionesBloqueadas = (Set)sC.getAttribute(SESIONES_BLOQUEADAS);
				if (sesionesBloqueadas == null) {
					sesionesBloqueadas = new HashSet();
					sC.setAttribute(SESIONES_BLOQUEADAS, sesionesBloqueadas);
				}
			}
		}
		return sesionesBloqueadas;
	}
}
