/*
 * Short codes for a target unit; the first four match UnitFrom's codes and names, and name(e)
 * indexes names directly, so 8 gives "Mi" and 9 throws ArrayIndexOutOfBoundsException.
 */
package com.pspdfkit.internal.fbs;

public final class UnitTo {
  private UnitTo() { }
  public static final short In = 0;
  public static final short Mm = 1;
  public static final short Cm = 2;
  public static final short Pt = 3;
  public static final short Ft = 4;
  public static final short M = 5;
  public static final short Yd = 6;
  public static final short Km = 7;
  public static final short Mi = 8;

  public static final String[] names = { "In", "Mm", "Cm", "Pt", "Ft", "M", "Yd", "Km", "Mi", };

  public static String name(int e) { return names[e]; }
}
