/*
 * Provides static helpers that read and write string fields in the framework's layered contexts,
 * read on/off switches from Settings, and build and send event messages. The four sources are the
 * global context looked up by name, the session context two parents above an operation ("OP")
 * context, the shared OPComun collection and the context passed in. An event starts in
 * procesaSuceso*, which loads two route groups from Settings through getPrefs. generaDatos* then
 * reads the event's own route collection from the operation context. getEtiquetasRutas turns each
 * group into a label-to-value map by resolving every "prefix.field" route through getCtxRuta and
 * getDatoRuta into the matching getter. The three maps go to the JDOM or text builder, are
 * optionally copied to the performance diary, and are then sent to an MQ pool or handed to a
 * dispatcher; failures surface as SucesoException messages that name the context, its type and the
 * field.
 */
package com.meltenix.ii.sf.sucesos;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.sucesos.dispatcher.DispatcherJDOM;
import com.meltenix.ii.sf.sucesos.xml.SucesoXmlJDOM;
import com.meltenix.ii.sf.sucesos.xml.SucesoXmlTexto;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

/**
 * Holds only static members, so callers use it without an instance and there is no state beyond
 * what the contexts and Settings hold.
 */
public class Suceso
{
  static final String VERSION = "2008-09-05";

  /**
   * Reads a field of the global context as text: a String is returned as is, a null value becomes
   * "", and any other value type throws SucesoException. A failed lookup is recorded in a message
   * and thrown only after the try block, so both failure paths leave through SucesoException.
   */
  public static String getCtxGlobalStr (String clave) throws SucesoException {
    String s=null;
    Object o=null;
    boolean haycampo=true;
    Context ctx=null;
    String mens=null;

    try{
      // The global context is looked up by name on every call rather than cached, so each read
      // sees the current registered instance.
      ctx=Context.getContextNamed("GlobalBbvaNetContext");
      o=ctx.getValueAt(clave);
    } catch ( Exception e ) {
      mens=new StringBuffer("getCtxGlobalStr(): ").append(ctx.getName())
                                                .append(" - ").append(ctx.getType())
                                                .append(" : ")
                                                .append("En el Contexto Global no existe el campo: ")
                                                .append(clave)
                                                .append("| INFO: Mensaje Excepcion : " ).append(e.toString())
                                                .append(", Tipo Excepcion : " ).append( e.getClass() ).toString();
      // The flag makes the method skip the value checks below and throw the message built in this
      // catch.
      haycampo=false;
    }
    if( haycampo ) {
      if (o!=null) {
        if( o instanceof String ) {
          s=(String)o;
        }
        else {
          // A keyed collection, indexed collection or date stored under the key lands here,
          // because only String passes; the message includes the value and its runtime class.
          throw new SucesoException( new StringBuffer("getCtxGlobalStr(): ").append(ctx.getName())
                                                                        .append(" - ").append(ctx.getType())
                                                                        .append(" : ")
                                                                        .append("Error en campo [").append(clave)
                                                                        .append("], Tipo de dato incorrecto ! Posible kColl/iColl/Fecha etc. Deber\u00eda ser <field> (texto)")
                                                                        .append(" | INFO: Valor: ").append(o)
                                                                        .append(" , Tipo : ").append(o.getClass()).toString());
        }
      }
      else {
        // An existing field with no value reads as an empty string, so callers cannot tell an
        // unset field from one set to "".
        s="";
      }
      return s;
    }
    else {
      throw new SucesoException(mens);
    }
  }

