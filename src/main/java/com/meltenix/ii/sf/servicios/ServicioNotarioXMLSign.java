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

import org.w3c.dom.Document;

/**
 * Signs an XML message with the key and certificate of a PKCS#12 file, covering the CONTENIDO and
 * CABECERA_MENSAJE elements with two references.
 */
public class ServicioNotarioXMLSign extends Service {

    /**
    * Traza del servicio
    **/
    protected static final String aTraceID = "SIGN";
    
    /**
    * Path al fichero de Inicializacion para IXSIL
    **/
    protected String IXSILInit_  = null;
    
    /**
    * Clave para acceder al certificado del Notario
    **/
    protected String certificatePwd_  = null;
    
    /**
    * Nombre del fichero de certificado
    **/
    protected String certificateFile_  = null;
    
    /**
    * Clave privada a utilizar
    **/
    protected RSAPrivateKey signerKey_;
    
    /**
    * El certificado del firmante (X509)
    **/
    protected X509Certificate signerCertificate_;
 

    /**
     * Estructura datos para cargar máscaras 
     */
    private Properties _Mascaras = null;

    

    /**
     * Literal utilizado para buscar en el fichero de máscaras,
     * que es nombre de la aplicacion.
     */
    private static final String APP_COD_LITERAL = "APPCOD";
    
    /**
     * Para conocer el nombre de la aplicacion..
     */
    private String APP_COD = null;
    
    
    /**
    * <p>
    * Crea una instancia del servicio de Firma digital.
    * 
    **/
    public ServicioNotarioXMLSign() {
        // Only traces construction; the key and certificate are loaded on each call to firmaXML,
        // not here.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Construyendo ServicioNotarioXMLSign: Firmado de XML para e-Notario");    
    }


    /**
     * Calcula la clave del certificado deshaciendo la ofuscacion
     * realizada en la configuración del servicio.
     * 
     * @return La clave desofuscada del certificado cliente.
     */
    private String calculaClaveCertCliente() throws IOException {
        
        // Only called when APPCOD is configured; then CERTPWD holds the masked password and the
        // mask is looked up under that code.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Calculando clave certificado cliente para "+getAppCode());    
        
        
        String clavePresentada = null;
        
        // clave cifrada del certificado...
        clavePresentada = certificatePwd_;
        // cargo máscara
        String _mascara  = _Mascaras.getProperty(getAppCode());
        
        // bitsets...
        BbvaBitSet bsClave = new BbvaBitSet(clavePresentada, "ParcialKey");
        // A null mask (APPCOD with no entry in _Mascaras) is handed straight to BbvaBitSet.
        BbvaBitSet bsMascara = new BbvaBitSet(_mascara, "mascara");

        // XOR como decodificación...
        bsClave.xor(bsMascara);

        // The result of asHexString is discarded; the call has no effect on the returned value.
        bsClave.asHexString(" ");

        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Calculando clave certificado cliente para "+getAppCode()+"...OK");
        
        // The bytes are turned into a String with the platform default charset.
        String respuesta = new String(bsClave.asByteArray());
        
        return respuesta;
    }
    
    
    
