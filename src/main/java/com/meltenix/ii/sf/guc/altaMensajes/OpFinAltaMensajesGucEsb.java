/*
 * Builds and sends a request to register messages through a GUC service, then reports the outcome
 * as text in the operation context. The single method ejecuta, called from the presentation
 * program behind a page, first lays out a tree of keyed collections inside the operation context:
 * a root, then the request, then the message request holding a header and a detail. It then copies
 * each header and detail value from a "gae_" context entry into a plain context field, and looks
 * up the send service from the root context. The service receives the whole operation context, so
 * every field must be in place before it is called; the "resultado" element finally holds either a
 * success line or an error line.
 */
package com.meltenix.ii.sf.guc.altaMensajes;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.servicios.guc.ServicioGucAltaEsb;
import com.meltenix.ii.sf.servicios.guc.contextos.GucContextos;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;

import java.io.IOException;
import java.util.Date;

/** 
 * Modulo de Operacion
 */
public class OpFinAltaMensajesGucEsb extends OperacionPresentacion {
private static final long serialVersionUID = -4148982269286536710L;

/**
 * Builds the operation without a name or context, leaving all setup to the parent's no-argument
 * constructor.
 */
public OpFinAltaMensajesGucEsb() {
    
}

/**
 * Crea la operacion con el nombre dado.
 * @param anOperationName java.lang.String
 */
public OpFinAltaMensajesGucEsb(String anOperationName) throws IOException {
    // Passes the name straight to the parent class, which may fail with IOException.
    super(anOperationName);
}

/**
 * Crea la operacion con el nombre y el contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OpFinAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    // Hands the name and the parent context object to the parent class, which can report
    // DSEInvalidRequestException as well as IOException.
    super(anOperationName,aParentContext);
}

/**
 * Crea la operacion con el nombre y el nombre del contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OpFinAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    // Works like the previous constructor, but the parent context is given by name, so the parent
    // class can also report DSEObjectNotFoundException when that name is not found.
    super(anOperationName,aParentContext);
}

/**
 * Metodo invocado desde el programa de presentacion ejecutado por la jsp.
 * Monta la peticion de alta de mensajes, la envia y deja el resultado en el contexto.
 */
public void ejecuta() {
    Context ctxop;
    // The operation's own context is both where the request tree is built and what the service
    // later receives.
    ctxop = getContext();
    try{
    	// Root of the request tree; the namespace and prefix fields are added directly to this
    	// root collection, alongside the nested request.
    	KeyedCollection kc_sg = GucContextos.creaKCollContexto(ctxop,"ServicioGucAltaEsbDetalle");
		GucContextos.creaCampoKColl(kc_sg, "-EspacioNombres", "http://schemas.banco.example/esb/servicios/mensajes");
		GucContextos.creaCampoKColl(kc_sg, "-Prefijo", "m");
    	// Nesting order matters: each child is created under the collection returned just before
    	// it, giving ServicioGUCPeticion, then peticionAltaMensajes, which holds both cabecera and
    	// detalle.
    	KeyedCollection kc_sgp = GucContextos.creaKCollHija(null, kc_sg, "ServicioGUCPeticion");
    	KeyedCollection kc_pam = GucContextos.creaKCollHija(null, kc_sgp, "peticionAltaMensajes");
    	KeyedCollection kc_mencab = GucContextos.creaKCollHija(null, kc_pam, "cabecera");
    	KeyedCollection kc_mendet = GucContextos.creaKCollHija(null, kc_pam, "detalle");
    		// Each header field is added to cabecera with a string naming its opi. entry, and the
    		// following line fills a context field from the matching gae_MensajeCabecera_ entry
    		// read with getCtx; for idioma, oficina and pais the context field is written under
    		// the opi. prefixed name.
    		GucContextos.creaCampoKColl(kc_mencab, "tGeneracion", "opi.tGeneracion");
			GucContextos.creaCampoContexto(ctxop, "tGeneracion", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_TGeneracion"));
			GucContextos.creaCampoKColl(kc_mencab, "appOrigen", "opi.appOrigen");
			GucContextos.creaCampoContexto(ctxop, "appOrigen", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_appOrigen"));
			GucContextos.creaCampoKColl(kc_mencab, "banco", "opi.banco");
			GucContextos.creaCampoContexto(ctxop, "banco", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_banco"));
			GucContextos.creaCampoKColl(kc_mencab, "idPeticion", "opi.idPeticion");
			GucContextos.creaCampoContexto(ctxop, "idPeticion", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_idPeticion"));
			GucContextos.creaCampoKColl(kc_mencab, "idioma", "opi.idioma");
			GucContextos.creaCampoContexto(ctxop, "opi.idioma", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_idioma"));
			GucContextos.creaCampoKColl(kc_mencab, "oficina", "opi.oficina");
			GucContextos.creaCampoContexto(ctxop, "opi.oficina", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_oficina"));
			GucContextos.creaCampoKColl(kc_mencab, "pais", "opi.pais");
			GucContextos.creaCampoContexto(ctxop, "opi.pais", GucContextos.getCtx(ctxop,"gae_MensajeCabecera_pais"));

			// Detail fields follow the same pair pattern, adding a field to detalle and then
			// filling a context field from the matching gae_MensajeDetalle_ entry.
			GucContextos.creaCampoKColl(kc_mendet, "ack", "opi.ack");
			GucContextos.creaCampoContexto(ctxop, "ack", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_ack"));
			GucContextos.creaCampoKColl(kc_mendet, "banco", "opi.banco");
			GucContextos.creaCampoContexto(ctxop, "banco", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_banco"));
			GucContextos.creaCampoKColl(kc_mendet, "caducidad", "opi.caducidad");
			GucContextos.creaCampoContexto(ctxop, "caducidad", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_caducidad"));
			GucContextos.creaCampoKColl(kc_mendet, "canal", "opi.canal");
			GucContextos.creaCampoContexto(ctxop, "canal", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_canal"));
			GucContextos.creaCampoKColl(kc_mendet, "cliente", "opi.cliente");
			GucContextos.creaCampoContexto(ctxop, "cliente", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_cliente"));
			GucContextos.creaCampoKColl(kc_mendet, "codigoTipoMensaje", "opi.codigoTipoMensaje");
			GucContextos.creaCampoContexto(ctxop, "codigoTipoMensaje", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_codigoTipoMensaje"));
			GucContextos.creaCampoKColl(kc_mendet, "contenido", "opi.contenido");
			GucContextos.creaCampoContexto(ctxop, "contenido", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_contenido"));
			GucContextos.creaCampoKColl(kc_mendet, "datos", "opi.datos");
			GucContextos.creaCampoContexto(ctxop, "datos", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_datos"));
			GucContextos.creaCampoKColl(kc_mendet, "idDetPeticion", "opi.idDetPeticion");
			GucContextos.creaCampoContexto(ctxop, "idDetPeticion", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_idDetPeticion"));
			GucContextos.creaCampoKColl(kc_mendet, "idFamilia", "opi.idFamilia");
			GucContextos.creaCampoContexto(ctxop, "idFamilia", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_idFamilia"));
			GucContextos.creaCampoKColl(kc_mendet, "idSubFamilia", "opi.idSubFamilia");
			GucContextos.creaCampoContexto(ctxop, "idSubFamilia", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_idSubFamilia"));
			GucContextos.creaCampoKColl(kc_mendet, "identMedioCliente", "opi.identMedioCliente");
			GucContextos.creaCampoContexto(ctxop, "identMedioCliente", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_identMedioCliente"));
			GucContextos.creaCampoKColl(kc_mendet, "idioma", "opi.idioma");
			GucContextos.creaCampoContexto(ctxop, "idioma", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_idioma"));
			GucContextos.creaCampoKColl(kc_mendet, "inicValidez", "opi.inicValidez");
			GucContextos.creaCampoContexto(ctxop, "inicValidez", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_inicValidez"));
			GucContextos.creaCampoKColl(kc_mendet, "medio", "opi.medio");
			GucContextos.creaCampoContexto(ctxop, "medio", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_medio"));
			GucContextos.creaCampoKColl(kc_mendet, "oficina", "opi.oficina");
			GucContextos.creaCampoContexto(ctxop, "oficina", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_oficina"));
			GucContextos.creaCampoKColl(kc_mendet, "pais", "opi.pais");
			GucContextos.creaCampoContexto(ctxop, "pais", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_pais"));
			GucContextos.creaCampoKColl(kc_mendet, "password", "opi.password");
			GucContextos.creaCampoContexto(ctxop, "password", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_password"));
			GucContextos.creaCampoKColl(kc_mendet, "perfil", "opi.perfil");
			GucContextos.creaCampoContexto(ctxop, "perfil", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_perfil"));
			GucContextos.creaCampoKColl(kc_mendet, "prioridad", "opi.prioridad");
			GucContextos.creaCampoContexto(ctxop, "prioridad", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_prioridad"));
			GucContextos.creaCampoKColl(kc_mendet, "servicio", "opi.servicio");
			GucContextos.creaCampoContexto(ctxop, "servicio", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_servicio"));
			GucContextos.creaCampoKColl(kc_mendet, "tipoCliente", "opi.tipoCliente");
			GucContextos.creaCampoContexto(ctxop, "tipoCliente", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_tipoCliente"));
			GucContextos.creaCampoKColl(kc_mendet, "tipoCom", "opi.tipoCom");
			GucContextos.creaCampoContexto(ctxop, "tipoCom", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_tipoCom"));
			GucContextos.creaCampoKColl(kc_mendet, "tipoDestina", "opi.tipoDestina");
			GucContextos.creaCampoContexto(ctxop, "tipoDestina", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_tipoDestina"));
			GucContextos.creaCampoKColl(kc_mendet, "usuario", "opi.usuario");
			GucContextos.creaCampoContexto(ctxop, "usuario", GucContextos.getCtx(ctxop,"gae_MensajeDetalle_usuario"));
		
		
		// The service is looked up by the name MiServicioGucAltaEsb in the root context; when that
		// lookup gives null, nothing is sent, resultado is left as it was, and no error text is
		// written.
		Object o = Context.getRoot().getService("MiServicioGucAltaEsb");
    	if(o != null){
    		ServicioGucAltaEsb srv = (ServicioGucAltaEsb)o;
    		// enviar takes the whole operation context, so it sees every field built above; any
    		// exception it throws skips the success text and goes to the catch block.
    		srv.enviar(ctxop);
			// The success text is the current date followed by an HTML break and a note, in the
			// form FECHA : <date>\n<br>Mensaje Enviado Correctamente, built with Date.toString.
			ctxop.getElementAt("resultado").setValue(
				new StringBuffer("FECHA : ")
						.append(new Date().toString())
						.append("\n<br>Mensaje Enviado Correctamente")
				.toString());
    	}

    }
    catch(Exception e){
    	// Writing the error text can itself fail, for instance if the context has no resultado
    	// element, and that second exception is dropped, so no Exception leaves ejecuta.
    	try {
			ctxop.getElementAt("resultado").setValue(
				new StringBuffer("FECHA : ")
									.append(new Date().toString())
									.append("\n<br>ERROR : ")
									.append(e.toString())
				.toString());
			} catch (Exception e1) {}
	}
}

}
