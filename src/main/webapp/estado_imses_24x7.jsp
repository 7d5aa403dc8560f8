<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Vector,com.meltenix.ii.sf.venticuatroxsiete.EstadoIMS" %>
<%-- ListaEstadosServlet?action=ims|sincronizarimses: estado de los IMS (atributo "imses", Vector de EstadoIMS) --%>
<%@ include file="/WEB-INF/jsp/estado_24x7.jspf" %>
<% Vector imses = (Vector) request.getAttribute("imses"); %>
<html>
<head><title>Estado de los IMS</title></head>
<body>
<h1>Estado de los IMS</h1>
<table>
	<tr><th>Canal</th><th>IMS</th><th>Host destino</th><th>Servicio de comunicaciones</th><th>Modificado</th></tr>
<% for (int i = 0; imses != null && i < imses.size(); i++) { EstadoIMS e = (EstadoIMS) imses.elementAt(i); %>
	<tr><td><%= e.getCanal() %></td><td><%= html(String.valueOf(e.getIms())) %></td><td><%= e.getHostDestino() %></td><td><%= html(e.getServicioComunicaciones()) %></td><td><%= html(e.getUltimaActualizacion().getTime()) %></td></tr>
<% } %>
</table>
</body>
</html>
