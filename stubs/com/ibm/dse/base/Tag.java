// Stand-in for IBM WSBCC com.ibm.dse.base.Tag (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * One parsed element of a definition file: its name, its attributes in document order and its
 * sub-tags. As the project's initializeFrom methods expect, the sub-tags of every tag end with a
 * closing pseudo-tag named "/" + name (no attributes, no sub-tags); a leaf has only that one.
 */
public class Tag {
	private String name;
	private Vector attrList = new Vector();
	private Vector subTags = new Vector();

	public Tag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Value of attribute "id", or null. */
	public String getId() {
		return getAttrValue("id");
	}

	/** Vector of TagAttribute. */
	public Vector getAttrList() {
		return attrList;
	}

	/** Vector of Tag, the last one being the closing pseudo-tag. */
	public Vector getSubTags() {
		return subTags;
	}

	/** Value of the first attribute named aName, or null. */
	public String getAttrValue(String aName) {
		for (int i = 0; i < attrList.size(); i++) {
			TagAttribute a = (TagAttribute) attrList.elementAt(i);
			if (a.getName().equals(aName))
				return (String) a.getValue();
		}
		return null;
	}

	public void addAttribute(TagAttribute anAttribute) {
		attrList.addElement(anAttribute);
	}

	public void addSubTag(Tag aTag) {
		subTags.addElement(aTag);
	}

	/** True for the closing pseudo-tags ("/name"). */
	public boolean isEndTag() {
		return name.startsWith("/");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<").append(name);
		for (int i = 0; i < attrList.size(); i++)
			sb.append(' ').append(attrList.elementAt(i));
		return sb.append('>').toString();
	}
}
