/*
 * JSP custom tag that turns its attributes into a JSON message filter and queues it in page scope
 * for server-side or client-side delivery. The JSP container calls the setters before doStartTag.
 * The setters check and convert the raw attribute strings, and each rejected value becomes a text
 * message in errores. doStartTag then either logs those messages or calls generarFiltro to build
 * the filter. It hands the filter to addFiltroServidor and/or addFiltroCliente, which append
 * tagged copies to the page attributes GUCFiltrosServidor and GUCFiltrosCliente. generarFiltro
 * also keeps a per-page counter in the page attribute cuentaIdMensaje, so each tag on the page
 * gets its own idMensaje.
 */
package com.meltenix.ii.sf.guc.tags;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;

import java.util.ArrayList;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag handler whose fields hold the validated attribute values between the setter calls and
 * doStartTag.
 */
public class Guc extends TagSupport {

    private static final long serialVersionUID = 2614566549193325528L;
	
    // Parametros especificos del filtro
	protected String idSesion 			= "sesion";
	/**
	 * Messages from rejected attributes. If any are present, doStartTag builds no filter and
	 * enviarErrores logs and drains them instead.
	 */
	protected ArrayList errores 		= null;
	
	/**
	 * Set only inside generarFiltro from the page counter; -1 means no filter has been built yet.
	 */
	protected int idMensaje				= -1;
	protected String codigoTipoMensaje 	= "";
	/**
	 * -1 means no valid priority was given; generarFiltro then writes an empty string.
	 */
	protected int prioridad 			= -1;
	protected String idFamilia 			= "";
	protected String tipoConsulta 		= "";
	/**
	 * -1 means unset; generarFiltro turns that into "1", not an empty string.
	 */
	protected int numeroMaxMensajes 	= -1;
	protected String contenedor 		= "";

	// Parametros de posicion
	protected String tipo 				= "";
	protected String top 				= "";
	protected String left 				= "";
	protected String layout 			= "";

	// Parametros de dimensiones
	protected String ancho 				= "";
	protected String alto 				= "";

	// Configuracion del contenedor
	protected int tiempoPresentacion	= -1;
	protected String esDraggable 		= "";
	protected String esResizable 		= "";
	protected String modoPres 			= "";
	/**
	 * 1 = server, 2 = client, 3 = both, as mapped by setTipoComunicacion and switched on in
	 * doStartTag; it stays 1 when the attribute is absent.
	 */
	protected int tipoComunicacion 		= 1;
	protected String fteActiva 			= "";
	protected String esBrowsable 		= "";
	protected String tipoDatos 			= "";
	protected String efecto 			= "";
	protected String claseCSS 			= "";
	protected String sobreescribir 		= "";
	/**
	 * Unit codes checked by the setters: "0" percent, "1" px, "2" pt.
	 */
	protected String indUDSAlto 		= "";
	protected String indUDSAncho 		= "";
	protected String toolbar 			= "";

	public Guc() {
	        
            this.errores = new ArrayList();
	}
	
	public void setCodigoTipoMensaje(String codigoTipoMensaje) {
		this.codigoTipoMensaje = codigoTipoMensaje;
	}

	/**
	 * A value that does not parse, such as "alta", leaves prioridad at -1 and records the
	 * NumberFormatException text in errores.
	 */
	public void setPrioridad(String prioridad) {
		try {
		    this.prioridad = Integer.parseInt(prioridad);
		} catch (Exception e) {
		    this.errores.add(new StringBuffer("Error al convertir prioridad a entero: ").append(e).toString());
		}
	}
	
	public void setIdFamilia(String idFamilia) {
		this.idFamilia = idFamilia;
	}
	
	/**
	 * Case-insensitive, so "a" is stored as "A". Any other letter keeps the empty default and adds
	 * an error.
	 */
	public void setTipoConsulta(String tipoConsulta) {
		if (tipoConsulta.equalsIgnoreCase("A")) {
			this.tipoConsulta = "A";
		} else if (tipoConsulta.equalsIgnoreCase("P")) {
			this.tipoConsulta = "P";
		} else {
			this.errores.add("Valor no valido para tipoConsulta. Usar a/p");
		}
	}
	
