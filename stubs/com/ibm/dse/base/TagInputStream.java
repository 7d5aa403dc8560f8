// Stand-in for IBM WSBCC com.ibm.dse.base.TagInputStream (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parsed definitions of one or more XML definition files (format: see Externalizer). The
 * children of each file's root element are the definitions, and the root element itself when it
 * has an id; they are indexed by their "id" attribute (a later file overrides an earlier one).
 */
public class TagInputStream {
	private Hashtable tagsById = new Hashtable();
	private Hashtable fileOfId = new Hashtable();
	private Vector fileNames = new Vector();

	public TagInputStream() {
	}

	public TagInputStream(String fileName) throws IOException {
		addFile(fileName);
	}

	/** Parses a definition file and indexes its definitions. */
	public synchronized void addFile(String fileName) throws IOException {
		Vector tags = parseTags(new File(fileName));
		for (int i = 0; i < tags.size(); i++) {
			Tag t = (Tag) tags.elementAt(i);
			if (t.getId() != null) {
				tagsById.put(t.getId(), t);
				fileOfId.put(t.getId(), fileName);
			}
		}
		fileNames.addElement(fileName);
	}

	/** The definition whose id is anId; IOException if there is none. */
	public Tag tagWithId(String anId) throws IOException {
		Tag t = anId == null ? null : (Tag) tagsById.get(anId);
		if (t == null)
			throw new IOException("No definition with id " + JavaExtensions.doubleQuote(anId) + " in " + fileNames);
		return t;
	}

	/** Ids of every definition held, in no order. */
	public java.util.Enumeration ids() {
		return tagsById.keys();
	}

	public Vector getFileNames() {
		return fileNames;
	}

	/** Adds or replaces a definition; returns the file it belongs to (null for a new one). */
	synchronized String putTag(Tag aTag) {
		tagsById.put(aTag.getId(), aTag);
		return (String) fileOfId.get(aTag.getId());
	}

	/** The definitions read from fileName, in no particular order. */
	synchronized Vector tagsOfFile(String fileName) {
		Vector v = new Vector();
		for (java.util.Enumeration e = fileOfId.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			if (fileName.equals(fileOfId.get(id)))
				v.addElement(tagsById.get(id));
		}
		return v;
	}

	synchronized void setFileOf(String anId, String fileName) {
		fileOfId.put(anId, fileName);
	}

	/** Parses a whole file; returns the children of its root element. */
	public static Vector parseTags(File aFile) throws IOException {
		if (!aFile.isFile())
			throw new IOException("Definition file not found: " + aFile);
		InputSource src = new InputSource(aFile.toURI().toString());
		// a file without an XML declaration (the dummy data the program writes itself) is in the platform charset
		byte[] inicio = new byte[5];
		try (java.io.InputStream in = new java.io.FileInputStream(aFile)) {
			if (in.read(inicio) < 5 || !"<?xml".equals(new String(inicio, "ISO-8859-1")))
				src.setEncoding(java.nio.charset.Charset.defaultCharset().name());
		}
		return parse(src, aFile.toString());
	}

	/** Parses a root-less sequence of tags given as text. */
	public static Vector parseTags(String text, String source) throws IOException {
		String body = text.trim();
		if (body.startsWith("<?xml"))
			body = body.substring(body.indexOf("?>") + 2);
		return parse(new InputSource(new StringReader("<tags>" + body + "</tags>")), source);
	}

	private static Vector parse(InputSource src, String source) throws IOException {
		final Tag root = new Tag("");
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			try {
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// parser without that feature: DTDs are then resolved by the handler below
			}
			SAXParser p = f.newSAXParser();
			p.parse(src, new DefaultHandler() {
				private java.util.Stack open = new java.util.Stack();

				public void startDocument() {
					open.push(root);
				}

				public void startElement(String uri, String localName, String qName, Attributes atts) {
					Tag t = new Tag(qName);
					for (int i = 0; i < atts.getLength(); i++)
						t.addAttribute(new TagAttribute(atts.getQName(i), SystemBTF.substitute(atts.getValue(i))));
					((Tag) open.peek()).addSubTag(t);
					open.push(t);
				}

				public void endElement(String uri, String localName, String qName) {
					Tag t = (Tag) open.pop();
					t.addSubTag(new Tag("/" + t.getName()));
				}

				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		} catch (SAXException e) {
			throw new IOException("Error parsing " + source + ": " + e.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.toString());
		}
		// root holds the document element; its sub-tags (without the closing one) are the definitions
		Tag docElement = (Tag) root.getSubTags().elementAt(0);
		Vector result = new Vector();
		// a root element with an id is itself a definition too (CapaControlDummyData writes its recordings so)
		if (docElement.getId() != null)
			result.addElement(docElement);
		for (int i = 0; i < docElement.getSubTags().size(); i++) {
			Tag t = (Tag) docElement.getSubTags().elementAt(i);
			if (!t.isEndTag())
				result.addElement(t);
		}
		return result;
	}
}
