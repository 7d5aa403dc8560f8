package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaFormateo;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Clase de desformateo de los datos recibidos en el mensaje, creando el
 * contexto de entrada y recuperando el formato para dar salida al mensaje
 * de respuesta.
 */
public class OmData{

    /**
     * Filled by obtenerKcolls. It must be set before desformatearCabecera, which reads it.
     */
    public KeyedCollection arquitectura;

    private String nombre;

    private String nombreFmtEntrada;
    public String nombreFmtSalida;

    private KeyedCollection formateo;

    private CapaFormateo capaFormateo;

    private String nombreArquitectura;

    /**
     * Desformatea la cabecera que nos llega en el mensaje entrante de la cola
     * para un posterior tratamiento de los datos del mensaje. Esto es lo
     * primero que hay que hacerlo para recuperar la propiedades del mensaje.
     * Este mecanismo lo emula el servlet de Milos.
     * 
     * @param mensaje
     *            mensaje recibido de la cola en texto
     * @return String
     */
    public String desformatearCabecera(String mensaje) throws BbvaARQException {
        String propiedad = null;

        try {

            propiedad = "CapaFormateo.Nombre";
            // The formatting layer class is named by "CapaFormateo.Nombre" and needs a public
            // no-argument constructor. Reflection failures map to ARQ0001010.
            CapaFormateo capaFormateo = (CapaFormateo) Class.forName(
                    (String) getArquitectura().getValueAt(propiedad))
                    .newInstance();

            capaFormateo.setArquitectura(arquitectura);

            // The layer receives a fresh context that holds only the header format collection.
            Context contextoTemporal = new Context();
            KeyedCollection kCollContexto = new KeyedCollection();
            kCollContexto.addElement(getFormateo());
            contextoTemporal.setKeyedCollection(kCollContexto);
            capaFormateo.setContexto(contextoTemporal);

            capaFormateo.inicializarCabeceraRecepcion();

            String nuevoMensaje = mensaje;

            // Si la longitud de cabecera de recepcion no es "2", se predesformatea
            if (!getArquitectura().getValueAt("CapaFormateo.LongitudCabeceraRecepcion").equals("2")) {
                nuevoMensaje = predesformatearCabecera(mensaje);
            }

            nuevoMensaje = capaFormateo.desformatearCabecera(nuevoMensaje);

            // Stored only after unformatting succeeds, so a failed call leaves the previous layer
            // in place.
            setCapaFormateo(capaFormateo);

            return nuevoMensaje;

        } catch (DSEObjectNotFoundException dseONFE) {
            Trace.trace(
                    this.getClass().getName(),
                    8,
                    "Error al cargar el dato: " + propiedad);
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00",
                    "01009", dseONFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        } catch (ClassCastException cCE) {
            Trace.trace(
                    this.getClass().getName(),
                    8,
                    "Error al cargar el dato: " + propiedad);
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009", "00",
                    "01009", cCE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;
        }

        catch (ClassNotFoundException cNFE) {
            // Capturar excepciones de la creacion de objeto de la capa/modulo
            // de formateo.
            Trace.trace(
                    this.getClass().getName(),
                    8,
                    "Error al cargar capa: " + propiedad + ", mensaje error: "
                            + cNFE.getMessage());
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00",
                    "01020", cNFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        } catch (InstantiationException iE) {
            // Capturar excepciones de la creacion de objeto de la capa/modulo
            // de formateo.
            Trace.trace(
                    this.getClass().getName(),
                    8,
                    "Error al cargar capa: " + propiedad + ", mensaje error: "
                            + iE.getMessage());
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00",
                    "01020", iE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        } catch (IllegalAccessException iAE) {
            // Capturar excepciones de la creacion de objeto de la capa/modulo
            // de formateo.
            Trace.trace(
                    this.getClass().getName(),
                    8,
                    "Error al cargar capa: " + propiedad + ", mensaje error: "
                            + iAE.getMessage());
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001010", "00",
                    "01020", iAE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        }
    }

    /**
     * Metodo get de arquitectura
     * 
     * @return KeyedCollection
     */
    public KeyedCollection getArquitectura() {
        return this.arquitectura;
    }

    /**
     * Metodo get de capaFormateo
     * 
     * @return CapaFormateo
     */
    public CapaFormateo getCapaFormateo() {
        return this.capaFormateo;
    }

    /**
     * Metodo get de formateo
     * 
     * @return KeyedCollection
     */
    public KeyedCollection getFormateo() {
        return this.formateo;
    }

    /**
     * Metodo get de nombre
     * 
     * @return String
     */
    public String getNombre() {
        return this.nombre;
    }

    /**
     * Metodo get de nombreArquitectura
     * 
     * @return String
     */
    public String getNombreArquitectura() {
        return this.nombreArquitectura;
    }