	public void setNumeroMaxMensajes(String numeroMaxMensajes) {
		try {
		    this.numeroMaxMensajes = Integer.parseInt(numeroMaxMensajes);
		} catch (Exception e) {
		    this.errores.add(new StringBuffer("Error al convertir numeroMaxMensajes a entero: ").append(e).toString());
		}
	}
	
	public void setContenedor(String contenedor) {
		this.contenedor = contenedor;
	}
	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	public void setTop(String top) {
		this.top = top;
	}
	
	public void setLeft(String left) {
		this.left = left;
	}
	
	public void setLayout(String layout) {
		this.layout = layout;
	}
	
	public void setAlto(String alto) {
		this.alto = alto;
	}
	
	public void setAncho(String ancho) {
		this.ancho = ancho;
	}
	
	/**
	 * Same pattern as setPrioridad: a failed parse keeps -1 and logs the exception through
	 * errores.
	 */
	public void setTiempoPresentacion(String tiempoPresentacion) {
		try { 
		    this.tiempoPresentacion = Integer.parseInt(tiempoPresentacion);
		} catch(Exception e) {
		    this.errores.add(new StringBuffer("Error al convertir tiempoPresentacion a entero: ").append(e).toString());
		}
	}
	
	/**
	 * Exact match only. Values such as " 1" or "true" are rejected and the field keeps its empty
	 * default.
	 */
	public void setEsDraggable(String esDraggable) {
		if (esDraggable.equals("1") || esDraggable.equals("0")) {
		    this.esDraggable = esDraggable;
		} else {
		    this.errores.add(new StringBuffer("Valor esDraggable no valido: ").append(esDraggable).append(", usar 0/1").toString());
		}
	}
	
	public void setEsResizable(String esResizable) {
		if (esResizable.equals("1") || esResizable.equals("0")) { 
		    this.esResizable = esResizable;
		} else {
		    this.errores.add(new StringBuffer("Valor esResizable no valido: ").append(esResizable).append(", usar 0/1").toString()); 
		}
	}
	
	/**
	 * Accepts exactly "0", "1" or "2"; anything else is rejected.
	 */
	public void setModoPres(String modoPres) {
		if (modoPres.equals("0") || modoPres.equals("1") || modoPres.equals("2")) {
		    this.modoPres = modoPres;
		} else {
		    this.errores.add(new StringBuffer("Valor modoPres no valido: ").append(modoPres).append(", usar 0/1/2").toString());
		}
	}
	
	public void setEsBrowsable(String esBrowsable) {
		if (esBrowsable.equals("1") || esBrowsable.equals("0")) {
		    this.esBrowsable = esBrowsable;
		} else {
		    this.errores.add(new StringBuffer("Valor esBrowsable no valido: ").append(esBrowsable).append(", usar 0/1").toString());
		}
	}

	public void setSobreescribir(String sobreescribir) {
		if(sobreescribir.equals("0") || sobreescribir.equals("1")) {
		    this.sobreescribir = sobreescribir;
		} else {
		    this.errores.add(new StringBuffer("Valor sobreescribir no valido: ").append(sobreescribir).append(", usar 0/1").toString());
		}
	}
	
	/**
	 * Only the three unit codes are accepted, and the error text lists their meaning.
	 */
	public void setIndUDSAlto(String indUDSAlto) {
	    if(indUDSAlto.equals("0") || indUDSAlto.equals("1") || indUDSAlto.equals("2")) {
			this.indUDSAlto = indUDSAlto;
	    } else {
                this.errores.add(new StringBuffer("Valor indUDSAlto no valido: ").append(indUDSAlto).append(", usar 0 para %, 1 para px, 2 para pt").toString());
            }
	}

	public void setIndUDSAncho(String indUDSAncho) {
	    if(indUDSAncho.equals("0") || indUDSAncho.equals("1") || indUDSAncho.equals("2")) {
		this.indUDSAncho = indUDSAncho;
	    } else {
                this.errores.add(new StringBuffer("Valor indUDSAncho no valido: ").append(indUDSAncho).append(", usar 0 para %, 1 para px, 2 para pt").toString());
            }
	}
	
