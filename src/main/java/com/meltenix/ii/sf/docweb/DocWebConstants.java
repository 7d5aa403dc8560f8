/*
 * Holds the string keys and integer codes that the DocWeb classes share, as static constants of an
 * abstract class that is not instantiated directly. DocWebOutput looks up each result field in a
 * HashMap by the output keys below and casts the value to the type its getter expects, so whatever
 * builds that map must store values of those types under these exact strings. The document types
 * and paper units mirror the value lists in DocWebException messages 1 and 2.
 */
package com.meltenix.ii.sf.docweb;

/**
 * DocWebConstants: This class is a static class that contains all constants
 * needed to the docweb service and it's derivates classes.
 *
 */
public abstract class DocWebConstants {

  /**
   * Constants for supported document types 
   */
  public static final String DOC_TYPE_AFP = "AFP";
  /**
   * DocWebException message 1 names these two values, {AFP|AFPDS}, when a document type is not
   * supported.
   */
  public static final String DOC_TYPE_AFPDS = "AFPDS";

  /**
   * Constants for supported paper units
   */
  public static final String PAPER_UNITS_MM = "MM";
  /**
   * The three unit values match the list {MM|INCH|PELS} in DocWebException message 2.
   */
  public static final String PAPER_UNITS_INCH = "INCH";
  public static final String PAPER_UNITS_PELS = "PELS";

   /**
   * Constants for the most used path of documentación, fuentes, etc ...
   */
  public static final String APLICATION                 = "aplicacion";
  public static final String ABSOLUTE_PATH              = "path_absoluto";
  public static final String DOCUMENT_TYPE              = "tipo_documento";
  public static final String OVERLAY_FILE_PATH          = "path_fichero_overlay";
  public static final String OVERLAY_IMAGES_PATH        = "path_imagenes_overlay";
  public static final String PAGEFORMAT_FILE_PATH       = "path_fichero_pageformat";
  public static final String CHANNEL_FILE_PATH          = "path_fichero_canal";
  public static final String IMAGE_FILE_PATH            = "path_fichero_imagen";
  public static final String CHANNEL_FILE               = "fichero_canal";
  public static final String FONT_FILE_PATH             = "path_fichero_fuentes";
  public static final String METRICS_FILE_PATH          = "path_fichero_metricas";
  public static final String IMAGE_PATH                 = "path_imagen";
  public static final String DATA_FILE_PATH             = "path_fichero_dato";
  public static final String IMAGE_TYPE_OVERLAY         = "tipo_imagen_overlay";
  public static final String IMAGE_TYPE                 = "tipo_imagen";

  /**
   * Primary type keys for input collections
   */
  public static final String PRINTER = "impresora";
  public static final String PAGE_FORMAT_FILE = "fichero_pageformat";
  public static final String CHANNEL = "canal";
  public static final String CHANNEL_NUMBER = "numero_canal";
  public static final String OVERLAY = "overlay";
  public static final String PAGE_FORMAT = "pageformat";
  public static final String LOGO = "logotipo";
  public static final String DATA = "dato";
  public static final String UNITS = "unidades";
  public static final String SIZE_X = "tamano_x";
  public static final String SIZE_Y = "tamano_y";
  /**
   * DocWebException message 5 reports a value for this key other than 0 or 1 as not allowed.
   */
  public static final String DATA_ON_INPUT = "dato_en_entrada";
  public static final String IMAGE_NAME = "nombre_imagen";
  public static final String X_POSITION = "posicion_x";
  public static final String Y_POSITION = "posicion_y";
  public static final String ROTATION = "rotacion";
  public static final String TEXT_CHAIN = "cadena_texto";
  public static final String CHANNEL_KEY = "clave_canal";
  public static final String IMAGE_KEY = "clave_imagen";
  public static final String SCALE = "escala";
  public static final String IMAGE_FILE = "fichero_imagen";
  public static final String RED_COLOR = "color_red";
  public static final String GREEN_COLOR = "color_green";
  public static final String BLUE_COLOR = "color_blue";
  public static final String FONT = "fuente";
  public static final String TEXT = "texto";
  public static final String DATA_FILE = "fichero_dato";
  public static final String DATA_KEY = "clave_dato";
  public static final String PAGE = "pagina";

  /**
   * Primary type keys for output collections
   */
  public static final String ERROR_CODE = "codigo_error";
  /**
   * DocWebOutput.getReturnCode casts this entry to Integer, so a missing entry or a value of
   * another type fails when it is read.
   */
  public static final String RETURN_CODE = "codigo_retorno";
  /**
   * Expected to hold a ByteArrayOutputStream, which getOutputStream returns unless the return code
   * is PDFLIB_ERROR.
   */
  public static final String PDF_BUFFER = "buffer_pdf";
  /**
   * Read by DocWebOutput.getErrorDesciption as an Integer, not as text.
   */
  public static final String ERROR_DESCRIPTION = "descripcion error";
  /**
   * Holds an ArrayList of HashMaps keyed by WARNING_CODE and WARNING_DESCRIPTION, which
   * getWarningListAsString joins as one "(code, description)" line each.
   */
  public static final String WARNING = "warning";
  public static final String WARNING_CODE = "codigo_warning";
  public static final String WARNING_DESCRIPTION = "descripcion_warning";
  public static final String TIME_STAMP = "timestamp";
  /**
   * Read as a Float by getResponseTime, while TIME_STAMP is read as a String.
   */
  public static final String RESPONSE_TIME = "tiempo_respuesta";

  /**
   * Return codes that DocWeb can return
   */
  public static final int PDFLIB_ERROR = 8;
  /**
   * DocWebOutput.getOutputStream throws exception 6 only for PDFLIB_ERROR (8); with 0 or 4, or any
   * other code, it returns the PDF buffer.
   */
  public static final int PDFLIB_NO_ERROR = 0;
  public static final int PDFLIB_NO_ERROR_WITH_WARNINGS = 4;

  /**
   * Level properties
   */
  public static final String OUTPUT_TEST_DIRECTORY= "outputTestDirectory";
  public static final String TRACES = "traces";

}
