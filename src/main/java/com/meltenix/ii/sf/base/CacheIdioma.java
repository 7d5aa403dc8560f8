/*
 * Caches message texts in a static two-level Hashtable that maps a language to its codes, and each
 * code to a table of column values, loading missing entries from the multilanguage database.
 * getEtiquetas looks in the cache without creating anything. On a miss, getEtiquetasFromDB splits
 * the ten-character code, queries through GestionExcepcionesFuncionalidadIdioma and stores the row
 * fields in a table from getHashCodigos, which counts each new code in NUM_ENTRADAS. When that
 * count reaches the configured maximum, reset drops the whole cache before loading. All state is
 * static and shared by every caller, and getContentAsHTML dumps it as a table.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.gestionexcepciones.GestionExcepcionesFuncionalidadIdioma;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Esta clase es la implementación de la cache de Multiidioma.
*/
public class CacheIdioma {

	/**
	* Número de entradas en la cache.
	*/
	private static int NUM_ENTRADAS = 0;

	/**
	* Tabla que contiene todo el contenido de la cache multiidioma.
	*/
	private static Hashtable cacheMultiidioma = null;

	public static final String TITULO = "TIULO";
	public static final String TLNE_TTLNEAER = "BDER.TBDERCOD";
	public static final String TLNE_TTLNEAID = "BDER.TBDERMSG";
	
	/**
	 * Keys under which each cached code table stores its fields. They are also the column headers
	 * in getContentAsHTML, and splitCodeError builds its result under the same key strings.
	 */
	public static final String DB2_COD_ERRFUNC = "COD_ERRFUNC";
	public static final String DB2_COD_ERRTIPO = "COD_ERRTIPO";
	public static final String DB2_QNU_SECUEN = "QNU_SECUEN";
	public static final String DB2_COD_SEVERID = "COD_SEVERID";
	public static final String DB2_COD_IDIOMA = "COD_IDIOMA1";
	public static final String DB2_DES_DESCRIP = "DES_DESCRAPL";
	public static final String DB2_DES_USUARIO = "DES_USUARIO2";	
	
	/**
	 * Creates the top-level table lazily, so after reset sets it to null the next access starts
	 * with an empty cache.
	 */
	private static Hashtable getCacheMultiidioma() {
		if (cacheMultiidioma == null) {
			cacheMultiidioma = new Hashtable();
			Trace.trace(getLoggerCategory(), 32, "NGE","Creada nueva caché multiidioma.");
		}
		return cacheMultiidioma;
	}
	
	public static String getContentAsHTML(){

		StringBuffer sb = new StringBuffer();

		sb.append("<table border=\"1\">\n");
		
		sb.append("   <tr>\n");
			sb.append("      ").append("<th>").append(DB2_COD_IDIOMA).append("</th>");
			sb.append("<th>").append(DB2_COD_ERRFUNC).append("</th>");
			sb.append("<th>").append(DB2_COD_ERRTIPO).append("</th>");
			sb.append("<th>").append(DB2_QNU_SECUEN).append("</th>");
			sb.append("<th>").append(DB2_COD_SEVERID).append("</th>");			
			sb.append("<th>").append(DB2_DES_DESCRIP).append("</th>");
			sb.append("<th>").append(DB2_DES_USUARIO).append("</th>");			
		sb.append("   </tr>\n");
		
		Hashtable htDatos = null;
		String codigo_error = null;
		String des_usuario = null;
		
		// Walks every cached language and every code under it, writing one row per code in the
		// same column order as the header row.
		Enumeration e = getCacheMultiidioma().keys();
		while( e.hasMoreElements() ) {
			String idioma = (String)e.nextElement();
			Hashtable htCodigos = (Hashtable)getCacheMultiidioma().get(idioma);
			Enumeration e2 = htCodigos.keys();
			while( e2.hasMoreElements() ) {
				sb.append("   <tr>\n");
				codigo_error = (String)e2.nextElement();
				htDatos = (Hashtable)htCodigos.get(codigo_error);
				
				String cod_errfunc = (String)htDatos.get(DB2_COD_ERRFUNC);
				String cod_errtipo = (String)htDatos.get(DB2_COD_ERRTIPO);
				String qnu_secuen = (String)htDatos.get(DB2_QNU_SECUEN);
				String cod_severidad =(String)htDatos.get(DB2_COD_SEVERID);
				des_usuario = (String)htDatos.get(DB2_DES_USUARIO);
				String des_descrip = (String)htDatos.get(DB2_DES_DESCRIP);
				
				sb.append("<td>").append(idioma).append("</td>");
				sb.append("<td>").append(cod_errfunc).append("</td>");
				sb.append("<td>").append(cod_errtipo).append("</td>");
				sb.append("<td>").append(qnu_secuen).append("</td>");

				sb.append("<td>").append(cod_severidad).append("</td>");
				sb.append("<td>").append(des_descrip).append("</td>");
				sb.append("<td>").append(des_usuario).append("</td>");
				sb.append("   </tr>\n");
				// After a language's first row its language cell shows "..", so ES with three
				// codes prints ES, .., .. in that column.
				idioma = "..";
			}
		}
		sb.append("</tr>\n");
		sb.append("</table>\n");
		
		return sb.toString();
	}
	
