package com.meltenix.tl.ne.modelo.generales;

import com.meltenix.ii.sf.modelo.TablaPersistente;
import com.ibm.dse.base.Hashtable;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Idioma {
	
	private static String sql;
	
	public Idioma() {
		super();
	}
	
	
	/**
	 * Constructor de la clase que recibe un resultset 
	 */
	public Idioma(ResultSet result) {
		super();

		try {
			
		    this.setCodIdioma(result.getInt(1));
			this.setDesIdioma(result.getString(2));
			this.setFecModifReg(result.getDate(4));
			this.setUserModific(result.getString(5));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Constructor de un TablaPersistente a partir de un ResultSet
	 */
	public TablaPersistente construyeTabla(ResultSet result) throws SQLException {
		
		Hashtable tabla = new Hashtable();
		String codigo;
		String descripcion;
		long vida = 6000;
		
		do {
			try {
				codigo = result.getString(1);
				// A repeated code replaces the earlier entry.
				descripcion = result.getString(2);
				tabla.put(codigo, descripcion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (result.next());
		
		TablaPersistente tablaIdiomas = new TablaPersistente(tabla, vida);
		
		return tablaIdiomas;
	}
	
	
	/**
	 * Getter
	 */
	public int getCodIdioma() {
		return codIdioma;
	}
	
	/**
	 * Getter
	 * @return String
	 */
	public String getDesIdioma() {
		return desIdioma;
	}
	
	public Date getFecModifReg() {
		return fecModifReg;
	}
	
	/**
	 * Getter statico
	 */
	public static String getSqlLista() {
		return sqlLista;
	}
	
	/**
	 * Getter
	 */
	public String getUserModific() {
		return userModific;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setCodIdioma(int i) {
		codIdioma = i;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setDesIdioma(String string) {
		desIdioma = string;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setDesProvincia(String string) {
		desIdioma = string;
	}

	/**
	 * Setter
	 * @param newFecModifReg
	 */
	public void setFecModifReg(Date newFecModifReg) {
		this.fecModifReg = newFecModifReg;
	}
	
	/**
	 * Setter
	 * @param newSql
	 */
	public static void setSqlLista(String newSql) {
		sqlLista = newSql;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setUserModific(String string) {
		userModific = string;
	}

	/** (Codigo) sql que lanza una consulta a fin de obtener la lista de idiomas */
	private static String sqlLista = "SELECT * FROM TLNE.TTGIDIOM";
	
	/** Codigo */
	private int codIdioma;
	
	private String desIdioma;
	
	private Date fecModifReg;
	
	private String userModific;
	
	
}
