/* Lo que el GUC usa de jQuery (ConfigurarGuc incluye este fichero): jQuery(document).ready(fn), jQuery.noConflict()
   y jQuery.ajax({url, type, data, timeout, success, error}). */
(function (w) {
	function jQuery(o) {
		return { ready: function (fn) {
			if (document.readyState != "loading") fn(); else document.addEventListener("DOMContentLoaded", fn);
		} };
	}
	jQuery.noConflict = function () { return jQuery; };
	jQuery.ajax = function (p) {
		var x = new XMLHttpRequest(), datos = [];
		for (var k in (p.data || {})) datos.push(encodeURIComponent(k) + "=" + encodeURIComponent(p.data[k]));
		x.open(p.type || "GET", p.url, true);
		x.timeout = p.timeout || 0;
		x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		x.onload = function () { if (x.status == 200) { if (p.success) p.success(x.responseText); } else if (p.error) p.error(x, "error"); };
		x.ontimeout = function () { if (p.error) p.error(x, "timeout"); };
		x.onerror = function () { if (p.error) p.error(x, "error"); };
		x.send(datos.join("&"));
	};
	w.jQuery = jQuery;
})(window);
