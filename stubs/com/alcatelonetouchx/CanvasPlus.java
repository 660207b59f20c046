package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the handset maker's canvas class: its callers use only the members of the MIDP
 * Canvas.
 */
public abstract class CanvasPlus extends Canvas {
}
