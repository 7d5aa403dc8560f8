package com.meltenix.ii.sf.comunicaciones.nocbtf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.MQConnectionNoCBTF;
import com.ibm.dse.base.Settings;

/**
 * Clase, derivada de 'CapaComunicacionesNoCBTF', encargada de enviar y recibir las
 * transacciones al HOST. Implementa el envió de información mediante MQSeries.
 */
class CapaComunicacionesMQSeriesNoCBTF extends CapaComunicacionesNoCBTF
{
	/**
	 * Constructor
	 */
	private CapaComunicacionesMQSeriesNoCBTF() throws Exception {};


	/**
	 * Constructor
	 * @param aOperationMode Modo de operación con el que se operará
	 * @param aServiceName Nombre del Pool de Conexiones que manejará la capa
	 */
	public CapaComunicacionesMQSeriesNoCBTF(String aOperationMode, String aServiceName) throws Exception
	{
		super(aOperationMode, aServiceName);
	}



	/**
	 * Método encargado de enviar la transacción al HOST y recibir el mensaje que responde.
	 * Método sobrecargado del heredado.
	 * @param 	aMsgToSend Mensaje a enviar
	 * @return 	El mensaje que devuelve el HOST
	 */
	protected String sendMessage(String aMsgToSend) throws Exception {
		MQConnectionNoCBTF aService 	= null;
		String aMsgReceive	= null;

		try
		{
		    boolean aplicacionColombia;
		    
			try
			{
				// The pool wait is half the response timeout expressed in milliseconds, e.g. a
				// timeout of 30 s gives (30*1000)/2 = 15000 ms to borrow a connection.
				aService 		= getPoolConexiones().borrowConnection( (getTimeout() * 1000)/2 );
			}
			catch ( Exception aExc )
			{
				throw new Exception ( "Error al obtener la conexión del Pool " +
									  "en: '" + getClass().getName() + 
						      				      ".sendMessage()'. Error: " + aExc);
			}

			// para Col, antes de enviar el mensaje verificar si hay una conexion con el gestor
			try {
				// A missing or non-String "AplicacionColombia" setting is treated as "no", so the
				// status check below only applies when the value is "yes" in any letter case.
				aplicacionColombia = ((String)Settings.getSettings().getValueAt(
											    "AplicacionColombia")) . 
								equalsIgnoreCase("yes");
			} catch (Throwable aThrow) {
				aplicacionColombia = false;
			}
			boolean sinConexion;
			try {
				// Uses == on the status, which compares references and only matches when the
				// returned String is the same instance as the literal "RESET". Any failure while
				// reading the status counts as connected.
				sinConexion = aplicacionColombia && aService.getStatus()=="RESET";
			} catch (Throwable t) {
				sinConexion = false;
			}
			if (sinConexion)
			{
			    // no hay conexion con el gestor, eliminar recurso
			    try {
			    	// The connection is removed from the pool here and then still passed to
			    	// returnConnection in the finally block, because aService is not cleared.
			    	getPoolConexiones().remove(aService);
			    } catch (Throwable t) {}
			    throw new Exception("Error al enviar el mensaje, no hay conexión con el Gestor.");
			}
			try
			{			
				// Only ASINCRONO sends without a timeout; CONSULTA, SINCRONO and TX_SINCRONO all
				// wait up to getTimeout() for the reply.
				if( getOperationMode().equals(CapaComunicacionesNoCBTF.ASINCRONO) )
					aMsgReceive = (String) aService.send(aMsgToSend);
				else
					aMsgReceive = (String) aService.send(aMsgToSend, getTimeout());
			}
			catch ( Exception aExcI )
			{
				throw aExcI;
			}


			// A null reply is turned into an exception so that execute() in the base class counts
			// it as a failed attempt and retries.
			if ( aMsgReceive == null )
				throw new Exception
					("El mensaje recibido del HOST está vacío: " + aMsgReceive);
		}				
		catch ( Exception aExc )
		{
			throw aExc;
		}
		finally
		{
			try 
			{
				// aService is null only when borrowing failed, so in that case nothing is returned
				// to the pool. An exception thrown here replaces any exception already thrown by
				// the try block.
				if ( aService != null ) 
					getPoolConexiones().returnConnection(aService);
			}
			catch ( Exception aExc )
			{
				throw new Exception ("Error al devolver la conexión al Pool. En: '" + 
						   			  getClass().getName() + ".sendMessage()'. Error: " + aExc);
			}
		}


		return aMsgReceive;
	}
}
