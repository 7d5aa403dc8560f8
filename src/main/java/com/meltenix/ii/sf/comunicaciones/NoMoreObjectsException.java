package com.meltenix.ii.sf.comunicaciones;

/**
 * Thrown when all objects were borrowed from the pool.
 */

public class NoMoreObjectsException extends Exception
{
  /**
   * Basic constructor.
   */
  public NoMoreObjectsException ( )
  {
    // Thrown when no free object is available and the pool cannot grow, or when it is terminating.
    super();
  }

  /**
   * Constructor with a message.
   * @param s
   */
  public NoMoreObjectsException ( String s )
  {
    super(s);
  }
}
