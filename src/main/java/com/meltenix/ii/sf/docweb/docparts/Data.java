package com.meltenix.ii.sf.docweb.docparts;

import com.meltenix.ii.sf.docweb.DocWebException;
import com.meltenix.ii.sf.docweb.DocWebService;

import java.util.HashMap;

/**
 * <p>La clase Data incluye la información para situar y mostrar
 * un texto dentro de un documento, o la referencia al fichero donde se encuentra
 * </p>
 */
public class Data {
	/**
	 * dataOnInput selects the mode. 1 means inline text with position, font and colour. 0 means a
	 * data file plus a key. Setters that belong to the other mode throw DocWebException.
	 */
	private Integer dataOnInput=null;
	private Integer blueColor=null;
	private Integer greenColor=null;
	private Integer redColor=null;
	private Integer rotation=null;
	private Float xPsition=null;
	private Float yPosition=null;

	private String dataFile=null;
	private String dataKey=null;
	private String font=null;
	private String units=null;
	private String text=null;
/**
 * Constructor que indica si se enviaran los datos en el input <i>(value=1)</i> o en un fichero 
 * <i>(value=0)</i>.  
 * @param   theDataOnInput
 */
	public Data(int theDataOnInput) throws DocWebException {
		super();
		// The value is checked after it is stored. Anything but 0 or 1 throws, so no instance with
		// another value leaves the constructor.
		this.dataOnInput = new Integer(theDataOnInput);
		if(!(this.getDataOnInput().intValue()==1||this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(5,"dato,dato_en_entrada,0");			
		}
	}
/**
 * Devuelve el contenido del objeto en un HashMap compatible con la estructura de entrada de DocWeb
 * 
 * @return   A HashMap  
 */
	public HashMap asHashMap() {
		HashMap retorno = new HashMap();
			retorno.put("dato_en_entrada", this.getDataOnInput());
			//Entrada de los datos en el input
			if(this.getDataOnInput().intValue()==1){
				retorno.put("texto", this.getText());
				retorno.put("rotacion", this.getRotation());
				retorno.put("color_red",this.getRedColor());
				retorno.put("color_green",this.getGreenColor());
				retorno.put("color_blue",this.getBlueColor());
				retorno.put("fuente", this.getFont());
				retorno.put("unidades", this.getUnits());
				retorno.put("posicion_x",this.getXPsition());
				retorno.put("posicion_y", this.getYPosition());
			//Entrada de los datos en un fichero	
			}else{
				retorno.put("fichero_dato", this.getDataFile());
				retorno.put("clave_dato", this.getDataKey());
			}
		return retorno;
	}
	/**
	 * Devuelve el valor correspondiente al color 
	 * 
	 * @returns   Integer
	 */
	public Integer getBlueColor() {
		return this.blueColor;
	}
	/**
	 * Devuelve el fichero donde se encuetra los datos que podra leer
	 * el DocWeb
	 * 
	 * @returns   Un path de un fichero
	 */
	public String getDataFile() {
		return this.dataFile;
	}
	/**
	 * Devuelve el nombre de la variable donde se encuentran el valor 
	 * 
	 * @returns   Un key del HashMap, donde se encuentra el dato
	 */
	public String getDataKey() {
		return this.dataKey;
	}
	/**
	 * Indica si los datos van en el input <i>(1)</i> o en un fichero <i>(0)</i>
	 * 
	 * @returns   Integer
	 */
	public Integer getDataOnInput() {
		return this.dataOnInput;
	}
	
	public String getFont() {
		return this.font;
	}
	
	public Integer getGreenColor() {
		return this.greenColor;
	}
	
	public Integer getRedColor() {
		return this.redColor;
	}
	
	public Integer getRotation() {
		return this.rotation;
	}
	
	public String getText() {
		return this.text;
	}
	
	public String getUnits() {
		return this.units;
	}
	
	public Float getXPsition() {
		return this.xPsition;
	}
	
	public Float getYPosition() {
		return this.yPosition;
	}
	
	public void setBlueColor(Number blueColor) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"color_blue,dato_en_entrada,1");
		}
		// Colours are truncated through intValue, so 12.9 becomes 12. A null argument throws
		// NullPointerException after the mode check passes.
		this.blueColor = new Integer(blueColor.intValue());
	}
	
	public void setDataFile(String dataFile) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"fichero_dato,dato_en_entrada,0");
		}
		this.dataFile = dataFile;
	}
	
	public void setDataKey(String dataKey) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"clave_dato,dato_en_entrada,0");
		}
		this.dataKey = dataKey;
	}
	
	/**
	 * Unlike the constructor, this does no 0/1 check and clears no fields. asHashMap treats any
	 * value other than 1 as file mode.
	 */
	public void setDataOnInput(Number dataOnInput) {
		this.dataOnInput = new Integer(dataOnInput.intValue());
	}
		
	public void setFont(String font) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"fuente,dato_en_entrada,1");
		}		
		this.font = font;
	}
	
	public void setGreenColor(Number greenColor) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"color_green,dato_en_entrada,1");
		}		
		this.greenColor = new Integer(greenColor.intValue());
	}
	
	public void setRedColor(Number redColor) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"color_red,dato_en_entrada,1");
		}		
		this.redColor = new Integer(redColor.intValue());
	}
	
	public void setRotation(Number rotation) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"rotacion,dato_en_entrada,1");
		}		
		this.rotation = new Integer(rotation.intValue());
	}
	
	public void setText(String text) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"texto,dato_en_entrada,1");
		}		
		this.text = text;
	}
	
	public void setUnits(String units) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"fuente,dato_en_entrada,1");
		}		
		this.units = units;
	}
	
	public void setXPsition(Number xPsition) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"posicion_x,dato_en_entrada,1");
		}		
		// The position is stored as float, so a double argument may lose precision.
		this.xPsition = new Float(xPsition.floatValue());
	}
	
	public void setYPosition(Number yPosition) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"posicion_y,dato_en_entrada,1");
		}		
		this.yPosition = new Float(yPosition.floatValue());
	}
	
	
	/**
	 * Devuelve el contenido del objeto en un String 
	 * 
	 * @return   A String  
	 */
	public String toString(){
		String retorno = "Data: {";
		retorno += DocWebService.hashMapToString(this.asHashMap());
		retorno +="}" ;
		return retorno;
	}	
	
}
