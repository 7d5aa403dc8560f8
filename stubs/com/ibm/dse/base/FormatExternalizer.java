// Stand-in for IBM WSBCC com.ibm.dse.base.FormatExternalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Externalizer of format definitions (see Externalizer): Settings "files.formats" (and
 * "files.txformats" for FormatElement.getTxFmtsExternalizer()), tag table "tags.formats" (tag name
 * to class: the framework's formats and decorators and the project's own). A definition is either
 * a format tag with an "id", or a &lt;fmtDef id="..."&gt; wrapping one format tag (when "fmtDef" is
 * not itself in the tag table). Decorators are sub-tags of the format they decorate, the first
 * one innermost:
 * <pre>
 * &lt;formats&gt;
 *   &lt;fmtDef id="MovimientoFmt"&gt;
 *     &lt;record&gt;
 *       &lt;fDate dataName="fecha" pattern="yyyyMMdd"&gt;&lt;maxMin maxLength="8" minLength="8"/&gt;&lt;/fDate&gt;
 *       &lt;fString dataName="concepto"&gt;&lt;strDelim delimitador=";"/&gt;&lt;/fString&gt;
 *     &lt;/record&gt;
 *   &lt;/fmtDef&gt;
 * &lt;/formats&gt;
 * </pre>
 * Cache: when isUsarCache() (Settings "usarCacheFormatos" yes/si/true) and initializeCache has
 * run, readObject hands out clone() of a format built once (the same instance for reusable ones).
 */
public class FormatExternalizer extends Externalizer {
	private static boolean usarCache;
	private static boolean usarCacheInicializado;
	private Hashtable cache;

	public FormatExternalizer(String kind, String table) {
		super(kind, table);
	}

	/** The format tag of a definition: the tag itself, or the one a fmtDef wraps. */
	public Tag definitionTag(Tag aTag) throws IOException {
		if (!aTag.getName().equals("fmtDef") || getTagClassTable().get("fmtDef") != null)
			return aTag;
		for (Enumeration e = aTag.getSubTags().elements(); e.hasMoreElements();) {
			Tag sub = (Tag) e.nextElement();
			if (!sub.isEndTag())
				return sub;
		}
		throw new IOException("Format definition " + aTag.getId() + " holds no format");
	}

	/** The format (with its decorators) of a definition or sub-tag; null for a closing pseudo-tag. */
	public Object convertTagToObject(Tag aTag) throws IOException {
		if (aTag == null || aTag.isEndTag())
			return null;
		Object o = super.convertTagToObject(definitionTag(aTag));
		if (o instanceof FormatElement && aTag.getId() != null && ((FormatElement) o).getName() == null) {
			((FormatElement) o).setName(aTag.getId());
			((FormatElement) o).rootDecorated().setName(aTag.getId());
		} else if (o instanceof HashtableFormat && aTag.getId() != null && ((HashtableFormat) o).getName() == null) {
			((HashtableFormat) o).setName(aTag.getId());
		}
		return o;
	}

	/** True when the tag's class is a decorator. */
	public boolean isDecoratorTag(Tag aTag) {
		if (aTag.isEndTag())
			return false;
		String className = (String) getTagClassTable().get(aTag.getName());
		try {
			return className != null && FormatDecorator.class.isAssignableFrom(Class.forName(className.trim()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * anElement wrapped in the decorators that are sub-tags of aTag, in order (the first one
	 * decorates anElement, the next one that decorator, ...); returns the outermost one.
	 */
	public Object linkToDecorators(FormatElement anElement, Tag aTag) throws IOException {
		FormatElement result = anElement;
		for (Enumeration e = aTag.getSubTags().elements(); e.hasMoreElements();) {
			Tag sub = (Tag) e.nextElement();
			if (!isDecoratorTag(sub))
				continue;
			FormatDecorator d = (FormatDecorator) super.convertTagToObject(sub);
			d.setDecorated(result);
			result = d;
		}
		return result;
	}

	public Object readObject(String anId) throws IOException {
		Hashtable c = cache;
		Object prototype = c == null || anId == null || !isUsarCache() ? null : c.get(anId);
		if (prototype instanceof ElementoReutilizable)
			return ((ElementoReutilizable) prototype).clone();
		return super.readObject(anId);
	}

	/** Builds every format definition once; readObject then hands out their clones. */
	public synchronized void initializeCache() throws IOException {
		cache = convertAllTags();
	}

	public synchronized void reset() {
		super.reset();
		cache = null;
	}

	public synchronized void load() throws IOException {
		super.load();
		cache = null;
	}

	/** Whether formats are cached (Settings "usarCacheFormatos": yes, si or true), read once. */
	public static synchronized boolean isUsarCache() {
		if (!usarCacheInicializado) {
			String v = null;
			try {
				v = (String) Settings.getSettings().getValueAt("usarCacheFormatos");
			} catch (DSEObjectNotFoundException e) {
				// not set: no cache
			}
			usarCache = v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("si") || v.equalsIgnoreCase("true"));
			usarCacheInicializado = true;
		}
		return usarCache;
	}

	/** false makes isUsarCache read the setting again. */
	public static synchronized void setUsarCacheInicializado(boolean aValue) {
		usarCacheInicializado = aValue;
	}
}
