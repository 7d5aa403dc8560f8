/*
 * Fetches the current quote image of a market index and copies its fields into the transaction's
 * reception data. execute asks the servlet's registry service for the record image of the RIC held
 * by CapaControlPeticionReuters, within its timeout, and hands the image to procesaRespuesta. That
 * method loads one format element per kind of value and unformats each source field through a
 * one-field scratch collection. It writes each result under a fixed output name, or null when the
 * field is absent. Atria failures are reported with code 0205, and data-layer failures are
 * rethrown as BbvaARQException with code 0201.
 */
package com.meltenix.ii.sf.comunicaciones.reuters.api;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.servlets.InicioReutersServlet;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteErrorException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteInternalException;
import es.dss.xp.protocols.AtriaOnSite.AtriaOnSiteTimeoutException;
import es.dss.xp.protocols.AtriaOnSite.AtriaServiceRecordSnapshot;
import es.dss.xp.protocols.AtriaOnSite.RecordImage;

import java.io.IOException;

/**
 * Este Servicio se encarga de Obtener la imagen de la cotizaci&oacute;n
 * de un &Iacute;ndice en la sesi&oacute;n actual de la Bolsa de Valores.
 */

public class DetalleIndice extends PeticionReuters {

	/**
	 * Este m&eacute;todo ejecuta el servicio de cotizaci&oacute;n
	 * de un &iacute;ndice del mercado.
	 */

	public void execute() throws BbvaARQException {
		AtriaServiceRecordSnapshot rs = null;
		try {
			// RIC and timeout come from static accessors on CapaControlPeticionReuters, so they
			// must be set for this request before execute runs.
			RecordImage ri = InicioReutersServlet.getServicioRegistro().getRecordImage(
				CapaControlPeticionReuters.getRic(),
				CapaControlPeticionReuters.getTimeout());
			// A BbvaARQException thrown while mapping fields is not caught here and leaves execute
			// unchanged.
			this.procesaRespuesta(ri);
		
		} catch (AtriaOnSiteInternalException aosie1) {
			// The three Atria exception types share code 0205 and differ only in the message text,
			// which also carries the exception and the transaction id.
			lanzarError("0205", this.getClass().getName() + "(execute): Error interno de Atria On Site: " + aosie1 + ", Transacci\u00f3n: " + this.getIdTx());
		} catch (AtriaOnSiteErrorException aosie1) {
			lanzarError("0205", this.getClass().getName() + "(execute): Error de Atria On Site: " + aosie1 + ", Transacci\u00f3n: " + this.getIdTx());
		} catch (AtriaOnSiteTimeoutException aoste) {
			lanzarError("0205", this.getClass().getName() + "(execute): Ha vencido el tiempo m\u00e1ximo de espera: " + aoste + ", Transacci\u00f3n: " + this.getIdTx());
		}
	}

