/*
 * Runs JDBC access and logging for the exception-management tables in one of two modes chosen in
 * the constructor. In framework mode the connection comes from ConsultaBD and logs go to Trace. In
 * standalone mode a DB2 connection is opened from the host, port, database, user and password
 * fields, and logs go to a file through GestorLOG. crearConexionBD must run before cargaStatement,
 * which binds a Vector of parameters and records the same SQL with the values inlined;
 * destruirConexionBD commits and closes the shared connection. An ORDER BY clause over three fixed
 * columns is built on first use from three direction fields and kept until borrarOrderBy clears
 * it.
 */
package com.meltenix.ii.sf.gestionexcepciones;

import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;

public class ControlTablasGestionExcepciones {

    /**
     * Shared by crearConexionBD, cargaStatement and destruirConexionBD; null means no open
     * connection.
     */
    private Connection conexionBD;
    /**
     * True selects framework mode for connections, Trace logging and journaling; false selects the
     * direct DB2 connection and file logging.
     */
    private boolean isCBTF;
    /**
     * Cached ORDER BY clause; null means getOrderBy rebuilds it from the three direction fields.
     */
    private String sOrderBy = null;
    private String sSQL = null;

    private static final String DF_ASCENDENTE = " ASC";
    private static final String DF_DESCENDENTE = " DESC";

    public static final char DF_ORDEN_ASCENDENTE = 'A';
    public static final char DF_ORDEN_DESCENDENTE = 'D';

    /**
     * These values are passed as the level to Trace.trace in framework mode; in file mode the
     * level is not written.
     */
    public static final int CRITICO = 8;
    public static final int ERROR = 16;
    public static final int DEBUG = 256;

    /**
     * Pool name handed to ConsultaBD in framework mode; setSBaseDeDatos ignores null, so this
     * value stays until a non-null name is set.
     */
    private String sBaseDeDatos ="GlobalComunHost";

    private String sUsuBdD = null;
    private String BD = null;
    private String usuBD = null;
    private String passwordBD = null;

    private String sFichLog = null;

    /**
     * Only the first character counts: 'D' gives DESC and any other character gives ASC; an empty
     * or null string makes initOrderBy throw.
     */
    public String orderByErrfunc = "A";
	public String orderByErrtipo = "A";
	public String orderByQnuSecuen = "A";

	/**
	 * The last prepared query with its parameters inlined, set by cargaStatement through
	 * crearSqlFinal.
	 */
	private String sqlFinal=null;

    private static final String PARAMETRO = "?";

    private String host = null;
    private String port = null;



    /**
     * A non-null framework root context means framework mode; if the Context class cannot be
     * loaded (NoClassDefFoundError) or the call throws, standalone mode is used.
     */
    public ControlTablasGestionExcepciones() {
        try {
            if(Context.getRoot() == null) {
                setIsCBTF(false);
            }
            else {
                setIsCBTF(true);
            }
        }
        catch (java.lang.NoClassDefFoundError ex){
            setIsCBTF(false);
        }
        catch (Exception ex){
            setIsCBTF(false);
        }
    }



    /**
     * Must be called after changing a direction field; otherwise getOrderBy keeps returning the
     * cached clause.
     */
    public void borrarOrderBy() {
        sOrderBy = null;
    }

    /**
     * Requires an open connection from crearConexionBD, since it prepares the statement on
     * getConexionBD(). Vector element i is bound to JDBC index i+1.
     */
    protected PreparedStatement cargaStatement( String query,
                                                Vector vParametros)
    throws SQLException {

    	PreparedStatement pst = null;

    	pst = this.getConexionBD().prepareStatement(query);
        if(vParametros != null){
            for (int i = 0; i < vParametros.size(); i++) {
        		if(vParametros.elementAt(i) instanceof Integer){
              		pst.setInt((i+1), ((Integer)vParametros.elementAt(i)).intValue());
                }else if(vParametros.elementAt(i) instanceof String){
                	pst.setString((i+1), ((String)vParametros.elementAt(i)));
                }
                else if(vParametros.elementAt(i) instanceof Double){
                	pst.setDouble((i+1), ((Double)vParametros.elementAt(i)).doubleValue());
                }
                else if(vParametros.elementAt(i) instanceof Time){
                	pst.setTime((i+1), ((Time)vParametros.elementAt(i)));
                }
                else if(vParametros.elementAt(i) instanceof Date){
                	pst.setDate((i+1), ((Date)vParametros.elementAt(i)));
                }
                else if(vParametros.elementAt(i) instanceof Timestamp){
                	pst.setTimestamp((i+1), ((Timestamp)vParametros.elementAt(i)));
                }
                else if(vParametros.elementAt(i) instanceof java.util.Date){
                	// Any other java.util.Date is bound as a SQL date built from its millisecond
                	// value.
                	pst.setDate((i+1), new Date(((java.util.Date)vParametros.elementAt(i)).getTime()));
                }
                else if(vParametros.elementAt(i) instanceof Long){
                	pst.setLong((i+1), ((Long)vParametros.elementAt(i)).longValue());
                }
                else if(vParametros.elementAt(i) == null){
                	pst.setObject((i+1), null);
                }else{
                  // An unsupported type is only logged and that position is left unbound.
                  escribeLOG(CRITICO,this.getClass().getName()+".cargaStatement()"+"--> El elemento en la posicion "+(i+1)+" no esta contemplado: "+vParametros.elementAt(i).getClass());
                }
             }
        }
        // Runs after binding, so sqlFinal shows the same values that were bound.
        crearSqlFinal(query, vParametros);
        return pst;

    }


