package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.servlets.OmServletNoSesion;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clase que hereda de OmServletNoSesion, la cual permite emular al servlet de
 * Mílos y ejecutar la OM que somos capaces de cargar desde un mensaje recibido
 * de una cola MQ.
 * 
 * @see com.meltenix.ii.sf.servlets.OmServletNoSesion
 **/
public class OMServlet extends OmServletNoSesion{

  /**
   * Constructor vacio.
   */
  public OMServlet() {}
  
  /**
   * Constructor con parametros. Los parametros no se utilizan.
   * 
   * @param id El identificador del servlet.
   * @param contexto El contexto que usara el servlet.
   * @param mensaje Mensaje.
   */
  public OMServlet(String id, Context contexto, String mensaje){
    super();
  }
  
  /**
   * Escribe en Diario Multicanal los datos de la operacion, con la capa de
   * informacion "M" fija.
   * 
   * @param nombreOM Nombre de la OM que se va a ejecutar
   * @param contexto Contexto de la operación que se ejecuta 
   */
  public void escribirDiario(String nombreOM, Context contexto){
    // Nothing is written unless multichannel journal level is on, and every failure below is only
    // traced, so journaling never stops the operation.
    if (Diario.isNivelMulticanal()) {
      try{
        KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataMulticanal");
        datos.setValueAt("info_capa", "M");
        datos.setValueAt("tipo_log", "0");
        datos.setValueAt("timestamp", FechaHora.fechahoraactual());
        // The application name comes from the global "GlobalBbvaNetData" structure, not from the
        // operation context.
        KeyedCollection globalBbvaNet = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
        datos.setValueAt("aplicacion", globalBbvaNet.getElementAt("Aplicacion").getValue());
        
        // Id Sesion
        datos.setValueAt("id_sesion", contexto.getValueAt("id_sesion") + getDatosEmulacion(contexto));
        
        // Cod. Logon
        datos.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
        // Canal 
        datos.setValueAt("canal", contexto.getValueAt("s_canal"));
        //Banco interno
        datos.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
        //Producto
        datos.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
        //Subproducto
        datos.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
        //Banco Impreso
        datos.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint")); 
        // Operacion
        datos.setValueAt("operacion", nombreOM); 
        // Starts as "OK" and is replaced only when the operation's fields cannot be copied.
        datos.setValueAt("msg_error", "OK"); 

        // The client IP is written only when the context holds "escribe_IPCliente" as the text
        // "true". A missing key counts as false.
        boolean escribe_IPCliente=false;
        try{
           if (contexto.getValueAt("escribe_IPCliente").toString().equals("true"))
             escribe_IPCliente = true;
        }catch(Exception ignore) {}

        if (escribe_IPCliente)
           datos.setValueAt("ip_cliente", contexto.getValueAt("s_IPCliente"));
        
        try{
          // Usar la estructura "-copiar" de la OM para obtener los datos a escribir en Diario.
          KeyedCollection datosOM = (KeyedCollection) DataElement.getExternalizer().readObject(nombreOM+"-copiar",nombreOM + ".sgm");
          KeyedCollection subDatosOM = (KeyedCollection) datosOM.getElementAt("a-" + contexto.getValueAt("IdTx"));
          KeyedCollection subDatosOM2 = new KeyedCollection();

          Vector campos = subDatosOM.nestedFields();        
          Enumeration e = campos.elements(); 
          DataElement dato;
          while (e.hasMoreElements()) {
            dato = (DataElement) e.nextElement();
            // Copies the context's element for each listed name, not the template's value. Any
            // lookup failure drops the whole "contexto" field and sets msg_error.
            subDatosOM2.addElement(contexto.getElementAt(dato.getName()));
          }

          datos.setValueAt("contexto", subDatosOM2.toString()); 
        }catch(Exception exc){
           datos.setValueAt("msg_error", "No se copian datos");
        }
        
        Object cookieSessionNabad = null;
        try{
           cookieSessionNabad =  contexto.getValueAt("COOKIE_SESION_NABAD");
        } catch(Exception ignorar) {}         
        
        try {
          // A missing cookie is journaled as an empty string rather than null.
          datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null ? cookieSessionNabad : "") );
        }   
        catch (Exception e) {}
        Diario.write(datos);  
      }catch(Exception e){
        Trace.trace(this.getClass().getName(),32,"","Error al escribir en diario.Operacion Multicanal. "+e.toString());     
      }
    }
  }

  /**
   * Crea la OperacionMulticanal y le asigna su contexto.
   * 
   * @param nombreOM Nombre de la OM a ejecutar.
   * @param request Request con el Contexto.
   * @exception com.meltenix.ii.sf.base.BbvaARQException 
   * @return la OM instanciada
   */
  protected OperacionMulticanal instanciarOM(String nombreOM,HttpServletRequest request)throws BbvaARQException{
    OperacionMulticanal om = null;

    Context omContext = null;
    Context sesionContext = null;
    Context ctx = null;
    Context oldOmCtx = null;
    boolean nuevaOM = false;
    
    //Obtener los contextos e instanciar la OM
    try{
      sesionContext = encadenarContexto(request);
      // Only an IOException while chaining the session context or loading the OM maps to
      // ARQ0401013 with code "0101".
      om = (OperacionMulticanal) DSEOperation.readObject(nombreOM);
    }catch(IOException aIOExc){
      liberarContextos(om, sesionContext, request);
      Trace.trace(this.getClass().getName(),64,"",this.getClass().getName()+"(instanciarOM)::Error al instanciar la OM: '"+ nombreOM + "'. Error: "+aIOExc.toString());
      BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013","04","10",aIOExc);
      bbvaArqEx.setMsgParameter("OM_NAME",nombreOM);
      bbvaArqEx.setCodigo("0101");
      throw bbvaArqEx;
    }

    //Instanciar el context de la om
    try{
      // An existing context for this OM in the session is reused. Otherwise a new one is chained
      // and the session's previous current child is dropped.
      omContext = buscarCtxPr(sesionContext, nombreOM);
      //Si no existe una OM identica para este canal.
      if (omContext == null){
        nuevaOM = true;
        // This is read before chainTo so the reference points to the child that existed before
        // this OM, not the new one.
        oldOmCtx = sesionContext.getCurrentChild();
        om.chainTo(sesionContext);
        omContext = om.getContext();
      }else{
        om.setContext(omContext);
      }
    
      // Pruned only on the new-context path. A reused context leaves the session children as they
      // are.
      if (oldOmCtx != null)
        oldOmCtx.prune();

      //Incorpora los objetos OMComun al contexto
      om.getContext().addElement((KeyedCollection) KeyedCollection.readObject("OMComun"));       
      return om;
    }catch(IOException aIOexc){
      liberarContextos(om, sesionContext, request);
      Trace.trace(this.getClass().getName(),64,"",this.getClass().getName()+"(instanciarOM)::Error al instanciar la estructura de datos 'OMComun'. Error: "+aIOexc.toString());
      BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0401013","04","10",aIOexc);
      bbvaArqEx.setMsgParameter("OM_NAME",nombreOM);
      bbvaArqEx.setCodigo("0101");
      throw bbvaArqEx;
    }catch(DSEException aDSEExc){
      liberarContextos(om, sesionContext, request);
      Trace.trace(this.getClass().getName(),64,"",this.getClass().getName()+"(instanciarOM)::Error en el tratamiento de los contextos de la OM. Error: "+aDSEExc.toString());
      BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion("ARQ0401013",aDSEExc);
      bbvaArqEx.setMsgParameter("OM_NAME",nombreOM);
      bbvaArqEx.setCodigo("0101");
      throw bbvaArqEx;
    }
  }

  /**
   * Permite ejecutar la OM
   * 
   * @param request http con el contexto a obtener mediante encadenarContexto
   * @param res respuesta http; no se utiliza.
   */
  public void service(HttpServletRequest request,HttpServletResponse res) {
    try{

      // The OM name and format name come from request parameters. The raw message comes from the
      // "mensaje" attribute.
      String nombreOM = request.getParameter("om");
      String mensaje = (String)request.getAttribute("mensaje");
      String nombreFormato = request.getParameter("formato");
 
      FormatElement fmt = null;

      //Instanciar la OM y su contexto
      OperacionMulticanal om = instanciarOM(nombreOM, request);   

      //Desformatear el mensaje a un contexto.
      try {
        fmt = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(nombreFormato);

        // Tratar el mensaje de la request y pasarlo al contexto
        fmt.unformat(mensaje,om.getContext());
        
        // The journal is written after unformatting and before execute, so it records the input
        // data even if the OM later fails.
        escribirDiario(nombreOM,om.getContext());
      } catch (IOException aIOExc) {
        liberarContextos(om, om.getContext().getParent(), request);
        BbvaARQException aBbva = new BbvaARQException("ARQ0401502","04","10",aIOExc);
        aBbva.setMsgParameter("FMT_NAME",nombreFormato);
        aBbva.setMsgParameter("ERROR_FMT",aIOExc.toString());
        throw aBbva;
      } catch (DSEException aDSEExc) {
        liberarContextos(om, om.getContext().getParent(), request);
        BbvaARQException aBbva = BbvaARQException.tipificarExcepcion("ARQ0401508",aDSEExc);
        aBbva.setMsgParameter("MESSAGE",mensaje);
        aBbva.setMsgParameter("ERROR_UNFMT",aDSEExc.toString());
        throw aBbva;
      }
      
      try {
        //Ejecutar om
        om.execute();
      } catch (BbvaNGException aBbvaNGExc) {
        throw aBbvaNGExc;
      } catch (BbvaException aBbvaExc) {
        throw aBbvaExc;
      } finally {

        // Runs whether execute succeeds or fails. A failure here replaces any exception thrown by
        // execute.
        try {
          //Cerrar la om.
          om.closeListener();
          desencadenarContexto(request);
        } catch(DSEException aDSEExc) {
          Trace.trace(this.getClass().getName(),64,"","Error al cerrar la Operación Multicanal: '"+nombreOM+"'");
          BbvaARQException aBbva = BbvaARQException.tipificarExcepcion("ARQ0400120",aDSEExc);
          aBbva.setMsgParameter("OM_NAME",nombreOM);
          throw aBbva;
        }
      }
      
    } catch (BbvaNGException aBbvaExc) {
       Trace.trace(this.getClass().getName(),8,"NGE",this.getClass().getName()+"(service) :: Error: "+aBbvaExc.toString());
       WrapperManageException wrapper = new WrapperManageException();
       wrapper.send(aBbvaExc);
    } catch (Exception e) {
       Trace.trace(this.getClass().getName(),8,"",this.getClass().getName()+"(service) :: Error: "+e.toString()); 
    }
  }
  
  /*****************************
   * Metodos auxiliares
   *****************************/
  
  protected String getCanal(HttpServletRequest request){  
      // With no protocol on the request, the channel is "MQ".
      String canal = request.getProtocol();
      if (canal == null)
        canal = "MQ";       
      return canal;
  }
    
  /**
   * Always returns "#<flag>#<user>". The flag is "true" only when "emulada" equals "true".
   * Otherwise the result is "#false# ", with a single space as the user.
   */
  protected String getDatosEmulacion(Context contexto){
    String sessionEmulada="false";
    String user=" ";
    try {
      // If this lookup throws, sessionEmulada keeps "false". A null value falls into the else
      // branch.
      sessionEmulada = (String)contexto.getValueAt("emulada");
      if ("true".equals(sessionEmulada)){
        try{
           user = (String)contexto.getValueAt("usu_emulador");
        }catch(Throwable t){}
      } else {
        sessionEmulada = "false";
      }
    }catch(Throwable t) {}
    return  ("#" + sessionEmulada + "#" + user);
  }

}
