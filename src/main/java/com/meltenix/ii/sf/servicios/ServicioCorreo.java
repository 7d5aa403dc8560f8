/*
 * Builds a plain-text or multipart mail message with JavaMail and sends it, retrying a fixed
 * number of times. A caller first uses one of the inicializar overloads, which copy subject, text,
 * sender and recipient strings from a Properties map into fields and return a new Session.
 * enviarCorreo then builds a MimeMessage through format, which parses the semicolon-separated
 * recipient strings in crearDirecciones and fills the body either directly or through crearMensaje
 * when attachments were given. The attempt counter and the send timestamp live in fields shared
 * across calls, and a final failure stores an error kind that escribirDiario writes to Diario.
 * Failures while building are rethrown as the framework exception type under distinct codes.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ServicioCorreo {
	/**
	 * Keys looked up in the Properties passed to inicializar; for example "a" holds the To list
	 * and "cco" the blind-copy list.
	 */
	public final static String REMITENTE = "de" ;
	public final static String ASUNTO = "asunto" ;
	public final static String TEXTO = "texto" ;
	public final static String DESTINATARIOS = "a" ;
	public final static String DESTINATARIOS_CC = "cc" ;
	public final static String DESTINATARIOS_CCO = "cco" ;
	/**
	 * Upper bound on send attempts in enviarCorreo, compared against the numReintentos field.
	 */
	public static final int MAX_REINTENTOS = 3 ;
	
	private String	sRemitente ;
	private String	sAsunto ;
	private String	sTexto ;
	private String	sDestinatario ;
	private String	sDestinatario_CC ;
	private String	sDestinatario_CCO ;
	/**
	 * Incremented before each attempt and not reset by enviarCorreo, so attempts from earlier
	 * calls on the same instance count toward MAX_REINTENTOS.
	 */
	private int 	numReintentos = 0 ;
	/**
	 * Zero means not yet sent; otherwise holds System.currentTimeMillis() of the successful send,
	 * which also stops the retry loop.
	 */
	private long 	mensajeEnviado = 0 ;
	private String 	servidorCorreo ;
	private String  Protocol ;
	/**
	 * Holds file path strings, each cast to String in crearMensaje; setFicheros also switches
	 * multipart on.
	 */
	private Vector 	ficheros ;
	private boolean multipart = false ;
	/**
	 * 1 for a server-side failure, 2 for a bad destination address; set by enviarCorreo and read
	 * by escribirDiario to pick the log text.
	 */
	private int error ;
	
	private static final String CODIFICACION_TRANSPORTE = "iso-8859-1";
	/**
	 * Filled by crearDirecciones; an array keeps its previous value, or null, when its source
	 * string is null, and format skips CC and BCC only when null.
	 */
	private Address[] ArrAdrTO ;
	private Address[] ArrAdrCCO ;
	private Address[] ArrAdrCC ;
	private String SEPARADOR = ";" ;
/***************************************************************************************************/
// 		Descripci'n: Formatea las direcciones de correo
/***************************************************************************************************/
	public void crearDirecciones() throws BbvaARQException {
	
		int t ;
		try {
			if (getSDestinatario() != null) {
				// StringTokenizer skips empty tokens, so "a@x;;b@x" gives countTokens() 2 and a
				// two-element array; the size is read before any token is consumed.
				StringTokenizer st = new StringTokenizer(getSDestinatario(), SEPARADOR);
				int ntokens = st.countTokens();
				ArrAdrTO = new Address[ntokens];
				for (t = 0; t<ntokens; t++) {
					ArrAdrTO[t] = new InternetAddress(st.nextToken());
				}
			}
			
			if (getSDestinatario_CC() != null) {
				StringTokenizer st = new StringTokenizer(getSDestinatario_CC(), SEPARADOR);
				int ntokens = st.countTokens();
				ArrAdrCC = new Address[ntokens];
				for (t = 0; t<ntokens; t++) {
					ArrAdrCC[t] = new InternetAddress(st.nextToken());
				}
			}	
			if (getSDestinatario_CCO() != null) {
				StringTokenizer st = new StringTokenizer(getSDestinatario_CCO(), SEPARADOR);
				int ntokens = st.countTokens();
				ArrAdrCCO = new Address[ntokens];
				for (t = 0; t<ntokens; t++) {
					ArrAdrCCO[t] = new InternetAddress(st.nextToken());
				}
			}		
		}
		catch(AddressException aADRExc){
			// The AddressException catch must precede the general one because it is a subclass; a
			// malformed entry gets its own code, any other failure the one below.
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508005",aADRExc) ;
			throw aBbvaARQExc ;
		}
		catch(Exception aExc){
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508006",aExc) ;
			throw aBbvaARQExc ;
		}
		
	}
