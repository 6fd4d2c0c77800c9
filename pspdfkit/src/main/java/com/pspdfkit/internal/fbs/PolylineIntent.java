/*
 * Byte codes for a polyline intent; name() returns names[code] and throws for codes outside 0 and
 * 1.
 */
package com.pspdfkit.internal.fbs;

public final class PolylineIntent {
  private PolylineIntent() { }
  public static final byte None = 0;
  public static final byte PolylineDimension = 1;

  public static final String[] names = { "None", "PolylineDimension", };

  public static String name(int e) { return names[e]; }
}
