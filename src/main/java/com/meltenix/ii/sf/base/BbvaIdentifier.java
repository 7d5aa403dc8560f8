/*
 * Formats and parses a value through a fixed prefix. addDecoration puts the identifier in front of
 * a string, and removeDecoration strips it, throwing DSEInvalidArgumentException when the string
 * does not start with it. The identifier comes from the idString attribute in initializeFrom and
 * is written back by toStrings. Both constructors mark the decorator as reusable.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public class BbvaIdentifier extends FormatDecorator {

	public String id = "";
	/**
	 * Static, so one value is shared by every instance. None of the decoration methods reads it.
	 */
	public static String idSet = "";
	public static final boolean REUTILIZABLE = true;

public BbvaIdentifier() {
	super();
	  setReutilizable(REUTILIZABLE);
}
  public BbvaIdentifier(String aName) throws IOException {
    super();
    setName(aName);
    readExternal();
	  setReutilizable(REUTILIZABLE);
  }

private static void unused() {
}
  public String addDecoration(String aString) {
    // With id AB, the string 123 becomes AB123.
    return new StringBuffer(String.valueOf(getId())).append(aString).toString();
  }
  public String getId() {
    return id;
  }
  public static String getIdSet() {
    return idSet;
  }
  public Object initializeFrom(Tag aTag) {
    Enumeration en;
    TagAttribute anAttribute;
    // Initialize attributes
    id = "";
    // Initize specific attributes
    en = aTag.getAttrList().elements();
    // id is cleared before this loop, so a tag without idString leaves no prefix from an earlier
    // setup. If idString appears more than once, the last one wins.
    while (en.hasMoreElements()) {
      anAttribute = (TagAttribute) en.nextElement();
      if (anAttribute.getName().equals("idString"))
        setId((String) anAttribute.getValue());
    }
    return this;
  }
  public String removeDecoration(String aString) throws DSEInvalidArgumentException {
    String aux = aString;
    // With id AB, the input AB123 yields 123. An empty id matches every string, which then passes
    // through unchanged.
    if (aString.startsWith(this.getId())) {
      aux = aux.substring(getId().length());
    } else {
      String messageException = "";
      // An empty input gets the null string message, and any other mismatch gets the wrong
      // identifier message.
      if (aString.length() > 0)
        messageException = "Invalid Argument: wrong identifier";
      else
        messageException = "Invalid Argument: null string";

       String tempString = aString;
       // Only the first 15 characters go into the error text, followed by three dots, so a
       // 20-character input shows 15 of them.
       if (aString.length() > 15) {
         tempString = new StringBuffer(aString.substring(0, 15)).append("...").toString();
       }

      throw new DSEInvalidArgumentException(DSEException.harmless,
        aString,
          new StringBuffer(
          String.valueOf(messageException))
          .append(". Format: ")
          .append(getName())
          .append(", DataElement: ")
          .append(getDataElementName())
          .append(", Decorator: Identifier")
          .append(", Process: removeDecoration")
          .append(", String: ")
          .append(tempString).toString());
    }
    return aux;
  }
  public void setId(String anId) {
    id = anId;
  }
  public static void setIdSet(String aString) {
    idSet = aString;
  }
  public Vector toStrings() {
    Vector v = new Vector();
    String s;
    if (getDecorated() != null) {
      v.add(getDecorated().toStrings());
    }
    s = new StringBuffer("<").append(getTagName()).append(" ").toString();
    // idString is written only when the id is not empty, which matches the empty default that
    // initializeFrom sets.
    if (!(getId().equals("")))
      s = new StringBuffer(String.valueOf(s)).append("idString=").append(getId()).append(" ").toString();
    s = new StringBuffer(String.valueOf(s)).append(">").toString();
    v.addElement(s);
    return v;
  }
}
