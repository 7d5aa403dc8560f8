<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Lo que dejan en la peticion LogonPolicyServlet, CambiopwdBBVAMEX y RegistroBBVAMEX (parametro sufijo: login,
     cambiopwd, alta): usuario, error<sufijo> y, con datos incorrectos, numerrores<sufijo> mensajes error<sufijo><i> --%>
<% String sufijo = request.getParameter("sufijo");
   String num = (String) request.getAttribute("numerrores" + sufijo);
   Object usuario = request.getAttribute("usuario");
   Object error = request.getAttribute("error" + sufijo); %>
<p id="usuario"><%= usuario == null ? "" : usuario.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></p>
<p id="error"><%= error == null ? "" : error %></p>
<ul>
<% for (int i = 0; num != null && i < Integer.parseInt(num); i++) { %>
	<li><%= request.getAttribute("error" + sufijo + i) %></li>
<% } %>
</ul>
