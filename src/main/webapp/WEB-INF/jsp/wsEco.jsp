<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Respuesta del servicio web de pr_wsEco: EcoResponse de om_ws_eco (formato wsEcoJsp) en el atributo "datos" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Servicio web de eco</title></head>
<body>
<h1>Servicio web de eco</h1>
<table>
	<tr><th>resultado</th><td id="resultado"><%= html(datos.get("resultado")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
