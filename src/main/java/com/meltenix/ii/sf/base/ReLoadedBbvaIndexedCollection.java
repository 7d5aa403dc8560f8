/*
 * Builds an indexed collection from its externalized tag, with the end tag found by scanning the
 * settings tag-class table. The named constructor sets the name and then calls readExternal.
 * initializeFrom applies the id, description and size attributes, then turns sub-tags into the
 * element template and the elements.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.Enumeration;

public class ReLoadedBbvaIndexedCollection extends IndexedCollection{
	
	/**
	 * Computed once when the class loads; stays null if no tag in the settings table maps to
	 * IndexedCollection.
	 */
	private static String finalTag = getEndTagName();
	

/**
 * ReLoadedBbvaIndexedCollection constructor.
 */
public ReLoadedBbvaIndexedCollection()
{
	super();
}
/**
 * ReLoadedBbvaIndexedCollection constructor.
 * @param aName String
 */
public ReLoadedBbvaIndexedCollection(String aName) 
	throws IOException
{
	this.setName(aName);
	readExternal();
}
private static String getEndTagName()
{
	if (finalTag == null)
	{
		String tagClassName = null, tagName = null;
		Hashtable tags = Settings.getTagClassTableForData();
		for (Enumeration enumer = tags.keys();enumer.hasMoreElements();)
		{
			tagName 		= (String) enumer.nextElement();
			tagClassName	= (String) tags.get(tagName);
			// The first match in enumeration order wins, returned with a leading slash, e.g. a tag
			// named iColl gives "/iColl".
			if(tagClassName.equals("com.ibm.dse.base.IndexedCollection"))
				return "/"+tagName;
		}
		return null;	
	}
	else
		return finalTag;
}
private String getFinalTag ()
{
	if (finalTag == null)
		getEndTagName();
	
	return finalTag;
}



/** Initializes this object from the externalization Tag aTag.
 * @param aTag the input tag.
 */
public Object initializeFrom(Tag aTag)
	throws IOException
{
	description = "";
	TagAttribute attr;
	int size=1, i=aTag.getAttrList().size();

	// Attributes are read from last to first.
	while ( --i >= 0 )
	{
		attr = (TagAttribute)(aTag.getAttrList().elementAt(i));
		String name = attr.getName();
		String value = (String)(attr.getValue());
		if (name.equals("id"))
			setName(value);
		else if (name.equals("description"))
			setDescription(value);	
		else if (name.equals("size"))
		{
			size = Integer.parseInt(value); //conversion 
			// A smaller size truncates the current elements; a larger one leaves them as they are.
			if (size < size())
				getElements().setSize(size);
		}
	}

	Tag aSubTag = null;
	aSubTag = (Tag)(aTag.getSubTags().elementAt(0));
	if (aSubTag == null || aSubTag.getName().equals("/rlbbvaiColl"))
		return this;

	// Sub-tag 0 sets the element template, and because the loop starts at 0 it is also added as
	// the first element; for example, a size of 2 converts sub-tags 0 and 1.
	setDataElement((DataElement) DataElement.getExternalizer().convertTagToObject(aSubTag));
	setElementSubTag(aSubTag);
	if (size > 0)  //Elements that follows
	{
		for (int j=0;j < size;j++)
		{
			aSubTag = (Tag)(aTag.getSubTags().elementAt(j));
			addElement((DataElement) DataElement.getExternalizer().convertTagToObject(aSubTag));
		}
	}
	return this;
}
}
