package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Servicio generador de firmas XML (XMLDSig) en java.
 * Utilizamos la librería iaik.
 *
 * Valores por defecto:
 * Codificación ISO-8859-1
 * Canonalización EXCLUSIVA
 * DigestMethod SHA-1
 *
 * Esta clase tiene dos modos de funcionamiento.
 *
 * Uno es usando un certificado y clave por defecto, configurados en la inicialización del servicio:
 *              String firma(String xml2sign, Properties nodes2Sign)
 *              String firma(String xml2sign, String CanonicalizationMethod, String DiggestMethod,String anOutputEncoding, String dsigNameSpace,Properties nodes2Sign)
 *
 * Otro es usando un certificado que se indica en tiempo de ejecución:
 *              String firma(String xml2sign, String CanonicalizationMethod, String DiggestMethod,String anOutputEncoding, String dsigNameSpace, String certPath, String certPwd, Properties nodes2Sign)
 *
 */
public class ServicioXSECT extends Service {

    private static final String aTraceID = "XSEC" ;
    protected RSAPrivateKey defaultSignerKey_;
    public X509Certificate defaultSignerCertificate_;
    public  Provider xsecProvider;
    private Properties _Mascaras = null;
    /**
     * Atributos del servicio XML
     */
    public String _IdAttributeNS = null;
    public String _CertificadoPath;
    public String _CertificadoPassword;
    public String _CanonAlgor = "EXCLUSIVE";
    public String _NameSpaceDSIG = "ds";
    public String _Encoding = "ISO-8859-1";
    public String _DigestMethod = "sha1";
    private static boolean _ProveedoresIncluidos = false;
    private String APP_COD = null;
    
    private static class MyKeySelector extends KeySelectorImpl {

        MyKeySelector() {
            super();
        }
        /**
         * Selecciona las claves.
         * Delega en la implementación de iaik y deja traza de la clave devuelta.
         *
         * @throws javax.xml.crypto.KeySelectorException
         */
        public KeySelectorResult select(KeyInfo keyInfo,
                KeySelector.Purpose purpose,
                AlgorithmMethod method,
                XMLCryptoContext context)
                throws KeySelectorException {

            // delegamos la funcionalidad a la implementación nativa
            KeySelectorResult result = super.select(keyInfo, purpose, method, context);
            Trace.debug(this.getClass().getName(), "Se devuelve la clave");
            return result;
        }
    }

        /**
        * Manejador SAX para la validación de XML contra XSD.
        */
    public static class XmlDefaultHandler extends DefaultHandler {
        public void error(SAXParseException spe) throws SAXException {
             throw spe;
        }

        public void fatalError(SAXParseException spe) throws SAXException {
            throw spe;
        }
    }

    /**
     * Constructor de la clase.
     *
     */
    public ServicioXSECT(){
        Trace.trace(this.getClass().getName(), 32, aTraceID, "Construyendo ServicioXSEC");
    }

    /**
     * Inicializa los providers, las máscaras y el certificado por defecto.
     * @throws java.io.IOException
     */
    private void init() throws IOException {
        addproviders();
        initMascaras();
        // Si hay certificado por defecto configurado
        if ((_CertificadoPassword != null  ) && (_CertificadoPath != null   )){
            String clave_final = calculaClaveCertCliente(_CertificadoPassword);
            readDefaultCertificate(this._CertificadoPath, clave_final);

        }else {
            Trace.debug(this.getClass().getName(),"No se ha configurado un certificado por defecto en el servicio (dsesrvce), se usará el marcado en tiempo de ejecución");

        }
    }

