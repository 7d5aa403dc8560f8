<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Respuesta de la transaccion de host de pr_txHost: Salida de om_tx_host (formato txHostJsp) en el atributo "datos" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Transaccion de host</title></head>
<body>
<h1>Transaccion de host</h1>
<table>
	<tr><th>CodigoRetorno</th><td id="CodigoRetorno"><%= html(datos.get("CodigoRetorno")) %></td></tr>
	<tr><th>Cuenta</th><td id="Cuenta"><%= html(datos.get("Cuenta")) %></td></tr>
	<tr><th>Importe</th><td id="Importe"><%= html(datos.get("Importe")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
