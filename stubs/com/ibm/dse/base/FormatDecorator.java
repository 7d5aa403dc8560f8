// Stand-in for IBM WSBCC com.ibm.dse.base.FormatDecorator (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * A format wrapped around another one (getDecorated()): format passes the decorated format's
 * output through addDecoration; unformat passes the text through removeDecoration before the
 * decorated format reads it; extract defaults to the decorated format's. Data element name,
 * description and constancy are the decorated format's. In a definition a decorator is a sub-tag
 * of the format it decorates (see FormatExternalizer.linkToDecorators); its own attributes are
 * whatever its initializeFrom reads.
 */
public class FormatDecorator extends FormatElement {
	private FormatElement decorated;

	public FormatDecorator() {
	}

	public FormatDecorator(String aName) throws IOException {
		super(aName);
	}

	public FormatElement getDecorated() {
		return decorated;
	}

	public void setDecorated(FormatElement aFormat) {
		decorated = aFormat;
	}

	/** Reads nothing: decorators' attributes belong to their subclasses. */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		return this;
	}

	/** The text the decorated format produced, decorated (this base leaves it as it is). */
	public String addDecoration(String aString) throws DSEInvalidArgumentException {
		return aString;
	}

	/** The text without this decoration (this base leaves it as it is). */
	public String removeDecoration(String aString) throws DSEInvalidArgumentException {
		return aString;
	}

	public String format(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return addDecoration(decorated().format(aDataElement));
	}

	public String format(Context aContext) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return addDecoration(decorated().format(aContext));
	}

	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		return decorated().unformat(removeDecoration(aString), aDataElement);
	}

	public DataElement unformat(String aString, Context aContext) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		return decorated().unformat(removeDecoration(aString), aContext);
	}

	public String[] extract(String aString) throws DSEInvalidArgumentException {
		return decorated == null ? super.extract(aString) : decorated.extract(aString);
	}

	private FormatElement decorated() throws DSEInvalidRequestException {
		if (decorated == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getClass().getName(), "Invalid Request: decorator "
					+ getClass().getName() + " decorates no format. Format: " + getName());
		return decorated;
	}

	public String getName() {
		return super.getName() == null && decorated != null ? decorated.getName() : super.getName();
	}

	public String getDataElementName() {
		return decorated != null ? decorated.getDataElementName() : super.getDataElementName();
	}

	public void setDataElementName(String aName) {
		super.setDataElementName(aName);
		if (decorated != null)
			decorated.setDataElementName(aName);
	}

	public String getDescription() {
		return decorated != null ? decorated.getDescription() : super.getDescription();
	}

	public String getNombreCambiado() {
		return decorated != null ? decorated.getNombreCambiado() : super.getNombreCambiado();
	}

	public boolean isConstant() {
		return decorated != null && decorated.isConstant();
	}

	public FormatElement rootDecorated() {
		return decorated == null ? this : decorated.rootDecorated();
	}

	public Object clone() {
		if (isReutilizable())
			return this;
		FormatDecorator copy = (FormatDecorator) super.clone();
		if (decorated != null)
			copy.decorated = (FormatElement) decorated.clone();
		return copy;
	}

	/** The decorated format's lines, then this decorator's tag. */
	public Vector toStrings() {
		Vector v = new Vector();
		if (decorated != null)
			v.addAll(decorated.toStrings());
		v.addElement("<" + getTagName() + " />");
		return v;
	}
}
