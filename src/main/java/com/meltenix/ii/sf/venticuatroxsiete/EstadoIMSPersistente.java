package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Vector;

// -------------------------------------------------------------------------
/**
 * Clase para recuperación y actualización de la información sobre el estado de los IMS de la entidad.
 * 
 * <P>
 * <A NAME="SUCCESS CRITERIA"><H4>SUCCESS CRITERIA</H4></A>
 * <P>
 * <LI>Criterio 1: La capacidad de recuperación del estado de los IMS de la entidad está completada
*/

public class EstadoIMSPersistente
{
	/** Statement sobre tabla de la base de datos que contiene los estados de los IMS para selección*/
	protected static final String SELECT_ESTADOS = "SELECT COD_CANALI, COD_IMSTRAN, DES_SERVCOMU, COD_HOSTDEST, TIM_MODIFICA FROM ATAE.TATAEIMS";
	
	/**
	 * Actualiza el estado indicado
	 * 
	 * @param baseDatos Identificador de la base de datos
	 * @param estadoIMS Nuevo estado del IMS
	 * @throws BbvaException
	 */
	public static void actualizarEstado(String baseDatos, EstadoIMS estadoIMS) throws BbvaException
	{
		// Every resource starts as null so the finally block can tell which ones were really
		// opened before it closes them.
		Connection con = null;
		Statement stm = null;
		String sentencia = null;
		int resultado = 0;
		Timestamp ts = null;
		
		try
		{
				// Se transforma el tipo de la última actualización
				ts = new Timestamp(estadoIMS.getUltimaActualizacion().getTime().getTime());
			
				// Se obtiene la conexión
				con = ConsultaBD.getConexion(baseDatos);
				stm = con.createStatement();
				// The SQL text is built by concatenation: host and channel go in unquoted as
				// numbers, while the timestamp, user and IMS code are wrapped in single quotes.
				// The row to update is chosen by the pair COD_CANALI and COD_IMSTRAN.
				sentencia = new StringBuffer("UPDATE ATAE.TATAEIMS SET COD_HOSTDEST = ")
						.append(estadoIMS.getHostDestino())
						.append(", TIM_MODIFICA = '")
						.append(ts)
						.append("', AUD_USUARIO = '")
						.append(System.getProperties().getProperty("user.name", "NINGUNO"))
						.append("', AUD_FMODIFIC = CURRENT DATE WHERE COD_CANALI = ")
						.append(estadoIMS.getCanal())
						.append(" AND COD_IMSTRAN = '")
						.append(estadoIMS.getIms())
						.append("'").toString();
				resultado = stm.executeUpdate(sentencia);
				
				// Si realmente se ha actualizado el estado
				if (resultado <= 0)
				{
						Trace.trace(8,
						"", 
						new StringBuffer("EstadoIMSPersistente (actualizarEstado) :: Error en acceso a base de datos.")
								.append(" No se ha realizado la modificación solicitada. Sentencia: ")
								.append(sentencia).toString());

						throw new BbvaARQException("ARQ0300020", "00", "00");
				}
		}
		// En caso de cualquier excepción SQL
		catch (SQLException sqlE)
		{
				Trace.trace(8, "", 
							new StringBuffer("EstadoIMSPersistente (actualizarEstado) :: Error en acceso a base de datos.")
							.append(" Error: ")
							.append(sqlE.toString())
							.append(". Sentencia: ")
							.append(sentencia).toString());
			
				// The SQLState travels with the exception so callers can tell database errors
				// apart.
				throw new BbvaARQException("ARQ0300525", "03", sqlE.getSQLState(), sqlE);
		}
		finally
		{
				// The statement and the connection are closed in separate try blocks, so a failure
				// closing the statement still lets the connection close.
				try
				{
					if (stm != null) stm.close();
				}
				catch (SQLException sqlE)
				{
					Trace.trace(8, "", 
								new StringBuffer("EstadoIMSPersistente (actualizarEstado) :: Error en acceso a base de datos al cerrar el statement.")
								.append(" Error: ")
								.append(sqlE.toString()).toString());
				}
				try
				{
					if (con != null) con.close();
				}
				catch (SQLException sqlE)
				{
					Trace.trace(8, "", 
								new StringBuffer("EstadoIMSPersistente (actualizarEstado) :: Error en acceso a base de datos al cerrar la conexion.")
								.append(" Error: ")
								.append(sqlE.toString()).toString());
				}
		}
	}

	
	/**
	 * Obtiene la lista del estado de todos los <em>IMS</em> de la entidad
	 * 
	 * @param baseDatos Identificador de la base de datos
	 * @return vector con el listado de los estados de todos lo <em>IMS</em> de la entidad
	 * @throws BbvaException
	 */
	public static Vector getListaEstados(String baseDatos) throws BbvaException
	{
		Connection con = null;
		Statement stm = null;
		ResultSet rS = null;
		Vector salida = null;
		EstadoIMS estadoIMS = null;
		GregorianCalendar ultimaActualizacion = null;
		
		try
		{
			// Se obtiene la conexión
			con = ConsultaBD.getConexion(baseDatos);
			stm = con.createStatement();
			rS = stm.executeQuery(SELECT_ESTADOS);
			// The vector is created before the loop, so an empty table returns an empty vector
			// rather than null.
			salida = new Vector();
			while (rS.next())
			{
				ultimaActualizacion = new GregorianCalendar();
				// TIM_MODIFICA is turned into a GregorianCalendar because EstadoIMS keeps its last
				// update as a calendar.
				ultimaActualizacion.setTime(rS.getTimestamp(5));
				// Only the first character of COD_IMSTRAN is kept, in upper case. For example,
				// "abc" becomes 'A'. DES_SERVCOMU is trimmed of padding.
				estadoIMS = new EstadoIMS(rS.getInt(1), rS.getString(2).toUpperCase().charAt(0), rS.getString(3).trim(), rS.getInt(4), ultimaActualizacion);
				salida.addElement(estadoIMS);
			}
			// The finally block still runs after this return. Every value has already been read
			// out of the ResultSet, so closing it does not affect the vector returned.
			return salida;
		}
		// En caso de cualquier excepción SQL
		catch (SQLException sqlE)
		{
				Trace.trace(8, 
						    "",
							new StringBuffer("EstadoIMSPersistente (getListaEstados) :: Error en acceso a base de datos.")
								.append(" Error: ")
								.append(sqlE.toString())
								.append(". Sentencia: ")
								.append(SELECT_ESTADOS).toString());
                
				throw new BbvaARQException("ARQ0300600", "03", sqlE.getSQLState(), sqlE);
		}
		// Se libera cualquier recurso 
		finally
		{
			try
			{
				if (rS != null) rS.close();
			}
			catch (SQLException sqlE)
			{
					Trace.trace(8, 
								"",
								new StringBuffer("EstadoIMSPersistente (getListaEstados) :: Error en acceso a base de datos al liberar los recursos(ResultSet). Error: ")
									.append(sqlE.toString()).toString());
			}
			try
			{
				if (stm != null) stm.close();
			}
			catch (SQLException sqlE)
			{
					Trace.trace(8, 
								"",
								new StringBuffer("EstadoIMSPersistente (getListaEstados) :: Error en acceso a base de datos al liberar los recursos(Statement). Error: ")
									.append(sqlE.toString()).toString());
			}
			try
			{
				if (con != null) con.close();
			}
			catch (SQLException sqlE)
			{
					Trace.trace(8, 
								"",
								new StringBuffer("EstadoIMSPersistente (getListaEstados) :: Error en acceso a base de datos al liberar los recursos(Conexión). Error: ")
									.append(sqlE.toString()).toString());
			}
		}
	}
	
}
