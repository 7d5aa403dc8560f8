package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.DigestAlgorithmImplSHA1;
import iaik.ixsil.algorithms.SignatureAlgorithmImplRSA;
import iaik.ixsil.algorithms.TransformImplXPath2;
import iaik.ixsil.core.Position;
import iaik.ixsil.core.Signer;
import iaik.ixsil.core.SignerReference;
import iaik.ixsil.core.SignerSignedInfo;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.URI;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Signs XML with an RSA key and certificate read from a PKCS12 file, then embeds the certificate
 * as X509Data.
 */
public class ServicioXMLSign extends Service
{
	protected static final String aTraceID = "SIGN";

	/**
	 *  Our signer certificate and key used to sign the current document
	 */
	protected String IXSILInit_ = null;
	protected String certificatePwd_ = null;
	protected String certificateFile_ = null;
	protected RSAPrivateKey signerKey_;
	protected X509Certificate signerCertificate_;

	/**
	* Máscaras por código de aplicación para calcular la clave del certificado
	*/
	private Properties _Mascaras = null;				

	//Literal XML donde viene el APPCODE
	private static final String APP_COD_LITERAL = "APPCOD"; 	
		private String APP_COD = null;	
		
	public ServicioXMLSign()
	{
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Construyendo ServicioXMLSign: Firmado de XML");
	}
		
		  /**
	 * Calcula la clave del certificado cliente combinando la clave configurada
	 * con la máscara asociada al código de aplicación.
	 * @return calcula la clava del cert. cliente
	 */
	private String calculaClaveCertCliente() throws IOException
	{

		//Calculo de la clave del certificado
		Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Calculando clave certificado cliente para ").append(getAppCode()).toString());

		//Obtenemos la máscara del código de aplicación
		String mascara = _Mascaras.getProperty(getAppCode());
		BbvaBitSet bs1 = new BbvaBitSet(certificatePwd_,"ParcialKey");
		BbvaBitSet bs2 = new BbvaBitSet(mascara,"mascara");
		bs1.xor(bs2);
		// The hex string it returns is thrown away.
		bs1.asHexString(" ");
		Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Calculando clave certificado cliente para ").append(getAppCode()).append("...OK").toString());
	  	return new String(bs1.asByteArray());
	}
	
	/**
	 * Builds one enveloped signature with id "sig1" under rootNode at the given child position.
	 * Each non-null entry in nodes becomes one reference whose XPath2 filter selects that node.
	 */
	protected Document createSignature(String XML2Sign, String rootNode, int _positionSecuence, Vector nodes) throws Exception
	{
		long _tiempoInicio = 0;
		_tiempoInicio = System.currentTimeMillis();
		// Extracción del documento a firmar
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando proceso de firma digital de XML");
        // Base URI built from the document text, the same way the verifier builds its base.
        URI baseURI = new URI("data", null , XML2Sign, null, null);
        
        // Construcción de la firma...
        Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Posición secuencial del nodo: ").append(_positionSecuence).toString());
        // The bytes are encoded as the XML prologue declares (UTF-8 if none), as the parser reads them.
        ByteArrayInputStream bais = new ByteArrayInputStream(XML2Sign.getBytes(ServicioNotarioXMLCheckS.encodingOf(XML2Sign)));

		//Posición de la firma dentro del documento
        Signer signer = new Signer(bais, baseURI, new Position(rootNode, null, _positionSecuence));

		SignerSignedInfo signedInfo = signer.getSignature().getSignerSignedInfo();   

		CanonicalizationAlgorithmImplCanonicalXML c14nAlg = new CanonicalizationAlgorithmImplCanonicalXML();
		signedInfo.setCanonicalizationAlgorithm(c14nAlg);     

		SignatureAlgorithmImplRSA signatureAlg = new SignatureAlgorithmImplRSA();
		signatureAlg.setSignerKey(signerKey_);
		signedInfo.setSignatureAlgorithm(signatureAlg);

        // Una referencia por cada nodo a firmar
        Enumeration eNodos = nodes.elements();
		while(eNodos.hasMoreElements())
		{
			String nodo = (String)eNodos.nextElement();
			if(nodo != null)
			{
				Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Creando Referencia1:").append(nodo).toString());

		        SignerReference reference = signedInfo.createReference();
		        // An empty URI points at the whole document, and the XPath2 transform at index 0
		        // then narrows it to the node.
		        reference.setURI(new URI(""));

		        TransformImplXPath2 xPath2TF = new TransformImplXPath2();
		        HashMap nSDecls = new HashMap(1);
		        // XPath expressions must use the prefix "dsig" for the signature namespace.
		        nSDecls.put("dsig", new URI("http://www.w3.org/2000/09/xmldsig#"));
		        xPath2TF.addXPathFilter(nodo, 0, nSDecls);
		        reference.insertTransformAt(xPath2TF, 0);

				Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Creando Referencia1:").append(nodo).append("..ok").toString());

		        DigestAlgorithmImplSHA1 digestAlg = new DigestAlgorithmImplSHA1();
		        reference.setDigestAlgorithm(digestAlg);
		        signedInfo.addReference(reference);
	        }
		}

		// Cargamos el certificado dentro del documento resultante
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Adicción del certificado al documento resultante...");
		Document signatureDOMDoc = signer.toDocument();
		KeyManagerImpl keyManager = new KeyManagerImpl(signatureDOMDoc);
		KeyProviderImplX509Data keyProvider = new KeyProviderImplX509Data(signatureDOMDoc);
		X509Data x509Data = new X509Data();
		x509Data.insertHintAt(signerCertificate_, 0);
		keyProvider.insertX509DataAt(x509Data, 0);
		keyManager.addKeyProvider(keyProvider);
		signer.getSignature().setKeyManager(keyManager);	

		signer.getSignature().setId("sig1");

		Trace.trace(this.getClass().getName(), 32, aTraceID, "Adicción del certificado al documento resultante...");
		
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Procediendo a calcular la firma digital...");
		signer.getSignature().sign();

		Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Fin del proceso de firma digital de XML, tiempo total [ms.]").append(System.currentTimeMillis() - _tiempoInicio).toString());
		return signer.toDocument();
	}
	
