package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.security.provider.IAIK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Servicio para que un e-Notario compruebe la validez de un documento
 *  dentro de su arquitectura .
 * <p>
 * Configuración: IXSIL_INIT, TMP_PATH, XSD_FILE, IXSIL_DEBUG y AUTO_DELETE.
 * <p>
 * Depende de los recursos publicados en la configuración de IXSIL. 
 **/
public class ServicioNotarioXMLCheckS extends Service {

    /**
     * Trace identifier passed on every level-32 trace of this service; level-8 error traces are
     * written without it.
     */
    private static final String aTraceID = "SIGC";

    /**
    * Path a seguir para crear el temporal para fichero a firmar
    **/
    private String TMPPath_  = null;

    /**
    * Path al fichero de Inicializacion para IXSIL
    **/
    protected String IXSILInit_  = null;

    /**
    * Indica si se activara el tracing de IXSIL
    **/
    protected String IXSILDebug_  = null;

    /**
    * Nombre del fichero con el esquema XSD para chequeo del documento
    * en su forma XML.
    **/
    protected String XSDFile_ = null;

    /**
    * INFORMACION: Fichero temporal para las firmas
    **/
    protected String TmpFilePath_ = null;

    /**
    * Flag para controlar la inicializacion
    **/
    private static boolean ready = false;


    /**
     * Si se quiere borrar o no el fichero temporal que se va creando durante el proceso del servicio.
     */
    private String AutoDelete_ = null;
    
    /**
     * Crea una instancia del servicio de comprobación de firma digital
     * para un documento XML.
     **/
    public ServicioNotarioXMLCheckS() {
        // Only traces construction; every setting stays null until initializeFrom has run.
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Construyendo ServicioNotarioXMLCheckS: Comprobacion de XML firmados para e-Notario");    
    }

    /**
    * Comprueba la configuracion del servicio
    **/
    private void checkCfg(){
	// Missing settings are only traced at level 8, never rejected; a null IXSIL_INIT or TMP_PATH
	// surfaces later, when init or createTempFile is first called.
	if (IXSILInit_==null) {
	    Trace.trace(this.getClass().getName(), 
                        8, 
                        "NO se ha especificado fichero de inicializacion de IXSIL");
	}
	if (TMPPath_==null) {
	    Trace.trace(this.getClass().getName(), 
                        8, 
                        "NO se ha especificado directorio temporal de chequeo de firmas");
	}
	if (XSDFile_==null) {
	    Trace.trace(this.getClass().getName(), 
                        8, 
                        "NO se ha especificado fichero de schema XSD, para verificacion");
	}
    }

