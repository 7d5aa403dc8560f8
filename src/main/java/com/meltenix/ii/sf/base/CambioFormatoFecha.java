package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Decorador que convierte una fecha de un formato de entrada a un
 * formato de salida, opcionalmente en mayúsculas.
 * 
 * Los formatos se incluyen como atributos del peculiar elemento DSE, en el
 * archivo de cinemática.
 */
public class CambioFormatoFecha extends FormatDecorator {
    /**
     * These are the attribute names read from the DSE tag in initializeFrom and written back out
     * by toStrings, so the two must stay in step.
     */
    public static final String FORMATO_ENTRADA = "fmtEntrada";
    public static final String FORMATO_SALIDA  = "fmtSalida";
    public static final String IDIOMA_ENTRADA = "idiomaEntrada";
    public static final String IDIOMA_SALIDA = "idiomaSalida";
    public static final String A_MAYUSCULAS = "aMayusculas";
	
	/**
     * Formato de los datos de entrada.
     */
    protected String formatoEntrada = null;
	
	/**
     * Formato de los datos de salida.
     */
    protected String formatoSalida = null;
	
	/**
	* Idioma de entrada.
	*/
	protected Locale idiomaEntrada = Locale.ENGLISH;
	
	/**
	* Idioma de salida.
	*/
	protected Locale idiomaSalida = Locale.ENGLISH;
	
	/**
	* El SimpleDateFormat para la entrada.
	*/
	protected SimpleDateFormat parserEntrada = null;
	
	/**
	* El SimpleDateFormat para la salida.
	*/
	protected SimpleDateFormat parserSalida = null;
	
	/**
	* Si la salida ha de estar en mayusculas.
	*/
	protected boolean aMayusculas;

    /** 
	* Constante que indica que el operador decorado soporta
	* el uso de la técnica de reutilización.
	*/
    public static final boolean REUTILIZABLE = true;

    /**
     * Constructor por defecto
     */
    public CambioFormatoFecha() {
        setReutilizable(true);
    }

    /**
     * Constructor a través de archivo de configuración.
     */
    public CambioFormatoFecha(String aName) throws IOException {
        setName(aName);
        this.readExternal();
        setReutilizable(true);
    }

    /**
     * Convierte la fecha recibida del formato de entrada al formato de
     * salida, pasándola a mayúsculas si así se ha configurado.
     * 
     * @throws DSEInvalidArgumentException.
     */
    public String addDecoration(String aString)
            throws DSEInvalidArgumentException {
        
        Date fecha = null;
        String salida = null;
        
        try {
            // Intentar parsear la fecha.
            fecha = this.getParserEntrada().parse(aString);
            salida = this.getParserSalida().format(fecha);
            
            // Pasar a mayúsculas si es necesario.
            if (this.isAMayusculas()) {
                // Upper-casing uses the output locale so that month and day names follow that
                // language's rules.
                salida = salida.toUpperCase(this.getIdiomaSalida());
            }
            
            return salida;

        } catch (ParseException pE) {
            String tempString = aString;
            // The message shows only the first 15 characters followed by "..." so that long input
            // does not flood the log; the full text still goes into the exception.
            if (aString.length() > 15)
                tempString = new StringBuffer(aString.substring(0,15)).append(
                        "...").toString();
            throw new DSEInvalidArgumentException(
                DSEException.critical,
                aString,
                new StringBuffer().append(pE).append(". DataElement: ")
                        .append(this.getDataElementName()).append(
                                ", Decorator: ").append(this).append(
                                ", Process: ").append("addDecoration").append(
                                ", String: ").append(tempString).append(".")
                        .toString());
        } 
    }

    /**
	* Devuelve el formato de la fecha de entrada.
	* 
	* return  String      Formato de la fecha de entrada.
	*/
	public String getFormatoEntrada() {
		return formatoEntrada;
	}
	
	/**
	* Devuelve el formato de la fecha de salida.
	* 
	* return  String      Formato de la fecha de salida.
	*/
	public String getFormatoSalida() {
		return formatoSalida;
	} 
	
	/**
     * Devuelve el idioma de entrada.
     * @return The idiomaEntrada.
     */
    public Locale getIdiomaEntrada() {
        return idiomaEntrada;
    }
    
