// Stand-in for IBM WSBCC com.ibm.dse.base.ServerOperation (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * An operation run on the server, working on its context.
 */
public interface ServerOperation extends Operation {
	Context getContext();
}
