/*
 * Converts data between the framework's data collections and plain Java containers, using an
 * ordered list of child format elements. format(Context) and format(KeyedCollection) build a
 * Hashtable keyed by each child's data name; format(IndexedCollection) turns each row into one
 * Vector entry; the two unformat methods write Hashtable values back into the data. Every pass
 * first hands this format's additional-data names to AditionalDataManager, then each child's. The
 * obtainDataElement overloads choose the data each child works on by combining this format's
 * dataName with the child's. initializeFrom builds the instance from a Tag, and clone returns the
 * same instance when every child reports itself reusable.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.AditionalDataInterface;
import com.ibm.dse.base.AditionalDataManager;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.ElementoReutilizable;
import com.ibm.dse.base.Externalizable;
import com.ibm.dse.base.Externalizer;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.ObjectFormat;
import com.ibm.dse.base.RecordFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * As an Externalizable it is built from a Tag and written back through toStrings. As an
 * ElementoReutilizable it drives the shared-or-copied choice in clone. Because it also implements
 * AditionalDataInterface, it can pass itself to AditionalDataManager and to copyAdtionaldata.
 */
public class IndexedComoVectorFormat implements Externalizable, ElementoReutilizable, AditionalDataInterface {

	/**
	 * Children in order. The two Hashtable format methods and both unformat methods visit them in
	 * this order, and toStrings writes them in this order. format(IndexedCollection) looks only at
	 * the first child.
	 */
	private Vector elements = new Vector();
    /**
     * This format's own data name, the "X" in the lookup rules. Empty or "*" means the collection
     * passed in is used as the data itself. The equals("*") tests in obtainDataElement need it to
     * be non-null; initializeFrom sets it to "" before reading attributes.
     */
    public String dataElementName;
    /**
     * getNombreCambiado prefers this value over dataElementName when it is not "". getDescription
     * turns null into "".
     */
    public String description;
    /**
     * Holds the cached answer of isReutilizable. It only means something once
     * calculadoReutilizable is true.
     */
    protected boolean reutilizable = false;
    /**
     * Set on the first isReutilizable call and never cleared here, so children added afterwards do
     * not change the cached answer.
     */
    protected boolean calculadoReutilizable = false;
    
    /**
     * Created lazily by getAditionalData. setAditionalData stores a key here only when it is given
     * a non-null value.
     */
    private Hashtable<String, Object> aditionalData = null;
    /**
     * Tested at the start of every format and unformat pass to decide whether this format pushes
     * its own additional data. It is set when a name is registered, or when
     * setAditionalData(Hashtable) receives a non-empty map.
     */
    private boolean hasAditionalData = false;
    /**
     * Created lazily. setAditionalData(key, null) adds a name only if it is not already present,
     * so the list holds no duplicates.
     */
    private java.util.Vector<String> aditionalDataElementNames = null;

	/**
	 * Appends to the end and returns this, so calls can be chained.
	 */
	public IndexedComoVectorFormat add(Object aFormatElement) {
		getElements().addElement(aFormatElement);
		return this;
	}
	/**
	 * Inserts at the given position, shifting later children one place; returns this for chaining.
	 */
	public IndexedComoVectorFormat addElementAt(Object aFormatElement, int i) {
		getElements().insertElementAt(aFormatElement, i);
		return this;
	}
	/**
	 * Puts the child in front, so it becomes the child format(IndexedCollection) uses.
	 */
	public IndexedComoVectorFormat addFirst(Object aFormatElement) {
		getElements().insertElementAt(aFormatElement, 0);
		return this;
	}
	public Object at(int anIndex) {
		return getElements().elementAt(anIndex);
	}
	
	/**
	 * Always false here, so getNombreCambiado never appends getPostNombre unless a subclass
	 * overrides this.
	 */
	public boolean cambiaNombre() {
		return false;
	}
	
