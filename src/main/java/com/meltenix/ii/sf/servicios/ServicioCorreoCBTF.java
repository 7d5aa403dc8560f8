/*
 * Configures itself from a DSE tag with the mail server settings, turns a keyed collection of
 * message fields and attachment paths into mail properties, and hands session creation and sending
 * to an inner ServicioCorreo subclass that caps each recipient list. Calls run in order:
 * initializeFrom, then one of the inicializar overloads, then enviarCorreo with the returned
 * session. getServCorreo creates the inner mail object lazily, and inicializar and enviarCorreo
 * share it. enviarCorreo drops it afterwards, so the next call works on a new instance until
 * inicializar runs again.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servicios.latam.ServicioCorreo;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class ServicioCorreoCBTF extends Service {


	/**
	 * Attribute names read by initializeFrom. ELIMINA_FICHEROS_YES is the only value that turns
	 * file deletion on, and it is compared case-sensitively.
	 */
	private final String MAX_DESTINATARIOS="maxDestinatarios";
	private final String FROM="from";
	private final String USER="user";
	private final String TIPO_SERVIDOR="tipoServidor";
	private final String NOMBRE_SERVIDOR="nombreServidor";
	private final String PUERTO_SERVIDOR_SMTP="puertoServidorSMTP";
	private final String ELIMINA_FICHEROS="eliminaFicheros";
	private final String ELIMINA_FICHEROS_YES="yes";

	/**
	 * Overrides address building so each of the TO, CC and CCO lists is cut to the outer service's
	 * maxDestinatarios. The address arrays, SEPARADOR and the getters come from ServicioCorreo.
	 */
	private class ServCorreo extends ServicioCorreo
	{
		ServCorreo()
		{
			super();
		}

		/**
		 * A list is processed only when its string is non-null. Its separator-split tokens are
		 * counted first, and if the count exceeds a non-zero limit only the first tokens up to the
		 * limit are parsed: five addresses with a limit of 3 give a 3-entry array and a level-4
		 * trace noting the cut, while a limit of 0 keeps all five. A malformed address raises
		 * ARQ1508005 and any other failure raises ARQ1508006.
		 */
		public void crearDirecciones() throws BbvaARQException
		{
			try
			{

				if (this.getSDestinatario() != null)
				{
					StringTokenizer st=new StringTokenizer(this.getSDestinatario(), this.SEPARADOR);
					int ntokens=st.countTokens();

					if (ntokens>ServicioCorreoCBTF.this.getMaxDestinatarios() && ServicioCorreoCBTF.this.getMaxDestinatarios() != 0)
					{
						ntokens=ServicioCorreoCBTF.this.getMaxDestinatarios();
						Trace.trace(getClass().getName(),4,aTraceID, "Se ha excedido el número máximo de destinatarios TO. " + "Se enviarán las " + ServicioCorreoCBTF.this.getMaxDestinatarios() +  " primeras direcciones.");
					}

					// The array is sized to the capped count, so the loop never asks the tokenizer
					// for more tokens than it holds.
					ArrAdrTO=new Address[ntokens];
					for (int t=0; t<ntokens; t++)
						ArrAdrTO[t]=(Address)new InternetAddress(st.nextToken());
				
				}

				if (this.getSDestinatario_CC() != null)
				{
					StringTokenizer st=new StringTokenizer(this.getSDestinatario_CC(), this.SEPARADOR);
					int ntokens=st.countTokens();

					if (ntokens>ServicioCorreoCBTF.this.getMaxDestinatarios() && ServicioCorreoCBTF.this.getMaxDestinatarios() != 0)
					{
						ntokens=ServicioCorreoCBTF.this.getMaxDestinatarios();
						Trace.trace(getClass().getName(),4,aTraceID, "Se ha excedido el número máximo de destinatarios CC. " +  "Se enviarán las " + ServicioCorreoCBTF.this.getMaxDestinatarios() +  " primeras direcciones.");
					}

					ArrAdrCC=new Address[ntokens];
					for (int t=0; t<ntokens; t++)
						ArrAdrCC[t]=(Address)new InternetAddress(st.nextToken());
				
				}

				if (this.getSDestinatario_CCO() != null)
				{
					StringTokenizer st=new StringTokenizer(this.getSDestinatario_CCO(), this.SEPARADOR);
					int ntokens=st.countTokens();

					if (ntokens>ServicioCorreoCBTF.this.getMaxDestinatarios() && ServicioCorreoCBTF.this.getMaxDestinatarios() != 0)
					{
						ntokens=ServicioCorreoCBTF.this.getMaxDestinatarios();
						Trace.trace(getClass().getName(),4,aTraceID, "Se ha excedido el número máximo de destinatarios CCO. " + "Se enviarán las " + ServicioCorreoCBTF.this.getMaxDestinatarios() +  " primeras direcciones.");
					}

					ArrAdrCCO=new Address[ntokens];
					for (int t=0; t<ntokens; t++)
						ArrAdrCCO[t]=(Address)new InternetAddress(st.nextToken());
				
				}
			}

			catch (AddressException aADRExc)
			{
				throw BbvaARQException.tipificarExcepcion("ARQ1508005",aADRExc);
			}
			catch (Exception aExc)
			{
				throw BbvaARQException.tipificarExcepcion("ARQ1508006",aExc);
			}
		}
	}

	/**
	 * 0 means no recipient limit.
	 */
	private int maxDestinatarios=0;
	private String from=null;
	private String user=null;
	private ServCorreo servCorreo=null;
	private String tipoServ=null;
	private String nombreServ=null;
	/**
	 * Port used when the puertoServidorSMTP attribute is absent.
	 */
	private int _smtpPort=25;
	private boolean eliminaFicheros=false;

	private static final String aTraceID="Correo";
	/**
	 * Attachment paths for the next inicializar; null means no attachments.
	 */
	private Vector ficheros=null;
	

