/*
 * Reuters control layer whose preExecute obtains a Reuters session identifier before the main
 * exchange. It builds a temporary session context chained to the root context, loads and runs a
 * multichannel operation, reads its Salida.IdSesion, and stores it in OMComun.NumeroOperacion of
 * this layer's context; the formatting layer later reads it from there. Every failure is mapped to
 * a BbvaARQException, and the operation and the temporary context are released afterwards. A
 * private helper writes a multichannel operation's data to Diario, and the instance field
 * STATUS_JOURNAL switches the log type from "0" to "1" after the first successful write.
 */
package com.meltenix.ii.sf.comunicaciones.reuters;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.comunicaciones.CapaControl;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.meltenix.ii.sf.servicios.Diario;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class CapaControlReuters extends CapaControl {

	/** 
	 * Indica estado de auditora de la transaccion
	 */
	private boolean STATUS_JOURNAL = false;


	/**
	 * Escribe en diario la informacion de la operacion multicanal
	 */
	private void escribirDiario(OperacionMulticanal oM) {
		
		// Nothing is written unless the journal runs at multichannel level; when it does, any
		// failure in the outer block is only traced at level 8, so journaling never makes the
		// caller fail.
		if (com.meltenix.ii.sf.servicios.Diario.isNivelMulticanal()) {


			try{
			
				String aLog = null;

				//Tipo de log segun el estado del diario
				if (this.STATUS_JOURNAL) {
					// The log type is "1" once this instance has completed a write, because
					// STATUS_JOURNAL is set only after Diario.write returns, and "0" until then.
					aLog = "1";
				} else {
					aLog = "0";
				}//END IF


				//Recuperamos la informacion a escribir en el diario y la rellenamos
				com.ibm.dse.base.KeyedCollection datos = (com.ibm.dse.base.KeyedCollection)com.ibm.dse.base.DataElement.getExternalizer().readObject("DiarioDataMulticanal");
				// The record template and the global data are loaded by name from the
				// externalizer; if either cannot be read, the outer catch traces the error and no
				// record is written.
				com.ibm.dse.base.KeyedCollection global = (com.ibm.dse.base.KeyedCollection)com.ibm.dse.base.DataElement.getExternalizer().readObject("GlobalBbvaNetData");


				datos.setValueAt("info_capa", "M");
				datos.setValueAt("tipo_log", aLog);
				datos.setValueAt("timestamp", com.meltenix.ii.sf.utilsabad.FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", global.getElementAt("Aplicacion").getValue());

				// The flag is true only if both emulator fields were set; a null "emulada" value
				// throws in toString, abandoning this block silently.
				boolean datosEmuladorInformados = false;

				try
				{
					datos.setValueAt("emulada", oM.getValueAt("emulada").toString());
					// The emulator user is copied only when "emulada" is the text "true";
					// otherwise a single blank is stored.
					datos.setValueAt(
						"usu_emulador",
						((oM.getValueAt("emulada").toString())
							.equals("true"))
							? oM.getValueAt(
								"usu_emulador").toString()
									: " ");
									datosEmuladorInformados = true;
				} catch (Exception e) {}

				Object idSessionTemp = oM.getValueAt("id_sesion");
				
				// A missing session id is journaled as the literal text "null"; a non-String value
				// would fail the cast and skip the whole record.
				String idSessionStr = "null";

				if (idSessionTemp != null) {
					idSessionStr = (String) idSessionTemp;
				}

				if (datosEmuladorInformados) {
					datos.setValueAt("id_sesion",idSessionStr);
				} else {
					// Without emulator data the id gets a marker suffix, e.g. session "ABC" is
					// written as "ABC#false# ".
					datos.setValueAt("id_sesion",idSessionStr + "#false# ");
				}

				// Each field is copied in its own try, so a missing operation field stores null
				// instead of losing the whole record.
				try {
					datos.setValueAt("cod_logon", oM.getValueAt("s_cod_logon"));
				} catch (Exception exc) {
					datos.setValueAt("cod_logon", null);
				}
				try { 
					datos.setValueAt("canal", oM.getValueAt("s_canal")); 
				} catch (Exception exc) {
					datos.setValueAt("canal", null);
				}
				try { 
					datos.setValueAt("cod_bancoint", oM.getValueAt("s_cod_bancoint")); 
				} catch (Exception exc) {
					datos.setValueAt("cod_bancoint", null); 
				}
				try { 
					datos.setValueAt("cod_producto", oM.getValueAt("s_producto")); 
				} catch (Exception exc) {
					datos.setValueAt("cod_producto", null);
				}
				try { 
					datos.setValueAt("cod_subproducto", oM.getValueAt("s_subproducto")); 
				} catch (Exception exc) {
					datos.setValueAt("cod_subproducto", null);
				}
				try { 
					datos.setValueAt("cod_bancoprint", oM.getValueAt("s_cod_bancoprint")); 
				} catch (Exception exc) {
					datos.setValueAt("cod_bancoprint", null); 
				}
				try { 
					datos.setValueAt("operacion", oM.getName()); 
				} catch (Exception exc) {
					datos.setValueAt("operacion", null);
				}
				try { 
					datos.setValueAt("msg_error", "OK");
				} catch (Exception exc) {
					datos.setValueAt("msg_error", null);
				}

				try {
					// For a copier trace, the structure "<op>-copiar" is read from "<op>.sgm" and
					// the "desde-<IdTx>" entry is used when the operation's log type is "1",
					// otherwise the "a-<IdTx>" entry. The operation element of the same name is
					// copied for each of that entry's fields into the "contexto" value.
					if (oM.isTrazaCopiador()) {
						com.ibm.dse.base.KeyedCollection aStruct = (com.ibm.dse.base.KeyedCollection)com.ibm.dse.base.DataElement.getExternalizer().readObject(oM.getName() + "-copiar",
								oM.getName() + ".sgm");
						//Log de salida
						com.ibm.dse.base.KeyedCollection datosTX = null;
						if (oM.getTipoLog().equals("1")) {
							datosTX = (com.ibm.dse.base.KeyedCollection) aStruct.getElementAt("desde-" + oM.getValueAt("IdTx"));
						} else {
							datosTX = (com.ibm.dse.base.KeyedCollection) aStruct.getElementAt("a-" + oM.getValueAt("IdTx"));
						}
						com.ibm.dse.base.KeyedCollection subDatosTX = new com.ibm.dse.base.KeyedCollection();
						java.util.Vector campos = datosTX.nestedFields();
						java.util.Enumeration e = campos.elements();
						while (e.hasMoreElements()) {
							subDatosTX.addElement(oM.getKeyedCollection().getElementAt(((com.ibm.dse.base.DataElement) e.nextElement()).getName()));
						}
						datos.setValueAt("contexto", subDatosTX);
					} //Fin log de salida
				} catch (Exception exc) {
					// Any failure while copying, including a missing entry, replaces the "OK" set
					// above, and the record is still written.
					datos.setValueAt("msg_error", "No se copian datos.");
				}


				Object cookieSessionNabad = null;

				try {
					cookieSessionNabad = oM.getValueAt("COOKIE_SESION_NABAD");
				} catch (Exception e) {}

				try {
					// A missing cookie is journaled as an empty string rather than null.
					datos.setValueAt("cookie_sesion_nabad", (cookieSessionNabad != null) ? cookieSessionNabad : "");
				} catch (Exception e) {}

				Diario.write(datos);

				//Establecemos el estado del diario
				STATUS_JOURNAL = true;

			} catch (Exception e) {
				com.ibm.dse.base.Trace.trace(this.getClass().getName(), 8, "",
						"Error al escribir en Diario (Operaci" + (char) 243 + "n Multicanal) en '" + this.getClass().getName() + "'. Error: " + e.toString());
			}

		}
	}

	/**
	 * Pre-Ejecucion
	 * 
	 * Se obtiene el identificador de sesion contra Reuters ejecutando
	 * la Operacion Multicanal 'id_sesion_om'
	 * El identificador obtenido se introduce en el contexto
	 * para que pueda ser cargado como parametro por el nucleo
	 * 
	 **/
	protected void preExecute() throws BbvaARQException {
		
		// Without a "prefijoReuters" value in the context the unprefixed name is used; with prefix
		// "RT_" the operation run is "RT_id_sesion_om".
		String nombreOM = "id_sesion_om";
		String idSesion = null;
		String elemento = null;
		Context contextoSesion = null;
		OperacionMulticanal oM = null;



		try {
			//Obtenemos la operacion multicanal a ejecutar
			nombreOM = (String)getContexto().getValueAt("prefijoReuters") + nombreOM;
		} catch (Exception e) {}

		try 
		{ 
			//Cargar codigo de sesion
			contextoSesion = new Context("SesionContext");

			// elemento tracks the step in progress so the catch blocks can name it in their trace
			// messages.
			elemento = "Contexto.getRoot()";
			contextoSesion.chainTo(Context.getRoot());

			// The operation resolves its data through this context, which holds an "OMComun"
			// collection and is chained to the root.
			KeyedCollection omSesionContext = (KeyedCollection) KeyedCollection.readObject("OMComun");
			contextoSesion.addElement(omSesionContext);


			//Cargar OM
			oM = (OperacionMulticanal)
			 DSEOperation.readObject(nombreOM);

			//Pasar el contexto a la OM
			oM.chainTo(contextoSesion);

			//Ejecutar OM
			try {
				// A BbvaARQException is rethrown unchanged; any other BbvaException becomes
				// ARQ0601000 carrying the original's code.
				oM.execute();
			} catch (BbvaARQException abbva) {
				throw abbva;
			} catch (BbvaException bbvae) {
				//Excepcion por obtencion de Id de Sesion, codigo ARQ0601000
				BbvaARQException bbvaArqE = new BbvaARQException("ARQ0601000","06","00");
				bbvaArqE.setCodigo(bbvae.getCodigo());
				throw bbvaArqE;				
			}
			elemento = "Salida.IdSesion";
			idSesion = (String) oM.getValueAt(elemento);
			// A run that leaves no session id is treated as a failure with code "0201" rather than
			// storing null.
			if (idSesion == null)
			{
				Trace.trace(this.getClass().getName(), 8,
						getIdTx(),
						this.getClass().getName()
						+ "(preExecute):: Error al obtener el "
						+ "Identificador de Sesi"
						+ ((char) 243)
						+ "n de Reuters. Transacci"
						+ ((char) 243)
						+ "n: '" + getIdTx() + "'.");
				BbvaARQException aBbvaExcArq = new BbvaARQException("ARQ0601000","06",getIdTx());
				aBbvaExcArq.setCodigo("0201");
				throw aBbvaExcArq;
			}

			elemento = "OMComun.NumeroOperacion";
			// CapaFormateoReuters.preFormatearCabecera reads this value back into the send header,
			// so this must run before formatting.
			getContexto().setValueAt(elemento, idSesion);
		} catch (IOException iOE) {
			Trace.trace(this.getClass().getName(), 8, getIdTx(),
					this.getClass().getName()
					+ "(preExecute):: Error al cargar el dato: '" + elemento
					+ "'. Transacci" + ((char) 243) + "n: '" + getIdTx()
					+ "'. Error:" + iOE);
			// Load failures become ARQ0400050 with code "0201"; other DSE errors are typed by
			// tipificarExcepcion with the same code.
			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400050","04","10", iOE);
			aBbvaExc.setCodigo("0201");
			throw aBbvaExc;
		} catch (DSEException aDSEExc) {
			Trace.trace(this.getClass().getName(), 64, getIdTx(),
					this.getClass().getName()
					+ "(preExecute):: Error al cargar el dato: '" + elemento
					+ "'. Transacci" + ((char) 243) + "n: '" + getIdTx()
					+ "'. Error: " + aDSEExc);
			BbvaARQException aBbvaExcI = BbvaARQException.tipificarExcepcion("ARQ0400050", aDSEExc);
			aBbvaExcI.setCodigo("0201");
			throw aBbvaExcI;
		}
		finally
		{
			// Runs on both success and failure: the operation is pruned before the session context
			// is unchained and pruned, and cleanup errors are only traced so they never replace the
			// original exception.
			try {
				if (oM != null) 
				{
					// Pruning errors are swallowed here so the unchain and prune below still run.
					try {oM.prune();} catch (Exception e) {}
				}
				// If the Context constructor failed, contextoSesion is null; the resulting
				// exception is caught and only traced.
				contextoSesion.unchain();
				contextoSesion.prune();
			} catch (Exception e) {
				Trace.trace(
						this.getClass().getName(),
						8,
						getIdTx(),
						this.getClass().getName()
						+ "(preExecute):: Error al cerrar "
						+ "operacion 'id_sesion_om' y desencadenar "
						+ "sus contextos. Transacci" + ((char) 243) + "n: '"
						+ getIdTx() + "'. Error: " + e);

			}
		}

	} 

}
