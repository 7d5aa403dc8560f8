/*
 * Automatic reversal ("anulación") for OTMA transactions. preExecute stores a fresh operation
 * number in the context. prepararAnulacion formats the message of the corrector transaction,
 * derives a reversal id from the operation date and number, inserts the record and keeps it in
 * datosAnulacion. enviarAnulacion sends that message and ends every path by throwing: code 0207
 * after a successful send and deletion of the record, 0208 after a failed send with the error
 * saved in the record and context, or 0221 on context errors. datosAnulacion and the shared
 * context tie these calls together, so prepararAnulacion must run before enviarAnulacion.
 */
package com.meltenix.ii.sf.comunicaciones.otma;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaControl;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.meltenix.ii.sf.servicios.ServicioCorreo;
import com.meltenix.ii.sf.servicios.ServicioGeneracionIds;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

public class CapaControlOtma extends CapaControl {
  // Atributos

  /** Recoge los datos de la Anulacion. */
  protected DatosAnulacion datosAnulacion = null;

  //Operaciones

  /**
   * Elimima la anulacion de la base de datos si dicha anulacion 
   * existe. 
   * @throws BbvaARQException
   */
  protected void eliminarAnulacion() throws BbvaARQException
  {    
    DatosAnulacion aDatosAnulacion = null;
    String contenidoCorreo = null;
    String asuntoCorreo = null;
        
    //Recuperamos la anulacion
    aDatosAnulacion = getDatosAnulacion();
    
    //Una vez recuperado el objeto de la anulacion, se limpia en la capa.
    setDatosAnulacion(null);    
    
    // The field is already cleared, so a later call finds nothing to delete even if this deletion
    // fails; a delete failure is only traced and never reaches the caller.
    if (aDatosAnulacion != null) {
      try {
        //Eliminamos la anulacion de la base de datos.
        aDatosAnulacion.eliminar();
      } catch (BbvaARQException aBbvaARQExc) {
        Trace.trace(
          this.getClass().getName(),
          8,
          this.getClass().getName() +
          "(eliminarAnulacion) :: Error al eliminar la anulación de la Base de Datos. Transaccion: " +
          this.getIdTx() + ". Error: " + aBbvaARQExc.toString());
      }
    }    
  }  

