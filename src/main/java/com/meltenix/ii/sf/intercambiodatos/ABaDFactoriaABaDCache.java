package com.meltenix.ii.sf.intercambiodatos;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Factoría que convierte elementos de caché (HashMap) en elementos de DSE y viceversa.
 * Las claves de caché tienen la forma nombre_tipo, donde tipo es una de las constantes de
 * ABaDSvIntercambioDatosConstantes.
 */
public class ABaDFactoriaABaDCache {

	
	/**
	 * Este método recibe elementos de caché y se genera el elemento correspondiente de DSE (KeyedCollection)
	 * 
	 * @param nombreregistro nombre del registro a generar
	 * @param objetoCacheRegistro elemento de caché
	 * @return el registro de DSE
	 */
	public static DataElement getObjetoABaDRegistro(String nombreregistro, HashMap objetoCacheRegistro) {
		
		KeyedCollection objetoABaDRegistro = new KeyedCollection();
		objetoABaDRegistro.setName(nombreregistro);
		DataField df = null;
				
		Iterator iteradorKeys = objetoCacheRegistro.keySet().iterator();
					
		while(iteradorKeys.hasNext()){
			
			String key = (String)iteradorKeys.next();
			// A cache key is the element name, "_" and a one-digit type code, so the last two
			// characters are cut off to get the name, and only the last character is read as the
			// type. For example, "importe_2" gives the name "importe" and type 2. A name that
			// itself contains "_" still works because parsing starts from the end. A key shorter
			// than two characters makes substring throw.
			String nombreElemento = key.substring(0, key.length()-2);
			int tipoDeDato = Integer.parseInt(key.substring(key.length()-1));
			
			// Type codes other than the three constants have no case, so those entries are dropped
			// without error.
			switch(tipoDeDato){
				case ABaDSvIntercambioDatosConstantes._tipoRegistro:
					objetoABaDRegistro.addElement(getObjetoABaDRegistro(nombreElemento, (HashMap)objetoCacheRegistro.get(key)));
					break;
				
				case ABaDSvIntercambioDatosConstantes._tipoDatoSimple:
					df = new DataField();
					// Simple values must be Strings; any other value type fails this cast.
					df.setValue((String)objetoCacheRegistro.get(key));
					df.setName(nombreElemento);
					objetoABaDRegistro.addElement(df);
					break;
					
				case ABaDSvIntercambioDatosConstantes._tipoDatoLista:
					objetoABaDRegistro.addElement(getObjetoABaDLista(nombreElemento, (HashMap)objetoCacheRegistro.get(key)));
					break;					
			} //end switch 
				
		}
					
		return objetoABaDRegistro;		
		
	}
	
	
		
	/**
	 * Este método recibe elementos de caché y se genera el elemento correspondiente de DSE (IndexedCollection)
	 * 
	 * @param nombreLista nombre de la lista a generar
	 * @param objetoCacheLista elemento de caché
	 * @return la lista de DSE
	 */
	private static DataElement getObjetoABaDLista(String nombreLista, HashMap objetoCacheLista) {
		
		IndexedCollection objetoABaDLista = new IndexedCollection();
		objetoABaDLista.setName(nombreLista);
		DataField df = null;
		
		// In a list, the name part of each key is the element position, for example "0_2" or
		// "10_1". Sorting on the Integer restores that order, which HashMap iteration does not
		// keep, and avoids string order, which would put "10" before "2". A prefix that is not a
		// number throws NumberFormatException.
		TreeMap clavesOrdenadas = new TreeMap();
		Iterator iteradorClaves = objetoCacheLista.keySet().iterator();
		while(iteradorClaves.hasNext()){
			String clave = (String)iteradorClaves.next();
			clavesOrdenadas.put(Integer.valueOf(clave.substring(0, clave.length()-2)), clave);
		}
		Iterator iteradorKeys = clavesOrdenadas.values().iterator();
					
		while(iteradorKeys.hasNext()){
			
			String key = (String)iteradorKeys.next();
			String nombreElemento = key.substring(0, key.length()-2);
			int tipoDeDato = Integer.parseInt(key.substring(key.length()-1));
			
			switch(tipoDeDato){
				case ABaDSvIntercambioDatosConstantes._tipoRegistro:
					objetoABaDLista.addElement(getObjetoABaDRegistro(nombreElemento, (HashMap)objetoCacheLista.get(key)));
					break;
				
				case ABaDSvIntercambioDatosConstantes._tipoDatoSimple:
					df = new DataField();
					df.setValue((String)objetoCacheLista.get(key));
					// List items get no name; only their order, taken from the sorted keys,
					// carries the position.
					objetoABaDLista.addElement(df);
					break;
					
				case ABaDSvIntercambioDatosConstantes._tipoDatoLista:
					objetoABaDLista.addElement(getObjetoABaDLista(nombreElemento, (HashMap)objetoCacheLista.get(key)));
					break;					
			} //end switch 
	
		} //end while
					
		return objetoABaDLista;
		
	}
	
	
	
