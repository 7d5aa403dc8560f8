package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.CacheDatosTemporales;
import com.meltenix.ii.sf.base.DatoTemporal;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;

import java.io.IOException;

/**
 * Implementación reducida y básica del concepto de Cache, pensada para
 * almacenar datos a los que se accede de forma periódica.
 * <br>Es una cache local, gobernada mediante expiración de los datos,
 * que habrán de refrescarse por un agente externo cada vez que caduquen.
 */
public class ServicioCache extends Service
{
	/**
	 * Esta cache está implementada como una CacheDatosTemporales
	 */
	protected CacheDatosTemporales cache;

	public ServicioCache ( )
	{
		super();
		this.cache = new CacheDatosTemporales();
		return;
	}

	public ServicioCache ( String aName )
	
	throws IOException
	
	{
		super(aName);
		this.cache = new CacheDatosTemporales();
		return;
	}

	/**
	 * Obtiene la cache
	 * @return cache
	 */
	protected CacheDatosTemporales getCache ( )
	{
		return this.cache;
	}

	/**
	 * Inserta una nueva entrada en la cache.
	 * 		clave: (String) clave de la entrada.
	 * 		datos:	(String) dato a guardar
	 *      vida:  (long) tiempo de vida que se asigna al dato.
	 */
	public void insertar ( String clave, String datos, long vida )
	{
		getCache().insertar(clave, datos, vida);
		return;
	}

	public String recuperar ( String clave )
	{
		DatoTemporal datoCache = getCache().recuperar(clave);
		// A missing or expired entry both give null, so a caller cannot tell the two apart.
		if   ( datoCache == null || datoCache.estaCaducado() )  {
			return null;
		} else {
			return datoCache.getDato();
		}
	}

	/**
	 * Recupera una entrada de la cache, según su clave.
	 * 		clave: (String) clave de la entrada que se necesita.
	 *      vidaMaxima: edad máxima del dato
	 * 	 return: (String) el dato pedido
	 * 					  null, si no existe o es más viejo que vidaMaxima
	 */
	public String recuperar ( String clave, long vidaMaxima )
	{
		DatoTemporal datoCache = getCache().recuperar(clave);
		if   ( datoCache == null ) {
			return null;
		}

		// This ignores the entry's own expiry and checks only its age against vidaMaxima. Equal
		// ages still count as valid.
		if   ( datoCache.getTiempoVivo() <= vidaMaxima ) {
			return datoCache.getDato();
		} else {
			return null;
		}
	}

	protected void setCache ( CacheDatosTemporales newCache )
	{
		cache = newCache;
	}

	public void terminate ( ) throws DSEException
	{

		// After terminate, getCache is null, so any insertar or recuperar call throws
		// NullPointerException.
		setCache(null);
	}

	public String toString ( )
	{

		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName() + " id=" + getName() + " >");
		return sb.toString();
	}
}
