package com.meltenix.ii.sf.servicios.guc.util;

import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.servicios.guc.contextos.GucContextos;
import com.meltenix.ii.sf.servicios.guc.soap.SoapGuc;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.ws.util.UUID;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Utilerias Especificas
 */
public class ServicioGucUtilEsb
{
  // Constantes que indican la versión de esta clase:
  final static String VERSION = "2008-10-30";

  // Variables que almacenarán, al procesar los campos del WSDL,
  // las características del <namespace> y sus hijos:
  private static String ns = null;
  /**
   * These are static and shared across all calls and threads: a -EspacioNombres or -Prefijo value
   * stays in force for every later kColl, including later messages, until overwritten.
   */
  private static String pre = null;
  private static boolean nsh = true;


  // / ////////// FECHA DEL ESB ///////////
  public static String fechaEsb(Date fecha)
  {
    // Obligado para el ESB.      
    MessageFormat iso8601 = new MessageFormat("{0,time,yyyy-MM-dd'-'HH:mm:ss.SSS}");
    // Produces e.g. 2008-10-30-14:05:09.123: a hyphen, not 'T', separates date and time, with
    // millisecond precision.
    return iso8601.format(new Object[]
    {
      fecha
    });
  }


  /**
   * @getWsdlPrefs(): Toma de las Preferencias la kColl indicada por <code>clave</code> y añade sus etiquetas
   * al elemento SOAP. Lanza una <code>GucException</code> si la kColl no existe o alguno de sus campos es erróneo.
   */
  public static void getWsdlPrefs(SoapGuc sg, SOAPElement elem, Context ctxi, String clave) throws GucException
  {
    KeyedCollection kc;
    
    try
    {
      // Crea el SOAP partiendo de la kColl con el WSDL en las preferencias.
      kc = (KeyedCollection) Settings.getSettings().getElementAt(clave);
      
      getEtiquetasRutas(sg, elem, ctxi, kc);
    }
    catch (Exception ex)
    { 
      // El objeto o no existe, o hay error en uno de sus campos.
      throw new GucException(new StringBuffer("getWsdlPrefs(): ").append(ctxi.getName()).append(" - ").append(ctxi.getType())
          .append(" : En las Preferencias, o no existe la kColl, o hay error en uno de sus campos: ").append(clave)
          .append(" | INFO: Mensaje Excepcion : ").append(ex.toString()).append(", Tipo Excepcion : ").append(ex.getClass()).toString());
    }
  }

  
  /**
   * @getWsdlOP(): Toma del ContextI la kColl indicada por <code>clave</code> y añade sus etiquetas al
   * elemento SOAP. Lanza una <code>GucException</code> si la kColl no existe o alguno de sus campos es erróneo.
   */
  public static void getWsdlOP(SoapGuc sg, SOAPElement elem, Context ctxi, String clave) throws GucException
  {
    // Recibe la kColl de campos que va a usar en sus etiquetas del WSDL;
    KeyedCollection kc;

    try
    { 
      // Crea el SOAP partiendo de la kColl con el WSDL en el ContextI.
      kc = (KeyedCollection) ctxi.getElementAt(clave);
      getEtiquetasRutas(sg, elem, ctxi, kc);
    }
    catch (Exception ex)
    { 
      // El objeto o no existe, o hay error en uno de sus campos.
      throw new GucException(new StringBuffer("getWsdlOP(): ").append(ctxi.getName()).append(" - ").append(ctxi.getType())
          .append(" : En las Preferencias, o no existe la kColl, o hay error en uno de sus campos: ").append(clave)
          .append(" | INFO: Mensaje Excepcion : ").append(ex.toString()).append(", Tipo Excepcion : ").append(ex.getClass()).toString());
    }
  }

  
  /**
   * @getEtiquetasRutas(): Recibe el ContextI y una kColl con su parte del WSDL,
   *                       indicando los campos que contendrán el valor, y añade las etiquetas a <code>elem</code>.
   * @param ctxi El ContextI del que se obtienen los datos.
   * @param obj La kColl con los componentes del WSDL.
   */
  public static synchronized void getEtiquetasRutas(SoapGuc sg, SOAPElement elem, Context ctxi, Object obj)
      throws DSEObjectNotFoundException, IOException, com.meltenix.ii.sf.guc.GucException, SOAPException
  {
    TreeMap tm;
    Iterator claves;
    String next;
    DataElement de;
    KeyedCollection kc;
    SOAPElement temp = null;
    String dato;
    Name nombre;
    int i;

    // Returns without doing anything when sg or obj is null; elem is not checked.
    if (sg != null && obj != null && sg != null)
    {
      // Recorrera la kColl y sus subcolecciones que haya en ella.
      // Los campos "-EspacioNombres", "-Prefijo" y "-EspacioNombresHijos" no generan
      // etiqueta: fijan el namespace de las siguientes subcolecciones y si sus hijos llevan prefijo.

      // Obtiene los datos con las subrutas de cada etiqueta:
      kc = (KeyedCollection) obj;
      // Obtiene las claves de la kColl, y las ordena alfabéticamente:
      Hashtable hm = kc.getElements();
      // Copying into a TreeMap makes children appear in key sort order, so kColl keys control
      // element order; "-" sorts before letters, so -EspacioNombres, -Prefijo and
      // -EspacioNombresHijos keys are applied before sibling elements.
      tm = new TreeMap(hm);
      // Recorre las claves ordenadas:
      claves = tm.keySet().iterator();
      while (claves.hasNext())
      {
        next = (String) claves.next();
        // Obtiene el DataElement (field o kColl):
        de = (DataElement) hm.get(next);

        if (de instanceof KeyedCollection)
        {
          // Quita lo que siga a "--" en el nombre de la etiqueta:
          i = next.indexOf("--");
          if (i >= 0)
          {
            // The "--" suffix lets several kColls produce the same tag name, since keys must be
            // unique; e.g. "item--1" and "item--2" both become <item>.
            next = next.substring(0, i);
          }

          // Crea un nodo con el nombre de la etiqueta.
          if (ns != null && pre != null)
          {
            // Viene de un EspacioNombres, y tiene un prefijo asociado:
            temp = sg.crearElementoPadreNs(elem, next, pre, ns);
          }
          else
          {
            // No tiene namespace asociado.
            temp = sg.crearElementoPadre(elem, next);
          }

          // Resetea nsh:
          nsh = true;

          // Hay un <KeyedCollection>, recurre:
          getEtiquetasRutas(sg, temp, ctxi, de);
        }
        else if (de instanceof DataField)
        {
          // Obtiene el DataField:
          dato = (((DataField) hm.get(next)).getValue() == null ? "" : (String) ((DataField) hm.get(next)).getValue());

          // Checa si tiene que procesar el namespace para los hijos, para los demás DataField irá como siempre:
          if (!procesaNS(next, dato))
          {
            // Mira a ver si es una ruta a un dato del contexto,
            // buscará el dato y lo pondrá en sustitución.
            dato = getDatoRuta(ctxi, dato, next);
            nombre = elem.getElementName();

            // Forma la etiqueta con su Tag y Valor, y lo añade el
            // hijo del padre, que es el tag anterior.
            if (nsh == true)
            {
              // Usa el prefijo del padre, si lo tiene:
              if (nombre.getPrefix() != null)
              {
                sg.crearElementoHijoPre(elem, next, dato, nombre.getPrefix());
              }
              else
              {
                // No tiene namespace asociado.
                sg.crearElementoHijo(elem, next, dato);
              }
            }
            else
            {
              // No tiene namespace asociado.
              sg.crearElementoHijo(elem, next, dato);
            }
          }
        }
      }
    }
  }


