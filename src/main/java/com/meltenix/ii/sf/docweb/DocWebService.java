package com.meltenix.ii.sf.docweb;

import com.meltenix.ii.sf.docweb.docparts.DataPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import paquete_servidor.Generador_pdf;

/**
 * <p>DocWebService es al clase principal que define el Objeto DocWeb para poder
 * generar un documentos AFP o AFPDS a partir de los datos introducidos en differentes 
 * clases en un HashMap. Para poder generar el documentos se requiere setear una o varias Paginas
 * definidas a partir de las clases DataPage 
 * </p>  
 * <p>En Resumen el DocWebService es la agrupación completa de todos los datos necesarios
 * para poder generar un documento.
 * </p> 
 */

public class DocWebService{

	/**
	 * All fields start as null and stay null until their setter runs. asHashMap passes them to the
	 * generator as they are.
	 */
	private String aplication=null;
	private String docType=null; //AFP, AFPDS
	private String fileOverlayPath=null;
	private String imagesOverlayPath=null;
	private String fileChannelPath=null;
	private String imagesPath=null;
	private String imagesFilePath=null;
	private String filePageFormatPath=null;
	private String fileFontPath=null;
	private String fileMetricsPath=null;
	
	private String dataFilePath=null;
	private String units=null;
	private Float printer= null;
	/**
	 * Each element is what DataPage.asHashMap returned when addPage was called, not the DataPage
	 * itself.
	 */
	private ArrayList pagesList = null;
	private String overlayImageType=null;
	private String absolutePath = null;
	
	private HashMap docWebInput = null;
	//campos adicionales para control
	private long executionTime=0;
/**
 * Añade una página con todos su contenido al inputDocWeb
 * 
 * @param   dataPage A DataPage
 */
	public void addPage(DataPage dataPage){
		// The list is created on first use, so getPagesList returns null until a page is added or
		// setPagesList is called.
		if(pagesList==null){
			pagesList = new ArrayList();
		}
		// asHashMap is called twice here: once for the stored entry and once for the trace.
		pagesList.add(dataPage.asHashMap());
		OnlineMailpostService.trace("DocWebService.addPage: "+dataPage.asHashMap());
	}
/**
 * Devuelve el contenido del objeto en un HashMap 
 * compatible con la estructura de entrada de DocWeb
 * 
 * @return   A HashMap
 */	
	public HashMap asHashMap() {
		// Keys are the Spanish names of the DocWeb input structure. Unset fields are still put,
		// with a null value, rather than left out.
		HashMap retorno = new HashMap();
			retorno.put("aplicacion", this.getAplication());
			retorno.put("path_absoluto", this.getAbsolutePath());
			retorno.put("tipo_documento", this.getDocType());
			retorno.put("path_fichero_overlay", this.getFileOverlayPath());
			retorno.put("path_imagenes_overlay", this.getImagesOverlayPath());
			retorno.put("path_fichero_pageformat", this.getFilePageFormatPath());
			retorno.put("path_fichero_canal", this.getFileChannelPath());
			retorno.put("path_fichero_fuentes", this.getFileFontPath());
			retorno.put("path_fichero_metricas", this.getFileMetricsPath());
			retorno.put("path_imagen", this.getImagesPath());
			retorno.put("tipo_imagen_overlay", this.getOverlayImageType());
			retorno.put("path_fichero_dato", this.getDataFilePath());
			retorno.put("path_fichero_imagen", this.getImagesFilePath());
			retorno.put("unidades", this.getUnits());
			retorno.put("impresora", this.getPrinter());
			// The page list is put by reference, so pages added later also show up in a map built
			// earlier.
			retorno.put("pagina", this.getPagesList());
		return retorno;
	}
/**
 * Devuelve el directorio base indicado con setAbsolutePath()
 * 
 * @return 		un String con el directorio de trabajo indicado
 */

	public String getAbsolutePath() {
		return this.absolutePath;
	}
	

	/**
	 * Devuelve el valor de aplication 
	 * 
	 * @return   A String with the aplication name
	 */
	public String getAplication() {
		return this.aplication;
	}

	/** get DataFilePath
 	 * 
 	 * @return a string with the path of Data File
	 */
	
	public String getDataFilePath() {
		return this.dataFilePath;
	}
	
	public String getDocType() {
		return docType;
	}

