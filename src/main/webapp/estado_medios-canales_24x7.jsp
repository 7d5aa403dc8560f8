<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Vector,com.meltenix.ii.sf.venticuatroxsiete.MedioCanal" %>
<%-- ListaEstadosServlet?action=medios-canales: estado de los medios/canales (atributo "medioscanales", Vector de MedioCanal) --%>
<%@ include file="/WEB-INF/jsp/estado_24x7.jspf" %>
<% Vector medios = (Vector) request.getAttribute("medioscanales"); %>
<html>
<head><title>Estado de los medios/canales</title></head>
<body>
<h1>Estado de los medios/canales</h1>
<table>
	<tr><th>Canal</th><th>Medio</th><th>Estado</th><th>Modificado</th></tr>
<% for (int i = 0; medios != null && i < medios.size(); i++) { MedioCanal m = (MedioCanal) medios.elementAt(i); %>
	<tr><td><%= m.getCanal() %></td><td><%= m.getMedio() %></td><td><%= m.getEstado() %></td><td><%= html(m.getFechaCambioEstado()) %></td></tr>
<% } %>
</table>
</body>
</html>
