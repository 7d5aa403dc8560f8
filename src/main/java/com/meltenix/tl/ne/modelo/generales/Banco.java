package com.meltenix.tl.ne.modelo.generales;

import com.meltenix.ii.sf.modelo.TablaPersistente;
import com.ibm.dse.base.Hashtable;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Clase de uso general para la captura de bancos 
 */
public class Banco {
	
	/**
	 * Never read or written in the code shown; list queries use sqlLista.
	 */
	private static String sql;
	
	public Banco() {
		super();
	}
	
	
	/**
	 * Constructor de la clase que recibe un resultset 
	 */
	public Banco(ResultSet result) throws SQLException {
		super();

		try {
			
		    // If one read fails, the exception is printed and the fields after it keep their
		    // defaults, so the object can be only partly filled.
		    this.setCodBanCSB(result.getInt(1));
		    this.setCodIntBBV(result.getInt(2));
		 	this.setActividadBBV(result.getDouble(3));
			this.setDenomComercial(result.getString(4));
			this.setDenomComerAbrev(result.getString(5));
			this.setNomNemon(result.getString(6));
   			this.setDomSocial(result.getString(7));
			this.setCodPlaza(result.getInt(8));
			this.setCodPostal(result.getDouble(9));
			this.setPrefijo(result.getInt(10));
			this.setTelefono(result.getDouble(11));
					
			this.setTelefax(result.getDouble(12));
			this.setTelex(result.getDouble(13));
			this.setCodIdenFiscal(result.getString(14));
   			this.setCodPaisBBV(result.getString(15));
			this.setTipoBanco(result.getString(16));
			this.setGrupoBancario(result.getInt(17));
   			this.setBancoRepres(result.getInt(18));
			this.setFecModific(result.getDate(19));
			// Columns 20 and 21 are skipped, and the modifying user is read from column 22.
			this.setUserModific(result.getString(22));
	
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
		// Lifetime passed to TablaPersistente; its unit depends on that class.
		long vida = 6000;
		
		do {
			try {
				codigo = result.getString(1);
				descripcion = result.getString(3);
				// A repeated code replaces the earlier description, so the last row wins.
				tabla.put(codigo, descripcion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (result.next());
		
		TablaPersistente tablaBancos = new TablaPersistente(tabla, vida);
		
		return tablaBancos;
	}
	
	
	/**
	 * Getter
	 */
	public double getActividadBBV() {
		return actividadBBV;
	}
	
	/**
	 * Getter
	 */
	public int getBancoRepres() {
		return bancoRepres;
	}
	
	/**
	 * Getter
	 */
	public int getCodBanCSB() {
		return codBanCSB;
	}
	
	public String getCodIdenFiscal() {
		return codIdenFiscal;
	}
	
	
	/**
	 * Getter
	 */
	public int getCodIntBBV() {
		return codIntBBV;
	}
	
	/**
	 * Getter
	 */
	public String getCodPaisBBV() {
		return codPaisBBV;
	}
	
	/**
	 * Getter
	 */
	public int getCodPlaza() {
		return codPlaza;
	}
	
	/**
	 * Getter
	 */
	public double getCodPostal() {
		return codPostal;
	}
	
	/**
	 * Getter
	 */

	public String getDenomComerAbrev() {
		return denomComerAbrev;
	}
	
	/**
	 * Getter
	 * @return String
	 */
	public String getDenomComercial() {
		return denomComercial;
	}
	
	/**
	 * Getter
	 */
	public String getDomSocial() {
		return domSocial;
	}

	/**
	 * Getter
	 */
	public Date getFecModific() {
		return fecModific;
	}
	
	public int getGrupoBancario() {
		return grupoBancario;
	}
	
	/**
	 * Getter
	 */
	public String getNomNemon() {
		return nomNemon;
	}
	
	/**
	 * Getter
	 */
	public int getPrefijo() {
		return prefijo;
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
	public double getTelefax() {
		return telefax;
	}
	
	/**
	 * Getter
	 */
	public double getTelefono() {
		return telefono;
	}
	
	/**
	 * Getter
	 */
	public double getTelex() {
		return telex;
	}
	
	public String getTipoBanco() {
		return tipoBanco;
	}
	
	/**
	 * Getter
	 */
	public String getUserModific() {
		return userModific;
	}
	
	/**
	 * Setter
	 * @param d
	 */
	public void setActividadBBV(double d) {
		actividadBBV = d;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setBancoRepres(int i) {
		bancoRepres = i;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setCodBanCSB(int i) {
		codBanCSB = i;
	}
	
	public void setCodIdenFiscal(String newCodIdenFiscal) {
		codIdenFiscal = newCodIdenFiscal;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setCodIntBBV(int i) {
		codIntBBV = i;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setCodPaisBBV(String string) {
		codPaisBBV = string;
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
	 * @param l
	 */
	public void setCodPostal(double l) {
		codPostal = l;
	}
	
	/**
	 * Setter
	 * @param string
	 */

	public void setDenomComerAbrev(String string) {
		denomComerAbrev = string;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setDenomComercial(String string) {
		denomComercial = string;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setDomSocial(String string) {
		domSocial = string;
	}

	/**
	 * Setter
	 * @param newDate
	 */
	public void setFecModific(Date newDate) {
		this.fecModific = newDate;
	}
	
	public void setGrupoBancario(int newGrupoBancario) {
		grupoBancario = newGrupoBancario;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setNomNemon(String string) {
		nomNemon = string;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setPrefijo(int i) {
		prefijo = i;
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
	 * @param i
	 */
	public void setTelefax(double i) {
		telefax = i;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setTelefono(double i) {
		telefono = i;
	}
	
	/**
	 * Setter
	 * @param i
	 */
	public void setTelex(double i) {
		telex = i;
	}
	
	/**
	 * Setter
	 */
	public void setTipoBanco(String newTipoBanco) {
		tipoBanco = newTipoBanco;
	}
	
	/**
	 * Setter
	 * @param string
	 */
	public void setUserModific(String string) {
		userModific = string;
	}

	/** (Codigo) sql que lanza una consulta a fin de obtener la lista de bancos */
	private static String sqlLista = "SELECT * FROM TLNE.TTGENTID";
	
	/** Codigo */
	private int codBanCSB;
	
	/** Codigo */
	private int codIntBBV;
	
	private double actividadBBV;

	private String denomComercial = null;
	
	private String denomComerAbrev = null;
	
	private String nomNemon = null;
	
	private String domSocial = null;
	
	/** Codigo */
	private int codPlaza;
	
	/** Codigo */
	private double codPostal;
	
	private int prefijo;
	
	private double telefono;
	
	private double telefax;
	
	private double telex;
	
	private String codIdenFiscal = null;
	
	private String codPaisBBV = null;
	
	private String tipoBanco = null;
	
	private int grupoBancario;
	
	private int bancoRepres;
	
	private Date fecModific = null;
	
	private String userModific = null;
	

	
}
