package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.Externalizable;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.KeyedCollectionFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;

/**
 * Keyed collection format for a "|"-separated buffer whose items read "NAME=value"; each
 * sub-element is matched by its description and bound to the context by its data element name.
 */
public class PSMCFormat extends KeyedCollectionFormat {

    /**
     * Obligatory.
     */
    public PSMCFormat() {

        super();

    }

    /**
     * @param aName
     *            <the informative name of the new object>.
     */
    public PSMCFormat(String aName) throws IOException {

        super();
        this.setName(aName);
        this.readExternal();

    }

    /**
     * The command of each list of used elements is extracted from an input {@link String}.
     *
     * @param aString
     *            <a {@link String} with several elements separated by blanks,>.
     * @return {@link String} The following elements to be extracted in the next elements.
     */
    public String[] extract(String aString) throws DSEInvalidArgumentException {

        String tempString = aString;
        String extractedString = new String();
        String[] extractedArray = new String[2];

        //OM Enumeration to read
        Enumeration enume = getEnumeration();

        while (enume.hasMoreElements()) {

            // Each element takes what it needs from the rest of the text and returns [taken,
            // remaining]; the pieces taken are joined and the last remainder is kept in slot 1.
            extractedArray = ((FormatElement) enume.nextElement()).extract(tempString);
            extractedString = extractedString + extractedArray[0];
            tempString = extractedArray[1];
        }

        extractedArray[0] = extractedString;

        return extractedArray;

    }

    /**
     * Return an output {@link String} with data of the input {@link Context}. The data of this {@link Context} is used
     * to call the format method of all its Elements, and to form a line of output.
     * <p>
     * The {@link DataElement} of each Element represents its corresponding leave in the input {@link Context}. Each
     * Element can access to its next data of {@link DataElement} by two methods, one for each type of Element.
     * <p>
     * For the {@link FormatElement}, the next data of {@link DataElement} is accessed by means of of its name in
     * the {@link DataElement} of the Format.
     * <p>
     * For all the format elements, except for the {@link NestedTableFormatElement}, the method is as follows:
     * <ul>
     * <li>If the dateElementName of the Element contains "*", the Element will be allowed to read its
     * {@link DataElement} directly.</li>
     * <li>If the value is "", the {@link DataElement} of the Format Element will be finished in the format leave.</li>
     * <li>Otherwise, any value of the dataElementName of the format will be meaning that its name is a trail
     * to follow by means of methods getElementAt().</li>
     * </ul>
     * <p>
     * The format of first level, allows all the values in the dataElementName of the {@link FormatElement}, except the
     * current name of the {@link DataElement}, in which case the {@link DataElement} is allowed to be be read directly.
     * <p>
     * The excepction defined here is {@link NestedTableFormatElement}, that points towards the first element of its own
     * table list.
     *
     * @param aContext
     *            <the {@link Context} used as source of information for the Format. If it is null, the Format>.
     * @return {@Code String} The output.
     * @exception DSEInvalidClassException
     * @exception DSEInvalidRequestException
     * @exception DSEInvalidArgumentException
     */
    public String formatContext(Context aContext) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {

        StringWriter stream = new StringWriter();

        for (int i = 0; i < getElements().size(); i++) {

            FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);

            if (aFormatElement.isConstant()) {
                // Constant elements need no data, so they are formatted from null without any
                // context lookup.
                stream.write(aFormatElement.format((DataElement) null));
            } else {

                //Vamos a buscar el dataElement asociado al formatElement
                //Pepe o *  -> Falso -> Prohibido. Devolvemos objeto encontrado
                //Pepe o ""  -> Verdadero -> Todo lo encontrado desde ese punto hacia abajo
                //""  o ""  -> Verdadero -> Todo
                //""  o Pepe  -> Falso -> Prohibido. Devolvemos objeto encontrado
                //""  o *  -> Verdadero -> Todo lo encontrado
                //*  o * -> Verdadero -> Todo lo encontrado
                //*  o ""  -> Verdadero -> Todo encontrado (El *)
                //*  o Pepe  -> Falso -> Desde el objeto X buscar a Pepe
                Object aDataElement = obtainDataElement(aFormatElement, aContext);

                // Context results go to the context overload so nested formats can resolve their
                // own names.
                if (aDataElement instanceof com.ibm.dse.base.Context) {
                    stream.write(aFormatElement.format((Context) aDataElement));
                } else {
                    stream.write(aFormatElement.format((DataElement) aDataElement));
                }

            }

        }

