/*
 * Hashtable of ranges keyed by each range's lifetime as a Long; putRango replaces any range with
 * the same lifetime, and getRango returns null when none is stored.
 */
package com.meltenix.ii.sf.servicios;

import java.util.Hashtable;

/**
* Rangos de ids indexados por su periodo de vida.
*/
public class ListaRangosIds extends Hashtable { 
    ListaRangosIds() {
        super();
    }
    ListaRangosIds(int initialCapacity) {
        super(initialCapacity);
    }
    ListaRangosIds(int initialCapacity,float loadFactor) {
        super(initialCapacity,loadFactor);
    }
    public RangoIds getRango(long periodo) {
        
        return (RangoIds)get(new Long(periodo));
    }
    
    public void putRango(RangoIds rango) {
        
        put(new Long(rango.getPeriodoVida()),rango);
    }
}
