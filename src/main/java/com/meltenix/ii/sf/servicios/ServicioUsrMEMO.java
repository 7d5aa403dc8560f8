package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.util.Hex;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;

/**
* <P>Servicio encargado de generar un nuevo usuario en el EIS de MEMO pero dejando la contrase&ntilde;a en un
* sistem anl&oacute;gico para que sea correctamente regenerada tantas veces como sea necesario.
*
* <p><em>Importante:</em> Utiliza en estos momentos la clase <em>UsrPwdMEMO</em>.
*
* <br><br>Los parámetros configurables para este seridor son:<br>
* <li>MaskFile: Ruta, en el CLASSPATH, al fichero con las máscaras</li>
* <li>DataSource: JNDI asociado al DataSource de MEMO (usuarios)</li>
* <li>DBUsr: Usuario de BD, usado por UsrPwdMEMO</li>
* <li>DBPwd: Password de BD, usado por UsrPwdMEMO</li>
* <li>NameServer: Servidor JNDI, usado por UsrPwdMEMO. Por defecto localhost:900</li>
* <li>AppCode: Código de la aplicación</li>
*/
public class ServicioUsrMEMO extends	Service {

	/**
	* ID del trace
	*/
	private static final String TraceID = "SMO";

	/**
	* Código de la aplicación que contiene la máscara.
	*/
	private String AppCod = null;

	/**
	* Repositorio de claves parciales.
	*/
	private static volatile Properties PKeys = null;
    
	/**
	* Máscaras pre-fijadas para la generación de la clave de cifrar/descifrar.
	*/
	private Properties Masks;

	/**
	* Generador de usuarios.
	*/
	private UsrPwdMEMO UsrGenerator;

	/**
	* Referencia al algoritmo de cifrado usado.
	*/
	private CryptoMEMO crypto;


	/**
	* Nombre del DataSource en el EIS de MEMO
	*/
	private String	PARAM_DATASOURCE;

	/**
	* Usuario y contraseña para la conexión con los DataSource de MEMO.
	*/
	private String	PARAM_DBUSR, PARAM_DBPWD;

	/**
	* Fichero donde se encuentran las máscaras (RUTA RELATIVA EN EL CLASSPATH)
	*/
	private String	PARAM_MASKFILE;

	/**
	* Nombre del Servidor de nombres a usar
	*/
	private String	PARAM_NAMESERVER;

	/**
	* Montaje para el resource Path.
	*/
	static Class serviceClass;

	/**
	* Propiedad en la que se guarda el usuario en el objeto de tipo Properties que se devuelve.
	*/
	public static final String MEMOUSR = "MEMO_USR";

	/**
	* Propiedad en la que se guarda la contraseña cifrada.
	*/
	public static final String MEMOPWD_CIFRADA = "MEMOPWD_CIFRADA";

	/**
	 * Constructor
	 */
	public ServicioUsrMEMO()	{
		Trace.trace(	this.getClass().getName(), 32, TraceID,
						"Construyendo ServicioUsrMEMO");
	}

	/**
	* Método que envuelve el resto de llamadas generadas internamente.
	*/
	public java.util.Properties createUser() throws BbvaARQException {
		Properties result = null;

		Trace.trace(	this.getClass().getName(), 32, TraceID,
						"ServicioUsrMEMO: Creando usuario.");
		try	{
			result = new Properties();

			// UsrGenerator exists only after initializeFrom has run. The returned Properties is
			// read for the keys PWD and USR.
			Properties usr = UsrGenerator.newUser(getAppCod());
			String	MEMO_PWD = usr.getProperty("PWD"),
					MEMO_USR = usr.getProperty("USR");

			Trace.trace(this.getClass().getName(), 32, TraceID,
			"ServicioUsrMEMO: Creando usuario: OK");

			Trace.trace(this.getClass().getName(), 32, TraceID,
			"ServicioUsrMEMO: Cifrando PWD...");

			// Ciframos la clave de forma invertible
			byte[] C_MEMO_PWD = crypto.encrypt( get3DESKey(), MEMO_PWD);
			// Hex text lets the encrypted bytes travel as a String property. decipherPwd turns it
			// back with Hex.toByteArray.
			String HC_MEMO_PWD = Hex.toString(C_MEMO_PWD);

			Trace.trace(this.getClass().getName(), 32, TraceID,
			"ServicioUsrMEMO: Cifrando PWD: OK");

			result.setProperty(MEMOUSR,		MEMO_USR);
			result.setProperty(MEMOPWD_CIFRADA, HC_MEMO_PWD);

			Trace.trace(	this.getClass().getName(), 32, TraceID,
							"ServicioUsrMEMO: Usuario generado: "+MEMO_USR);

		}
		catch(BbvaARQException bbae)	{
			// The exception is rethrown as is, so codes such as ARQ0003001 from readPKey are not
			// replaced by ARQ0003002.
			throw bbae;
		}
		catch(Exception thr)	{
			throw BbvaARQException.tipificarExcepcion("ARQ0003002", thr);
		}
		return (result);
	}

