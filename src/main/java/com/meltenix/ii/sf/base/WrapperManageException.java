/*
 * Fills an exception that carries an error code with its multilingual data. accessToBD loads label
 * tables for the code through CacheIdioma into the instance field aData, and loadData then copies
 * severity, title, user message and description from those tables into the exception, replacing
 * @%key%@ placeholders with the exception's message parameters. evaluateSeverity finally routes
 * the exception to the journal and, at the highest level, to the TEC wrapper. send runs these
 * three steps in that order, and because aData is shared state, loadData depends on accessToBD
 * having run first on the same instance.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Trace;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * La clase WrapperManageException dispone de métodos privados y públicos que
 * dan soporte a toda la lógica del procedimiento a seguir por el wrapper.
 */
public class WrapperManageException {
	/**
	 * Severity levels as parsed from the label COD_SEVERID; WARNING and any number outside 2 to 4
	 * match no case in evaluateSeverity, so nothing is sent for them.
	 */
	private final static int WARNING  = 1;
	private final static int ERROR 	  = 2;
	private final static int CRITICAL = 3;
	private final static int FATAL 	  = 4;
	
	private BbvaNGException aBbvaExc  = null;
	/**
	 * Label table for the exception being processed, written by accessToBD and read by loadData.
	 */
	private Hashtable aData			  = null;

	/**
	 * Placeholder delimiters: in "Hola @%nombre%@" the key nombre sits between PRE_PARAM and
	 * POST_PARAM.
	 */
	private static final String PRE_PARAM  = "@%";
	private static final String POST_PARAM = "%@";

