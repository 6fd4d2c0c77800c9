/*
 * A Date whose overridden setters each throw IllegalAccessError, so its instant cannot be changed
 * through them; callers needing a changed date must copy it first.
 */
package com.pspdfkit.datastructures;

import java.util.Date;

public final class ImmutableDate extends Date {

  private static final String ERROR_IMMUTABLE =
      "This Date is immutable, create a copy before changing it.";

  /**
   * Copies only the millisecond time, so later changes to the source Date do not affect this one.
   * A null argument throws NullPointerException.
   */
  public ImmutableDate(final Date date) {
    super(date.getTime());
  }

  @Override
  public void setYear(int year) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setMonth(int month) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setDate(int day) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setHours(int hour) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setMinutes(int minute) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setSeconds(int second) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }

  @Override
  public void setTime(long milliseconds) {
    throw new IllegalAccessError(ERROR_IMMUTABLE);
  }
}
