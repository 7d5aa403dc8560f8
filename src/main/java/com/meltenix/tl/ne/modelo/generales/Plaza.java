package com.meltenix.tl.ne.modelo.generales;

import com.meltenix.ii.sf.modelo.TablaPersistente;
import com.ibm.dse.base.Hashtable;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Plaza {
	
	private static String sql;
	
	public Plaza() {
		super();
	}
	
	/**
	 * Constructor de la clase que recibe un resultset 
	 */
	public Plaza(ResultSet result) {
		super();

		try {
			
		    this.setCodPlaza(result.getInt(1));
			this.setCapPostal(result.getString(2));
			this.setCodComun(result.getString(3));
            this.setCodPostal(result.getDouble(4));
            this.setDesPlaza(result.getString(5));
			this.setDesPlazaCas(result.getString(6));
			this.setNomPlazaVer(result.getString(7));
			this.setCodPlazaBan(result.getString(8));
			this.setFecModifReg(result.getDate(9));
			this.setUserModific(result.getString(10));
			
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
				descripcion = result.getString(5);
				// A repeated code overwrites the earlier entry, and a failed row is printed and
				// skipped.
				tabla.put(codigo, descripcion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (result.next());
		
		// Same lifetime of 6000 as the other lookup tables.
		TablaPersistente tablaPlazas = new TablaPersistente(tabla, vida);
		
		return tablaPlazas;
	}
	
	
	/**
	 * Getter
	 * @return String
	 */
	public String getCapPostal() {
		return capPostal;
	}	
	
	/**
	 * Getter
	 * @return String
	 */
	public String getCodComun() {
		return codComun;
	}	
	
	/**
	 * Getter
	 * @return int
	 */
	public int getCodPlaza() {
		return codPlaza;
	}	

    /**
	 * Getter
	 * @return String
	 */
	public String getCodPlazaBan() {
		return codPlazaBan;
	}	
    
    /**
	 * Getter
	 * @return double
	 */
	public double getCodPostal() {
		return codPostal;
	}	

    /**
	 * Getter
	 * @return String
	 */
	public String getDesPlaza() {
		return desPlaza;
	}	

    /**
	 * Getter
	 * @return String
	 */
	public String getDesPlazaCas() {
		return desPlazaCas;
	}	
    
	public Date getFecModifReg() {
		return fecModifReg;
	}
	
	/**
	 * Getter
	 * @return String
	 */
	public String getNomPlazaVer() {
		return nomPlazaVer;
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
	 * @param string
	 */
	public void setCapPostal(String string) {
		capPostal = string;
	}	
	
	/**
	 * Setter
	 * @param string
	 */
	public void setCodComun(String string) {
		codComun = string;
	}	

    /**
	 * Setter
	 * @param i
	 */
	public void setCodPlaza(int i) {
		codPlaza = i;
	}	
    
    /**
	 * Setter
	 * @param string
	 */
	public void setCodPlazaBan(String string) {
		codPlazaBan = string;
	}	
    
    /**
	 * Setter
	 * @param l
	 */
	public void setCodPostal(double l) {
		codPostal = l;
	}	
    
    /**
	 * Setter
	 * @param string
	 */
	public void setDesPlaza(String string) {
		desPlaza = string;
	}	
    
    /**
	 * Setter
	 * @param string
	 */
	public void setDesPlazaCas(String string) {
		desPlazaCas = string;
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
	 * @param string
	 */
	public void setNomPlazaVer(String string) {
		nomPlazaVer = string;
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

	/** (Codigo) sql que lanza una consulta a fin de obtener la lista de plazas */
	private static String sqlLista = "SELECT * FROM TLNE.TTGPLAZA";
	
	/** Codigo */
	private int codPlaza;
	
	private String capPostal;
	
	/** Codigo */
	private String codComun;
	
	/** Codigo */
	private double codPostal;

	private String desPlaza;

	private String desPlazaCas;
	
	private String nomPlazaVer;
	
    /** Codigo */
	private String codPlazaBan;
    
	private Date fecModifReg;
	
	private String userModific;
	
}
