<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Resultado del proceso pr_chequeo: datos de Salida_Chequeo (formato chequeoJsp) en el atributo "datos" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<%@ taglib uri="/WEB-INF/abad.tld" prefix="abad" %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Chequeo</title>
<abad:AbadJs/>
</head>
<body>
<h1>Chequeo</h1>
<table>
	<tr><th>DatePAM</th><td id="DatePAM"><%= html(datos.get("DatePAM")) %></td></tr>
	<tr><th>DateWAS</th><td id="DateWAS"><%= html(datos.get("DateWAS")) %></td></tr>
	<tr><th>TimeWAS</th><td id="TimeWAS"><%= html(datos.get("TimeWAS")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
