package com.meltenix.ii.sf.seguridad;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Works out who is calling, first from the iv-user and iv-groups headers and otherwise from the
 * username and password form parameters. Results are read through the getters after obtener_ID.
 */
public class ServiciosSeguridadBbva { 

  HttpServletRequest req;		// The remote request object.	
  String Usuario;				// The value of the user. 
  String Password;				// The password.
  String FuenteAutenticacion;	// Authentication Source (Ninguna, Policy, Aplicacion)
  String IPCliente;				// Client IP retrieved from tag "iv-remote-address"
  Vector vectorGrupos;			// vector de grupos retrieved from the tag "iv-groups"
  
  
  
  /**
   * All identity fields stay null until obtener_ID is called.
   */
  public ServiciosSeguridadBbva( HttpServletRequest req ) {  
    this.req = req;                     
  }

  
  /**          GET PUBLIC FUNCTIONS
  */  
  
  public String getFuenteAutenticacion(){  
    return FuenteAutenticacion;
  }
  
  public String getIPCliente(){  
    return IPCliente;
  }
  
  public String getPassword(){  
    return Password;
  }
  
  public String getUsuario(){  
    return Usuario;
  }
  
  public Vector getVectorGrupos(){  
    return vectorGrupos;
  }
  

  /**          FUNCIONES PUBLICAS
  */    
  
  public void obtener_ID() {
    // These defaults are overwritten on both paths. Without iv-user, Usuario becomes the username
    // parameter, which may be null.
    Usuario = "No Autenticado";
    FuenteAutenticacion="Ninguna";
    boolean AutenticacionOK = false;
    
    String PolicyUser = new String();
    String PolicyGroup = new String();
    
    // Para los grupos
    StringTokenizer tokenizerGrupos = null;
    String aux = null;

    /*************************************** LEEMOS POLICY ***************************************/    
    String Header = new String();
    //cargamos LAS CABECERAS POR SI ESTAMOS logeados
    Header = req.getHeader("iv-user");
    // On the header path Password stays unset, and vectorGrupos is filled only when iv-groups is
    // present.
    if( Header != null ) {
      // SI ENTRAMOS AQUI ES PORQUE ESTAMOS logeados.
      // Cogemos el usuario y lo guardo en la variable global
      PolicyUser = Header; 
      // ahora compruebo si tengo grupo
        
      Header = req.getHeader("iv-groups");
      if( Header != null ) {
        // cojo el grupo 
        PolicyGroup = Header;
        // Separo los grupos y los guardo en la variable global
        vectorGrupos = new Vector();
        // Tokens are split on commas and are not trimmed. Each loses its first and last character,
        // so "g1","g2" gives g1 and g2. A token shorter than two characters makes substring throw.
        tokenizerGrupos = new StringTokenizer(PolicyGroup,",");
        while  (tokenizerGrupos.hasMoreTokens()) {
            aux = tokenizerGrupos.nextToken();
            System.out.println(aux.substring(1,aux.length()-1));
          vectorGrupos.addElement(aux.substring(1,aux.length()-1));
        }
      } // FIN IF HEADER DE GRUPOS
      else 
        PolicyGroup = "Sin Grupo";                      
      
      Usuario = PolicyUser;
      FuenteAutenticacion = "Policy";
      AutenticacionOK = true;
      
    } // IF HEADER DEL USUARIO 
    else {
      PolicyUser = "No Autenticado";        
    }// FIN ELSE DEL HEADER DEL USUARIO
    
    /*************************************** FIN LEEMOS POLICY ***************************************/

    if(AutenticacionOK == false) {
      // The source is reported as Aplicacion even when a parameter is missing, so callers must
      // check getUsuario and getPassword for null.
      FuenteAutenticacion = "Aplicacion";
      /************************************* LEEMOS LA PANTALLA DE IDENTIFICACION	******************************/   
      String UsuarioAplicacion, PasswordAplicacion;
      UsuarioAplicacion = new String();
      PasswordAplicacion = new String();
      //cogemos el user y pass de la aplicacion
       
      //UserName
      UsuarioAplicacion = req.getParameter("username"); 
      //Password
      PasswordAplicacion = req.getParameter("password");               
      // UsuarioAplicacion y PasswordAplicacion contiene el user y pass de la aplicacion
      Usuario = UsuarioAplicacion;
      Password = PasswordAplicacion;
           
      if( Usuario != null && Password != null )
          AutenticacionOK = true; 
      
      /******************************** FIN LEEMOS LA PANTALLA DE IDENTIFICACION **********************************/   
    }
    
    // Read on both paths; it is null when the header is absent.
    IPCliente = req.getHeader("iv-remote-address");      

  } // FIN DE obtener_ID

}