  /**
   * Envia un mensaje de Anulacion. Si el envio se ejecuta
   * correctamente, se borra la anulacion de la base de datos.
   * @param mensajeAnulacion (String) mensaje de anulacion.
   * @throws BbvaARQException
   */
  protected void enviarAnulacion(String mensajeAnulacion) throws BbvaARQException
  {
    String mensajeRespuesta = null;
    DatosAnulacion datosAnulacion = null;
    String mensajeError = null;
    String mensajeAdicional = "";
    String contenidoCorreo = null;
    String asuntoCorreo = null;
    char codRetorno = ' ';
    String codError = "";
    String desError = "";
    String elemento = "";
    CapaFormateo capaFormateo = null;
    String codErrorOper = "";
    String desErrorOper = "";    

    //Recuperamos la anulacion
    datosAnulacion = getDatosAnulacion();              
      
    try
    {
      // The operation's own error code and description are saved before sending, because parsing
      // the reversal response can overwrite these context entries; the 0205 branch below puts them
      // back.
      elemento = "OMComun.CodigoError";
      codErrorOper = (String)this.getContexto().getValueAt(elemento);
      elemento = "OMComun.DescripcionError";
      desErrorOper = (String)this.getContexto().getValueAt(elemento);
      
      //Enviar mensaje           
      mensajeRespuesta = this.getCapaComunicaciones().comunicar(mensajeAnulacion);
        
      // The response header is unformatted and the data is pre-unformatted with no data. A
      // BbvaARQException with code 0205 from here is handled below as an error returned by the
      // corrector transaction; any other code is treated as a communication error.
      capaFormateo = this.getCapaFormateo();
      capaFormateo.desformatearCabecera(
        capaFormateo.preDesformatear(mensajeRespuesta));
      capaFormateo.preDesformatearDatos(null);      
        
      // The stored reversal is deleted only once the response has been parsed without an
      // exception.
      this.eliminarAnulacion();
      
      Trace.trace(
        this.getClass().getName(),
        32,
        this.getClass().getName() +
        "(enviarAnulacion) :: Operacion anulada correctamente. Transaccion: " +
        this.getIdTx());

      // Success is also reported by throwing, with code 0207, so callers can tell that the
      // operation ran but was reversed. This exception is caught by the handler just below, which
      // must rethrow it unchanged.
      BbvaARQException aBbvaARQExcIV = new BbvaARQException("ARQ1502000", "00", "00");
      aBbvaARQExcIV.setCodigo("0207"); //Operacion ejecutada correctamente pero anulada
      throw (aBbvaARQExcIV);            
    }
    catch(BbvaARQException aBbvaARQ)
    {
      // Without this check, the 0207 success signal would fall into the failure handling and be
      // rewritten as 0208.
      if ("0207".equals(aBbvaARQ.getCodigo())) {
        throw (aBbvaARQ);
      }
      try {
        if (aBbvaARQ.getCodigo().equals("0205")) {
          //Error de la TX
          elemento = "OMComun.CodigoError";
          // For a transaction error, the text comes from the codes the reversal response left in
          // the context. These codes stay in codError/desError for the AnulacionAutomatica
          // entries. They are empty strings on the communication-error path.
          codError = (String)this.getContexto().getValueAt(elemento);
          elemento = "OMComun.DescripcionError";
          desError = (String)this.getContexto().getValueAt(elemento);          
          mensajeError = "La Transacción ha devuelto el siguiente error: '" + codError +
            "'. Descripción: " + desError;
            
          //Recuperamos el error de la operacion
          elemento = "OMComun.CodigoError";
          // The operation's error data saved before the send is restored, so the context again
          // describes the original operation rather than the reversal.
          getContexto().setValueAt(elemento, codErrorOper);
          elemento = "OMComun.DescripcionError";
          getContexto().setValueAt(elemento, desErrorOper);                          
        } else if (mensajeError == null) {
          //Error de comunicaciones
          mensajeError = this.getCapaComunicaciones().getMensajeError();
        }
      } catch (DSEException aDSEExc) {
      //Lanzar excepcion y salir
      Trace.trace(
        this.getClass().getName(),
        8,
        getIdTx(),
        this.getClass().getName() +
        "(enviarAnulacion) :: Error al cargar el dato: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx() +
        ". Excepción: " + aDSEExc.toString());

        // A context read or write failure here replaces the send error with code 0221, and the
        // stored record is not updated.
        BbvaARQException aBbvaARQExcI = 
          BbvaARQException.tipificarExcepcion("ARQ0405000", aDSEExc);
          aBbvaARQExcI.setCodigo("0221");
        throw (aBbvaARQExcI);      
      }
        
      Trace.trace(
        this.getClass().getName(),
        8,
        this.getClass().getName() +
        "(enviarAnulacion) :: Error al enviar la anulación. Transacción: " +
        this.getIdTx() +
        ". Error: " + aBbvaARQ.toString() + ". " +
        "Mensaje de Error: " + mensajeError);              

      // This relies on prepararAnulacion having stored the record in datosAnulacion. The exception
      // text and the derived message are written to the database record.
      try
      {
        datosAnulacion.setMensajeError(aBbvaARQ.toString() +
          ", " + mensajeError);
        datosAnulacion.actualizar();
      }
      catch (BbvaARQException aBbvaARQExc) 
      {
        Trace.trace(
          this.getClass().getName(),
          8,
          this.getClass().getName() +
          "(enviarAnulacion) :: Error al actualizar el mensaje de error de la anulación de la Base de Datos. "+
          "Transaccion: '" + this.getIdTx() + "'. " +
          "Mensaje de Error: " + mensajeError);
        // The mail text notes when the error could not be stored, so the failure is still visible
        // even though the database update did not happen.
        mensajeAdicional = "\n\n------\n" +
          " NOTA: El mensaje de error no se ha podido almacenar en la Base de Datos de anulaciones.\n";
      }
      
      try {
        //Notificamos la anulacion manual
        contenidoCorreo = 
          "Se ha producido un error al enviar la siguiente anulación: " + "\n" +
          "  Identificador: " + datosAnulacion.getId() + "\n" +
          "  Transacción Correctora: " + datosAnulacion.getIdTxAnulacion() + "\n" +
          "  Transacción Anulada: " + datosAnulacion.getIdTxAnulada() + "\n" +
          "  TimeStamp: " + datosAnulacion.getTimestamp() + "\n" +
          "  Error: " + mensajeError + "\n" +            
          "  Mensaje de Anulación: ***" + datosAnulacion.getMensajeAnulacion() + "***\n" +
          mensajeAdicional;

        //Actualizamos la info de la transaccin con la info para la anulacion
        elemento = "OMComun.AnulacionAutomatica.IdAnulacion";
        // The reversal id, full notification text and transaction error codes are published under
        // OMComun.AnulacionAutomatica so the caller can handle the manual reversal. Despite its
        // name, contenidoCorreo is only placed in the context here; enviarCorreo is not called.
        getContexto().setValueAt(elemento, Long.toString(datosAnulacion.getId()));                       
          
        elemento = "OMComun.AnulacionAutomatica.MensajeError";
        getContexto().setValueAt(elemento, contenidoCorreo);

        elemento = "OMComun.AnulacionAutomatica.CodigoErrorTx";
        getContexto().setValueAt(elemento, codError);
        elemento = "OMComun.AnulacionAutomatica.DescripcionErrorTx";
        getContexto().setValueAt(elemento, desError);                    
      } catch (DSEException dseExc) {
        Trace.trace(
          this.getClass().getName(),
          64,
          getIdTx(),
          this.getClass().getName() +
          "(enviarAnulacion) :: Error al cargar el dato: '" + elemento + "'. " +
          "Transacción: " + this.getIdTx() +
          ". Excepción: " + dseExc.toString());

        BbvaARQException aBbvaARQExcII = 
          BbvaARQException.tipificarExcepcion("ARQ0405000", dseExc);
          aBbvaARQExcII.setCodigo("0221");
        throw (aBbvaARQExcII);      
      }            
      
      // The original exception is rethrown with its cause and details kept, but with code 0208 to
      // mark a failed reversal send.
      aBbvaARQ.setCodigo("0208"); //Error al enviar la anulacion.      

      throw (aBbvaARQ);
    } //Fin del catch
    catch (DSEObjectNotFoundException dseONFE) {
      // Only the reads of the saved error entries before the send can get here. They fail before
      // anything is sent, so nothing is deleted or updated.
      Trace.trace(
        this.getClass().getName(),
        64,
        getIdTx(),
        this.getClass().getName() +
        "(enviarAnulacion) :: Error al cargar el dato: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx() +
        ". Excepción: " + dseONFE.toString());

        BbvaARQException aBbvaARQExcIII = new BbvaARQException
        ("ARQ0405000", "04", "01", dseONFE);
        aBbvaARQExcIII.setCodigo("0221");
      throw (aBbvaARQExcIII);      
    }       
  }
  