/***************************************************************************************************/
// 		Descripci'n: Crea el contenido del mansaje
/***************************************************************************************************/
	public void crearMensaje(MimeMessage mensaje) throws BbvaARQException {

		MimeMultipart multipart = new MimeMultipart();
		
		MimeBodyPart texto = new MimeBodyPart();
		try {
			texto.setContent(multipart);
			// The text part is encoded with the iso-8859-1 charset and always comes first, before
			// the attachments.
			texto.setText(getSTexto(), CODIFICACION_TRANSPORTE);
			multipart.addBodyPart(texto);
			// getFicheros() must be non-null here; setFicheros guarantees that, but calling
			// setMultipart(true) alone does not.
			for (int i = 0; i < getFicheros().size(); i++) {
				FileDataSource fds = new FileDataSource((String)getFicheros().elementAt(i));
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setDataHandler(new DataHandler(fds));
				// FileDataSource.getName() gives only the last path element, so "/tmp/informe.pdf"
				// is attached as "informe.pdf".
				mbp.setFileName(fds.getName());
				multipart.addBodyPart(mbp);
			}

			mensaje.setContent(multipart);
		}
		catch(MessagingException aExc){
			// MessagingException gets one code; anything else, such as a non-String element in
			// ficheros, gets the other.
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508010",aExc) ;
			throw aBbvaARQExc ;
		}
		catch(Exception aExc){
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508015",aExc) ;
			throw aBbvaARQExc ;
		}
	}
/***************************************************************************************************/
// 		Descripci'n: Env'a el mensaje de correo
/***************************************************************************************************/
	public long enviarCorreo(Session sesion)
		throws BbvaARQException {

		MimeMessage msg = new MimeMessage(sesion);
		// The message is built once and the same object is resent on each attempt; if format
		// throws, nothing is sent.
		format(msg);		

		// Example on a fresh instance: two failed sends then a success leave numReintentos at 3
		// and return the timestamp; three failures return 0.
		while (numReintentos < MAX_REINTENTOS & mensajeEnviado == 0) { 
			try {
				++numReintentos ;
				Transport.send(msg);
				setMensajeEnviado(System.currentTimeMillis());
			} catch (SendFailedException exc) {
				if (numReintentos == MAX_REINTENTOS) {
					{
						// If the nested cause's message contains "host" the failure is classed as
						// a server error (1), otherwise as an address error (2).
						Exception causa = exc.getNextException();
						if (causa != null && causa.getLocalizedMessage() != null
								&& causa.getLocalizedMessage().indexOf("host") != -1) 
							setError(1) ;
						else setError(2) ;
						escribirDiario();
					}				
				}
				} catch(MessagingException e){
					// A general messaging error (connection, authentication) is a server error.
					if (numReintentos == MAX_REINTENTOS) {
						setError(1) ;
						escribirDiario();
					}
			}

		}
		// Callers can test for zero to know the message was not sent, since no exception is thrown
		// for send failures.
		return mensajeEnviado;
	}
