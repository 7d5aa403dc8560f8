/*
 * Servlet for the user registration form. It reads five fields from the request: card number, nip,
 * account number, access password and operations password. Each field must be present and have an
 * exact length. If any check fails, the collected messages are published as request attributes and
 * the error page is used. Otherwise the inherited newUser is called with the card, both passwords
 * and fixed country, directory and group values. The request is forwarded to the success page only
 * when newUser returns "OK".
 */
package com.meltenix.ii.sf.seguridad;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegistroBBVAMEX extends RegistroGenerico {

    @Override
	protected void service(HttpServletRequest req, HttpServletResponse rep)
			throws ServletException, IOException {

		
		String urlPrincipal=new String("https://portal.example:93/app/");
		// The error page is the default target; only a successful registration switches to the
		// success page.
		String urlTarget=new String("/bbvanetmex/altaerror.jsp");
		String Country=new String("MX");
		String Bank=new String("ou=bbvamexico,o=igrupobbva");
		// The group name is passed to newUser, which hands it to newUserAPI.
		String PDGroup=new String("BBVANET_MX");
		
		boolean error=false;
		// Messages are added in field order: card, nip, account, password, operations password.
		// That order fixes their index in the erroraltaN attributes.
		Vector VectorErrores = new Vector();
		
		
		String numtarjeta = new String() ;
		// The minimum equals the maximum for every field here, so each length is exact: card 16,
		// nip 4, account 20, password 9, operations password 4.
		int numtarjetalongmin=16;
		int numtarjetalongmax=16;
		
		String nip = new String() ;
		int niplongmin=4;
		int niplongmax=4;
		
		String numcuenta = new String() ;
		int numcuentalongmin=20;
		int numcuentalongmax=20;
		
		String password= new String() ;
		int passwordlongmin=9;
		int passwordlongmax=9;
		
		String operpassword= new String() ;
		int operpasswordlongmin=4;
		int operpasswordlongmax=4;

        try{
        	
			//obtener campos del request
        	
			//numtarjeta
		    numtarjeta = req.getParameter("numtarjeta");
		   
		    // A missing card number counts as an error and is replaced by a one-space placeholder.
		    // The other missing fields get an empty string.
		    if (numtarjeta==null){
		    	numtarjeta=new String(" ");
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el numero de tarjeta<br>");
		    }
		    else {
		        // Example: a 19-character card fails the 19 > 16 test and adds the "debe tener 16
		        // digitos" message.
		        if (( numtarjeta.length()<numtarjetalongmin) || ( numtarjeta.length()>numtarjetalongmax )) {
		        	error=true;
		        	if (numtarjetalongmin!=numtarjetalongmax)
		        		VectorErrores.addElement(new StringBuffer("El numero de tarjeta debe tener entre ").append(numtarjetalongmin).append(" y ").append(numtarjetalongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El numero de tarjeta debe tener ").append(numtarjetalongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		    
		    //nip
		    nip = req.getParameter("nip");
		   
		    if (nip==null){
		    	nip=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el nip<br>");
		    }
		    else {
		        // Only the length is tested, so a 4-character nip passes whatever characters it
		        // holds.
		        if (( nip.length()<niplongmin) || ( nip.length()>niplongmax )) {
		        	error=true;
		        	if (niplongmin!=niplongmax)
		        		VectorErrores.addElement(new StringBuffer("El nip debe tener entre ").append(niplongmin).append(" y ").append(niplongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El nip debe tener ").append(niplongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		    
		    //numcuenta
		    numcuenta = req.getParameter("numcuenta");
		   
		    if (numcuenta==null){
		    	numcuenta=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el numero de cuenta<br>");
		    }
		    else {
		        // Example: an 18-character account number fails the 18 < 20 test and adds the
		        // message for exactly 20 characters.
		        if (( numcuenta.length()<numcuentalongmin) || ( numcuenta.length()>numcuentalongmax )) {
		        	error=true;
		        	if (numcuentalongmin!=numcuentalongmax)
		        		VectorErrores.addElement(new StringBuffer("El numero de cuenta debe tener entre ").append(numcuentalongmin).append(" y ").append(numcuentalongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El numero de cuenta debe tener ").append(numcuentalongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		    
		    //password
		    password = req.getParameter("password");
		   
		    if (password==null){
		    	password=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el password de acceso<br>");
		    }
		    else {
		        if (( password.length()<passwordlongmin) || ( password.length()>passwordlongmax )) {
		        	error=true;
		        	if (passwordlongmin!=passwordlongmax)
		        		VectorErrores.addElement(new StringBuffer("El password de acceso debe tener entre ").append(passwordlongmin).append(" y ").append(passwordlongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El password de acceso debe tener ").append(passwordlongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		    
		    //operpassword
		    operpassword = req.getParameter("operpassword");
		   
		    // The operations password follows the same rule as the other fields; its bound is 4,
		    // not the 9 used for the access password.
		    if (operpassword==null){
		    	operpassword=new String();
		    	error=true;
		    	VectorErrores.addElement("Se debe introducir el password de operaciones<br>");
		    }
		    else {
		        if (( operpassword.length()<operpasswordlongmin) || ( operpassword.length()>operpasswordlongmax )) {
		        	error=true;
		        	if (operpasswordlongmin!=operpasswordlongmax)
		        		VectorErrores.addElement(new StringBuffer("El password de operaciones debe tener entre ").append(operpasswordlongmin).append(" y ").append(operpasswordlongmax).append(" digitos<br>").toString());
		        	else
		        		VectorErrores.addElement(new StringBuffer("El password de operaciones debe tener ").append(operpasswordlongmin).append(" digitos<br>").toString());
		        	
		        }
		    }
		    
		    
		    //si hay errores, reenviar con la lista de errores
		    if (error==true){
		    	// Example: a missing nip and a 3-character operations password give numerroresalta
		    	// "2", with erroralta0 set to the nip message and erroralta1 to the
		    	// operations-password message.
		    	req.setAttribute("usuario",  " ");
		    	req.setAttribute("erroralta",  "[DATOS INCORRECTOS]");
		    	req.setAttribute("numerroresalta",  new StringBuffer().append(VectorErrores.size()).toString());
		    	for (int i=0;i< VectorErrores.size() ;i++)
		    		req.setAttribute( new StringBuffer("erroralta").append(i).toString() ,  (String)VectorErrores.elementAt(i));
		        
		    }		    	
		    else {
		       	//añadir usuario
		    	String result=newUser( numtarjeta,password, operpassword,   Country, Bank, PDGroup);
		    	
		    	// newUser returns "OK" only when newUserAPI reports 0.
		    	if (result.equals("OK")){
		    		//alta correcta
		    		urlTarget="/bbvanetmex/altaok.jsp";
		    		req.setAttribute("usuario",  numtarjeta );
		    		req.setAttribute("erroralta",  "");
		    	}
			    else{	//error en alta de usuario
			    	// A failure is shown in brackets; for example, status -8 becomes "[USUARIO YA
			    	// EXISTENTE]".
			    	req.setAttribute("usuario",  numtarjeta );
			    	req.setAttribute("erroralta",  new StringBuffer().append("[").append(result).append("]").toString() );
				}
		    }
	       
        } 
        catch (Exception e) {
        	// An exception anywhere in the try block replaces the attributes with a generic tag
        	// before the request is forwarded.
        	req.setAttribute("usuario",  " ");
        	req.setAttribute("erroralta",  "[DATOS NO PROCESABLES]" );
        }
        
        //resolver el URL al que hay que forwarear
        getServletContext().getRequestDispatcher(urlTarget).forward(req, rep);	
		
	}   
}
