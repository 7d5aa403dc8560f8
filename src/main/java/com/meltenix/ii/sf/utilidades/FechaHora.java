package com.meltenix.ii.sf.utilidades;

/**
 * Clase con metodos para el manejo de fechas y horas
 */
public class FechaHora {
    /** Método que captura la fecha y hora actual del servidor
     *
     */
    public static String fechahoraactual() {
        
        try {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff in the default time zone.
        java.sql.Timestamp timeActual = new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis());
        
        return  timeActual.toString();
        } catch (Exception e) {
        return null;
        }
        }

}
