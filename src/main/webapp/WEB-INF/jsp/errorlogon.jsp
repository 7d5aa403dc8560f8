<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- LogonPolicyServlet: pagina de error (LogonHTMLClient.logonErrorPage + .jsp) --%>
<html>
<head><title>Error en el logon</title></head>
<body>
<h1>Error en el logon</h1>
<jsp:include page="/WEB-INF/jsp/seguridad.jsp"><jsp:param name="sufijo" value="login"/></jsp:include>
</body>
</html>
