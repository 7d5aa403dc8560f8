package com.meltenix.ii.sf.modelo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Encapsula la sentencia SQL, para ser ejecutada en PreparedStatements.
 * Contiene un String con la sentencia SQL y un Vector con cada uno de los valores
 * a substituir por los interrogantes (?).
 */
public class SQLSentencia{

	/**
	 * The SQL text is never checked against the parameters when it is set; valida() must be called
	 * to compare the '?' count with the number of parameters added.
	 */
	private String _SentenciaSQL;
	/**
	 * _Valor and _Tipo are parallel lists: entry i of each describes the parameter at JDBC index
	 * i+1, so both must always grow together.
	 */
	private Vector _Valor = new Vector();
	private Vector _Tipo = new Vector();

	public final static String _BigDecimal = "BigDecimal";
	public final static String _Blob = "Blob";
	public final static String _Boolean = "Boolean";
	public final static String _Byte = "Byte";
	public final static String _Clob = "Clob";
	public final static String _Date = "Date";
	public final static String _Double = "Double";
	public final static String _Float = "Float";
	public final static String _Int = "Int";
	public final static String _Long = "Long";
	public final static String _Null = "Null";
	public final static String _Short = "Short";
	public final static String _String = "String";
	public final static String _Time = "Time";


	/**
	* Agrega un objeto y su tipo original (dado por las constantes _String, _Int, etc) al Vector de parametros.
	* @param aValor [Object] el dato 
	* @param aTipoDelValor [String] el Tipo de dato
	*/
	public void addParameter(Object aValor, String aTipoDelValor){

		// Type and value are appended together, keeping both lists the same length; the order of
		// calls fixes the parameter positions.
		_Tipo.add(aTipoDelValor);
		_Valor.add(aValor);

	}

	/**
	 * Counts every '?' in the text, including any inside quoted literals or comments, so "a=? and
	 * b='?'" yields 2.
	 */
	private int cuentaParametros(String aSentenciaSQL){

		int c=0;
		int pos = 0;

		// After each match the string is cut just past it, so the loop ends once no '?' remains;
		// an empty string gives 0.
		while ( (pos = aSentenciaSQL.indexOf("?")) != -1){
			c++;
			aSentenciaSQL = aSentenciaSQL.substring(pos+1);
		}

		return c;
	}

	public int getNumberOfParams(){

		return _Tipo.size();

	}

	protected PreparedStatement getPreparedStatement(Connection aConnection) throws SQLException{

		Enumeration enK = _Valor.elements();
		Enumeration enV = _Tipo.elements();
		String tipoDato;
		int c = 0;
		PreparedStatement ps;

		// Parameters are bound in insertion order, starting at index 1 as JDBC requires.
		ps = aConnection.prepareStatement(getSentenciaSQL());

		while (enK.hasMoreElements()){

			// The type name drives the cast; a value whose class does not match its type throws
			// ClassCastException.
			tipoDato = (String) enV.nextElement();
			c++;

			if (tipoDato.equals(_String)){
				ps.setString(c, (String) enK.nextElement());
			}
			else if (tipoDato.equals(_BigDecimal)){
				ps.setBigDecimal(c,(BigDecimal) enK.nextElement());
			}
			else if (tipoDato.equals(_Blob)){
				ps.setBlob(c,(Blob) enK.nextElement());
			}
			else if (tipoDato.equals(_Boolean)){
				// Wrapper types are unboxed here, so a null value for a primitive type throws
				// NullPointerException; use _Null instead.
				ps.setBoolean(c,((Boolean) enK.nextElement()).booleanValue());
			}
			else if (tipoDato.equals(_Byte)){
				ps.setByte(c,((Byte) enK.nextElement()).byteValue());
			}
			else if (tipoDato.equals(_Clob)){
				ps.setClob(c,(Clob) enK.nextElement());
			}
			else if (tipoDato.equals(_Date)){
				ps.setDate(c,(Date) enK.nextElement());
			}
			else if (tipoDato.equals(_Double)){
				ps.setDouble(c,((Double) enK.nextElement()).doubleValue());
			}
			else if (tipoDato.equals(_Float)){
				ps.setFloat(c,((Float) enK.nextElement()).floatValue());
			}
			else if (tipoDato.equals(_Int)){
				ps.setInt(c,((Integer) enK.nextElement()).intValue());
			}
			else if (tipoDato.equals(_Long)){
				ps.setLong(c,((Long) enK.nextElement()).longValue());
			}
			else if (tipoDato.equals(_Null)){
				// el valor asociado se descarta para mantener ambas listas alineadas
				enK.nextElement();
				ps.setNull(c,Types.NULL);
			}
			else if (tipoDato.equals(_Short)){
				ps.setShort(c,((Short) enK.nextElement()).shortValue());
			}
			else if (tipoDato.equals(_Time)){
				ps.setTime(c,(Time) enK.nextElement());
			}
			else{
				// An unknown type name aborts binding after the statement has already been
				// prepared.
				throw new SQLException("Error al crear la PreparedStatement, tipo de dato no reconocido: [" + tipoDato + "]");
			}
		}
		return ps;
	}

	/**
	* @return [String] la sentencia SQL.
	*/
	public String getSentenciaSQL() {

		return _SentenciaSQL;

	}

	/**
	* Asigna el valor de la sentencia SQL.
	* @param aNewSentenciaSQL [String]
	*/
	public void setSentenciaSQL(String aNewSentenciaSQL) {

		this._SentenciaSQL = aNewSentenciaSQL;

	}

	/**
	 * Valida que la cantidad de parametros en el String sea igual al vector lleno
	 */
	public boolean valida(){
		int c=0;
		int pos = 0;

		String sql = new String(_SentenciaSQL);

		while ( (pos = sql.indexOf("?")) != -1){
			c++;
			sql = sql.substring(pos+1);
		}
		// True only when the '?' count equals the number of parameters added, e.g. two '?' and two
		// addParameter calls.
		return (c == _Tipo.size())?true:false;
	}
}
