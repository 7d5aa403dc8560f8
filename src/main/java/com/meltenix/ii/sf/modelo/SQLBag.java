package com.meltenix.ii.sf.modelo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class SQLBag
{
  private Hashtable _SQLData = new Hashtable();
  
  //Contador interno
  private int _counter = 0;
  
  //Internas
  private Enumeration _SentenciasEnum = null;
  private Enumeration _SQLSentenciasEnum = null;
  
  //Metodo para añadir sentencias
   public void addSentencia(SQLSentencia aSQLSentencia) throws Exception {
  	if(!aSQLSentencia.valida()) {
  		throw new Exception("La sentencia no tiene el número correcto de parámetros: ["+aSQLSentencia.getSentenciaSQL()+"]");
    } else {
      _counter++;
      // Keys start at 1 and rise with each add, and clearSQLBuffer does not reset the counter.
      _SQLData.put(new Integer(_counter),aSQLSentencia);
    }
  }
  
  //Método para borrar el contenido del buffer (Limpia la colección de sentencias SQL).   
  public void clearSQLBuffer() {
    _SQLData.clear();
  }
  
  //Método para obtener la siguiente sentencia SQL contenida (null si no quedan)
  public SQLSentencia next() {
    SQLSentencia sqls;
    
    // The enumeration is created once and never reset. Sentences added afterwards, or a clear, are
    // not reflected, and once it is exhausted next keeps returning null.
    if(_SQLSentenciasEnum == null)
      _SQLSentenciasEnum = _SQLData.elements();
      
    try {
      // Hashtable.elements() gives no insertion order, so sentences may come back in any order.
      sqls = (SQLSentencia)_SQLSentenciasEnum.nextElement();
    } catch ( NoSuchElementException e ) {
      sqls = null;
    }
    
    return sqls;
  }
  
    public String toString() {
      return super.toString();
    }
}
