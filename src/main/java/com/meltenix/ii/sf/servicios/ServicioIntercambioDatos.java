/*
 * Stores and retrieves KeyedCollection records in a cache reached through ObtenerCache, scoped per
 * user session. initializeFrom must run first: it passes the rutaFichero attribute to
 * ObtenerCache.inicialize, or null when the attribute is absent. putCache converts a record to a
 * HashMap with ABaDFactoriaABaDCache and stores it; getCache reads the map back and rebuilds the
 * record with the same factory. Both prefix the path with the session cookie wrapped in slashes,
 * so cookie "abc" and path "datos/cli" use the key "/abc/datos/cli".
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.intercambiodatos.ABaDFactoriaABaDCache;
import com.meltenix.ii.sf.nabad.intercambiodatos.INabadCache;
import com.meltenix.ii.sf.nabad.intercambiodatos.ObtenerCache;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

/* --------------------------- INTERFAZ --------------------------------
 *  Iterfaz del servicio: Intercambio de datos para pasos
 *  No se inicializa ninguna categoria
 *
 * -----------------------------------------------------------------------
 */

public class ServicioIntercambioDatos extends Service  {

  private static final String aTraceID = "ICD";
  /**
   * Package-private; set from the rutaFichero attribute or the setter, and never read by putCache
   * or getCache.
   */
  String rutaFichero;

  public String getRutaFichero() {
	    return rutaFichero;
  }

  public void setRutaFichero(String rutaFichero) {
  	this.rutaFichero = rutaFichero;
	}

 /**
 Metodo de inicializacion del servicio.
 Si no se indica rutaFichero se inicializa la caché de desarrollo.
 **/
  public Object initializeFrom(Tag theTag) throws IOException, DSEException {
     super.initializeFrom(theTag);  // inicializo el servicio
     Enumeration attributes =  theTag.getAttrList().elements();
     TagAttribute att =  null;
     boolean inicializada = false;
      // recogida de atributos de configuracion del nodo <cache>:
      //   - <rutaFichero>: fichero necesario para la inicializacion de caché.
     while  (attributes.hasMoreElements())   {
       att  =  (TagAttribute)attributes.nextElement();
       // Attribute names are matched ignoring case, and the loop does not stop at the first match,
       // so each rutaFichero attribute triggers its own inicialize call.
       if  (att.getName().equalsIgnoreCase("rutaFichero"))   {
     	 Trace.debug(this.getClass().getName(),"Servicio Intercambio Datos: inicializamos con NabadCache (caché de producción)");
         setRutaFichero((String)att.getValue());

         ObtenerCache.inicialize(this.getRutaFichero());

         inicializada = true;
       }
     }
     // The flag makes the null initialisation happen only when no rutaFichero attribute was seen.
     if (!inicializada){
     	Trace.debug(this.getClass().getName(),"Servicio Intercambio Datos: inicializamos con NabadDesarrolloCache (caché de desarollo)");
        ObtenerCache.inicialize(null);
     }
     return this;
  }

  /* obtenemos el identificador de sesión, rodeado de "/", a partir de la cookie del contexto */
  private String getIdSession(Context contextoUsuario)
  		throws BbvaARQException{

  	String keyc = null;

  	try {

  		// Obtenemos el identificador de sesión de la cookie del contexto de usuario
  		keyc = (String) contextoUsuario.getElementAt("COOKIE_SESION_NABAD").getValue();

  		// The caller gets code ARQ1300000 whether the COOKIE_SESION_NABAD element is missing,
  		// holds a null or empty string, or fails the String cast.
  		if (keyc == null || keyc.equalsIgnoreCase("")){
  			Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: Error pues idSession es nulo");
  			throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos: Error obteniendo el id de session"));
  		}
  		else{
  			Trace.debug(this.getClass().getName(),"Servicio Intercambio Datos: id "+keyc);
  			// The slashes separate the session id from the path, so "abc" becomes "/abc/" and is
  			// prepended directly to the caller's path.
  			keyc = "/".concat(keyc).concat("/");
  		}

  	}catch (DSEObjectNotFoundException e) {
  		Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: Error obteniendo el id de session ");
  		throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos: Error obteniendo el id de session"));
  	} catch (Exception e) {
  		Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: Error obteniendo el id de session ");
  		throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos: Error obteniendo el id de session"));
  	}

  	return keyc;
  }

	public void putCache(String path, KeyedCollection objeto, Context contextoUsuario) throws BbvaARQException{

		// A null path is checked before anything else and always throws, whatever the object is.
		if (path != null){
			INabadCache nabadCache = null;
			try{
				Trace.debug(this.getClass().getName(),"Escritura en cache: "+objeto);
				if (objeto == null){
					Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: no se puede introducir objeto nulo en cache");
					throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos: no se puede introducir objeto nulo en cache"));
				}
				else{
					// obtenemos un proxy de ABaD (para poderlo pasar a mapa)
					HashMap registro = ABaDFactoriaABaDCache.getObjetoCacheRegistro(objeto);
					// The cache instance is fetched from ObtenerCache on each call rather than
					// kept in a field.
					nabadCache = ObtenerCache.getInstanceCache();
					if (nabadCache != null){
						String idSession = getIdSession(contextoUsuario);
						nabadCache.putCache(idSession+path, registro);
					}
					else{
						throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos (put): cache nula"));
					}
				}
			}catch(Exception e) {
				// Failures from the conversion, the cache lookup, the session id or the write are
				// traced here and passed to tipificarExcepcion with ARQ1300000.
				Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: poniendo objeto en cache");
				throw BbvaARQException.tipificarExcepcion("ARQ1300000", e);
			}
		} else {
			Trace.error(this.getClass().getName(),"Servicio Intercambio Datos (get): path nulo");
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos (put): path nulo"));
		}
	}

  public KeyedCollection getCache(String path, Context contextoUsuario) throws BbvaARQException{
	
	  KeyedCollection resultado = null;

	  // Unlike putCache, only a null path throws here; a null cache or any exception is traced and
	  // the method returns null, so a null result can mean a miss, no cache, a missing session
	  // cookie or a failed conversion.
	  if (path != null) {
		  INabadCache nabadCache = null;
		  try{
			  nabadCache = ObtenerCache.getInstanceCache();
			  if (nabadCache != null) {
				  // Obtenemos un identificador de sesión en base a una cookie de sesión (SEE)
				  String idSession  = getIdSession(contextoUsuario);
				  HashMap datosCache = (HashMap) nabadCache.getCache(idSession+path);
				  if (datosCache != null){
					  // The factory receives the bare path, without the session prefix used in the
					  // cache key.
					  resultado = (KeyedCollection) ABaDFactoriaABaDCache.getObjetoABaDRegistro(path, datosCache);
				  }
				  Trace.debug(this.getClass().getName(),"Recuperado de cache: "+resultado);

			  } else {
				  Trace.error(this.getClass().getName(),"Servicio Intercambio Datos (get): cache nula");
			  }
		  } catch(Exception e) {
			  Trace.error(this.getClass().getName(),"Servicio Intercambio Datos (get): obteniendo objeto de cache");
		  }
		  return resultado;

	  } else {
		  Trace.error(this.getClass().getName(),"Servicio Intercambio Datos: path nulo");
		  throw BbvaARQException.tipificarExcepcion("ARQ1300000", new Exception("Servicio Intercambio Datos (get): path nulo"));
	  }
  }

}
