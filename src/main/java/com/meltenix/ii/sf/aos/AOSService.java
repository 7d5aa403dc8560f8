package com.meltenix.ii.sf.aos;

import com.ibm.dse.base.TagAttribute;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * Quita campos inservibles del AFF
 */
public class AOSService extends com.ibm.dse.base.Service {

    //valor de los atributos del tag  
    private static final String AOS_RESERVED_WORDS = "AOSReservedWords";

    private static final String AOS_RESERVED_CHARS = "AOSReservedChars";

    private String reservedChainWords = null;

    private String reservedChainChars = null;

    //vectores con las palabras y caracteres reservados
    //tambien vectores con los valores nuevos y antiguos para cambiar los caracteres
    private Vector reservedWords = null;

    private Vector reservedChars = null;

    private Vector newChars = null;

    //@ delimita la primera linea y , separa el nombre de la plantilla
    private static final int ARROBA = 64;

    private static final int COMA = 44;

    private static final String ST_COMA = ",";

    private static final String ST_PIPE = "|";

    //^ se escribe sobre la primera letra de cada palabra reservada encontrada
    private static final int SOMB = 94;

    private static final String MARCAPAR = "JF=";

    private static final String EXTTEMP = ".mdf ";

    private static final String JOB = "^job ";

    private static final String SOMBFIELD = "^field\n";

    private static final String SALTO_LINEA = "\n";

    //  caracter = 0
    private static final int CEROS = 0x00;

    //  caracter = 255
    private static final int FF = 0xFF;

    //  blanco
    private static final char ESPACIO = ' ';

    private static final String COMMENT = "@comment";

    private static final String SUBFORM = "@subform";

    private static final String PAGE = "@page";

    private static final String FIELD = "@field";

    //caracteres para relaciones de campos informados variables
    private static final byte CARAC85[] = { (byte) 0x85 };

    /**
     * Constructor Class AOSService.  
     */
    public AOSService() {
        super();
    }

    /**
     * Constructor Class AOSService. 
     * @param aLabel
     */
    public AOSService(String aLabel) throws java.io.IOException {
        super(aLabel);
    }

    /**
    * Metodo getFirstLine. 
    * @param contPredat
    * @return cadenas
    */
    private String[] getFirstLine(String contPredat) {
        // Slot 0 receives the rebuilt job line and slot 1 the text after the second '@'. When the
        // input is null, slot 1 stays null and slot 0 is empty.
        String cadenas[] = new String[2];

        if (contPredat != null) {
            int index1 = -1;
            int index2 = -1;

            index1 = contPredat.indexOf(ARROBA);
            index2 = contPredat.indexOf(ARROBA, index1 + 1);
            // The first line must hold two '@' marks with a ',' after the first one, and "JF="
            // after the comma. Otherwise an index is -1 and substring throws.
            String firstLine = contPredat.substring(index1, index2);
            int index3 = firstLine.indexOf(COMA);
            // Skips the leading '@', so the template name is the text between '@' and the first
            // ','. For "@ABC,x JF=P1@", the name is "ABC", param is "P1", and the result is "^job
            // ABC.mdf P1".
            String nombrePlantilla = firstLine.substring(1, index3);
            int index4 = firstLine.indexOf(MARCAPAR, index3);
            String param = firstLine.substring(index4 + MARCAPAR.length());
            String realFirstLine = JOB + nombrePlantilla + EXTTEMP + param;
            cadenas[0] = realFirstLine;
            cadenas[1] = contPredat.substring(index2 + 1); //lo que resta despues del segundo @ de la primera linea
            return cadenas;
        } else {
            cadenas[0] = "";
            cadenas[1] = contPredat;
            return cadenas;
        }
    }

    /**
    * Metodo handleCharacters. 
    * @param contPredat
    * @return newText
    */
    private String handleCharacters(String contPredat) {
        // getBytes runs before the null test, so a null argument throws here and never reaches the
        // else branch.
        byte[] newText = contPredat.getBytes();
        if (contPredat != null) {
            // reservedChars and newChars are filled in pairs by init, so index i in one list
            // matches index i in the other.
            for (int i = 0; i < reservedChars.size(); i++) {
                newText = replaceCharacters(newText, (String) reservedChars
                        .elementAt(i), (String) newChars.elementAt(i));
            }
            return new String(newText);
        } else {
            return contPredat;
        }
    }

    /**
    * Metodo handleReservedWords. 
    * @param contPredat
    * @return newText
    */
    private String handleReservedWords(String contPredat) {
        if (contPredat != null) {
            String newText = contPredat;
            for (int i = 0; i < reservedWords.size(); i++) {
                newText = replaceWords(newText, (String) reservedWords
                        .elementAt(i));
            }
            return newText;
        } else {
            return contPredat;
        }
    }

