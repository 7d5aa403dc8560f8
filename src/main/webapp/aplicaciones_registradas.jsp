<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Vector,com.meltenix.ii.sf.venticuatroxsiete.Aplicacion24x7" %>
<%-- ListaEstadosServlet?action=aplicaciones: aplicaciones cliente registradas (atributo "aplicaciones", Vector de Aplicacion24x7) --%>
<%@ include file="/WEB-INF/jsp/estado_24x7.jspf" %>
<% Vector aplicaciones = (Vector) request.getAttribute("aplicaciones"); %>
<html>
<head><title>Aplicaciones registradas</title></head>
<body>
<h1>Aplicaciones registradas</h1>
<table>
	<tr><th>Host</th><th>Puerto</th><th>Aplicacion</th><th>Registrada</th></tr>
<% for (int i = 0; aplicaciones != null && i < aplicaciones.size(); i++) { Aplicacion24x7 a = (Aplicacion24x7) aplicaciones.elementAt(i); %>
	<tr><td><%= html(a.getHost()) %></td><td><%= a.getPuerto() %></td><td><%= a.getAplicacion() %></td><td><%= html(a.getFechaCreacion()) %></td></tr>
<% } %>
</table>
</body>
</html>