  /**
  * Envia un correo mediante el servicio de correo.
  * @param de (String) direccion del remitente.
  * @param asunto (String) asunto del correo.
  * @param texto (String)texto del correo.
  * @param para (String) direccion del destinatario.
  * @throws BbvaARQException
  */
  protected void enviarCorreo(String de,
    String asunto,
    String texto,
    String para) throws BbvaARQException
  {
    // The mail service expects the fields under the keys de, asunto, texto and a, where "a"
    // carries the recipient.
    Properties propCorreo = new Properties();
    propCorreo.put("de", de);
    propCorreo.put("asunto", asunto);
    propCorreo.put("texto", texto);
    propCorreo.put("a", para);
    
    ServicioCorreo servicio = new ServicioCorreo();
    // The service is set up from the properties and then used to send. A result of 0 is treated as
    // failure and becomes ARQ1508000.
    if (servicio.enviarCorreo(servicio.inicializar(propCorreo)) == 0L)
      throw new BbvaARQException
        ("ARQ1508000","00","00");                 
  }  
  
  // accessor methods //

  protected DatosAnulacion getDatosAnulacion() {
    return (this.datosAnulacion);
  }

  /**
   * Each call stores one new id in OMComun.NumeroOperacion. prepararAnulacion later reads
   * CabeceraHost.CabAA01.NumOper to build the reversal id.
   */
  protected void preExecute() throws BbvaARQException
  {
    String elemento = null;
    ServicioGeneracionIds generadorNumeroOperacion = null;
    String idOperacion = null;
    
    // The generator is looked up by name in the root context on every call rather than kept in a
    // field.
    try {
      /*Generador de Ids de OTMA*/
      generadorNumeroOperacion = (ServicioGeneracionIds)
        Context.getRoot().getService("GeneradorIdTxOTMA");
      
      idOperacion = generadorNumeroOperacion.getIdAsString(1L);
      
      elemento = "OMComun.NumeroOperacion";         
      getContexto().setValueAt(elemento, idOperacion);
    } catch (DSEObjectNotFoundException dseONFE) {
      // Both failure kinds map to code 0201. Subcode 01 means the service or context element was
      // not found, and subcode 02 means an invalid argument.
      Trace.trace(
            this.getClass().getName(),
            64,
            getIdTx(),
            this.getClass().getName() +
            "(preExecute) :: Error al cargar el dato: '" + elemento + "'. " +
            "Transacción: " + this.getIdTx() +
        ". Error: " + dseONFE.toString());
        BbvaARQException aBbvaARQExc = new BbvaARQException
          ("ARQ0400050", "04", "01", dseONFE);
        aBbvaARQExc.setCodigo("0201"); //Error en el PreExecute
      throw (aBbvaARQExc);      
    } catch (DSEInvalidArgumentException dseIAE) {
           Trace.trace(
            this.getClass().getName(),
            64,
            this.getClass().getName() +
            "(preExecute) :: Error al cargar el dato: '" + elemento + "'. " +
            "Transacción: " + this.getIdTx() +
        ". Error: " + dseIAE.toString());
        BbvaARQException aBbvaARQExc = new BbvaARQException
          ("ARQ0400050", "04", "02", dseIAE);
        aBbvaARQExc.setCodigo("0201"); //Error en el PreExecute
      throw (aBbvaARQExc);
    }
  }

