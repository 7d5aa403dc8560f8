package com.meltenix.ii.sf.comunicaciones.http.jsse;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.HTTPBasePoolService;
import com.meltenix.ii.sf.comunicaciones.HTTPBaseService;
import com.meltenix.ii.sf.comunicaciones.TimeOutException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Esta clase implementa el env&iacute;o de la petici&oacute;n de Servicio al HOST por HTTP. 
 * Esta clase recibir&aacute; el contexto con los par&aacute;metros de configuraci&oacute;n 
 * del objeto y la petici&oacute;n formateada a procesar.<br/><br/>
 * La petici&oacute;n se env&iacute;a en primer lugar.
 * A continuaci&oacute;n se recibir&aacute; la respuesta y se comprobar&aacute; si 
 * existe un error informado por comunicaciones.
 */
public class CapaComunicacionesJSSE extends CapaComunicaciones {

	/**
	* Referencia al pool de conexiones, que contiene las conexiones predefinidas al host.
	*/
	protected HTTPBasePoolService poolComunicaciones = null;

	public static final String SUFIJO_SERVICIO_COMUNICACION = "SufijoServicioComunicaciones";
	/**
	 * Nombre de la entrada correspondiente la Arquitectura en curso
	 */
	protected String nombreArquitectura = null;

  protected void analizarError(Exception error) throws BbvaARQException {
    if (error instanceof BbvaARQException)
      throw (BbvaARQException) error;
  }

