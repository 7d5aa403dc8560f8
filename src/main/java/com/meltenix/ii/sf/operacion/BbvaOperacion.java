package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DSEServerOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.HashtableFormat;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.OperationExternalizer;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Clase base de las operaciones de capa de negocio.
 * Gestiona de forma genérica las excepciones producidas
 * en los procesos de las servicios.
 **/
public class BbvaOperacion extends DSEServerOperation {
/**
 * Nombre de la clase.
 */			
	private static final String nombreClase = "com.meltenix.ii.sf.operacion.BbvaOperacion";
	
/**
 * Lista de los identificadores de las colecciones utilizadas.
 */
	private Vector listaIdentificadores = new Vector();
	
/**
 * Buffer que recoge errores no tratados de las operaciones de negocio.
 */
	private BufferError bufferError;
	
	/** Operación multicanal de precarga específica (personalizada) del caso de uso. */
	private OperacionMulticanalPrecarga omPrecargaEspecifica;
	
/**
 * Constructor por defecto de la clase <code>BbvaOperacion</code>.
 */
	public BbvaOperacion(){
	
	}
 
/**
 * Constructor de la clase <code>BbvaOperacion</code>.
 * 
 * @param anOperationName Identificador de la operación.
 *
 * @exception IOException
 */
	public BbvaOperacion(String anOperationName) throws IOException {
		// Delegates to DSEServerOperation, which builds the operation from its definition under
		// this name.
		super(anOperationName);
	}
	
/**
 * Constructor de la clase <code>BbvaOperacion</code>.
 * 
 * @param anOperationName Identificador de la operación.
 * @param aParentContext <code>Context</code> Padre al que pertenece el contexto de la operación.
 *
 * @exception IOException
 * @exception DSEInvalidRequestException
 */
	public BbvaOperacion(String anOperationName, Context aParentContext) throws IOException, 
			DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}
	
/**
 * Constructor de la clase <code>BbvaOperacion</code>.
 * 
 * @param anOperationName Identificador de la operación.
 * @param aParentContext Nombre del padre del contexto de la operación.
 * 
 * @exception IOException
 * @exception DSEObjectNotFoundException
 * @exception DSEInvalidRequestException 
 */
	public BbvaOperacion(String anOperationName, String aParentContext) throws IOException,
			DSEObjectNotFoundException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}
	
