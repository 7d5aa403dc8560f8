package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.util.Date;

/**
 * Internal type descriptor for ids ranges.
 * 
 * @param idInicial - Id just the first of this range.<br> 
 * @param idFinal - Id just the last of this range. <br>
 * @param idActual - Next id to be given. <br>
 * @param periodoVida - Period in which the ids of this range are valid. <br>
 * @param caducidad - Ranks date/time expiration. <br>
 *				       	Once this it is reached any operation will be rejected on this range. <br>
 *						NULL = Expired. <br>
 * @param caducado - Status of expiration. <br>
 * @param momentoUltimoIdDado - Moment the last id was given. <br>
 * @param defaultSize - Entire default for compositions of rank of Id. <br>
 * @param validoDurante - Validity period of this range. <br>
 *							SE ESPECIFICA EN MILISEGUNDOS.    <br>
 * @param reservado - Reserved flag. 	
 */

public class RangoIds
{ 
    /**
     * primer id del rango
     */
    private int idInicial = 0;
   
    /**
     * Último id del rango
     */
    private int idFinal = 0;
    
    
    /**
     * Siguiente id a entregar
     */
    private int idActual = 1;
   
    /**
     * periodo en el que son validos los ids de este rango
     */
    private long periodoVida = 0;
    
    /**
     * Momento especifico hasta el que son validos los ids de este rango
     */
    private Date caducidad = null;
   
    /**
     * Estado del rango. Caducado o no
     */
  	private boolean caducado = true;
   
    /** 
     * Momento en el que se tomó el último id del rango
     */
    private Date momentoUltimoIdDado = null;
   
    /**
     * Tamaño por Defecto del rango
     */
  	private short defaultSize;     // debe ser short
   
