/*
 * Plain HTTP form of OmDataRes and the listener's default parser.
 */
package com.meltenix.ii.sf.listenerhttp;

import com.meltenix.ii.sf.listenermqres.OmDataRes;

public class OmDataResHttp extends OmDataRes{
  public OmDataResHttp() {
  }
}
