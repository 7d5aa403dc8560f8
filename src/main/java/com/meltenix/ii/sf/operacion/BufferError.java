/*
 * Stores string values under integer keys, where each named constant below 100 addresses one fixed
 * slot and keys from BE_POT_IDTX (100) upward form an open-ended list. setValue redirects a write
 * to key 100 into the first unused key at or above 100, found by getIndiceIDTX, so repeated writes
 * to 100 pile up as 100, 101, 102 and so on. append copies another buffer through setValue, so the
 * same redirect applies to it. The map is created lazily and reset() drops it. toString and
 * toStrings render entries through getKeyAsString, in the Hashtable's enumeration order, which is
 * not insertion order.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.util.Enumeration;
import java.util.Hashtable;

public class BufferError {
	/**
	 * Stays null until the first getDatos call; reset() sets it back to null, and the next access
	 * starts an empty table.
	 */
	private Hashtable datos;
	
	/**
	 * Keys into datos; the values are not contiguous, and BE_SERVLET_COD_CANAL (15) sits outside
	 * the 1 to 9 run of the other servlet keys.
	 */
	public static final int BE_SERVLET_SESION_ID			        =  1;
	public static final int BE_SERVLET_ORDINAL_EJECUCION	        =  2;
	public static final int BE_SERVLET_COD_LOGON			        =  3;
	public static final int BE_SERVLET_COD_BANCOINT			        =  4;
	public static final int BE_SERVLET_COD_PRODUCTO			        =  5;
	public static final int BE_SERVLET_COD_SUBPRODUCTO		        =  6;
	public static final int BE_SERVLET_COD_BANCOPRINT               =  7;
	public static final int BE_SERVLET_USUARIO_EMULADOR             =  8;
	public static final int BE_SERVLET_SESION_EMULADA               =  9;
	public static final int BE_SERVLET_COD_CANAL             		= 15;
	public static final int BE_PROCESO_NOMBRE                       = 10;
	public static final int BE_PROCESO_FUNCIONALIDAD                = 11;
	public static final int BE_PRESENTACION_NOMBRE				    = 20;
	public static final int BE_PRESENTACION_ACCION				    = 21;
	public static final int BE_PRESENTACION_ESTADO				    = 22;
	public static final int BE_MULTICANAL_NOMBRE 			        = 30;
	/**
	 * Has no case in getKeyAsString, so key 50 is labelled with the "(50) - Sin especificar"
	 * placeholder.
	 */
	public static final int BE_POT_IDTX_CTX                         = 50;
	/**
	 * Base of the open-ended list: keys at or above this value are shown as BE_POT_IDTX_n, where n
	 * is key minus 100.
	 */
	public static final int BE_POT_IDTX                             = 100;
	
	public BufferError() {
		super();
	}

	/**
	 * Only an entry with key exactly 100 is relocated to a free slot; keys 101 and above overwrite
	 * the same keys here. For example, appending {100:"a"} to a buffer that already holds 100
	 * stores "a" at 101.
	 */
	public void append(BufferError beToAppend) throws BbvaARQException{
		Enumeration e = beToAppend.getDatos().keys();
		while(e.hasMoreElements()){
			Integer key = (Integer)e.nextElement();
			String value = (String)beToAppend.getDatos().get(key);
			setValue( key.intValue(), value );
			}
	}
	
	public void traceCBTF(){
	}

	public void traceCBTF(String aditionalInformation){
	}
	
	private Hashtable getDatos() {
		if (datos == null){
			datos = new Hashtable();
		}
		return datos;
	}

	/*
	 * Obtiene el primer key libre para el parametro IDTX
	 */
	public int getIndiceIDTX(){
		// Starts at 99 so that the first increment probes 100. With 100 and 101 taken, the loop
		// reads 100, then 101, then finds 102 empty and returns 102.
		int key  = BufferError.BE_POT_IDTX-1;
		String value = null;
		do{
			key++;
			value = (String)getDatos().get(new Integer(key));
		}while(value != null);
		return key;
	}

	/**
	 * The switch sets a label for the fixed keys and a placeholder for unknown keys below 100. The
	 * check after the switch then labels every key of 100 or more: 100 gives "BE_POT_IDTX_0" and
	 * 103 gives "BE_POT_IDTX_3". A negative key gets the placeholder.
	 */
	public static String getKeyAsString(Integer key){
		int iKey = key.intValue();
		String retorno = null;
		switch(iKey){
		    case BufferError.BE_SERVLET_SESION_ID: 				retorno = "BE_SERVLET_SESION_ID";				break;
			case BufferError.BE_SERVLET_ORDINAL_EJECUCION: 		retorno = "BE_SERVLET_ORDINAL_EJECUCION"; 		break;
			case BufferError.BE_SERVLET_COD_LOGON: 				retorno = "BE_SERVLET_COD_LOGON"; 				break;
			case BufferError.BE_SERVLET_COD_BANCOINT: 			retorno = "BE_SERVLET_COD_BANCOINT";			break;
			case BufferError.BE_SERVLET_COD_PRODUCTO: 			retorno = "BE_SERVLET_COD_PRODUCTO"; 			break;
			case BufferError.BE_SERVLET_COD_SUBPRODUCTO: 		retorno = "BE_SERVLET_COD_SUBPRODUCTO";			break;
			case BufferError.BE_SERVLET_COD_BANCOPRINT : 		retorno = "BE_SERVLET_COD_BANCOPRINT";			break;
			case BufferError.BE_SERVLET_USUARIO_EMULADOR:		retorno = "BE_SERVLET_USUARIO_EMULADOR";		break;
			case BufferError.BE_SERVLET_SESION_EMULADA: 		retorno = "BE_SERVLET_SESION_EMULADA";			break;
			case BufferError.BE_SERVLET_COD_CANAL :             retorno = "BE_SERVLET_COD_CANAL";				break;
			case BufferError.BE_PROCESO_NOMBRE: 				retorno = "BE_PROCESO_NOMBRE"; 					break;
			case BufferError.BE_PROCESO_FUNCIONALIDAD: 			retorno = "BE_PROCESO_FUNCIONALIIDAD";			break;
			case BufferError.BE_PRESENTACION_NOMBRE: 			retorno = "BE_PRESENTACION_NOMBRE";  			break;
			case BufferError.BE_PRESENTACION_ACCION: 			retorno = "BE_PRESENTACION_ACCION"; 			break;
			case BufferError.BE_PRESENTACION_ESTADO: 			retorno = "BE_PRESENTACION_ESTADO"; 			break;
			case BufferError.BE_MULTICANAL_NOMBRE:              retorno = "BE_MULTICANAL_NOMBRE";				break;
			default:
				if(iKey < BufferError.BE_POT_IDTX){
					retorno = new StringBuffer("(").append(iKey).append(") - Sin especificar: Modificar BufferError.toString()!!!!").toString();
				}				
				break;
		}
		if(iKey>=BufferError.BE_POT_IDTX){
			retorno = new StringBuffer("BE_POT_IDTX_").append(iKey-BufferError.BE_POT_IDTX).toString();
		}
		return retorno;
	}
	
	/**
	 * Returns null when nothing is stored under the key; callers must handle that null.
	 */
	public String getValue(int key){
		String retorno = (String)getDatos().get(new Integer(key));
		if(retorno == null){
			new BbvaARQException("ARQ0000100","00","00100");	
		}
		return retorno;
	}

	public void reset() {
		datos = null;
	}

	private void setDatos(Hashtable newDatos) {
		datos = newDatos;
	}

	/**
	 * Only key 100 triggers the search for a free slot; any other key, including 101 and above,
	 * replaces whatever is stored there. java.util.Hashtable rejects a null value with
	 * NullPointerException.
	 */
	public void setValue(int key, String value){
		if( key == BufferError.BE_POT_IDTX){
			key = getIndiceIDTX();
		}
		getDatos().put(new Integer(key),value);
	}

	/**
	 * Entries are written as "(label, value)" with ";" only between them, so an empty buffer
	 * yields just the prefix.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("NGE - BE >>>");
		Enumeration e = getDatos().keys();
		while(e.hasMoreElements()){
			Integer key = (Integer)e.nextElement();
			String value = (String)getDatos().get(key);
			sb.append("(").append(getKeyAsString(key)).append(", ").append(value).append(")");
			if(e.hasMoreElements()) sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Writes one tab-indented element per entry between opening and closing tags, each ending in a
	 * newline.
	 */
	public String toStrings(){
		StringBuffer sb = new StringBuffer();
		sb.append("<BufferError>").append("\n");
		Enumeration e = getDatos().keys();
		while(e.hasMoreElements()){
			Integer key = (Integer)e.nextElement();
			String value = (String)getDatos().get(key);
			sb.append("	<").append(getKeyAsString(key)).append(" value=").append(value).append(">").append("\n");
		}
		sb.append("</BufferError>").append("\n");
		return sb.toString();
	}
}
