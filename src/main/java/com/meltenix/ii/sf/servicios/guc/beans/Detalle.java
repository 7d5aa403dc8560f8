package com.meltenix.ii.sf.servicios.guc.beans;

import java.util.Date;

/**
 * Detail bean of a message request, holding validity dates and content; fields are package-visible
 * like those of Cabecera.
 */
public class Detalle {
	 
		String prioridad;
		Date inicValidez;
		Date caducidad;
		String tipoCom;
		String ack;
		String datos;
		String identMedioCliente;
		String contenido;
		String codigoTipoMensaje;
		String fteActiva;
		/**
		 * Leaves every field null so the bean can be filled through its setters.
		 */
		public Detalle () {
			
		}
		/**
		 * Dates are stored by reference; the other arguments are kept exactly as given, null
		 * included.
		 */
		public Detalle(String prioridad, Date inicValidez,
									 Date caducidad, String tipoCom,
									 String ack, String datos, String identMedioCliente,
									 String contenido, String codigoTipoMensaje,
									 String fteActiva) {
			this.prioridad = prioridad;
			this.inicValidez = inicValidez;
			this.caducidad = caducidad;
			this.tipoCom = tipoCom;
			this.ack = ack;
			this.datos = datos;
			this.identMedioCliente = identMedioCliente;
			this.contenido = contenido;
			this.codigoTipoMensaje = codigoTipoMensaje;
			this.fteActiva = fteActiva;

		}
		/**
		 * @return Returns the ack.
		 */
		public String getAck() {
			return ack;
		}
		/**
		 * @param ack The ack to set.
		 */
		public void setAck(String ack) {
			this.ack = ack;
		}
		/**
		 * @return Returns the caducidad.
		 */
		public Date getCaducidad() {
			return caducidad;
		}
		/**
		 * @param caducidad The caducidad to set.
		 */
		public void setCaducidad(Date caducidad) {
			this.caducidad = caducidad;
		}

		/**
		 * @return Returns the codigoTipoMensaje.
		 */
		public String getCodigoTipoMensaje() {
			return codigoTipoMensaje;
		}
		/**
		 * @param codigoTipoMensaje The codigoTipoMensaje to set.
		 */
		public void setCodigoTipoMensaje(String codigoTipoMensaje) {
			this.codigoTipoMensaje = codigoTipoMensaje;
		}
		/**
		 * @return Returns the contenido.
		 */
		public String getContenido() {
			return contenido;
		}
		/**
		 * @param contenido The contenido to set.
		 */
		public void setContenido(String contenido) {
			this.contenido = contenido;
		}
		/**
		 * @return Returns the datos.
		 */
		public String getDatos() {
			return datos;
		}
		/**
		 * @param datos The datos to set.
		 */
		public void setDatos(String datos) {
			this.datos = datos;
		}
		/**
		 * @return Returns the fteActiva.
		 */
		public String getFteActiva() {
			return fteActiva;
		}
		/**
		 * @param fteActiva The fteActiva to set.
		 */
		public void setFteActiva(String fteActiva) {
			this.fteActiva = fteActiva;
		}
		/**
		 * @return Returns the identMedioCliente.
		 */
		public String getIdentMedioCliente() {
			return identMedioCliente;
		}
		/**
		 * @param identMedioCliente The identMedioCliente to set.
		 */
		public void setIdentMedioCliente(String identMedioCliente) {
			this.identMedioCliente = identMedioCliente;
		}
		/**
		 * @return Returns the inicValidez.
		 */
		public Date getInicValidez() {
			return inicValidez;
		}
		/**
		 * @param inicValidez The inicValidez to set.
		 */
		public void setInicValidez(Date inicValidez) {
			this.inicValidez = inicValidez;
		}
		/**
		 * @return Returns the prioridad.
		 */
		public String getPrioridad() {
			return prioridad;
		}
		/**
		 * @param prioridad The prioridad to set.
		 */
		public void setPrioridad(String prioridad) {
			this.prioridad = prioridad;
		}
		/**
		 * @return Returns the tipoCom.
		 */
		public String getTipoCom() {
			return tipoCom;
		}
		/**
		 * @param tipoCom The tipoCom to set.
		 */
		public void setTipoCom(String tipoCom) {
			this.tipoCom = tipoCom;
		}

}
