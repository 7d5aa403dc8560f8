/*
 * Collects the parts of one output page (page formats, overlays, logos and data items) and turns
 * them into one HashMap through asHashMap. Each add method stores a converted form of its
 * argument: the object's HashMap or, for an overlay, only its file name. Each list is created on
 * its first add, so a part that was never added appears as null, not as an empty list, in the map
 * and in toString.
 */
package com.meltenix.ii.sf.docweb.docparts;

import com.meltenix.ii.sf.docweb.DocWebService;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPage {
  private Float sizeX = null;

  private Float sizeY = null;

  private String units = null;

  private ArrayList pageFormatList = null;

  private ArrayList overlayList = null;

  private ArrayList logoList = null;

  private ArrayList dataList = null;

  public int pageNumber = -1;

  public DataPage(final int pageNumber) {
    super();
    setPageNumber(pageNumber);
  }

  public void addData(final Data data) {
    if(this.dataList == null) {
      this.dataList = new ArrayList();
    }
    this.dataList.add(data.asHashMap());
  }

  public void addDataPageFormat(final DataPageFormat dataPageFormat) {
    if(this.pageFormatList == null) {
      this.pageFormatList = new ArrayList();
    }
    this.pageFormatList.add(dataPageFormat.asHashMap());
  }

  public void addLogo(final DataLogo logo) {
    if(this.logoList == null) {
      this.logoList = new ArrayList();
    }
    this.logoList.add(logo.asHashMap());
  }

  public void addOverlay(final Overlay overlay) {
    if(this.overlayList == null) {
      this.overlayList = new ArrayList();
    }
    this.overlayList.add(overlay.getOverlayFile());
  }

  public ArrayList asArraylist() {
    return null;
  }

  /**
   * Keys are fixed; size and units stay null until their setters run, and each list keeps the
   * order of its adds.
   */
  public HashMap asHashMap() {
    final HashMap retorno = new HashMap();
    retorno.put("overlay", getOverlayList());
    retorno.put("pageformat", getPageFormatList());
    retorno.put("logotipo", getLogoList());
    retorno.put("dato", getDataList());
    retorno.put("tamano_x", getSizeX());
    retorno.put("tamano_y", getSizeY());
    retorno.put("unidades", getUnits());
    return retorno;
  }

  public ArrayList getDataList() {
    return this.dataList;
  }

  public ArrayList getLogoList() {
    return this.logoList;
  }

  public ArrayList getOverlayList() {
    return this.overlayList;
  }

  public ArrayList getPageFormatList() {
    return this.pageFormatList;
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  public Float getSizeX() {
    return this.sizeX;
  }

  public Float getSizeY() {
    return this.sizeY;
  }

  public String getUnits() {
    return this.units;
  }

  private void setPageNumber(final int newPageNumber) {
    this.pageNumber = newPageNumber;
  }

  /**
   * Any Number is narrowed to Float, e.g. Integer 210 becomes 210.0f; a null argument throws
   * NullPointerException.
   */
  public void setSizeX(final Number sizeX) {
    this.sizeX = new Float(sizeX.floatValue());
  }

  public void setSizeY(final Number sizeY) {
    this.sizeY = new Float(sizeY.floatValue());
  }

  public void setUnits(final String units) {
    this.units = units;
  }

  /**
   * Renders the same map that asHashMap returns, so every null part shows up here too.
   */
  public String toString() {
    String retorno = "DataPage: {";
    retorno += DocWebService.hashMapToString(asHashMap());
    retorno += "}";
    return retorno;
  }
}