/**
 * Elimina el contexto de la operación, si existe.
 */
	public void close () throws DSEInvalidRequestException, DSEObjectNotFoundException {
		// An operation without a context has nothing to prune, so close() is a no-op in that case
		// and can be called more than once.
		if (getContext() == null) {
			return;
		}
		
		prune();
	}

	/**
	 * Copia los datos indicados en valoresKc desde origenKc a destinoKc.
	 * 
	 * @param origenKc
	 * @param destinoKc
	 * @param valoresKc
	 * @param directo
	 */
	public final void copiarDatos(KeyedCollection origenKc, KeyedCollection destinoKc, KeyedCollection valoresKc, boolean directo) {		
		// In direct mode the source key is the field name and the target key is its value, adapted
		// per country; in reverse mode the roles are swapped.
		String nTo = "";		
		DataElement campoDesde = null; 
		DataElement campoA = null;
		Enumeration e = null;
		
		try {
			e = valoresKc.getEnumeration();
								
			while (e.hasMoreElements()) {
				DataField atributo = (DataField) e.nextElement();
				
				if (directo){
					// In direct mode the target name goes through getValueMultipais, so with the
					// country flag active "Datos.x" and country "PE" write to "Datos_PE.x".
					campoDesde = origenKc.getElementAt(atributo.getName());					
					nTo = getValueMultipais(atributo);
				} else {
					campoDesde = origenKc.getElementAt((String)atributo.getValue());
					nTo = atributo.getName();				
				}
				
				// Collections are copied into the existing target collection so its structure is
				// kept; only plain fields are assigned by value.
				if (campoDesde instanceof IndexedCollection){						
					if (directo){
						campoA = destinoKc.getElementAt(getValueMultipais(atributo));
					} else {
						campoA = destinoKc.getElementAt(atributo.getName());						
					}
								
					copiarIndexedCollection((IndexedCollection)campoDesde, (IndexedCollection)campoA);
				} else 
				if (campoDesde instanceof KeyedCollection) {
					if (directo){
						campoA = destinoKc.getElementAt(getValueMultipais(atributo));
					} else {
						campoA = destinoKc.getElementAt(atributo.getName());
					}
					
					campoA = copiarKeyedCollection((KeyedCollection)campoDesde, (KeyedCollection)campoA);
				} else {
					// Assigns only the value; the target field must already exist, otherwise the
					// exception is traced and the remaining attributes are skipped.
					destinoKc.setValueAt(nTo, campoDesde.getValue());
				}
			}
		} catch (Exception ex) {
			// Any failure stops the whole loop, so fields after the failing one are left uncopied
			// and the caller is not told.
			Trace.trace(nombreClase, 8, "", ex.toString());
		}			
	} // metodo
	
	/**
	 * Copia los datos indicados en valoresKc desde origenKc a destinoKc,
	 * sustituyendo las colecciones del destino.
	 * 
	 * @param origenKc
	 * @param destinoKc
	 * @param valoresKc
	 * @param directo
	 */
	public void copiarDatosOk(KeyedCollection origenKc, KeyedCollection destinoKc, KeyedCollection valoresKc, boolean directo){
		String nTo = "";		
		DataElement campoDesde = null; 
		DataElement campoA = null;
				
		try {
			// Here the target name is always the raw field value, without the per-country
			// adaptation that copiarDatos applies.
			for (int i=0; i<valoresKc.size(); i++){
				
				DataField atributo = (DataField)valoresKc.getElementAt(i);
				
				if (directo){
					campoDesde = origenKc.getElementAt(atributo.getName());
					campoA = destinoKc.getElementAt(((String)atributo.getValue()));
					nTo = (String)atributo.getValue();
				} else {
					campoDesde = origenKc.getElementAt(((String)atributo.getValue()));
					campoA = destinoKc.getElementAt(atributo.getName());
					nTo = atributo.getName();					
				}

				// Collections are copied into the target collections; only plain fields are
				// assigned by value.
				if (campoDesde instanceof IndexedCollection){	
					destinoKc.removeElementAt(nTo);
					copiarIndexedCollection((IndexedCollection)campoDesde, (IndexedCollection)campoA);
					destinoKc.addElement		
						(campoA);
				} else
				if (campoDesde instanceof KeyedCollection) {
					// The target KeyedCollection is taken out and then added back after the copy,
					// so its position in destinoKc may change.
					destinoKc.removeElementAt(nTo);
					campoA = copiarKeyedCollection((KeyedCollection)campoDesde, (KeyedCollection)campoA);
					destinoKc.addElement(campoA);
				} else {
					destinoKc.setValueAt(nTo, campoDesde.getValue());
				}
			}
		} catch (Exception e) {
			Trace.trace(nombreClase , 8, "", e.toString());
		}
	} // metodo
	
    /**
     * Copia en el iDestino los elementos de iOrigen.
     * Vacía iDestino y añade, por cada elemento de iOrigen, una copia del
     * elemento modelo de iDestino.
     *             
     * @param iOrigen IndexedCollection Origen
     * @param iDestino IndexedCollection Destino
     * 
     * @return IndexedCollection con los datos de iOrigen y la estructura de iDestino
     */
    protected IndexedCollection copiarIndexedCollection(IndexedCollection iOrigen, IndexedCollection iDestino) {
        DataElement campoOrigen = null;
        DataElement campoDestino = null;        
                
        try {
            // Emptying first means the target ends with exactly iOrigen.size() entries, each one
            // cloned from the template element of iDestino.
            iDestino.removeAll();
            for (int j=0; j<iOrigen.size(); j++) {
                campoOrigen = iOrigen.getElementAt(j);
                // Every entry is a new clone of the template, so the entries share no state with
                // each other or with the template.
                campoDestino = (DataElement)iDestino.getDataElement().clone();
 
                if (campoOrigen instanceof IndexedCollection) {
                    campoDestino = copiarIndexedCollection((IndexedCollection)campoOrigen, (IndexedCollection)campoDestino);                    
                } else if (campoOrigen instanceof KeyedCollection) {
                    campoDestino = copiarKeyedCollection((KeyedCollection)campoOrigen, (KeyedCollection)campoDestino);
                } else {
                    campoDestino.setValue(campoOrigen.getValue());
                }
                // Plain elements take their value from the origin element.
                iDestino.addElement(campoDestino);
            }
            return iDestino;
        } catch (Exception e) {
            // On failure the partly filled target is returned, so callers cannot tell a complete
            // copy from a partial one.
            Trace.trace(nombreClase, 8, "", e.toString());
            return iDestino;
        } 
    }
 
    /**
     * Copia por posición los valores de iOrigen en los elementos de iDestino.
     * 
     * @param iOrigen KeyedCollection Origen
     * @param iDestino KeyedCollection Destino
     * @return iDestino con los valores copiados
     */
    protected final KeyedCollection copiarKeyedCollection(KeyedCollection iOrigen, KeyedCollection iDestino) {
        // Copies by position: element j of the origin goes to element j of the target, so both
        // collections must share the same field order.
        DataElement campoOrigen = null;
        DataElement campoDestino = null;
                
        try {
            for (int j=0; j<iOrigen.size(); j++) {
                campoOrigen = iOrigen.getElementAt(j);
                // If the target has fewer elements than the origin, this throws and the method
                // returns iDestino with only the first j elements copied.
                campoDestino = iDestino.getElementAt(j);
                
                if (campoOrigen instanceof IndexedCollection) {
                    campoDestino = copiarIndexedCollection((IndexedCollection)campoOrigen, (IndexedCollection)campoDestino);                    
                } else if (campoOrigen instanceof KeyedCollection) {
                    campoDestino = copiarKeyedCollection((KeyedCollection)campoOrigen, (KeyedCollection)campoDestino);
                } else {
                    iDestino.setValueAt(campoDestino.getName(), campoOrigen.getValue());
                }
            }
            return iDestino;
        } catch (Exception e) {
            // Errors are neither traced nor rethrown; the partly copied target is returned as if
            // the copy had succeeded.
            return iDestino;
        }
    }
 
