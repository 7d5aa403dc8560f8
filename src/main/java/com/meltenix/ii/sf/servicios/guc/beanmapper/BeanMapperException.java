package com.meltenix.ii.sf.servicios.guc.beanmapper;

/**
 * Error mapping a bean to XML (see BeanMapper).
 */
public class BeanMapperException extends org.jdom.contrib.beans.BeanMapperException {

	/**
	 * Extends the jdom-contrib exception, so handlers for that type also catch this one.
	 */
	public BeanMapperException(String message, Exception cause) {
		super(message, cause);
	}
}
