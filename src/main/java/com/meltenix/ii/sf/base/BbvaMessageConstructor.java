/*
 * Turns an exception's error code into message text, using one static table that maps codes to
 * texts. construyeMensaje looks up the base text for the code and, when the exception has
 * parameters, appends one {i} placeholder per parameter and fills them through MessageFormat.
 * getTabla builds the table lazily on first use through inicializarTabla, and setTabla replaces it
 * for every caller. Language and channel are passed to getMensaje but do not change the lookup.
 */
package com.meltenix.ii.sf.base;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * Constructor de mensajes de error
 */

 public class BbvaMessageConstructor extends MessageFormat
{

	/**
	 * Shared by all callers, and null until getTabla, inicializarTabla or setTabla fills it.
	 */
	static private Hashtable tabla = null;

	/**
	 * Only hands the pattern to MessageFormat. construyeMensaje and the table methods are static
	 * and need no instance.
	 */
	public BbvaMessageConstructor(String pattern)
	{
		super(pattern);
	}

	static public String construyeMensaje(BbvaException excepcion)
	{
		int s = 0;
		// For a code missing from the table, the base text is null. With no parameters null is
		// returned, and with parameters the result starts with the text null.
		String mensajeBase = getMensaje(excepcion.getCodigo(),
			excepcion.getIdioma(), excepcion.getCanal());
		if (excepcion.getParametros() == null) {
			return mensajeBase;
		}
		else {
             if (excepcion.getParametros() != null)
                s = excepcion.getParametros().length;

             for (int i = 0; i < s; i++) {
			     // Each placeholder follows the base text directly and ends with a space. Error
			     // interno. with parameters x and y becomes Error interno.{0} {1} and then Error
			     // interno.x y with a trailing space.
			     mensajeBase =  new StringBuffer(String.valueOf(mensajeBase)).
				     append("{").append(i).append("} ").toString();
				 //In the form: "{0} {1} {2} "
              }

		      // The base text itself goes through MessageFormat, so a single quote or brace inside
		      // a table text is read as pattern syntax rather than printed. Number parameters are
		      // formatted for the default locale, for example 1234 as 1,234 in English.
		      return MessageFormat.format(mensajeBase, excepcion.getParametros());
		}
	}

	static public String getMensaje(String codigo, String idioma, String canal)
	{
		// !!! Pendiente de implementar el idioma y el canal.

      return (String)getTabla().get(codigo);
	}

//==========================================================================================
//===========================  Tabla de códigos  ===========================================
//==========================================================================================

	static public Hashtable getTabla()
	{
		// Builds the default table only while it is null. After setTabla, the table given there is
		// returned as is.
		if (tabla == null)
			inicializarTabla();
		return tabla;
	}

