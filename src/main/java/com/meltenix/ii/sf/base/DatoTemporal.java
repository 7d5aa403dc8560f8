package com.meltenix.ii.sf.base;

import java.util.Date;

/**
 * <b>Titulo:</b>DatoTemporal.java<br>
 * <br><pre>
 * Esta clase sirve de Contenedor de un dato cualquiera (String), teniendo en cuenta
 * el tiempo que llevan almacenados y su vida m&aacute;xima.
 * El uso de esta clase permitir&aacute; la implementaci&oacute;n de cach&eacute;s de todo tipo.
 * </pre>
*/
public class DatoTemporal {

    /**
     * dato is held with its storage time (timeStamp, in ms) and its maximum lifetime (vida, in
     * ms).
     */
    protected String dato = null;
    protected long timeStamp = 0;
    protected long vida = 0;

/**
 * Constructor de la clase. Se realiza la inicializaci&oacute;n de la clase a los
 * valores establecidos por los par&aacute;metros que llegan por par&aacute;metro. 
 * @param dato String que contiene informaci&oacute;n en formato texto..
 * @param vida Milisegundos que se guardar&aacute; el dato.
*/
public DatoTemporal( String dato, long vida ) {
    
    this.dato = dato;
    // Una vida negativa se toma como 0
    if ( vida < 0 ) vida = 0;
    this.vida = vida;
    
    this.timeStamp = ( new Date() ).getTime();
}

public void actualiza( String dato ) {
    
    this.dato = dato;
    this.timeStamp = ( new Date() ).getTime();
}

public void actualiza( String dato, long vida ) {
    
    // Updating resets timeStamp, so the lifetime counts again from now.
    this.actualiza( dato );
    
    // Una vida negativa se toma como 0
    if ( vida < 0 ) vida = 0;
    this.vida = vida;
}

public boolean estaCaducado() {
    
    // The entry is expired once elapsed time reaches vida, so a vida of 0 expires at once.
    // Example: with vida 1000, an elapsed time of 999 is still valid and 1000 is expired.
    if ( this.getVida() > this.getTiempoVivo() )
        return false;
    
    return true;
}

public String getDato() {
    
    return this.dato;

}

public long getTiempoVivo() {
    
    long ahora = (new Date()).getTime();
    return (ahora-this.getTimeStamp());    
}

public long getTimeStamp() {

    return this.timeStamp;
}

public long getVida() {
    
    return this.vida;
}

protected void setDato( String newDato )
{
		this.dato = newDato;
}

protected void setTimeStamp( long newTimeStamp )
{
		this.timeStamp = newTimeStamp;
}

protected void setVida( long newVida )
{
		this.vida = newVida;
}

public String toString() {

    return "[" + this.dato + ", " + this.vida + ", " + this.timeStamp + " ]";
}

}
