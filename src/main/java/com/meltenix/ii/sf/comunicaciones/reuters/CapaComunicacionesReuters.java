package com.meltenix.ii.sf.comunicaciones.reuters;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.HTTPBasePoolService;
import com.meltenix.ii.sf.comunicaciones.HTTPBaseService;
import com.meltenix.ii.sf.comunicaciones.NoMoreObjectsException;
import com.meltenix.ii.sf.comunicaciones.TimeOutException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class CapaComunicacionesReuters extends CapaComunicaciones
{
	public static final String SUFIJO_SERVICIO_COMUNICACION = "SufijoServicioComunicaciones";

	//Atributos
	protected HTTPBasePoolService poolComunicaciones = null;
	
	protected String nombreArquitectura = null;	

	/*
	* Metodo : analizarError()         
	*/
	
	protected void analizarError(Exception error) throws BbvaARQException
    {
        // Comprobamos si es una excepcion tipificada:
        if (error instanceof BbvaARQException) {
            // Exceptions that are already typed are rethrown unchanged so their code is preserved.
            // Every other exception is wrapped with code 0222.
            throw (BbvaARQException)error;

        // Comprobamos si es una excepcion de DSE:
        } else if (error instanceof DSEException) {
            Trace.trace(getClass().getName(), 8, getIdTx(),new StringBuffer("Error al enviar mensaje a HOST: ").append(error.getMessage()).append(". Transacción: '").append(getIdTx()).append("'.").toString());

            BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0200500",error);
            aBbvaARQExc.setCodigo("0222");
            throw aBbvaARQExc;

        // Cualquier otro error:
        } else {
            Trace.trace(getClass().getName(), 8, getIdTx(),new StringBuffer("Error genérico al enviar mensaje a HOST: ").append(error.getMessage()).append(". Transacción: '").append(getIdTx()).append("'.").toString());

            BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0200500",error);
            aBbvaARQExc.setCodigo("0222");
            throw aBbvaARQExc;
        }
    }

	/*
	* Metodo : enviar()
	*
	* Envio y recepcion del mensaje
	*
	*/

	protected String enviar(String mensaje) throws BbvaARQException
	{
		HTTPBaseService httpBaseService = null;
		String respuesta = "";
		int codigoRetorno = 0;
		String desError = null;

		try
		{
			/* 
			* -- Envio            
			*/

			try {

				// Extraemos un objeto del pool de objetos de comunicaciones HTTP:

				// La mitad del timeout es para esperar un objeto del pool y la otra mitad para recibir datos
				httpBaseService = getPoolComunicaciones().borrowConnection(getTimeout()*1000/2);

				httpBaseService.send(mensaje);

                Trace.trace(getClass().getName(), 2, getIdTx(), "El mensaje se ha enviado al HOST correctamente.");

			// Imposible completar el envio de datos:
			} catch (IOException aIOExc) {
				Trace.trace(getClass().getName(),
							8,
							getIdTx(),
							new StringBuffer("Error al enviar el mensaje al HOST. Error: ").append(aIOExc).append(". Transacción: '").append(getIdTx()).append("'.").toString());

            	BbvaARQException aBbvaARQE = new BbvaARQException("ARQ0600500","06","00",aIOExc);
            	aBbvaARQE.setCodigo("0222");
            	throw aBbvaARQE;

			// Imposible obtener un objeto de comunicaciones del pool:			
			//* Tiempo de espera en el pool mayor que el timeout de comunicaciones
			//* Problema de configuracion
			//* Agotamiento de los objetos del pool
			//* Problema en ejecucion
			} catch(Exception aExc) {
				Trace.trace(getClass().getName(),
							8,
							getIdTx(),
							new StringBuffer("Error al enviar el mensaje al HOST. Error: ").append(aExc).append(". Transacción: '").append(getIdTx()).append("'.").toString());
					
            	BbvaARQException aBbvaARQEI = new BbvaARQException("ARQ0600525","06","00",aExc);
            	aBbvaARQEI.setCodigo("0222");
            	throw aBbvaARQEI;
			}

    		/* 
    		* -- Recepcion            
    		*/
    		
    		// En modo asincrono no se recibe ningun mensaje:
    		// el programa no se queda en espera de la respuesta.
    		
    		if( (getModoOperacion().equals("Consulta")) ||
				(getModoOperacion().equals("Sincrono")) ||
				(getModoOperacion().equals("TransaccionalSincrono")) )
    		{
        		try
    			{
    				int timeout = getTimeout()*1000;
    				respuesta = httpBaseService.receive(getTimeout()*1000);
    				codigoRetorno = httpBaseService.getResponseCode();
    				
    				// Comprobando los códigos de retorno devueltos por el
    				// servidor HTTP:
    				if(codigoRetorno < 200 || codigoRetorno > 299)
    				{
    					desError = httpBaseService.getResponseMessage();	
    					
    					// Se genera un mensaje de "Trace" informando de la situación:
    					Trace.trace(
    								getClass().getName(),
    								8,
    								getIdTx(),
    								new StringBuffer(String.valueOf(getClass().getName())).append("(enviar):: Error al recibir el mensaje de HOST. Código: '").append(codigoRetorno).append("' - Descripción: ").append(desError).append(". Transacción: '").append(getIdTx()).append("'.").toString());
    					
    					// Lanzamiento de la excepcion BbvaARQException "normal" para incluir un
    					// código de retorno "controlado":
		            	BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0600700","06",Integer.toString(codigoRetorno));
		            	aBbvaARQExc.setCodigo("0223");
		            	throw aBbvaARQExc;
    				}
    				else if(respuesta == null)
    				{
    					Trace.trace(
    								getClass().getName(),
    								8,
    								getIdTx(),
    								new StringBuffer(String.valueOf(getClass().getName())).append("(enviar):: El mensaje recibido del HOST esta vacio. Transacción: '").append(getIdTx()).append("'.").toString());     				  					
    					// Lanzamiento de la excepcion BbvaARQException "normal" para incluir un
    					// código de retorno "controlado":
		            	BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0600710","06","00");
		            	aBbvaARQExc.setCodigo("0223");
		            	throw aBbvaARQExc;
    				}
    			}
    			catch (BbvaARQException aBbvaARQExc)
    			{
    				throw aBbvaARQExc;
    			}
    			// Tratamiento de la "TimeOutException"
    			catch(TimeOutException aTOExc)
    			{
					Trace.trace(
							getClass().getName(),
    	                	8,
    	                	getIdTx(),
    	                	new StringBuffer(String.valueOf(getClass().getName())).append("(enviar):: Error al recibir el mensaje de HOST. Error: ").append(aTOExc).append(". Transacción: '").append(getIdTx()).append("'.").toString());	
    	        
        			// Code 0204 marks a receive timeout. errorTemporal relies on this code to
        			// decide whether to retry.
        			BbvaARQException aBbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0600700",
        																			 aTOExc);
        			aBbvaARQExcII.setCodigo("0204");
        			throw aBbvaARQExcII;
    			}
				catch (IOException aIOExc) {
					String codeMessage = null;

					try
					{
						// Obtenemos los datos complementarios posibles para la excepción:
						codigoRetorno = httpBaseService.getResponseCode();
						
						desError = httpBaseService.getResponseMessage();	
											
	    				// Se genera un mensaje de "Trace" informando de la situación:						
	    				Trace.trace(
								getClass().getName(),
	    	                    8,
	    	                    getIdTx(),
	    	                    new StringBuffer(String.valueOf(getClass().getName())).append("(enviar):: Error al recibir el mensaje de HOST. Código: '").append(codigoRetorno).append("' - Descripción: ").append(desError).append(". Transacción: '").append(getIdTx()).append("'. Error: ").append(aIOExc).toString());					    				
					}
					catch(Exception e2)
					{
	    				// Se genera un mensaje de "Trace" informando de la situación:						
	    				Trace.trace(
								getClass().getName(),
		            			8,
		            			getIdTx(),
		            			new StringBuffer(String.valueOf(getClass().getName())).append("(enviar):: Error al recibir el mensaje de HOST. Transacción: '").append(getIdTx()).append("'. Excepcion: ").append(aIOExc.getClass().getName()).append(". Mensaje de Error: ").append(e2.getMessage()).toString());  								
					}
					
       				BbvaARQException aBbvaARQExcIII = BbvaARQException.tipificarExcepcion("ARQ0600700",																	 
        					        			  		  										   aIOExc);
                    aBbvaARQExcIII.setCodigo("0223");
                    throw aBbvaARQExcIII;
				}
				// Cualquier otro error:
				catch(Exception aExcI) {     				
    				BbvaARQException aBbvaARQExcIV = BbvaARQException.tipificarExcepcion("ARQ0600720",																	 
    																				aExcI);
                    aBbvaARQExcIV.setCodigo("0223");
                    throw aBbvaARQExcIV;		
   				}  
    		}

		} finally {
            // Cerramos la conexion y dejamos disponible el objeto en el pool de objetos HTTP
            if(httpBaseService!=null)
            {
        		try
        		{
                    try {
                        httpBaseService.close();
                    } finally {
      			        // The connection goes back to the pool even when close fails.
      			        getPoolComunicaciones().returnConnection(httpBaseService);
                    }
        		}
        		catch (IOException aIOExc)	
				{	
                	throw new BbvaARQException("ARQ0600800","06","00",aIOExc);
				}
				catch(Exception aExc){

					throw new BbvaARQException("ARQ1511500","00","00",aExc);
				}
            }
		}
		return respuesta;
	}

	/**
	 * errorTemporal
	 * 
	 * Detecta si un error es temporal (timeout), de tal forma que se tendria que volver a intentar enviar el mensaje
	 */
	protected boolean errorTemporal(Exception aError)
	{
		// For BbvaNGException, the wrapped cause is examined; the exception itself is used only
		// when the cause is null.
		Throwable initialError = null;

		// miramos si es una bbvangexception y extraemos el error inicial
		if(aError instanceof BbvaNGException)
        {
            initialError = ((BbvaNGException)aError).getException();

            if(initialError == null){

            	initialError = aError;
			}
        }
		else{

			initialError = aError;
		}

		// Pool exhaustion and receive timeouts (code 0204) count as temporary errors and allow a
		// resend. All other errors, including IOException, do not.
		if(initialError instanceof NoMoreObjectsException){

			return true;
		} else if(initialError instanceof BbvaARQException) { 	
          
			// Codigo asignado a la "TimeOutException"
            if(((BbvaARQException)initialError).getCodigo().equals("0204")){           
            
				return true;
			}
			else{

				return false;
			}
		}
		else if (initialError instanceof IOException){

			// no habria que reenviar mensaje
			return false;
		}
		else{

			return false;
		}

	}
	
	protected String getNombreArquitectura(){
		
		return nombreArquitectura; 
	}
	
	protected HTTPBasePoolService getPoolComunicaciones(){

		return poolComunicaciones;
	}
	
    /*
    * Metodo: inicializar
    */

    public void inicializar(Context contexto) throws BbvaARQException
    {
		String elemento=null;
		String sufijoServicioComunicaciones=null;
		
    	// The base initialization must run first, because getIdTx, getModoOperacion and
    	// getArquitectura are used below.
    	super.inicializar(contexto);
    	try {
    		
    		//-- Nombre de la arquitectura de comunicaciones
			elemento=new StringBuffer(String.valueOf(getIdTx())).append(".").append("Arquitectura").toString();
			setNombreArquitectura((String)getContexto().getValueAt(elemento));

    		//-- Pool de Comunicaciones
			elemento="CapaComunicaciones." + getModoOperacion()+ "." + SUFIJO_SERVICIO_COMUNICACION;
        	sufijoServicioComunicaciones=(String)getArquitectura().getValueAt(elemento);
            elemento=new StringBuffer(String.valueOf(getNServComunicaciones())).append(sufijoServicioComunicaciones).toString();
            setPoolComunicaciones((HTTPBasePoolService)contexto.getService(elemento));

        }catch(DSEObjectNotFoundException dseONFE){

			Trace.trace(
				getClass().getName(),
				64,
				getIdTx(),
				new StringBuffer("Error al cargar el servicio: '").append(elemento).append("'. Transacción: '").append(getIdTx()).append("'.").toString());

            BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401700","04","01",dseONFE);
            aBbvaARQExc.setCodigo("0221");
            throw aBbvaARQExc;
        }
    }

	protected void setNombreArquitectura(String newNombreArquitectura){
		
		nombreArquitectura = newNombreArquitectura;
	}
	
	protected void setPoolComunicaciones(HTTPBasePoolService newPoolComunicaciones){

		poolComunicaciones = newPoolComunicaciones;
	}	
}
