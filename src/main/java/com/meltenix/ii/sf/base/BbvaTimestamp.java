package com.meltenix.ii.sf.base;

import java.sql.Timestamp;

/**
 * 
 * <code>Timestamp</code> personalizado para BBVA.
 * <p>
 * Extiende la funcionalidad de la clase base agregando comillas simples
 * a la <code>String</code> obtenida.
 * </p>
 */
public class BbvaTimestamp extends Timestamp {

	/**
	 * 
	 * Constructor de la clase BbvaTimestamp.
	 *  
	 * @param   time especifica hasta milisegundos la representaci&oacute;n
	 * 			del <code>Timestamp</code> que se creará.
	 */
	public BbvaTimestamp(long time) {
		super(time);
	}
	
	/**
	 * Obtiene la <code>String</code> del <code>Timestamp</code>
	 * con comillas simples al comienzo y final.
	 * 
	 * @return <code>String</code> con comillas simples al inicio y final.
	 * @see java.sql.Timestamp
	 */
	@Override
	public String toString() {
		// The quotes are part of every toString result, so code that parses it back has to strip
		// them.
		return new String("'" + super.toString() + "'");
	}
}
