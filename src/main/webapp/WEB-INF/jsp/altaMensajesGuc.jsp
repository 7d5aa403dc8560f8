<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="abad" uri="http://www.meltenix.com/abad" %>
<%-- Alta de mensajes GUC por el ESB (pr_guc_alta_ini): formulario de los campos gae_* del atributo "datos", que se envia a pr_guc_alta_fin --%>
<html>
<head><title>Alta de mensajes GUC</title></head>
<body>
<h1>Alta de mensajes GUC</h1>
<form method="post" action="<%= request.getContextPath() %>/OperacionCBTFServlet">
<input type="hidden" name="proceso" value="pr_guc_alta_fin">
<input type="hidden" name="operacion" value="op_guc_alta_fin">
<input type="hidden" name="accion" value="enviar">
<abad:GeneraFormularioTag/>
<input type="submit" value="Enviar">
</form>
</body>
</html>
