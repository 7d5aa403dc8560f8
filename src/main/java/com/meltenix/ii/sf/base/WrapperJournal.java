/*
 * Records an exception's details in the error journal through Diario when that journal's exception
 * level is enabled. send passes the exception to writeMessage and returns it unchanged, so a
 * caller can journal and throw in one expression. writeMessage loads a fresh template collection
 * and reads each detail inside its own try, so a failing getter or missing parameter leaves only
 * that field at its default. It then sets all the fields and writes the collection. Any failure
 * while loading, filling or writing the template is traced and never reaches the caller.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.servicios.Diario;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

class WrapperJournal {

    /**
     * Any non-null string counts, including an empty one.
     */
    public static boolean isValid(String aValue) {
        if (aValue != null) {
            return true;
        } else {
            return false;
        }
    }

    public BbvaNGException send(BbvaNGException aException) {

	    writeMessage(aException);

        return aException;
    }

  private void writeMessage(BbvaNGException aBbvaExc){
	  // When the level is off, nothing is read or written.
	  if (Diario.isNivelNGException()){
        String timestamp = "";
        String aplicacion = "";
        String id_sesion = "";
        // Defaults written when a value cannot be read: "false" for emulada, a single space for
        // usu_emulador, and an empty string for the other fields.
        String emulada = "false";
        String cookie_sesion_nabad = "";
        String usu_emulador = " ";
        String cod_logon = "";
        String canal = "";
        String cod_bancoint = "";
        String cod_producto = "";
        String cod_subproducto = "";
        String cod_bancoprint = "";
        String funcionalidad = "";
        String capa = "";
        String tipo_error = "";
        String subtipo_error = "";
        String severidad = "";
        String proceso = "";
        String op = "";
        String om = "";
        String servicio = "";
        String clase = "";
        String msg_programador = "";
        String codigoError = "";
        String fuente_error = "";
        String code_error = "";
        String descripcion_bd = "";	  
        
        KeyedCollection datos = null;
        try {
			// The template is read on each call; if it is absent or not a KeyedCollection, control
			// goes straight to the trace and nothing is journaled.
			datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataNGExcepcion");
			datos.setValueAt("tipo_log","1");
			datos.setValueAt("info_capa", "X");

			try{timestamp = aBbvaExc.getTime();}catch(Exception e){}
            try{
            	aplicacion = ((KeyedCollection)DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue().toString().trim();
            }catch(Exception e){}
            // A missing parameter or failing lookup leaves the default, since each read has its
            // own catch.
            try{id_sesion = aBbvaExc.getParamTable().get("id_sesion").toString();}catch(Exception e){}
        	try{emulada = aBbvaExc.getParamTable().get("emulada").toString();}catch(Exception e){}
        	try{usu_emulador = aBbvaExc.getParamTable().get("usu_emulador").toString();}catch(Exception e){}
        	try{cod_logon = aBbvaExc.getParamTable().get("s_cod_logon").toString();}catch(Exception e){}
        	try{canal = aBbvaExc.getParamTable().get("canal").toString();}catch(Exception e){}
        	try{cod_bancoint = aBbvaExc.getParamTable().get("s_cod_bancoint").toString();}catch(Exception e){}
        	try{cod_producto = aBbvaExc.getParamTable().get("s_producto").toString();}catch(Exception e){}
        	try{cod_subproducto = aBbvaExc.getParamTable().get("s_subproducto").toString();}catch(Exception e){}
        	try{cod_bancoprint = aBbvaExc.getParamTable().get("s_cod_bancoprint").toString();}catch(Exception e){}
            try{funcionalidad = aBbvaExc.getParamTable().get("funcionalidad").toString();}catch(Exception e){}
            try{capa = aBbvaExc.getCapa();}catch(Exception e){}
            try{
            	String type = aBbvaExc.getTipoError();
            	// Types without a slash are copied as they are, and any type containing "/" is
            	// logged as "00", so "12" stays "12" but "12/3" becomes "00". A null type leaves
            	// the empty default.
            	if (type.indexOf("/") == -1){ 
					tipo_error = type;
				}else{
					tipo_error = "00";
				}
            }catch(Exception e){}
            
            try{subtipo_error = aBbvaExc.getSubtipoError();}catch(Exception e){}
            try{severidad = aBbvaExc.getSeveridad();}catch(Exception e){}
            try{proceso = aBbvaExc.getParamTable().get("proceso").toString();}catch(Exception e){}
            try{op = aBbvaExc.getParamTable().get("operacion_presentacion").toString();}catch(Exception e){}
            try{om = aBbvaExc.getParamTable().get("operacion_multicanal").toString();}catch(Exception e){}
            try{
				// servicio stays empty unless idtx is non-blank; an idtx of " TX1 " gives
				// "Servicio Transaccional: 'TX1'".
				if((aBbvaExc.getParamTable().get("idtx")!=null) && (!aBbvaExc.getParamTable().get("idtx").toString().trim().equals(""))){
					servicio = new StringBuffer("Servicio Transaccional: '").append(aBbvaExc.getParamTable().get("idtx").toString().trim()).append("'").toString();
		}
            }catch(Exception e){}
            
            try{
            	// Records the exception's class name, followed in parentheses by the wrapped
            	// exception's class name when there is one.
            	if (aBbvaExc.getException() != null){
            		clase = new StringBuffer(aBbvaExc.getClass().getName()).append("(").append(aBbvaExc.getException().getClass().getName()).append(")").toString();
            	}else{
            		clase = aBbvaExc.getClass().getName();
            	}
            }catch(Exception e){}
			try{
				if (isValid(aBbvaExc.getDescriptionMsg())){ 
					msg_programador = aBbvaExc.getDescriptionMsg();
				}
			}catch(Exception e){}
            try{codigoError = aBbvaExc.getCodigo();}catch(Exception e){}
            try{fuente_error = aBbvaExc.getSourceException();}catch(Exception e){}
            try{code_error = aBbvaExc.getCodeError();}catch(Exception e){}
            try{descripcion_bd = aBbvaExc.getDescriptionMsgBD();}catch(Exception e){}
            try{cookie_sesion_nabad = aBbvaExc.getCookie_sesion_nabad();}catch(Exception e){}
          
            // These assignments share the outer try, so one failing setValueAt skips the rest and
            // Diario.write and goes to the trace. Only cookie_sesion_nabad has its own guard, and
            // a null cookie is replaced by an empty string.
            datos.setValueAt("timestamp", timestamp);
			datos.setValueAt("aplicacion", aplicacion);
			datos.setValueAt("id_sesion", id_sesion);
			datos.setValueAt("emulada", emulada);
			try{datos.setValueAt("cookie_sesion_nabad", cookie_sesion_nabad!=null ? cookie_sesion_nabad : "" );}catch(Exception e){}
			datos.setValueAt("usu_emulador", usu_emulador);
			datos.setValueAt("cod_logon", cod_logon);
			datos.setValueAt("canal", canal);
			datos.setValueAt("cod_bancoint", cod_bancoint);
			datos.setValueAt("cod_producto", cod_producto);
			datos.setValueAt("cod_subproducto", cod_subproducto);
			datos.setValueAt("cod_bancoprint", cod_bancoprint);
			datos.setValueAt("funcionalidad", funcionalidad);
			datos.setValueAt("capa", capa);
			datos.setValueAt("tipo_error", tipo_error);
			datos.setValueAt("subtipo_error", subtipo_error);
			datos.setValueAt("severidad", severidad);
			datos.setValueAt("proceso", proceso);
			datos.setValueAt("operacion_presentacion", op);
			datos.setValueAt("operacion_multicanal", om);
			datos.setValueAt("servicio", servicio);
			datos.setValueAt("clase", clase);
			datos.setValueAt("mensaje_programador", msg_programador);
			datos.setValueAt("codigoError", codigoError);
			datos.setValueAt("fuente_error", fuente_error);
			datos.setValueAt("code_error", code_error);
			datos.setValueAt("descripcion_bd", descripcion_bd);
            Diario.write(datos);
        }
        catch (Exception e) {
            Trace.trace(getClass().getName(),32,"NGE",new StringBuffer("Error al escribir en Diario de Errores (NGE). Error: ").append(e.toString()).toString());
        }
	  }
  }
  
}