    /**
     * Creates the connection only when none is held, so repeated calls return the same one until
     * destruirConexionBD. Any failure, including a null direct connection making getMetaData
     * throw, is logged as CRITICO and rethrown.
     */
    public java.sql.Connection crearConexionBD() throws Exception{
        try{
            if (getConexionBD() == null){
                if(isCBTF())
                    setConexionBD(ConsultaBD.getConexion(getSBaseDeDatos()));
                else
                	setConexionBD(getConexionDirecta());
                // Records the user name the database reports for the new connection.
                setUsuarioBD(conexionBD.getMetaData().getUserName());
            }
            return getConexionBD();
        }catch(Exception e){
            escribeLOG(CRITICO,this.getClass().getName() + ":: Error: " + e);
            throw e;
        }
    }


  /**
   * Splits the query on "?" and appends the next parameter to each piece, quoting String values.
   * Example: "SELECT * FROM T WHERE A = ? AND B = ?" with ["x", 5] gives the pieces "SELECT * FROM
   * T WHERE A = " and " AND B = ", rendered as "SELECT * FROM T WHERE A = 'x' AND B = 5". Text
   * after the last parameter is appended unchanged, and a null Vector stores the query as it is.
   */
  protected void crearSqlFinal(String query , Vector vParametros){
      int i = 0;
      StringTokenizer strTok;
      StringBuffer sb = new StringBuffer();
      String line;

  	if(vParametros != null) {
	      strTok = new StringTokenizer(query, PARAMETRO);
	      while (strTok.hasMoreElements()) {
	      	line = strTok.nextToken();
			if (i < vParametros.size()) {
	        	if(vParametros.elementAt(i) instanceof String) {
	          		line += "'"+vParametros.elementAt(i)+"'";
	        	} else {
	          		line += vParametros.elementAt(i);
	          	}
	          	i++;
	      	}
	      	sb.append(line);
	   	}
  	}
  	else {
  		sb.append(query);
  	}

  	this.setSqlFinal(sb.toString());

  }


    public void destruirConexionBD()
    throws SQLException{
        // Commits before closing, so pending work is kept; clearing the field lets the next
        // crearConexionBD open a new connection.
        if((getConexionBD()!=null)&&(!getConexionBD().isClosed())){
            getConexionBD().commit();
            getConexionBD().close();
            setConexionBD(null);
        }
        return;
    }



    /**
     * In file mode nothing is written when no log file is set or when openLog returns a non-zero
     * value.
     */
    public void escribeLOG( int iError, String sError){

        if(isCBTF()){
            Trace.trace(iError, sError);
        }
        else {
            if (getSFichLog()!=null){
                GestorLOG gLog = new GestorLOG();
                int i = gLog.openLog(getSFichLog());
                if(i==0){
                    gLog.escribeLOG(sError);
                    gLog.closeLog();
                }
            }
        }
    }



