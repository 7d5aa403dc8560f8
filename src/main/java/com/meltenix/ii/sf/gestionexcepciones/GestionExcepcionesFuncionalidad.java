/*
 * Reads and writes rows of the BDER.TBDERCOD table. Each row is keyed by a functional error code,
 * an error type code and a sequence number, and also carries a severity code. An instance serves
 * as a record: its four fields feed the insert and the update, and each listing builds fresh
 * instances from the result rows. Each database method opens a connection through inherited
 * helpers, binds any values in placeholder order, logs the SQL with any SQLException through
 * escribirDiario, then closes the statement and drops the connection in finally. Listings append
 * the inherited order-by clause and clear it afterwards.
 */
package com.meltenix.ii.sf.gestionexcepciones;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *
 * Metodos que controlan la tabla GestionExcepcionesFuncionalidad -
 *
 */

public class GestionExcepcionesFuncionalidad extends ControlTablasGestionExcepciones {

    /**
     * The first three fields form the row key used in the WHERE clauses of the delete and update;
     * iCod_Severid is the only column the update changes besides the audit columns.
     */
    private String sCod_Errfunc;
    private String sCod_Errtipo;
    private int iQnu_Secuen;
    private int iCod_Severid;

    /**
     * Every query in this class targets this table.
     */
    private final static String TABLA_COD = "BDER.TBDERCOD";
    private final static String TABLA_MSG = "BDER.TBDERMSG";


    /**
     * Used by the listing methods to build one object per result row; those objects carry only the
     * columns that query selected.
     */
    public GestionExcepcionesFuncionalidad() {
    }

    public GestionExcepcionesFuncionalidad(String sBD) {
        setSBaseDeDatos(sBD);
    }

    /**
     * Only stores the five connection settings through inherited setters; each query method calls
     * crearConexionBD itself.
     */
    public GestionExcepcionesFuncionalidad(String host, String port, String bd, String usuario, String password){
        setHost(host);
        setPort(port);
        setBD(bd);
        setUsuBD(usuario);
        setPasswordBD(password);
    }

