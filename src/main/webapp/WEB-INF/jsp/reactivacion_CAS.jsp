<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Usuario en estado 4 (LogonHTMLClient.urlReactivacion + s_lit_idioma): datos de la sesion --%>
<html>
<head><title>Reactivacion</title></head>
<body>
<h1>Reactivacion</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
