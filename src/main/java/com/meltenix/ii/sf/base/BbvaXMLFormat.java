/*
 * Converts between DSE data elements and XML text, driven by the child format elements this record
 * holds. On output, format(Context) and formatKeyedCollection look up the data element for each
 * child format and pass it to formatAsXML. formatAsXML recurses through keyed and indexed
 * collections, turning simple fields into attributes of the enclosing tag and "#text" fields into
 * escaped element content. The getPreTag/getPostTag overloads build the tag text, shaped by the
 * simpleTagOnEmpty and includeDataType settings. On input, unformat may prefix an XML declaration,
 * parses the string into a DOM, runs a normalization step, then recursively copies attributes,
 * child elements and text into the target element, pairing each with its format by name.
 * initializeFrom reads these settings and the child formats from the definition tag.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FieldFormat;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.IndexedCollectionFormat;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.KeyedCollectionFormat;
import com.ibm.dse.base.RecordFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Record format whose element list holds one format per member of the collection it renders; that
 * list's order is the order members appear in the output.
 */
public class BbvaXMLFormat extends RecordFormat{
	private String FIELD = "field";
	private String KEYEDCOLLECTION= "keyed";
	private String INDEXEDCOLLECTION= "indexed";
	private String BEGINTAG="<";
	private String BEGINENDTAG= "</";
	private String ENDTAG=">";
	/**
	 * Starts with a space so it can follow the tag name directly, giving text such as <Rec
	 * dataType="keyed">.
	 */
	private String TYPE=" dataType=";
	/**
	 * Held as text; isIncludeDataType treats only the exact string "true" as enabled, and then
	 * tags carry a dataType attribute instead of field attributes.
	 */
	protected String includeDataType = "false";
	/**
	 * Tag name used whenever the data element name is empty, so an opening tag is never just "<>".
	 */
	private String DEFAULTNAME = "UnNamed";
	/**
	 * When true, an element with no body is written as <name .../>, because getPreTag leaves the
	 * tag open and getPostTag supplies "/>"; stays false unless the definition sets it to "yes".
	 */
	private boolean simpleTagOnEmpty;
	// Datos del header del xml
	private String version = null;
	/**
	 * Both version and encoding must be non-null before an XML declaration is built or prepended.
	 */
	private String encoding = null;
	/**
	 * Attribute names that initializeFrom looks for in the format definition tag.
	 */
	public static final String strSimpleTagOnEmpty = "simpleTagOnEmpty";
	public static final String strNodeToMove = "nodeToMove";
	public static final String strParentKey = "parentKey";
	public static final String strMobe = "parentKey";
	/**
	 * Passed with parentKey to the normalizer in tratarNormalización.
	 */
	private String nodeToMove = null;
	private String parentKey = null;
	/**
	 * Set only by setStrMove and read only through isStrMove.
	 */
	private boolean moveNode=false;
	// Indica si se agrega el header al xml recibido
	private boolean addHeader = false;