        return stream.toString();

    }

    public String formatKeyedCollection(KeyedCollection aKeyedCollection) throws DSEInvalidClassException,
            DSEInvalidRequestException, DSEInvalidArgumentException {

        return null;


    }

    /**
     * Initialize from a Tag.
     */
    public Object initializeFrom(Tag aTag) throws IOException {

        this.setDataElementName("");
        this.setDescription("");
        this.removeAll();

        //OM read atributes
        TagAttribute theTagAttribute;
        Enumeration anEnumeration = aTag.getAttrList().elements();

        while (anEnumeration.hasMoreElements()) {

            theTagAttribute = (TagAttribute) anEnumeration.nextElement();

            if (theTagAttribute.getName().equals("dataName"))
                this.setDataElementName((String) theTagAttribute.getValue());

            if (theTagAttribute.getName().equals("description"))
                this.setDescription((String) theTagAttribute.getValue());
        }

        //OM read each sub tag of the tag
        anEnumeration = aTag.getSubTags().elements();

        Tag nextSubTag = null;

        while (anEnumeration.hasMoreElements()) {

            nextSubTag = (Tag) anEnumeration.nextElement();

            if (nextSubTag != null && !nextSubTag.getName().equals("/" + this.getTagName()) &&
                    !nextSubTag.getName().equals("/fmtDef")
                    ) {

                FormatElement formatElement = ((FormatElement) getExternalizer().convertTagToObject(nextSubTag));

                this.add(formatElement);
            }

        }

        return ((FormatExternalizer) getExternalizer()).linkToDecorators(this, aTag);
    }

    /**
     * Method obtainDataElement.
     *
     * @param aFormatElement
     * @param aContext
     * @return Object
     */
    protected Object obtainDataElement(FormatElement aFormatElement, Context aContext) throws DSEInvalidRequestException {

        // X is this format's data name and Y the element's; the cases below choose the context
        // itself or a path under it.
        boolean isXempty = JavaExtensions.isEmpty(this.getDataElementName());
        boolean isYempty = JavaExtensions.isEmpty(aFormatElement.getDataElementName());
        // Assumes both data names are non-null; a null name throws here.
        boolean isXstar = this.getDataElementName().equals("*");
        boolean isYstar = aFormatElement.getDataElementName().equals("*");

        //"*"  o ""  -> "*"
        if (isXstar && isYempty){
            // Changes the element itself, so after the first call it keeps "*" as its own name.
            aFormatElement.setDataElementName("*");
            isYstar = true;

        }

        //"" o "" or "" o "*" or "*" o "*" -> Elemento que se encierra -> ""
        if ((isXempty && isYempty) || (isXempty && isYstar) || (isXstar && isYstar)){

            return aContext;

        }  else if (isXempty){//"" o Nombre -> El objeto desde el formElement

            try {

                return aContext.getElementAt(aFormatElement.getDataElementName());

            } catch (com.ibm.dse.base.DSEObjectNotFoundException e) {
                throw new DSEInvalidRequestException(
                    com.ibm.dse.base.DSEException.harmless, aFormatElement.getDataElementName(),

                    "Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" +
                                            ". Format: " + this.getName() + ", Process: obtainDataElement");

            }

        }else if (isYempty){//Nombre o ""  -> Objeto -> Faltan los datos por buscar
                try {

                    //Buscamos el objeto general
                    if (aContext.getKeyedCollection().getName().equals(this.getDataElementName())){

                        return aContext;

                    }

                    //Si es el objeto actual que estamos mirando. Podriamos devolver el objeto y no ir a buscarlo
                    return aContext.getElementAt(this.getDataElementName());

                } catch (com.ibm.dse.base.DSEObjectNotFoundException e) {

                    throw new DSEInvalidRequestException(
                        com.ibm.dse.base.DSEException.harmless, aFormatElement.getDataElementName(),

                        "Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" +
                                                ". Format: " + this.getName() + ", Process: obtainDataElement");

                }

        }else{//Nombre o Nombre

            //Para no viajar hacia arriba se concatena el path, quitando las palabras iniciales

            //PATH = Pepe.
            String path = this.getDataElementName();

            if (aContext.getKeyedCollection().getName().equals(this.getDataElementName())){

                // The path is left out when the context is already the named collection; the
                // identity checks below rely on this very literal.
                path = "";//Hemos seleccionado el objeto actual

            }

            try {

                if (isYstar){//Nombre o * -> * es el lastName
                    if (path == ""){//Si hemos encontrado el objeto
                        return aContext;
                    }

                    return aContext.getElementAt(path);

                } else {

                    //Nombre o Nombre -> Concatenamos
                    return aContext.getElementAt(path + (path == "" ? "" : ".") + aFormatElement.getDataElementName());
                }

            } catch (com.ibm.dse.base.DSEObjectNotFoundException e) {
                throw new DSEInvalidRequestException(
                    com.ibm.dse.base.DSEException.harmless, aFormatElement.getDataElementName(),

                    "Invalid Request: (formatContext: " + aFormatElement.getDataElementName() + ")" +
                                            ". Format: " + this.getName() + ", Process: obtainDataElement");

            }

        }
    }

    /**
     * @return El nombre anterior al "=" en mayusculas, "N" o "COMANDO".
     */
    public String obtenerDataName(String aString) {

        String extractedString = new String();

        // Only an "=" after the first character counts; "=X" or "N" with no name falls to the
        // later branches.
        if (aString.indexOf("=") > 0) {
            extractedString = aString.substring(0, aString.indexOf("=")).trim().toUpperCase();

            return extractedString;
        } else if (aString.equals("N")) {
            return "N";
        } else
            return "COMANDO";

    }

    /**
     * @return El valor posterior al "=" o, si no hay "=", el texto en mayusculas; "AEX" si el texto es corto.
     */
    public String obtenerValor(String aString) throws DSEInvalidArgumentException {

        String extractedString = new String();

        // Text of zero or one character returns "AEX".
        if (aString.length() > 1) {

            int n = aString.indexOf("=");

            if (n == -1) {
                // Here n is -1, so the whole text is taken and changed to upper case; with "="
                // only the text after it is kept, case untouched.
                extractedString = aString.substring(n + 1, aString.length()).toUpperCase();
            } else {
                extractedString = aString.substring(n + 1, aString.length());
            }

            return extractedString;
        } else
            return "AEX";

    }

    /**
     * Method toStrings.
     *
     * @return Vector
     */
    public Vector toStrings() {

        Vector stringsVector = new Vector();
        String aString = "<" + getTagName() + " ";

        if (getDataElementName() != null && getDataElementName().length() > 0)
            aString += "dataName=" + JavaExtensions.doubleQuote(getDataElementName()) + " ";
        if (getDescription() != null && getDescription().length() > 0)
            aString += "description=" + JavaExtensions.doubleQuote(getDescription()) + " ";
        stringsVector.addElement(aString + ">");

        //OM Enumeration to read
        Enumeration enume = getElements().elements();

        while (enume.hasMoreElements()) {

            // Each child adds its own nested vector of lines, and tabulate indents them under the
            // opening tag.
            stringsVector.add(((Externalizable) enume.nextElement()).toStrings());

        }

        stringsVector.addElement("</" + getTagName() + " >");
        stringsVector.tabulate();

        return stringsVector;
    }

    /**
     * The command must be generated in an output {@link String} with the value of all its elements representing
     * data of the output {@link Context}. This {@link Context} is used as the sourde in order to
     * get the corresponding information to each {@link DataElement} of each sub-element of this
     * {@link KeyedCollectionFormat}.
     * <p>
     * The unFormat process can be associated with different formats, by using the
     * {@link KeyedCollectionUnFormat}.
     * <p>
     * This format does not generate results based on unformatKeyedCollection, only based on
     * unformatContext
     * <p>
     * @param aString The {@link String} with the value of the elements.
     * @param aContext The {@link Context} where the element will memorize its value.
     * @return {@code DataElement} The {@code DataElement} object.
     * @exception DSEInvalidRequestException
     * @exception DSEInvalidArgumentException
     */
    public DataElement unformatContext(String aString, Context aContext) throws DSEInvalidRequestException,
            DSEInvalidArgumentException {

        String tempString = aString;

        String subTempString = "";

        int index = 0;

        boolean repite = true;

        // Each pass handles the text up to the next "|"; the last item takes the rest and ends the
        // loop.
        while (repite) {
            //Proceso del registro buffer
            if ((index = tempString.indexOf("|")) != -1) {

                subTempString = tempString.substring(0, index).trim();

            } else {

                // The last item is not trimmed, unlike the items before it.
                subTempString = tempString;

                repite = false;
            }

            String dataName = obtenerDataName(subTempString);

            String valor = obtenerValor(subTempString);

            // At the last item index is -1, so this keeps the whole text; the loop ends anyway.
            tempString = tempString.substring(index + 1); //+1 para quitar el |

            //OM Enumeration to read
            Enumeration enume = getElements().elements();

            while (enume.hasMoreElements()) {

                try {
                    FormatElement aFormatElement = (FormatElement) enume.nextElement();

                    // Compares with the upper-case name from obtenerDataName, so descriptions must
                    // be upper case to match.
                    if (aFormatElement.getDescription().equals(dataName)) { //dataName es el equivalente a N en un buffer

                        try {

                            Object aDataElement = aContext.getElementAt(aFormatElement.getDataElementName());

                            if (aDataElement instanceof com.ibm.dse.base.Context) {

                                aFormatElement.unformat(valor, (Context) aDataElement);

                            } else {

                                // Decorators are removed for plain data elements so the decorated
                                // element unformats the value directly.
                                while (aFormatElement instanceof FormatDecorator) {
                                    aFormatElement = ((FormatDecorator) aFormatElement).getDecorated();
                                }

                                aFormatElement.unformat(valor, (DataElement) aDataElement);

                            }

                            // Only the first matching element that resolves gets the value.
                            break;

                        }
                        catch (DSEObjectNotFoundException onfe) {

                            Trace.trace(getClass().getName(), 32, "", "PSMCFormat.unformatContext(): " + onfe);

                        }

                    }
                }

                catch (DSEInvalidRequestException | DSEInvalidArgumentException exc) {
                    // A value the element cannot unformat fails the whole buffer.
                    throw exc;
                }

                catch (Exception exc) {

                    // Any other failure for one element is only traced; the loop goes on to other
                    // elements and items.
                    Trace.trace(getClass().getName(), 32, "", "PSMCFormat.unformatContext(): " + exc);

                }

            }

        }

        return aContext.getKeyedCollection();

    }

    /**
     * The command must be generated in an output {@link String} with the value of all its elements representing
     * data of the output {@link Context}. This {@link Context} is used as the sourde in order to
     * get the corresponding information to each {@link DataElement} of each sub-element of this
     * {@link KeyedCollectionFormat}. The unFormat process can be associated with different formats,
     * by using the {@link KeyedCollectionUnFormat}.
     * <p>
     * This format does not generate results based on unformatKeyedCollection, only based on
     * unformatContext
     * <p>
     * @param aString The {@link String} with the value of the elements.
     * @param aContext The {@link Context} where the element will memorize its value.
     * @return {@code KeyedCollection} The {@code KeyedCollection} object.
     * @exception DSEInvalidRequestException
     * @exception DSEInvalidArgumentException
     */
    public KeyedCollection unformatKeyedCollection(String aString, KeyedCollection aKeyedCollection)
            throws DSEInvalidRequestException, DSEInvalidArgumentException {

        return null;

    }

}