	    /**
	     * Writes a journal entry only in framework mode with database-level journaling on, filling
	     * it from the externalized session data. A null error is recorded as "OK". Any failure is
	     * logged as ERROR and not rethrown, so journaling never stops the caller.
	     */
	    protected void escribirDiario(String sql, Exception error){
	    	try{
	            if(isCBTF() && Diario.isNivelBaseDatos()){
	                KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataBBDD");
	                datos.setValueAt("tipo_log","0");
	                datos.setValueAt("info_capa","B");
	                datos.setValueAt("timestamp", FechaHora.fechahoraactual());
	                datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
	                datos.setValueAt("id_sesion", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("id_sesion").getValue());
	                datos.setValueAt("cod_logon", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_cod_logon").getValue());
	                datos.setValueAt("canal", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_canal").getValue());
	                datos.setValueAt("cod_bancoint", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_cod_bancoint").getValue());
	                datos.setValueAt("cod_producto", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_producto").getValue());
	                datos.setValueAt("cod_subproducto", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_subproducto").getValue());
	                datos.setValueAt("cod_bancoprint", ((KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales")).getElementAt("s_cod_bancoprint").getValue());
	                datos.setValueAt("sql", sql);
	                if(error!=null)
	                	datos.setValueAt("msg_error", error.getMessage());
	                else
	                	datos.setValueAt("msg_error", "OK");

	                Diario.write(datos);
	            }
	    	}catch(Exception e){
	            escribeLOG(ControlTablasGestionExcepciones.ERROR,new StringBuffer("Error al esribir en diario. BBDD: ").append(e.toString()).toString());
	    	}
	    }

    public String getBD() {
        return BD;
    }



  public Connection getConexionBD() {
    return conexionBD;
  }



  public synchronized java.sql.Connection getConexionDirecta() {

	try{
		String Driver = "com.ibm.db2.jcc.DB2Driver";
	    Class.forName(Driver);
	}catch(Exception e){
	    e.printStackTrace();
	}

	Connection conn = null;
	
	try {
		conn = DriverManager.getConnection("jdbc:db2://"+getHost()+":"+getPort()+"/"+getBD(), getUsuBD(), getPasswordBD());
	}catch (SQLException sqe){
	    sqe.printStackTrace();
	}
	
	return conn;	
  }






    /**
     * Logs the message at ERROR level and returns the same exception, so a call can be placed in a
     * throw statement.
     */
    public Exception getException(Exception exx , String sClase){
        String sError = "" +sClase  + ":: Error: "+exx.getMessage();
        escribeLOG(ERROR,sError);
        return exx;
    }

    public String getHost() {
	    return host;
    }


    /**
     * Builds the clause once from the direction fields, then returns the cached string.
     */
    protected String getOrderBy(){
        if(sOrderBy==null) {
            initOrderBy();
            return sOrderBy;
        }
        else
            return sOrderBy;
    }


    public String getOrderByErrfunc() {
        return orderByErrfunc;
    }


    public String getOrderByErrtipo() {
        return orderByErrtipo;
    }


    public String getOrderByQnuSecuen() {
        return orderByQnuSecuen;
    }



    public String getPasswordBD() {
        return passwordBD;
    }


    public String getPort() {
	    return port;
    }


    public String getSBaseDeDatos(){
        return sBaseDeDatos;
    }


  public String getSFichLog() {
    return sFichLog;
  }

  public String getSqlFinal(){
  	return sqlFinal;
  }

    public String getUsuarioBD(){
        return sUsuBdD;
    }


    public String getUsuBD() {
        return usuBD;
    }

    /**
     * Appends to any clause already held, so it should run only when sOrderBy is null. With the
     * defaults "A" it gives " ORDER BY COD_ERRFUNC ASC, COD_ERRTIPO ASC, QNU_SECUEN ASC"; with
     * orderByErrtipo "D" the middle column becomes DESC.
     */
    public void initOrderBy(){
        setOrderBy("COD_ERRFUNC", getOrderByErrfunc().charAt(0));
        setOrderBy("COD_ERRTIPO", getOrderByErrtipo().charAt(0));
        setOrderBy("QNU_SECUEN",  getOrderByQnuSecuen().charAt(0));


    }


    public boolean isCBTF(){
        return isCBTF;
    }


  public void setBD(String newBD) {
      BD = newBD;
  }

  public void setConexionBD(Connection newConexionBD) {
    conexionBD = newConexionBD;
  }

 
  
  public void setHost(String newHost) {
	host = newHost;
}





  public void setIsCBTF(boolean newIsCBTF) {
      isCBTF = newIsCBTF;
  }


    /**
     * A null or empty column is ignored. The first column opens the clause and each later one is
     * joined with a comma. Every direction other than 'D', including lowercase 'd', gives ASC.
     */
    public void setOrderBy(String newOrderBy,  char  cAscDesc){
        if(newOrderBy == null || newOrderBy.equals(""))
            return;
        if(sOrderBy==null)
            sOrderBy = " ORDER BY "+ newOrderBy;
        else
            sOrderBy += ", " + newOrderBy;
        switch (cAscDesc){
                case 'A':{
                    sOrderBy += DF_ASCENDENTE;
                    return;
                 }
                case 'D':{
                    sOrderBy += DF_DESCENDENTE;
                    return;
                 }
                default:{
                    sOrderBy += DF_ASCENDENTE;
                    return;
                 }
                }

    }



    public void setOrderByErrfunc(String newOrderByErrfunc) {
        orderByErrfunc = newOrderByErrfunc;
    }


    public void setOrderByErrtipo(String newOrderByErrtipo) {
        orderByErrtipo = newOrderByErrtipo;
    }


    public void setOrderByQnuSecuen(String newOrderByQnuSecuen) {
        orderByQnuSecuen = newOrderByQnuSecuen;
    }




    public void setPasswordBD(String newPasswordBD) {
        passwordBD = newPasswordBD;
    }



    public void setPort(String newPort) {
	    port = newPort;
    }


  public void setSBaseDeDatos(String newSBaseDeDatos) {
      if(newSBaseDeDatos!=null)
        sBaseDeDatos = newSBaseDeDatos;
  }



  public void setSFichLog(String newSFichLog) {
    sFichLog = newSFichLog;
  }


  public void setSqlFinal(String newSqlFinal){
  	sqlFinal=newSqlFinal;
  }


    public void setUsuarioBD(String newSUsuBdD){
        this.sUsuBdD = newSUsuBdD;
    }

    public void setUsuBD(String newUsuBD) {
        usuBD = newUsuBD;
    }

}