	public String decipherPwd(String C_PWD) throws BbvaARQException {
		String str = null;
		try	{
			// The decrypted bytes are turned into text with the platform default charset.
			str = new String(crypto.decrypt(get3DESKey(), Hex.toByteArray(C_PWD)));
		}
		catch(BbvaARQException bbae)	{
			throw bbae;
		}
		catch(Exception thr)	{
			throw BbvaARQException.tipificarExcepcion("ARQ0003002", thr);
		}
		return(str);
	}


	////////////////////////////////////////////////////////////////////
	// Métodos privados
	private byte[]	get3DESKey() throws	InvalidKeyException,
                                        InvalidKeySpecException,
                                        NoSuchAlgorithmException,
                                        IOException,
                                        BbvaARQException	{

		String pKey = readPKey();
		// Masks has entries only for PW and NO, so any other AppCode gives a null mask here.
		String mascara= Masks.getProperty(getAppCod());
		BbvaBitSet	bs1 = new BbvaBitSet(pKey, "ParcialKey"), bs2 = new BbvaBitSet(mascara, "mascara");

		// calcula la clave DES
		bs1.xor(bs2);
		bs1.asHexString(" ");

		return (bs1.asByteArray());
	}

	private String getAppCod() {
		return AppCod;
	}

	private void	init() throws NamingException	{
		// construye los servicios necesarios
		crypto = new CryptoMEMO();

		// The data source is looked up under "jdbc/" plus the configured name, e.g.
		// DataSource=USUARIOS becomes "jdbc/USUARIOS".
		UsrGenerator = new UsrPwdMEMO(
								"com.ibm.ejs.ns.jndi.CNInitialContextFactory",
								PARAM_NAMESERVER,
								"jdbc/" + PARAM_DATASOURCE,
								PARAM_DBUSR,
								PARAM_DBPWD);
								
		// inicializa las máscaras.
		initMasks();
	}

	public Object initializeFrom( Tag aTag) throws IOException, DSEException
	{
		super.initializeFrom(aTag);

		Enumeration attributes = aTag.getAttrList().elements();

		while ( attributes.hasMoreElements() )
		{
			TagAttribute attribute = (TagAttribute) attributes.nextElement();

			// Names are matched case-sensitively here, and unknown attributes are ignored.
			if	(attribute.getName().equals("DataSource"))	{
				PARAM_DATASOURCE = (String) attribute.getValue();
			}
			else if	(attribute.getName().equals("NameServer"))	{
				PARAM_NAMESERVER = (String) attribute.getValue();
			}
			else if	(attribute.getName().equals("DBUsr"))	{
				PARAM_DBUSR = (String) attribute.getValue();
			}
			else if	(attribute.getName().equals("DBPwd"))	{
				PARAM_DBPWD = (String) attribute.getValue();
			}
			else if	(attribute.getName().equals("MaskFile"))	{
				PARAM_MASKFILE = (String) attribute.getValue();
			}
			else if	(attribute.getName().equals("AppCode"))	{
				AppCod = (String) attribute.getValue();
			}
        }

		// This runs after all attributes are read and before init, so init never sees a required
		// parameter missing. Only NameServer gets a default.
		validaCfg();

		try {
			init();
		}
		catch(NamingException ne)	{
			// Naming failures surface as a critical DSEException that carries only the cause's
			// text.
			throw new DSEException(DSEException.critical, "", ne.toString());
		}

		return (this);
	}

