package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Implementación de los accesos a base de datos del Proceso.
 * 
 * 
 */


public class ProcesoPersistente {
   
 
	/** Lista de los flujos del host que aún no existen como proceso.*/
    private static final String SELECT_PROCESOS_NUEVOS = 
                            "SELECT COD_FLUJO, "+
 				                   "DES_FLUJO, "+
					               "XTI_PROFLUJO "+
					       "FROM TLNE.TAEATFLU THOST "+
                           "WHERE NOT EXISTS (SELECT * FROM TLNE.PROCESO "+
                                                       "WHERE THOST.COD_FLUJO = COD_FLUJO)";  
	  
	/** Lista de todos los proceso existentes.*/
    private static final String SELECT_TODOS = 
                            "SELECT DISTINCT COD_PROCENUM, "+
                                            "COD_VERSPROC, "+
                                            "XTI_PROCESO, "+
                                            "AUD_FMODIFIC, "+
                                            "COD_PROCEALF, "+
                                            "XTI_ESTADO "+
 							 "FROM  ATAE.TATAEPRO ORDER BY COD_PROCEALF";
     
	

    /**
     * Actualiza el estado del Proceso.
     * 
     * @param      baseDatos      Nombre de la base de datos.
     * @param      proceso        Proceso cambiar el estado.
     * @exception  BbvaARQException Error de acceso a bbdd o error en la ejecución.
     */
    public static void actualizaProceso (String baseDatos, Proceso proceso) 
        throws BbvaARQException {

        // Each call opens its own connection, and the statement and connection are released in
        // finally whatever the outcome.
        Connection          con      = null; 
        Statement           stm      = null;
        String              sentencia = null; 
        int                 resultado = 0;

        try {

            con = ConsultaBD.getConexion(baseDatos);
            stm = con.createStatement();
            // The state is stored as a single letter: 0 becomes "i", 1 becomes "f", and any other
            // value becomes "a". AUD_USUARIO takes the JVM user.name, or "NINGUNO" when that
            // property is unset. AUD_FMODIFIC takes the database's current date.
            sentencia = new StringBuffer("UPDATE ATAE.TATAEPRO SET ").
                                append("XTI_ESTADO = '").
                                append(traduceEstadoACadena(proceso.getEstado())).
                                append("', ").
                                append("AUD_USUARIO = '").
                                append(System.getProperties().
                                getProperty("user.name","NINGUNO")).append("', ").
                                append("AUD_FMODIFIC = CURRENT DATE ").
                                append("WHERE COD_PROCENUM = ").
                                append(proceso.getCodigoHost()).toString();

            resultado = stm.executeUpdate(sentencia);

            // A count of zero means no row has this COD_PROCENUM. That is reported as ARQ0303000,
            // with the statement and the count as parameters.
            if (resultado <= 0) {
 					Trace.trace(8, "",
                       new StringBuffer("ProcesoPersistenete (actualizaProceso):: ").
                       append("Error en acceso a base de datos: no se ha realizado ").
                       append("la modificación solicitada, Sentencia: ").
                       append(sentencia).toString());
    					
                BbvaARQException aBbvaExc = new BbvaARQException("ARQ0303000",
                                                                 "03", "00");
				aBbvaExc.setMsgParameter("PR_NAME",proceso.getClass().getName());
				aBbvaExc.setMsgParameter("STATEMENT", sentencia);
				aBbvaExc.setMsgParameter("RESULT", Integer.toString(resultado));

				throw aBbvaExc;
 			}			
		} 
		catch (SQLException sqlE) {
		
			Trace.trace(8, "",
               new StringBuffer("ProcesoPersistente (actualizaProceso):: ").
               append("Error en acceso a base de datos: ").
               append(sqlE.toString()).append(", Sentencia: ").
               append(sentencia).toString());        

            BbvaARQException aBbvaARQ = 
                                 new BbvaARQException("ARQ0303005","03",
                                    sqlE.getSQLState(), sqlE);  
            aBbvaARQ.setMsgParameter("ERROR_BD", sqlE.toString());
			aBbvaARQ.setMsgParameter("STATEMENT", sentencia);
		   
            throw aBbvaARQ;           
		} 
		finally {
        
            // A failure while closing is only traced, so it never replaces an exception already
            // thrown from the try block.
            try {
                if (stm != null) {
                    stm.close();
                }

                if (con != null) {
                    con.close();
                }
            } 
            catch (SQLException sqlE) {
			    Trace.trace(8, "",
                   new StringBuffer("ProcesoPersistente (actualizaProceso):: ").
                   append("Error en acceso a base de datos al liberar los recursos. ").
                   append("Excepción: ").append(sqlE.toString()).toString());
       		}
		}
	}                               

