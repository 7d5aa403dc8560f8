/*
 * Holds a bitmap parsed from a hexadecimal string, storing each byte's bits most significant
 * first, so index byte*8 is the high bit of that byte. The constructor records the name and the
 * byte count, then sets bits from the hex digits. asHexString and asByteArray read back exactly
 * that many bytes. For "A0", the value 0xA0 is 1010 0000, so bits 0 and 2 are set.
 */
package com.meltenix.ii.sf.servicios;

import java.util.BitSet;

/** Representaci\u00f3n interna del tipo de dato Bitmap.
  */
public class BbvaBitSet extends java.util.BitSet
{
	/**
	 * Byte count taken from the hex string. It bounds both conversions rather than
	 * BitSet.length(), so trailing zero bytes are kept.
	 */
	private int myLength = 0;
	private String name;
	

	
	public BbvaBitSet(String chain, String name)
	{
	    super();
	    this.setName(name);
	    this.parseString(chain);
	    
	}
	
	public String asHexString(String byteSeparator)
	{
	    StringBuffer retorno = new StringBuffer();
	    StringBuffer sbTemp = null;
	    int temp;
	    String hexValue;
	    
	    // Each pass rebuilds one byte as an eight-character binary string from bits indice*8 to
	    // indice*8+7. For example, bits 0 and 2 give "10100000", which is 160, or "a0" in
	    // lowercase hex.
	    for (int indice = 0; indice!= this.getMyLength() ; )
	    {
	        sbTemp = new StringBuffer();
	        for (int x=0;x < 8 ;x ++)
	        {
	            int ll = (indice*8) +x;
	            if(get(ll)) sbTemp.append("1");
	            else sbTemp.append("0");
	        }
	        indice++;

	        temp = Integer.valueOf(sbTemp.toString(),2).intValue();
	        hexValue = Integer.toHexString(temp);
	        // Single-digit values are padded so every byte yields two digits, for example 5
	        // becomes "05". The separator goes only between bytes, never after the last one.
	        if (hexValue.length() == 1) hexValue = new StringBuffer("0").append(hexValue).toString();
	        retorno.append(hexValue);
	        if (indice != this.getMyLength()) retorno.append(byteSeparator);
	    } 
	        
	    
        return retorno.toString();

	}
	
	public byte[] asByteArray()
	{
	    byte[] retorno = new byte[this.getMyLength()];
	    StringBuffer sbTemp = null;
	    
	    byte aByte;
	    
	    for (int indice = 0; indice!= this.getMyLength() ; indice++)
	    {
	        sbTemp = new StringBuffer();
	        for (int x=0;x < 8 ;x ++)
	        {
	            int ll = (indice*8) +x;
	            if(get(ll)) sbTemp.append("1");
	            else sbTemp.append("0");
	        }

	        // byteValue keeps the low eight bits, so 160 is stored as the signed byte -96.
	        aByte = (Integer.valueOf(sbTemp.toString(),2)).byteValue();
	        retorno[indice] = aByte;
	    }
	    
	    return retorno;
	}
	
	private int getMyLength()
	{
	    return this.myLength;
	}

	private String getName()
	{
	    return this.name;
	}
	
	/*
	 *  Parsea una cadena de texto hexadecimal y la almacena en el bitmap.
	 */
	private void parseString(String chain_hex )
	{
		int valor;
		int itemp;
		int x;
		int numBit;
		String str;
		Double d;
		int numBytes;

		numBytes = 0;
		// Two hex digits make one byte, so the string needs an even length: substring(0,2) on a
		// final lone digit throws.
		int temp = chain_hex.length()/2;
		this.setMyLength(temp);
		str = null;
		while(chain_hex.length() != 0 )
		{
            str = chain_hex.substring(0,2);
            chain_hex = chain_hex.substring(2);
            valor = (Integer.valueOf(str,16)).intValue();
            numBit = 0;

            // The mask runs from 128 down to 1 while numBit runs from 0 to 7, so the high bit of
            // each byte lands at that byte's lowest index.
            for(x=7;x>=0;x--)
            {
                d = new Double(Math.pow(2,x));
                itemp = d.intValue();
                if((valor & itemp) != 0) set((numBytes*8)+numBit);
                numBit++; 
            }
		    numBytes++;
		}
	}

	/** Modifica la longitud del bitmap caracterizada por el n\u00famero de bytes que la componen.
	 * 
	 * @param newMyLength
	 */
	private void setMyLength(int newMyLength)
	{
	    this.myLength = newMyLength;
	}
	
	/**
	 * Determina el nombre del bitSet.
	 * @param newName Nombre asociado al BitSet
	 */

	private void setName(String newName)
	{
	    this.name = newName;
	}

	
}
