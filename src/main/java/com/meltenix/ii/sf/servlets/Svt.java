package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Hashtable;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clase Svt que hereda de la clase OperacionCBTFServlet. Define los
 * m&eacute;todos formatErrorResponse() y getErrorPage() que median entre el
 * Flujo Multicanal de Ejecuci&oacute;n y las capas JSP de representaci&oacute;n
 * de datos al cliente.
 * 
 *  
 */
public class Svt extends OperacionCBTFServlet {

	/**
	 * Formatea los errores producidos en las Operaciones de negocio formando la
	 * respuesta al cliente con las JSP definidas por la aplicaci&oacute;n,
	 * la p&aacute;gina de error al cliente la recoge de la clave "HTMLClient.errorPage"
	 * del fichero de configuraci&oacute;n settings.txt con .jsp concatenado.<p>
	 * E.g.: el nombre de la p&aacute;gina JSP definidda por la aplicaci&oacute;n
	 * en settings ser&aacute; error.jsp su Path relativo ser&aacute; <br> {path}/error.jsp
	 * donde {path} es el path completo hasta la aplicaci&oacute;n
	 * 
	 * El mensaje de error se almacena en el atributo de
	 * petici&oacute;n "error".
	 *  
	 * @param msg
	 *            Mensaje de error para el cliente
	 * @param request
	 *            Objeto de petici&oacute;n
	 * @param response
	 *            Objeto de respuesta
	 */
	public void formatErrorResponse(
		String msg,
		HttpServletRequest request,
		HttpServletResponse response) {
		ServletOutputStream out = null;
		String jspFile = null;
		try {
			// The path is PathTerminal plus HTMLClient.errorPage plus ".jsp", with no separator
			// added. For example, "/wap" and "/error" give "/wap/error.jsp". getRequestDispatcher
			// requires the result to start with "/".
			jspFile =
				getCurrentContextForSession(request).getValueAt("PathTerminal").toString()
					+ (String) Settings.getSettings().getValueAt(
						"HTMLClient.errorPage")
					+ ".jsp";
			// Set before forwarding so the JSP can read the message.
			request.setAttribute("error", msg);
			getServletContext().getRequestDispatcher(jspFile).forward(
				request,
				response);
		} catch (Exception e) {
			// Any failure, from a missing setting to the forward itself, falls back to writing a
			// minimal WML page directly.
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ ".formatErrorResponse(). Error: "
					+ e.toString());
			try {
				response.setContentType("text/wml");
				// getOutputStream fails if the response writer was already taken, and that failure
				// is only logged.
				out = response.getOutputStream();
				out.println("<wml>");
				out.println("<card>");
				out.println("<br/>");
				out.println("<p><b><i>Error</i></b></p>");
				// The message is escaped because it goes into markup; a null message prints as
				// "null".
				out.println("<p><strong>" + escaparXml(msg) + "</strong></p>");
				out.println("</card>");
				out.println("</wml>");
			} catch (Exception e1) {
				Trace.trace(
					this.getClass().getName(),
					8,
					this.getClass().getName()
						+ ".formatErrorResponse(). Error: "
						+ e1.toString());
			}
		}
	}

	/**
	 * Formatea los errores producidos en las Operaciones de negocio formando la
	 * respuesta al cliente con las JSP definidas por la aplicaci&oacute;n,
	 * la p&aacute;gina de error al cliente la recoge de la clave "HTMLClient.errorPage"
	 * del fichero de configuraci&oacute;n settings.txt con .jsp concatenado.<p>
	 * E.g.: el nombre de la p&aacute;gina JSP definida por la aplicaci&oacute;n
	 * en settings ser&aacute; error.jsp su Path relativo ser&aacute; <br> {path}/error.jsp
	 * donde {path} es el path completo hasta la aplicaci&oacute;n
	 * 
	 * La tabla de errores para el cliente se corresponde con los indices de BBVAMessageTable definidos en
	 * conjuncion con el cliente
	 * 
	 * El tipo de excepcion lanzada se indica con el &iacute;ndice 'exception' y 'fatal'
	 *	
	 * donde {path} es el path completo hasta la aplicaci&oacute;n
	 *
	 *
	 * @param tabla Tabla con indices correspondientes a datos,nombres,valores
	 * @param urls Tabla de urls que se pasa a la JSP en el atributo "urls"
	 * @param s_lit_idiom Literal del idioma de la sesion (la pagina de error es la del terminal)
	 * @param request Objeto de petici&oacute;n
	 * @param response Objeto de respuesta
	 */	
	public void formatErrorResponse(
			Hashtable tabla, 
			Hashtable urls, 
			HttpServletRequest request,
			HttpServletResponse response,
			String s_lit_idiom) {
			ServletOutputStream out = null;
			String jspFile = null;
			try {
				jspFile =
					getCurrentContextForSession(request).getValueAt("PathTerminal").toString()
						+ (String) Settings.getSettings().getValueAt(
							"HTMLClient.errorPage")
						+ ".jsp";
				// The JSP receives the table under "datos" and the URL table under "urls".
				request.setAttribute("datos", tabla);
				request.setAttribute("urls", urls);
				getServletContext().getRequestDispatcher(jspFile).forward(
					request,
					response);
			} catch (Exception e) {
				Trace.trace(
					this.getClass().getName(),
					8,
					"",
					this.getClass().getName()
						+ ".formatErrorResponse(). Error: "
						+ e.toString());
				try {
					response.setContentType("text/wml");
					out = response.getOutputStream();
					out.println("<wml>");
					out.println("<card>");
					out.println("<br/>");
					out.println("<p><b><i>Error</i></b></p>");
					// Only the "msg" entry is shown. A non-String value or a null table fails here
					// and is only logged.
					out.println("<p><strong>" + escaparXml((String) tabla.get("msg")) + "</strong></p>");
					out.println("</card>");
					out.println("</wml>");
				} catch (Exception e1) {
					Trace.trace(
						this.getClass().getName(),
						8,
						"",
						this.getClass().getName()
							+ ".formatErrorResponse(). Error: "
							+ e1.toString());
				}
			}
	}
	
	
	/**
	 * Formatea los errores producidos en las Operaciones de negocio formando la
	 * respuesta al cliente con las JSP definidas por la aplicaci&oacute;n,
	 * la p&aacute;gina de error al cliente la recoge de la clave "HTMLClient.errorPage"
	 * del fichero de configuraci&oacute;n settings.txt con .jsp concatenado.<p>
	 * E.g.: el nombre de la p&aacute;gina JSP definida por la aplicaci&oacute;n
	 * en settings ser&aacute; error.jsp su Path relativo ser&aacute; <br> {path}/error.jsp
	 * donde {path} es el path completo hasta la aplicaci&oacute;n
	 * 
	 * La tabla de errores para el cliente se corresponde con los indices de BBVAMessageTable definidos en
	 * conjuncion con el cliente
	 * 
	 * El tipo de excepcion lanzada se indica con el &iacute;ndice 'exception' y 'fatal'
	 *	
	 * donde {path} es el path completo hasta la aplicaci&oacute;n
	 *
	 *
	 * @param tabla Tabla con indices correspondientes a datos,nombres,valores
	 * @param request Objeto de petici&oacute;n
	 * @param response Objeto de respuesta
	 */	
	public void formatErrorResponse(
			Hashtable tabla, 
			HttpServletRequest request,
			HttpServletResponse response) {
			ServletOutputStream out = null;
			String jspFile = null;
			try {
				jspFile =
					getCurrentContextForSession(request).getValueAt("PathTerminal").toString()
						+ (String) Settings.getSettings().getValueAt(
							"HTMLClient.errorPage")
						+ ".jsp";
				// Only "datos" is set; no "urls" attribute reaches the JSP.
				request.setAttribute("datos", tabla);
				getServletContext().getRequestDispatcher(jspFile).forward(
					request,
					response);
			} catch (Exception e) {
				Trace.trace(
					this.getClass().getName(),
					8,
					"",
					this.getClass().getName()
						+ ".formatErrorResponse(). Error: "
						+ e.toString());
				try {
					response.setContentType("text/wml");
					out = response.getOutputStream();
					out.println("<wml>");
					out.println("<card>");
					out.println("<br/>");
					out.println("<p><b><i>Error</i></b></p>");
					out.println("<p><strong>" + escaparXml((String) tabla.get("msg")) + "</strong></p>");
					out.println("</card>");
					out.println("</wml>");
				} catch (Exception e1) {
					Trace.trace(
						this.getClass().getName(),
						8,
						"",
						this.getClass().getName()
							+ ".formatErrorResponse(). Error: "
							+ e1.toString());
				}
			}
	}

	/**
	 * Escapa los caracteres especiales de XML del texto a escribir en la respuesta WML.
	 */
	private static String escaparXml(String texto) {
		if (texto == null) return null;
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return texto.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Retorna el nombre de la p&aacute;gina JSP de Error a devolver
	 * al cliente en el par&aacute;metro error.jsp
	 * 
	 * @return String El nombre de la p&aacute;gina jsp de error con Path
	 *         relativo.
	 *  
	 */
	protected String getErrorPage() {
		// This path is fixed and does not follow the HTMLClient.errorPage and PathTerminal
		// settings used by formatErrorResponse.
		return "/error.jsp";
	}

	/**
	 * Determina el nombre del par&aacute;metro que identifica la Acci&oacute;n de la operaci&oacute;n
	 * del proceso de negocio
	 * 
	 * @return String El nombre del par&aacute;metro que identifica a la acci&oacute;n
	 *  
	 */
	protected String getQSNameAction() {
		return "a";
	}

	/**
	 * Determina el nombre del par&aacute;metro que identifica a la operaci&oacute;n del proceso de
	 * negocio
	 * 
	 * @return String El nombre del par&aacute;metro que identifica a la
	 *         operaci&oacute;n
	 *  
	 */
	protected String getQSNameOperation() {
		return "o";
	}

	/**
	 * Determina el nombre del par&aacute;metro que determina el proceso del
	 * Flujo de Negocio
	 * 
	 * @return String El nombre del par&aacute;metro que identifica al proceso
	 *  
	 */
	protected String getQSNameProcess() {
		return "p";
	}
}