  /**
  * Prepara la anulación de una transacción para ser enviada en caso de error.
  * @param mensaje Mensaje de la transacción.
  * @return String mensajeAnulacion.
  * @exception BbvaARQException.
  */
  protected String prepararAnulacion(String mensaje) 
    throws BbvaARQException
  {   
    KeyedCollection txAnulacion = null;
    String elemento = null;
    String idTx = null;
    CapaFormateo capaFormateoAnulacion = null;
    String nombreTxAnulacion = null;
    String tipoTxAnulacion = null;
    String subtipoTxAnulacion = null;
    String versionTxAnulacion = null;
    StringBuffer mensajeAnulacion = null;
    DatosAnulacion persistenciaAnulacion = null;
    long idAnulacion = 0;
    String dato = null;
    Date fecOper = null;
    GregorianCalendar calOper = null;
    String idAnu = null;
        
    try
    {      
      // The current id is captured first so the finally block can restore it even if formatting or
      // persistence fails part way.
      idTx = getIdTx();
    
      //Recuperar la TX correctora para realizar la anulacion.
      elemento = "IdTxAnulacion";
      // The name of the corrector transaction is read from the IdTxAnulacion entry of the keyed
      // collection that the context holds under the current transaction id.
      nombreTxAnulacion =
        (String)((KeyedCollection)this.getContexto().getElementAt(idTx)).getValueAt(elemento);    
      
      //Colocamos el identificador de la transaccion correctora en el IdTx.
      elemento = nombreTxAnulacion;
      // IdTx is switched in both the layer and the context, so the formatting layer below builds
      // the corrector transaction instead of the original one. The finally block switches it back.
      this.setIdTx(nombreTxAnulacion);
      this.getContexto().setValueAt("IdTx", nombreTxAnulacion);
      
      //Formateamos la transaccion correctora
      elemento = "CapaFormateo.Nombre";
      // The formatting class is instantiated by the name configured under CapaFormateo.Nombre. It
      // must be a CapaFormateoOtma for the cast below, otherwise the ClassCastException handler
      // reports it with code 0201.
      capaFormateoAnulacion = (CapaFormateo)
        (Class.forName((String)getArquitectura().
        getValueAt(elemento))).newInstance();    
      capaFormateoAnulacion.inicializar(this.getContexto());

      //Preparar los datos de la transaccion correctora.
      ((CapaFormateoOtma)capaFormateoAnulacion).prepararDatosTxCabecera();

      //Formateo la transaccion correctora
      mensajeAnulacion = new StringBuffer();
      // The message is the formatted header followed by the post-formatted data. The order
      // matters: the header is built and data pre-formatted before the data is formatted.
      mensajeAnulacion.append(capaFormateoAnulacion.formatearCabecera());  

      capaFormateoAnulacion.preFormatearDatos();
      mensajeAnulacion.append(
        capaFormateoAnulacion.postFormatear(
        capaFormateoAnulacion.formatearDatos()));                    

      /*Generamos el Id de la Anulacion de la forma: YYYYMMDD seguido del NumOper
        en 9 cifras, sin las dos primeras cifras del anyo*/
      persistenciaAnulacion = new DatosAnulacion();

      // This is the operation date of the original transaction, read from the header values in the
      // context.
      elemento = "CabeceraHost.CabAA01.FecOper";
      fecOper = (Date)getContexto().getValueAt(elemento);
      calOper  = new GregorianCalendar();
      calOper.setTime(fecOper);

      // MONTH is zero-based, hence the +1. The date becomes an 8-digit value
      // year*10000+month*100+day, and multiplying by 10^9 leaves nine low digits free. The largest
      // result has 17 digits and fits in a long.
      idAnulacion =
        (calOper.get(GregorianCalendar.YEAR)*10000L +
        (calOper.get(GregorianCalendar.MONTH) + 1)*100 +
        calOper.get(GregorianCalendar.DAY_OF_MONTH))*1000000000L;

      elemento = "CabeceraHost.CabAA01.NumOper";
      dato = (String)getContexto().getValueAt(elemento);

      // NumOper fills the nine low digits, so "123" adds 000000123. A value longer than nine
      // digits would carry into the date digits. A non-numeric value throws NumberFormatException,
      // which is not caught here.
      idAnulacion += Long.parseLong(dato);
      //Quitamos las dos primeras cifras.
      idAnu = Long.toString(idAnulacion).substring(2);
      idAnulacion = Long.parseLong(idAnu);



      // The record links the corrector transaction to the reversed one, using idTx captured before
      // the switch. It is inserted into the database before being kept in the layer, so
      // enviarAnulacion and eliminarAnulacion work on a persisted row.
      persistenciaAnulacion.setId(idAnulacion);
      persistenciaAnulacion.setIdTxAnulacion(nombreTxAnulacion);
      persistenciaAnulacion.setIdTxAnulada(idTx);
      persistenciaAnulacion.setTimestamp(new Date());
      persistenciaAnulacion.setMensajeAnulacion(mensajeAnulacion.toString());
      persistenciaAnulacion.insertar();
      setDatosAnulacion(persistenciaAnulacion);
    }
    catch(DSEObjectNotFoundException dseONFE)
    {
      Trace.trace(
        this.getClass().getName(),
        64,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al obtener el dato: '" +
        elemento + "' necesario para la anulación. Error: " + 
        dseONFE.toString());                
      
      // Each handler maps its failure to code 0201. The DATA parameter names the element being
      // read or written when the failure happened.
      BbvaARQException aBbvaARQExc = new BbvaARQException
        ("ARQ0405005", "04", "01", dseONFE);
      aBbvaARQExc.setCodigo("0201");
      aBbvaARQExc.setMsgParameter("DATA", elemento);
      throw (aBbvaARQExc);
    }
    catch (DSEInvalidArgumentException dseIAE)
    {
      Trace.trace(
        this.getClass().getName(),
        64,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al actualizar el identificador de " +
        "transacción para el formateo. Transacción: '" + this.getIdTx() +
        "'. Elemento: '" + elemento + "'. Error: " + 
        dseIAE.toString());                  

      BbvaARQException aBbvaARQExc = new BbvaARQException
        ("ARQ0405006", "04", "02", dseIAE);
      aBbvaARQExc.setCodigo("0201");
      aBbvaARQExc.setMsgParameter("DATA", "IdTx");
      aBbvaARQExc.setMsgParameter("ARGS", nombreTxAnulacion);   
      throw (aBbvaARQExc);            
    }
    catch(ClassCastException cCE)
    {
      Trace.trace(
        this.getClass().getName(),
        8,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al cargar el dato: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx());
      BbvaARQException aBbvaARQExc =
        BbvaARQException.tipificarExcepcion("ARQ1501650", cCE);
      aBbvaARQExc.setCodigo("0201");
      throw (aBbvaARQExc);
    }
    catch (ClassNotFoundException cNFE)
    {
      Trace.trace(
        this.getClass().getName(),
        8,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al cargar capa: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx() +
        ". Mensaje error: " + cNFE.getMessage());
      
      BbvaARQException aBbvaARQExc =
        BbvaARQException.tipificarExcepcion("ARQ1500653", cNFE);
      aBbvaARQExc.setCodigo("0201");
      throw (aBbvaARQExc);
    }
    catch (InstantiationException iE)
    {
      Trace.trace(
        this.getClass().getName(),
        8,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al cargar capa: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx() +
        ". Mensaje error: " + iE.getMessage());
      
      BbvaARQException aBbvaARQExc =
        BbvaARQException.tipificarExcepcion("ARQ1500653", iE);
      aBbvaARQExc.setCodigo("0201");
      throw (aBbvaARQExc);   
    }
    catch (IllegalAccessException iAE)
    {
      Trace.trace(
        this.getClass().getName(),
        8,
        getIdTx(),
        this.getClass().getName() +
        "(prepararAnulacion) :: Error al cargar capa: '" + elemento + "'. " +
        "Transacción: " + this.getIdTx() +
        ". Mensaje error: " + iAE.getMessage());
      
      BbvaARQException aBbvaARQExc =
        BbvaARQException.tipificarExcepcion("ARQ1500653", iAE);
      aBbvaARQExc.setCodigo("0201");
      throw (aBbvaARQExc);        
    }
    finally
    {
      //Recuperamos el IdTx original.
      setIdTx(idTx);
      
      try
      {
        getContexto().setValueAt("IdTx", idTx);
      }
      catch(DSEObjectNotFoundException dseONFE)
      {
        Trace.trace(
          this.getClass().getName(),
          64,
          getIdTx(),
          this.getClass().getName() +
          "(prepararAnulacion) :: Error al cargar dato para la anulación: " +
          this.getIdTx() + ". Elemento: '" + elemento + "'. " + 
          dseONFE.toString());                
        
        BbvaARQException aBbvaARQExc = new BbvaARQException
          ("ARQ0401650", "04", "01", dseONFE);
        aBbvaARQExc.setCodigo("0201");
        aBbvaARQExc.setMsgParameter("DATA", "IdTx");
        throw (aBbvaARQExc);
      }
      catch (DSEInvalidArgumentException dseIAE)
      {
        Trace.trace(
          this.getClass().getName(),
          64,
          getIdTx(),
          this.getClass().getName() +
          "(prepararAnulacion) :: Error al cargar dato para la anulación: " +
          this.getIdTx() + ". Elemento: '" + elemento + "'. " + 
          dseIAE.toString());

        BbvaARQException aBbvaARQExc = new BbvaARQException
          ("ARQ0405006", "04", "02", dseIAE);
        aBbvaARQExc.setCodigo("0201");
        aBbvaARQExc.setMsgParameter("DATA", "IdTx");
        aBbvaARQExc.setMsgParameter("ARGS", idTx);

        throw (aBbvaARQExc);              
      }
    }

    // This is reached only when no exception was thrown. The returned text is the same message
    // stored in the database record.
    return mensajeAnulacion.toString();
  }

  /**
   * Passing null detaches the current reversal. eliminarAnulacion does this before deleting, so
   * enviarAnulacion would then find nothing.
   */
  protected void setDatosAnulacion(DatosAnulacion newDatosAnulacion) {
    this.datosAnulacion = newDatosAnulacion;
  }
}
