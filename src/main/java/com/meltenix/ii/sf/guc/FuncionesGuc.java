package com.meltenix.ii.sf.guc;

import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilidades.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Funciones de apoyo de GUC:
 * <ul>
 * <li>Escritura en el diario y gesti&oacute;n de errores</li>
 * <li>Obtenci&oacute;n de valores de la configuraci&oacute;n</li>
 * <li>Obtenci&oacute;n del entorno de la aplicaci&oacute;n</li>
 * <li>Obtenci&oacute;n de valores de los contextos de sesi&oacute;n y global</li>
 * </ul>
 */
public class FuncionesGuc{
	
	// Niveles de gravedad del diario
	public static final int NIVEL_FATAL = 6;
	public static final int NIVEL_ERROR = 5;
	public static final int NIVEL_ERROR_EXTERNO = 4;
	public static final int NIVEL_AVISO = 3;
	public static final int NIVEL_INFO = 2;
	public static final int NIVEL_DEBUG = 1;

	/** Lanza una <code>GucException</code> con el mensaje indicado y la informaci&oacute;n del <code>Throwable</code>
	 * pasado como par&aacute;metro.
	 * @param th el <code>Throwable</code> del que se construir&aacute;  la <code>GucException</code> 
	 * @param msj el mensaje a a&ntilde;adir en la  <code>GucException</code>*/
	public static void lanzarGucException(Throwable th, String msj) throws GucException {
		// Only ever throws, so code after a call is reached only if the call is removed. Both msj
		// and th are turned into text, so a null msj appears as "null".
		throw new GucException(new StringBuffer(String.valueOf(msj)).append(" :: ").append(th.toString()).toString());
	}

	public static void escribirDiarioRendimiento(int gravedad, String info, String detalle){
		escribirDiarioRendimiento(gravedad, info, detalle, "sesion");
	}
	
