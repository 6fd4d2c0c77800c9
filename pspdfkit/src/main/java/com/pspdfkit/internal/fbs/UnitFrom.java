/*
 * Short codes for a source unit, indexed 0 to 3; name(e) returns names[e], so 2 gives "Cm".
 */
package com.pspdfkit.internal.fbs;

public final class UnitFrom {
  private UnitFrom() { }
  public static final short In = 0;
  public static final short Mm = 1;
  public static final short Cm = 2;
  public static final short Pt = 3;

  public static final String[] names = { "In", "Mm", "Cm", "Pt", };

  public static String name(int e) { return names[e]; }
}