	/**
	 * Same exact "0"/"1" check as the other flags.
	 */
	public void setToolbar(String toolbar) {
		if(toolbar.equals("0") || toolbar.equals("1")) {
		    this.toolbar = toolbar;
		} else {
		    this.errores.add(new StringBuffer("Valor toolbar no valido: ").append(toolbar).append(", usar 0/1").toString()); 
		}
	}

	public void setFteActiva(String fteActiva) {
		this.fteActiva = fteActiva;
	}

	public void setTipoDatos(String tipoDatos) {
		this.tipoDatos = tipoDatos;
	}

	public void setEfecto(String efecto) {
		this.efecto = efecto;
	}

	public void setClaseCSS(String claseCSS) {
		this.claseCSS = claseCSS;
	}
	
	/**
	 * Maps "s" to 1, "c" to 2 and "h" to 3, ignoring case. An unknown letter sets 0 and records an
	 * error, so doStartTag never reaches the switch with 0. A null value throws inside the try and
	 * is recorded instead, keeping the previous value.
	 */
	public void setTipoComunicacion(String tipoComunicacion) {
	    try {
			if (tipoComunicacion.equalsIgnoreCase("s")) {
			    this.tipoComunicacion = 1;
			} else if (tipoComunicacion.equalsIgnoreCase("c")) {
			    this.tipoComunicacion = 2;
			} else if (tipoComunicacion.equalsIgnoreCase("h")) { 
			    this.tipoComunicacion = 3;
			} else {
			    this.tipoComunicacion = 0; 
			    this.errores.add(new StringBuffer("Valor de tipoComunicacion erroneo(").append(tipoComunicacion.toLowerCase()).append("), usar cliente (c), servidor (s) o hibrido (h)").toString());
			}
        } catch(Throwable th) {
            this.errores.add(new StringBuffer("Error al leer tipoComunicacion: ").append(th).toString());
        }
	}
		
