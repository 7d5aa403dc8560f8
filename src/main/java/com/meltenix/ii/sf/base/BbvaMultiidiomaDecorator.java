package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.modelo.ConsultaBDPorDefecto;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Este decorador gestiona la selección de cadenas en un idioma determinado Esto
 * es especialmente útil para aplicaciones que tengan que suministrar textos a
 * los usuarios en idiomas diferentes. La tabla de base de datos tiene dos
 * columnas de descripción (corta y larga), por lo que se puede seleccionar si
 * se quiere una versión corta o una completa. El decorador se puede configurar
 * incluyendo los atributos:
 * <ul>
 * <li>catalogo - código de catálogo</li>
 * <li>clavelit - clave de literal</li>
 * <li>idioma - idioma</li>
 * <li>deslarga - si el texto recuperado debe ser largo -> VALOR= yes</li>
 * </ul>
 */
public class BbvaMultiidiomaDecorator extends FormatDecorator {
	//	** Formato de metadatos **//

	/** Tabla de Base de Datos utilizada para acceder a las etiquetas. */
	public final static String TLNE_TTLNELDM = "BDBD.TBDBDLDM";

	// ** Constantes relacionadas con la BBDD: **//
	// Columnas de la tabla.
	/** CÓDIGO DE CATÁLOGO : COD_CATALOG */
	public final static String DB2_COD_CATALOG = "COD_CATALOG";
	/** CÓDIGO DE LA CLAVE DE LITERAL : COD_CLAVELIT */
	public final static String DB2_COD_CLAVELIT = "COD_CLAVELIT";
	/** CÓDIGO DE IDIOMA : COD_IDIOMA */
	public final static String DB2_COD_IDIOMA = "COD_IDIOMA";
	/** DESCRIPCIÓN DE LITERAL CORTO : DES_LITECOR */
	public final static String DB2_DES_LITECOR = "DES_LITECOR";
	/** DESCRIPCIÓN DE LITERAL LARGO: : DES_LITELAR */
	public final static String DB2_DES_LITELAR = "DES_LITELAR";

	// ** Fin de formato de metadatos **//

	// ** Campos **//
	private String Catalogo = "";
	/**
	 * Each attribute starts empty so toStrings can compare it with "" to decide whether to print
	 * it; a setter given null breaks that comparison.
	 */
	private String ClaveLit = "";
	private String Idioma = "";
	private String DesLarga = "";
	// ** Fin de campos **//

	/**
	 * Se añade la etiqueta extraída al String que se pasa como parámetro.
	 * 
	 * @param aString
	 *            String al que se añade la etiqueta.
	 * @throws DSEInvalidArgumentException
	 *             Declarada por FormatDecorator.
	 * @return String con el resultado de la ejecución.
	 */
	public String addDecoration(String aString) throws DSEInvalidArgumentException {
		// The result is never null: a missing literal or a failed query adds nothing, and aString
		// comes back with no change.
		String etiqueta = "";

		etiqueta = getEtiqueta();
		if (etiqueta == null)
			etiqueta = "";

		// Only the label is trimmed, so padding stored in the table column never reaches the
		// output.
		return aString + etiqueta.trim();
	}

	/**
	 * Devuelve el catálogo que se utiliza para realizar la búsqueda.
	 * 
	 * @return String con el valor del catálogo.
	 */
	public String getCatalogo() {
		return Catalogo;
	}

	/**
	 * Devuelve la clave de literal que se utiliza para realizar la búsqueda.
	 * 
	 * @return Clave de literal.
	 */
	public String getClaveLit() {
		return ClaveLit;
	}

	/**
	 * Indica si la etiqueta será larga o corta.
	 * 
	 * @return Si es 'yes' la descripción será larga, en cualquier otro caso
	 *         será corta.
	 */
	public String getDesLarga() {
		return DesLarga;
	}

