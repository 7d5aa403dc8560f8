package com.meltenix.ii.sf.servicios.latam;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servicios.Diario;

import java.io.File;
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

/**
 * Servicio de correo electrónico. <br>
 * Contiene un gestor de diario.
 */
public class ServicioCorreo {
	
	public static final String REMITENTE   = "de";
	public static final String ASUNTO      = "asunto";
	public static final String TEXTO       = "texto";
	public static final String DESTINATARIOS  = "a";
	public static final String DESTINATARIOS_CC  = "cc";
	public static final String DESTINATARIOS_CCO = "cco";
	public static final int MAX_REINTENTOS          = 1;
	public static final String REPLY_TO    = "reply_to";
	/**     De quien lo envía     */
	private String sRemitente;
	/**     El asunto    */
	private String sAsunto;
	/**   El texto             */
	private String sTexto;
	/**    El destinatario           */
	private String sDestinatario;
	/**  El destinatario copia          */
	private String sDestinatario_CC;
	/**   El destinatario copia oculta          */
	private String sDestinatario_CCO;
	/**   El reply-to. Indica dirección de respuesta del correo cuando ésta es diferente al remitente.  */
	private String sReplyTo;	
	private int numReintentos=0;
	private long mensajeEnviado=0;
	/** Ruta al servidor de correo  */
	private String servidorCorreo;
	/** Puerto al servidor de correo  */
	private int servidorCorreoPort=-1;
	/** Tipo de protocolo  */
	private String Protocol;
	/** Fichero de archivos adjuntos al correo, si se utiliza modo multipart   */
	private Vector ficheros;		
	/** Parametro que indica si el archivo es multipart   */
	private boolean multipart=false;
	/** Código del último error de envío   */
	private int error;
	/*
	* Tipos de codificaciones que provee Java.
	*  iso-8859-1 (valor por defecto cuando no se especifica codificación)
	*  iso-8859-15 (Latín-9 ó Occidental Europeo con euro y caracteres restantes,como la
	*  ligadura OE y la S con caron)
	*
	*  Establecemos por defecto la  iso-8859-1
	*/
	
	private static final String CODIFICACION_TRANSPORTE = "iso-8859-1";

	/** Array que contiene las direcciones de e-mail(destinatarios TO) */
	protected Address[] ArrAdrTO;
	/** Array que contiene las direcciones de e-mail(destinatarios CCO) */
	protected Address[] ArrAdrCCO;
	/** Array que contiene las direcciones de e-mail(destinatarios CC) */
	protected Address[] ArrAdrCC;	
	/** Caracter de separación de los destintarios */
	protected String SEPARADOR	= ";";

