<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Vista tras el logon (LogonHTMLClient.logonUrlTarget + s_lit_idioma _ING): datos de la sesion (formato SessionJspFmt) --%>
<html>
<head><title>Welcome</title></head>
<body>
<h1>Welcome</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