	/**
	 * Se obtiene la etiqueta de interés a partir del código del catálogo, clave
	 * de literal e idioma. En la base de datos existen dos campos para
	 * descripción (corta y larga), que podrán ser seleccionados.
	 * 
	 * @return String con el valor de la etiqueta.
	 */
	public String getEtiqueta() {
		// The connection, statement and result set are kept outside the try so the finally block
		// can close whichever of them were opened.
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		String query = null;
		String etiqueta = null;

		try { // Conexión BD
			conn = ConsultaBDPorDefecto.getConexionDefectoHost();

			// Any value other than "yes", in any case, selects the short column, and that includes
			// an empty value. A null value makes this call throw, and the broad catch below then
			// logs the error and the method returns null.
			if (getDesLarga().equalsIgnoreCase("yes")) {
				query = "SELECT " + DB2_DES_LITELAR + " ";
			} else {
				query = "SELECT " + DB2_DES_LITECOR + " ";
			}
			query = query + "FROM " + TLNE_TTLNELDM + " ";
			query = query + "WHERE " + DB2_COD_CATALOG + "=? AND ";
			query = query + DB2_COD_CLAVELIT + "=? AND ";
			// The catalogue, the key and the language are bound as parameters.
			query = query + DB2_COD_IDIOMA + "=?";

			stm = conn.prepareStatement(query);
			stm.setString(1, getCatalogo());
			stm.setString(2, getClaveLit());
			stm.setString(3, getIdioma());
			rs = stm.executeQuery();
			// Only the first row is read. When several rows match, which one is returned depends
			// on the database.
			if (rs != null && rs.next()) {
				etiqueta = rs.getString(1);
			} else {
				Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() + " (getEtiqueta):: " + "Se solicitó una etiqueta que no está dada de alta en la base de datos.");
			} // Fin else

		} catch (SQLException sqlE) {
			// Error al acceder a la base de datos.
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() + " (getEtiqueta):: " + "Error en acceso a base de datos. Error: " + sqlE.toString() + ". Sentencia: " + query);
		} catch (Exception e) {
			// Si se ha producido otro error
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() + " (getEtiqueta):: " + "Error en acceso a base de datos. Error: " + e.toString() + ". Sentencia: " + query);
		} finally {
			// Resources are closed in the reverse order of opening. One SQLException here stops
			// the closes that follow it.
			try { // Liberación de recursos tomados
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (SQLException sqlE) {
				// No se han podido liberar todos los recursos tomados.
				Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() + " (getEtiqueta):: " + "Error en acceso a base de datos al liberar los recursos. Error: " + sqlE.toString());
			} // Fin catch (SQLException sqlE)
		} // Fin try-catch

		// Null means no row was found or the lookup failed. The cause only appears in the trace.
		return etiqueta;
	} // Fin getEtiqueta()

	/**
	 * Devuelve el idioma que se utiliza para realizar la búsqueda.
	 * 
	 * @return String con el valor del idioma.
	 */
	public String getIdioma() {
		return Idioma;
	}

	/**
	 * Inicializa los parametros desde un tag.
	 * <p>
	 * Se recuperan los atributos: catalogo, clavelit, idioma y deslarga
	 * </p>
	 * 
	 * @param aTag
	 *            Tag
	 * @return La instancia this
	 */
	public Object initializeFrom(Tag aTag) {
		// Attribute names are compared with exact case. Unknown attributes are ignored, and when
		// an attribute repeats, the last value wins.
		Enumeration attributes = aTag.getAttrList().elements();
		TagAttribute attribute;
		while (attributes.hasMoreElements()) {
			attribute = (TagAttribute) attributes.nextElement();
			if (attribute.getName().equals("catalogo")) {
				setCatalogo((String) attribute.getValue());
			}
			if (attribute.getName().equals("clavelit")) {
				setClaveLit((String) attribute.getValue());
			}
			if (attribute.getName().equals("idioma")) {
				setIdioma((String) attribute.getValue());
			}
			if (attribute.getName().equals("deslarga")) {
				setDesLarga((String) attribute.getValue());
			}
		}
		// The same instance is returned after being configured from the tag.
		return this;
	}

	/**
	 * <i>removeDecoration</i>, devuelve la cadena recibida sin cambios.
	 * 
	 * @param aString
	 *            String
	 * @throws DSEInvalidArgumentException
	 *             Declarada por FormatDecorator.
	 * @return La misma cadena recibida.
	 */
	public String removeDecoration(String aString) throws DSEInvalidArgumentException {
		// Decoration is one way only: the appended label is not stripped on unformat.
		return aString;
	}

	/**
	 * Establece el catálogo que se utilizará para realiza la consulta en base de datos.
	 * 
	 * @param newCatalogo
	 *            Valor del catálogo para realizar la consulta.
	 */
	public void setCatalogo(String newCatalogo) {
		Catalogo = newCatalogo;
	}

	/**
	 * Establece la clave de literal que se utilizará para realiza la consulta en base de datos.
	 * 
	 * @param newClaveLit
	 *            Valor de la clave de literal.
	 */
	public void setClaveLit(String newClaveLit) {
		ClaveLit = newClaveLit;
	}

	/**
	 * Establece si la descripción será larga o corta.
	 * 
	 * @param newDesLarga
	 *            Valor de la descripción.
	 */
	public void setDesLarga(String newDesLarga) {
		DesLarga = newDesLarga;
	}

	/**
	 * Establece el idioma que se utilizará para realiza la consulta en base de datos.
	 * 
	 * @param newIdioma
	 *            Valor del idioma.
	 */
	public void setIdioma(String newIdioma) {
		Idioma = newIdioma;
	}

	/**
	 * Devuelve el tag de la clase en una estructura Vector.
	 * 
	 * @return Vector con el valor del tag.
	 */
	public Vector toStrings() {
		Vector v = new Vector();
		String s;

		// The decorated element's strings are added first, so the nested tag comes before this
		// one.
		if (getDecorated() != null)
			v.add(getDecorated().toStrings());
		// The attribute names printed here (claveLit, desLarga) use a different case from the ones
		// initializeFrom reads, so this output cannot be read back as it is.
		s = "<" + getTagName() + " ";
		if (!getCatalogo().equals(""))
			s += "catalogo=" + getCatalogo() + " ";
		if (!getClaveLit().equals(""))
			s += "claveLit=" + getClaveLit() + " ";
		if (!getIdioma().equals(""))
			s += "idioma=" + getIdioma() + " ";
		if (!getDesLarga().equals(""))
			s += "desLarga=" + getDesLarga() + " ";
		s += ">";
		v.addElement(s);

		return v;
	} // Fin toStrings()
} // Fin BbvaMultiidiomaDecorator
