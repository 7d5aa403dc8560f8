// Stand-in for IBM WSBCC com.ibm.dse.base.DSEOperation (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * An operation built from its definition (see OperationExternalizer and DSEServerOperation):
 * a name and the context it works on. Data access (getValueAt, setValueAt, getElementAt...)
 * goes to the context, and from there up its parent chain.
 */
public class DSEOperation implements Externalizable, Operation {
	private static OperationExternalizer externalizer;

	private String name;
	private Context context;

	public DSEOperation() {
	}

	/** The operation built from the definition anOperationName. */
	public DSEOperation(String anOperationName) throws IOException {
		setName(anOperationName);
		try {
			initializeFrom(getExternalizer().operationTag(anOperationName));
		} catch (DSEException e) {
			throw new IOException(e.toString());
		}
	}

	public static synchronized OperationExternalizer getExternalizer() {
		if (externalizer == null)
			externalizer = new OperationExternalizer();
		return externalizer;
	}

	/** A new operation from the definition anId. */
	public static Object readObject(String anId) throws IOException {
		return getExternalizer().readObject(anId);
	}

	/** The live context named aName. */
	public static Context getContextNamed(String aName) throws DSEInvalidRequestException {
		return Context.getContextNamed(aName);
	}

	/** Reads "id" as the name. */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		if (aTag.getId() != null)
			setName(aTag.getId());
		return this;
	}

	/** The base operation has nothing to run. */
	public void execute() throws Exception {
		throw new DSEInvalidRequestException(DSEException.critical, getName(), "Operation " + getName() + " has no execute");
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context aContext) {
		context = aContext;
	}

	private Context context() throws DSEInvalidRequestException {
		if (context == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getName(), "Operation " + getName() + " has no context");
		return context;
	}

	/** Chains this operation's context under aParent. */
	public void chainTo(Context aParent) throws DSEInvalidRequestException {
		context().chainTo(aParent);
	}

	public void unchain() throws DSEInvalidRequestException {
		context().unchain();
	}

	/** Destroys this operation's context (and its children). */
	public void prune() throws DSEObjectNotFoundException, DSEInvalidRequestException {
		context().prune();
	}

	public Context getParent() {
		return context == null ? null : context.getParent();
	}

	public KeyedCollection getKeyedCollection() {
		return context == null ? null : context.getKeyedCollection();
	}

	public Object getValueAt(String aPath) throws DSEObjectNotFoundException {
		if (context == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aPath, "Operation " + getName() + " has no context");
		return context.getValueAt(aPath);
	}

	public void setValueAt(String aPath, Object aValue) throws DSEObjectNotFoundException, DSEInvalidArgumentException {
		if (context == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aPath, "Operation " + getName() + " has no context");
		context.setValueAt(aPath, aValue);
	}

	public DataElement getElementAt(String aPath) throws DSEObjectNotFoundException {
		if (context == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aPath, "Operation " + getName() + " has no context");
		return context.getElementAt(aPath);
	}

	/** Adds aElement to the context's data. */
	public void addElement(DataElement aElement) throws DSEInvalidRequestException {
		context().addElement(aElement);
	}

	/** Removes the element aName from the context's data. */
	public Object removeAt(String aName) throws DSEInvalidRequestException {
		return context().removeAt(aName);
	}

	public Vector toStrings() {
		Vector v = new Vector();
		String s = "<" + getClass().getName() + " id=" + JavaExtensions.doubleQuote(getName());
		if (context != null && context.getName() != null)
			s += " operationContext=" + JavaExtensions.doubleQuote(context.getName());
		v.addElement(s + "/>");
		return v;
	}
}
