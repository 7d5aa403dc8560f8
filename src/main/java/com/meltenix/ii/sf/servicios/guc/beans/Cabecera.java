package com.meltenix.ii.sf.servicios.guc.beans;

import java.util.Date;

/**
 * Plain header bean of a message request; every field is package-visible, so classes in this
 * package can bypass the accessors.
 */
public class Cabecera {
	String idPeticion;
	String codigoCanalDistribucion;
	String cliente;
	String tipoCliente;
	String appOrigen;
	String tipoDestina;
	String medio;
	String servicio;
	String idioma;
	String oficina;
	String banco;
	String pais;
	String idFamilia;
	Date tGeneracion;
	/**
	 * No-argument constructor leaves every field null, for callers that fill the bean through
	 * setters.
	 */
	public Cabecera() {
		
	}
	/**
	 * Argument order differs from field order: idFamilia comes before the date, so positional
	 * callers must follow this signature.
	 */
	public Cabecera (String idPeticion, String codigoCanalDistribucion,
								String cliente, String tipoCliente, String appOrigen, String tipoDestina,
								String medio, String servicio, String idioma, String oficina, String banco,
								String pais, String idFamilia, Date generacion) {
		this.idPeticion = idPeticion;
		this.codigoCanalDistribucion = codigoCanalDistribucion;
		this.cliente = cliente;
		this.tipoCliente = tipoCliente;
		this.appOrigen = appOrigen;
		this.tipoDestina = tipoDestina;
		this.medio = medio;
		this.servicio = servicio;
		this.idioma = idioma;
		this.oficina = oficina;
		this.banco = banco;
		this.pais = pais;
		// The generation date is kept by reference, so later changes to the passed Date show
		// through getTGeneracion.
		this.tGeneracion = generacion;
		this.idFamilia = idFamilia;
		
	}

	/**
	 * @return Returns the appOrigen.
	 */
	public String getAppOrigen() {
		return appOrigen;
	}
	/**
	 * @param appOrigen The appOrigen to set.
	 */
	public void setAppOrigen(String appOrigen) {
		this.appOrigen = appOrigen;
	}
	/**
	 * @return Returns the banco.
	 */
	public String getBanco() {
		return banco;
	}
	/**
	 * @param banco The banco to set.
	 */
	public void setBanco(String banco) {
		this.banco = banco;
	}
	/**
	 * @return Returns the cliente.
	 */
	public String getCliente() {
		return cliente;
	}
	/**
	 * @param cliente The cliente to set.
	 */
	public void setCliente(String cliente) {
		this.cliente = cliente;
	}
	/**
	 * @return Returns the codigoCanalDistribucion.
	 */
	public String getCodigoCanalDistribucion() {
		return codigoCanalDistribucion;
	}
	/**
	 * @param codigoCanalDistribucion The codigoCanalDistribucion to set.
	 */
	public void setCodigoCanalDistribucion(String codigoCanalDistribucion) {
		this.codigoCanalDistribucion = codigoCanalDistribucion;
	}
	/**
	 * @return Returns the idFamilia.
	 */
	public String getIdFamilia() {
		return idFamilia;
	}
	/**
	 * @param idFamilia The idFamilia to set.
	 */
	public void setIdFamilia(String idFamilia) {
		this.idFamilia = idFamilia;
	}
	/**
	 * @return Returns the idioma.
	 */
	public String getIdioma() {
		return idioma;
	}
	/**
	 * @param idioma The idioma to set.
	 */
	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}
	/**
	 * @return Returns the idPeticion.
	 */
	public String getIdPeticion() {
		return idPeticion;
	}
	/**
	 * @param idPeticion The idPeticion to set.
	 */
	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}
	/**
	 * @return Returns the medio.
	 */
	public String getMedio() {
		return medio;
	}
	/**
	 * @param medio The medio to set.
	 */
	public void setMedio(String medio) {
		this.medio = medio;
	}
	/**
	 * @return Returns the oficina.
	 */
	public String getOficina() {
		return oficina;
	}
	/**
	 * @param oficina The oficina to set.
	 */
	public void setOficina(String oficina) {
		this.oficina = oficina;
	}
	/**
	 * @return Returns the pais.
	 */
	public String getPais() {
		return pais;
	}
	/**
	 * @param pais The pais to set.
	 */
	public void setPais(String pais) {
		this.pais = pais;
	}
	/**
	 * @return Returns the servicio.
	 */
	public String getServicio() {
		return servicio;
	}
	/**
	 * @param servicio The servicio to set.
	 */
	public void setServicio(String servicio) {
		this.servicio = servicio;
	}
	/**
	 * @return Returns the tGeneracion.
	 */
	public Date getTGeneracion() {
		return tGeneracion;
	}
	/**
	 * @param timestamp The tGeneracion to set.
	 */
	public void setTGeneracion(Date timestamp) {
		this.tGeneracion = timestamp;
	}
	/**
	 * @return Returns the tipoCliente.
	 */
	public String getTipoCliente() {
		return tipoCliente;
	}
	/**
	 * @param tipoCliente The tipoCliente to set.
	 */
	public void setTipoCliente(String tipoCliente) {
		this.tipoCliente = tipoCliente;
	}
	/**
	 * @return Returns the tipoDestina.
	 */
	public String getTipoDestina() {
		return tipoDestina;
	}
	/**
	 * @param tipoDestina The tipoDestina to set.
	 */
	public void setTipoDestina(String tipoDestina) {
		this.tipoDestina = tipoDestina;
	}
}
