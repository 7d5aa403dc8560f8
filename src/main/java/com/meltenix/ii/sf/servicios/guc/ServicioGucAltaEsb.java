package com.meltenix.ii.sf.servicios.guc;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mq.MQPoolGuc;
import com.meltenix.ii.sf.servicios.guc.soap.SoapGuc;
import com.meltenix.ii.sf.servicios.guc.util.ServicioGucUtilEsb;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/** 
 * <h1>SERVICIO DSE DE ALTA DE MENSAJES EN LA GUC.</h1>
 * 
 * <P>Este servicio DSE genera un mensaje en formato XML SOAP a partir de un contexto.</P>
 */
public class ServicioGucAltaEsb extends Service {
  private static final long serialVersionUID = -8999776364120477533L;
  private static final String aTraceID = "ServicioGucAltaEsb";

  final static String VERSION = "2008-11-26";


  
  protected static final String PAR_POOL = "pool";
  protected static final String PAR_TIPO = "tipo";
  protected static final String PAR_VERSION = "version";
  protected static final String PAR_DETALLE = "detalle";
  protected static final String PAR_CABECERADAT = "cabeceraDatos";
  protected static final String PAR_CABECERASER = "cabeceraServicio";
  protected static final String PAR_LOG = "log";

  
  protected String pool = null;
  protected String tipo = null;
  protected String version = null;
  protected String detalle = null;
  protected String cabeceradat = null;
  protected String cabeceraser = null;  
  protected String log = null;

  /**
   * Inicializarla etiqueta
   * 
   * @param aTag Etiqueta contenida en el xml del secvidor
   * @return Object
   * @throws IOException
   * @throws DSEException
   */
  public Object initializeFrom(Tag aTag) throws IOException, DSEException {
    // The superclass runs first so the tag name and id are set before the trace and toString use
    // them.
    super.initializeFrom(aTag);
    Trace.trace(this.getClass().getName(), 32, aTraceID,
        "Inicializando servicio: " + aTag);
    // Each parameter is looked up by name, ignoring case. rellena requires tipo, version, detalle,
    // cabeceraDatos and cabeceraServicio; pool is required by enviar; log is optional.
    this.pool = this.etiquetaValor(aTag, PAR_POOL);
    this.tipo = this.etiquetaValor(aTag, PAR_TIPO);
    this.version = this.etiquetaValor(aTag, PAR_VERSION);
    this.detalle = this.etiquetaValor(aTag, PAR_DETALLE);
    this.cabeceradat = this.etiquetaValor(aTag, PAR_CABECERADAT);
    this.cabeceraser = this.etiquetaValor(aTag, PAR_CABECERASER);   
    this.log = this.etiquetaValor(aTag, PAR_LOG);   
    return this;
  }

  /**
   * Devolver el valor del atributo de la etiqueta
   * 
   * @param t Etiqueta contenida en el xml del secvidor
   * @param atrib Nombre del atributo
   * @return Valor del atributo
   */  
  public String etiquetaValor(Tag t, String atrib) {
    String s = null;
    Enumeration attributes = t.getAttrList().elements();
    TagAttribute attribute;
    Object o;
    while (attributes.hasMoreElements()) {
      attribute = (TagAttribute) attributes.nextElement();
      // The last matching attribute wins. An empty value is turned into null, so a blank attribute
      // counts as missing in the checks of enviar and rellena.
      if (attribute.getName().equalsIgnoreCase(atrib)) {
        o = attribute.getValue();
        if (o != null) {
          s = (String) o;
        }
        if (s.length() == 0) {
          s = null;
        }
      }
    }
    return s;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("< ").append(this.getTagName());
    sb.append(" id=").append(this.getName());
    sb.append(" >");
    return sb.toString();
  }
  

  /**
   * Generar un mensaje de ALTA [EsbAltaMensaje.xsd]
   * 
   * @param ctxi Contexto de entrada
   */
  