    /**
     * Devuelve el idioma de salida.
     * @return The idiomaSalida.
     */
    public Locale getIdiomaSalida() {
        return idiomaSalida;
    }
    
    /**
    * Devuelve el parseador para entrada de datos.
    * @return SimpleDateFormat   Para parsear la cadena de entrada.
    */
    protected SimpleDateFormat getParserEntrada() {
        // A null input format makes this constructor throw a NullPointerException; initializeFrom
        // refuses a tag without fmtEntrada, which keeps that from happening.
        return new SimpleDateFormat(this.getFormatoEntrada(),this.getIdiomaEntrada());
    }

    protected SimpleDateFormat getParserSalida() {
         // If fmtSalida was never set, the input format is used for the output as well.
         String formato = (this.getFormatoSalida() != null) ? this.getFormatoSalida()
                                                             : this.getFormatoEntrada();
         return new SimpleDateFormat(formato,this.getIdiomaSalida());
     }
    
    /**
     * Inicializa el objeto con los atributos definidos en el tag de
     * cinemática.
     * @throws DSEException   Si el formato de entrada no está definido.
     */
    public Object initializeFrom(Tag aTag) throws IOException, DSEException {

        Enumeration attributes = aTag.getAttrList().elements();
        TagAttribute attribute = null;
        String attName = null;

        while (attributes.hasMoreElements()) {
            attribute = (TagAttribute) attributes.nextElement();
            attName = attribute.getName();

            if (attName.equals(CambioFormatoFecha.FORMATO_ENTRADA)) {
                this.setFormatoEntrada((String) attribute.getValue());
            } else if (attName.equals(CambioFormatoFecha.FORMATO_SALIDA)) {
                this.setFormatoSalida((String)attribute.getValue()); 
            }  else if (attName.equals(CambioFormatoFecha.IDIOMA_ENTRADA)) {
                // The attribute is used only as a language code, with an empty country, for
                // example "es" becomes Locale("es", "").
                this.setIdiomaEntrada(new Locale((String)attribute.getValue(),""));  
            } else if (attName.equals(CambioFormatoFecha.IDIOMA_SALIDA)) {
                this.setIdiomaSalida(new Locale((String)attribute.getValue(),"")); 
            } else if (attName.equals(CambioFormatoFecha.A_MAYUSCULAS)) {
                this.setAMayusculas((Boolean.valueOf((String)attribute.getValue())).booleanValue()); 
            }
        }

        String mensajeError = null;
        // Only the input format is required; the output format may be absent, and then no output
        // parser is prepared.
        if (this.getFormatoEntrada() == null) {
            mensajeError = new StringBuffer(this.getClass().getName()).append(
                    "(initializeFrom):: Parametro \"").append(
                    CambioFormatoFecha.FORMATO_ENTRADA)
                            .append("\" no definido.").toString();
            // Trace the problem and raise the exception
            Trace.trace(this.getClass().getName(), 8,
                    mensajeError);
            throw new DSEException(DSEException.critical, "", mensajeError);
        }
        
        this.setParserEntrada(new SimpleDateFormat(this.getFormatoEntrada(),
                                                   this.getIdiomaEntrada()));
        if (this.getFormatoSalida() != null) {
            this.setParserSalida(new SimpleDateFormat(this.getFormatoSalida(),
                                                      this.getIdiomaSalida()));
        }
        return this;
    }

    /**
	* Devuelve si la salida ha de estar en mayúsculas.
	* 
	* return  boolean     True si la salida ha de estar en mayúsculas.
	*/
	public boolean isAMayusculas() {
		return this.aMayusculas;
	}	
	
	/**
	* Convierte la fecha recibida del formato de entrada al formato de
	* salida, igual que addDecoration.
	*
	* @param   String aString        No tratado.
	*
	* @return  String                Tratado.
	*
	* @exception   DSEInvalidArgumentException
	*              Excepción lanzada ante cualquier problema en el parseo
	*              de la fecha entrada.
	*/
	public String removeDecoration(String aString)
			throws DSEInvalidArgumentException {
	    Date fecha = null;
	    String salida = null;
	    
	    try {
	        // Intentar parsear la fecha.
	        fecha = this.getParserEntrada().parse(aString);
	        salida = this.getParserSalida().format(fecha);
	        
	        // Pasar a mayúsculas si es necesario.
	        if (this.isAMayusculas()) {
	            salida = salida.toUpperCase(this.getIdiomaSalida());
	        }
	        
	        return salida;

	    } catch (ParseException pE) {
	        String tempString = aString;
	        if (aString.length() > 15)
	            tempString = new StringBuffer(aString.substring(0,15)).append(
	                    "...").toString();
	        throw new DSEInvalidArgumentException(
	            DSEException.critical,
	            aString,
	            new StringBuffer().append(pE).append(". DataElement: ")
	                    .append(this.getDataElementName()).append(
	                            ", Decorator: ").append(this).append(
	                            ", Process: ").append("removeDecoration").append(
	                            ", String: ").append(tempString).append(".")
	                    .toString());
	    } 
	}

