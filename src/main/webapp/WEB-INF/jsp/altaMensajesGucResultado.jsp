<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Resultado del alta de mensajes GUC por el ESB (pr_guc_alta_fin): campo "resultado" del atributo "datos" (texto con <br>) --%>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Alta de mensajes GUC</title></head>
<body>
<h1>Alta de mensajes GUC</h1>
<p id="resultado"><%= datos.get("resultado") %></p>
<p><a href="<%= request.getContextPath() %>/OperacionCBTFServlet?proceso=pr_guc_alta_ini&amp;operacion=op_guc_alta_ini&amp;accion=mostrar">Otro mensaje</a></p>
</body>
</html>
