<%@ page session="false" trimDirectiveWhitespaces="true" contentType="text/vnd.wap.wml; charset=UTF-8" import="java.util.Map" %>
<%-- Pagina de error de Svt (WAP): <PathTerminal><HTMLClient.errorPage>.jsp; atributo "datos" (titulo, msg) o "error" --%>
<%! static String xml(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<?xml version="1.0" encoding="UTF-8"?>
<wml>
<card id="error" title="Error">
<p><b><%= xml(datos != null ? datos.get("titulo") : "Error") %></b></p>
<p><%= xml(datos != null ? datos.get("msg") : request.getAttribute("error")) %></p>
</card>
</wml>
