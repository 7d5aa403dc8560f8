// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// record snapshots of one service (subject), asked of the snapshot server at host:port.
package es.dss.xp.protocols.AtriaOnSite;

import java.util.Vector;

public class AtriaServiceRecordSnapshot {

	private final String subject;
	private final String host;
	private final int port;

	public AtriaServiceRecordSnapshot(String subject, String host, int port) throws AtriaOnSiteInternalException {
		AtriaOnSiteAPI.comprobarIniciado();
		this.subject = subject;
		this.host = host;
		this.port = port;
	}

	// timeout in milliseconds.
	public RecordImage getRecordImage(String ric, int timeout)
			throws AtriaOnSiteInternalException, AtriaOnSiteErrorException, AtriaOnSiteTimeoutException {
		Vector registros = AtriaConexion.pedir(host, port, "RECORD", subject, ric, timeout);
		if (registros.size() != 1) {
			throw new AtriaOnSiteInternalException(ric + ": " + registros.size() + " records in reply");
		}
		return (RecordImage) registros.elementAt(0);
	}
}
