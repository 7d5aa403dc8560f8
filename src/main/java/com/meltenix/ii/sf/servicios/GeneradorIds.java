/*
 * Hands out integer ids from in-memory ranges, one range per lifetime (periodoVida), backed by a
 * persistence object that fills new ranges and stores used or expired ones. getId checks
 * persistence, looks up the range by lifetime and, when that range's getId throws, stores the old
 * range and builds a fresh one with the same settings. setPersistencia must be called before the
 * other public methods, since each reaches storage through getPersistencia. terminar stores every
 * in-memory range.
 */
package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;

public class GeneradorIds {
 private ListaRangosIds listaRangos= new ListaRangosIds();
 private PersistenciaRangosIds persistencia;	
	
private void crearRango(long periodoVida, short size, long periodoVidaRango){
	RangoIds rango=new RangoIds();
	rango.setPeriodoVida(periodoVida);
	rango.setDefaultSize(size);
	rango.setValidoDurante(periodoVidaRango);
	putRango(rango);
}

public void finalize() throws BbvaARQException {
	terminar();
}

/**
 * Builds an empty range, then lets persistence fill it; the map is keyed by lifetime, so this
 * replaces any range already held for that periodoVida.
 */
public void generarRango(long periodoVida, short size, long periodoVidaRango) throws BbvaARQException {
	crearRango(periodoVida,size,periodoVidaRango);
	RangoIds rango= getRango(periodoVida);
	getPersistencia().llena(rango);
	putRango(rango);
}

public int getId(long periodoVida)throws BbvaARQException {
	getPersistencia().revisar();
	int id;
	RangoIds rango= getRango(periodoVida);
	// A missing range means generarRango was never called for this lifetime.
	if(rango==null)
		throw new BbvaARQException("ARQ1505020","00","00");
	try{
	 	id=rango.getId();
	}catch(BbvaARQException e){
		// rango agotado o caducado: se persiste y se genera uno nuevo
	   	RangoIds nuevoRango=null;
		if(rango.estaAgotado() ||rango.isCaducado())	
		    nuevoRango=regenerarRango(rango);
		try{
		    id=nuevoRango.getId();
		}catch(BbvaARQException ePrima){
		    throw ePrima;
		}
	}
	return id;
}

private ListaRangosIds getListaRangos() {
	return listaRangos;
}

public PersistenciaRangosIds getPersistencia() {
	return persistencia;
}

private RangoIds getRango(long periodoVida) {
	return getListaRangos().getRango(periodoVida);
}

public void limpiarCaducados() throws BbvaARQException {
	RangoIds rango;
	Enumeration rangos= getListaRangos().elements();
	
	while(rangos.hasMoreElements()){
	  rango=(RangoIds)rangos.nextElement();
	  if(rango.isCaducado())
		 getPersistencia().persiste(rango);
	}
}

private void putRango(RangoIds rango)  {
	getListaRangos().putRango(rango);
}

private RangoIds regenerarRango(RangoIds rango)throws BbvaARQException { 
	getPersistencia().persiste(rango);
	// Reuses the old range's lifetime, size and validity so the replacement keeps the same
	// settings.
	generarRango(rango.getPeriodoVida(),rango.getDefaultSize(),rango.getValidoDurante());
	return getRango(rango.getPeriodoVida());
}

private void setListaRangos(ListaRangosIds newListaRangos) {
	listaRangos = newListaRangos;
}

public void setPersistencia(PersistenciaRangosIds newPersistencia) {
	persistencia= newPersistencia;
	// A failure clearing stored expired ranges is only traced, not thrown.
	try{
	persistencia.limpiarCaducados();
	}catch(BbvaARQException e){
		Trace.trace(getClass().getName(),8,"",e.toString());
	}
}

public void terminar() throws BbvaARQException {
	RangoIds rangoActual;
	
	getPersistencia().limpiarCaducados();
	Enumeration rangos=getListaRangos().elements();
	while(rangos.hasMoreElements()){
	    rangoActual=(RangoIds)rangos.nextElement();
	    getPersistencia().persiste(rangoActual);   
	}
}


}
