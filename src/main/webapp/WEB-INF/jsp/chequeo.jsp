<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%@ taglib prefix="abad" uri="http://www.meltenix.com/abad" %>
<%-- Resultado del proceso pr_chequeo: datos de Salida_Chequeo (formato chequeoJsp) en el atributo "datos";
     mensajes GUC de la sesion de la familia AVISOS (servidor al pintar la pagina, cliente por AJAX) --%>
<%! static String html(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
} %>
<% Map datos = (Map) request.getAttribute("datos"); %>
<html>
<head><title>Chequeo</title>
<abad:AbadJs/>
</head>
<body>
<h1>Chequeo</h1>
<table>
	<tr><th>DatePAM</th><td id="DatePAM"><%= html(datos.get("DatePAM")) %></td></tr>
	<tr><th>DateWAS</th><td id="DateWAS"><%= html(datos.get("DateWAS")) %></td></tr>
	<tr><th>TimeWAS</th><td id="TimeWAS"><%= html(datos.get("TimeWAS")) %></td></tr>
</table>
<div id="gucAvisos"></div>
<abad:Guc codigoTipoMensaje="AVISO" idFamilia="AVISOS" tipoConsulta="P" numeroMaxMensajes="5" contenedor="gucAvisos" tipoComunicacion="h"/>
<abad:ConfigurarGuc/>
<p><a href="<%= request.getContextPath() %>/LogoutCBTFServlet">Desconectar</a></p>
</body>
</html>
