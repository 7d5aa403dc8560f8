/*
 * IOException subtype thrown by TCPService.receive(int) when its time limit passes before end of
 * stream.
 */
package com.meltenix.ii.sf.comunicaciones;

import java.io.IOException;

public class TimeOutException extends IOException
{
	
public TimeOutException ()
{
	super();
}
public TimeOutException (String msg)
{
  super(msg);
}
}
