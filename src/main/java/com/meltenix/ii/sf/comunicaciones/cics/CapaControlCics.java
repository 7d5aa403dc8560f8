package com.meltenix.ii.sf.comunicaciones.cics;

import com.meltenix.ii.sf.comunicaciones.CapaControl;

/**
 * Capa de control para CICS.
 *
 */
public class CapaControlCics extends CapaControl
{
}
