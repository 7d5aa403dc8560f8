package com.meltenix.ii.sf.sucesos.ajax;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Operaci&oacute;n de negocio <code>op_sucesos</code>.
 */
public class OpSucesos extends OperacionPresentacion {
	/**
	 * Constructor por defecto.
	 *
	 * @see com.meltenix.ii.sf.operacion.OperacionPresentacion#OperacionPresentacion()
	 */
	public OpSucesos() {
	}

	/**
	 * Operaci&oacute;n que a&ntilde;ade el nombre al constructor que la crea en DSE.
	 *
	 * @param anOperationName
	 *           Nombre de esta OP
	 * @throws IOException
	 */
	public OpSucesos(final String anOperationName) throws IOException {
		super(anOperationName);
	}

	/**
	 * Operaci&oacute;n que a&ntilde;ade el nombre al constructor de la superclase generando el contexto local.
	 *
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEInvalidRequestException
	 * @see com.meltenix.ii.sf.operacion.OperacionPresentacion#OperacionPresentacion(java.lang.String, com.ibm.dse.base.Context)
	 */
	public OpSucesos(final String anOperationName, final Context aParentContext) throws IOException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * Operaci&oacute;n que a&ntilde;ade el nombre al constructor de la superclase situando el contexto local en el contexto cuyo nombre se ha pasado.
	 *
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEObjectNotFoundException
	 * @throws DSEInvalidRequestException
	 * @see com.meltenix.ii.sf.operacion.OperacionPresentacion#OperacionPresentacion(java.lang.String, java.lang.String)
	 */
	public OpSucesos(final String anOperationName, final String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * Obtiene de este un elemento del contexto de la jsp
	 *
	 * @param elem
	 *           (String)
	 * @return (Object)
	 * @throws SucesoException
	 */
	public Object getCtxOp(final String elem) throws SucesoException, DSEObjectNotFoundException {
		return getContext().getElementAt(elem).getValue();
	}

	/**
	 * Establece en este el valor de un elemento de su contexto
	 *
	 * @param clave
	 *           (String)
	 * @param valor
	 *           (String)
	 * @throws SucesoException
	 */
	public void setCtxOp(final String clave, final String valor) throws SucesoException {
		Suceso.setCtx(getContext(), clave, valor);
	}

	/**
	 * Ejecuci&oacute;n. A partir de los datos se que reciben de la AC (parciales por secciones de la misma o globales) se generan los sucesos cliente en
	 * al contexto de la jsp para que la inserci&oacute;n en las propiedades del componente sea autom&aacute;tica.
	 */
	public void ejecutar() {
		/** id del Suceso */
		String ns = "??";

		try {
			/** Creo esta operacion de Modelo. */
			final OmSucesos om = (OmSucesos) creaOM("om_sucesos");

			// ============================================================
			// Procesamiento del Suceso
			// ============================================================
			/** seccion ADICIONAL [adi] */
			om.procesaSeccion("adi");
			/** id del Suceso */
			ns = preProcesaAdicional();
			/** seccion CABECERA [cab] */
			om.procesaSeccion("cab");
			// The adi section must be handled first: the suceso id it returns names the detail
			// collection below.
			construyeSuceso("cab", ns, "jsCabeceraSuceso", "jsCabecera");
			/** seccion CONTEXTO [ctx] */
			om.procesaSeccion("ctx");
			construyeSuceso("ctx", ns, "jsContextoSuceso", "jsContexto");
			/** seccion DETALLE [det] */
			om.procesaSeccion("det");
			// The detail KeyedCollection is named after the suceso id, unlike the fixed names of
			// the header and context.
			construyeSuceso("det", ns, "sucesoAbad", ns);
			// ============================================================

			construyeSucesoAdicional(ns);
		}
		catch (final Exception e) {
			// ns is still "??" when the failure comes before the id is read. Errors go to the
			// diary only; ejecutar never throws.
			escribirDiarioRendimientoSuceso(ns, e.toString());
		}
	}

	/**
	 * Obtiene los datos de una salida determinada de la Operaci&oacute;n de Modelo
	 *
	 * @param om
	 *           (String)
	 * @return (HashMap)
	 * @throws SucesoException
	 */
	private HashMap salidaOm(final String om) throws SucesoException, DSEObjectNotFoundException {
		HashMap salida_om = null;
		final Object o = getCtxOp("om_sucesos-data.salida" + om);
		if (o != null) {
			// The cast assumes the map stored there by OmSucesos.parseQueryString.
			salida_om = (HashMap) o;
		}
		return salida_om;
	}

	/**
	 * Preproceso: Obtiene el tipo de Suceso de la AC
	 *
	 * @return (String)
	 * @throws SucesoException
	 */
	private String preProcesaAdicional() throws SucesoException, DSEObjectNotFoundException {
		/** Salida adicional de la Operaci&oacute;n de Modelo. */
		HashMap salida_om = null;
		/** OBjeto en el HashMap. */
		Object obj = null;
		/** Tipo de Suceso. */
		String ns = null;

		/** Extraemos los datos de la Salida de la OM. */
		salida_om = salidaOm("adi");
		// tipoSuceso is removed from the shared map so that it is not copied later as a field of
		// the adi section.
		if (salida_om != null) {
			/** Obtenemos el tipo de Suceso. */
			obj = salida_om.get("tipoSuceso");
			if (obj != null) {
				ns = (String) obj;
			}
			else {
				throw new SucesoException("Error desde el Cliente: Falta el tipo de Suceso !!!");
			}
			/** Borramos esta Clave. */
			salida_om.remove("tipoSuceso");
		}
		else {
			throw new SucesoException("Error de Sucesos Cliente: Problemas con la Salida Adicional de la OM de Arquitectura");
		}

		return ns;
	}

	/**
	 * Construye los Sucesos Cabecera, Contexto y Detalle
	 *
	 * @param om
	 *           (String)
	 * @param ns
	 *           (String)
	 * @param c
	 *           (String)
	 * @param kcn
	 *           (String)
	 * @throws SucesoException
	 * @throws DSEInvalidRequestException
	 * @throws IOException
	 */
	private void construyeSuceso(final String om, final String ns, final String c, final String kcn) throws DSEObjectNotFoundException, SucesoException,
			DSEInvalidRequestException, IOException {
		/** Salidas de la Operaci&oacute;n de Modelo. */
		/** Salida contiene todos los campos de la secci&oacute;n. */
		HashMap salida_om = null;

		/** Extraemos los datos de la Salida de la OM. */
		salida_om = salidaOm(om);
		// Each entry becomes a collection field named "opi." plus the key, and also a context
		// field holding the value; for example, importe=10 gives opi.importe and importe="10".
		if (salida_om != null) {
			if (Suceso.estaActivadaSalidaXml()) {
				/** Escribe en Diario de Suceso JSP. */
				escribirDiarioRendimientoSuceso(ns + " [" + om + "]", salida_om);
			}

			/** Generamos las entradas a la Util. */
			/** Creando el Campo en el Contexto. */
			Suceso.creaCampoCtx(getContext(), c, kcn);
			/** Creando la KeyedCollection en el Contexto. */
			final KeyedCollection kc = Suceso.creaKCollCtx(getContext(), kcn);
			/** Recorremos el HashMap. */
			final Iterator it = salida_om.entrySet().iterator();
			/** Entrada del HashMap. */
			Map.Entry e = null;
			/** Clave del HashMap. */
			String campo = null;
			/** Valor del HashMap. */
			String valor = null;
			while (it.hasNext()) {
				e = (Map.Entry) it.next();
				campo = (String) e.getKey();
				valor = (String) e.getValue();
				/** Insertamos el Campo en la Coleccion. */
				Suceso.creaCampoKColl(kc, campo, "opi." + campo);
				/** Insertamos el Valor en el Contexto. */
				Suceso.creaCampoCtx(getContext(), campo, valor);
			}
		}
		else {
			throw new SucesoException("Error de Sucesos Cliente: Problemas con la Salida " + om + " de la OM de Arquitectura");
		}
	}

	/**
	 * Construye campos de Sucesos AS extraidos de los campos de Aplicaci&oacute;n
	 *
	 * @param ns
	 *           (String)
	 * @throws DSEInvalidRequestException
	 * @throws DSEObjectNotFoundException
	 * @throws IOException
	 * @throws SucesoException
	 */
	private void construyeSucesoAdicional(final String ns) throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException, SucesoException {
		/** Salida adicional de la Operaci&oacute;n de Modelo. */
		HashMap salida_om = null;

		/** Extraemos los datos de la Salida de la OM. */
		salida_om = salidaOm("adi");
		if (salida_om != null) {
			if (Suceso.estaActivadaSalidaXml()) {
				/** Escribe en Diario de Suceso JSP. */
				escribirDiarioRendimientoSuceso(ns + " [adi]", salida_om);
			}

			/** Generamos las entradas a la Util. */
			/** Creando los Campos en el Contexto. */
			String tg = (String) salida_om.get("timeGen");
			salida_om.remove("timeGen");
			// Both values are written two context levels up, not in this operation's own context.
			Suceso.creaCampoCtx(getContext().getParent().getParent(), "timeGenJs", tg);

			final Object obj = salida_om.get("version");
			String v = null;
			if (obj != null) {
				v = (String) obj;
			}
			else {
				throw new SucesoException("Error desde el Cliente: Falta la versión del Suceso !!!");
			}
			// The adi map is shared with preProcesaAdicional, which has already taken out
			// tipoSuceso.
			salida_om.remove("version");
			Suceso.creaCampoCtx(getContext().getParent().getParent(), "versionJs", v);
		}
		else {
			throw new SucesoException("Error de Sucesos Cliente: Problemas con la Salida Adicional de la OM de Arquitectura en la Construcción");
		}

	}

	/**
	 * Escribe los datos del cliente en el diario de rendimiento
	 *
	 * @param nombreSuceso
	 *           (String)
	 * @param o
	 *           (Object)
	 */
	private void escribirDiarioRendimientoSuceso(final String nombreSuceso, final Object o) {

		KeyedCollection datos;

		try {
			datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataRendimiento");

			datos.setValueAt("info_capa", "R");
			datos.setValueAt("timestamp", FechaHora.fechahoraactual());
			datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData"))
					.getElementAt("Aplicacion").getValue());
			datos.setValueAt("om", "OpSucesos");
			datos.setValueAt("suceso", nombreSuceso);
			// The data is written into the "tiempo" field as text, using the toString of the map
			// or message.
			datos.setValueAt("tiempo", "JDOM#Datos Cliente : " + o);

			Diario.write(datos);
		}
		catch (final Exception e) {
			// A failure to write the diary is only traced, so reporting an error never throws.
			Trace.trace("Suceso", 32, "",
					"Error al escribir en el Diario de 'Rendimiento'. Clase: '" + OperacionPresentacion.class.getName() + ".escribirDiarioRendimiento(String)'. Error: " + e.toString());
		}

	}

}