    /**
     * Inicialización del componente. Aqui realizaremos la inicialización de mascaras y providers
     * de firma.
     */
    public Object initializeFrom(Tag aTag)  throws IOException,DSEException {
        super.initializeFrom(aTag);
        TagAttribute attribute = null;
        for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements(); )  {
            attribute = (TagAttribute)attributes.nextElement();
           if (attribute.getName().equalsIgnoreCase("CertificadoPath")) {
                this._CertificadoPath = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("CertificadoPassword")) {
                this._CertificadoPassword = ((String) attribute.getValue()).trim() ;
          
            } else if (attribute.getName().equalsIgnoreCase("Canonalizacion")) {
                this._CanonAlgor  = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("NameSpaceDSIG")) {
                this._NameSpaceDSIG = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("XMLEncoding")) {
                this._Encoding = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("DigestMethod")) {
                this._DigestMethod = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("APPCOD")) {
                this.APP_COD = ((String) attribute.getValue()).trim() ;
            } else if (attribute.getName().equalsIgnoreCase("IdAttributeNS")) {
                this._IdAttributeNS = ((String) attribute.getValue()).trim() ;
            }
        }
        if (this._IdAttributeNS == null){
            this._IdAttributeNS ="Id";
        }
        Trace.debug(this.getClass().getName(),"_CertificadoPath:" + this._CertificadoPath );
        Trace.debug(this.getClass().getName(),"_CertificadoPassword: *****" );
        Trace.debug(this.getClass().getName(),"_CanonAlgor:" + this._CanonAlgor);
        Trace.debug(this.getClass().getName(),"_NameSpaceDSIG:" + this._NameSpaceDSIG );
        Trace.debug(this.getClass().getName(),"_Encoding:" + this._Encoding );
        Trace.debug(this.getClass().getName(),"_DigestMethod:" + this._DigestMethod );
        Trace.debug(this.getClass().getName(),"_APP_COD:" + this.APP_COD );
        Trace.debug(this.getClass().getName(), "Servicio XSECT inicializado:" + this.toString());
        init();
        return (Object) this;
    }

    /**
     *
     * Representación del servicio con sus atributos.
     *
     * @return String
     */
    public String toString (){
        StringBuffer sb = new StringBuffer();
        sb.append("<"+getTagName());
        sb.append(" CertificadoPath="+this._CertificadoPath);
        sb.append(" Canonalizacion="+this._CanonAlgor);
        sb.append(" NameSpaceDSIG="+this._NameSpaceDSIG);
        sb.append(" Encoding="+this._Encoding);
        sb.append(" APPCOD="+this.APP_COD);
        sb.append(" >");
        return sb.toString();
    }

    /**
     * Lee el certificado por defecto desde un fichero PKCS#12 y obtiene los
     * componentes que vamos a necesitar.
     *
     * @param certFile String
     * @param certPwd String
     */
    private void readDefaultCertificate(String certFile,String certPwd) {
        try {
            Trace.debug(this.getClass().getName(), "Servicio XSECT: cargando certificado por defecto:"+certFile);
             // Decrypt private key from PKCS#12 file.                        
            PKCS12  pkcs12= new PKCS12(new FileInputStream(certFile));
            Trace.debug(this.getClass().getName(), "Fichero con certificado encontrado");
            pkcs12.decrypt(certPwd.toCharArray());
            Trace.debug(this.getClass().getName(), "Fichero con certificado descifrado");
            PrivateKey rsaPKey = pkcs12.getKeyBag().getPrivateKey();
            Trace.debug(this.getClass().getName(), "Clave privada encontrada");
            this.defaultSignerKey_=(RSAPrivateKey) rsaPKey;


            // recuperamos el certificado
            CertificateBag certbag [] = pkcs12.getCertificateBags();
            X509Certificate x509Cert[] = CertificateBag.getCertificates(certbag);
            this.defaultSignerCertificate_=x509Cert[0];
            Trace.debug(this.getClass().getName(), "Certificado recuperado con éxito");
            return ;
        }catch (PKCSException pe) {
            Trace.error(this.getClass().getName(), pe);
            return ;
        } catch (java.io.IOException ioe){

            Trace.error(this.getClass().getName(), ioe);
            return ;
        }catch (Exception th){
            Trace.error(this.getClass().getName(), th);

            return ;
        }
    }



    /**
     * Añadimos los providers al sistema de seguridad.
     */
    private synchronized void addproviders() {
        Trace.debug(this.getClass().getName(), "Adding XSECT providers....");
        _ProveedoresIncluidos = true;
         Security.addProvider(new IAIK());
         this.xsecProvider = new XSecProvider();
         Security.addProvider(xsecProvider);
        Trace.debug(this.getClass().getName(), "Adding XSECT providers....OK");
    }

    /**
     * Método de firma.
     *
     * Firma con todos los parámetros bajo demanda.
     * certPath es el path al certificado completo, certPwd es la contraseña del certificado, marcada.
     *
     *
     * @param xml2sign              Documento a firmar
     * @param CanonicalizationMethod Método de canonalización, permitidos
     * "INCLUSIVE", "INCLUSIVE_WITH_COMMENTS", "EXCLUSIVE", "EXCLUSIVE_WITH_COMMENTS"
     * @param DiggestMethod         Algoritmo de cálculo de los diggest de los nodos firmados, permitidos
     * "SHA-1", "SHA-256", "SHA-512"
     * @param anOutputEncoding      Codificación de salida valida en java.
     * @param dsigNameSpace         NamespaceDSIG
     * @param nodes2Sign            Propiedades con los nodos a firmar, en formato <id de firma  nodo="nombre de cada elemento">
     * @return String
     */
    public  String firma(final String xml2sign, final String CanonicalizationMethod, final String DiggestMethod,final String anOutputEncoding, final String dsigNameSpace, String certPath, String certPwd,Properties nodes2Sign)
    throws BbvaARQException {
        try {
           Trace.debug(this.getClass().getName(), "Ejecutando firma con parámetros bajo demanda...");
            InputSource is = new InputSource(new java.io.StringReader(xml2sign));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc2sign = dbf.newDocumentBuilder().parse(is);
            Trace.debug(this.getClass().getName(), "Parseando documento de entrada....OK");
            String aNodeID = null;
            String aNodeName = null;
             // Creamos la factoria
            javax.xml.crypto.dsig.XMLSignatureFactory fac = iaik.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM", xsecProvider);


            // Método de diggest
            this.getDiggestMethod(DiggestMethod.trim(), fac);

            //Método de canonalización
            CanonicalizationMethod canon = this.getCanonicalizationMethod(CanonicalizationMethod.trim(), fac);

            // Método de firma.
            SignatureMethod smethod = fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null);

            String clave_final = this.calculaClaveCertCliente(certPwd);
            Hashtable certs= readCertificate(certPath, clave_final);
            RSAPrivateKey signerKey_= (RSAPrivateKey) certs.get("key");
            X509Certificate signerCertificate_ = (X509Certificate) certs.get("cert");
            DOMSignContext dsc = new DOMSignContext(signerKey_, doc2sign.getDocumentElement());
            dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", dsigNameSpace.trim());
            Trace.debug(this.getClass().getName(), "Preparando generador de firmas....OK");
             // Creamos las referencias en todas. Y ponemos el namespace
            Vector referencias = new Vector();
            // Recuperamos todos los nodos a firmar de las propiedades
            // Para ello obtenemos las claves y luego sus valores
            Enumeration nodeNames = nodes2Sign.keys();
            while (nodeNames.hasMoreElements()) {
                aNodeID =  ((String) nodeNames.nextElement()).trim();
                aNodeName = nodes2Sign.getProperty(aNodeID).trim();
                referencias.add(fac.newReference("#" + aNodeID, this.getDiggestMethod(DiggestMethod.trim(), fac)));
                // buscamos los nombre de los elementos
                NodeList nl = doc2sign.getDocumentElement().getElementsByTagName( aNodeName);
                // recuperamos el elemento
                Element el = (Element) nl.item(0);
                dsc.setIdAttributeNS(el, null,this._IdAttributeNS);
            }

            // Rellenamos la SignedInfo
            SignedInfo si = fac.newSignedInfo(canon, smethod, referencias);
            Trace.debug(this.getClass().getName(), "SignedInfo creada....OK");
            //Ponemos el certificado
            List x509DataContent = new ArrayList();
            x509DataContent.add(signerCertificate_);
            KeyInfoFactory keyInfoFactory = KeyInfoFactory.getInstance("DOM", xsecProvider);
            X509Data x509Data = keyInfoFactory.newX509Data(x509DataContent);

            List keyInfoContent = new ArrayList();
            keyInfoContent.add(x509Data);
            KeyInfo keyinfo = keyInfoFactory.newKeyInfo(keyInfoContent, "KeyInfo");
            Trace.debug(this.getClass().getName(), "Preparado certificado....OK");
            // Obtenemos la firma
            javax.xml.crypto.dsig.XMLSignature signature = fac.newXMLSignature(si, keyinfo);
            signature.sign(dsc);
            Trace.debug(this.getClass().getName(), "Realizando firma....OK");
            /**
             * Preparamos la salida del resultado
             */
            javax.xml.transform.TransformerFactory tf  = javax.xml.transform.TransformerFactory.newInstance();
            javax.xml.transform.Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.ENCODING, anOutputEncoding.trim());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            trans.transform(new DOMSource(doc2sign), new StreamResult(baos));
            Trace.debug(this.getClass().getName(), "Parseando documento firmado...OK");
            return new String(baos.toByteArray(), anOutputEncoding.trim());
        } catch (Throwable th) {
            Trace.error("Se ha producido un error durante la firma", th.toString());
            throw BbvaARQException.tipificarExcepcion("ARQ1300000", th);
        }
    }
        /**
     *
     * @param value String
     * @param factory XMLSignatureFactory
     * @return CanonicalizationMethod
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    private CanonicalizationMethod getCanonicalizationMethod(String value, XMLSignatureFactory factory) throws
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        if (value.equalsIgnoreCase("INCLUSIVE")) {
            return factory.newCanonicalizationMethod(
                    CanonicalizationMethod.INCLUSIVE,
                    (C14NMethodParameterSpec) null);
        }
        if (value.equalsIgnoreCase("INCLUSIVE_WITH_COMMENTS")) {
            return factory.newCanonicalizationMethod(
                    CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
                    (C14NMethodParameterSpec) null);
        }
        if (value.equalsIgnoreCase("EXCLUSIVE")) {
            return factory.newCanonicalizationMethod(
                    CanonicalizationMethod.EXCLUSIVE,
                    (C14NMethodParameterSpec) null);
        }
        if (value.equalsIgnoreCase("EXCLUSIVE_WITH_COMMENTS")) {
            return factory.newCanonicalizationMethod(
                    CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS,
                    (C14NMethodParameterSpec) null);
        }
        return factory.newCanonicalizationMethod(
                    CanonicalizationMethod.EXCLUSIVE,
                    (C14NMethodParameterSpec) null);

    }
    /**
     * Obtiene el método de digestión
     * @param value String
     * @param factory XMLSignatureFactory
     * @return DigestMethod
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    private DigestMethod getDiggestMethod(String value, XMLSignatureFactory factory) throws
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        try {
        if (value.equalsIgnoreCase("SHA1") || value.equalsIgnoreCase("SHA-1")){
                return factory.newDigestMethod(DigestMethod.SHA1, null);
        }
        if (value.equalsIgnoreCase("SHA256") || value.equalsIgnoreCase("SHA-256")){
                 return factory.newDigestMethod(DigestMethod.SHA256, null);
        }
        if (value.equalsIgnoreCase("SHA512") || value.equalsIgnoreCase("SHA-512")){
                 return factory.newDigestMethod(DigestMethod.SHA512, null);
        }
        return factory.newDigestMethod(DigestMethod.SHA1, null);// default
    }
        catch (NoSuchAlgorithmException nsae){
            Trace.error(this.getClass().getName(), nsae);
            throw nsae;
        } catch (InvalidAlgorithmParameterException ipae){
            Trace.error(this.getClass().getName(), ipae);
            throw ipae;
        }
    }

    /**
     * Recupera el conjunto de referencias a firmar.
     * @return Vector
     */
    private Vector getReferences(Vector nodeNames,DigestMethod dm, XMLSignatureFactory factory){
        Vector referencias = new Vector();
        int total = nodeNames.size();
        String aNodeName =null;
        for (int t=0; t<total;t++){
            aNodeName ="#"+((String) nodeNames.get(t));
            referencias.add(factory.newReference(aNodeName, dm));
        }
        return referencias;
    }


   public static void main (String[] arg){
        ServicioXSECT sx = new ServicioXSECT();
         try{
             sx.init();
             // Cargamos el XML como una cadena.
             String xml2sign = sx.leeXML("D:/Proyecto/Desarrollos/FirmaAyto/afirmar.xml");
             Properties p = new Properties();
             p.setProperty("ABCDEF","ns:Respuesta");
             System.out.println(sx.firma(xml2sign, "EXCLUSIVE", "sha1", "iso-8859-1", "dsig", "D:/Proyecto/Desarrollos/FirmaAyto/firmayma.12345678.pfx", "12345678", p));
         } catch (Exception ioe){
             ioe.printStackTrace(); }
   }

  private String leeXML(String xmlPath)
        throws java.io.IOException{
        java.lang.String line =null;
        FileReader fr = new java.io.FileReader(xmlPath);
        java.io.BufferedReader br = new java.io.BufferedReader(fr);
        line = br.readLine();
        StringBuffer sb = new StringBuffer();
        while (line != null) {
            sb.append(line.trim());
            line = br.readLine();
        }
        return sb.toString();
    }
  /**
     * Lee el certificado indicado desde un fichero PKCS#12 y obtiene los
     * componentes que vamos a necesitar.
     */
    private Hashtable readCertificate(String certFile,String certPwd) {
        try {
            Trace.debug(this.getClass().getName(), "Cargando certificado bajo demanda cert:"+certFile);
             // Decrypt private key from PKCS#12 file.                        
            PKCS12  pkcs12= new PKCS12(new FileInputStream(certFile));
            pkcs12.decrypt(certPwd.toCharArray());
            PrivateKey rsaPKey = pkcs12.getKeyBag().getPrivateKey();
            RSAPrivateKey signerKey_=(RSAPrivateKey) rsaPKey;
            

            // recuperamos el certificado
            CertificateBag certbag [] = pkcs12.getCertificateBags();
            X509Certificate x509Cert[] = CertificateBag.getCertificates(certbag);
            X509Certificate signerCertificate_=x509Cert[0];
            Trace.debug(this.getClass().getName(), "Cargando certificado bajo demanda...OK");
            Hashtable h = new Hashtable();
            h.put("key", signerKey_);
            h.put("cert", signerCertificate_);
            return h;

        }catch (PKCSException pe) {
            Trace.error(this.getClass().getName(), pe);

        } catch (java.io.IOException ioe){
            Trace.error(this.getClass().getName(), ioe);

        }
        Trace.error(this.getClass().getName(), "Error de obtencion del certificado!!!");
        return null;
    }
    /**
     * Método de validacin de firmas
     *
     * @param xml2val String nos pasarán el texto en formato XML de la respuesta firmada.
     * @param nombresNodos String[] Nombre de los nodos que se han firmado
     * @return boolean false si la firma no es correcta, true ...
     */
	public boolean validarFirma(String xml2val,String[] nombresNodos)
    throws BbvaARQException {
       return this.checkFirma(xml2val,nombresNodos);
    }

	/**
	 * validarFirma  verifica  si el xml indicado y la firma del mismo no contienen errores
     * y valida el xml recibido contra su esquema.
	 *
	 * @param xml2val         String nos pasarán el texto en formato XML de la respuesta firmada.
	 * @param nombresNodos    String[] Nombre de los nodos que se han firmado
	 * @param nombreXSD       String La ruta del fichero xsd contra el que validar el xml
	 * @return                boolean false si la firma no es correcta o el xml no valida contra su xsd, true ...
	 * @throws                BbvaARQException
	 */
	public boolean validarFirma(String xml2val,String[] nombresNodos, String nombreXSD)
    throws BbvaARQException {

	    if (validarXmlvsXsd(xml2val, nombreXSD) && this.checkFirma(xml2val,nombresNodos)) {
            return true;
        }
        else {
            return false;
        }

    }

	/**
	 * validarXmlvsXsd valida el xml indicado contra el xsd indicado
	 *
	 * @param sFichXml      String El texto XML a validar
	 * @param sFichXsd      String La ruta del esquema contra el que validar
	 * @return              boolean true - Valida el xml con su esquema
	 *                              false- No son válidos
	 */
    private boolean validarXmlvsXsd(String sFichXml, String sFichXsd) {

        java.io.Reader xmlReader = null;
        java.io.Reader xsdReader = null;
        break_validation:
        {
                // Indicamos que importa el espacio de nombres
                boolean NAME_SPACE_AWARE = true;
                // Activamos la validación
                boolean VALIDATING = true;
                // Propiedad usada para especificar el lenguaje de nuestro esquema
                String SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
                // Valores usados para especificar el lenguaje de nuestro esquema y la
                // fuente del mismo.
                String SCHEMA_LANGUAGE_VAL = "http://www.w3.org/2001/XMLSchema";
                String SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

                Trace.debug(this.getClass().getName(), "Se comienta la validación del esquema...");
                try {
                    xmlReader = new java.io.StringReader(sFichXml);
                    xsdReader = new java.io.FileReader(sFichXsd);
                    // Crear una fábrica de SAX
                    javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.
                            newInstance();
                    // Establecer los valores de la fábrica de SAX
                    factory.setNamespaceAware(NAME_SPACE_AWARE);
                    factory.setValidating(VALIDATING);
                    // No se admiten DOCTYPE (entidades externas)
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

                    // Crear un SAX parser desde la fábrica.
                    javax.xml.parsers.SAXParser parser = factory.newSAXParser();

                    // Establecer los valores del Parser
                    parser.setProperty(SCHEMA_LANGUAGE, SCHEMA_LANGUAGE_VAL);
                    parser.setProperty(SCHEMA_SOURCE, new InputSource(xsdReader));
                    // Establecer un manejador de excepciones para controlar los
                    // errores.
                    org.xml.sax.helpers.DefaultHandler handler = new XmlDefaultHandler();
                    // Parsear el Xml
                    parser.parse(new org.xml.sax.InputSource(xmlReader), handler);

                } catch (javax.xml.parsers.FactoryConfigurationError e) {
                    Trace.error(this.getClass().getName(), "Excepción en validación del esquema: " + e.getMessage());
                    break break_validation;
                } catch (javax.xml.parsers.ParserConfigurationException e) {
                    Trace.error(this.getClass().getName(), "Excepción en validación del esquema: " + e.getMessage());
                    break break_validation;
                } catch (org.xml.sax.SAXException e) {
                    Trace.error(this.getClass().getName(), "Excepción en validación del esquema: " + e.getMessage());
                    break break_validation;

                } catch (java.io.IOException e) {
                    Trace.error(this.getClass().getName(), "Excepción en validación del esquema: " + e.getMessage());
                    break break_validation;
                }

                Trace.debug(this.getClass().getName(), "El esquema es válido.");
                return true;
            }
    return false;
    }

    /**
     * Validación de la firma. Valida la firma y, si no es correcta,
     * deja traza del estado de cada referencia.
     *
     * @param xml2val String nos pasarán el texto en formato XML de la respuesta firmada.
     * @param nombresNodos String[] Nombre de los nodos que se han firmado
     * @return boolean true si la firma es correcta, false en caso contrario
     * @throws BbvaARQException
     */
	private boolean checkFirma(String xml2val,String[] nombresNodos)throws BbvaARQException{
     boolean res = false;
     Trace.debug(this.getClass().getName(), "Ejecutando validación de firma...");
     InputSource is = new InputSource(new java.io.StringReader(xml2val));
     DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
     documentBuilderFactory.setNamespaceAware(true);
     NodeList nodeList = null ;
     Document document = null;

     try {
     // No se admiten DOCTYPE (entidades externas)
     documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
     document = documentBuilderFactory.newDocumentBuilder().parse(is);
     // Find Signature element
     nodeList = document.getElementsByTagNameNS(XMLSignature.XMLNS,"Signature");
     if (nodeList.getLength() == 0) {
                                      Trace.error(this.getClass().getName(), "Firma no encontrada.");
                                      return res;
     }
     } catch (Exception e){
                         Trace.error(this.getClass().getName(), "Excepción en validación de firma: " + e.getMessage());
                         return res;
     }
     // Create a DOM XMLSignatureFactory that will be used to unmarshal the
     // document containing the XMLSignature
     XMLSignatureFactory xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM");
     // Create a DOMValidateContext and specify a KeySelector
     // and document context
     DOMValidateContext domValidateContext = new
     DOMValidateContext(new MyKeySelector(), nodeList.item(0));

     try {
     for (int i = 0; i < nombresNodos.length; i++){
       NodeList nl = document.getDocumentElement().getElementsByTagName( nombresNodos[i]);
       if (nl.getLength() == 0) {
                            Trace.debug(this.getClass().getName(), "Nodo no encontrado: "+ nombresNodos[i]);
                            return res;
                          }
       Element el = (Element) nl.item(0);
       // Los bloques del XML contra los que se validará
                          // la firma se identifican por el atributo _IdAttributeNS. Por tanto no filtramos por namespace
                          domValidateContext.setIdAttributeNS(el, null, this._IdAttributeNS);
                                    }
     } catch (Exception e){
                        Trace.error(this.getClass().getName(), "Error buscando nodos firmados " + e.getMessage());
                        return res;
       }


     // Turn on cache
          domValidateContext.setProperty(
                  "javax.xml.crypto.dsig.cacheReference",
                  Boolean.TRUE);
                  // Unmarshal the XMLSignature
     XMLSignature signature = null;
          try {
             signature = xmlSignatureFactory.unmarshalXMLSignature(domValidateContext);
             if (signature.validate(domValidateContext)) {
                Trace.debug(this.getClass().getName(), "Firma válida.");
                res = true;
                return res;
            }
            else {
              boolean valid = signature.getSignatureValue().validate(domValidateContext);
              Trace.debug(this.getClass().getName(), "Firma no válida:");
              Trace.debug(this.getClass().getName(), "signature validation status: " + valid);

              // comprobamos los subnodos
              Iterator iterator = signature.getSignedInfo().getReferences().iterator();
              Reference r;
              int j =0;
              while (iterator.hasNext()) {
                r = (Reference) iterator.next();
                InputStream digestStream = r.getDigestInputStream();

                int length = ((ByteArrayInputStream)digestStream).available();
                        byte[] buff = new byte[length];
                        digestStream.read(buff);
                 valid = r.validate(domValidateContext);
                 Trace.debug(this.getClass().getName(), "reference[" + j + "] validation status: " + valid);
                 j++;
                                 }
            }
            } catch (javax.xml.crypto.MarshalException e) {
              Trace.error(this.getClass().getName(), "MarshalException: " + e.getMessage());
            }catch (javax.xml.crypto.dsig.XMLSignatureException e) {
                        Trace.error(this.getClass().getName(), "XMLSignatureException" + e.getMessage());
            } catch (IOException e) {
              Trace.error(this.getClass().getName(), "IOException" + e.getMessage());
            }
            return res;
    }

    /**
     * Método de firma.
     *
     * Firma. Usa el certificado por defecto cargado en la inicialización.
     * @param xml2sign              Documento a firmar
     * @param CanonicalizationMethod Método de canonalización, permitidos
     * "INCLUSIVE", "INCLUSIVE_WITH_COMMENTS", "EXCLUSIVE", "EXCLUSIVE_WITH_COMMENTS"
     * @param DiggestMethod         Algoritmo de cálculo de los diggest de los nodos firmados, permitidos
     * "SHA-1", "SHA-256", "SHA-512"
     * @param anOutputEncoding      Codificación de salida valida en java.
     * @param dsigNameSpace         NamespaceDSIG
     * @param nodes2Sign            Propiedades con los nodos a firmar, en formato <id de firma  nodo="nombre de cada elemento">
     * @return String
     */
    public  String firma(final String xml2sign,final String CanonicalizationMethod,final String DiggestMethod,final String anOutputEncoding,final  String dsigNameSpace,Properties nodes2Sign)
    throws BbvaARQException {
        try {
            Trace.debug(this.getClass().getName(), "Ejecutando firma con parámetros por defecto (dsesrvce)...");
            InputSource is = new InputSource(new java.io.StringReader(xml2sign));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc2sign = dbf.newDocumentBuilder().parse(is);
            Trace.debug(this.getClass().getName(), "Parseando documento de entrada....OK");
            String aNodeID = null;
            String aNodeName = null;
             // Creamos la factoria
            javax.xml.crypto.dsig.XMLSignatureFactory fac = iaik.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM", xsecProvider);

            
            // Método de diggest
                Trace.debug(this.getClass().getName(), "DiggestMethod:"+DiggestMethod.trim());
            this.getDiggestMethod(DiggestMethod.trim(), fac);

            //Método de canonalización
            CanonicalizationMethod canon = this.getCanonicalizationMethod(CanonicalizationMethod.trim(), fac);

            // Método de firma.
            SignatureMethod smethod = fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null);


            DOMSignContext dsc = new DOMSignContext(this.defaultSignerKey_, doc2sign.getDocumentElement());
            dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", dsigNameSpace.trim());
            Trace.debug(this.getClass().getName(), "Preparando generador de firmas....OK");
             // Creamos las referencias en todas. Y ponemos el namespace
            Vector referencias = new Vector();
            // Recuperamos todos los nodos a firmar de las propiedades
            // Para ello obtenemos las claves y luego sus valores
            Enumeration nodeNames = nodes2Sign.keys();
            while (nodeNames.hasMoreElements()) {
                aNodeID =  ((String) nodeNames.nextElement()).trim();
                aNodeName = nodes2Sign.getProperty(aNodeID).trim();
                referencias.add(fac.newReference("#" + aNodeID, this.getDiggestMethod(DiggestMethod.trim(), fac)));
                // buscamos los nombre de los elementos
                NodeList nl = doc2sign.getDocumentElement().getElementsByTagName( aNodeName);
                // recuperamos el elemento
                Element el = (Element) nl.item(0);
                dsc.setIdAttributeNS(el, null,this._IdAttributeNS);
            }

            // Rellenamos la SignedInfo
            SignedInfo si = fac.newSignedInfo(canon, smethod, referencias);
            Trace.debug(this.getClass().getName(), "SignedInfo creada....OK");

            //Ponemos el certificado

            List x509DataContent = new ArrayList();
            x509DataContent.add(this.defaultSignerCertificate_);
            KeyInfoFactory keyInfoFactory = KeyInfoFactory.getInstance("DOM", xsecProvider);
            X509Data x509Data = keyInfoFactory.newX509Data(x509DataContent);

            List keyInfoContent = new ArrayList();
            keyInfoContent.add(x509Data);
            KeyInfo keyinfo = keyInfoFactory.newKeyInfo(keyInfoContent, "KeyInfo");
            Trace.debug(this.getClass().getName(), "Preparado certificado....OK");
            // Obtenemos la firma
            XMLSignature signature = fac.newXMLSignature(si, keyinfo);
            signature.sign(dsc);
            Trace.debug(this.getClass().getName(), "Realizando firma....OK");
            /**
             * Preparamos la salida del resultado
             */
            javax.xml.transform.TransformerFactory tf  = javax.xml.transform.TransformerFactory.newInstance();
            javax.xml.transform.Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.ENCODING, anOutputEncoding.trim());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            trans.transform(new DOMSource(doc2sign), new StreamResult(baos));
            Trace.debug(this.getClass().getName(), "Parseando documento firmado...OK");
            return new String(baos.toByteArray(), anOutputEncoding.trim());
        } catch (Exception th) {
            Trace.debug(this.getClass().getName(), "Error:"+th.toString());
            Trace.error(this.getClass().getName(),  th);
            throw BbvaARQException.tipificarExcepcion("ARQ1300000", th);
        }
    }
    
    /**
     * Método de firma.
     *
     *
     * Firma con todos los parámetros por defecto del servicio. Usa el certificado por defecto.
     *
     *
     * @param xml2sign              Documento a firmar
     * @param nodes2Sign            Propiedades con los nodos a firmar, en formato <id de firma  nodo="nombre de cada elemento">
     * @return String
     */
    public String firma(String xml2sign, Properties nodes2Sign)
    throws BbvaARQException{
        String signedXML = this.firma(  xml2sign, this._CanonAlgor,
                                        this._DigestMethod,
                                        this._Encoding,
                                        this._NameSpaceDSIG,
                                        nodes2Sign);
        return signedXML;
    }

    private synchronized void initMascaras(){
      if (this._Mascaras == null) {
      Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras XSECT.");
        this._Mascaras = new Properties();
        this._Mascaras.setProperty("AEAT_M1","MASCARA_PLACEHOLDER");
        Trace.trace(this.getClass().getName(), 32, aTraceID, "Iniciando carga de máscaras XSECT...ok");
        }
    }


    /**
     * Obtiene la clave final del certificado combinando (XOR) la clave parcial
     * con la máscara de la aplicación.
     */
    private String calculaClaveCertCliente(String certificatePwd_)throws IOException{
         Trace.trace(this.getClass().getName(), 32, aTraceID, "Calculando clave certificado cliente para "+this.getAPP_COD());
        String mascara;
        mascara =  this._Mascaras.getProperty(this.getAPP_COD());
        BbvaBitSet bs1 = new BbvaBitSet(certificatePwd_, "ParcialKey");
        BbvaBitSet bs2 = new BbvaBitSet(mascara, "mascara");
        bs1.xor(bs2);
        
         bs1.asHexString(" ");
        
         Trace.trace(this.getClass().getName(), 32, aTraceID, "Calculando clave certificado cliente para "+this.getAPP_COD()+"...OK");
        return new String(bs1.asByteArray());
    }
    private String getAPP_COD() {
        return APP_COD;
    }

    private void setAPP_COD(String app_cod) {
        this.APP_COD = app_cod;
    }
}
