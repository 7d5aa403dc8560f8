/*
 * Keeps a double-logon table in step with the HTTP session. When this listener is bound into a
 * session, a row is inserted for the name it was bound under, and when it is unbound that row is
 * deleted. Both database methods get a connection and the table name from the "DobleLogonBD"
 * configuration, run one prepared statement, and close the statement and then the connection in
 * finally. An insert that hits a duplicate key is traced as the user already being logged on in
 * another session. Other failures are traced rather than propagated.
 */
package com.meltenix.ii.sf.seguridad.doblelogon;

import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
* Control de clave y session del usuario.
*/
public class SessionTimeoutNotifier implements HttpSessionBindingListener 
{
  
	/**
	* Efectua un "delete" de un registro en la tabla de doble logon.
	* 
	* @param	usuario	Clave de usuario.
	*/
	protected void borrarRegistroTablaDL(String usuario)
	{
		Connection conn=null;
		PreparedStatement stm = null;
		String query=null;
		int resultado=0;
		KeyedCollection datos=null;
		String tabla=null;

		try
		{
			// The connection and the table name both come from the "DobleLogonBD" configuration
			// entry; if either lookup fails, the catch traces the error with tabla still null.
			conn=ConsultaBD.getConexion("DobleLogonBD");
			datos=(KeyedCollection)KeyedCollection.readObject("DobleLogonBD");
			tabla=(String)datos.getValueAt("TablaBD");

			// Only the user code is bound as a parameter; the table name is appended to the SQL
			// text exactly as it was read from configuration.
			query = new StringBuffer("DELETE FROM ").append(tabla).append(" WHERE COD_CODUSU = ?").toString();

			stm=conn.prepareStatement(query);
			stm.setString(1, usuario);
			resultado=stm.executeUpdate();

			// Zero deleted rows means no entry existed for this user code; this is traced but not
			// treated as an error.
			if(resultado==0)
			{
				Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(borrarRegistroTablaDL) :: No existe el usuario: ").append(usuario).append(" al intentar borrarlo de la tabla: ").append(tabla).append(" de doble logon").toString());
			}
        }
		catch(Exception e)
		{
			Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(borrarRegistroTablaDL) :: Error al intentar borrar el usuario: ").append(usuario).append(" de la tabla: ").append(tabla).append(" de doble logon: ").append(e.toString()).toString());
		}
		finally
		{
	        // The statement is closed before the connection, each in its own try, so a failure
	        // closing the statement still lets the connection be closed.
	        if (stm != null)
			{
				try
				{
					stm.close();
				}
				catch (SQLException e) 
				{
					Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(borrarRegistroTablaDL) :: Error al cerrar el Statement: ").append(e.toString()).toString());
				}
			}

		    try
		   	{
		        if (conn != null && conn.isClosed() == false)  {  conn.close(); }
			}
		    catch (SQLException e)
			{
				Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(borrarRegistroTablaDL) :: Error al cerrar la conexi\u00f3n: ").append(e.toString()).toString());
			}
		}
	}

	/**
	* Efectua un "insert" de un registro en la tabla de doble logon.
	* 
	* @param	usuario	Clave de usuario.
	* @return La descripci&oacute;n de la excepci&oacute;n si se produce un error, "null" en caso contrario.
	*/
	protected String insertarRegistroTablaDL(String usuario)
	{
		Connection conn=null;
		PreparedStatement stm = null;
		String query=null;
		int resultado=0;
		KeyedCollection datos=null;
		String tabla=null;
		String userBD=null;
		
		try
		{
			conn=ConsultaBD.getConexion("DobleLogonBD");
			datos=(KeyedCollection)KeyedCollection.readObject("DobleLogonBD");
			tabla=(String)datos.getValueAt("TablaBD");
			userBD=(String)datos.getValueAt("UserBD");			
			// The row's timestamp and audit date come from the database's CURRENT TIMESTAMP and
			// CURRENT DATE, not from the JVM clock.
			query = new StringBuffer("INSERT INTO ").append(tabla).append(" (COD_CODUSU, TIM_MODIFIC, COD_CLONN, AUD_USUARIO, AUD_FMODIFIC) VALUES (?,CURRENT TIMESTAMP,?,?,CURRENT DATE)").toString();

			stm=conn.prepareStatement(query);
			stm.setString(1, usuario);
			// COD_CLONN stores the result of UtilPersistencia.getClon() as text, and AUD_USUARIO
			// stores the configured UserBD.
			stm.setString(2, String.valueOf(UtilPersistencia.getClon()));
			stm.setString(3, String.valueOf(userBD));
			resultado=stm.executeUpdate();
			if(resultado==0)
			{
				Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(insertarRegistroTablaDL) :: Error al intentar insertar el usuario: ").append(usuario).append(" en la tabla: ").append(tabla).append(" de doble logon").toString());
			}
		}
		catch(Exception e)
		{
			// A duplicate key is recognised by the exception text containing
			// "DuplicateKeyException". It means a row already exists for this user code, and it is
			// traced at level 2 instead of 8.
			if (e.toString().indexOf("DuplicateKeyException")==-1)
			{
				Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(insertarRegistroTablaDL) :: Error al insertar en tabla: ").append(usuario).append(" en la tabla: ").append(tabla).append(" de doble logon: ").append(e.toString()).toString());
			}
			else
			{
				Trace.trace(this.getClass().getName(),2,new StringBuffer(this.getClass().getName()).append("(insertarRegistroTablaDL) :: El usuario ya se ha logado en otra sesion: ").append(usuario).toString());
			}	

			// The exception text is returned to the caller only after the finally block has closed
			// the statement and connection; the success path returns null.
			return e.toString();
		}
		finally
		{
	        if (stm != null)
			{
				try
				{
					stm.close();
				}
				catch (SQLException e)
				{
					Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(insertarRegistroTablaDL) :: Error al cerrar el Statement: ").append(e.toString()).toString());
				}
			}

		    try
		   	{
		        if (conn != null && conn.isClosed() == false)  {  conn.close(); }
			}
		    catch (SQLException e)
			{
				Trace.trace(this.getClass().getName(),8,new StringBuffer(this.getClass().getName()).append("(insertarRegistroTablaDL) :: Error al cerrar la conexi\u00f3n: ").append(e.toString()).toString());
			}
		}

		return null;
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
		// The attribute name under which this object is bound serves as the user code; the error
		// text returned by the insert is ignored here.
		insertarRegistroTablaDL(event.getName());
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		// The servlet container calls this when the attribute is removed or the session is
		// invalidated, which deletes the row for the same name.
		borrarRegistroTablaDL(event.getName());
	}
}
