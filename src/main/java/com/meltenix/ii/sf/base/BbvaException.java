/*
 * Business exception, built on BbvaGenericaException, that can record itself in the Diario
 * journal. Its constructors pass only the code, type and parameters on to the superclass and then
 * call setIdClon. A static converter rebuilds one from a generic exception. Each escribirDiario
 * overload first asks Diario whether the error level is on. If so, it fills a DiarioDataExcepcion
 * record from the externalizer with fixed markers, a timestamp, the application name and session
 * and emulation data, adds code, exception text or origin where given, and calls Diario.write. Any
 * failure is only traced.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.operacion.BbvaOperacion;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
 * <b>Clase: BbvaException</b>.
 *
 * <p>Excepcion de negocio que puede registrarse en el diario.</p>
 */

public class BbvaException extends BbvaGenericaException {

    /**
     * Construtor de clase.
     */
    public BbvaException() {
        // Every constructor calls setIdClon right after the superclass constructor, so each
        // instance gets it whichever overload built it.
        super();
        setIdClon();
    }

    /**
     * Construtor de clase.
     */
    public BbvaException(Context contexto) {
        // Builds the same exception as the no-argument constructor, because the context is not
        // passed on to the superclass.
        super();
        setIdClon();
    }


    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo) {
        super(codigo);
        setIdClon();
    }

    /**
     * Construtor.
     */
    public BbvaException(String codigo, Context contexto) {
        // Only the code reaches the superclass, and this constructor does not keep the context.
        super(codigo);
        setIdClon();
    }

    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, Context contexto, Throwable excepcion, String tipoError,
                         String mensajeProgramador, BbvaOperacion origen, String servicio) {
        // This takes the same arguments as the detailed escribirDiario overload, but it only
        // passes the code on and writes nothing to the journal.
        super(codigo);
        setIdClon();
    }


    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, Exception excepcion) {
        // The given exception is not passed on as a cause, so only the code reaches the
        // superclass.
        super(codigo);
        setIdClon();
    }


    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, String tipo) {
        super(codigo, tipo);
        setIdClon();
    }


    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, String tipo, Object[] parametros) {
        super(codigo, tipo, parametros);
        setIdClon();
    }

    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, String tipo, Object[] parametros , Context contexto) {
        // Gives the same result as the three-argument constructor, because the context is not
        // kept.
        super(codigo, tipo, parametros);
        setIdClon();
    }

    /**
     * Construtor de clase.
     */
    public BbvaException(String codigo, String tipo, Context contexto) {
        super(codigo, tipo);
        setIdClon();
    }

    /**
     * Convierte una excepcion BbvaGenericaException en una BbvaException.
     * @param bbvaGenerica excepcion a convertir.
     * @return BbvaException
     */
    public static BbvaException bbvaGenericaABbva(BbvaGenericaException bbvaGenerica) {
        // Every branch below assigns this, so the result is never null. A null argument fails at
        // getCodigo with a NullPointerException.
        BbvaException bbvaE = null;
        // The checks are nested, so a missing code drops the type and parameters too, and a
        // missing type drops the parameters: code "E1", type null and parameters set give new
        // BbvaException("E1") with no parameters.
        if (bbvaGenerica.getCodigo() == null) {
            bbvaE = new BbvaException();
        } else {
            if (bbvaGenerica.getTipo() == null) {
                bbvaE = new BbvaException(bbvaGenerica.getCodigo());
            } else {
                // The parameters are copied only when code and type are both present and the
                // parameters are not null.
                if (bbvaGenerica.getParametros() == null) {
                    bbvaE = new BbvaException(bbvaGenerica.getCodigo(), bbvaGenerica.getTipo());
                } else {
                    bbvaE = new BbvaException(bbvaGenerica.getCodigo(), bbvaGenerica.getTipo(),
                            bbvaGenerica.getParametros());
                }
            }
        } 
        
        return bbvaE;
    }

    /**
     *  Escribe La excepcion en el diario.
     */
    protected void escribirDiario() {
    	// Returns before reading anything when Diario reports the error level off, so the
    	// externalizer reads below happen only when a record will be written.
    	if (!Diario.isNivelError())
            return;  
        
        try {
            // The record template and the general session data are read by name from the DSE
            // externalizer. A failed read lands in the outer catch, and nothing is written.
            KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
            KeyedCollection session = (KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales");
            
            // Layer "E" and log type "1" are set the same way by every overload.
            dce.setValueAt("info_capa", "E");
            dce.setValueAt("tipo_log", "1");
            dce.setValueAt("timestamp", FechaHora.fechahoraactual());
            KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
            dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
            // Without a Context this overload has no session id or logon code, so both are written
            // as empty strings.
            dce.setValueAt("id_sesion", "");
            // An inner try keeps missing emulation data from stopping the record. If emulada is
            // absent or null, equals throws, and the catch leaves usu_emulador unset while the
            // remaining fields are still filled.
            try {
                dce.setValueAt("emulada", (String) session.getValueAt("emulada"));
                // usu_emulador is copied only when emulada is exactly the string "true". Any other
                // value, such as "false" or "TRUE", gives an empty string.
                dce.setValueAt("usu_emulador", (String) ((session.getValueAt("emulada").equals("true"))? session.getValueAt("usu_emulador") : ""));
            }
            catch (Exception e) {
                
            }
            dce.setValueAt("cod_logon", "");
            // If a session element is missing, getElementAt(...).getValue() ends in an exception,
            // and the outer catch skips the write.
            dce.setValueAt("canal", session.getElementAt("s_canal").getValue());
            dce.setValueAt("cod_bancoint", session.getElementAt("s_cod_bancoint").getValue());
            dce.setValueAt("cod_producto", session.getElementAt("s_producto").getValue());
            dce.setValueAt("cod_subproducto", session.getElementAt("s_subproducto").getValue());
            dce.setValueAt("cod_bancoprint", session.getElementAt("s_cod_bancoprint").getValue());
            // Uses the runtime class name, so an instance of a subclass is recorded under its own
            // name.
            dce.setValueAt("clase", this.getClass().getName());
            Diario.write(dce);
        
        }
        catch (Exception e) {
            // Any failure while building or writing the record is only traced at level 8, so
            // logging never throws to the caller.
            Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
        }
        
        
    }

    /**
     * Escribe la excepcion en el diario.
     * @param contexto Contexto (sesion) de la conexion del cliente.
     */
    protected void escribirDiario(Context contexto) {

        if (!Diario.isNivelError())
            return;  
        
        try {
            KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
            
            dce.setValueAt("info_capa", "E");
            dce.setValueAt("tipo_log", "1");
            dce.setValueAt("timestamp", FechaHora.fechahoraactual());
            KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
            dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
            // The session id and all other session fields come from the supplied Context by key. A
            // null context throws here, and the catch below stops the write.
            dce.setValueAt("id_sesion", contexto.getValueAt("id_sesion"));
            try {
                dce.setValueAt("emulada", (String) contexto.getValueAt("emulada"));
                dce.setValueAt("usu_emulador", (String) ((contexto.getValueAt("emulada").equals("true"))? contexto.getValueAt("usu_emulador") : ""));
            }
            catch (Exception e) {
                
            }
            // Unlike the overloads without a Context, this one fills the logon code from
            // s_cod_logon.
            dce.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
            dce.setValueAt("canal", contexto.getValueAt("s_canal"));
            dce.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
            dce.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
            dce.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
            dce.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
            dce.setValueAt("clase", this.getClass().getName());
            Diario.write(dce);
            
        } catch (Exception e) {
            Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
        }
    }

    /**
     * Escribe la exception en el diario.
     * @param error Codigo de error.
     */
    protected void escribirDiario(String error) {

       if (!Diario.isNivelError())
           return;  
       
       try {
           KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
           KeyedCollection session = (KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales");
           
           dce.setValueAt("info_capa", "E");
           dce.setValueAt("tipo_log", "1");
           dce.setValueAt("timestamp", FechaHora.fechahoraactual());
           KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
           dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
           dce.setValueAt("id_sesion", "");
           try {
               dce.setValueAt("emulada", (String) session.getValueAt("emulada"));
               dce.setValueAt("usu_emulador", (String) ((session.getValueAt("emulada").equals("true"))? session.getValueAt("usu_emulador") : ""));
           }
           catch (Exception e) {
               
           }
           dce.setValueAt("cod_logon", "");
           dce.setValueAt("canal", session.getElementAt("s_canal").getValue());
           dce.setValueAt("cod_bancoint", session.getElementAt("s_cod_bancoint").getValue());
           dce.setValueAt("cod_producto", session.getElementAt("s_producto").getValue());
           dce.setValueAt("cod_subproducto", session.getElementAt("s_subproducto").getValue());
           dce.setValueAt("cod_bancoprint", session.getElementAt("s_cod_bancoprint").getValue());
           dce.setValueAt("clase", this.getClass().getName());
           // The given code goes into codigoError. That is the only addition over the no-argument
           // overload.
           dce.setValueAt("codigoError", error);
           Diario.write(dce);
       
       }
       catch (Exception e) {
           Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
       }
       
   

    }

    /**
     * Escribe la excepcion en el diario.
     * @param error Codigo de error.
     */
    protected void escribirDiario(String error, Context contexto) {
    
        if (!Diario.isNivelError())
            return;  

        try {
            KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
            
            dce.setValueAt("info_capa", "E");
            dce.setValueAt("tipo_log", "1");
            dce.setValueAt("timestamp", FechaHora.fechahoraactual());
            KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
            dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
            dce.setValueAt("id_sesion", contexto.getValueAt("id_sesion"));
            try {
                dce.setValueAt("emulada", (String) contexto.getValueAt("emulada"));
                dce.setValueAt("usu_emulador", (String) ((contexto.getValueAt("emulada").equals("true"))? contexto.getValueAt("usu_emulador") : ""));
            }
            catch (Exception e) {
                
            }
            dce.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
            dce.setValueAt("canal", contexto.getValueAt("s_canal"));
            dce.setValueAt("cod_bancoint", contexto.getValueAt("s_cod_bancoint"));
            dce.setValueAt("cod_producto", contexto.getValueAt("s_producto"));
            dce.setValueAt("cod_subproducto", contexto.getValueAt("s_subproducto"));
            dce.setValueAt("cod_bancoprint", contexto.getValueAt("s_cod_bancoprint"));
            dce.setValueAt("clase", this.getClass().getName());
            // Fills the same codigoError field as the String-only overload, but takes all session
            // fields from the Context.
            dce.setValueAt("codigoError", error);
            Diario.write(dce);
        
        }
        catch (Exception e) {
            Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
        }

    }


    /**
     * Escribe la excepcion en el diario.
     * @param error codigo de error.
     * @param origen Origen de la operacion.
     * @param servicio Servicio que llamo la operacion.
     */
    protected void escribirDiario(String error, Context contexto, Throwable excepcion, String tipoError
    		, String mensajeProgramador, BbvaOperacion origen, String servicio) {
    	
    	if (!Diario.isNivelError())
    		return;  
    	
    	try {
    		KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
    		// This overload mixes sources. Session id, emulation and logon code come from the
    		// Context, while channel, bank and product codes come from the SesionDatosGenerales
    		// collection.
    		KeyedCollection session = (KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales");
    		
    		dce.setValueAt("info_capa", "E");
    		dce.setValueAt("tipo_log", "1");
    		dce.setValueAt("timestamp", FechaHora.fechahoraactual());
    		KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
    		dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
    		dce.setValueAt("id_sesion", contexto.getValueAt("id_sesion"));
    		try {
    			dce.setValueAt("emulada", (String) contexto.getValueAt("emulada"));
    			dce.setValueAt("usu_emulador", (String) ((contexto.getValueAt("emulada").equals("true"))? contexto.getValueAt("usu_emulador") : ""));
    		}
    		catch (Exception e) {
    			
    		}
    		dce.setValueAt("cod_logon", contexto.getValueAt("s_cod_logon"));
    		dce.setValueAt("canal", session.getElementAt("s_canal").getValue());
    		dce.setValueAt("cod_bancoint", session.getElementAt("s_cod_bancoint").getValue());
    		dce.setValueAt("cod_producto", session.getElementAt("s_producto").getValue());
    		dce.setValueAt("cod_subproducto", session.getElementAt("s_subproducto").getValue());
    		dce.setValueAt("cod_bancoprint", session.getElementAt("s_cod_bancoprint").getValue());
    		// This overload writes the error type and does not set the clase field.
    		dce.setValueAt("tipo_error", tipoError);
    		// Origin names come from walking up the parent chain. A multichannel operation records
    		// its own name, its parent's presentation name and its grandparent's process name. A
    		// presentation operation records its own name and its parent's process name. A process
    		// records only its own. The checks run in this order, so a type that matches several
    		// takes the first. Any other origin, null included, leaves the three fields unset.
    		if(origen instanceof OperacionMulticanal){
    			dce.setValueAt("operacion_multicanal", (origen).getName());
    			dce.setValueAt("operacion_presentacion", (origen).getParent().getElementAt("OPComun.nombreOP").getValue());
    			dce.setValueAt("proceso", (origen).getParent().getParent().getElementAt("PrComun.nombrePr").getValue());
    		} else if(origen instanceof OperacionPresentacion){
    			dce.setValueAt("operacion_multicanal","");
    			dce.setValueAt("operacion_presentacion", (origen).getElementAt("OPComun.nombreOP").getValue());
    			dce.setValueAt("proceso", ((origen).getParent().getElementAt("PrComun.nombrePr")).getValue());
    		} else if(origen instanceof Proceso){
    			dce.setValueAt("operacion_multicanal", "");
    			dce.setValueAt("operacion_presentacion","");
    			dce.setValueAt("proceso", (origen.getElementAt("PrComun.nombrePr")).getValue());
    		}
    		dce.setValueAt("servicio", servicio);
    		// codigoError holds the exception's toString, for example
    		// "java.lang.IllegalStateException: bad state". A null exception throws here, so
    		// Diario.write is never reached.
    		dce.setValueAt("codigoError", excepcion.toString());
    		dce.setValueAt("mensaje_programador", mensajeProgramador);
    		Diario.write(dce);
    		
    	}
    	catch (Exception e) {
    		Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
    	}
    	
    	
    }
    
    
    /**
     * Escribe la excepcion en el diario.
     * @param error codigo de error.
     */
    protected void escribirDiario(String error, Exception excepcion) {
    	
    	if (!Diario.isNivelError())
    		return;  
    	
    	try {
    		KeyedCollection dce = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataExcepcion");
    		KeyedCollection session = (KeyedCollection) DataElement.getExternalizer().readObject("SesionDatosGenerales");
    		
    		dce.setValueAt("info_capa", "E");
    		dce.setValueAt("tipo_log", "1");
    		dce.setValueAt("timestamp", FechaHora.fechahoraactual());
    		KeyedCollection globalBpnData = (KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData");
    		dce.setValueAt("aplicacion", globalBpnData.getElementAt("Aplicacion").getValue());
    		dce.setValueAt("id_sesion", "");
    		try {
    			dce.setValueAt("emulada", (String) session.getValueAt("emulada"));
    			dce.setValueAt("usu_emulador", (String) ((session.getValueAt("emulada").equals("true"))? session.getValueAt("usu_emulador") : ""));
    		}
    		catch (Exception e) {
    			
    		}
    		dce.setValueAt("cod_logon", "");
    		dce.setValueAt("canal", session.getElementAt("s_canal").getValue());
    		dce.setValueAt("cod_bancoint", session.getElementAt("s_cod_bancoint").getValue());
    		dce.setValueAt("cod_producto", session.getElementAt("s_producto").getValue());
    		dce.setValueAt("cod_subproducto", session.getElementAt("s_subproducto").getValue());
    		dce.setValueAt("cod_bancoprint", session.getElementAt("s_cod_bancoprint").getValue());
    		dce.setValueAt("clase", this.getClass().getName());
    		// Joins the code and the exception text with "#": error "E01" and an IOException with
    		// message "timeout" give "E01#java.io.IOException: timeout". A null error shows as
    		// "null#...".
    		dce.setValueAt("codigoError",error+"#"+excepcion.toString());
    		Diario.write(dce);
    		
    	}
    	catch (Exception e) {
    		Trace.trace(8, "", "Error al esribir en diario.BbvaException. " + e.toString());
    	}
    	
    	
    }

    /** Cookie de sesion NABAD de la sesion en la que se produjo la excepcion. */
    private String cookie_sesion_nabad = null;

    /**
     * Returns null until setCookie_sesion_nabad has been called.
     */
    public String getCookie_sesion_nabad() {
    	return cookie_sesion_nabad;
    }

    /**
     * Stores the given reference with no checks, null included.
     */
    public void setCookie_sesion_nabad(String newCookie_sesion_nabad) {
    	cookie_sesion_nabad = newCookie_sesion_nabad;
    }
}