    /**
    * Metodo handleSemiInformados. 
    * @param text
    * @return result
    */
    private String handleSemiInformados(String text) {

        // caracter = 0x85
        byte[] _Delim_ = { (byte) 0x85 };

        // Consecutive 0x85 delimiters give no empty tokens, so empty fields vanish. Every kept
        // token gets a leading 0x85 in the result.
        StringTokenizer stok1 = new StringTokenizer(text, new String(_Delim_));

        String result = "";
        while (stok1.hasMoreTokens()) {
            String aTok = stok1.nextToken();
            aTok = sustituyeCharSemiInformado(aTok, (char) CEROS);
            aTok = sustituyeCharSemiInformado(aTok, (char) FF);

            result += new String(_Delim_) + aTok;

        }

        return result;
    }

    /**
    * Metodo handleVariables. 
    * @param text
    * @return text
    */
    private String handleVariables(String text) {

        String element = null; // token to store
        String element2 = null; // token to store
        String textFinal = ""; // variable used to store result

        int countTokens = 0;
        boolean noCeros = false;
        boolean ignorar = false;

        // Tokens are kept up to the first one that holds 0x00 while some later token at the same
        // position is free of 0x00. That token and everything after it are dropped.
        StringTokenizer sT = new StringTokenizer(text, new String(CARAC85));

        // parse to extract the correct tokens
        while (sT.hasMoreElements() && ignorar != true) {

            element = sT.nextToken();

            // si el token NO contiene caracteres 0 ni FF
            if (element.indexOf(CEROS) == -1 && element.indexOf(FF) == -1) {
                textFinal += element + new String(CARAC85);
            }
            // si el token contiene los caracteres 0 o FF
            else {
                noCeros = false;

                if (element.indexOf(CEROS) != -1) {
                    // obtener la cantidad de tokens restantes
                    countTokens = sT.countTokens();

                    // Retokenizes the whole text and counts from the total down. The inner check
                    // (i < countTokens) therefore only looks at tokens that come after the current
                    // one.
                    StringTokenizer sT2 = new StringTokenizer(text,
                            new String(CARAC85));

                    // obtener la cant de tokens totales
                    // bajar un contador de 0 hasta la
                    // cantidad que quede sin procesar del
                    // primer StringTokenizer, si existe en
                    // este mismo un elemento que no sea
                    // CEROS, significa que el token
                    // SI contiene otros caracteres que no
                    // sean CEROS = x'00', por lo tanto ya
                    // NO debe ser seteado en BLANKSPACE
                    for (int i = sT2.countTokens() - 1; i >= 0 && noCeros != true; i--) {
                        element2 = sT2.nextToken();
                        // el token SI se puede sustituir por CEROS, ya que no
                        // se encontro un token que NO sea
                        // CEROS en la misma posicion del
                        // segundo StringTokenizer que en el
                        // primero
                        if (i < countTokens && element2.indexOf(CEROS) == -1)
                            noCeros = true;
                    }
                } else
                    noCeros = true;

                if (noCeros) {
                    // setear todos los CEROS a SPACE
                    for (int i = 0; i < element.length(); i++)
                        element = element.replace(element.charAt(i), ESPACIO);
                    textFinal += element + new String(CARAC85);
                }
                // si contiene otros caracteres que no sean CEROS fin lectura!!
                else
                    ignorar = true;

            }
        }
        //sacar el caracter en el ultimo token
        text = textFinal.length() > 0 ? textFinal.substring(0, textFinal.length() - 1) : textFinal;
        return text;
    }

    private void init() throws java.io.IOException {
        reservedWords = new Vector();
        reservedChars = new Vector();
        newChars = new Vector();

        //asegurarse de que las cadenas de palabras y caracteres no son null ni vacias
        if (reservedChainWords != null && reservedChainWords.trim().length() != 0) {
            String token1 = null;
            // obtener las palabras separadas por comas
            StringTokenizer st = new StringTokenizer(reservedChainWords, ST_COMA);
            // agregar las palabras al vector
            while (st.hasMoreTokens()) {
                token1 = st.nextToken();
                reservedWords.add(token1);
            }
        }

        if (reservedChainChars != null && reservedChainChars.trim().length() != 0) {
            String token2 = null;
            //obtener los caracteresReservados y su reemplazo
            //pick out the bits before and after the |
            //and put them into the vector
            StringTokenizer st = new StringTokenizer(reservedChainChars, ST_COMA);
            // agregar los caracteres a los vectores
            while (st.hasMoreTokens()) {
                token2 = st.nextToken();
                int index = token2.indexOf(ST_PIPE);
                // Each comma-separated entry must have the form "old|new". An entry without '|'
                // makes index -1 and substring throws. The new part may be empty, which means
                // delete.
                reservedChars.add(token2.substring(0, index));
                newChars.add(token2.substring(index + 1));
            }
        }
    }

