/*
 * Checks an XML digital signature carried inside a string document and reports the outcome as a
 * two-element array. initializeFrom reads the service tag to set the IXSIL initialization file
 * path, the debug flag and the signature namespace prefix. On every call, execute first runs init,
 * then parses the document with schema validation and builds a Verifier over the DOM. If
 * verification throws SignatureException, the call returns a failure status. Any other error is
 * traced and rethrown as a typed exception with code ARQ1300000.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ServicioVerificacionXMLdsig extends Service
{
	private static final String _aTraceID = "VXDS";
	private static final String _FIRMA_VALIDA = "_FIRMA_VALIDA";
	private static final String _FIRMA_INCORRECTA = "_FIRMA_INCORRECTA";
	private String _IXSIL_INIT = "";
	private String _dsig_Prefix = "ds";
	private boolean _IXSIL_DEBUG = false;

public ServicioVerificacionXMLdsig()
{
	super();
	Trace.trace(this.getClass().getName(), 32, _aTraceID, "Construyendo Servicio de Verificacion de Firma XMLdsig");
}

/**
 * Returns {_FIRMA_VALIDA, ""} when the signature verifies, or {_FIRMA_INCORRECTA, exception
 * message} when it does not. aXMLns and aXMLns_SchemaLocation are paired for schema validation
 * during parsing.
 */
public String[] execute(String aSigned_XML, String aXMLns, String aXMLns_SchemaLocation, String aSignatureSelector) throws BbvaARQException
{
	String[] resultado = new String[2];
	try
	{
		init();
		// Parseamos el documento XML origen
		Document DOM_DSIG = parseXMLDocument(aSigned_XML, aXMLns, aXMLns_SchemaLocation);
		ByteArrayInputStream originalDoc = new ByteArrayInputStream(aSigned_XML.getBytes());
		// The base URI uses the data scheme, with the whole signed text as its scheme-specific
		// part, and is handed to the Verifier.
		URI baseURI = new URI("data", null , aSigned_XML, null, null);

		// Cadena de Namespaces
		String namespaceDecls ="";

		namespaceDecls = new StringBuffer().append(_dsig_Prefix).append(" ").append("http://www.w3.org/2000/09/xmldsig#").toString();
		String xmlns = new StringBuffer().append(aXMLns).append(" ").append(aXMLns_SchemaLocation).toString();

		// Inicializamos el handler que verifica la firma
		Verifier verifier = new Verifier(DOM_DSIG, baseURI, aSignatureSelector, namespaceDecls);

		// Verificar la firma digital
		verifier.getSignature().verify();
		resultado[0] = _FIRMA_VALIDA;
		resultado[1] = "";

	}
	catch(SignatureException th)
	{
		// A failed signature check is an expected result, so it is reported in the array instead
		// of being thrown.
		resultado[0] = _FIRMA_INCORRECTA;
		resultado[1] = th.getMessage();
	}
	catch(Throwable th)
	{
		Trace.trace(this.getClass().getName(), 8, _aTraceID, new StringBuffer().append("Se ha producido un error durante la firma: ").append(th).toString());
		// Parse, initialization and any other non-signature failures end up here.
		throw BbvaARQException.tipificarExcepcion("ARQ1300000",th);
	}
	return resultado;
}

/*********************************************
   Inicializacion detalle
*********************************************/
protected void init() throws DSEException
{
	// Runs on every execute. It registers the IAIK provider and initializes IXSIL from a file URI
	// whose path is _IXSIL_INIT. When debugging is enabled, the debug log goes to standard output.
	// Any failure becomes a critical DSEException.
	try
	{
		// Añadimos el proveedor de IAIK
		IAIK.addAsProvider(false);
		IXSILInit.init(new URI("file",null,_IXSIL_INIT,null,null));
		// Debug info
		if(_IXSIL_DEBUG)
		{
			IXSILInit.setPrintDebugLog(true);
			IXSILInit.setDebugLogPrintStream(System.out);
		}
	}
	catch(Throwable e)
	{
		Trace.trace(this.getClass().getName(), 8, _aTraceID, new StringBuffer().append("Se ha producido un error durante la inicialización del servicio de firma: ").append(e).toString());
		throw new DSEException(DSEException.critical,"", new StringBuffer().append("Error en la inicializacion del servicio de firma: ").append(e.getMessage()).toString());
	}
}