	/**
	 * Devuelve el HashMap de entrada de DocWeb, creándolo si aún no existe
	 */
	public HashMap getDocWebInput(){
		// The map is created on first access, so this never returns null unless setDocWebInput was
		// given null.
		if(docWebInput==null){
			docWebInput = new HashMap();
		}
		return docWebInput;
	}

	
	/**
	 * Devuelve el tiempo de ejecución de la última llamada a invoquePdfLib.
	 */
	public long getExecutionTime() {
		return this.executionTime;
	}

	public String getFileChannelPath() {
		return this.fileChannelPath;
	}

	public String getFileFontPath() {
		return this.fileFontPath;
	}

	public String getFileMetricsPath() {
		return this.fileMetricsPath;
	}

	public String getFileOverlayPath() {
		return fileOverlayPath;
	}
	
	public String getFilePageFormatPath() {
		return this.filePageFormatPath;
	}
	
	
	
	public String getImagesFilePath() {
		return this.imagesFilePath;
	}

	
	public String getImagesOverlayPath() {
		return this.imagesOverlayPath;
	}

	public String getImagesPath() {
		return this.imagesPath;
	}
	
	public String getOverlayImageType() {
		return this.overlayImageType;
	}
	
	public ArrayList getPagesList() {
		return this.pagesList;
	}

