/* Motor de mensajes GUC de la pagina (Settings gucArchivoJs): guc.engine.begin(datos) pinta los mensajes que el
   servidor dio al pintar la pagina (datos.detalle), pide por AJAX (cabecera.urlMensaje) los de los filtros de cliente
   cada intervaloPeticiones ms, hasta numeroPeticiones veces, y envia los errores a cabecera.urlError (gucError). */
var guc = {
	config: { imagesPath: "", errorMode: 0, sendErrors: false, sendAjaxTimings: false, sendRenderTimings: false },
	engine: {
		cabecera: null,
		begin: function (datos) {
			guc.engine.cabecera = datos.cabecera || null;
			guc.engine.pinta(datos.detalle || []);
			if (datos.filtrosCliente && guc.engine.cabecera)
				guc.engine.pide(decodeURIComponent(datos.filtrosCliente), guc.engine.cabecera.numeroPeticiones);
		},
		pinta: function (mensajes) {
			for (var i = 0; i < mensajes.length; i++) {
				try {
					var m = mensajes[i], d = document.createElement("div");
					d.className = "guc-mensaje guc-" + (m.posicion && m.posicion.tipo ? m.posicion.tipo : "capa");
					d.setAttribute("data-clave", m.clavePrimaria);
					d.textContent = m.contenido;
					(document.getElementById(m.contenedor) || document.body).appendChild(d);
				} catch (e) { guc.engine.error("pinta: " + e); }
			}
		},
		pide: function (filtros, quedan) {
			if (quedan <= 0) return;
			jQuery.ajax({ url: guc.engine.cabecera.urlMensaje, type: "POST", data: { filtros: filtros },
				timeout: guc.engine.cabecera.timeoutAjax,
				success: function (texto) {
					try { guc.engine.pinta(JSON.parse(texto).detalle || []); } catch (e) { guc.engine.error("respuesta: " + e); }
				},
				error: function (x, estado) { guc.engine.error("peticion: " + estado); } });
			setTimeout(function () { guc.engine.pide(filtros, quedan - 1); }, guc.engine.cabecera.intervaloPeticiones);
		},
		error: function (texto) {
			if (guc.config.sendErrors && guc.engine.cabecera)
				jQuery.ajax({ url: guc.engine.cabecera.urlError, type: "POST", data: { gucError: texto } });
		}
	}
};
