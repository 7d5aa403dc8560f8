/* json.js: el GUC incluye este fichero (ConfigurarGuc); guc.js usa el objeto JSON del navegador. */