	private static final int MAX_DESTINATARIOS = 10;
	private boolean eliminaFicheros = false;
	



/** Array que contiene las direcciones de e-mail (replyTo) */
private Address[] ArrAdrREPLYTO;

public boolean bCorreohtml = false;	

/**
 * Contruye las direccones.
 * @throws BbvaARQException
 */
public void crearDirecciones() throws BbvaARQException{
     
     try
     {
      	// Each list is split on SEPARADOR ";" and capped at MAX_DESTINATARIOS. For example, 12
      	// addresses "a;b;...;l" keep the first 10 and drop the last 2. A null field leaves its
      	// array null, not the one of an earlier mail; an empty string yields a zero-length array.
      	ArrAdrTO = ArrAdrCC = ArrAdrCCO = ArrAdrREPLYTO = null;
      	if (getSDestinatario()!=null) { 
		    StringTokenizer st = new StringTokenizer(getSDestinatario(),SEPARADOR);
		    int ntokens = st.countTokens();
	       
	          if (ntokens>MAX_DESTINATARIOS)
	          {
	         ntokens= MAX_DESTINATARIOS;
	         System.out.println("Se ha excedido el número máximo de destinatarios TO. Se enviarán las 10 primeras direcciones.");
	          }
	
	          ArrAdrTO = new Address[ntokens];
	
	          for (int t=0; t< ntokens; t++) 
	          {
	          ArrAdrTO[t] = new InternetAddress(st.nextToken());
	          }
    	}
	         
      if ( getSDestinatario_CC()!=null) {
          StringTokenizer st2 = new StringTokenizer(getSDestinatario_CC(),SEPARADOR);
          int ntokens2 = st2.countTokens();

          if (ntokens2>MAX_DESTINATARIOS)
          {
           ntokens2= MAX_DESTINATARIOS;
           System.out.println("Se ha excedido el número máximo de destinatarios CC. Se enviarán las 10 primeras direcciones.");
          }

          ArrAdrCC = new Address[ntokens2];

          for (int t2=0; t2< ntokens2; t2++) 
          {
           ArrAdrCC[t2] = new InternetAddress(st2.nextToken());
          }

	    }
         
      if ( getSDestinatario_CCO()!=null) {
       StringTokenizer st3 = new StringTokenizer(getSDestinatario_CCO(),SEPARADOR);
       int ntokens3 = st3.countTokens();

       if (ntokens3>MAX_DESTINATARIOS)
       {
        ntokens3= MAX_DESTINATARIOS;
        System.out.println("Se ha excedido el número máximo de destinatarios CCO. Se enviarán las 10 primeras direcciones.");
       }

       ArrAdrCCO = new Address[ntokens3];
       for (int t3=0; t3< ntokens3; t3++) 
       {
        ArrAdrCCO[t3] = new InternetAddress(st3.nextToken());
       }
    }
    
    // Reply-to addresses are not capped, unlike TO, CC and CCO.
    if (getSReplyTo() != null) {
        StringTokenizer st4 = new StringTokenizer(getSReplyTo(),SEPARADOR);
        int ntokens4 = st4.countTokens();
        ArrAdrREPLYTO = new Address[ntokens4];
        for (int t4=0; t4< ntokens4; t4++) {
            ArrAdrREPLYTO[t4] = new InternetAddress(st4.nextToken());
        }
    }
     }
     catch(AddressException aADRExc)
     {
      // An AddressException for a malformed address is mapped to ARQ1508005; any other failure
      // while building the addresses is mapped to ARQ1508006.
      throw BbvaARQException.tipificarExcepcion("ARQ1508005",aADRExc);
     }
     catch(Exception aExc)
     {
      throw BbvaARQException.tipificarExcepcion("ARQ1508006",aExc);
     }
}
/**
 * Crea el mensaje de correo multiparte.
 * @param mensaje
 * @throws BbvaARQException
 */

public void crearMensaje(MimeMessage mensaje) throws BbvaARQException
{
      MimeMultipart multipart = new MimeMultipart();  
      MimeBodyPart texto = new MimeBodyPart();      

      try
      {		
	    	// The multipart is first set as the text part's content, then immediately replaced by
	    	// setText, so the part ends up holding only the text in CODIFICACION_TRANSPORTE.
	    	texto.setContent(multipart);
	    	texto.setText(getSTexto(),CODIFICACION_TRANSPORTE);			
	    	multipart.addBodyPart(texto);
		
		// Each attachment path becomes its own body part named after the file. A missing file only
		// surfaces when the message is sent, not here.
		for(int i = 0 ; i < getFicheros().size() ; i++)
		{
	 //se crea un datasource del fichero de entrada
	 		FileDataSource fds = new FileDataSource((String)getFicheros().elementAt(i));
	 		//se crea un cuerpo mime con el datasource recibido
	 		MimeBodyPart mbp = new MimeBodyPart();
	 		mbp.setDataHandler(new DataHandler(fds));
	 		mbp.setFileName(fds.getName());
	 		multipart.addBodyPart(mbp);
		}
		mensaje.setContent(multipart);
      }
      catch(MessagingException aExc) 
      {
         throw BbvaARQException.tipificarExcepcion("ARQ1508010",aExc);
      }
      catch(Exception aExc) 
      {

         throw BbvaARQException.tipificarExcepcion("ARQ1508015",aExc);
      }
}

public void eliminarFicheros()
{
	File fichero = null;
	// Deletion failures, including a false return from delete(), are ignored so that one
	// undeletable file does not stop the rest from being removed.
	for(int i = 0 ; i < getFicheros().size() ; i++)
	{
		try
		{
			fichero = new File((String)getFicheros().elementAt(i));
	 		fichero.delete();
	 	}
	 	catch(Exception exc) 
	 	{
	 	} //no hace falta mostrar excepción si no se elimina alguno de los ficheros
	}
}


/**
 * Envía el correo.
 * @param sesion Sesión
 * @return milisegundos de envío
 * @throws BbvaARQException
 */
public long enviarCorreo(Session sesion) throws BbvaARQException {

      MimeMessage msg = new MimeMessage(sesion);
      boolean enviado=false;

      format( msg );

       numReintentos=0;
       // With MAX_REINTENTOS at 1 the loop runs Transport.send at most once per call; numReintentos
       // is reset to 0 at the start of each call, so a failed send does not block later calls. The
       // non-short-circuit & evaluates both operands, which has no effect here because neither has
       // side effects.
       while( (numReintentos<MAX_REINTENTOS) & !enviado) {
        	try {
      	 	   numReintentos++;
      	 	   // Envío del mensaje
      	 	   Transport.send(msg);
      	 	   setMensajeEnviado(System.currentTimeMillis());
      	 	   enviado=true;
      	 	   numReintentos=0;
        	}
       catch (SendFailedException aExc) {
        
         // The error code is only classified and logged on the last allowed attempt. The checks
         // read the nested exception's message text in order: "host" gives 1, "Invalid Addresses"
         // gives 2, "FileNotFoundException" gives 3, anything else gives 4. The first match wins.
         if (numReintentos==MAX_REINTENTOS) {
    		   // A SendFailedException that carries no nested exception is classified as 4.
    		   if (aExc.getNextException()==null){ setError(4);}
    		   else if (aExc.getNextException().getLocalizedMessage().indexOf("host")!=-1){ setError(1);}
    		   else if (aExc.getNextException().getLocalizedMessage().indexOf("Invalid Addresses")!=-1){ setError(2);}
    		   else if (aExc.getNextException().getLocalizedMessage().indexOf("FileNotFoundException")!=-1){ setError(3);}
    		   else{setError(4);}
    		   escribirDiario();
           }
       }            
       catch (MessagingException aExc) {         
         if (numReintentos==MAX_REINTENTOS) {
           setError(4);
           escribirDiario();
         }
    	 }
      }
        
        
      // The session's transport is closed regardless of the send result, and any failure while
      // closing is ignored so that the attachment cleanup in finally still runs.
      try {
      sesion.getTransport().close();
      }catch(Throwable aExc) {
      }
      finally {
       if (isEliminaFicheros())
       {
      	 	// Attachments are only deleted when eliminaFicheros was set, which only the
      	 	// inicializar overloads taking a non-empty vector do. getFicheros() is null unless
      	 	// setFicheros ran, so this block relies on that flag never being true without
      	 	// ficheros.
      	 	if(getFicheros().size()!= 0)
      	 	{
      	 		eliminarFicheros();
      	 	}
       }
      }
        
     // Returns the System.currentTimeMillis() value of this successful send, or 0 if this one
     // failed.
     return enviado ? mensajeEnviado : 0;
}

/**
 * Escribe en el diario datos del error (si se ha producido).
 * 
 */
protected void escribirDiario()
{
	/**
	* Los constraints son para el nivel de diario.
	* Como la función se llama desde catch no es necesario controlar
	*
	*/
	// diario
	if (Diario.isNivelError())
	{
     try
     {
      // datos holds the field values and orden fixes the order in which Diario.write emits them,
      // separated by '#'.
      Hashtable datos = new Hashtable();
      Vector orden = new Vector();
      
      char c = '#';
      datos.put("capa","E");
      datos.put("servicio","ServicioCorreo");
      GregorianCalendar timestamp = (GregorianCalendar) Calendar.getInstance();
      datos.put("time",timestamp.getTime().toString());
      // The message and "objeto" text depend on the code set by enviarCorreo: 1 for an unreachable
      // host, 2 for a bad address, 3 for a missing attachment, anything else for an unknown error.
      if (getError() == 1) 
      {
       datos.put("tipoerror","El Host es desconocido o no alcanzable");
       datos.put("objeto", new StringBuffer("Servidor de correo: ").append(this.getServidorCorreo()).toString());
      }
      else if (getError() == 2)
      {
       datos.put("tipoerror","La direccion de destino no es correcta");
       datos.put("objeto", new StringBuffer("Direccion destino: ").append(this.getSDestinatario()).toString());
      }
      else if (getError() == 3)
      {
       datos.put("tipoerror","Algún adjunto no existe");
       datos.put("objeto","Revisad path's adjuntos");
      }
      else
      {
       datos.put("tipoerror","Error desconocido");
       datos.put("objeto", "Error desconocido");      
      }

      orden.addElement("capa");
      orden.addElement("servicio");
      orden.addElement("time");
      orden.addElement("tipoerror");
      orden.addElement("objeto");
      Diario.write(datos, orden, c);
      
     }
     catch(Exception e) 
     { 
       System.out.println(new StringBuffer("Error al escribir en diario. Sesion. ").append(e.toString()).toString());
     }
    }
}
/**
 * Formatea el correo.
 * @param msg mensaje de correo electrónico.
 * @throws BbvaARQException
 */
public void format(MimeMessage msg)   throws BbvaARQException {
    
      try   {

            crearDirecciones();
            // The & evaluates both sides; with a null sender, "".equals(null) is simply false, so
            // no exception is raised and the session's mail.from is used through setFrom().
            if (getSRemitente()!= null & !"".equals(getSRemitente()) )
                msg.setFrom(new InternetAddress(getSRemitente()));
            else
                msg.setFrom();
            
            // ArrAdrTO can be null when no TO list was loaded; the CC, CCO and reply-to headers
            // are only set when their arrays exist.
            msg.setRecipients(Message.RecipientType.TO, ArrAdrTO);

             if (ArrAdrCC!=null)
                msg.setRecipients(Message.RecipientType.CC, ArrAdrCC); 

             if (ArrAdrCCO!=null) 
                msg.setRecipients(Message.RecipientType.BCC, ArrAdrCCO);             

            if (ArrAdrREPLYTO!=null) {
                msg.setReplyTo(ArrAdrREPLYTO);
            }
             
            msg.setSubject(getSAsunto());
            // Multipart mode ignores bCorreohtml: the body is always sent as plain text in that
            // path.
            if(isMultipart())
            {
            	crearMensaje(msg);
            }
            else
            {
            	if(!bCorreohtml)
            	{
            		msg.setContent(getSTexto(), "text/plain");
            	}
            	else
            	{
            		msg.setContent(getSTexto(), "text/html");            		
            	}
            }
               
         }
         catch (Exception aExc) {
           // Se pasa el mensaje de la excepción original
           BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1508020", aExc);           
           aBbvaARQExc.setMsg(aExc.getMessage());
           throw aBbvaARQExc;
         }
 }

public int getCorreoPort() {
	return servidorCorreoPort;
}

public int getError() {
	return error;
}

public Vector getFicheros() {
	return ficheros;
}

/**
 * @return mensajeEnviado
 */
public long getMensajeEnviado() {
	return mensajeEnviado;
}

public int getNumReintentos() {
	return numReintentos;
}

/**
 * @return Protocol
 */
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
/**
 * @return servidorCorreo
 */
public String getServidorCorreo() {
	return servidorCorreo;
}

public String getSRemitente() {
	return sRemitente;
}

public String getSTexto() {
	return sTexto;
}
/**
 * Carga los datos de las propiedad.
 */
  public Session inicializar(Properties props)
  {

    //cargar propiedades
    setSAsunto(props.getProperty(ServicioCorreo.ASUNTO));
    setSDestinatario(props.getProperty(ServicioCorreo.DESTINATARIOS));
    setSDestinatario_CC(props.getProperty(ServicioCorreo.DESTINATARIOS_CC));
    setSDestinatario_CCO(props.getProperty(ServicioCorreo.DESTINATARIOS_CCO));
    setSRemitente(props.getProperty(ServicioCorreo.REMITENTE));
    setSTexto(props.getProperty(ServicioCorreo.TEXTO));
    setSReplyTo(props.getProperty(ServicioCorreo.REPLY_TO));
    //cargar los parametros de conexion
    Properties props_session = new Properties();
    // The session property name comes from getProtocol(), so setProtocol and setServidorCorreo
    // must be called before this overload; a null protocol makes Properties.put throw
    // NullPointerException. The port is only added when setCorreoPort replaced the -1 default.
    props_session.put(getProtocol(), getServidorCorreo());
        if (getCorreoPort() != -1 )
        {
            props_session.put("mail.smtp.port", Integer.toString(getCorreoPort()));
        }
    props_session.put( "mail.from", "webmaster@remitente.example");
    props_session.put( "mail.user", "usuario@remitente.example");
    // obtener la session de correo
    Session session = Session.getInstance(props_session, null);

    return session;
  }
  
