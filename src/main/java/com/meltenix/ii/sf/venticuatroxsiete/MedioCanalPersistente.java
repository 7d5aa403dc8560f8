/*
 * Reads and updates the state of each channel/medium pair stored in ATAE.TATAECME, and appends
 * state rows to TLNE.MEDIOCANAL. Every method is static and self-contained: it opens a connection
 * with ConsultaBD.getConexion for the named database, builds the SQL by concatenating values, runs
 * it, and closes its JDBC objects in a finally block. Any SQLException is traced and rethrown as a
 * BbvaARQException carrying its SQLState. The table keeps the state as a letter, and the two
 * translate methods convert it to and from the integer that MedioCanal holds. TLNE.MEDIOCANAL
 * instead receives the integer unchanged.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

public class MedioCanalPersistente {

	/**
	 * getListaMediosCanales reads columns 1, 2 and 4 by position, so reordering this select list
	 * changes which values become canal, medio and the change date.
	 */
	protected static final String SELECT_MEDIOS_CANALES = "SELECT COD_CANALDI, COD_MEDIO, XTI_ESTADO, AUD_FMODIFIC FROM ATAE.TATAECME";

    /**
     * Sets the letter form of the state, the JVM user.name (or "NINGUNO" when it is unset) and the
     * current date on the row keyed by the object's channel and medium.
     */
    public static void actualizarMedioCanal(String baseDatos, MedioCanal medioCanal) throws BbvaException {

        Connection con = null;
        Statement stm = null;
        String sentencia = null;
        int resultado = 0;
        String estadoAux = null;

        try {
            con = ConsultaBD.getConexion(baseDatos);
            stm = con.createStatement();
            sentencia = new StringBuffer("UPDATE ATAE.TATAECME SET XTI_ESTADO = '")
            .append(traduceEstadoACadena(medioCanal.getEstado())).append("', AUD_USUARIO = '")
            .append(System.getProperties().getProperty("user.name", "NINGUNO"))
            .append("', AUD_FMODIFIC = CURRENT DATE WHERE COD_CANALDI = ").append(medioCanal.getCanal()).append(" AND COD_MEDIO = ").append(medioCanal.getMedio()).toString();
            resultado = stm.executeUpdate(sentencia);

            // An update that matches no row counts as a failure, not a silent no-op. For example,
            // canal 2207 and medio 2 with no such row end in ARQ0300020.
            if (resultado <= 0) {
                Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (actualizarMedioCanal) :: ")
                .append("Error en acceso a base de datos. No se ha realizado la modificación solicitada. Sentencia: ").append(sentencia).toString());
                // BbvaARQException is not an SQLException, so it skips the catch below and leaves
                // the method directly; the finally block still closes the statement and
                // connection.
                throw new BbvaARQException("ARQ0300020", "00", "00");
            }
        } catch (SQLException sqlE) {
            Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (actualizarMedioCanal) :: Error en acceso ")
            .append("a base de datos. Error: ").append(sqlE.toString()).append(". Sentencia: ").append(sentencia).toString());
            throw new  BbvaARQException("ARQ0300525", "03", sqlE.getSQLState(), sqlE);
        } finally {

            // The statement is closed before its connection. A failure while closing is only
            // traced, so it never replaces the normal result or an exception already being thrown.
            try {
                if (stm != null) {
                    stm.close();
                }

                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlE) {
                Trace.trace(8, "", new StringBuffer(
                        "MedioCanalPersistente (actualizarMedioCanal) :: Error en acceso a base de datos al liberar los ").append("recursos. Error: ").append(sqlE.toString()).toString());
            }
        }
    }

    /**
     * Returns a new Vector with one MedioCanal per table row. An empty table yields an empty
     * Vector rather than null.
     */
    public static Vector getListaMediosCanales(String baseDatos) throws BbvaException {
        Connection con = null;
        Statement stm = null;
        ResultSet rS = null;
        Vector salida = null;
        MedioCanal medioCanal = null;

        try {
            con = ConsultaBD.getConexion(baseDatos);
            stm = con.createStatement();
            rS = stm.executeQuery(SELECT_MEDIOS_CANALES);
            salida = new Vector();

            while (rS.next()) {
                medioCanal = new MedioCanal(rS.getInt(1), rS.getInt(2));
                // The state column is read by name, while the other values are read by position,
                // and its letter is converted to the integer code.
                medioCanal.setEstado(traduceEstadoAEntero(rS.getString("XTI_ESTADO")));
                medioCanal.setFechaCambioEstado(rS.getDate(4));
                salida.addElement(medioCanal);
            }
            return salida;
        } catch (SQLException sqlE) {
            Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (getListaMediosCanales) :: Error en acceso a base ")
            .append("de datos: ").append(sqlE.toString()).append(". Sentencia: ").append(SELECT_MEDIOS_CANALES).toString());
            throw new BbvaARQException("ARQ0300600", "03", sqlE.getSQLState(), sqlE);
        } finally {

            try {
                if (rS != null) {
                    rS.close();
                }

                if (stm != null) {
                    stm.close();
                }

                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlE) {
                Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (getListaMediosCanales) :: Error en ").append("acceso a base de datos al liberar los recursos. Error: ").append(sqlE.toString()).toString());
            }
        }
    }

    /**
     * Returns null when no row matches canal and medio. If several rows match, each loop pass
     * overwrites medioCanal, so the last row read is returned.
     */
    public static MedioCanal getMedioCanal(String baseDatos, int canal, int medio) throws BbvaException {
        Connection con = null;
        Statement stm = null;
        String sentencia = null;
        ResultSet rS = null;
        MedioCanal medioCanal = null;

        try {
            con = ConsultaBD.getConexion(baseDatos);
            stm = con.createStatement();
            sentencia = new StringBuffer("SELECT XTI_ESTADO, AUD_FMODIFIC FROM ATAE.TATAECME WHERE COD_CANALDI = ")
            .append(canal).append(" AND COD_MEDIO = ").append(medio).toString();
            rS = stm.executeQuery(sentencia);

            while (rS.next()) {
                // XTI_ESTADO se guarda como letra; se traduce a su valor numerico
                medioCanal = new MedioCanal(canal, medio, traduceEstadoAEntero(rS.getString(1)), new Date(rS.getDate(2).getTime()));
            }
            return medioCanal;
        } catch (SQLException sqlE) {
            Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (getMedioCanal) :: Error en acceso a base ").append("de datos: ").
            append(sqlE.toString()).append(". Sentencia: ").append(sentencia).toString());
            throw new BbvaARQException("ARQ0300600", "03", sqlE.getSQLState(), sqlE);
        } finally {

            try {
                if (rS != null) {
                    rS.close();
                }

                if (stm != null) {
                    stm.close();
                }

                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlE) {
                Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (getMedioCanal) :: Error en acceso ").append("a base de datos al liberar los recursos. Error: ").append(sqlE.toString()).toString());
            }
        }
    }

    /**
     * Inserts one row into TLNE.MEDIOCANAL. It stores the numeric state as given rather than its
     * letter, along with the current timestamp, date and JVM user name.
     */
    protected static void insertarEstado(String baseDatos, MedioCanal medioCanal) throws BbvaException {
        Connection con = null;
        Statement stm = null;
        String sentencia = null;
        int resultado = 0;

        try {
            con = ConsultaBD.getConexion(baseDatos);
            stm = con.createStatement();
            sentencia = new StringBuffer(
                    "INSERT INTO TLNE.MEDIOCANAL (COD_CANALEN, COD_MEDIOEN, XTI_ESTADO, TIM_MODIFIC, AUD_USUARIO, AUD_FMODIFIC) VALUES (").append(medioCanal.getCanal()).append(", ").append(medioCanal.getMedio()).append(", ").append(medioCanal.getEstado()).
                    append(", CURRENT TIMESTAMP, '").append(System.getProperties().getProperty("user.name", "NINGUNO")).append("', CURRENT DATE)").toString();
            resultado = stm.executeUpdate(sentencia);

            if (resultado <= 0) {
                Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (insertarEstado) :: ")
                .append("Error en acceso a base de datos. No se ha realizado la inserción solicitada. Sentencia: ").append(sentencia).toString());
                // The same code ARQ0300527 is used for an insert that affects no row and for an
                // SQL failure. The second argument tells them apart: "00" here, "03" below.
                throw new BbvaARQException("ARQ0300527", "00", "00");
            }
        } catch (SQLException sqlE) {
            Trace.trace(8, "", new StringBuffer("MedioCanalPersistente (insertarEstado) :: Error en acceso a base ").append("de datos: ").append(sqlE.toString()).append(". Sentencia: ").append(sentencia).toString());
            throw new BbvaARQException("ARQ0300527", "03", sqlE.getSQLState(), sqlE);
        } finally {

            try {
                if (stm != null) {
                    stm.close();
                }

                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlE) {
                Trace.trace(8, "",
                        new StringBuffer("MedioCanalPersistente (insertarEstado) :: Error en acceso a base de datos al liberar los recursos: ")
                        .append(sqlE.toString()).toString());
            }
        }
    }

    /**
     * Maps 0→"i", 1→"f", 5→"g" and 3→"a", and every other value to "b". The reverse mapping turns
     * "b" into 7, so 7 survives a round trip but 2 goes out as "b" and comes back as 7.
     */
    protected static String traduceEstadoACadena(int estado) {
        String estadoAux;

        if (estado == 0) {
            estadoAux = "i";
        } else if (estado == 1) {
            estadoAux = "f";
        } else if (estado == 5) {
            estadoAux = "g";
        } else if (estado == 3) {
            estadoAux = "a";
        } else
        {
        	estadoAux = "b";
        }
        return estadoAux;
    }

    /**
     * The comparison ignores case, so "I" and "i" both give 0. Any letter other than i, f, g or a
     * gives 7.
     */
    protected static int traduceEstadoAEntero(String estado) {
        int estadoAux;

        if (estado.equalsIgnoreCase("i")) {
            estadoAux = 0;
        } else if (estado.equalsIgnoreCase("f")) {
            estadoAux = 1;
        } else if (estado.equalsIgnoreCase("g")) {
            estadoAux = 5;
        } else if (estado.equalsIgnoreCase("a")) {
            estadoAux = 3;
        } else
        {
        	estadoAux = 7;
        }
        return estadoAux;
    }
}