	/** 
	 * Si faltan los parametros obligatorios, devolverá null y el doStartTag 
	 * al obtener null, no enviara mensaje 
	 * @return JSON de los parametros a ser utilizado por el filtro.
	 * @throws GucException
	 */
    protected JSONObject generarFiltro() throws GucException {
	// Stays null when a required parameter is missing; doStartTag treats null as "send nothing".
	JSONObject filtrer = null;

	JSONObject pJson = null;
	JSONObject dJson = null;
	JSONObject fJson = null;
	
	String temp="";

	try {	    
	    // codigoTipoMensaje and idFamilia are both required. Missing either one only logs and
	    // skips building; it does not throw.
	    if ((this.codigoTipoMensaje==null) || (this.codigoTipoMensaje.length()<=0) ||
	    	(this.idFamilia==null) || (this.idFamilia.length()<=0)) {
	    	FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00004| Faltan parametros al generar el filtro", "Los parametros idFamilia y codigoTipoMensaje son obligatorios", this.idSesion);
	    } else {
	    	filtrer = new JSONObject();
	    	pJson = new JSONObject();
	    	dJson = new JSONObject();
	    	fJson = new JSONObject();
	    
	    	// The counter is stored as a String (see the setAttribute below), so the cast holds.
	    	// The first tag on a page gets 1; if the attribute holds "2", this tag gets 3.
	    	if(pageContext.getAttribute("cuentaIdMensaje")!=null) {
	    		this.idMensaje = Integer.parseInt((String) pageContext.getAttribute("cuentaIdMensaje")) + 1;
	    	} else {    
                    this.idMensaje = 1;
                }
	    	
	    	// Written back before the filter is finished, so a later failure in this method still
	    	// uses up the number.
	    	pageContext.setAttribute("cuentaIdMensaje", String.valueOf(this.idMensaje));
	    	
	    	filtrer.put("idMensaje", this.idMensaje);
	    	filtrer.put("codigoTipoMensaje", this.codigoTipoMensaje);
	    	
	    	// A negative value means unset and is sent as an empty string.
	    	temp = (this.prioridad>=0 ? Integer.toString(this.prioridad) : "");
	    	filtrer.put("prioridad", temp);

            // Splits on commas and swallows the whitespace around them: "A , B,C" becomes
            // ["A","B","C"]. The array goes under "familia", not straight into idFamilia.
            String[] aux = this.idFamilia.split("\\s*,\\s*");

            fJson.put("familia", aux);

	    	filtrer.put("idFamilia", fJson);
	    	filtrer.put("tipoConsulta", this.tipoConsulta);
	    	// Unlike the other optional numbers, an unset maximum defaults to "1".
	    	temp = (this.numeroMaxMensajes>=0 ? Integer.toString(this.numeroMaxMensajes) : "1");
	    	filtrer.put("numeroMaxMensajes", temp);
	    	filtrer.put("contenedor", this.contenedor);
			
	    	// Position group; sobreescribir is carried here rather than at the top level.
	    	pJson.put("tipo", this.tipo);
	    	pJson.put("top", this.top);
	    	pJson.put("left", this.left);
	    	pJson.put("layout", this.layout);
	    	pJson.put("sobreescribir", this.sobreescribir);
	    	filtrer.put("posicion", pJson);

                // Dimension group pairs each size with its unit code from indUDSAlto/indUDSAncho.
                dJson.put("alto", this.alto);
                dJson.put("ancho", this.ancho);
                dJson.put("indUDSAlto", this.indUDSAlto);
                dJson.put("indUDSAncho", this.indUDSAncho);
                filtrer.put("dimensiones", dJson);

                // Unset presentation time (-1) is sent as an empty string.
                temp = (this.tiempoPresentacion>=0 ? Integer.toString(this.tiempoPresentacion) : "");
                filtrer.put("tiempoPresentacion", temp);
                filtrer.put("esDraggable", this.esDraggable);
                filtrer.put("esResizable", this.esResizable);
                filtrer.put("modoPres", this.modoPres);
                filtrer.put("fteActiva", this.fteActiva);
                filtrer.put("esBrowsable", this.esBrowsable);
                filtrer.put("tipoDatos", this.tipoDatos);
                filtrer.put("efecto", this.efecto);
                filtrer.put("claseCSS", this.claseCSS);
                filtrer.put("toolbar", this.toolbar);
   	    }
	} catch (Throwable th) {
	    filtrer = null;
	    FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01024| Error al generar el filtro");
		return filtrer;
	}
	return filtrer;
	}
	
