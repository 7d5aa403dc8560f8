package com.meltenix.ii.sf.guc.listener;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.GestorSuscripcion;

import java.util.Map;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Se usa para programar las acciones a tomar cuando se cierra una session web.
 * Actualmente se emplea para desuscribir al usuario de los mensajes</p>
 *
 */
public class GucSessionListener implements HttpSessionListener {

	/**
	 * Acciones a realizar cuando se crea una sesion nueva.
	 *
	 * @param se HttpSessionEvent. La session.
	 */
	public void sessionCreated(HttpSessionEvent se) {
		// En principio, no hacemos nada al crear la sesion
	}

	/**
	 * <p>Acciones a realizar cuando se destruye una sesion</p>
	 * <p>Si la suscripci&oacute;n est&aacute; activa, da de baja la sesi&oacute;n en el gestor de suscripci&oacute;n</p>
	 *
	 * @param se HttpSessionEvent. La session.
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
		String idSesion = null;
		Map contextos = null;
		// solo si el GUC, la suscripcion y el gestor de suscripcion estan activos
		if ((FuncionesGuc.estaActivadoGuc()) && (FuncionesGuc.estaActivadoSuscripcion())&&
			(GestorSuscripcion.isActive())) {
			// Both the id and the context map are read here, before the session is gone; only
			// these two values are passed on to the subscription manager.
			idSesion = se.getSession().getId();
			contextos = FuncionesGuc.getCtxAbad(se.getSession());
			// The log calls around bajaSesion mark the start and end of the unsubscribe, so a
			// missing second entry means bajaSesion threw.
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
					"Se va a destruir una sesion",
					new StringBuffer("idSesion: ")
					.append(idSesion)
					.toString(),
					idSesion);
			// damos de baja la sesion en el dao
			GestorSuscripcion.getGestorSuscripcion().bajaSesion(idSesion, contextos);
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
					"Se ha destruido una sesion",
					new StringBuffer("idSesion: ")
					.append(idSesion)
					.toString(),
					idSesion);
		}
	}

}
