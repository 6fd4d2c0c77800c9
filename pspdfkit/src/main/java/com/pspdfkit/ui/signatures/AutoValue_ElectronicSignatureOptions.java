/*
 * Adds Parcel support to the electronic signature options by writing the three values out and
 * reading them back. It builds them again through the superclass constructor, which keeps its null
 * checks. writeToParcel and CREATOR must handle the same fields in the same order: strategy name,
 * color options as a Parcelable, then the mode list.
 */
package com.pspdfkit.ui.signatures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.configuration.signatures.SignatureColorOptions;
import com.pspdfkit.configuration.signatures.SignatureCreationMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

import java.util.List;

final class AutoValue_ElectronicSignatureOptions extends $AutoValue_ElectronicSignatureOptions {

  AutoValue_ElectronicSignatureOptions(
      SignatureSavingStrategy signatureSavingStrategy,
      SignatureColorOptions signatureColorOptions,
      List<SignatureCreationMode> signatureCreationModes) {
    super(signatureSavingStrategy, signatureColorOptions, signatureCreationModes);
  }

  public static final Parcelable.Creator<AutoValue_ElectronicSignatureOptions> CREATOR = new Parcelable.Creator<AutoValue_ElectronicSignatureOptions>() {
    @Override
    public AutoValue_ElectronicSignatureOptions createFromParcel(Parcel in) {
      // The strategy is found by its constant name, and Enum.valueOf throws
      // IllegalArgumentException for an unknown name. If the color options read back as null, the
      // superclass constructor throws NullPointerException.
      return new AutoValue_ElectronicSignatureOptions(
          Enum.valueOf(SignatureSavingStrategy.class, in.readString()),
          in.readParcelable(ElectronicSignatureOptions.class.getClassLoader()),
          in.readArrayList(ElectronicSignatureOptions.class.getClassLoader()));
    }

    @Override
    public AutoValue_ElectronicSignatureOptions[] newArray(int size) {
      return new AutoValue_ElectronicSignatureOptions[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The name is written, not the ordinal, so reading matches constants by name and does not
    // depend on their declaration order.
    dest.writeString(getSignatureSavingStrategy().name());
    dest.writeParcelable(getSignatureColorOptions(), flags);
    dest.writeList(getSignatureCreationModes());
  }

}
