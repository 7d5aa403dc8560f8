package com.meltenix.ii.sf.servicios.guc.form.http.controlador;

import com.meltenix.ii.sf.servicios.guc.ServicioGucAltaEsb;
import com.meltenix.ii.sf.servicios.guc.contextos.GucContextos;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the message being built per thread, so inicializar, generarDetalle and enviar of one
 * request share its cabecera/detalle tree and context, and requests on other threads do not.
 */
public class GenCtxSoap {
	
	/**
	 * Set only by inicializar; generarDetalle does nothing while it is null.
	 */
	protected static ThreadLocal<KeyedCollection> kc_pam=new ThreadLocal<KeyedCollection>();
	/**
	 * Assigned before the cabecera is copied, so creaElem writes the cabecera fields into this
	 * context.
	 */
	protected static ThreadLocal<Context> ctxop=new ThreadLocal<Context>();
	
	/**
	 * Builds ServicioGucAltaEsbDetalle/ServicioGUCPeticion/peticionAltaMensajes/cabecera and
	 * copies the kccab collection into cabecera. Null arguments make it a no-op.
	 */
	public static void inicializar(Context ctxopi,String kccab)
	{
		if(ctxopi!=null && kccab!=null)
		{
			try
			{
				//CREA KC DATOS
		    	KeyedCollection kc_sg=GucContextos.creaKCollContexto(ctxopi,"ServicioGucAltaEsbDetalle");
		    	GucContextos.creaCampoKColl(kc_sg, "-EspacioNombres", "http://schemas.banco.example/esb/servicios/mensajes");
		    	GucContextos.creaCampoKColl(kc_sg, "-Prefijo", "m");
		    	
		    	KeyedCollection kc_sgp=GucContextos.creaKCollHija(null,kc_sg, "ServicioGUCPeticion");
		    	
		    	kc_pam.set(GucContextos.creaKCollHija(null, kc_sgp, "peticionAltaMensajes"));
		    	
		    	KeyedCollection kc_mencab=GucContextos.creaKCollHija(null, kc_pam.get(), "cabecera");
		    	
		    	ctxop.set(ctxopi);
		    	recorreKColl((KeyedCollection)ctxopi.getElementAt(kccab),kc_mencab);
			}
			catch(Exception e)
			{
				// Errors are written to gae_Resultado instead of thrown; a failure there is
				// swallowed too.
				try{
					ctxopi.getElementAt("gae_Resultado").setValue(new StringBuffer("FECHA : ").append(new Date().toLocaleString()).append("\n<br>ERROR : ").append(e.toString()).toString());
				}catch(Exception e1){}
			}
		}
	}
	
	/**
	 * Adds a detalle child under peticionAltaMensajes and fills it from the kcdet collection;
	 * needs inicializar to have run first.
	 */
	public static void generarDetalle(String kcdet)
	{
		if(ctxop.get()!=null && kc_pam.get()!=null)
		{
			try
			{
		    	KeyedCollection kc_mendet=GucContextos.creaKCollHija(ctxop.get(), kc_pam.get(), "detalle");
		    	recorreKColl((KeyedCollection)ctxop.get().getElementAt(kcdet),kc_mendet);
			}
			catch(Exception e)
			{
				try{
					ctxop.get().getElementAt("gae_Resultado").setValue(new StringBuffer("FECHA : ").append(new Date().toLocaleString()).append("\n<br>ERROR : ").append(e.toString()).toString());
					}catch(Exception e1){}
			}
		}
	}
	
	/**
	 * Looks the service up by name on each call; if it is not registered nothing is sent and
	 * gae_Resultado is left untouched.
	 */
	public static void enviar()
	{
		if(ctxop.get()!=null)
		{
			try
			{
				Object o=Context.getRoot().getService("MiServicioGucAltaEsb");
				if(o!=null)
				{
					ServicioGucAltaEsb srv=(ServicioGucAltaEsb)o;
					srv.enviar(ctxop.get());
					// Reached only when srv.enviar did not throw.
					ctxop.get().getElementAt("gae_Resultado").setValue(new StringBuffer("FECHA : ").append(new Date().toLocaleString()).append("\n<br>Mensaje Enviado Correctamente").toString());
				}
			}
			catch(Exception e)
			{
				try{
					ctxop.get().getElementAt("gae_Resultado").setValue(new StringBuffer("FECHA : ").append(new Date().toLocaleString()).append("\n<br>ERROR : ").append(e.toString()).toString());
				}catch(Exception e1){}
			}
		}
	}
	
	/**
	 * Flattens kce into kcs in ascending key order; nested collections are merged into the same
	 * kcs, so equal keys at different levels both go to kcs.
	 */
	public static void recorreKColl(KeyedCollection kce,KeyedCollection kcs) throws DSEInvalidRequestException
	{

		//recuperamos los elementos del kc
        @SuppressWarnings({ "unchecked", "deprecation" })
        Hashtable hm = kce.getElements();
        
        //ahora necesitamos llaves ordenadas y para eso usaremos un TreeMap
        @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
        TreeMap tm= new TreeMap(hm);
        
        
		//obtenemos las claves ordenadas del kc
        Iterator claves = tm.keySet().iterator();
        
        //los recorremos mientras tengamos claves que procesar
        while (claves.hasNext()) {
        	
            //obtenemos la clave en la iteración
            String clave = (String) claves.next();
           
            //obtenemos el elemento
            DataElement valor = (DataElement) hm.get(clave);
            // Passes the sorted map because procesaElemKColl reads the field from it by the same
            // key.
            procesaElemKColl(tm,clave,valor,kce,kcs);
            
        }
	}
	
	/**
	 * Elements that are neither KeyedCollection nor DataField are skipped. A null field value
	 * becomes an empty string.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void procesaElemKColl(Map tm,String clave,DataElement valor,KeyedCollection kce, KeyedCollection kcs) throws DSEInvalidRequestException
	{
		//1.- recurrimos recursivamente si lo encontrados un kc
		if (valor instanceof KeyedCollection)
		{
			
			recorreKColl((KeyedCollection)valor,kcs);
		}
		//2.- procesamos sus elementos si lo es un DataField
        else if (valor instanceof DataField)
        {
        	//obtenemos el campo
        	String dato=(((DataField)tm.get(clave)).getValue()==null)?"":(String)((DataField)tm.get(clave)).getValue();
        	
        	// Field name stays the plain key even when it came from a nested collection.
        	creaElem(clave,dato,kcs);
        }
	}
	
	//crea el campo en la kc de salida y su dato en el contexto
	public static void creaElem(String clave,String dato,KeyedCollection kcs) throws DSEInvalidRequestException
	{
		// Without a context no field is created, so recorreKColl silently produces nothing.
		if (ctxop.get()!=null)
		{
			// The kcs field stores a reference of the form opi.<kcsName>_<clave>, e.g.
			// opi.cabecera_codigo, while the value lives in the context field cabecera_codigo.
			GucContextos.creaCampoKColl(kcs,clave,(new StringBuffer("opi.").append(kcs.getName()).append("_").append(clave)).toString());
			GucContextos.creaCampoContexto(ctxop.get(),(new StringBuffer(String.valueOf(kcs.getName())).append("_").append(clave)).toString(),dato);
		}
	}
	
	public static void setCtxop(Context ctxopi)
	{
		ctxop.set(ctxopi);
	}
	
}
