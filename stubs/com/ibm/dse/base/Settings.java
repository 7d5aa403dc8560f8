// Stand-in for IBM WSBCC com.ibm.dse.base.Settings (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.File;
import java.io.IOException;

/**
 * The start-up settings, read by reset(path) from the start file, kept as a KeyedCollection and
 * read by dotted key (getSettings().getValueAt("files.data")).
 *
 * Start file format (XML): any root element; its children are
 *   &lt;field id="name" value="text"/&gt;      a setting
 *   &lt;kColl id="name"&gt; ... &lt;/kColl&gt;       a group of settings (keys "group.name")
 * Values may use ${VAR}: a Java system property, else a variable of SystemBTF.initializeVars's
 * file, else an environment variable (unknown ones are left as written).
 * Keys the framework itself reads:
 *   files.path                 directory of the definition files (getSgmlPath)
 *   files.data, files.txdata, files.contexts (and files.formats, files.operations, files.services
 *                              for the other externalizers): definition files, ';' or ',' separated
 *   tags.data, tags.contexts, ...  tag-class tables: &lt;kColl id="data"&gt;&lt;field id="kColl"
 *                              value="com.ibm.dse.base.KeyedCollection"/&gt;...&lt;/kColl&gt;
 *   selfDefinedOperations.&lt;opId&gt;  definition file of an operation defined in its own file
 *   files.selfDefinedPath      directory of those files (default: files.path)
 *   traces.traceToFile (yes/si/true), traces.traceFileName, traces.log4JCfg: see Trace
 */
public class Settings extends KeyedCollection {
	private static Settings settings = new Settings();
	private static Hashtable tagTables = new Hashtable();
	private static String startFile;

	private Settings() {
	}

	public static Settings getSettings() {
		return settings;
	}

	/** Reads the start file aPath; every externalizer will read its files again. */
	public static synchronized void reset(String aPath) throws IOException {
		Settings s = new Settings();
		s.setName("settings");
		Vector tags = TagInputStream.parseTags(new File(aPath));
		for (int i = 0; i < tags.size(); i++)
			s.addElement(build((Tag) tags.elementAt(i)));
		settings = s;
		startFile = aPath;
		tagTables = new Hashtable();
		Externalizer.resetAll();
		Trace.configure();
	}

	private static DataElement build(Tag aTag) throws IOException {
		if (aTag.getName().equals("field")) {
			DataField f = new DataField();
			f.setName(aTag.getId());
			String v = aTag.getAttrValue("value");
			f.setValue(v == null ? null : SystemBTF.substitute(v));
			return f;
		}
		if (aTag.getName().equals("kColl")) {
			KeyedCollection k = new KeyedCollection();
			k.setName(aTag.getId());
			for (int i = 0; i < aTag.getSubTags().size(); i++) {
				Tag sub = (Tag) aTag.getSubTags().elementAt(i);
				if (!sub.isEndTag())
					k.addElement(build(sub));
			}
			return k;
		}
		throw new IOException("Unknown tag <" + aTag.getName() + "> in start file (field or kColl expected)");
	}

	/** Reads the definition files of every externalizer now ("memory": keep them in memory). */
	public static void initializeExternalizers(String aMode) throws IOException {
		DataElement.getExternalizer();
		DataElement.getTxDataExternalizer();
		Context.getExternalizer();
		Externalizer.loadAll();
	}

	/** Directory of the definition files (setting files.path; the start file's directory if unset). */
	public static String getSgmlPath() throws DSEObjectNotFoundException {
		String path = sgmlPath();
		if (path.length() == 0)
			throw new DSEObjectNotFoundException(DSEException.harmless, "files.path", "No definition path: no files.path and no start file");
		return path;
	}

	/** getSgmlPath, or "" when unknown. */
	static String sgmlPath() {
		try {
			return (String) settings.getValueAt("files.path");
		} catch (DSEObjectNotFoundException e) {
			return startFile == null ? "" : new File(startFile).getAbsoluteFile().getParent();
		}
	}

	/**
	 * {operation id, its definition file, the directory of that file} for an operation defined in
	 * its own file (setting selfDefinedOperations.&lt;id&gt;); file and directory are null if unset.
	 */
	public static String[] getSgmlSelfDefinedOperation(String anOperationId) {
		String file = null;
		String path = null;
		try {
			file = (String) settings.getValueAt("selfDefinedOperations." + anOperationId);
			try {
				path = (String) settings.getValueAt("files.selfDefinedPath");
			} catch (DSEObjectNotFoundException e) {
				path = sgmlPath();
			}
		} catch (DSEObjectNotFoundException e) {
			// not a self-defined operation
		}
		return new String[] { anOperationId, file, path };
	}

	/** Tag name to class name table for data definitions (setting tags.data). */
	public static Hashtable getTagClassTableForData() {
		return getTagClassTable("data");
	}

	/** Tag name to class name table aTable (setting tags.&lt;aTable&gt;); empty if unset. */
	public static synchronized Hashtable getTagClassTable(String aTable) {
		Hashtable t = (Hashtable) tagTables.get(aTable);
		if (t == null) {
			t = new Hashtable();
			try {
				KeyedCollection k = (KeyedCollection) settings.getElementAt("tags." + aTable);
				for (java.util.Enumeration e = k.getEnumeration(); e.hasMoreElements();) {
					DataElement d = (DataElement) e.nextElement();
					if (d.getValue() != null)
						t.put(d.getName(), ((String) d.getValue()).trim());
				}
			} catch (DSEObjectNotFoundException e) {
				// no table of that name
			} catch (ClassCastException e) {
				// a field, not a table
			}
			tagTables.put(aTable, t);
		}
		return t;
	}
}