	/**
	 * Escribe un registro en el diario si la gravedad alcanza el nivel configurado en "gucActivarDiario"
	 * @param pgravedad numero de gravedad del incidente
	 * @param pinfo informacion del incidente
	 * @param pdetalle detalle del incidente
	 * @param psesion sesion a la que se refiere el incidente
	 */
	public static void escribirDiarioRendimiento(int pgravedad, String pinfo, String pdetalle, String psesion){
		try{
			// A missing or non-numeric "gucActivarDiario" raises an exception that the catch below
			// turns into a trace line, so nothing is written to the journal. Example: a setting of
			// 3 writes levels AVISO (3) through FATAL (6).
			if (Integer.parseInt(FuncionesGuc.getPref("gucActivarDiario")) <= pgravedad){
				// Convertir gravedad de int a String
				String gravedad = null;
				switch (pgravedad){
					case NIVEL_DEBUG: gravedad="DEBUG"; break;
					case NIVEL_INFO: gravedad="INFO"; break;
					case NIVEL_AVISO: gravedad="AVISO"; break;
					case NIVEL_ERROR_EXTERNO: gravedad="ERROR_EXTERNO"; break;
					case NIVEL_ERROR: gravedad="ERROR"; break;
					case NIVEL_FATAL: gravedad="FATAL"; break;
					default: gravedad="desconocido";
				}
				KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataGuc");
				datos.setValueAt("info_capa", "G");
				datos.setValueAt("timestamp", FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
				datos.setValueAt("om", "<<Guc>>");
				datos.setValueAt("gravedad", gravedad);
				datos.setValueAt("sesion", psesion);
				datos.setValueAt("info", pinfo);
				datos.setValueAt("detalle", pdetalle);
				Diario.write(datos);
			}
		}catch(Throwable e){
			Trace.trace("FuncionesGuc",
				8,
				"",
				new StringBuffer("Error al escribir en el Diario de 'GUC'. Clase: FuncionesGuc.escribirDiarioRendimiento: ").append(e.toString()).toString());
			System.err.println(new StringBuffer("Error al escribir en el Diario de 'GUC'. Clase: FuncionesGuc.escribirDiarioRendimiento: ").append(e.toString()).toString());
		}		
	}

	public static String fechaISO(Date d){
		// Builds an ISO 8601 string with the numeric zone offset, for example
		// 2024-01-02T10:00:00+01:00. The offset is taken from the current moment, not from d.
		MessageFormat iso8601 = new MessageFormat("{0,time,yyyy-MM-dd'T'HH:mm:ss}{1,number,+00;-00}:{2,number,00}");
		Calendar cal = Calendar.getInstance();
		long zonaOff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		zonaOff = zonaOff / 60000L;
		int zonaHrs = (int)(zonaOff / 60L);
		int zonaMins = (int)(zonaOff % 60L);
		// The sign is carried only by the hours, so minutes are printed without it. Example: -210
		// minutes gives -03:30.
		if (zonaMins < 0) zonaMins = -zonaMins;
		return iso8601.format(new Object[] {
			d,
			new Integer(zonaHrs),
			new Integer(zonaMins)
		});
	}	
	
	/**
	 * Permite obtener preferencias del fichero de configuraci&oacute;n
	 * @param cla nombre de la preferencia
	 * @return <code>String</code> con el valor de configuraci&oacute;n de la clave o null si &eacute;sta no existe */
	public static String getPref(String cla){
		String res = null;
		Object l = null;
		try {
			l = Settings.getSettings().getValueAt(cla);
		} catch (Throwable dse2){
			res = null;
		}
		if (l!=null) res = (String) l;
		return res;
	}

	/**
	 * Permite obtener preferencias del fichero de configuraci&oacute;n
	 * @param cla nombre de la preferencia
	 * @param obl indicar si el dato es obligatorio (true) o no (false)
	 * @return <code>String</code> con el valor de configuraci&oacute;n de la clave */
	public static String getPref(String cla, boolean obl) throws GucException {
		String res = null;
		Object l = null;
		try {
			l = Settings.getSettings().getValueAt(cla);
		} catch (DSEObjectNotFoundException dse2){
			if (obl) throw new GucException(new StringBuffer("Falta una configuración obligatoria: ").append(cla).toString());
			res = null;
		}
		if (l!=null) res = (String) l;
		else escribirDiarioRendimiento(NIVEL_AVISO, "Falta un valor de configuración", new StringBuffer("Clave: ").append(cla).toString());
		return res;
	}

	/**
	 * Permite saber si est&aacute; activada la funcionalidad GUC
	 * @return true o false
	 */
	public static boolean estaActivadoGuc(){
		if (estaActivadoGucCliente() || estaActivadoGucServidor()) return true;
		return false;
	}

	/**
	 * Permite saber si est&aacute; activada la funcionalidad GUC para el servidor
	 * @return true o false
	 */
	public static boolean estaActivadoGucServidor(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivar");
			// The value "3" enables both server and client. "true" is case-insensitive, but the
			// digits must match exactly.
			if (s!=null && (s.equals("1") || s.equals("3") || s.equalsIgnoreCase("true"))) r = true;
		}catch(Throwable th){;}
		return r;
	}

