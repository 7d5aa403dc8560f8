/*
 * Turns a PeticionAltaMensajes bean into ISO-8859-1 XML through BeanMapper and JDOM, then sends it
 * through an MQPoolSucesos named by the "pool" attribute of the service tag. initializeFrom must
 * run before enviar so that pool is set; otherwise enviar only traces at level 8 and sends
 * nothing. Any failure while building the pool, mapping or sending is traced and rethrown wrapped
 * in a RuntimeException.
 */
package com.meltenix.ii.sf.servicios.guc;

import com.meltenix.ii.sf.servicios.guc.beanmapper.BeanMapper;
import com.meltenix.ii.sf.servicios.guc.beanmapper.BeanMapperException;
import com.meltenix.ii.sf.servicios.guc.beans.PeticionAltaMensajes;
import com.meltenix.ii.sf.sucesos.mq.MQPoolSucesos;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/** 
 * <P>
 * Servicio DSE de alta de mensajes en la GUC.
 * </P>
 */
public class ServicioGucAlta extends Service {
  private static final long serialVersionUID = -8999776364120477533L;
  private static final String aTraceID = "ServicioGucAlta";

  protected static final String PAR_POOL = "pool";

  protected String pool = null;

  /**
   * Enviar un mensaje de ALTA
   * 
   * @param gma Peticion de alta para incluir en el mensaje.
   */
  public void enviar(PeticionAltaMensajes gma) {
    MQPoolSucesos p = null;
    String xml = null;
    if (this.pool != null) {
      try {
        // A new pool object is built from the configured name on every call.
        p = new MQPoolSucesos(this.pool);
        xml = this.beanXmlJdom(gma);
        // The full XML is printed to standard output before it is sent.
        System.out.println(xml);

        p.enviarMsg(xml);
      }
      catch (Throwable th) {
        Trace.trace(this.getClass().getName(), 8, aTraceID, th
            .toString());
        throw new RuntimeException(th);
      }
    }
    else {
      Trace.trace(this.getClass().getName(), 8, aTraceID,
          "No se ha asignado valor al parámetro 'pool'");
    }
  }

  private String beanXmlJdom(PeticionAltaMensajes gma)
      throws BeanMapperException {
    String r = null;
    BeanMapper mapper = new BeanMapper();
    mapper.addMapping("TGeneracion", "tGeneracion");

    Document doc = mapper.toDocument(gma);
    // Raw format with a two-space indent and an ISO-8859-1 encoding declaration.
    XMLOutputter salida = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent("  ").setEncoding("ISO-8859-1"));
    r = salida.outputString(doc);
    return r;
  }

  public Object initializeFrom(Tag aTag) throws IOException, DSEException {
    super.initializeFrom(aTag);
    Trace.trace(this.getClass().getName(), 32, aTraceID,
        "Inicializando servicio: " + aTag);
    // If the tag has no pool attribute, pool stays null and enviar will not send.
    this.pool = this.etiquetaValor(aTag, PAR_POOL);
    return this;
  }

  public String etiquetaValor(Tag t, String atrib) {
    String s = null;
    Enumeration attributes = t.getAttrList().elements();
    TagAttribute attribute;
    // Names match case-insensitively and the loop does not stop at the first match, so with
    // duplicate attributes the last one wins; null is returned when none match.
    while (attributes.hasMoreElements()) {
      attribute = (TagAttribute) attributes.nextElement();
      if (attribute.getName().equalsIgnoreCase(atrib)) {
        s = (String) attribute.getValue();
      }
    }
    return s;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("< ").append(this.getTagName());
    sb.append(" id=").append(this.getName());
    sb.append(" >");
    return sb.toString();
  }
}
