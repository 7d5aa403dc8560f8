package com.meltenix.ii.sf.operacion;

/**
 * Datos de una acción de las Operaciones.
 */

public class Accion {

	/**
	 * Plain data holder with no validation; every field starts at 0 or null until its setter is
	 * called.
	 */
	private int codigo;
	private String descripcion;
	/**
	 * The format is stored as given; this class never applies it to a request.
	 */
	private String formatoRequest;
	/**
	 * Only the method name is stored as text; nothing here checks that such a method exists.
	 */
	private String metodoAEjecutar;
	
	/**
	 * @return [int] Código (ID) de la acción.
	 */
	public int getCodigo() {
		return codigo;
	}
	
	/**
	 * @return [String] Descripción de la acción.
	 */
	public String getDescripcion() {
		return descripcion;
	}
	
	/**
	 * @return [String] Formato que debe cumplir el request para ejecutar este método.
	 */
	public String getFormatoRequest() {
		return formatoRequest;
	}
	
	/**
	 * @return [String] El método java a ejecutar.
	 */
	public String getMetodoAEjecutar() {
		return metodoAEjecutar;
	}
	
	/**
	 * Asigna el valor del código (ID) de la acción.
	 * @param [int]
	 */
	public void setCodigo(int newCodigo) {
		this.codigo = newCodigo;
	}
	
	/**
	 * Asigna la descripción de la acción.
	 * @param [String]
	 */
	public void setDescripcion(String newDescripcion) {
		this.descripcion = newDescripcion;
	}
	
	/**
	 * Asigna el formato para la verificación del request de entrada.
	 * @param [String]
	 */
	public void setFormatoRequest(String newFormatoRequest) {
		this.formatoRequest = newFormatoRequest;
	}
	
	/**
	 * Asigna el nombre del método java a utilizar para esta acción.
	 * @param [String]
	 */
	public void setMetodoAEjecutar(String newMetodoAEjecutar) {
		this.metodoAEjecutar = newMetodoAEjecutar;
	}
}
