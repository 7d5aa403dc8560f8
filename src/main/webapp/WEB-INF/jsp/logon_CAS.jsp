<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Vista tras el logon (LogonHTMLClient.logonUrlTarget + s_lit_idioma _CAS): datos de la sesion (formato SessionJspFmt) --%>
<html>
<head><title>Bienvenido</title></head>
<body>
<h1>Bienvenido</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
