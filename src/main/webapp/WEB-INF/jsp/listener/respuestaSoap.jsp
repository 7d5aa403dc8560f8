<%@ page session="false" contentType="text/xml; charset=UTF-8" %><%--
 Respuesta SOAP del listener HTTP (respJSP de omdata.xml): la salida formateada de la OM (atributo "respuesta") en el Body --%><?xml version="1.0" encoding="UTF-8"?>
<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><respuesta om="<%= request.getAttribute("om") %>"><%= String.valueOf(request.getAttribute("respuesta")).replace("&", "&amp;").replace("<", "&lt;") %></respuesta></soapenv:Body></soapenv:Envelope>