	/**
	 * When isReutilizable is true the same instance is returned and shared. Otherwise Object.clone
	 * makes a shallow copy, the element vector is copied, and each child is replaced by its own
	 * clone. The aditionalData map and name list stay shared between the copy and the original,
	 * because Object.clone copies references.
	 */
	public Object clone(){
	    if (isReutilizable()) {
	    	return this;
	    }
		try{
			IndexedComoVectorFormat inF =  (IndexedComoVectorFormat) super.clone();
			// Without its own vector, replacing children in the copy would also replace them in
			// the original.
			inF.setElements((Vector) inF.getElements().clone());
			Vector elementos = inF.getElements();
       	    int numElementos = elementos.size();
       	    for (int i= 0; i< numElementos; i++) {
       	       // Every child must implement ElementoReutilizable here; any other type fails with
       	       // ClassCastException.
       	       elementos.set(i, ((ElementoReutilizable)elementos.get(i)).clone());
       	    }				
			return inF;
		}catch(CloneNotSupportedException cNSE){
			cNSE.printStackTrace();
			String msg = this.getClass().getName() + ".clone():: Error al clonar IndexedComoVectorFormat: "+cNSE;
            Trace.trace(this.getClass().getName(),8,"",msg);
            System.err.println(msg);
			throw new InternalError(msg);
		}
	}	
	/**
	 * Looks only at registered names, not at keys stored in the aditionalData map.
	 */
	public boolean containsAditionalDataElementName(String key) {
		return getAditionalDataNames().contains(key);
	}
	/**
	 * All instances share the externalizer obtained from FormatElement; getTagName and
	 * initializeFrom read tag mappings from it.
	 */
	public Externalizer externalizer() throws IOException {
       return FormatElement.getExternalizer();
	}
    /**
     * Returns one Hashtable entry per child. Because the map is a Hashtable, a null data name or a
     * null formatted value throws NullPointerException. A later child with the same data name
     * replaces the earlier entry.
     */
    public Hashtable format(Context aContext) throws DSEInvalidRequestException,
	        DSEInvalidClassException, DSEInvalidArgumentException {
		Hashtable hashtable = new Hashtable();
		Object oTemp = null;
        // This format's own additional data goes into the context before any child runs, so the
        // children can read it.
        if (hasAditionalData()) {
            AditionalDataInterface aditionalData = this;
            AditionalDataManager.addAditionalData(aditionalData, aContext);
		}
		for (int i = 0; i < getElements().size(); i++) {
			oTemp = getElements().elementAt(i);
			// Each child that carries additional data pushes its own, then copyAdtionaldata links
			// it with this format before the child formats.
			if (oTemp instanceof AditionalDataInterface) {
                AditionalDataInterface aditionalData = (AditionalDataInterface) oTemp;
                if (aditionalData.hasAditionalData()) {
                	AditionalDataManager.addAditionalData(aditionalData, aContext);
                }
                AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}
			// ObjectFormat is tested first; any child that is neither ObjectFormat nor
			// FormatElement fails the cast below.
			if (oTemp instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) oTemp;
				Object aDataElement = obtainDataElement(aObjectFormat, aContext);
				hashtable.put(aObjectFormat.getDataElementName(),aObjectFormat.format((DataElement) aDataElement));
			} else {
				FormatElement aFormatElement = (FormatElement) oTemp;
				if (aFormatElement.isConstant()) {
					// A constant has no data element, so it is formatted with null and its output
					// serves as both key and value. For example, a constant that outputs "|" gives
					// the entry "|"="|".
					hashtable.put(aFormatElement.format((DataElement) null), aFormatElement.format((DataElement) null));
				} else {
					Object aDataElement = obtainDataElement(aFormatElement,aContext);
					// obtainDataElement returns the Context itself when the names are empty or
					// "*". That case uses the Context overload of format; otherwise the found
					// element is formatted.
					if (aDataElement instanceof Context) {
						hashtable.put(aFormatElement.getDataElementName(),aFormatElement.format((Context) aDataElement));
					} else {
						hashtable.put(aFormatElement.getDataElementName(),aFormatElement.format((DataElement) aDataElement));
					}
				}
			}
		}   
		return hashtable;
	}	
	/**
	 * The first child decides the mode. A RecordFormat gives one formatHashtable result per row,
	 * and a JspFormat gives one format result per row. Any other child is traced and an empty
	 * Vector is returned. A collection with zero rows also gives an empty Vector.
	 */
	public Vector format(IndexedCollection aIndexedCollection) throws DSEInvalidClassException, DSEInvalidRequestException,
			DSEInvalidArgumentException {
		Vector v = new Vector();
		Hashtable h = null;
		boolean isRecord = false;
		boolean isJsp = false;
		Object oTemp = null;
		try {
			// Row count, read once before the loop.
			int last = aIndexedCollection.size();
			oTemp = getElements().elementAt(0);
			isRecord = oTemp instanceof RecordFormat;
			isJsp = oTemp instanceof JspFormat;
            // Additional data is pushed to the indexed collection once, not once per row; only the
            // first child's data is pushed.
            if (hasAditionalData()) {
            	AditionalDataInterface aditionalData = this;
                AditionalDataManager.addAditionalData(aditionalData, aIndexedCollection);
            }
            if (oTemp instanceof AditionalDataInterface) {
                AditionalDataInterface aditionalData = (AditionalDataInterface) oTemp;
                if (aditionalData.hasAditionalData()) {
                	AditionalDataManager.addAditionalData(aditionalData, aIndexedCollection);
                }
                AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}
			if (isRecord) {	
				FormatElement aFormatElement = (FormatElement) getElements().elementAt(0);
				for (int i = 0; i < last; i++) {
					// Each row must be a KeyedCollection. The FormatElement/KeyedCollection
					// overload returns the row itself unless this format's name is empty and the
					// child's is set. In that case it returns the row's element named by the
					// child.
					DataElement elem = obtainDataElement(aFormatElement, (KeyedCollection) aIndexedCollection.getElementAt(i));
                    v.addElement(((RecordFormat) aFormatElement).formatHashtable(elem));	
				}
				return v;
			} else if (isJsp) {
				// The JspFormat formats the whole row; no obtainDataElement lookup is done in this
				// mode.
				JspFormat aFormatElement = (JspFormat) getElements().elementAt(0);
				for (int i = 0; i < last; i++) {
					DataElement elem = (KeyedCollection) aIndexedCollection.getElementAt(i);
					if (elem instanceof KeyedCollection) {
						v.addElement(aFormatElement.format((KeyedCollection)elem));
					} else {
						v.addElement(aFormatElement.format(elem));						
					}					
				}
				return v;
			} else {
				// No exception is thrown for an unsupported first child; the caller just gets an
				// empty Vector.
				Trace.trace(this.getClass().getName(),8, "Error al formatear IndexedComoVectorFormat, contenido no soportado");
			}
		} catch (DSEObjectNotFoundException e) {
			Trace.trace(this.getClass().getName(),8, "Error al formatear IndexedComoVectorFormat: "+e);
			throw new DSEInvalidRequestException(e.getSeverity(), e.getCode(),e.getMessage());
		} catch (DSEInvalidClassException e) {
			Trace.trace(this.getClass().getName(),8, "Error al formatear IndexedComoVectorFormat: "+e);
			throw e;
		} catch (DSEInvalidRequestException e) {
			Trace.trace(this.getClass().getName(),8, "Error al formatear IndexedComoVectorFormat: "+e);
			throw e;
		} catch (DSEInvalidArgumentException e) {
			Trace.trace(this.getClass().getName(),8, "Error al formatear IndexedComoVectorFormat: "+e);
			throw e;
		}
		return v;		
	}
	/**
	 * Works like format(Context), except that all data comes from the keyed collection and there
	 * is no Context-specific format call.
	 */
	public Hashtable format(KeyedCollection aKeyedCollection) throws DSEInvalidRequestException, DSEInvalidClassException,
			DSEInvalidArgumentException {
		Hashtable hashtable = new Hashtable();
		Object oTemp = null;
        if (hasAditionalData()) {
            AditionalDataInterface aditionalData = this;
            AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
		}
		for (int i = 0; i < getElements().size(); i++) {
			oTemp = getElements().elementAt(i);
			if (oTemp instanceof AditionalDataInterface) {
                AditionalDataInterface aditionalData = (AditionalDataInterface) oTemp;
                if (aditionalData.hasAditionalData()) {
                	AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
                }
                AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}
			if (oTemp instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) oTemp;
				// The ObjectFormat/KeyedCollection overload applies the full X/Y path rules,
				// unlike the FormatElement overload used below.
				DataElement aDataElement = obtainDataElement(aObjectFormat, aKeyedCollection);
				hashtable.put(aObjectFormat.getDataElementName(),aObjectFormat.format(aDataElement));	
			} else {
				FormatElement aFormatElement = (FormatElement) oTemp;
				if (aFormatElement.isConstant()) {
					hashtable.put(aFormatElement.format((DataElement) null), aFormatElement.format((DataElement) null));
				} else {
					// This overload returns the whole collection unless this format's name is
					// empty and the child's is set. So for a named format, each child formats the
					// collection passed in.
					DataElement aDataElement = obtainDataElement(aFormatElement, aKeyedCollection);
					hashtable.put(aFormatElement.getDataElementName(),aFormatElement.format(aDataElement));
				}
			}
		}	
		return hashtable;
	}
	/**
	 * Returns the collection's own enumeration; no child format is applied.
	 */
	public Enumeration formatIndexedCollection(IndexedCollection aIndexedCollection) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return aIndexedCollection.getEnumeration();
	}
    /**
     * Created on first use, so callers always get a non-null map.
     */
    public Hashtable getAditionalData() {
        if (aditionalData == null) {
            aditionalData = new Hashtable();
        }
        return aditionalData;
    }
	/**
	 * Created on first use; setAditionalData and containsAditionalDataElementName both depend on
	 * this.
	 */
	public java.util.Vector getAditionalDataNames() {
        if (aditionalDataElementNames == null) {
        	aditionalDataElementNames = new java.util.Vector();
        }
        return aditionalDataElementNames;
	}
	public String getDataElementName() {
		return dataElementName;
	}
	public String getDescription(){
		// Replaces a null with "" and stores it, so later calls return the same "".
		if (description==null) {
			description="";
		}
		return description;
	}
	public Vector getElements() {
		return elements;
	}
	public String getName() {
		return this.getClass().getName();
	}
	/**
	 * The description wins over the data name when set. For example, description "Clientes" with
	 * cambiaNombre false gives "Clientes". An override returning true, with getPostNombre "_1",
	 * gives "Clientes_1". With no description, dataName is used the same way.
	 */
	public String getNombreCambiado() {
		if (getDescription()!="") {
			if (cambiaNombre()) {
				return getDescription() + getPostNombre();
			}
			return getDescription();
		}
		if (cambiaNombre()) {
			return getDataElementName() + getPostNombre();
		}
		return getDataElementName();
	}
	/**
	 * Empty here; it only matters to subclasses where cambiaNombre returns true.
	 */
	public String getPostNombre() {
		return "";
	}
	/**
	 * Looks up the tag whose mapped class name is this class in the externalizer's tag table. On
	 * any exception, such as no mapping, it falls back to the class name. initializeFrom uses this
	 * to spot the closing subtag.
	 */
	public String getTagName() {
		try {
			return (String) this.externalizer().getTagClassTable().keyAtValue(this.getClass().getName());
		}catch(Exception e){
			return this.getClass().getName();
		}		
	}	
	public boolean hasAditionalData() {
		return hasAditionalData;
	}
	/**
	 * Clears children, data name and description first, so initializing an existing instance drops
	 * its earlier children. Registered additional-data names and any cached reusability result are
	 * kept.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		setElements(new Vector());
		setDataElementName("");
		setDescription("");
		Enumeration e = aTag.getAttrList().elements();
		while (e.hasMoreElements()) {
			TagAttribute att = (TagAttribute) e.nextElement();
			// Only dataName, description and aditionalData are read; other attributes are ignored.
			if (att.getName().equals("dataName")) {
				setDataElementName((String) att.getValue());
			} else if(att.getName().equals("description")) {
				setDescription((String) att.getValue());
			} else if(att.getName().equals("aditionalData")) {
				// The attribute value is registered as an additional-data name (null value), which
				// also sets hasAditionalData.
				setAditionalData((String)att.getValue(), null);
			}
		}
		Enumeration theSubTags = aTag.getSubTags().elements();
		Tag nextSubTag = null;
		while (theSubTags.hasMoreElements()) {
			nextSubTag = (Tag) theSubTags.nextElement();
			// Skips null entries and the closing tag "/" + tag name. Every other subtag is
			// converted by the externalizer and appended in document order.
			if (nextSubTag != null && !nextSubTag.getName().equals("/" + getTagName())) {
				add(externalizer().convertTagToObject(nextSubTag));
			}
		}
		return this;
	}
	/**
	 * Computed once. The answer is true unless some child that implements ElementoReutilizable
	 * reports false; children that do not implement it are not considered. An empty list gives
	 * true. The loop stops at the first non-reusable child.
	 */
	public boolean isReutilizable() {
	    if (!calculadoReutilizable) {
	        
	        calculadoReutilizable = true;
	        reutilizable = true;
	        Vector elementos = getElements();
	        int numElementos = elementos.size();
	        Object o = null;
	        for (int i= 0; i < numElementos; i++) {
	           o = elementos.get(i);
	           if (o instanceof ElementoReutilizable && !((ElementoReutilizable)o).isReutilizable()) {
	               reutilizable = false;
	               break;
	           }
	        }		
	    }	    
	    return reutilizable;
	}
	// X refers to this format's data name, Y to the sub-element's data name
	protected DataElement obtainDataElement(JspFormat aFormatElement, IndexedCollection aIndexedCollection)
			throws DSEInvalidRequestException {
		// The JspFormat overload for indexed collections resolves the child's data through the X/Y
		// rules.
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
		// When X is "*" and Y is empty, the child is renamed "*" for good. Every later call, and
		// every later holder of that child, sees "*" from then on.
		if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		// Any pairing of empty and "*" names means the collection itself is the data. For example,
		// X="" and Y="*" returns the collection unchanged.
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aIndexedCollection;
		}
		// Only Y is named, so it is looked up directly in the collection. A missing element
		// becomes a harmless DSEInvalidRequestException whose code is Y.
		if (isXempty) {
			try {
				aDataElement = aIndexedCollection.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			// X names the collection itself, or ends with "." plus its name, so the collection is
			// returned. For example, X "pedido.lineas" with a collection named "lineas" returns
			// it; otherwise X is looked up inside it.
			try {
				if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
					return aIndexedCollection;
				}
				aDataElement = aIndexedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else {
			// Both are named, so the lookup path is "X.Y". X is dropped when it names the
			// collection. For example, X="lineas" with collection "lineas" and Y="importe" looks
			// up "importe"; with a collection named "pedido" it looks up "lineas.importe".
			String path = getDataElementName();
			if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
				path = "";
			}
			try {
				// With Y="*" the child wants the whole X element: the collection when X names it,
				// otherwise the element at X.
				if (isYstar) {
					if(path=="") {
						return aIndexedCollection;
					}
					aDataElement = aIndexedCollection.getElementAt(path);
				} else {
					aDataElement = aIndexedCollection.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	protected DataElement obtainDataElement(JspFormat aFormatElement, KeyedCollection aKeyedCollection)
			throws DSEInvalidRequestException {
	    	    	    
		// Follows the same X/Y rules as the JspFormat/IndexedCollection overload, but against a
		// keyed collection. The error text says formatKeyedCollection.
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
		aFormatElement.getName();
	    
		// Same permanent rename of the child to "*" as in the other overloads.
		if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
				
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aKeyedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aKeyedCollection.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				// The dotted-suffix test lets X be a qualified path ending in this collection's
				// name.
				if (aKeyedCollection.getName().equals(getDataElementName())||(getDataElementName().endsWith("." + aKeyedCollection.getName()))) {
					return aKeyedCollection;
				}
				aDataElement = aKeyedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else {
			// For example, X="cliente" with a collection named "datos" and Y="nombre" looks up
			// "cliente.nombre". With a collection named "cliente" it looks up just "nombre".
			String path = getDataElementName();
			if (aKeyedCollection.getName().equals(getDataElementName())||(getDataElementName().endsWith( "." + aKeyedCollection.getName()))) {
				path = "";
			}
			try {
			    if (isYstar) {
					if (path=="") {
						return aKeyedCollection;
					}
					aDataElement = aKeyedCollection.getElementAt(path);					
				} else {
					aDataElement = aKeyedCollection.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));										
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		}					
		return aDataElement;
	}	
	/**
	 * For a Context, X is compared only with the name of the context's keyed collection, by plain
	 * equality; there is no dotted-suffix match. Lookups go through aContext.getElementAt, and the
	 * result type is Object.
	 */
	protected Object obtainDataElement(FormatElement aFormatElement, Context aContext) throws DSEInvalidRequestException {
		Object aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");	    
	    // After this rename, X="*" with Y empty is handled by the X-star/Y-star test below, which
	    // is why that test has only three terms.
	    if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYstar)) {
			return aContext;
		}
		if (isXempty) {
			try {
				aDataElement = aContext.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				// When X equals the keyed collection's name, the Context itself is returned, so
				// format(Context) calls the Context overload of format.
				if (aContext.getKeyedCollection().getName().equals(getDataElementName())) {
					return aContext;
				}
				aDataElement = aContext.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else {
			// For example, X="cuenta" on a context whose keyed collection is "cuenta" and
			// Y="saldo" looks up "saldo". Any other collection name looks up "cuenta.saldo".
			String path = getDataElementName();
			if (aContext.getKeyedCollection().getName().equals(getDataElementName())) {
				path = "";
			}
			try {
				if (isYstar) {
					if(path=="") {
						return aContext;
					}
					aDataElement = aContext.getElementAt(path);
				} else {
					aDataElement = aContext.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));					
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Applies the same rules as the JspFormat indexed overload, for plain FormatElement children.
	 */
	protected DataElement obtainDataElement(FormatElement aFormatElement, IndexedCollection aIndexedCollection)
			throws DSEInvalidRequestException {
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aIndexedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aIndexedCollection.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
					return aIndexedCollection;
				}
				aDataElement = aIndexedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else {
			String path = getDataElementName();
			if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
				path = "";
			}
			try {
				if (isYstar) {
					if(path=="") {
						return aIndexedCollection;
					}
					aDataElement = aIndexedCollection.getElementAt(path);
				} else {
					aDataElement = aIndexedCollection.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Matches the two-argument indexed overload, except in the branch where X is named and Y is
	 * empty. There the row at position i is returned instead of looking up X. For example,
	 * X="filas" on a collection named "datos" with i=2 returns row 2.
	 */
	protected DataElement obtainDataElement(FormatElement aFormatElement, IndexedCollection aIndexedCollection, int i)
			throws DSEInvalidRequestException {
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aIndexedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aIndexedCollection.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
					return aIndexedCollection;
				}
				// Position-based lookup; an index with no row surfaces as
				// DSEObjectNotFoundException and is rethrown below.
				aDataElement = aIndexedCollection.getElementAt(i);
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else {
			String path = getDataElementName();
			if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
				path = "";
			}
			try {
				if (isYstar) {
					if(path=="") {
						return aIndexedCollection;
					}
					aDataElement = aIndexedCollection.getElementAt(path);
				} else {
					aDataElement = aIndexedCollection.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Follows the X/Y rules of the two-argument indexed overload.
	 */
	protected DataElement obtainDataElement(FormatElement aFormatElement, IndexedCollection aIndexedCollection, Integer i)
			throws DSEInvalidRequestException {
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aIndexedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aIndexedCollection.getElementAt(aFormatElement.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
					return aIndexedCollection;
				}
				aDataElement = aIndexedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else {
			String path = getDataElementName();
			if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
				path = "";
			}
			try {
				if (isYstar) {
					if(path=="") {
						return aIndexedCollection;
					}
					aDataElement = aIndexedCollection.getElementAt(path);
				} else {
					aDataElement = aIndexedCollection.getElementAt(((path==""?"":path+".") + aFormatElement.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Used by format(KeyedCollection), unformat(Hashtable, KeyedCollection) and record-mode rows.
	 * A lookup is done only when X is empty and Y is named, and then only Y is read. In every
	 * other case the collection passed in is returned, and X is never used as a path.
	 */
	protected DataElement obtainDataElement(FormatElement aFormatElement, KeyedCollection aKeyedCollection)
			throws DSEInvalidRequestException {
		DataElement aDataElement = null;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = aFormatElement.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	aFormatElement.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aKeyedCollection;
		}
		if (isXempty) {
			try {
				// For example, X="" and Y="saldo" returns the element "saldo". A missing one
				// becomes a harmless DSEInvalidRequestException with code "saldo".
				aDataElement = aKeyedCollection.getElementAt(aFormatElement.getDataElementName());
				return aDataElement;
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, aFormatElement.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + aFormatElement.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			return aKeyedCollection;
		}
		return aKeyedCollection;
	}
	/**
	 * Follows the same rules as the FormatElement/Context overload, for ObjectFormat children. The
	 * result is passed to ObjectFormat.format and unformat after a cast to DataElement.
	 */
	protected Object obtainDataElement(ObjectFormat anObjectFormat, Context aContext) throws DSEInvalidRequestException {
		Object aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = anObjectFormat.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	anObjectFormat.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYstar)) {
			return aContext;
		}
		if (isXempty) {
			try {
				aDataElement = aContext.getElementAt(anObjectFormat.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatContext: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aContext.getKeyedCollection().getName().equals(getDataElementName())) {
					return aContext;
				}
				aDataElement = aContext.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatContext: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else {
			String path = getDataElementName();
			if (aContext.getKeyedCollection().getName().equals(getDataElementName())) {
				path = "";
			}
			try {
				if (isYstar) {
					if (path=="") {
						return aContext;
					}
					aDataElement = aContext.getElementAt(path);
				} else {
					aDataElement = aContext.getElementAt(((path==""?"":path+".") + anObjectFormat.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatContext: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Follows the full X/Y rules for ObjectFormat children against an indexed collection,
	 * including the dotted-suffix match on the collection name.
	 */
	protected DataElement obtainDataElement(ObjectFormat anObjectFormat, IndexedCollection aIndexedCollection)
			throws DSEInvalidRequestException {
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = anObjectFormat.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	anObjectFormat.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aIndexedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aIndexedCollection.getElementAt(anObjectFormat.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
					return aIndexedCollection;
				}
				aDataElement = aIndexedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		} else {
			String path = getDataElementName();
			if (aIndexedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aIndexedCollection.getName()))) {
				path = "";
			}
			try {
				if (isYstar) {
					if (path=="") {
						return aIndexedCollection;
					}
					aDataElement = aIndexedCollection.getElementAt(path);
				} else {
					aDataElement = aIndexedCollection.getElementAt(((path==""?"":path+".") + anObjectFormat.getDataElementName()));
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatIndexedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: "
								+ this.getName() + ", Process: obtainDataElement");
			}
		}
		return aDataElement;
	}
	/**
	 * Follows the full X/Y rules for ObjectFormat children against a keyed collection. It is the
	 * counterpart used by format(KeyedCollection) and unformat(Hashtable, KeyedCollection).
	 */
	protected DataElement obtainDataElement(ObjectFormat anObjectFormat, KeyedCollection aKeyedCollection)
			throws DSEInvalidRequestException {
		DataElement aDataElement;
		boolean isXempty = JavaExtensions.isEmpty(getDataElementName());
		boolean isYempty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean isXstar = getDataElementName().equals("*");
		boolean isYstar = anObjectFormat.getDataElementName().equals("*");
	    if (isXstar&&isYempty) {
	    	anObjectFormat.setDataElementName("*");
	    	isYstar = true;
	    }
		if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYempty) || (isXstar && isYstar)) {
			return aKeyedCollection;
		}
		if (isXempty) {
			try {
				aDataElement = aKeyedCollection.getElementAt(anObjectFormat.getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else if (isYempty) {
			try {
				if (aKeyedCollection.getName().equals(getDataElementName())||(getDataElementName().endsWith( "." + aKeyedCollection.getName()))) {
					return aKeyedCollection;
				}
				aDataElement = aKeyedCollection.getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		} else {
			// For example, X="pedido.cliente" on a collection named "cliente" clears the path, and
			// Y="id" then looks up "id".
			String path = getDataElementName();
			if (aKeyedCollection.getName().equals(getDataElementName())|| (getDataElementName().endsWith("."+aKeyedCollection.getName()))) {
				path = "";
			}
			try {
			    if (isYstar) {
					if (path=="") {
						return aKeyedCollection;
					}
					aDataElement = aKeyedCollection.getElementAt(path);					
				} else {
					aDataElement = aKeyedCollection.getElementAt(((path==""?"":path+".") + anObjectFormat.getDataElementName()));										
				}
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, anObjectFormat.getDataElementName(),
						"Invalid Request: (formatKeyedCollection: " + anObjectFormat.getDataElementName() + ")" + ". Format: " + this.getName()
								+ ", Process: obtainDataElement");
			}
		}					
		return aDataElement;
	}
	/**
	 * Empty; state comes only from initializeFrom and the setters.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}
	public void removeAll() {
		getElements().removeAllElements();
	}
	/**
	 * Reads the child before removing it so it can be returned. Removing changes which child
	 * format(IndexedCollection) sees first.
	 */
	public Object removeAt(int anIndex) {
		Object deletedElement = getElements().elementAt(anIndex);
		getElements().removeElementAt(anIndex);
		return deletedElement;
	}
	
	public void removeExternal() throws IOException {
	}
	
    /**
     * A non-null key with a null value registers a name once and turns hasAditionalData on. Any
     * other pair is stored in the map without touching the flag. A null key or value there makes
     * Hashtable.put throw NullPointerException.
     */
    public void setAditionalData(String key, Object newAditionalData){
        if ((key!=null) && (newAditionalData == null))
        {
	        if (!getAditionalDataNames().contains(key)) {
	            getAditionalDataNames().add(key);
	            hasAditionalData = true;
	        }
        } else  {
           getAditionalData().put(key, newAditionalData);
       }
    }

    /**
     * Replaces the map and sets the flag from its size alone. So a null or empty map turns
     * hasAditionalData off even when names are registered.
     */
    public void setAditionalData(Hashtable ht){
        aditionalData = ht;
        if (ht!=null && ht.size()>0) {
            hasAditionalData = true;
        } else {
            hasAditionalData = false;
        }
    }	
	public void setDataElementName(String aString) {
		dataElementName = aString;
	}
	public void setDescription(String aString){
		description = aString;
	}
	public void setElements(Vector v) {
		elements = v;
	}
	public void setName(String aName) {
	}
	public int size() {
		return getElements().size();
	}
	public String toString() {
		return toStrings().toOneString();
	}
	/**
	 * Writes an opening tag with the dataName attribute, each child's own strings nested in order,
	 * and a closing tag, then indents them. Every child must be Externalizable. Description and
	 * additional data are not written, so reading this output back through initializeFrom does not
	 * restore them.
	 */
	public Vector toStrings()
    {
		Vector stringsVector = new Vector();
        stringsVector.addElement(JavaExtensions.addAttribute("<" + getTagName() + " ", "dataName", getDataElementName()) + ">");
        Enumeration elements = getElements().elements();
        while (elements.hasMoreElements()) {
            stringsVector.add(((Externalizable) elements.nextElement()).toStrings());
        }        
        stringsVector.addElement("</" + getTagName() + " >");
        stringsVector.tabulate();
        return stringsVector;
    }
	/**
	 * Returns null; tag output is produced only as strings by toStrings.
	 */
	public Vector toTags() throws IOException {
		return null;
	}
	/**
	 * Does the reverse of format(Context): each non-constant child reads its value from the map by
	 * data name and writes it into the resolved element. Constant children are skipped. A missing
	 * key passes null to the child. FormatElement values must be Strings, or the cast fails. The
	 * context's keyed collection is returned.
	 */
	public DataElement unformat(Hashtable aHashtable, Context aContext)
			throws DSEInvalidArgumentException, DSEInvalidRequestException, DSEInvalidClassException {
		new Hashtable();
        if (hasAditionalData()) {
        	AditionalDataInterface aditionalData = this;
            AditionalDataManager.addAditionalData(aditionalData, aContext);
		}
		for (int i = 0; i < getElements().size(); i++) {
			if (getElements().elementAt(i) instanceof AditionalDataInterface) {
                AditionalDataInterface aditionalData = (AditionalDataInterface) getElements().elementAt(i);
                if (aditionalData.hasAditionalData()) {
                	AditionalDataManager.addAditionalData(aditionalData, aContext);
                }
                AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}
			// ObjectFormat values are passed as Objects, with no String cast.
			if (getElements().elementAt(i) instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) getElements().elementAt(i);
				Object aDataElement = obtainDataElement(aObjectFormat, aContext);
				aObjectFormat.unformat(aHashtable.get(aObjectFormat.getDataElementName()), (DataElement) aDataElement);
			} else {
				FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);
				if (!aFormatElement.isConstant()) {
					Object aDataElement = obtainDataElement(aFormatElement, aContext);
					// The Context overload of unformat is chosen when resolution returned the
					// Context itself, matching the branch in format(Context).
					if (aDataElement instanceof Context) {
						aFormatElement.unformat((String) aHashtable.get(aFormatElement.getDataElementName()), (Context) aDataElement);
					} else {
						aFormatElement.unformat((String) aHashtable.get(aFormatElement.getDataElementName()),(DataElement) aDataElement);
					}
				}
			}
		}
		return aContext.getKeyedCollection();
	}
	
	/**
	 * Does the reverse of format(KeyedCollection), following the same skip rules for constants and
	 * missing keys. It returns the same collection it was given, now updated in place by the
	 * children.
	 */
	public DataElement unformat(Hashtable aHashtable, KeyedCollection aKeyedCollection) throws DSEInvalidRequestException,
		  DSEInvalidArgumentException, DSEInvalidClassException {
		new Hashtable();
	    if (hasAditionalData()) {
	    	AditionalDataInterface aditionalData = this;
	        AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
		}
		for (int i = 0; i < getElements().size(); i++) {
			if (getElements().elementAt(i) instanceof AditionalDataInterface) {
	            AditionalDataInterface aditionalData = (AditionalDataInterface) getElements().elementAt(i);
	            if (aditionalData.hasAditionalData()) {
	            	AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
	            }
	            AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}
			if (getElements().elementAt(i) instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) getElements().elementAt(i);
				DataElement aDataElement = obtainDataElement(aObjectFormat, aKeyedCollection);
				aObjectFormat.unformat(aHashtable.get(aObjectFormat.getDataElementName()), aDataElement);
			} else {
				FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);
				if (!aFormatElement.isConstant()) {
					// Because the FormatElement/KeyedCollection overload returns the collection
					// unless only Y is named, a named format has its children write straight into
					// the collection passed in.
					DataElement aDataElement = obtainDataElement(aFormatElement, aKeyedCollection);
					aFormatElement.unformat((String) aHashtable.get(aFormatElement.getDataElementName()), aDataElement);
				}
			}
		}
		return aKeyedCollection;
	}
	public void writeExternal() throws IOException {
	}
	public void writeExternal(ObjectOutput out) throws IOException {
	}
}
