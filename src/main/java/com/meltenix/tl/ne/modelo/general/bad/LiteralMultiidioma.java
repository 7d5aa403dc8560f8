package com.meltenix.tl.ne.modelo.general.bad;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBDPorDefecto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Literal multiidioma de la tabla BDBD.TBDBDLDM (la de BbvaMultiidiomaDecorator): una
 * descripcion corta y una larga por catalogo, clave de literal e idioma. Cada instancia es a la
 * vez el literal leido y el objeto de acceso; las listas devuelven instancias nuevas.
 */
public class LiteralMultiidioma {

	/**
	 * The statement ends with an open IN list; the placeholders and the closing parenthesis are
	 * added per call.
	 */
	private static final String SELECT =
		"SELECT DES_LITECOR, DES_LITELAR FROM BDBD.TBDBDLDM WHERE COD_CATALOG = ? AND COD_IDIOMA = ? AND COD_CLAVELIT IN (";

	private String desCorta;
	private String desLarga;
	/** Clausula de orden de la siguiente lista ("" sin orden). */
	private String orderBy = "";

	/** Ordena por la clave del literal, 'A' ascendente o 'D' descendente. */
	public void ordenCodigoLiteral(char sentido) {
		setOrderBy("COD_CLAVELIT", sentido);
	}

	/** Ordena por la descripcion corta, 'A' ascendente o 'D' descendente. */
	public void ordenDescripcionLiteral(char sentido) {
		setOrderBy("DES_LITECOR", sentido);
	}

	/** Ordena por la descripcion larga, 'A' ascendente o 'D' descendente. */
	public void ordenDescripcionLarga(char sentido) {
		setOrderBy("DES_LITELAR", sentido);
	}

	/**
	 * The chosen order stays on this instance and applies to every later list until it is set
	 * again.
	 */
	private void setOrderBy(String columna, char sentido) {
		// Any value other than 'D' sorts ascending.
		orderBy = " ORDER BY " + columna + (sentido == 'D' ? " DESC" : " ASC");
	}

	/**
	 * Literales de un catalogo en un idioma para las claves indicadas.
	 * @return Vector de LiteralMultiidioma, vacio si no hay ninguno.
	 */
	public Vector listaLiteralMultiidioma(String catalogo, int idioma, Vector claves) throws BbvaARQException, SQLException {
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		Vector lista = new Vector();
		StringBuffer query = new StringBuffer(SELECT);

		// For example, three keys give "IN (?, ?, ?)" followed by the ORDER BY clause, if one is
		// set.
		for (int i = 0; i < claves.size(); i++)
			query.append(i == 0 ? "?" : ", ?");
		query.append(")").append(orderBy);
		try {
			conn = ConsultaBDPorDefecto.getConexionDefectoHost();
			stm = conn.prepareStatement(query.toString());
			stm.setString(1, catalogo);
			stm.setInt(2, idioma);
			for (int i = 0; i < claves.size(); i++)
				stm.setString(i + 3, (String) claves.elementAt(i));
			rs = stm.executeQuery();
			while (rs.next()) {
				// Each row gets a new instance, which carries only the two descriptions and not
				// this instance's order.
				LiteralMultiidioma literal = new LiteralMultiidioma();
				literal.desCorta = rs.getString(1);
				literal.desLarga = rs.getString(2);
				lista.addElement(literal);
			}
		} finally {
			if (rs != null) rs.close();
			if (stm != null) stm.close();
			if (conn != null && !conn.isClosed()) conn.close();
		}
		return lista;
	}

	/**
	 * Literal de un catalogo en un idioma para una clave.
	 * @return Vector con el LiteralMultiidioma, vacio si no existe.
	 */
	public Vector listaLiteralMultiidioma(String catalogo, int idioma, String clave) throws BbvaARQException, SQLException {
		// Single-key form of the list query; the result holds at most the rows matching that one
		// key.
		Vector claves = new Vector();
		claves.addElement(clave);
		return listaLiteralMultiidioma(catalogo, idioma, claves);
	}

	public String getDesCorta() {
		return desCorta;
	}

	public String getDesLarga() {
		return desLarga;
	}
}
