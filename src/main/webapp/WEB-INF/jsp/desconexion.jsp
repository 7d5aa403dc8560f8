<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Pagina tras la desconexion (LogonHTMLClient.logoutUrlTarget) --%>
<html>
<head><title>Desconexion</title></head>
<body>
<h1>Desconexi&oacute;n</h1>
<p>La sesi&oacute;n se ha cerrado.</p>
</body>
</html>
