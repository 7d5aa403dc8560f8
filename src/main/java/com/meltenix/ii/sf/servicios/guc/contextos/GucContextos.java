package com.meltenix.ii.sf.servicios.guc.contextos;

import com.meltenix.ii.sf.guc.GucException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;

import java.util.Vector;

/**
 * Clase El proposito de esta clase es de tener operaciones y/o metodos comunes para resolver
 * Ciertas funcionalidades con lo que a contextos IBM DSE se refiere. 
 */
public class GucContextos {
	
	/**
	 * Version label kept in the class; nothing shown reads it.
	 */
	static final String VERSION="2008-10-30";
	/**
	 * Shared by all callers and updated without synchronization, so concurrent calls may produce
	 * duplicate suffixes.
	 */
	static long contador = 1;
	/**
	 * 
	 * Obtiene valor de un Contexto String en el Global de Sistema
	 * El campo en el contexto Global debe ser Tipo <field> 
	 * Si el campo es <kColl> o <iColl> o un campo distinto de <field>
	 * NO funcionara
	 * Cuando se tiene la necesidad de asegurar obtener un String (Campo simple texto)
	 */	
	public static String getCtxGlobalStr(String clavecampo) throws GucException {
		String	me = null;
		String	row = null;
		Object	obj = null;
		boolean haycampo = true;
		Context ctx = null;

		// Any failure, including a missing context, is caught; if the lookup of the context itself
		// fails, ctx is still null and building the message throws NullPointerException instead of
		// GucException.
		try {
            ctx = Context.getContextNamed("GlobalBbvaNetContext");
            obj = ctx.getValueAt(clavecampo);                                           
		} catch (Exception ex) {
			me = "getCtxGlobalStr(): " + ctx.getName() 
					+ " - " + ctx.getType()
					+ " : En el Contexto Global no existe el campo: "
					+ clavecampo + "| INFO: Mensaje Excepcion : "
					+ ex.toString()
					+ ", Tipo Excepcion : " + ex.getClass();
			haycampo = false;
		} 
		 
		if (haycampo) {
				if (obj!=null){
					if (obj instanceof String) {
						row = (String) obj;
					} else {
						throw new GucException("getCtxGlobalStr(): " + ctx.getName() 
								+ " - " + ctx.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "Tipo de dato incorrecto ! Posible kColl/iColl/Fecha etc. "
								+ "Debería ser <field> (texto)"
								+ " | INFO: Valor: " + obj + " , Tipo : " + obj.getClass()
								);
					}					
				} else {
					// A field that exists with a null value is returned as an empty string, never
					// null.
					row ="";
				}
			return (row);
		} else {
			throw new GucException(me);
		}
		
	}


	/**
	 * Para obtener valor de cualquier campo en el Contexto Global
	 * la vantaja que regresa en Objeto, se obtiene como el tipo
	 * de objeto dependiendo del campo <kColl><iColl> <field> en [obj]
	 * Si quieres un campo que sabes es <field> (String) entonces
	 * utiliza la operacion [getCtxGlobalStr]
	 */
	
	 public static Object getCtxGlobalObj (String clavecampo)  throws GucException {
		 Object  obj 	= null;
		 Context ctx 	= null;

		// Unlike the String variant, any value type is returned, and a present field holding null
		// comes back as null.
		try {
            ctx = Context.getContextNamed("GlobalBbvaNetContext");
            obj = ctx.getValueAt(clavecampo);
		} catch (Exception ex2) {
			// The message says session context although the lookup is on the global context.
			throw new GucException("getCtxGlobalObj(): " + ctx.getName() 
					+ " - " + ctx.getType()
					+ " : En el Contexto Sesion no existe el Campo: " + clavecampo
					+ " | INFO: Mensaje Excepcion : " + ex2.toString() + ", Tipo Excepcion : " + ex2.getClass()
					   );
		}
		
		return obj;
	}


	/**
	 *
	 * Obtiene un dato del Contexto de Sesion (padre del padre del contexto de la operacion)
	 * requiere Context de la operacion (param 1) [theContext], debe ser de tipo OP
	 * nombre de la variable (param 2) (key values) [clavecampo]
	 *
	 * Esta operacion verifica que exista y que se tenga un buen tipo de dato (<field> texto).
	 * Cuando se tiene la necesidad de asegurar obtener un String (Campo simple texto)
	 * Regresa el valor, o "" si es nulo; en otro caso lanza GucException con el mensaje de error.
	 */
		
