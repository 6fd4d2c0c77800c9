/*
 * Byte codes for the page trigger event field, with name() indexing names by code, so 1 gives
 * "ClosePage".
 */
package com.pspdfkit.internal.fbs;

public final class PageTriggerEvent {
  private PageTriggerEvent() { }
  public static final byte OpenPage = 0;
  public static final byte ClosePage = 1;

  public static final String[] names = { "OpenPage", "ClosePage", };

  public static String name(int e) { return names[e]; }
}
