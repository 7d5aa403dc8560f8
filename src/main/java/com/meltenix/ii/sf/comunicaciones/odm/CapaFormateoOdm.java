/*
 * Checks the host reply code after a reply arrives and fills the outgoing header before a send,
 * both through the context held by the parent class. preDesformatearDatos reads the reply code
 * found under the reception header name. It clears or sets the OMComun error fields from that
 * code, and for the two known error codes it throws BbvaARQException with code "0205".
 * preFormatearCabecera copies the transaction id and the session values into the send header
 * collection. Context lookup or assignment failures in either method become BbvaARQException, with
 * "0205" for reception and "0211" for the header.
 */
package com.meltenix.ii.sf.comunicaciones.odm;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Date;

public class CapaFormateoOdm extends CapaFormateo
{
	public String preDesformatearDatos(String datos) throws BbvaARQException
	{
		String elemento = null;
		
		String codRetorno = null;
		String desError = null;
		String tipoDatos = null;
		
		try {
			/* Se comprueba si ha habido algún error en el HOST */
			elemento = getNFmtCabeceraRecepecion() + ".reply-code";
			
			codRetorno = (String)getContexto().getValueAt(elemento);
			
			// "0000" means success, "9921" and "9999" are host errors, and any other code falls
			// through to the return unchanged.
			if (codRetorno.equals("0000")) {
				/* Todo ha ido bien */
				/* Se ponen a blancos los contenedores de códigos y descripciones de errores */
				getContexto().setValueAt("OMComun.CodigoError", "");
				getContexto().setValueAt("OMComun.DescripcionError", "");
			}
			else
				if (codRetorno.equals("9921"))
				{
					// Error de negocio
					getContexto().setValueAt("OMComun.CodigoError", codRetorno);
					getContexto().setValueAt("OMComun.DescripcionError", "");
					
					// The 9921 path stores only the code, leaves the description blank, and
					// reports no text from the host.
					Trace.trace(getClass().getName(), 4, getIdTx(), getClass().getName() + "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: " + codRetorno + ", Transacción: " + getIdTx());
					
					BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0000755", "00", codRetorno);
					aBbvaARQ.setCodigo("0205");
					throw aBbvaARQ;
				}
				else
					if (codRetorno.equals("9999"))
					{
						// Error de negocio
						getContexto().setValueAt("OMComun.CodigoError", codRetorno);
						// For 9999 the received data itself is the error text, so it goes both to
						// the context and to the exception message.
						desError = datos;
						getContexto().setValueAt("OMComun.DescripcionError", desError);
						
						Trace.trace(getClass().getName(), 4, getIdTx(), getClass().getName() + "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: " + codRetorno + ", Descripción: " + desError + ", Transacción: " + getIdTx());
						
						BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0005500", "00", codRetorno);
						aBbvaARQ.setCodigo("0205");
						aBbvaARQ.setMsg(desError);
						throw aBbvaARQ;
					}
			// For codes other than "0000", the OMComun error fields keep whatever values they held
			// before this call.
			return datos;
		} catch (DSEObjectNotFoundException dseONFE) {
			// elemento still holds the reply-code path here, or the path being written when the
			// failure came from a setValueAt call.
			Trace.trace(getClass().getName(), 64, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al obtener el elemento: " + elemento + " del contexto, Transacción: " + getIdTx() + " : " + dseONFE);
			BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0406000", "04", "01", dseONFE);
			aBbvaARQ.setCodigo("0205");
			throw aBbvaARQ;
		} catch (DSEInvalidArgumentException dseIAE) {
			Trace.trace(getClass().getName(), 64, getIdTx(), getClass().getName() + "(preDesformatearDatos):: Error al establecer el elemento: " + elemento + " del contexto, Transacción: " + getIdTx());
			BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0405010", "04", "02", dseIAE);
			aBbvaARQ.setCodigo("0205");
			throw aBbvaARQ;
		}
	}

	
	public void preFormatearCabecera() throws BbvaARQException
	{
		KeyedCollection cabecera = null;
		KeyedCollection idTx = null;
		String elemento = null;
		Date fecIniConec = new Date();
		try {
			// elemento is reassigned before each lookup so that the catch blocks can name the step
			// that failed.
			elemento = getIdTx();
			/* Se obtiene la información de cabeceras de la transacción actual */
			idTx = (KeyedCollection)getContexto().getElementAt(elemento);
			
			/* Se obtiene la cabecera definida en el formateo de ésta clase */
			elemento = getNFmtCabeceraEnvio();
			cabecera = (KeyedCollection)getContexto().getElementAt(elemento);
			
			// Past this point every failure is reported under this generic label, not under the
			// specific header or context key involved.
			elemento = "Dato de Cabecera Arquitectura";
			
			// IdTx is read from the transaction's own collection, while every other field comes
			// from a top-level context key.
			cabecera.setValueAt("IdTx", (String)idTx.getValueAt("IdTx"));
			
			cabecera.setValueAt("cod-canaldi", (String)getContexto().getValueAt("s_cod_canaldi"));
			cabecera.setValueAt("cod-bcoint", (String)getContexto().getValueAt("s_cod_bcoint"));
			cabecera.setValueAt("cod-logon", (String)getContexto().getValueAt("s_cod_logon"));
			cabecera.setValueAt("cod-idioma", (String)getContexto().getValueAt("s_cod_idioma"));
			cabecera.setValueAt("cod-bcointpr", (String)getContexto().getValueAt("s_cod_bcointpr"));
			cabecera.setValueAt("cod-prodserv", (String)getContexto().getValueAt("s_cod_prodserv"));
			cabecera.setValueAt("cod-subprodu", (String)getContexto().getValueAt("s_cod_subprodu"));
			cabecera.setValueAt("xsn-multibco", (String)getContexto().getValueAt("s_xsn-multibco"));
			cabecera.setValueAt("cod-bcointem", (String)getContexto().getValueAt("s_cod_bcointem"));
			cabecera.setValueAt("cod-usuarisc", (String)getContexto().getValueAt("s_cod_usuarisc"));
			cabecera.setValueAt("fec-iniconec", (String)getContexto().getValueAt("s_fec_iniconec"));
		}
		catch (DSEObjectNotFoundException dseONFE) {
			// This Trace overload takes no transaction argument, so the transaction id is written
			// into the message text instead.
			Trace.trace(getClass().getName(), 64, getClass().getName() + "(preFormatearCabecera):: Error al cargar el dato: '" + elemento + "'. Transacción: '" + getIdTx() + "' Error: " + dseONFE);
			BbvaARQException aBbvaARQ= new BbvaARQException("ARQ0400250","04","01", dseONFE);
			aBbvaARQ.setCodigo("0211"); 
			throw aBbvaARQ;
		}
		catch (DSEInvalidArgumentException dseIAE) {
			Trace.trace(getClass().getName(), 64, getClass().getName() + "(preFormatearCabecera):: Error al establecer valor del dato: '" + elemento + "'. Transacción: '" + getIdTx() + "' Error: " + dseIAE);
			BbvaARQException aBbvaARQ= new BbvaARQException("ARQ0400260","04","02", dseIAE);
			aBbvaARQ.setCodigo("0211"); 
			throw aBbvaARQ;
		}
	}
}
