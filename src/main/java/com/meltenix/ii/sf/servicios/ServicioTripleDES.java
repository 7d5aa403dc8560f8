package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Servicio Cifrado TripleDES.
 * Cifra y descifra mensajes delegando en ServicioTripleDESNoCBTF.
 */

public class ServicioTripleDES extends Service {

	//=========================================================================
	//DATOS DE CLASE
	//=========================================================================
	
	/**
	 * Trace
	 */
	private static final String aTraceID = "TripleDES";    

	/**
	 * Holds every key and configuration value. Each instance of this service owns its own
	 * delegate.
	 */
	ServicioTripleDESNoCBTF servNoCBTF = new ServicioTripleDESNoCBTF(); //Atributo donde se guardan los parametros

	
	//=========================================================================
	//CONSTRUCTORES
	//=========================================================================
	
	/**
	 * Constructor
	 */
	public ServicioTripleDES() {
		Trace.trace(getClass().getName(), 32, aTraceID, "Construyendo Servicio cifrado/descifrado TripleDES");
	}
	
	
	// METÓDOS
	// ======================================================	
	public byte[] cifrar(byte[]  _msgClaro) throws BbvaARQException {
		byte[] aux=new byte[0];
		try {
			// Uses the key from configuration; calls that take a key do not change it.
			aux= servNoCBTF.cifrar(_msgClaro);
		}
		catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", ex);
		}
		return aux;
	}
	

	public byte[] cifrar(byte[]  _msgClaro, String clave) throws BbvaARQException{
		byte[] aux=new byte[0];

		try {
			
			//Validación de los parámetros
			
			if ( null==clave )
				throw new Exception(getClass().getName()+" (cifrar):: "+"La clave no debe ser nula");
			else if ( 48!=clave.length() ) 
				throw new Exception(getClass().getName()+" (cifrar):: "+"La clave no tiene una longitud correcta (8)");
			
			
			// The key applies to this call only; the configured key is kept for later calls.
			aux = servicioConClave(clave).cifrar(_msgClaro);
			
		}
		catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", ex);
		}
		return aux;
	}
	
	
	
	public byte[] descifrar(byte[] _MsgCifrado) throws BbvaARQException  {
		byte[] aux=new byte[0];
		try {
			aux= servNoCBTF.descifrar(_MsgCifrado);
		}
		catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", ex);
		}
		return aux;
	}
	
	
	/**
	 * @param _MsgCifrado mensaje cifrado
	 * @param clave clave en claro
	 * @throws BbvaARQException 
	 */
	public byte[] descifrar(byte[] _MsgCifrado, String clave) throws BbvaARQException {
		
		 byte[] aux = new byte[0];
		
		try {
			
			//Validaciones de los parámetros
			
			if ( null==clave )
				throw new Exception(getClass().getName()+" (cifrar):: "+"La clave no debe ser nula");
			else if ( 48!=clave.length() ) 
				throw new Exception(getClass().getName()+" (cifrar):: "+"La clave no tiene una longitud correcta (8)");
			
			
			// The key is processed exactly as in cifrar, then used here to decrypt.
			//descifraremos el mensaje
			aux = servicioConClave(clave).descifrar(_MsgCifrado);
			
		}
		 
		catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", ex);
		}
		return aux;
		
	}

	private ServicioTripleDESNoCBTF servicioConClave(String clave) throws Exception {
		ServicioTripleDESNoCBTF serv = new ServicioTripleDESNoCBTF();
		serv.set_CipherString(servNoCBTF.get_CipherString());
		serv.setAppCode(servNoCBTF.getAppCode());
		serv.init();
		serv.initMascaras();
		serv.set_Clave(clave);	//asignamos la clave
		serv.cifrarClave();	//la ciframos
		return serv;
	}

	//============================================================================
	// IMPLEMENTACION DE LA INTERFAZ DE Service
	//============================================================================
	
	/**
	 * INICIALIZACION DEL SERVICIO
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
				
				super.initializeFrom(aTag);

				    //Inicializacion específica
					Enumeration en = aTag.getAttrList().elements();
					TagAttribute taAtr;

					while(en.hasMoreElements()){
						taAtr = (TagAttribute) en.nextElement(); 
						//Segun el atributo que sea
						if ( taAtr.getName().equalsIgnoreCase("CipherString") ) {
							// Attributes are passed to the delegate before init below, because the
							// key calculation relies on them.
							servNoCBTF.set_CipherString((String)taAtr.getValue());
							continue;
						} else if ( taAtr.getName().equalsIgnoreCase("AppCode") ) {
							servNoCBTF.setAppCode((String)taAtr.getValue());
							continue;
						} else if ( taAtr.getName().equalsIgnoreCase("Clave") ) {
							servNoCBTF.set_Clave((String)taAtr.getValue());
							continue;
						}
					}
							
					try {
						Trace.trace(getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...");
						servNoCBTF.init();
						Trace.trace(getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...O.K.");
						
						
						Trace.trace(getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras.");
						// The order matters: the provider first, then the masks, then the DES key.
						servNoCBTF.initMascaras();
						Trace.trace(getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras...ok");
					
						// The DES key is calculated only when an AppCode was configured.
						if ( null!=servNoCBTF.getAppCode()) {
							Trace.trace(getClass().getName(), 32, aTraceID, "Calculando clave DES para "+servNoCBTF.getAppCode());
							servNoCBTF.calculaClaveDES();
							Trace.trace(getClass().getName(), 32, aTraceID, "Calculando clave DES para "+servNoCBTF.getAppCode()+"...OK");
						}
					} catch (Exception e) {
						// Any setup failure stops the service from starting, as a critical
						// DSEException.
						throw new DSEException(DSEException.critical, "",e.toString());
					}

					//Devolver la instancia que estoy construyendo...
					return this;

	}

	// METODO PARA IMPRIMIR
	//=========================
	// imprime resultado 
	protected void printBArray(byte [] vector){
		// PREPARAR STRING--------------
		StringBuffer result=new StringBuffer();
		for (int i = 0; i < vector.length; i++) {
			String aux = Integer.toString((vector[i] & 0xff) + 256, 16).substring(1).toUpperCase();
			result.append(aux+" ");	
		}
		// The label says SHA1 whatever was printed; the output also goes to standard out.
		Trace.trace(getClass().getName(), 32, aTraceID, "Hash resultante del cálculo SHA1:");
		Trace.trace(getClass().getName(), 32, aTraceID, new String(result));
		System.out.println(new String(result));		
	}

	/**
	 * Devolver una representación del servicio.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" cipherString="+servNoCBTF.get_CipherString());
		sb.append(" appCode="+servNoCBTF.getAppCode());
		sb.append(" >");
		return sb.toString();
	}


}
