<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.Map,com.meltenix.ii.sf.venticuatroxsiete.Aplicacion24x7" %>
<%-- ListaEstadosServlet?action=listeners: respuesta de cada aplicacion registrada al ping (atributo "listeners",
     Map de Aplicacion24x7 a respuesta; vacia si no ha respondido) --%>
<%@ include file="/WEB-INF/jsp/estado_24x7.jspf" %>
<% Map listeners = (Map) request.getAttribute("listeners"); %>
<html>
<head><title>Estado de los listeners</title></head>
<body>
<h1>Estado de los listeners</h1>
<table>
	<tr><th>Host</th><th>Puerto</th><th>Aplicacion</th><th>Respuesta</th></tr>
<% for (Iterator it = listeners == null ? null : listeners.entrySet().iterator(); it != null && it.hasNext(); ) {
	Map.Entry e = (Map.Entry) it.next(); Aplicacion24x7 a = (Aplicacion24x7) e.getKey(); %>
	<tr><td><%= html(a.getHost()) %></td><td><%= a.getPuerto() %></td><td><%= a.getAplicacion() %></td><td><%= html(e.getValue()) %></td></tr>
<% } %>
</table>
</body>
</html>
