package com.meltenix.ii.sf.utilidades;

import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Vector;

/**
 * Esta clase es la encargada de ordenar listas segun campos
 * concretos.
 * Los metodos disponibles son:
 *    - bubleDouble
 *    - bubleNumber
 *    - bubleString
 *    - bubleStringDouble
 */
public final class Ordenar{

  /**
   * Este metodo se encarga de ordenar una lista segun el
   * valor decimal de un campo alfanumerico.
   *
   * @param lista IndexedCollection con elementos a ordenar
   * @param campo nombre del campo por el que se ordena
   * @return IndexedCollection ordenado según el campo indicado
   */

  public static IndexedCollection bubleDouble(IndexedCollection lista, String campo){

    Vector vector = null;
    int paso = 1;
    int n = 0;
    boolean intercambio = false;
    KeyedCollection datos1 = null;
    KeyedCollection datos2 = null;
    KeyedCollection swap = null;
    String cad1 = "";
    String cad2 = "";
    double valor1 = 0.0;
    double valor2 = 0.0;
    int i = 0;

    try{
      vector = lista.getElements();
      n = vector.size();
      do{
        intercambio = false;
        // Each pass stops one position earlier than the last, since the largest remaining value
        // has already moved to the end; n of 0 or 1 gives no iterations.
        for (i=0; i <= (((n-1)-paso)); i++){
          datos1 = (KeyedCollection) vector.elementAt(i);
          datos2 = (KeyedCollection) vector.elementAt(i+1);
          cad1 = datos1.getValueAt(campo).toString();
          // A decimal comma becomes a dot so the text can be parsed as a Double, e.g. "12,5"
          // becomes 12.5; text with thousands dots will fail to parse.
          cad1 = cad1.replace(',', '.');
          cad2 = datos2.getValueAt(campo).toString();
          cad2 = cad2.replace(',', '.');
          valor1 = new Double(cad1).doubleValue();
          valor2 = new Double(cad2).doubleValue();
          // Only a strictly greater value swaps, so elements with equal values keep their relative
          // order.
          if (valor1 > valor2){
            swap = datos2;
            vector.setElementAt(datos1, i+1);
            vector.setElementAt(swap, i);
            intercambio = true;
          }
        }
        paso = paso + 1;
      } while(intercambio);
    } catch (Exception e) {
      System.err.println(e);
    }

    lista.setElements(vector);
    return lista;
  }

  /**
   * Este metodo se encarga de ordenar una lista segun el
   * valor numerico entero de un campo alfanumerico.
   *
   * @param lista IndexedCollection con la lista a ordenar
   * @param campo nombre del campo por el que se ordena
   * @return IndexedCollection ordenado según el campo indicado
   */

  public static IndexedCollection bubleNumber(IndexedCollection lista, String campo){

    Vector vector = null;
    int paso = 1;
    int n = 0;
    boolean intercambio = false;
    KeyedCollection datos1 = null;
    KeyedCollection datos2 = null;
    KeyedCollection swap = null;
    long valor1 = 0;
    long valor2 = 0;
    int i = 0;

    try{
      vector = lista.getElements();
      n = vector.size();
      do{
        intercambio = false;
        for (i=0; i <= (((n-1)-paso)); i++){
          datos1 = (KeyedCollection) vector.elementAt(i);
          datos2 = (KeyedCollection) vector.elementAt(i+1);
          // The field must hold an integer that fits in a long, with no decimals or separators, or
          // the parse throws and the sort stops.
          valor1 = new Long(datos1.getValueAt(campo).toString()).longValue();
          valor2 = new Long(datos2.getValueAt(campo).toString()).longValue();

          if (valor1 > valor2){
            swap = datos2;
            vector.setElementAt(datos1, i+1);
            vector.setElementAt(swap, i);
            intercambio = true;
          }
        }
        paso = paso + 1;
      } while(intercambio);
    } catch (Exception e) {
      System.err.println(e);
    }

    lista.setElements(vector);
    return lista;
  }

  /**
   * Este metodo se encarga de ordenar una lista segun el
   * valor numerico entero de un campo alfanumerico.
   *
   * @param lista IndexedCollection con la lista de elementos
   * @param campo1 nombre del campo principal
   * @param campo2 nombre del campo secundario
   * @return IndexedCollection ordenado según el campo indicado
   */

