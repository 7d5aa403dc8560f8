/*
 * Runs a main transaction and, when its architecture holds a "ControladorTransacciones" block, may
 * chain a secondary transaction on the same operation. execute first calls initialize, which reads
 * the type, target list, condition and secondary name from that block, then runs the original.
 * Afterwards, or when the original throws BbvaARQException, postExcecute decides whether to chain.
 * Chaining needs type "post", a target list matching the original's id and a true condition; it
 * then copies data, runs the secondary, restores the id and runs the original again. potCurrent
 * tracks which transaction ran last, and its errors are what getBufferErrorTotal reports.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Operation;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class POTransacionCtl  {

	/**
	 * Key of the controller block in the original's architecture, and the prefix of the path to
	 * the copy rules.
	 */
	private final static String CONTROLADOR_TX = "ControladorTransacciones"; 

	private final static String TYPE = "tipo";
	
	private final static String TX_AFFECTED = "txObjetivo";

	private final static String CONDITION = "condicion";

	private final static String TX_NAME = "txSecundaria";

	
	private final static String TX_SUFIJO = "sufijoSecundaria";
	private final static String TX_SEPARADOR = "txSeparador";
	
	private final static String PRE = "pre";
	private final static String POST = "post";

	private final static String ALL = "*";

	private final static String EXC = "!";
	private final static String OPP = "(";
	private final static String CLP = ")";
	private final static String COM = ",";

	/**
	 * potOrig is fixed by the constructor; potCurrent points to the secondary while it runs and
	 * back to potOrig once the chain finishes.
	 */
	private POTransaccion potOrig;
	private POTransaccion potCurrent;

	private String idTxActual;
	
	/**
	 * Set only by initialize; postExcecute chains nothing while it is false.
	 */
	private boolean tieneControladorTx = false; 

	public POTransacionCtl(POTransaccion pot) {
		super();
		potOrig = pot;
	}

	/**
	 * Controller settings, null until initialize reads them; nombreTransaccion may already carry
	 * the separator and country suffix.
	 */
	String tipoEjecucion=null, txAfectadas=null, condicion=null, nombreTransaccion=null;



	/**
	 * Fills the operation context from the "a-<idTx>" rules, then lets copiarDatosOk apply the
	 * whole copy block; if the block is missing, nothing is copied and only a trace is written.
	 */
	private void copiarATx(String idTx){
		try{
			// The copy rules live in the main transaction's architecture under "<secondary>-copiar".
			// The entry "a-<secondary>" maps source names to target names in the operation context.
			KeyedCollection kCollCopia = (KeyedCollection)this.getPotOrig().getArquitectura().getElementAt(CONTROLADOR_TX+"."+this.getPotCurrent().getIdTx()+"-copiar");
			KeyedCollection kCollAtx = (KeyedCollection)kCollCopia.getElementAt("a-"+idTx);
			OperacionMulticanal om = (OperacionMulticanal)this.potCurrent.getOperation();
			
			// One try covers the whole loop, so the first failing element stops the remaining
			// ones, but copiarDatosOk below still runs.
			try {
				for (Enumeration e = kCollAtx.getElements().elements(); e.hasMoreElements();) {
					DataElement de = (DataElement)e.nextElement();

					String nombre = de.getName();

					String value = (String)de.getValue();
					
					String data = null;

					// A leading "@" makes the rest of the name a literal: "@S" with value "campo"
					// writes "S" into "campo"; otherwise each "@" becomes "." to form a path read
					// from the operation.
					if (nombre.startsWith("@")){
						data = nombre.substring(1);
					} else {
						nombre = nombre.replace('@','.');
						data = (String)om.getElementAt(nombre).getValue();
					}

					om.getContext().getKeyedCollection().getElementAt(value).setValue(data);
				}
			} catch (Exception e){
				this.trace("Error al copiar los datos a la transacción.");
			}
			
			om.copiarDatosOk(om.getKeyedCollection(), om.getKeyedCollection(), kCollCopia, true);
		} catch (DSEObjectNotFoundException dseonfe){
			this.trace("No se ha encontrado kcoll de copia");
		}
	}

	/**
	 * Returns true for "*"; otherwise splits at the first "=", so "X=5" compares the original
	 * context's element "X" with "5". A missing element, a null value or a null condition gives
	 * false.
	 */
	private boolean evaluateCondition(){
		if (this.condicion!=null){
			if (this.condicion.equals(ALL))
				return true;

			String dataName = this.condicion.substring(0,this.condicion.indexOf("="));
			String value2 = this.condicion.substring(this.condicion.indexOf("=")+1);

			String contextValue = null;
			try{
				contextValue = (String)this.getPotOrig().getContext().getElementAt(dataName).getValue();
			} catch (DSEObjectNotFoundException ex){
			}

			if (contextValue != null){
				if (contextValue.equals(value2))
					return true;
				else
					return false;
			}else
				return false;
		}else
			return false;
	}

	/**
	 * Returns 0 whenever it completes. An exception from the original is rethrown only when
	 * postExcecute returns 1, meaning no chain ran; after a successful chain it is dropped.
	 */
	public int execute() throws BbvaARQException,DSEObjectNotFoundException, Exception {
		boolean postExecuteRealizado = false;
		try {
			this.trace("BRGIN");
			this.initialize();
			
			// Set before the run so getBufferErrorTotal reports the original's errors if nothing
			// is chained.
			potCurrent = getPotOrig();
			
			try {
				
				this.trace("Orig.execute");
				getPotOrig().execute();
				
			} catch (BbvaARQException bbvaArqEx){
				this.trace("Excepción poducida en la ejecución de la transacción principal. postExecute en el catch.");
				int lanzarEcepcion = postExcecute();
				postExecuteRealizado = true;
				if (lanzarEcepcion == 1) throw bbvaArqEx;
			}
			
			// Skipped when the catch above already ran postExcecute, so it runs at most once per
			// call.
			if (!postExecuteRealizado) postExcecute();
			
		} catch (DSEObjectNotFoundException dseonfe){
			this.trace("Error de CBTF en POTransaccion.execute()");
			throw dseonfe;
		} catch (Exception e){
			this.trace("Error en POTransaccion.execute() "+e.toString());
			throw e;
		}
	
		return 0;
	}

	/**
	 * Comes from the secondary if it failed, because potCurrent is only reset to the original
	 * after the full chain succeeds.
	 */
	public BufferError getBufferErrorTotal() {
		return getPotCurrent().getBufferErrorTotal();
	}

	public String getIdTx() {
		return getPotOrig().getIdTx();
	}

	private POTransaccion getPotCurrent() {
		return potCurrent;
	}
	private POTransaccion getPotOrig() {
		return potOrig;
	}

	public String getTipoLog() {
		return getPotOrig().getTipoLog();
	}

	/**
	 * Any failure before the block is read, including in preInizializar, just means no controller;
	 * once the block exists, its four keys are required and a missing one is rethrown.
	 */
	private void initialize () throws DSEObjectNotFoundException {
		KeyedCollection kCollControlador = null;

		try {
			getPotOrig().preInizializar();
			
			kCollControlador = (KeyedCollection)getPotOrig().getArquitectura().getElementAt(CONTROLADOR_TX);
		} catch (Exception e){}
		
		if (kCollControlador == null) 
			setTieneControladorTx(false);
		else {
			setTieneControladorTx(true);
			
			try {
				this.tipoEjecucion = (String)kCollControlador.getElementAt(TYPE).getValue();
				this.txAfectadas=(String)kCollControlador.getElementAt(TX_AFFECTED).getValue();
				this.condicion=(String)kCollControlador.getElementAt(CONDITION).getValue();
				this.nombreTransaccion=(String)kCollControlador.getElementAt(TX_NAME).getValue();

				// Append the separator and the country id to the secondary transaction name
				try{
					String sufijoTransaccion ;
					// A missing flag, country id or separator is swallowed here and leaves the
					// name unsuffixed, because the assignment below comes last.
					String flag=(String)Context.getRoot().getValueAt("MultipaisCashLatamFlag");
					if(flag.equalsIgnoreCase("true")){
						 sufijoTransaccion = (String)Context.getRoot().getCurrentChild().getCurrentChild().getCurrentChild().getValueAt("OPComun.IdPais");
					}else{
						 sufijoTransaccion = (String)Context.getRoot().getCurrentChild().getCurrentChild().getCurrentChild().getValueAt("OPComun.IdPais");
					}
					
					String txSeparador = (String)kCollControlador.getElementAt(TX_SEPARADOR).getValue();
					String nombreTransaccion=this.nombreTransaccion;
					// For example "TXA" with separator "_" and country "XX" becomes "TXA_XX".
					this.nombreTransaccion= new StringBuffer(String.valueOf(nombreTransaccion)).append(txSeparador).append(sufijoTransaccion).toString();
				}catch(Exception e){
					
				} 
			} catch (DSEObjectNotFoundException dseonfe){
				this.trace("Error al obtener los parámetros de configuración");
				throw dseonfe;
			}
		}
	}

	// Parses expressions like "*", "(TX1,TX2)" or "!(TX1,TX2)"
	private boolean isCurrentTxAffected(){
		String listaTX=txAfectadas;
		
		boolean negacion=false, txEncontrada=false;
		StringTokenizer st;
		String tok=null;
		int estado=0;
		// Delimiters come back as tokens, so the loop is a small state machine: 0 at start, 1
		// inside the list, 2 after ")".
		st = new StringTokenizer(txAfectadas, EXC+OPP+CLP+COM, true);
		while (st.hasMoreElements() && !txEncontrada ){
			tok = st.nextToken().trim();
			// "*" only counts before any "(" or "!", and ends the scan as a match.
			if (estado == 0 && tok.equals(ALL)){
				txEncontrada=true;
				break;
			}
			if (tok.equals(COM))
				continue;

			// "!" keeps the state at 0, so it can precede either "*" or "(".
			if (tok.equals(EXC)){
				if (estado == 0) 
					negacion = true;
				else {
					this.trace("Error!!. Negación, !,  sólo permitida al comienzo de la expresión. ("+txAfectadas+")");
					break;
				}
			} else if (tok.equals(OPP)){
				if (estado == 0)
					estado = 1;
				else {
					this.trace("Error!!. Lista de transacciones, (, sólo permitida al comienzo de la expresión. ("+txAfectadas+")");
					break;
				}
			} else if (tok.equals(CLP)){
				if (estado == 1)
					estado = 2;
				else {
					this.trace("Error!!. Cierre de lista de transacciones, ), sólo permitida después de transacciones. ("+txAfectadas+")");
					break;
				}
			} else {
				// Names are compared with the id of the main transaction, the one that has just run.
				if (estado == 1){
					if (getIdTx().equals(tok)) {
						txEncontrada = true;
						trace(tok+" encontrada: "+ getIdTx());
					}
				}else {
					this.trace("Error!!. Transacciones sólo permitida después de aperura de lista de transacciones: (. ("+txAfectadas+")");
					break;
				}
			}
		}
		// With "!(TX1,TX2)" and id "TX3", nothing matches and negation turns false into true. A
		// syntax error stops the scan and returns what was found so far, still negated.
		if (negacion)
			return !txEncontrada;
		else
			return txEncontrada;
	}


	/**
	 * Returns 0 when the secondary and the rerun of the original both ran, 1 when conditions
	 * failed or no post action is configured.
	 */
	private int postExcecute() throws BbvaARQException {

		if (tieneControladorTx && this.tipoEjecucion!=null && this.tipoEjecucion.equals(POST)) {
				if (this.nombreTransaccion!=null && isCurrentTxAffected() && evaluateCondition()){
					this.trace("postExecute. Condiciones satisfechas");

					// Replaces OMComun with a fresh copy so errors left by the original do not
					// show up as the secondary's.
					resetearErrores();

					POTransaccion pot = new POTransaccion((Operation)getPotOrig().getOperation());
					this.potCurrent = pot;
					try {
						pot.setIdTx(this.nombreTransaccion);
						pot.preInizializar();

						// Runs after setIdTx, so copiarATx finds its rules under the secondary's
						// name.
						this.copiarATx(nombreTransaccion);


						pot.execute();

						// Cleared again so the secondary's errors do not carry into the rerun of
						// the original.
						resetearErrores();
						
					    this.trace("EJECUCION POT ORIGINAL"+this.potOrig.getIdTx());
					    try{
					    // The context's IdTx is set back to the original's id before the rerun;
					    // failing that is only traced.
					    potOrig.getOperation().getContext().setValueAt("*.IdTx",potOrig.getIdTx());
					    	}catch(Exception e){
					    		Trace.trace(this.getClass().getName(), 32,"POTCTL2", "POT: "+this.getIdTx()+" - Error al establecer la nueva Tx");
					    }
					    potCurrent = potOrig;
						this.potOrig.setPreinicializada(false);
						// The original runs a second time, after the secondary, on the same
						// operation.
						potOrig.execute();
						return 0;
						
					    } catch (BbvaARQException bbvarqe){
						this.trace("postExecute(). Error al ejecutar la transacción "+ this.nombreTransaccion);
						throw bbvarqe;
					}
				}else{
					this.trace("postExecute. Condiciones NO satisfechas");
		    		return 1;
				}
		}
		this.trace("postExecute. No definidas acciones");
		this.trace("NO - postExecute");
		return 1;
	}

	/**
	 * Like postExcecute but for type "pre": the secondary runs without checking the target list
	 * and without a rerun, and potCurrent stays on the secondary.
	 */
	private void preExcecute() throws BbvaARQException {
		this.trace("preExecute no implementado todavía.");
		if (tieneControladorTx && this.tipoEjecucion!=null && this.tipoEjecucion.equals(PRE)) {
				if (this.nombreTransaccion!=null && evaluateCondition()){
					this.trace("SI - preExecute");

					POTransaccion pot = new POTransaccion((Operation)getPotOrig().getOperation());
					this.potCurrent = pot;
					try {
						pot.setIdTx(this.nombreTransaccion);
						pot.preInizializar();

						this.copiarATx(nombreTransaccion);

						pot.execute();

					} catch (BbvaARQException bbvarqe){
						this.trace("Error al ejecutar la transacción "+ this.nombreTransaccion);
						throw bbvarqe;
					} 
				}else{
					this.trace("NO - preExecute (Condición)");
				}
		}else{
			this.trace("NO - preExecute");
		}
	}

	/**
	 * Reads a new OMComun definition and swaps it into potCurrent's operation; any Throwable is
	 * traced, so a failed reset never stops the chain.
	 */
	private void resetearErrores(){	
		KeyedCollection kc;
		try{
			kc = (KeyedCollection)DataElement.readObject("OMComun");
			getPotCurrent().getOperation().removeAt("OMComun");
			getPotCurrent().getOperation().addElement(kc);	
			Trace.trace(this.getClass().getName(), 2, "ASTA", "Se ha reseteado OMComun.Error");
		} catch (Throwable e){
			Trace.trace(this.getClass().getName(), 2, "ASTA", "No se ha podido resetear OMComun.Error");
		}
	}

	private void setTieneControladorTx(boolean newTieneControladorTx) {
		tieneControladorTx = newTieneControladorTx;
	}

	private void trace(String mensaje){
		Trace.trace(this.getClass().getName(), 32, "POTCTL", mensaje);
	}

}
