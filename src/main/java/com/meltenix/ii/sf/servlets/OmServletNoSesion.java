package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.Context;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Esta clase no accede a la sesion para acceder al
 * contexto, sino al context del request.
 */
public abstract class OmServletNoSesion extends OperacionCBTFServlet
{
    public Context getCurrentContextForSession(HttpServletRequest req)
        throws ServletException
    {
        return (Context)req.getAttribute("contexto");

    }

    /**
     * Libera la OM y desencadena el contexto de sesion cuando falla la instanciacion de la OM
     * o el desformateo del mensaje.
     */
    protected void liberarContextos(OperacionMulticanal om, Context sesionContext, HttpServletRequest request)
    {
        try {
            if (om != null)
                om.prune();
        } catch (Exception e) {
        }
        try {
            if (sesionContext != null)
                desencadenarContexto(request);
        } catch (Exception e) {
        }
    }
}
