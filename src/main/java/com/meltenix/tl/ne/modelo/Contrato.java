package com.meltenix.tl.ne.modelo;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Contract of a user read at logon from the reference table named by the Settings
 * (LogonHTMLClient.tablaReferencia); the columns read are the ones the servlet puts in the select,
 * in this order: name, language, password, access time.
 */
public class Contrato {
    protected String numUsuario;
    protected String passwordLogon;
    protected String producto;
    protected String nombre;
    protected String idioma;
    protected String password;
    protected String timeAcceso;

    /**
     * Reads the contract. The statement is select + " FROM " + tabla + " WHERE " with one
     * "column = ?" per element of where, joined with AND; the values are the user number and,
     * for a second column, the product.
     * @return true if a row was found; its values are then kept in this instance.
     */
    public boolean consultaContrato(String tablaReferencia, String select, Vector where)
        throws BbvaARQException, SQLException
    {
        Connection conn = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        // where may hold at most two columns, bound in this order: user number, then product.
        String[] valores = { numUsuario, producto };
        StringBuffer query = new StringBuffer(select).append(" FROM ").append(tablaReferencia);

        // For example, select "SELECT A, B", table "T" and where [X, Y] give "SELECT A, B FROM T
        // WHERE X = ? AND Y = ?". An empty where adds no WHERE clause.
        for (int i = 0; i < where.size(); i++)
            query.append(i == 0 ? " WHERE " : " AND ").append(where.elementAt(i)).append(" = ?");
        try {
            conn = ConsultaBD.getConexionBBVNet();
            stm = conn.prepareStatement(query.toString());
            for (int i = 0; i < where.size(); i++)
                stm.setString(i + 1, valores[i]);
            rs = stm.executeQuery();
            // Only the first row is read; any further rows are ignored.
            if (!rs.next())
                return false;
            leerContrato(rs);
            return true;
        } finally {
            // Resources are closed in the reverse order they were opened. This also runs when
            // false is returned early or an exception is thrown.
            if (rs != null) rs.close();
            if (stm != null) stm.close();
            // The isClosed check skips close on a connection that is already closed.
            if (conn != null && !conn.isClosed()) conn.close();
        }
    }

    /**
     * Keeps the columns of the row: name, language, password, access time.
     */
    protected void leerContrato(ResultSet rs) throws SQLException
    {
        // Positions must match the column order of the select. Subclasses override this method to
        // read other layouts.
        nombre = valor(rs, 1);
        idioma = valor(rs, 2);
        password = valor(rs, 3);
        timeAcceso = valor(rs, 4);
    }

    /**
     * Column value without the padding of CHAR columns (null stays null).
     */
    protected static String valor(ResultSet rs, int columna) throws SQLException
    {
        String valor = rs.getString(columna);
        // Trims the padding, e.g. "ES   " becomes "ES".
        return valor == null ? null : valor.trim();
    }

    public String getIdioma() {
        return idioma;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPassword() {
        return password;
    }

    public String getTimeAcceso() {
        return timeAcceso;
    }

    public void setNumUsuario(String numUsuario) {
        this.numUsuario = numUsuario;
    }

    public void setPasswordLogon(String passwordLogon) {
        this.passwordLogon = passwordLogon;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }
}
