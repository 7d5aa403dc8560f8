package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Servicio base de las conexiones HTTP con un sistema proveedor (HTTPService, HTTPSService,
 * HTTPClientService, HTTPSseService, HTTPisasilkService): guarda la configuraci&oacute;n com&uacute;n
 * (host, puerto, m&eacute;todo, autenticaciones de usuario y de proxy, tiempo de reintentos) y la lee
 * de los atributos del tag del servicio. Las subclases env&iacute;an y reciben.
 * <br>Atributos: id, hostName, portNumber, method (GET|POST), tiempoReintentos (ms), useAuth (yes),
 * authUser, authPassword, useProxyAuth (yes), proxyAuthUser, proxyAuthPassword, proxyHost, proxyPort,
 * protocolo (http|https).
 */
public abstract class HTTPBaseService extends Service {

	/*
	 * Los campos no llevan valor inicial: HTTPBaseService(String) los lee en initializeFrom dentro
	 * de super(aName), y un valor inicial los borraria despues.
	 */

	/**
	 * El metodo que se utiliza para realizar la conexion. GET o POST
	 */
	protected String method;
	/**
	 * El host al que se quiere conectar
	 */
	protected String hostName;
	/**
	 * El puerto TCP/IP al que se quiere conectar. 0 = no definido
	 */
	protected int portNumber;
	/**
	 * Pausa (ms) entre lecturas de la respuesta; sin definir (0) es 100, ya que wait(0) esperaria sin fin.
	 */
	protected int tiempoReintentos;
	/**
	 * Autenticacion de usuario (cabecera Authorization)
	 */
	protected boolean useAuth;
	/**
	 * Used only when useAuth is on; initializeFrom then requires both to be set.
	 */
	protected String authUser;
	protected String authPassword;
	/**
	 * Autenticacion con el proxy
	 */
	protected boolean useProxyAuth;
	/**
	 * Used only when useProxyAuth is on; initializeFrom then requires both to be set.
	 */
	protected String proxyAuthUser;
	protected String proxyAuthPassword;
	protected String proxyHost;
	protected int proxyPort;
	/**
	 * El protocolo de las conexiones: http (si no se define) o https
	 */
	protected String protocolo;
	/**
	 * Content-Type de la ultima respuesta
	 */
	protected String contentType;

	/**
	 * Every field keeps its Java default (null, 0, false) until initializeFrom or the setters run.
	 */
	public HTTPBaseService() {
		super();
	}

	public HTTPBaseService(String aName) throws IOException {
		super(aName);
	}

	public abstract void send(String mensaje) throws IOException;

	public abstract void send(String mensaje, String usuario, String password) throws IOException;

	public abstract String receive() throws IOException;

	/**
	 * Recibe la respuesta; las subclases que no limitan la espera leen sin limite.
	 */
	public String receive(long tiempoEspera) throws IOException {
		return receive();
	}

	public abstract int getResponseCode() throws IOException;

	public abstract String getResponseMessage() throws IOException;

	public abstract void close() throws IOException;

	/**
	 * Valor de la cabecera Authorization (Basic) con authUser y authPassword
	 */
	public String getUserAuthString() {
		// If a value is null, concatenation writes "null". For example, user "user" with password
		// "pw" encodes "user:pw" as "dXNlcjpwdw==".
		String usuarioPassword = getAuthUser() + ":" + getAuthPassword();
		// getBytes uses the platform charset, so non-ASCII characters in the credentials can
		// encode differently on each JVM.
		return "Basic " + Base64.getEncoder().encodeToString(usuarioPassword.getBytes());
	}