	public static String getCtxSesionStr(Context theContext, String clavecampo) throws GucException {
		String	row = null;
		Object	obj = null;
		boolean haycampo = true;
		Context ctx = null;
		String me = null;

		try {
			// Only an operation context is accepted; the session context is taken as its
			// grandparent.
			if (theContext.getType().equals("OP")) {
				ctx = theContext.getParent().getParent();
				obj = ctx.getElementAt(clavecampo).getValue();
			} else {
				haycampo = false;
				me ="getCtxSesionStr(): " + theContext.getName() 
						+ " - " + theContext.getType()
						+ " : " + "El Contexto recibido no es el de la OP, es de tipo"
						+ theContext.getType();
			}	
		} catch (Exception ex) {
			// If getType or getParent fails before ctx is set, ctx is null here and this line
			// throws NullPointerException.
			me = "getCtxSesionStr(): " + ctx.getName() 
					+ " - " + ctx.getType()
					+ " : En el Contexto Sesion no existe el Campo: "
					+ clavecampo + " | INFO: Mensaje Excepcion : "
					+ ex.toString()
					+ ", Tipo Excepcion : " + ex.getClass();
			haycampo = false;
		} 
		 
		if (haycampo) {
			if (obj!=null) {
				if (obj instanceof String) {
					row = (String) obj;
				} else {
					// In this library a kColl value arrives as a Hashtable and an iColl as a
					// Vector, so each gets its own message.
					if (obj instanceof Hashtable) {
						throw new GucException("getCtxSesionStr(): " + ctx.getName() 
								+ " - " + ctx.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "detectado <kColl>");
					} else if  ( obj instanceof Vector ) {
						throw new GucException("getCtxSesionStr(): " + ctx.getName() 
								+	" - " + ctx.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "detectado <iColl>"
								);
					} else {
						throw new GucException("getCtxSesionStr(): " + ctx.getName() 
								+ " - " + ctx.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "tipo incorrecto, debería ser <field> (texto)"
								+ " | INFO: Valor: " + obj + " , TipoClase : " +obj.getClass() 
								);
					}
				}	
			 } else {
				row ="";
			 }
			return (row);
		} else {
			throw new GucException(me);
		}
	}

	/**
     * Utilizado para poder obtener varios Obj de un mismo contexto
	 * Ideal para obtener un <kColl> y trabajar con todos los campos ... 
	 */
	 public static Object getCtxSesionObj (Context theContext, String clavecampo)  throws GucException {
		 Object  obj 	 = null;
		 Context ctx 	 = null;

		 // Solo contexto tipo OP
		if (theContext.getType().equals("OP")) {
			try {
				ctx = theContext.getParent().getParent();
				// Uses getValueAt, unlike getCtxSesionStr which goes through getElementAt.
				obj = ctx.getValueAt(clavecampo);
			} catch (Exception ex2) {
				throw new GucException("getCtxSesionObj(): " + ctx.getName() 
							   + " - " + ctx.getType()
							   + " : En el Contexto Sesion no existe el Campo: " + clavecampo
							   + " | INFO: Mensaje Excepcion : " + ex2.toString() 
							   + ", Tipo Excepcion : " + ex2.getClass()
							   );
			}
		} else {
			throw new GucException("getCtxSesionObj(): " + theContext.getName() 
					+ " - " + theContext.getType()
					+ " : "
					+ "El Contexto recibido no es el de la OP, es de tipo"
					+ theContext.getType()
					);
		}
		return obj;
	}
	
