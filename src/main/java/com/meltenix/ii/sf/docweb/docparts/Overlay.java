/*
 * Holds one overlay file name, which DataPage keeps as a plain string when the overlay is added.
 */
package com.meltenix.ii.sf.docweb.docparts;

public class Overlay {
  String overlayFile = null;

  public Overlay(final String overlayFile) {
    super();
    this.overlayFile = overlayFile;
  }

  public String getOverlayFile() {
    return this.overlayFile;
  }

  public String toString() {
    return "Overlay: {" + this.overlayFile + "}";
  }
}
