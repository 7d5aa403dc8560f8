package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.Context;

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
}
