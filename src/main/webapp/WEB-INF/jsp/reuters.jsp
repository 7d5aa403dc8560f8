<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Respuesta de la consulta Reuters de pr_reuters: Salida de om_reuters (formato reutersJsp) en el atributo "datos" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Reuters</title></head>
<body>
<h1>Reuters</h1>
<table>
	<tr><th>Sesion</th><td id="Sesion"><%= html(datos.get("Sesion")) %></td></tr>
	<tr><th>Nombre</th><td id="Nombre"><%= html(datos.get("Nombre")) %></td></tr>
	<tr><th>Ultimo</th><td id="Ultimo"><%= html(datos.get("Ultimo")) %></td></tr>
	<tr><th>CambioNeto</th><td id="CambioNeto"><%= html(datos.get("CambioNeto")) %></td></tr>
	<tr><th>FechaCotizacion</th><td id="FechaCotizacion"><%= html(datos.get("FechaCotizacion")) %></td></tr>
	<tr><th>Moneda</th><td id="Moneda"><%= html(datos.get("Moneda")) %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
