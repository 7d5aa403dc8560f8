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
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.HashtableFormat;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.ObjectFormat;
import com.ibm.dse.base.RecordFormat;

/**
 * Formats a context or keyed collection into a Hashtable with one entry per child format, choosing
 * the formatting call by the child's type.
 */
public class JspFormat extends HashtableFormat {

	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.ContextFormat#format(com.ibm.dse.base.Context)
	 */
	public Hashtable format(Context aContext) throws DSEInvalidRequestException,
			DSEInvalidClassException, DSEInvalidArgumentException {

		Hashtable hashtable = new Hashtable();
		Object currentFormat = null;

		// This format's additional data is added to the context before any child is formatted, so
		// every child can see it.
		if (hasAditionalData()) {
			AditionalDataInterface aditionalData = this;
			AditionalDataManager.addAditionalData(aditionalData, aContext);
		}


		for (int i = 0; i < getElements().size(); i++) {
			currentFormat = getElements().elementAt(i);

			if (currentFormat instanceof AditionalDataInterface) {
				AditionalDataInterface aditionalData = (AditionalDataInterface) currentFormat;
				if (aditionalData.hasAditionalData()) {
					AditionalDataManager.addAditionalData(aditionalData, aContext);
				}
				// This format's additional data is copied into every child that supports it,
				// whether or not the child has its own.
				AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}

			// The branches are exclusive: a child that is an instance of several of these types is
			// handled only by the first matching test.
			if (currentFormat instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) currentFormat;

				Object aDataElement = obtainDataElement(aObjectFormat, aContext);

				hashtable.put(obtainKeyForTable(aObjectFormat), aObjectFormat.format((DataElement)aDataElement));
			}
			else if (currentFormat instanceof FormatElement) {
				FormatElement aFormatElement = (FormatElement) currentFormat;

				// A constant ignores the data, and its formatted text is both key and value; a
				// constant "X" gives the entry X=X.
				if (aFormatElement.isConstant()) {
					hashtable.put(aFormatElement.format((DataElement)null),
							aFormatElement.format((DataElement)null));
				}
				else {
					Object aDataElement = obtainDataElement(aFormatElement, aContext);
					// When the lookup resolved to a whole context (empty or "*" names), the
					// context overload of format is used.
					if (aDataElement instanceof Context){
						hashtable.put(obtainKeyForTable(aFormatElement), aFormatElement.format((Context)aDataElement));
					}
					else{
						// Record children store a nested Hashtable from formatHashtable rather
						// than a formatted string.
						if(currentFormat instanceof RecordFormat){
							hashtable.put(aFormatElement.getNombreCambiado(), ((RecordFormat)aFormatElement).formatHashtable((DataElement)aDataElement));
						}else{
							hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format((DataElement)aDataElement));
						}
					}
				}
			}
			else if (currentFormat instanceof IndexedComoVectorFormat) {
				IndexedComoVectorFormat aFormatElement = (IndexedComoVectorFormat) currentFormat;

				Object aDataElement = obtainDataElement(aFormatElement, aContext);

				// The element named by this child must be an IndexedCollection.
				hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format((IndexedCollection) aDataElement));
			} else if (currentFormat instanceof HashtableFormat) {
				// Si el elemento obtenido es una KeyedCollection se formatea con format(KeyedCollection).
				KeyedCollection aColeccion = null;
				HashtableFormat aFormatElement = (HashtableFormat) currentFormat;
				Object aDataElement = obtainDataElement(aFormatElement, aContext);
				
				// A keyed collection goes through the KeyedCollection overload; anything else is
				// formatted as a plain DataElement.
				if ( aDataElement instanceof KeyedCollection ) {
					aColeccion = (KeyedCollection)aDataElement;
					hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format( aColeccion ));
				} else {
					hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format((DataElement)aDataElement));
				}
			}
		}


		return hashtable;
	}



	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.KeyedCollectionFormat#format(com.ibm.dse.base.KeyedCollection)
	 */
	public Hashtable format(KeyedCollection aKeyedCollection) throws
			DSEInvalidRequestException, DSEInvalidClassException,
			DSEInvalidArgumentException {

		// Same dispatch as the context overload, but elements come from the keyed collection, and
		// ObjectFormat entries are keyed by their data element name.
		Hashtable hashtable = new Hashtable();
		String aString = "";
		Object currentFormat = null;

		if (hasAditionalData()) {
			AditionalDataInterface aditionalData = this;
			AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
		}

		for (int i = 0; i < getElements().size(); i++) {
			currentFormat = getElements().elementAt(i);

			if (currentFormat instanceof AditionalDataInterface) {
				AditionalDataInterface aditionalData = (AditionalDataInterface) currentFormat;
				if (aditionalData.hasAditionalData()) {
					AditionalDataManager.addAditionalData(aditionalData, aKeyedCollection);
				}
				AditionalDataManager.copyAdtionaldata(this, aditionalData);
			}

			if (currentFormat instanceof ObjectFormat) {
				ObjectFormat aObjectFormat = (ObjectFormat) currentFormat;
				DataElement aDataElement = obtainDataElement(aObjectFormat, aKeyedCollection);
				hashtable.put(aObjectFormat.getDataElementName(), aObjectFormat.format(aDataElement));
			}
			else if (currentFormat instanceof FormatElement) {
				FormatElement aFormatElement = (FormatElement) currentFormat;
				if (aFormatElement.isConstant()) {
					hashtable.put(aFormatElement.format((DataElement)null),
							aFormatElement.format((DataElement)null));
				}
				else {
					DataElement aDataElement = obtainDataElement(aFormatElement, aKeyedCollection);
					hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format(aDataElement));
				}
			}
			else if (currentFormat instanceof IndexedComoVectorFormat) {
				IndexedComoVectorFormat aFormatElement = (IndexedComoVectorFormat) currentFormat;
				aString = aFormatElement.getDataElementName();
				// Any lookup or format failure is swallowed, and the entry is left out of the
				// table.
				try{
					hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format((IndexedCollection)aKeyedCollection.getElementAt(aString)));
				}catch(Exception ex){
				}
			}
			else if (currentFormat instanceof JspFormat){
				// A nested JspFormat recurses into the sub-collection named by its data element
				// name; failures drop the entry.
				JspFormat aFormatElement = (JspFormat) currentFormat;
				aString = aFormatElement.getDataElementName();
				try{
					hashtable.put(aFormatElement.getNombreCambiado(), aFormatElement.format((KeyedCollection)aKeyedCollection.getElementAt(aString)));
				}catch(Exception ex){
				}
			}
		}
		return hashtable;
	}



	/**
	 * Get the domain element associated with this format, from the format Context and for this ObjectFormat.
	 *
	 * @param The current format.
	 * @param The context where the element is looked for.
	 * @return The DataElement
	 */
	protected Object obtainDataElement(IndexedComoVectorFormat anObjectFormat,
			Context aContext) throws DSEInvalidRequestException {

		// Resolves the child's element from this format's name (x) and the child's name (y). Empty
		// or "*" names select the whole context. Otherwise the names are joined as x.y, and x is
		// dropped when it equals the context's own name. Example: x "cliente", y "nombre" looks up
		// "cliente.nombre", or just "nombre" when the context's collection is named "cliente".
		boolean xEmpty = JavaExtensions.isEmpty(getDataElementName());
		boolean yEmpty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean xStar = getDataElementName().equals("*");
		boolean yStar = anObjectFormat.getDataElementName().equals("*");
		Object aDataElement;

		// The "*" is written back into the child format object, so later calls with that object
		// also see the child as "*".
		if (xStar && yEmpty ){
			// Si se quiere pedir el context, al DataElementName pondremos "*"
			anObjectFormat.setDataElementName("*");
			yStar = true;
		}

		// Si ninguno de los 2 tiene valor o se pide todo con "*".
		if ((xEmpty && yEmpty) || (xEmpty && yStar) ||
				(xStar && yStar)){
			// devuelve el context
			aDataElement = aContext;
		}
		else if (xEmpty) {
			// devuelve el elemento del formato
			try {
				// Only the child's name is used; a missing element becomes a harmless
				// DSEInvalidRequestException.
				aDataElement = aContext.getElementAt(anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else if (yEmpty) {
			// Only this format's name is set: it selects the named element, or the whole context
			// when it equals the context's collection name.
			try{
				// el context entero si se llama como el DataElementName, si no el elemento con ese nombre
				if (aContext.getKeyedCollection().getName().equals(getDataElementName())){
					aDataElement = aContext;
				}
				else{
					aDataElement = aContext.getElementAt(getDataElementName());
				}
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else {
			// ambos tienen datos
			String aliasRef = getDataElementName();
			// aliasRef is set to this literal, and the checks below compare with ==, which matches
			// only the same literal; a computed empty string would not match.
			if (aContext.getKeyedCollection().getName().equals(getDataElementName()))
				aliasRef = "";
			try{
				if (yStar){
					// Example: x "cliente" equal to the context's name and y "*" returns the
					// context itself; with another context name, the element "cliente".
					if (aliasRef == "") // O sea, "El indexed se llama igual que el contenedor y queremos TODOS los datos"
						aDataElement = aContext;
					else // entra en el elemento indicado y coge todos los datos.
						aDataElement = aContext.getElementAt(aliasRef);
				}
				else // devuelve el elemento del IndexedFormat (alias + indexedFormat)
					aDataElement = aContext.getElementAt(((aliasRef == "")?"":aliasRef+".")+anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		return aDataElement;
	}




	/**
	 * Get the domain element associated with this format, from the format Context and for this ObjectFormat.
	 *
	 * @param The current format.
	 * @param The context where the element is looked for.
	 * @return The DataElement
	 */
	protected Object obtainDataElement(HashtableFormat anObjectFormat, Context aContext)
	throws DSEInvalidRequestException {

		// Same resolution rules as the IndexedComoVectorFormat overload, applied to a
		// HashtableFormat child.
		boolean xEmpty = JavaExtensions.isEmpty(getDataElementName());
		boolean yEmpty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean xStar = getDataElementName().equals("*");
		boolean yStar = anObjectFormat.getDataElementName().equals("*");
		Object aDataElement;

		if (xStar && yEmpty ){
			// Si se quiere pedir el context, al DataElementName pondremos "*"
			anObjectFormat.setDataElementName("*");
			yStar = true;
		}

		// Si ninguno de los 2 tiene valor o se pide todo con "*".
		if ((xEmpty && yEmpty) || (xEmpty && yStar) ||
				(xStar && yStar)){
			// devuelve el context
			aDataElement = aContext;
		}
		else if (xEmpty) {
			// devuelve el elemento del formato
			try {
				aDataElement = aContext.getElementAt(anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else if (yEmpty) {
			try{
				// el context entero si se llama como el DataElementName, si no el elemento con ese nombre
				if (aContext.getKeyedCollection().getName().equals(getDataElementName())){
					aDataElement = aContext;
				}
				else{
					aDataElement = aContext.getElementAt(getDataElementName());
				}
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else {
			// ambos tienen datos
			String aliasRef = getDataElementName();
			if (aContext.getKeyedCollection().getName().equals(getDataElementName()))
				aliasRef = "";
			try{
				if (yStar){
					if (aliasRef == "") // O sea, "El indexed se llama igual que el contenedor y queremos TODOS los datos"
						aDataElement = aContext;
					else // entra en el elemento indicado y coge todos los datos.
						aDataElement = aContext.getElementAt(aliasRef);
				}
				else // devuelve el elemento del formato (alias + nombre del formato)
					aDataElement = aContext.getElementAt(((aliasRef == "")?"":aliasRef+".")+anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		return aDataElement;
	}


	
	/**
	 * Get the domain element associated with this format, from the format Context and for this ObjectFormat.
	 *
	 * @param The current format.
	 * @param The context where the element is looked for.
	 * @return The DataElement
	 */
	protected Object obtainDataElement(ObjectFormat anObjectFormat, Context aContext) throws DSEInvalidRequestException {

		// Same resolution rules as the IndexedComoVectorFormat overload, applied to an
		// ObjectFormat child.
		boolean xEmpty = JavaExtensions.isEmpty(getDataElementName());
		boolean yEmpty = JavaExtensions.isEmpty(anObjectFormat.getDataElementName());
		boolean xStar = getDataElementName().equals("*");
		boolean yStar = anObjectFormat.getDataElementName().equals("*");
		Object aDataElement;

		if (xStar && yEmpty ){
			// Si se quiere pedir el context, al DataElementName pondremos "*"
			anObjectFormat.setDataElementName("*");
			yStar = true;
		}

		// Si ninguno de los 2 tiene valor o se pide todo con "*".
		if ((xEmpty && yEmpty) || (xEmpty && yStar) ||
				(xStar && yStar)){
			// devuelve el context
			aDataElement = aContext;
		}
		else if (xEmpty) {
			// devuelve el elemento del formato
			try {
				aDataElement = aContext.getElementAt(anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else if (yEmpty) {
			try{
				// el context entero si se llama como el DataElementName, si no el elemento con ese nombre
				if (aContext.getKeyedCollection().getName().equals(getDataElementName())){
					aDataElement = aContext;
				}
				else{
					aDataElement = aContext.getElementAt(getDataElementName());
				}
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		else {
			// ambos tienen datos
			String aliasRef = getDataElementName();
			if (aContext.getKeyedCollection().getName().equals(getDataElementName()))
				aliasRef = "";
			try{
				if (yStar){
					if (aliasRef == "") // O sea, "El indexed se llama igual que el contenedor y queremos TODOS los datos"
						aDataElement = aContext;
					else // entra en el elemento indicado y coge todos los datos.
						aDataElement = aContext.getElementAt(aliasRef);
				}
				else // devuelve el elemento del formato (alias + nombre del formato)
					aDataElement = aContext.getElementAt(((aliasRef == "")?"":aliasRef+".")+anObjectFormat.getDataElementName());
			}
			catch (DSEObjectNotFoundException aException) {
				throw new DSEInvalidRequestException(DSEException.harmless,
						anObjectFormat.getDataElementName(), "Invalid Request: " +
						"(formatContext: " +
						anObjectFormat.getDataElementName() + ")" +
						". Format: " +
						getName() +
						", Process: " +
						"obtainDataElement");
			}
		}
		return aDataElement;
	}



}
