package com.meltenix.ii.sf.utilidades;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Clase con metodos para el manejo de fechas y horas
 */
public class  Fechas {

/** Metodo que castea un objecto Date (Base de datos JCSS) a SQL Date
 *
 * @param Date Date 'Objeto' JCSS al que queremos castear
 * @return java.util.Date Objeto de tipo java.sql.Date
 */
public static java.util.Date aSql(java.util.Date jcssDate) {
	if (jcssDate == null)
		return null;
	return new java.sql.Date(jcssDate.getTime());
}


/** Metodo que cambia el orden de una fecha en cadena, de tipo aaaa-mm-dd a tipo dd-mm-aaaa
 *
 * @param String Date Fecha que se desea cambiar el orden
 * @return java.lang.String Formato changado
 */
	public static java.lang.String cambiaOrden(java.lang.String fecha2) {
		java.lang.String	fecha;

		fecha = new java.lang.String ();
		// Expects exactly aaaa-mm-dd, e.g. 2006-04-05 becomes 05-04-2006; substring(8) carries
		// along any text after the day.
		fecha = fecha2.substring(8) + '-';
		fecha += fecha2.substring(5, 7) + '-';
		fecha += fecha2.substring(0, 4);
		return fecha;
	}


/** Metodo que copia un objecto Date en un nuevo java.util.Date
 *
 * @param Date java.util.Date Objeto a copiar
 * @return java.util.Date Objeto de tipo java.util.Date
 */
public static java.util.Date desdeSql(java.util.Date jcssDate) {
	if (jcssDate == null)
		return null;
	return new java.util.Date(jcssDate.getTime());
}


	/**
	 * Subtracts restador days from dd/mm/aaaa and returns aaaammdd as a number string without zero
	 * padding; an eight-digit result needs a year of at least 1000.
	 */
	public static String fechaRestaDias(int dd, int mm, int aaaa, int restador) {
		int		dUltimos[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		if(((aaaa%4) == 0) && ((aaaa%100) != 0) || ((aaaa%400) == 0)) dUltimos[1] = 29;
		if ( restador >= dd ) {
			while ( restador >= dd ) {
				restador -= dd;
				mm --;				
				if ( mm == 0 ) {
					mm = 12;
					aaaa --;
					// February is adjusted again when the loop crosses into December of the year
					// before.
					if(((aaaa%4) == 0) && ((aaaa%100) != 0) || ((aaaa%400) == 0)) dUltimos[1] = 29;
					else dUltimos[1] = 28;
				}
				dd = dUltimos[mm - 1];				
			}
			// Lands on the last day of the earlier month: subtracting 5 from 5 March gives 28
			// February (20060228).
			return Integer.toString ( (aaaa*10000) + (mm*100) + (dd - restador) );
		}
		else {
			dd -= restador;
			return Integer.toString ( (aaaa*10000) + (mm*100) + dd );
		}
	}

	/** Metodo que castea una fecha de String con formato aaaammdd en java.sql.Date
	 *
	 * @param String fecha 'Objeto' String al que queremos castear
	 * @return Date Objeto de tipo Date java.sql.Date
	 */
	public static java.sql.Date fechaStringtoDate(java.lang.String fecha) {
		int anio = 0, mes = 0, dia = 0;
		// fecha must start with eight digits aaaammdd. Calendar.set leaves the current time of day
		// and is lenient, so 20060230 rolls over to 2 March.
		anio = new Integer(fecha.substring(0, 4)).intValue();
		mes = new Integer(fecha.substring(4, 6)).intValue();
		dia = new Integer(fecha.substring(6, 8)).intValue();
		java.util.Calendar cl = java.util.Calendar.getInstance();
		cl.set(anio, mes - 1, dia);
		return new java.sql.Date(cl.getTimeInMillis());
	}
	
	/**
	Funcion para obtener la fecha actual en el formato 2006-04-05 (aaaa-mm-dd)
	@return java.lang.String La fecha actual
	*/
	public static String obtenerFechaFinal ()
	{
		java.util.Calendar fechaActual 	=	null;
		java.lang.String   fechaFinal   =	null;
		java.text.DecimalFormat d = null;
		java.lang.String diaFinal = null;
		java.lang.String mesFinal = null;
		
		//Cojo la fecha actual
		fechaActual = new java.util.GregorianCalendar ();		
			
		//Construyo la fecha en String con formato 'aaaa-mm-dd'
		d = new java.text.DecimalFormat("00");
		
		int dia = fechaActual.get(Calendar.DATE);
		diaFinal =  d.format(dia);
		int mes = fechaActual.get(Calendar.MONTH)+1;
		mesFinal =  d.format(mes);
		// The year is not padded, unlike the day and month.
		int año = fechaActual.get(Calendar.YEAR);
		fechaFinal = año + "-" + mesFinal + "-" + diaFinal;			
		
		return fechaFinal;
	}

	/**
	Funcion para obtener la fecha actual menos un numero de dias en el formato 2006-04-05 (aaaa-mm-dd)
	@return java.lang.String La fecha actual menos dias
	*/
	public static String obtenerFechaInicial (int numeroDias)
	{
		java.util.Calendar fechaActual 	=	null;
		java.text.DecimalFormat d = null;
		java.lang.String diaInicial = null;
		java.lang.String mesInicial = null;
		java.lang.String fechaInicial = null;
		
		//Cojo la fecha actual
		fechaActual = new java.util.GregorianCalendar ();		
			
		//Construyo la fecha en String con formato 'aaaa-mm-dd'
		d = new java.text.DecimalFormat("00");
		
		// These three values are never used again after being read.
		int diaActual = fechaActual.get(Calendar.DATE);
		int mesActual = fechaActual.get(Calendar.MONTH);
		int añoActual = fechaActual.get(Calendar.YEAR);
		
		//Restar el numero de dias
		fechaActual.add(Calendar.DATE, - numeroDias);
				
		int diaAnterior = fechaActual.get(Calendar.DATE);
		diaInicial =  d.format(diaAnterior);
		int mesAnterior = fechaActual.get(Calendar.MONTH)+1;
		mesInicial =  d.format(mesAnterior);
		int añoAnterior = fechaActual.get(Calendar.YEAR);
		fechaInicial = añoAnterior + "-" + mesInicial + "-" + diaInicial;			
			
		return fechaInicial;
	}
	
	/**
	 * True only when now lies strictly between the two aaaa-mm-dd dates taken at midnight. The
	 * current time counts, so the whole start day passes, but the end day is excluded from
	 * midnight on.
	 */
	public static boolean validarFecha(String fInicio,String fFin) {
			GregorianCalendar ini = new GregorianCalendar(
					  (Integer.parseInt(fInicio.substring(0,4))),
					  (Integer.parseInt(fInicio.substring(5,7)) - 1),
					  (Integer.parseInt(fInicio.substring(8,10))));	
			
			GregorianCalendar fin = new GregorianCalendar(
					  (Integer.parseInt(fFin.substring(0,4))),
					  (Integer.parseInt(fFin.substring(5,7)) - 1),
					  (Integer.parseInt(fFin.substring(8,10))));	
			
			GregorianCalendar actual = new GregorianCalendar();
	
			if(actual.after(ini) && actual.before(fin)){
				return true;
			} else {
				return false;
			}
		}

}
