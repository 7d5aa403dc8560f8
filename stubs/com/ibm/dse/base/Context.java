// Stand-in for IBM WSBCC com.ibm.dse.base.Context (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * A named, typed set of data (a KeyedCollection) and services, in a chain of parents. Lookups
 * (getValueAt, getElementAt, setValueAt, getService) go on up the parent chain.
 *
 * Definitions (Settings "files.contexts", tag table "tags.contexts", e.g. context →
 * com.ibm.dse.base.Context):
 * <pre>
 * &lt;context id="SesionContext" type="session" parent="GlobalBbvaNetContext"&gt;
 *   &lt;refKColl refId="SesionData"/&gt;                       data: a data definition
 *   &lt;refService refId="MQPool" alias="mqPool" type="pool"/&gt;  a service by alias (and type)
 * &lt;/context&gt;
 * </pre>
 * "parent" chains the new context to the live context of that name (built from its definition
 * when there is none). The context of type "root" is Context.getRoot(). Live contexts are found
 * by name with getContextNamed until pruned.
 */
public class Context implements Externalizable, java.io.Serializable, BTFSerializable {
	private static Externalizer externalizer;
	private static Context root;
	private static Hashtable named = new Hashtable();

	private String name;
	private String type;
	private KeyedCollection keyedCollection;
	private transient Context parent;
	private transient Vector children = new Vector();
	private transient Context currentChild;
	/** The parent's current child when this context was chained to it (current again when this one leaves). */
	private transient Context previousCurrent;
	/** type -> (alias -> Service) */
	private transient Hashtable services = new Hashtable();

	public Context() {
	}

	/** The live context built from the definition aName. */
	public Context(String aName) throws IOException {
		setName(aName);
		try {
			initializeFrom(getExternalizer().tagWithId(aName));
		} catch (DSEException e) {
			throw new IOException(e.toString());
		}
	}

	public static synchronized Externalizer getExternalizer() {
		if (externalizer == null)
			externalizer = new Externalizer("contexts");
		return externalizer;
	}

	/** A new live context from the definition anId. */
	public static Object readObject(String anId) throws IOException {
		return getExternalizer().readObject(anId);
	}

	/** Forgets the root and every live context. */
	public static synchronized void reset() {
		root = null;
		named = new Hashtable();
		if (externalizer != null)
			externalizer.reset();
	}

	public static Context getRoot() {
		return root;
	}

	/** The live context named aName (the one registered last). */
	public static Context getContextNamed(String aName) throws DSEInvalidRequestException {
		Context c = aName == null ? null : (Context) named.get(aName);
		if (c == null)
			throw new DSEInvalidRequestException(DSEException.harmless, aName, "No live context named " + aName);
		return c;
	}

