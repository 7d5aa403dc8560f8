package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import org.smpp.Connection;
import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindTransmitter;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;

import java.io.IOException;
import java.util.Enumeration;

/** Envía un mensaje de texto a un móvil usando un SMSC concreto 
 * vía el protocolo SMPP.
 * */
public class ServicioSMPPTransmiter extends Service {

	//DATOS DE CLASE
	/**
	 * TRACE
	 */
	private static final String aTraceID = "SMPP";
	
	//Datos de configuración del Servicio
	private String _SMSCHOST="127.0.0.1";
	/**
	 * These values are defaults and are replaced by the dsesrvce.sgm attributes of the same names
	 * in initializeFrom.
	 */
	private String _SOURCEADDRESS="2287";
	private String _SMSCPORT="9600";
	private String _SMSCUSR="smppuser";
	private String _SMSCPWD="SMSC_PASSWORD";


//  	Variables para el enviar un mensaje a través de la librería SMPP
    protected Connection conn;
    /**
     * Shared instance state, reset on each send; sendMsg is synchronized so that calls do not
     * overwrite each other's session.
     */
    protected Session session;
    protected BindRequest breq;
    protected SubmitSM msg;

	/**
	 * CONSTRUCTORES
	 */
	public ServicioSMPPTransmiter() {
		super();
		Trace.trace(getClass().getName(), 32, aTraceID, 
		"Construyendo Servicio SMPP Transmisor");
	}

	

	/**
	 * Realiza la conexión con el SMSC y el bind como transmisor.
	 * */
	private void connect() throws DSEException {
		try {
			Trace.trace(getClass().getName(), 32, "Contruyendo conexion previa al envío...");
	        breq = new BindTransmitter();
	        //Asignación del valor desde propiedades
	        breq.setSystemId(_SMSCUSR);
	        breq.setPassword(_SMSCPWD);
	
	        // A non-numeric port raises NumberFormatException, which the catch below turns into a
	        // DSEException.
	        conn = new TCPIPConnection(_SMSCHOST, Integer.parseInt(_SMSCPORT));
	        Trace.trace(getClass().getName(), 32, "TCP Connection creada.OK");
	        
	        session = new Session(conn);
	        Trace.trace(getClass().getName(), 32, "Sesion creada OK");
	
	        Response resp = session.bind(breq);
	        Trace.trace(getClass().getName(), 32, "Binding  creado OK");
	
	        
	        // A status other than 0 means the SMSC rejected the bind. The DSEException thrown here
	        // is caught by the catch below and wrapped a second time.
	        if (resp.getCommandStatus() != 0) {
	        	Trace.trace(getClass().getName(), 8, aTraceID,  "Error funcional de conexión al SMSC"+resp.getCommandStatus());
	        	throw new DSEException(DSEException.critical, "","Error funcional de conexión al SMSC"+resp.getCommandStatus());
	        }
			Trace.trace(getClass().getName(), 32, "Contruyendo conexion previa al envío...OK comprobada");

		}
		catch(Exception e) {
			Trace.trace(getClass().getName(), 8, aTraceID, "Error de conexión al SMSC(connect) - "+e);
			throw new  DSEException(DSEException.critical, "",e.toString());
		}

	}