    /**
     * Comprueba si el documento dado (en un String) esta firmado.
     * La comprobacion es realizada frente al esquema dado, si se indica.
     * 
     * @param signedDoc
     * @param aXSDFile
     * @return true / false segun el resultado 
     * @throws BbvaARQException
     **/
    public boolean checkSignInXML(String signedDoc, String aXSDFile) 
        throws BbvaARQException
    {

        // A null document is reported as an invalid signature (false) rather than as an exception,
        // and no temporary file is created.
        if (signedDoc==null) {
            Trace.trace(this.getClass().getName(), 
                        8, 
                        "Error en la verificación: Documento nulo");
            return false;
        }
    
        // Actualizamos el valor del XSD en el caso, de que se haya pasado..
        String _xsdFile = XSDFile_;
        if (aXSDFile!=null) {
            // The schema passed in applies to this call only; the configured XSD_FILE is kept
            // for later calls on the same instance.
            _xsdFile = aXSDFile;
        }

        // Stays true; every failure path either returns false or throws, so reaching the end means
        // verify() passed.
        boolean _resultado = true;
      
        // Para la comprobación de la firma se graba
        // el documento en un fichero temporal
        File _tmpFichero 		        = null;
        // Declared outside the try so the finally block can close both streams and delete the file
        // on every exit path.
        Writer _tmpFileWriter	        = null;
        FileInputStream _tmpFicheroEntrada 	= null;

        // init runs inside the try so any initialisation failure is typed as ARQ1300000 like every
        // other error.
        try {
            // Inicializar todo, librerias, etc.
            init();
    		
            // 1. Grabado en disco, para el uso en la firma digital...
            _tmpFichero = File.createTempFile("CGN","XML",new File(TMPPath_));
            // Kept in a field so the failure trace can name the file that failed; with
            // AUTO_DELETE=no the file stays on disk for inspection.
            TmpFilePath_ = _tmpFichero.getAbsolutePath();
            _tmpFileWriter = new OutputStreamWriter(new FileOutputStream(_tmpFichero), encodingOf(signedDoc));
            // flush must happen before the file is reopened for reading, otherwise the verifier
            // could see a truncated document.
            _tmpFileWriter.write(signedDoc);
            _tmpFileWriter.flush();
    		
            // 2. Abrimos el fichero para obtener la entrada.
            _tmpFicheroEntrada =  new FileInputStream(_tmpFichero);
    
            // 3. Crear un <<IXSIL Verifier>>.
            URI baseURI = new URI("file",null,TmpFilePath_,null,null);
            // Only elements named Signature in the xmldsig namespace are verified; the prefix dsig
            // is bound by the next declaration.
            String signatureSelector= "//dsig:Signature";
            String namespaceDecls="dsig http://www.w3.org/2000/09/xmldsig#";
            Verifier verifier = new Verifier(_tmpFicheroEntrada,
                                             baseURI,
                                             signatureSelector,
                                             namespaceDecls,
                                             _xsdFile,
                                             null);
            // 4. Comprobamos la firma (activa la comprobación de firma).
            verifier.getSignature().verify();
    		
            Trace.trace(this.getClass().getName(), 
                        32, 
                        aTraceID,
                        "Firma comprobada y correcta");

        } catch (SignatureException se) {
            // Only a signature mismatch returns false; any other error, including an unparsable
            // document or a missing schema, is thrown as an exception.
            Trace.trace(this.getClass().getName(),
                        8,
                        "Detectada firma no válida (revisar "+TmpFilePath_+"): "+se);
            return false;
    
        } catch (Throwable thr) {
            // Catches Throwable, so Errors are also converted into the typed BbvaARQException.
            throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);
      	
        } 
		finally {
  	  // Both streams are closed here on every path; a close failure is only printed and never
  	  // hides the result or the original exception.
  	  try {
  	     if (_tmpFileWriter != null) {
  	         _tmpFileWriter.close();
  	     }
  	     if (_tmpFicheroEntrada != null) {
  	         _tmpFicheroEntrada.close();
  	     }
	    } catch (IOException e1) {
	     e1.printStackTrace();
	    }
       // The temporary file is deleted unless AUTO_DELETE is exactly "no" in any letter case; null
       // or any other value means delete.
       if ((_tmpFichero != null) && ((AutoDelete_== null) || !(AutoDelete_.equalsIgnoreCase("no")))) {
         _tmpFichero.delete(); // el.. tempfile....
       }
      }
        
