// Stand-in for IBM WSBCC com.ibm.dse.base.OperationExternalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.File;
import java.io.IOException;

/**
 * Externalizer of operation definitions: Settings "files.operations" lists the files,
 * "tags.operations" maps tag names to operation classes (see DSEServerOperation for the tags).
 *
 * Self-defined operations: an operation whose id is not in those files but has a setting
 * "selfDefinedOperations.&lt;id&gt;" (its own file, in "files.selfDefinedPath" or the sgml path) is
 * read from that file, which may also hold the context, data, formats and services it refers to.
 * Those files are read once and kept until resetOperationFileNamed or inicializar.
 */
public class OperationExternalizer extends Externalizer {
	/** absolute file name -> TagInputStream of the self-defined operation files read */
	private static Hashtable files = new Hashtable();

	public OperationExternalizer() {
		super("operations");
	}

	/** Start-up: forgets every definition read, so that they are read again from the current settings. */
	public static void inicializar() {
		DSEOperation.getExternalizer().reset();
	}

	/** Drops the operation files read and the self-defined operation files. */
	public synchronized void reset() {
		super.reset();
		files = new Hashtable();
	}

	/** Reads the self-defined operation file aFileName again; returns its definitions, or null if it can't be read. */
	public static Object resetOperationFileNamed(String aFileName) {
		String f = absolute(aFileName);
		files.remove(f);
		try {
			return fileStream(f);
		} catch (IOException e) {
			Trace.trace(OperationExternalizer.class.getName(), 8, "", "Can not read " + f + ": " + e.getMessage());
			return null;
		}
	}

	/** The definitions of the self-defined operation file aFileName (read once). */
	static TagInputStream fileStream(String aFileName) throws IOException {
		String f = absolute(aFileName);
		TagInputStream s = (TagInputStream) files.get(f);
		if (s == null) {
			s = new TagInputStream(f);
			files.put(f, s);
		}
		return s;
	}

	private static String absolute(String aFileName) {
		String path;
		try {
			path = (String) Settings.getSettings().getValueAt("files.selfDefinedPath");
		} catch (DSEObjectNotFoundException e) {
			path = Settings.sgmlPath();
		}
		return new File(resolvePath(aFileName, path)).getAbsolutePath();
	}

	/** The definition anId from the file aFileName (a self-defined operation file), or from the operation files when null. */
	public Tag tagWithId(String anId, Object aFileName) throws IOException {
		if (aFileName == null)
			return tagWithId(anId);
		return fileStream((String) aFileName).tagWithId(anId);
	}

	/** The definition of the operation anId: from the operation files, else from its own file. */
	public Tag operationTag(String anId) throws IOException {
		try {
			return tagWithId(anId);
		} catch (IOException e) {
			String file = Settings.getSgmlSelfDefinedOperation(anId)[1];
			if (file == null)
				throw e;
			return tagWithId(anId, file);
		}
	}

	public Object readObject(String anId) throws IOException {
		return convertTagToObject(operationTag(anId));
	}
}