	/**
	 * Builds a fallback table for a code absent from the database: severity "2", a description
	 * naming the code and language, and a user message read from the
	 * HTMLClient.defectoMensajeError setting. The split code fields are not set.
	 */
	public static Hashtable getDefaultEtiquetas(String idioma, String code){
		// Datos por defecto para un código no definido.
		Hashtable htDatos = new Hashtable();
		htDatos.put(DB2_COD_SEVERID,"2");  // ERRORES.

		htDatos.put(DB2_COD_IDIOMA,idioma);
		htDatos.put(DB2_DES_DESCRIP,new StringBuffer("El código '").append(code)
			.append("' para el idioma '").append(idioma).append("' no se encuentra ")
				.append("definido en la base de datos multiidioma.").toString());
		
		try{
			htDatos.put(DB2_DES_USUARIO,
				(String)Settings.getSettings().getValueAt("HTMLClient.defectoMensajeError"));
		}catch(DSEObjectNotFoundException aExc){
			// When the setting is missing, this is traced and a fixed Spanish message is used
			// instead.
			Trace.trace(getLoggerCategory(), 8, "NGE",
				new StringBuffer(aExc.toString())
					.append(". Asignando descripción del mensaje al usuario, por defecto.").toString());
			htDatos.put(DB2_DES_USUARIO,
				"Servicio temporalmente indisponible. Inténtelo más tarde.");
		}
		return htDatos;
	}

	/**
	* Este método es el encargado de suministrar las etiquetas al componente.
	* Obtiene primero en las etiquetas de la cache multiidioma; si no están las
	* obtiene de base de datos, las incluye en la cache y vuelve a devolver
	* la información de las etiquetas.
	*
	* @param   String	idioma		Lenguaje de acceso o consulta.
	* @param   String	code		Código de etiqueta de consulta.
	*
	* @return  Hashtable     		Estructura que almacena la información multiidioma.
	*/
	public static Hashtable getEtiquetas(String idioma, String code) throws BbvaARQException {
		Trace.trace(getLoggerCategory(), 32, "NGE",new StringBuffer("Obteniendo de ")
				.append("la caché: ").append(idioma).append(", ").append(code).toString());

		Hashtable retorno = null;
		// Passing true means an unknown language returns null rather than adding an empty language
		// table.
		Hashtable htIdioma = getHashIdioma(true,idioma);

		if (htIdioma  != null) {
			Hashtable htCodigo  = (Hashtable)htIdioma.get(code);
			if (htCodigo  != null) {
				retorno = htCodigo;
			}
		}

		// A miss goes to the database, which caches what it reads; an invalid code yields null
		// there, and an unregistered one throws.
		if(retorno != null){
			// La información está en la cache
			return retorno;
		}else{
			// Obtener los datos de base de datos.
			return getEtiquetasFromDB(code,idioma);
		}
	}
	