        return _resultado;
    }

    /**
     * Devuelve la codificacion declarada en el prologo XML, o UTF-8 si no se declara.
     **/
    static String encodingOf(String doc) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
            "^\\uFEFF?\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._\\-]+)[\"']").matcher(doc);
        return m.find() ? m.group(1) : "UTF-8";
    }


    /**
     * Provoca la correcta inicializacion del servicio y para ello llama
     * a las clases necesarias de IAIK...
     * <p>
     * TODO: ¿Como consigo el proveedor criptografico desde el IXSIL_INIT?¿o es 
     *  	solamente para IXSIL, que para todo lo demas me vale IAIK?
     * 
     * @exception java.lang.Throwable cualquier problema es notificado.
     **/
    private synchronized void init()
        throws Throwable
    {
        // ready is static, so the provider and IXSIL are set up once per class loader; a second
        // instance with another IXSIL_INIT or IXSIL_DEBUG has no effect.
        if(!ready){
            Trace.trace(this.getClass().getName(), 
                        32, 
                        aTraceID,
                        "Añadiendo proveedor criptográfico de IAIK...");
            // Registration must come before IXSILInit.init so the IAIK algorithms are available
            // when IXSIL loads its configuration.
            IAIK.addAsProvider(false);
            Trace.trace(this.getClass().getName(), 
                        32, 
                        aTraceID,
                        "Añadiendo proveedor criptográfico de IAIK...O.K.");
    
            Trace.trace(this.getClass().getName(), 
                        32, 
                        aTraceID,
                        "Inicializacion de IXSIL...");
       
            // Unlike the signing service, the path goes in as the URI path component, so it should
            // be absolute.
            IXSILInit.init(new URI("file", null, IXSILInit_, null, null));
       
            Trace.trace(this.getClass().getName(), 
                        32, 
                        aTraceID,
                        "Inicializacion de IXSIL...OK");

            // Si se debe forzar el trazado de IXSIL...
            if ((IXSILDebug_!=null) && 
                (IXSILDebug_.equalsIgnoreCase("yes") || 
                 IXSILDebug_.equalsIgnoreCase("si") || IXSILDebug_.equalsIgnoreCase("true")) ){
               
                Trace.trace(this.getClass().getName(), 
                            32, 
                            aTraceID,
                            "Se activarán las trazas de IXSIL, revisar standard output");
                // Accepted values are yes, si or true in any letter case; anything else, or null,
                // leaves IXSIL tracing off.
                IXSILInit.setDebugLogPrintStream(System.out);

            }

            // Set only after every step has succeeded, so a failed init is retried in full on the
            // next call.
            ready = true;
        }
    }


    /**
     * Entrega al contexto del Servicio.
     * <p>
     * TODO: Observar y comprobar que el framework es capaz de entregar aquello que
     *   el usuario quiere...
     * 
     * @see com.ibm.dse.base.Service
     * @param aTag El tag de configuración del servicio
     * @return El propio servicio
     **/
    public Object initializeFrom(Tag aTag) throws IOException, DSEException
    {
        // Procesando la configuración particular de esta clase
        //  (TODO: Comprobar que las llamadas van en orden)
        super.initializeFrom(aTag);
        
        // Attribute names are matched case-sensitively here; an unknown name is silently ignored
        // and a repeated one keeps the last value.
        Enumeration e = aTag.getAttrList().elements();
        TagAttribute tAttr = null;
        while(e.hasMoreElements())
        {
            // Recuperamos el atributo indicado...
            tAttr = (TagAttribute)e.nextElement();
            
            if (tAttr.getName().equals("IXSIL_INIT")){

                IXSILInit_ = (String) tAttr.getValue();
	    
	            Trace.trace(this.getClass().getName(), 
    	                    32, 
        	                aTraceID,
            	            "IXSIL InitFile: "+IXSILInit_);
            }
            else
            if (tAttr.getName().equals("TMP_PATH")){

                // XML document is on TMP_PATH!!
                TMPPath_ = (String) tAttr.getValue();
                // comprobemos el final del path del fichero....
                if (!(TMPPath_.endsWith("/"))) {
                    // Ensures a trailing slash, e.g. "/tmp" becomes "/tmp/"; createTempFile treats
                    // it as a directory either way.
                    TMPPath_ = TMPPath_+ "/";
                }

                Trace.trace(this.getClass().getName(), 
                            32, 
                            aTraceID,
                            "Directorio temporal: "+TMPPath_);
        	    
            }
            else
            if (tAttr.getName().equals("XSD_FILE")){

                XSDFile_ = (String) tAttr.getValue();
                Trace.trace(this.getClass().getName(), 
                            32, 
                            aTraceID,
                            "Fichero con Schema XSD: "+XSDFile_);
            }
            else
            if (tAttr.getName().equals("IXSIL_DEBUG")){

                IXSILDebug_  = (String) tAttr.getValue();
                // Stores the IXSIL_DEBUG value, although the message text speaks of the schema
                // file.
                Trace.trace(this.getClass().getName(), 
                            32, 
                            aTraceID,
                            "Fichero con Schema XSD: "+IXSILDebug_);
            }
            else
            if (tAttr.getName().equals("AUTO_DELETE")){

                AutoDelete_  = (String) tAttr.getValue();
                Trace.trace(this.getClass().getName(), 
                            32, 
                            aTraceID,
                            "AutoDelete: "+AutoDelete_);
            }
        }
        // Runs after all attributes are read, so it only reports settings that are absent from the
        // whole tag.
        checkCfg();
        return this;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + getTagName());
        sb.append(" id=" + getName() + " IXSIL_INIT=" + IXSILInit_);
        sb.append(" >");
        return sb.toString();
    }
}