public ServicioCorreoCBTF()
{
	super();
}

  public ServicioCorreoCBTF(String aName) throws IOException
{
	super(aName);

	return;
}

/**
 * Sends through the mail object prepared by inicializar. The finally block clears it whether the
 * send succeeds or throws, so the next message gets a new mail object.
 */
public long  enviarCorreo(Session sesion) throws BbvaARQException
{
	long  mensajeEnviado=0;
	
	try
	{
		mensajeEnviado=getServCorreo().enviarCorreo(sesion);
	} catch (BbvaARQException e) {
		throw e;
	} finally {
		servCorreo=null;
	}	

	return mensajeEnviado;
}
private Vector getFicheros() {
	return ficheros;
}
private String getFrom()
{
	return from;
}
private int getMaxDestinatarios()
{
	return maxDestinatarios;
}
private String getNombreServ()
{
	return nombreServ;
}
/**
 * If construction throws, the error is traced at level 8 and the field stays null, which is then
 * returned.
 */
private ServCorreo getServCorreo()
{
	if (this.servCorreo == null)
	{
		try
		{
			servCorreo=new ServCorreo();
		}
		catch (Throwable aThErr)
		{
			Trace.trace(getClass().getName(),8,"NGE", "Error en la inicialización de la instancia del servicio de correo. Error: "+aThErr);
		}
	}
	return servCorreo;
}
private String getTipoServ()
{
	return tipoServ;
}
private String getUser()
{
	return user;
}

/**
 * Copies de, asunto, texto, a, cc and cco into the properties. A key that is absent or fails to
 * read is skipped silently, and so is a null value, because Properties rejects null with an
 * exception that is caught here.
 */
public Session  inicializar(KeyedCollection kColl) throws BbvaARQException
{
	Session sesion=null;

	Properties propCorreo=new Properties();

	try
	{
		propCorreo.put("de",kColl.getElementAt("de").getValue());
	}
	catch (Exception e){}

	try
	{
		propCorreo.put("asunto",kColl.getElementAt("asunto").getValue());
	}
	catch (Exception e){}

	try
	{
		propCorreo.put("texto",kColl.getElementAt("texto").getValue());
	}
	catch (Exception e){}

	try
	{
		propCorreo.put("a",kColl.getElementAt("a").getValue());
	}
	catch (Exception e){}
	
	try
	{
		propCorreo.put("cc",kColl.getElementAt("cc").getValue());
	}
	catch (Exception e){}

	try
	{
		propCorreo.put("cco",kColl.getElementAt("cco").getValue());
	}
	catch (Exception e){}

	// Cleared first so paths from an earlier call are not reused. The list is installed only when
	// every element reads as a String and there is at least one; otherwise it stays null.
	setFicheros(null);
	try
	{
		IndexedCollection iColl=(IndexedCollection)kColl.getElementAt("LISTA-FICHEROS");
		Vector ficheros=new Vector();
		String pathFichero=null;
		for(int i=0;i < iColl.size(); i++){
			pathFichero=(String)iColl.getElementAt(i).getValue();
			ficheros.addElement(pathFichero);
		}
		if(ficheros.size()>0)
			setFicheros(ficheros);
	}
	catch (Exception e){}


	sesion=inicializar(propCorreo);

	return sesion;
}

