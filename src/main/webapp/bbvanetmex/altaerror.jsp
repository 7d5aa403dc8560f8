<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- RegistroBBVAMEX: datos incorrectos o alta rechazada por el directorio --%>
<html>
<head><title>Error en el alta</title></head>
<body>
<h1>Error en el alta</h1>
<jsp:include page="/WEB-INF/jsp/seguridad.jsp"><jsp:param name="sufijo" value="alta"/></jsp:include>
</body>
</html>
