package com.meltenix.ii.sf.base;

import com.ibm.dse.base.AditionalDataInterface;
import com.ibm.dse.base.AditionalDataManager;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.Delimiter;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.RecordFormat;
import com.ibm.dse.base.ServerOperation;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class RequestFormat extends com.ibm.dse.base.HashtableFormat {

	private Vector errores;

	public final static boolean REUTILIZABLE = false;

	public RequestFormat() {
		// Instances are created as non-reusable because the errors vector holds state from a
		// single unformat call.
		super();
		// Se asume que no es reutilizable.
		setReutilizable(REUTILIZABLE);
	}

	public java.lang.Object clone() {

		// Se apoya en el clone del padre.
		RequestFormat rqF = (RequestFormat) super.clone();

		// Se clona el vector de errores si existe.
		Vector err = rqF.getErrores();
		if (err != null) {

			// The clone gets its own copy of the errors vector, but the loop below replaces
			// entries in the original vector err, not in the copy.
			rqF.setErrores((Vector) err.clone());
			int numErrores = err.size();

			for (int i = 0; i < numErrores; i++) {
				if (err.get(i) instanceof FormatElement)
					err.set(i, ((FormatElement) err.get(i)).clone());
			}

			return rqF;
		}

		return rqF;
	}

	public Vector getErrores() {
		return errores;
	}

	public void inicializarErrores() {
		setErrores(new Vector());
	}

	public boolean isReutilizable() {

		// Always returns the constant false, whatever setReutilizable was given.
		return REUTILIZABLE;

	}

	public String obtenerDataName(String parametro) {
		String extractedString = new String();

		// A leading "=" (index 0) is not treated as a separator, so "=x" returns the whole string;
		// "nombre=valor" returns "nombre".
		if (parametro.indexOf("=") > 0) {
			extractedString = parametro.substring(0, parametro.indexOf("="));
			return extractedString;
		} else {
			return parametro;
		}
	}

	public String obtenerValor(String parametro) throws com.ibm.dse.base.DSEInvalidArgumentException {
		String extractedString = new String();
		if (parametro.length() > 0)
			extractedString = parametro.substring(parametro.indexOf("=") + 1, parametro.length());
		return extractedString;
	}

	/**
	 * @param newErrores java.util.Vector
	 */
	public void setErrores(Vector newErrores) {
		errores = newErrores;
	}

	/**
	 * This method extracts data from text and stores it into data elements in the context.
	 * 
	 * @param param java.lang.String
	 * @param aContext com.ibm.dse.base.Context
	 * @return com.ibm.dse.base.DataElement
	 */
	public com.ibm.dse.base.DataElement unformat(
		String param,
		com.ibm.dse.base.Context aContext)
		throws
			com.ibm.dse.base.DSEInvalidRequestException,
			com.ibm.dse.base.DSEInvalidArgumentException {

		String tempString = param;

		// If this element has aditional data then copy it into context
		if (hasAditionalData())
			AditionalDataManager.addAditionalData(this, aContext);

		for (int i = 0; i < getElements().size(); i++) {

			try {
				if (getElements().elementAt(i) instanceof FormatElement) {

					// Cast element to format element
					FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);

					if (aFormatElement instanceof AditionalDataInterface) {
						AditionalDataInterface aditionalData = (AditionalDataInterface) aFormatElement;
						if (aditionalData.hasAditionalData())
							AditionalDataManager.addAditionalData(aditionalData, aContext);
						AditionalDataManager.copyAdtionaldata(this, aditionalData);
					}

					// Extract information
					String[] extractedArray = aFormatElement.extract(tempString);

					// If element is not constant then put data in context
					if (!aFormatElement.isConstant()) {

						// If element does not exist in context then ignore
						// request input
						try {
							// Get data from context
							Object aDataElement;
							// Each extracted token is "name=value"; the name selects the context
							// element and only the value part is unformatted into it.
							aDataElement = aContext.getElementAt(obtenerDataName(extractedArray[0]));

							if (aDataElement instanceof com.ibm.dse.base.Context) {
								String value = obtenerValor(extractedArray[0]);
								aFormatElement.unformat(value, (com.ibm.dse.base.Context) aDataElement);
							} else {
								String value = obtenerValor(extractedArray[0]);
								aFormatElement.unformat(value, (com.ibm.dse.base.DataElement) aDataElement);
							}
						} catch (com.ibm.dse.base.DSEObjectNotFoundException e) {
						}

					}
					// The remaining text after this element's token feeds the next element, so
					// element order must match the parameter order in param.
					tempString = extractedArray[1];

				} // End if
			} catch (Exception e) {

				// getErrores() is null unless inicializarErrores or setErrores ran first; this
				// overload initialises it on the first error.
				if (getErrores() == null)
					inicializarErrores();
				getErrores().addElement(getElements().elementAt(i));
			}
		} // End for

		return aContext.getKeyedCollection();

	}

	/**
	 * This method extracts data from text and stores it into data elements in the operation context.
	 * 
	 * @param param java.lang.String
	 * @param op com.ibm.dse.base.ServerOperation
	 * @return com.ibm.dse.base.DataElement
	 */
	public com.ibm.dse.base.DataElement unformat(
		String param,
		com.ibm.dse.base.ServerOperation op)
		throws
			com.ibm.dse.base.DSEInvalidRequestException,
			com.ibm.dse.base.DSEInvalidArgumentException {

		return unformat(param, op.getContext());

	}

	/**
	 * Extrae los parametros del request, incluidos los de RecordFormat, y los guarda en el contexto.
	 */

	public com.ibm.dse.base.DataElement unformat(
		HttpServletRequest req,
		com.ibm.dse.base.Context aContext)
		throws
			com.meltenix.ii.sf.base.BbvaException {

		String nombreElementoProtocolo = new String();
		Object aDataElement = null;
		String[] cadena;
		String extractedArray = new String();
		String description = null;
		DataElement dE = null;
		Object[] erroresArray = null;
		int nErrores = 0;

		// Errors are reset on every request; failures are collected per element and reported
		// together at the end instead of stopping at the first.
		inicializarErrores();

		// If this element has aditional data then copy it into context
		if (hasAditionalData())
			AditionalDataManager.addAditionalData(this, aContext);

		for (int i = 0; i < getElements().size(); i++) {

			try {
				if (getElements().elementAt(i) instanceof FormatElement) {
					
					// Cast element to format element
					FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);

					if (aFormatElement instanceof AditionalDataInterface) {
						AditionalDataInterface aditionalData = (AditionalDataInterface) aFormatElement;
						if (aditionalData.hasAditionalData())
							AditionalDataManager.addAditionalData(aditionalData, aContext);
						AditionalDataManager.copyAdtionaldata(this, aditionalData);
					}

					if (aFormatElement instanceof RecordFormat) {

						extractedArray = new String();
						Enumeration enumeration = ((RecordFormat) aFormatElement).getEnumeration();
						while (enumeration.hasMoreElements()) {

							FormatElement subElement = (FormatElement) enumeration.nextElement();
							// Each sub-field is read from the request parameter of its own name
							// and appended with the record's delimiter, so the record is rebuilt
							// as one delimited string; a missing parameter makes cadena null and
							// the element is recorded as an error.
							cadena = req.getParameterValues(subElement.getDataElementName());

							extractedArray =
								extractedArray + cadena[0] + ((Delimiter) (Object) aFormatElement).delimiterChar;

							aDataElement = obtainDataElement(aFormatElement, aContext);

							if (aDataElement instanceof com.ibm.dse.base.Context)
								aFormatElement.unformat(extractedArray, (com.ibm.dse.base.Context) aDataElement);
							else
								aFormatElement.unformat(
									extractedArray,
									(com.ibm.dse.base.DataElement) aDataElement);

						}
						if (!aFormatElement.isConstant()) {
							cadena = req.getParameterValues(aFormatElement.getDataElementName());
							// This overwrites the accumulated record string with the record's own
							// parameter value plus a delimiter.
							extractedArray = cadena[0] + ((Delimiter) (Object) aFormatElement).delimiterChar;

							aDataElement = obtainDataElement(aFormatElement, aContext);

							if (aDataElement instanceof com.ibm.dse.base.Context)
								aFormatElement.unformat(extractedArray, (com.ibm.dse.base.Context) aDataElement);
							else
								aFormatElement.unformat(
									extractedArray,
									(com.ibm.dse.base.DataElement) aDataElement);

						}

					} else { // end if RecordFormat
						cadena = req.getParameterValues(aFormatElement.getDataElementName());
						// A missing request parameter passes null to unformat rather than skipping
						// the element; what happens next depends on the element's unformat.
						if (cadena == null)
							extractedArray = null;
						else
							extractedArray = cadena[0];
	
						// If element is not constant then put data in context
						if (!aFormatElement.isConstant()) {
	
							description = aFormatElement.getDescription();
							// A non-blank description names the context element to fill in place
							// of the data element name; if that lookup fails, the element is
							// recorded as an error.
							if (description.trim().equals("")) {
								aDataElement = obtainDataElement(aFormatElement, aContext);
							} else {
								try {
									aDataElement = aContext.getElementAt(description);
								} catch (Exception e) {
									throw e;
								}
							}
							if (aDataElement instanceof com.ibm.dse.base.Context)
								aFormatElement.unformat(extractedArray, (com.ibm.dse.base.Context) aDataElement);
							else
								aFormatElement.unformat(
									extractedArray,
									(com.ibm.dse.base.DataElement) aDataElement);
						}
					}
				} // End if
			} catch (Exception e) {
				// The error list stores data element names, which become the arguments of the
				// exception thrown below.
				this.getErrores().addElement(((FormatElement) getElements().elementAt(i)).getDataElementName());
				Trace.trace(
					this.getClass().getName(),
					64,
					"",
					"Error al desformatear request format. " + e);

			}
		} // End for

		nErrores = getErrores().size();
		if (nErrores > 0) {
			erroresArray = new Object[nErrores];
			getErrores().copyInto(erroresArray);
			// Any failed element turns the whole unformat into a BbvaException with code
			// "0109"/"03", even though the other elements were already written to the context.
			throw new com.meltenix.ii.sf.base.BbvaException("0109", "03", erroresArray);
		}

		return aContext.getKeyedCollection();

	}
	/**
	 * Extrae los parametros del request y los guarda en el contexto de la operacion.
	 * 
	 * @param req javax.servlet.http.HttpServletRequest
	 * @param op com.ibm.dse.base.ServerOperation
	 * @return com.ibm.dse.base.DataElement
	 */

	public com.ibm.dse.base.DataElement unformat(HttpServletRequest req, com.ibm.dse.base.ServerOperation op)
		throws com.meltenix.ii.sf.base.BbvaException {

		return unformat(req, op.getContext());
	}
	/**
	 * Este metodo prepara los datos que llegan en un Hashtable, incluidos los de RecordFormat.
	 * 
	 * @param htRequest
	 *            com.ibm.dse.base.Hashtable
	 * @param op
	 *            Server Operation
	 */

	public com.ibm.dse.base.DataElement unformat(Hashtable htRequest, ServerOperation op)
		throws com.meltenix.ii.sf.base.BbvaException {

		Context aContext = op.getContext();

		String nombreElementoProtocolo = new String();
		Object aDataElement = null;
		String[] cadena = new String[2];
		String extractedArray = new String();
		String description = null;
		DataElement dE = null;
		Object[] erroresArray = null;
		int nErrores = 0;

		inicializarErrores();
		// cadena is reused as a holder; only index 0 is ever read.
		cadena[0] = null;
		cadena[1] = null;

		// Unlike the servlet variant, this path never copies additional data into the context.
		for (int i = 0; i < getElements().size(); i++) {

			try {
				if (getElements().elementAt(i) instanceof FormatElement) {

					// Cast element to format element
					FormatElement aFormatElement = (FormatElement) getElements().elementAt(i);

					if (aFormatElement instanceof RecordFormat) {

						extractedArray = new String();
						Enumeration enumeration = ((RecordFormat) aFormatElement).getEnumeration();
						while (enumeration.hasMoreElements()) {

							FormatElement subElement = (FormatElement) enumeration.nextElement();
							cadena[0] = (String) htRequest.get(subElement.getDataElementName());

							extractedArray =
								extractedArray + cadena[0] + ((Delimiter) (Object) aFormatElement).delimiterChar;

							aDataElement = obtainDataElement(aFormatElement, aContext);

							if (aDataElement instanceof Context)
								aFormatElement.unformat(extractedArray, (Context) aDataElement);
							else
								aFormatElement.unformat(extractedArray, (DataElement) aDataElement);

						}
						if (!aFormatElement.isConstant()) {
							cadena[0] = (String) htRequest.get(aFormatElement.getDataElementName());
							// A missing key is recorded as an error for this element.
							if (cadena[0] == null)
								throw new IllegalArgumentException(aFormatElement.getDataElementName());
							extractedArray = cadena[0] + ((Delimiter) (Object) aFormatElement).delimiterChar;

							aDataElement = obtainDataElement(aFormatElement, aContext);

							if (aDataElement instanceof Context)
								aFormatElement.unformat(extractedArray, (Context) aDataElement);
							else
								aFormatElement.unformat(extractedArray, (DataElement) aDataElement);

						}

					} else { // end if RecordFormat
						cadena[0] = (String) htRequest.get(aFormatElement.getDataElementName());
						if (cadena[0] == null)
							extractedArray = null;
						else
							extractedArray = cadena[0];
	
						// If element is not constant then put data in context
						if (!aFormatElement.isConstant()) {
	
							description = aFormatElement.getDescription();
							if (description.trim().equals("")) {
								aDataElement = obtainDataElement(aFormatElement, aContext);
							} else {
								try {
									aDataElement = aContext.getElementAt(description);
								} catch (Exception e) {
									throw e;
								}
							}
							if (aDataElement instanceof Context)
								aFormatElement.unformat(extractedArray, (Context) aDataElement);
							else
								aFormatElement.unformat(extractedArray, (DataElement) aDataElement);
						}
					}
				} // End if
			} catch (Exception e) {
				this.getErrores().addElement(((FormatElement) getElements().elementAt(i)).getDataElementName());
				Trace.trace(64, "", "Error al desformatear request format. " + e);

			}
		} // End for

		nErrores = getErrores().size();
		if (nErrores > 0) {
			erroresArray = new Object[nErrores];
			getErrores().copyInto(erroresArray);
			throw new BbvaException("0109", "03", erroresArray);
		}

		return aContext.getKeyedCollection();

	}
}
