package com.meltenix.ii.sf.servicios.guc.form.http.controlador;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Genera el formulario HTML con los datos de cabecera y detalle del mensaje
 */

public class GenFrmSoap {
	
    /**
     * Prefijo para saber si un dato es input o no
     */
    private final static String GUC_ALTA_ESB_PRE="gae_";
    /*
     * Definicion de tipo MensajeCabecera
     */
    private final static String GUC_ALTA_ESB_MC="MensajeCabecera";
    /*
     * Definicion de tipo MensajeDetalle
     */
    private final static String GUC_ALTA_ESB_MD="MensajeDetalle";
 
  	/**
  	 * Genera Pantalla de Salida Con la Infomración del Context de la Funcionalidad
  	 * @param datos
  	 * @return String
  	 */
	public static String procesaSalidaOpFormulario(Hashtable datos) 
	{
		//datos temporales que usaremos
        String clave=null;
        // Unused.
        String valor=null;
 
        String temp="";

        // Size and maxlength attributes applied to every input.
        String tam="20";
        String lonmax="100";
        
        String numdet=null;
        String ultnumdet=null;
 
        // mc and md mark whether the cabecera and first detalle tables have been opened.
        boolean mc=false;
        boolean md=false;
        
        /*Recorro la Hashtable para construir pantalla */
 
        //Fuerzo un poco para ordenar las llaves y que salgan todos los registros
        @SuppressWarnings({ "unchecked", "rawtypes" })
        TreeMap tm= new TreeMap(datos);
         
        //obtenemos las llaves que nos vienen en el request
        Iterator itr = tm.keySet().iterator();
         
        //cada una de ellas las recorremos en un loop
        while (itr.hasNext()) {
             
          //obtenemos la clave de la iteración
          clave = (String) itr.next();

          //si la clave empieza por gae_ es un campo
          if (clave.startsWith(GUC_ALTA_ESB_PRE)) {
        	  
        	  //descomponemos la clave
     		String[] campos = clave.split("_");
     		// Keys must have at least three parts after splitting on "_", e.g.
     		// gae_MensajeCabecera_codigo; shorter gae_ keys throw.
     		String seccion = campos[1];
            String campo = campos[2];
            
            //si lo vamos a pintar
			if (seccion.equalsIgnoreCase(GUC_ALTA_ESB_MC)) 
			{
				// The TreeMap sorts MensajeCabecera keys before MensajeDetalle ones, so the
				// cabecera table is opened first.
				if(mc==false)
				{
					mc=true;
					temp+="<TD>";
					temp+="<table border=\"1\" cellpadding=\"1\" cellspacing=\"1\">";
					
					temp+="<th colspan=\"3\">Mensaje Cabecera</th>";
				}
				
				temp+="<tr><td>"+campo+"</td>";
				temp+="<td><input name='"+clave+"' value='"+escapaHtml(tm.get(clave))+"' size='"+tam+"' maxlength='"+lonmax+"'>";
				temp+="</td></tr>";
          	}
			else
			{
				
				// Keys with other sections are ignored.
				if(seccion.startsWith(GUC_ALTA_ESB_MD) )
				{
					//El numero de detalle va tras el ultimo "--" de la seccion
					numdet=seccion.substring(seccion.lastIndexOf("--")+2, seccion.length());
					
					// Closes the cabecera table before the first detalle table; assumes at least
					// one cabecera field opened it.
					if(md==false)
					{
						temp+="</table></TD>";
						md=true;
						ultnumdet=numdet;
						
						temp+="<TD>";
						temp+="<table border=\"1\" cellpadding=\"1\" cellspacing=\"1\">";
						temp+="<th colspan=\"3\">Mensaje Detalle "+numdet+"</th>";
					}
					
					//Si cambia el numero de detalle abrimos una tabla nueva
					if(numdet.equals(ultnumdet)==false)
					{
						ultnumdet=numdet;

						temp+="</table></TD>";
						temp+="<TD>";
						temp+="<table border=\"1\" cellpadding=\"1\" cellspacing=\"1\">";
						temp+="<th colspan=\"3\">Mensaje Detalle "+numdet+"</th>";
					}
					
					
					temp+="<tr><td>"+campo+"</td>";
					temp+="<td><input name='"+clave+"' value='"+escapaHtml(tm.get(clave))+"' size='"+tam+"' maxlength='"+lonmax+"'>";
					temp+="</td></tr>";
				}
			}
          }
        }
	
        // Closes whatever table is open; with no gae_ keys this emits an unmatched close.
        temp+="</table></TD>";
        return temp;
	}
	
	//escapa el valor para poder usarlo dentro de un atributo HTML
	private static String escapaHtml(Object obj)
	{
		// A null value becomes the text "null".
		String s=String.valueOf(obj);
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
	}

}
