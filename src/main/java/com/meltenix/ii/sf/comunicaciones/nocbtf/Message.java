package com.meltenix.ii.sf.comunicaciones.nocbtf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;

/**
 * Clase que implementa una simple interfaz para enviar un mensaje a un
 * HOST.
 */
public class Message 
{
	/** Mensaje a enviar */
	private String _SEND_MESSAGE = null;
	/**  Mensaje recibido desde el Host tras el envío del mensaje */
	private String _RETURN_MESSAGE = null;	
	/** Nombre del grupo */
	private String _GROUP = null;

	
	/**
	 * Constructor
	 */
	Message() throws Exception
	{
		this( null, null );
	}

	/**
	 * Constructor
	 * @param aGroupName Nombre del Grupo( Si el grupo no existe o no se inicializó
	 * el contexto correctamente, no se ejecuta el envío del mensaje
	 * @param aMessageToSend Definición del mensaje a enviar
	 * @see #sendMessage
	 */
	public Message( String aGroupName, String aMessageToSend ) throws Exception
	{
		// Blank group names and blank messages are rejected before any contact with the context or
		// the host.
		if ( aGroupName != null && !aGroupName.trim().equals("") )
			_GROUP = aGroupName;
		else
			throw new Exception("Nombre de grupo no válido: Grupo = null");

		if ( aMessageToSend != null && !aMessageToSend.trim().equals("") )
			_SEND_MESSAGE = aMessageToSend;
		else
			throw new Exception("Mensaje vacío");


		// The send happens inside the constructor, so on success getResponse() already holds the
		// host reply.
		if ( isValidGroup() )
			sendMessage();
		else
			throw new Exception("El grupo '" + aGroupName + "' no es válido o no está definido.");	
	}

	/**
	 * Método que devuelve el último mensaje recibido tras el envío del mensaje
	 * El mensaje será null cuando el envío del mensaje no fue satisfactorio
	 * @see #sendMessage
	 */
	public String getResponse()
	{
		return _RETURN_MESSAGE;
	}


	/**
	 * Método que establece si el grupo especificado existe y es válido.
	 * Este grupo debe estar definido en el fichero de configuración y haber 
	 * inicializado el contexto.
	 */
	private boolean isValidGroup() throws Exception
	{
		return ContextServices.isValidGroup(_GROUP);
	}

	/**
	 * Método que utiliza la capa de control para enviar la información que se
	 * especificó al crear el objeto.
	 * El mensaje es enviado al HOST. El mensaje devuelto es almacenado en el
	 * mensaje privado para esto.
	 */
	private void sendMessage() throws Exception
	{
		CapaControlMQNoCBTF aControlLayer = null;


		try
		{
			aControlLayer = new CapaControlMQNoCBTF(_GROUP, _SEND_MESSAGE);			
			_RETURN_MESSAGE = aControlLayer.getMessageReceive();
		}
		catch ( Exception aExc )
		{
			throw aExc;
		}

	}
}