/***************************************************************************************************/
// 		Descripci'n: Escribe en el diario el error de env'o
/***************************************************************************************************/
	protected void escribirDiario(){		
		// Logging happens only when Diario reports the error level as active.
		if (Diario.isNivelError()) {
			try{
				Hashtable datos = new Hashtable();
				// orden fixes the order in which Diario.write emits the datos entries, with '#'
				// passed alongside.
				Vector orden = new Vector();
				char c;
				datos.put("capa","E");

				datos.put("servicio","ServicioCorreo");
				GregorianCalendar timestamp = (GregorianCalendar)Calendar.getInstance();			
				
				datos.put("time",timestamp.getTime().toString());
				// Error 1 reports the configured server name; any other value reports the raw To
				// string.
				if (getError() == 1) {
					datos.put("tipoerror","El Host es desconocido o no alcanzable");
					datos.put("objeto",new StringBuffer("Servidor de correo: ").append(getServidorCorreo()).toString());
				}
					else {
						datos.put("tipoerror","La direccion de destino no es correcta");
						datos.put("objeto",new StringBuffer("Direccion destino: ").append(getSDestinatario()).toString());
					}
				c = '#';
						
				orden.addElement("capa");
				orden.addElement("servicio");
				orden.addElement("time");
				orden.addElement("tipoerror");
				orden.addElement("objeto");
				
				Diario.write(datos,orden,c);
			}			
			catch(Exception e){
				System.out.println(new StringBuffer("Error al escribir en diario. Sesion. ").append(e.toString()).toString());
			}
		
		}
	}
/***************************************************************************************************/
// 		Descripci'n: Formatea el mensaje
/***************************************************************************************************/
	public void format(MimeMessage msg) throws BbvaARQException {

		try {
			crearDirecciones();
			
			// With no sender, setFrom() takes the address from the session's mail.from property,
			// which every inicializar overload sets.
			if (getSRemitente() != null && !getSRemitente().equals("")) 
				msg.setFrom(new InternetAddress(getSRemitente()));
			else
				msg.setFrom();
			
			msg.setRecipients(Message.RecipientType.TO, ArrAdrTO);
				
			if (ArrAdrCC != null) msg.setRecipients(Message.RecipientType.CC, ArrAdrCC);
			
			if (ArrAdrCCO != null) msg.setRecipients(Message.RecipientType.BCC, ArrAdrCCO);
					
			msg.setSubject(getSAsunto());
		
			// The multipart flag, set by setFicheros, chooses between the attachment builder and a
			// plain text/plain body without an explicit charset.
			if (multipart)
				crearMensaje(msg);
			else
				msg.setContent(getSTexto(), "text/plain");

		}
		catch(Exception e){
			// Every exception, including framework exceptions from crearDirecciones or
			// crearMensaje, is rewrapped under one code with the original message kept.
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508020",e) ;
			aBbvaARQExc.setMsg(e.getMessage());
			throw aBbvaARQExc ;
			
		}
	}

/***************************************************************************************************/
/*************************
   				IMPLEMENTACION DE SERVICIO
/*************************/
/***************************************************************************************************/
/**
 * Este metodo contiene inicializacion de clases y variables
 * segun las propiedades de entrada.
 */

public Session inicializar(Properties props) {

    // A missing key leaves the matching field null; a null To string leaves ArrAdrTO unchanged.
    setSAsunto(props.getProperty(ASUNTO));
    setSDestinatario(props.getProperty(DESTINATARIOS));
	setSDestinatario_CC(props.getProperty(DESTINATARIOS_CC));
	setSDestinatario_CCO(props.getProperty(DESTINATARIOS_CCO));
    setSRemitente(props.getProperty(REMITENTE));
    setSTexto(props.getProperty(TEXTO));

	Properties props_session = new Properties() ;
	// The session property name comes from setProtocol and its value from setServidorCorreo, so
	// both must be set before calling this overload.
	props_session.put(getProtocol() , getServidorCorreo());	
	props_session.put("mail.from","webmaster@correo.example");
	props_session.put("mail.user","usuario@correo.example");
	
	// A new Session is created on each call, with no authenticator.
	Session session = Session.getInstance(props_session,null);

	return session ;

}

/**
 * Takes the server property name and value as arguments; Protocol and servidorCorreo are not
 * touched, so escribirDiario logs whatever servidorCorreo already holds.
 */
