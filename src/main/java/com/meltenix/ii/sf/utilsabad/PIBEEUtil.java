/*
 * Builds query URLs from a statement name and a set of PB_ parameters. The parameters are appended
 * in a fixed order: PB_PARAM, PB_COD_PROD, PB_COD_SERV, PB_LOCALE, PB_COD_FFECHA, PB_COD_FIMPORTE
 * and PB_COD_HUSOHORA, plus a PB_F entry when the sensitive-information flag is set. One overload
 * reads every value from a HashMap. The other takes the statement and PB_PARAM as arguments and
 * reads the rest from the kcollpibee keyed collection of a DSE Context. Values are concatenated as
 * they are, with no encoding.
 */
package com.meltenix.ii.sf.utilsabad;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;

import java.util.HashMap;

public class PIBEEUtil {
		
	/**
	 * Each map entry is cast to String, so a non-String value throws ClassCastException. A missing
	 * entry is concatenated as the text null.
	 */
	public static String generarUrl(HashMap hmParam, boolean bInfoSensible){
    String pbSentencia = (String)hmParam.get("PB_SENTENCIA");
    String pbParam = (String)hmParam.get("PB_PARAM");
    String pbCodProd = (String)hmParam.get("PB_COD_PROD");
    String pbCodServ = (String)hmParam.get("PB_COD_SERV");
    String pbLocale = (String)hmParam.get("PB_LOCALE");
    String pbCodFecha = (String)hmParam.get("PB_COD_FFECHA");
    String pbCodImporte = (String)hmParam.get("PB_COD_FIMPORTE");
    String pbCodHusoHora = (String)hmParam.get("PB_COD_HUSOHORA");
    
    String url = null;
    // The two branches differ only in the trailing &PB_F= entry, which is added when bInfoSensible
    // is true.
    if (bInfoSensible){    	
      String firma = null;
      url = pbSentencia +
      		"?" +
      		"PB_PARAM=" + pbParam + "&" +
      		"PB_COD_PROD=" + pbCodProd + "&" +
      		"PB_COD_SERV=" + pbCodServ + "&" +
      		"PB_LOCALE=" + pbLocale + "&" +
      		"PB_COD_FFECHA=" + pbCodFecha + "&" +
      		"PB_COD_FIMPORTE=" + pbCodImporte + "&" +
      		"PB_COD_HUSOHORA=" + pbCodHusoHora + "&" +
      		"PB_F=" + firma;    	
    } else {
      url = pbSentencia +
      		"?" +
      		"PB_PARAM=" + pbParam + "&" +
      		"PB_COD_PROD=" + pbCodProd + "&" +
      		"PB_COD_SERV=" + pbCodServ + "&" +
      		"PB_LOCALE=" + pbLocale + "&" +
      		"PB_COD_FFECHA=" + pbCodFecha + "&" +
      		"PB_COD_FIMPORTE=" + pbCodImporte + "&" +
      		"PB_COD_HUSOHORA=" + pbCodHusoHora;
    }    
    return url;
	}
	
	/**
	 * The six product, service, locale, date, amount and time-zone codes come from kcollpibee,
	 * while PB_PARAM comes from sParam.
	 */
	public static String generarUrl(String sSentencia, String sParam, String sCodSevGlobal, boolean bInfoSensible, Context contexto){
      KeyedCollection kcollpibee = null;
      String url = null;
      try {
        kcollpibee = (KeyedCollection) contexto.getElementAt("kcollpibee");
      } catch (DSEObjectNotFoundException e) {
        e.printStackTrace();
      }
      if(kcollpibee!=null) {
        try {
          String pbCodProd = (String)kcollpibee.getElementAt("PB_COD_PROD").getValue();
          String pbCodServ = (String)kcollpibee.getElementAt("PB_COD_SERV").getValue();
          String pbLocale = (String)kcollpibee.getElementAt("PB_LOCALE").getValue();
          String pbCodFecha = (String)kcollpibee.getElementAt("PB_COD_FFECHA").getValue();
          String pbCodImporte = (String)kcollpibee.getElementAt("PB_COD_FIMPORTE").getValue();
          String pbCodHusoHora = (String)kcollpibee.getElementAt("PB_COD_HUSOHORA").getValue();
          
          if (bInfoSensible){    	
          String firma = null;
      		  url = sSentencia +
      		        "?" +
      		        "PB_PARAM=" + sParam + "&" +
      		        "PB_COD_PROD=" + pbCodProd + "&" +
      		        "PB_COD_SERV=" + pbCodServ + "&" +
      		        "PB_LOCALE=" + pbLocale + "&" +
      		        "PB_COD_FFECHA=" + pbCodFecha + "&" +
      		        "PB_COD_FIMPORTE=" + pbCodImporte + "&" +
                      "PB_COD_HUSOHORA=" + pbCodHusoHora + "&" +
      		        "PB_F=" + firma;    	
            } else {
              url = sSentencia +
              "?" +
              "PB_PARAM=" + sParam + "&" +
              "PB_COD_PROD=" + pbCodProd + "&" +
              "PB_COD_SERV=" + pbCodServ + "&" +
              "PB_LOCALE=" + pbLocale + "&" +
              "PB_COD_FFECHA=" + pbCodFecha + "&" +
              "PB_COD_FIMPORTE=" + pbCodImporte + "&" +
                "PB_COD_HUSOHORA=" + pbCodHusoHora;
            }
            return url;
        } catch (DSEObjectNotFoundException e) {
          e.printStackTrace();
        }
      }
		// Reached only when the collection or one of its fields is missing, so callers get an
		// empty string rather than null.
		return "";
	}
}
