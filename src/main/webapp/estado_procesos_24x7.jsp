<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Vector,com.meltenix.ii.sf.venticuatroxsiete.Proceso" %>
<%-- ListaEstadosServlet?action=procesos: estado de los procesos (atributo "procesos", Vector de Proceso) --%>
<%@ include file="/WEB-INF/jsp/estado_24x7.jspf" %>
<% Vector procesos = (Vector) request.getAttribute("procesos"); %>
<html>
<head><title>Estado de los procesos</title></head>
<body>
<h1>Estado de los procesos</h1>
<table>
	<tr><th>Codigo host</th><th>Proceso</th><th>Tipo</th><th>Estado</th><th>Modificado</th></tr>
<% for (int i = 0; procesos != null && i < procesos.size(); i++) { Proceso p = (Proceso) procesos.elementAt(i); %>
	<tr><td><%= p.getCodigoHost() %></td><td><%= html(p.getCodigoAplicacion()) %></td><td><%= html(p.getTipo()) %></td><td><%= p.getEstado() %></td><td><%= html(p.getFechaModificacion()) %></td></tr>
<% } %>
</table>
</body>
</html>
