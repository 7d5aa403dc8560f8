// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// the pure-Java implementation is the only one, so initialisation has nothing to load.
package es.dss.xp.protocols.AtriaOnSite;

public class AtriaOnSiteAPI {

	private static boolean iniciado = false;

	public static synchronized void initJavaImplementation() throws AtriaOnSiteInternalException {
		iniciado = true;
	}

	static void comprobarIniciado() throws AtriaOnSiteInternalException {
		if (!iniciado) {
			throw new AtriaOnSiteInternalException("AtriaOnSiteAPI.initJavaImplementation() was not called");
		}
	}
}
