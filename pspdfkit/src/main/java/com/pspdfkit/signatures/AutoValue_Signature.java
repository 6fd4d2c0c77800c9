/*
 * Lets Signature instances pass through an Android Parcel. writeToParcel writes the fields in
 * constructor order, and CREATOR reads them back in that same order. The values go to the
 * constructor, which again rejects a null annotation type or line list.
 */
package com.pspdfkit.signatures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.List;

/* package */ final class AutoValue_Signature extends $AutoValue_Signature {

  public static final Parcelable.Creator<AutoValue_Signature> CREATOR
      = new Parcelable.Creator<AutoValue_Signature>() {
    @Override
    public AutoValue_Signature createFromParcel(Parcel in) {
      // The annotation type travels as its enum constant name and is restored with Enum.valueOf,
      // which throws IllegalArgumentException if no constant has that name. The signer identifier
      // is read only when its flag is 0.
      return new AutoValue_Signature(
          Enum.valueOf(AnnotationType.class, in.readString()),
          in.readLong(),
          in.readInt(),
          in.readFloat(),
          in.readArrayList(Signature.class.getClassLoader()),
          (in.readInt() == 0) ?
              in.readString() : null,
          in.readParcelable(Signature.class.getClassLoader()),
          in.readFloat(),
          in.readInt(),
          in.readParcelable(Signature.class.getClassLoader()));
    }

    @Override
    public AutoValue_Signature[] newArray(int size) {
      return new AutoValue_Signature[size];
    }
  };

    AutoValue_Signature(
            AnnotationType annotationType,
            long id,
            int inkColor,
            float lineWidth,
            List<List<PointF>> lines,
            @Nullable String signerIdentifier,
            @Nullable BiometricSignatureData biometricData,
            float signatureDrawWidthRatio,
            int bitmapIdentifier,
            @Nullable RectF stampRect) {
        super(annotationType, id, inkColor, lineWidth, lines, signerIdentifier,
                biometricData, signatureDrawWidthRatio, bitmapIdentifier, stampRect);
    }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getAnnotationType().name());
    dest.writeLong(getId());
    dest.writeInt(getInkColor());
    dest.writeFloat(getLineWidth());
    // The lines go out as a nested list of PointF values and come back through readArrayList with
    // the Signature class loader.
    dest.writeList(getLines());
    if (getSignerIdentifier() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getSignerIdentifier());
    }
    // Biometric data and the stamp rectangle use writeParcelable, which also encodes null, so they
    // need no separate presence flag.
    dest.writeParcelable(getBiometricData(), flags);
    dest.writeFloat(getSignatureDrawWidthRatio());
    dest.writeInt(getBitmapIdentifier());
    dest.writeParcelable(getStampRect(), flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
