package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import java.util.Base64;

/**
 * Issues application users named after a per-application counter kept in TATAEMEM, each with a
 * random password.
 */
class UsrPwdMEMO {

    public static final String USR="USR";
    public static final String PWD="PWD";
	/**
	 * r and DSource are static and shared by every instance. Only the JNDI parameters of the first
	 * successful lookup are used.
	 */
	private static Random r = null;
	private static DataSource DSource=null;
	private String DB_Usr=null;
	private String DB_Pwd=null;
	private static final String TraceID = "SMO";

	/**
	 * Obtiene un DataSource e inicializa un generador de números aleatorios.
	 */
	 public UsrPwdMEMO(String  JNDIProviderClass, String IIOPServerURI, String  DataSourceName,String user,String password) throws javax.naming.NamingException
	 {
		if (r == null)
		  r = new SecureRandom();
   		DB_Usr=user;
        DB_Pwd=password;
		retrieveDSource(JNDIProviderClass,IIOPServerURI,DataSourceName);
		
	 }
	 /**
	   * Genera una password para el usuario.
	   * @return una cadena con el password.
	   */
	 private String genPwd() throws java.security.NoSuchAlgorithmException
	 {
	 	// A 64-bit random value hashed with MD5 (16 bytes) and Base64-encoded always gives 24
	 	// characters ending in "==".
	 	Long l = new Long(r.nextLong());
	 	MessageDigest md = MessageDigest.getInstance("MD5");
        Base64.Encoder b64enc = Base64.getEncoder();
        return( b64enc.encodeToString( md.digest( l.toString().getBytes())));
	 }
	  /**
	   * Genera un usuario para la aplicación indicada.
	   * El usuario es el código de aplicación seguido del índice
	   * obtenido de la base de datos, rellenado con ceros a 6 dígitos.
	   * @return una cadena con el nombre del usuario.
	   */
	 private String genUsr(String Appcod) throws java.sql.SQLException, javax.naming.NamingException, java.io.IOException,BbvaARQException
	  {
	  	int Indice=getNextIndex(Appcod);
        //Se encapsula el número en el string
   	    String usr=Integer.toString(Indice);
   	    //Se rellena con ceros hasta 6 dígitos
   	    int l=6-usr.length();
        StringBuffer ceros=new StringBuffer();
  	    for (int t=0;t<l;t++)
   	   	     ceros.append("0");

        usr=new String(ceros)+usr;
  	    //Se antepone el código de aplicación
   	    String usrfinal=Appcod+usr;
	    return usrfinal;
	  }
 	 /**
 	  * Obtiene e incrementa el índice asociado a la aplicación en modo sincronizado.
 	  * @return int con el índice.
 	  */
	 public synchronized int getNextIndex(String Appcod) throws java.sql.SQLException, javax.naming.NamingException, java.io.IOException,BbvaARQException
 	 {
 	  Trace.trace( 32, TraceID, "ServicioUsrMEMO [UsrPwdMEMO]: Recuperando índice para aplicación.");
  	  Connection cn= getSQLConnection();
   	  PreparedStatement pst =null;
   	  PreparedStatement pst1 =null;
   	  ResultSet rs=null;
   	  try {
   	  cn.setAutoCommit(false);
   	  // FOR UPDATE locks the row until commit, so callers in other instances or JVMs cannot read
   	  // the same value. synchronized only serializes calls on this object.
   	  String SQL="SELECT QNU_USER FROM TATAEMEM WHERE COD_APP = ? FOR UPDATE";
   	  pst =cn.prepareStatement(SQL);
   	  pst.setString(1,Appcod);
   	  rs=pst.executeQuery();
   	  int Indice=0;
   	  // No row for the code means the application is not registered. No counter is created for it.
   	  if (rs.next())
 		Indice=rs.getInt(1);
 	  else
 		{
 			BbvaARQException b=new BbvaARQException("ARQ0003000","00","00");
			b.setMsgParameter("CODE",Appcod);
 			throw b;
 		}
   	  String SQL1="UPDATE TATAEMEM SET QNU_USER=?, AUD_FMODIFIC=CURRENT DATE, AUD_USUARIO=? WHERE COD_APP = ?";
   	  pst1 =cn.prepareStatement(SQL1);
   	  // The returned index is the stored value plus one, so a counter stored as 0 yields 1 first.
   	  Indice++;
 	  pst1.setInt(1,Indice);
   	  // The audit user is the database login, not the application code.
   	  pst1.setString(2,DB_Usr);
   	  pst1.setString(3,Appcod);
   	  pst1.executeUpdate();
   	  pst1.close();
   	  cn.commit();
   	  rs.close();
   	  pst.close();
   	  cn.close();
 	  Trace.trace( 32, TraceID, "ServicioUsrMEMO [UsrPwdMEMO]: Recuperando índice para aplicación: OK");
   	  return Indice;
   	  } finally {
   	    // Repeats the closes for error paths. Closing an already closed JDBC object has no effect.
   	    try { if (rs != null) rs.close(); } catch (SQLException e) { }
   	    try { if (pst1 != null) pst1.close(); } catch (SQLException e) { }
   	    try { if (pst != null) pst.close(); } catch (SQLException e) { }
   	    try { cn.close(); } catch (SQLException e) { }
   	  }
    }
	/**
	  * Obtiene una conexión a la base de datos.
	  * @return la conexión.
	  */
	private Connection getSQLConnection() throws javax.naming.NamingException, java.sql.SQLException, java.io.IOException
	{
		return DSource.getConnection(DB_Usr,DB_Pwd);
	}
	/**
	  * Genera un nuevo usario-clave
      */
	public Properties newUser(String AppCod) throws java.security.NoSuchAlgorithmException,java.io.IOException, java.sql.SQLException,javax.naming.NamingException,BbvaARQException
	{
   		Properties prop=new Properties();
   		prop.setProperty(USR,genUsr(AppCod));
   		prop.setProperty(PWD,genPwd());
   		return prop;
	}
	/**
	 * Realiza el acceso al DataSource.
	 */
	private synchronized void retrieveDSource(String aJNDIProviderClass,String  IIOPServerURI,
											  String aDataSourceName) throws NamingException{

		if (DSource == null){
		  Trace.trace( 32, TraceID, "ServicioUsrMEMO [UsrPwdMEMO]: Accediendo al DataSource.");
		  Hashtable parametros = new Hashtable();
		  parametros.put(Context.INITIAL_CONTEXT_FACTORY, aJNDIProviderClass);           
		  parametros.put(Context.PROVIDER_URL,IIOPServerURI);
		  Context ctx=new InitialContext(parametros);
		  DSource = (DataSource) ctx.lookup(aDataSourceName);
		  Trace.trace( 32, TraceID, "ServicioUsrMEMO [UsrPwdMEMO]: Accediendo al DataSource: OK");
		}
	}
}