	/**
	* Env&iacute;a un flujo de informaci&oacute;n al HOST y
	* recoge la respuesta asociada.
     *
	* El tiempo de espera viene expresado en la propiedad timeOut, 
	* cuyo valor es en segundos.
     *
	* @param payload con el flujo de la informaci&oacute;n a enviar.
	* @exception BbvaARQException <code>BbvaARQException</code> para procesar las excepciones.
	* @return <code>String payloadRespuesta</code> con la respuesta enviada por el HOST.
	*/
	protected String enviar( String payload ) throws BbvaARQException {

		HTTPBaseService httpService = null;
		String payloadRespuesta = "";
		int codigoRetorno = 0;
		String desError = null;

		try {
			try{
				// Envio del mensaje al HOST
 				httpService = getPoolComunicaciones().borrowConnection( getTimeout() * 1000 / 2 );
 				httpService.send( payload );
 				Trace.trace(getClass().getName(), 2, getIdTx(), "El mensaje se ha enviado al HOST correctamente."); 
 			} catch( IOException aIOExc ) {
 				Trace.trace(getClass().getName(), 8, getIdTx(), 
 							new StringBuffer("Error al enviar el mensaje al HOST. ").
 							append("Error: ").append(aIOExc).append(". ").
     						append("Transacción: '").append(getIdTx()).append("'.").toString());
 				//Error de conexión
				BbvaARQException aBbvaARQE = new BbvaARQException("ARQ0600500", "06", "00", aIOExc);
				// Every send-side failure carries code "0222", set apart from receive failures
				// ("0223") and timeouts ("0204").
				aBbvaARQE.setCodigo("0222");
				throw aBbvaARQE;
 			} catch( Exception aExc ) {
 				Trace.trace( getClass().getName(), 8, getIdTx(), 
 							 new StringBuffer("Error al enviar el mensaje al HOST. ").
 							 append("Error: ").append(aExc).append(". ").
        					 append("Transacción: '").append(getIdTx()).append("'.").toString());
 				// This catch also covers a NullPointerException when the pool was never set by
 				// inicializar.
 				BbvaARQException aBbvaARQEI = new BbvaARQException("ARQ0600525", "06", "00", aExc);
 				aBbvaARQEI.setCodigo("0222");
 				throw aBbvaARQEI;
 			}
 			
 			//Con modo de operacion 'Consulta', 'Sincrono' o 'TransaccionalSincrono' recibiremos la respuesta del HOST
 			if( getModoOperacion().equals("Consulta") || 
 			    getModoOperacion().equals("Sincrono") ||
 			    getModoOperacion().equals("TransaccionalSincrono")  ) {
 				
 				// Recepci&oacute;n de la respuesta del HOST
				try {
					int timeout = getTimeout()*1000;
					// The receive timeout is the full configured timeout in milliseconds.
					payloadRespuesta = httpService.receive( getTimeout() * 1000 );
					codigoRetorno = httpService.getResponseCode();

					//Verifica el código de retorno HTTP
					if( codigoRetorno < 200 || codigoRetorno > 299 ) {
						desError = httpService.getResponseMessage();
						Trace.trace( getClass().getName(), 8, getIdTx(), 
									 new StringBuffer(getClass().getName()).append("(enviar):: ").
                                	 append("Error al recibir el mensaje de HOST. ").
                                	 append("Código: '").append(codigoRetorno).append("' - ").
                                	 append("Descripción: ").append(desError).
                                	 append(". Transacción: '").append(getIdTx()).append("'.").toString());
						BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0600700", "06", Integer.toString(codigoRetorno));
						aBbvaARQExc.setCodigo("0223");
						throw aBbvaARQExc;
					}

					//Verifica si el mensaje recibido esta vacio.
					if( payloadRespuesta == null ) {
						Trace.trace ( getClass().getName(), 8, getIdTx(), 
									  new StringBuffer(getClass().getName()).append("(enviar):: ").
                                   	  append("El mensaje recibido del HOST esta vacio. ").
                                   	  append("Transacción: '").append(getIdTx()).append("'.").toString());
						BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0600710", "06", "00");
						aBbvaARQExc.setCodigo("0223");
						throw aBbvaARQExc;
					}
				} catch( BbvaARQException aBbvaARQExc ) {
					throw aBbvaARQExc;
				} catch (TimeOutException aTOExc) {
					//ERROR DE TIMEOUT
 					Trace.trace ( getClass().getName(), 8, getIdTx(), 
 								  new StringBuffer(getClass().getName()).append("(enviar):: ").
                                  append("Error al recibir el mensaje de HOST. Error: ").append(aTOExc).
                                  append(". Transacción: '").append(getIdTx()).append("'.").toString() );
 					BbvaARQException aBbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0600700", aTOExc);
					aBbvaARQExcII.setCodigo("0204");
          throw aBbvaARQExcII;
				} catch( IOException aIOExc ) {
                    String codeMessage = null;

                    // A failure while reading the status is only traced, so the original
                    // IOException is still what gets thrown.
                    try {
                        codigoRetorno = httpService.getResponseCode();
                        desError = httpService.getResponseMessage();

						Trace.trace(getClass().getName(), 8, getIdTx(), 
									new StringBuffer(getClass().getName()).append("(enviar):: ").
                                	append("Error al recibir el mensaje de HOST. ").
                                	append("Código: '").append(codigoRetorno).append("' - ").
                                	append("Descripción: ").append(desError).
                                	append(". Transacción: '").append(getIdTx()).append("'. ").
                                	append("Error: ").append(aIOExc).toString());

					} catch ( Exception e2 ) {
						Trace.trace( getClass().getName(), 8, getIdTx(), 
									 new StringBuffer(getClass().getName()).append("(enviar):: ").
                                	 append("Error al recibir el mensaje de HOST. ").
                                	 append("Transacción: '").append(getIdTx()).append("'. ").
                                	 append("Excepcion: ").append(aIOExc.getClass().getName()).append(". ").
                                	 append("Mensaje de Error: ").append(e2.getMessage()).toString());                                    
                    }
                    
 					BbvaARQException aBbvaARQExcIII = BbvaARQException.tipificarExcepcion("ARQ0600700", aIOExc);
					aBbvaARQExcIII.setCodigo("0223");
					throw aBbvaARQExcIII;
 				} catch( Exception aExcI ) {
					BbvaARQException aBbvaARQExcIV = BbvaARQException.tipificarExcepcion("ARQ0600720", aExcI);
					aBbvaARQExcIV.setCodigo("0223");
					throw aBbvaARQExcIV;
  				}
 			}

		} finally {
	 		// A borrowed connection is always closed and returned; an exception here replaces any
	 		// one already propagating.
	 		try {
				if( httpService != null ) {
					// cerrar la conexion y devolverla al pool.
					try {
						httpService.close();
					} finally {
	 					getPoolComunicaciones().returnConnection( httpService );
					}
				}
 			} catch( IOException aIOExc ) {
 				throw new BbvaARQException("ARQ0600800", "06", "00", aIOExc);
 			} catch( Exception aExc ) {
 				throw new BbvaARQException( "ARQ1511500", "00", "00", aExc);
 			}
		}

		// Modes that do not wait for a reply return the empty string.
		return payloadRespuesta;
	}

