package com.meltenix.ii.sf.modelo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class SQLBag
{
  private Hashtable _SQLData = new Hashtable();
  
  //Contador interno
  private int _counter = 0;
  
  //Clave de la última sentencia devuelta por next
  private int _nextKey = 0;
  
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
    SQLSentencia sqls = null;
    
    // Keys are walked in ascending order from the last one returned, so sentences come back in
    // insertion order, and sentences added later, or after a clear, are also returned.
    while(sqls == null && _nextKey < _counter) {
      _nextKey++;
      sqls = (SQLSentencia)_SQLData.get(new Integer(_nextKey));
    }
    
    return sqls;
  }
  
    public String toString() {
      return super.toString();
    }
}
