<%@ page session="false" contentType="text/xml; charset=UTF-8" %><%--
 Error del listener HTTP (errorJSP de omdata.xml): la OM no pudo leer la peticion o ejecutarse --%><?xml version="1.0" encoding="UTF-8"?>
<error om="<%= request.getAttribute("om") %>">No ha sido posible dar respuesta a su peticion</error>