   	////////////////////////////////////////////////////////////////////
	// Máscaras pre-fijadas, no se cargan desde ningún fichero.
	private void initMasks() {

		// asigna un nuevo espacio para almacenar las mascaras
		Masks = new Properties();

		Masks.setProperty(	"PW",
							"0a090a090a090a090a090a090a090a090a090a090a090a09");

		Masks.setProperty(	"NO",
							"0a090a090a090a090a090a090a090a090a090a090a090a09");

	}

	private String readPKey() throws	IOException,
                                        NoSuchAlgorithmException,
                                        InvalidKeyException,
                                        InvalidKeySpecException,
                                        BbvaARQException	{

		String	key = null;

		// PKeys is static. The first instance to get here loads the file named by its own
		// MaskFile, and every later instance reuses that table whatever its MaskFile. Two threads
		// may both load it; each publishes a fully loaded table.
		if	(PKeys == null)	{
			Properties props = new Properties();

			// obtiene el fichero con las máscaras
			Class	c = serviceClass;
			if	(c == null)	{
				try	{
					c = Class.forName("com.meltenix.ii.sf.servicios.ServicioUsrMEMO");
				}
				catch(ClassNotFoundException e)	{
					throw new NoClassDefFoundError	(e.getMessage());
				}
				serviceClass = c;
			}
			// The leading "/" resolves MaskFile from the classpath root, not from this class's
			// package. A missing file gives null here, and load then throws NullPointerException.
			InputStream is = c.getResourceAsStream("/"+PARAM_MASKFILE);

			props.load(is);
			is.close();
			PKeys = props;
        }

        // An AppCode absent from the file makes getProperty return null and trim throw. createUser
        // and decipherPwd report that as ARQ0003002.
        key = PKeys.getProperty(getAppCod()).trim();

		// The key must be 48 characters after trimming, the same length as the masks it is XORed
		// with.
		if (key.length() != 48)	{
			throw new BbvaARQException ("ARQ0003001", "00", "20");
		}

		return (key);
	}

	public String toString()	{
		StringBuffer sb = new StringBuffer();

		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		// DBPwd is left out of this text.
		sb.append(" MaskFile = " + PARAM_MASKFILE);
		sb.append(" DataSource =" + PARAM_DATASOURCE);
		sb.append(" DBUsr = " + PARAM_DBUSR);
		sb.append(" NameServer = " + PARAM_NAMESERVER);
		sb.append(" >");

		return sb.toString();
	}

	////////////////////////////////////////////////////////////////////
	// Valida la configuración del servicio.

	private void	validaCfg() throws DSEException	{

		String mensajeError = null;

		// Checks stop at the first missing parameter, in this order, so only one is reported per
		// start.
		if	(AppCod == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parametro 'AppCode' no definido en la configuración.";

			Trace.trace(	this.getClass().getName(), 8,
							TraceID, mensajeError );

			throw new DSEException	(	DSEException.critical, "", mensajeError );

		}

		if	(PARAM_DATASOURCE == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parametro 'DataSource' no definido en la configuración.";

			Trace.trace(	this.getClass().getName(), 8,
							TraceID, mensajeError );

			throw new DSEException	(	DSEException.critical, "", mensajeError );

		}

		if	(PARAM_DBPWD == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parametro 'DBPwd' no definido en la configuración.";

			Trace.trace(	this.getClass().getName(), 8,
							TraceID, mensajeError );

			throw new DSEException	(	DSEException.critical, "", mensajeError );

		}

		if	(PARAM_DBUSR == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parametro 'DBUsr' no definido en la configuración.";

			Trace.trace(	this.getClass().getName(), 8,
							TraceID, mensajeError );

			throw new DSEException	(	DSEException.critical, "", mensajeError );

		}

		if	(PARAM_MASKFILE == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parametro 'MaskFile' no definido en la configuración.";

			Trace.trace(	this.getClass().getName(), 8,
							TraceID, mensajeError );

			throw new DSEException	(	DSEException.critical, "", mensajeError );

		}

		// NameServer is the only optional parameter. When it is absent, the value below is used
		// and the fact is only traced, not thrown.
		if(PARAM_NAMESERVER == null)	{
			mensajeError = getClass().getName() +
			".validaCfg():: Parámetro 'NameServer' no definido en la configuración, usando 'iiop://localhost:900'.";

			PARAM_NAMESERVER = "iiop://localhost:900";

			Trace.trace(	this.getClass().getName(), 32,
							TraceID, mensajeError );
		}

	}	// end validaCfg
}