	static public void inicializarTabla()
	{
		// Replaces any existing table, so calling this again discards entries from setTabla or
		// other puts. The new table is set first, which lets the getTabla calls below return it
		// without building it again.
		setTabla(new Hashtable());

		// Errores nivel de usuario/operación
		getTabla().put("0101" , "Navegación no permitida.");
		getTabla().put("0102" , "Error interno.");
		getTabla().put("0103" , "Error al ejecutar la acción.");
		getTabla().put("0104" , "Timeout.");
		getTabla().put("0105" , "Error al ejecutar la transacción.");
		getTabla().put("0106" , "Error al obtener los parámetros de la request.");
		getTabla().put("0107" , "Error al obtener la página de respuesta.");
		getTabla().put("0108" , "Error de ejecución del servlet.");
		getTabla().put("0109" , "Error en los parámetros de entrada.");

		// Códigos de error servicios de negocio genéricos
		getTabla().put("-1" , "1001");
		getTabla().put("-2" , "1002");
		getTabla().put("-3" , "1003");
		getTabla().put("-4" , "1004");
		getTabla().put("-5" , "2001");
		getTabla().put("-6" , "3001");
		getTabla().put("-7" , "4001");
		getTabla().put("-8" , "La passord de operacion es incorrecta");
		getTabla().put("-9" , "Operacion en curso");
		getTabla().put("-10" , "Password de operacion bloqueada");
		getTabla().put("-11" , "Password de operacion no definida");
		getTabla().put("-12" , "El número de tarjeta es obligatorio");
		getTabla().put("-13" , "El número de tarjeta debe tener 16 digitos");
		getTabla().put("-14" , "La password es obligatoria");
		getTabla().put("-15" , "La password debe tener 9 digitos");
		getTabla().put("-16" , "La confirmacion de la password es obligatoria");
		getTabla().put("-17" , "La confirmacion de la password debe tener 9 digitos");
		// Five entries, -18 to -22, are added on this one line.
		getTabla().put("-18" , "El número de cuenta es obligatorio");		getTabla().put("-19" , "El número de cuenta debe tener 20 digitos");		getTabla().put("-20" , "El nip es obligatorio");		getTabla().put("-21" , "El nip debe tener 4 digitos");		getTabla().put("-22" , "La confirmacion de la password de operacion debe tener 4 digitos");
		getTabla().put("-23" , "La password de operacion debe tener 4 digitos");
		// Hashtable.put replaces the earlier value, so -23 ends up mapped to this confirmation
		// text, and the text from the line above is not kept.
		getTabla().put("-23" , "La confirmacion de la password de operacion debe tener 4 digitos");
		getTabla().put("-24" , "Usuario ya existente");
		getTabla().put("-25" , "La password antigua es obligatorio");
		getTabla().put("-26" , "La password antigua debe tener 9 dígitos");
		getTabla().put("-27" , "La password nueva es obligatorio");
		getTabla().put("-28" , "La password nueva debe tener 9 digitos");
		getTabla().put("-29" , "La confirmacion de la password es obligatoria");
		getTabla().put("-30" , "La confirmacion de la password debe tener 9 digitos");

		// Codes -31 to -49 have no entry, so their lookups return null.
		getTabla().put("-50" , "No se ha podido realizar la operacion");
		getTabla().put("-51" , "Operacion no permitida");

		// Errores nivel abad broker
		getTabla().put("0201" , "Servicio temporalmente indisponible. Inténtelo más tarde.");
		getTabla().put("0202" , "Servicio temporalmente indisponible. Inténtelo más tarde.");
		getTabla().put("0203" , "Servicio temporalmente indisponible. Inténtelo más tarde.");
		getTabla().put("0204" , "Servicio temporalmente indisponible. Inténtelo más tarde.");
		getTabla().put("0205" , "Servicio no disponible para esos datos.");

		// Errores nivel de Sistema
		getTabla().put("0300" , "Datos incorrectos");

		//Otros errores
		getTabla().put("0301" , "Usuario ya activo");

		getTabla().put("0302" , "Usuario bloqueado");
		getTabla().put("0303" , "Usuario con alta en trámite");
		getTabla().put("0304" , "USUARIO TEMPORALMENTE REVOCADO.");
		// Five-digit keys such as 03041 are separate entries, so a lookup of 0304 returns only its
		// own text.
		getTabla().put("03041" , "Rogamos se ponga en Contacto con la Oficina o Llamar al Teléfono de Atención al Cliente:   900-00-00-00");
		getTabla().put("0305" , "Servicio no disponible");
		getTabla().put("0306" , "Tarjeta bloqueada");
			getTabla().put("0307" , "Usuario inexistente");
		getTabla().put("03071" , "En caso de disponer de Tarjeta Integral o Tarjeta de Crédito del Banco Ejemplo, puede darse de Alta On-Line en el servicio de EjemploNet");

		getTabla().put("0308" , "Operacion no permitida");
		getTabla().put("0309" , "Reactive su usuario mediante la linea Banco Ejemplo o en su oficina");
		getTabla().put("0310" , "Password incorrecta");
		getTabla().put("0311" , "La password ha expirado");
		getTabla().put("0312" , "SU ORDEN HA SIDO TRAMITADA. EN UNOS MOMENTOS SE PROCEDERÁ A SU ALTA EN SERVICIO");
		getTabla().put("0313" , "LOS DATOS INTRODUCIDOS NO SON VÁLIDOS.");
		getTabla().put("0314" , "HAY QUE FIRMAR EL CONTRATO PARA CONTINUAR CON LA OPERACION");


		// Errores esperados que se dan al usuario
		getTabla().put("0330" , "El número de tarjeta es obligatorio");
		getTabla().put("0331" , "El número de tarjeta debe tener entre 7 y 16 dígitos");
		getTabla().put("0332" , "La password antigua es obligatorio");
		getTabla().put("0333" , "La password antigua debe tener entre 4 y 6 dígitos");
		getTabla().put("0334" , "La password nueva es obligatorio");
		getTabla().put("0335" , "La password nueva debe tener entre 4 y 6 dígitos");
		getTabla().put("0336" , "La confirmacion de la password es obligatoria");
		getTabla().put("0337" , "La confirmacion de la password debe tener entre 4 y 6 dígitos");
		getTabla().put("0338" , "La password nueva y la confirmacion de la password son diferentes");
		getTabla().put("0339" , "El número de usuario debe tener 7 dígitos");
		getTabla().put("0340" , "La password provisional es obligatoria");
		getTabla().put("0341" , "La password provisional debe tener entre 4 y 6 dígitos");
		getTabla().put("0342" , "La password es obligatoria");
		getTabla().put("0343" , "La password debe tener entre 4 y 6 dígitos");
		getTabla().put("0344" , "La password de operación debe tener 6 dígitos");
		getTabla().put("0345" , "La confirmacion de la password de operación debe tener 6 dígitos");
		getTabla().put("0346" , "La password y la confirmacion de la password son diferentes");
		getTabla().put("0347" , "La password de operaciones y la confirmacion de la password de operaciones son diferentes");
		// Not every entry is an error: 0348 reports success.
		getTabla().put("0348" , "Operación realizada correctamente");
		getTabla().put("0349" , "La password debe ser numérica");
		getTabla().put("0350" , "Su usuario se ha bloqueado por tres intentos fallidos");
		getTabla().put("0351", "La password actual no es correcta");
		getTabla().put("0352", "El usuario no se encuentra en el estado correcto. Avise a su oficina");


		// Códigos del servlet UMS
		getTabla().put("0220" , "Request no puede ser nula.");
		getTabla().put("0221" , "Error al acceder a los datos de la request.");
		getTabla().put("0222" , "Content type del formulario no es multipart/form-data.");
		getTabla().put("0223" , "Boundary no ha sido definido.");
		getTabla().put("0224" , "Datos del formulario corruptos: fin prematuro.");
		getTabla().put("0225" , "Datos del formulario corruptos: sin boundary.");
		getTabla().put("0226" , "Error al escribir en el destino.");
		getTabla().put("0227" , "No se ha podido crear el fichero en destino.");
		getTabla().put("0228" , "Code ISO-8859-1 no soportado.");
		getTabla().put("0229" , "Error al leer una línea del InputStream.");
		getTabla().put("0230" , "Content type corrupto.");
		getTabla().put("0231" , "Línea mal formada después del Content-Disposition.");
		getTabla().put("0232" , "Content disposition corrupto.");
		getTabla().put("0233" , "Content disposition no válido.");
		getTabla().put("0234" , "Línea mal formada después del Content type.");
		getTabla().put("0235" , "Fichero interrumpido por request incompleta.");

		// Errores de los web services COT
		getTabla().put("0240" , "Contexto con parametros de transmisión no disponible.");
		getTabla().put("0241" , "Imposible crear directorio destino.");
		getTabla().put("0242" , "Imposible crear fichero destino.");
		// With parameter a.txt, construyeMensaje renders this as El siguiente fichero destino ya
		// existe: a.txt followed by a trailing space.
		getTabla().put("0243" , "El siguiente fichero destino ya existe: ");
		getTabla().put("0244" , "Error al instanciar la clase generadora de nombres ");

		// Errores de gestión de la petición
		getTabla().put("0401" , "Error durante la gestion inicial de la peticion");
		getTabla().put("0402" , "Error al iniciar la creacion de los contextos");
		getTabla().put("0403" , "Error durante la creacion de los contextos");
		getTabla().put("0404" , "Error al iniciar gestion final de la peticion");
		getTabla().put("0405" , "Error al instanciar la operacion solicitada");
		getTabla().put("0406" , "Error durante la ejecucion de la operacion solicitada");
		getTabla().put("0407" , "Error durante la generacion de respuesta");

		// The last default entry. Codes added later through setTabla or put sit alongside these
		// until inicializarTabla runs again.
		getTabla().put("0501" , "Proceso no permitido para el usuario");




	}

//==========================================================================================
//===========================  Setters and Getters  ========================================
//==========================================================================================

	public static void setTabla(Hashtable newTabla)
	{
		// Setting null makes the next getTabla call rebuild the default table.
		tabla = newTabla;
	}

}