  /**
   * Carga los datos de las propiedad.
   */
    public Session inicializar(Properties props, String tipoServidor, String nombreServidor)
    {

      //cargar propiedades
      setSAsunto(props.getProperty(ServicioCorreo.ASUNTO));
      setSDestinatario(props.getProperty(ServicioCorreo.DESTINATARIOS));
      setSDestinatario_CC(props.getProperty(ServicioCorreo.DESTINATARIOS_CC));
      setSDestinatario_CCO(props.getProperty(ServicioCorreo.DESTINATARIOS_CCO));
      setSRemitente(props.getProperty(ServicioCorreo.REMITENTE));
      setSTexto(props.getProperty(ServicioCorreo.TEXTO));
      setSReplyTo(props.getProperty(ServicioCorreo.REPLY_TO));
      //cargar los parametros de conexion
      Properties props_session = new Properties();
      props_session.put(tipoServidor, nombreServidor);      
      props_session.put( "mail.from", "webmaster@remitente.example");
      props_session.put( "mail.user", "usuario@remitente.example");
      // obtener la session de correo
      Session session = Session.getInstance(props_session, null);

      return session;
    }

    public Session inicializar(Properties props, String tipoServidor, String nombreServidor, int _ServidorPort)
    {

      //cargar propiedades
      setSAsunto(props.getProperty(ServicioCorreo.ASUNTO));
      setSDestinatario(props.getProperty(ServicioCorreo.DESTINATARIOS));
      setSDestinatario_CC(props.getProperty(ServicioCorreo.DESTINATARIOS_CC));
      setSDestinatario_CCO(props.getProperty(ServicioCorreo.DESTINATARIOS_CCO));
      setSRemitente(props.getProperty(ServicioCorreo.REMITENTE));
      setSTexto(props.getProperty(ServicioCorreo.TEXTO));
      setSReplyTo(props.getProperty(ServicioCorreo.REPLY_TO));
      //cargar los parametros de conexion
      Properties props_session = new Properties();
      props_session.put(tipoServidor, nombreServidor);
      props_session.put("mail.smtp.port", Integer.toString(_ServidorPort));
      props_session.put( "mail.from", "webmaster@remitente.example");
      props_session.put( "mail.user", "usuario@remitente.example");
      // obtener la session de correo
      Session session = Session.getInstance(props_session, null);

      return session;
    }

