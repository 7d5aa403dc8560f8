<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Proceso pr_precarga (OperacionPIBEEServlet): datos del portal copiados a la sesion (ficheroPrecarga, formato precargaJsp) --%>
<html>
<head><title>Precarga</title></head>
<body>
<h1>Precarga</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
