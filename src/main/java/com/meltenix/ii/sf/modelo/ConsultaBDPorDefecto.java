package com.meltenix.ii.sf.modelo;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.sql.Connection;

public class ConsultaBDPorDefecto
{
  //Intenta la conexion al recurso "GlobalComunHost"; si falla, usa la BD por defecto
  public static Connection getConexionDefectoHost() throws BbvaARQException
	{
    Connection con = null;

    try {
      con = ConsultaBD.getConexion("GlobalComunHost");
    } catch ( Throwable thr ) {
      con = ConsultaBD.getConexionBBVNet();
    }

    return con;
	}
}
