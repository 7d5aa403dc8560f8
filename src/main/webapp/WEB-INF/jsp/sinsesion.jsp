<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Pagina de las peticiones sin sesion (HTMLClient.noSessionPage) --%>
<html>
<head><title>Sin sesion</title></head>
<body>
<h1>Sin sesi&oacute;n</h1>
<p>No hay sesi&oacute;n abierta con el servidor.</p>
</body>
</html>
