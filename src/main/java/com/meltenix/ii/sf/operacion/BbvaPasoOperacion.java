package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.OperationStep;
import com.ibm.mq.MQException;

/**
 * Clase que es erige como superclase de los pasos genéricos de las operaciones.
 **/
public class BbvaPasoOperacion extends OperationStep {

/**
 * Constructor por defecto de la clase <code>BbvaPasoOperacion</code>.
 */		
	public BbvaPasoOperacion() {
		
	}

/**
 * Ejecución del paso.
 * 
 * @return Retorna 0.
 * 
 * @exception BbvaException
 * @exception MQException
 */
	public int execute() throws BbvaException, MQException {		
		// The base step does nothing and always returns 0; subclasses override this method with
		// the real work.
		return 0;	
	}
	
}
