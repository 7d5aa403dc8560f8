/*
 * Servlet for the access-password change form. It reads the card number, the old password and the
 * new password from the request, and checks the length of each against fixed bounds. If any check
 * fails, it publishes the list of messages as request attributes. Otherwise it calls the inherited
 * chgpwdUser with a fixed country and directory value. Its outcome goes into the "usuario" and
 * "errorcambiopwd" attributes. The request is then forwarded to the error page, unless chgpwdUser
 * returned "OK", in which case it goes to the success page.
 */
package com.meltenix.ii.sf.seguridad;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CambiopwdBBVAMEX extends CambiopwdGenerico {

    @Override
	protected void service(HttpServletRequest req, HttpServletResponse rep)
			throws ServletException, IOException {

		String urlPrincipal=new String("http://localhost:8080/bbvnet/");
		// Only the "OK" branch replaces this target, so validation failures, failed changes and
		// exceptions all forward to the error page.
		String urlTarget=new String("/cambiopwderror.jsp");
		String Country=new String("MX");
		// A directory-style distinguished name, passed unchanged to chgpwdUser together with
		// Country.
		String Bank=new String("ou=bbvamexico,o=igrupobbva");
		String PDGroup=new String("BBVANET_MX");
		
		boolean error=false;
		// Holds one message per failed field, in the order card, old password, new password; that
		// order sets the attribute indices published later.
		Vector VectorErrores = new Vector();
		
		String numtarjeta = new String() ;
		// The minimum and maximum are equal, so the card number must be exactly 16 characters.
		// Only the length is checked, not the characters themselves.
		int numtarjetalongmin=16;
		int numtarjetalongmax=16;
		
		String oldpwd= new String() ;
		// The old password must be exactly 9 characters; the same holds for the new password
		// below.
		int oldpwdlongmin=9;
		int oldpwdlongmax=9;
		
		String newpassword= new String() ;
		int newpasswordlongmin=9;
		int newpasswordlongmax=9;
		
        try{
        	
			//obtener campos del request
        	
			//numtarjeta
		    numtarjeta = req.getParameter("numtarjeta");
		   
		    // A missing parameter counts as a validation error, and the variable is given a
		    // non-null placeholder so that later code never holds null.
		    if (numtarjeta==null){
		    	numtarjeta=new String(" ");
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el numero de tarjeta<br>");
		    }
		    else {
		        // Example: a 15-character card gives 15 < 16, which sets error and adds the "debe
		        // tener 16 digitos" message.
		        if (( numtarjeta.length()<numtarjetalongmin) || ( numtarjeta.length()>numtarjetalongmax )) {
		        	error=true;
		        	// With equal bounds the else branch runs, so the message names one exact
		        	// length instead of a range.
		        	if (numtarjetalongmin!=numtarjetalongmax)
		        		VectorErrores.addElement(new StringBuffer("El numero de tarjeta debe tener entre ").append(numtarjetalongmin).append(" y ").append(numtarjetalongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El numero de tarjeta debe tener ").append(numtarjetalongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
			
		    //oldpwd
		    oldpwd = req.getParameter("oldpassword");
		   
		    if (oldpwd==null){
		    	oldpwd=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el password antiguo<br>");
		    }
		    else {
		        if (( oldpwd.length()<oldpwdlongmin) || ( oldpwd.length()>oldpwdlongmax )) {
		        	error=true;
		        	if (oldpwdlongmin!=oldpwdlongmax)
		        		VectorErrores.addElement(new StringBuffer("El password antiguo debe tener entre ").append(oldpwdlongmin).append(" y ").append(oldpwdlongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El password antiguo debe tener ").append(oldpwdlongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
				    
		    //newpassword
		    newpassword = req.getParameter("newpassword");
		   
		    if (newpassword==null){
		    	newpassword=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el nuevo password de acceso<br>");
		    }
		    else {
		        if (( newpassword.length()<newpasswordlongmin) || ( newpassword.length()>newpasswordlongmax )) {
		        	error=true;
		        	if (newpasswordlongmin!=newpasswordlongmax)
		        		VectorErrores.addElement(new StringBuffer("El nuevo password de acceso debe tener entre ").append(newpasswordlongmin).append(" y ").append(newpasswordlongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El nuevo password de acceso debe tener ").append(newpasswordlongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		   
		    //si hay errores, reenviar con la lista de errores
		    if (error==true){
		    	// The count is stored as a string in numerrorescambiopwd, and each message goes
		    	// into errorcambiopwd0 up to errorcambiopwdN-1. Example: a missing card and an
		    	// 8-character new password give "2", with the card message at index 0 and the
		    	// new-password message at index 1.
		    	req.setAttribute("usuario",  " ");
		    	req.setAttribute("errorcambiopwd",  "[DATOS INCORRECTOS]");
		    	req.setAttribute("numerrorescambiopwd",  new StringBuffer().append(VectorErrores.size()).toString());
		    	for (int i=0;i< VectorErrores.size() ;i++)
		    		req.setAttribute( new StringBuffer("errorcambiopwd").append(i).toString() ,  (String)VectorErrores.elementAt(i));

		    }		    	
		    else {
		    	//cambiar password
		    	String result=chgpwdUser( numtarjeta,oldpwd,newpassword,   Country, Bank);
		    	
		    	// chgpwdUser returns "OK" only for status 0. Anything else is a message or code
		    	// that gets wrapped in brackets, for example "[1002]" for a timeout.
		    	if (result.equals("OK")){
		    		//cambio correcto
		    		urlTarget="/cambiopwdok.jsp";
	            	// After a change, successful or not, "usuario" carries the submitted card
	            	// number. On validation failure it carries a single blank instead.
	            	req.setAttribute("usuario",  numtarjeta );
	            	req.setAttribute("errorcambiopwd",  "");
	            	
		    	}
			    else{	//error al cambiar password
			    	req.setAttribute("usuario",  numtarjeta );
			    	req.setAttribute("errorcambiopwd",  new StringBuffer("[").append(result).append("]").toString() );
			    	
				}
		    }
        } 
        catch (Exception e) {
        	// Any exception thrown in the try block replaces the attributes with a generic
        	// bracketed tag, and the request is forwarded to whatever urlTarget holds at that
        	// point.
        	req.setAttribute("usuario",  " ");
        	req.setAttribute("errorcambiopwd",  "[DATOS NO PROCESABLES]" );
        }
        
        //resolver el URL al que hay que forwarear
        getServletContext().getRequestDispatcher(urlTarget).forward(req, rep);	
		
	}   
}