	/**
	 * Inicializa el servicio a partir de los atributos del tag
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		TagAttribute attribute;
		for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
			attribute = (TagAttribute) attributes.nextElement();
			// The names up to tiempoReintentos and useAuth match ignoring case; the later ones
			// must match exactly, so a "ProxyHost" attribute is ignored.
			if (attribute.getName().equalsIgnoreCase("id")) {
				setName((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase("hostName")) {
				setHostName((String) attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase("portNumber")) {
				setPortNumber(numero(attribute));
			} else if (attribute.getName().equalsIgnoreCase("method")) {
				// The method is stored in upper case whatever case the tag uses. Without the
				// attribute it stays null; any other value aborts initialization.
				if (((String) attribute.getValue()).equalsIgnoreCase("GET")) {
					setMethod("GET");
				} else if (((String) attribute.getValue()).equalsIgnoreCase("POST")) {
					setMethod("POST");
				} else {
					error("(initializeFrom):: Parametro \"method\" erroneo. Solo se soportan los métodos GET y POST");
				}
			} else if (attribute.getName().equalsIgnoreCase("tiempoReintentos")) {
				setTiempoReintentos(numero(attribute));
			} else if (attribute.getName().equalsIgnoreCase("useAuth")) {
				// Only the exact text "yes" turns it on; "YES" or "true" leave authentication off.
				setUseAuth(((String) attribute.getValue()).equals("yes"));
			} else if (attribute.getName().equals("authUser")) {
				setAuthUser((String) attribute.getValue());
			} else if (attribute.getName().equals("authPassword")) {
				setAuthPassword((String) attribute.getValue());
			} else if (attribute.getName().equals("useProxyAuth")) {
				setUseProxyAuth(((String) attribute.getValue()).equals("yes"));
			} else if (attribute.getName().equals("proxyAuthUser")) {
				setProxyAuthUser((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyAuthPassword")) {
				setProxyAuthPassword((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyHost")) {
				setProxyHost((String) attribute.getValue());
			} else if (attribute.getName().equals("proxyPort")) {
				setProxyPort(numero(attribute));
			} else if (attribute.getName().equals("protocolo")) {
				setProtocolo((String) attribute.getValue());
			}
		}
		// These checks run after the loop, so they see the final values whatever the attribute
		// order.
		if (getHostName() == null) {
			error("(initializeFrom):: Parametro \"hostName\" no definido.");
		}
		// 0 stands for "not defined", so an explicit portNumber="0" is rejected as well.
		if (getPortNumber() == 0) {
			error("(initializeFrom):: Parametro \"portNumber\" no definido.");
		}
		// Only presence is checked: empty strings pass.
		if (isUseAuth() && (getAuthUser() == null || getAuthPassword() == null)) {
			error("(initializeFrom):: Al activar autenticacion de usuario, el usuario (authUser) y la password (authPassword) son obligatorios.");
		}
		if (isUseProxyAuth() && (getProxyAuthUser() == null || getProxyAuthPassword() == null)) {
			error("(initializeFrom):: Al activar autenticacion de usuario en el proxy, el usuario (proxyAuthUser) y la password (proxyAuthPassword) son obligatorios.");
		}
		return this;
	}

	private int numero(TagAttribute attribute) throws DSEException {
		try {
			return Integer.parseInt((String) attribute.getValue());
		} catch (NumberFormatException nFE) {
			// error always throws; the return below exists only to satisfy the compiler.
			error("(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
			return 0;
		}
	}

	/**
	 * texto starts with "(method)::", so the text reads as ClassName(initializeFrom):: ....
	 */
	private void error(String texto) throws DSEException {
		String mensajeError = this.getClass().getName() + texto;
		// The message is traced before the throw, so it is recorded even if a caller swallows the
		// exception.
		Trace.trace(this.getClass().getName(), 8, mensajeError);
		throw new DSEException(DSEException.critical, "", mensajeError);
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public String getAuthUser() {
		return authUser;
	}

	public String getContentType() {
		return contentType;
	}

	public String getHostName() {
		return hostName;
	}

	public String getMethod() {
		return method;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getProtocolo() {
		// A null protocolo means http.
		return protocolo != null ? protocolo : "http";
	}

	public String getProxyAuthPassword() {
		return proxyAuthPassword;
	}

	public String getProxyAuthUser() {
		return proxyAuthUser;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public int getTiempoReintentos() {
		return tiempoReintentos != 0 ? tiempoReintentos : 100;
	}

	public boolean isUseAuth() {
		return useAuth;
	}

	public boolean isUseProxyAuth() {
		return useProxyAuth;
	}

	public void setAuthPassword(String newAuthPassword) {
		authPassword = newAuthPassword;
	}

	public void setAuthUser(String newAuthUser) {
		authUser = newAuthUser;
	}

	public void setContentType(String newContentType) {
		contentType = newContentType;
	}

	public void setHostName(String newHostName) {
		hostName = newHostName;
	}

	public void setMethod(String newMethod) {
		method = newMethod;
	}

	public void setPortNumber(int newPortNumber) {
		portNumber = newPortNumber;
	}

	public void setProtocolo(String newProtocolo) {
		protocolo = newProtocolo;
	}

	public void setProxyAuthPassword(String newProxyAuthPassword) {
		proxyAuthPassword = newProxyAuthPassword;
	}

	public void setProxyAuthUser(String newProxyAuthUser) {
		proxyAuthUser = newProxyAuthUser;
	}

	public void setProxyHost(String newProxyHost) {
		proxyHost = newProxyHost;
	}

	public void setProxyPort(int newProxyPort) {
		proxyPort = newProxyPort;
	}

	public void setTiempoReintentos(int newTiempoReintentos) {
		tiempoReintentos = newTiempoReintentos;
	}

	public void setUseAuth(boolean newUseAuth) {
		useAuth = newUseAuth;
	}

	public void setUseProxyAuth(boolean newUseProxyAuth) {
		useProxyAuth = newUseProxyAuth;
	}
}
