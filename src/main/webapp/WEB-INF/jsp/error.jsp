<%@ page session="false" contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%-- Pagina de error (HTMLClient.errorPage): atributo "datos" (titulo, msg, ...) o, fuera del proceso, atributo "error" --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<% if (datos != null) { %>
<p id="titulo"><%= html(datos.get("titulo")) %></p>
<p id="msg"><%= html(datos.get("msg")) %></p>
<%-- Severidad del codigo de error en la BD de textos de error (WrapperManageException) --%>
<p id="severidad"><%= html(datos.get("severidad_nge")) %></p>
<% } else { %>
<p id="msg"><%= html(request.getAttribute("error")) %></p>
<% } %>
</body>
</html>