	/**
	* Asigna si la salida ha de estar en mayúsculas.
	*/
	public void setAMayusculas(boolean newAMayusculas) {
		aMayusculas = newAMayusculas;
	}	

    /**
	* Asigna el formato de la fecha de entrada.
	* 
	* @data  newFormatoEntrada    Formato de la fecha de entrada.
	*/
    public void setFormatoEntrada(String newFormatoEntrada) {
        formatoEntrada = newFormatoEntrada;
    }
	
    /**
     * Asigna el formato de la fecha de salida.
     * 
     * @data  newFormatoSalida        Formato de la fecha de salida.
     */
    public void setFormatoSalida(String newFormatoSalida) {
        formatoSalida = newFormatoSalida;
    }
    
    /**
     * Asigna el idioma de entrada.
     * @data newIdiomaEntrada   El idiomaEntrada to set.
     */
    public void setIdiomaEntrada(Locale newIdiomaEntrada) {
        idiomaEntrada = newIdiomaEntrada;
    }

    /**
     * Asigna el idioma de salida.
     * @data newIdiomaSalida   El idiomaSalida to set.
     */
    public void setIdiomaSalida(Locale newIdiomaSalida) {
        idiomaSalida = newIdiomaSalida;
    }

    /**
	* Asigna el parser de entrada
	*
	* @data  newParserEntrada        Nuevo parser de entrada.
	*/
	public void setParserEntrada(SimpleDateFormat newParserEntrada) {
		parserEntrada = newParserEntrada;
	}	

    /**
     * Asigna el parser de salida
     *
     * @data  newParserSalida        Nuevo parser de salida.
     */
     public void setParserSalida(SimpleDateFormat newParserSalida) {
         parserSalida = newParserSalida;
     } 

    /**
     * Devuelve el tag de apertura necesario para crear una
     * cinemática ASCII, con los parámetros de inicializacion.
     */
    public Vector toStrings() {
        Vector v = new Vector();
        String s = null;

        if (this.getDecorated() != null) {
            v.add(this.getDecorated().toStrings());
        }

        // TAG apertura:
        s = new StringBuffer ("<").append(this.getTagName()).append(" ").toString();

        s = new StringBuffer(s).append(CambioFormatoFecha.FORMATO_ENTRADA)
                .append("=\"").append(this.getFormatoEntrada()).append("\" ")
                .toString();
        
        if (this.getFormatoSalida() != null)
            s = new StringBuffer(s).append(CambioFormatoFecha.FORMATO_SALIDA)
                    .append("=\"").append(this.getFormatoSalida()).append("\" ").toString();
        
        // This compares references, so a locale equal to English but built from a tag (new
        // Locale("en", "")) is not the same object and is still written out.
        if (this.getIdiomaEntrada() != Locale.ENGLISH)
            s = new StringBuffer(s).append(CambioFormatoFecha.IDIOMA_ENTRADA)
                    .append("=\"").append(this.getIdiomaEntrada()).append("\" ").toString();
        
        if (this.getIdiomaSalida() != Locale.ENGLISH)
            s = new StringBuffer(s).append(CambioFormatoFecha.IDIOMA_SALIDA)
                    .append("=\"").append(this.getIdiomaSalida()).append("\" ").toString();
        
        // The attribute is written only when it is true, since false is already the default when
        // the tag is read back.
        if (this.isAMayusculas())  
            s = new StringBuffer(s).append(CambioFormatoFecha.A_MAYUSCULAS)
            .append("=\"").append(this.isAMayusculas()).append("\" ").toString();

	   s = new StringBuffer(s).append(">").toString();

       v.addElement(s);

        return v;
    }
}
