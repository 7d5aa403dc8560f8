/*
 * Copies data elements into one of three contexts: the global root context, the session context,
 * or the parent execution context of this operation. Any element already there under the same name
 * is replaced. On request it also records each copied element for later deletion. The record goes
 * into this instance's elementosABorrar collection, or, when borrarDatosAFinalizacion is false,
 * into a per-tag keyed collection kept under elementos_para_borrado in this operation's context.
 * Context lookup failures and add failures are traced rather than thrown, so callers cannot tell
 * whether a copy took place.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class OperacionMulticanalPrecarga extends OperacionMulticanal  {
	private static final String nombreClase = "com.meltenix.ii.sf.operacion.OperacionMulticanalPrecarga";
	private String tipoLog;
	/**
	 * The default true routes deletion markers to elementosABorrar. false routes them to the
	 * per-tag session collections, which then need a non-null tag.
	 */
	private boolean borrarDatosAFinalizacion = true;
	private boolean trazaCopiador = false;
	private KeyedCollection elementosABorrar;	
	boolean escritoIda = false;
    boolean escritoVuelta = false; 
        
        private long Operation_number;

    public OperacionMulticanalPrecarga() {
    	super();
    }
    
    public OperacionMulticanalPrecarga(String anOperationName) throws IOException {
    	super(anOperationName);
    }
    
    public OperacionMulticanalPrecarga(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    	super(anOperationName, aParentContext);
    }    
    
    public OperacionMulticanalPrecarga(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    	super(anOperationName, aParentContext);
    }
           
    
    
	/**
	 * When GlobalBbvaNetContext cannot be obtained, the element is not copied and nothing is
	 * recorded. The session variant below behaves the same way with SesionContext.
	 */
	protected void datoAContextoRaiz( DataElement dataElement, boolean borrado, String tag) throws BbvaARQException {
        Context contextoRaiz = null;
        try {
        	contextoRaiz = DSEOperation.getContextNamed("GlobalBbvaNetContext");
        } catch (DSEInvalidRequestException e2) {
        	Trace.error(nombreClase, "datoAContextoRaiz: el contexto  " + "GlobalBbvaNetContext" + " no se ha podido obtener");
        	return;
        }
        datoAContexto(dataElement, contextoRaiz, borrado, tag);
    }
	
	protected void datoAContextoSesion( DataElement dataElement, boolean borrado, String tag) {
        Context contextoSesion = null;
        try {
        	contextoSesion = DSEOperation.getContextNamed("SesionContext");
        } catch (DSEInvalidRequestException e2) {
        	Trace.error(nombreClase, "datoAContextoSesion: el contexto  " + "SesionContext" + " no se ha podido obtener");
        	return;
        }
        datoAContexto(dataElement, contextoSesion, borrado, tag);
    }
	
	/**
	 * Copies into the parent of this operation's context. With no parent, the element is not
	 * copied and only a trace is written.
	 */
	protected void datoAContextoEjecucion( DataElement dataElement, boolean borrado, String tag) {
        Context contextoEjecucion = null;
        contextoEjecucion = this.getContext().getParent();
        if (contextoEjecucion != null) {
        	Trace.debug(nombreClase, "datoAContextoEjecucion: " + dataElement.getName());
        	datoAContexto(dataElement, contextoEjecucion, borrado, tag);
        } else {
        	Trace.error(nombreClase, "datoAContextoEjecucion: el contexto  de ejecución no se ha podido obtener");
        }
    }

	/**
	 * Removing first lets addElement succeed when the name already exists; a missing element is
	 * traced and the add goes ahead. If the add then fails, the earlier element has already been
	 * removed and no deletion marker is recorded.
	 */
	private void datoAContexto(DataElement dataElement, Context contexto, boolean borrado, String tag) {
		try {
			try {
				contexto.getKeyedCollection().removeElementAt(dataElement.getName());
		        Trace.debug(nombreClase,
		                    "datoAContexto " + contexto.getName() + ": el elemento " + dataElement.getName() + " existe, se añade nuevo valor");
			} catch (DSEObjectNotFoundException e1) {
		        Trace.error(nombreClase,
		                    "datoAContexto " + contexto.getName() + ": el elemento " + dataElement.getName() + " no existe, se añade uno nuevo");
			}
			
		        contexto.addElement(dataElement);
		        
		        Trace.debug(nombreClase,
							"datoAContexto " + contexto.getName() + ": el elemento " + dataElement.getName() + " se ha añadido correctamente");	    			

	        if (borrado) {
		        // The marker's name joins the element and context names, so the same element
		        // copied into two contexts yields two entries. Copying saldo into SesionContext
		        // gives a marker named saldoSesionContext with the value saldo.
		        DataField d = new DataField();
		        d.setName(dataElement.getName() + contexto.getName());
		        d.setValue(dataElement.getName());
		        
		        if (this.isBorrarDatosAFinalizacion()) {
		        	anhadirAElementosBorrar(d);	
		        } else {
		        	anhadirAElementosBorrarSesion(d, tag);
		        }

	        }
			
		} catch (DSEInvalidRequestException dseire) {
	        Trace.error(nombreClase,
	                "datoAContexto " + contexto.getName() + ": el elemento " + dataElement.getName() + " no se ha podido añadir");			
		}		
	}

	/**
	 * With a null tag, or when the per-tag collection cannot be obtained, kCollBorrar stays null
	 * and the marker is dropped. A marker whose name is already present is left as it was.
	 */
	private void anhadirAElementosBorrarSesion(DataField d, String tag) {
		KeyedCollection kCollBorrar = null;
		try {
			if (tag != null) {
				kCollBorrar = getDatosABorrarSesion(tag);
			}
		} catch (BbvaARQException e) {
			Trace.debug(nombreClase, "anhadirAElementosBorrarSesion: no existía la kcoll con elementos a borrar de sesión para el tag" + tag + ". Se va a añadir ahora.");				
		}
		if (kCollBorrar != null) {
			DataField df = null;
			try {
				df = (DataField) kCollBorrar.getElementAt(d.getName());
			} catch (DSEObjectNotFoundException e) {
				kCollBorrar.addElement(d);					
			}
		}		
	}

	/**
	 * The lookup works as an existence test: only a DSEObjectNotFoundException adds the marker.
	 * Repeated copies of the same element into the same context are therefore recorded once.
	 */
	private void anhadirAElementosBorrar(DataField d) {
		try {
			this.getElementosABorrar().getElementAt(d.getName());
			Trace.debug(nombreClase, "anhadirAElementosBorrar: ya existía el elemento: " + d.getName() + ".");				
		} catch (DSEObjectNotFoundException e) {
			getElementosABorrar().addElement(d);
		}		
	}
	
	/**
	 * Requires a keyed collection named elementos_para_borrado in this operation's context, and
	 * creates the tag's child collection on first use. Any failure becomes ARQ1300000 through
	 * tipificarExcepcion, including an absent collection or a tag that names something other than
	 * a keyed collection.
	 */
	private KeyedCollection getDatosABorrarSesion(String tag) throws BbvaARQException {
        

		try {

        	DataElement deBorrar = null; 
        	deBorrar = getContext().getElementAt("elementos_para_borrado");        	
        	try {
	        	deBorrar = deBorrar.getElementAt(tag);
        	} catch (DSEObjectNotFoundException dseo) {
        		Trace.debug(nombreClase, "getDatosABorrarSesion: no existe el tag: " + tag + ". Se creará uno nuevo.");
        		deBorrar = null;
        	}
        	
        	KeyedCollection kCollBorrar;
        	
        	if (deBorrar == null) {
        		kCollBorrar = (KeyedCollection)getContext().getElementAt("elementos_para_borrado");
				KeyedCollection kCollBorrarTag = new KeyedCollection();
	        	kCollBorrarTag.setName(tag);
	        	kCollBorrar.addElement(kCollBorrarTag);        		        		
	        	kCollBorrar = kCollBorrarTag;
        	} else {
        		kCollBorrar = (KeyedCollection) deBorrar;
        	}
        	

            
            return kCollBorrar;
        } catch(DSEObjectNotFoundException dseobject) {
            throw BbvaARQException.tipificarExcepcion("ARQ1300000",
                                         new Exception("OperacionMulticanalPrecarga: " + this.getName() +" getDatosABorrar (DSEObjectNotFoundException: " + tag + " ) " )
                                         );
        } catch(Exception e) {
            throw BbvaARQException.tipificarExcepcion("ARQ1300000",
                                         new Exception("OperacionMulticanalPrecarga: " + this.getName() +" getDatosABorrar (Exception: " + tag + " ) ")
                                         );
        }
	}	
	
	public boolean isBorrarDatosAFinalizacion() {
		return borrarDatosAFinalizacion;
	}
	
	public void setBorrarDatosAFinalizacion(boolean borrarDatosAFinalizacion) {
		this.borrarDatosAFinalizacion = borrarDatosAFinalizacion;
	}
		
	/**
	 * Created on first call, so callers never receive null.
	 */
	public KeyedCollection getElementosABorrar() {
		if (elementosABorrar == null) {
			elementosABorrar = new KeyedCollection();
		}

		return elementosABorrar;
	}
	
}