/**
 * Redefine el método que gestiona las excepciones controladas <code>BbvaExcepcion</code>.
 * Asocia el contexto del proceso como origen, garantiza el array de parámetros
 * y lanza la excepción a la capa de presentación.
 * 
 * @param e Excepción ocurrida en la operación.
 * 
 * @exception BbvaException 
 */
	protected final void gestionarExcepcion(BbvaException e) throws BbvaException {
		// Referencia el origen de la excepción con el contexto asociado a la operación.
		e.setOrigen(getContextoProceso());
		
		// Garantiza que la excepción incorpore el array de parámetros.
		if (e.getParametros() == null) {
			// A two-slot array of empty strings is used so that code reading parameters 0 and 1
			// finds values even when none were given.
			Object[] p = new Object[2];
			p[0] = "";
			p[1] = "";
			e.setParametros(p);
		}		

		// Always throws; callers can rely on this method never returning normally.
		throw e;
	}

/**
 * Gestiona excepciones de código de error, severidad y tipo de error.
 * 
 * @param cod Código del error.
 * @param severidad Severidad del error.
 * @param url Nombre de la Url de error.
 * @param mantener Define si es necesario cerrar la operación bloqueada.
 * @param msg Mensaje
 * @param titulo Título
 * 
 * @exception BbvaException
 */
	protected final void gestionarExcepcion(String cod, String severidad, String url, boolean mantener, String msg, String titulo) throws BbvaException {
		// Crear el error
		BbvaException e = new BbvaException(cod, getContext());

		// Incorporar los datos asociados al error al objeto que modela la excepción
		try {
			// Establecer canal desde el que se invoca la operación que lanza el error
			e.setCanal((String) getValueAt("s_canal"));

			// Establecer idioma de la operación que lanza el error
			e.setIdioma((String) getValueAt("s_idioma"));

			// Establecer si es neesario cerrar la operación origen del error
			e.setMantenerProceso(mantener);

			// Establecer severidad de la excepción
			e.setSeveridad(severidad);
			
			// Mensaje
			if(msg == null)
				e.setMsg("");
			else
				e.setMsg(msg);
		} catch (DSEObjectNotFoundException e1) {
			// If s_canal or s_idioma is missing, the remaining settings in the try (mantener,
			// severity, message) are skipped, while title and URL are still set below.
			;
		}

		// Titulo
		if(titulo == null)
			titulo = "";
		e.setParametroTitulo(titulo);
		
		// Url
		if(url == null)
			url = "";
		e.setParametroUrl(url);
		
		// Gestionar la excepción
		gestionarExcepcion(e);
	}
	
