// Stand-in for IBM WSBCC com.ibm.dse.clientserver.servlet.CSReqProtocolServlet (the real framework can't be had): written from the project's callers.
package com.ibm.dse.clientserver.servlet;

import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet of the HTML client requests: a POST (and a GET, in the subclasses that route it to
 * doPost) goes to processPost, which runs the requested operation through
 * executeOperationForHTMLClient. Pages are taken from the settings: "HTMLClient.filePath"
 * (directory of the JSPs) and "HTMLClient.noSessionPage" (page for requests without a session).
 */
public abstract class CSReqProtocolServlet extends HttpServlet {

	public CSReqProtocolServlet() {
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		processPost(req, res);
	}

	/** Handles a request: runs its operation. */
	public void processPost(HttpServletRequest req, HttpServletResponse res) {
		executeOperationForHTMLClient(req, res);
	}

	/** Runs the operation the request asks for and answers the page. */
	protected abstract void executeOperationForHTMLClient(HttpServletRequest req, HttpServletResponse res);

	/** Directory of the JSPs, ending in "/" (setting HTMLClient.filePath; "/" if unset). */
	public String getJSPFilePath() {
		String path = setting("HTMLClient.filePath");
		if (path == null || path.trim().length() == 0)
			return "/";
		path = path.trim();
		return path.endsWith("/") ? path : path + "/";
	}

	/** Page for requests without a session (setting HTMLClient.noSessionPage), or null. */
	public String getNoSessionPage() {
		String page = setting("HTMLClient.noSessionPage");
		return page == null || page.trim().length() == 0 ? null : page.trim();
	}

	private static String setting(String aKey) {
		try {
			Object v = Settings.getSettings().getValueAt(aKey);
			return v == null ? null : v.toString();
		} catch (DSEObjectNotFoundException e) {
			return null;
		}
	}
}