  private static boolean procesaNS(String next, String dato)
  {
    boolean b = false;
    // Checa si tiene que procesar el namespace para los hijos, para los demás DataField irá como siempre:
    if (next.equalsIgnoreCase("-EspacioNombres"))
    {
      ns = dato;
      b = true;
    }
    else if (next.equalsIgnoreCase("-Prefijo"))
    {
      pre = dato;
      b = true;
    }
    else if (next.equalsIgnoreCase("-EspacioNombresHijos"))
    {
      // Values other than true/false leave nsh unchanged but the key is still consumed and creates
      // no element.
      if (dato.equalsIgnoreCase("true"))
      {
        nsh = true;
      }
      else if (dato.equalsIgnoreCase("false"))
      {
        nsh = false;
      }
      b = true;
    }
    return b;
  }

  
  private static String getDatoRuta(Context ctxi, String ruta, String etiqueta) throws DSEObjectNotFoundException, IOException,
      com.meltenix.ii.sf.guc.GucException
  {
    // Según el tipo de contexto extrae el dato solicitado.
    // Soporta estos contextos: ctx1=global, ctx2=sesión, ctx3=opcional.
    int ctx = 0;
    String ctxs;
    String campo;
    String valor = null;
    String cs;
    String[] resultado;

    // Obtiene el contexto y el campo.
    resultado = getCtxRuta(ruta);
    if (resultado == null)
    {
      throw new com.meltenix.ii.sf.guc.GucException(new StringBuffer(
          "Error de formato <field id=campo value=ruta> en la ruta (contexto.campo): [").append(ruta).append("] del campo [")
          .append(etiqueta).append("]").toString());
    }
    campo = resultado[1];
    ctxs = resultado[0];
    // An empty context code means the mnemonic before the dot was not glo, ses or opi.
    if (ctxs.length() == 0)
    {
      cs = getCtxRutaStr(ruta);
      throw new com.meltenix.ii.sf.guc.GucException("Error con el contexto (no existe?): <" + cs + ">");
    }
    ctx = Integer.parseInt(ctxs);
    // Checa si es alguno de los contextos soportados...
    if (ctx > 0)
    {
      switch (ctx)
      {
        case 1:
          valor = GucContextos.getCtxGlobalStr(campo);
          break;

        case 2:
          valor = GucContextos.getCtxSesionStr(ctxi, campo);
          break;

        case 3:
          valor = GucContextos.getCtx(ctxi, campo);
          break;

        default:
          cs = getCtxRutaStr(ruta);
          throw new com.meltenix.ii.sf.guc.GucException("No debería existir el contexto: <" + cs + ">");
      }
    }
    // The returned value may be null if the context lookup finds nothing.
    return valor;
  }

  
  private static String[] getCtxRuta(String ruta)
  {
    String[] resultado = (String[]) null;
    String ctxs;
    int punto;
    // Extrae el tipo de contexto y el campo en una ruta de contexto:
    punto = ruta.indexOf(".");
    // Requires a dot after at least one character: ".campo" and paths without a dot yield null.
    // Text after a second dot is ignored, e.g. "ses.a.b" gives campo "a".
    if (punto > 0)
    {
      // Los contextos admitidos son glo (global), ses (sesión) y opi (opcionales).
      StringTokenizer tokens = new StringTokenizer(ruta, ".");
      ctxs = tokens.nextToken();
      String campo = tokens.nextToken();
      // Extrae el contexto, para lo cual compara el mnemónico con el tipo de contexto
      // que utiliza el sistema asociado a cada mnemónico y lo convierte
      String ctx = "";
      if (ctxs.equalsIgnoreCase("glo"))
      {
        ctx = "1";
      }
      else if (ctxs.equalsIgnoreCase("ses"))
      {
        ctx = "2";
      }
      else if (ctxs.equalsIgnoreCase("opi"))
      {
        ctx = "3";
      }
      resultado = new String[2];
      // Index 0 holds the context code "1", "2", "3" or "" for an unknown mnemonic; index 1 holds
      // the field name.
      resultado[0] = ctx;
      resultado[1] = campo;
    }
    return resultado;
  }

  
  private static String getCtxRutaStr(String ruta)
  {
    String ctxs;
    String resultado;
    int punto;

    // Obtiene el contexto de una ruta en una cadena:
    punto = ruta.indexOf(".");
    // Used only for error messages; returns the text before the first dot, or <desconocido> when
    // no usable dot exists.
    resultado = "<desconocido>";
    if (punto > 0)
    {
      // Toma el mnemónico del contexto, lo que va antes del primer punto.
      StringTokenizer tokens = new StringTokenizer(ruta, ".");
      ctxs = tokens.nextToken();
      resultado = ctxs;
    }
    return resultado;
  }


  public static String generaId()
  {
    UUID id = new UUID();
    return id.toString();
  }
  
  
  /**
   * Unlike SoapGuc, the namespace is set directly on the element, so each element declares its own
   * prefix binding.
   */
  public static Element creaElementoNsJdom(String elem, String prefijo, String espnom)
  {
    Element e = null;
    Namespace ns = null;
    
    ns = Namespace.getNamespace(prefijo, espnom);
    e = new Element(elem);
    e.setNamespace(ns);
    return e;
  }


  
  public static Element creaElementoJdom(String clave, String valor)
  {
    Element e = null;
    
    e = new Element(clave);
    e.setText(valor);
    return e;
  }

}