	private BbvaNGException accessToBD(BbvaNGException aNGExce){
		String aLanguage=null;
		aLanguage = aNGExce.getIdiomaUsuario();
		// An empty user language skips the lookup; a null one throws NullPointerException here,
		// which send catches as a database failure.
		if (!aLanguage.equals(""))
			aData = getLabelsFromCache(aLanguage, aNGExce);
		//si no hay etiquetas para el idioma del usuario se prueba con el de la aplicación
		if (aData == null || aData.size() == 0) {
			aLanguage = aNGExce.getIdiomaAplicacion();
			if (!aLanguage.equals(""))
				aData = getLabelsFromCache(aLanguage, aNGExce);
		}
		//en último caso se prueba con el idioma de machete
		if (aData == null || aData.size() == 0) {
	 	// The fallback language is queried without the empty check, and it is the language later
	 	// used for default labels and the title.
	 	aLanguage = aNGExce.getIdiomaMachete();
		aData = getLabelsFromCache(aLanguage, aNGExce);
		}
		//si el código no existe en bd para ningún idioma se usan las etiquetas por defecto
		if (aData == null || aData.size() == 0) {
			Trace.trace(this.getClass().getName(), 32, "NGE", 
					"No está definido el código de error: '" +aNGExce.getCodeError() + "' para ningún idioma.");
			// Default labels are used only when all three languages gave no data, so aData is
			// populated from here on.
			aData = CacheIdioma.getDefaultEtiquetas(aLanguage, aNGExce.getCodeError());
		}
		//si contiene título
		if (aNGExce.getParametroTitulo() != null &&
				aNGExce.getParametroTitulo().startsWith("TIT")) {
			 
			Hashtable ht =null;
			try {
			 // Title codes starting with "TIT" have their own label entry; its DES_USUARIO2 text
			 // is stored under "TIULO", the key loadData reads back.
			 ht = CacheIdioma.getEtiquetas(aLanguage, aNGExce.getParametroTitulo());
			} catch (BbvaARQException bbvaEx) {
				//En caso de error obtenemos el título de los defaults
				Trace.trace(this.getClass().getName(), 32, "NGE", 
						"Error al obtener el Título de la base de datos. " +
						"Código: '" + aNGExce.getParametroTitulo() +
						"'.");
				ht = CacheIdioma.getDefaultEtiquetas(aLanguage, aNGExce.getParametroTitulo());				
			}
			aData.put("TIULO",ht.get("DES_USUARIO2"));
		}
		return aNGExce;
	}

/**
 * The closing marker is searched from desde rather than from the opening marker, so a stray "%@"
 * before the next "@%" is turned into ".." and the scan restarts. For "a %@ b @%x%@", the opening
 * marker is at 6 and the closing one at 2, which gives "a .. b @%x%@".
 */
public static String chainReplaceParameters (String chain, Hashtable params){
	
	String aParText = "";
	String aParam   = "";
	Vector aAux		= new Vector();
	String finalText = chain;
	int indiceFin;
	String aAux2;
	int desde = 0;

	while (finalText.indexOf(PRE_PARAM, desde) != -1)
		{
			int indiceComienzo = finalText.indexOf(PRE_PARAM, desde);
			indiceFin = (finalText.indexOf(POST_PARAM, desde));
			// With no closing marker left, the text is returned with the remaining "@%" untouched.
			if (indiceFin == -1){
				return finalText;
			} else {
				//Deteccion si el parametro es correcto
				int auxInd = indiceFin;
				if (auxInd < indiceComienzo){
					finalText = finalText.substring (0, indiceFin) +
								 ".." +
								 finalText.substring(indiceFin + POST_PARAM.length());
					continue;
				}
				aParam = finalText.substring(indiceComienzo + PRE_PARAM.length(), indiceFin );				
			}
			// A key that itself contains a marker, as in "@%a@%b%@" whose key is "a@%b", is not
			// looked up; its cleaned form "a..b" is inserted literally.
			if ( aParam.indexOf(PRE_PARAM) == -1 && aParam.indexOf(POST_PARAM) == -1 )
				 aParText = (String)(params.get(aParam));
			else
			{
				 aParText = limpiarClave( aParam );
			}

			Trace.trace(getLoggerCategory(), 32, "NGE", "Replace dynamic parameters [" + aParam + ", " + aParText + "]");

			aAux2 = finalText.substring(indiceFin + POST_PARAM.length());
			// Example: "Hola @%nombre%@!" with nombre=Ana becomes "Hola Ana!"; the scan resumes
			// after the inserted text and ends once no "@%" remains beyond it.
			finalText = finalText.substring (0, indiceComienzo) +
							aParText + aAux2;
			// Resuming after the inserted value keeps markers inside it from being expanded again;
			// String.valueOf matches the four characters written for a null value.
			desde = indiceComienzo + String.valueOf(aParText).length();
		}
	return finalText;
}

/**
 * Unparseable severity falls back to ERROR. ERROR and CRITICAL go to the journal, and FATAL also
 * goes to the TEC when isAvailableTEC reports it enabled.
 */
private BbvaNGException evaluateSeverity (BbvaNGException aNGExce) {
	
	int aSeveritySentPush=ERROR;
	
	Trace.trace(this.getClass().getName(), 32, "NGE", "Evaluando severidad del código de mensaje " +
			"para el tratamiento de la siguiente información: " +
			" Severidad: " + aNGExce.getSeveridad() + 
			" Descripción Multiidioma: " + aNGExce.getDescriptionMsgBD() + 
			" Descripción Programador: " + aNGExce.getDescriptionMsg() + 
			" CodeError: " + aNGExce.getCodeError() + 
			" Code: " + aNGExce.getCodigo()); 
	// Por defecto la severidad es ERROR (2)
	try {
		aSeveritySentPush = Integer.parseInt(aNGExce.getSeveridad()); 
	} catch (NumberFormatException aNFExc) {
		Trace.trace (this.getClass().getName(), 8, "NGE", "Error evaluando el nivel de severidad: " + 
				aNGExce.getSeveridad() + ", " +
				"para el código de mensaje: " + aNGExce.getCodeError() +
				". Asignando severidad 2 por defecto." );
		aSeveritySentPush = ERROR;
	}
	
	switch (aSeveritySentPush) {
		case ERROR:			new WrapperJournal().send(aNGExce);
							break;
		case CRITICAL:		new WrapperJournal().send(aNGExce);
							break;
		case FATAL:			new WrapperJournal().send(aNGExce);
							if (WrapperTEC.isAvailableTEC()) 
								new WrapperTEC().send(aNGExce);
							break;
	}

	return aNGExce;
}

/**
 * Returning null on a cache failure lets accessToBD move on to the next language instead of
 * aborting.
 */
private Hashtable getLabelsFromCache(String aLanguage, BbvaNGException aNGExc) {
	try{
		return CacheIdioma.getEtiquetas(aLanguage, aNGExc.getCodeError());
	}catch (BbvaARQException aBbvaARQ){

		Trace.trace(this.getClass().getName(), 8, "NGE", "Error al obtener la etiqueta de información para el código: '" +
				aNGExc.getCodeError() + "', con el idioma: '" +
				aLanguage + "'");
		return null;			
	}
}


/**
 * Replaces every delimiter with "..", opening markers first, until none remain, so a key can no
 * longer be read as a placeholder.
 */
private static String limpiarClave (String chain)
{
	String strDeCambio;
	while (chain.indexOf(PRE_PARAM) != -1 || chain.indexOf(POST_PARAM) != -1)
	{
		strDeCambio = null;
		if (chain.indexOf(PRE_PARAM) != -1) strDeCambio = PRE_PARAM;
		else strDeCambio = POST_PARAM;
		int indiceComienzo = chain.indexOf(strDeCambio);
		chain = chain.substring (0, indiceComienzo) + ".." + chain.substring
									(indiceComienzo + strDeCambio.length());

	}
	return chain;
}

/**
 * Reads aData left by accessToBD. A missing label makes toString throw NullPointerException, which
 * each block logs and rethrows so that send treats it as a failure.
 */
private BbvaNGException loadData(BbvaNGException aNGExce) 
	throws Exception{
	//si contiene título se le asigna la traducción multiidioma obtenida
	if (aNGExce.getParametroTitulo() != null && aNGExce.getParametroTitulo().startsWith("TIT")) {		

		aNGExce.setParametroTitulo(aData.get("TIULO").toString().trim());
	}
	//poner severidad
			try {
				aNGExce.setSeveridad(aData.get("COD_SEVERID").toString().trim());
			} catch (Exception aExc1) {
				Trace.trace(this.getClass().getName(), 8, "NGE", "Error obteniendo Código de Severidad " 
						+ "para el Código de Mensaje: '" + aNGExce.getCodeError() +
								"'."); 
				throw aExc1;
			}
				//poner mensaje de usuario (msg)
			try {
				// A message the caller already set is kept as is and gets no placeholder
				// replacement.
				if ((aNGExce.getMsg()!=null) && !aNGExce.getMsg().trim().equals("")) {
					Trace.trace(this.getClass().getName(), 32, "NGE", "Mensaje de usuario" +
							" respetado" + " (" + aNGExce.getMsg()+ "), no se obtiene de BD.");
				} else {
				aNGExce.setMsg(aData.get("DES_USUARIO2").toString());
					tratarParametros("DES_USUARIO2", aNGExce);					
				}

			} catch (Exception aExc2) {
				Trace.trace(this.getClass().getName(), 8, "NGE", "Error obteniendo Mensaje de Usuario " 
						+ "para el Código de Mensaje: '" + aNGExce.getCodeError() +
								"'."); 
				throw aExc2;
			}
		//poner descripción multiidioma
		try {
				aNGExce.setDescriptionMsgBD(aData.get("DES_DESCRAPL").toString());
				tratarParametros("DES_DESCRAPL", aNGExce);
				return aNGExce;
		} catch (Exception aExc3) {
			Trace.trace(this.getClass().getName(), 8, "NGE", "Error obteniendo Descripción " 
					+ "para el Código de Mensaje: '" + aNGExce.getCodeError() +
							"'."); 
			throw aExc3;
		}
	}
	