	/**
	 * Añade el filtro al arreglo de filtros a enviar del cliente
	 * @param filtr JSON devuelto por generarFiltro()
	 */
        protected void addFiltroCliente(JSONObject filtr) {
            // Does nothing but log a warning when client messages are disabled, so the filter is
            // dropped for this path.
            if (FuncionesGuc.estaActivadoGucCliente()) {
                // Refreshes the session id used in the log entries written below.
                this.idSesion = pageContext.getSession().getId();
                try {
                    // Works on a copy made by serialising and reparsing. Adding tipoComunicacion
                    // therefore never touches the shared filter, so in mode 3 the client copy gets
                    // "c" and the server copy "s".
                    JSONObject filtro = new JSONObject(filtr.toString());
                    // Page-scoped array shared by every Guc tag on the page; each call appends one
                    // entry. setAttribute is needed to store the array the first time it is
                    // created.
                    JSONArray filtros = (JSONArray)pageContext.getAttribute("GUCFiltrosCliente");
                    if(filtros==null) {
                        filtros = new JSONArray();
                    }            
                    filtro.put("tipoComunicacion", "c");
                    filtros.put(filtro);
                    pageContext.setAttribute("GUCFiltrosCliente", filtros);
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Filtro de Cliente Añadido", filtro.toString(), this.idSesion);
                } catch(JSONException jsone) {
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00005| Etiqueta <abad:Guc/>", new StringBuffer("Error al añadir tipoComunicacion en el filtro cliente: ").append(jsone).toString(), this.idSesion);
                } catch(Throwable th) {
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00005| Etiqueta <abad:Guc/>", new StringBuffer("Error al añadir filtro cliente: ").append(th).toString(), this.idSesion);
                }
            } else {
                FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-00002| NO ESTAN ACTIVADOS MENSAJES EN CLIENTE", "Se está pidiendo un mensaje de tipo cliente en la etiqueta <abad:Guc>", this.idSesion);
            }
        }

	
	/**
	 * Añade el filtro al arreglo de filtros a enviar del servidor
	 * @param filtr JSON devuelto por generarFiltro()
	 */
        protected void addFiltroServidor(JSONObject filtr) {
            // Server counterpart of addFiltroCliente. It reuses the idSesion that doStartTag
            // already set.
            if (FuncionesGuc.estaActivadoGucServidor()) {
                try {
                    JSONObject filtro = new JSONObject(filtr.toString());
                    // Same accumulate-and-store pattern as the client array, kept under its own
                    // attribute name.
                    JSONArray filtros = (JSONArray)pageContext.getAttribute("GUCFiltrosServidor");
                    if(filtros==null) {
                        filtros = new JSONArray();
                    }
                    // Marks this copy as server-bound; the filter passed in keeps no
                    // tipoComunicacion key.
                    filtro.put("tipoComunicacion", "s");
                    filtros.put(filtro);
                    pageContext.setAttribute("GUCFiltrosServidor", filtros);
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Filtro de Servidor Añadido", filtro.toString(), this.idSesion);
                } catch(JSONException jsone) {
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00005| Etiqueta <abad:Guc/>", new StringBuffer("Error al añadir tipoComunicacion en el filtro servidor: ").append(jsone).toString(), this.idSesion);
                } catch(Throwable th) {
                    FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00005| Etiqueta <abad:Guc/>", new StringBuffer("Error al añadir filtro servidor: ").append(th).toString(), this.idSesion);
                }
            } else {
                FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-00001| NO ESTAN ACTIVADOS MENSAJES EN SERVIDOR", "Se está pidiendo un mensaje de tipo servidor en la etiqueta <abad:Guc>", this.idSesion);
            }
        }

	
	/**
	 * Logs and removes each message in the order it was added, so errores is empty afterwards. A
	 * logging failure leaves the remaining messages in place.
	 */
	public void enviarErrores() throws Exception {
	    while (!this.errores.isEmpty()) {
	        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00001| <abad:Guc/> Error al introducir parametro.", (String)this.errores.remove(0), this.idSesion);
	    }
	}

	/**
	 * Procesa los atributos de la etiqueta, llenando las estructuras correspondientes
	 * @return EVAL_PAGE
	 */
	public int doStartTag() {
	   // When neither channel is enabled the tag does nothing at all, not even log its attribute
	   // errors.
	   if (FuncionesGuc.estaActivadoGucServidor() || FuncionesGuc.estaActivadoGucCliente()) {
	    try {
                this.idSesion = pageContext.getSession().getId();
                // A single rejected attribute suppresses the whole filter, so a partly valid
                // configuration is never queued.
                if (this.errores.isEmpty()) {
                    JSONObject filtro = generarFiltro();
                    if (filtro != null) {
                        // Mode 3 queues the client copy first and then the server copy. A value
                        // outside 1 to 3 queues nothing.
                        switch (tipoComunicacion) {
                            case 1:
                                addFiltroServidor(filtro);
                                break;
                            case 2:
                                addFiltroCliente(filtro);
                                break;
                            case 3:
                                addFiltroCliente(filtro);
                                addFiltroServidor(filtro);
                                break;
                        }
                    } else {
                        // Reached when generarFiltro returns null, which happens when a required
                        // parameter is missing.
                        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00003| <abad:Guc /> Error al generar filtro", "generarFiltro ha devuelto un filtro nulo", this.idSesion);
		    }
	        } else {
	            enviarErrores();
	        }
	    } catch (Throwable th) {
	        // Catches any failure in this block, including a lanzarGucException result from
	        // generarFiltro, so an error here never breaks page rendering.
	        FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00002| <abad:Guc /> Error al generar filtro", th.toString(), this.idSesion);
	    }
	   }
		// Page evaluation always continues, whether or not a filter was queued.
		return EVAL_PAGE;
	}

	
	/**
	 * No end-tag work is needed because all processing happens in doStartTag.
	 */
	public int doEndTag() {
		return EVAL_PAGE;
	}

}