/**
 * Recibe una excepción y la procesa incorporando datos modificados.
 * 
 * @param cod Código del error asociado a la excepción.
 * @param severidad Severidad de la excepción.
 * @param url Nombre de la url de error
 * @param mantener Define si es necesario cerrar la operación de la excepción.
 * @param msg Mensaje
 * @param titulo Título
 * @param tipoError Tipo del error asociado a la excepción.
 * @param excepcion Excepción capturada.
 * @param mensajeProgramador Mensaje construido por el programador.
 * @param origen <code>BbvaOperacion</code> que lanza el error.
 * @param servicio Nombre del servicio que lanza la excepción.
 * 
 * @exception BbvaException
 */
	protected final void gestionarExcepcion(String cod, String severidad, String url, boolean mantener, String msg, String titulo, String tipoError, Throwable excepcion, String mensajeProgramador, BbvaOperacion origen, String servicio) throws BbvaException {
		BbvaException bbvae = null;
			
		// An existing BbvaException is reused, so the values set below overwrite its severity,
		// message, title and URL.
		if (excepcion instanceof BbvaException) {
			// Recuperar la excepción
			bbvae = (BbvaException) excepcion;			
		} else {
			// Crear el error excepción 
			bbvae = new BbvaException(cod, getContext(), excepcion, tipoError, mensajeProgramador, origen, servicio);			
		}

		// Incorporar los datos asociados al error al objeto que modela la excepción

		// Establecer si es neesario cerrar la operación origen del error
		bbvae.setMantenerProceso(mantener);

		// Establecer severidad de la excepción
		bbvae.setSeveridad(severidad);
		
		// Establecer tipo de error
		bbvae.setTipoError(tipoError);
		
		// Mensaje
		if(msg == null)
			msg = "";
		bbvae.setMsg(msg);
		
		// Titulo
		if(titulo == null)
			titulo = "";
		bbvae.setParametroTitulo(titulo);
		
		// Url
		if(url == null)
			url = "";
		bbvae.setParametroUrl(url);

		// Establecer tipo de error
		bbvae.setTipoError(tipoError);

		// Gestionar la excepción
		gestionarExcepcion(bbvae);
	}	
	
/**
 * Recupera el buffer de errores no tratados del servicio.
 * 
 * @return BufferError Buffer de errores no tratados de la operación de negocio. 
 */
	protected BufferError getBufferError() {
		// Created lazily on first use; afterwards the same buffer is returned for the whole
		// lifetime of the operation.
		if (bufferError == null) {
			bufferError = new BufferError();
		}
		
		return bufferError;			    
	}	
	
/**
 * Recuperar el contexto del proceso.
 * 
 * @return Contexto del proceso 
 */
	protected Context getContextoProceso () {
		// Returns null by default, so the origin set in gestionarExcepcion stays null unless a
		// subclass overrides this method.
		return null;
	}
	
/** 
 * Recupera un dato del contexto de la operación.
 * 
 * @param nombre Nombre del dato.
 * @return Objeto con el valor del dato, en otro caso null.
 */
	protected final Object getDato(String nombre) {
		try {
			// Returns null both when the data is missing and when its stored value is null, so the
			// two cases look the same to the caller.
			return getValueAt(nombre);
		} catch (DSEException e) {
			Trace.trace(getClass().getName(), 64, "", "No se ha podido actualizar el dato: " + nombre + ". " + e.toString());
		}

		return null;
	}

	/**
	 * Obtiene la lista de identificadores de las colecciones utilizadas.
	 */
	protected final Vector getListaIdentificadores () {
		return listaIdentificadores;
	}	

