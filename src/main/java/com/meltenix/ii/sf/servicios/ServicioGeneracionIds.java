package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * Descripción: Servicio que permite la generación de identificadores en el
 * Sistema de Información
 * </p>
 * <p>
 * Utilización: Este servicio proporciona identificadores de 9 dígitos.
 * </p>
 * <p>
 * Extienda de: <code>Service</code>
 * </p>
 */

public class ServicioGeneracionIds extends Service {
	/**
	 * Only set through setGenerador, which nothing here calls, so crearRango and terminate depend
	 * on it having been assigned elsewhere; while it is null they throw NullPointerException.
	 */
	private GeneradorIds generador;

	/**
	 * Último identificador entregado en la JVM; parte de la hora en milisegundos y avanza de uno en uno.
	 */
	private static final AtomicLong ultimoId = new AtomicLong(new Date().getTime());

	public ServicioGeneracionIds() {
		super();
	}

	/**
	 * @param name
	 * @throws IOException
	 */
	public ServicioGeneracionIds(String name) throws IOException {
		super(name);
	}

	/**
	 * Configura un nuevo rango a partir de los atributos del tag
	 * <code>rango</code>.
	 * 
	 * @param aTag
	 *            , tag con los atributos periodoVida (días), tamanno y
	 *            validez (minutos)
	 */
	private void crearRango(Tag aTag) throws BbvaARQException {
		Long periodoVidaDias = null;
		Short size = null;
		Long validez = null;
		// Si el nombre del tag no es "rango" lanzo
		if (!aTag.getName().equals("rango")) {
			// The tag name check is case-sensitive, so "Rango" is rejected.
			throw new BbvaARQException("ARQ1505005", "00", "00");
		}
		// Los atributos no reconocidos se ignoran.
		Enumeration atributos = aTag.getAttrList().elements();
		while (atributos.hasMoreElements()) {
			TagAttribute atributo = (TagAttribute) atributos.nextElement();
			String nombreAtributo = atributo.getName();
			String valorAtributo = (String) atributo.getValue();
			if (nombreAtributo.equals("periodoVida"))
			{
				// A non-numeric value throws NumberFormatException, which is not a
				// BbvaARQException and propagates unwrapped. tamanno also fails above 32767.
				periodoVidaDias = new Long(valorAtributo);
			} else if (nombreAtributo.equals("tamanno")) {
				size = new Short(valorAtributo);
			} else if (nombreAtributo.equals("validez")) {
				validez = new Long(valorAtributo);
			}
		}

		// Si los atributos de  periodovida , tamaño o validez, están nulos salgo
		// con error.
		if (periodoVidaDias != null && size != null && validez != null) {
			// Converts days to milliseconds and minutes to milliseconds before delegating:
			// periodoVida=2 gives 2*86400000 = 172800000 ms, validez=5 gives 300000 ms.
			getGenerador().generarRango(periodoVidaDias.longValue() * 24*60*60*1000, size.shortValue(), validez.longValue()*60*1000);
		} else {
			throw new BbvaARQException("ARQ1505010", "00", "00");
		}
	}

	/**
	 * @return GeneradorIds
	 */
	private GeneradorIds getGenerador() {
		return generador;
	}

	/**
	 * Método que retorna un identificador de 9 digitos en formato
	 * <code>int</code>.
	 * 
	 * @param miliseconds
	 * @return int que representa un identificador de 9 digitos
	 */
	public int getIdAsInt(long miliseconds) throws BbvaARQException {
		Integer resultado = null;
		try {
			// The id comes from the counter of getIdAsString. The miliseconds argument is passed
			// along but not used.
			String result = getIdAsString(miliseconds);
			resultado = new Integer(result);
			return resultado.intValue();
		} catch (BbvaARQException aBBvaARQExc) {
			throw aBBvaARQExc;
		} catch (Exception aExc) {
			// Any failure that is not already a BbvaARQException, such as parsing, is reported as
			// ARQ1505000. Nine digits always fit in an int.
			throw new BbvaARQException("ARQ1505000", "00", "00", aExc);
		}
	}

	/**
	 * Método que retorna un identificador de 9 digitos en formato
	 * <code>String</code>.
	 * 
	 * @param miliseconds
	 * @return String que representa un identificador de 9 digitos
	 */
	public String getIdAsString(long miliseconds) throws BbvaARQException {
		String resultado = null;
		try {
			// últimos 9 dígitos del siguiente al último identificador entregado
			resultado = new Long(ultimoId.incrementAndGet()).toString();
			// Keeps the last 9 digits of the counter, which starts at the epoch time in milliseconds
			// when the class is loaded. For 1700000123456 this yields "000123456", so there can be
			// leading zeros. Two calls in one JVM only repeat an id after 10^9 ids.
			resultado = resultado.substring(resultado.length() - 9);
		} catch (Exception aExc) {
			throw new BbvaARQException("ARQ1505015", "00", "00", aExc);
		}
		return resultado;
	}

	/**
	 * Does not call super.initializeFrom and reads no attributes, so the tag configures nothing
	 * here.
	 */
	public Object initializeFrom(Tag aTag) throws DSEException {
		return this;
	}

	/**
	 * @param newGenerador
	 */
	private void setGenerador(GeneradorIds newGenerador) {
		generador = newGenerador;
	}

	/**
	 * @throws DSEException
	 */
	public void terminate() throws DSEException {
		try {
			getGenerador().terminar();
		} catch (BbvaException e) {
			// The BbvaException is replaced by a DSEException with empty fields, and the original
			// cause is not kept.
			throw new DSEException("", "", "");
		}
	}
}
