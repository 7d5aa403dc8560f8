/*
 * Maps one row of TLNE.TTLNERET, identified by channel, internal bank and logon, to a bean and
 * moves it to and from the database. Inserting writes all fifteen columns, with placeholders from
 * getCadenaParaInsert and values from asignarParametrosInsert. recuperarReferenciaTemporal reads
 * the row matching this object's key into a new instance, and actualizarIntentos rewrites the
 * attempt counter and lock date of that row. Each database method opens its own connection, closes
 * it in finally, and turns any failure into a bare SQLException after printing the stack trace.
 */
package com.meltenix.tl.ne.modelo;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.modelo.ConsultaBD;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ReferenciaTemporal {
    /**
     * Together with codCanalDistrib and codLogon, forms the key that the WHERE clauses in
     * actualizarIntentos and recuperarReferenciaTemporal match on.
     */
    private int codBancoInt;
    private int codCanalDistrib;   
    private String codLogon;
    /**
     * Stored in and read from column COD_HASH, the fourth column in both the insert and the
     * select.
     */
    private String password;
    private int codBancoCSB;
    private int codOficina;
    private int codCheck;
    private int codCuenta;
    private int codEstado;
    private String codAlias;
    private String codCdNITR;
    private Date fechaCreacion;
    private Date fechaModificacion;
    /**
     * Persisted as QNU_INTENTO by both the insert and actualizarIntentos.
     */
    private int intentos;
    private Date fechaBloqueo;
    
    /**
     * Updates only QNU_INTENTO and FEC_BLOQUEO of the row whose key matches this object's three
     * key fields. If no row matches, executeUpdate affects zero rows and nothing signals it.
     * Unlike insertarReferenciaTemporal, no commit is issued here.
     */
    public void actualizarIntentos()throws SQLException
    {
        PreparedStatement stm = null;
        String query = null;
        Connection conn = null; 
        
        try {
            int canal = this.getCodCanalDistrib();
            int bancoInt = this.getCodBancoInt();
            String usuario = this.getCodLogon();
            int intentos = this.getIntentos();
            Date fecha = this.getFechaBloqueo();

            conn = ConsultaBD.getConexionDirectaBBVNet();
		
            query = "UPDATE TLNE.TTLNERET ";
            query = query +  "SET  QNU_INTENTO = ?,";
            query = query +  "FEC_BLOQUEO = ? ";
            query = query + "WHERE COD_CANALDI=? AND ";
            query = query + "COD_BANCOINT=? AND ";
            query = query + "COD_LOGON=? ";
           
 
            stm = conn.prepareStatement(query);
            // Binding order follows the placeholders: the two SET values first, then the three
            // WHERE keys.
            stm.setInt(1, intentos);
            stm.setDate(2, fecha);
            stm.setInt(3, canal);
            stm.setInt(4, bancoInt);
            stm.setString(5, usuario);

            stm.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            // The new SQLException carries neither the message nor the cause of e, so callers
            // learn only that the operation failed.
            throw new SQLException();
        }finally{
            // Runs on success and on failure, so the connection obtained above is closed either
            // way.
            if(conn!=null && !conn.isClosed())
            conn.close();
        }

    }
    
    /**
     * Rejects a null logon with BbvaException "0111" before any statement is prepared. Otherwise
     * it returns a fixed list of fifteen placeholders, whose count must match both the column list
     * in insertarReferenciaTemporal and the fifteen setters in asignarParametrosInsert.
     */
    private String getCadenaParaInsert()throws BbvaException
    {
        String cadena = null;
        
        if (this.getCodLogon() == null) throw new BbvaException("0111");
        cadena = "( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
        
        return cadena;

    }

    /**
     * Binds the fields in the insert's column order. A null password or alias becomes "", and a
     * null date becomes 0001-01-01, while the logon and codCdNITR are bound as they are. Example:
     * an object with only the key set inserts zeros for the ints, "" for COD_HASH and COD_ALIAS,
     * and 0001-01-01 for all three dates.
     */
    private void asignarParametrosInsert(PreparedStatement stm) throws SQLException
    {
        Date fechaVacia = Date.valueOf("0001-01-01");
        stm.setInt(1, getCodCanalDistrib()); //C1
        stm.setInt(2, getCodBancoInt()); //C2
        stm.setString(3, getCodLogon()); //C3
        stm.setString(4, getPassword() == null ? "" : getPassword()); //C4
        stm.setInt(5, getCodBancoCSB()); //C5
        stm.setInt(6, getCodOficina()); //C6
        stm.setInt(7, getCodCheck()); //C7
        stm.setInt(8, getCodCuenta()); //C8
        stm.setString(9, getCodCdNITR()); //C9
        stm.setInt(10, getCodEstado()); //C10
        stm.setString(11, getCodAlias() == null ? "" : getCodAlias()); //C11
        stm.setDate(12, getFechaCreacion() == null ? fechaVacia : getFechaCreacion()); //C12
        stm.setDate(13, getFechaModificacion() == null ? fechaVacia : getFechaModificacion()); //C13
        stm.setInt(14, getIntentos()); //C14
        stm.setDate(15, getFechaBloqueo() == null ? fechaVacia : getFechaBloqueo()); //C15
    }


	public String getCodAlias() {
		return codAlias;
	}


	
	public int getCodBancoCSB() {
		return codBancoCSB;
	}


	
	public int getCodBancoInt() {
		return codBancoInt;
	}


	
	public int getCodCanalDistrib() {
		return codCanalDistrib;
	}


	
	public String getCodCdNITR() {
		return codCdNITR;
	}


	
	public int getCodCheck() {
		return codCheck;
	}


	
	public int getCodCuenta() {
		return codCuenta;
	}


	
	public int getCodEstado() {
		return codEstado;
	}


	
	public String getCodLogon() {
		return codLogon;
	}


	
	public int getCodOficina() {
		return codOficina;
	}


	
	public Date getFechaBloqueo() {
		return fechaBloqueo;
	}


	
	public Date getFechaCreacion() {
		return fechaCreacion;
	}



	public Date getFechaModificacion() {
		return fechaModificacion;
	}

	
	public int getIntentos() {
		return intentos;
	}


	
	public String getPassword() {
		return password;
	}


	
	/**
	 * Returns 0 on every path that does not throw. A null logon, raised as BbvaException by
	 * getCadenaParaInsert, reaches the caller as SQLException through the catch below.
	 */
	public int insertarReferenciaTemp()throws SQLException
	{
        PreparedStatement stm = null;
        String query = null;
        Connection conn = null; 
        try {
            
            
            
			// Uses getConexionBBVNet rather than the direct connection the other two methods use,
			// and commits explicitly after the insert.
			conn = ConsultaBD.getConexionBBVNet();
		
			query =  " INSERT INTO TLNE.TTLNERET ( COD_CANALDI, COD_BANCOINT, COD_LOGON, COD_HASH, "; 
			query = query +  " COD_BANCSB, COD_COFICI, COD_CHECK, COD_CUENTA, COD_CDNITR, COD_ESTADO, COD_ALIAS,  "; 
			query = query +  " FEC_CREACION, AUD_FMODIFIC, QNU_INTENTO, FEC_BLOQUEO )"; 
			// Building the VALUES clause here is where a null logon aborts the insert, before
			// prepareStatement runs.
			query = query +  " VALUES "+getCadenaParaInsert(); 
     
            stm = conn.prepareStatement(query);
            asignarParametrosInsert(stm);
            stm.executeUpdate();
            
            //Ejecucion del COMMIT
            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException();
        }finally{
            if(conn!=null && !conn.isClosed()) conn.close();
        }        
		return 0;
		
	}


	
    /**
     * Uses this object only as a key holder and fills a new instance from the matching row.
     * Returns null when no row matches; if several match, only the first is read.
     */
    public ReferenciaTemporal recuperarReferenciaTemporal()throws SQLException
    {
        PreparedStatement stm = null;
        String query = null;
        ResultSet rs = null;
        Connection conn = null; 
        
        try {
            int canal = this.getCodCanalDistrib();
            int bancoInt = this.getCodBancoInt();
            String usuario = this.getCodLogon();

            conn = ConsultaBD.getConexionDirectaBBVNet();
		
            query = "SELECT COD_CANALDI, COD_BANCOINT, COD_LOGON, COD_HASH, COD_BANCSB, COD_COFICI, ";
            query = query +  "COD_CHECK, COD_CUENTA, COD_CDNITR, COD_ESTADO, COD_ALIAS, FEC_CREACION, AUD_FMODIFIC, ";
            query = query +  "QNU_INTENTO, FEC_BLOQUEO ";
            query = query + "FROM TLNE.TTLNERET ";
            query = query + "WHERE COD_CANALDI=? AND ";
            query = query + "COD_BANCOINT=? AND ";
            query = query + "COD_LOGON=? ";
           
 
            stm = conn.prepareStatement(query);
            stm.setInt(1, canal);
            stm.setInt(2, bancoInt);
            stm.setString(3, usuario);

            rs = stm.executeQuery();
            if (rs !=null && rs.next())
            {
                ReferenciaTemporal referencia = new ReferenciaTemporal();
                
                referencia.setCodCanalDistrib(rs.getInt(1));
                referencia.setCodBancoInt(rs.getInt(2));
                referencia.setCodLogon(rs.getString(3));        
                // Column 4 is COD_HASH, loaded into the password field.
                referencia.setPassword(rs.getString(4)); 
                referencia.setCodBancoCSB(rs.getInt(5));
                referencia.setCodOficina(rs.getInt(6));
                referencia.setCodCheck(rs.getInt(7));
                referencia.setCodCuenta(rs.getInt(8));
                referencia.setCodCdNITR(rs.getString(9));
                referencia.setCodEstado(rs.getInt(10)); 
                referencia.setCodAlias(rs.getString(11));        
                // Dates that the insert stored as the 0001-01-01 placeholder come back as that
                // date, not as null.
                referencia.setFechaCreacion(rs.getDate(12)); 
                referencia.setFechaModificacion(rs.getDate(13));
                referencia.setIntentos(rs.getInt(14));
                referencia.setFechaBloqueo(rs.getDate(15));


                return referencia;
            }            
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException();
        }finally{
            if(conn!=null && !conn.isClosed()) conn.close();
        }
        
    }


	
	public void setCodAlias(String newCodAlias) {
		codAlias = newCodAlias;
	}


	
	public void setCodBancoCSB(int newCodBancoCSB) {
		codBancoCSB = newCodBancoCSB;
	}


	
	public void setCodBancoInt(int newCodBancoInt) {
		codBancoInt = newCodBancoInt;
	}


	
	public void setCodCanalDistrib(int newCodCanalDistrib) {
		codCanalDistrib = newCodCanalDistrib;
	}


	
	public void setCodCdNITR(String newCodCdNITR) {
		codCdNITR = newCodCdNITR;
	}


	
	public void setCodCheck(int newCodCheck) {
		codCheck = newCodCheck;
	}


	
	public void setCodCuenta(int newCodCuenta) {
		codCuenta = newCodCuenta;
	}


	
	public void setCodEstado(int newCodEstado) {
		codEstado = newCodEstado;
	}


	
	/**
	 * Must be non-null before insertarReferenciaTemporal, which checks it through
	 * getCadenaParaInsert; it is also the string part of the lookup key.
	 */
	public void setCodLogon(String newCodLogon) {
		codLogon = newCodLogon;
	}


	
	public void setCodOficina(int newCodOficina) {
		codOficina = newCodOficina;
	}


	
	/**
	 * Persisted as FEC_BLOQUEO by actualizarIntentos alongside intentos; when null, the insert
	 * writes 0001-01-01 instead.
	 */
	public void setFechaBloqueo(Date newFechaBloqueo) {
		fechaBloqueo = newFechaBloqueo;
	}


	
	public void setFechaCreacion(Date newFechaCreacion) {
		fechaCreacion = newFechaCreacion;
	}


	
	public void setFechaModificacion(Date newFechaModificacion) {
		fechaModificacion = newFechaModificacion;
	}


	
	public void setIntentos(int newIntentos) {
		intentos = newIntentos;
	}


	
	public void setPassword(String newPassword) {
		password = newPassword;
	}


}