	/** The current context below the root (see getCurrentContext). */
	public static Context currentContext() {
		return root == null ? null : root.getCurrentContext();
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		setName(aTag.getId());
		type = aTag.getAttrValue("type");
		for (int i = 0; i < aTag.getSubTags().size(); i++) {
			Tag sub = (Tag) aTag.getSubTags().elementAt(i);
			if (sub.getName().equals("refKColl")) {
				setKeyedCollection((KeyedCollection) DataElement.getExternalizer().readObject(sub.getAttrValue("refId")));
			} else if (sub.getName().equals("refService")) {
				String alias = sub.getAttrValue("alias");
				addService(alias != null ? alias : sub.getAttrValue("refId"), sub.getAttrValue("type"),
						(Service) Service.readObject(sub.getAttrValue("refId")));
			}
		}
		if ("root".equals(type))
			root = this;
		String parentName = aTag.getAttrValue("parent");
		if (parentName != null && parentName.length() > 0) {
			Context p = (Context) named.get(parentName);
			if (p == null)
				p = new Context(parentName);
			chainTo(p);
		}
		if (getName() != null)
			named.put(getName(), this);
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getType() {
		return type;
	}

	public void setType(String aType) {
		type = aType;
	}

	public KeyedCollection getKeyedCollection() {
		return keyedCollection;
	}

	public void setKeyedCollection(KeyedCollection aKeyedCollection) {
		keyedCollection = aKeyedCollection;
	}

	/** Adds an element to this context's data. */
	public void addElement(DataElement aElement) throws DSEInvalidRequestException {
		if (aElement == null)
			throw new DSEInvalidRequestException(DSEException.harmless, "", "Null element added to context " + name);
		if (keyedCollection == null) {
			keyedCollection = new KeyedCollection();
			keyedCollection.setName(name);
		}
		keyedCollection.addElement(aElement);
	}

	/** Removes the element aName from this context's data; returns it, or null. */
	public Object removeAt(String aName) {
		return keyedCollection == null ? null : keyedCollection.getElements().remove(aName);
	}

	/** The context, this one or an ancestor, whose data resolves aPath, or null. */
	private Context holderOf(String aPath) {
		for (Context c = this; c != null; c = c.parent)
			if (c.keyedCollection != null && c.keyedCollection.resolve(aPath) != null)
				return c;
		return null;
	}

	public DataElement getElementAt(String aPath) throws DSEObjectNotFoundException {
		Context c = holderOf(aPath);
		if (c == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aPath,
					"Element " + aPath + " not found in context " + name + " nor its parents");
		return c.keyedCollection.getElementAt(aPath);
	}

	public Object getValueAt(String aPath) throws DSEObjectNotFoundException {
		return getElementAt(aPath).getValue();
	}

	/** Sets the field at aPath where it is found (here or up the chain; created here if this data is dynamic). */
	public void setValueAt(String aPath, Object aValue) throws DSEObjectNotFoundException, DSEInvalidArgumentException {
		Context c = holderOf(aPath);
		if (c == null) {
			if (keyedCollection == null)
				throw new DSEObjectNotFoundException(DSEException.harmless, aPath, "Context " + name + " has no data");
			c = this;
		}
		c.keyedCollection.setValueAt(aPath, aValue);
	}

	public Context getParent() {
		return parent;
	}

	public void setParent(Object aParent) {
		parent = (Context) aParent;
	}

	public Vector getChildren() {
		return children;
	}

	public Context getCurrentChild() {
		return currentChild;
	}

	public void setCurrentChild(Context aChild) throws DSEInvalidRequestException {
		if (aChild != null && !children.contains(aChild))
			throw new DSEInvalidRequestException(DSEException.harmless, aChild.getName(),
					"Context " + aChild.getName() + " is not a child of " + name);
		currentChild = aChild;
	}

	/** The deepest context reached from this one through current children. */
	public Context getCurrentContext() {
		Context c = this;
		while (c.currentChild != null)
			c = c.currentChild;
		return c;
	}

	/** Links this context under aParent (it becomes aParent's current child). */
	public void chainTo(Context aParent) throws DSEInvalidRequestException {
		if (aParent == null)
			throw new DSEInvalidRequestException(DSEException.harmless, name, "Context " + name + " chained to no parent");
		for (Context c = aParent; c != null; c = c.parent)
			if (c == this)
				throw new DSEInvalidRequestException(DSEException.harmless, name,
						"Chaining " + name + " to " + aParent.getName() + " makes a loop");
		if (parent != null)
			parent.dropChild(this);
		parent = aParent;
		aParent.children.addElement(this);
		previousCurrent = aParent.currentChild;
		aParent.currentChild = this;
	}

	/** Detaches this context from its parent. */
	public void unchain() throws DSEInvalidRequestException {
		if (parent != null)
			parent.dropChild(this);
		parent = null;
	}

	/** Removes aChild from this context's children; DSEObjectNotFoundException if it is not one. */
	public void removeChild(Context aChild) throws DSEObjectNotFoundException {
		if (!dropChild(aChild))
			throw new DSEObjectNotFoundException(DSEException.harmless, aChild == null ? null : aChild.getName(),
					"Context " + (aChild == null ? null : aChild.getName()) + " is not a child of " + name);
	}

	private boolean dropChild(Context aChild) {
		boolean era = children.removeElement(aChild);
		if (currentChild == aChild)
			currentChild = children.contains(aChild.previousCurrent) ? aChild.previousCurrent : null;
		return era;
	}

	/**
	 * Destroys this context and its children: detached, no longer live, services dropped. Its data stays readable by
	 * whoever still holds it (the GUC session listener reads the session's data after logout pruned it).
	 */
	public void prune() {
		Vector kids = (Vector) children.clone();
		for (int i = 0; i < kids.size(); i++)
			((Context) kids.elementAt(i)).prune();
		if (parent != null)
			parent.dropChild(this);
		parent = null;
		if (name != null && named.get(name) == this)
			named.remove(name);
		if (root == this)
			root = null;
		services = new Hashtable();
	}

	/** Registers aService under anAlias (and aType) in this context. */
	public void addService(String anAlias, String aType, Service aService) {
		String t = aType == null ? "" : aType;
		Hashtable byAlias = (Hashtable) services.get(t);
		if (byAlias == null) {
			byAlias = new Hashtable();
			services.put(t, byAlias);
		}
		byAlias.put(anAlias, aService);
	}

	/** The service registered under anAlias here or in an ancestor. */
	public Service getService(String anAlias) throws DSEObjectNotFoundException {
		for (Context c = this; c != null; c = c.parent)
			for (Enumeration e = c.services.elements(); e.hasMoreElements();) {
				Service s = (Service) ((Hashtable) e.nextElement()).get(anAlias);
				if (s != null)
					return s;
			}
		throw new DSEObjectNotFoundException(DSEException.harmless, anAlias,
				"No service " + anAlias + " in context " + name + " nor its parents");
	}

	/** This context's services: type -> (alias -> Service). */
	public Hashtable getServices() {
		return services;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		String s = "<context id=\"" + JavaExtensions.escape(name) + "\"";
		if (type != null)
			s += " type=\"" + JavaExtensions.escape(type) + "\"";
		if (parent != null)
			s += " parent=\"" + JavaExtensions.escape(parent.getName()) + "\"";
		v.addElement(s + ">");
		if (keyedCollection != null)
			v.addElement("\t<refKColl refId=\"" + JavaExtensions.escape(keyedCollection.getName()) + "\"/>");
		for (Enumeration types = services.keys(); types.hasMoreElements();) {
			String t = (String) types.nextElement();
			Hashtable byAlias = (Hashtable) services.get(t);
			for (Enumeration aliases = byAlias.keys(); aliases.hasMoreElements();) {
				String alias = (String) aliases.nextElement();
				v.addElement("\t<refService refId=\"" + JavaExtensions.escape(((Service) byAlias.get(alias)).getName())
						+ "\" alias=\"" + JavaExtensions.escape(alias) + "\" type=\"" + JavaExtensions.escape(t) + "\"/>");
			}
		}
		v.addElement("</context>");
		return v;
	}

	/** name, type, then the data with its class. */
	public void writeObjectSerializable(ObjectOutputStream s) throws IOException {
		s.writeObject(name);
		s.writeObject(type);
		DataElement.writeElement(s, keyedCollection);
	}

	public void readObjectSerializable(ObjectInputStream s) throws IOException {
		try {
			name = (String) s.readObject();
			type = (String) s.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
		keyedCollection = (KeyedCollection) DataElement.readElement(s);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		children = new Vector();
		services = new Hashtable();
	}

	public String toString() {
		return toStrings().toOneString();
	}
}