    public Session inicializar(Properties props, String tipoServidor, String nombreServidor, int _ServidorPort, Vector _ficheros, boolean _eliminaFicheros)
    {

      //cargar propiedades
      try
      {
      	// A null _ficheros raises NullPointerException, which is swallowed, so the message stays
      	// non-multipart. An empty vector also sends no attachment, not those of an earlier mail.
      	setMultipart(false);
      	setEliminaFicheros(false);
      	if(_ficheros.size()!= 0)
      	{
      		setFicheros(_ficheros);
      		setMultipart(true);
      		setEliminaFicheros(_eliminaFicheros);
      	}
      }
      catch(Exception aExc){}
      Session session = inicializar(props, tipoServidor, nombreServidor, _ServidorPort);

      return session;
    }

    public Session inicializar(Properties props, String tipoServidor, String nombreServidor, String from, String user)
    {

      //cargar propiedades
      setSAsunto(props.getProperty(ServicioCorreo.ASUNTO));
      setSDestinatario(props.getProperty(ServicioCorreo.DESTINATARIOS));
      setSDestinatario_CC(props.getProperty(ServicioCorreo.DESTINATARIOS_CC));
      setSDestinatario_CCO(props.getProperty(ServicioCorreo.DESTINATARIOS_CCO));
      setSRemitente(props.getProperty(ServicioCorreo.REMITENTE));
      setSTexto(props.getProperty(ServicioCorreo.TEXTO));
      setSReplyTo(props.getProperty(ServicioCorreo.REPLY_TO));
      //cargar los parametros de conexion
      Properties props_session = new Properties();
      props_session.put(tipoServidor, nombreServidor);      
      props_session.put( "mail.from", from);
      props_session.put( "mail.user", user);
      // obtener la session de correo
      Session session = Session.getInstance(props_session, null);

      return session;
    }

