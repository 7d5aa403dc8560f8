/*
 * Writes the message form into the JSP page when the tag starts. It first shows a one-time send
 * notice taken from the session, then the cabecera and detalle cells that
 * GenFrmSoap.procesaSalidaOpFormulario builds from the request attribute datos, all wrapped in a
 * single table row with top-aligned cells.
 */
package com.meltenix.ii.sf.servicios.guc.form.http.etiquetas;

import com.meltenix.ii.sf.servicios.guc.form.http.controlador.GenFrmSoap;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class GeneraFormularioTag extends TagSupport {

	private static final long serialVersionUID = 4564364320680489452L;
	private String bean = null;
	
	/**
	 * Procesa la tabla que obtendremos de la salida del MS . 
	 * 
	 * @param salida
	 * @param req
	 * @param ses
	 */
	@SuppressWarnings("unchecked")
	private void procesa(JspWriter salida,ServletRequest req,HttpSession ses) {


		String temp="";
		
		try{
 
		Object o=ses.getAttribute("enviado");
		
        if (o!=null)
        {
			//capturamos el valor
			String enviado=(String)o;
			
			//si no esta vacio
			if (enviado.length()>0)
			{
				temp+="<FONT COLOR=\"BLUE\">MENSAJE ENVIADO: "+enviado+"</FONT><BR/><HR/>";
				// Removing the attribute makes each notice show only once; an empty value is
				// neither shown nor removed.
				ses.removeAttribute("enviado");
			}
        }
		
		//Obtenemos los datos del request
		Hashtable datos=(Hashtable)req.getAttribute("datos");
		temp+="<TABLE>";
		temp+="<TR valign=\"top\">";
		temp+=GenFrmSoap.procesaSalidaOpFormulario(datos);
		temp+="</TR></TABLE>";		
			
		// Output is gathered in temp first, so any exception before this line writes nothing from
		// this tag; a missing datos table is one example, because the TreeMap built from it fails.
		salida.println(temp);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int doStartTag() throws JspException {
		JspWriter salida = pageContext.getOut();
		ServletRequest req = pageContext.getRequest();
		HttpSession ses=pageContext.getSession();
		procesa(salida, req, ses);
		return EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	

}
