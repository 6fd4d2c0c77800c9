/*
 * Byte codes for vertical alignment; name(e) returns names[e], so 1 gives "Center" and 3 throws.
 */
package com.pspdfkit.internal.fbs;

public final class VerticalAlignment {
  private VerticalAlignment() { }
  public static final byte Top = 0;
  public static final byte Center = 1;
  public static final byte Bottom = 2;

  public static final String[] names = { "Top", "Center", "Bottom", };

  public static String name(int e) { return names[e]; }
}
