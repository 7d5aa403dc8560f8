/*
 * Data holder for TV response messages that decodes the message header and reads the OM code from
 * it. desformatearCabecera loads the formatting-layer class named by the architecture entry
 * CapaFormateo.Nombre and gives it a temporary context that holds only the formateo collection. It
 * then decodes the header and stores the layer with setCapaFormateo. Load and lookup failures are
 * traced and rethrown as BbvaARQException with code 0201.
 */
package com.meltenix.ii.sf.listenermqres.tv;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.meltenix.ii.sf.listenermq.OmData;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

public class OmDataResTv extends OmData {

  public String desformatearCabecera(String mensaje) throws BbvaARQException {
    String elemento = null;
    try {
    	elemento = "CapaFormateo.Nombre";
    	CapaFormateo capaFormateo =
    			(CapaFormateo) Class.forName( (String) getArquitectura().getValueAt(elemento)).newInstance();
    	capaFormateo.setArquitectura(arquitectura);
    	Context contextoTemporal = new Context();
    	KeyedCollection kCollContexto = new KeyedCollection();
    	kCollContexto.addElement(getFormateo());
    	contextoTemporal.setKeyedCollection(kCollContexto);
    	capaFormateo.setContexto(contextoTemporal);
    	// The reception header must be initialised before desformatearCabecera is called on the
    	// layer.
    	capaFormateo.inicializarCabeceraRecepcion();
    	// Here the hook returns the message unchanged; a subclass can override it to adjust the
    	// text before the header is decoded.
    	String msgTemp = predesformatearCabecera(mensaje);
    	String nuevoMensaje = capaFormateo.desformatearCabecera(msgTemp);
    	setCapaFormateo(capaFormateo);
    	return nuevoMensaje;
    }
    catch (DSEObjectNotFoundException dseONFE) {
    	Trace.trace(getClass().getName(), 8,
    			"Error al cargar el dato: " + elemento);
    	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00", "01009",
    			dseONFE);
    	bbvaArqEx.setCodigo("0201");
    	throw bbvaArqEx;
    }
    catch (ClassCastException cCE) {
    	Trace.trace(getClass().getName(), 8,
    			"Error al cargar el dato: " + elemento);
    	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00", "01009",
    			cCE);
    	bbvaArqEx.setCodigo("0201");
    	throw bbvaArqEx;
    }
    catch (ClassNotFoundException cNFE) {
    	Trace.trace(getClass().getName(), 8,
    			"Error al cargar capa: " + elemento + ", mensaje error: " +
    			cNFE.getMessage());
    	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01020",
    			cNFE);
    	bbvaArqEx.setCodigo("0201");
    	throw bbvaArqEx;
    }
    catch (InstantiationException iE) {
    	Trace.trace(getClass().getName(), 8,
    			"Error al cargar capa: " + elemento + ", mensaje error: " +
    			iE.getMessage());
    	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01020",
    			iE);
    	bbvaArqEx.setCodigo("0201");
    	throw bbvaArqEx;
    }
    catch (IllegalAccessException iAE) {
    	Trace.trace(getClass().getName(), 8,
    			"Error al cargar capa: " + elemento + ", mensaje error: " +
    			iAE.getMessage());
    	BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00", "01020",
    			iAE);
    	bbvaArqEx.setCodigo("0201");
    	throw bbvaArqEx;
    }
  }

    public String obtenerIdOM() throws BbvaARQException {
    String elemento = null;
    String identificador = null;

    try {
      elemento = "CodOm";
      // A missing CodOm entry is typed as ARQ0001009 with code 0201, unlike desformatearCabecera,
      // which builds its exception directly.
      identificador = (String) getFormateo().getValueAt(elemento);
    }
    catch (DSEObjectNotFoundException dseONFE) {
      Trace.trace(getClass().getName(), 8,
                  "Error al cargar el dato: " + elemento);
      BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
          "ARQ0001009", dseONFE);
      bbvaArqEx.setCodigo("0201");
      throw bbvaArqEx;
    }
    // Surrounding spaces are dropped, so a padded value such as "CK  " comes back as "CK".
    return identificador.trim();
  }

    public String predesformatearCabecera(String mensaje) {
        return mensaje;
    }
}
