package com.meltenix.ii.sf.guc;

/**
 * The single checked exception of GUC; its message usually carries a "|Codigo: ...|" tag and the
 * text of the cause.
 */
public class GucException extends Exception
	{
	/**
	 * serializador de la clase que proporciona el identificador de versi&oacute;n para el almacenamiento en disco y el env&iacute;o por la red.
	 */
	private static final long serialVersionUID = -2195695035642164874L;

	/**
	 * Constructor super del padre vacio
	 * */
      public GucException()
      {
         super();
      }

      /**
       * Constructor por super con String
       * */
      public GucException(String s)
      {
         super(s);
      }
	}
