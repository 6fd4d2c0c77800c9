/*
 * Adds Parcel support to the signature options. The three enums are written as constant names,
 * followed by a flagged optional signer string. CREATOR reads them back in the same order and
 * passes them to the superclass constructor, so its null checks still apply.
 */
package com.pspdfkit.ui.signatures;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

final class AutoValue_SignatureOptions extends $AutoValue_SignatureOptions {

  AutoValue_SignatureOptions(
      SignaturePickerOrientation signaturePickerOrientation,
      SignatureCertificateSelectionMode signatureCertificateSelectionMode,
      SignatureSavingStrategy signatureSavingStrategy,
      @Nullable String defaultSigner) {
    super(signaturePickerOrientation, signatureCertificateSelectionMode, signatureSavingStrategy, defaultSigner);
  }

  public static final Parcelable.Creator<AutoValue_SignatureOptions> CREATOR = new Parcelable.Creator<AutoValue_SignatureOptions>() {
    @Override
    public AutoValue_SignatureOptions createFromParcel(Parcel in) {
      return new AutoValue_SignatureOptions(
          Enum.valueOf(SignaturePickerOrientation.class, in.readString()),
          Enum.valueOf(SignatureCertificateSelectionMode.class, in.readString()),
          Enum.valueOf(SignatureSavingStrategy.class, in.readString()),
          in.readInt()==0 ? in.readString() : null);
    }

    @Override
    public AutoValue_SignatureOptions[] newArray(int size) {
      return new AutoValue_SignatureOptions[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these writes must match the reads in CREATOR: orientation, selection mode,
    // strategy, then the signer flag and its optional string.
    dest.writeString(getSignaturePickerOrientation().name());
    dest.writeString(getSignatureCertificateSelectionMode().name());
    dest.writeString(getSignatureSavingStrategy().name());
    // The flag is 1 for a missing signer and 0 for a present one, which is the reverse of a
    // typical boolean; the reader tests for 0, so the two sides must change together.
    if (getDefaultSigner()==null) dest.writeInt(1);
    else {
      dest.writeInt(0);
      dest.writeString(getDefaultSigner());
    }

  }

}
