/*
 * Keeps an in-memory subscription table that tells polling clients whether they have pending
 * messages, counted per family as decimal strings. Each hayMensajes call registers an unknown
 * client if the table has room, links the session id to that client, refreshes the client's
 * last-query time and answers from the family counts. iniDatosMsj loads those counts and marks the
 * client initialized, and addDatosMsj and delDatosMsj adjust them. isConectado derives each
 * client's state from the last-query time, the session timeout and a fixed initialization window,
 * and every other operation branches on that state. Both maps are changed only while holding the
 * flags monitor, and bajaSesion unlinks a session and drops the client once its last session ends.
 */
package com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos;

import com.meltenix.ii.sf.guc.FuncionesGuc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementación del servicio de acceso a datos de la suscripcion. Los datos
 * se almacenan en un HashMap, donde la clave es el id del cliente y el valor
 * un DatosCliente con los datos de contenido e información sobre la
 * conexión del cliente. Otro HashMap relaciona cada id de sesión con su
 * cliente.
 **/
public class DaoSuscripcionHashMap implements IDaoSuscripcion {
	/**
	 * Upper bound on the number of clients in flags. A new client is registered only while
	 * flags.size() is below it, so if the preference cannot be read and this stays 0, no client is
	 * ever registered.
	 */
	protected int maxUsr = 0;
	/**
	 * Session timeout in milliseconds, compared against System.currentTimeMillis() in isConectado.
	 * If it stays 0, a client counts as expired as soon as a millisecond passes after its last
	 * query.
	 */
	protected long maxTiempoSesion = 0;
	/**
	 * Client id to DatosCliente. Its monitor is the single lock that guards both this map and
	 * sesiones.
	 */
	protected HashMap flags = null;
	/**
	 * Session id to client id. It is written under the flags monitor, in hayMensajes and in
	 * bajaSesion.
	 */
	protected HashMap sesiones = null;
	
