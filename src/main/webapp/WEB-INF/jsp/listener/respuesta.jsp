<%@ page session="false" contentType="text/xml; charset=UTF-8" %><%--
 Respuesta del listener HTTP (respJSP de omdata.xml): la salida formateada de la OM en el atributo "respuesta" --%><?xml version="1.0" encoding="UTF-8"?>
<respuesta om="<%= request.getAttribute("om") %>"><%= String.valueOf(request.getAttribute("respuesta")).replace("&", "&amp;").replace("<", "&lt;") %></respuesta>
