package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.POTransaccion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Trace;

public class BbvaNGException extends BbvaException {

	/**
	 * Cause kept for getException and containsException, and used by setOrigen to choose the stack
	 * trace it parses.
	 */
	private Throwable excepcion = null;
	private String ngeCode = "";
	private String subTipoError = "";
	private java.util.Vector listaInformacionCapas = null;
	private String descriptionError = null;
	private String descriptionMsgBD = null;

	/**
	 * Parameters keyed by name. getFuncionalidad reads the "funcionalidad" entry from here.
	 */
	private java.util.Hashtable paramTable = new java.util.Hashtable(30);

	private java.util.Hashtable errorData = new java.util.Hashtable(30);
	private String literalIdioma = null;

	private java.util.Hashtable msgParameters = null;

	private String idiomaUsuario = null;
	private String idiomaAplicacion = null;
	/**
	 * Fixed language value, returned as it is by getIdiomaMachete.
	 */
	private String idiomaMachete = "CAS";

	/**
	 * Each name below is recorded by setOrigen only the first time an origin of that type is seen.
	 * Later origins never overwrite it.
	 */
	private String NOMBRE_PROCESO = null;
	private String NOMBRE_OPERACION_PRESENTACION = null;
	private String NOMBRE_OPERACION_MULTICANAL = null;
	private String NOMBRE_TRANSACCION = null;

/**
 * Package-private constructor. The error type is always set to "11".
 */
BbvaNGException(java.lang.String codigoMensaje) {
	super();
	setCodeError(codigoMensaje);
	setTipoError("11");
}

/**
 *@param tipoError   java.lang.String
 *@param subtipoError   java.lang.String
 *@param codigoMensaje   java.lang.String
 *@param xCept   java.lang.Throwable
 */
public BbvaNGException(java.lang.String tipoError,java.lang.String subtipoError,java.lang.String codigoMensaje,java.lang.Throwable xCept) {
	super();
	setTipoError(tipoError);
	setSubtipoError(subtipoError);
	setExcepcion(xCept);
	setCodeError(codigoMensaje);
	// The error type is set twice with the same value. The second call has no effect beyond the
	// first.
	setTipoError(tipoError);
}

/**
 *@param codigoMensaje   java.lang.String
 *@param xCept   java.lang.Throwable
 */
BbvaNGException(java.lang.String codigoMensaje,java.lang.Throwable xCept) {
	super();
	setExcepcion(xCept);
	setCodeError(codigoMensaje);
}

public final boolean containsException() {

	return (excepcion != null);
}

/**
 * This method returns the value of a key from a aditional information of the body.
 * @return java.lang.String The value of the key 'key'.
 * @param key java.lang.String The key searched.
  */
public String getAditionalData(String key) {

	if (key == null) {
		Trace.trace(this.getClass().getName(), 32, "",
			"Se intentó extraer una clave nula de la información adicional de la excepción.");

		return null;
	} else {
		return (String) this.getErrorData().get(key);
	} // Fin if(key == null)
} // Fin getAditionalData()

public final java.lang.String getCapa() {
	java.lang.String capa = "";
	try {
		// Entry 0 is the first origin registered through setOrigen. Slot 1 holds its layer number
		// as text. An empty list or a bad entry falls through to "".
		Object[] informacionCapa = (Object[]) this.getListaInformacionCapas().elementAt(0);
		capa = (String) (informacionCapa[1]);
	} catch (Exception e) {
	}
	return capa;
}

public final java.lang.String getCodeError() {

	return ngeCode;
}

public final java.lang.String getDescriptionMsg() {

	return descriptionError;
}

public final java.lang.String getDescriptionMsgBD() {

	return descriptionMsgBD;
}

private java.util.Hashtable getErrorData() {

	return errorData;
}

public final java.lang.Throwable getException() {
	return excepcion;
}

public final java.lang.String getFuncionalidad() {
	return (String)getParamTable().get("funcionalidad");
}

public String getIdiomaAplicacion() {

	if (this.idiomaAplicacion != null) {
		return this.idiomaAplicacion;
	} else {
		return "";
	} // Fin if(this.idiomaAplicacion != null)

} // Fin getIdiomaAplicacion()

public String getIdiomaMachete() {

	return this.idiomaMachete;
}

public String getIdiomaUsuario() {

	if (this.idiomaUsuario != null) {
		return this.idiomaUsuario;
	} else {
		return "";
	} // Fin if(this.idiomaUsuario != null)

} // Fin getIdiomaUsuario()

public final java.util.Vector getListaInformacionCapas() {
	if (listaInformacionCapas == null)
		listaInformacionCapas = new java.util.Vector(20);
	return listaInformacionCapas;
}

public final java.lang.String getLiteralIdioma() {
	return literalIdioma;
}

/**
 * This method returns a parameter of the Message creation.<br>
 * @return java.lang.String Value of the parameter 'parameterName'.
 * @param parameterName java.lang.String Name of the parameter searched.
 */
public String getMsgParameter(String parameterName) {

	// A null name and a missing entry are treated the same way: both are traced and give "".
	Object ret = parameterName == null ? null : this.getMsgParameters().get(parameterName);

	if (ret == null) {
		Trace.trace(this.getClass().getName(), 32, "",
			"Se solicitó el parámetro [" + parameterName + "] a la excepcion: " + this.getCodeError());
		return "";
	} else {
		return (String) ret;
	} // Fin if(ret == null)

} // Fin getMsgParameter()

/**
 * This method returns the message parameters table, creating it if needed.<br>
 * @return java.util.Hashtable The message parameters table.
 */
public java.util.Hashtable getMsgParameters() {

	// Created lazily, so callers always receive a table and never null.
	if (this.msgParameters == null) {
		this.msgParameters = new java.util.Hashtable();
	} // Fin if(this.msgParameters == null)

	return this.msgParameters;
} // Fin getMsgParameters()

/**
 * This method returns the name of the 'Operacion Multicanal' in which the
 *exception was created.<br>
 * @return java.lang.String Name of the 'Operacion Multicanal'.
 */
public String getOMName() {

	return this.NOMBRE_OPERACION_MULTICANAL;
}

/**
 * This method returns the name of the 'Operacion de Presentacion' in which the
 *exception was created.<br>
 * @return java.lang.String Name of the 'Operacion de Presentacion'.
 */
public String getOPName() {

	return this.NOMBRE_OPERACION_PRESENTACION;
}

public final java.util.Hashtable getParamTable() {

	return paramTable;
}

/**
 * This method returns the name of the 'Proceso' in which the exception was
 *created.<br>
 * @return java.lang.String Name of the Proceso.
 */
public String getPRName() {

	return this.NOMBRE_PROCESO;
}

public final java.lang.String getSourceException() {
	java.lang.String source = "";
	try {
		// Slot 2 of the first origin holds the method line taken from the stack trace. It may be
		// null when parsing failed, and "" when there is no origin.
		Object[] informacionCapa = (Object[]) this.getListaInformacionCapas().elementAt(0);
		source =  (String) (informacionCapa[2]);
	} catch (Exception e) {
	}
	return source;
}

public final java.lang.String getSubtipoError() {
	return subTipoError;
}

/**
 * This method returns the name of the 'Transaccion' in which the exception was
 * created.<br>
 * @return java.lang.String Name of the 'Transaccion'.
 */
public String getTXName() {

	return this.NOMBRE_TRANSACCION;
}

/**
 * Funcion: Obtenemos el metodo en el cual se produce una excepcion
 * 				a partir de la traza de la pila<br>
 */
private String obtenerMetodoEjecucion(Object newOrigen, Throwable aExc) {

	String stackTrace = null;
	String aNameClass = null;
	String aExceptionName = null;
	String iName = "bbva";
	int idxStart = 0;
	int idxA = 0;
	int indexExc = 0;
	int indexClass = 0;
	int returnIndex = 0;
	int classIndex = 0;
	// newOrigen must be non-null. This line runs before the try block, so a null origin throws to
	// the caller.
	aNameClass = newOrigen.getClass().getName();
	try {

		java.io.ByteArrayOutputStream outStr = new java.io.ByteArrayOutputStream();
		java.io.PrintWriter aWriter = new java.io.PrintWriter(outStr);
		// The trace is printed to memory so that the frame text can be searched for the origin's
		// class name.
		aExc.printStackTrace(aWriter);
		aWriter.close();
		stackTrace = new String(outStr.toByteArray());
		idxStart = stackTrace.indexOf(aNameClass);
		String aName2 = null;
		// When the origin class does not appear in the trace, its superclass is tried instead.
		// This covers subclasses that inherit the method that threw.
		if (idxStart == -1) {
			aName2 =
				newOrigen.getClass().getSuperclass().getName();
			aNameClass = aName2;
			idxStart = stackTrace.indexOf(aNameClass);
		}
		if (idxStart != -1)
			{
			// Walks back to the tab that starts the frame line. substring(1) then drops that tab,
			// and the text is cut at the line separator. Example: "\tat a.B.m(B.java:5)" gives "at
			// a.B.m(B.java:5)".
			while((stackTrace.charAt(idxStart) != '\t')){
				idxStart = idxStart - 1;
				}
			stackTrace = stackTrace.substring(idxStart);
			stackTrace = stackTrace.substring(1,stackTrace.indexOf(System.getProperty("line.separator")));
			return stackTrace;
			}
			else
			{
			aExceptionName = aExc.getClass().getName();
			// With no class match, the search starts at the last occurrence of the exception's
			// class name in the trace.
			indexExc = stackTrace.lastIndexOf(aExceptionName);
			stackTrace = stackTrace.substring(indexExc);
			idxStart = stackTrace.indexOf(iName);
			// This branch runs when the text does not start with a letter. It uses the first
			// "bbva" frame in the trace.
			if ((! Character.isLetter(stackTrace.charAt(0))))
				{
				while((stackTrace.charAt(idxStart) != '\t')){
					idxStart = idxStart - 1;
					}
				stackTrace = stackTrace.substring(idxStart);
				stackTrace = stackTrace.substring(1,stackTrace.indexOf(System.getProperty("line.separator")));
				return stackTrace;
			}
			else
				{
				// Se descarta la primera línea (la de la propia excepción) y se
				// toma la siguiente línea de la traza.
				stackTrace = stackTrace.substring(stackTrace.indexOf(System.getProperty("line.separator")));
				// Skips the separator and indentation up to the first letter, so "\r\n\tat x.Y"
				// gives "at x.Y".
				while( !Character.isLetter(stackTrace.charAt(idxA)))
					{
					 idxA = idxA + 1;
					}
				stackTrace  = stackTrace.substring(idxA);
				stackTrace  = stackTrace.substring(0,stackTrace.indexOf(System.getProperty("line.separator")));
				return stackTrace;}
			}
		} catch (Exception aExcep)
		{
		// Any failure during parsing, such as an index out of range, gives a null method name
		// instead of an error.
		return null;
	}
}

/**
 * This method sets a key - value in a aditional information of the body.
 * @param key java.lang.String The key.
 * @param value java.lang.String The value.
  */
public void setAditionalData(String key, String value) {

	if (key == null) {
		Trace.trace(this.getClass().getName(), 32, "",
			"Se intentó introducir una clave nula en la información adicional de la excepción.");

		return;
	} // Fin if(key == null)

	if (value == null) {
		Trace.trace(this.getClass().getName(), 32, "",
			"Se intentó introducir una valor nulo para la clave '" + key + "' en la información adicional de la excepción.");

		return;
	} // Fin if(value == null)

	this.getErrorData().put(key, value);
} // Fin setAditionalData()

/**
 *@param newNgeCode   java.lang.String
 */
public final void setCodeError(java.lang.String newNgeCode) {

	// A null or blank code is rejected and only traced, so the previous code stays, which is "" by
	// default.
	if ((newNgeCode == null) || newNgeCode.trim().equals("")) {
		Trace.trace(this.getClass().getName(), 8, "NGE",
			"Error asignando código de mensaje: " + newNgeCode);

		return;
	} else {
		ngeCode = newNgeCode;
	} // Fin if((newNgeCode == null) || newNgeCode.trim().equals(""))

} // Fin setCodeError()

/**
 *@param aDescriptionMsg   java.lang.String
 */
public final void setDescriptionMsg(java.lang.String aDescriptionMsg) {

	descriptionError = aDescriptionMsg;
}

/**
 *@param aMsgBD   java.lang.String
 */
public final void setDescriptionMsgBD(java.lang.String aMsgBD) {

	descriptionMsgBD = aMsgBD;
}

/**
 *@param aThExc   java.lang.Throwable
 */
private final void setExcepcion(Throwable aThExc) {

	excepcion = aThExc;
}

public void setIdiomaAplicacion(String newIdiomaAplicacion) {

	this.idiomaAplicacion = newIdiomaAplicacion;
}

public void setIdiomaUsuario(String newIdiomaUsuario) {

	this.idiomaUsuario = newIdiomaUsuario;
}

/**
 *La capa 0 siempre es la invocada primero.
 Esto es U = 4, P = 3, M = 2, N = 1, B = 0
 *@param newListaInformacionCapas   java.util.Vector
 */
private void setListaInformacionCapas(java.util.Vector newListaInformacionCapas) {

	listaInformacionCapas = newListaInformacionCapas;
}

/**
 * Si el literal empieza por '_', se guarda sin ese primer carácter.
 *@param aLiteralIdioma   java.lang.String
 */
public final void setLiteralIdioma(java.lang.String aLiteralIdioma) {
	int index;
	// A null value leaves the previous literal in place.
	if (aLiteralIdioma == null)
		return;
	// Only a leading underscore is removed, and only one of them. Example: "_HOLA" gives "HOLA",
	// and "A_B" stays unchanged.
	index = aLiteralIdioma.indexOf('_');
	if (index == 0) {
		literalIdioma = aLiteralIdioma.substring(index + 1);
	} else {
		literalIdioma = aLiteralIdioma;
	}
}

/**
 * This method sets a parameter to be used in the Message creation.
 * Only non-null, non-empty names and values are stored.
 * @param parameterName java.lang.String Name of the parameter.
 * @param parameterValue java.lang.String Value of the parameter.
 */
public void setMsgParameter(String parameterName, String parameterValue) {

	/*Tratamos de aislar el error asegurándonos de que no se nos introduzcan valores nulos en las tablas*/
	if (
		parameterName == null
			|| parameterName.equals("")
			|| parameterValue == null
			|| parameterValue.equals("")) {
		Trace.trace(this.getClass().getName(), 32, "",
			"Se intentó introducir parámetros inválidos ("
				+ parameterName
				+ ", "
				+ parameterValue
				+ ") a la excepción con código de error: "
				+ this.getCodeError());
	} else {
		this.getMsgParameters().put(parameterName, parameterValue);
	} // Fin if(parameterName == null || .....
} // Fin setMsgParameter()

/**
 *@param newOrigen   java.lang.Object
 */
public final void setOrigen(Object newOrigen) {

	// Every call appends a new entry, so the list keeps the origins in the order they were
	// registered.
	super.setOrigen(newOrigen);
	// Layout of the entry: [0] class name, [1] layer number as text, [2] method line or null, [3]
	// unused.
	String[] datos = new String[4];
	datos[0] = newOrigen.getClass().getName();
	// Layers: servlet 4, Proceso 3, OperacionPresentacion 2, OperacionMulticanal 1, transaction or
	// any other type 0. The order of the checks matters if an origin matches more than one type.
	if (newOrigen instanceof javax.servlet.http.HttpServlet) {
		datos[1] = "4";
	} else if (
		newOrigen instanceof Proceso) {
		datos[1] = "3";

		if (NOMBRE_PROCESO == null) {
			NOMBRE_PROCESO = ((Proceso) newOrigen).getName();
		} // Fin if(NOMBRE_PROCESO == null)

	} else if (
		newOrigen
			instanceof
			OperacionPresentacion) {
		datos[1] = "2";

		if (NOMBRE_OPERACION_PRESENTACION == null) {
			NOMBRE_OPERACION_PRESENTACION =
				((OperacionPresentacion) newOrigen).getName();
		} // Fin if(NOMBRE_OPERACION_PRESENTACION == null)

	} else if (
		newOrigen
			instanceof
			OperacionMulticanal) {

		/* Una operación multicanal que ha originado una SQLException se registra en la capa 0 */

		if ((this.getException() != null)
			&& (this.getException() instanceof java.sql.SQLException)) {
			datos[1] = "0";
		} else {
			datos[1] = "1";
		}

		if (NOMBRE_OPERACION_MULTICANAL == null) {
			NOMBRE_OPERACION_MULTICANAL =
				((OperacionMulticanal) newOrigen).getName();

		} // Fin if(NOMBRE_OPERACION_MULTICANAL == null)

	} else if (
		newOrigen
			instanceof
			POTransaccion) {
		datos[1] = "0";

		if (NOMBRE_TRANSACCION == null) {
			NOMBRE_TRANSACCION = ((POTransaccion) newOrigen).getIdTx();
		} // Fin if(NOMBRE_TRANSACCION == null)

	} else {
		datos[1] = "0";
	}

	// When there is no wrapped cause, this exception's own trace is parsed instead.
	if (this instanceof com.meltenix.ii.sf.base.BbvaNGException) {
		if (getException()!=null)
			datos[2] = obtenerMetodoEjecucion(newOrigen,getException());
		else
			// getException() = null es porque hemos generado la excepcion directamente
			datos[2] = obtenerMetodoEjecucion(newOrigen,this);
	}
	else
		datos[2] = obtenerMetodoEjecucion(newOrigen,this);

	getListaInformacionCapas().addElement(datos);
}

/**
 *@param newSubtipoError   java.lang.String
 */
public final void setSubtipoError(java.lang.String newSubtipoError) {

	subTipoError = newSubtipoError;
}

public String toSimpleString() {

	// Joins the message code with the inherited code in a single line.
	return "BbvaARQException: CodeError: " + this.getCodeError() + " ,Code: " + this.getCodigo();
}

public void toTraceCBTF() {
}
}
