// Stand-in for IBM WSBCC com.ibm.dse.base.OperationStep (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * A step of a server operation: it works on its operation's context and answers a return code.
 */
public abstract class OperationStep implements Externalizable {
	private Operation operation;
	private String name;

	public OperationStep() {
	}

	/** Runs the step; the result is the step's return code. */
	public abstract int execute() throws Exception;

	public DSEServerOperation getOperation() {
		return (DSEServerOperation) operation;
	}

	public void setOperation(Operation anOperation) {
		operation = anOperation;
	}

	/** The operation's context. */
	public Context getContext() {
		return operation instanceof ServerOperation ? ((ServerOperation) operation).getContext() : null;
	}

	public void setName(String aName) {
		name = aName;
	}

	/** Reads "id" as the name. */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		if (aTag.getId() != null)
			setName(aTag.getId());
		return this;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement("<" + getClass().getName() + (name == null ? "" : " id=" + JavaExtensions.doubleQuote(name)) + "/>");
		return v;
	}
}
