/*
 * Runs SQL sentences from a SQLBag over one JDBC connection held for the object's whole life. The
 * connection comes from a JNDI lookup of "jdbc/" plus the data source name, through the WebSphere
 * or a given context factory, or straight from the caller. Both execute methods pull sentences
 * through the bag's next(), so each call resumes where the bag's cursor was left.
 */
package com.meltenix.ii.sf.modelo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SQLEjecutor
{

	//****************************************************************************
	//ATRIBUTOS PRIVADOS
	//****************************************************************************
	
	private Connection _SQLConnection;
	
	private String _JNDIProvider = "com.ibm.websphere.naming.WsnInitialContextFactory"; // Websphere 
	
	//****************************************************************************
	//CONSTRUCTORES
	//****************************************************************************
	
	public SQLEjecutor(String aDataSourceName, String aDBUsr, String aDBPwd) throws Exception
	{

	  try {
		//Cadena de entorno sin proveedor (WEBSPHERE)
		  Hashtable parametros = new Hashtable();
		  parametros.put (Context.INITIAL_CONTEXT_FACTORY, _JNDIProvider);
	    
	    Context ctx = new InitialContext (parametros);

      // The name is trimmed and prefixed, so "Pool1 " is looked up as "jdbc/Pool1".
      DataSource DSource = (DataSource) ctx.lookup("jdbc/" + aDataSourceName.trim());
	    			
	    _SQLConnection = DSource.getConnection(aDBUsr,aDBPwd);

	  } catch (Exception e) {
	  	
	  	// Any lookup or connection failure, a null name included, becomes a plain Exception
	  	// carrying only the cause's text.
	  	throw new Exception("Error de conexión a la base de datos: "+e);
	  	
	  }
	  
	}//Fin del constructor


	public SQLEjecutor(String aDataSourceName, String aDBUsr, String aDBPwd,String aJNDIProvider) throws Exception
	{

	  try {
	  	
		  Hashtable parametros = new Hashtable();
		  
		  parametros.put (Context.INITIAL_CONTEXT_FACTORY, aJNDIProvider.trim());
    
	    Context ctx = new InitialContext (parametros);
	    
      DataSource DSource = (DataSource) ctx.lookup("jdbc/" + aDataSourceName.trim());
	    			
	    _SQLConnection = DSource.getConnection(aDBUsr,aDBPwd);

	  } catch (Exception e) {
      
      throw new Exception("Error de conexión a la base de datos: "+e);
      
    }
	  
	}//Fin del constructor
	

  public SQLEjecutor(Connection aSQLConnection)
  {
    _SQLConnection = aSQLConnection;
  }

	//****************************************************************************
	//METODOS PUBLICOS
	//****************************************************************************

	//Método para obtener el resulSet de la siguiente sentencia (SELECT) SQL contenida
	public ResultSet executeQuery(SQLBag aSQLBag) throws SQLException {
    // Only one sentence is taken per call; later SELECTs in the bag wait for later calls.
    SQLSentencia sentencia = aSQLBag.next();
    ResultSet rs;
    
    if(sentencia == null) {
      throw new SQLException("Error objeto con la query no válido (vacio)");
    } else {
      PreparedStatement ps = sentencia.getPreparedStatement(_SQLConnection);
    
      // The PreparedStatement is left open, which keeps the returned ResultSet readable.
      rs = ps.executeQuery();
    }
    
    return rs;
	}

  //Método para actualizar todas las sentencias SQL contenidas en el buffer  
  public int executeUpdates(SQLBag aSQLBag) throws SQLException {
  	int c=0;
  	
  	SQLSentencia sentencia = aSQLBag.next();
    
    // Auto-commit is off so all updates form one transaction; it stays off afterwards, and an
    // empty bag just commits and returns 0.
    _SQLConnection.setAutoCommit(false);
    
  	while(sentencia != null) {
  		try {
  			PreparedStatement ps = sentencia.getPreparedStatement(_SQLConnection);
        try {
          ps.executeUpdate();
        } finally {
          ps.close();
        }
        // With three valid sentences the loop runs three times and returns 3.
        sentencia = aSQLBag.next(); //Devuelve la siguiente sentencia
        c++;
  		} catch (Exception e) {
        // A failure in preparing or executing rolls back every update since the last commit and
        // throws, so no count is returned.
        c=0;
        _SQLConnection.rollback();
	      throw new SQLException(e.toString());
  		}
  	}
  	_SQLConnection.commit();
  	
    return c;
  }

    protected void finalize() throws Throwable {
      // Runs when the object is garbage-collected, closing even a caller-supplied connection.
      _SQLConnection.close();
      super.finalize();
    }
  	
    public String toString() {
      return super.toString();
    }

}//Fin de la clase