    public Session inicializar(Properties props, String tipoServidor, String nombreServidor, String from, String user, int _ServidorPort)
    {

      //cargar propiedades
      setSAsunto(props.getProperty(ServicioCorreo.ASUNTO));
      setSDestinatario(props.getProperty(ServicioCorreo.DESTINATARIOS));
      setSDestinatario_CC(props.getProperty(ServicioCorreo.DESTINATARIOS_CC));
      setSDestinatario_CCO(props.getProperty(ServicioCorreo.DESTINATARIOS_CCO));
      setSRemitente(props.getProperty(ServicioCorreo.REMITENTE));
      setSTexto(props.getProperty(ServicioCorreo.TEXTO));
      setSReplyTo(props.getProperty(ServicioCorreo.REPLY_TO));
      //cargar los parametros de conexion
      Properties props_session = new Properties();
      props_session.put(tipoServidor, nombreServidor);
      props_session.put("mail.smtp.port", Integer.toString(_ServidorPort));
      props_session.put( "mail.from", from);
      props_session.put( "mail.user", user);

      // obtener la session de correo
      Session session = Session.getInstance(props_session, null);

      return session;
    }

    public Session inicializar(Properties props, String tipoServidor, String nombreServidor, String from, String user, int _ServidorPort, Vector _ficheros, boolean _eliminaFicheros)
    {

      //cargar propiedades
      try
      {
      	setMultipart(false);
      	setEliminaFicheros(false);
      	if(_ficheros.size()!= 0)
      	{
      		setFicheros(_ficheros);
      		setMultipart(true);
      		setEliminaFicheros(_eliminaFicheros);
      	}
      }
      catch(Exception aExc){}
      Session session = inicializar(props, tipoServidor, nombreServidor, from, user, _ServidorPort);

      return session;
    }
    
public boolean isEliminaFicheros() {
	return eliminaFicheros;
}

/**
 * @return multipart
 */
public boolean isMultipart() {
	return multipart;
}

public void setCorreoPort(int _newCorreoPort) {
	servidorCorreoPort = _newCorreoPort;
}

public void setEliminaFicheros(boolean _newEliminaFicheros) {
	eliminaFicheros = _newEliminaFicheros;
}

public void setError(int _newError) {
	error = _newError;
}

/**
 * Setting the attachment list always switches on multipart mode, even for an empty vector, which
 * then sends only the text part.
 */
public void setFicheros(Vector _newFicheros) {
	ficheros = _newFicheros;
	setMultipart(true);
}

/**
 * @param _newMensajeEnviado The mensajeEnviado to set.
 */
public void setMensajeEnviado(long _newMensajeEnviado) {
	mensajeEnviado = _newMensajeEnviado;
}

/**
 * @param _newMultipart The multipart to set.
 */
public void setMultipart(boolean _newMultipart) {
	multipart = _newMultipart;
}

public void setNumReintentos(int _newNumReintentos) {
	numReintentos = _newNumReintentos;
}

/**
 * @param _newProtocol The Protocol to set.
 */
public void setProtocol(String _newProtocol) {
	Protocol = _newProtocol;
}

public void setSAsunto(String auxAsunto) {
	sAsunto = auxAsunto;
}

public void setSDestinatario(String auxDestinatario) {
	sDestinatario = auxDestinatario;
}

/**
 * @param _newSDestinatario_CC The sDestinatario_CC to set.
 */
public void setSDestinatario_CC(String _newSDestinatario_CC) {
	sDestinatario_CC = _newSDestinatario_CC;
}

/**
 * @param _newSDestinatario_CCO The sDestinatario_CCO to set.
 */
public void setSDestinatario_CCO(String _newSDestinatario_CCO) {
	sDestinatario_CCO = _newSDestinatario_CCO;
}

/**
 * @param _newServidorCorreo The servidorCorreo to set.
 */
public void setServidorCorreo(String _newServidorCorreo) {
	servidorCorreo = _newServidorCorreo;
}

/**
 * @param _newSRemitente The sRemitente to set.
 */
public void setSRemitente(String _newSRemitente) {
	sRemitente = _newSRemitente;
}

/**
 * @param _newSTexto The sTexto to set.
 */
public void setSTexto(String _newSTexto) {
	sTexto = _newSTexto;
}

public String toString() {
        return super.toString();
    }
    public String getSReplyTo() {
        return sReplyTo;
    }
    public void setSReplyTo(String sReplyTo) {
        this.sReplyTo = sReplyTo;
    }
}
