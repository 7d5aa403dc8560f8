package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Trace;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class BbvaXMLDOMParser {
	
	/**
	 * The last parse result is held per thread, so the result of hayError belongs to the parse
	 * that the calling thread ran most recently.
	 */
	protected static ThreadLocal<BbvaException> error = new ThreadLocal<BbvaException>();

	public static BbvaException getError() {
		return error.get();
	}

	public static boolean hayError() {
		if (getError()!=null)	return true;
		return false;
	}

	public static Document parse( String aString ) {

		Document nodo = null;

		setError(null);
		// The string is read directly as characters, so its content is not re-encoded.
		InputSource is = new InputSource( new StringReader( aString ) );
		try {
			org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

			// set parser features
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
			// no se resuelven entidades externas
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse( is );
			nodo = parser.getDocument();
		} catch ( Exception e ) {
			Trace.trace(8,new StringBuffer("BbvaXMLDOMParser (fatalError)::parse:")
			.append(e.getMessage())
			.toString());
			// On any failure parse returns null; callers must check hayError before using the
			// node.
			setError(new BbvaException("0213"));
		}
		return nodo;
	}

	protected static void setError(BbvaException newError) {
		error.set(newError);
	}
}
