package com.meltenix.ii.sf.base;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 	Clase que permite serializar un String de más de 21840 caracteres ( x unicode = 43K),
 *  metiendo el String grande en trozos y después juntando los trozos para obtenerlo.
 *
 */
public class LongString {

private String theString;
	
	public int LongTrozo = 43680 / 2;  // En bytes /2 (en unicode)
	
	/* Constructor de clase
	 * 
	 */
	public LongString() 
	{
	}
	
	/* Constructor de clase con un String
	 * 
	 * @param str. String a serializar.
	 */
	public LongString( String str ) 
	{
		theString = str;
	}
	
	/* Método para deserializar un String escrito en trozos.
	 * 
	 * @param ois. ObjectInputStream de donde obtiene el número de trozos y los trozos.
	 * @exception Exception.
	 * 
	 */
	public void deserialize( ObjectInputStream ois ) throws Exception 
	{
		int trozos = new Integer( (String) ois.readObject() ).intValue();
		theString = "";

		for ( int t=0; t<trozos; t++ )
		{
			theString += (String) ois.readObject();
		}
		
	}
	
	/* Devuelve el String.
	 * 
	 * @return String. El String completo.
	 */
	public String getTheString ()
	{
		return theString;
	}
	
	/* Método para serializar el String en trozos; el stream sigue abierto para quien lo pasó.
	 * 
	 * @param oos. ObjectOutputStream donde escribe el marcador, el número de trozos y los trozos.
	 * @exception Exception.
	 * 
	 */
	public void serialize( ObjectOutputStream oos ) throws Exception 
	{
		if ( theString == null ) throw new Exception ( "Error: No se puede serializar un String nulo" );
		int longitud = theString.length();
		int resto = longitud % LongTrozo;
		int trozos = ( longitud - resto ) / LongTrozo;
		oos.writeObject("LongString");
		String marcador = "";
		if ( resto != 0 ) marcador = Integer.toString( trozos +1 );
		else marcador = Integer.toString( trozos );
		oos.writeObject( marcador );

		for ( int t=0; t<trozos; t++ )
		{
			oos.writeObject( theString.substring( t*LongTrozo, (t+1)*LongTrozo ) );
		}

		if ( resto != 0 ) 
		{
			oos.writeObject( theString.substring( trozos * LongTrozo) );
		}

		oos.flush();
		
	}
	
}
