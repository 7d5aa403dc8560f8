package com.meltenix.ii.sf.base;

import java.util.Vector;

/**********************************************************************************
*   Title: ControlEstaticoProcesos  
*   Description: Control estatico de seguridad en un proceso concreto
*       
*   Aplicaci&oacute;n Framework BBVNet  
***********************************************************************************
*/


public class ControlEstaticoProcesos 
{ 
/**
*   Devuelve un vector con el nombre de los procesos
*/
public static Vector getProcesosPermitidos () throws BbvaException
  { 
    // En el caso que se declare el proceso sin perfiles
    
    return null; 
  }

}
