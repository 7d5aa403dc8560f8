// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// snapshot of a record chain (the records of its member RICs, in chain order).
package es.dss.xp.protocols.AtriaOnSite;

import java.util.Enumeration;
import java.util.Vector;

public class RecordChainImage {

	private final Vector registros;

	RecordChainImage(Vector registros) {
		this.registros = registros;
	}

	// Elements are RecordImage.
	public Enumeration getElements() {
		return registros.elements();
	}
}
