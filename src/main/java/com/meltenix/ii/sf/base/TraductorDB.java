/*
 * Reads rows of a database table into nested collections, with one entry per row named elem1,
 * elem2 and so on. getTableAsHashtable builds a Hashtable of Hashtables, and getTableAsIColl
 * builds an IndexedCollection of KeyedCollections. Both take a comma-separated list of output
 * columns and, optionally, a list of key columns. With key columns, each DataField in claves
 * supplies a comma-separated value list, and one prepared SELECT runs per field with those values
 * bound in order; without them, the whole table is read. Errors are traced and not thrown, and the
 * String overload wraps one key value and delegates.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class TraductorDB{
	
	/**
	 * Returns a Hashtable of per-row Hashtables mapping each key column to the value that selected
	 * it and each non-null output column to its trimmed text. Example: table "T", nombreClave "A,
	 * B", columnasSalida "C,D" and one field "1, 2" run "SELECT C,D FROM T WHERE A= ? AND B= ?"
	 * with "1" and "2" bound. A matching row is stored under "elem1" as {A=1, B=2, C=.., D=..}.
	 */
	public static Hashtable getTableAsHashtable(String nombreTabla, String nombreClave, String columnasSalida, KeyedCollection claves){

		Hashtable salidaTabla = null;
		Hashtable elementos = null;
		String query = null;
		String valor = null;

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String resultado = null;
        String valorClave = null;
        String campoClave = null;
        String columnaSalida = null;

		StringTokenizer sTValores=null;
		StringTokenizer sTClave=null;
		StringTokenizer sTColumnasSalida=null;

		int elem = 1;

		try{     


			 // The connection is obtained before the result table is created, so if this call
			 // throws, the method returns null rather than an empty table.
			 conn = ConsultaBD.getConexionBBVNet();

			 salidaTabla = new Hashtable();

			 // A null or blank key list reads the whole table and ignores claves. With keys
			 // present but an empty claves, no query runs and an empty table is returned.
			 if(  nombreClave!= null && !nombreClave.trim().equals("") ){

    			 for (Enumeration enumeration = claves.getEnumeration(); enumeration.hasMoreElements();) 
    			 {
    				// Each element must be a DataField holding a String; any other type throws
    				// ClassCastException into the generic catch, which ends the read with the rows
    				// gathered so far.
    				valor = (String)((DataField)enumeration.nextElement()).getValue();
    				query = new StringBuffer("SELECT ").append(columnasSalida).append(" ").toString();
    				query = new StringBuffer(query).append("FROM ").append(nombreTabla).append(" ").toString();

  					int cont = 0;
    				sTClave = new StringTokenizer (nombreClave,",",false);

    				// Adds one "column= ?" term per key column, the first after WHERE and the rest
    				// joined by AND, so the placeholder count equals the number of key columns.
    				while ( sTClave.hasMoreElements()){
    					String s = sTClave.nextToken(",");
    					s = s.trim();
      					if(cont == 0 ){
    						query = new StringBuffer(query).append("WHERE ").append(s).append("= ?").toString();
    						cont++;
    					}else{
    						query = new StringBuffer(query).append(" AND ").append(s).append("= ?").toString();
    						cont++;
    					}
    				}
    				ps = conn.prepareStatement(query);

    				sTValores = new StringTokenizer(valor,",",false);
    				int i = 1;
    				// Values bind to the placeholders by position. More values than key columns
    				// makes setString throw SQLException, which stops the remaining keys.
    				while(sTValores.hasMoreElements()){
    					String s = sTValores.nextToken().trim();
      					ps.setString(i++,s);
    				}

     				rs = ps.executeQuery();

     				while( rs.next() ){
    					elementos = new Hashtable();
    					// elem is not reset per key, so row names keep counting across the whole
    					// call: two keys matching two rows each give elem1 to elem4.
    					salidaTabla.put("elem".concat(Integer.toString(elem++)),elementos);

      					// These tokenizers start with whitespace delimiters, but nextToken(",")
      					// switches them to commas. If valor has fewer parts than nombreClave,
      					// nextToken throws NoSuchElementException, and the generic catch ends the
      					// read.
      					sTValores = new StringTokenizer(valor);
    					sTClave = new StringTokenizer(nombreClave);
      					
     					while( sTClave.hasMoreElements() ){
    						campoClave = sTClave.nextToken(",").trim();
    						valorClave = sTValores.nextToken(",").trim();
    						elementos.put(campoClave,valorClave);
    					}

      					sTColumnasSalida = new StringTokenizer(columnasSalida);
    					while( sTColumnasSalida.hasMoreElements() ){
    						columnaSalida=sTColumnasSalida.nextToken(",").trim();
    						// A NULL column returns null here and is left out of the row.
    						resultado = rs.getString( columnaSalida );
    						if( resultado != null ){
    							elementos.put(columnaSalida,resultado.trim());
    						}
    					}
    				}
    			}
			}else{
				query = new StringBuffer("SELECT ").append(columnasSalida).append(" ").toString();
				query = new StringBuffer(query).append("FROM ").append(nombreTabla).toString();

 				ps = conn.prepareStatement(query);

  				rs = ps.executeQuery();

 				while(rs.next()){
					elementos = new Hashtable();
					salidaTabla.put("elem".concat(Integer.toString(elem++)),elementos);

  					StringTokenizer st = new StringTokenizer(columnasSalida);
  					while( st.hasMoreElements() ){
						columnaSalida=st.nextToken(",").trim();
						resultado = rs.getString( columnaSalida );
						if( resultado != null ){
							elementos.put(columnaSalida,resultado.trim());
						}
					}
  				}
 			}

 		}catch( SQLException sqlE ){

 			// Nothing is rethrown; the caller gets whatever rows were built before the failure,
 			// and the trace carries the statement text.
 			Trace.trace(TraductorDB.getLoggerCategory(),8,"","TraductorDB (getTableAsHashtable):: Error en acceso a base de datos. Error: "+sqlE.toString()+ ". Sentencia: "+query);
		}catch( Exception e ){

 			Trace.trace(TraductorDB.getLoggerCategory(),8,"","TraductorDB (getTableAsHashtable):: Error en parámetros. Error: "+e.toString()+".");
 		}finally{

 	 		// Closing runs even after an error; a failure here is only traced, and the table built
 	 		// so far is still returned.
 	 		try{
				if ( rs!= null ){
					rs.close();
				}
				if ( ps!= null ){
					ps.close();
				}
				if (conn!=null&&!conn.isClosed()){
						conn.close();
				}
			}catch(SQLException sqlE){	
 				Trace.trace(TraductorDB.getLoggerCategory(),8,"","PruebaMultiidioma (getTableAsHashtable):: Error en acceso a base de datos al liberar los recursos. Error: "+sqlE.toString());
			}
		}
 		return salidaTabla;
	}

	/**
	 * Uses the same query building and binding as getTableAsHashtable. Each row becomes a
	 * KeyedCollection of DataFields named after their columns, added to an IndexedCollection named
	 * "salidaTabla".
	 */
	public static IndexedCollection getTableAsIColl(String nombreTabla, String nombreClave, String columnasSalida, KeyedCollection claves){

		IndexedCollection salidaTabla = null;
		KeyedCollection elementos = null;
		DataField df = null;
		String query = null;
		String valor = null;

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String resultado = null;
        String valorClave = null;
        String campoClave = null;
        String columnaSalida = null;
        
		StringTokenizer sTValores=null;
		StringTokenizer sTClave=null;
		StringTokenizer sTColumnasSalida=null;
		
		int elem = 1;
		
	 	try{

	 		 conn = ConsultaBD.getConexionBBVNet();

	 		 salidaTabla = new IndexedCollection();
	 		 salidaTabla.setName("salidaTabla");

	 		 if(  nombreClave!= null && !nombreClave.trim().equals("") ){

        		 for (Enumeration enumeration = claves.getEnumeration(); enumeration.hasMoreElements();) 
    			 {
    				valor = (String)((DataField)enumeration.nextElement()).getValue();
    				query = new StringBuffer("SELECT ").append(columnasSalida).append(" ").toString();
    				query = new StringBuffer(query).append("FROM ").append(nombreTabla).append(" ").toString();

    				int cont = 0;
    				sTClave = new StringTokenizer (nombreClave,",",false);

    				while ( sTClave.hasMoreElements()){
    					String s = sTClave.nextToken(",");
    					s = s.trim();
     					if(cont == 0 ){
    						query = new StringBuffer(query).append("WHERE ").append(s).append("= ?").toString();
    					}else{
    						query = new StringBuffer(query).append(" AND ").append(s).append("= ?").toString();
    					}
    					cont++;
    				}
    				ps = conn.prepareStatement(query);

    				sTValores = new StringTokenizer(valor,",",false);
    				int i = 1;
     				while(sTValores.hasMoreElements()){
    					String s = sTValores.nextToken().trim();
     					if(sTValores.hasMoreElements()){
    						query = new StringBuffer(query).append(" AND ").append(s).toString();
     					}
    					ps.setString(i++,s);
    				}

    				rs = ps.executeQuery();

    				while( rs.next() ){
    					elementos = new KeyedCollection();
    					elementos.setName("elem".concat(Integer.toString(elem++)));
    					salidaTabla.addElement(elementos);

     					sTValores = new StringTokenizer(valor);
    					sTClave = new StringTokenizer(nombreClave);
     					
    					while( sTClave.hasMoreElements() ){
    						df = new DataField();
    						campoClave = sTClave.nextToken(",").trim();
    						df.setName(campoClave);
    						valorClave = sTValores.nextToken(",").trim();
    						df.setValue(valorClave);
    						elementos.addElement(df);
    					}

     					sTColumnasSalida = new StringTokenizer(columnasSalida);
    					while( sTColumnasSalida.hasMoreElements() ){
    						columnaSalida=sTColumnasSalida.nextToken(",").trim();
    						resultado = rs.getString( columnaSalida );
    						if( resultado != null ){
    							resultado = resultado.trim();
    						}
    						// Unlike the Hashtable variant, a NULL column is kept as a DataField
    						// with a null value, so every row has one field per key column and per
    						// output column.
    						df = new DataField();
    						df.setName(columnaSalida);
    						df.setValue(resultado);
    						elementos.addElement(df);
    					}
    				}
    			}

    		 }else{


    			// A full-table read, so rows hold only the output columns.
    			query = new StringBuffer("SELECT ").append(columnasSalida).append(" ").toString();
        		query = new StringBuffer(query).append("FROM ").append(nombreTabla).toString();
        		ps = conn.prepareStatement(query);
        		rs = ps.executeQuery();                
               	
        		while( rs.next() ){
        			elementos = new KeyedCollection();
        			elementos.setName("elem".concat(Integer.toString(elem++)));
        			salidaTabla.addElement(elementos);

        			sTColumnasSalida = new StringTokenizer(columnasSalida);
        			while( sTColumnasSalida.hasMoreElements() ){
        				columnaSalida=sTColumnasSalida.nextToken(",").trim();
        				resultado = rs.getString( columnaSalida );
        				if( resultado != null ){
        					resultado = resultado.trim();
        				}
        				df = new DataField();
        				df.setName(columnaSalida);
        				df.setValue(resultado);
        				elementos.addElement(df);
        			}
        		}
    		 }

	 	}catch( SQLException sqlE ){

	 		Trace.trace(TraductorDB.getLoggerCategory(),8,"","TraductorDB (getTableAsIColl):: Error en acceso a base de datos. Error: "+sqlE.toString()+ ". Sentencia: "+query);
		}catch( Exception e ){

 			Trace.trace(TraductorDB.getLoggerCategory(),8,"","TraductorDB (getTableAsIColl):: Error en parámetros. Error: "+e.toString()+".");
 		}finally{

 			try{
				if ( rs!= null ){
					rs.close();
				}
				if ( ps!= null ){
					ps.close();
				}
				if (conn!=null&&!conn.isClosed()){
						conn.close();
				}
			}catch(SQLException sqlE){	
 				Trace.trace(TraductorDB.getLoggerCategory(),8,"","PruebaMultiidioma (getTraductorMultiidioma):: Error en acceso a base de datos al liberar los recursos. Error: "+sqlE.toString());
			}
		}

 		return salidaTabla;
	}

	/**
	 * Single-key form: clave may itself be comma-separated for a composite key, as with
	 * nombreClave "A,B" and clave "1,2". The query uses only the temporary field's value, not its
	 * name.
	 */
	public static IndexedCollection getTableAsIColl(String nombreTabla, String nombreClave, String columnasSalida, String clave){

		KeyedCollection kColl = new KeyedCollection();
		kColl.setDynamic("true");
		kColl.setName("temp");

		DataElement de = new DataField();
		de.setName(nombreClave);
		try{
			de.setValue(clave);
		}catch(DSEInvalidArgumentException dseiae){
			// If the value cannot be set, the error is traced, and the field is still added and
			// the lookup still runs.
			Trace.trace(TraductorDB.getLoggerCategory(),8,"","TraductorDB (getTableAsIColl):: Error de CBTF. Error: "+dseiae.toString());
		}
		kColl.addElement(de);

		return getTableAsIColl(nombreTabla,nombreClave,columnasSalida,kColl);
	}

   
	/**
	 * Category under which every trace in this class is written.
	 */
	public static String getLoggerCategory ()
	{
		return "com.meltenix.ii.sf.base.TraductorDB";
	}
    
}
