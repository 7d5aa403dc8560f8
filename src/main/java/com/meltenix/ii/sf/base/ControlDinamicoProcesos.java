package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;

import java.util.Vector;

/**
*   Title: ControlDinamicoProcesos  
*   Description: Control din&aacute;mico de seguridad en un subproceso concreto
*   Aplicacion Framework BBVNet
*/

public class ControlDinamicoProcesos 
{ 
/**
*   Devuelve un vector de String con el nombre de los procesos accesibles para 
*   el usuario con un evento concreto.
*/
public static Vector getProcesosPermitidos ( Context contexto ) throws BbvaException
  { 
    // En el caso que se declare el proceso sin perfiles
    
    return null; 
  }

}
