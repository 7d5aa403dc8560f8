/*
 * Adapts the formatting layer to SFD. Before data is unformatted, it checks the response type in
 * the reception header. Before the send header is formatted, it copies application, functional
 * unit and service from the transaction's context element into that header. Both methods read and
 * write the shared context, so the header collections named by getNFmtCabeceraRecepecion and
 * getNFmtCabeceraEnvio must already exist there. Failures are traced and rethrown as
 * BbvaARQException, with code "0205" on the reception path and "0211" on the send header.
 */
package com.meltenix.ii.sf.comunicaciones.sfd;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Clase de la arquitectura que implementa el formateo de 
 * cabeceras para el acceso al sfd.
 */
public class CapaFormateoSFD extends CapaFormateo
{
		/**
		 * On a normal response this returns datos unchanged. On any other response type it stores
		 * the error text in the context and throws, so callers never get data to unformat from an
		 * error reply.
		 */
		public String preDesformatearDatos (String datos) throws BbvaARQException
		{
      // Atributos.
      String elemento = null;

      String desError			 = null;
      String tipoDatos     = null; 

      char tipoRespuesta = 0;

      FormatElement fError 				     = null; 
      KeyedCollection           kCollError       = null;
				
			try
  	  {
  	   	// Obtengo el tipo de la respuesta.

  	   	elemento = getNFmtCabeceraRecepecion() + ".TipoRespuesta";
      		// The first character of TipoRespuesta decides the path; if the header name is
      		// "CabRec", the lookup is "CabRec.TipoRespuesta". An empty or null value is not caught
      		// here and fails with a runtime exception.
      		tipoRespuesta = ((String)getContexto().getValueAt(elemento)).charAt(0);
      		
      		// Analizo el valor del tipo de respuesta.
      		
      		if (tipoRespuesta != 0x18)
      		{
      			// Es una respuesta de error.
      			
      			elemento = "CabeceraSFDRecepcionError";
      				
      			// Obtengo el formateador.

      			fError = (FormatElement)FormatElement.readObject(elemento);
      				
      			// Creo una copia de la KeyedCollection para la unformatear.
      				
      			kCollError = (KeyedCollection)KeyedCollection.readObject(elemento); 
      			
      			// The CabeceraSFDRecepcionError layout is applied to the whole datos string to
      			// pull out MensajeError.
      			fError.unformat (datos, kCollError);
						
      			desError = (String)kCollError.getValueAt ("MensajeError");

      	    // Establecer en el contexto.
      	      	     
      	    getContexto().setValueAt("OMComun.DescripcionError", desError);

		      Trace.trace (getClass().getName(), 4, getIdTx(), getClass().getName() + "(preDesformatearDatos):: El N"+(char)250+"cleo Funcional ha devuelto un error: Mensaje: " + desError + ". Transacci"+(char)243+"n: '" + getIdTx() + "'.");
   		  									
    		    // Relanzo la excepción 07.205 .
    		    	
    		    BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0005500", 
    		                                                        "07",
    		                                                        "205");
    		    // On the error path the result is ARQ0005500 / 07 / 205 with code "0205", raised
    		    // after DescripcionError has been set, so the caller can read the text from
    		    // OMComun.
    		    aBbvaExc.setCodigo("0205");    
    		    throw aBbvaExc;
					}    
      		else
      		{
			    	// Both fields are cleared on success so that values from an earlier error do
			    	// not remain in OMComun.
			    	getContexto().setValueAt("OMComun.CodigoError", "");
			    	getContexto().setValueAt("OMComun.DescripcionError", "");
					
					return datos;      			
      		}   		
  	   }
		   	catch (IOException iOE)
  		 	{
				 // elemento holds the name looked up last, so the trace names the element that
				 // failed. The unformat failure further down logs datos instead.
				 Trace.trace (getClass().getName(), 8, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al obtener el elemento: '" + elemento + "'. Transacci"+(char)243+"n: '" + getIdTx() + "'. Error: " + iOE);
        
         BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0406000", "04", "10", iOE);
				 aBbvaExc.setCodigo("0205");
         throw aBbvaExc;
      }
   		catch (DSEObjectNotFoundException dseONFE)
   		{
		    Trace.trace (getClass().getName(), 64, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al obtener el elemento: '" + elemento + "' del contexto. Transacci"+(char)243+"n: '" + getIdTx() + "'. Error: " + dseONFE);      
         BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0406000", "04", "01", dseONFE);
				 aBbvaExc.setCodigo("0205");
         throw aBbvaExc;
   		}
   		catch (DSEInvalidArgumentException dseIAE)
   		{
	    	Trace.trace (getClass().getName(), 64, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al establecer el elemento: '" + elemento + "' del contexto. Transacci"+(char)243+"n: '" + getIdTx() + "'. Error: " + dseIAE);
        BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0405010", "04", "02", dseIAE);
				aBbvaExc.setCodigo("0205");
        throw aBbvaExc;
   		}
   		catch (DSEInvalidRequestException dseIRE)
   		{
		   	Trace.trace (getClass().getName(), 64, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al desformatear mensaje error: '" + datos + "'. Transacci"+(char)243+"n: " + getIdTx() + "'. Error: " + dseIRE);
        BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0401517", "04", "04", dseIRE);

				aBbvaExc.setCodigo("0205");
        throw aBbvaExc;
   		}
		}
		   
		/**
		 * Copies Aplicacion, UnidadFuncional and Servicio one by one from the transaction element
		 * into the send header. It must run before that header is formatted for these values to
		 * appear in it.
		 */
		public void preFormatearCabecera() throws BbvaARQException
		{
  		KeyedCollection cabecera, idTx  = null;

  		// Atributos.

	  	String elemento = null;
 
			try
  		{
  			elemento = getIdTx();
      		
      	// The context element is named by the transaction id itself, so an id of "TX01" reads
      	// element "TX01".
      	idTx = (KeyedCollection)getContexto().getElementAt(elemento);

				// Obtengo la cabecera de formateo.
				
	    	elemento = getNFmtCabeceraEnvio();
      		
  	  	cabecera = (KeyedCollection)getContexto().getElementAt(elemento);
	          
  			// Establezco los valores en la cabecera de formateo.
		      
  			// Aplicación.

  			elemento = "Aplicacion";
			cabecera.setValueAt ("Aplicacion", (String)idTx.getValueAt (elemento));	      
	      
  			// Uniudad funcional.

  			elemento = "UnidadFuncional";
			cabecera.setValueAt ("UnidadFuncional", (String)idTx.getValueAt (elemento));	      
			      
  			// Servicio.

  			elemento = "Servicio";
			cabecera.setValueAt ("Servicio", (String)idTx.getValueAt (elemento));

 			}
   		catch (DSEObjectNotFoundException dseONFE)
   		{
 	    	// Both failures use code "0211". A missing field in either collection gives
 	    	// ARQ0400250, and a failed set gives ARQ0400260.
 	    	Trace.trace(this.getClass().getName(), 64, this.getClass().getName()+"(prepararDatosTxCabecera):: Error al cargar el dato: "+ 
      		elemento+", Transacci"+(char)243+"n: "+getIdTx()+" : "+dseONFE);
					
    	  BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0400250", "04", "01", dseONFE);
				aBbvaARQ.setCodigo("0211");
		    throw aBbvaARQ;
 			}
   		catch (DSEInvalidArgumentException dseIAE)
   		{
 	    	Trace.trace(this.getClass().getName(), 64, this.getClass().getName()+"(prepararDatosTxCabecera):: Error al establecer valor del dato: "+ 
      		elemento+", Transacci"+(char)243+"n: "+getIdTx()+" : "+dseIAE);
    	  BbvaARQException aBbvaARQI = new BbvaARQException("ARQ0400260", "04", "02", dseIAE);
				aBbvaARQI.setCodigo("0211");
		    throw aBbvaARQI;
 			}
		}
}
