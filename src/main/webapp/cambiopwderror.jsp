<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- CambiopwdBBVAMEX: datos incorrectos o cambio rechazado por el directorio --%>
<html>
<head><title>Error en el cambio de password</title></head>
<body>
<h1>Error en el cambio de password</h1>
<jsp:include page="/WEB-INF/jsp/seguridad.jsp"><jsp:param name="sufijo" value="cambiopwd"/></jsp:include>
</body>
</html>
