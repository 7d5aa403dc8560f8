/*
 * Turns text into an object of a requested class. Strings pass through unchanged. A factory
 * registered for that exact class comes next. Failing that, the class's public single-String
 * constructor is called by reflection, after six primitive types are swapped for their wrapper
 * classes. The constructor registers a Date factory.
 */
package com.meltenix.ii.sf.servicios.guc.beanmapper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class StringConverter {
	
	public interface Factory {
		Object instantiate(String text);
	}
	public static class DateFactory implements Factory {

		public Object instantiate(String string) {
			return DateUtils.parseDate(string);
		}
		
	}
	protected Map factories = new HashMap();
	
	public StringConverter() {
	  try {
		// Registers DateFactory for java.util.Date; a later setFactory call for the same class
		// replaces it.
		factories.put(Class.forName("java.util.Date"), new DateFactory());
	  } catch (ClassNotFoundException ex) {
	  }
	}
	
	public void setFactory(Class type, Factory factory) {
		factories.put(type, factory);
	}
	
	/**
	 * Convierte el texto al tipo pedido: usa la factoria registrada o,
	 * si no hay, el constructor (String) del tipo (primitivos por su envoltorio).
	 */
	public Object parse(String string, Class type) {
		if (type == String.class) return string;
		
		Factory factory = (Factory)factories.get(type);
		// Factories are looked up before the primitive-to-wrapper swap, so a factory for int.class
		// matches only int.class, not Integer.class.
		if (factory != null) return factory.instantiate(string);

		if (type == short.class) type = Short.class;
		if (type == int.class) type = Integer.class;
		if (type == long.class) type = Long.class;
		if (type == boolean.class) type = Boolean.class;
		if (type == char.class) type = Character.class;
		if (type == byte.class) type = Byte.class;
		Constructor ctor;
		try {
			ctor = type.getConstructor(argString);
		} catch (NoSuchMethodException ex) {
			// Null is returned when the type has no public constructor taking one String.
			return null;
		}
		if (ctor != null) {
			try {
				// Constructor failures, such as Integer("abc"), are printed and turned into null.
				return ctor.newInstance(new Object[] { string });
			} catch (Exception ex) {
				System.err.println("Couldn't instantiate " + type + "(" + string + ")");
				ex.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	protected static Class[] argString = new Class[] { String.class };
}
