package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ServicioGestion24x7 extends Service {

	/** Constantes del servicio */
public static final String BASE_DATOS 						= "baseDatos" ;
public static final String TIMEOUT_NOTIFICACION 			= "timeoutNotificacion" ;
public static final String SERVICIO_24x7					= "Info24x7.ServicioGestion24x7" ;


	/** Lista de aplicaciones */
protected Hashtable					listaAplicaciones 		= null ;


	/** Base de datos que se usa el servicio */
protected String					baseDatos				= null ;

	/** Timeout de comunicación con las aplicaciones */
protected int 						timeoutNotificacion		= 0 ;

	/**
	 * Constructor 24x7
	 */
public ServicioGestion24x7 () {
}

	/**
	 * Constructor 24x7 con un nombre
	 * @param aName	Nombre del servicio
	 */
public ServicioGestion24x7 ( String aName ) throws IOException {
	super ( aName );
}

	/**
	 * Notificar a las aplicaciones el cambio de estado de un IMS.
	 *
	 * El estado del IMS es actualizado en la BBDD y las aplicaciones al estar interesadas de
	 * manera asíncrona se enteran del cambio de estado.
	 *
	 * @param estadoIMS	Nuevo estado del IMS + fecha última actualización
	 */
public void cambioEstadoIMS( EstadoIMS estadoIMS ) throws BbvaException {

	Enumeration	aplicaciones	= null;
	StringBuffer queryString	= null;
	String		fecha			= null;

		/* Actualizamos el estado del IMS en la BBDD */

	try {
		// A database failure is only traced. The notification is still built and sent, so
		// applications can learn a state that was not stored.
		EstadoIMSPersistente.actualizarEstado( getBaseDatos(), estadoIMS );
	} catch ( BbvaARQException bbvaE ) {
		Trace.trace( 8, "",	getClass().getName() +
			" (cambioEstadoIMS):: Error al actualizar el estado del IMS: " + estadoIMS +
			". No se ha modificado en la base de datos, pero se notificará a las aplicaciones."  );
	}

			/* Creamos la cadena de datos a mandar con el siguiente formato:

				- tipo de notificación = IMS
				- canal
				- ims
				- host destino
				- fecha de modificación

					tipo=IMS&canal=<valor(entero)>&ims=<valor(String)>&host=<valor(entero)>&fechaModificacion=<fecha actualizacion>
			*/

	fecha = NotificacionCambioEstadoServlet.getDateFormater().format( estadoIMS.getUltimaActualizacion().getTime() );

			/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

	queryString = new StringBuffer( "tipo=IMS" );

		/* Creamos la notificación */

	try {
		// Every value is URL-encoded in UTF-8. Java always supports UTF-8, so the catch below only
		// satisfies the checked exception. A single IMS gives, for example,
		// "tipo=IMS&canal=3&ims=A1&host=2&fechaModificacion=<encoded date>".
		queryString.append ( "&canal=" + URLEncoder.encode( Integer.toString( estadoIMS.getCanal() ), "UTF-8" ));
		queryString.append ( "&ims=" + URLEncoder.encode( "" + estadoIMS.getIms() , "UTF-8" ));
		queryString.append ( "&host=" + URLEncoder.encode( Integer.toString( estadoIMS.getHostDestino() ), "UTF-8" ));
		queryString.append ( "&fechaModificacion=" + URLEncoder.encode( fecha, "UTF-8" ));
	}
	catch ( UnsupportedEncodingException e ) {
		Trace.trace( 8, "", getClass().getName() +
				" (cambioEstadoIMS):: Error al actualizar el estado del IMS: " + estadoIMS + ". no soporto codificacion UTF-8." );
		// The new BbvaException carries no cause or message; the reason is only in the trace
		// above.
		throw new BbvaException();
	}

			/* Mandamos la notificación a cada una de estas aplicaciones */

	while ( aplicaciones.hasMoreElements() )
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
}

	/**
	 * Notificar a las aplicaciones el cambio de estado de una agrupacion de IMS.
	 *
	 * El estado del IMS es actualizado en la BBDD y las aplicaciones al estar interesadas de
	 * manera asíncrona se enteran del cambio de estado.
	 *
	 * Se envía el canal del último EstadoIMS y una entrada ims/host/fechaModificacion por cada EstadoIMS.
	 *
	 * @param estadoIMSes	Vector de EstadoIMS
	 */
public void cambioEstadoIMS( Vector estadoIMSes ) throws BbvaException {

	EstadoIMS	estadoIMS		= null;
	Enumeration	aplicaciones	= null;
	StringBuffer queryString	= null;

	String		fecha			= null;

			/* Actualizamos los estados en la BB.DD */

	for ( int i = 0; i < estadoIMSes.size(); i++ ) {
		// Every element is cast to EstadoIMS; any other type in the vector throws
		// ClassCastException before notifications are sent.
		estadoIMS = (EstadoIMS) estadoIMSes.elementAt( i );

		try {
			EstadoIMSPersistente.actualizarEstado( getBaseDatos(), estadoIMS );
		} catch ( BbvaARQException bbvaE ) {
			Trace.trace( 8, "",
				getClass().getName() + "(cambioEstadoIMS) :: Error al actualizar el estado del IMS: " + estadoIMS +
				". No se ha modificado en la base de datos, pero se notificará a las aplicaciones."  );
		}
	}

			/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

	queryString = new StringBuffer( "tipo=IMS" );

		/* Creamos la cadena de datos a mandar con el siguiente formato:

			- tipo de notificación = IMS
			- canal
			- Una entrada ims / host destino / fecha de modificación por cada IMS

				tipo=IMS&canal=<valor(entero)>&ims=<valor(String)>&host=<valor(entero)>&fechaModificacion=<fecha actualizacion>...
		*/

    try {
		// estadoIMS still holds the last element from the update loop, so the canal sent is the
		// last one's and an empty vector leaves it null here. Each IMS then adds its own ims, host
		// and fechaModificacion triple, in vector order.
		queryString.append ( "&canal=" + URLEncoder.encode( Integer.toString( estadoIMS.getCanal() ), "UTF-8" ));
		for ( int i = 0; i < estadoIMSes.size(); i++ ) {

			estadoIMS = (EstadoIMS) estadoIMSes.elementAt( i );

			fecha = NotificacionCambioEstadoServlet.getDateFormater().format( estadoIMS.getUltimaActualizacion().getTime() );

			queryString.append ( "&ims=" + URLEncoder.encode( "" + estadoIMS.getIms(), "UTF-8" ));
			queryString.append ( "&host=" + URLEncoder.encode( Integer.toString( estadoIMS.getHostDestino() ), "UTF-8" ));
			queryString.append ( "&fechaModificacion=" + URLEncoder.encode( fecha, "UTF-8" ));
		}
   }
    catch ( UnsupportedEncodingException bbvaE ) {
	Trace.trace( 8, "",
		getClass().getName() + "(cambioEstadoIMS) :: Error al actualizar el estado del IMS: " + estadoIMS +
		". no soporto codificacion UTF-8" );
	throw new BbvaException();
    }

			/* Mandamos la notificación a cada una de estas aplicaciones */

	while ( aplicaciones.hasMoreElements() )
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
}

	/**
	 * Notificar a las aplicaciones el cambio de estado de un medio y canal.
	 *
	 * El estado del MedioCanal es actualizado en la BBDD y las aplicaciones al estar interesadas de
	 * manera asíncrona se enteran del cambio de estado.
	 *
	 * @param medioCanal	medio y canal que ha cambiado
	 */
public void cambioEstadoMedioCanal( MedioCanal medioCanal ) throws BbvaException {

	Enumeration	aplicaciones	= null;
	StringBuffer queryString	= null;

		/* Actualizamos el medio/canal en la BBDD */
	try {
		MedioCanalPersistente.actualizarMedioCanal( getBaseDatos(), medioCanal );
	} catch ( BbvaARQException bbvaE ) {
		Trace.trace( 8, "", getClass().getName() +
			" (cambioEstadoProceso) :: " +
			"Error al actualizar el medio/canal: " + medioCanal +
			". No se ha modificado en la base de datos, pero se notificará a las aplicaciones."  +
			" Error: " + bbvaE.toString() );
	}

	/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

		/* Creamos la cadena de datos a mandar con el siguiente formato:

			- tipo de notificación = MedioCanal
			- canal
			- Nuevo estado
			- medio

				tipo=MedioCanal&canal=<valor>&estado=<valor>&medio=<valor>
		*/

	queryString = new StringBuffer( "tipo=MedioCanal" );

    try {
		queryString.append ( "&canal=" + URLEncoder.encode( Integer.toString( medioCanal.getCanal() ), "UTF-8" ));
		queryString.append ( "&estado=" + URLEncoder.encode( Integer.toString( medioCanal.getEstado() ), "UTF-8" ));
		queryString.append ( "&medio=" + URLEncoder.encode( Integer.toString( medioCanal.getMedio() ), "UTF-8" ));
	}
    catch ( UnsupportedEncodingException e ) {
	Trace.trace( 8, "",
		getClass().getName() + " (cambioEstadoProceso) :: " +
		"Error al actualizar el medio/canal: " + medioCanal +
		". no soporto codificacion UTF-8." );
	throw new BbvaException();
    }

		/* Mandamos la notificación a cada una de estas aplicaciones */

	while ( aplicaciones.hasMoreElements() )
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
}

/**
 * Notificar a las aplicaciones el cambio de estado de una agrupacion de medio y canal.
 *
 * Todos ellos tienen el mismo canal y estado. Cada uno de ellos es una entrada distinta.
 *
 * @param mediosCanales	Array de medio y canal que han cambiado
 */
public void cambioEstadoMedioCanal( Vector mediosCanales ) throws BbvaException {

	Enumeration	aplicaciones	= null;
	MedioCanal	medioCanal		= null;
	StringBuffer queryString	= null;

			/* Actualizamos los medios y canales en la BB.DD */

	for ( int i = 0; i < mediosCanales.size(); i++ ) {

		// Every element must be a MedioCanal. The variable keeps the last one for building the
		// query below.
		medioCanal = (MedioCanal) mediosCanales.elementAt( i );

		try {
			// This catches BbvaException rather than only BbvaARQException, so any failure of this
			// update is traced and the loop continues with the next entry.
			MedioCanalPersistente.actualizarMedioCanal( getBaseDatos(), medioCanal );
		}
		catch ( BbvaException bbvaE ) {
			Trace.trace( 8, "",
					getClass().getName() + " (cambioEstadoProceso):: " +
					"Error al actualizar el medio/canal: " + medioCanal +
					". No se ha modificado en la base de datos, pero se notificará a las aplicaciones."  );
		}
	}

		/* 	Creamos la cadena de datos a mandar con el siguiente formato:

			- tipo de notificación = MedioCanal
			- canal y nuevo estado de los medios y canales
			- Una entrada medio por cada medio y canal

				tipo=MedioCanal&canal=<valor 1>&estado=<valor 1>&medio=<valor 1>&medio=<valor 2>&medio=<valor 3>
		*/

	queryString = new StringBuffer();

	queryString.append( "tipo=MedioCanal" );

	try {
		// Canal and estado come from the last element left in medioCanal by the update loop, so
		// the vector must not be empty and all entries are taken to share canal and estado. For
		// example, canal 5, estado 1 and medios 10 and 11 give
		// "tipo=MedioCanal&canal=5&estado=1&medio=10&medio=11".
		queryString.append ( "&canal=" + URLEncoder.encode( Integer.toString( medioCanal.getCanal() ), "UTF-8" ));
		queryString.append ( "&estado=" + URLEncoder.encode( Integer.toString( medioCanal.getEstado() ), "UTF-8" ));

		for ( int i = 0; i < mediosCanales.size(); i++ ) {
			medioCanal = (MedioCanal) mediosCanales.elementAt( i );
			queryString.append ( "&medio=" + URLEncoder.encode( Integer.toString( medioCanal.getMedio() ), "UTF-8" ));
		}
	}
	catch ( UnsupportedEncodingException bbvaE ) {
		Trace.trace( 8, "",
			getClass().getName() + " (cambioEstadoProceso):: " +
			"Error al actualizar el medio/canal: " + medioCanal +
			". no soporto codificacion UTF-8" );
		throw new BbvaException();
	}

	/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

	// The list is loaded after the query is built. A load failure throws BbvaException after the
	// database updates have already been done.
	while ( aplicaciones.hasMoreElements() )
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
}

	/**
	 * Notificar a las aplicaciones el cambio de estado de un proceso.
	 *
	 * El estado del Proceso es actualizado en la BBDD y las aplicaciones al estar interesadas de
	 * manera asíncrona se enteran del cambio de estado.
	 *
	 * @param proceso	Proceso que ha cambiado
	 */
public void cambioEstadoProceso( Proceso proceso )
		throws BbvaException {

	Enumeration	aplicaciones	= null;
	StringBuffer queryString	= null;

		/* Actualizamos el proceso en la BBDD */

	try {
		ProcesoPersistente.actualizaProceso( getBaseDatos(), proceso );
	}
	catch ( BbvaARQException bbvaE ) {
		Trace.trace( 8, "",
			getClass().getName() + " (cambioEstadoProceso):: " +
			"Error al actualizar el proceso: " + proceso +
			". No se ha modificado en la base de datos, pero se notificará a las aplicaciones."  );
	}

		/* 	Creamos la cadena de datos a mandar con el siguiente formato:

			- tipo de notificación = Proceso
			- Código del proceso
			- Nuevo estado del proceso

			tipo=Proceso&proceso=<valor>&estado=<valor>
		*/

	queryString = new StringBuffer();

	queryString.append( "tipo=Proceso" );

    try {
		// The proceso is identified by its host code, not by any other field.
		queryString.append ( "&proceso=" + URLEncoder.encode( Integer.toString( proceso.getCodigoHost() ), "UTF-8" ));
		queryString.append ( "&estado=" + URLEncoder.encode( Integer.toString( proceso.getEstado() ), "UTF-8" ));
    }
    catch ( UnsupportedEncodingException bbvaE ) {
	Trace.trace( 8, "",
		getClass().getName() + " (cambioEstadoProceso):: " +
		"Error al actualizar el proceso: " + proceso +
		". no soporto codificacion UTF-8" );
	throw new BbvaException();
    }

		/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

	while ( aplicaciones.hasMoreElements() )
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
}

	/**
	 * Notificar a las aplicaciones el cambio de estado de un procesos.
	 *
	 * Todos ellos tienen el mismo estado. Cada uno de ellos es una entrada distinta.
	 *
	 * @param procesos	Array de procesos que han cambiado
	 */
public void cambioEstadoProceso( Vector procesos )
		throws BbvaException {

	Enumeration	aplicaciones	= null;
	Proceso	proceso		= null;
	StringBuffer queryString	= null;

        /* Actualizamos los procesos en la BB.DD */

    for ( int i = 0; i < procesos.size(); i++ ) {

		// Every element must be a Proceso. Update failures are traced and the loop goes on to the
		// next one.
		proceso = (Proceso) procesos.elementAt( i );

				/* Actualizamos el proceso en la BBDD */

		try {
			ProcesoPersistente.actualizaProceso( getBaseDatos(), proceso );
		}
		catch ( BbvaARQException bbvaE ) {
			Trace.trace( 8, "",
				getClass().getName() + " (cambioEstadoProceso) :: " +
				"Error al actualizar el proceso: '" + proceso +
				"'. No se ha modificado en la base de datos, pero se notificará a las aplicaciones." +
				" Error: " + bbvaE.toString() );
		}
    }

		/* Creamos la cadena de datos a mandar con el siguiente formato:

				- tipo de notificación = Proceso
				- Nuevo estado del array de proceso
				- Array de procesos

					"tipo=Proceso&estado=<valor>&proceso=<valor>&proceso=<valor>"
		*/

	queryString = new StringBuffer();

	queryString.append( "tipo=Proceso" );

	try {
		// estado is read from the last proceso left by the update loop, so the vector must not be
		// empty and all procesos are taken to share one state. For example, estado 2 with codes 7
		// and 9 gives "tipo=Proceso&estado=2&proceso=7&proceso=9".
		queryString.append ( "&estado=" + URLEncoder.encode( Integer.toString( proceso.getEstado() ), "UTF-8" ));

		for ( int i = 0; i < procesos.size(); i++ ) {
			proceso = (Proceso) procesos.elementAt( i );
			queryString.append ( "&proceso=" + URLEncoder.encode( Integer.toString( proceso.getCodigoHost() ), "UTF-8" ));
		}
	}
	catch ( UnsupportedEncodingException bbvaE ) {
		Trace.trace( 8, "",
			getClass().getName() + " (cambioEstadoProceso) :: " +
			"Error al actualizar el proceso: '" + proceso +
			". no soporto codificacion UTF-8" );
		throw new BbvaException();
	}

		/* Obtenemos todas las aplicaciones que queremos notificar */

	aplicaciones = getListaAplicaciones().elements();

		/* Mandamos la notificación a cada una de estas aplicaciones */

	while ( aplicaciones.hasMoreElements() ) {
		comunicarCambioEstado( (Aplicacion24x7) aplicaciones.nextElement(), queryString.toString(), getTimeoutNotificacion() );
	}
}

	/**
	 * Comunicar un cambio de estado a una aplicación 24x7 de forma asíncrona.
	 *
	 * Cuando hay un cambio de estado, se llama a comunicarCambioEstado para notificar a todas
	 * las aplicaciones 24x7 interesadas.
	 */
protected void comunicarCambioEstado ( Aplicacion24x7 aplicacion, String queryString, int timeOutNotificacion ) {
		/* Creamos un thread para cada una de las aplicaciones */
	(new ComunicacionEstado( aplicacion, queryString, timeOutNotificacion )).start();
}

	/**
	 * Desregistrarse de las aplicaciones
	 *
	 * Se desregistra de los sistemas 24x7. Ya no le enviaremos las notificaciones.
	 */
public void desregistrarAplicacion( Aplicacion24x7 aplicacion ) throws BbvaException {

	// The application is removed from the freshly loaded list and then deleted from the database.
	// The delete is what stops future notifications, because every notification reloads the list.
	getListaAplicaciones().remove( aplicacion.getId() );
	Aplicacion24x7Persistente.eliminarAplicacion( getBaseDatos(), aplicacion );
}

public String getBaseDatos() {
	return baseDatos;
}

	/**
	 * Obtener la lista de todas las aplicaciones 24x7 disponibles.
	 * La lista se carga siempre desde la base de datos.
	 *
	 * @return	Lista de aplicaciones
	 */
protected Vector getListaAplicaciones() throws BbvaException {

	try {
		// The list is read from the database on every call, not kept in memory. Each notification,
		// toString and initializeFrom call makes a database query, and a new registration is seen
		// on the next notification.
		return Aplicacion24x7Persistente.getListaAplicaciones( getBaseDatos() );
	} catch ( BbvaARQException  bbvaE ) {
		Trace.trace( 8, getClass().getName() +
			"(getListaAplicaciones) :: Error al cargar la lista de aplicaciones 24 x 7 de la base de datos. Error: " +
			bbvaE.toString() );
		throw bbvaE;
	}
}

public int getTimeoutNotificacion() {
	return timeoutNotificacion;
}

	/**
	 * Leer propiedades del servicio a partir de los datos de configuración
	 */
public Object initializeFrom( Tag aTag ) throws IOException, com.ibm.dse.base.DSEException {

	Vector listaBD				= null;
	int numAplBD				= 0;

    // The base class reads its own settings first. The checks below then validate the values taken
    // from this tag.
    super.initializeFrom( aTag );

    Enumeration attributes = aTag.getAttrList().elements();

    while ( attributes.hasMoreElements() ) {

		TagAttribute attribute = ( (TagAttribute) attributes.nextElement() );

		// The "id" attribute sets the service name. Attributes not listed here are ignored.
		if ( attribute.getName().equals( "id" ) ) {
			setName( (String) attribute.getValue() );
		}
		else if ( attribute.getName().equals( BASE_DATOS ) ) {
			setBaseDatos( (String) attribute.getValue() );
		}
		else if ( attribute.getName().equals( TIMEOUT_NOTIFICACION ) ) {
			// A non-numeric timeout value stops initialization with a critical exception instead
			// of keeping the default of 0.
			try {
				setTimeoutNotificacion( Integer.parseInt( (String) attribute.getValue() ));
			} catch ( NumberFormatException nFE ) {
				String mensajeError = getClass().getName() +
					"(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue() ;
				Trace.trace( 64, mensajeError );
				throw new com.ibm.dse.base.DSEException (com.ibm.dse.base.DSEException.critical, "", mensajeError );
			}
		}
    }

		/* Comprobar parametros: base de datos */

    if ( getBaseDatos() == null ) {
		String mensajeError = getClass().getName() +
				"(initializeFrom) :: Parametro \"" + BASE_DATOS + "\" no definido.";
		Trace.trace( 64, mensajeError );
		throw new com.ibm.dse.base.DSEException (com.ibm.dse.base.DSEException.critical, "", mensajeError );
    }

		/* Timeout de notificación */

    if ( getTimeoutNotificacion() == 0 ) {
		String mensajeError = getClass().getName() +
				"(initializeFrom) :: Parametro \"" + TIMEOUT_NOTIFICACION + "\" no definido.";
		Trace.trace( 64, mensajeError );
		throw new com.ibm.dse.base.DSEException (com.ibm.dse.base.DSEException.critical, "", mensajeError );
    }

		/* Accedemos a la base de datos y obtenemos la lista de aplicaciones */

	try {
		// The list is loaded only to check at startup that the database is reachable. The result
		// is discarded, and a failure becomes a critical DSEException so the service does not
		// start.
		getListaAplicaciones();
	}
	catch ( BbvaException bbvaE ) {
		throw new com.ibm.dse.base.DSEException (com.ibm.dse.base.DSEException.critical, "", bbvaE.getMessage());
	}

    return this;
}

	/**
	 * Registrarse a las aplicaciones.
	 *
	 * Se registra de los sistemas 24x7. Lo que significa que a partir de este
	 * momento le enviaran las notificaciones.
	 */
public void registrarAplicacion( Aplicacion24x7 aplicacion )
					throws BbvaException
{
	int codAplicacion	= aplicacion.getAplicacion();

	try {
		// getAplicacion fills the object from the stored record and may overwrite the code passed
		// in. The code is saved beforehand and restored before the update, so the caller's value
		// is what gets stored.
		Aplicacion24x7Persistente.getAplicacion( getBaseDatos(), aplicacion );
		aplicacion.setAplicacion( codAplicacion );
		Aplicacion24x7Persistente.actualizarAplicacion( getBaseDatos(), aplicacion );
	}
	catch ( BbvaARQException bbvaE ) {
		// Any BbvaARQException from the lookup or the update is treated as "not registered yet"
		// and leads to an insert.
		Aplicacion24x7Persistente.insertarAplicacion( getBaseDatos(), aplicacion );
	}
}

protected void setBaseDatos( String newBaseDatos ) {
	baseDatos = newBaseDatos;
}

protected void setTimeoutNotificacion ( int newTimeoutNotificacion ) {
	timeoutNotificacion = newTimeoutNotificacion;
}

public String toString () {

	StringBuffer sb = new StringBuffer();

	// Each call queries the database. A load failure is written into the text instead of being
	// thrown, so toString never fails for that reason.
	sb.append ("<" + getTagName() );
	sb.append (" id=" + getName() );
	sb.append (" " + BASE_DATOS + "=" + getBaseDatos() );
	sb.append (" " + TIMEOUT_NOTIFICACION + "=" + getTimeoutNotificacion() );

	sb.append (" >");

	sb.append( "\nAplicaciones:\n" );
	try {
		sb.append( getListaAplicaciones() );
	} catch ( BbvaException bbvE ) {
		String mensajeError = getClass().getName() +
				"(toString) :: " +
				"Error al cargar la lista de aplicaciones 24 x 7 de la base de datos.";

		sb.append( mensajeError );
	}

	return sb.toString();
}

}