	public Float getPrinter() {
		return this.printer;
	}

	
	public String getUnits() {
		return this.units;
	}
	
	
	/**
	 * Builds a log-friendly dump, one "(key: value)" per line with no newline after the last.
	 * String values over 30 characters are cut to their first 30, so a 45-character path shows
	 * only its first 30. Other values print in full through their own toString. Order follows
	 * HashMap iteration, not insertion, and an empty map gives an empty string.
	 */
	public static String hashMapToString(HashMap theHashMap){
		StringBuffer sb = new StringBuffer();
		Object o = null;
		for(Iterator keys = theHashMap.keySet().iterator();keys.hasNext();){
			Object key = keys.next();
			o = theHashMap.get(key);
			if(o instanceof String){
				String tmpStr = (String)o;
				if(tmpStr.length()>30){
					tmpStr=tmpStr.substring(0,30);
					o=tmpStr;
				}					
			}
			sb.append("("+key+": "+o+")");
			if(keys.hasNext()){
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	


/**
 * Sets the AbsolutePath
 * 
 * @param absolutePath Path base de directorio
 * 
 */
	public void setAbsolutePath(String absolutePath) throws DocWebException {
		// The new base is checked by joining it to the current base if one is already set,
		// otherwise to the root separator. Setting it again therefore resolves against the
		// previous value.
		if(pathExists(absolutePath)){
			this.absolutePath = absolutePath;
		}else{
			throw DocWebException.getException(3,("D;"+absolutePath));
		}
	}
	

	public void setAplication(String aplication) {
		this.aplication = aplication;
	}
	

	/**
	 * Set DataFilePath
	 * @param dataFilePath a string with the path of Data File
	 */
	public void setDataFilePath(String dataFilePath) throws DocWebException {
		// This and the other path setters resolve against absolutePath, so setAbsolutePath must
		// run first. On failure the field keeps its previous value.
		if(pathExists(dataFilePath)){
			this.dataFilePath = dataFilePath;
		}else{
			throw DocWebException.getException(3,("D,"+dataFilePath));
		}
	}

	/**
	 * Set el docwebType. y devuelve error si docwebType no es AFP o AFPDS.
	 */
	public void setDocType(String docType) throws DocWebException {
		// The comparison is case-sensitive, so "afp" is rejected. A null argument throws
		// NullPointerException here instead of DocWebException.
		if(docType.equals("AFP") || docType.equals("AFPDS")){
			this.docType = docType;
		}else{
			throw DocWebException.getException(1,docType);
		}
	}
	
	public void setDocWebInput(HashMap docWebInput){
		this.docWebInput = docWebInput;
	}


	/**
	 * Set new Execution Time
	 * 
	 */
	public void setExecutionTime(long newExecutionTime) {
		this.executionTime = newExecutionTime;
	}


	public void setFileChannelPath(String channelPath) throws DocWebException {
		if(pathExists(channelPath)){
			this.fileChannelPath = channelPath;
		}else{
			throw DocWebException.getException(3,("D,"+channelPath));
		}
	}


	public void setFileFontPath(String fontPath) throws DocWebException {
		if(pathExists(fontPath)){
			this.fileFontPath = fontPath;
		}else{
			throw DocWebException.getException(3,("D,"+fontPath));
		}
	}


	public void setFileMetricsPath(String metricsPath) throws DocWebException {
		if(pathExists(metricsPath)){
			this.fileMetricsPath = metricsPath;
		}else{
			throw DocWebException.getException(3,("D,"+metricsPath));
		}
	}


	public void setFileOverlayPath(String overlayPath) throws DocWebException {
		if(pathExists(overlayPath)){
			this.fileOverlayPath = overlayPath;
		}else{
			throw DocWebException.getException(3,("D,"+overlayPath));
		}
	}
	
	public void setFilePageFormatPath(String pageFormatPath) throws DocWebException {
		if(pathExists(pageFormatPath)){
			this.filePageFormatPath = pageFormatPath;
		}else{
			throw DocWebException.getException(3,("D,"+pageFormatPath));
		}
	}
	
	public void setImagesFilePath(String imagesFilePath) throws DocWebException {
		if(pathExists(imagesFilePath)){
			this.imagesFilePath = imagesFilePath;
		}else{
			throw DocWebException.getException(3,("D,"+imagesFilePath));
		}
	}
	
	public void setImagesOverlayPath(String imagesOverlayPath) throws DocWebException {
		if(pathExists(imagesOverlayPath)){
			this.imagesOverlayPath= imagesOverlayPath;
		}else{
			throw DocWebException.getException(3,("D,"+imagesOverlayPath));
		}
	}
	
	public void setImagesPath(String imagesPath) throws DocWebException {
		if(pathExists(imagesPath)){
			this.imagesPath = imagesPath;
		}else{
			throw DocWebException.getException(3,("D,"+imagesPath));
		}
	}
	
	public void setOverlayImageType(String overlayImageType) {
		this.overlayImageType = overlayImageType;
	}
	
	public void setPagesList(ArrayList pagesList) {
		this.pagesList = pagesList;
	}


	public void setPrinter(Float printer) {
		this.printer = printer;
	}

	public void setUnits(String units) throws DocWebException {
		String unitsCopy = units;
		// Only the exact upper-case values INCH, MM and PELS are accepted. A null argument throws
		// NullPointerException before the check.
		if(units.equals("INCH") || units.equals("MM") || units.equals("PELS")){
			this.units = units;
		}else{
			throw DocWebException.getException(2,unitsCopy);
		}
	}

	/**
	 * Genera el pdf a partir del contenido del objeto y guarda el tiempo empleado.
	 * 
	 * @return la salida del generador, o null si se produce un error
	 */
	public HashMap invoquePdfLib(){
 	    // The measured time covers building the input map, the trace and the generation. It is
 	    // stored even when generation fails.
 	    long time=System.currentTimeMillis();
 	    
 	    Generador_pdf tmp = new Generador_pdf();
 	    OnlineMailpostService.trace("DocWebService.invoquePdfLib (Hasmap to DocWeb): "+DocWebService.hashMapToString(this.asHashMap()));

 	    // The input map is built again rather than reusing the one traced above. Both hold the
 	    // same field values.
 	    tmp.setEntrada(this.asHashMap());
		
		
		HashMap pdfLibReturn = null;
		// Any exception from the generator is only traced. The caller gets null and no exception.
		try {
			tmp.construir_pdf();
			pdfLibReturn = tmp.getSalida();
		} catch (Exception e) {
			OnlineMailpostService.trace("Error en DocWeb: "+e.toString());
		}

		time=(System.currentTimeMillis()-time);
		this.setExecutionTime(time);  
		return pdfLibReturn;
	}
	
	/**
	 * Joins base and relative path with the platform separator, for example "/opt/doc" and "fonts"
	 * give "/opt/doc/fonts". With no base, the relative path is taken from the filesystem root.
	 * Any exception while checking counts as not existing.
	 */
	private boolean pathExists(String relativePath){
		try {
			String path = getAbsolutePath();
			if(path!=null){
				path=path+System.getProperty("file.separator")+relativePath;
			}else{
				path=System.getProperty("file.separator")+relativePath;
			}
			File f = new File(path);
			return f.exists();
		} catch (Exception e) {
			return false;
		}		
	}
	
	public String toString(){
		String retorno = "DocWebService: {";
		retorno += DocWebService.hashMapToString(this.asHashMap());
		retorno +="}" ;
		return retorno;
	}
}
