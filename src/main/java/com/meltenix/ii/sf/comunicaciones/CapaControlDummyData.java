/*
 * Records and replays transaction results as use cases stored in one SGML file per transaction,
 * wrapping the control-layer execution it inherits. On the first execute, preExecuteDummy reads
 * the file for the transaction id once, and setDummyData fills useCases, keyed by a hash of each
 * recorded input collection. When no file was read or the current input's hash has no entry,
 * execute runs the inherited execute, gathers the expected output elements from the context into a
 * new use case, and rewrites the whole file through serializeUseCases. When a match exists, the
 * message is formatted and journaled but the channel call is skipped, and the recorded outputs are
 * reformatted and added back into the context. A BbvaARQException raised along the way is mapped
 * onto a smaller set of codes, and a cancellation message is sent where the operation mode
 * prepared one.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.OperationExternalizer;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the loaded use cases and the found/not-found flag per instance, so one instance reads its
 * transaction's file once and reuses the table on later executes.
 */
public class CapaControlDummyData extends CapaControl {

    /**
     * Relative directory name used both when reading the file (with a backslash separator, and
     * upper-cased for the reset) and when writing it under Settings.getSgmlPath().
     */
    private static String dirDummyData = "dummyData";
    private static String pathSeparator = System.getProperty("file.separator");
    private static final String IN = "in";
    private static final String OUT = "out";
    /**
     * Child names of the Data collection used when writing; setDummyData reads the same names as
     * string literals.
     */
    public static final String INPUT_DATA     = "InputData";
    public static final String OUTPUT_DATA    = "OutputData";
    public static final String USECASE_DATA   = "UseCaseData";
    /**
     * Maps an input hash string to its UseCaseDummyData; setDummyData replaces the whole table,
     * and execute adds or overwrites one entry per recorded input.
     */
    private Hashtable useCases = new Hashtable();
    /**
     * Tri-state: null means the file has not been looked for yet, false means none was read, true
     * means one was read, even if parsing it afterwards failed.
     */
    private Boolean txHasDummyData = null;

/**
 * Método constructor vacío.
 */
public CapaControlDummyData() {
	super();
}



/**
 * Runs either the recording path, which returns early, or the replay path; dummyActivo is set true
 * here and never changed, so the channel call and the unformatting steps below never run.
 */
public void execute() throws BbvaARQException {
    String mensajeEnvio = null;
    String mensajeRespuesta = null;
    String mensajeAnulacion = null;
    long vidaMaximaDatos = 0;
    boolean tieneAnulacion = false;
    boolean tieneRespuesta = true;
    String formatoDatosEntrada = null;
    String formatoDatosSalida = null;
    KeyedCollection kCollTempTx = null;
    boolean haveUseCase = false;
    boolean dummyActivo = true;

    /* Comprobaciones iniciales */
    preExecute();
    try {
        if (dummyActivo)
        {
            trace("...........................................");
            trace("BEGIN - execute() - IdTx [" + getIdTx() + "]");
            // Loads the dummy file only on the first call; afterwards txHasDummyData is non-null,
            // which the unboxing checks below rely on.
            preExecuteDummy();
            try
            {
              // The transaction's entry in the context names the send and receive formats; the
              // send-format collection is the current input, and its hash selects a use case. A
              // DSEException here is only traced and leaves haveUseCase false, which leads to the
              // recording path.
              kCollTempTx = ((KeyedCollection)getContexto().getKeyedCollection().getElementAt(getIdTx()) );
              formatoDatosEntrada = (String)((kCollTempTx.getElementAt("FormatoDatosEnvio").getValue()));
              formatoDatosSalida = (String)((kCollTempTx.getElementAt("FormatoDatosRecepcion").getValue()));
              KeyedCollection kCollEntradaTemp =(KeyedCollection)getContexto().getKeyedCollection().getElementAt(formatoDatosEntrada);
              haveUseCase = haveUseCase(kCollEntradaTemp);
            }
            catch (DSEException e) {
              trace("  ***  Error al obtener el formato de entrada del dummy para la transacción: " + getIdTx() + ". Excepción lanzada: " + e.toString());
            }
            // Records when no file was read or the file lacks this input; since haveUseCase
            // already returns false without a file, the condition reduces to !haveUseCase.
            if (!txHasDummyData() || (txHasDummyData() && !haveUseCase))
            {
                if (txHasDummyData() == false)
                {
                    trace("  DummyData no encontrado.");
                }
                else
                {
                    trace("  DummyData encontrado, pero no tiene el caso de uso correspondiente a la entrada..");
                }
               Vector vctrFormatoDatosSalida = null;
               KeyedCollection formatosSalida = null;
               try
               {
                 vctrFormatoDatosSalida = new Vector();
                 // Each expected output name is the receive-format name followed by one value from
                 // TiposSalida, e.g. a format Rec with types A and B gives RecA and RecB. Any
                 // failure, including a transaction entry that could not be read above, is
                 // rethrown typed through tipificarExcepcion.
                 formatosSalida = (KeyedCollection)kCollTempTx.getElementAt("TiposSalida");
                 DataElement de = null;
                 for (Enumeration e=formatosSalida.getElements().elements() ; e.hasMoreElements() ;)
                 {
                    de = (DataElement) e.nextElement();
                    vctrFormatoDatosSalida.addElement(formatoDatosSalida + (String)de.getValue());
                 }
                }
                catch (Exception e)
                {
                   trace("  *** Error al obtener los datos de los dummys del contexto." + e.toString());
                   throw BbvaARQException.tipificarExcepcion("", e);
                }
                 UseCaseDummyData useCase = new UseCaseDummyData();
                 // Placeholder text stored as the description in the written file.
                 useCase.setDescription("------------- Cambiar esta descripción ---------");
                 try
                 {
                   // Taken before the inherited execute runs; a lookup failure is only traced and
                   // recording still continues.
                   useCase.setInputData((KeyedCollection)getContexto().getKeyedCollection().getElementAt(formatoDatosEntrada));
                 }
                 catch (DSEException e) {
                   trace("  *** Error al obtener el formato de entrada del dummy para la transacción: " + getIdTx() + ". Excepción lanzada: " + e.toString());
                 }

                 useCase.getHashCode();
                 try
                 {
                   trace("  execute() - BEGIN - super.execute()");
                   // A BbvaARQException from the real execution is traced and swallowed, and the
                   // finally block then stores whatever output elements the context holds.
                   super.execute();
                   trace("  execute() -  END  - super.execute()");
                 }
                 catch (BbvaARQException bbvaArq)
                 {
                   trace("  *** Execute() Error al ejecutar la transacción: " + getIdTx());
                 }
                 finally
                 {
                    String dataName = "";
                    DataElement deTempSalidaParcial = null;
                    KeyedCollection kCollTempSalidaParcial = null;
                    // Only output names present in the context are appended; missing ones are
                    // traced, so a failed run can record an empty or partial output.
                    for (Enumeration e=vctrFormatoDatosSalida.elements(); e.hasMoreElements(); )
                    {
                        dataName = (String)e.nextElement();
                        try
                        {
                          deTempSalidaParcial = getContexto().getKeyedCollection().getElementAt(dataName);
                          useCase.appendOutputData(deTempSalidaParcial);
                         trace("  Execute() Elemento de la salida (" + dataName + ") Found");
                        }
                        catch (Exception e2) {
                          trace("  *** Execute() Elemento de la salida (" + dataName + ") Not found" );
                        }
                    }
                 // Keyed by the use case's hash, so recording the same input again replaces the
                 // earlier entry; every use case in the table is then rewritten to the file.
                 getUseCases().put(useCase.getHashCode(), useCase);
                 serializeUseCases();
                 trace("END - execute() - DUMMY SERIALIZADO - IdTx [" + getIdTx() + "]");
                } // fin bloque finally
                // The recording path ends here; the formatting, cache, journal and code-mapping
                // steps below apply only to replay.
                return;
            }
        }
        /* 1. Formateo del mensaje de envío */
        getCapaFormateo().inicializar(getContexto());
        getCapaComunicaciones().inicializar(getContexto());
        mensajeEnvio = getCapaFormateo().formatear();

        /* 2. Traza mensaje de envío en fichero */
        setTipoLog("0");
        escribirDiario(getContexto(), mensajeEnvio);

        // Asincrono mode expects no response; TransaccionalSincrono is the only mode that prepares
        // a cancellation message.
        tieneRespuesta = !(getCapaComunicaciones().getModoOperacion().equals("Asincrono"));
        tieneAnulacion = getCapaComunicaciones().getModoOperacion().equals("TransaccionalSincrono");
        /* 3. Preparación (mensaje de anulación) para el caso de que sea necesaria */
        if (tieneAnulacion) {
            mensajeAnulacion = prepararAnulacion(mensajeEnvio);
        }

        /* 4. Recuperar (si procede) desde caché */
        try {
            if (isUsarCache() && tieneRespuesta) {
                // Uses the shorter of the two lifetimes multiplied by 1000; e.g. 30 and 60 give
                // 30000. A result of zero or less skips the cache lookup.
                vidaMaximaDatos = Math.min(getVidaDatosOM(), getVidaDatosTx()) * 1000L;
                if (vidaMaximaDatos > 0) {
                    mensajeRespuesta = getServicioCache().recuperar(getClaveCache(), vidaMaximaDatos);
                }
            }
        } catch (Exception e) {
            // Cache failures are traced and ignored, and execution continues as if nothing was
            // cached.
            Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(execute):: Error al recuperar datos de la caché: " + e.toString());
        
        }
        
        /* 5. Comunicación. Tratar la posible excepción para anular si procede */
        if (mensajeRespuesta == null && (!dummyActivo)) {
            try {
                mensajeRespuesta = getCapaComunicaciones().comunicar(mensajeEnvio);
            } catch (BbvaARQException aBbvaARQ) {
                if (tieneAnulacion) {
                    enviarAnulacion(mensajeAnulacion);
                } else {
                    throw aBbvaARQ;
                }
            }
            /* 6. Insertar en caché, si procede */
            try {
                // Stores the fresh response for the transaction lifetime only, again multiplied by
                // 1000.
                if (isUsarCache() && getVidaDatosTx() > 0 && tieneRespuesta) {
                    getServicioCache().insertar(getClaveCache(), mensajeRespuesta, getVidaDatosTx() * 1000L);
                }
            } catch (Exception e) {
                Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(execute):: Error al guardar datos en la caché: " + e.toString());
            }
        }
        setTipoLog("1");
        trace("  execute() - byPassing Comunications Channel");
        /* 7. Desformateo, si procede */
        if (tieneRespuesta && (!dummyActivo)) {
            getCapaFormateo().desformatear(mensajeRespuesta);
        }
        /* 7. (Update context, if the CapaControlDummyData is activated) */
        if (dummyActivo) {
            try
            {
                // Hashes the current input again to fetch the matching use case, then passes each
                // recorded output element through reformatKeyedToObjects before adding it to the
                // context. Any failure, including a missing use case, is traced, the remaining
                // outputs are not added, and execute still returns normally.
                String hashEntrada   = UseCaseDummyData.getHashForKeyedCollection((KeyedCollection)getContexto().getKeyedCollection().getElementAt(formatoDatosEntrada));
                UseCaseDummyData useCase = (UseCaseDummyData)getUseCases().get(hashEntrada);
                DataElement deObjectValues = null;
                DataElement deStringValues = null;
                for (Enumeration en=useCase.getOutputData().getElements().elements(); en.hasMoreElements(); )
                {
                 deStringValues = (DataElement)en.nextElement();
                 deObjectValues = reformatKeyedToObjects(deStringValues,getCapaFormateo().getNFmtDatosRecepcion());
                 getContexto().getKeyedCollection().addElement(deObjectValues);
                }
            }
            catch (Exception e){
                trace("  *** execute() - Error updating Context from DummyData");
            }
            trace("END - execute() - DUMMY DEVUELTO - IdTx [" + getIdTx() + "]");
        }
    } catch (BbvaARQException aBbvaARQ) {
        trace("execute() - Error on normal operation.");
        // Maps internal codes onto outward ones: 0211, 0221 and 0224 become 0201; 0212 and 0222
        // become 0202; 0213 and 0223 send the cancellation when applicable and become 0203.
        String codigo = aBbvaARQ.getCodigo();
        if (codigo.equals("0211") || codigo.equals("0221") || codigo.equals("0224")) {
            aBbvaARQ.setCodigo("0201");
            throw aBbvaARQ;
        } else if (codigo.equals("0212") || codigo.equals("0222")) {
            aBbvaARQ.setCodigo("0202");
            throw aBbvaARQ;
        } else if (codigo.equals("0213") || codigo.equals("0223")) {
            if (tieneAnulacion) {
                enviarAnulacion(mensajeAnulacion);
            }
            aBbvaARQ.setCodigo("0203");
            throw aBbvaARQ;
        } else if (codigo.equals("0204")) {
            // In Sincrono mode 0204 becomes 0206; otherwise the cancellation is sent when
            // applicable and 0204 is rethrown unchanged.
            if (getCapaComunicaciones().getModoOperacion().equals("Sincrono")) {
                aBbvaARQ.setCodigo("0206");
                throw aBbvaARQ;
            } else {
                if (tieneAnulacion) {
                    enviarAnulacion(mensajeAnulacion);
                }
            }            
            throw aBbvaARQ;
        } else if (codigo.equals("0205")) {
            try {
                // Journals the transaction's error code and description from the context, then
                // cancels when applicable. If the cancellation itself fails with 0208, the
                // automatic-cancellation error is journaled as well, and the cancellation
                // exception is thrown instead of the original.
                setTipoLog("1");
                escribirDiario(getContexto(), getContexto().getValueAt("OMComun.CodigoError") + "-" + getContexto().getValueAt("OMComun.DescripcionError"));
                if (tieneAnulacion) {
                    try {
                        enviarAnulacion(mensajeAnulacion);
                    } catch (BbvaARQException aBbvaARQAnul) {
                        if (aBbvaARQAnul.getCodigo().equals("0208")) {
                            if (getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") != null) {
                                setTipoLog("1");
                                escribirDiario(getContexto(), getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") + "-" + getContexto().getValueAt("OMComun.AnulacionAutomatica.DescripcionErrorTx"));
                            }
                        }
                        throw aBbvaARQAnul;
                    }
                }
                // This try catches only DSEObjectNotFoundException, so this exception propagates
                // out of execute.
                throw aBbvaARQ;
            } catch (DSEObjectNotFoundException dseONFE) {
                Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(execute) :: Error al obtener el código o la descripción de error de la transacción. " + "Transaccion: " + this.getIdTx() + ". Error: " + dseONFE.toString());
                // A missing error field in the context is replaced by a new exception with code
                // 0201.
                BbvaARQException aBbvaARQII = new com.meltenix.ii.sf.base.BbvaARQException("ARQ0402000", "04", "01", dseONFE);
                aBbvaARQII.setCodigo("0201");
                throw aBbvaARQII;
            }
        } else if (codigo.equals("0206")) {
            throw aBbvaARQ;
        } else if (codigo.compareTo("0207") >= 0 && codigo.compareTo("0208") <= 0) {
            String mensaje = null;
            if (codigo.equals("0207")) {
                mensaje = "Operación anulada. ";
            } else {
                try {
                    if (getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") != null) {
                        setTipoLog("1");
                        mensaje = getContexto().getValueAt("OMComun.AnulacionAutomatica.CodigoErrorTx") + "-" + getContexto().getValueAt("OMComun.AnulacionAutomatica.DescripcionErrorTx");
                    }
                } catch (DSEObjectNotFoundException dseONFE) {
                    Trace.trace(8, this.getClass().getName() + "(execute) :: Error al obtener el código o la descripción de error de la transacción, " + "Transaccion: " + this.getIdTx() + ", Error: " + dseONFE.toString());
                    BbvaARQException aBbvaARQIII = new com.meltenix.ii.sf.base.BbvaARQException("ARQ0402000", "04", "01", dseONFE);
                    aBbvaARQIII.setCodigo("0201");
                    throw aBbvaARQIII;
                }
            }
            
            setTipoLog("1");
            escribirDiario(getContexto(), mensaje);
            throw aBbvaARQ;
        } else {
            // tratarExcepcion decides every other code: on false the cancellation is sent if one
            // was prepared and the code becomes 0201; on true execute returns normally without
            // rethrowing.
            if (!tratarExcepcion(aBbvaARQ)) {
                Trace.trace(this.getClass().getName(), 8, this.getClass().getName() + "(execute) :: Error al haberse capturado una excepcion no esperada. " + "Código: " + aBbvaARQ.getCodigo() + ". Transaccion: " + this.getIdTx());
                if (mensajeAnulacion != null) {
                    enviarAnulacion(mensajeAnulacion);
                }
                aBbvaARQ.setCodigo("0201");
                throw aBbvaARQ;
            }
            return;
        }
    }
}


    private static String getDirDummyData() {

      return dirDummyData;
    }


    /**
     * Builds the empty Data tree with its three dynamic children in the order the file uses:
     * UseCaseData, InputData, OutputData. Any error is traced and rethrown.
     */
    private KeyedCollection getEmptyDummyKeyed() throws Exception {

       KeyedCollection kCollData      = null;
       try {
         /**
          *  Data
          *      |_    UseCaseData
          *      |_    InputData
          *      |_    OutputData
          */
         kCollData = new KeyedCollection();
         kCollData.setName("Data");
         kCollData.setDynamic("true");

         KeyedCollection kCollOut       = new KeyedCollection();
         kCollOut.setName (OUTPUT_DATA);
         kCollOut.setDynamic("true");

         KeyedCollection kCollIn        = new KeyedCollection();
         kCollIn.setName  (INPUT_DATA);
         kCollIn.setDynamic("true");

         KeyedCollection kCollUseCase   = new KeyedCollection();
         kCollUseCase.setName (USECASE_DATA);
         kCollUseCase.setDynamic("true");

         kCollData.addElement(kCollUseCase);
         kCollData.addElement(kCollIn);
         kCollData.addElement(kCollOut);

         trace("getEmptyDummyKeyed() - " + getIdTx());
       } catch (Exception e) {
           trace("execute() - Error: DummyData NOT serlized for " + getIdTx());
           throw e;
       }

       return kCollData;
	}


    private Hashtable getUseCases() {

      return useCases;
    }


    /**
     * True only when a file was read and the input's hash is a key of useCases; the hash is
     * computed twice, once for the trace.
     */
    private boolean haveUseCase(KeyedCollection inputkColl) {

    	trace("  BEGIN - haveUseCase: " + UseCaseDummyData.getHashForKeyedCollection(inputkColl));
		if (!txHasDummyData()) {
		  trace("  END - haveUseCase NO TIENE DUMMY");
          return false;
		}

		Object o = getUseCases().get(UseCaseDummyData.getHashForKeyedCollection(inputkColl));

		if (o == null) {
          trace("  END - haveUseCase. Caso de uso NO ENCONTRADO");
          return false;
		}

		trace("  END - haveUseCase. Caso de uso ENCONTRADO");
		return true;
    }


    private Boolean isTxHasDummyData() {

       return txHasDummyData;
    }

	/**
	 * Obtiene el loggerCategory de la clase
	 *
	 * @return String categoría del logger
	 * */
	public static String getLoggerCategory() {

		return "com.meltenix.ii.sf.comunicaciones.CapaControlDummyData";
	}

    /**
     * Resets the externalizer's cached entry for the file, then reads the Data collection from the
     * backslash-separated path under dirDummyData. Any exception is traced and yields null, which
     * preExecuteDummy records as no dummy data.
     */
    private KeyedCollection obtainDummyKeyedCollection(String idTx) {

       KeyedCollection data = null;
  
       try
       {
        OperationExternalizer.resetOperationFileNamed(dirDummyData.toUpperCase() + "\\" + idTx + ".sgm");
        data=( KeyedCollection) DataElement.getExternalizer().readObject("Data", dirDummyData + "\\" + idTx + ".sgm");
        trace("  obtainDummyKeyedCollection() - DummyData Found for IdTx(" + idTx + ")");
       }
       catch (Exception e)
       {
        trace("  *** obtainDummyKeyedCollection() - DummyData NOT Found for IdTx(" + idTx + ")");
       }
      return data;
    }


    protected void preExecuteDummy() throws BbvaARQException {

       // Does nothing once the flag is set. A file that reads but fails in setDummyData with a
       // DSEException still leaves the flag true, with whatever use cases were loaded before the
       // failure.
       if (txHasDummyData() == null) {
           KeyedCollection kColl = obtainDummyKeyedCollection(getIdTx());
		   if (kColl == null) {
		   	  setTxHasDummyData(new Boolean(false));
		   } else {
		   	  setTxHasDummyData(new Boolean(true));
		   	  try {
				setDummyData(kColl);
		   	  } catch (DSEException e) {
		   	  	trace("Error en el formato del dummy para la transacción: " + getIdTx() +
		   	  		  ". Excepción lanzada: " + e.toString());
		   	  }
		   }
           return;
	  }
    }


    /**
     * Reads the format named after the element, formats the element into one string, and unformats
     * that string with the same format, returning the unformatted result. nombreFormaSalida
     * appears only in the error trace; on any failure the element passed in is returned as is.
     */
    public DataElement reformatKeyedToObjects (DataElement  deStringValues, String nombreFormaSalida){

     FormatElement fmtDatos = null;
    
     try {
        fmtDatos = (FormatElement) FormatElement.getTxFmtsExternalizer().readObject(deStringValues.getName());
        String churro = fmtDatos.format(deStringValues);
        deStringValues = fmtDatos.unformat(churro,deStringValues);
     }
     catch (Exception e){
      trace("  *** Error!!. reformatKeyedToObjects( " + deStringValues.getName() + ", " + nombreFormaSalida + ")" );
     }
  
    return deStringValues; 
    }


    /**
     * Rebuilds the whole file from useCases, numbering entries from 1 in the table's enumeration
     * order, which Hashtable does not define. Entry n yields UseCaseData-n from getUseCaseData,
     * InputData-n wrapping the input collection, and OutputData-n holding each output element,
     * which is the layout setDummyData expects.
     */
    private void serializeUseCases() {

	       trace(" BEGIN - serializeUseCases");
	       try {
		       /**
		        *  Data
		        *      |_    UseCaseData
		        *      |_    InputData
		        *      |_    OutputData
		        */
			   KeyedCollection kCollData = new KeyedCollection();
		       kCollData.setName("Data");
		       kCollData.setDynamic("true");
		
		       KeyedCollection kCollOutputData = new KeyedCollection();
		       kCollOutputData.setName(OUTPUT_DATA);
		       kCollOutputData.setDynamic("true");
		
		       KeyedCollection kCollInputData  = new KeyedCollection();
		       kCollInputData.setName(INPUT_DATA);
		       kCollInputData.setDynamic("true");
		
		       KeyedCollection kCollUseCase    = new KeyedCollection();
		       kCollUseCase.setName(USECASE_DATA);
		       kCollUseCase.setDynamic("true");

               int cont=1;
               for (Enumeration e=getUseCases().keys(); e.hasMoreElements();) {
                  String key            = (String)e.nextElement();
                  UseCaseDummyData useCase        = (UseCaseDummyData)getUseCases().get(key);
                  useCase.setOrdinal(cont);

				  KeyedCollection tmp   = useCase.getUseCaseData();
	              tmp.setName(USECASE_DATA + "-" + cont);
	              kCollUseCase.addElement(tmp);

				  trace("    tratandoCaso de uso: " + useCase.getHashCode() + "Cont: " + useCase.getOrdinal());

				  KeyedCollection kCollInpuTemp   = new KeyedCollection();
				  kCollInpuTemp.setDynamic("true");
				  kCollInpuTemp.setName(INPUT_DATA + "-" + cont);
			      kCollInpuTemp.addElement(useCase.getInputData());
				  kCollInputData.addElement(kCollInpuTemp);

				  KeyedCollection kCollOutpuTemp  = new KeyedCollection();
				  kCollOutpuTemp.setDynamic("true");
				  kCollOutpuTemp.setName(OUTPUT_DATA + "-" + cont);

                  Enumeration en=useCase.getOutputData().getElements().elements();
                  while (en.hasMoreElements())
                  {
                      DataElement deTempOutput = (DataElement)en.nextElement();
                      kCollOutpuTemp.addElement(deTempOutput);
                  }
				  kCollOutputData.addElement(kCollOutpuTemp);
                  cont++;
			}

			kCollData.addElement(kCollUseCase);
		    kCollData.addElement(kCollInputData);
		    kCollData.addElement(kCollOutputData);

            // Written under Settings.getSgmlPath() with forward slashes; the append flag false
            // truncates any existing file. Only DSEObjectNotFoundException and IOException are
            // traced here, and other exceptions propagate.
            String pathToSgmlFile = Settings.getSgmlPath() + "/" + dirDummyData + "/" + getIdTx() + ".sgm";
            FileOutputStream      fos = new FileOutputStream(pathToSgmlFile, false);
            OutputStreamWriter    osw = new OutputStreamWriter(fos);
            BufferedWriter        bw  = new BufferedWriter(osw);
            // Joins each line from toStrings with the platform line separator.
            bw.write(toOneString(kCollData.toStrings()));
            bw.flush();
            bw.close();
			trace("    execute() - DummyData serlized for " + getIdTx());
	       } catch (DSEObjectNotFoundException dseonfe) {	
	       	    trace("    *** execute() - Error: DummyData NOT serlized for "+getIdTx());
	       } catch (IOException ioe) {
			   trace("    *** execute() - Error: DummyData NOT serlized for "+getIdTx() + ". Error creating DummyDataFile");
           }

		  trace(" END - serializeUseCases");
    }


    private static void setDirDummyData(String newDirDummyData) {

        dirDummyData = newDirDummyData;
    }


    /**
     * Replaces useCases with the entries in kColl. Each UseCaseData entry names its InputData and
     * OutputData entries through its input and output fields, and its inputHashCode becomes the
     * table key. A missing element stops loading and keeps the entries read so far; other
     * DSEExceptions reach the caller.
     */
    private void setDummyData(KeyedCollection kColl) throws DSEException {

     
     try
     {
      trace("  BEGIN ----- lectura de dummy");
      KeyedCollection useCaseData     = (KeyedCollection)kColl.getElementAt("UseCaseData");
      KeyedCollection inputData       = (KeyedCollection)kColl.getElementAt("InputData");
      KeyedCollection outputData      = (KeyedCollection)kColl.getElementAt("OutputData");
      UseCaseDummyData useCase = null;
      DataElement deTempOutput = null;
      KeyedCollection kCollInput = null;
      KeyedCollection kCollOutput = null;
      useCases = new Hashtable();
      for (Enumeration e=useCaseData.getEnumeration(); e.hasMoreElements();)
      {
        kColl = null;
        useCase = new UseCaseDummyData();
        kColl = (KeyedCollection)e.nextElement();
        String ordinal            = (String)kColl.getElementAt("ordinal").getValue();
        String description        = (String)kColl.getElementAt("description").getValue();
        String inputHashCode      = (String)kColl.getElementAt("inputHashCode").getValue();
        String input              = (String)kColl.getElementAt("input").getValue();
        String output             = (String)kColl.getElementAt("output").getValue();
        // The named InputData entry is a wrapper, and its first element is the recorded input
        // collection.
        kCollInput                = (KeyedCollection)((KeyedCollection)inputData.getElementAt(input)).getElementAt(0);

        useCase.setDescription(description);
        useCase.setInputData(kCollInput);
        kCollOutput               = (KeyedCollection)outputData.getElementAt(output);
        Enumeration en=kCollOutput.getElements().elements();
        while (en.hasMoreElements())
        {
          deTempOutput = (DataElement)en.nextElement();
          trace("  kColl salida: " + deTempOutput.getName());
          useCase.appendOutputData(deTempOutput);
        }
        // The key is the hash stored in the file, not one recomputed from the input.
        useCase.setHashCode(inputHashCode);

        getUseCases().put(useCase.getHashCode(), useCase);
      }
     }
     catch  (DSEObjectNotFoundException onfe){
        trace("    *** Error al desserializar el dummy!!!");
     }
     trace("  END ----- lectura de dummy");
    }


    private void setTxHasDummyData(Boolean newTxHasDummyData) {

        txHasDummyData = newTxHasDummyData;
    }


	/**
	 * Appends the separator after every element, including the last; an empty vector gives an
	 * empty string.
	 */
	public static String toOneString(com.ibm.dse.base.Vector v) {

		StringBuffer  s             = new StringBuffer();
		String        lineSeparator = System.getProperty("line.separator");
		
		for (Enumeration e = v.elements(); e.hasMoreElements(); )
		{
			s.append((String)e.nextElement()).append(lineSeparator);
		}
		return s.toString();
	}


	/**
	 * Método para trazar mensajes
	 *
	 * @param message mensaje a trazar
	 *
	 * @return void
	 */
	public static void trace(String message) {
		// Logs at level 32 under this class's logger category.
		Trace.trace(getLoggerCategory(), 32, "CCDD", message);
	}


	private Boolean txHasDummyData() {

		return txHasDummyData;
	}

	
}
