<%-- pr_chequeo de una sesion en ingles (s_lit_idioma _ING, HTMLClient.multiIdioma): la vista chequeo.jsp --%>
<%@ include file="chequeo.jsp" %>