    /**
    * Metodo initializeFrom;
    * @param aTag
    * @return this
    */
    public Object initializeFrom(com.ibm.dse.base.Tag aTag) throws java.io.IOException, com.ibm.dse.base.DSEException {
        super.initializeFrom(aTag);
        //obtener la lista de atributos
        //for each, examine its name, and set the value according
        //mantener copia del atributo
        for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
            TagAttribute attribute = (TagAttribute) attributes.nextElement();

            if (attribute.getName().equals(AOS_RESERVED_WORDS)) {
                reservedChainWords = (String) attribute.getValue();
            }
            else if (attribute.getName().equals(AOS_RESERVED_CHARS)) {
                reservedChainChars = (String) attribute.getValue();
            }
        }
        //inicializar
        init();

        return this;
    }

    private String insertFields(String text) {
        int i = text.indexOf(SALTO_LINEA);
        while (i != -1) {
            // Adds "^field" plus a newline after every newline. The search then resumes past the
            // inserted text so the new newline is not matched again.
            String a = text.substring(0, i + 1);
            String b = text.substring(i + 1);
            text = a + SOMBFIELD + b;
            i = text.indexOf(SALTO_LINEA, i + 1 + SOMBFIELD.length());
        }
        return text;
    }

    public String parsePredat(String contPredat) {
        String cadenas[] = getFirstLine(contPredat);
        String rest = cadenas[1];

        // The trailing 0x85 is stripped before the steps below, so handleSemiInformados does not
        // see an empty last field.
        if (rest.endsWith(new String(CARAC85))) {
            rest = rest.substring(0, rest.length() - 1);
        }
        // Drops everything up to and including the first newline. If there is no newline, indexOf
        // gives -1 and the whole text is kept.
        rest = rest.substring(rest.indexOf(SALTO_LINEA) + 1, rest.length()); //lo que resta despues del primer salto de linea del segundo hasta el final

        // Order matters. Blanks are set before the variable check, and byte replacement runs on
        // the result before reserved words are marked.
        rest = handleSemiInformados(rest);
        rest = handleVariables(rest);
        rest = handleCharacters(rest);

        rest = handleReservedWords(rest);
        rest = SALTO_LINEA + rest;

        //si no empieza con ninguno de estos caracteres, se debe insertar ^field
        if (!cadenas[1].toLowerCase().startsWith(SALTO_LINEA + COMMENT)
                && !cadenas[1].toLowerCase().startsWith(SALTO_LINEA + SUBFORM)
                && !cadenas[1].toLowerCase().startsWith(SALTO_LINEA + PAGE)
                && !cadenas[1].toLowerCase().startsWith(SALTO_LINEA + FIELD)) {
            rest = insertFields(rest);
        }
        return cadenas[0] + rest;
    }

    /**
    * Metodo replaceCharacters.  
    * @param theOldChar
    * @return newPredat
    */
    private byte[] replaceCharacters(byte theOldChar[], String fromS, String toS) {
        if (theOldChar != null) {
            //convertir a bytes
            byte from = Byte.parseByte(fromS);
            if (toS != null && toS.length() != 0) {
                byte to = Byte.parseByte(toS);
                for (int i = 0; i < theOldChar.length; i++) {
                    int c = (int) theOldChar[i];
                    if (c == from) {
                        theOldChar[i] = to;
                    }
                }
                return theOldChar;
            } else { //contar los caracteres para eliminar
                int j = 0;
                for (int i = 0; i < theOldChar.length; i++) {
                    int c = (int) theOldChar[i];
                    if (c == from)
                        j++;
                }
                if (j != 0) {//ahemos encontrado caracteres para remover
                    int k = 0;
                    // Two passes: first count the matches so the output array is sized exactly,
                    // then copy every byte that does not match.
                    byte newPredat[] = new byte[theOldChar.length - j];
                    for (int i = 0; i < theOldChar.length; i++) {
                        int c = (int) theOldChar[i];
                        if (c != from) {
                            newPredat[k] = theOldChar[i];
                            k++;
                        }
                    }
                    return newPredat;
                } else
                    return theOldChar;
            }
        } else
            return theOldChar;
    }

    /**
    *  
    * @param text
    * @param from
    * @return String
    */
    private String replaceWords(String text, String from) {
        if (text != null) {
            byte[] chain = text.getBytes();
            int index1 = -1;
            int index = -1;
            // from must be given in lower case to match. The index comes from the lowercased
            // String but is applied to the byte array, so the positions line up only when each
            // char is one byte.
            while ((index = text.toLowerCase().indexOf(from, index1)) > -1) {
                index1 = index + 1;
                // Only the first letter of each occurrence becomes '^'. Starting the next search
                // at index+1 also catches overlapping occurrences.
                chain[index] = SOMB;
            }
            return new String(chain);
        } else
            return text;
    }

    private String sustituyeCharSemiInformado(String text, char aDelim) {

        // caracter = blanco
        char aBlank = ESPACIO;

        // si el token NO contiene todos los caracteres especificados
        // en el parametro aDelim
        if (!text.replace(aDelim, aBlank).trim().equals(""))
            text = text.replace(aDelim, aBlank);

        return text;
    }
}