    /**
     * Inserts the current field values as a new row and returns the count from executeUpdate. The
     * audit date comes from the database's CURRENT DATE and the audit user from getUsuarioBD, so
     * the caller only needs to set the four fields first.
     */
    public int altaGestionExcepcionesFuncionalidad() throws Exception {
        PreparedStatement stm = null;
        SQLException Error = null;
        String query = null;
        int iSalida = 0;

        query = "INSERT INTO "+TABLA_COD+" (COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_SEVERID, AUD_FMODIFIC, AUD_USUARIO) VALUES (?, ?, ?, ?, CURRENT DATE, ?)";

        try {
            crearConexionBD();
            // Values go in the order of the five placeholders; the date has no placeholder, so the
            // fifth value is the user.
            Vector vElementos = new Vector();
            vElementos.addElement(getCod_Errfunc());
            vElementos.addElement(getCod_Errtipo());
            vElementos.addElement(new Integer(getQnu_Secuen()));
            vElementos.addElement(new Integer(getCod_Severid()));
            vElementos.addElement(getUsuarioBD());

            stm = cargaStatement(query, vElementos);
            iSalida = stm.executeUpdate();
        } catch (SQLException sqlE) {
            // Keeping the SQLException lets the finally block log it beside the SQL; on success,
            // or on any other exception type, it stays null.
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: altaGestionExcepcionesFuncionalidad ").toString());
        } finally {
            // Close failures are swallowed so they cannot replace the exception thrown above or
            // the count being returned; destruirConexionBD sits outside this try so it still runs.
            try {
                escribirDiario(getSqlFinal(), Error);
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return iSalida;
    }

    /**
     * Deletes by the full key: for example ('F1', 'T1', 3) binds to the three placeholders in that
     * order. The result is the number of rows removed, 0 when none match.
     */
    public int bajaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo, int iQnu_Secuen) throws Exception {

        Vector vElementos = new Vector();
        vElementos.addElement(sCod_Errfunc);
        vElementos.addElement(sCod_Errtipo);
        vElementos.addElement(new Integer(iQnu_Secuen));

        String sWhere = "WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ? ";

        return bajaGestionExcepcionesFuncionalidadWhere(sWhere, vElementos);
    }

    /**
     * Shared delete: sWhere is appended after the table name and a space, so it must start with
     * WHERE and hold one placeholder per value in vElementos, in the same order.
     */
    private int bajaGestionExcepcionesFuncionalidadWhere(String sWhere, Vector vElementos) throws Exception {
        PreparedStatement stm = null;
        SQLException Error = null;
        String query = null;
        int iSalida = 0;

        query = new StringBuffer("DELETE FROM "+TABLA_COD+" ").append(sWhere).toString();

        try {
            crearConexionBD();
            stm = cargaStatement(query, vElementos);
            iSalida = stm.executeUpdate();
        } catch (SQLException sqlE) {
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: altaGestionExcepcionesFuncionalidad ").toString());
        } finally {
            try {
                escribirDiario(getSqlFinal(), Error);
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return iSalida;
    }

    public String getCod_Errfunc() {
        return sCod_Errfunc;
    }

    public String getCod_Errtipo() {
        return sCod_Errtipo;
    }

    public int getCod_Severid() {
        return iCod_Severid;
    }

    public int getQnu_Secuen() {
        return iQnu_Secuen;
    }

    /**
     * Returns the distinct functional codes. Each code becomes a new instance with only
     * Cod_Errfunc set, so its type is null and its sequence and severity are 0.
     */
    public Vector listaErrorFuncional() throws Exception  {
        PreparedStatement stm = null;
        ResultSet rs = null;
        Vector vResult = new Vector();
        String query = null;
        SQLException Error = null;

        // getOrderByErrfunc must be non-empty: only its first character is passed to setOrderBy,
        // and an empty string would throw StringIndexOutOfBoundsException.
        setOrderBy("COD_ERRFUNC", getOrderByErrfunc().charAt(0));
        query = new StringBuffer("SELECT DISTINCT COD_ERRFUNC FROM "+TABLA_COD+" ").append(getOrderBy()).toString();

        try {
            crearConexionBD();
            // The query has no placeholders, so the statement is prepared directly rather than
            // through cargaStatement. crearSqlFinal gets null values, and the finally block logs
            // the raw query.
            crearSqlFinal(query, null);
            stm = getConexionBD().prepareStatement(query);
            rs = stm.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    GestionExcepcionesFuncionalidad aw = new GestionExcepcionesFuncionalidad();
                    aw.setCod_Errfunc(rs.getString("COD_ERRFUNC"));
                    vResult.addElement(aw);
                }
            }
        } catch (SQLException sqlE) {
            Error = sqlE;
            // As in the other queries, the wrapped exception is rethrown, so a failing query is
            // not mistaken for a table with no rows.
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: listaErrorFuncional ").toString());
        } finally {
            try {
                escribirDiario(query, Error);
                // Because this runs in finally, the clause set above never carries into the next
                // query, even after a failure.
                borrarOrderBy();
                if (rs != null)
                    rs.close();
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return vResult;
    }

    /**
     * Same flow as listaErrorFuncional but over COD_ERRTIPO, giving instances with only
     * Cod_Errtipo set.
     */
    public Vector listaErrorTipo() throws Exception  {
        PreparedStatement stm = null;
        ResultSet rs = null;
        Vector vResult = new Vector();
        String query = null;
        SQLException Error = null;

        setOrderBy("COD_ERRTIPO", getOrderByErrtipo().charAt(0));
        query = new StringBuffer("SELECT DISTINCT COD_ERRTIPO FROM "+TABLA_COD+" ").append(getOrderBy()).toString();

        try {
            crearConexionBD();
            crearSqlFinal(query, null);
            stm = getConexionBD().prepareStatement(query);
            rs = stm.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    GestionExcepcionesFuncionalidad aw = new GestionExcepcionesFuncionalidad();
                    aw.setCod_Errtipo(rs.getString("COD_ERRTIPO"));
                    vResult.addElement(aw);
                }
            }
        } catch (SQLException sqlE) {
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: listaErrorTipo ").toString());
        } finally {
            try {
                escribirDiario(query, Error);
                borrarOrderBy();
                if (rs != null)
                    rs.close();
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return vResult;
    }

    /**
     * Distinct type codes under one functional code. It binds the code through cargaStatement and
     * logs getSqlFinal, as the other bound queries do.
     */
    public Vector listaErrorTipo(String COD_ERRFUNC) throws Exception  {
        PreparedStatement stm = null;
        ResultSet rs = null;
        Vector vResult = new Vector();
        String query = null;
        SQLException Error = null;

        setOrderBy("COD_ERRTIPO", getOrderByErrtipo().charAt(0));
        query = new StringBuffer("SELECT DISTINCT COD_ERRTIPO FROM "+TABLA_COD+" where COD_ERRFUNC = ? ").append(getOrderBy()).toString();

        try {
            crearConexionBD();
            Vector vElementos = new Vector();
            vElementos.addElement(COD_ERRFUNC);

            stm = cargaStatement(query, vElementos);
            rs = stm.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    GestionExcepcionesFuncionalidad aw = new GestionExcepcionesFuncionalidad();
                    aw.setCod_Errtipo(rs.getString("COD_ERRTIPO"));
                    vResult.addElement(aw);
                }
            }
        } catch (SQLException sqlE) {
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: listaErrorTipo ").toString());
        } finally {
            try {
                escribirDiario(getSqlFinal(), Error);
                borrarOrderBy();
                if (rs != null)
                    rs.close();
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return vResult;
    }

    /**
     * Lists every row: the clause is empty and the values are null, so only getOrderBy follows the
     * table name.
     */
    public Vector listaGestionExcepcionesFuncionalidad() throws Exception {
        return listaGestionExcepcionesFuncionalidadWhere("", null);
    }

    /**
     * Rows matching one functional code and one type, one row per sequence number present.
     */
    public Vector listaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo) throws Exception {
        Vector vElementos = new Vector();
        vElementos.addElement(sCod_Errfunc);
        vElementos.addElement(sCod_Errtipo);
        return listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? ", vElementos);
    }

    /**
     * Full-key lookup that still returns a Vector, which is empty when no row has that key.
     */
    public Vector listaGestionExcepcionesFuncionalidad(String sCod_Errfunc, String sCod_Errtipo, int iQnu_Secuen) throws Exception {
        Vector vElementos = new Vector();
        vElementos.addElement(sCod_Errfunc);
        vElementos.addElement(sCod_Errtipo);
        vElementos.addElement(new Integer(iQnu_Secuen));

        return listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ?", vElementos);

    }

    /**
     * Filters on a single column; the one value fills the one placeholder. The next method does
     * the same for the type code.
     */
    public Vector listaGestionExcepcionesFuncionalidadERRFUNC(String ERRFUNC) throws Exception {
        Vector vElementos = new Vector();
        vElementos.addElement(ERRFUNC);
        return listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRFUNC = ? ", vElementos);
    }

    public Vector listaGestionExcepcionesFuncionalidadERRTIPO(String ERRTIPO) throws Exception {
        Vector vElementos = new Vector();
        vElementos.addElement(ERRTIPO);
        return listaGestionExcepcionesFuncionalidadWhere("WHERE COD_ERRTIPO = ? ", vElementos);
    }

    /**
     * Shared select: sWhere and then getOrderBy are appended to the base query, and the values
     * bind in order. It sets no order itself, so an order set by the caller before this call
     * applies and is then cleared in finally.
     */
    private Vector listaGestionExcepcionesFuncionalidadWhere(String sWhere, Vector vElementos) throws Exception {
        PreparedStatement stm = null;
        ResultSet rs = null;
        Vector vResult = new Vector();
        SQLException Error = null;
        String query = new StringBuffer("SELECT COD_ERRFUNC, COD_ERRTIPO, QNU_SECUEN, COD_SEVERID FROM "+TABLA_COD+" ").append(sWhere).append(getOrderBy()).toString();

        try {
            crearConexionBD();
            stm = cargaStatement(query, vElementos);
            rs = stm.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    // Each row becomes a new instance with all four key and severity columns set;
                    // the audit columns are not read.
                    GestionExcepcionesFuncionalidad aw = new GestionExcepcionesFuncionalidad();
                    aw.setCod_Errfunc(rs.getString("COD_ERRFUNC"));
                    aw.setCod_Errtipo(rs.getString("COD_ERRTIPO"));
                    aw.setQnu_Secuen(rs.getInt("QNU_SECUEN"));
                    aw.setCod_Severid(rs.getInt("COD_SEVERID"));

                    vResult.addElement(aw);
                }
            }
        } catch (SQLException sqlE) {
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: listaGestionExcepcionesFuncionalidadWhere ").toString());
        } finally {
            try {
                escribirDiario(getSqlFinal(), Error);
                borrarOrderBy();
                if (rs != null)
                    rs.close();
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return vResult;
    }

    /**
     * Updates the severity and audit columns of the row whose key matches the current fields.
     * Returns the updated count, which is 0 when no row has that key.
     */
    public int modiGestionExcepcionesFuncionalidadGlobal() throws Exception {
        PreparedStatement stm = null;
        ResultSet rs = null;
        SQLException Error = null;
        String query = null;
        int iSalida = 0;

        query = "UPDATE "+TABLA_COD+" SET COD_SEVERID = ?, AUD_FMODIFIC = CURRENT DATE, AUD_USUARIO = ?  WHERE COD_ERRFUNC = ? AND COD_ERRTIPO = ? AND QNU_SECUEN = ? ";
        try {
            crearConexionBD();

            // The order follows the query: the two SET values first, then the three key values in
            // WHERE order.
            Vector vElementos = new Vector();
            vElementos.addElement(new Integer(getCod_Severid()));
            vElementos.addElement(getUsuarioBD());
            vElementos.addElement(getCod_Errfunc());
            vElementos.addElement(getCod_Errtipo());
            vElementos.addElement(new Integer(getQnu_Secuen()));

            stm = cargaStatement(query, vElementos);
            iSalida = stm.executeUpdate();
        } catch (SQLException sqlE) {
            Error = sqlE;
            throw getException(sqlE, new StringBuffer(this.getClass().getName()).append(" :: modiGestionExcepcionesFuncionalidadGlobal ").toString());
        } finally {
            try {
                escribirDiario(getSqlFinal(), Error);
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            destruirConexionBD();
        }
        return iSalida;
    }

    /**
     * Setters only store values; nothing reaches the table until
     * altaGestionExcepcionesFuncionalidad or modiGestionExcepcionesFuncionalidadGlobal runs.
     */
    public void setCod_Errfunc(String newCod_Errfunc) {
        sCod_Errfunc = newCod_Errfunc;
    }

    public void setCod_Errtipo(String newCod_Errtipo) {
        sCod_Errtipo = newCod_Errtipo;
    }

    public void setCod_Severid(int newCod_Severid) {
        iCod_Severid = newCod_Severid;
    }

    public void setQnu_Secuen(int newQnu_Secuen) {
        iQnu_Secuen = newQnu_Secuen;
    }


}