	/**
	 * Each step stores the error text in the description before rethrowing, so the reports sent
	 * from the outer catch carry the cause.
	 */
	public BbvaNGException send(BbvaNGException aException) {
		
		BbvaNGException aNGExc	= aException;
		
		try{ 
		// 1. Busca el código en la tabla de códigos y mensajes de la base de datos
			try {
				aNGExc = accessToBD (aNGExc);
			}catch (Exception excI){
				Trace.trace(this.getClass().getName(), 32, "NGE", "Error al acceder a base de datos. " +
						"Error: " + excI.toString() + 
						". Origen: " + this.getClass().getName() + ".accessToBD()");
				aNGExc.setDescriptionMsg("Error al acceder a base de datos. " +
						"Error: " + excI.toString()); 
				throw excI;				
			}
			
			// 2. Carga la información que obtiene de la base de datos en el wrapper. 
			try {
				aNGExc = loadData(aNGExc);
			}catch (Exception excII){
				Trace.trace(this.getClass().getName(), 32, "NGE", "Error cargando información de la base " +
						"de datos en la excepción. " +
						"Error: " + excII.toString() + 
						". Origen: " + this.getClass().getName() + ".loadData()");			
				aNGExc.setDescriptionMsg("Error al acceder a base de datos. " +
						"Error: " + excII);				
				throw excII;				
			}
			
			// 3. Evalua los diferentes casos posibles y realiza las acciones pertinentes.	
			try {
				aNGExc = evaluateSeverity(aNGExc);
			}catch (Exception excIII){
				Trace.trace(this.getClass().getName(), 32, "NGE", "Error evaluando la severidad de la " +
						"excepción. " +
						"Error: " + excIII.toString() +
						". Origen: " + this.getClass().getName() + ".evaluateSeverity()");
				aNGExc.setDescriptionMsg("Error al acceder a base de datos. " +
						"Error: " + excIII); 
				throw excIII;
			}
		
	}catch(Exception aExc){
		// Any failed step is reported to both the journal and the TEC without the availability
		// check; WrapperTEC.send catches its own exceptions, so the exception is still returned.
		new WrapperJournal().send(aNGExc);
		new WrapperTEC().send(aNGExc);	
	}
	// 4. Devuelve el objeto BbvaNgException con todos sus datos correctos.
	return aNGExc;
	}
	/**
	 * Only the two label names choose a field to substitute in place; any other name leaves the
	 * exception unchanged.
	 */
	private static void tratarParametros(String parametro,
			BbvaNGException bbvaNgException) {
		
		String cadena = null;
		
		if (parametro.equals("DES_DESCRAPL"))
			bbvaNgException.setDescriptionMsgBD(chainReplaceParameters(bbvaNgException.getDescriptionMsgBD(),bbvaNgException.getMsgParameters()));
		else if (parametro.equals("DES_USUARIO2"))
			bbvaNgException.setMsg(chainReplaceParameters(bbvaNgException.getMsg(),bbvaNgException.getMsgParameters()));
	}
/**
 * Static callers such as chainReplaceParameters have no instance for getClass, so they take their
 * trace category from here.
 */
public static String getLoggerCategory() {
	return "com.meltenix.ii.sf.base.WrapperManagerException";
}

}
