// Stand-in for IBM WSBCC com.ibm.dse.base.Externalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Builds objects from their definitions in XML definition files.
 *
 * Definition files: any root element; each child of the root is one definition, found by its "id"
 * attribute. A definition's tag name is mapped to a class through the tag-class table of the
 * externalizer's kind; the class is instantiated with its no-arg constructor and its
 * initializeFrom(Tag) is called with the tag, the result is returned. Attributes (values may use
 * ${VAR}, see SystemBTF) and sub-tags are whatever the class's initializeFrom reads; every tag's
 * sub-tags end with a pseudo-tag "/name".
 * Example of a data definition file:
 * <pre>
 * &lt;data&gt;
 *   &lt;kColl id="DiarioData"&gt;
 *     &lt;field id="usuario"/&gt;
 *     &lt;field id="canal" value="web"/&gt;
 *     &lt;kColl id="cabecera"&gt;&lt;field id="fecha"/&gt;&lt;/kColl&gt;
 *     &lt;iColl id="lineas" size="0"&gt;&lt;field id="linea"/&gt;&lt;/iColl&gt;
 *   &lt;/kColl&gt;
 * &lt;/data&gt;
 * </pre>
 * Settings (start file, see Settings): "files.&lt;kind&gt;" lists the definition files of a kind
 * (separated by ';' or ','; relative names are taken from Settings.sgmlPath()), and
 * "tags.&lt;table&gt;" is the tag-class table (field id = tag name, value = class name). Kinds used:
 * data, txdata (table data), contexts; formats, operations and services for the other parts.
 *
 * Extension points for subclasses (FormatExternalizer, OperationExternalizer, ServiceExternalizer):
 * the constructor (kind, table), load() to (re)read the files, createObject(Tag) to instantiate
 * a tag's class, initializeObject(Object, Tag) to run initializeFrom, and readObject/convertTagToObject
 * which combine them. Every externalizer created is reset by Settings.reset and reloaded by
 * Settings.initializeExternalizers.
 */
public class Externalizer {
	private static java.util.Vector all = new java.util.Vector();

	/** Settings key under "files." naming the definition files. */
	protected String kind;
	/** Settings key under "tags." holding the tag-class table. */
	protected String table;
	private TagInputStream tagInputStream;
	private TagOutputStream tagOutputStream;

	public Externalizer(String kind, String table) {
		this.kind = kind;
		this.table = table;
		all.addElement(this);
	}

	public Externalizer(String kind) {
		this(kind, kind);
	}

	/** Tag name to class name table of this externalizer (from Settings "tags.&lt;table&gt;"). */
	public Hashtable getTagClassTable() {
		return Settings.getTagClassTable(table);
	}

	/** The definition files of this kind, as absolute or sgml-path based names. */
	public Vector getFileNames() {
		Vector v = new Vector();
		try {
			String list = (String) Settings.getSettings().getValueAt("files." + kind);
			String[] names = list.split("[;,]");
			for (int i = 0; i < names.length; i++)
				if (names[i].trim().length() > 0)
					v.addElement(resolvePath(names[i].trim(), null));
		} catch (DSEObjectNotFoundException e) {
			// no files of this kind
		}
		return v;
	}

	/** aFile inside aPath (or the sgml path when aPath is empty) unless absolute. */
	public static String resolvePath(String aFile, String aPath) {
		String f = aFile.replace('\\', '/');
		if (new File(f).isAbsolute())
			return f;
		String dir = aPath == null || aPath.length() == 0 ? Settings.sgmlPath() : aPath.replace('\\', '/');
		return dir == null || dir.length() == 0 ? f : new File(dir, f).getPath();
	}

	/** (Re)reads every definition file of this kind. */
	public synchronized void load() throws IOException {
		TagInputStream s = new TagInputStream();
		Vector files = getFileNames();
		for (int i = 0; i < files.size(); i++)
			s.addFile((String) files.elementAt(i));
		tagInputStream = s;
	}

	/** Drops what was read, so that the files are read again when next needed. */
	public synchronized void reset() {
		tagInputStream = null;
	}

	public synchronized TagInputStream getTagInputStream() throws IOException {
		if (tagInputStream == null)
			load();
		return tagInputStream;
	}

	public synchronized void setTagInputStream(TagInputStream aStream) {
		tagInputStream = aStream;
	}

	public synchronized void setTagOutputStream(TagOutputStream aStream) {
		tagOutputStream = aStream;
	}

	public TagOutputStream getTagOutputStream() throws IOException {
		return tagOutputStream != null ? tagOutputStream : new TagOutputStream(getTagInputStream());
	}

	/** The definition tag whose id is anId; IOException when there is none. */
	public Tag tagWithId(String anId) throws IOException {
		return getTagInputStream().tagWithId(anId);
	}

	/** A fresh object from the definition whose id is anId. */
	public Object readObject(String anId) throws IOException {
		return convertTagToObject(tagWithId(anId));
	}

	/** A fresh object from the definition anId of the file aFile (relative to the sgml path). */
	public Object readObject(String anId, String aFile) throws IOException {
		return readObject(anId, aFile, null);
	}

	/** A fresh object from the definition anId of the file aFile in directory aPath. */
	public Object readObject(String anId, String aFile, String aPath) throws IOException {
		if (aFile == null)
			throw new IOException("No definition file given for " + anId);
		return convertTagToObject(new TagInputStream(resolvePath(aFile, aPath)).tagWithId(anId));
	}

	/** A fresh object from an already parsed tag (a definition or a sub-tag of one). */
	public Object convertTagToObject(Tag aTag) throws IOException {
		return initializeObject(createObject(aTag), aTag);
	}

	/** Every definition held, built: id to object (the caches of DataExternalizer and FormatExternalizer). */
	protected Hashtable convertAllTags() throws IOException {
		Hashtable c = new Hashtable();
		TagInputStream s = getTagInputStream();
		for (Enumeration e = s.ids(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			c.put(id, convertTagToObject(s.tagWithId(id)));
		}
		return c;
	}

	/** New instance of the class the tag-class table gives for the tag's name. */
	protected Object createObject(Tag aTag) throws IOException {
		String className = (String) getTagClassTable().get(aTag.getName());
		if (className == null)
			throw new IOException("No class for tag <" + aTag.getName() + "> in tag table \"" + table + "\"");
		try {
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IOException("Can not instantiate " + className + " for tag <" + aTag.getName() + ">: " + e);
		}
	}

	/** Runs initializeFrom(aTag) on anObject and returns its result. */
	protected Object initializeObject(Object anObject, Tag aTag) throws IOException {
		try {
			return ((Externalizable) anObject).initializeFrom(aTag);
		} catch (DSEException e) {
			throw new IOException("Error initializing " + aTag.getName() + " " + aTag.getId() + ": " + e);
		} catch (ClassCastException e) {
			throw new IOException(anObject.getClass().getName() + " is not Externalizable");
		}
	}

	/** Resets every externalizer (after the settings changed). */
	static void resetAll() {
		for (Enumeration e = ((java.util.Vector) all.clone()).elements(); e.hasMoreElements();)
			((Externalizer) e.nextElement()).reset();
	}

	/** Reads the files of every externalizer now. */
	static void loadAll() throws IOException {
		for (Enumeration e = ((java.util.Vector) all.clone()).elements(); e.hasMoreElements();)
			((Externalizer) e.nextElement()).load();
	}
}
