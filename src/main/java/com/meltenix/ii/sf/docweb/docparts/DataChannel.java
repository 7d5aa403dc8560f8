package com.meltenix.ii.sf.docweb.docparts;

import com.meltenix.ii.sf.docweb.DocWebException;
import com.meltenix.ii.sf.docweb.DocWebService;

import java.util.HashMap;

/**
 * <p>La clase DataChannel incluye todos los datos del canal para
 * poder indicar que pagina del AFP o AFPDS se utilizara para 
 * situar el texto dentro de la pagina.</p>
 * 
 * @see DataPage
 */
public class DataChannel {
	private String channelFile=null;
	private String channelKey=null;
	/**
	 * Starts empty rather than null, so addTextChain can append directly and file mode never sees
	 * a null here.
	 */
	private String textChain="";
	
	private Integer channelNumber=null;
	private Integer dataOnInput=null;
/**
 * Constructor de la clase que indica si se enviaran los datos en el input <i>(value=1)</i>
 *  o en un fichero <i>(value=0)</i>.  
 * @param   theChannelNumber
 * @param   theDataOnInput
 */
	public DataChannel(int theChannelNumber,int theDataOnInput) throws DocWebException {
		// The channel number is stored without any range check.
		super();
		this.channelNumber = new Integer(theChannelNumber);
		this.dataOnInput = new Integer(theDataOnInput);
		if(!(this.getDataOnInput().intValue()==1||this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(5,"fichero_canal,dato_en_entrada,0");			
		}
	}
/**
 * Añade una cadena de texto al contenido final de la pagina
 * @param   textChain
 */
	public void addTextChain(String textChain) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"cadena_texto,dato_en_entrada,1");
		}
		// Chains are joined with no separator, so "ab" then "cd" gives "abcd". Repeated calls keep
		// growing the same page text.
		this.textChain += textChain;
	}
/**
 * Devuelve el contenido del objeto en un HashMap compatible con la estructura de entrada del DocWeb
 * 
 * @return   A HashMap 
 */
	public HashMap asHashMap() {
		HashMap retorno = new HashMap();
			retorno.put("numero_canal", this.getChannelNumber());
			retorno.put("dato_en_entrada", this.getDataOnInput());
			// The constructor allows only 0 or 1, so exactly one of these branches runs.
			if(this.getDataOnInput().intValue()==0){
				retorno.put("fichero_canal", this.getChannelFile());
				retorno.put("clave_canal", this.getChannelKey());
			}else if(this.getDataOnInput().intValue()==1){
				retorno.put("cadena_texto", this.getTextChain());
			}
		return retorno;
	}
	
	
	/**
	 * Devuelve el valor el fichero que contiene la información del Channel  
	 * 
	 * @return   A String with a path de fichero dato
	 */	
	public String getChannelFile() {
		return this.channelFile;
	}
	
	
	public String getChannelKey() {
		return this.channelKey;
	}
	
	public Integer getChannelNumber() {
		return this.channelNumber;
	}
	
	public Integer getDataOnInput() {
		return this.dataOnInput;
	}
	
	public String getTextChain() {
		return this.textChain;
	}
	
	public void setChannelFile(String channelFile) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"fichero_canal,dato_en_entrada,0");			
		}
		this.channelFile = channelFile;
	}
	
	public void setChannelKey(String channelKey) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"clave_canal,dato_en_entrada,0");			
		}
		this.channelKey = channelKey;
	}
		
	/**
	 * Devuelve el contenido del objeto en un String 
	 * 
	 * @return   A String  
	 */
	public String toString(){
		String retorno = "DataChannel: {";
		retorno += DocWebService.hashMapToString(this.asHashMap());
		retorno +="}" ;
		return retorno;
	}
}
