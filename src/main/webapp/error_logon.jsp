<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Pagina de error de los servlets de logon (LogonServlet, LogonOperacionServlet, LogonServletPIBEE, LogonServletSencillo, LogonAnonimoServlet): atributo "error" (la excepcion) --%>
<% Object error = request.getAttribute("error"); %>
<html>
<head><title>Error de logon</title></head>
<body>
<h1>Error de logon</h1>
<p id="msg"><%= error instanceof Throwable ? String.valueOf(((Throwable) error).getMessage()).replace("&", "&amp;").replace("<", "&lt;") : "" %></p>
</body>
</html>
