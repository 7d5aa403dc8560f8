/*
 * Supplies naming contexts backed by the static map NOMBRES. Each context is a dynamic proxy that
 * answers lookup of a String name from the map and close with nothing, and rejects every other
 * call. All contexts share the map.
 */
package com.meltenix.ii.sf.modelo;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Naming service of the tests (java.naming.factory.initial): lookup and close over the names bound in NOMBRES.
 */
public class ContextoJndiPruebas implements InitialContextFactory {

	public static final ConcurrentHashMap<String, Object> NOMBRES = new ConcurrentHashMap<String, Object>();

	public Context getInitialContext(Hashtable<?, ?> entorno) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, (p, m, args) -> {
			// lookup with a Name argument is not matched here and falls through to
			// OperationNotSupportedException.
			if (m.getName().equals("lookup") && args[0] instanceof String) {
				Object o = NOMBRES.get(args[0]);
				if (o == null)
					throw new NameNotFoundException((String) args[0]);
				return o;
			}
			if (m.getName().equals("close"))
				return null;
			throw new OperationNotSupportedException(m.getName());
		});
	}
}