/**
 * The overload that passes from and user is used only when both are set; if either is missing,
 * neither is sent.
 */
public Session  inicializar(Properties propCorreo)
{
	Session sesion=null;

	if (getFrom() == null || getUser() == null)
	{
		sesion=getServCorreo().inicializar(propCorreo,getTipoServ(),getNombreServ(), _smtpPort, ficheros, isEliminaFicheros());
	}
	else
	{
		sesion=getServCorreo().inicializar(propCorreo,getTipoServ(),getNombreServ(),getFrom(),getUser(), _smtpPort,ficheros, isEliminaFicheros());
	}

	return sesion;
}

/**
 * Attributes are applied in tag order, so a repeated name overwrites the earlier value, and
 * unknown names are ignored. A non-numeric value for a numeric attribute ends setup with
 * NumberFormatException from Integer.parseInt.
 */
public Object initializeFrom(Tag aTag) throws IOException, DSEException
{
	super.initializeFrom(aTag);

	Enumeration attributes=aTag.getAttrList().elements();
	TagAttribute attribute=null;
	while (attributes.hasMoreElements())
	{
		attribute=(TagAttribute)attributes.nextElement();
		if (attribute.getName().equals("id"))
		{
			setName((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.MAX_DESTINATARIOS))
		{
			setMaxDestinatarios(Integer.parseInt((String)attribute.getValue()));
		}
		else if (attribute.getName().equals(this.FROM))
		{
			setFrom((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.USER))
		{
			setUser((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.TIPO_SERVIDOR))
		{
			setTipoServ((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.NOMBRE_SERVIDOR))
		{
			setNombreServ((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.PUERTO_SERVIDOR_SMTP))
		{
			this._smtpPort=Integer.parseInt((String)attribute.getValue());
		}
		else if (attribute.getName().equals(this.ELIMINA_FICHEROS)){
			String eliminaValor=(String)attribute.getValue();
			if(eliminaValor.equals(this.ELIMINA_FICHEROS_YES))
				setEliminaFicheros(true);
			else
				setEliminaFicheros(false);				
		}
	}

	// Server type and name have no defaults; without either, setup fails with a critical
	// DSEException after the message is traced.
	if (this.getTipoServ() == null)
	{
		String mensajeError=this.getClass().getName()+"(initializeFrom):: "+"Parametro \""+this.TIPO_SERVIDOR+"\" no definido.";
		Trace.trace(this.getClass().getName(),8,mensajeError);
		throw new DSEException(DSEException.critical, "", mensajeError);
	}
	if (this.getNombreServ() == null)
	{
		String mensajeError=this.getClass().getName()+"(initializeFrom):: "+"Parametro \""+this.NOMBRE_SERVIDOR+"\" no definido.";
		Trace.trace(this.getClass().getName(),8,mensajeError);
		throw new DSEException(DSEException.critical, "", mensajeError);
	}

	return this;
}
private boolean isEliminaFicheros() {
	return eliminaFicheros;
}
private void setEliminaFicheros(boolean newEliminaFicheros) {
	eliminaFicheros=newEliminaFicheros;
}

/**
 * Public so callers can set the attachments before inicializar(Properties);
 * inicializar(KeyedCollection) overwrites this value.
 */
public void setFicheros(Vector newFicheros) {
	ficheros=newFicheros;
}
private void setFrom(String newFrom)
{
	from=newFrom;
}
private void setMaxDestinatarios(int newMaxDestinatarios)
{
	maxDestinatarios=newMaxDestinatarios;
}
private void setNombreServ(String newNombreServ)
{
	nombreServ=newNombreServ;
}
private void setTipoServ(String newTipoServ)
{
	tipoServ=newTipoServ;
}
private void setUser(String newUser)
{
	user=newUser;
}
}
