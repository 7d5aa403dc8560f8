<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- pr_chequeo_idioma en el idioma por defecto (JSPMultiIdioma.idiomaDefecto): datos de Salida_Chequeo --%>
<html>
<head><title>Chequeo (CAS)</title></head>
<body>
<h1>Chequeo (CAS)</h1>
<%@ include file="datos.jspf" %>
</body>
</html>
