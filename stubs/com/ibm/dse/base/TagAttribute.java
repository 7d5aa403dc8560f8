// Stand-in for IBM WSBCC com.ibm.dse.base.TagAttribute (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * A name="value" attribute of a definition tag.
 */
public class TagAttribute {
	private String name;
	private Object value;

	public TagAttribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + JavaExtensions.doubleQuote(String.valueOf(value));
	}
}
