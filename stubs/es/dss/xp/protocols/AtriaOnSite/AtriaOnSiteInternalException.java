// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// checked error of a snapshot request.
package es.dss.xp.protocols.AtriaOnSite;

public class AtriaOnSiteInternalException extends Exception {

	public AtriaOnSiteInternalException(String mensaje) {
		super(mensaje);
	}
}
