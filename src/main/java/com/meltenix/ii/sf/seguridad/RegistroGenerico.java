/*
 * Turns the integer status from ClienteOperaciones.newUserAPI, which registers a user, into one
 * result string. Status 0 gives "OK", -9 and -8 give Spanish messages, and -7 through -1 give
 * four-digit codes. RegistroBBVAMEX inherits this method and shows any other result in brackets.
 */
package com.meltenix.ii.sf.seguridad;

import javax.servlet.http.HttpServlet;

public class RegistroGenerico extends HttpServlet {
	
	public String newUser(String numtarjeta, String password, String operpassword, String Country, String Bank, String PDGroup){
		
		// A nonzero status that the switch does not list keeps this "1001" default.
		String resultado="1001";
		
		try{
	    	ClienteOperaciones ClienteOper=new ClienteOperaciones();
			
			int result=ClienteOper.newUserAPI(numtarjeta, password,operpassword, Country, Bank, PDGroup) ;
			
			if (result==0){
				//ok
				resultado="OK";
			}
			else {
				String run=new String();
				
				
				switch (result){
					case -9:
					{
						run="OPERATION BUSY";
						resultado="OPERACION EN CURSO";
					}
					break;
					case -8:
					{
						// -8 means the user is already registered.
						run="USER EXISTS";
						resultado="USUARIO YA EXISTENTE";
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
		  // An exception from creating the client or from the call gives "1004", the same value as
		  // API status -4.
		  resultado="1004";
	  }
	  return resultado;
	}
   
}