/** 
 * Ejecuta la operación invocando a execute().
 * 
 * @param aSessionID Long sessionID.
 *
 * @exception Exception
 */
	public final void runInSession(Long aSessionID) throws Exception {
		// The session ID is ignored; execution runs directly on this operation.
		execute();
	} 
	
/** 
 * Actualiza un dato del contexto de la operación.
 * 
 * @param nombre Nombre del dato.
 * @param valor Objeto con el valor del dato.
 */
	protected final void setDato(String nombre, Object valor) {
		try {
			// Failures are only traced, so callers cannot detect that the data was not updated.
			setValueAt(nombre, valor);
		} catch (DSEException e) {
			Trace.trace(getClass().getName(), 64, "", "No se ha podido actualizar el dato: " + nombre + ". " + e);
		}
	}

	/**
	 * Actualiza la lista de identificadores de las colecciones utilizadas.
	 */
	protected void setListaIdentificadores(Vector newListaIdentificadores) {
		listaIdentificadores = newListaIdentificadores;
	}

	/** 
 	* Devuelve una representación en cadena de caracteres.
	* 
	* @return Vector La representación en caracteres de la operación.
	*/
	public final Vector toStrings() {
		Vector v = new Vector();
		String lcn = getClass().getName();
		// Nombre corto de la clase
		String shortClassName = lcn.substring(lcn.lastIndexOf('.') + 1);
 
		String s = "<" + shortClassName + " ";
 
		// Prepara la identificación de la operación (operación)
		if (getName() != null && getName().length() > 0)
			s = s + "id=" + JavaExtensions.doubleQuote(getName()) + " ";
 
		// Si la operación tiene un contexto con nombre
		if (getContext() != null && getContext().getName().length() > 0)
			s = s + "operationContext=" + JavaExtensions.doubleQuote(getContext().getName()) + " ";
 
		// Fin de etiqueta de contexto (operación)
		s = s + ">";
 
		v.addElement(s);
		
		// Obtener lista de dentificadores
		for (Enumeration e = getListaIdentificadores().elements(); e.hasMoreElements();) {
			String identificador = (String) e.nextElement();	
 
			// Esrcibir listas    
			String t = "<refIdentificador name=" + JavaExtensions.doubleQuote(identificador) + " >";						
 
			v.addElement(t);
		}
 
		// Obtener lista de referencias a formatos del contexto
		for (Enumeration e2 = getFormats().keys(); e2.hasMoreElements();) {
			String refFormatName = (String) e2.nextElement();	
 
			String t;
 
			try {
				t = "<refFormat name=" + JavaExtensions.doubleQuote(refFormatName) + " refId=" + JavaExtensions.doubleQuote(((FormatElement)getFormats().get(refFormatName)).getName()) + " >";
			} catch (ClassCastException exc) {
				// A format entry is either a FormatElement or a HashtableFormat; the
				// ClassCastException is used to choose which one.
				t = "<refFormat name=" + JavaExtensions.doubleQuote(refFormatName) + " refId=" + JavaExtensions.doubleQuote(((HashtableFormat)getFormats().get(refFormatName)).getName()) + " >";
			}
 
			v.addElement(t);
		}
 
		// Cuando se esté ejecutando una operación autodefinida
		if (isSelfDefinedOperation()) {
			Tag myOperationTag = null;
			try {
				// If this lookup fails, myOperationTag stays null and the getSubTags call below
				// throws a NullPointerException.
				myOperationTag = ((OperationExternalizer)DSEOperation.getExternalizer()).tagWithId(getName(), getSgmlSelfDefinedOpFileName(getName()));
			} catch (Exception exc) {
				;
			}
 
			// Recorre las subetiquetas hasta la de cierre; la última subetiqueta no se procesa
			Enumeration theSubTags = myOperationTag.getSubTags().elements();
			// The first subtag is read before hasMoreElements is checked, so the definition must
			// contain at least one subtag.
			for (Tag nextSubTag = (Tag) theSubTags.nextElement();
					theSubTags.hasMoreElements() && !nextSubTag.getName().equals("/" + myOperationTag.getName());
					nextSubTag = (Tag) theSubTags.nextElement()) {
 
				if (nextSubTag.getName().equals("refKColl") && getKeyedCollection() != null && getKeyedCollection().getName().length() > 0) {
 
					//<refKColl refId="..." >
					String refKColl = "<refKColl refId=" + JavaExtensions.doubleQuote(getKeyedCollection().getName()) + " >";
 
					v.addElement(refKColl);
 
					//</refKColl>
					v.addElement("</refKColl>");
				}
 
				if (nextSubTag.getName().equals("refService") && getContext().getServices() != null) {
 
					for (Enumeration types = getContext().getServices().keys(); types.hasMoreElements(); ) {
 
						String type = (String) types.nextElement();
						// Services are stored as type -> (alias -> Service), and one refService
						// line is written for each alias.
						Enumeration aliases = ((Hashtable)getContext().getServices().get(type)).keys();
 
						while (aliases.hasMoreElements()) {
 
							String alias = (String) aliases.nextElement();
							Service aService = (Service)((Hashtable)getContext().getServices().get(type)).get(alias);
 
							// <refService refId="..." alias="..." type="..." >
							String refService = "<refService refId=" + JavaExtensions.doubleQuote(aService.getName())+ " ";
							refService = refService + "alias=" + JavaExtensions.doubleQuote(alias) + " ";
							refService = refService + "type=" + JavaExtensions.doubleQuote(type) + " ";
							refService = refService + ">";
 
							v.addElement(refService);
						}
					}
				}
			}
		}
 
		// Establecer la fianlización de la operación
		v.addElement("</" + shortClassName + " >");  
 
		// Organizar por TAB's
		v.tabulate();
 
		return v;
 	}
 
	/**
	 * Devuelve el valor del atributo con el código de país insertado tras el primer
	 * nombre de contexto, si el modo multipaís está activado.
	 * 
	 * @param atributo
	 * @return el nombre, adaptado al país si procede
	 */
	protected String getValueMultipais(DataField atributo){		
		boolean activado = false;
		String flag = "false";
		String pais = "";
		String value = (String)atributo.getValue();
		StringBuffer buffer = new StringBuffer();
		
		try {
			// Any failure reading the flag, including its absence, leaves multi-country mode
			// turned off.
			flag = (String)Context.getRoot().getValueAt("MultipaisCashLatamFlag");
			
			if (flag.equalsIgnoreCase("true")){
				activado = true;
			}
		} catch (Throwable e) { }
		
		if (activado) {
			
			try {
				
				pais = (String)getValueAt("OPComun.IdPais");
				
				// Separar nombre del primer contexto
				int indice = value.indexOf(".");
				// Without a dot, the country is inserted before "Entrada" or "Salida", or at the
				// end; for example, "OpEntrada" with country "PE" gives "Op_PEEntrada".
				if (indice == -1) {
					
					indice = value.indexOf("Entrada");
					
					if (indice == -1) {
						
						indice = value.indexOf("Salida");
					}
					
					if (indice == -1) {
						
						indice = value.length();
					}						
				}
			
				//Cogemos el contenido hasta el primer contexto.
				buffer.append(value.substring(0,indice));
				buffer.append("_");
				buffer.append(pais);
				buffer.append(value.substring(indice, value.length()));
				
				value = buffer.toString();
				
			} catch (Throwable e) { }
		}
		
		return value;
	}

	/**
	 * Devuelve la OM de precarga específica.
	 * @see com.meltenix.ii.sf.operacion.BbvaOperacion#lanzarOMPrecarga
	 * @return la omPrecargaEspecifica
	 */
	public OperacionMulticanalPrecarga getOmPrecargaEspecifica() {
		return omPrecargaEspecifica;
	}

	/**
	 * Asigna a este la OM de precarga específica que se debe utilizar
	 * @param omPrecarga la omPrecarga a precargaEspecifica
	 */
	protected void setOmPrecargaEspecifica(OperacionMulticanalPrecarga omPrecarga) {
		// Throws NullPointerException if omPrecarga is null, because its name is read for the
		// trace message.
		Trace.debug(nombreClase, "Estableciendo en " + getName() + " la om de precarga específica: " + omPrecarga.getName() + ".");
		this.omPrecargaEspecifica = omPrecarga;
	}

	/**
	 * Crea y lanza la OM de precarga indicada por parámetro, encadenando temporalmente
	 * su contexto al de esta operación.
	 * 
	 * @param nombreOM El nombre de la omPrecarga a lanzar.
	 * @return OperacionMulticanalPrecarga
	 */
	protected OperacionMulticanalPrecarga lanzarOMPrecarga(String nombreOM) throws BbvaARQException {

		String omPrecarga = nombreOM;// OM a ejecutar
		OperacionMulticanalPrecarga om = null;// OM a ejecutar
		
			try {
				// The definition name becomes the operation name; an undefined name ends up as an
				// IOException.
				om = (OperacionMulticanalPrecarga)DSEOperation.readObject(omPrecarga);					 
				Context omContexto = om.getContext();					
				// Encadenamos el contexto del hijo a este contexto para mantener la información				
				omContexto.chainTo(getContext());

				Trace.trace(nombreClase, 64, "", "Creada la Operación Multicanal de precarga: '" + om + "'.");
				om.execute();

				// Desatachamos el contexto del hijo
				omContexto.unchain();
			} catch (BbvaException e) {
				Trace.trace(nombreClase, 64, "", "Error al ejecutar la Operación Multicanal de precarga: '" + om + "' en '" + getClass().getName() + ".creaOM()'. Error: " + e.toString());

				BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400125", "04", "10", e);
				bbvaArqEx.setCodigo("0102");
				bbvaArqEx.setOrigen(this);
				throw bbvaArqEx;

			} catch (IOException aIOExc) {
				Trace.trace(nombreClase, 64, "", "No hay definida Operación Multicanal de precarga: '" + nombreOM + "' en '" + getClass().getName() + ".creaOM()'. Error: " + aIOExc.toString());

				BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400125", "04", "10", aIOExc);
				bbvaArqEx.setCodigo("0102");
				bbvaArqEx.setOrigen(this);
				throw bbvaArqEx;

			} catch (DSEException aDSEExc) {
				Trace.trace(nombreClase, 64, "", "Error al crear la Operación Multicanal  de precarga: '" + om + "' en '" + getClass().getName() + ".creaOM()'. Error: " + aDSEExc.toString());

				// DSE errors are classified by tipificarExcepcion, whereas the other errors use
				// fixed severity values.
				BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion("ARQ0400125", aDSEExc);
				bbvaArqEx.setCodigo("0102");
				bbvaArqEx.setOrigen(this);
				throw bbvaArqEx;
			}
			
		return om;
	}// Fin del metodo lanzarOMPrecarga


	/** Borra del contexto los datos encontrados en el kcoll de elementos a borrar de la om de precarga específica de la operación. */
	protected void borrarDatosOmPrecargaEspecifica() {
		borrarDatosOm(getOmPrecargaEspecifica());
	}

	/** Borra del contexto los datos encontrados en el kcoll de elementos a borrar de la om de precarga específica pasada como parámetro.  */
	protected void borrarDatosOm(OperacionMulticanalPrecarga omPrecarga) {
		// Throws NullPointerException when there is no specific preload operation, which happens
		// if doPrecarga failed.
		Trace.debug(nombreClase, "borrarDatosOm de ("+omPrecarga.getName() +")" + ": borrando datos.");
		KeyedCollection datosBorrar = omPrecarga.getElementosABorrar();
		borrarElementos(datosBorrar);// Borramos el elemento indicado
		Trace.debug(nombreClase, "borrarDatosOm de ("+omPrecarga.getName() +")" + ": datos borrados.");
	}

	/** Borra los elementos de la kcollección datosBorrar, solo si tiene elementos. 
	 * @param datosBorrar KeyedCollection de datos a borrar*/
	protected void borrarElementos(KeyedCollection datosBorrar) {
		if(datosBorrar == null)
			return;
		if(datosBorrar.size() > 0){
			int tam = datosBorrar.size();
			for(int i = 0; i<tam; i++){
				DataField df;
				try {
					df = (DataField)datosBorrar.getElementAt(i);

					String name = (String)df.getValue();					
					// The context name is taken from the field name after a prefix whose length is
					// that of the value; for example, "abcCtx" with value "abc" gives "Ctx".
					String contexto = df.getName().substring(name.length());
					borrarElemento(name, contexto);
				} catch (DSEObjectNotFoundException e) {
					Trace.debug(nombreClase, "borrarElementos: no se ha podido obtener el elemento " +i +" de la kcoll: "+datosBorrar);
				}
			}// fin del for de los elementos a borrar 
			// The list is emptied even when some deletions failed, so a second call deletes
			// nothing.
			datosBorrar.removeAll();// borramos todos los elementos
		}// fin de datosBorrar.size() 

	}//Fin del metodo borrarElementos


	/** Borra el name encontrada en el context.
	 * 
	 * @param name, nombre del elemento
	 * @param contexto, contexto del elemento
	 */
	protected void borrarElemento(String name, String contexto) {
		Context context = null;
		try {			
			context = DSEOperation.getContextNamed(contexto);
			if(context!= null)
				context.getKeyedCollection().removeElementAt(name);// borramos el name encontrado en el propio contexto
			else
				Trace.debug(nombreClase, "borrarElemento: No se ha podido eliminar el elemento "+ name +" del contexto " +contexto +", contexto no encontrado");
		} catch (DSEException e) {
			Trace.error(nombreClase, "borrarElemento: No se ha podido eliminar el elemento "+ name +" del contexto " +contexto +", elemento no encontrado");
		}
	}//fin del metodo borrarElemento


	/**
	 * Carga los datos de las OM de precarga mediante la creación específica de "nombreOperaciónPrecarga" .<br>
	 * Crea y lanza el OM de precarga especificada partir del nombre de la operación. <br>
	 */
	protected void doPrecarga() throws BbvaARQException {
		OperacionMulticanalPrecarga omPrecargaEspecifica = null;// OM a ejecutar
		String omDePrecarga = "";
		try{
			// The preload operation is found by convention: an operation named "Alta" uses the
			// definition "AltaPrecarga".
			omDePrecarga = getName()+"Precarga";
			/** Creamos y lanzamos la OM de precarga derivada del nombre de la operación. */
			omPrecargaEspecifica = lanzarOMPrecarga(omDePrecarga);
			/** Establecemos a nivel de operación la omPrecargaEspecifica que se debe utilizar. */
			setOmPrecargaEspecifica(omPrecargaEspecifica);
		}catch(BbvaARQException e){

			/** Si hubo un error al lanzar la OM de precarga, se traza y se continúa. */
			Trace.trace(nombreClase, 64, "", "No se pudo lanzar la 'OM de Precarga específica ("+omDePrecarga+") en '" + getClass().getName() + ". Error: " + e.getMessage());
		}
	}


	/** La omPrecargaEspecifica tiene un flag de borrado. Si la omPrecarga está marcada para borrado, 
	 * se procede a borrar los datos de la omPrecargaEspecifica.
	 * @throws BbvaARQException */
	protected void doPostPrecarga() throws BbvaARQException {
		// Si la OM de precarga está marcada para borrado a finalización de la capa
		if(getOmPrecargaEspecifica() != null && getOmPrecargaEspecifica().isBorrarDatosAFinalizacion()){
			// The null check is needed because doPrecarga may have left no preload operation set.
			Trace.debug(nombreClase, "doPostPrecarga: OM de precarga marcada para borrado a finalización de capa. Procediendo al borrado de los datos precargados.");
			borrarDatosOmPrecargaEspecifica();
		}
	}
}
