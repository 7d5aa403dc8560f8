/*
 * Base for Reuters requests. It holds the communication settings (subject, service, network and
 * daemon) and the format element names that subclasses use. The getters return null until
 * inicializar has filled the settings from the transaction definition and from the architecture
 * definition in the context. Here execute and both procesaRespuesta overloads do nothing;
 * ListaSectores overrides execute and the chain overload.
 */
package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.Peticion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import es.dss.xp.protocols.AtriaOnSite.RecordChainImage;
import es.dss.xp.protocols.AtriaOnSite.RecordImage;

/**
 * Clase base para reuters. De esta clase tendran que
 * heredar las demas clases especificas de reuters para implementar
 * las peticiones concretas a reuters.
 */
public class PeticionReuters extends com.meltenix.ii.sf.comunicaciones.Peticion {
	private final String SUBJECT = "Subject";
	private final String NETWORK = "Network";
	private final String DAEMON = "Daemon";
	private final String SERVICE = "Service";

	protected String subject;
	protected Integer service;
	protected String network;
	protected String daemon;
	/**
	 * Prefix put in front of the RIC to name a chain. It is protected and not final, so a subclass
	 * can change it.
	 */
	protected String PREFIJO_CADENA = "0#";
	protected String HORA = "Hora";
	protected String TEXTO = "Texto";
	protected String FECHA = "Fecha";
	protected String NUMERO_CON_SIGNO = "NumeroConSigno";
	protected String NUMERO_SIN_SIGNO = "NumeroSinSigno";

	public void execute() throws BbvaARQException{
		;
	}

	protected String getDaemon() {
		return daemon;
	}

	protected String getNetwork() {
		return network;
	}

	protected Integer getService() {
		return service;
	}

	protected String getSubject() {
		return subject;
	}

	/**
	 * The context is stored before super.inicializar runs. Any missing element along the lookups
	 * below becomes BbvaARQException ARQ0400700 with code "0201".
	 */
	public void inicializar(Context contexto) throws BbvaARQException {
		KeyedCollection datosEnvio = null;
		KeyedCollection definicionTx = null;
		KeyedCollection definicionArquitectura = null;
		KeyedCollection datosComunicaciones = null;
		String elemento = null;
		
		setContexto(contexto);
		
		try {
			super.inicializar(contexto);
			
			definicionTx = getDefinicionTx();
			
			// Obtener datos de comunicaciones y asignarlos a los atributos de clase
			
			elemento = SUBJECT;
			setSubject((String)definicionTx.getValueAt(elemento));

			elemento = "Arquitectura";
			// The Arquitectura value is itself the name of a context element: a value of "ArqX"
			// makes the next lookup fetch context element "ArqX". Its CapaComunicaciones child
			// holds Service, Network and Daemon.
			elemento = (String)definicionTx.getValueAt(elemento);
			definicionArquitectura = (KeyedCollection)getContexto().getElementAt(elemento);

			elemento = "CapaComunicaciones";			
			datosComunicaciones = (KeyedCollection)definicionArquitectura.getElementAt(elemento);
			
			elemento = SERVICE;
			// Service must be stored as an Integer. The cast has no catch here, so a value of
			// another type raises ClassCastException out of this method.
			setService((Integer)datosComunicaciones.getValueAt(elemento));

			elemento= NETWORK;
			setNetwork((String)datosComunicaciones.getValueAt(elemento));
			
			elemento= DAEMON;
			setDaemon((String)datosComunicaciones.getValueAt(elemento));
		
		} catch (DSEObjectNotFoundException onfe) {
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(inicializar):: " + onfe.toString() + ". Transacción: '" + this.getIdTx() + "'.");
			BbvaARQException aBbvaARQExc = new BbvaARQException ("ARQ0400700", "04", "01",onfe);
			aBbvaARQExc.setCodigo("0201");  	
			throw aBbvaARQExc;			
		}
	}
	
	/**
	 * These hooks are package-private, so only subclasses in this package can override them. The
	 * chain overload is the one ListaSectores fills in.
	 */
	void procesaRespuesta(RecordChainImage recordChain) throws BbvaARQException {
	}
	
	void procesaRespuesta(RecordImage param) throws com.meltenix.ii.sf.base.BbvaARQException {
	}
	
	protected void setDaemon(String newDaemon) {
		daemon = newDaemon;
	}

	protected void setNetwork(String newNetwork) {
		network = newNetwork;
	}

	protected void setService(Integer newService) {
		service = newService;
	}

	protected void setSubject(String newSubject) {
		subject = newSubject;
	}

}
