package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQQueue;
import com.meltenix.ii.sf.comunicaciones.MQQueuePoolService;
import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Sends user and data through an MQ pool and returns the reply, which is the generated PDF.
 */
public class ServicioPDFAOS extends Service {


    /**
    * Identificador de traza para utilizacion en el servicio.
    **/
    private static final String aTraceID = "PDFAOS";

    /**
    * TODO: Dejar configurable.
    **/
    private static final String STRING_USUARIO = "&";

    protected MQQueuePoolService mqPool = null;

    protected String poolName = null;

    protected BbvaMQQueue mqService = null;

    /**
    *
    * Contructor por defecto.
    **/
    public ServicioPDFAOS() {
    }

    /**
    * Constructor con nombre de servicio 
    *
    * @param aName nombre del servicio.
    **/
    public ServicioPDFAOS(String aName) throws IOException {
        super(aName);
    }

   /** 
    * Envia una peticion y recibe el resultado (fichero PDF adjunto).
    * 
    * @param mensaje
    * @return El contenido recibido como respuesta
    * @throws BbvaARQException
    */    
   protected byte[] enviar(String mensaje) 
      throws BbvaARQException 
   {
      byte[] aMessageId   = (byte[]) null;
      byte[] PDF             = (byte[]) null;
      BbvaMQQueue mqService  = null;
      try {
         try {
            // Waits up to 50000 ms for a free connection from the pool.
            mqService  = mqPool.borrowConnection(50000L);
            aMessageId = mqService.putMsg(mensaje);
            PDF          = mqService.getMsg(aMessageId);
         } catch (Exception e) {
      	     // Any MQ failure is wrapped with code ARQ0200505 before it reaches the outer handler.
      	     throw new BbvaARQException("ARQ0200505", "02", "00", e);
         }
      } catch (Throwable e){
         try {
            if(mqService!=null){
               mqPool.returnConnection(mqService);
            }
         } catch(Exception aExc){
            throw BbvaARQException.tipificarExcepcion("ARQ0200525", aExc);
         }
         throw e;
      }
      try {       
         if(mqService!=null){
            mqPool.returnConnection(mqService);
         }
         // The connection is returned on success too, so it never stays borrowed.
         return PDF;
      }catch(Exception aExc){
            throw BbvaARQException.tipificarExcepcion("ARQ0200525", aExc);
      }
   }


   /** 
    * Genera el fichero PDFAOS partiendo de los datos que le son dados.
    * 
    * @param contDat
    * @param user
    * @return El fichero PDF generado
    * @throws BbvaARQException
    */    
    public byte[] generaPDFAOS(String contDat, String user)
      throws BbvaARQException {

      byte[] PDFFile = (byte[]) null;

        try {
            // Comprobamos entrada y creamos String destino.
            if ((user == null) || (contDat == null) ||
                (user.length()<=0) || (contDat.length()<=0)) {
                    throw new Exception("Los datos recibidos no son correctos: "+user+" "+contDat);
            }

            // Empaquetando el usuario y los datos
            byte[] cadenaContenido = handleContent(user,contDat);
          

            // Obtencion del pool de MQ.
            mqPool = (MQQueuePoolService) Context.currentContext().getService(poolName);

            // Enviamos el mensaje.
            PDFFile =  enviar(Util.convertirByteArrayAString(cadenaContenido));

            // A null reply from getMsg would throw here and be typed as ARQ1300000; an empty one
            // is only traced.
            if (PDFFile.length==0) {
                Trace.trace(this.getClass().getName(),
                    8,
                    "Se ha devuelto un fichero vacío para la petición del usuario: "+user);    
            }
            return PDFFile;


        } catch (Throwable thr) {

            Trace.trace(this.getClass().getName(),
                    8,
                    "Se ha producido un error en la generación del fichero PDF para el usuario: "+user+" - "+thr);    
            throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);    
        }
    }


    /**
     * Prepara el contenido: usuario y datos separados por '&'.
     * 
     * @param user
     * @param datFile
     * @return
     */
    protected byte[] handleContent(String user, String datFile) {

        // Neither value is escaped, so an '&' inside the user name can't be told apart from the
        // separator.
        String resp = user + STRING_USUARIO + datFile;
        // Converted with the platform default charset.
        return resp.getBytes();
    }


    /**
     * Método inicializador
     * @see com.ibm.dse.base.Service
     * @param aTag El tag de configuración del servicio
     * @return El propio servicio
     **/
    public Object initializeFrom(Tag aTag) 
        throws IOException, DSEException 
    {
        // Procesando la configuración particular de esta clase
        super.initializeFrom(aTag);
        
        Trace.trace(this.getClass().getName(),
                    32,
                    aTraceID,
                    "Inicializando servicio: "+aTag);
    
        Enumeration e = aTag.getAttrList().elements();
        TagAttribute tAttr = null;
        while(e.hasMoreElements())
        {
            // Recuperamos el atributo indicado...
            tAttr = (TagAttribute)e.nextElement();
 
            // Only poolName is read, in any letter case; the pool itself is looked up in the
            // current context on every request.
            if (tAttr.getName().equalsIgnoreCase("poolName"))
                poolName = (String) tAttr.getValue();
        }

        return this;
    }

}
