/*
 * Holds signature picker settings in final fields: orientation, certificate selection mode, saving
 * strategy and an optional default signer. The constructor rejects null for the first three and
 * accepts null for the signer. Equality, hash and the string form use all four values, and each
 * treats a missing signer as its own value. The class is abstract with a package-private
 * constructor, so instances come only from subclasses in this package.
 */
package com.pspdfkit.ui.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.forms.SignaturePickerOrientation;
import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

abstract class $AutoValue_SignatureOptions extends SignatureOptions {

  private final SignaturePickerOrientation signaturePickerOrientation;

  private final SignatureCertificateSelectionMode signatureCertificateSelectionMode;

  private final SignatureSavingStrategy signatureSavingStrategy;

  private final String defaultSigner;

  $AutoValue_SignatureOptions(
      SignaturePickerOrientation signaturePickerOrientation,
      SignatureCertificateSelectionMode signatureCertificateSelectionMode,
      SignatureSavingStrategy signatureSavingStrategy,
      @Nullable String defaultSigner) {
    // The checks run in parameter order, so with several nulls the exception names the first one,
    // the orientation before the others.
    if (signaturePickerOrientation == null) {
      throw new NullPointerException("Null signaturePickerOrientation");
    }
    this.signaturePickerOrientation = signaturePickerOrientation;
    if (signatureCertificateSelectionMode == null) {
      throw new NullPointerException("Null signatureCertificateSelectionMode");
    }
    this.signatureCertificateSelectionMode = signatureCertificateSelectionMode;
    if (signatureSavingStrategy == null) {
      throw new NullPointerException("Null signatureSavingStrategy");
    }
    this.signatureSavingStrategy = signatureSavingStrategy;
    // No check here, so the signer may be null. The getter returns null in that case, and toString
    // prints "defaultSigner=null".
    this.defaultSigner = defaultSigner;
  }

  @NonNull
  @Override
  public SignaturePickerOrientation getSignaturePickerOrientation() {
    return signaturePickerOrientation;
  }

  @NonNull
  @Override
  public SignatureCertificateSelectionMode getSignatureCertificateSelectionMode() {
    return signatureCertificateSelectionMode;
  }

  @NonNull
  @Override
  public SignatureSavingStrategy getSignatureSavingStrategy() {
    return signatureSavingStrategy;
  }

  @Nullable
  @Override
  public String getDefaultSigner() {
    return defaultSigner;
  }

  @Override
  public String toString() {
    return "SignatureOptions{"
        + "signaturePickerOrientation=" + signaturePickerOrientation + ", "
        + "signatureCertificateSelectionMode=" + signatureCertificateSelectionMode + ", "
        + "signatureSavingStrategy=" + signatureSavingStrategy + ", "
        + "defaultSigner=" + defaultSigner
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SignatureOptions is compared through its getters. For the signer, two nulls count as
    // equal, while null against "x" or "x" against null count as unequal, and two non-null names
    // are compared with String.equals.
    if (o instanceof SignatureOptions) {
      SignatureOptions that = (SignatureOptions) o;
      return (this.signaturePickerOrientation.equals(that.getSignaturePickerOrientation()))
           && (this.signatureCertificateSelectionMode.equals(that.getSignatureCertificateSelectionMode()))
           && (this.signatureSavingStrategy.equals(that.getSignatureSavingStrategy()))
           && ((this.defaultSigner == null) ? (that.getDefaultSigner() == null) : this.defaultSigner.equals(that.getDefaultSigner()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash, in declaration order, so
    // changing the order of these steps changes every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= signaturePickerOrientation.hashCode();
    h$ *= 1000003;
    h$ ^= signatureCertificateSelectionMode.hashCode();
    h$ *= 1000003;
    h$ ^= signatureSavingStrategy.hashCode();
    h$ *= 1000003;
    // A null signer adds 0 here, so the result equals the value after the last multiply. A signer
    // whose string hash happens to be 0 therefore hashes the same as no signer.
    h$ ^= (defaultSigner == null) ? 0 : defaultSigner.hashCode();
    return h$;
  }

}
