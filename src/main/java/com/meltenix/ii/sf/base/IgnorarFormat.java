/*
 * A field format that contributes nothing: formatting a field gives an empty string, while
 * unformatting and format3 give null. Both constructors pass REUTILIZABLE (true) to
 * setReutilizable, and the named one first sets the name and reads the external definition.
 * initializeFrom blanks the data element name and description, then lets the format externalizer
 * attach decorators from the tag.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FieldFormat;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.Tag;

import java.io.IOException;

/**
 * La clase IgnorarFormat se usa en el tag &lt;custom-format&gt; para que no
 * se tenga en cuenta el campo.
 *<br>
 *Ejemplo:<br>
 *&lt;custom-format type="com.meltenix.ii.sf.base.IgnorarFormat" /&gt;
 *
 */
public class IgnorarFormat extends FieldFormat {

	public static final boolean REUTILIZABLE = true;


	public IgnorarFormat() {
		setReutilizable(REUTILIZABLE);
	}

	public IgnorarFormat(String aName) throws IOException {
		setName(aName);
		// setName comes first so readExternal runs with this format's name already set.
		readExternal();
		setReutilizable(REUTILIZABLE);
	}


	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.DSEFormatGeneric#formatField(com.ibm.dse.base.DataField)
	 */
	public String formatField(DataField aDataElement)
			throws DSEInvalidClassException, DSEInvalidArgumentException {
		// Returns "" for any field, so the field adds no text to the formatted output.
		return "";
	}


	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.DSEFormatGeneric#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		// Both are blanked whatever the tag says; the returned object comes from linkToDecorators,
		// not simply this.
		setDataElementName("");
		setDescription("");
		return ((FormatExternalizer) FormatElement.getExternalizer()).linkToDecorators(this, aTag);
	}


	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.DataFormatInterface#unformatField(String,DataField)
	 */
	public DataField unformatField(String aString, DataField aDataField)
			throws DSEInvalidArgumentException {
		// Returns null and leaves aDataField unchanged.
		return null;
	}


	public String format3(DataElement dataelement)
			throws DSEInvalidClassException, DSEInvalidRequestException,
			DSEInvalidArgumentException {
		return null;
	}

}
