package com.meltenix.ii.sf.servicios.guc.beanmapper;

import org.jdom.Document;

/**
 * Maps a bean to a JDOM document; the work is done by org.jdom.contrib.beans.BeanMapper
 * (jdom-contrib), whose errors come out as this package's BeanMapperException.
 */
public class BeanMapper extends org.jdom.contrib.beans.BeanMapper {

	/**
	 * Only the jdom-contrib BeanMapperException is converted; its message is kept and it stays
	 * attached as the cause.
	 */
	public Document toDocument(Object bean) throws BeanMapperException {
		try {
			return super.toDocument(bean);
		} catch (org.jdom.contrib.beans.BeanMapperException ex) {
			throw new BeanMapperException(ex.getMessage(), ex);
		}
	}
}
