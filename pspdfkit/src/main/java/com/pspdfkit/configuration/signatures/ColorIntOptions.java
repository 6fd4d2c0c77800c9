/*
 * Holds three fixed color ints that are returned as signature color options whatever Context is
 * passed. It writes them to a Parcel as three ints in order and reads them back the same way.
 * Equality and hashing compare the three values by position.
 */
package com.pspdfkit.configuration.signatures;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

class ColorIntOptions implements SignatureColorOptions {


  @ColorInt private final int option1;
  @ColorInt private final int option2;
  @ColorInt private final int option3;

  public ColorIntOptions(@ColorInt int option1, @ColorInt int option2, @ColorInt int option3) {
    this.option1 = option1;
    this.option2 = option2;
    this.option3 = option3;
  }

  /**
   * The context argument is never read, so passing null gives the same color.
   */
  @Override
  public @ColorInt int option1(@Nullable Context context) {
    return option1;
  }

  @Override
  public @ColorInt int option2(@Nullable Context context) {
    return option2;
  }

  @Override
  public @ColorInt int option3(@Nullable Context context) {
    return option3;
  }

  // region Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.option1);
    dest.writeInt(this.option2);
    dest.writeInt(this.option3);
  }

  public static final Parcelable.Creator<ColorIntOptions> CREATOR =
      new Parcelable.Creator<ColorIntOptions>() {
        @Override
        public ColorIntOptions createFromParcel(Parcel source) {
          // Arguments are evaluated left to right, so the three reads line up with the write
          // order: option1, option2, then option3.
          return new ColorIntOptions(source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public ColorIntOptions[] newArray(int size) {
          return new ColorIntOptions[size];
        }
      };

  //endregion

  //region equals

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Only ColorIntOptions instances can be equal here, so another SignatureColorOptions returning
    // the same three colors still compares unequal.
    if (!(o instanceof ColorIntOptions)) return false;

    ColorIntOptions that = (ColorIntOptions) o;

    if (this.option1 != that.option1) return false;
    if (this.option2 != that.option2) return false;
    return this.option3 == that.option3;
  }

  @Override
  public int hashCode() {
    // Combines the colors in order with factor 31, wrapping on int overflow. For example, colors
    // 1, 2, 3 give (1*31+2)*31+3 = 1026.
    int result = this.option1;
    result = 31 * result + this.option2;
    result = 31 * result + this.option3;
    return result;
  }

  //endregion
}