  public void enviar(Context ctxi) {
    MQPoolGuc p = null;  
    String xml = null;
    // Only pool is checked here. The other parameters are checked in rellena, whose GucException
    // is caught below like any other failure.
    if (this.pool != null) {      
      try {    
        p = new MQPoolGuc(this.pool);
        xml = this.beanXmlSoap(ctxi);
        // Logging happens only when the log attribute equals "true", ignoring case. The XML then
        // goes to standard output and to the diary at level 2.
        if ("true".equalsIgnoreCase(log)){
        	System.out.println("\n"+xml);
        	FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,"SERVICIO GUC ALTA MENSAJE ESB", "\n"+ xml);
        }
        p.enviarMsg(xml);
      }
      catch (Throwable th) {
        // Every failure is traced at level 8, written to the diary at level 5 and rethrown to the
        // caller.
        Trace.trace(this.getClass().getName(), 8, aTraceID, th
            .toString());
        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,"SERVICIO GUC ALTA MENSAJE ESB", th.toString());
        throw new RuntimeException(th);
       }
    }
    else {
      Trace.trace(this.getClass().getName(), 8, aTraceID,
          "No se ha asignado valor al parámetro 'pool'");
      FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,"SERVICIO GUC ALTA MENSAJE ESB", "No se ha asignado valor al parámetro 'pool'");
    }
  }
  
  /**
   * Método principal para generar el xml SOAP equivalente al contexto
   * 
   * @param ctxi Contexto de entrada
   * @return String que contiene un XML SOAP.
   * @throws GucException 
   * @throws SOAPException 
   * @throws IOException 
   */
  
  private String beanXmlSoap(Context ctxi)
  	throws GucException, SOAPException, IOException {
    String r = null;
    SoapGuc sg = new SoapGuc();
    // The SOAP message must be initialised before rellena asks it for its header, service and body
    // sections.
    sg.inicializarMensajeSoap();
  	r = this.rellena(sg,ctxi);
    return r;
  }
  
  /**
   * Rellena un mensaje SOAP con parámetros de un contexto
   * 
   * @param sg Mensaje SOAP a rellenar
   * @param ctxi Contexto de entrada
   * @return String que contiene un XML SOAP.
   * @throws GucException 
   * @throws SOAPException 
   * @throws IOException 
   */
  
  private String rellena(SoapGuc sg,Context ctxi) 
  	throws GucException, SOAPException, IOException{
    String r = null;
    // All five parameters must be present. Otherwise the method throws before touching the
    // message, so no partial message is produced.
    if ((this.version==null)||(this.tipo==null)||(this.detalle==null)||
    	(this.cabeceradat==null) || (this.cabeceraser==null)) {
      throw new GucException("SERVICIO GUC ALTA MENSAJE ESB : Alguno de los parámetros (Version, Tipo, Detalle, Cabecera) no existe o es incorrecto");
    }
    else {
      SOAPElement ds = sg.getDatosServicio();
      SOAPElement dc = sg.getDatosCabecera(); 
      sg.crearElementoHijo(ds,"esbNombreServicio",this.tipo);
      sg.crearElementoHijo(ds,"esbVersionServicio",this.version);
      // Each message gets the current creation date and a newly generated id.
      sg.crearElementoHijo(ds,"esbFechaCreacion",ServicioGucUtilEsb.fechaEsb(new Date()));      
      sg.crearElementoHijo(ds,"esbIdMensaje",ServicioGucUtilEsb.generaId());
      // Header data is filled from the context as described by cabeceraDatos, the service section
      // as described by cabeceraServicio, and the body as described by detalle.
      ServicioGucUtilEsb.getWsdlPrefs(sg,dc,ctxi,this.cabeceradat);      
      ServicioGucUtilEsb.getWsdlPrefs(sg,ds,ctxi,this.cabeceraser);      
      ServicioGucUtilEsb.getWsdlOP(sg,sg.getBody(),ctxi,this.detalle);
      // Returns the serialized message after all elements have been added.
      r = sg.actualizarMensajeSoap();
    }
    return r;
  }    
  
  
}
