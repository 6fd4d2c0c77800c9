/*
 * Bit flags for a reset-form action, where None (0) sets no bit.
 */
package com.pspdfkit.internal.fbs;

public final class ResetFormActionFlag {
  private ResetFormActionFlag() { }
  public static final long None = 0L;
  public static final long IncludeExclude = 1L;
}
