<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration" %>
<%-- Vista tras LogonServletSencillo (init-param urlTarget): lo que guardo en la sesion HTTP (usuario y password, o usuario y grupos) --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<html>
<head><title>Sesion</title></head>
<body>
<h1>Sesi&oacute;n</h1>
<table>
<% for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) { String n = (String) e.nextElement(); %>
	<tr><th><%= html(n) %></th><td id="<%= html(n) %>"><%= html(session.getAttribute(n)) %></td></tr>
<% } %>
</table>
</body>
</html>