	/**
	 * Called by execute with the image it just fetched. Each field check reads the record twice:
	 * once to test for null and once to take the value.
	 */
	void procesaRespuesta(RecordImage record)
		throws com.meltenix.ii.sf.base.BbvaARQException {
		KeyedCollection salidaTX = null; 
		KeyedCollection valor = null;
		FormatElement fns = null;
		DataField dfns = null;
		KeyedCollection kcns = null;
		String dato = null;
		try {
			// A null image leaves the reception data untouched, so outputs keep whatever values
			// they already held rather than being set to null.
			if (record == null)
				return;
			// The reception collection is fetched only after the null check. Every output name
			// below must exist in it, or setValueAt raises a DSE exception that the catches at the
			// end map.
			salidaTX = getDatosRecepcion();
			// Format definitions are read by name through the shared externalizer on every call.
			// An unknown name raises an exception that is mapped below.
			FormatElement f = (FormatElement) FormatElement.getExternalizer().readObject(TEXTO);
			FormatElement fn= (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_CON_SIGNO);
			FormatElement ff= (FormatElement) FormatElement.getExternalizer().readObject(FECHA);
			FormatElement fh= (FormatElement) FormatElement.getExternalizer().readObject(HORA);
			fns= (FormatElement) FormatElement.getExternalizer().readObject(NUMERO_SIN_SIGNO);
			// Each format unformats into a collection holding one field with the format's own
			// name. These scratch collections are reused for every source field of that kind, so
			// each value is copied out right after its unformat call, before the next field
			// overwrites it.
			KeyedCollection kc = new KeyedCollection();
			kc.setName(TEXTO);
			DataField df = new DataField();
			df.setName(TEXTO);
			kc.addElement(df);
			KeyedCollection kcn = new KeyedCollection();
			kcn.setName(NUMERO_CON_SIGNO);
			DataField dfn = new DataField();
			dfn.setName(NUMERO_CON_SIGNO);
			kcn.addElement(dfn);
			KeyedCollection kcf = new KeyedCollection();
			kcf.setName(FECHA);
			DataField dff = new DataField();
			dff.setName(FECHA);
			kcf.addElement(dff);
			KeyedCollection kch = new KeyedCollection();
			kch.setName(HORA);
			DataField dfh = new DataField();
			dfh.setName(HORA);
			kch.addElement(dfh);
			kcns = new KeyedCollection();
			kcns.setName(NUMERO_SIN_SIGNO);
			dfns = new DataField();
			dfns.setName(NUMERO_SIN_SIGNO);
			kcns.addElement(dfns);
				
			// Every block follows one pattern: a present source field is unformatted and copied,
			// and an absent one sets the output to null. For example, a record with HST_CLOSE but
			// no LOW_1 yields CierreAnterior holding the parsed signed number and Minimo as null.
			if (record.get("HST_CLOSE") != null) {
				// Fields read with a cast must hold Strings, while date, time and some other
				// fields go through toString() and accept any object.
				dato = (String) record.get("HST_CLOSE");
				fn.unformat(dato, kcn);
			  salidaTX.setValueAt("CierreAnterior",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
				salidaTX.setValueAt("CierreAnterior",null);
			}
		    		
		    if (record.get("LOW_1") != null) {
				dato = (String) record.get("LOW_1");
				fn.unformat(dato, kcn);
			salidaTX.setValueAt("Minimo",kcn.getValueAt(NUMERO_CON_SIGNO));
		} else {
				salidaTX.setValueAt("Minimo",null);
			}
		    		
		    // Date fields such as this one are converted with the FECHA format into the date
		    // scratch collection.
		    if (record.get("HSTCLSDATE") != null) {
		   	  dato = record.get("HSTCLSDATE").toString();
		   	  ff.unformat(dato, kcf); 
				salidaTX.setValueAt("FechadeCierre",kcf.getValueAt(FECHA));
		  } else {
				salidaTX.setValueAt("FechadeCierre",null);
			}
		    		
			// Trade time is the only field converted with the HORA format.
			if (record.get("TRDTIM_1") != null){
		   	  dato = record.get("TRDTIM_1").toString();
		   	  fh.unformat(dato, kch); 
				salidaTX.setValueAt("HoraCotizacion",kch.getValueAt(HORA));
			} else {
				salidaTX.setValueAt("HoraCotizacion",null);
			}
		    		
			if (record.get("TRDPRC_1") != null) {
				dato = (String) record.get("TRDPRC_1");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("Actual",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("Actual",null);
		  }
		    		
			if (record.get("PCTCHNG") != null) {
				dato = (String) record.get("PCTCHNG");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("CambioPorciento",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("CambioPorciento",null);
		  }
		    		
			if (record.get("TRADE_DATE") != null){
		   	  dato = record.get("TRADE_DATE").toString();
		   	  ff.unformat(dato, kcf); 
				salidaTX.setValueAt("FechaCotizacion",kcf.getValueAt(FECHA));
		  } else {
				salidaTX.setValueAt("FechaCotizacion",null);
			}
		    		
			if (record.get("RDN_EXCHID") != null) {
				dato = (String) record.get("RDN_EXCHID");
				f.unformat(dato, kc);
			salidaTX.setValueAt("Bolsa",kc.getValueAt(TEXTO));
		} else {
				salidaTX.setValueAt("Bolsa",null);
			}
		    		
			if (record.get("YRLOW") != null) {
				dato = (String) record.get("YRLOW");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("MinimoA\u00f1o",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("MinimoA\u00f1o",null);
		  }
		    		
			if (record.get("YRHIGH") != null) {
				dato = (String) record.get("YRHIGH");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("MaximoA\u00f1o",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("MaximoA\u00f1o",null);
		  }
		    		
			if (record.get("HIGH_1") != null) {
				dato = (String) record.get("HIGH_1");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("Maximo",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("Maximo",null);
		  }
		    		
			if (record.get("NETCHNG_1") != null) {
				dato = (String) record.get("NETCHNG_1");
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("CambioNeto",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("CambioNeto",null);
		  }
		    		
			if (record.get("CURRENCY") != null) {
				dato = (String) record.get("CURRENCY");
				f.unformat(dato, kc);
				salidaTX.setValueAt("Divisa",kc.getValueAt(TEXTO));
		  } else {
		  	salidaTX.setValueAt("Divisa",null);
		  }
		    		
			if (record.get("DSPLY_NAME") != null) {
				dato = (String) record.get("DSPLY_NAME");
				f.unformat(dato, kc);
				salidaTX.setValueAt("NombreIndice",kc.getValueAt(TEXTO));
		  } else {
		  	salidaTX.setValueAt("NombreIndice",null);
		  }
		    		
			// The year-low and year-high date fields pass through the text format, not the date
			// format, so they reach the output as text under lowercase names.
			if (record.get("YRLOWDAT") != null) {
				dato = record.get("YRLOWDAT").toString();
				f.unformat(dato, kc);
				salidaTX.setValueAt("yrlowdat",kc.getValueAt(TEXTO));
		  } else {
		  	salidaTX.setValueAt("yrlowdat",null);
		  }
		    		
			if (record.get("LF_LOW_DAT") != null) {
		    	dato = record.get("LF_LOW_DAT").toString();
		    	ff.unformat(dato, kcf); 
				salidaTX.setValueAt("FechaMinimo",kcf.getValueAt(FECHA));
		  } else {
		  	salidaTX.setValueAt("FechaMinimo",null);
		  }
		    		
			if (record.get("LIFE_LOW") != null) {
		    	dato = record.get("LIFE_LOW").toString();
		    	fn.unformat(dato, kcn);
				salidaTX.setValueAt("MinimoHistorico",kcn.getValueAt(NUMERO_CON_SIGNO));
				} else {
				salidaTX.setValueAt("MinimoHistorico",null);
			}
		    		
			if (record.get("DSPLY_NMLL") != null) {
				dato = (String) record.get("DSPLY_NMLL");
				f.unformat(dato, kc);
				salidaTX.setValueAt("dsply_nmll",kc.getValueAt(TEXTO));
		  } else {
		  	salidaTX.setValueAt("dsply_nmll",null);
		  }
		    		
			if (record.get("YRHIGHDAT") != null) {
		    	dato = record.get("YRHIGHDAT").toString();
				f.unformat(dato, kc);
				salidaTX.setValueAt("yrhighdat",kc.getValueAt(TEXTO));
				} else {
				salidaTX.setValueAt("yrhighdat",null);
			}
		    		
			if (record.get("LIFE_HIGH") != null) {
		    	dato = record.get("LIFE_HIGH").toString();
				fn.unformat(dato, kcn);
				salidaTX.setValueAt("MaximoHistorico",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("MaximoHistorico",null);
		  }
		    		
			if (record.get("LF_HGH_DAT") != null) {
		   	  dato = record.get("LF_HGH_DAT").toString();
		   	  ff.unformat(dato, kcf); 
				salidaTX.setValueAt("FechaMaximo",kcf.getValueAt(FECHA));
				} else {
				salidaTX.setValueAt("FechaMaximo",null);
			}
		    		
			// Opening price is the last field written. If an earlier unformat or setValueAt
			// throws, the fields after it stay unwritten, while those before keep their new
			// values.
			if (record.get("OPEN_PRC") != null) {
		   	  dato = record.get("OPEN_PRC").toString();
		   	  fn.unformat(dato, kcn);
				salidaTX.setValueAt("Apertura",kcn.getValueAt(NUMERO_CON_SIGNO));
		  } else {
		  	salidaTX.setValueAt("Apertura",null);
			}
	   } catch (DSEObjectNotFoundException dseonfe) {
		   // Object-not-found errors, for example a missing format name or output field, are
		   // traced at level 64. They are then rethrown with message key ARQ0406000 and the cause
		   // attached.
		   Trace.trace(this.getClass().getName(), 64, getIdTx(), this.getClass().getName() + "(procesaRespuesta):: Error: " + dseonfe+ ". Transacci\u00f3n: " + this.getIdTx());
		   BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0406000", "04", "01", dseonfe);
		   aBbvaARQExc.setCodigo("0201");
		   throw aBbvaARQExc;
	  } catch (DSEInvalidArgumentException dseiae) {
		  Trace.trace(this.getClass().getName(), 64, this.getClass().getName() + "(procesaRespuesta):: Error: " + dseiae+ ". Transacci\u00f3n: " + this.getIdTx());
		   // Invalid argument and invalid request errors follow the same shape with their own
		   // keys. All four catches set code 0201, so callers see one code for any mapping
		   // failure.
		   BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0405010", "04", "02", dseiae);
		     aBbvaARQExc.setCodigo("0201");
		  throw aBbvaARQExc;
	} catch (DSEInvalidRequestException dseonfe) {
		Trace.trace(this.getClass().getName(), 64, this.getClass().getName() + "(procesaRespuesta):: Error: " + dseonfe+ ". Transacci\u00f3n: " + this.getIdTx());
		   BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401515", "04", "04", dseonfe);
		     aBbvaARQExc.setCodigo("0201");
		  throw aBbvaARQExc;
	  } catch (java.io.IOException ioe) {
		  // Input errors are traced at level 8, unlike the level 64 used above, before being
		  // wrapped with key ARQ0401510.
		  Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(procesaRespuesta):: Error: " + ioe+ ". Transacci\u00f3n: " + this.getIdTx());
		   BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0401510", "04", "10", ioe);
		     aBbvaARQExc.setCodigo("0201");
		  throw aBbvaARQExc;
	  }
	}
}