public Session inicializar(Properties props, String tipoServidor, String nombreServidor) {

	setSAsunto(props.getProperty(ASUNTO));
	setSDestinatario(props.getProperty(DESTINATARIOS));
	setSDestinatario_CC(props.getProperty(DESTINATARIOS_CC));
	setSDestinatario_CCO(props.getProperty(DESTINATARIOS_CCO));
	setSRemitente(props.getProperty(REMITENTE));
	setSTexto(props.getProperty(TEXTO));

	Properties props_session = new Properties() ;
	props_session.put(tipoServidor , nombreServidor);
	props_session.put("mail.from","webmaster@correo.example");
	props_session.put("mail.user","usuario@correo.example");

	Session session = Session.getInstance(props_session,null);

	return session ;

}

/**
 * Same as the previous overload, but the session sender and user come from the caller.
 */
public Session inicializar(Properties props, String tipoServidor, String nombreServidor, String from, String user) {

	setSAsunto(props.getProperty(ASUNTO));
	setSDestinatario(props.getProperty(DESTINATARIOS));
	setSDestinatario_CC(props.getProperty(DESTINATARIOS_CC));
	setSDestinatario_CCO(props.getProperty(DESTINATARIOS_CCO));
	setSRemitente(props.getProperty(REMITENTE));
	setSTexto(props.getProperty(TEXTO));

	Properties props_session = new Properties() ;
	props_session.put(tipoServidor , nombreServidor);
	props_session.put("mail.from",from);
	props_session.put("mail.user",user);

	Session session = Session.getInstance(props_session,null);

	return session ;

}

//-----------------------------------------------------------------
// Descripción: Recuperación de valores
//-----------------------------------------------------------------
public int getError() {
	return error;
}
public Vector getFicheros() {
	return ficheros;
}
public long getMensajeEnviado() {
	return mensajeEnviado;
}
public int getNumReintentos() {
	return numReintentos;
}
public String getProtocol() {
	return Protocol;
}
public String getSAsunto() {
	return sAsunto;
}
public String getSDestinatario() {
	return sDestinatario;
}
public String getSDestinatario_CC() {
	return sDestinatario_CC;
}
public String getSDestinatario_CCO() {
	return sDestinatario_CCO;
}
public String getServidorCorreo() {
	return servidorCorreo;
}
public String getSRemitente() {
	return sRemitente;
}
public String getSTexto() {
	return sTexto;
}
//-----------------------------------------------------------------
// Descripción: Indica si el mensaje es multiparte
//-----------------------------------------------------------------
public boolean isMultipart() {
	return multipart;
}
//-----------------------------------------------------------------
// Descripción: Establecer los valores
//-----------------------------------------------------------------
public void setError(int newError) {
	error = newError;
}
/**
 * Supplying attachments always forces the multipart path in format.
 */
public void setFicheros(Vector newFicheros) {
	ficheros = newFicheros;
	setMultipart(true);
}
public void setMensajeEnviado(long newMensajeEnviado) {
	mensajeEnviado = newMensajeEnviado;
}
public void setMultipart(boolean newMultipart) {
	multipart = newMultipart;
}
public void setNumReintentos(int newNumReintentos) {
	numReintentos = newNumReintentos;
}
public void setProtocol(String newProtocol) {

	Protocol = newProtocol;
}
public void setSAsunto(String newSAsunto) {
	sAsunto = newSAsunto;
}
public void setSDestinatario(String newSDestinatario) {
	sDestinatario = newSDestinatario;
}
public void setSDestinatario_CC(String newSDestinatario_CC) {
	sDestinatario_CC = newSDestinatario_CC;
}
public void setSDestinatario_CCO(String newSDestinatario_CCO) {
	sDestinatario_CCO = newSDestinatario_CCO;
}
public void setServidorCorreo(String newServidorCorreo) {
	servidorCorreo = newServidorCorreo;
}
public void setSRemitente(String newSRemitente) {
	sRemitente = newSRemitente;
}
public void setSTexto(String newSTexto) {
	sTexto = newSTexto;
}
//-----------------------------------------------------------------
//Descripción: Representación textual
//-----------------------------------------------------------------
public java.lang.String toString() {
	// Returns Object's identity string; no message fields are included.
	return super.toString();
}
}
