/*
 * Builds an indexed collection from a definition tag. initializeFrom reads the id, description and
 * size attributes, then takes the element definition from the first subtag, unless that subtag is
 * the collection's closing tag, which marks a list with no elements. The closing tag name is found
 * by searching the settings' tag-to-class table for the entry mapped to
 * com.ibm.dse.base.IndexedCollection and putting a slash in front of it. The result is cached in a
 * static field shared by all instances.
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

public class BbvaIndexedCollection extends IndexedCollection {
	/**
	 * Runs the search when the class loads. If no tag is mapped at that point, finalTag stays null
	 * and getFinalTag searches again on each use until one is found.
	 */
	private static String finalTag = getEndTagName();

  public BbvaIndexedCollection() {
    super();
  }

  public BbvaIndexedCollection(String aName) throws IOException {
    super();
    setName(aName);
    readExternal();
  }
  private static String getEndTagName() {
  	// Busca el tag asociado a IndexedCollection y devuelve su tag de cierre
	if (finalTag == null) {
		Hashtable tabla = Settings.getTagClassTableForData();
		for (Enumeration tags = tabla.keys();
		     tags.hasMoreElements();) {
			String tag = (String)tags.nextElement();
			if (((String)tabla.get(tag)).equals(
					"com.ibm.dse.base.IndexedCollection")) {
				// A tag named list would give /list.
				return new StringBuffer("/").append(tag).toString();
			}
		}
		return null;
	} else {
		return finalTag;
	}
  }
  private String getFinalTag() {
	if (finalTag == null) // Se lee los tag finales para las IndexedCollection
		finalTag = getEndTagName();
    return finalTag;
  }

    public Object initializeFrom(Tag aTag) throws java.io.IOException {
      Tag aSubTag = null;
      String name, value;
      TagAttribute anAttribute;

      // Initialize attributes
      description = "";
      int size = 1; // Inicial por defecto

      // Initize specific attributes
      int i = aTag.getAttrList().size();
      // Attributes are read from last to first, so if one repeats, its first occurrence is applied
      // last and wins.
      while (--i >= 0) {
           anAttribute = (TagAttribute) aTag.getAttrList().elementAt(i);
           name = anAttribute.getName();
           value = (String) anAttribute.getValue();
           if (name.equals("id"))
                 setName(value);
           else if (name.equals("description"))
                 setDescription(value);
           else if (name.equals("size")) {
           	 // Size can only shrink the existing elements: 2 with 5 elements cuts them to 2, while
           	 // 8 leaves all 5. parseInt throws NumberFormatException on non-numeric text.
           	 size = Integer.parseInt(value);
           	 if (size < size()) {
           	 	getElements().setSize(size);
           	 }
           }
      }

      // Initialize existing element
      // This line must be changed to iterate over several subTags
      aSubTag = (Tag) aTag.getSubTags().elementAt(0);

       // No subtag, or only the closing tag, means an empty list, and no element definition is
       // set.
       if (aSubTag == null || aSubTag.getName().equals(getFinalTag())) {
      	// Caso de lista con 0 elementos
      } else {
      	// The subtag is turned into a data element through the externalizer and is also kept as
      	// the element subtag.
      	setDataElement((DataElement)DataElement.getExternalizer().
      		convertTagToObject(aSubTag));
      	setElementSubTag(aSubTag);
      }
      return this;
    }

 }