    /**
    * NOTAS:<br>
    *  - The document element of the document that is to be signed is denoted by the
    * <Position> parameter.
    * 
    * @param  XML2Sign      Documento que contiene el elemento a firmar.
    * @return El documento firmado.
    **/
    protected Document createSignature(String XML2Sign) 
        throws Exception 
    {

        // Start time, used only for the total duration in the final trace.
        long _tiempoInicio = System.currentTimeMillis();

        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Iniciando proceso de firma digital de XML");    

        // The whole document goes into a data URI as the base URI; the content itself is read from
        // the byte stream below.
        URI baseURI = new URI("data",null,XML2Sign,null,null);
    
        // Posicion secuencial del nodo de firma dentro de /MSG
        int _posicionSecuencia = 2;
    
        // TODO: Extraer esto a log de trazas de debug.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Posición secuencial del nodo: "+_posicionSecuencia);    
        
        // Se crea un stream de entrada para procesar el XML
        ByteArrayInputStream bais = null;
        // The bytes are encoded as the XML prologue declares (UTF-8 if none), as the parser reads them.
        bais = new ByteArrayInputStream(XML2Sign.getBytes(ServicioNotarioXMLCheckS.encodingOf(XML2Sign)));
    
        // Creamos un objeto <<Signer>> con la
        // posicion elegida.
        Signer signer = new Signer(bais,
                                   baseURI,
                                   new Position("/MSG",null,_posicionSecuencia));

        // Ya estamos preparados para crer una firma para el documento.
        SignerSignedInfo signedInfo = signer.getSignature().getSignerSignedInfo();
    
        // Canonical XML, set before signing so the digest of SignedInfo is computed over its
        // canonical form.
        CanonicalizationAlgorithmImplCanonicalXML c14nAlg = new CanonicalizationAlgorithmImplCanonicalXML();
        signedInfo.setCanonicalizationAlgorithm(c14nAlg);
    
        // COMPROBAR QUE ES SHA1 y que se puede usar este algoritmo
        SignatureAlgorithmImplRSA signatureAlg = new SignatureAlgorithmImplRSA();
        // signerKey_ must already be loaded by readCertificate; init always runs first in
        // firmaXML.
        signatureAlg.setSignerKey(signerKey_);
        signedInfo.setSignatureAlgorithm(signatureAlg);
        
        // Adición de dos referencias
        //   - Referencia1: "CONTENIDO"
        //   - Referencia2: "CABECERA_MENSAJE"
        
        // 1. Referencia1: El contenido del cuerpo del mensaje.
        
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Creando Referencia1:CONTENIDO");    

        // Creamos la referencia para el contenido
        SignerReference reference = signedInfo.createReference();
        // An empty URI refers to the whole document; the XPath filter below narrows it to
        // CONTENIDO.
        reference.setURI(new URI(""));
    
        TransformImplXPath2 xPath2TF = new TransformImplXPath2();
        HashMap nSDecls = new HashMap(1);
        nSDecls.put("dsig", new URI("http://www.w3.org/2000/09/xmldsig#"));
        // Filter type 0 with "//CONTENIDO" keeps every CONTENIDO element in the document, wherever
        // it appears.
        xPath2TF.addXPathFilter("//CONTENIDO", 0, nSDecls);
        reference.insertTransformAt(xPath2TF, 0);

        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Creando Referencia1:CONTENIDO..ok");    

        // 2. Referencia2: La cabecera del mensaje
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Creando Referencia2:CABECERA_MENSAJE");    
        
        SignerReference reference2 = signedInfo.createReference();
        // The second reference also starts from the whole document and keeps only
        // CABECERA_MENSAJE.
        reference2.setURI(new URI(""));
            
        TransformImplXPath2 xPath2TF2 = new TransformImplXPath2();
        HashMap nSDecls2 = new HashMap(1);
        // Adición del namespace de xmldsig..
        nSDecls2.put("dsig", new URI("http://www.w3.org/2000/09/xmldsig#"));
        xPath2TF2.addXPathFilter("//CABECERA_MENSAJE", 0, nSDecls2);
        reference2.insertTransformAt(xPath2TF2, 0);
    
        Trace.trace(this.getClass().getName(),
            32,
            aTraceID,
            "Creando Referencia2:CABECERA_MENSAJE..ok");    
            
        DigestAlgorithmImplSHA1 digestAlg = new DigestAlgorithmImplSHA1();
        // This instance is created and discarded; both references share the one above.
        new DigestAlgorithmImplSHA1();
    
        reference.setDigestAlgorithm(digestAlg);  // TODO: De esto no se informa en los documentos!
        reference2.setDigestAlgorithm(digestAlg);
    
        // References are added in this order, so CONTENIDO is the first Reference and
        // CABECERA_MENSAJE the second in SignedInfo.
        signedInfo.addReference(reference);
        signedInfo.addReference(reference2);
        
        
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Adicción del certificado al documento resultante...");    

        // Para la firma se debe utilizar el documento DOM, no el 
        // file... Esto añadirá la parte de crear la instancia

        Document signatureDOMDoc = signer.toDocument();

        // se instancia el gestor de Claves.
        KeyManagerImpl keyManager = new KeyManagerImpl(signatureDOMDoc);

        // se prepara para anadir el X509Data.
        KeyProviderImplX509Data keyProvider = new KeyProviderImplX509Data(signatureDOMDoc);
        // The signer certificate goes into KeyInfo as X509Data so a verifier can find the public
        // key from the document itself.
        X509Data x509Data = new X509Data();
        x509Data.insertHintAt(signerCertificate_, 0);

        keyProvider.insertX509DataAt(x509Data, 0);
        keyManager.addKeyProvider(keyProvider);

        // Se añaden los datos al Signer.
        signer.getSignature().setKeyManager(keyManager);
        
        // The Signature element is always given the fixed Id "sig1".
        signer.getSignature().setId("sig1");
        
        Trace.trace(this.getClass().getName(),
            32,
            aTraceID,
            "Adicción del certificado al documento resultante...");    
            

        // TODO: Extraer esto a log de trazas de debug.
        Trace.trace(this.getClass().getName(),
            32,
            aTraceID,
            "Procediendo a calcular la firma digital...");
        // La realizamos
        signer.getSignature().sign();
        
        // TODO: Extraer esto a log de trazas de debug.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Fin del proceso de firma digital de XML, tiempo total [ms.]"+(System.currentTimeMillis() - _tiempoInicio));
            
        // The document is rebuilt after sign() so that it contains the computed signature values.
        return signer.toDocument();
    }
    

