/*
 * Reads and maintains rows of table BDER.TBDERMSG, which hold a description text for each error
 * function code, error type, sequence number and language. One instance serves both as the row
 * value and as the data-access object. Inserts and updates take their values from the instance
 * fields, while deletes and lists take key values as arguments and build a WHERE text plus a
 * parameter vector. Each database method opens the connection handled by
 * ControlTablasGestionExcepciones and runs one prepared statement. In finally it passes
 * getSqlFinal and any SQLException to escribirDiario, then calls destruirConexionBD.
 */
package com.meltenix.ii.sf.gestionexcepciones;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class GestionExcepcionesFuncionalidadIdioma extends ControlTablasGestionExcepciones  {

	private String sCod_Errfunc;
	private String sCod_Errtipo;
	/**
	 * Integer part of the four-part key; it is wrapped in an Integer whenever it goes into a
	 * parameter vector.
	 */
	private int iQnu_Secuen;
	private String sCod_Idioma;
	private String sDes_Descrip;
	private String sDes_Usuario;
	/**
	 * Filled only by listaGestionExcepcionesFuncionalidadJoin; instances built by the plain lists
	 * keep the default 0.
	 */
	private int iCod_Severid;

	private final static String TABLA_COD="BDER.TBDERCOD";
	private final static String TABLA_MSG ="BDER.TBDERMSG";

	public GestionExcepcionesFuncionalidadIdioma()
	{
	}

	/**
	 * Only sets the database name on the parent; nothing connects until a database method calls
	 * crearConexionBD.
	 */
	public GestionExcepcionesFuncionalidadIdioma(String sBD)
	{
		super.setSBaseDeDatos(sBD);
	}

	/**
	 * Passes the connection parameters to the parent; no connection is made here.
	 */
	public GestionExcepcionesFuncionalidadIdioma(String host, String port, String bd, String usuario, String password)
	{
		super.setHost(host);
		super.setPort(port);
		super.setBD(bd);
		super.setUsuBD(usuario);
		super.setPasswordBD(password);
	}

	/**
	 * Inserts one row from the current field values. The database sets AUD_FMODIFIC to CURRENT
	 * DATE, and AUD_USUARIO takes getUsuarioBD. Returns the executeUpdate row count, which is 1
	 * for a successful insert.
	 */
	public int altaGestionExcepcionesFuncionalidad () throws Exception{

		PreparedStatement stm = null;
		String query = "";
		SQLException Error = null;

		query = "INSERT INTO BDER.TBDERMSG (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1, DES_DESCRAPL, DES_USUARIO2, AUD_FMODIFIC, AUD_USUARIO) VALUES (?, ?, ?, ?, ?, ?, CURRENT DATE, ?)";
		try {

			crearConexionBD();


			Vector vElementos = new Vector();
			int iResult;

			// Values are added in the order of the seven placeholders in the INSERT column list,
			// so reordering either one breaks the mapping.
			vElementos.addElement(this.getCod_Errfunc());
			vElementos.addElement(this.getCod_Errtipo());
			vElementos.addElement(new Integer(this.getQnu_Secuen()));
			vElementos.addElement(this.getCod_Idioma());
			vElementos.addElement(this.getDes_Descrip());
			vElementos.addElement(this.getDes_Usuario());
			vElementos.addElement(this.getUsuarioBD());

			stm = this.cargaStatement(query, vElementos);
			iResult = stm.executeUpdate();
			return (iResult);

		}
		catch (SQLException sqlE) 
		{
			// Kept so the finally block can hand the failure to escribirDiario; on success it
			// stays null.
			Error = sqlE;
			// The SQLException goes to getException together with the class and method name, and
			// its result is thrown. Exceptions of other types, such as those from crearConexionBD,
			// propagate as they are.
			throw getException(sqlE, getClass().getName() + " :: altaGestionExcepcionesFuncionalidad ");
		}
		finally 
			{
			// Errors from logging or from closing the statement are swallowed so they cannot
			// replace the result or the original exception. destruirConexionBD sits outside this
			// inner try, so it still runs.
			try 
				{
					escribirDiario(this.getSqlFinal(),
										Error);
					if(stm !=null)
						stm.close();
				}
				catch(Exception ej)
				{}
	 		destruirConexionBD();

			}


	}


	/**
	 * Deletes the row identified by the full four-part key and returns the number of rows removed,
	 * 0 if none matched.
	 */
	public int bajaGestionExcepcionesFuncionalidad (String sCod_Errfunc, String sCod_Errtipo, int iQnu_Secuen, String sCod_Idioma) throws Exception{
		Vector vElementos = new Vector();

		vElementos.addElement(sCod_Errfunc);

		vElementos.addElement(sCod_Errtipo);

		vElementos.addElement(new Integer(iQnu_Secuen));

		vElementos.addElement(sCod_Idioma);

		String sWhere = "WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ? AND COD_IDIOMA1 = ?";

		return (bajaGestionExcepcionesFuncionalidadWhere(sWhere, vElementos));

	}

	/**
	 * sWhere is appended directly to the DELETE, so its ? markers must match vElementos in count
	 * and order. An empty sWhere would delete every row of the table.
	 */
	private int bajaGestionExcepcionesFuncionalidadWhere (String sWhere, Vector vElementos) throws Exception{
		PreparedStatement stm = null;
		String query = "";
		SQLException Error = null;

		query = "DELETE FROM BDER.TBDERMSG " + sWhere;

		try

		{

			crearConexionBD();

			int iResult;

			stm = this.cargaStatement(query, vElementos);
			iResult = stm.executeUpdate();

			return (iResult);

		}
		catch (SQLException sqlE) 
		{
			Error = sqlE;
			throw getException(sqlE, getClass().getName() + " :: bajaGestionExcepcionesFuncionalidadWhere ");
		}
		finally 
			{
			try
			{
			escribirDiario(this.getSqlFinal(),
										Error);
					if(stm !=null)
						stm.close();
			}
			catch(Exception ej)
				{}
	 		destruirConexionBD();



			}

	}


	public String getCod_Errfunc() 
	{

		return (this.sCod_Errfunc);
		
	}

	public String getCod_Errtipo() 
	{

		return (this.sCod_Errtipo);
		
	}

	public String getCod_Idioma() 
	{

		return (this.sCod_Idioma);
		
	}

	public int getCod_Severid() 
	{

		return (this.iCod_Severid);
		
	}

	public String getDes_Descrip() 
	{

		return (this.sDes_Descrip);
		
	}

	public String getDes_Usuario() 
	{

		return (this.sDes_Usuario);
		
	}

	public int getQnu_Secuen() 
	{

		return (this.iQnu_Secuen);
		
	}

	/**
	 * No WHERE and a null parameter vector, so all rows come back in whatever ordering getOrderBy
	 * supplies.
	 */
	public Vector listaGestionExcepcionesFuncionalidad () throws Exception
	{
		return(listaGestionExcepcionesFuncionalidadWhere("", null));
	}

	/**
	 * Returns every sequence and language for one function code and error type.
	 */
	public Vector listaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(sCod_Errfunc);
		vElementos.addElement(sCod_Errtipo);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? ", vElementos));
	}

	public Vector listaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo, int iQnu_Secuen, String sCod_Idioma) throws Exception
	{
		Vector vElementos = new Vector ();

		vElementos.addElement(sCod_Errfunc);

		vElementos.addElement(sCod_Errtipo);

		vElementos.addElement(new Integer (iQnu_Secuen));

		vElementos.addElement(sCod_Idioma);

		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ? AND COD_IDIOMA1 = ? ", vElementos));
	}

	public Vector listaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo, String sCod_Idioma) throws Exception
	{
		Vector vElementos = new Vector ();

		vElementos.addElement(sCod_Errfunc);

		vElementos.addElement(sCod_Errtipo);

		vElementos.addElement(sCod_Idioma);

		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND COD_IDIOMA1 = ? ", vElementos));
	}

	public Vector listaGestionExcepcionesFuncionalidadERRFUNC(String ERRFUNC) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(ERRFUNC);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? ", vElementos));
	}
	
	public Vector listaGestionExcepcionesFuncionalidadERRFUNCIDIOMA(String sCod_Errfunc, String sCod_Idioma) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(sCod_Errfunc);
		vElementos.addElement(sCod_Idioma);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_IDIOMA1 = ? ", vElementos));
	}

	public Vector listaGestionExcepcionesFuncionalidadERRTIPO(String ERRTIPO) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(ERRTIPO);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRTIPO = ? ", vElementos));
	}
	
	public Vector listaGestionExcepcionesFuncionalidadIDIOMA(String sCod_Idioma) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(sCod_Idioma);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_IDIOMA1 = ? ", vElementos));
	}
	
	/**
	 * Language is added before the error type to follow the placeholder order in the WHERE text.
	 */
	public Vector listaGestionExcepcionesFuncionalidadIDIOMAERRTIPO(String sCod_Idioma, String sCod_Errtipo) throws Exception
	{
		Vector vElementos = new Vector ();
		vElementos.addElement(sCod_Idioma);
		vElementos.addElement(sCod_Errtipo);
		
		return(listaGestionExcepcionesFuncionalidadWhere("WHERE COD_IDIOMA1 = ? AND COD_ERRTIPO = ? ", vElementos));
	}
	/**
	 * Uses the same four-part key filter, but joins BDER.TBDERCOD on function, type and sequence
	 * so COD_SEVERID can also be read. The WHERE also tests TBDERMSG.COD_IDIOMA1, so a TBDERCOD
	 * row with no matching message row has a null language and is not returned.
	 */
	public Vector listaGestionExcepcionesFuncionalidadJoin(String sCod_Errfunc, String sCod_Errtipo, int iQnu_Secuen, String sCod_Idioma) throws Exception {
		PreparedStatement stm = null;
		ResultSet rs = null;
		Vector vResult = new Vector();
		SQLException Error = null;


		String query = "SELECT * FROM BDER.TBDERCOD LEFT JOIN BDER.TBDERMSG ON ((BDER.TBDERCOD.COD_ERRFUNC = BDER.TBDERMSG.COD_ERRFUNC) AND (BDER.TBDERCOD.COD_ERRTIPO = BDER.TBDERMSG.COD_ERRTIPO) AND (BDER.TBDERCOD.QNU_SECUEN = BDER.TBDERMSG.QNU_SECUEN)) WHERE (((BDER.TBDERCOD.COD_ERRFUNC) = ?) AND ((BDER.TBDERCOD.COD_ERRTIPO) = ?) AND ((BDER.TBDERCOD.QNU_SECUEN) = ?) AND ((BDER.TBDERMSG.COD_IDIOMA1) = ?))";
		
		Vector vElementos = new Vector();

		vElementos.addElement(sCod_Errfunc);

		vElementos.addElement(sCod_Errtipo);

		vElementos.addElement(new Integer(iQnu_Secuen));

		vElementos.addElement(sCod_Idioma);
		

		try {
			crearConexionBD();
		
			
			stm = this.cargaStatement(query, vElementos);
			rs = stm.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					GestionExcepcionesFuncionalidadIdioma aw = new GestionExcepcionesFuncionalidadIdioma();
					aw.setCod_Errfunc(rs.getString("COD_ERRFUNC"));
					aw.setCod_Errtipo(rs.getString("COD_ERRTIPO"));
					aw.setQnu_Secuen(rs.getInt("QNU_SECUEN"));
					aw.setCod_Idioma(rs.getString("COD_IDIOMA1"));
					aw.setDes_Descrip(rs.getString("DES_DESCRAPL"));
					aw.setDes_Usuario(rs.getString("DES_USUARIO2"));
					aw.setCod_Severid(rs.getInt("COD_SEVERID"));
					vResult.addElement(aw);
				}
			}
		} catch (SQLException sqlE) {
			Error = sqlE;
			throw getException(sqlE, getClass().getName() + " :: listaGestionExcepcionesFuncionalidadWhere ");
		} finally {
			try {
				this.escribirDiario(this.getSqlFinal(), Error);
				this.borrarOrderBy();
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception e) {
			}
			
			destruirConexionBD();
		}
		return (vResult);
	}

	/**
	 * Builds the SELECT as fixed columns + sWhere + getOrderBy(), so sWhere must be empty or start
	 * with WHERE. Callers end it with a space before the appended ordering. borrarOrderBy runs in
	 * finally whether the query succeeded or not.
	 */
	private Vector listaGestionExcepcionesFuncionalidadWhere(String sWhere, Vector vElementos) throws Exception {
		PreparedStatement stm = null;
		ResultSet rs = null;
		Vector vResult = new Vector();
		SQLException Error = null;

		String query = "SELECT COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_IDIOMA1, DES_DESCRAPL, DES_USUARIO2 FROM BDER.TBDERMSG " + sWhere + this.getOrderBy();
		

		try {
			crearConexionBD();
		
			
			stm = this.cargaStatement(query, vElementos);
			rs = stm.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// Each row becomes a fresh instance. COD_SEVERID is not selected, so
					// iCod_Severid stays 0.
					GestionExcepcionesFuncionalidadIdioma aw = new GestionExcepcionesFuncionalidadIdioma();
					aw.setCod_Errfunc(rs.getString("COD_ERRFUNC"));
					aw.setCod_Errtipo(rs.getString("COD_ERRTIPO"));
					aw.setQnu_Secuen(rs.getInt("QNU_SECUEN"));
					aw.setCod_Idioma(rs.getString("COD_IDIOMA1"));
					aw.setDes_Descrip(rs.getString("DES_DESCRAPL"));
					aw.setDes_Usuario(rs.getString("DES_USUARIO2"));
					vResult.addElement(aw);
				}
			}
		} catch (SQLException sqlE) {
			Error = sqlE;
			throw getException(sqlE, getClass().getName() + " :: listaGestionExcepcionesFuncionalidadWhere ");
		} finally {
			try {
				this.escribirDiario(this.getSqlFinal(), Error);
				this.borrarOrderBy();
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception e) {
			}
			destruirConexionBD();
		}
		return (vResult);
	}

	/**
	 * Updates the two description columns of the row whose key matches the current fields and
	 * stamps the date and connection user. Returns the row count, 0 when no row has that key. The
	 * key columns appear only in the WHERE, so this method cannot change them.
	 */
	public int modiGestionExcepcionesFuncionalidadIdiomaGlobal () throws Exception{

		PreparedStatement stm = null;
		ResultSet rs = null;
		String query = "";
		SQLException Error = null;

		query = "UPDATE BDER.TBDERMSG SET DES_DESCRAPL = ?, DES_USUARIO2 = ?, AUD_FMODIFIC = CURRENT DATE, AUD_USUARIO = ? " +
				" WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ? AND COD_IDIOMA1 = ? ";

		try {

			crearConexionBD();


			Vector vElementos = new Vector();
			int iResult;

			// The three SET values come first, then the four key values, matching the placeholder
			// order in the UPDATE text.
			vElementos.addElement(this.getDes_Descrip());
			vElementos.addElement(this.getDes_Usuario());
			vElementos.addElement(this.getUsuarioBD());
			
			vElementos.addElement(this.getCod_Errfunc());
			vElementos.addElement(this.getCod_Errtipo());
			vElementos.addElement(new Integer(this.getQnu_Secuen()));
			vElementos.addElement(this.getCod_Idioma());
			

			stm = this.cargaStatement(query, vElementos);
			iResult = stm.executeUpdate();
			return (iResult);

		}
		catch (SQLException sqlE) 
		{
			Error = sqlE;
			throw getException(sqlE, getClass().getName() + " :: modiGestionExcepcionesFuncionalidadIdiomaGlobal ");
		}
		finally 
			{
			try 
				{
					escribirDiario(this.getSqlFinal(),
										Error);
					if(stm !=null)
						stm.close();
				}
				catch(Exception ej)
				{}
	 		destruirConexionBD();

			}


	}


	public void setCod_Errfunc(String newCod_Errfunc) 
	{

		this.sCod_Errfunc = newCod_Errfunc;
	}

	public void setCod_Errtipo(String newCod_Errtipo) 
	{

		this.sCod_Errtipo = newCod_Errtipo;
	}

	public void setCod_Idioma(String newCod_Idioma) 
	{

		this.sCod_Idioma = newCod_Idioma;
	}

	/**
	 * Neither the insert nor the update writes this value; only the join list reads it.
	 */
	public void setCod_Severid(int newCod_Severid) 
	{

		this.iCod_Severid = newCod_Severid;
	}

	public void setDes_Descrip(String newDes_Descrip) 
	{

		this.sDes_Descrip = newDes_Descrip;
	}

	public void setDes_Usuario(String newDes_Usuario) 
	{

		this.sDes_Usuario = newDes_Usuario;
	}

	public void setQnu_Secuen(int newQnu_Secuen) 
	{

		this.iQnu_Secuen = newQnu_Secuen;
	}
}