  /**
   * Stores a string in the global context under the given key, wrapping any framework failure in
   * SucesoException with the key and value in the message.
   */
  public static void setCtxGlobalStr (String clave, String valor) throws SucesoException {
    Context ctx=null;

    try{
      ctx=Context.getContextNamed("GlobalBbvaNetContext");
      ctx.setValueAt(clave, valor);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("setCtxGlobalStr(): ").append(ctx.getName())
                                                                        .append(" - ").append(ctx.getType())
                                                                        .append(" : ")
                                                                        .append("En el Contexto Global no se puede guardar el campo: ").append(clave)
                                                                        .append(" con valor: ").append(valor)
                                                                        .append(" | INFO: Mensaje Excepcion : " ).append(e.toString() )
                                                                        .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

  /**
   * Removes a key from the session context, reached as the grandparent of the operation context.
   * The caller must pass the "OP" context; any other type is rejected before navigating.
   */
  public static void borraCtxSesion(Context cop, String clave) throws SucesoException {
    Context ctx=null;

    // Checking the type first keeps the two-step parent walk from landing on some other ancestor
    // when a context of another level is passed.
    if( !cop.getType().equals("OP") ) {
      throw new SucesoException( new StringBuffer("borraCtxSesion(): ").append(cop.getName())
                                                                       .append(" - ").append(cop.getType())
                                                                       .append(" : ")
                                                                       .append("El Contexto recibido no es el de la OP, es de tipo").append(cop.getType()).toString());
    }

    try{
      // Relies on the hierarchy session, then one intermediate level, then OP; if that depth
      // changes, every session helper here points at the wrong context.
      ctx=cop.getParent().getParent();   // Coge el Context de Sesion
      ctx.removeAt(clave);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("borraCtxSesion(): ").append(ctx.getName())
                                                                       .append(" - ").append(ctx.getType())
                                                                       .append(" : ")
                                                                       .append("En el Contexto Sesion no se puede borrar el campo: ")
                                                                       .append(clave)
                                                                       .append(" | INFO: Mensaje Excepcion : " ).append(e.toString() )
                                                                       .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

  /**
   * Writes a string into the session context, with the same "OP" precondition and grandparent walk
   * as borraCtxSesion.
   */
  public static void setCtxSesionStr(Context cop, String clave, String valor) throws SucesoException {
    Context ctx=null;

    if( !cop.getType().equals("OP") ) {
      throw new SucesoException( new StringBuffer("setCtxSesionStr(): ").append(cop.getName())
                                                                        .append(" - ").append(cop.getType())
                                                                        .append(" : ")
                                                                        .append("El Contexto recibido no es el de la OP, es de tipo")
                                                                        .append(cop.getType()).toString());
    }

    try{
      ctx=cop.getParent().getParent();   // Coge el Context de Sesion
      ctx.setValueAt(clave, valor);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("setCtxSesionStr(): ").append(ctx.getName())
                                                                        .append(" - ").append(ctx.getType())
                                                                        .append(" : ")
                                                                        .append("En el Contexto Sesion no se puede guardar el campo: ").append(clave)
                                                                        .append(" con valor: ").append(valor)
                                                                        .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                                                        .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

  /**
   * Same as setCtxSesionStr but accepts any object, so collections or other structures can be
   * stored in the session.
   */
  public static void setCtxSesionObj(Context cop, String clave, Object valor) throws SucesoException {
    Context ctx=null;

    if( !cop.getType().equals("OP") ) {
      throw new SucesoException( new StringBuffer("setCtxSesionObj(): ").append(cop.getName())
                                                                        .append(" - ").append(cop.getType())
                                                                        .append(" : ")
                                                                        .append("El Contexto recibido no es el de la OP, es de tipo").append(cop.getType()).toString());
    }

    try{
      ctx=cop.getParent().getParent();   // Coge el Context de Sesion
      ctx.setValueAt(clave, valor);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("setCtxSesionObj(): ").append(ctx.getName())
                                                                        .append(" - ").append(ctx.getType())
                                                                        .append(" : ")
                                                                        .append("En el Contexto Sesion no se puede guardar el campo: ")
                                                                        .append(clave)
                                                                        .append(" con valor: ").append(valor)
                                                                        .append(" | INFO: Mensaje Excepcion : " ).append(e.toString() )
                                                                        .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

	/**
	 * Reads a session field as text. Unlike the global reader it fetches the DataElement and then
	 * its value, and it reports keyed collections (framework Hashtable) and indexed collections
	 * (Vector) with their own messages. A non-"OP" context does not throw at once: it sets the
	 * flag and message, which are thrown after the try block.
	 */
	public static String getCtxSesionStr (Context cop, String clave) throws SucesoException {
	String s=null;
	boolean haycampo=true;
	Object o=null;
	Context ctx=null;
	String mens=null;
	Object valor=null;

		try{
			if( cop.getType().equals("OP") ) {
				ctx=cop.getParent().getParent();   // Coge el Context de Sesion
				valor=ctx.getElementAt(clave);
				// If the element is not a DataElement, the ClassCastException is caught below and
				// reported as a missing field.
				o=((DataElement)valor).getValue();
      }
      else {
				haycampo=false;
        mens=new StringBuffer("getCtxSesionStr(): ").append(cop.getName())
                                                    .append(" - ").append(cop.getType())
                                                    .append(" : ")
                                                    .append("El Contexto recibido no es el de la OP, es de tipo").append(cop.getType()).toString();
      }
		} catch ( Exception e ) {
      // Every exception in the lookup, including a missing key, is turned into the "field does not
      // exist" message.
      mens=new StringBuffer("getCtxSesionStr(): ").append(ctx.getName())
                                                  .append(" - ").append(ctx.getType())
                                                  .append(" : ")
                                                  .append("En el Contexto Sesion no existe el Campo: ")
                                                  .append(clave)
                                                  .append(" | INFO: Mensaje Excepcion : " ).append(e.toString() )
                                                  .append(", Tipo Excepcion : " ).append(e.getClass()).toString();
			haycampo=false;
		}
		if( haycampo ) {
			if (o!=null) {
				if( o instanceof String ) {
					s=(String)o;
				}
				else if( o instanceof Hashtable ) {
          throw new SucesoException( new StringBuffer("getCtxSesionStr(): ").append(ctx.getName())
                                                                            .append(" - ").append(ctx.getType())
                                                                            .append(" : ")
                                                                            .append("Error en campo [").append(clave)
                                                                            .append("], detectado <kColl>")
                                                                            .toString() );
				}
				else if( o instanceof Vector ) {
          throw new SucesoException( new StringBuffer("getCtxSesionStr(): ").append(ctx.getName())
                                                                            .append(" - ").append(ctx.getType())
                                                                            .append(" : ")
                                                                            .append("Error en campo [").append(clave)
                                                                            .append("], detectado <iColl>")
                                                                            .toString() );
				}
				else {
          throw new SucesoException( new StringBuffer("getCtxSesionStr(): ").append(ctx.getName())
                                                                            .append(" - ").append(ctx.getType())
                                                                            .append(" : ")
                                                                            .append("Error en campo [").append(clave)
                                                                            .append("], tipo incorrecto, deber\u00eda ser <field> (texto)")
                                                                            .append(" | INFO: Valor: ").append(o)
                                                                            .append(" , TipoClase : ").append(o.getClass()).toString() );
				}
			}
			else {
				// A null value is returned as "", matching the global reader.
				s="";
			}
			return s;
		}
		else {
			throw new SucesoException(mens);
		}
	}

  /**
   * Returns the raw session value with no type check, so the result may be null or any stored
   * type; only a missing key or a non-"OP" context throws.
   */
  public static Object getCtxSesionObj(Context cop, String clave) throws SucesoException {
    Object o=null;
    Context ctx=null;

    if( !cop.getType().equals("OP") ) {
      throw new SucesoException( new StringBuffer("getCtxSesionObj(): ").append(cop.getName())
                                                                        .append(" - ").append(cop.getType())
                                                                        .append(" : ").append("El Contexto recibido no es el de la OP, es de tipo")
                                                                        .append(cop.getType()).toString());
    }

    try{
      ctx=cop.getParent().getParent();   // Coge el Context de Sesion
      o=ctx.getValueAt(clave);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("getCtxSesionObj(): ").append(ctx.getName())
                                                                        .append(" - ").append(ctx.getType())
                                                                        .append(" : ")
                                                                        .append("En el Contexto Sesion no existe el Campo: ").append(clave)
                                                                        .append(" | INFO: Mensaje Excepcion : " ).append(e.toString() )
                                                                        .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
    return o;
  } 


  /**
   * Reads the shared OPComun keyed collection from the externalizer on every call and returns the
   * value under the key. A missing key does not throw: it writes a diary entry and returns null.
   * Other failures, such as the object not being a KeyedCollection, propagate as they are.
   */
  public static Object getCtxOpComun(String clave) throws IOException, SucesoException {
    Object o=null;
    KeyedCollection kopc;
    Object object;

    try{
      object=DataElement.readObject("OPComun");
      kopc=(KeyedCollection)object;
      o=kopc.getValueAt(clave);
    } catch ( DSEObjectNotFoundException os ) {
      // "?" stands in the event-name column of the diary entry because no event name is known
      // here.
      escribirDiarioRendimientoSuceso("?",(new StringBuffer("En el Contexto OPComun no existe el campo: ").append(clave)).toString());
    }
    return o;
  }

  /**
   * True only for a non-null string of length at least one; whitespace such as " " counts as
   * valid.
   */
  public static boolean isStrValid(String s) {
    boolean r=false;
    if( s!=null && s.length()>0 ) {
      r=true;
    }
    return r;
  }

  /**
   * Compares the object's toString ignoring case, so both the string "TRUE" and Boolean.TRUE give
   * true, while null or "yes" give false.
   */
  public static boolean isTrue(Object o) {
    boolean r=false;
    if( o!=null && o.toString().equalsIgnoreCase("true")) {
      r=true;
    }
    return r;
  }

	/**
	 * Reads a text field directly from the given context, with no type precondition and no parent
	 * walk. Otherwise it follows the getCtxSesionStr rules: String as is, null as "", collections
	 * and other types rejected.
	 */
	public static String getCtx (Context ctx, String clave) throws SucesoException {
	String s=null;
	Object o=null;
	boolean haycampo=true;
	String mens=null;
	Object valor=null;

		try{
			valor=ctx.getElementAt(clave);
			o=((DataElement)valor).getValue();
		} catch ( Exception e ) {
			mens=new StringBuffer("getCtx(): ").append(ctx.getName())
                                         .append(" - ").append(ctx.getType())
                                         .append(" : ")
                                         .append("En el Contexto Actual no existe el Campo: ").append(clave)
                                         .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                         .append(", Tipo Excepcion : " ).append(e.getClass()).toString();
			haycampo=false;
		}
		if( haycampo ) {
			if (o!=null) {
				if( o instanceof String ) {
					s=(String)o;
				}
				else if( o instanceof Hashtable ) {
					throw new SucesoException( new StringBuffer("getCtx(): ").append(ctx.getName())
                                                                   .append(" - ").append(ctx.getType())
                                                                   .append(" : ")
                                                                   .append("Error en campo [").append(clave)
                                                                   .append("], detectado <kColl>").toString());
				}
				else if( o instanceof Vector ) {
          throw new SucesoException( new StringBuffer("getCtx(): ").append(ctx.getName())
                                                                   .append(" - ").append(ctx.getType())
                                                                   .append(" : ")
                                                                   .append("Error en campo [").append(clave)
                                                                   .append("], detectado <iColl>").toString());
				}
				else {
          throw new SucesoException( new StringBuffer("getCtx(): ").append(ctx.getName())
                                                                   .append(" - ").append(ctx.getType())
                                                                   .append(" : ")
                                                                   .append("Error en campo [").append(clave)
                                                                   .append("], tipo incorrecto, deber\u00eda ser <field> (texto)")
                                                                   .append(" | INFO: Valor: ").append(o)
                                                                   .append(" , TipoClase : ").append(o.getClass()).toString());
				}
			}
			else {
				s="";
			}
			return s;
		}
		else {
			throw new SucesoException(mens);
		}
	}

  /**
   * Returns the raw value of an element in the given context; only a failed lookup throws, wrapped
   * in SucesoException.
   */
  public static Object getCtxObj (Context ctx, String clave) throws SucesoException {
    Object o=null;
    boolean haycampo=true; // Siempre true, hubiera que revisarlo

    try{
      o=ctx.getElementAt(clave).getValue();
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("getCtxObj(): ").append(ctx.getName())
                                                                  .append(" - ").append(ctx.getType())
                                                                  .append(" : ")
                                                                  .append("En el Contexto Actual no existe el Campo: ").append(clave)
                                                                  .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                                                  .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
    return o;
  }

  /**
   * Sets the value of an element that must already exist; it never creates one, so a missing key
   * throws SucesoException. Passing null clears the value, as limpiarSuceso does.
   */
  public static void setCtx(Context ctx, String clave, String valor) throws SucesoException {
    try{
      ctx.getElementAt(clave).setValue(valor);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("setCtx(): ").append(ctx.getName())
                                                               .append(" - ").append(ctx.getType())
                                                               .append(" : ")
                                                               .append("En el Contexto Actual no se puede guardar el campo: ").append(clave)
                                                               .append(" con valor: ").append(valor)
                                                               .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                                               .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

  /**
   * Object variant of setCtx, with the same rule that the element must already exist.
   */
  public static void setCtxObj(Context ctx, String clave, Object valor) throws SucesoException {
    try{
      ctx.getElementAt(clave).setValue(valor);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("setCtxObj(): ").append(ctx.getName())
                                                                  .append(" - ").append(ctx.getType())
                                                                  .append(" : ")
                                                                  .append("En el Contexto Actual no se puede guardar el campo: ").append(clave)
                                                                  .append(" con valor: ").append(valor)
                                                                  .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                                                  .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
  }

  /**
   * Unlike setCtx, this adds a new DataField holding the name and value to the context instead of
   * updating an existing element.
   */
  public static void creaCampoCtx(Context ctx, String nombre, String valor) throws DSEInvalidRequestException {
    DataField df=new DataField();
    df.setName(nombre);
    df.setValue(valor);
    ctx.addElement(df);
  }

  /**
   * Adds a new named string field to a keyed collection, typically one returned by creaKCollCtx.
   */
  public static void creaCampoKColl(KeyedCollection kc, String nombre, String valor) throws DSEInvalidRequestException {
    DataField df=new DataField();
    df.setName(nombre);
    df.setValue(valor);
    kc.addElement(df);
  }

  /**
   * Creates an empty named keyed collection and attaches it to the context, returning it so the
   * caller can fill it with creaCampoKColl.
   */
  public static KeyedCollection creaKCollCtx(Context ctx, String nombre) throws DSEInvalidRequestException {
    KeyedCollection kc=new KeyedCollection();
    kc.setName(nombre);
    ctx.addElement(kc);
    return kc;
  }

    /**
     * Fills the externalized "DiarioDataRendimiento" record and writes it through Diario. The
     * layer marker is "R", the timestamp is current and the application name comes from the global
     * data. Any failure goes only to the trace, so diary problems never interrupt sending an
     * event.
     */
    private static void escribirDiarioRendimientoSuceso(String nombreSuceso, String msj) {
        // Escribe el Diario Rendimiento excluido de los Sucesos
        try {
            KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataRendimiento");
            datos.setValueAt("info_capa", "R");
            datos.setValueAt("timestamp", FechaHora.fechahoraactual());
            // The application name is read from the externalized global data element "Aplicacion"
            // on each write; a missing element ends in the catch and no diary entry is written.
            datos.setValueAt("aplicacion", ((KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
            datos.setValueAt("om", "<<Suceso>>");
            datos.setValueAt("suceso", nombreSuceso);
            // The time column carries the message text with a fixed "JDOM#" prefix, e.g. msj "abc"
            // becomes "JDOM#abc". This holds even for text events.
            datos.setValueAt("tiempo", new StringBuffer("JDOM").append('#').append(msj).toString());

            Diario.write(datos);
        }
        catch (Exception e) {
            Trace.trace("Suceso", 32, "", new StringBuffer("Error al escribir en el Diario de 'Rendimiento'. Clase: '").append(com.meltenix.ii.sf.operacion.OperacionPresentacion.class.getName()).append(".escribirDiarioRendimiento(String)'").append(". Error: ").append(e.toString()).toString());
			}
    }

	/**
	 * Returns a Settings value cast to String, or null when the key is absent. A non-string
	 * setting would raise ClassCastException, which is not caught here.
	 */
	public static String getPref(String clave) {
	String resultado=null;
	Object o=null;

		try {
			o=Settings.getSettings().getValueAt(clave);
		} catch ( DSEObjectNotFoundException os ) {
			resultado=null;
		}
		if( o!=null ) {
			resultado=(String)o;
		}
		return resultado;
	}

  /**
   * Reads a named group from Settings, copies its nested elements into a framework Hashtable, and
   * resolves each as a label-to-route pair through getEtiquetasRutas. Any failure, including a
   * route that cannot be resolved, is rewrapped with the group name.
   */
  public static Map getPrefs(Context ctxi, String clave) throws SucesoException {
    Map m=null;

    try{
      DataElement de=Settings.getSettings().getElementAt(clave);
      Hashtable mde=new Hashtable();
      de.nestedElements();
      // Fills mde with the group's child elements, which getEtiquetasRutas expects as DataElements
      // whose values are route strings.
      de.nestedElements(mde);
      m=getEtiquetasRutas(ctxi,mde);
    } catch ( Exception e ) {
      throw new SucesoException( new StringBuffer("getPrefs(): ").append(ctxi.getName())
                                                                 .append(" - ").append(ctxi.getType())
                                                                 .append(" : ")
                                                                 .append("En las Preferencias, o no existe el Grupo, o hay error en uno de sus campos: ").append(clave)
                                                                 .append(" | INFO: Mensaje Excepcion : " ).append(e.toString())
                                                                 .append(", Tipo Excepcion : " ).append(e.getClass()).toString());
    }
    return m;
  }

	/**
	 * Loads a key=value properties file from the given path; a missing file raises
	 * FileNotFoundException.
	 */
	public static Properties leeRutas(String fichero) throws FileNotFoundException, IOException {
	Properties prop;
		prop=new Properties();
		prop.load(new FileInputStream(fichero));
		return prop;
	}

  /**
   * Each activation check below reads one Settings key and is true only when it equals "true"
   * ignoring case. A missing key gives false; this one is the master switch "activarSucesos".
   */
  public static boolean estanActivadosSucesos() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarSucesos");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * Timing switch, read from "activarTiemposSucesos" with the same true-only-on-"true" rule.
   */
  public static boolean estanActivadosTiempos() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarTiemposSucesos");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * Memory-consumption switch, read from "activarConsumoMemoriaSucesos".
   */
  public static boolean estanActivadosConsumosMemoria() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarConsumoMemoriaSucesos");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * Error-event switch, read from "activarErroresSucesos".
   */
  public static boolean estanActivadosErrores() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarErroresSucesos");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * Switch for asynchronous sending through a dispatcher, read from "activarSucesosAsincronos".
   */
  public static boolean estanActivadosSucesosAsincronos() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarSucesosAsincronos");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * When true, the generaDatos* methods copy each built message into the performance diary before
   * sending.
   */
  public static boolean estaActivadaSalidaXml() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException {
  boolean r=false;
  String s=getPref("activarSalidaXml");
    if( s!=null && s.equalsIgnoreCase("true") ) {
      r=true;
    }
    return r;
  }

  /**
   * Returns -1 when "limiteMensajes" is absent, otherwise its absolute value, e.g. "-50" gives 50.
   * A non-numeric setting throws NumberFormatException.
   */
  public static int estaActivadoLimiteMensajes() throws DSEInvalidRequestException, DSEObjectNotFoundException, IOException, NumberFormatException {
  int r=-1;
  String s=getPref("limiteMensajes");
    if( s!=null ) {
      r=Math.abs(Integer.parseInt(s));
    }
    return r;
  }

  /**
   * Returns the name stored in the "sucesoAbad" field, or null when the field is missing or empty.
   * A missing field does not throw, but a non-string value would raise ClassCastException.
   */
  public static String haySuceso(Context ctx) {
  Object o=null;
  String s=null;

    try{
      o=ctx.getElementAt("sucesoAbad").getValue();
    } catch ( DSEObjectNotFoundException os )
    {
    }
    if( o!=null ) {
      s=(String)o;
    }
    return s;
  }

  /**
   * Clears "sucesoAbad" through setCtx, so the field must already exist or SucesoException is
   * thrown; afterwards haySuceso returns null.
   */
  public static void limpiarSuceso(Context ctx) throws SucesoException {
    setCtx(ctx, "sucesoAbad", null);
  }

  /**
   * Loads the context routes and header routes from Settings, then builds and sends a text event.
   * Either group failing to resolve stops the event before anything is built.
   */
  public static void procesaSucesoTexto(Context ctxi, String nombreSuceso) throws BbvaARQException, DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, DSEObjectNotFoundException, IOException, SucesoException {
  Map ht_ctx, ht_cab;

    // The builders take the header map before the context map, the reverse of this loading order.
    ht_ctx=getPrefs(ctxi,"rutasSucesoContexto");
    ht_cab=getPrefs(ctxi,"rutasSucesoCabecera");
    generaDatosTexto(ctxi, nombreSuceso, ht_cab, ht_ctx);
  }

  /**
   * JDOM counterpart of procesaSucesoTexto, with the same two Settings groups.
   */
  public static void procesaSucesoJDOM(Context ctxi, String nombreSuceso) throws BbvaARQException, DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, DSEObjectNotFoundException, IOException, SucesoException {
  Map ht_ctx, ht_cab;

    ht_ctx=getPrefs(ctxi,"rutasSucesoContexto");
    ht_cab=getPrefs(ctxi,"rutasSucesoCabecera");
    generaDatosJDOM(ctxi, nombreSuceso, ht_cab, ht_ctx);
  }

  /**
   * Resolves the routes in the named collection of the context into a label-to-value map, or
   * returns null when the collection has no value. A missing collection throws through getCtxObj.
   */
  public static Map cargaEstructura(Context ctxi,String kc) throws DSEObjectNotFoundException, IOException, SucesoException {
  Object o;
  Map ht=null;

    o=getCtxObj(ctxi,kc);
    if( o!=null ) {
      ht=getEtiquetasRutas(ctxi,o);
    }
    return ht;
  }

/** 
   Genera el suceso JDOM y lo envía a través de la capa MQ.
*/
  public static void generaDatosJDOM(Context ctxi, String nombreSuceso, Map ht_cab, Map ht_ctx) throws DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, BbvaARQException, DSEObjectNotFoundException, IOException, SucesoException {
  Map ht_det=null;
  Object o;
  Element dom_root;
  String dom_string;

    // The event name is also the key of a collection in the operation context whose fields map
    // labels to routes. For example, a field "importe" with value "opi.importe" resolves to the
    // current context's "importe".
    o=getCtxObj(ctxi,nombreSuceso);
    ht_det=getEtiquetasRutas(ctxi,o);
    dom_root=SucesoXmlJDOM.generaSuceso(ctxi,nombreSuceso,"contextoA",ht_cab,ht_ctx,ht_det);
    dom_string=SucesoXmlJDOM.generaSucesoXml(dom_root,null);
    // The diary switch is read from Settings on every event, so a changed setting takes effect
    // without a restart.
    if( estaActivadaSalidaXml() ) {
      escribirDiarioRendimientoSuceso(nombreSuceso, new StringBuffer("\n").append(dom_string).append("\n").toString());
    }
    // Sending happens within this call, so an MQ failure propagates to the caller of
    // procesaSucesoJDOM.
    SucesoXmlJDOM.enviaSucesoXmlMQPool(dom_string);
	}

/**
   Genera el suceso como texto y lo envía a través de la capa MQ.
*/
  public static void generaDatosTexto(Context ctxi, String nombreSuceso, Map ht_cab, Map ht_ctx) throws DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, BbvaARQException, DSEObjectNotFoundException, IOException, SucesoException {
  Map ht_det=null;
  Object o;
  String str_string;

    o=getCtxObj(ctxi,nombreSuceso);
    ht_det=getEtiquetasRutas(ctxi,o);
    // The text builder receives no context, only the name and the three resolved maps.
    str_string=SucesoXmlTexto.generaSuceso(nombreSuceso,"contextoA",ht_cab,ht_ctx,ht_det);
    if( estaActivadaSalidaXml() ) {
      escribirDiarioRendimientoSuceso(nombreSuceso, new StringBuffer("\n").append(str_string).append("\n").toString());
    }
    // Text events go through the same MQ pool sender as the JDOM ones.
    SucesoXmlJDOM.enviaSucesoXmlMQPool(str_string);
  }

/** 
  Inicia el suceso JDOM y pasa parámetros al Dispatcher para su posterior envío.
*/
  public static void procesaSucesoJDOMAsinc(Context ctxi, String nombreSuceso, DispatcherJDOM disp) throws BbvaARQException, DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, DSEObjectNotFoundException, IOException, SucesoException {
  // Does the same preparation as procesaSucesoJDOM, but the caller supplies the dispatcher that
  // will receive the built message.
  Map ht_ctx, ht_cab;

    ht_ctx=getPrefs(ctxi,"rutasSucesoContexto");
    ht_cab=getPrefs(ctxi,"rutasSucesoCabecera");
    generaDatosJDOMAsinc(ctxi, nombreSuceso, ht_cab, ht_ctx, disp);
  }

/** 
   Genera el suceso JDOM y lo envía como parámetro al Dispatcher para su posterior envío.
*/
  public static void generaDatosJDOMAsinc(Context ctxi, String nombreSuceso, Map ht_cab, Map ht_ctx, DispatcherJDOM disp) throws DSEInvalidArgumentException, DSEInvalidRequestException, IllegalArgumentException, ParseException, IllegalAccessException, MQException, BbvaARQException, DSEObjectNotFoundException, IOException, SucesoException {
  Map ht_det=null;
  Object o;
  Element dom_root;
  String dom_string;

    o=getCtxObj(ctxi,nombreSuceso);
    ht_det=getEtiquetasRutas(ctxi,o);
    dom_root=SucesoXmlJDOM.generaSuceso(ctxi,nombreSuceso,"contextoA",ht_cab,ht_ctx,ht_det);
    dom_string=SucesoXmlJDOM.generaSucesoXml(dom_root,null);
    if( estaActivadaSalidaXml() ) {
      escribirDiarioRendimientoSuceso(nombreSuceso, new StringBuffer("\n").append(dom_string).append("\n").toString());
    }
    // The message string is handed to the dispatcher instead of being sent here, so this method
    // does no MQ send of its own.
    disp.enviarXml(dom_string);
  }

/**
	Método que procesa las Rutas pasadas por especificación para hallar los valores de los campos de contexto
*/
  private static Map getEtiquetasRutas(Context ctxi, Object ctxObj) throws DSEObjectNotFoundException, IOException, SucesoException {
  String etiqueta;
  Object o;
  String ruta,dato;
  java.util.Hashtable< String, String > ht=null;
  Hashtable suceso;
  Enumeration e;
  DataElement de;

  if( ctxObj != null ) {
    ht=new java.util.Hashtable< String, String >();
    suceso=(Hashtable)ctxObj;
		for (e=suceso.elements(); e.hasMoreElements();) {
			de=(DataElement)e.nextElement();
			etiqueta=de.getName();
      o=de.getValue();
      if( o instanceof String ) {
        ruta=(String)de.getValue();
      }
      else {
        throw new SucesoException( new StringBuffer("Error de campo en contexto (posible iColl/kColl?): (").append(etiqueta)
                                                                                                             .append(") - (").append(ctxi.getKeyedCollection().getName()).append(")")
                                                                                                             .toString());
      }
      // An unknown prefix, a malformed route or an OPComun key that is missing all end here,
      // either as a thrown SucesoException or as a null that triggers the error below.
      dato=getDatoRuta(ctxi,ruta,etiqueta);
      if( dato!=null ) {
        if( dato.length()>0 ) {
          ht.put(etiqueta,dato);
        }
        else {
          ht.put(etiqueta,"");
        }
      }
      else {
        throw new SucesoException( new StringBuffer("Error de campo en contexto (existe el campo en contexto?): (").append(ruta)
                                                                                                                   .append(") - (").append(ctxi.getKeyedCollection().getName()).append(")")
                                                                                                                   .toString());
      }
    }
  }
  return ht;
}

  /**
   * Splits a route with getCtxRuta and calls the getter for the prefix code. "glo" maps to 1
   * (global), "ses" to 2 (session, needing the OP context), "opc" to 3 (OPComun) and "opi" to 4
   * (the given context). Trace: "ses.usuario" becomes ["2","usuario"] and then
   * getCtxSesionStr(ctxi,"usuario"). "xyz.campo" becomes ["","campo"] and throws naming "xyz", and
   * a route without a dot throws the format error.
   */
  private static String getDatoRuta(Context ctxi, String ruta, String etiqueta) throws DSEObjectNotFoundException, IOException, SucesoException {
  int tipo=0;
  String valor=null;
  String[] resultado;
  String campo,ctxs;

    resultado=getCtxRuta(ruta);
    if( resultado != null ) {
      campo=resultado[1];
      ctxs=resultado[0];
      if( ctxs.length() > 0 ) {
        tipo=Integer.parseInt(ctxs);
        if(tipo > 0) {
          switch (tipo)
          {
            case 1:
              valor=getCtxGlobalStr(campo);
              break;
            case 2:
              valor=getCtxSesionStr(ctxi,campo);
              break;
            case 3:
              // getCtxOpComun returns null for a missing key, which makes getEtiquetasRutas throw;
              // a non-string value raises ClassCastException that is not wrapped.
              valor=(String)getCtxOpComun(campo);
              break;
            case 4:
              valor=getCtx(ctxi,campo);
              break;
            default:
              ctxs=getCtxRutaStr(ruta);
              throw new SucesoException( new StringBuffer("No debería existir el contexto: <").append(ctxs).append(">").toString() );
          }
        }
      }
      else {
        ctxs=getCtxRutaStr(ruta);
        throw new SucesoException( new StringBuffer("Error con el contexto (no existe?): <").append(ctxs).append(">").toString() );
      }
    }
    else {
      throw new SucesoException( new StringBuffer("Error de formato <field id=campo value=ruta> en la ruta (contexto.campo): [").append(ruta).append("] del campo [").append(etiqueta).append("]").toString() );
    }
    return valor;
  }

  /**
   * Needs a dot after at least one character, so ".campo" and "campo" return null. Only the first
   * two tokens are used: "ses.a.b" gives field "a". The prefix match ignores case, so "GLO.x"
   * gives code "1", and an unknown prefix leaves the code as "".
   */
  private static String[] getCtxRuta(String ruta) {
  String[] resultado=null;
  String campo,ctxs;
  int punto;
  String ctx="";
  StringTokenizer tokens;

    punto=ruta.indexOf(".");
    if( punto > 0 ) {
      // StringTokenizer skips empty tokens, so "ses..x" yields prefix "ses" and field "x".
      tokens=new StringTokenizer(ruta,".");
      ctxs=tokens.nextToken();
      campo=tokens.nextToken();
      if(ctxs.equalsIgnoreCase("glo")) {
        ctx="1";
      }
      else if(ctxs.equalsIgnoreCase("ses")) {
        ctx="2";
      }
      else if(ctxs.equalsIgnoreCase("opc")) {
        ctx="3";
      }
      else if(ctxs.equalsIgnoreCase("opi")) {
        ctx="4";
      }
      resultado=new String[2];
      resultado[0]=ctx;
      resultado[1]=campo;
    }
    return resultado;
  }

  /**
   * Returns the text before the first dot for error messages, or "<desconocido>" when the route
   * has no dot after its first character.
   */
  private static String getCtxRutaStr(String ruta) {
  int punto;
  StringTokenizer tokens;
  String ctxs;
  String resultado="<desconocido>";

    punto=ruta.indexOf(".");
    if( punto > 0 ) {
      tokens=new StringTokenizer(ruta,".");
      ctxs=tokens.nextToken();
      resultado=ctxs;
    }
    return resultado;
  }

}