  public static IndexedCollection bubleNumber(IndexedCollection lista, String campo1, String campo2){
    Vector vector = null;
    Vector sublistas = new Vector();
    IndexedCollection icAux = null;
    long centinela = 0;
    long valor = 0;
    int i = 0;
    int j = 0;
    int n = 0;
    int contador = 0;
    boolean crearLista = true;


    try{
      // The list is first sorted by the main field so that equal values sit next to each other
      // before grouping.
      bubleNumber(lista, campo1);

      vector = lista.getElements();
      n = vector.size();
      // An empty list throws here, and the catch returns it unchanged.
      centinela = new Long(((KeyedCollection)vector.elementAt(0)).getValueAt(campo1).toString()).longValue();

      icAux = new IndexedCollection();
      sublistas.addElement(icAux);
      for (i=0; i < n; i++){
        valor = new Long(((KeyedCollection)vector.elementAt(i)).getValueAt(campo1).toString()).longValue();
        // A new group starts each time the main value changes; contador is the index of the
        // current group in sublistas.
        if (valor != centinela){
          icAux = new IndexedCollection();
          sublistas.addElement(icAux);
          centinela = valor;
          contador++;
        }
        ((IndexedCollection)sublistas.elementAt(contador)).addElement((KeyedCollection) vector.elementAt(i));
      }

      n = sublistas.size();
      for (i=0; i<n; i++){
        // Each group is sorted on its own by the secondary field, which keeps the order of the
        // main field across groups.
        bubleNumber(((IndexedCollection)sublistas.elementAt(i)), campo2);
      }

      // The list is rebuilt in place by appending the groups in order; if an error happens after
      // this, the list stays partly filled.
      lista.removeAll();
      for (i=0; i<n;i++){
        icAux = (IndexedCollection)sublistas.elementAt(i);
        for (j=0; j < icAux.size(); j++){
          lista.addElement((KeyedCollection)icAux.getElementAt(j));
        }
      }
    } catch (Exception e) {
      System.err.println(e);
    }

    return lista;
  }
  
  /**
   * Este metodo se encarga de ordenar una lista segun el
   * valor alfanumerico de un campo.
   *
   * @param lista IndexedCollection con la lista de elementos
   * @param campo nombre del campo principal
   * @return IndexedCollection ordenado según el campo indicado
   */

  public static IndexedCollection bubleString(IndexedCollection lista, String campo){

    Vector vector = null;
    int paso = 1;
    int n = 0;
    boolean intercambio = false;
    KeyedCollection datos1 = null;
    KeyedCollection datos2 = null;
    KeyedCollection swap = null;
    String cad1 = "";
    String cad2 = "";
    int i = 0;

    try{
      vector = lista.getElements();
      n = vector.size();
      do{
        intercambio = false;
        for (i=0; i <= (((n-1)-paso)); i++){
          datos1 = (KeyedCollection) vector.elementAt(i);
          datos2 = (KeyedCollection) vector.elementAt(i+1);
          cad1 = datos1.getValueAt(campo).toString();
          cad2 = datos2.getValueAt(campo).toString();
  	      // The comparison is on character codes, so uppercase sorts before lowercase and "10"
  	      // sorts before "9".
  	      if (cad1.compareTo( cad2 ) > 0){
            swap = datos2;
            vector.setElementAt(datos1, i+1);
            vector.setElementAt(swap, i);
            intercambio = true;
  	      }
        }
        paso = paso + 1;
      } while(intercambio);
    } catch (Exception e) {
      System.err.println(e);
    }

    lista.setElements(vector);
    return lista;

  }

  /**
   * Este metodo se encarga de ordenar una lista segun el
   * valor numerico decimal de un campo alfanumerico.
   *
   * @param lista IndexedCollection con la lista de elementos
   * @param campo nombre del campo principal
   * @param sufijo sufijo que tiene la informacion
   * @return IndexedCollection ordenado según el campo indicado
   */

  public static IndexedCollection bubleStringDouble(IndexedCollection lista, String campo, String sufijo){

    Vector vector = null;
    int paso = 1;
    int n = 0;
    boolean intercambio = false;
    KeyedCollection datos1 = null;
    KeyedCollection datos2 = null;
    KeyedCollection swap = null;
    String cad1 = "";
    String cad2 = "";
    double valor1 = 0.0;
    double valor2 = 0.0;
    int i = 0;

    try{
      vector = lista.getElements();
      n = vector.size();
      do{
        intercambio = false;
        for (i=0; i <= (((n-1)-paso)); i++){
          datos1 = (KeyedCollection) vector.elementAt(i);
          datos2 = (KeyedCollection) vector.elementAt(i+1);
          cad1 = datos1.getValueAt(campo).toString();
          cad1 = cad1.replace(',', '.');
          cad2 = datos2.getValueAt(campo).toString();
          cad2 = cad2.replace(',', '.');

          // Only the text before the first occurrence of sufijo is parsed, e.g. "12,5%" with
          // sufijo "%" gives 12.5; a value without the suffix makes indexOf return -1 and
          // substring throw.
          valor1 = new Double(cad1.substring (0, cad1.indexOf(sufijo))).doubleValue();
          valor2 = new Double(cad2.substring (0, cad2.indexOf(sufijo))).doubleValue();

          if (valor1 > valor2){
            swap = datos2;
            vector.setElementAt(datos1, i+1);
            vector.setElementAt(swap, i);
            intercambio = true;
          }
        }
        paso = paso + 1;
      } while(intercambio);
    } catch (Exception e) {
      System.err.println(e);
    }

    lista.setElements(vector);
    return lista;

  }


}
