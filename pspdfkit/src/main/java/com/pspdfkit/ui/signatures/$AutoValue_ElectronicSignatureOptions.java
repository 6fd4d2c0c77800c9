/*
 * Holds three required electronic-signature settings in final fields: saving strategy, color
 * options and creation modes. Only those three values decide the string form, equality and hash.
 * The constructor rejects a null for any of them, so the getters, equals and hashCode can use the
 * fields without null checks. The class is abstract and its constructor is package-private, so
 * instances come only from subclasses in this package.
 */
package com.pspdfkit.ui.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.pspdfkit.configuration.signatures.SignatureColorOptions;
import com.pspdfkit.configuration.signatures.SignatureCreationMode;
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy;

import java.util.List;

abstract class $AutoValue_ElectronicSignatureOptions extends ElectronicSignatureOptions {

  private final SignatureSavingStrategy signatureSavingStrategy;

  private final SignatureColorOptions signatureColorOptions;

  private final List<SignatureCreationMode> signatureCreationModes;

  $AutoValue_ElectronicSignatureOptions(
      SignatureSavingStrategy signatureSavingStrategy,
      SignatureColorOptions signatureColorOptions,
      List<SignatureCreationMode> signatureCreationModes) {
    // The checks run in field order, so when several arguments are null the exception names the
    // first one, the saving strategy before the color options.
    if (signatureSavingStrategy == null) {
      throw new NullPointerException("Null signatureSavingStrategy");
    }
    this.signatureSavingStrategy = signatureSavingStrategy;
    if (signatureColorOptions == null) {
      throw new NullPointerException("Null signatureColorOptions");
    }
    this.signatureColorOptions = signatureColorOptions;
    if (signatureCreationModes == null) {
      throw new NullPointerException("Null signatureCreationModes");
    }
    // The list is kept by reference, so later changes the caller makes to it show through the
    // getter and also change equals and hashCode.
    this.signatureCreationModes = signatureCreationModes;
  }

  @NonNull
  @Override
  public SignatureSavingStrategy getSignatureSavingStrategy() {
    return signatureSavingStrategy;
  }

  @NonNull
  @Override
  public SignatureColorOptions getSignatureColorOptions() {
    return signatureColorOptions;
  }

  /**
   * The range of one to three entries is only declared for tools and callers; the constructor
   * checks the list for null alone.
   */
  @NonNull
  @Size(
      min = 1,
      max = 3
  )
  @Override
  public List<SignatureCreationMode> getSignatureCreationModes() {
    return signatureCreationModes;
  }

  @Override
  public String toString() {
    return "ElectronicSignatureOptions{"
        + "signatureSavingStrategy=" + signatureSavingStrategy + ", "
        + "signatureColorOptions=" + signatureColorOptions + ", "
        + "signatureCreationModes=" + signatureCreationModes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ElectronicSignatureOptions is compared through its getters, not only this class. The
    // modes compare by List.equals, so the same modes in a different order are not equal.
    if (o instanceof ElectronicSignatureOptions) {
      ElectronicSignatureOptions that = (ElectronicSignatureOptions) o;
      return (this.signatureSavingStrategy.equals(that.getSignatureSavingStrategy()))
           && (this.signatureColorOptions.equals(that.getSignatureColorOptions()))
           && (this.signatureCreationModes.equals(that.getSignatureCreationModes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result starts at 1, and for each field in turn it is multiplied by 1000003 and XORed
    // with that field's hash; with field hashes a, b, c this gives
    // ((1000003^a)*1000003^b)*1000003^c, with int overflow wrapping silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= signatureSavingStrategy.hashCode();
    h$ *= 1000003;
    h$ ^= signatureColorOptions.hashCode();
    h$ *= 1000003;
    h$ ^= signatureCreationModes.hashCode();
    return h$;
  }

}
