/*
 * Lets BiometricSignatureData instances travel through an Android Parcel. writeToParcel writes the
 * two lists, then a presence flag and value for the touch radius and for the input method. CREATOR
 * reads them back in exactly that order; changing one side without the other shifts every later
 * read.
 */
package com.pspdfkit.signatures;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

/* package */ final class AutoValue_BiometricSignatureData extends $AutoValue_BiometricSignatureData {

  public static final Parcelable.Creator<AutoValue_BiometricSignatureData> CREATOR
      = new Parcelable.Creator<AutoValue_BiometricSignatureData>() {
    @Override
    public AutoValue_BiometricSignatureData createFromParcel(Parcel in) {
      return new AutoValue_BiometricSignatureData(
          (List) in.readArrayList(BiometricSignatureData.class.getClassLoader()),
          (List) in.readArrayList(BiometricSignatureData.class.getClassLoader()),
          (in.readInt() == 0) ?
              (Float) in.readFloat() : null,
          (in.readInt() == 0) ? Enum.valueOf(BiometricSignatureData.InputMethod.class, in.readString()) : null);
    }

    @Override
    public AutoValue_BiometricSignatureData[] newArray(int size) {
      return new AutoValue_BiometricSignatureData[size];
    }
  };

    AutoValue_BiometricSignatureData(
            @Nullable List<Float> mutablePressurePoints,
            @Nullable List<Long> mutableTimePoints,
            @Nullable Float getTouchRadius,
            @Nullable BiometricSignatureData.InputMethod getInputMethod) {
        super(mutablePressurePoints, mutableTimePoints, getTouchRadius, getInputMethod);
    }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeList also records a null list, and readArrayList on the reading side returns null for
    // it.
    dest.writeList(mutablePressurePoints());
    dest.writeList(mutableTimePoints());
    // Flag 1 means null and nothing follows; flag 0 is followed by the value. A radius of 2.5f
    // writes 0 then 2.5f, while null writes only 1.
    if (getTouchRadius() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeFloat(getTouchRadius());
    }
    if (getInputMethod() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getInputMethod().name());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
