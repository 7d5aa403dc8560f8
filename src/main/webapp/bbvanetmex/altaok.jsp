<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- RegistroBBVAMEX: alta del usuario en el directorio --%>
<html>
<head><title>Alta realizada</title></head>
<body>
<h1>Alta realizada</h1>
<jsp:include page="/WEB-INF/jsp/seguridad.jsp"><jsp:param name="sufijo" value="alta"/></jsp:include>
</body>
</html>
