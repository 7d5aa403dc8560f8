<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Respuesta de la transaccion de host de pr_consultaHost: datos de Salida (formato consultaHostJsp) en el atributo "datos" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Consulta host</title></head>
<body>
<h1>Consulta host</h1>
<table>
	<tr><th>CodRetorno</th><td id="CodRetorno"><%= html(datos.get("CodRetorno")) %></td></tr>
	<tr><th>CodTransaccion</th><td id="CodTransaccion"><%= html(datos.get("CodTransaccion")) %></td></tr>
	<tr><th>cliente</th><td id="cliente"><%= html(datos.get("cliente")) %></td></tr>
	<tr><th>importe</th><td id="importe"><%= html(datos.get("importe")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
