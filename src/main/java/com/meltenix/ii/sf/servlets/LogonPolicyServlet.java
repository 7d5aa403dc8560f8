/*
 * Handles a logon request. It takes the username and password from the POST body or query
 * parameters, checks their lengths, and verifies them through ClienteOperaciones using country and
 * bank from Settings. On success it builds a session Context and forwards to the configured target
 * page. service drives the flow: doPostLocal, then inicializarConexion, which calls
 * inicializarRegistro (field checks and checkpwdUser) before replacing the HTTP session and
 * filling the context. Failures travel as exceptions back to service, which writes them with
 * escribirDiario and forwards to the logon error page; the URL target is shared state that each
 * step overwrites with the page the next forward should use.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.Idioma;
import com.meltenix.ii.sf.base.JspFormat;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.base.ProcesosPermitidos;
import com.meltenix.ii.sf.modelo.ConsultaBDPorDefecto;
import com.meltenix.ii.sf.seguridad.ClienteOperaciones;
import com.meltenix.tl.ne.modelo.Contrato;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogonPolicyServlet extends LogonServlet{
	
	/**
	 * Returns "OK" only when checkpwdUserAPI gives 0. Any other code becomes a display string that
	 * inicializarRegistro wraps in brackets for the errorlogin attribute; for example -2 becomes
	 * "[1002 : TIMEOUT]".
	 */
	public String checkpwdUser(String numtarjeta, String password, 
                              String Country, String Bank) {
		// This default is kept when the API returns a code the switch does not list, such as -10
		// or any positive value.
		String resultado = "1001";
		try {
			ClienteOperaciones ClienteOper = new ClienteOperaciones();
			// The client needs its property path from the pathOperClient setting before the check
			// runs; a missing setting ends in the catch below.
			ClienteOper.setPropCliente((String)Settings.getSettings().getValueAt("pathOperClient"));
			int result = ClienteOper.checkpwdUserAPI(numtarjeta,password, 
                                           Country, Bank);
			
			if (result == 0) {
				resultado =  "OK";
			}
			else {
				String run = new String();
				// Codigos de retorno de ClienteOperaciones
				switch (result) {
				case 0:
					run = "Run OK";
					resultado =  "O000 : OK";		   
					break;
				case -1:
					run = "Run ERROR";
					resultado =  "1001 : ERROR DE EJECUCION";		   
					break;
				case -2:
					run = "Run TIMEOUT";
					resultado =  "1002 : TIMEOUT";		   					
					break;
				case -3:
					run = "Run ERROR UNKNOWN";
					resultado =  "1003 : ERROR DESCONOCIDO";		   						
					break;
				case -4:
					run = "API ERROR";
					resultado =  "1004 : ERROR API";		   						
					break;
				case -5:
					run = "BAD PARAMS";
					resultado =  "2001 : PARAMETROS ERRONEOS";		   						
					break;
				case -6:
					run = "BAD CONFIG";
					resultado =  "3001 : ERROR DE CONFIGURACION";		   						
					break;
				case -7:
					run = "CONNECT ERROR";
					resultado =  "4001 : ERROR DE CONEXION";		   										
					break;		   
				case -8:
					run = "BAD PASSWD";
					resultado =  "USUARIO O PASSWORD INCORRECTO";		   						
					break;
				case -9:
					run = "OPERATION BUSY";
					resultado =  "OPERACION EN CURSO";		   						
					break;
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a failed Settings lookup or an error inside the client,
			// becomes this message instead of propagating, so callers always get a string.
			resultado = "1004 : SE HA PRODUCIDO UNA EXCEPCION EN EL ClienteOperaciones";
		}
		return resultado;	   
	}

	
	/**
	 * Builds SELECT followed by the four comma-separated column names read from Settings, with no
	 * FROM clause; inicializarUsuario passes the table name separately to consultaContrato.
	 */
	public String construyeSelect() throws BbvaException {
		String select = null;
		try {
			select = new StringBuffer("SELECT ")
					    .append((String)Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_nomconta")).append(",")
					    .append((String)Settings.getSettings().getValueAt("LogonHTMLClient.s_idioma")).append(",")
					    .append((String)Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_password")).append(",")
					    .append((String)Settings.getSettings().getValueAt("LogonHTMLClient.s_tim_acceso")).toString();
		}
		catch (DSEException e) {
			// A missing column setting is traced at level 64 and rethrown as BbvaException;
			// inicializarUsuario catches it, traces it and skips the database lookup.
			Trace.trace(getClass().getName(),64,e.toString());
			throw new BbvaException("Error en la definicion de los parametros de inicio");
		}
		return select;
	}

	/**
	 * Holds one element, the key column name from Settings, which inicializarUsuario passes as the
	 * WHERE column list to consultaContrato.
	 */
	public Vector construyeWhere() throws BbvaException {
		Vector where = new Vector();
		try {
			where.addElement((String)Settings.getSettings().getValueAt("LogonHTMLClient.s_cod_logon"));
		}
		catch (DSEException e) {
			Trace.trace(getClass().getName(),64,e.toString());
			throw new BbvaException("Error de definicion de parametros de inicio");
		}
		return where;
	}
	
	
   /**
    * Returns a two-element array {user, password}; a slot stays null when its field is absent or
    * parsing stops before reaching it.
    */
   protected String [] doPostLocal(HttpServletRequest rq, HttpServletResponse res) {
	    String [] userpwd = new String[2];
		BufferedReader br;
		String inputField;
		String inputValue;
		String user = null;
		String pwd = null;

		try {
			// For POST the raw body is read, its lines joined without separators, and split into
			// name=value pairs on & and =; for example "username=1234567&password=1234" gives user
			// "1234567" and password "1234".
			if (rq.getMethod().equals("POST")) {
				// Read the contents of the HTML FORM by using a BufferedReader object.
				br = rq.getReader();
    			StringBuffer sb = new StringBuffer();  
				String ln = "";

				while((ln = br.readLine()) != null) {
					sb.append(ln);  
				}

				inputField = sb.toString();

				// Now get the FORM data.
				StringTokenizer st = new StringTokenizer(sb.toString(), "&");
				
				// Names match case-insensitively, a repeated name overwrites the earlier value,
				// and other names are ignored.
				while (st.hasMoreTokens()) {
					// Get the input name.
					StringTokenizer stItem = new StringTokenizer(st.nextToken(), "=");
					// A pair with no value, such as "username=", yields a single token, so the
					// next nextToken throws; parsing stops and the fields read so far are kept.
					inputField = stItem.nextToken();
					// Get the input value
					inputValue = stItem.nextToken();
					// Evaluate the input contents.
					if (inputField.equalsIgnoreCase("username")) {
						user = inputValue;
					} else if (inputField.equalsIgnoreCase("password")) {
						pwd = inputValue;
					}
            
				} 
			} else {  
				// Any other method takes the fields from the request parameters.
				user = rq.getParameter("username");
				pwd = rq.getParameter("password");

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		userpwd[0] = user;
		userpwd[1] = pwd;
		
		return userpwd;
	}
 
   
	/**
	 * Runs inicializarRegistro first; only when that passes is the old session discarded and a new
	 * session and Context built. Every failure is thrown on to service. On success the returned
	 * Context is also stored in the new session under "contexto".
	 */
	public Context inicializarConexion(HttpServletRequest req, HttpServletResponse resp,
												String user, String pwd) throws Exception, ServletException, IOException 
	{
		String username = user;
		String password = pwd;
		String ipCliente = null;
		Context contexto = null;
		try {
			if (inicializarRegistro(req, resp, username, password)) {
				
				// control de la sesion anterior
				HttpSession sesion = req.getSession(false);
				if (sesion != null) {
					sesion.invalidate();
				}

		            
				HttpSession sesion1 = req.getSession(true);
					

				// The Context comes from the DSE definition SesionContext. It is filled with start
				// data, the logon code (also stored as the client id), the password and the
				// session id.
				contexto = (Context) Context.readObject("SesionContext");					
				incluirDatosInicio(contexto);
				contexto.setValueAt("s_cod_logon",username);				
				contexto.setValueAt("s_password",pwd);								
				contexto.setValueAt("s_IdCliente",username);
				contexto.setValueAt("id_sesion",sesion1.getId());
					
				try {					
					// The client IP comes from the iv-remote-address header; any failure here is
					// ignored so the logon continues without it.
					ipCliente = req.getHeader("iv-remote-address");
					contexto.setValueAt("s_IPCliente",ipCliente);		
				}
				catch (Exception e) {					
				}			
							
				// A false result from completarLogon is journaled with type "1" and turned into an
				// exception, so no context is stored in the session.
				if (!completarLogon(contexto)) {
					setTipoLog("1");
					escribirDiario(contexto,"Usuario incorrecto");				  
					throw new Exception("Usuario incorrecto");
				}	
							
				contexto.unchain();
				sesion1.setAttribute("contexto",new ObjetoSerializable(contexto));
			}
			else {
			    setTipoLog("1");
			    // contexto is still null at this point, so the journal entry is written without a
			    // context.
			    escribirDiario(contexto,"Error en la seguridad");		
				throw new Exception("Error en la seguridad");
			}
		} catch(Exception e) {
			throw e;
		}
		
		return contexto;
	}
	
	
	/**
	 * Returns true only when both fields pass their length checks and checkpwdUser answers "OK".
	 * Otherwise it returns false and leaves the error details as request attributes. It sets the
	 * target to the error page first and replaces it with logonUrlTarget only on success.
	 */
	public boolean inicializarRegistro(HttpServletRequest req, HttpServletResponse resp,
			                                   String user, String password) throws BbvaException {
		boolean correcto = false;
		try {		   	   
		    setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonErrorPage"));
		    
                    // Pais y banco se leen de la configuracion
                    String Country = (String)Settings.getSettings().getValueAt("LogonHTMLClient.country");
                    String Bank = (String)Settings.getSettings().getValueAt("LogonHTMLClient.bank");
                    String PDGroup = (String)Settings.getSettings().getValueAt("LogonHTMLClient.pdGroup");
		    
		    int max_errors = 3;
		    boolean error = false;
			Vector VectorErrores = new Vector();
			
			String numtarjeta = new String();
			// Allowed lengths are 7 to 16 characters for the user and 4 to 6 for the password; for
			// example a 6-character user gets "entre 7 y 16 digitos". Only the length is checked.
			int numtarjetalongmin=7;
			int numtarjetalongmax=16;
			
			
		    String pwd = new String();
			int pwdlongmin=4;
			int pwdlongmax=6;
			
			try {
			  numtarjeta = user;
			  // A null field gets a placeholder and an error message, so both fields are still
			  // checked and every message is collected in one pass.
			  if (numtarjeta == null) {
				numtarjeta = new String(" ");
				error = true;
				VectorErrores.addElement("Se debe introducir el usuario<br/>");
			  }
			  else {
				if (numtarjeta.length() < numtarjetalongmin || numtarjeta.length() > numtarjetalongmax) {
					
					error = true;
					// The single-length wording is used only when min equals max, which the fixed
					// values here never do.
					if (numtarjetalongmin != numtarjetalongmax) 
						VectorErrores.addElement(new StringBuffer("El usuario debe tener entre ")
						                         .append(numtarjetalongmin).append(" y ")
						                         .append(numtarjetalongmax).append(" digitos<br/>").toString());
					else VectorErrores.addElement(new StringBuffer("El usuario debe tener ")
					                              .append(numtarjetalongmin).append(" digitos<br/>").toString());
				}//fin validar longitud min y max (numtarjeta)
			  }//fin validacion campo usuario

			  pwd = password;
			  if (pwd == null) {
				pwd = new String(" ");
				error = true;
				VectorErrores.addElement("Se debe introducir el password<br/>");
			  }
			  else {
					if (pwd.length() < pwdlongmin || pwd.length() > pwdlongmax) {
									
						error = true;
						if (pwdlongmin != pwdlongmax) 
							VectorErrores.addElement(new StringBuffer("El password debe tener entre ")
					                                 .append(pwdlongmin).append(" y ")
					                                 .append(pwdlongmax).append(" digitos<br/>").toString());
							    
						else VectorErrores.addElement(new StringBuffer("El password debe tener ")
						                              .append(pwdlongmin).append(" digitos<br/>").toString());
							
					}//fin validar longitud min y max (pwd)
			 }//fin validacion campo password

			// Errors are exposed as numerroreslogin (the count) and errorlogin0, errorlogin1 and
			// so on; for example, both fields missing gives a count of 2. The password API is not
			// called.
			if (error) {
			   req.setAttribute("usuario", " ");

 				req.setAttribute("errorlogin","[DATOS INCORRECTOS]");
				req.setAttribute("numerroreslogin",new StringBuffer().append(VectorErrores.size()).toString());
				for (int i=0;i<VectorErrores.size();i++) {
                    req.setAttribute(new StringBuffer("errorlogin"+i).toString(),(String)VectorErrores.elementAt(i));						
				}	
				return correcto;
			 } 

			System.out.println("Iniciando chequeo....");
		    // Passes the original password parameter, which equals pwd here because a null
		    // password has already returned.
		    String resultado = checkpwdUser(numtarjeta,password, 
                                        Country, Bank);
                    System.out.println("Usuario chequeado.....");
			// Only success switches the target to logonUrlTarget; a failure keeps the error page
			// and shows the bracketed result string.
			if (resultado.equals("OK")) {
                            setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonUrlTarget"));
		  	    req.setAttribute("usuario",numtarjeta);
			    req.setAttribute("errorlogin","");
			    correcto = true;
			}    
			else {
  		 	    req.setAttribute("usuario",numtarjeta);
			    req.setAttribute("errorlogin","["+resultado+"]");
			}
		}
		catch (Exception ex) {
  		 	req.setAttribute("usuario"," ");
			req.setAttribute("errorlogin","[DATOS NO PROCESABLES]");
			ex.printStackTrace();
		}
	}
	catch(DSEException ex) {
		Trace.trace(getClass().getName(),8,ex.toString());
		throw new BbvaException("Error de definicion de parametros de inicio");
	}
	return correcto;
  }

	/**
	 * When LogonHTMLClient.validaBD is "yes", loads the contract by logon code, password and
	 * product and throws if none is found. It then requires validarUsuario, copies the contract
	 * fields into the context, picks the language literal and initialises the allowed processes. A
	 * DSEException is only traced, and true is returned on every path that does not throw.
	 */
	public boolean inicializarUsuario(Context contexto) throws Exception {
		Contrato contrato = null;
		boolean correcto = false;
		boolean contratoEncontrado = true;
		try {
			try {
				if (((String)Settings.getSettings().getValueAt("LogonHTMLClient.validaBD")).equals("yes")) {
					contrato = new Contrato();
					contrato.setNumUsuario((String)contexto.getValueAt("s_cod_logon"));
					contrato.setPasswordLogon((String)contexto.getValueAt("s_password"));
					contrato.setProducto((String)contexto.getValueAt("s_producto"));
					String select = construyeSelect();
					Vector where = construyeWhere();
					if (!contrato.consultaContrato((String)Settings.getSettings().getValueAt("LogonHTMLClient.tablaReferencia"),select,where)) {
						contratoEncontrado = false;
					}
				}
			} catch (Exception e) {
				// Any error while setting up the lookup, including a missing validaBD setting, is
				// traced and the database check skipped, leaving contratoEncontrado true.
				Trace.trace(getClass().getName(),32,"","No se ha definido validacion por base de Datos. "+e.toString());
			}
			if (!contratoEncontrado) {
				setTipoLog("1");
	    		escribirDiario(contexto,"Usuario no encontrado");
				throw new Exception("Usuario no encontrado");
			}
			if (!validarUsuario(contexto)) {
				setTipoLog("1");
			    escribirDiario(contexto,"Usuario no validado");
				throw new Exception("Usuario no validado");
			}		
			if (contrato != null) {
			contexto.setValueAt("s_cod_nomconta",contrato.getNombre());
			contexto.setValueAt("s_cod_password",contrato.getPassword());

			contexto.setValueAt("s_idioma",contrato.getIdioma());
			contexto.setValueAt("s_tim_acceso",contrato.getTimeAcceso());
			}
			// If no contract was loaded, the call on contrato throws and the empty catch leaves
			// s_lit_idioma unset; the same happens when a language setting is missing.
			try { 
				if (((String)Settings.getSettings().getValueAt("HTMLClient.multiIdioma")).equals("yes")) {
					boolean encontrado = false;
					// idiomasActivos is a "|"-separated list. For example, with "ES|EN" and a
					// contract language whose literal is "EN", s_lit_idioma becomes the configured
					// separator followed by "EN"; with no match it becomes the separator followed
					// by defectoIdiomaActivo.
					StringTokenizer st = new StringTokenizer((String)Settings.getSettings().getValueAt("HTMLClient.idiomasActivos"),"|");
					while (st.hasMoreTokens() && !encontrado) {
						String s = st.nextToken();
						if (s.equals(Idioma.getLiteral(contrato.getIdioma())))
							encontrado = true;
					}
					if (encontrado)
					  contexto.setValueAt("s_lit_idioma",new StringBuffer(String.valueOf((String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma"))).append(Idioma.getLiteral(contrato.getIdioma())).toString());
				    else
					  contexto.setValueAt("s_lit_idioma",new StringBuffer(String.valueOf((String)Settings.getSettings().getValueAt("HTMLClient.separadorIdioma"))).append((String)Settings.getSettings().getValueAt("HTMLClient.defectoIdiomaActivo")).toString());
				}
			}
			catch(Exception e) {

			}
			ProcesosPermitidos.inicializarUsuario(contexto); 
		}
		catch(DSEException e) {
			Trace.trace(getClass().getName(),64,new StringBuffer(String.valueOf(getClass().getName())).append(" : ").append(e.getMessage()).toString());
		}
		return true;
	}

	public void inicializarValores() {
		super.inicializarValores();		
	}

	/**
	 * Entry point for every request method: it resets the base values, reads the credentials, sets
	 * the success page as target and builds the session context. An exception from those steps
	 * sends the user to the page getJspFile resolves for logonErrorPage, with the exception under
	 * "error". Errors after the context exists are only printed and journaled, without a forward.
	 */
	public void service(HttpServletRequest req,HttpServletResponse resp) throws java.io.IOException {
		HttpSession sesion = null;
		Context contexto = null;
		String action = null;
		String jspFile = null;
		JspFormat fmt = null;
		Hashtable tabla = null;
		String username = null;
		String password = null;
		
		inicializarValores();
		try {
			
			String [] userpwd = doPostLocal (req, resp);
			username = userpwd[0];
			password = userpwd[1];

			setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonUrlTarget"));

			contexto = inicializarConexion(req,resp,username,password);
            
				try {
					if (req.getSession().getId() == null) 
						setUrlTarget((String)Settings.getSettings().getValueAt("HTMLClient.noSessionPage"));				
					// With a context, the SessionJspFmt format turns it into a table exposed as
					// "datos", a type "0" journal entry is written, and the request is forwarded
					// to the current target.
					if (contexto == null) {
		                setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonErrorPage"));
						} else {
						fmt = (JspFormat)FormatElement.readObject("SessionJspFmt");
						tabla = fmt.format(contexto);
						req.setAttribute("datos",tabla);
						setTipoLog("0");
						escribirDiario(contexto);
						getServletContext().getRequestDispatcher(getUrlTarget()).forward(req,resp);
					}
				} catch(Exception e) {
					e.printStackTrace();
					setTipoLog("1");
					escribirDiario(contexto,e.getMessage());
				}  			
			
		} catch(Exception e) {
			try {
				Trace.trace(getClass().getName(),8,new StringBuffer(String.valueOf(getClass().getName())).append(": ").append(e.getMessage()).toString());
				req.setAttribute("error",e);
				setUrlTarget((String)Settings.getSettings().getValueAt("LogonHTMLClient.logonErrorPage"));
				setTipoLog("1");
				escribirDiario(contexto,e.getMessage());
				jspFile = getJspFile(contexto,getUrlTarget());
				getServletContext().getRequestDispatcher(jspFile).forward(req,resp);
			}
			catch(Exception excp) {
				excp.printStackTrace();
			}
		}
	}

	/**
	 * Reads EST_ESTADO from BDUS.TBDUSREF for the context's channel, bank and logon code, with the
	 * logon code bound as a parameter. The status is stored through setEstado, and esValido
	 * decides the result.
	 */
	public boolean validarUsuario(Context contexto) throws SQLException {
		int estado = 0;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		String query = null;
		try {
			
			conn = ConsultaBDPorDefecto.getConexionDefectoHost();
			query = "SELECT EST_ESTADO FROM BDUS.TBDUSREF ";
			query = new StringBuffer(String.valueOf(query)).append("WHERE COD_CANALDI= ").append(contexto.getValueAt("s_canal")).toString();
			query = new StringBuffer(String.valueOf(query)).append(" AND COD_BANCOINT= ").append(contexto.getValueAt("s_cod_bancoint")).toString();
			query = new StringBuffer(String.valueOf(query)).append(" AND COD_LOGONAPL= ?").toString();
			
			stm = conn.prepareStatement(query);
			stm.setString(1, contexto.getValueAt("s_cod_logon").toString());
			rs = stm.executeQuery();
			if (rs != null) {
				// With several matching rows the last row's status wins. With none, the exception
				// is traced and estado stays 0, and that 0 still goes to setEstado and esValido.
				if (rs.next()) {
					do {
					 	estado = rs.getInt(1);							
					} while(rs.next());
					}
				else
					throw new Exception("No se han encontrado registros en TBDUSREF");	
			} 
			else
				throw new Exception("No se han encontrado registros en TBDUSREF");					
		}
		catch(Exception e) {
			Trace.trace(getClass().getName(),8,"","Error en LogonServlet en validarUsuario: "+e.toString());
		}
		finally {
			if(stm != null) try{stm.close();}catch(SQLException e){Trace.trace(this.getClass().getName(),8,new StringBuffer(String.valueOf(this.getClass().getName())).append("(eliminar):: Error al cerrar el statement: ").append(e).toString());}
			 // The connection is closed only if still open; an SQLException from isClosed or close
			 // propagates as declared.
			 if (conn != null && !conn.isClosed()) {
			   conn.close();
			 }
		}
		setEstado(estado);
		return esValido(estado);
	}	
	
}
