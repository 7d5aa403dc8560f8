package com.meltenix.ii.sf.docweb.docparts;

import com.meltenix.ii.sf.docweb.DocWebException;
import com.meltenix.ii.sf.docweb.DocWebService;

import java.util.HashMap;

/**
 * <p>La clase DataLogo incluye todos los datos para poder incluir una imagen
 * en un documento AFP o AFPDS.</p>
 *
 */

public class DataLogo {
	private String imageName=null;
	private String imageFile=null;
	private String imageKey=null;
	private String imageType=null;
	private String units=null;
	
	private Float xPosition=null;
	private Float yPosition=null;
	
	private Integer rotation=null;
	private Integer scale=null;
	private Integer dataOnInput=null;
/**
 * Construtor necesario para indicar si los datos entrar al lector o estaran
 * en un fichero: 0 en caso de un fichero y 1 para los datos
 * en el imput.
 * @param   theDataOnInput
 */
	public DataLogo(int theDataOnInput) {
		// Unlike Data and DataChannel, the mode value is not limited to 0 or 1. asHashMap treats
		// anything but 0 as inline, while the inline setters accept only exactly 1.
		super();
		this.setDataOnInput(new Integer(theDataOnInput));
	}
/**
 * Devuelve el contenido del objeto en un HashMap compatible con la estructura de entrada DocWeb
 * 
 * @return   A Image values in Hashmap object 
 */
	public HashMap asHashMap() {
		HashMap retorno = new HashMap();
		retorno.put("dato_en_entrada", this.getDataOnInput());
		// Only the fields of the current mode are output. Values set for the other mode are
		// ignored.
		if(this.getDataOnInput().intValue()==0){
			retorno.put("fichero_imagen", this.getImageFile());
			retorno.put("clave_imagen", this.getImageKey());
		}else{
			retorno.put("nombre_imagen", this.getImageName());
			retorno.put("tipo_imagen", this.getImageType());
			retorno.put("unidades", this.getUnits());
			retorno.put("posicion_x", this.getXPosition());
			retorno.put("posicion_y", this.getYPosition());
			retorno.put("rotacion", this.getRotation());
			retorno.put("escala", this.getScale());
		}
		return retorno;
	}
	
	public Integer getDataOnInput() {
		return this.dataOnInput;
	}	
	public String getImageFile() {
		return this.imageFile;
	}
	
	public String getImageKey() {
		return this.imageKey;
	}
	
	public String getImageName() {
		return this.imageName;
	}
	
	public String getImageType() {
		return this.imageType;
	}
	
	public Integer getRotation() {
		return this.rotation;
	}
	
	public Integer getScale() {
		return this.scale;
	}
	
	public String getUnits() {
		return this.units;
	}
	
	public Float getXPosition() {
		return this.xPosition;
	}
	
	public Float getYPosition() {
		return this.yPosition;
	}
	
	/**
	 * There is no range check and no field is cleared, so switching mode keeps earlier values but
	 * changes which of them asHashMap outputs.
	 */
	public void setDataOnInput(Number dataOnInput) {
		this.dataOnInput = new Integer(dataOnInput.intValue());
	}
	
	public void setImageFile(String imageFile) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"fichero_imagen,dato_en_entrada,0");
		}		
		this.imageFile = imageFile;
	}
	
	public void setImageKey(String imageKey) throws DocWebException{
		if(!(this.getDataOnInput().intValue()==0)){
			throw DocWebException.getException(4,"fichero_imagen,dato_en_entrada,0");
		}		
		this.imageKey = imageKey;
	}
	
	public void setImageName(String imageName) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"nombre_imagen,dato_en_entrada,1");
		}		
		this.imageName = imageName;
	}
	
	/**
	 * The type can be set in either mode without a check, but it is only output when the mode is
	 * not 0.
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
	public void setRotation(Number rotation) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"rotacion,dato_en_entrada,1");
		}		
		this.rotation = new Integer(rotation.intValue());
	}
	
	public void setScale(Number scale) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"escala,dato_en_entrada,1");
		}		
		// Scale and rotation are truncated through intValue, so 1.5 becomes 1.
		this.scale = new Integer(scale.intValue());
	}
	
	public void setUnits(String units) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"unidades,dato_en_entrada,1");
		}		
		this.units = units;
	}
	
	public void setXPosition(Number xPosition) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"posicion_x,dato_en_entrada,1");
		}		
		// Positions are stored as float, so double arguments may lose precision.
		this.xPosition = new Float(xPosition.floatValue());
	}
	
	public void setYPosition(Number yPosition) throws DocWebException {
		if(!(this.getDataOnInput().intValue()==1)){
			throw DocWebException.getException(4,"posicion_y,dato_en_entrada,1");
		}		
		this.yPosition = new Float(yPosition.floatValue());
	}
	
	/**
	 * Devuelve el contenido del objeto en un cadena de texto
	 * 
	 * @return   A String conteniendo el objeto.  
	 */
	public String toString(){
		String retorno = "DataLogo: {";
		retorno += DocWebService.hashMapToString(this.asHashMap());
		retorno +="}" ;
		return retorno;
	}
}
