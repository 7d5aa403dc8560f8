// Stand-in for IBM WSBCC com.ibm.dse.base.Service (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A named service, built from its definition (Settings "files.services", table "tags.services",
 * see ServiceExternalizer) and registered in contexts by alias (see Context: &lt;refService
 * refId="..." alias="..." type="..."/&gt;).
 *
 * Events: handlers registered with addHandler(handler, eventName) ("allEvents" for every event)
 * get each DSEEventObject the service fires through their dispatchEvent.
 *
 * Statistics (pool services): when bStats is true, writeEstadisticas / writeEstadisticasGlobales
 * render the public numeric counters of a pool object as an XML line (counters ending in "Global"
 * are the global ones; the others are reset after each sample); getStats / getGlobalStats answer
 * "NOSTATS" unless a service overrides them; terminateStats hands the last samples to the
 * project's statistics writer (ServicioEstadisticas.writeEstadisticasFin / writeEstadisticasFinGlobal).
 */
public abstract class Service implements Externalizable {
	private static Externalizer externalizer;
	/** Statistics wanted (attribute "estadisticas" of the pool services). */
	protected Boolean bStats = Boolean.FALSE;
	private String name;
	private String tagName;
	private java.util.Vector handlers = new java.util.Vector();

	public Service() {
	}

	/** The service built from the definition aName. */
	public Service(String aName) throws IOException {
		setName(aName);
		Tag t = getExternalizer().tagWithId(aName);
		tagName = t.getName();
		try {
			initializeFrom(t);
		} catch (DSEException e) {
			throw new IOException(e.toString());
		}
		if (getName() == null)
			setName(aName);
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	/** Name of the definition tag this service was built from (its class name when not built from one). */
	public String getTagName() {
		if (tagName != null)
			return tagName;
		Object t = getExternalizer().getTagClassTable().keyAtValue(getClass().getName());
		return t != null ? (String) t : getClass().getName();
	}

	void setTagName(String aTagName) {
		tagName = aTagName;
	}

	/** Externalizer of the service definitions. */
	public static synchronized Externalizer getExternalizer() {
		if (externalizer == null)
			externalizer = new ServiceExternalizer();
		return externalizer;
	}

	/** A new service from the definition anId. */
	public static Object readObject(String anId) throws IOException {
		return getExternalizer().readObject(anId);
	}

	/** Reads "id" as the name. */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		String id = aTag.getId();
		if (id != null)
			setName(id);
		return this;
	}

	/** Releases what the service holds; the base service drops its handlers. */
	public void terminate() throws DSEException {
		handlers.removeAllElements();
	}

	/** Registers aHandler for the events named anEventName ("allEvents": every event). */
	public void addHandler(Handler aHandler, String anEventName) throws DSEInvalidArgumentException {
		if (aHandler == null || anEventName == null || anEventName.length() == 0)
			throw new DSEInvalidArgumentException(DSEException.harmless, "",
					"Handler and event name needed to register in service " + name);
		synchronized (handlers) {
			handlers.addElement(new Object[] { aHandler, anEventName });
		}
	}

	/**
	 * Fires the event anEventName with aParameters to the handlers registered for it (or for
	 * "allEvents"), in order of registration; returns the handler that took it (non-null
	 * dispatchEvent answer), or null.
	 */
	protected Handler signalEvent(String anEventName, java.util.Hashtable aParameters) {
		DSEEventObject event = new DSEEventObject(anEventName, this, aParameters);
		Object[] list;
		synchronized (handlers) {
			list = handlers.toArray();
		}
		for (int i = 0; i < list.length; i++) {
			Object[] h = (Object[]) list[i];
			if (h[1].equals(anEventName) || h[1].equals("allEvents")) {
				Handler answer = ((Handler) h[0]).dispatchEvent(event);
				if (answer != null)
					return answer;
			}
		}
		return null;
	}

	/** Statistics of this service for a sample: "NOSTATS" unless overridden. */
	public String getStats(String anId) {
		return "NOSTATS";
	}

	/** Global statistics of this service: "NOSTATS" unless overridden. */
	public String getGlobalStats(String anId) {
		return "NOSTATS";
	}

	/** The pool's counters of the last interval as an XML line (then reset), or "NOSTATS". */
	public String writeEstadisticas(String anId, Object aPool) {
		return counters(anId, aPool, false);
	}

	/** The pool's global counters as an XML line, or "NOSTATS". */
	public String writeEstadisticasGlobales(String anId, Object aPool) {
		return counters(anId, aPool, true);
	}

	private String counters(String anId, Object aPool, boolean global) {
		if (bStats == null || !bStats.booleanValue() || aPool == null)
			return "NOSTATS";
		StringBuffer sb = new StringBuffer("<Servicio id=").append(JavaExtensions.doubleQuote(anId));
		synchronized (aPool) {
			Field[] fields = aPool.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				Class t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) || (t != int.class && t != long.class)
						|| f.getName().endsWith("Global") != global)
					continue;
				try {
					sb.append(' ').append(f.getName()).append('=').append(JavaExtensions.doubleQuote(String.valueOf(f.get(aPool))));
					if (!global) {
						if (t == int.class)
							f.setInt(aPool, 0);
						else
							f.setLong(aPool, 0L);
					}
				} catch (IllegalAccessException e) {
					// not readable: left out
				}
			}
		}
		return sb.append("/>").append(System.getProperty("line.separator")).toString();
	}

	/** Hands the last statistics of this service to the project's statistics writer, if statistics are on. */
	public void terminateStats() {
		if (bStats == null || !bStats.booleanValue())
			return;
		try {
			Class writer = Class.forName("com.meltenix.ii.sf.comunicaciones.ServicioEstadisticas");
			writer.getMethod("writeEstadisticasFin", new Class[] { String.class, String.class }).invoke(null,
					new Object[] { getName(), getStats(getName()) });
			writer.getMethod("writeEstadisticasFinGlobal", new Class[] { String.class, String.class }).invoke(null,
					new Object[] { getName(), getGlobalStats(getName()) });
		} catch (Exception e) {
			Trace.trace(getClass().getName(), 8, "", "Statistics of service " + getName() + " not written: " + e);
		}
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement("<" + getTagName() + " id=\"" + JavaExtensions.escape(getName()) + "\"/>");
		return v;
	}
}