  /**
   * Milliseconds added to the current time by setValidoDurante to get caducidad; storing it here
   * does not move caducidad on its own.
   */
  private long validoDurante = 0; //ESPECIFICA EN MILISEGUNDOS 
    private boolean reservado = false;
  
/**
 * 
 */
RangoIds()
{
    super();
}

/** 
 * Comprueba si se ha llegado a la fecha de caducidad
 */
private void comprobarCaducidad() 
{
	// A null caducidad counts as expired, so a new range hands out no ids until setCaducidad or
	// setValidoDurante gives it a date.
	if (caducidad == null)
		setCaducado(true);
	else if ((new Date().getTime()) > caducidad.getTime())
		setCaducado(true);
	else 
		setCaducado(false);
	
	return;		
}
  
/**
 * esAgotado
 *
 * @return boolean
 */
public boolean estaAgotado() 
{
	// Se verifica el estado del rango: true = si esta vacio
	if (idActual > idFinal) 
		return true;   
		
	return false;
}
  
/**
 * getCaducidad
 *
 * @return Date
 */
private Date getCaducidad() 
{
	return caducidad;
}
  
/**
 * getDefaultSize
 *
 * @return short
 */
public short getDefaultSize() 
{
	return defaultSize;
}

/**
 * getId - Devuelve el siguiente ID de una secuencia
 *
 * @return int
 */
public int getId () throws BbvaARQException 
{    
	int idDado = 0;
	
	//comprobamos que el rango no haya caducado
	comprobarCaducidad();
	
	//y que aun le queden ids
	if(!(estaAgotado()) && (!(isCaducado()))) 
	{    
		// The returned id is the value before the increment, so the range hands out
		// idActual..idFinal inclusive.
		idDado = idActual;
	    // Once this passes idFinal, estaAgotado is true and every later getId throws.
	    idActual++;

		// se actualiza el momento en que se asigna el id
		setMomentoUltimoIdDado(new Date());
	}
	else 
	{
		// EXCEPCION: Rango agotado o caducado
		BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1506000","00","00");
		// The same code is thrown whether the range is used up or expired, so a caller cannot tell
		// which one happened.
		aBbvaARQExc.setCodigo("6969");
		throw (aBbvaARQExc);
	}
	
    return idDado;
}
  
/**
 * getIdActual
 *
 * @return int
 */
public int getIdActual() 
{
	return idActual;
}
  
/**
 * getIdFinal
 *
 * @return int
 */
public int getIdFinal() 
{
	return idFinal;
}
  
/**
 * getIdInicial
 *
 * @return int
 */
public int getIdInicial() 
{
	return idInicial;
}
  
/**
 * getMomentoUltimoIdDado
 *
 * @return Date
 */
public Date getMomentoUltimoIdDado() 
{
	return momentoUltimoIdDado;
}
  
/**
 * getPeriodoVida
 *
 * @return long
 */
public long getPeriodoVida() 
{
	return periodoVida;
}
  
/**
 * METODO QUE INDICA LA CANTIDAD DE MILISEGUNDOS DURANTE LOS QUE
 * ES VALIDO EL RANGO - cuanto tiempo vive el rango.
 *
 * @return long
 */
public long getValidoDurante() 
{
	return validoDurante;
}
  
/**
 * isCaducado
 *
 * @return boolean
 */
public boolean isCaducado() 
{
    // On the fly check.
    comprobarCaducidad();
    
    // Expiry is worked out again on every call, so the result follows the clock and not only the
    // last setter.
    return caducado;
}
  
/**
 * isReservado
 *
 * @return boolean
 */
public boolean isReservado() 
{
	return reservado;
}
  
/**
 * setCaducado
 *
 * @param newCaducado boolean
 */
private void setCaducado(boolean newCaducado) 
{
	caducado = newCaducado;
}
  
/**
 * setCaducidad
 *
 * @param newCaducidad Date
 */
public void setCaducidad(Date newCaducidad) 
{
	caducidad = newCaducidad;
	
	// On the fly check.
	comprobarCaducidad();
}
  
/**
 * setDefaultSize
 *
 * @param newDefaultSize short
 */
public void setDefaultSize(short newDefaultSize) 
{
	defaultSize = newDefaultSize;
}
  
/**
 * setIdActual
 *
 * @param newIdActual int
 */
public void setIdActual(int newIdActual) 
{
	idActual = newIdActual;
}
  
/**
 * setIdFinal
 *
 * @param newIdFinal int
 */
public void setIdFinal(int newIdFinal) 
{
	idFinal = newIdFinal;
}
  
/** Obtiene el Identificador inicial
 * setIdInicial - En entrada vendrá el id inicial del rango. Con 
 * este valor el id final es: idInicial + defaultSize.
 *
 * @param newIdInicial int
 */
public void setIdInicial(int newIdInicial) 
{
	// defaultSize must be set first, because idFinal is derived from it here. For example,
	// defaultSize 100 and idInicial 1 give idFinal 101.
	idInicial = newIdInicial;

	// Control de valores...
	if (idInicial > 0) 
	{
		// A zero or negative idInicial leaves idFinal as it was. idActual is never reset here and
		// has to be set on its own.
		idFinal = idInicial + defaultSize;
	}
	return; 
}
  
/**
 * setMomentoUltimoIdDado
 *
 * @param newMomentoUltimoIdDado Date
 */
private void setMomentoUltimoIdDado(Date newMomentoUltimoIdDado) 
{
	momentoUltimoIdDado = newMomentoUltimoIdDado;
}
  
/**
 * setPeriodoVida
 *
 * @param newPeriodoVida long
 */
public void setPeriodoVida(long newPeriodoVida) 
{
	periodoVida = newPeriodoVida;
}
  
/**
 * setReservado
 *
 * @param newReservado boolean
 */
public void setReservado(boolean newReservado) 
{
	reservado = newReservado;
}
  
/**
 * METODO QUE FIJA LA CANTIDAD DE MILISEGUNDOS DURANTE LOS QUE ES VALIDO
 * EL RANGO. LA FECHA DE CADUCIDAD PASA A SER EL MOMENTO ACTUAL MAS
 * ESTA CANTIDAD.
 *
 * @param newValidoDurante long
 */
public void setValidoDurante(long newValidoDurante) 
{
	validoDurante = newValidoDurante;
	// Expiry is counted from the time of this call, not from the last id given. For example, 60000
	// means one minute from now.
	setCaducidad(new Date((new Date().getTime()) + newValidoDurante));
    return;
}
}
