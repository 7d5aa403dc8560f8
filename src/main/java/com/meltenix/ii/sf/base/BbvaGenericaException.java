/*
 * Carries an application error as an exception: a code, a type chosen from the code or given by
 * the caller, optional parameters, language, channel, origin, log type, severity, message and
 * error type. Every constructor sets the log type to "1" and stamps the creation time through
 * setTime, so getTime reports when the exception was built. Parameter slot 0 holds a title and
 * slot 1 a URL, and each has its own accessors. The origin is recorded once, and only when it is
 * an operation, an operation step or a CBTF servlet.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.operacion.BbvaOperacion;
import com.meltenix.ii.sf.operacion.BbvaPasoOperacion;
import com.meltenix.ii.sf.servlets.OperacionCBTFServlet;
import com.meltenix.ii.sf.utilsabad.FechaHora;

public class BbvaGenericaException extends Exception {

	public String codigo;

	private String tipo;

	private Object[] parametros;
	private String idioma;
	private String canal;

	private Object origen = null;

	private String tipoLog;

	private String severidad;

	private boolean mantenerProceso;

	private String msg;

	/**
	 * Starts as an empty string, so getTipoError returns null only after an explicit set to null.
	 */
	private String tipoError = "";
	
	private String idClon = null;
	
	private String timeStamp = null;

	public BbvaGenericaException() {
		super();

		setTipoLog("1");
		setTime();
	}
	public BbvaGenericaException(String codigo) {
		super();
		setCodigo(codigo);
		// The type follows from the code: 0101, 0105 and 0108 give 02, 0109 gives 03, and any
		// other code gives 01. A null code throws NullPointerException here.
		if (codigo.equals("0101") || codigo.equals("0105") || codigo.equals("0108"))
			setTipo("02");
		else {
			if (codigo.equals("0109"))
				setTipo("03");
			else
				setTipo("01");
		}
		
		setTipoLog("1");
		setTime();
	}
	
	public BbvaGenericaException(String codigo, String tipo) {
		super();
		setCodigo(codigo);
		setTipo(tipo);
		setTipoLog("1");
		setTime();
	}
	public BbvaGenericaException(String codigo, String tipo, Object[] parametros) {
		super();
		setCodigo(codigo);
		setTipo(tipo);
		setParametros(parametros);
		setTipoLog("1");
		setTime();
	}
	public String getCanal() {
		return canal;
	}
	public String getCodigo() {
		// A null code is replaced by an empty string and stored, so the public field also reads
		// empty afterwards.
		if (codigo == null)
			codigo = "";
		return codigo;
	}


	String getIdClon() {
		return idClon;
	}
	public String getIdioma() {
		return idioma;
	}

	public String getMsg() {
		return this.msg;
	}

	public Object getOrigen() {
		return origen;
	}

	public Object[] getParametros() {
		return parametros;
	}
	public String getParametroTitulo() {
		// Returns an empty string when no parameters are set or slot 0 is null. A non-String value
		// in slot 0 throws ClassCastException.
		if ((getParametros() == null) || (getParametros()[0] == null)) {
			return "";
		} else {
			return (String) (getParametros())[0];
		}
	}

	public String getParametroUrl() {
		// Same rules as the title, applied to slot 1.
		if ((getParametros() == null) || (getParametros()[1] == null)) {
			return "";
		} else {
			return (String) (getParametros())[1];
		}
	}

	public String getSeveridad() {
		return severidad;
	}
	public final String getTime()
	{
		return timeStamp;
	}	
	public String getTipo() {
		return tipo;
	}
	public String getTipoError() {
		return tipoError;
	}
	public String getTipoLog() {
		return tipoLog;
	}
	public boolean isMantenerProceso() {
		return mantenerProceso;
	}
	public void setCanal(String string) {
		canal = string;
	}
	public void setCodigo(String string) {
		codigo = string;
	}

	protected final void setIdClon() {
		idClon = UtilPersistencia.getClon();
	}
	public void setIdioma(String string) {
		idioma = string;
	}
	public void setMantenerProceso(boolean b) {
		mantenerProceso = b;
	}

	public void setMsg(String string) {
		this.msg = string;
	}

	public void setOrigen(Object object) {
		// The first value wins: once origen is set, later calls are ignored, and objects of any
		// other type are never stored.
		if ((origen == null)
			&& ((object instanceof BbvaOperacion)
				|| (object instanceof OperacionCBTFServlet)
				|| (object instanceof BbvaPasoOperacion))) {
			origen = object;
		}
	}

	public void setParametros(Object[] objects) {
		parametros = objects;
	}
	public void setParametroTitulo(String titulo) {
		// Builds a two-slot array only when none exists. An array already given to setParametros
		// is written in place.
		if (getParametros() == null) {
			parametros = new Object[2];
		}
		parametros[0] = titulo;

	}
	public void setParametroUrl(String url) {
		if (getParametros() == null) {
			parametros = new Object[2];
		}
		parametros[1] = url;

	}
	public void setSeveridad(String string) {
		severidad = string;
	}

	/**
	 * Package-private and final, so subclasses cannot change how the creation time is taken.
	 */
	final void setTime()
	{
		timeStamp = FechaHora.fechahoraactual();
	}
	public void setTipo(String string) {
		tipo = string;
	}
	public void setTipoError(String string) {
		tipoError = string;
	}
	public void setTipoLog(String string) {
		tipoLog = string;
	}
}
