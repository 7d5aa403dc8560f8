/*
 * Runs one request for a transaction. inicializar reads the transaction id from the context, loads
 * its architecture collection and instantiates the request class named in the context. execute
 * then calls preExecute, the request's own execute and postExecute, in that order. Setup failures
 * are traced and rethrown with code "0201", and execution failures with "0203". inicializar must
 * run before execute, because execute relies on the request and the architecture that inicializar
 * sets.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class CapaControlPeticion extends CapaControl {

	/**
	 * Set only through setPeticion in inicializar and null before that, so calling execute first
	 * ends in the generic Throwable branch with code "0203".
	 */
	protected Peticion peticion;
	/**
	 * Key suffix appended to the transaction id; for example, id "TX01" gives the context key
	 * "TX01.Implementacion", whose value is the request class name.
	 */
	public static final String IMPLEMENTACION = "Implementacion";

	public CapaControlPeticion() {
		super();
		peticion = null;
	}

	public void execute() throws BbvaARQException {
		try {
			preExecute();
			getPeticion().execute();
			postExecute();
		} catch (BbvaARQException aBbvaExc) {
			setTipoLog("1");
			escribirDiario(getContexto(), "Se ha producido un error. Descripción: " + aBbvaExc);

			throw aBbvaExc;
		} catch (Throwable aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
					"(execute) :: Error al ejecutar la petición. Transacción: " + getIdTx() +
					". Error: " + aExc.toString());

			// Any other throwable, including runtime errors from the request, is typed with
			// message key "ARQ1511800" before it is journaled.
			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1511800", aExc);
			aBbvaARQExc.setCodigo("0203");

			setTipoLog("1");
			escribirDiario(getContexto(), "Se ha producido un error. Descripción: " + aBbvaARQExc);

			throw aBbvaARQExc;
		}
	}

	protected Peticion getPeticion() {
		return peticion;
	}

	public void inicializar(Context paContext) throws BbvaARQException {
		String lsDato = null;
		String lsArquitectura = null;
		String lsIntercept = null;

		setContexto(paContext);

		try {
			lsDato = "IdTx";
			setIdTx((String)paContext.getValueAt(lsDato));

			// For id "TX01" this reads "TX01.Arquitectura", and that value is itself the name
			// passed to DataElement.readObject.
			lsDato = getIdTx() + "." + "Arquitectura";
			lsArquitectura = (String)paContext.getValueAt(lsDato);

			lsDato = lsArquitectura;
			setArquitectura((KeyedCollection)DataElement.readObject(lsDato));

			// Inicializamos la capa especifica de peticion.
			lsDato = getIdTx() + "." + CapaControlPeticion.IMPLEMENTACION;
			lsDato = (String)getContexto().getValueAt(lsDato);

			// The named class needs an accessible no-argument constructor and must be a Peticion;
			// otherwise one of the ClassNotFound, Instantiation, IllegalAccess or ClassCast
			// branches below maps the failure to "ARQ1500653".
			setPeticion((Peticion)Class.forName(lsDato).newInstance());

			// The id is passed before the request's own inicializar, which receives the same
			// context.
			getPeticion().setIdTx(getIdTx());
			getPeticion().inicializar(paContext);

			setUsarCache(false);
			setNServCache("");

		} catch (BbvaARQException aBbvaExc) {
			throw aBbvaExc;
		} catch (IOException aExc) {
			Trace.trace(this.getClass().getName(), 8, "",
				this.getClass().getName() + "(inicializar) :: Error al cargar el dato: '" +
				lsDato + "'. Transacción: " + getIdTx());

			BbvaARQException aBbvaARQExc =
				new BbvaARQException("ARQ0400050", "04", "10", aExc);

			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		} catch (DSEObjectNotFoundException aExc) {
			Trace.trace(this.getClass().getName(), 64, "",
				this.getClass().getName() + "(inicializar) :: Error al cargar el dato: '" +
				lsDato + "'. Transacción: " + getIdTx());

			BbvaARQException aBbvaARQExc =
				new BbvaARQException("ARQ0401540", "04", "01", aExc);

			aBbvaARQExc.setCodigo("0201");
			aBbvaARQExc.setMsgParameter("SERVICIO", this.getClass().getName());
			aBbvaARQExc.setMsgParameter("ID_TX", getIdTx());
			aBbvaARQExc.setMsgParameter("ELEMENTO", lsDato);
			aBbvaARQExc.setMsgParameter("ERROR", aExc.toString());

			throw aBbvaARQExc;
		} catch (java.lang.ClassCastException aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
				"(inicializar) :: Error al crear la petición. Transacción: '" + getIdTx() +
				"'. Error: " + aExc.toString());

			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500653", aExc);
			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		} catch (java.lang.ClassNotFoundException aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
				"(inicializar) :: Error al cargar capa: '" + lsDato + "'. Transacción: " + getIdTx() +
				" . Mensaje error: " + aExc.getMessage());

			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500653", aExc);
			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		} catch (java.lang.InstantiationException aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
				"(inicializar) :: Error al cargar capa: '" + lsDato + "'. Transacción: " + getIdTx() +
				" . Mensaje error: " + aExc.getMessage());

			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500653", aExc);
			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		} catch (java.lang.IllegalAccessException aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
				"(inicializar) :: Error al cargar capa: '" + lsDato + "'. Transacción: " + getIdTx() +
				" Mensaje error: " + aExc.getMessage());

			BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500653", aExc);
			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		} catch (Throwable aExc) {
			Trace.trace(this.getClass().getName(), 8, "", this.getClass().getName() +
				"(inicializar) :: Error genérico. Transacción: " + getIdTx() +
				" . Mensaje error: " + aExc.getMessage());

			BbvaARQException aBbvaARQExc = null;

			aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ1500658", aExc);
			aBbvaARQExc.setCodigo("0201");

			throw aBbvaARQExc;
		}

	}

	/**
	 * Reached only when preExecute and the request's execute both return normally.
	 */
	protected void postExecute() throws BbvaARQException {
		String lsRespuesta = "OK";

		setTipoLog("1");
		escribirDiario(getContexto(), lsRespuesta);
	}

	protected void preExecute() throws BbvaARQException {

		String lsPeticion = null;

		try {
			String lsDato = "CapaFormateo.Nombre";
			// The formatter class name comes from the key "CapaFormateo.Nombre" in the
			// architecture collection, and the formatter is initialised with the same context.
			setCapaFormateo((CapaFormateo)Class.forName((String)getArquitectura().getValueAt(lsDato)).newInstance());
			getCapaFormateo().inicializar(getContexto());

			lsPeticion = getCapaFormateo().formatear();
		} catch (Exception aExc) {
		}

		// Type "0" is used only for this entry with the formatted request; every other journal
		// entry in the class uses "1".
		setTipoLog("0");
		escribirDiario(getContexto(), lsPeticion);
	}

	protected void setPeticion(Peticion aPeticion) {
		peticion = aPeticion;
	}

}
