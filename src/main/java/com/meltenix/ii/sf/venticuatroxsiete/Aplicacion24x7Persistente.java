package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Esta clase contiene los métodos de acceso a la base de datos para la
 * manipulación de los objetos <code>Aplicacion24x7</code>
 * 
 */
public class Aplicacion24x7Persistente {
	/**
	 * Column order matters: getAplicacion and getListaAplicaciones read these columns by position
	 * (1 host, 2 port, 4 application code, 5 creation timestamp), so reordering or inserting
	 * columns breaks both readers.
	 */
	protected final static String SELECT_APLICACIONES = "SELECT COD_HOST, COD_PUERTO, DES_URL, COD_APLICACI, TIM_CREACION FROM ATAE.TATAEAPL";

	/**
	 * Modifica la aplicación cuya clave es la pasada como parámetro. Los datos
	 * antiguos se reemplazan automáticamente por los nuevos.
	 *
	 * @exception BbvaARQException
	 *                Si existe algún problema en el acceso a base de datos que
	 *                no se conozca. El código asociado al error es:
	 * 				  <blockquote>ARQ0300525 - 03 - <i>SQL-Code</i></blockquote>
	 *                Si no existe la clave (COD_HOST, COD_PUERTO)
	 *                en base de datos. El código asociado al error es:
	 * 				  <blockquote>ARQ0300020 - 00 - 00</blockquote>
	 * 
	 * @param baseDatos
	 *            Base de datos a la cual se debe acceder.
	 * @param aplicacion
	 *            Aplicación a modificar.
	 */
	public static void actualizarAplicacion(String baseDatos,
			Aplicacion24x7 aplicacion)
		throws BbvaException {
		
		Connection con = null;
		PreparedStatement stm = null;
		StringBuffer sentencia = null;
		int resultado = 0;
		
		try {
			con = ConsultaBD.getConexion(baseDatos);
			sentencia = new StringBuffer("UPDATE ATAE.TATAEAPL");
			// DES_URL is always overwritten with an empty string literal; the URL held by the
			// object is never written by this method.
			sentencia.append(" SET DES_URL = ").append("'")
				.append("'");
			// Parameter order is fixed by the placeholders below: 1 application code, 2 user, 3
			// host, 4 port. TIM_CREACION is reset to the current timestamp on every update, so it
			// reflects the last modification rather than the first insert.
			sentencia.append(", COD_APLICACI = ").append("?")
				.append(", TIM_CREACION = ").append("CURRENT TIMESTAMP")
				.append(", AUD_FMODIFIC = ").append("CURRENT DATE")
				.append(", AUD_USUARIO = ").append("?")
				.append(" WHERE COD_HOST = ").append("?")
				.append(" AND COD_PUERTO = ").append("?");
			stm = con.prepareStatement(sentencia.toString());
			stm.setString(1, String.valueOf(aplicacion.getAplicacion()));
			// The audit user is the JVM's user.name property, not the caller; "NINGUNO" is stored
			// when the property is absent.
			stm.setString(2, System.getProperties().getProperty("user.name","NINGUNO"));
			stm.setString(3, aplicacion.getHost());
			// COD_PUERTO is compared as text, so port 80 matches only a stored value of exactly
			// "80"; stored values with padding or leading zeros would not match.
			stm.setString(4, String.valueOf(aplicacion.getPuerto()));

			resultado = stm.executeUpdate();
			// Zero affected rows means no row has this host and port, which is reported as
			// ARQ0300020 rather than as an SQL error.
			if (resultado <= 0) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (actualizarAplicacion) :: Error en acceso a base de datos: No se ha realizado la modificacion solicitada. Sentencia: "
						+ sentencia.toString());
				throw new BbvaARQException("ARQ0300020", "00", "00");
			}
		} catch (SQLException sqlE) {
			Trace.trace(8,
				"",
				"Aplicacion24x4Persistente (actualizarAplicacion) :: Error en acceso a base de datos. Error: "
					+ sqlE.toString()
					+ ". Sentencia: "
					+ sentencia);
			// The SQLState, not the vendor error code, becomes the third part of the error code,
			// and the original exception is kept as the cause.
			throw new BbvaARQException("ARQ0300525", "03",
				sqlE.getSQLState(), sqlE);
		} finally {
			// Statement is closed before the connection; if the statement close throws, the
			// connection close is skipped for that call.
			try {
				if (stm != null) {
					stm.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException sqlE) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (actualizarAplicacion) :: Error en acceso a base de datos al liberar los recursos. Error: "
						+ sqlE.toString());
			}
		}
	}

	/**
	 * Actualiza la tabla <code>ATAE.TATAEAPL</code> eliminando la
	 * tupla que coincida con el identificador de la aplicación (código de host
	 * y código de puerto) de la aplicación pasada como parámetro.
	 * 
	 * @exception BbvaARQException
	 *                Si existe algún problema en el acceso a base de datos que
	 *                no se conozca. El código asociado al error es:
	 * 				  <blockquote>ARQ0300526 - 03 - <i>SQL-Code</i></blockquote>
	 *                Si hay algún error en el acceso a base de datos, se lanza
	 *                una excepción con el código:
	 * 				  <blockquote>ARQ0300025 - 00 - 00</blockquote>
	 * 
	 * @param baseDatos
	 *            Base de datos a la cual se debe acceder.
	 * @param aplicacion
	 *            Aplicación a eliminar.
	 */
	public static void eliminarAplicacion(String baseDatos,
			Aplicacion24x7 aplicacion)
		throws BbvaException {
		
		Connection con = null;
		PreparedStatement stm = null;
		StringBuffer sentencia = null;
		int resultado = 0;		
		
		try {
			con = ConsultaBD.getConexion(baseDatos);
			sentencia = new StringBuffer("DELETE FROM ATAE.TATAEAPL");
			sentencia.append(" WHERE COD_HOST = ?").
				append(" AND COD_PUERTO = ?");
			stm = con.prepareStatement(sentencia.toString());
			stm.setString(1, aplicacion.getHost());
			stm.setString(2, String.valueOf(aplicacion.getPuerto()));
			resultado = stm.executeUpdate();
			// executeUpdate returns a row count of zero or more for a DELETE, so deleting a key
			// that does not exist completes without an exception here.
			if (resultado == -1) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (eliminaAplicacion) :: Error en acceso a base de datos. No se ha realizado la eliminación solicitada. Sentencia: "
						+ sentencia.toString());
				throw new BbvaARQException("ARQ0300025", "00", "00");
			}
		} catch (SQLException sqlE) {
			Trace.trace(8,
				"",
				"Aplicacion24x4Persistente (eliminaAplicacion) :: Error en acceso a base de datos. Error: "
					+ sqlE.toString()
					+ ". Sentencia: "
					+ sentencia);
			throw new BbvaARQException("ARQ0300526", "03",
				sqlE.getSQLState(), sqlE);
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException sqlE) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (eliminaAplicacion) :: Error en acceso a base de datos al liberar los recursos. Error: "
						+ sqlE.toString());
			}
		}
	}

	/**
	 * Devuelve la aplicación cuyo host y puerto coinciden con el host y el
	 * puerto de la aplicación pasada como parámetro.
	 * 
	 * @exception BbvaARQException
	 *                Si existe algún problema en el acceso a base de datos que
	 *                no se conozca. El código asociado al error es:
	 * 				  <blockquote>ARQ0300600 - 03 - <i>SQL-Code</i></blockquote>
	 *                Si no existe la clave en base de datos. El código asociado
	 *                al error es:
	 * 			      <blockquote>ARQ0300600 - 03 - 00</blockquote>
	 * 
	 * @param baseDatos
	 *            Base de datos a la cual se debe acceder.
	 * @param aplicacion24x7
	 *            Host y puerto correspondientes a la aplicación que buscamos.
	 * @return La aplicación buscada, completada con su código de aplicación y
	 *         su fecha de creación en base de datos.
	 */
	public static Aplicacion24x7 getAplicacion(String baseDatos,
			Aplicacion24x7 aplicacion24x7)
		throws BbvaException {
		
		Connection con = null;
		PreparedStatement stm = null;
		ResultSet rS = null;
		StringBuffer sentencia = null;
		String codAplicacionS = null;

		try {
			con = ConsultaBD.getConexion(baseDatos);
			sentencia = new StringBuffer(SELECT_APLICACIONES);
			sentencia.append(" WHERE COD_HOST = ?").
				append(" AND COD_PUERTO = ?");
			stm = con.prepareStatement(sentencia.toString());
			stm.setString(1, aplicacion24x7.getHost());
			stm.setString(2, String.valueOf(aplicacion24x7.getPuerto()));

			rS = stm.executeQuery();
			if (rS.next()) {
				try {
					// Column 4 is the application code read as text and trimmed, so a padded value
					// such as "  12" parses as 12. A NULL column raises NullPointerException,
					// which is not caught here.
					codAplicacionS = rS.getString(4).trim();
					aplicacion24x7.setAplicacion
						(Integer.parseInt(codAplicacionS));
				} catch (NumberFormatException nfE) {
					Trace.trace(8,
						"",
						"Aplicacion24x7Persistente(getAplicacion) :: Error al convertir el código de aplicación ("
							+ codAplicacionS
							+ ") a número: "
							+ nfE.toString());
					// A non-numeric code is reported as ARQ1301005 and leaves the passed object
					// partly unchanged.
					throw new BbvaARQException("ARQ1301005", "00", "00");
				}
				// Column 5 is copied into a java.util.Date so callers do not hold a
				// java.sql.Timestamp; a NULL timestamp raises NullPointerException.
				aplicacion24x7.setFechaCreacion
					(new Date(rS.getTimestamp(5).getTime()));
			} else {
				// No matching row gives ARQ0300600 with SQL part "00", the same main code used for
				// SQL failures below.
				throw new BbvaARQException("ARQ0300600", "03", "00");
			}
		} catch (SQLException sqlE) {
			Trace.trace(8,
				"",
				"Aplicacion24x7Persistente (getAplicacion) :: Error en acceso a base de datos. Error: "
					+ sqlE.toString()
					+ ". Sentencia: "
					+ Aplicacion24x7Persistente.SELECT_APLICACIONES);
			throw new BbvaARQException("ARQ0300600", "03",
				sqlE.getSQLState(), sqlE);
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
				Trace.trace(8,
					"",
					"Aplicacion24x7Persistente (getAplicacion) :: Error en acceso a base de datos al liberar los recursos. Error: "
						+ sqlE.toString());
			}
		}
		// The same object passed in is filled and returned; no new instance is created.
		return aplicacion24x7;
	}

	/**
	 * Devuelve un vector con todas las aplicaciones definidas en base de datos.
	 * 
	 * @exception BbvaARQException Si existe algún problema en el acceso a
	 *            base de datos que no se conozca. El código asociado al error
	 *            es:
	 * 			  <blockquote>ARQ0300600 - 03 - <i>SQL-Code</i></blockquote>
	 * 
	 * @param baseDatos
	 *            Base de datos a la cual se debe acceder.
	 * @return Vector con todos los objetos <code>Aplicacion24x7</code>
	 *         definidos en base de datos.
	 */
	public static Vector getListaAplicaciones(String baseDatos)
		throws BbvaException {
		
		Connection con = null;
		Statement stm = null;
		ResultSet rS = null;
		Vector salida = null;
		Aplicacion24x7 aplicacion24x7 = null;
		String protocolo = null;
		String host = null;
		String codPuertoS = null;
		int codPuerto = 0;
		String codAplicacionS = null;
		int codAplicacion = 0;
		String aux = null;
		int pos = 0;
		
		try {
			con = ConsultaBD.getConexion(baseDatos);
			stm = con.createStatement();
			rS = stm.executeQuery
				(Aplicacion24x7Persistente.SELECT_APLICACIONES);
			// The vector is created only after the query succeeds, so an empty table yields an
			// empty vector, never null.
			salida = new Vector();
			while (rS.next()) {
				// Host and port are trimmed before use, so fixed-width CHAR padding such as "8080
				// " still parses.
				host = rS.getString(1).trim();
				try {
					codPuertoS = rS.getString(2).trim();
					codPuerto = Integer.parseInt(codPuertoS);
				} catch (NumberFormatException nfE) {
					Trace.trace(8,
						"",
						"Aplicacion24x7Persistente (getListaAplicaciones) :: Error al convertir el código de puerto ("
							+ codPuertoS
							+ ") a número: "
							+ nfE.toString());
					// One unparsable row aborts the whole listing; no partial list is returned.
					throw new BbvaARQException("ARQ1301010", "00", "00");
				}
				try {
					codAplicacionS = rS.getString(4).trim();
					codAplicacion = Integer.parseInt(codAplicacionS);
				} catch (NumberFormatException nfE) {
					Trace.trace(8,
						"",
						"Aplicacion24x7Persistente (getListaAplicaciones) :: Error al convertir el código de aplicación ("
							+ codAplicacionS
							+ ") a número: "
							+ nfE.toString());
					throw new BbvaARQException("ARQ1301005", "00", "00");
				}
				aplicacion24x7 = new Aplicacion24x7(host, codPuerto, codAplicacion,
					new Date(rS.getTimestamp(5).getTime()));

				salida.addElement(aplicacion24x7);
			} // Fin del while
		} catch (SQLException sqlE) {
			Trace.trace(8,
				"",
				"Aplicacion24x7Persistente (getListaAplicaciones) :: Error en acceso a base de datos. Error: "
					+ sqlE.toString()
					+ ". Sentencia: "
					+ Aplicacion24x7Persistente.SELECT_APLICACIONES);
			throw new BbvaARQException("ARQ0300600", "03",
				sqlE.getSQLState(), sqlE);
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
			} catch (SQLException sqlE2) {
				Trace.trace(8,
					"",
					"Aplicacion24x7Persistente (getListaAplicaciones) :: Error en acceso a base de datos al liberar los recursos. Error: "
						+ sqlE2.toString());
			}
		}
		return salida;
	}

	/**
	 * Inserta una aplicación en base de datos.
	 * 
	 * @exception BbvaARQException
	 *                Si existe algún problema en el acceso a base de datos que
	 *                no se conozca. El código asociado al error es:
	 * 				  <blockquote>ARQ0300527 - 03 - <i>SQL-Code</i></blockquote>
	 *                Si hay algún error en el acceso a base de datos, se lanza
	 *                una excepción con el código:
	 * 				  <blockquote>ARQ0300527 - 00 - 00</blockquote>
	 * 
	 * @param baseDatos
	 *            Base de datos a la cual se debe acceder.
	 * @param aplicacion
	 *            Aplicación a insertar.
	 */
	public static void insertarAplicacion(String baseDatos,
		Aplicacion24x7 aplicacion)
		throws BbvaException {
			
		Connection con = null;
		PreparedStatement stm = null;
		StringBuffer sentencia = null;
		int resultado = 0;		
		
		try {
			con = ConsultaBD.getConexion(baseDatos);
			// Se compone la sentencia
			sentencia = new StringBuffer("INSERT INTO ATAE.TATAEAPL (COD_HOST, COD_PUERTO, DES_URL,");
			sentencia.append(" COD_APLICACI, TIM_CREACION, AUD_FMODIFIC, AUD_USUARIO")
				.append(") VALUES (")
				.append(" ?, ")
				.append(" ?, ").append("'")
				.append("', ?, ")
				.append("CURRENT TIMESTAMP, CURRENT DATE, ?")
				.append(")");
			stm = con.prepareStatement(sentencia.toString());
			stm.setString(1, aplicacion.getHost());
			stm.setString(2, String.valueOf(aplicacion.getPuerto()));
			stm.setString(3, String.valueOf(aplicacion.getAplicacion()));
			// Same audit rule as in the update: user.name of the JVM, or "NINGUNO" when unset.
			stm.setString(4, System.getProperties().getProperty("user.name","NINGUNO"));
			resultado = stm.executeUpdate();
			// Parameter order is 1 host, 2 port, 3 application code, 4 user; DES_URL is inserted
			// as an empty string. A duplicate key normally surfaces as an SQLException, reported
			// as ARQ0300527 - 03.
			if (resultado == 0) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (insertarAplicacion) :: Error en acceso a base de datos. No se ha realizado la inserción solicitada. Sentencia: "
						+ sentencia.toString());
				throw new BbvaARQException("ARQ0300527", "00", "00");
			}
		} catch (SQLException sqlE) {
			Trace.trace(8,
				"",
				"Aplicacion24x4Persistente (insertarAplicacion) :: Error en acceso a base de datos. Error: "
					+ sqlE.toString()
					+ ". Sentencia: "
					+ sentencia);
			throw new BbvaARQException("ARQ0300527", "03",
				sqlE.getSQLState(), sqlE);
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException sqlE) {
				Trace.trace(8,
					"",
					"Aplicacion24x4Persistente (insertarAplicacion) :: Error en acceso a base de datos al liberar los recursos. Error: "
						+ sqlE.toString());
			}
		}
	}
}