	/**
	 * @see com.ibm.dse.base.FormatElement#format(Context aContext).
	 */
	public String format(Context aContext) throws
	DSEInvalidClassException, DSEInvalidRequestException,
	DSEInvalidArgumentException {
		// Returns the format of a KeyedCollection or one of its elements specified by the format structure

		String retorno = "";
		// Collects the body; the record's own simple fields never enter it and appear only as
		// attributes gathered in atributeList.
		StringBuffer value = new StringBuffer(250);
		String preTag = "";
		String postTag = "";
		String atributeList = "";

		String aName = getDataElementName();
		if ("".equals(aName)){
			aName = DEFAULTNAME;
		}
		for (int i=0; i<getElements().size(); i++){
			FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);
			// A constant format is wrapped in its own complete tag named after this record, with
			// true passed so it is never left open, e.g. <Rec>X</Rec> nested inside the outer
			// <Rec>.
			if (aFormatElement.isConstant()) {
				if (isIncludeDataType()) 
					value.append (getPreTag (aName, getType(aFormatElement.rootDecorated()), true));
				else 
					value.append (getPreTag(aName, true));
				// Constant formats produce their text without any data, hence the null data
				// element.
				value.append(aFormatElement.format( (DataElement) null));
				value.append(getPostTag(aName, true));
			} else {
				// Resolves the member named by this child format from the context, through the
				// inherited lookup.
				DataElement aDataElement = obtainDataElement(aFormatElement, aContext);
				// Los campos simples se escriben como atributos del tag, como en formatKeyedCollection
				if (aDataElement instanceof DataField && !aDataElement.getName().equalsIgnoreCase("#text"))
					atributeList += " " + aDataElement.getName() + "=\"" + escapeXml(String.valueOf(aDataElement.getValue())) + "\"";
				// For a simple field other than "#text", formatAsXML returns an empty string, so
				// this append adds nothing and the field exists only as the attribute built above.
				value.append(formatAsXML(aDataElement, aFormatElement));	
			}
		}
		// An empty body is what allows a self-closed tag when simpleTagOnEmpty is on.
		boolean hasValue = !(value.toString().equals(""));
		// Attributes are appended to the name so the two-argument getPreTag places them inside the
		// opening tag; with field a="1", an empty body and simpleTagOnEmpty, this gives "<Rec
		// a=\"1\"" + "/>", and without the flag <Rec a="1"></Rec>.
		preTag = getPreTag(aName + atributeList, hasValue);
		postTag = getPostTag(aName, hasValue);
		retorno = preTag + value.toString() + postTag;
		return retorno;
	}

	/**
	 * Recursively renders one data element with its matching format; the result has no wrapper of
	 * its own for fields and indexed collections, only for other elements such as keyed
	 * collections.
	 */
	public String formatAsXML(DataElement aDataElement, FormatElement aFormatElement) throws
	DSEInvalidClassException, DSEInvalidRequestException,
	DSEInvalidArgumentException {
		// Returns the format of a KeyedCollection or one of its elements specified by the format structure

		String retorno = "";
		StringBuffer value = new StringBuffer(250);
		String preTag = "";
		String postTag = "";
		String aName = aDataElement.getName();

		// Each checked failure below is traced and rethrown unchanged, so the caller still sees
		// the original exception type.
		try {

				// Only a field named "#text" contributes escaped text as element content. Other
				// DataFields produce an empty body here and are written as attributes of the
				// parent's tag (getPreTag, or format(Context) for the record's own fields).
				if (aDataElement instanceof DataField && aName.equalsIgnoreCase("#text")) {
					// The field's formatted text is escaped so characters such as < or & in data
					// cannot break the markup; a null result adds nothing.
					String sFormat = aFormatElement.format(aDataElement);
					if (sFormat != null)
						value.append(escapeXml(sFormat));
				} else if (aDataElement instanceof KeyedCollection) {
					// Iterates the keyed format's children rather than the collection's members,
					// so only members that have a format are written, in format order.
					int size = ((KeyedCollectionFormat)aFormatElement).getElements().size();
					for (int i = 0; i < size; i++) {
						FormatElement aInnerFormatElement = (FormatElement)((KeyedCollectionFormat) aFormatElement).getElements().elementAt(i);
						DataElement aInnerDataElement = null;
						try {
							// Members are looked up by the root data element name of each inner
							// format; a missing member is traced and skipped while the rest are
							// still written.
							aInnerDataElement = ((KeyedCollection) (aDataElement)).getElementAt(aInnerFormatElement.rootDecorated().getDataElementName()) ;
							String sFormat = this.formatAsXML(aInnerDataElement, aInnerFormatElement);
							if (sFormat != null)
								value.append(sFormat);
						} catch (DSEObjectNotFoundException dseonfe) {
							Trace.trace(this.getClass().getName(), 32, "XML", "Error en el formateo a XML." + dseonfe.toString());
						}
					}
				} else if (aDataElement instanceof com.ibm.dse.base.IndexedCollection) {
					// A repeat count of -1 means "as many as the collection holds"; with a fixed
					// count larger than the size, each missing index throws not-found, which is
					// traced and skipped.
					int times = ((IndexedCollectionFormat) aFormatElement).getTimesRepeat();
					if (times==-1)  
						times = ((com.ibm.dse.base.IndexedCollection) (aDataElement)).size();
					for (int i=0; i < times; i++) {
						try {	
							// All items share the collection's single element format.
							FormatElement aInnerFormatElement = ((IndexedCollectionFormat) aFormatElement).getElement();
							DataElement aInnerDataElement = ((IndexedCollection)(aDataElement)).getElementAt(i);
							// Items are appended side by side with no enclosing element, since an
							// indexed collection gets no tag; two keyed items named row give
							// <row>...</row><row>...</row>.
							String sFormat = formatAsXML(aInnerDataElement, aInnerFormatElement);
							if (sFormat != null)
								value.append(sFormat);
						} catch (DSEObjectNotFoundException ex) {
							Trace.trace(this.getClass().getName(), 8, "XML", "Error en el formateo a XML, elemento(" + times + ")" + ": " + ex.toString());
						} //try
					}//for
				} 
		} catch (DSEInvalidClassException e) {
				Trace.trace(this.getClass().getName(), 8, "XML" , "Error en el formateo valor XML: " + e.toString());
				throw e;
		} catch (DSEInvalidRequestException e) {
				Trace.trace(this.getClass().getName(), 8, "XML", "Error en el formateo valor XML: " + e.toString());
				throw e;
		} catch (DSEInvalidArgumentException e) {
				Trace.trace(this.getClass().getName(), 8, "XML", "Error en el formateo valor XML: " + e.toString());
				throw e;
		}
		boolean hasValue = !(value.toString().equals(""));
		if ("".equals(aName)) {aName = DEFAULTNAME;}
		// Los nodos de texto, las colecciones indexadas y los campos no llevan tag propio
		if (!aName.equalsIgnoreCase("#text") && !(aDataElement instanceof com.ibm.dse.base.IndexedCollection) && !(aDataElement instanceof DataField)){
			if (isIncludeDataType()) { 
				preTag = getPreTag(aName, getType(aFormatElement.rootDecorated()), hasValue); 
			}
			else {
				// This overload also gathers the keyed collection's simple fields as attributes;
				// the dataType branch above does not.
				preTag = getPreTag(aName, aDataElement, aFormatElement, hasValue);	
			}
		}//end if

		// Must use the same condition as the opening tag so that every opening tag gets exactly
		// one closing part.
		if (!aName.equalsIgnoreCase("#text") && !(aDataElement instanceof com.ibm.dse.base.IndexedCollection) && !(aDataElement instanceof DataField) ) {
			postTag = getPostTag(aName, hasValue);
		}
		retorno = preTag + value.toString() + postTag;
		return retorno;
	}

	/**
	 * Like format(Context), but members are resolved from the given keyed collection, and the
	 * record's own fields become attributes through the four-argument getPreTag, with this record
	 * as the format.
	 */
	public String formatKeyedCollection(KeyedCollection aKeyedCollection) throws
	DSEInvalidClassException, DSEInvalidRequestException,
	DSEInvalidArgumentException {
		// Returns the format of a Keyed Collection
		String retorno = "";
		StringBuffer value = new StringBuffer(250);
		String preTag = "";
		String postTag = "";
		String xmlHeader = "";
		String aName = getDataElementName();
		if ("".equals(aName)){
			aName = DEFAULTNAME;
		}
		if(this.version!=null && this.encoding!= null){
			xmlHeader =  "<?xml version=\"" + this.version + "\" encoding=\"" + this.encoding + "\"?>";
		}

		for (int i=0; i<getElements().size(); i++){
			FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);
			if (aFormatElement.isConstant()) {
				if (isIncludeDataType()) 
					value.append (getPreTag (aName, getType(aFormatElement.rootDecorated()), true));	
				else 
					value.append (getPreTag(aName, true));
				value.append(aFormatElement.format( (DataElement) null));
				value.append(getPostTag(aName, true));
			} else {
				// Resolves the member for this child format from the given collection.
				DataElement aDataElement = obtainDataElement(aFormatElement, aKeyedCollection);
				value.append(this.formatAsXML(aDataElement, aFormatElement));	
			}
		}
		boolean hasValue = !(value.toString().equals(""));
		// With includeDataType on, the outer tag gets dataType from this record's root format type
		// but no field attributes.
		if (isIncludeDataType()) 
			preTag = getPreTag (aName, getType(rootDecorated()), hasValue);
		else 
			preTag = getPreTag(aName, aKeyedCollection, this, hasValue);
		postTag = getPostTag(aName, hasValue);
		retorno = preTag + value.toString() + postTag;
		return retorno;
	}

	private String getEncoding() {
		return encoding;
	}

	public String getIncludeDataType() {
		return includeDataType;
	}

	public String getNodeToMove() {
		return nodeToMove;
	}

	public String getParentKey() {
		return parentKey;
	}



	/**
	 * Completes whichever opening tag getPreTag produced: with simpleTagOnEmpty on and no value it
	 * returns only "/>" to close the still-open tag, otherwise </name>. Callers must pass the same
	 * hasValue to both methods.
	 */
	protected String getPostTag(String aName, boolean hasValue) {
		String retorno = "";
		if (isSimpleTagOnEmpty()) {
			if (hasValue)
				retorno = BEGINENDTAG + aName + ENDTAG;
			else retorno = "/" + ENDTAG;
		} else retorno = BEGINENDTAG + aName + ENDTAG;
		return retorno;
	}

	/**
	 * Builds the opening tag, adding the simple fields of a keyed collection as attributes; for
	 * other element types the attribute list stays empty.
	 */
	protected String getPreTag(String aName, DataElement aDataElement, FormatElement aFormatElement, boolean hasValue) {
		// Los campos simples de una KeyedCollection se escriben como atributos del tag
		String atributeList = "";
		// Any failure while reading members is swallowed; attributes gathered before the failure
		// are kept and the tag is still produced.
		try {
			if (aDataElement instanceof KeyedCollection) {
				KeyedCollectionFormat kCollFormat = (KeyedCollectionFormat) aFormatElement;
				for (int i=0; i< kCollFormat.getElements().size();i++) {
					FormatElement aInnerFormatElement = (FormatElement) kCollFormat.getElements().elementAt(i);
					// Lookup is by each inner format's root data element name, matching
					// formatAsXML.
					DataElement aInnerDataElement = ((KeyedCollection) (aDataElement)).getElementAt(aInnerFormatElement.rootDecorated().getDataElementName()) ;
					// Simple fields of a keyed collection, other than "#text", become attributes
					// of its tag. formatAsXML writes no body for them, so their values appear only
					// here (or, for the record's own fields, in format(Context)).
					if (aInnerDataElement instanceof DataField && !aInnerDataElement.getName().equalsIgnoreCase("#text")){
						// Value is escaped and quoted, so a field amount holding 5 & 6 adds
						// amount="5 &amp; 6"; a null value becomes the text "null" through
						// String.valueOf.
						atributeList += " " + aInnerDataElement.getName() + "=\"" + escapeXml(String.valueOf(aInnerDataElement.getValue())) + "\"";
					}
				}//for
			}//if
		}catch (Exception e) { /* No se pudo recuperar el valor. */}
		
		String retorno = null;
		// Without a value and with simpleTagOnEmpty on, the tag is left without ">" so that
		// getPostTag can append "/>".
		if (isSimpleTagOnEmpty()) {
			if (hasValue) 
				retorno = BEGINTAG + aName + atributeList + ENDTAG;
			else 
				retorno = BEGINTAG + aName + atributeList;
		} else 
			retorno = BEGINTAG + aName + atributeList + ENDTAG;
		return retorno;
	}
	/**
	 * Variant that writes the dataType attribute; callers pass hasValue as appendEndTag, so the
	 * same open-tag rule applies, e.g. <Rec dataType="field"> or, if empty, <Rec dataType="field"
	 * followed later by "/>".
	 */
	protected String getPreTag(String aName, String aType, boolean appendEndTag) {
		String retorno = null;
		if (isSimpleTagOnEmpty()){
			if (appendEndTag)
				retorno = BEGINTAG + aName + TYPE + "\"" + aType + "\"" + ENDTAG;
			else retorno = BEGINTAG + aName + TYPE + "\"" + aType + "\""; 
		} else retorno = BEGINTAG + aName + TYPE + "\"" + aType + "\"" + ENDTAG;
		return retorno;
	}

	/**
	 * Plain variant with no attributes beyond whatever the caller appended to the name.
	 */
	protected String getPreTag(String aName, boolean hasValue) {
		String retorno = "";
		if (isSimpleTagOnEmpty()) {
			if (hasValue) 
				retorno = BEGINTAG + aName + ENDTAG;
			else 
				retorno = BEGINTAG + aName;
		} else 
			retorno = BEGINTAG + aName + ENDTAG;
		return retorno;
	}

	/**
	 * Los valores posibles del getType son:
	 * field, keyed, indexed o null
	 */
	protected String getType(FormatElement aFormatElement) {
		if (aFormatElement instanceof FieldFormat) {
			return FIELD;
		}
		if (aFormatElement instanceof KeyedCollectionFormat) {
			return KEYEDCOLLECTION;
		}
		if (aFormatElement instanceof IndexedCollectionFormat) {
			return INDEXEDCOLLECTION;
		}
		// Any other format kind yields null, which string concatenation writes as dataType="null".
		return null;
	}

	private String getVersion() {
		return version;
	}

	/**
	 * Replaces the five XML special characters with entities, so "a<b & 'c'" becomes "a&lt;b &amp;
	 * &apos;c&apos;". The argument must not be null; both callers either check for null or pass
	 * String.valueOf, which turns a null value into the text "null".
	 */
	private static String escapeXml(String s) {
		// Initial capacity is only a size hint; replacing characters with entities makes the
		// buffer grow past it.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @see com.ibm.dse.base.Creational#initializeFrom(Tag aTag).
	 */
	public java.lang.Object initializeFrom(Tag aTag) throws IOException {
		// Sets object attributes from a Tag object.
		setDataElementName("");
		// Clears the name and all child formats first, so initializing again does not add to the
		// formats from an earlier definition.
		removeAll();
		for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements()
			;
			) {
				TagAttribute attribute = (TagAttribute) attributes.nextElement();
				// dataName is matched case-sensitively, version, encoding and addHeader in any
				// case, and the three constant attribute names exactly.
				if (attribute.getName().equals("dataName")) {
					setDataElementName((String) attribute.getValue());
				}else if (attribute.getName().equalsIgnoreCase("version")) {
					setVersion((String) attribute.getValue());
				}else if (attribute.getName().equalsIgnoreCase("encoding")) {
					setEncoding((String) attribute.getValue());
				} else if (attribute.getName().equals(BbvaXMLFormat.strSimpleTagOnEmpty)) {
					setSimpleTagOnEmpty( (String) attribute.getValue());
				}	else if (attribute.getName().equals(BbvaXMLFormat.strNodeToMove)) {
					setNodeToMove( (String) attribute.getValue());
				}	else if (attribute.getName().equals(BbvaXMLFormat.strParentKey)) {
					setParentKey( (String) attribute.getValue());
				}
				// Agrega el header en el xml recibido
				else if (attribute.getName().equalsIgnoreCase("addHeader")) {
					String addHeaderValue = (String) attribute.getValue();
					// Only "si", in any case, turns the header on; any other value leaves the flag
					// as it was.
					if(addHeaderValue.equalsIgnoreCase("si")) {
						addHeader = true;
					}
				}
			}
		for (Enumeration theSubTags = aTag.getSubTags().elements(); 
		theSubTags.hasMoreElements();
		) {
			FormatElement formatElement;
			Tag nextSubTag = (Tag) theSubTags.nextElement();

			// Closing-tag entries for this format or for fmtDef are skipped; every other sub-tag
			// becomes a child format, appended in document order, which fixes the output order.
			if (nextSubTag != null
					&& !nextSubTag.getName().equals("/" + getTagName())
					&& !nextSubTag.getName().equals("/" + "fmtDef")) {
				formatElement = (FormatElement) FormatElement.getExternalizer().convertTagToObject(nextSubTag);
				add(formatElement);
			}
		}
		// The externalizer links this format to any decorators declared on the tag, and its result
		// is what initializeFrom returns.
		return ((FormatExternalizer) FormatElement.getExternalizer()).linkToDecorators(this, aTag);
	}

	public boolean isIncludeDataType() {
		// Exact, case-sensitive comparison: "TRUE" or "yes" leave the dataType attribute off.
		if (getIncludeDataType().equals("true"))
			return true;
		else return false;
	}

	public boolean isSimpleTagOnEmpty() {
		return simpleTagOnEmpty;
	}
	public boolean isStrMove() {
		return this.moveNode;
	}

	/**
	 * Finds the format that matches a data element inside a collection format: an indexed format
	 * always yields its single element format, whatever the data; a keyed format yields the first
	 * child whose dataElementName equals the element's name, or null; any other format yields
	 * null.
	 */
	public FormatElement obtenFormato(FormatElement formato, DataElement dato){
		dato.getName();
		FormatElement formatoDeVuelta = null;
		FormatElement auxFormatElement=null;
		String aName=null;
		int numElementos=0;
		if (formato instanceof IndexedCollectionFormat){
			formatoDeVuelta = ((IndexedCollectionFormat)formato).element;
		}
		else if (formato instanceof KeyedCollectionFormat){
			numElementos=((KeyedCollectionFormat)formato).getElements().size();
			for(int i=0;i<numElementos;i++){
				auxFormatElement=(FormatElement)((KeyedCollectionFormat)formato).getElements().elementAt(i);
				aName = dato.getName();
				// Uses the child's own dataElementName, not its root-decorated name, and compares
				// case-sensitively.
				if (auxFormatElement.dataElementName.equals(aName)){
					formatoDeVuelta = auxFormatElement;
					break;
				}
			}
			return formatoDeVuelta;
		}
		return formatoDeVuelta;
	}
	private void setEncoding(String newEncoding) {
		this.encoding = newEncoding;
	}

	private void setNodeToMove(String newNodeToMove) {
		nodeToMove = newNodeToMove; 
	}	

	private void setParentKey(String newParentKey) {
		parentKey = newParentKey; 
	}

	/**
	 * Only "yes", in any case, switches the flag on; nothing here switches it back off.
	 */
	private void setSimpleTagOnEmpty(String newSimpleTagOnEmpty) {
		if (newSimpleTagOnEmpty != null) {
			if (newSimpleTagOnEmpty.equalsIgnoreCase("yes"))
				this.simpleTagOnEmpty=true;		}
	}

	private void setStrMove(String newStrMove) {
		if (newStrMove != null) {
			// Only the exact string "true" sets moveNode.
			if (newStrMove.equals("true"))
				moveNode=true; 
		}
	}	

	private void setVersion(String newVersion) {
		version = newVersion;
	}

		/**
		 * Builds the normalizer over the parsed document with parentKey and nodeToMove and runs
		 * its transform; if that throws, the error is traced and the original document's root is
		 * returned instead of the normalizer's.
		 */
		private Node tratarNormalización(Document doc) {

		BbvaXMLFormatCBTFNormalize normalizer = new BbvaXMLFormatCBTFNormalize(doc, getParentKey(), getNodeToMove());
		try {
			normalizer.doNotariosTransform();
		} catch (Exception e) {
			Trace.trace(this.getClass().getName(), 32, "XML Error en tratarNormalización: " + e.toString());
			return doc.getDocumentElement();
		}

		return normalizer.getMainDoc().getDocumentElement();
	}
	
	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException {
		// Convierte el XML a un DataElement
		Document mainDoc = null;
		
		// A declaration is prepended only when version, encoding and addHeader are all set and the
		// trimmed text does not already begin with <?xml or <?XML; with version 1.0 and encoding
		// UTF-8, "<a/>" becomes <?xml version="1.0" encoding="UTF-8"?><a/>.
		if (this.encoding != null && 
			this.version != null &&
			this.addHeader &&
			!(aString.trim().startsWith("<?xml")||
			 aString.trim().startsWith("<?XML"))
			) {
			String xmlHeader = "";
			xmlHeader =  "<?xml version=\"" + this.version + "\" encoding=\"" + this.encoding + "\"?>";
			aString = xmlHeader + aString;
		}

		// Parse failures are reported through the helper's hayError check rather than thrown, so
		// that check must follow immediately.
		mainDoc = BbvaXMLDOMParser.parse(aString);
		if (BbvaXMLDOMParser.hayError()) {
			throw new DSEInvalidRequestException(
				DSEException.critical, "",
				"InvalidArgument: Error al procesar el contenido XML. Format: "
					+ getName()
					+ ", DataElement: "
					+ getDataElementName()
					+ ", Process: unformat");
		} else {
			tratarNormalización(mainDoc);
			// Filling starts at the document root with this record as its format; the root
			// element's own name is not compared with the target element's name.
			aDataElement = unformatXML(mainDoc.getDocumentElement(), aDataElement,  this);
		}
		
		return (aDataElement);
	}

	public DataElement unformatContext(String aString, Context aContext) throws DSEInvalidRequestException {
		/**
		 * Convierte el XML a un DataElement y lo guarda en el Contexto.
		 */
		DataElement retorno=null;
		try {
			// The target is the member of the context's keyed collection named by this format's
			// dataElementName; if it is missing, the error is traced and null is returned.
			retorno = this.unformat(aString, aContext.getKeyedCollection().getElementAt(this.getDataElementName()));
		} catch (DSEObjectNotFoundException dseonfe) {
			Trace.trace(this.getClass().getName(), 32, "XML", "Error al desformatear contexto." + dseonfe.toString()); 
		}
		return retorno;
	}

	/**
	 * Acepta el nodo y vuelca su contenido en el DataElement destino.
	 * 
	 * @param nodo: El nodo a desformatear
	 * @param aDataElement: El DataElement destino
	 * @return el DataElement destino
	 * @throws DSEInvalidRequestException
	 */
	public DataElement unformatXML(Node nodo, DataElement aDataElement) throws DSEInvalidRequestException{
		
		Node nodoAux=null;
		NodeList children = null;
		DataElement anInnerDataElement = null;

		int type = nodo.getNodeType();
		int len;
		int i;
		String lastNodeName = "";
		
		try {
		switch (type) {
			case Node.ELEMENT_NODE :
				
				// For the indexed-collection subtype, each element node creates a new item from
				// the collection's element sub-tag, appends it, then recurses with the same node,
				// so that node's attributes and children fill the new item.
				if (aDataElement instanceof BbvaIndexedCollection) {
					anInnerDataElement = (DataElement)DataElement.getExternalizer().
						convertTagToObject(((BbvaIndexedCollection)aDataElement).getElementSubTag());
					((BbvaIndexedCollection)aDataElement).addElement(anInnerDataElement);
					
					unformatXML(nodo, anInnerDataElement);
					break;
				} else if (aDataElement instanceof KeyedCollection){
					// Each attribute is stored as a value on the member of the same name; an
					// attribute with no matching member fails and is rethrown below as an invalid
					// request.
					NamedNodeMap attrs = nodo.getAttributes();
					Node attr = null;
					for (i= 0; i< attrs.getLength(); i++) {  
						attr = attrs.item(i);
						((KeyedCollection)aDataElement). setValueAt(attr.getNodeName(), attr.getNodeValue());
					}
				}
				
					children = nodo.getChildNodes();

				if (children != null) {
					len = children.getLength();
					for (i = 0; i < len; i++) {
					
					// Children are matched to members by node name, so a text child matches a
					// member named "#text"; unlike the three-argument version, whitespace-only
					// text nodes are not skipped here.
					if (aDataElement.getElementAt(children.item(i).getNodeName()) instanceof DataField) 
						unformatXML(children.item(i),  aDataElement.getElementAt(children.item(i).getNodeName()));
					else if (aDataElement.getElementAt(children.item(i).getNodeName()) instanceof KeyedCollection) 
						unformatXML(children.item(i),  aDataElement.getElementAt(children.item(i).getNodeName()));
					else if(aDataElement.getElementAt(children.item(i).getNodeName()) instanceof BbvaIndexedCollection) 
						unformatXML(children.item(i),  aDataElement.getElementAt(children.item(i).getNodeName()));
					} 
				}
	
			break;
	
			// A text node's raw value is stored directly into the field, without any format.
			case Node.TEXT_NODE :
			((DataField)aDataElement).setValue(nodo.getNodeValue());
				break;
			default :
			break;
		}

		return aDataElement;
		} catch (DSEObjectNotFoundException dseonfe)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", dseonfe + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");
		}	catch (DSEInvalidArgumentException dseiae)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", dseiae + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");
		} catch (IOException ioe)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", ioe + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");		
		}	
	}
	
	
	/**
	 * Accept the node and unformat its content into the destination DataElement using the given format.
	 * 
	 * @param nodo: The node to unformat
	 * @param aDataElement: The destination DataElement
	 * @param aFormatElement: The format used.
	 * 	
	 * @return the destination DataElement
	 * @throws DSEInvalidRequestException
	 */
	public DataElement unformatXML(Node nodo, DataElement aDataElement, FormatElement aFormatElement) throws DSEInvalidRequestException{

		NodeList children = null;
		DataElement anInnerDataElement = null;
		FormatElement anInnerFormatElement = null;

		int type = nodo.getNodeType();
		int len;
		int i;
		try {
		switch (type) {
			case Node.ELEMENT_NODE :

				// Same item creation as the two-argument version, but obtenFormato supplies the
				// indexed format's element format for the new item.
				if (aDataElement instanceof BbvaIndexedCollection) {
					anInnerDataElement = (DataElement)DataElement.getExternalizer().
						convertTagToObject(((BbvaIndexedCollection)aDataElement).getElementSubTag());
					((BbvaIndexedCollection)aDataElement).addElement(anInnerDataElement);
					anInnerFormatElement = obtenFormato(aFormatElement , aDataElement);
					unformatXML(nodo, anInnerDataElement, anInnerFormatElement);
					break;
				} else if (aDataElement instanceof KeyedCollection){
					NamedNodeMap attrs = nodo.getAttributes();
					Node attr = null;
					String nodeName = null;
					String nodeValue = null;

					// Each attribute value is parsed into the member of the same name by that
					// member's own format, so typed fields get converted text rather than the raw
					// string.
					for (i= 0; i< attrs.getLength(); i++) {  
						attr = attrs.item(i);
						// If a name or value cannot be read, the value from the previous attribute
						// (null on the first) stays in the variable.
						try {
							nodeName = attr.getNodeName();
						} catch (Exception e) { /* No habia nodeName. */}
						try {
							nodeValue = attr.getNodeValue();
						} catch (Exception e) { /* No se pudo recuperar el valor. */}
						try {
							// If no child format matches the member, obtenFormato returns null and
							// the unformat call throws a NullPointerException, which the
							// RuntimeException branch below traces and rethrows.
							anInnerFormatElement = obtenFormato(aFormatElement, ((KeyedCollection)aDataElement).getElementAt(nodeName));
							anInnerFormatElement.unformat(nodeValue,aDataElement.getElementAt(nodeName));
						} catch (DSEObjectNotFoundException e) { 
							Trace.trace(this.getClass().getName(), 32, "XML", "unformatXML Atributo: " + nodeName + ", Valor: " + nodeValue +  " Error: " + e.toString()); 
							throw e;
						} catch (DSEInvalidRequestException ioe) {
							Trace.trace(this.getClass().getName(), 32, "XML", "unformatXML Atributo: " + nodeName + ", Valor: " + nodeValue +  " Error: " + ioe.toString()); 
							throw ioe;
						} catch (com.ibm.dse.base.DSEInvalidArgumentException iae) {
							Trace.trace(this.getClass().getName(), 32, "XML", "unformatXML Atributo: " + nodeName + ", Valor: " + nodeValue +  " Error: " + iae.toString()); 
							throw iae;
						} catch (RuntimeException e) {
							// The full stack trace is printed into a string for the trace log,
							// then the same exception is rethrown unchanged.
							ByteArrayOutputStream outStr;
							PrintWriter aWriter;
							outStr = new ByteArrayOutputStream();
							aWriter = new PrintWriter(outStr);
							e.printStackTrace(aWriter);
							aWriter.close();
							String stackTrace = new String(outStr.toByteArray());
							Trace.trace(this.getClass().getName(), 32, "XML", "unformatXML Atributo: " + nodeName + ", Valor: " + nodeValue +  " Error: " + stackTrace); 
							throw e;
						}
					}
				}

				children = nodo.getChildNodes();
				if (children != null) {
					len = children.getLength();
					for (i = 0; i < len; i++) {
						// Se ignoran los nodos de texto vacios
						if ((children.item(i).getNodeType()==Node.TEXT_NODE) && (children.item(i).getNodeValue().trim().equals("")==true)) {
							continue;
						}
						try {
							// The child's node name selects the member, and obtenFormato pairs it
							// with the same-named child format.
							anInnerFormatElement =
								obtenFormato(aFormatElement,
									aDataElement.getElementAt(children.item(i).getNodeName()));
							unformatXML(children.item(i),  aDataElement.getElementAt(children.item(i).getNodeName()), anInnerFormatElement);
						} catch (DSEInvalidRequestException e) {  
							// Passed on to the outer catch, which wraps it again; since each
							// recursion level does this, a failure deep in the tree arrives with
							// one wrapping per level.
							throw e; 
						} 
					}
				}

			break;

			case Node.TEXT_NODE :
				// A text node is parsed by the field's format into the current data element.
				aFormatElement.unformat(nodo.getNodeValue(), aDataElement);
			break;
			case Node.CDATA_SECTION_NODE :
				// Misma logica que en TEXT_NODE
				aFormatElement.unformat(nodo.getNodeValue(), aDataElement);
				break;	

			default :
			break;
		}
		return aDataElement;	
		} catch (DSEObjectNotFoundException dseonfe)  {
				// Checked failures from this level or deeper are wrapped with this format's name
				// and data element name before leaving the method.
				throw new DSEInvalidRequestException(DSEException.critical, "", dseonfe + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");
		}	catch (DSEInvalidArgumentException dseiae)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", dseiae + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");
		}	catch (DSEInvalidRequestException dseire)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", dseire + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");
		}	catch (IOException ioe)  {
			throw new DSEInvalidRequestException(DSEException.critical, "", ioe + "InvalidArgument: size error" + ". Format: " + getName() + ", DataElement: " +  getDataElementName() + ", Process: unformat");		
		}	
	}

}