	/**
	* Recupera las etiquetas para un idioma y código dados
	* de la base de datos multidioma.
	*
	* @param   String	code        	Código de la etiqueta.
	* @param   String	idioma          Idioma de la etiqueta.
	*
	* @return  Hashtable             	Estructura multidimensional que almacena la
	*									información multiidioma.
	*/
	private static Hashtable getEtiquetasFromDB(String code, String idioma)throws BbvaARQException {

		Hashtable htRetorno = null;
		Hashtable htErrorData = null;  //datos del error.
		Hashtable htDatos = null; //datos de la descripción multiidioma.
		int contador = 0;

		String errfunc = null;
		String errtipo = null; 
		String qnusecuen = null;  
		String cod_errfunc = null; 
		String cod_errtipo = null; 
		String qnu_secuen = null; 
		String cod_severidad = null;
		String cod_idioma = null; 
		String des_descrip = null; 
		String des_usuario = null;

		StringBuffer sqlQuery = null;
		
		GestionExcepcionesFuncionalidadIdioma gEFI = null;
		Vector v = new Vector();
		
		// The limit is checked before loading, so with the default of 15 the miss after fifteen
		// cached codes clears every language and restarts the count at zero.
		if(NUM_ENTRADAS == getMaxNumberOfEntries()){
			reset();
		}

		// código partido de error
		htErrorData = splitCodeError(code);
		// A null split means the code was null or not ten characters long, so null is returned
		// without querying or throwing.
		if (htErrorData == null){
			return null;
		}

		errfunc = (String)htErrorData.get(DB2_COD_ERRFUNC);
		errtipo = (String)htErrorData.get(DB2_COD_ERRTIPO);
		qnusecuen = (String)htErrorData.get(DB2_QNU_SECUEN);
		
		// Abro database
		try{
			// The GlobalComunHost source is tried first. Any exception, including a non-numeric
			// sequence part, repeats the same query against BDDefecto.
			try{
				gEFI = new GestionExcepcionesFuncionalidadIdioma("GlobalComunHost");
				v = getVector(gEFI,code,errfunc,errtipo,qnusecuen,idioma);
			}catch(Exception e){
				gEFI = new GestionExcepcionesFuncionalidadIdioma("BDDefecto");
				v = getVector(gEFI,code,errfunc,errtipo,qnusecuen,idioma);
			}
			
			// Every returned row writes into the same table for this language and code, so with
			// several rows the last row's values stay cached and are returned.
			Enumeration enumeration = v.elements();
			while (enumeration.hasMoreElements()){
				contador++;
				gEFI = (GestionExcepcionesFuncionalidadIdioma)enumeration.nextElement();
				
				cod_errfunc = gEFI.getCod_Errfunc();
				cod_errtipo = gEFI.getCod_Errtipo();
				qnu_secuen = Integer.toString(gEFI.getQnu_Secuen());
				cod_idioma = gEFI.getCod_Idioma();
				des_usuario = gEFI.getDes_Usuario();
				des_descrip = gEFI.getDes_Descrip();

				// Codes starting with TIT carry no numeric severity; a fixed text is stored in its
				// place.
				if (code.startsWith("TIT")) {
					cod_severidad = "NOT SEVERITY (A TITLE)";
				}else{
					cod_severidad = Integer.toString(gEFI.getCod_Severid());
				}
				
				// Obtiene el hashtable del algún código para un idioma concreto.
				htDatos = getHashCodigos(false,idioma,code);
				
				htDatos.put(DB2_COD_ERRFUNC,cod_errfunc.trim());
				htDatos.put(DB2_COD_ERRTIPO,cod_errtipo.trim());
				htDatos.put(DB2_QNU_SECUEN,qnu_secuen.trim());
				htDatos.put(DB2_COD_SEVERID,cod_severidad.trim());
				htDatos.put(DB2_COD_IDIOMA,cod_idioma.trim());
				htDatos.put(DB2_DES_USUARIO,des_usuario.trim());
				if (des_descrip != null) {
					htDatos.put(DB2_DES_DESCRIP,des_descrip.trim());
				} else {
					htDatos.put(DB2_DES_DESCRIP,"");
				}
				htRetorno = htDatos;				
			}
		}catch(Exception e){
			Trace.trace(getLoggerCategory(), 8, "NGE",
				new StringBuffer("Error en acceso a base de datos de Multiidioma. Error: ")
					.append(e.toString()).toString());
			e.printStackTrace();
		}
		// Compruebo si se ha recuperado algún registro.
		if (contador == 0) {
			// Reached when no row was read, whether the query found none or access failed. The
			// exception carries the code as its CODE_ERROR parameter.
			Trace.trace(getLoggerCategory(), 8, "NGE",new StringBuffer("Se solicitó un código ")
					.append("de error que no está dado de alta en la base de datos multiidioma. Código: ")
					.append(code).toString());
			BbvaARQException bbvaARQ = new BbvaARQException("ARQ0002002","12","00");
			bbvaARQ.setMsgParameter("CODE_ERROR", code);
			throw bbvaARQ;
		}
		return htRetorno;
	}
	
