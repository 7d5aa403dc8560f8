/*
 * Reads a host, a port and two subject names from init parameters, then opens two Atria On Site
 * snapshots against that host and port: a record chain and a single record. Both are kept in
 * static fields, so all instances and other classes share the last ones set, through the static
 * getters.
 */
package com.meltenix.ii.sf.servlets;

import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteAPI;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteInternalException;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordChainSnapshot;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordSnapshot;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InicioReutersServlet extends HttpServlet 
{
	
	/**
	 * Static and shared by every instance of the servlet; null until init creates the chain
	 * snapshot.
	 */
	public static AtriaServiceRecordChainSnapshot  servicioCadena;
	
	public static AtriaServiceRecordSnapshot servicioRegistro;

	private String host;

	private String port;

	private String subjectCHN;
	
	private String subjectQT;


	public String getHost() 
	{
		return host;
	}
	
	public String getPort() 
	{
		return port;
	}
	
	public static AtriaServiceRecordChainSnapshot getServicioCadena() 
	{
		return servicioCadena;
	}
	
	public static AtriaServiceRecordSnapshot getServicioRegistro() 
	{
		return servicioRegistro;
	}
	
	public String getServletInfo() 
	{
		return super.getServletInfo();
	}
	
	private String getSubjectCHN() 
	{
		return subjectCHN;
	}

	private String getSubjectQT() 
	{
		return subjectQT;
	}

	public void init() 
	{
		// A missing init parameter comes back as null and is stored as is.
		setHost(getInitParameter("host"));
		setPort(getInitParameter("port"));
		setSubjectCHN(getInitParameter("subjectCHN"));
		setSubjectQT(getInitParameter("subjectQT"));	

		
		try
		{
			// Runs before either snapshot is built; if an AtriaOnSiteInternalException is thrown,
			// it is logged, the remaining assignments are skipped and those fields keep their
			// prior values.
			AtriaOnSiteAPI.initJavaImplementation();		
			
			// The port is parsed on each use: "8080" gives 8080, while a null or non-numeric value
			// throws NumberFormatException, which the catch below does not handle.
			setServicioCadena(new AtriaServiceRecordChainSnapshot(this.getSubjectCHN(),
										 						 this.getHost(), 
										 						 Integer.parseInt(this.getPort())));
						
			setServicioRegistro(new AtriaServiceRecordSnapshot(this.getSubjectQT(),
																					this.getHost(), 
																					Integer.parseInt(this.getPort())));
		}
		catch (AtriaOnSiteInternalException ev) 
		{
			log("Error al iniciar el API Atria On Site de Reuters: " + ev, ev);
		}
	}
	
	public void performTask(HttpServletRequest request, HttpServletResponse response) 
	{
	}

	public void setHost(String newHost) 
	{
		host = newHost;
	}

	public void setPort(String newPort) 
	{
		port = newPort;
	}

	public static void setServicioCadena(AtriaServiceRecordChainSnapshot newServicioCadena) 
	{
		servicioCadena = newServicioCadena;
	}
	
	public static void setServicioRegistro(AtriaServiceRecordSnapshot newServicioRegistro) 
	{
		servicioRegistro = newServicioRegistro;
	}
	
	private void setSubjectCHN(String newSubjectCHN) 
	{
		subjectCHN = newSubjectCHN;
	}

	private void setSubjectQT(String newSubjectQT) 
	{
		subjectQT = newSubjectQT;
	}

}
