package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenermq.PeticionOmMq;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
 * Esta clase representa los datos correspondientes a los mensajes de respuesta:
 * cabecera, contexto y formato de salida.
 */

public class ResData extends PeticionOmMq
{

  /*
   * Atributos
   */
  private KeyedCollection salidaOm; 
  /**
   * Filled in by callers through setContexto; obtenerMensaje formats this object with the output
   * format.
   */
  private Context contexto; 
  public String formatoSalida; 
  public String Identificador;
  
  public static final String ARQUITECTURA = "Arquitectura";
	
  /**
   * Key, inside the architecture's collection, of the name of the header format element.
   */
  static final String CABECERA = "CapaFormateo.FormatoCabeceraEnvio";	
    
  public KeyedCollection cabeceraRes;
  public String nombreArquitectura;

  /**
     * Este método se invocará cuando se quiera formatear los datos de la cabecera del mensaje. 
     * @return java.lang.String 
     */

  public String formatearCabecera()
  {
    // Returns null if any step fails; the error is only traced, never thrown.
    String mensaje = null;

    try
    {
    	String elemento;
    	FormatElement fmt;
    	
    	elemento = this.getNombreArquitectura();
    	// The architecture name is used as the name of an externalised KeyedCollection; a null
    	// name ends in the catch and yields null.
    	KeyedCollection fmtFormat = (KeyedCollection)DataElement.getExternalizer().readObject( elemento );
        elemento = (String)fmtFormat.getValueAt(CABECERA);
        fmt = (FormatElement)FormatElement.getExternalizer().readObject( elemento );
    	
        mensaje = fmt.format( this.getCabeceraRes() );
    }
    catch( Exception e )
    {
      Trace.trace( this.getClass().getName(), 8, "Error al formatear la cabecera de respuesta" );
    }

    return mensaje;
  }
  
  /**
     * Devuelve el valor de CABECERA. 
     * @return java.lang.String 
     */

  public static final String getCABECERA()
  {
    return CABECERA;
  }
  
  /**
     * Accede al valor de cabeceraRes. 
     * @return com.ibm.dse.base.KeyedCollection 
     */

  public KeyedCollection getCabeceraRes()
  {
    return this.cabeceraRes;
  }
  
  /**
     * Accede al valor de contexto. 
     * @return com.ibm.dse.base.Context 
     */

  public Context getContexto()
  {
    return this.contexto;
  }
  
  /**
     * Accede al valor de formatoSalida. 
     * @return java.lang.String 
     */

  public String getFormatoSalida()
  {
    return this.formatoSalida;
  }
  
  /**
     * Accede al valor de Identificador. 
     * @return java.lang.String 
     */

  public String getIdentificador()
  {
    return this.Identificador;
  }
  
  /**
     * Accede al valor de nombreArquitectura. 
     * @return java.lang.String 
     */

  public String getNombreArquitectura()
  {
    return this.nombreArquitectura;
  }
  
  /**
     * Accede al valor de salidaOm. 
     * @return com.ibm.dse.base.KeyedCollection 
     */

  public KeyedCollection getSalidaOm()
  {
    return this.salidaOm;
  }
  
  /**
     * Este método se invocará de manera pública para obtener los datos formateados. 
     * @return java.lang.String 
     */

  public String obtenerMensaje() throws BbvaARQException
  {
    String temp = null;
    StringBuffer mensaje = new StringBuffer();

    try
    {
      // If formatearCabecera returned null, the header could not be formatted and the message fails.
      String cabecera = this.formatearCabecera();
      if( cabecera == null )
      {
        throw new IllegalStateException( "Error al formatear la cabecera de respuesta" );
      }
      mensaje.append(cabecera);
      // The output format is read through the transaction-formats externalizer, which is not the
      // same one used for the header.
      FormatElement fmt = (FormatElement)FormatElement.getTxFmtsExternalizer().readObject( this.getFormatoSalida());
      temp = fmt.format(this.getContexto());
      mensaje.append(temp);
    }
    catch( Exception e )
    {
      // Every failure, including a missing format or a formatting error, becomes ARQ0001015 with
      // the cause attached.
      BbvaARQException bbvaArqEx = new BbvaARQException( "ARQ0001015", "00", "01015", e );
      throw bbvaArqEx;
    }
    return mensaje.toString();
  }
  
  /**
     * Le asigna a cabeceraRes el valor pasado por parámetros. 
     * 
     * @param newCabeceraRes com.ibm.dse.base.KeyedCollection
     */

  public void setCabeceraRes( com.ibm.dse.base.KeyedCollection newCabeceraRes )
  {
    this.cabeceraRes = newCabeceraRes;
  }
  
  /**
     * Le asigna a contexto el valor pasado por parámetros. 
     * 
     * @param newContexto com.ibm.dse.base.Context
     */

  public void setContexto( com.ibm.dse.base.Context newContexto )
  {
    this.contexto = newContexto;
  }
  
  /**
     * Le asigna a formatoSalida el valor pasado por parámetros. 
     * 
     * @param newFormatoSalida java.lang.String
     */

  public void setFormatoSalida( java.lang.String newFormatoSalida )
  {
    this.formatoSalida = newFormatoSalida;
  }
  
  /**
     * Le asigna a Identificador el valor pasado por parámetros. 
     * 
     * @param newIdentificador java.lang.String
     */

  public void setIdentificador( java.lang.String newIdentificador )
  {
    this.Identificador = newIdentificador;
  }
  
  /**
     * Le asigna a nombreArquitectura el valor pasado por parámetros. 
     * 
     * @param newNombreArquitectura java.lang.String
     */

  public void setNombreArquitectura( java.lang.String newNombreArquitectura )
  {
    this.nombreArquitectura = newNombreArquitectura;
  }
  
  /**
     * Le asigna a salidaOm el valor pasado por parámetros. 
     * 
     * @param newSalidaOm com.ibm.dse.base.KeyedCollection
     */

  public void setSalidaOm( com.ibm.dse.base.KeyedCollection newSalidaOm )
  {
    this.salidaOm = newSalidaOm;
  }
	
} // Fin de clase