	/**
	 * With consulta false, a missing code gets a new empty table registered under it, and
	 * NUM_ENTRADAS, the count getEtiquetasFromDB compares with the maximum, goes up by one.
	 */
	private static Hashtable getHashCodigos(boolean consulta,String idioma,String code){
		Hashtable htIdioma = getHashIdioma(consulta,idioma);
		Hashtable htCodes = (Hashtable)htIdioma.get(code);
		if (htCodes == null && !consulta) {
			htCodes = new Hashtable();
			htIdioma.put(code,htCodes);
			NUM_ENTRADAS++;
		}
		return htCodes;
	}
	
	/**
	 * Same query-or-create pattern at the language level; new languages are not counted in
	 * NUM_ENTRADAS.
	 */
	private static Hashtable getHashIdioma(boolean consulta,String idioma){
		Hashtable htIdioma = (Hashtable)getCacheMultiidioma().get(idioma);
		if (htIdioma == null && !consulta) {
			htIdioma = new Hashtable();
			getCacheMultiidioma().put(idioma,htIdioma);
		}
		return htIdioma;
	}
	
	/**
	* Numero máximo de entradas en la caché, por defecto: 15
	*
	* @return  int             Numero máximo de entradas en caché.
	*/
	private static int getMaxNumberOfEntries() {
		// The CacheMultidioma.MaxSize setting overrides the default of 15. If reading it throws
		// DSEException, the default is kept and traced.
		int retorno = 15;
		try {
			String maxSize = (String)Settings.getSettings().getValueAt("CacheMultidioma.MaxSize");
			retorno = Integer.parseInt(maxSize);
		} catch (DSEException e){
			Trace.trace(getLoggerCategory(), 64, "NGE",
				new StringBuffer("Asignando número máximo de entradas ")
					.append("en la caché, por defecto: ").append(retorno).toString());
		}
		return retorno;
	}
	
	private static Vector getVector(GestionExcepcionesFuncionalidadIdioma gEFI,
		String code, String errfunc, String errtipo, String qnusecuen, String idioma) 
			throws Exception{
		Vector v = new Vector();
		// TIT codes use the plain list with an int sequence, and other codes use the join query
		// with an Integer. Both parse qnusecuen, so "00042" becomes 42.
		if (code.startsWith("TIT")) {
			v = gEFI.listaGestionExcepcionesFuncionalidad(errfunc,errtipo,
				new Integer(qnusecuen).intValue(),idioma);
		}else{
			v = gEFI.listaGestionExcepcionesFuncionalidadJoin(
				errfunc,errtipo,new Integer(qnusecuen),idioma);
		}
		return v;
	}
	/**
	* Resetea la caché.
	*/
	public static void reset(){
		// Dropping the table reference and zeroing the count empties every language at once, and
		// the next access rebuilds the cache lazily.
		Trace.trace(getLoggerCategory(), 32, "NGE",
			new StringBuffer("Reseteada caché multiidioma. Número de entradas: ")
				.append(NUM_ENTRADAS).toString());
		cacheMultiidioma = null;
		NUM_ENTRADAS = 0;
	}
	
	private static Hashtable splitCodeError(String codeError){
		Hashtable htRetorno = null;
		String func = null;
		String tipo = null;
		String ord = null;
		
		if (codeError == null){
			Trace.trace(getLoggerCategory(), 8, "NGE",
				new StringBuffer("Error al obtener el código de mensaje: ")
					.append(codeError).toString());
			return htRetorno;
		} else if (codeError.length() != 10) {
			Trace.trace(getLoggerCategory(), 8, "NGE",new StringBuffer("La longitud ")
				.append("del código de mensaje es incorrecta. Código de Mensaje: '").append(codeError)
				.append("'. Longitud: ").append(codeError.length()).toString());
			return htRetorno;
		}
		// Splits the code as 3 + 2 + 5 characters, so "ABC1200042" gives function "ABC", type "12"
		// and sequence "00042".
		func = codeError.substring(0,3);
		tipo = codeError.substring(3,5);
		ord = codeError.substring(5);
		
		htRetorno = new Hashtable();
		htRetorno.put("COD_ERRFUNC",func);
		htRetorno.put("COD_ERRTIPO",tipo);
		htRetorno.put("QNU_SECUEN",ord);
		return htRetorno;
	}
	
	/**
	 * Category name passed to every Trace call in this class.
	 */
	public static String getLoggerCategory(){
		return "com.meltenix.ii.sf.base.CacheIdioma";
	}
}
