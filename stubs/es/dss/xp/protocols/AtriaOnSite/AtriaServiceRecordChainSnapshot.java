// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// record-chain snapshots of one service (subject), asked of the snapshot server at host:port.
package es.dss.xp.protocols.AtriaOnSite;

public class AtriaServiceRecordChainSnapshot {

	private final String subject;
	private final String host;
	private final int port;

	public AtriaServiceRecordChainSnapshot(String subject, String host, int port) throws AtriaOnSiteInternalException {
		AtriaOnSiteAPI.comprobarIniciado();
		this.subject = subject;
		this.host = host;
		this.port = port;
	}

	// timeout in milliseconds.
	public RecordChainImage getRecordChainImage(String cadena, int timeout)
			throws AtriaOnSiteInternalException, AtriaOnSiteErrorException, AtriaOnSiteTimeoutException {
		return new RecordChainImage(AtriaConexion.pedir(host, port, "CHAIN", subject, cadena, timeout));
	}
}
