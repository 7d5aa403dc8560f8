package com.meltenix.ii.sf.operacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;

import host.ServidorSOAP;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OM om_ws_eco (OMWebServices) of the started web application calls, through WebServiceEngineService, the SOAP
 * endpoint that the setting Endpoint.om_ws_eco names (the SOAP stand-in on 127.0.0.1:1530, WSDL WEB-INF/wsdl/Eco.wsdl);
 * the browser process pr_wsEco shows the reply that the OM leaves in Metodos.Eco.SalidaMetodo.
 */
public class OMWebServicesTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	private static OMWebServices ejecuta(String texto) throws Exception {
		return AplicacionWebPruebas.conLaAplicacion(() -> {
			// Each run gets a fresh session context, so no values carry over between calls.
			OMWebServices om = new OMWebServices("om_ws_eco", new Context("SesionContext"));
			om.setValueAt("Metodos.Eco.EntradaMetodo.texto", texto);
			om.execute();
			return om;
		});
	}

	@Test
	public void elProcesoMuestraLaRespuestaDelServicioWebDeLaSalidaDelMetodo() throws Exception {
		ServidorSOAP soap = new ServidorSOAP("127.0.0.1:1530");
		try {
			String pagina = AplicacionWebPruebas.get("/LogonAnonimoServlet?proceso=pr_wsEco&operacion=op_wsEco&texto=hola");
			assertTrue(pagina, pagina.contains("<td id=\"resultado\">eco:hola</td>"));
		} finally {
			soap.para();
		}
	}

	@Test
	public void sinServicioWebLaOMDaSuError() throws Exception {
		try {
			ejecuta("hola");
			fail("servicio web sin punto de acceso");
		} catch (BbvaException e) {
			// "0202" is the code the OM gives when the endpoint cannot be reached.
			assertEquals("0202", e.getCodigo());
		}
	}
}
