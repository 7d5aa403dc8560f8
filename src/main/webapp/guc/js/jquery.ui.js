/* jquery.ui.js: el GUC incluye este fichero (ConfigurarGuc); guc.js no usa sus efectos. */
