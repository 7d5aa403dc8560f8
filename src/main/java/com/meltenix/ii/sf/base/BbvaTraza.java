package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Trace;

/**
 * Implementation of Trace for BBVA.
 * 
 */
public class BbvaTraza extends Trace {

  /**
   * Generic traces for logging process in logger.
   * @param inf Severity value for the log.
   * @param str Message to display in the log.
   */
  public static void trazar(int inf, String str) {
    // Passes a null id, which the three-argument form ignores anyway.
    trazar(inf, null, str);
  }

  /**
   * Generic traces for logging process in logger.
   * @param inf Severity value for the log.
   * @param id Identifier; not included in the trace.
   * @param str Message to display in the log.
   */
  public static void trazar(int inf, String id, String str) {
    // The id is dropped; every message goes out under the fixed category.
    Trace.trace(getLoggerCategory(), inf, null, str);
  }

  /**
   * Generic traces for logging process in logger.
   * @param e Exception; not included in the trace.
   * @param inf Severity value for the log.
   * @param str Message to display in the log.
   */
  public static void trazar(Exception e, int inf, String str) {
    trazar(e, inf, null, str);
  }

  /**
   * Generic traces for logging process in logger.
   * @param e Exception; not included in the trace.
   * @param inf Severity value for the log.
   * @param id Identifier; not included in the trace.
   * @param str Message to display in the log.
   */
  public static void trazar(Exception e, int inf, String id, String str) {
    // Neither the exception nor the id reaches the trace; only severity and message do.
    Trace.trace(getLoggerCategory(), inf, null, str);
  }

  /**
   * Getter de category.
   * @return Category del log.
   */
  public static String getLoggerCategory() {
    // A fixed category, so every trazar call logs under this one name whatever the caller.
    return "com.meltenix.ii.sf.base.BbvaTraza";
  }
}
