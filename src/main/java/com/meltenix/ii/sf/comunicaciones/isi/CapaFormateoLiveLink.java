/*
 * Checks a host reply for an error before it is unformatted and records the result in the context
 * entries OMComun.CodigoError and OMComun.DescripcionError, then blanks the reply data when that
 * code reports an error. preDesformatear writes both entries and returns the message unchanged.
 * preDesformatearDatos reads the code it left, so it must run afterwards on the same context.
 * Context failures are traced and rethrown as BbvaARQException.
 */
package com.meltenix.ii.sf.comunicaciones.isi;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.util.StringTokenizer;

/**
 * <p>Title: CapaFormateoLiveLink </p>
 *
 */


public class CapaFormateoLiveLink extends CapaFormateo{

	/**
	 * <p>
	 * </p>.
	 * Datos Adicionales en Cabecera
	 */
  public static final String DATOS_ADICIONALES_CABECERA = "CabeceraArquitecturaOTMABBVA";

	
	/**
	 * <p>
	 * </p>.
	 * @param mensaje String
	 * @return String
	 * @exception BbvaARQException
	 */
	public String preDesformatear(String mensaje) throws BbvaARQException {
		// elemento always holds the context key being touched, so the catch blocks can name it in
		// the trace.
		StringTokenizer sT=null;
		String elemento=null,codError=null,desError=null,codigo=null, descripcion=null;
		try{
			elemento="OMComun.CodigoError";
      //'Nivel de codigo de error inicializado por defecto a cero.
      this.getContexto().setValueAt(elemento, "0000");
			elemento="OMComun.DescripcionError";
      //'Nivel del mensaje de error inicializado por defecto a vacio.
      this.getContexto().setValueAt(elemento, "");
			sT = new StringTokenizer(mensaje);
			// primero is the text before the first '>', normally the opening tag, and shows
			// whether codigo is the very first tag.
			String primero = sT.nextToken(">");
      // The reply is parsed only if it has both error and codigo tags or has no XML declaration;
      // otherwise the defaults "0000" and "" stand.
      if (( mensaje.toLowerCase().indexOf("<error>") != -1 && mensaje.toLowerCase().indexOf("<codigo>") != -1 ) ||
          ( mensaje.toLowerCase().indexOf("<?xml")    == -1 )) {
        //Comprobación de la presencia del código de error
        if (mensaje.toLowerCase().indexOf("<codigo") != -1) {
          if (primero.toLowerCase().indexOf("<codigo") == -1)
            while(sT.nextToken(">").toLowerCase().indexOf("<codigo") == -1);
          // With '<' as delimiter the token starts at the pending '>', so "<codigo>5</codigo>"
          // gives ">5" and the next line strips it to "5".
          codigo = sT.nextToken("<");
          codigo = codigo.substring(1,codigo.length());
          //Comprobación del nivel OK
          if (!codigo.equals("0") || ( codigo.equals("0") && mensaje.toLowerCase().indexOf("<descripcion>") != -1 ) ) {
            codError = "0001";
            // Consumes "</codigo" and the next tag, so descripcion must directly follow codigo:
            // "</codigo><descripcion>Fallo<" yields "Fallo".
            sT.nextToken(">");sT.nextToken(">");
            descripcion = sT.nextToken("<");
            desError = descripcion.substring(1,descripcion.length());
			      elemento = "OMComun.CodigoError";
			      this.getContexto().setValueAt(elemento,codError);
            elemento = "OMComun.DescripcionError";
            this.getContexto().setValueAt(elemento,desError);
          }
       }else {
         //El nodo código de error no aparece, por tanto se asume un error
         //en el host
         codError = "0002";
         // Reached when no codigo tag is present, for example a plain reply with no XML
         // declaration.
         desError =	"Error en Host en el acceso a ISI";
				 elemento="OMComun.CodigoError";
				 this.getContexto().setValueAt(elemento,codError);
         elemento="OMComun.DescripcionError";
			   this.getContexto().setValueAt(elemento,desError);
       }
      }	
			// Only the context is changed; the caller gets the message as received.
			return mensaje;
    }
		catch (DSEObjectNotFoundException dseONFE) {
			//Error al obtener el elemento del contexto
			Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatear):: Error al obtener el elemento:' "+elemento+"' del contexto. Transacción: '"+this.getIdTx()+"' Error: "+dseONFE);	
	    Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatear):: El Núcleo Funcional ha devuelto un error: Código: '"+codError+"'. Descripción: "+desError+". Transacción: '"+this.getIdTx()+"'.");
      // A failed context lookup maps to ARQ0406000 with codigo 0203.
      BbvaARQException aBbvARQExc = new BbvaARQException ("ARQ0406000","04","01", dseONFE);
      aBbvARQExc.setCodigo("0203");
      throw aBbvARQExc;
		}
		catch (DSEInvalidArgumentException dseIAE) {
			//Error al establecer el valor del elemento del contexto
			Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatear):: Error al establecer el elemento: '"+elemento+"' del contexto. Transacción: '"+this.getIdTx()+"'.");	
	    Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatear):: El Núcleo Funcional ha devuelto un error: Código: '"+codError+"'. Descripción: "+desError+". Transacción: "+this.getIdTx()+"'.");
      // A failed context write maps to ARQ0405010, with the same codigo 0203.
      BbvaARQException aBbvARQExc = new BbvaARQException ("ARQ0405010","04","02", dseIAE);
      aBbvARQExc.setCodigo("0203");
      throw aBbvARQExc;
		}
	}	
	/**
	 * Returns the data unchanged only when preDesformatear left code "0000"; otherwise it returns
	 * an empty string.
	 */
	public String preDesformatearDatos(String datos) throws BbvaARQException
	{
		String elemento=null,codError=null,desError=null;
		try {
      //Comprobación del código de error.
			elemento="OMComun.CodigoError";
			codError = (String) this.getContexto().getValueAt(elemento);
      // A null code, "0001" or "0002" all fail this test and empty the data.
      if (!"0000".equals(codError))
      	datos="";
		}
		catch (DSEObjectNotFoundException dseONFE) {
			Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatearDatos):: Error al obtener el elemento: '"+elemento+"' del contexto. Transacción: '"+this.getIdTx()+"' Error: "+dseONFE);	
	    Trace.trace(this.getClass().getName(),64,this.getIdTx(),this.getClass().getName()+"(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '"+codError+"'. Transacción: '"+this.getIdTx()+"'.");
      BbvaARQException aBbvaExc = new BbvaARQException ("ARQ0406000","04","01", dseONFE);
	    // Codigo 0205 tells this failure apart from the 0203 raised by preDesformatear.
	    aBbvaExc.setCodigo("0205");
      throw aBbvaExc;
    }
		return datos;
	}	
 	
}