    /**
     * Obtiene una lista con todos los procesos existentes.
     * 
     * @param     baseDatos      Nombre de la base de datos.
     * @return    Vector         Lista de procesos en el sistema.
     * @exception BbvaARQException Error de acceso a bbdd o error en la ejecución.
     */	
    public static Vector getListaProcesos(String baseDatos)
        throws BbvaARQException {

        Connection          conexionBD         = null;
 	    Statement           statProceso        = null;
        ResultSet           rSProceso          = null;

		Proceso             proceso            = null;

        com.ibm.dse.base.Vector    vectorProcesos     = null;


		try {

            conexionBD = ConsultaBD.getConexion(baseDatos);
			statProceso = conexionBD.createStatement();			

			rSProceso = statProceso.
					    executeQuery(SELECT_TODOS);

			// The vector is created only after the query succeeds. With no rows, an empty vector
			// is returned rather than null. Rows come ordered by COD_PROCEALF, and DISTINCT drops
			// repeated rows.
			vectorProcesos = new com.ibm.dse.base.Vector();

			while (rSProceso.next()) {

				// Surrounding blanks are removed from the alphabetic code. The numeric code is
				// used as read.
				proceso = new Proceso(rSProceso.getInt("COD_PROCENUM"),
                                      rSProceso.getString("COD_PROCEALF").trim());
                proceso.setTipo(rSProceso.getString("XTI_PROCESO"));
				// The state letter is read back case-insensitively: "f" gives 1, "a" gives 3, and
				// anything else gives 0.
				proceso.setEstado((traduceEstadoAEntero(
									rSProceso.getString("XTI_ESTADO"))));
				proceso.setFechaModificacion
                                         (rSProceso.getDate("AUD_FMODIFIC"));
		

				vectorProcesos.addElement(proceso);	
			}
		}
		catch (SQLException sqle) {			

			Trace.trace(8, "",
                   new StringBuffer("ProcesoPersistente (getListaProcesos):: ").
                   append("Error en acceso a base de datos: ").
                   append(sqle).append(", Sentencia: ").
                   append(SELECT_TODOS).toString());
		  
            throw new BbvaARQException("ARQ0303010","03",
                                       sqle.getSQLState(),sqle);                   		
		}
		finally {

			// Unlike actualizaProceso, a close failure here throws ARQ0303015. Because it is
			// thrown from finally, it replaces any exception from the query and discards the list
			// that would have been returned.
			try {
				if (rSProceso != null)  rSProceso.close();
				if (statProceso != null)       statProceso.close();
                if (conexionBD != null)        conexionBD.close();
			}
			catch (SQLException sqle) {

				Trace.trace(8, "",
                   new StringBuffer("ProcesoPersistente (getListaProcesos):: ").
                   append("Error en acceso a base de datos al liberar los recursos: ").
                   append(sqle).toString());

				throw new BbvaARQException("ARQ0303015","03",
                                       sqle.getSQLState(),sqle);  			
			}
		}

		return vectorProcesos;
 	}        		


    /**
     * Este método traduce el estado en entero a una cadena almacenaremos en 
     * la entidad temporal.
     * 
     * @param       estado  Estado entero del Proceso.
     * @return 		Cadena con el estado del Proceso.
     */
    protected static String traduceEstadoACadena (int estado) {

 		// The round trip with traduceEstadoAEntero is exact only for 0, 1 and 3. For example, 2 is
 		// written as "a" and read back as 3.
 		String estadoAux = null;

		// 0: inactivo, 1: finalizado, resto: en ejecución
		if (estado == 0) {
			estadoAux = "i";
		}
		else if (estado == 1) {
			estadoAux = "f";
		}
        else {
            estadoAux = "a";
        }

		return estadoAux;
	}


    /**
     * Este método traduce el estado en cadena a un entero.
     * 
     * @param       estado  Estado en cadena del Proceso.
     * @return               Estado entero del Proceso.
     */
    protected static int traduceEstadoAEntero (String estado) {

		// "f" -> 1 (finalizado), "a" -> 3 (en ejecución), resto -> 0 (inactivo)
		int estadoAux = 0;

		// estado must not be null, since equalsIgnoreCase is called on it. "F" and "A" map the
		// same as "f" and "a".
		if (estado.equalsIgnoreCase("f")) {
			estadoAux = 1;
		}
		else if (estado.equalsIgnoreCase("a")) {
			estadoAux = 3;
		}

		return estadoAux;
	}
	

}
