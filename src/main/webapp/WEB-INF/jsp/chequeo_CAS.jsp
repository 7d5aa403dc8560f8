<%-- pr_chequeo de una sesion en espanol (s_lit_idioma _CAS, HTMLClient.multiIdioma): la vista chequeo.jsp --%>
<%@ include file="chequeo.jsp" %>