    /**
     * Realiza la firma digital del XML partiendo desde un XML en forma de String.
     * Válido para firmar cualquier documento XML cuyo destino sea e-Notario.
     * 
     * @param XMLfile2Sign Contenido XML a firmar   
     * @return Devuelve un documento XML firmado con el certificado configurado
     * @throws BbvaARQException Se notifica cualquier error ocurrido en la operación
     *			suminsitrándose la traza de la excepción original. 
     **/    
    public Document firmaXML(String XMLfile2Sign)
        throws BbvaARQException
    {
        // TODO: modificar la salida de Notificación, para saber que tipo de anomalía se ha dado...
        //		A través de un código que devuelva 
        Document resultado = null;
    
        // Catches Throwable, so even Errors from init or signing leave as a typed ARQ1300000
        // exception after a level-8 trace.
        try {
            // Inicializar, librerias keystore...
            init();

            // Actualización del valor a devolver...
            resultado = createSignature(XMLfile2Sign);

        } catch (Throwable thr) {
            Trace.trace(this.getClass().getName(),
                        8,
                        aTraceID,
                        "Se ha producido un error durante la firma: "+thr);
            throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);    
        }

        return resultado;
    }


    /**
     * Devuelve el código de identificación de aplicación.
     * 
     * @return Código identificador.
     */
    private String getAppCode() {
        return APP_COD;
    }

    /**
     * Realiza la inicialización de cargado de certificado, etc.
     * 
     * @throws Throwable Cualquier excepción es elevada.
     */
    protected void init() 
        throws Throwable 
    {
        // Runs on every call with no guard: the provider, IXSIL and the PKCS#12 file are set up
        // again for each signature.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Añadiendo proveedor criptográfico de IAIK...");
        IAIK.addAsProvider(false);
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Añadiendo proveedor criptográfico de IAIK...O.K.");

        Trace.trace(this.getClass().getName(),
            32,
            aTraceID,
            "Inicializacion de IXSIL con ->file:"+IXSILInit_+"<-");          
        // The path is joined onto "file:" as text, so a relative path gives a relative file URI.
        IXSILInit.init(new URI("file:"+IXSILInit_));
        Trace.trace(this.getClass().getName(),
            32,
            aTraceID,
            "Inicializacion de IXSIL...OK");
                
   
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Lectura del certificado digital de Firma...Certificado->"+certificateFile_+"<-");
        String claveCertCliente = null;
        // With APPCOD set, the masked password is replaced in the field by the decoded one; the
        // next call would decode it again from that value.
        if (getAppCode()!=null) {

            Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "Clave certificado cliente: ofuscada");
            // Decoding runs before readCertificate because the PKCS#12 file must be opened with
            // the clear password.
            claveCertCliente  = calculaClaveCertCliente();
            certificatePwd_ = claveCertCliente;
        } else {

            Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "Clave certificado cliente: no ofuscada");
        }

    
        // Lectura del certificado  
        readCertificate(certificateFile_, certificatePwd_);
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Lectura del certificado digital de Firma...OK");
        
    }


    /**
     * Entrega al contexto del Servicio.
     * 
     * @see com.ibm.dse.base.Service
     * 
     * @param aTag El tag de configuración del servicio
     * @return El propio servicio
     **/
    public Object initializeFrom(Tag aTag) throws IOException, DSEException {
        // Procesando la configuración particular de esta clase
        //  (TODO: Comprobar que las llamadas van en orden)
        super.initializeFrom(aTag);
        
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Inicializando servicio: "+aTag);
    
        Enumeration e = aTag.getAttrList().elements();
        TagAttribute tAttr = null;
        while(e.hasMoreElements()){
    
            // Recuperamos el atributo indicado...
            tAttr = (TagAttribute)e.nextElement();
            // CERTFILE and APPCOD are matched in any letter case, CERTPWD and IXSIL_INIT only
            // exactly.
            if (tAttr.getName().equalsIgnoreCase("CERTFILE")) {
     
                certificateFile_ = (String) tAttr.getValue();
                	
            } else if (tAttr.getName().equals("CERTPWD")) {
                	
                certificatePwd_ = (String) tAttr.getValue();

            } else if (tAttr.getName().equals("IXSIL_INIT")) {
                        
                IXSILInit_ = (String) tAttr.getValue();
                            
            } else if (tAttr.getName().equalsIgnoreCase(APP_COD_LITERAL)) {
                APP_COD = (String) tAttr.getValue();
            } 
        }
        // inicialización de las máscaras..
        initMascaras();
        
        return this;
    }


    /**
     * Inicializa las máscaras para ofuscado.
     */
    private synchronized void initMascaras() {
        // Once loaded, the masks are never reloaded for the life of the instance.
        if (_Mascaras == null) {
            Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "Iniciando carga de máscaras.");    
            _Mascaras = new Properties();
            // TODO: Cargar desde archivo...
            _Mascaras.setProperty("AEAT_M1", "MASK_PLACEHOLDER_1");
            // Only the application codes set here have a mask; any other APPCOD yields a null
            // mask.
            _Mascaras.setProperty("TLEN_XP1", "MASK_PLACEHOLDER_2");
            Trace.trace(this.getClass().getName(),
                        32,
                        aTraceID,
                        "Iniciando carga de máscaras...ok");    
            
        }
    }


    /**
    * Lee certificado de fichero, almacenando los datos en variables support
    * para que se utilicen posteriormente.
    *
    * @param certFile Nombre del fichero con el certificado.
    * @param certPwd Clave para acceder al certificado.
    **/
    protected void readCertificate(String certFile, String certPwd) 
        throws Throwable 
    {
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Accediendo al certificado:->"+certFile+"<-");    
    
        // Leer el PKCS del certificado
        FileInputStream certStream = new FileInputStream(certFile);
        PKCS12 pkcs12;
        try {
            pkcs12 = new PKCS12(certStream);
        } finally {
            certStream.close();
        }
    
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Descifrando certificado y accediendo a claves....");    

        // Descifrar el certificado
        pkcs12.decrypt(certPwd.toCharArray());

        // Cargar la clave privada para poder realizar la firma
        PrivateKey rsaPKey = pkcs12.getKeyBag().getPrivateKey();
        // The cast requires an IAIK RSA key; a key of any other type gives a ClassCastException.
        signerKey_ = (iaik.security.rsa.RSAPrivateKey)rsaPKey;
    
        // Extraer el certificado
        CertificateBag[] certbag = pkcs12.getCertificateBags();
        X509Certificate[] x509Cert = CertificateBag.getCertificates(certbag);
        // The first certificate bag is taken as the signer's certificate; an empty file gives an
        // index error.
        signerCertificate_ = x509Cert[0];
    
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Descifrando certificado y accediendo a claves....OK");    
    }

    
    /**
    * Retorna un String con los atributos del tag de este servicio.
    **/
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + getTagName());
        sb.append(" id=" + getName());
        sb.append(" CERTFILE=" + certificateFile_);
        // The certificate password is masked in the output.
        sb.append(" CERTPWD=" + (certificatePwd_ == null ? null : "****"));
        sb.append(" IXSIL_INIT=" + IXSILInit_);
        sb.append(" >");
        return sb.toString();
    }

}