	/**
	 * 	Ideal para regresar un Campo de tipo "normal" o simple (field)
	 *  Puede ser cualquier campo que este en el Contexto recibido
	 */
	public static String getCtx (Context theContext, String clavecampo) throws GucException {
		String	row = null;
		Object	obj = null;
		
		boolean haycampo  = true;
		String me =null;

		try {
			// Reads straight from the given context, with no walk up to parent contexts.
			obj = theContext.getElementAt(clavecampo).getValue();
		} catch (Exception ex) {
			me = "getCtx(): " + theContext.getName() 
					+ " - " + theContext.getType()
					+ " : En el Contexto Actual no existe el Campo: "
					+ clavecampo + " | INFO: Mensaje Excepcion : "
					+ ex.toString()
					+ ", Tipo Excepcion : " + ex.getClass();
			haycampo = false;
		} 
		 
		if (haycampo) {
			if (obj!=null) {
				if (obj instanceof String) {
					row = (String) obj;
				} else {
					if (obj instanceof Hashtable) {
						throw new GucException("getCtx(): " + theContext.getName() 
								+ " - " + theContext.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "detectado <kColl>");
					} else if  ( obj instanceof Vector ) {
						throw new GucException("getCtx(): " + theContext.getName() 
								+	" - " + theContext.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "detectado <iColl>"
								);
					} else {
						throw new GucException("getCtx(): " + theContext.getName() 
								+ " - " + theContext.getType()
								+ " : Error en campo [" + clavecampo + "], "
								+ "tipo incorrecto, debería ser <field> (texto)"
								+ " | INFO: Valor: " + obj + " , TipoClase : " +obj.getClass() 
								);
					}
				}	
			 } else {
				// As in the other String getters, null becomes the empty string.
				row ="";
			 }
			return (row);
		} else {
			throw new GucException(me);
		}
	}
	
	/**
	 * Para poder construir o agregar campos en un Contexto 
	 * Sirve para formas especializadas de un caso de uso
	 * 
	 * Requiere: el context (Global, Sesion, Accion), el nombre del campo y el valor del campo
	 */
	
	public static void creaCampoContexto (Context ctx, String nombreCampo, String valorCampo) throws DSEInvalidRequestException {
		// The field is added directly; a name that already exists makes addElement throw
		// DSEInvalidRequestException.
		DataField df = new DataField ();
		df.setName(nombreCampo);
		df.setValue(valorCampo);
		ctx.addElement(df);
	}
	
	/**
	 * Agrega un campo <field> con nombre y valor a la kColl recibida
	 */
	
	public static void creaCampoKColl (KeyedCollection kc, String nombreCampo, String valorCampo) throws DSEInvalidRequestException {
		DataField df = new DataField ();
		df.setName(nombreCampo);
		df.setValue(valorCampo);
		kc.addElement(df);
	}
	
	
	/**
	 * Creo un Kcoll deacuerdo al context (GLOBAL, SESION, ACCION), Agregandolo Automaticamente.
	 */
	public static KeyedCollection creaKCollContexto (Context ctx, String nombre) throws DSEInvalidRequestException {
		KeyedCollection kc = new KeyedCollection ();
		kc.setName(nombre);
		ctx.addElement(kc);
		return kc;
	}
	 
	/**
	 * Crea una kColl hija dentro de kc; si ya existe una kColl con ese nombre
	 * en el contexto, le agrega el sufijo "--" y un contador
	 */
	
	public static KeyedCollection creaKCollHija (Context ctx, KeyedCollection kc, String nombre) throws DSEInvalidRequestException {
		KeyedCollection usar = null; 
		// With no context there is no duplicate check and the name is used as given.
		if (ctx==null) {
			usar = new KeyedCollection();
			usar.setName(nombre);
			kc.addElement(usar);
		} else {
			usar = buscaKColl (ctx,nombre);
			// A name already found anywhere in the context gets a suffix, for example "datos--3"
			// when the counter is 3; the counter is then increased.
			if (usar != null) {
				usar = new KeyedCollection();
				usar.setName(nombre+"--"+contador);
				contador++;
				kc.addElement(usar);
			} else {
				usar = new KeyedCollection();
				usar.setName(nombre);
				kc.addElement(usar);
			}
		}
		return usar;
	}
	
	/**
	 * Busca una kColl por nombre en el contexto; regresa null si no existe
	 */
	
	public static KeyedCollection buscaKColl (Context ctx, String nombre){
		Object o = null;
		KeyedCollection kc = null;
		
		try {
			// The "*." prefix searches the name at any depth of the context, not only at the top
			// level.
			o = ctx.getElementAt("*."+nombre);
		} catch (DSEObjectNotFoundException e) {
			o = null;
		}
		
		// A match that is not a kColl, such as a field, is treated as not found and gives null.
		if (o!=null) {
			if (o instanceof KeyedCollection){
				kc = (KeyedCollection) o;
			} 
		}
		return kc;
	}
}