/**
 * The initialization data comes from the XML definition of the service.
 *
 * @param aTag the service tag
 * @exception IOException
 * @exception DSEException
 * @return Object
 */
public Object initializeFrom(Tag aTag) throws IOException, DSEException
{
	// Attribute names are matched case-insensitively. Unrecognized names, including those handled
	// by the empty branches, are ignored.
	super.initializeFrom(aTag);
	Enumeration myEnum = aTag.getAttrList().elements();
	while (myEnum.hasMoreElements())
	{
		TagAttribute myAttr = (TagAttribute)myEnum.nextElement();
		String fValor = (String)myAttr.getValue();
		String fTipo = myAttr.getName();

		if(fTipo.equalsIgnoreCase("IXSIL_INIT"))
		{
			_IXSIL_INIT = fValor;
		}
		else if(fTipo.equalsIgnoreCase("IXSIL_DEBUG"))
		{
			// Only yes, si or true, in any letter case, turn debugging on. Any other value leaves
			// the flag as it was, which is false by default.
			if (fValor.equalsIgnoreCase("yes") || fValor.equalsIgnoreCase("si") || fValor.equalsIgnoreCase("true"))
			{
				_IXSIL_DEBUG = true;
			}
		}
		else if(fTipo.equalsIgnoreCase("DSIG_PREFIX"))
		{
			_dsig_Prefix = fValor;
		}
		else if(fTipo.equalsIgnoreCase(""))
		{
		}
		else if(fTipo.equalsIgnoreCase(""))
		{
		}
		else if(fTipo.equalsIgnoreCase(""))
		{
		}
		//Otros valores no se atienden en esta version.
	}
	return this;
}

/**
 * Document to verify and XMLNS_ID namespace ID
 **/
protected Document parseXMLDocument(String aXMLdoc, String aXMLNS_ID, String aSchemaLocation) throws Throwable
{
	try
	{
		// External general and parameter entities and external DTD loading are disabled, while XML
		// Schema validation is enabled.
		DOMParser parser = new DOMParser();
		// No se resuelven entidades externas del documento recibido
		parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		parser.setFeature("http://apache.org/xml/features/validation/schema",true);
		// The value is a namespace and location pair separated by a space, for example "urn:a
		// a.xsd", which binds that namespace to its schema.
		parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",new StringBuffer().append(aXMLNS_ID).append(" ").append(aSchemaLocation).toString());
		// The text is read as characters, so the encoding its prologue names plays no part.
		InputSource is = new InputSource(new java.io.StringReader(aXMLdoc));
		parser.parse(is);
		Document DOMFirmado = parser.getDocument();
		return DOMFirmado;	
	}
	catch(Throwable thr)
	{
		throw thr;
	}
}

/**
 * Renders the configuration as an opening tag, for example <tag id=name _dsig_Prefix=ds
 * _IXSIL_DEBUG=false _IXSIL_INIT= >.
 */
public String toString()
{
	StringBuffer sb = new StringBuffer();

	sb.append(new StringBuffer().append("<").append(getTagName()).toString());
	sb.append(new StringBuffer().append(" id=").append(getName()).toString());
	sb.append(new StringBuffer().append(" _dsig_Prefix=").append(_dsig_Prefix).toString());
	sb.append(new StringBuffer().append(" _IXSIL_DEBUG=").append(_IXSIL_DEBUG).toString());
	sb.append(new StringBuffer().append(" _IXSIL_INIT=").append(_IXSIL_INIT).toString());
	sb.append(" >");

	return sb.toString();
}
}
