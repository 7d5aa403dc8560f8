package so.core.transaction;

import so.core.JNDIManager;
import so.core.logs.LogMan;

/**
 * Arranque del MdO en modo BATCH (propiedad de sistema BATCH): crea de antemano los contextos
 * JNDI de los LDAP de ATAE.TATAELDS, con la conexion JDBC de BatchDBConnector. Lo lanza el
 * inicializador estatico de ClienteOperaciones.
 */
public class InitMdO {

	public InitMdO() throws Exception {
		// Any failure while building the JNDI manager reaches the caller as Exception.
		JNDIManager.buildJndiManager(new LogMan(0));
	}
}