  protected boolean errorTemporal(java.lang.Exception aExcepcion) {
    // No failure from this layer is treated as temporary.
    return false;
  }

/**
 * Obtiene una referencia al servicio que gestiona las conexiones HTTP contra el HOST.
 *
 * @return HTTPBasePoolService con el pool de conexiones estas ligadas al host para las que se va a ser el uso.
 */
	protected HTTPBasePoolService getPoolComunicaciones() {
		return this.poolComunicaciones;
	}

/**
 * Inicializa los atributos de la clase
 *@param contexto El contexto de la capa de comunicaciones
 *@throws com.meltenix.ii.sf.base.BbvaARQException
 */
	public void inicializar(Context contexto) throws BbvaARQException {

		String elemento = null;
    	String sufijoServicioComunicaciones = null;

		super.inicializar( contexto );

		try {
          // The architecture name comes from the context key "<idTx>.Arquitectura".
          elemento = new StringBuffer(String.valueOf(getIdTx())).append(".").append("Arquitectura").toString();
          
          setNombreArquitectura( (String)getContexto().getValueAt(elemento) );

          // The suffix depends on the operation mode, for example
          // "CapaComunicaciones.Consulta.SufijoServicioComunicaciones".
          elemento = new StringBuffer( "CapaComunicaciones." ).append( getModoOperacion() ).append( "." ).append( SUFIJO_SERVICIO_COMUNICACION ).toString();
          sufijoServicioComunicaciones = (String)getArquitectura().getValueAt( elemento );
          // The service name is getNServComunicaciones() joined directly to the suffix, with no
          // separator.
          elemento = new StringBuffer(String.valueOf(getNServComunicaciones())).append( sufijoServicioComunicaciones ).toString();

          setPoolComunicaciones( (HTTPBasePoolService)contexto.getService(elemento) );
		} catch (DSEObjectNotFoundException dseONFE) {
          Trace.trace(getClass().getName(), 64, getIdTx(), 
        	  		  new StringBuffer("Error al cargar el servicio: '").append(elemento).
        	  		  append("'. Transacción: '").append(getIdTx()).append("'.").toString());
          // Only missing entries or services become code "0221"; a wrong service type escapes as
          // ClassCastException.
          BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401700", "04", "01", dseONFE);
          aBbvaARQExc.setCodigo("0221");
          throw aBbvaARQExc;
        }
	}

/**
 * Establece el nombre de la Arquitectura
 * @param newNombreArquitectura <code>String newNombreArquitectura</code> con el nombre de la Arquitectura
 */
  protected void setNombreArquitectura( String newNombreArquitectura )  {
    nombreArquitectura = newNombreArquitectura;
  }
/**
 * Establece el pool de conexiones estas ligadas al host para las que se va a ser el uso.
 * @param newPoolComunicaciones HTTPBasePoolService con el pool de conexiones estas ligadas al host para las que se va a ser el uso.
 */
	protected void setPoolComunicaciones(HTTPBasePoolService newPoolComunicaciones) {
		poolComunicaciones = newPoolComunicaciones;
	}

}