	/**
	 * init() runs on every call, which re-reads the certificate and, when APP_COD is set,
	 * recomputes the password.
	 */
	public Document firmaXML(String XMLfile2Sign, String root, int position, Vector nodes)  throws BbvaARQException
	{
		Document resultado=null;
		try
		{
			//Una vez cargados las iniciales, comprobamos si el servicio está configurado con appcod, si es
			//asi utilizamos la clave calculada del cert. de cliente en las conexiones con la APP.
			init();
			resultado = createSignature(XMLfile2Sign, root, position, nodes);
			return resultado;	
		}
		catch(Throwable thr)
		{
			Trace.trace(this.getClass().getName(), 8, aTraceID, new StringBuffer().append("Se ha producido un error durante la firma: ").append(thr).toString());
			throw BbvaARQException.tipificarExcepcion("ARQ1300000",thr);
		}
	   
	}
	
		/**
	 * @return the ApplicationCode
	 */
	private String getAppCode()
	{
		return APP_COD;
	}
	
/* -------------- Initializer -------------*/
    protected void init() throws Throwable
	{
	    Trace.trace(this.getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...");
		// Añadimos el proveedor de IAIK
		IAIK.addAsProvider(false);
	    Trace.trace(this.getClass().getName(), 32, aTraceID, "Añadiendo proveedor criptográfico de IAIK...O.K.");

	    Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Inicializacion de IXSIL con ->file:").append(IXSILInit_).append("<-").toString());
		// The path is prefixed with "file:". A null IXSILInit_ gives the literal "file:null".
		IXSILInit.init(new URI(new StringBuffer().append("file:").append(IXSILInit_).toString()));
	    Trace.trace(this.getClass().getName(), 32, aTraceID, "Inicializacion de IXSIL...OK");

	    Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Lectura del certificado digital de Firma...Certificado->").append(certificateFile_).append("<-").toString());

	    //Obtenemos la clave del certificado del cliente con el APPCODE o como vino del XML
	    //Comprobamos si el servicio está configurado para calcular la clave del cliente con un appcod
	    if (getAppCode() != null)
		{
	    	Trace.trace(this.getClass().getName(), 32, aTraceID, "Clave certificado cliente: ofuscada");
	    	// Overwrites the configured password with the derived one. Because init runs on each
	    	// call, a second call XORs the already derived value again.
	    	certificatePwd_ = calculaClaveCertCliente();
		}
	    else
	    {
	    	Trace.trace(this.getClass().getName(), 32, aTraceID, "Clave certificado cliente: no ofuscada");
	    }
	    
	    readCertificate(certificateFile_, certificatePwd_);
	    Trace.trace(this.getClass().getName(), 32, aTraceID, "Lectura del certificado digital de Firma...OK");	
    }
	/**
	 * At the creation event get the certificate file and its password
	 * @param aTag
	 * @return Object
	 * @throws IOException
	 * @throws DSEException
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException 
	{
		// CERTFILE and APPCOD names are matched ignoring case, while CERTPWD and IXSIL_INIT must
		// match exactly.
		TagAttribute tagAtt;

		super.initializeFrom(aTag);
		Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Inicializando servicio: ").append(aTag).toString());

		// get the values from the configuration file
		Enumeration attributes = aTag.getAttrList().elements();
		while (attributes.hasMoreElements())
		{
			tagAtt = (TagAttribute) attributes.nextElement();
			if (tagAtt.getName().equalsIgnoreCase("CERTFILE"))certificateFile_ = (String) tagAtt.getValue();
			else if (tagAtt.getName().equals("CERTPWD")) certificatePwd_ = (String) tagAtt.getValue();
			else if (tagAtt.getName().equals("IXSIL_INIT")) IXSILInit_ = (String) tagAtt.getValue();
			else if (tagAtt.getName().equalsIgnoreCase(APP_COD_LITERAL)) APP_COD = (String) tagAtt.getValue();
		}
		//Iniciamos las mascaras de conversión
		initMascaras();
		return this;
	}
	
		private synchronized void initMascaras()
	{	
		// Masks load only once per instance. Synchronized so concurrent initialisation cannot
		// create two tables.
		if(_Mascaras==null)
		{
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras.");
			_Mascaras = new Properties();
			_Mascaras.setProperty("AEAT_M1", "<MASCARA_AEAT_M1>");
			Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras...ok");
		}
	}

	/**
	 * Extract the certificate and the key from
	 * the PKCS12 file.
	 *
	 * @param certFile the certificate file
	 * @param certPwd  the certificate password
	 * @exception Throwable
	 */
	protected void readCertificate(String certFile, String certPwd) throws java.lang.Throwable
	{
		Trace.trace(this.getClass().getName(), 32, aTraceID, new StringBuffer().append("Accediendo al certificado:->").append(certFile).append("<-").toString());

		// The stream is closed as soon as parsing finishes, even if the PKCS12 constructor throws.
		FileInputStream certStream = new FileInputStream(certFile);
		PKCS12 pkcs12;
		try
		{
			pkcs12 = new PKCS12(certStream);
		}
		finally
		{
			certStream.close();
		}

		Trace.trace(this.getClass().getName(), 32, aTraceID, "Descifrando certificado y accediendo a claves....");
		// A null password throws here.
		pkcs12.decrypt(certPwd.toCharArray());

		PrivateKey rsaPKey = pkcs12.getKeyBag().getPrivateKey();
		// The cast needs the key to be an IAIK RSA key, and any other type fails with
		// ClassCastException.
		signerKey_ = (iaik.security.rsa.RSAPrivateKey) rsaPKey;

		CertificateBag[] certbag = pkcs12.getCertificateBags();
		X509Certificate[] x509Cert = CertificateBag.getCertificates(certbag);
		// Uses the first certificate found, so the file must put the signer's certificate first.
		signerCertificate_ = x509Cert[0];
		Trace.trace(this.getClass().getName(), 32, aTraceID, "Descifrando certificado y accediendo a claves....OK");
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer().append("<").append(getTagName()).toString());
		sb.append(new StringBuffer().append(" id=").append(getName()).toString());

		sb.append(new StringBuffer().append(" CERTFILE=").append(certificateFile_).toString()); 
		// Prints asterisks instead of the password, or null if none is set.
		sb.append(new StringBuffer().append(" CERTPWD=").append(certificatePwd_ != null ? "********" : null).toString());
		sb.append(new StringBuffer().append(" IXSIL_INIT=").append(IXSILInit_).toString());

		sb.append(" >");

		return sb.toString(); 
	}

	public static String getLoggerCategory()
	{
		return "com.meltenix.ii.sf.servicios.ServicioXMLSign";
	}

	/**
	 * @return the certificateFile_
	 */
	public String getCertificateFile_() {
		return certificateFile_;
	}

	/**
	 * @return the certificatePwd_
	 */
	public String getCertificatePwd_() {
		return certificatePwd_;
	}

	/**
	 * @param certificateFile_ the certificateFile_ to set
	 */
	public void setCertificateFile_(String certificateFile_) {
		this.certificateFile_ = certificateFile_;
	}

	/**
	 * @param certificatePwd_ the certificatePwd_ to set
	 */
	public void setCertificatePwd_(String certificatePwd_) {
		this.certificatePwd_ = certificatePwd_;
	}	

}
