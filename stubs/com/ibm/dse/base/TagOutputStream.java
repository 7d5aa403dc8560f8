// Stand-in for IBM WSBCC tag output stream of com.ibm.dse.base.Externalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes definitions back: writeTags puts the given tags into the externalizer's TagInputStream
 * (replacing same ids) and rewrites the definition file they belong to (the first file for new ones).
 */
public class TagOutputStream {
	private TagInputStream definitions;

	public TagOutputStream(TagInputStream definitions) {
		this.definitions = definitions;
	}

	public void writeTags(Vector tags) throws IOException {
		java.util.HashSet files = new java.util.HashSet();
		for (int i = 0; i < tags.size(); i++) {
			Tag t = (Tag) tags.elementAt(i);
			if (t.getId() == null)
				throw new IOException("Cannot write a definition without id: " + t);
			String file = definitions.putTag(t);
			if (file == null) {
				if (definitions.getFileNames().isEmpty())
					throw new IOException("No definition file to write " + t.getId() + " into");
				file = (String) definitions.getFileNames().elementAt(0);
				definitions.setFileOf(t.getId(), file);
			}
			files.add(file);
		}
		for (java.util.Iterator it = files.iterator(); it.hasNext();) {
			String file = (String) it.next();
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions>\n");
				Vector defs = definitions.tagsOfFile(file);
				for (int i = 0; i < defs.size(); i++)
					write(w, (Tag) defs.elementAt(i), "\t");
				w.write("</definitions>\n");
			} finally {
				w.close();
			}
		}
	}

	static void write(Writer w, Tag t, String indent) throws IOException {
		w.write(indent + "<" + t.getName());
		for (int i = 0; i < t.getAttrList().size(); i++) {
			TagAttribute a = (TagAttribute) t.getAttrList().elementAt(i);
			w.write(" " + a.getName() + "=\"" + JavaExtensions.escape(String.valueOf(a.getValue())) + "\"");
		}
		boolean children = false;
		for (int i = 0; i < t.getSubTags().size(); i++)
			children |= !((Tag) t.getSubTags().elementAt(i)).isEndTag();
		if (!children) {
			w.write("/>\n");
			return;
		}
		w.write(">\n");
		for (int i = 0; i < t.getSubTags().size(); i++) {
			Tag sub = (Tag) t.getSubTags().elementAt(i);
			if (!sub.isEndTag())
				write(w, sub, indent + "\t");
		}
		w.write(indent + "</" + t.getName() + ">\n");
	}
}
