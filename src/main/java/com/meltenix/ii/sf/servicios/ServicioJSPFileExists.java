package com.meltenix.ii.sf.servicios;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Cache de la existencia de las JSP (multiidioma): OperacionCBTFServlet pregunta si existe la
 * JSP de un idioma antes de redirigir a ella (Settings "JSPMultiIdioma.servicioCache" da el nombre
 * del servicio en el contexto raiz).
 * <br>Atributos: id; rutaJsp, directorio del disco con las JSP (el de HTMLClient.filePath dentro de la
 * aplicacion web), donde la pagina "p" es el fichero rutaJsp/p.jsp; tiempoVida (ms) de cada
 * respuesta guardada, sin caducidad si no se indica (o es 0).
 */
public class ServicioJSPFileExists extends ServicioCache
{
	/*
	 * Sin valor inicial: ServicioJSPFileExists(String) los lee en initializeFrom dentro de super(aName).
	 */
	protected String rutaJsp;

	/**
	 * Vida (ms) de cada respuesta guardada; 0 (sin definir) = sin caducidad
	 */
	protected long tiempoVida;

	public ServicioJSPFileExists ( )
	{
		super();
	}

	public ServicioJSPFileExists ( String aName ) throws IOException
	{
		super(aName);
	}

	public Object initializeFrom ( Tag aTag ) throws IOException, DSEException
	{
		// The superclass reads the tag first; this class then adds rutaJsp and tiempoVida.
		super.initializeFrom(aTag);
		TagAttribute attribute = null;
		try {
			for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
				attribute = (TagAttribute) attributes.nextElement();
				if   ( attribute.getName().equals("rutaJsp") ) {
					rutaJsp = (String) attribute.getValue();
				} else if   ( attribute.getName().equals("tiempoVida") ) {
					tiempoVida = Long.parseLong((String) attribute.getValue());
				}
			}
		} catch (NumberFormatException nFE) {
			throw new DSEException(DSEException.critical, "", this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
		}
		// Only rutaJsp is required; tiempoVida may be absent (0).
		if   ( rutaJsp == null ) {
			throw new DSEException(DSEException.critical, "", this.getClass().getName() + "(initializeFrom):: Parametro \"rutaJsp\" no definido.");
		}
		return this;
	}

	/**
	 * Indica si existe la JSP jspPage (nombre sin ".jsp", relativo a rutaJsp); la respuesta se
	 * guarda en la cache durante tiempoVida.
	 */
	public boolean existsJsp ( String jspPage )
	{
		// The cache holds the strings "true" or "false", so null means no stored answer.
		String existe = recuperar(jspPage);
		if   ( existe == null ) {
			// isFile is false for a directory as well as for a missing file. For example, rutaJsp
			// "/app/jsp" and page "es/inicio" check /app/jsp/es/inicio.jsp.
			existe = String.valueOf(new File(rutaJsp, jspPage + ".jsp").isFile());
			// Long.MAX_VALUE stands for "no expiry" when tiempoVida is not set.
			insertar(jspPage, existe, tiempoVida > 0 ? tiempoVida : Long.MAX_VALUE);
		}
		// Compares strings because the cache stores String values.
		return existe.equals("true");
	}
}
