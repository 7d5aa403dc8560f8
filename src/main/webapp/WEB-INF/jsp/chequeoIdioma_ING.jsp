<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- pr_chequeo_idioma en ingles (s_lit_idioma _ING): datos de Salida_Chequeo --%>
<html>
<head><title>Chequeo (ING)</title></head>
<body>
<h1>Chequeo (ING)</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
