package so.core;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Conexion JDBC directa para los procesos BATCH (propiedad de sistema BATCH), en los que no hay
 * DataSource de servidor. La URL (BatchJdbcUrl) y, si hace falta, la clase del driver
 * (BatchJdbcDriver) se leen de /mops.cfg; usuario y password los pasa el llamante
 * (SecurityUsr/SecurityPwd). Cada llamada abre una conexion nueva que el llamante cierra.
 */
public class BatchDBConnector {

	private static Properties props = null;

	/**
	 * Synchronized so /mops.cfg is loaded and the driver registered once. props is set only after
	 * everything succeeds, so a failed load is retried on the next call.
	 */
	private static synchronized Properties getProps() throws SQLException {
		if (props == null) {
			Properties p = new Properties();
			InputStream is = BatchDBConnector.class.getResourceAsStream("/mops.cfg");
			if (is == null)
				throw new SQLException("No se encuentra /mops.cfg");
			try {
				p.load(is);
				is.close();
			} catch (IOException ioe) {
				throw new SQLException("Error leyendo /mops.cfg: " + ioe);
			}
			String driver = p.getProperty("BatchJdbcDriver");
			// With no driver property, or a blank one, Class.forName is skipped and lookup is left
			// to DriverManager.
			if (driver != null && !driver.trim().equals("")) {
				try {
					Class.forName(driver.trim());
				} catch (ClassNotFoundException cnfe) {
					throw new SQLException("Driver JDBC no encontrado: " + driver);
				}
			}
			props = p;
		}
		return props;
	}

	public static Connection getSQLConn(String usr, String pwd) throws SQLException {
		String url = getProps().getProperty("BatchJdbcUrl");
		if (url == null)
			throw new SQLException("Falta BatchJdbcUrl en /mops.cfg");
		// Surrounding blanks in the URL are dropped; usr and pwd are passed as given.
		return DriverManager.getConnection(url.trim(), usr, pwd);
	}
}
