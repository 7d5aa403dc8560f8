// Sucesos desde la pagina (la etiqueta abad:AbadJs incluye este fichero cuando SUCESOS es true).
// sucesoAbad("tipo", {campo: valor}, {campo: valor}, {campo: valor}) envia el suceso al proceso pr_sucesos:
// cada seccion (sucesojsadi, sucesojscab, sucesojsctx, sucesojsdet) va como "campo=valor;campo=valor".
function seccionSuceso(campos) {
	var s = "";
	for (var c in campos)
		s += encodeURIComponent(c) + "=" + encodeURIComponent(campos[c]) + ";";
	return s;
}

function sucesoAbad(tipoSuceso, cabecera, contexto, detalle) {
	if (!SUCESOS)
		return;
	var adicional = seccionSuceso({ tipoSuceso: tipoSuceso, timeGen: new Date().getTime(), version: "1.0" });
	var peticion = new XMLHttpRequest();
	peticion.open("POST", "OperacionCBTFServlet?proceso=pr_sucesos&operacion=op_sucesos&accion=ejecutar", true);
	peticion.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	peticion.send("sucesojsadi=" + encodeURIComponent(adicional)
		+ "&sucesojscab=" + encodeURIComponent(seccionSuceso(cabecera))
		+ "&sucesojsctx=" + encodeURIComponent(seccionSuceso(contexto))
		+ "&sucesojsdet=" + encodeURIComponent(seccionSuceso(detalle)));
}
