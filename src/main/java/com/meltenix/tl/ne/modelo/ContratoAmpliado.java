package com.meltenix.tl.ne.modelo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Contract that also reads the logon: the select has the columns name, language, password,
 * logon, access time, in this order.
 */
public class ContratoAmpliado extends Contrato {
    private String logon;

    /**
     * Logon is column 4, which moves access time to column 5. The select must list five columns in
     * this order.
     */
    protected void leerContrato(ResultSet rs) throws SQLException
    {
        nombre = valor(rs, 1);
        idioma = valor(rs, 2);
        password = valor(rs, 3);
        logon = valor(rs, 4);
        timeAcceso = valor(rs, 5);
    }

    public String getLogon() {
        return logon;
    }
}
