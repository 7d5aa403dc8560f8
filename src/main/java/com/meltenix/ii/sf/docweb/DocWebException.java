package com.meltenix.ii.sf.docweb;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * DocWebException
 * This exception class is used by the DocWeb service.
 */

public class DocWebException extends Exception {

  /**
   * This message table is shared by all instances and is filled by initialize(). It is keyed by
   * Integer, and its texts hold %1, %2... placeholders.
   */
  private static Hashtable htExceptions = new Hashtable();

  private String code = null;
  private String reason = null;

  /**
   * @param theCode the code of the exception.
   * @param theReason the reason of the exception.
   */
  public DocWebException(String theCode, String theReason) {
    super();
    setCode(theCode);
    setReason(theReason);
  }

  public String getCode() {
    return code;
  }
  /**
   * @param code the key of the exception to access into the hash table
   * @param params the params that can be substitued in the text of the exception
   */
  public static DocWebException getException(int code, String params) {
    // initialize() must have run first; otherwise reason is null.
    String reason = (String)htExceptions.get (new Integer(code));
    DocWebException ex = new DocWebException(Integer.toString(code),reason);
    ex.replaceParameters(params);
    return ex;
  }


  public String getReason() {
    return reason;
  }
  public static void initialize () {

    // The table is only filled when it is empty, so repeated calls do nothing.
    if (htExceptions.size() == 0) {
      htExceptions.put(new Integer(1),"Tipo de documento no soportado {AFP|AFPDS}: [%1]");
      htExceptions.put(new Integer(2),"Unidad de medida no soportada {MM|INCH|PELS}: [%1]");
      htExceptions.put(new Integer(3),"El recurso de tipo %1 no existe: [%2]");
      htExceptions.put(new Integer(4),"Sólo se puede establecer el %1 si el %2 es %3");
      htExceptions.put(new Integer(5),"Valor de 'dato_en_entrada' no permitido. {0|1} : %1");
      htExceptions.put(new Integer(6),"No se puede solicitar el pdf de salida. DocWeb devolvió un error");
    }
  }
  private void replaceParameters (String param) {

    // params is split on ';' and empty tokens are dropped. The i-th token replaces the first "%i",
    // e.g. message 3 with "overlay;x.ovl" gives "El recurso de tipo overlay no existe: [x.ovl]".
    // An empty params leaves the text unchanged.
    StringTokenizer st = new StringTokenizer( param, ";", false);
    int i=0;
    while (st.hasMoreElements()) {
      i++;
      String replace = new StringBuffer("%").append(Integer.toString(i)).toString();
      String data = st.nextToken();
      this.setReason(new StringBuffer(this.getReason().substring(0,this.getReason().indexOf(replace))).append(data).append(this.getReason().substring(this.getReason().indexOf(replace)+replace.length())).toString());
    }
  }
  public void setCode(String code) {
    this.code = code;
  }
  public void setReason(String reason) {
    this.reason = reason;
  }
  public String toString () {
    return new StringBuffer("DocWebException: (").append(this.code).append(": ").append(this.reason).toString();
  }
}
