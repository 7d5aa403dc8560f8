// Stand-in for IBM WSBCC com.ibm.dse.base.FormatElement (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Base of the formats: turns the data element named getDataElementName() (of a KeyedCollection or
 * a Context) into a String and back. Definitions are read by getExternalizer() from the format
 * definition files (see FormatExternalizer). Attributes every format reads: "dataName",
 * "description", "aditionalData" (name of an aditional data element, see AditionalDataManager);
 * sub-tags naming decorator classes wrap the format (FormatExternalizer.linkToDecorators).
 * The local additions: setReutilizable (clone() then shares the instance), getNombreCambiado (key
 * under which hashtable formats store the result) and the aditional data.
 */
public abstract class FormatElement extends FormatBase implements Externalizable, ElementoReutilizable {
	private static FormatExternalizer externalizer;
	private static FormatExternalizer txExternalizer;

	public FormatElement() {
	}

	/** The format of the definition aName (its decorators are not applied). */
	public FormatElement(String aName) throws IOException {
		setName(aName);
		readExternal();
	}

	/** Externalizer of the format definition files (Settings "files.formats", tag table "tags.formats"). */
	public static synchronized Externalizer getExternalizer() {
		if (externalizer == null)
			externalizer = new FormatExternalizer("formats", "formats");
		return externalizer;
	}

	/** Externalizer of the transaction format definition files (Settings "files.txformats", same tag table). */
	public static synchronized Externalizer getTxFmtsExternalizer() {
		if (txExternalizer == null)
			txExternalizer = new FormatExternalizer("txformats", "formats");
		return txExternalizer;
	}

	/** A format (with its decorators) from the definition anId. */
	public static Object readObject(String anId) throws IOException {
		return getExternalizer().readObject(anId);
	}

	public Externalizer externalizer() {
		return getExternalizer();
	}

	/** Initializes this format from the definition named like it. */
	public void readExternal() throws IOException {
		if (getName() == null || getName().length() == 0)
			throw new IOException("Can not read a format with no name");
		Tag aTag = ((FormatExternalizer) externalizer()).definitionTag(externalizer().tagWithId(getName()));
		try {
			initializeFrom(aTag);
		} catch (DSEException e) {
			throw new IOException(e.toString());
		}
	}

	/** Reads "dataName", "description" and "aditionalData"; returns this wrapped in its decorators. */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		readAttributes(aTag);
		return ((FormatExternalizer) getExternalizer()).linkToDecorators(this, aTag);
	}

	/** The data element of this format, as a String. */
	public abstract String format(DataElement aDataElement)
			throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException;

	/** Formats the element getDataElementName() of the context (or of its parents). */
	public String format(Context aContext) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return format(elementIn(aContext));
	}

	/** Parses aString into the data element given (or into the element of this format inside it). */
	public abstract DataElement unformat(String aString, DataElement aDataElement)
			throws DSEInvalidRequestException, DSEInvalidArgumentException;

	public DataElement unformat(String aString, Context aContext) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		return unformat(aString, elementIn(aContext));
	}

	/** The element getDataElementName() of aContext; its whole data when the name is empty. */
	protected DataElement elementIn(Context aContext) throws DSEInvalidRequestException {
		if (aContext == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(),
					"Invalid Request: no context. Format: " + getName() + ", DataElement: " + getDataElementName());
		if (JavaExtensions.isEmpty(getDataElementName()) || getDataElementName().equals("*"))
			return aContext.getKeyedCollection();
		try {
			return aContext.getElementAt(getDataElementName());
		} catch (DSEObjectNotFoundException e) {
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: element "
					+ getDataElementName() + " not in context " + aContext.getName() + ". Format: " + getName());
		}
	}

	/**
	 * Splits aString into the part this format reads and the rest: {own part, rest}. A format with
	 * no length of its own (no delimiter or length decorator) takes everything.
	 */
	public String[] extract(String aString) throws DSEInvalidArgumentException {
		return new String[] { aString, "" };
	}

	/** True for formats that need no data (their format(null) is their text). */
	public boolean isConstant() {
		return false;
	}

	/** The innermost format below the decorators (this one when not decorated). */
	public FormatElement rootDecorated() {
		return this;
	}

	/** This instance when reusable, else a deep copy. */
	public Object clone() {
		if (isReutilizable())
			return this;
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + "/>");
		return v;
	}
}
