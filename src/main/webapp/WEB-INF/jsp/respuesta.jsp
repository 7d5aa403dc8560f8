<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Vista de ModificaSGMLServlet (LogonHTMLClient.jspRespuesta): mensaje del resultado de la recarga --%>
<html>
<head><title>Respuesta</title></head>
<body>
<h1>Respuesta</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
