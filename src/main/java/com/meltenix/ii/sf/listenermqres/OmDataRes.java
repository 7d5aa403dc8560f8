package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.meltenix.ii.sf.listenermq.OmData;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
 * Per-message OM data that strips the response header with a formatting layer named in the
 * architecture configuration.
 */
public class OmDataRes extends OmData{
    /**
     * 
     *  Metodo que inicializa el capa formateo que desformatea la cabecera
     *  y se queda el mensaje excluyendo el cabecera.
     */
    public String desformatearCabecera(String mensaje) throws BbvaARQException {
    
        // Elemento de contexto
        String elemento = null;

        try{
            
            // Capa formateo
            elemento = "CapaFormateo.Nombre";
            // The formatting layer class is read from "CapaFormateo.Nombre" in the architecture
            // and instantiated reflectively. It needs a public no-arg constructor and must be a
            // CapaFormateo, otherwise ARQ0001010 or ARQ0001009 is thrown.
            CapaFormateo capaFormateo = (CapaFormateo)Class.forName((String)getArquitectura().getValueAt(elemento)).newInstance();
            
            // Le asignamos la arquitectura
            capaFormateo.setArquitectura(arquitectura);
            
            // Creamos un contexto temporal.
            Context contextoTemporal= new Context();
            // The layer gets a throwaway context that holds only this object's formateo
            // collection, which is what inicializarCabeceraRecepcion reads from.
            KeyedCollection kCollContexto = new KeyedCollection();
            kCollContexto.addElement(this.getFormateo());
            contextoTemporal.setKeyedCollection(kCollContexto);
            capaFormateo.setContexto(contextoTemporal);
            capaFormateo.inicializarCabeceraRecepcion();      
            
            // Parseamos el mensaje a desformatear antes de desformatear la cabecera.
            String msgTemp= this.predesformatearCabecera(mensaje);
            
            // Desformateamos la cabecera.
            String nuevoMensaje = capaFormateo.desformatearCabecera(msgTemp);
            
            // The layer is stored only after the header parses successfully; on an exception the
            // previous layer is kept.
            this.setCapaFormateo(capaFormateo);
            
        return nuevoMensaje;
        
        } catch(DSEObjectNotFoundException dseONFE){
        
            Trace.trace(this.getClass().getName(), 8, "Error al cargar el dato: "  +
                    elemento);
            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00", "01009", dseONFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;            
        
        } catch(java.lang.ClassCastException cCE){
            Trace.trace(this.getClass().getName(), 8, "Error al cargar el dato: "  +
                    elemento);
            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00", "01009", cCE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;            
        
        } catch(java.lang.ClassNotFoundException cNFE){

            Trace.trace(this.getClass().getName(), 8, "Error al cargar capa: "  +
                    elemento + ", mensaje error: " + cNFE.getMessage());

            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", cNFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;
        
        } catch(java.lang.InstantiationException iE){
        
            Trace.trace(this.getClass().getName(), 8, "Error al cargar capa: "  +
                    elemento + ", mensaje error: " + iE.getMessage());

            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", iE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;
        
        } catch(java.lang.IllegalAccessException iAE){
        
            Trace.trace(this.getClass().getName(), 8, "Error al cargar capa: "  +
                    elemento + ", mensaje error: " + iAE.getMessage());

            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01010", iAE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;
        
        }

    }
    
    /**
     *  Metodo que obtiene el identificador de la OM en curso.
     *
     */
    public String obtenerIdOM() throws BbvaARQException{
    
        // Elemento de contexto
        String elemento = null;
        String identificador = null;        
        
        try{
            
            elemento = "CodOm";
            KeyedCollection formateo = this.getFormateo();
            identificador = (String) formateo.getValueAt(elemento);
             
        
        } catch(DSEObjectNotFoundException dseONFE){
        
            Trace.trace(this.getClass().getName(), 8, "Error al cargar el dato: "  +
                    elemento);
            // Se lanza una excepción.
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00", "01009", dseONFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;            
        
        }
    
    // CodOm is trimmed before use, so a padded field such as "OM01  " yields "OM01". A null value
    // would throw a NullPointerException here.
    return identificador.trim();    
        
    }
    
    /**
     * Si sobreescribimos este metodo podemos modificar el mensaje 
     * entrante para formatear la cabecera.
     *
     */
    public String predesformatearCabecera(String mensaje){
        // Default hook used by desformatearCabecera: it returns the message unchanged.
        return mensaje;
    }
}