    /**
     * Metodo get de nombreFmtEntrada
     * 
     * @return String
     */
    public String getNombreFmtEntrada() {
        return this.nombreFmtEntrada;
    }

    /**
     * Metodo get de nombreFmtSalida
     * 
     * @return String
     */
    public String getNombreFmtSalida() {
        return this.nombreFmtSalida;
    }

    /**
     * A partir del mensaje recibido se obtiene el identificador de la OM
     * (nombre del mensaje y de la operacion que se usara) y los formatos de
     * entrada y salida.
     * 
     * @param mensaje
     *            mensaje recibido de la cola.
     * @return String
     */
    public String obtenerDatos(String mensaje) throws BbvaARQException {
        String flagOmData = null;

        try {
            try {
                // A missing or unreadable "flagOMData" setting counts as no flag.
                flagOmData = (String) Settings.getSettings().getValueAt("flagOMData");
            } catch (Throwable thr) {
                flagOmData = null;
            }

            if (flagOmData != null && flagOmData.equalsIgnoreCase("latam")) {

                // With "latam", the last character becomes a space, for example "ABCD" becomes
                // "ABC ". An empty message throws StringIndexOutOfBoundsException, which the
                // catches below do not handle.
                int iLong = mensaje.length();

                String sParte1 = mensaje.substring(0, iLong - 1);
                String sParte2 = mensaje.substring(iLong);

                mensaje = sParte1 + " " + sParte2;
            }

            // Obtenemos los KColl necesarios para la capa de formateo.
            obtenerKcolls();
            
            // Desformatear la cabecera del mensaje.
            String nuevoMensaje = desformatearCabecera(mensaje);
            
            // Obtener el identificador de OM usado a partir de
            // CabAA01.CodTransac, CodTipOper, CodSubtipo, CodVersion y
            // XtiSalida
            String identificador = obtenerIdOM();
            
            // Obtener de "files.omdata" el nombre de la operacion y los
            // formatos de entrada y salida
            String sgmlOmData = (String)Settings.getSettings().getValueAt("files.omdata");
            // The trimmed id is the key of an entry in the file named by "files.omdata". That
            // entry supplies the OM name and the input and output formats.
            KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject(identificador, sgmlOmData);

            setNombre((String) datos.getValueAt("nombreOm"));
            setNombreFmtEntrada((String) datos.getValueAt("FormatoDatosRecepcion"));
            setNombreFmtSalida((String) datos.getValueAt("FormatoDatosEnvio"));
            
            return nuevoMensaje;

        } catch (DSEObjectNotFoundException dseONFE) {

            Trace.trace(this.getClass().getName(),
                    8, this.getClass().getName()
                            + "(obtenerDatos):: Error al obtener el "
                            + "files.omdata" + ": " + dseONFE);
            
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001011", "00",
                    "01011", dseONFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        } catch (IOException e) {

            Trace.trace(this.getClass().getName(),
                    8, this.getClass().getName()
                            + "(obtenerDatos):: Error al cargar el "
                            + "files.omdata" + ": " + e);
            
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001011", "00",
                    "01011", e);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        }
    }
    

    /**
     * Metodo que devuelve el identificador de la OM(operacion) concatenando,
     * bajo el formato de cabecera de recepcion, CabAA01.CodTransac,
     * CabAA01.CodTipOper, CabAA01.CodSubtipo, CabAA01.CodVersion y
     * CabAA01.XtiSalida. Si alguno no existe, se usa "CodOm" del formateo.
     * 
     * @return String
     */
    public String obtenerIdOM() throws BbvaARQException {
        String propiedad = null;
        String identificador = null;
        
        try {
            // Every key is prefixed with the receive header format name of the layer stored by
            // desformatearCabecera, so that method must run first.
            propiedad = this.capaFormateo.getNFmtCabeceraRecepecion()
                    + ".CabAA01.CodTransac";
            identificador = (String) this.getCapaFormateo().getContexto()
                    .getValueAt(propiedad);

            propiedad = this.capaFormateo.getNFmtCabeceraRecepecion()
                    + ".CabAA01.CodTipOper";
            identificador += (String) this.getCapaFormateo().getContexto()
                    .getValueAt(propiedad);

            propiedad = this.capaFormateo.getNFmtCabeceraRecepecion()
                    + ".CabAA01.CodSubtipo";
            identificador += (String) this.getCapaFormateo().getContexto()
                    .getValueAt(propiedad);

            propiedad = this.capaFormateo.getNFmtCabeceraRecepecion()
                    + ".CabAA01.CodVersion";
            identificador += (String) this.getCapaFormateo().getContexto()
                    .getValueAt(propiedad);

            propiedad = this.capaFormateo.getNFmtCabeceraRecepecion()
                    + ".CabAA01.XtiSalida";
            identificador += (String) this.getCapaFormateo().getContexto()
                    .getValueAt(propiedad);

        } catch (DSEObjectNotFoundException dseONFE) {

            try {
                propiedad = "CodOm";
                // Only used when one of the five header fields does not exist. If "CodOm" is
                // missing as well, ARQ0001009 is raised.
                identificador = (String) this.getFormateo()
                        .getValueAt(propiedad);
            } catch (DSEObjectNotFoundException dseONFE2) {
                Trace.trace(
                        this.getClass().getName(),
                        8,
                        "Error al cargar el dato: " + propiedad);
                BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001009",
                        "00", "01009", dseONFE2);
                bbvaArqEx.setCodigo("0201");
                throw bbvaArqEx;
            }

        }

        return identificador.trim();
    }

    /**
     * Obtencion de los KColls que indican lo que se va a cargar.
     */
    public void obtenerKcolls() throws BbvaARQException {
        String propiedad = null;

        try {
            // A partir de la arquitectura en use, obtenemos la capa del
            // modulo/capa de formateo y los datos de cabecera para los
            // mensajes entrantes.
            propiedad = this.nombreArquitectura;

            setArquitectura((KeyedCollection) KeyedCollection
                    .readObject(propiedad));

            propiedad = "CapaFormateo.DatosCabeceraRecepcion";
            // This is an indirection: the architecture holds the name of the data element that
            // becomes formateo.
            propiedad = (String) this.getArquitectura().getValueAt(propiedad);
            setFormateo((KeyedCollection) DataElement.readObject(propiedad));


        } catch (DSEObjectNotFoundException dseONFE) {

            Trace.trace(this.getClass().getName(),
                    8,
                    this.getClass().getName()
                            + "(obtenerDatos):: Error al cargar el dato: "
                            + propiedad);
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001011", "00",
                    "01011", dseONFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;

        } catch (IOException iOE) {

            Trace.trace(this.getClass().getName(),
                    8,
                    this.getClass().getName()
                            + "(obtenerDatos):: Error al cargar el dato: "
                            + propiedad);
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001011", "00",
                    "01011", iOE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;            

        } catch (NumberFormatException nFE) {

            Trace.trace(this.getClass().getName(),
                    8,
                    this.getClass().getName()
                            + "(obtenerDatos):: Numero de salidas no numerico: "
                            + propiedad);
            BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001011", "00",
                    "01011", nFE);
            bbvaArqEx.setCodigo("0201");
            throw bbvaArqEx;
        }
    }

    /**
     * Predesformateo de cabecera: quita los 4 primeros caracteres y el
     * ultimo, y anade 0x01 al final. Con flagOMData "latam" no se modifica.
     * 
     * @param mensaje
     *            mensaje a predesformatear
     * @return String
     */
    public String predesformatearCabecera(String mensaje) {
        String flagOmData = null;
        try {
            // The flag is read again here, so a "latam" message that obtenerDatos already changed
            // is not trimmed a second time.
            flagOmData = (String) Settings.getSettings().getValueAt("flagOMData");
        } catch (Throwable thr) {
            flagOmData = null;
        }
        
        if (flagOmData != null && flagOmData.equalsIgnoreCase("latam")) {
            return mensaje;
        }

        return mensaje.substring(4, mensaje.length() - 1) + (char) 0x01;
        
    }

    /**
     * Metodo set de arquitectura
     * 
     * @param newArquitectura
     *            KeyedCollection
     */
    public void setArquitectura(KeyedCollection newArquitectura) {
        this.arquitectura = newArquitectura;
    }

    /**
     * Metodo set de capaFormateo
     * 
     * @param newCapaFormateo
     *            CapaFormateo
     */
    public void setCapaFormateo(CapaFormateo newCapaFormateo) {
        this.capaFormateo = newCapaFormateo;
    }

    /**
     * Metodo set de formateo
     * 
     * @param newFormateo
     *            KeyedCollection
     */
    public void setFormateo(KeyedCollection newFormateo) {
        this.formateo = newFormateo;
    }

    /**
     * Metodo set de nombre
     * 
     * @param newNombre
     *            String
     */
    public void setNombre(String newNombre) {
        this.nombre = newNombre;
    }

    /**
     * Metodo set de nombreArquitectura
     * 
     * @param newArquitectura
     *            String
     */
    public void setNombreArquitectura(String newArquitectura) {
        this.nombreArquitectura = newArquitectura;
    }

    /**
     * Metodo set de nombreFmtEntrada
     * 
     * @param newNombreFmtEntrada
     *            String
     */
    public void setNombreFmtEntrada(String newNombreFmtEntrada) {
        this.nombreFmtEntrada = newNombreFmtEntrada;
    }

    /**
     * Metodo set de nombreFmtSalida
     * 
     * @param newNombreFmtSalida
     *            String
     */
    public void setNombreFmtSalida(String newNombreFmtSalida) {
        this.nombreFmtSalida = newNombreFmtSalida;
    }
}
