<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- CambiopwdBBVAMEX: cambio de password correcto --%>
<html>
<head><title>Password cambiado</title></head>
<body>
<h1>Password cambiado</h1>
<jsp:include page="/WEB-INF/jsp/seguridad.jsp"><jsp:param name="sufijo" value="cambiopwd"/></jsp:include>
</body>
</html>