	/**
	 * Permite saber si est&aacute; activada la funcionalidad GUC para el cliente
	 * @return true o false
	 */
	public static boolean estaActivadoGucCliente(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivar");
			if (s != null
			    && (s.equals("2")
			    ||  s.equals("3")
			    ||  s.equalsIgnoreCase("true"))
			    ) r = true;
		}catch(Throwable th){;}
		return r;
	}

	/**
	 * Permite saber si est&aacute; activada la recogida de tiempos
	 * @return true o false
	 */
	public static boolean estaActivadoTiempos(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivarTiempos");
			if (s != null
					&&  s.equalsIgnoreCase("true")
			    ) r = true;
		}catch(Throwable th){;}
		return r;
	}
		
	/**
	 * Permite saber si se ha activado la suscripci&oacute;n
	 * @return true o false
	 */
	public static boolean estaActivadoSuscripcion(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivarSuscripcion");
			if (s!=null && s.equalsIgnoreCase("true")) r = true;
		}catch(Throwable th){;}
		return r;
	}

	/**
	 * Permite saber si se ha activado el env&iacute;o de ACKs
	 * @return true o false
	 */
	public static boolean estaActivadoEnviarACK(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivarEnviarACK");
			if (s!=null && s.equalsIgnoreCase("true")) r = true;
		}catch(Throwable th){;}
		return r;
	}

	/**
	 * Permite saber si se ha activado el env&iacute;o de ACKs asincronos
	 * @return true o false
	 */
	public static boolean estaActivadoACKAsincrono(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivarACKAsincrono");
			if (s!=null && s.equalsIgnoreCase("true")) r = true;
		}catch(Throwable th){;}
		return r;
	}

	/**
	 * Permite saber si se ha activado la funcionalidad de peticiones asincronas
	 * @return true o false
	 */
	public static boolean estaActivadoPeticionesAsincronas(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucActivarPeticionesAsincronas");
			if (s!=null && s.equalsIgnoreCase("true")) r = true;
		}catch(Throwable th){;}
		return r;
	}
	
	/**
	 * Permite saber si el entorno es de pruebas (entorno 1 o 2)
	 * @return true o false
	 */
	public static boolean estaActivadoTest(){
		int entorno = FuncionesGuc.getEntorno();
		return (entorno == 1 || entorno == 2)?true:false;
	}

	/**
	 * Permite saber si se permite el env&iacute;o de varios mensajes en una transmisi&oacute;n
	 * @return true o false
	 */
	public static boolean estaActivadoVariosMensajes(){
		boolean r = false;
		try{
			String s = FuncionesGuc.getPref("gucVariosMensajes");
			if (s!=null && s.equalsIgnoreCase("true")) r = true;
		}catch(Throwable th){;}
		return r;
	}
	
	/**
	 * Devuelve el entorno de la aplicaci&oacute;n seg&uacute;n el sufijo de la propiedad de sistema ENTORNO
	 * @return un <code>int</code> con el entorno de la aplicaci&oacute;n (0, 1, 2, 3 o 4)
	 */
	public static int getEntorno(){
		int entorno = 0;
		String s = null;
		s = System.getProperty("ENTORNO");
		if (s != null)	{
			// Only the last two characters are checked, so a value shorter than two characters
			// throws StringIndexOutOfBoundsException. An unknown suffix gives 0.
			String temp = s.substring(s.length() - 2, s.length());
			if (temp.equals("de"))	entorno = 1;
			else if (temp.equals("ei"))	entorno = 2;
			else if (temp.equals("qa"))	entorno = 3;
			else if (temp.equals("pr"))	entorno = 4;
		}
		return entorno;
	}

	/**
	 * Recoge el contexto abad de la sesi&oacute;n y del root
	 * @param sesion la <code>HttpSession</code>
	 * @return un <code>Map</code> con el contexto de sesi&oacute;n y el de root con las claves "ses" y "glo" respectivamente, o null si falla
	 */
	public static Map getCtxAbad(HttpSession sesion){
		Map hm = null;
		Context ses = null;
		Context glo = null;
		try{
			// Obtener los contextos de la sesion Abad
			ses = (Context) ((ObjetoSerializable)sesion.getAttribute("contexto")).getObjeto();
			// Obtener los contextos globales de Abad
			glo = Context.getRoot();
			hm = new HashMap();
			hm.put("ses", ses);
			hm.put("glo", glo);
		}catch(Exception exc){
			hm = null;
		}
		return hm;
	}
	
	/**
	 * Obtiene de settings un <code>DataElement</code> del tipo &lt;etiq&gt;valor&lt;/etiq&gt;
	 * @param clave por la que se desea obtener la <code>DataElement</code>
	 * @return un <code>Map</code> con todos los elementos accesibles de un mismo padre, cada elemento estar&aacute; identificado por su etiqueta
	 */
	public static Map getPrefs(String clave)
														 throws GucException {
		Map m = null;
		DataElement de = null;
		Hashtable mde = null;
		Enumeration e = null;
		String etiqueta = null;
		String valor = null;
		try{
			// Dado el nombre de la etiqueta, obtener un <code>DataElement</code>
			de = Settings.getSettings().getElementAt(clave);
			// Obtener un <code>Map</code> con todos los <code>DataElement</code>
			mde = new Hashtable();
			// Fills mde with the nested elements. The map is not ordered, so m keeps no
			// configuration order, and a non-String value ends in GucException.
			de.nestedElements(mde);
			// Separar los datos en etiqueta y valor
			e = mde.elements();
			m = new HashMap();
			while(e.hasMoreElements()){
				de = (DataElement) e.nextElement();
				etiqueta = de.getName();	// etiq
				valor = (String) de.getValue();	// <etiq>valor</etiq>
				m.put(etiqueta, valor);
			}
		}catch(Throwable th){
			m = null;
			lanzarGucException(th, new StringBuffer("Error al obtener preferencias\"").append(clave).append("\" en una kColl").toString());
		}
		return m;
	}

	/**
	 * Obtiene un <code>Map</code> con las etiquetas de la preferencia indicada y los datos de contexto a los que apuntan
	 * @param contextos contextos "glo" y "ses"
	 * @param clave nombre de la preferencia
	 * @return un <code>Map</code> etiqueta - dato
	 * @throws GucException
	 */
	public static Map getPrefsPuntero(Map contextos, String clave)
														 throws GucException {
		Map m = null;
		try{
			// Dado el nombre de la etiqueta, obtener un <code>DataElement</code>
			DataElement de = Settings.getSettings().getElementAt(clave);
			// Obtener un <code>Map</code> con todos los <code>DataElement</code>
			Hashtable mde = new Hashtable();
			de.nestedElements(mde);
			m = FuncionesGuc.getEtiquetasRutas(contextos, mde);
		}catch(Throwable th){
			lanzarGucException(th, new StringBuffer("Error al obtener preferencias con puntero \"").append(clave).append("\" en una kColl").toString());
		}
		return m;
	}
	
	/**
	 * Para obtener rutas a datos desde una iColl/kColl que incluye una etiqueta y un puntero a un valor de contexto
	 * @param contextos contextos "glo" y "ses"
	 * @param ctxObj <code>Hashtable</code> con los elementos etiqueta - ruta
	 * @return un <code>Map</code> etiqueta - dato, o null si <code>ctxObj</code> es null
	 * @throws DSEObjectNotFoundException
	 * @throws IOException
	 * @throws GucException
	 */
	public static Map getEtiquetasRutas(Map contextos, Object ctxObj)
													throws DSEObjectNotFoundException,
													   	   IOException,
													       GucException {
		java.util.Hashtable ht = null;

		if (ctxObj != null){
			String etiqueta, ruta;
			ht = new java.util.Hashtable();
			DataElement de;
			Object o;
			Hashtable suceso = (Hashtable)(ctxObj);
			Enumeration e = suceso.elements();
			while (e.hasMoreElements()) {
				de = (DataElement) e.nextElement();
				etiqueta = de.getName();
				o = de.getValue();
				// Every entry must be a plain field whose value is a route such as "ses.campo"; a
				// nested kColl or iColl is rejected.
				if (!(o instanceof String)) throw new GucException(new StringBuffer("Error de campo en contexto (posible iColl/kColl?): (").append(etiqueta).append(")").toString());
				ruta = (String) de.getValue();
				String dato = getDatoRuta(contextos, ruta, etiqueta);
				// A null dato comes from getDatoRuta when the context prefix is not a positive
				// number; an empty value is stored as "".
				if (dato==null) throw new GucException(new StringBuffer("Error de campo en contexto (existe el campo en contexto?): (").append(ruta).append(") - (").append(contextos.toString()).append(")").toString());
				else
					if (dato.length() >0) ht.put(etiqueta, dato);
					else ht.put(etiqueta, "");
			}
		}
		return ht;
	}	
	
	/**
	 * Obtiene el dato del contexto indicado por ruta
	 * @param contextos contextos "glo" y "ses"
	 * @param ruta ruta al campo en contexto (glo.campo ... ses.campo)
	 * @param etiqueta para entregar un buen mensaje de error
	 * @return el valor del campo
	 * @throws DSEObjectNotFoundException
	 * @throws IOException
	 * @throws GucException
	 */	
	public static String getDatoRuta(Map contextos, String ruta, String etiqueta)
														 throws DSEObjectNotFoundException,
														   	    IOException,
														    	GucException
	{
		int ctx = 0;
		String valor = null;
		String[] resultado = FuncionesGuc.getCtxRuta(ruta);
		if (resultado == null) throw new GucException(new StringBuffer("Error de formato <field id=campo value=ruta> en la ruta (contexto.campo): [").append(ruta).
											 	                     append("] del campo [").append(etiqueta).append("]").toString());
		
		String campo = resultado[1];
		String ctxs = resultado[0];
		// An empty prefix means the route named neither glo nor ses, for example "xyz.campo".
		if (ctxs.length() == 0){
			String cs = FuncionesGuc.getCtxRutaStr(ruta);
			throw new GucException(new StringBuffer("Error con el contexto (no existe?): <").append(cs).append(">").toString());
		}
		// Only "1" or "2" reach this point from getCtxRuta, so the default branch is reached only
		// by other callers.
		ctx = Integer.parseInt(ctxs);
		if (ctx > 0) {
			switch(ctx){
				case 1: valor = FuncionesGuc.getCtx((Context) contextos.get("glo"), campo); break;
				case 2: valor = FuncionesGuc.getCtx((Context) contextos.get("ses"), campo); break;
				default :{
					String cs = FuncionesGuc.getCtxRutaStr(ruta);
					throw new GucException(new StringBuffer("No debería existir el contexto: <").append(cs).append(">").toString());
				}
			}
		}		
		return valor;
	}

	public static String[] getCtxRuta(String ruta){
//		Descomponer la cadena <code>ruta</code> tipo '<b>ctx.campo</b>' e indicar el n&uacute;mero de contexto
//		@param ruta para acceder al contexto que se quiere obtener el campo expresado como <b><i>ctxs.campo</i></b> tal como '<b>glo.sesionGUC</b>' o '<b>ses.nickTerminal</b>'
//		@return array de dos elementos: contexto de root [0]="1", de sesi&oacute;n [0]="2" (o "" si es otro) y el nombre del campo [1]; null si no hay punto
		//Type	Numero de Ctx.
		//*	ContextoRoot	glo	1
		//*	ContextoSesion	ses	2
		String[] resultado = (String[]) null;
		String ctxs = "";
		String campo = "";
		// The dot must not be the first character. Only the first two tokens are used, so
		// "ses.a.b" yields the field "a". A route that ends in a dot, such as "ses.", makes the
		// second nextToken throw.
		int punto = ruta.indexOf(".");
		if (punto > 0){
			StringTokenizer tokens = new StringTokenizer(ruta, ".");
			ctxs = tokens.nextToken();
			campo = tokens.nextToken();
			String ctx = "";
			if ((ctxs).equalsIgnoreCase("glo")){
				ctx = "1";
			}else if((ctxs).equalsIgnoreCase("ses")){
				ctx = "2";
			}
			resultado = new String[2];
			// Holds "1" for glo, "2" for ses, or "" for any other prefix; the prefix is matched
			// case-insensitively.
			resultado[0] = ctx;
			resultado[1] = campo;
		}	
		return resultado;
	}	
	
	/**
	 * Returns the context prefix for error messages, or "<desconocido>" when no dot follows the
	 * first character.
	 */
	public static String getCtxRutaStr(String ruta){
		String ctxs = "";
		int punto = ruta.indexOf(".");
		String resultado = "<desconocido>";
		if (punto > 0){
			StringTokenizer tokens = new StringTokenizer(ruta, ".");
			ctxs = tokens.nextToken();
			resultado = ctxs;
		}
		return resultado;
	}	
	
	/**
	 * A missing field or a non-String value throws GucException, while a null value returns "".
	 */
	public static String getCtx(Context ctx, String nombreCampo)
								 throws GucException {
//		Obtiene un campo en el contexto indicado
//		@param ctx contexto global o de sesi&oacute;n
//		@param nombreCampo nombre del elemento <code>DataElement field</code>
//		@return El valor del Field, o "" si es null
		String s = null;
		Object o = null;
		boolean haycampo = true;
		String mens = null;
		try{
			o = ctx.getElementAt(nombreCampo).getValue();
		}catch(Exception ctxa){
				mens = new StringBuffer("getCtx(): ").append(ctx.getName()).append(" - ").append(ctx.getType()).append(" : En el Contexto Actual no existe el Campo: ").append(nombreCampo).
									    append(" | INFO: Mensaje Excepcion : ").append(ctxa.toString()).append(", Tipo Excepcion : ").append(ctxa.getClass()).toString();
			haycampo = false;
		}
		if (haycampo){
			if (o!=null){
				if (o instanceof String) s = (String) o;
				else{
					if (o instanceof Hashtable) throw new GucException(new StringBuffer("getCtx(): ").append(ctx.getName()).append(" - ").append(ctx.getType()).
													                   append(" : Error en campo [").append(nombreCampo).append("], detectado <kColl>").toString());
					else if (o instanceof Vector) throw new GucException(new StringBuffer("getCtx(): ").append(ctx.getName()).append(" - ").append(ctx.getType()).
													                     append(" : Error en campo [").append(nombreCampo).append("], detectado <iColl>").toString());
						 else throw new GucException(new StringBuffer("getCtx(): ").append(ctx.getName()).append(" - ").append(ctx.getType()).
											              append(" : Error en campo [").append(nombreCampo).append("], tipo incorrecto, debería ser <field> (texto)").
											              append(" | INFO: Valor: ").append(o).append(" , TipoClase : ").append((Object) o.getClass()).toString());
				}
			}else s = "";
		}else throw new GucException(mens);
		return s;
	}

	/**
	 * A partir de un array de bytes devuelve la cadena "X'xxxx...xx'"
	 * @param dato el <code>byte[]</code>
	 * @return un <code>String</code> formateado correctamente
	 */
	public static String convierteByteArrayAStringHexadecimal(byte[] dato){		
		String deVuelta="X'";
		for(int i=0;i<dato.length;i++){
			// Each byte is masked to 0..255 and written as two uppercase hex digits. Example:
			// {0x0A, (byte)0xFF} gives X'0AFF'.
			if(Integer.toHexString(dato[i]&0x0FF).length()>1) deVuelta=new StringBuffer(deVuelta).append(Integer.toHexString(dato[i]&0x0FF).substring(Integer.toHexString(dato[i]&0x0FF).length()-2,Integer.toHexString(dato[i]&0x0FF).length()).toUpperCase()).toString();
			else deVuelta=new StringBuffer(deVuelta).append('0').append(Integer.toHexString(dato[i]&0x0FF).substring(Integer.toHexString(dato[i]&0x0FF).length()-1,Integer.toHexString(dato[i]&0x0FF).length()).toUpperCase()).toString();
		}
		return deVuelta+"'";
	}
	
	/**
	 *  Obtiene identificador &uacute;nico para la m&aacute;quina en la que se ejecuta la aplicaci&oacute;n
	 * @return un <code>String</code> con el identificador de M&aacute;quina
	 * @throws GucException
	 */
	public static String getIdMaquina()
			  throws GucException{
		String idMaquina = null;
		try{
			// Left-pads with zeros and keeps the last 24 characters, so a host name plus clone id
			// longer than 24 characters loses its leading characters.
			idMaquina = new StringBuffer("000000000000000000000000").append(InetAddress.getLocalHost().getHostName()).append(UtilPersistencia.getClon()).toString();
			idMaquina = idMaquina.substring(idMaquina.length()-24);
		}catch(Throwable th){
			lanzarGucException(th, "No se ha podido obtener el idMaquina");
		}
		return idMaquina;
	}
	

}
