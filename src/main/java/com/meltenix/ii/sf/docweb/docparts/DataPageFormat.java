/*
 * Describes one page format, a format file name plus its channels, which DataPage stores in map
 * form. Channels are added as their HashMap form, and the list is created on the first add, so
 * with no channels the "canal" entry is null.
 */
package com.meltenix.ii.sf.docweb.docparts;

import com.meltenix.ii.sf.docweb.DocWebService;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPageFormat {

  private String pageFormatFile = null;

  private ArrayList channelList = null;

  /**
   * Set only by the constructor; asHashMap leaves it out.
   */
  private int pageNumber = -1;

  public DataPageFormat(final int pageNumber) {
    super();
    setPageNumber(pageNumber);
  }

  public void addChannel(final DataChannel dataChannel) {
    if(this.channelList == null) {
      this.channelList = new ArrayList();
    }
    this.channelList.add(dataChannel.asHashMap());
  }

  public HashMap asHashMap() {
    final HashMap datos = new HashMap();
    datos.put("fichero_pageformat", getPageFormatFile());
    datos.put("canal", getChannelList());
    return datos;
  }

  public ArrayList getChannelList() {
    return this.channelList;
  }

  public String getPageFormatFile() {
    return this.pageFormatFile;
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  public void setPageFormatFile(final String pageFormatFile) {
    this.pageFormatFile = pageFormatFile;
  }

  private void setPageNumber(final int newPageNumber) {
    this.pageNumber = newPageNumber;
  }

  public String toString() {
    String retorno = "DataPageFormat: {";
    retorno += DocWebService.hashMapToString(asHashMap());
    retorno += "}";
    return retorno;
  }
}