	/**
		 * Este método es utilizado por el servicio para inicializarse a sí
		 * mismo, a partir de los parámetros XML de dsesrvce.sgm
		 * 
		 * @param aTag
		 *            <code>Tag</code> etiqueta.
		 * @return <code>Object</code> este objeto.
		 * @exception java.io.IOException
		 *                Excepción de entrada/salida.
		 * @exception com.ibm.dse.base.DSEException
		 *                Excepción DSE.
		 */
	 public Object initializeFrom(Tag aTag) throws java.io.IOException,
			com.ibm.dse.base.DSEException {
			//Invocar al padre
			super.initializeFrom(aTag);
			//Inicializacion específica
			Enumeration en = aTag.getAttrList().elements();
			TagAttribute taAtr;
			while (en.hasMoreElements()) {
				taAtr = (TagAttribute) en.nextElement();
				// Attribute names are matched without regard to case. Unknown attributes are
				// ignored, and a later duplicate overwrites an earlier one.
				if (taAtr.getName().equalsIgnoreCase("SMSCHOST")) {
					_SMSCHOST = (String)taAtr.getValue();
					continue;
				}
				if (taAtr.getName().equalsIgnoreCase("SMSCPORT")) {
					_SMSCPORT = (String)taAtr.getValue();
					continue;
				}
				if (taAtr.getName().equalsIgnoreCase("SMSCUSR")) {
					_SMSCUSR = (String)taAtr.getValue();
					continue;
				}
				if (taAtr.getName().equalsIgnoreCase("SMSCPWD")) {
					_SMSCPWD = (String)taAtr.getValue();
					continue;
				}
				if (taAtr.getName().equalsIgnoreCase("SOURCEADDRESS")) {
					_SOURCEADDRESS = (String)taAtr.getValue();					
					continue;
				}
			}
	
			//Traza
			Trace.trace(getClass().getName(), 32, aTraceID, 
						"Servicio emisor SMPP inicializado: "+toString());

			
			// A field can only be null if its attribute was set with a null value, since each one
			// starts with a default.
			if (null!=_SMSCHOST && null!=_SMSCPORT && null!=_SMSCUSR && null!=_SMSCPWD && null!=_SOURCEADDRESS) 				
				{		//Devolver la instancia que estoy construyendo...
						return this;}
			else {
				 	throw new DSEException(DSEException.critical, "","Error de config. del servicio transmisor SMPP.Revisar dsesrvce.sgm.");
				}


	}
	
	
	/** Enviar un mensaje SMS y obtener el ID del mensaje.
	 * @param mensajeSMS.
	 * @param aSendAddress.
	 * @return String messageId.
	 * @throws BbvaARQException.
	 * */
	public synchronized String sendMsg(String mensajeSMS, String aSendAddress) throws BbvaARQException  {
		Trace.trace(getClass().getName(), 32, aTraceID, "Iniciando envío de mensaje: ->"+mensajeSMS+"<- to "+aSendAddress+" from "+_SOURCEADDRESS);
		// Identificador del mensaje enviado
		String aMessageID="nulo", aACKMsg="";		
//		Preparamos el mensaje a enviar con los valores por defecto de este tipo de mensajes.
		try {
			// A new TCP connection and bind are made for every message; the finally block unbinds
			// it again.
			connect();
			msg = new SubmitSM();

	        msg.setSourceAddr(_SOURCEADDRESS);
	        msg.setDestAddr(aSendAddress);			
			msg.setShortMessage(mensajeSMS);
            msg.setServiceType("");
            msg.setEsmClass((byte)0);
            msg.setProtocolId((byte)0);
            msg.setPriorityFlag((byte)0);
            // Value 5 is passed directly as the registered-delivery byte of the PDU.
            msg.setRegisteredDelivery((byte)5);
            msg.setDataCoding((byte)0);
            msg.setValidityPeriod("");
            msg.setScheduleDeliveryTime("");
            msg.setSmDefaultMsgId((byte)0);
            msg.setReplaceIfPresentFlag((byte)0);
            msg.setAlertOnMsgDelivery(true);
			Trace.trace(getClass().getName(), 32, "Se procede a enviar el mensaje usando la conexion...");
			
			//Enviar el mensaje
			SubmitSMResp resp = session.submit(msg);				
			if (resp.getCommandStatus() == 0) {
			  // The message id returned by the SMSC is read as hexadecimal and given back in
			  // decimal; for example "1A" becomes "26". A value that is not hex, or is out of int
			  // range, throws.
			  aMessageID=Integer.toString(Integer.parseInt(resp.getMessageId(), 16));
			  Trace.trace(getClass().getName(), 32, "Mensaje enviado con éxito, MsgID:"+aMessageID);
			}
			else {
				// When the submit is rejected, nothing is thrown, and the caller receives "nulo"
				// as the id.
				Trace.trace(getClass().getName(), 8, aTraceID,"Error de envío de mensaje SMPP: "+mensajeSMS);
				Trace.trace(getClass().getName(), 8, aTraceID,"Long msg: "+mensajeSMS.length()+" Source: "+_SOURCEADDRESS+"Target: "+aSendAddress);
			}
		}
		catch (Exception ex) {
			Trace.trace(getClass().getName(), 8, aTraceID, "Se ha producido un error al enviar el mensaje al SMSC, revisar la disponibilidad del mismo"+ex);
			throw BbvaARQException.tipificarExcepcion( "ARQ1300000", ex );
		}
		finally {
			try {
				// If connect failed before session was assigned on the first call, session is null
				// here, and the resulting exception is traced and swallowed.
				session.unbind();
			}
			catch (Exception e){
				Trace.trace(getClass().getName(), 8, "Anomalia al desconectar la sesion del SMSC");			
			}
		}
		return aMessageID;
	}

	
	/**
	 * Leaves out the password and keeps the other connection settings.
	 */
	public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("<" + getTagName());
	  sb.append(" id=" + getName());
	  sb.append(" SMSChost="+_SMSCHOST);
	  sb.append(" SMSCport="+_SMSCPORT);
	  sb.append(" SMSCUSR="+_SMSCUSR);
	  sb.append(" SOURCEADDRESS="+_SOURCEADDRESS);
	  sb.append(" >");
	return sb.toString();
    }	
}
