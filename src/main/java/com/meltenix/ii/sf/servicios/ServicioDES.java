/*
 * Wraps a ServicioDESNoCBTF as a DSE service. initializeFrom loads the cipher string, application
 * code and partial key into the shared instance, then prepares its cipher and masks and, when an
 * application code is given, its key. The one-argument cifrar and descifrar reuse that instance.
 * The overloads taking a key build a separate instance per call, so the configured key is left
 * untouched. Every failure reaches callers as BbvaARQException ARQ1300000.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

public class ServicioDES extends Service 
{
	private static final String aTraceID="DES";
	ServicioDESNoCBTF servNoCBTF=new ServicioDESNoCBTF();

	

public ServicioDES(){
	super();
	Trace.trace(getClass().getName(),32,aTraceID, "Construyendo Servicio cifrado/descifrado DES");
	
}

public byte [] cifrar(byte [] _msgClaro) throws BbvaARQException{
	byte [] ciphered=new byte[0];


	try { 
		ciphered = servNoCBTF.cifrar(_msgClaro);
	}
	catch(Exception thr)
	{ 
		throw BbvaARQException.tipificarExcepcion("ARQ1300000",thr);
	}

	return ciphered;
}	

/**
 * The key must be non-null and exactly 16 characters. Both checks throw inside the try, so they
 * are reported as ARQ1300000 just like cipher errors.
 */
public byte [] cifrar(byte [] _msgClaro,String clave) throws BbvaARQException{
	byte [] ciphered=new byte[0];
	

	try { 
		if(clave == null)
			throw new Exception(this.getClass().getName()+" (cifrar):: "+"La clave no debe ser nula");
		if (clave.length()!=16)
			throw new Exception(this.getClass().getName()+" (cifrar):: "+"La clave no tiene una longitud correcta (8)");

		ciphered = servicioConClave(clave).cifrar(_msgClaro);
		
	}  
	catch(Exception thr)
	{ 
		throw BbvaARQException.tipificarExcepcion("ARQ1300000",thr);
	}

	return ciphered;
}	
public byte [] descifrar(byte [] _MsgCifrado) throws BbvaARQException{
	byte [] deciphered=new byte[0];


	try { 
		deciphered = servNoCBTF.descifrar(_MsgCifrado);
	}  
	catch(Exception thr)
	{ 
		throw BbvaARQException.tipificarExcepcion("ARQ1300000",thr);
	}
	return deciphered;
}	
public byte [] descifrar(byte [] _MsgCifrado,String clave) throws BbvaARQException{
	
	byte [] deciphered=new byte[0];


	try { 
		
		if(clave == null)
			throw new Exception(this.getClass().getName()+" (cifrar):: "+"La clave no debe ser nula");
		if (clave.length()!=16)
			throw new Exception(this.getClass().getName()+" (cifrar):: "+"La clave no tiene una longitud correcta (8)");

		deciphered = servicioConClave(clave).descifrar(_MsgCifrado);
		
	}  
	catch(Exception thr)
	{ 
		throw BbvaARQException.tipificarExcepcion("ARQ1300000",thr);
	}
	return deciphered;
}	
/**
 * Copies the cipher string and application code from the configured instance, then runs init
 * before the key step, because init creates the Cipher from that string. cifrarClave uses the
 * given key as is, without the mask XOR that calculaClaveDES applies.
 */
private ServicioDESNoCBTF servicioConClave(String clave) throws Exception
{
	ServicioDESNoCBTF serv=new ServicioDESNoCBTF();
	serv.set_CipherString(servNoCBTF.get_CipherString());
	serv.setAppCode(servNoCBTF.getAppCode());
	serv.init();
	serv.initMascaras();
	serv.set_Clave(clave);
	serv.cifrarClave();
	return serv;
}
/**
 * Attribute names match case-insensitively, and other names are ignored. Any failure while
 * preparing the cipher, masks or key becomes a critical DSEException carrying only the original
 * message. Without AppCode, no key is derived.
 */
public Object initializeFrom(Tag aTag) throws IOException, DSEException 	
{
	super.initializeFrom(aTag);
	
	Enumeration attributes=aTag.getAttrList().elements();
	   TagAttribute attribute=null;
	   while (attributes.hasMoreElements())
	   {
	      attribute=(TagAttribute)attributes.nextElement();
	      if (attribute.getName().equalsIgnoreCase("CipherString"))
	      {
	         this.servNoCBTF.set_CipherString((String)attribute.getValue());
	      }
	      else if (attribute.getName().equalsIgnoreCase("AppCode"))
	      {
	         this.servNoCBTF.setAppCode((String)attribute.getValue());
	      }
	      else if (attribute.getName().equalsIgnoreCase("Clave"))
	      {
	         this.servNoCBTF.set_Clave((String)attribute.getValue());
	      }
	   }

	try
	{
		Trace.trace(this.getClass().getName(),32,aTraceID,"Añadiendo proveedor criptográfico de IAIK...");
		servNoCBTF.init();

		Trace.trace(this.getClass().getName(),32,aTraceID,"Añadiendo proveedor criptográfico de IAIK...O.K.");

		  	
		Trace.trace(this.getClass().getName(),32,aTraceID, "Iniciando carga de máscaras.");
		servNoCBTF.initMascaras();
		Trace.trace(this.getClass().getName(),32,aTraceID, "Iniciando carga de máscaras...ok");

		if (servNoCBTF.getAppCode() != null)
		{	
			Trace.trace(this.getClass().getName(),32,aTraceID, "Calculando clave DES para "+servNoCBTF.getAppCode());
			servNoCBTF.calculaClaveDES();
			Trace.trace(this.getClass().getName(),32,aTraceID, "Calculando clave DES para "+servNoCBTF.getAppCode()+"...OK");
		}
		return this;
	}
	catch(Exception e)
	{
			throw new DSEException(DSEException.critical, "", e.toString());
	}
}

 /**
  * Each byte is masked to 0..255 and 256 is added so its hex form always has three digits, and the
  * first is dropped: 0x0A gives 266, then "10a", then "0A". The line goes to the trace and to
  * standard output.
  */
 protected void printBArray(byte [] cA)
  {
	  
	StringBuffer s2=new StringBuffer();
				
	for (int t=0; t < cA.length; t++) 
	{
		s2.append( Integer.toString((cA[t] & 0xff)+256, 16).substring(1).toUpperCase()+" ");
		
	}

	Trace.trace(this.getClass().getName(),32,aTraceID,"Hash resultante del cálculo SHA1:");
	Trace.trace(this.getClass().getName(),32,aTraceID,new String(s2));
	
	System.out.println(new String(s2));


  }

/**
 * Builds a tag-like description that leaves the key out.
 */
public String toString()
{
	StringBuffer sb=new StringBuffer();
	sb.append("<"+getTagName());
	sb.append(" id="+getName());
	sb.append(" cipherString="+servNoCBTF.get_CipherString());
	sb.append(" appCode="+servNoCBTF.getAppCode());
	sb.append(" >");
	return sb.toString();
}
}