	/**
	 * Both preferences are parsed as int. If either lookup or parse throws, the error is logged
	 * and any field not yet set keeps 0; for example, a bad gucSusMaxTiempoSesion leaves maxUsr
	 * read but the timeout at 0.
	 */
	public DaoSuscripcionHashMap() {
		this.sesiones = new HashMap();
		this.flags = new HashMap();
		
		try	{
			this.maxUsr = Integer.parseInt(FuncionesGuc.getPref("gucSusMaxUsr"));
			this.maxTiempoSesion = Integer.parseInt(FuncionesGuc.getPref("gucSusMaxTiempoSesion"));
		} catch (Exception ex) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-01010| " +
					"Error al obtener gucSusMaxUsr y/o " +
					"gucSusMaxTiempoSesion de las prefrencias ", ex.toString());
		}

        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
				"DaoSuscripcionHashMap",
				new StringBuffer("Se ha fijado el tamaño maximo de tabla a: ")
									.append(this.maxUsr).append(", y el tiempo ")
									.append("maximo de sesion a: ")
									.append(this.maxTiempoSesion).toString());
        
	}

	/**
	 * Unlinks the session and, if its client is still in flags in any state (including expired),
	 * decrements the session count or removes the client when this was its last session. Returns
	 * true only when the client entry itself was removed.
	 */
	public boolean bajaSesion(String idSesion) {
        String idCliente = null;
		DatosCliente datos = null;
		boolean resultado = false;
        
        synchronized(this.flags) {
            idCliente = (String)this.sesiones.remove(idSesion);
        }
        // isConectado runs outside the lock, so the entry can go between this check and the get
        // below (e.g. another session of the client ends at the same time); then datos is null
        // and nothing is left to drop.
        if (this.isConectado(idCliente) != USUARIO_DESCONOCIDO) {
            synchronized(this.flags) {
                datos = (DatosCliente)this.flags.get(idCliente);
                // A count of 1 or less means this was the last session, so the whole entry goes.
                // For example, 2 sessions become 1 on this call, and the next call removes the
                // client.
                if (datos != null && datos.getNumSesiones() <= 1) {
                    this.flags.remove(idCliente);
                    resultado = true;
                } else if (datos != null) {
                    datos.setNumSesiones(datos.getNumSesiones() - 1);
                    this.flags.put(idCliente, datos);
                }
            }
    
            FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
    				"Baja en tabla de sesiones de Suscripcion",
    				new StringBuffer("IdCliente: ").append(idCliente)
    									.append(", IdSesion: ").append(idSesion)
    									.toString(),
    				idSesion);
        }
		
		return resultado;
	}
	
	/**
	 * Accepts any registered client, even an expired one, because the check is only against
	 * USUARIO_DESCONOCIDO. The caller's map becomes the client's family map as is, so later
	 * addDatosMsj and delDatosMsj calls change that same map object.
	 */
	public void iniDatosMsj(String idCliente, Map familias) {
		DatosCliente datos = null;
		
		synchronized(this.flags) {
			if (this.isConectado(idCliente) > USUARIO_DESCONOCIDO) {
				datos = (DatosCliente) this.flags.get(idCliente);
                datos.setFamilias(familias);
                // Setting this flag is what lets isConectado return USUARIO_CONECTADO for this
                // client until its session expires.
                datos.setInicializado(true);
                this.flags.put(idCliente, datos);
	        
		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
						new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
						datos.toString());
			} else {
		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
						"|Codigo: GUC-03-01005| DaoSuscripcionHashMap.iniDatosMsj(): " +
						"Mensaje sin destinatario valido", new StringBuffer("Ha llegado un mensaje para el cliente: ")
														.append(idCliente).append(" que no esta conectado")
														.append(" o no existe en el sistema").toString());
			}
		}
	}

	/**
	 * Adds per-family message counts, but only for a connected client. Clients that are waiting,
	 * uninitialized or expired are logged and left unchanged.
	 */
	public void addDatosMsj(String idCliente, Map familias) {
		DatosCliente datos = null;
		Iterator iter = null;
		Map familiasDatos = null;
		String familia = null;
		String numFamilia = null;
		int numero = 0;
		int resultado = 0;
		
		synchronized(this.flags) {
			if (this.isConectado(idCliente) == USUARIO_CONECTADO) {
				datos = (DatosCliente) this.flags.get(idCliente);
				familiasDatos = datos.getFamilias();
				iter = familias.keySet().iterator();
				while (iter.hasNext()) {
					familia = (String)iter.next();
					numFamilia = (String)familias.get(familia);
					// A non-numeric count throws NumberFormatException here. Families already
					// processed in this call stay changed, because familiasDatos is the stored map
					// itself.
					numero = (Integer.parseInt(numFamilia));
					if (numero > 0) {
						if (familiasDatos.containsKey(familia)) {
							// Worked case: stored "3" plus incoming "2" stores "5". A non-positive
							// value set by iniDatosMsj, such as "-4", plus "2" gives -2, so the
							// family is removed.
							resultado = Integer.
											parseInt((String)familiasDatos
															.get(familia));
								resultado += numero;
								if (resultado > 0) {
									familiasDatos.put(familia,
											String.valueOf(resultado));
								} else {
									familiasDatos.remove(familia);
								}
						} else {
							// A new family keeps the incoming string itself, which has already
							// parsed to a positive number.
							familiasDatos.put(familia, numFamilia);
						}
					} else {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
								"|Codigo: GUC-03-01006| DaoSuscripcionHashMap.addDatosMsj(): " +
								"Numero de familias no valido", "Han llegado flags de una familia con un numero " +
								"de mensajes no valido. Posible error en los datos de las tablas");
					}
				}
				datos.setFamilias(familiasDatos);
				this.flags.put(idCliente, datos);

		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
						new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
				        datos.toString());
			} else {
		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
						"|Codigo: GUC-03-01005| DaoSuscripcionHashMap.addDatosMsj(): " +
						"Mensaje sin destinatario valido", new StringBuffer("Ha llegado un mensaje para el cliente: ")
														.append(idCliente).append(" que no esta conectado")
														.append(" o no existe en el sistema").toString());
			}
		}
		
	}

	/**
	 * Mirror of addDatosMsj that subtracts counts. It has the same connected-only rule and the
	 * same handling of non-positive or non-numeric input.
	 */
	public void delDatosMsj(String idCliente, Map familias) {
		DatosCliente datos = null;
		Iterator iter = null;
		Map familiasDatos = null;
		String familia = null;
		String numFamilia = null;
		int numero = 0;
		int resultado = 0;
		
		synchronized(this.flags) {
			if (this.isConectado(idCliente) == USUARIO_CONECTADO) {
				datos = (DatosCliente) this.flags.get(idCliente);
				familiasDatos = datos.getFamilias();
				iter = familias.keySet().iterator();
				while (iter.hasNext()) {
					familia = (String)iter.next();
					numFamilia = (String)familias.get(familia);
					numero = (Integer.parseInt(numFamilia));
					if (numero > 0) {
						if (familiasDatos.containsKey(familia)) {
							resultado = Integer.
											parseInt((String)familiasDatos
															.get(familia));
								// A family that reaches zero or below is removed rather than
								// stored. For example, stored "3" minus "5" gives -2, the family
								// disappears, and a later query for it answers false.
								resultado -= numero;
								if (resultado > 0) {
									familiasDatos.put(familia,
											String.valueOf(resultado));
								} else {
									familiasDatos.remove(familia);
								}
						} else {
	/*
	 * Si entra por aqui, es porque se ha intentado borrar una familia que no
	 * existe, o porque ya estaba vacia o porque nunca estuvo: lo que sea
	 */
							FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
									"|Codigo: GUC-03-01007| DaoSuscripcionHashMap.delDatosMsj(): " +
									"Intento de borrar una familia que no esta" ,
									new StringBuffer("Se ha intentado borrar datos de una familia que no existe ")
										.append("para el usuario: ").append(idCliente)
										.append(". Posible error en los datos de las tablas").toString());
						}
					} else {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
								"|Codigo: GUC-03-01006| DaoSuscripcionHashMap.delDatosMsj(): " +
								"Numero de familias no valido",
								"Ha llegado una familiar con un numero de " +
								"mensajes no valido. Posible error en los datos de las tablas");
					}
				}
				datos.setFamilias(familiasDatos);
				this.flags.put(idCliente, datos);

		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
						new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
						datos.toString());
			} else {
		        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
						"|Codigo: GUC-03-01005| DaoSuscripcionHashMap.delDatosMsj(): " +
						"Mensaje sin destinatario valido", new StringBuffer("Ha llegado un mensaje para el cliente: ")
														.append(idCliente).append(" que no esta conectado")
														.append(" o no existe en el sistema").toString());
			}
		}
	}
	
	/**
	 * Returns true for an unknown client, an uninitialized client, a full table, or any family with
	 * a count above 0. True means "go and check", not proof of messages.
	 */
	public boolean hayMensajes(String idCliente, String idSesion) {
		// All three hayMensajes overloads share the same registration and session-counting steps.
		// They differ only in which families they test once the client is connected.
		boolean resultado = false;
		DatosCliente datos = null;
		Iterator iter = null;
		boolean parar = false;

		synchronized(this.flags) {
			// Only an unknown client is registered as new, with a session count of 1. An expired
			// client takes the branch below, which keeps its entry and counts a new session.
			if (this.isConectado(idCliente) <= USUARIO_DESCONOCIDO) {
				// With the table full, datos stays null, no session is linked and nothing is
				// stored, yet the method still answers true.
				if (this.flags.size() < this.maxUsr) {
					datos = new DatosCliente();
					datos.setNumSesiones(1);
					datos.setInicializado(false);
					datos.setUltimaConsulta(System.currentTimeMillis());
	                this.sesiones.put(idSesion, idCliente);
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Cliente Suscrito",
							new StringBuffer("IdCliente: ").append(idCliente).toString(),
							idSesion);
				} else {
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
									"|Codigo: GUC-03-01008| DaoSuscripcionHashMap.hayMensajes(): Se " +
									"ha alcanzado el numero maximo de " +
									"usuarios permitidos en la tabla de " +
									"suscripcion",
									new StringBuffer("Tamaño tabla = ")
										.append(this.flags.size()).toString(),
									idSesion);
				}
				resultado = true;
			} else {
				// ultimaConsulta is refreshed before the second isConectado call. As a result, an
				// expired client counts as active again, and an uninitialized client whose 10000
				// ms window had passed goes back to waiting, because that window is measured from
				// the same timestamp.
				datos = (DatosCliente) this.flags.get(idCliente);
				datos.setUltimaConsulta(System.currentTimeMillis());
				// A session id already in sesiones, for this or any other client, is neither
				// remapped nor counted again. Repeated polls from one session therefore leave
				// numSesiones unchanged.
				if (!this.sesiones.containsKey(idSesion)) {
					this.sesiones.put(idSesion, idCliente);
					datos.setNumSesiones(datos.getNumSesiones() + 1);
				    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Sesion del Cliente",
							new StringBuffer("IdCliente: ").append(idCliente)
												.append(", IdSesion: ").append(idSesion).toString(),
							idSesion);
				}
				// Any state other than connected answers true, because there are no initialized
				// counts to test yet.
				if (this.isConectado(idCliente) == USUARIO_CONECTADO) {
					iter = datos.getFamilias().values().iterator();
					while ((iter.hasNext())&&(!parar)) {
						// Stops at the first family whose count parses above 0; an empty family
						// map gives false.
						if (Integer.parseInt((String)iter.next()) > 0) {
							resultado = true;
							parar = true;
						}
					}
				} else {
					resultado = true;
				}
			}
			// Con la tabla llena no se da de alta al cliente
			if (datos != null) {
				this.flags.put(idCliente, datos);
			}
		}
        
        // String.valueOf writes "null" when the table was full and no client was created.
        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
        		new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
		        String.valueOf(datos));
        
		return resultado;
	}

	/**
	 * Same flow as the two-argument overload, but a connected client answers true only if the
	 * given family is present with a count above 0. An absent family gives false.
	 */
	public boolean hayMensajes(String idCliente, String idSesion, String familia) {
		boolean resultado = false;
		DatosCliente datos = null;

		synchronized(this.flags) {
			if (this.isConectado(idCliente) <= USUARIO_DESCONOCIDO) {
				if (this.flags.size() < this.maxUsr) {
					datos = new DatosCliente();
					datos.setNumSesiones(1);
					datos.setInicializado(false);
					datos.setUltimaConsulta(System.currentTimeMillis());
	                this.sesiones.put(idSesion, idCliente);
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Cliente Suscrito",
							new StringBuffer("IdCliente: ").append(idCliente).toString(),
							idSesion);
				} else {
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
									"|Codigo: GUC-03-01008| DaoSuscripcionHashMap.hayMensajes(): Se " +
									"ha alcanzado el numero maximo de " +
									"usuarios permitidos en la tabla de " +
									"suscripcion",
									new StringBuffer("Tamaño tabla = ")
										.append(this.flags.size()).toString(),
									idSesion);
				}
				resultado = true;
			} else {
				datos = (DatosCliente) this.flags.get(idCliente);
				datos.setUltimaConsulta(System.currentTimeMillis());
				if (!this.sesiones.containsKey(idSesion)) {
					this.sesiones.put(idSesion, idCliente);
					datos.setNumSesiones(datos.getNumSesiones() + 1);
				    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Sesion del Cliente",
							new StringBuffer("IdCliente: ").append(idCliente)
												.append(", IdSesion: ").append(idSesion).toString(),
							idSesion);
				}
				if (this.isConectado(idCliente) == USUARIO_CONECTADO) {
					if ((datos.getFamilias().containsKey(familia))
							&& (Integer.parseInt((String)datos.getFamilias()
														.get(familia))
								> 0)) {
						resultado = true;
					}
				} else {
					//Si aun no esta inicializado, debe contestar positivamente
					resultado = true;
				}
			}
			// Con la tabla llena no se da de alta al cliente
			if (datos != null) {
				this.flags.put(idCliente, datos);
			}
		}
        
        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
        		new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
		        String.valueOf(datos));
        
		return resultado;
	}

	/**
	 * Same flow again. A connected client answers true if any listed family has a count above 0,
	 * checked in list order and stopping at the first hit, so an empty list gives false.
	 */
	public boolean hayMensajes(String idCliente, String idSesion, List familias) {
		boolean resultado = false;
		DatosCliente datos = null;
		Iterator iter = null;
		String familia = null;
		boolean parar = false;

		synchronized(this.flags) {
			if (this.isConectado(idCliente) <= USUARIO_DESCONOCIDO) {
				if (this.flags.size() < this.maxUsr) {
					datos = new DatosCliente();
					datos.setNumSesiones(1);
					datos.setInicializado(false);
					datos.setUltimaConsulta(System.currentTimeMillis());
	                this.sesiones.put(idSesion, idCliente);
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Cliente Suscrito",
							new StringBuffer("IdCliente: ").append(idCliente).toString(),
							idSesion);
				} else {
			        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
									"|Codigo: GUC-03-01008| DaoSuscripcionHashMap.hayMensajes(): Se " +
									"ha alcanzado el numero maximo de " +
									"usuarios permitidos en la tabla de " +
									"suscripcion",
									new StringBuffer("Tamaño tabla = ")
										.append(this.flags.size()).toString(),
									idSesion);
				}
				resultado = true;
			} else {
				datos = (DatosCliente) this.flags.get(idCliente);
				datos.setUltimaConsulta(System.currentTimeMillis());
				if (!this.sesiones.containsKey(idSesion)) {
					this.sesiones.put(idSesion, idCliente);
					datos.setNumSesiones(datos.getNumSesiones() + 1);
				    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
							"DaoSuscripcionHashMap.hayMensajes(): Nuevo Sesion del Cliente",
							new StringBuffer("IdCliente: ").append(idCliente)
												.append(", IdSesion: ").append(idSesion).toString(),
							idSesion);
				}
				if (this.isConectado(idCliente) == USUARIO_CONECTADO) {
					iter = familias.iterator();
					while ((iter.hasNext())&&(!parar)) {
						familia = (String)iter.next();
						if ((datos.getFamilias().containsKey(familia))&&
								(Integer.parseInt((String)datos.getFamilias().get(familia)) > 0)) {
							resultado = true;
							parar = true;
						}
					}
				} else {
					//Si aun no esta inicializado, debe contestar positivamente
					resultado = true;
				}
			}
			// Con la tabla llena no se da de alta al cliente
			if (datos != null) {
				this.flags.put(idCliente, datos);
			}
		}
        
        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
        		new StringBuffer("Flags del Cliente ").append(idCliente).toString(),
		        String.valueOf(datos));

		return resultado;
	}
	
	/**
	 * Not synchronized itself: every caller holds the flags monitor except the first check in
	 * bajaSesion. The expiry test comes before the initialization test, so an expired client
	 * reports USUARIO_SESION_TERMINADA whether or not it was initialized.
	 */
	public int isConectado(String idCliente) {
		// Milliseconds after the last query during which an uninitialized client is still waiting
		// rather than uninitialized.
		int intervaloInicializacion = 10000;
		// -5 matches no state constant and is replaced on every path.
		int resultado = -5;
		DatosCliente datos = null;

		if (!this.flags.containsKey(idCliente)) {
			resultado = USUARIO_DESCONOCIDO;
		} else {
			datos = (DatosCliente) this.flags.get(idCliente);
			// Worked case with maxTiempoSesion 60000 and ultimaConsulta 1000. At 5000 an
			// uninitialized client is waiting, since 11000 is not below 5000. At 12000 it is
			// uninitialized. At 62000 it is expired whatever its flag, since 61000 is below 62000.
			if ((datos.getUltimaConsulta() + this.maxTiempoSesion) 
					< System.currentTimeMillis()) {
				resultado = USUARIO_SESION_TERMINADA;
			} else if (!datos.isInicializado()) {
					if ((datos.getUltimaConsulta()
											+ intervaloInicializacion) 
						< System.currentTimeMillis()) {
						resultado = USUARIO_NO_INICIALIZADO;
					} else {
						resultado = USUARIO_ESPERANDO_INICIALIZACION;
					}
			} else {
				resultado = USUARIO_CONECTADO;
			}
		}
		
		return resultado;
	}
}