	/**
	 * Este método recibe un registro de NaCar y genera un elemento de caché HashMap
	 * 
	 * @param registro
	 * @return
	 */
	public static HashMap getObjetoCacheRegistro(KeyedCollection registro){
		
		HashMap result = new HashMap();

		Hashtable elementos = registro.getElements();
		Iterator it = elementos.keySet().iterator();
		while (it.hasNext()){
			String elemento = (String)it.next();		

			// OMComun is left out of the cache, whatever the letter case of its name.
			if(!elemento.equalsIgnoreCase("OMComun")){ //debe excluir el OMComun
				
				// Elements whose class is not recognised get type 0, match no case and are left
				// out.
				int tipoDeDato = ABaDFactoriaABaDCache.getTipoDatoNacar((DataElement)elementos.get(elemento));
				
				switch(tipoDeDato){
				
					case ABaDSvIntercambioDatosConstantes._tipoRegistro:
						// This builds the key as name + "_" + type, the same shape that
						// getObjetoABaDRegistro parses back.
						result.put(new StringBuffer(String.valueOf(elemento)).append("_").append(tipoDeDato).toString(), ABaDFactoriaABaDCache.getObjetoCacheRegistro((KeyedCollection)elementos.get(elemento)));
						break;
			
					case ABaDSvIntercambioDatosConstantes._tipoDatoSimple:
						String valor;
						// An uninitialised field is stored as "", so converting back gives ""
						// rather than null.
						if(((DataField)elementos.get(elemento)).getValue()==null)//si no se ha inicializado toma ""
							
							valor="";
						else
							valor = (String)((DataField)elementos.get(elemento)).getValue();
						
						result.put(new StringBuffer(String.valueOf(elemento)).append("_").append(tipoDeDato).toString(), valor);					
						break;									
				
					case ABaDSvIntercambioDatosConstantes._tipoDatoLista:
						result.put(new StringBuffer(String.valueOf(elemento)).append("_").append(tipoDeDato).toString(), ABaDFactoriaABaDCache.getObjetoCacheLista((IndexedCollection)elementos.get(elemento)));
						break;
		
				} //end switch
			}//end if se excluye el OMComun
		} // fin iterador

	
		return result;		

	}
	
	
	/**
	 * Este método recibe una lista de NaCar y genera un elemento de caché HashMap
	 * 
	 * @param lista
	 * @return
	 */
	private static HashMap getObjetoCacheLista(IndexedCollection lista){
		
		HashMap result = new HashMap();

		Vector elementos = lista.getElements();
	
		for(int i = 0; i < elementos.size(); i++){

			int tipoDeDato = ABaDFactoriaABaDCache.getTipoDatoNacar((DataElement)elementos.get(i));
			
			switch(tipoDeDato){			
				
				case ABaDSvIntercambioDatosConstantes._tipoRegistro:
					// The position i is used as the name, so getObjetoABaDLista can restore the
					// list order from it.
					result.put(new StringBuffer(String.valueOf(i)).append("_").append(tipoDeDato).toString(), ABaDFactoriaABaDCache.getObjetoCacheRegistro((KeyedCollection)elementos.get(i)));
					break;
		
				case ABaDSvIntercambioDatosConstantes._tipoDatoSimple:
					String valor;
					if(((DataField)elementos.get(i)).getValue()==null)//si no se ha inicializado toma ""
						
						valor="";
					else
						valor = (String)((DataField)elementos.get(i)).getValue();
					
					result.put(new StringBuffer(String.valueOf(i)).append("_").append(tipoDeDato).toString(), valor);					
					break;									
			
				case ABaDSvIntercambioDatosConstantes._tipoDatoLista:
					result.put(new StringBuffer(String.valueOf(i)).append("_").append(tipoDeDato).toString(), ABaDFactoriaABaDCache.getObjetoCacheLista((IndexedCollection)elementos.get(i)));
					break;
					
			} //end switch
		 
		} // fin for
	
		return result;		

	}	
	

	
	
	
	/**
	 * Este método identifica el tipo de dato de NaCar y devuelve la consecuente constante de caché
	 * 
	 * @param de
	 * @return
	 */
	public static int getTipoDatoNacar(DataElement de){
		// 0 matches none of the type constants, so callers drop elements of any other class.
		int tipo = 0;
		
		// The classes are tested in this order, so an element that is an instance of more than one
		// of them takes the first match.
		if (de instanceof IndexedCollection){
			tipo = ABaDSvIntercambioDatosConstantes._tipoDatoLista;
			
		} else {
			if(de instanceof KeyedCollection){
				tipo = ABaDSvIntercambioDatosConstantes._tipoRegistro;
	
			} else {
				if(de instanceof DataField){
					tipo = ABaDSvIntercambioDatosConstantes._tipoDatoSimple;
				}
			}
		}
	
		return tipo;		

	}
	
	
}
