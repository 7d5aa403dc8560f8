/*
 * Turns the integer status from ClienteOperaciones.chgoperpwdUserAPI, which changes an operations
 * password, into one result string. Status 0 gives "OK". The negative statuses -11 through -8 give
 * a Spanish message, and -7 through -1 give a four-digit code. Callers should treat any value
 * other than "OK" as error text to show the user.
 */
package com.meltenix.ii.sf.seguridad;

import javax.servlet.http.HttpServlet;

public class CambiooperpwdGenerico extends HttpServlet {
	
	public String chgoperpwdUser(String numtarjeta, String oldpassword, String newpassword, String Country, String Bank, int max_errors){
		
		// This default is what comes back for any nonzero status the switch does not list, for
		// example -12 or 3.
		String resultado="1001";
		
		try{
	    	ClienteOperaciones ClienteOper=new ClienteOperaciones();
			
			// max_errors is passed through unchanged; this method applies no limit of its own.
			int result=ClienteOper.chgoperpwdUserAPI(numtarjeta, oldpassword,newpassword, Country, Bank, max_errors) ;
			
			if (result==0){
				//ok
				resultado="OK";
			}
			else {
				String run=new String();
				
				
				switch (result){
					case -11:
					{
						run="NOTDEFINED PASSWORD";
						resultado="PASSWORD DE OPERACION NO DEFINIDA";
					}
					break;
					case -10:
					{
						run="BLOCKED PASSWORD";
						resultado="PASSWORD DE OPERACION BLOQUEADA";
					}
					break;
					case -9:
					{
						run="OPERATION BUSY";
						resultado="OPERACION EN CURSO";
					}
					break;
					case -8:
					{
						run="BAD OLD OPER PASSWD";
						resultado="LA ANTIGUA PASSWORD DE OPERACIONES INTRODUCIDA ES INCORRECTA";
					}
					break;
					case -7:
					{
						run="CONNECT ERROR";
						resultado="4001";
					}
					break;
					case -6:
					{
						run="BAD CONFIG";
						resultado="3001";
					}
					break;
					case -5:
					{
						run="BAD PARAMS";
						resultado="2001";
					}
					break;
					case -4:
					{
						run="API ERROR";
						resultado="1004";
					}
					break;
					case -3:
					{
						run="Run ERROR UNKNOWN";
						resultado="1003";
					}					
					break;
					case -2:
					{
						run="Run TIMEOUT";
						resultado="1002";
					}					
					break;
					case -1:
					{
						run="Run ERROR";
						resultado="1001";
					}					
					break;
					case 0:
					{
						run="Run OK";
						resultado="O000";
					}					
					break;
				}
				
				
			}
	  } catch (Exception e) {
		  // Any exception from creating the client or from the call gives "1004", the same value
		  // as status -4, so a caller cannot tell the two apart.
		  resultado="1004";
	  }
	  return resultado;
	}
   
}
