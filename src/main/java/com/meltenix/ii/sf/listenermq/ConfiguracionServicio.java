/*
 * Holds the settings of one listener service: the request class, the thread pool, the message
 * format, an OM name or an architecture name, and a servlet path or a header format name. The
 * setters of each pair refuse a value once the other member of the pair is non-null; they trace
 * the conflict and throw BbvaARQException, so whichever is set first wins. The remaining setters
 * store their value without checks.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Trace;

public class ConfiguracionServicio {
	private String servletPath;
	private String nombreOm;
	private String nombreFmtCabeceraServlet;
	private String nombreArquitectura;
	private String nombreFmtOm = null;
	/**
	 * Read by BbvaDispatcher to find the ThreadPoolService for each dispatched request.
	 */
	private String nombrePoolThreads = null;
	/**
	 * Public as well as reachable through its accessor; BbvaDispatcher reads it to pick the
	 * PeticionOm class to instantiate.
	 */
	public String nombrePeticionOm;
	private String usaClones;

	public ConfiguracionServicio() {
		super();
	}
	/**
	 * @return String
	 */
	public String getNombreArquitectura() {
		return nombreArquitectura;
	}

	/**
	 * @return String
	 */
	public String getNombreFmtCabeceraServlet() {
		return nombreFmtCabeceraServlet;
	}

	/**
	 * @return String
	 */
	public String getNombreFmtOm() {
		return nombreFmtOm;
	}

	/**
	 * @return String
	 */
	public String getNombreOm() {
		return nombreOm;
	}

	/**
	 * @return String
	 */
	public String getNombrePeticionOm() {
		return nombrePeticionOm;
	}

	/**
	 * @return String
	 */
	public String getNombrePoolThreads() {
		return nombrePoolThreads;
	}

	/**
	 * @return String
	 */
	public String getServletPath() {
		return servletPath;
	}

	/**
	 * @return String
	 */
	public String getUsaClones() {
		return usaClones;
	}

	/**
	 * Rejected when nombreOm is already set, even if the new name is null; setting this field
	 * again after a first value is allowed.
	 */
	public void setNombreArquitectura(String nombre) throws BbvaARQException {
		if (nombreOm != null) {
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ "(setNombreArquitectura):: Error en la configuración del Listener: No se pueden configurar el nombre de la OM y la Arquietectura al mismo tiempo");
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001003", "00", "01003");
			throw bbvaArqEx;
		}

		nombreArquitectura = nombre;
	}

	/**
	 * Pairs the header format name with servletPath; the two setters check each other, so the
	 * order of calls decides which one throws.
	 */
	public void setNombreFmtCabeceraServlet(String nombreFormato) throws BbvaARQException {
		if (servletPath != null) {
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ "(setNombreFmtCabeceraServlet):: Error en la configuración del Listener: No se pueden configurar el nombre del formato de la cabecera y el servlet path al mismo tiempo");
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001004", "00", "01004");
			throw bbvaArqEx;
		}

		nombreFmtCabeceraServlet = nombreFormato;
	}

	public void setNombreFmtOm(String newNombreFmtOm) {
		nombreFmtOm = newNombreFmtOm;
	}

	/**
	 * Mirror of setNombreArquitectura: calling setNombreArquitectura("A") and then
	 * setNombreOm("B") throws ARQ0001005 and leaves nombreOm null.
	 */
	public void setNombreOm(String nombre) throws BbvaARQException {
		if (nombreArquitectura != null) {
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ "(setNombreOm):: Error en la configuración del Listener: No se pueden configurar la Arquietectura y el nombre de la OM al mismo tiempo");
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001005", "00", "01005");
			throw bbvaArqEx;
		}

		nombreOm = nombre;
	}

	public void setNombrePeticionOm(String newNombrePeticionOm) {
		nombrePeticionOm = newNombrePeticionOm;
	}

	public void setNombrePoolThreads(String newNombrePoolThreads) {
		nombrePoolThreads = newNombrePoolThreads;
	}

	/**
	 * Fails with ARQ0001006 once a header format name is set; a servletPath set to null does not
	 * block setNombreFmtCabeceraServlet.
	 */
	public void setServletPath(String path) throws BbvaARQException {
		if (nombreFmtCabeceraServlet != null) {
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ "(setServletPath):: Error en la configuración del Listener: No se pueden configurar el servlet path y el nombre del formato de la cabecera al mismo tiempo");
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001006", "00", "01006");
			throw bbvaArqEx;
		}

		servletPath = path;
	}

	public void setUsaClones(String newUsaClones) {
		usaClones = newUsaClones;
	}
}
