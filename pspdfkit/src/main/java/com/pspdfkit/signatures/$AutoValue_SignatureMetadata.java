/*
 * Holds three optional text values for a signature: the signer's name, the reason and the
 * location. Each may be null. equals compares them pairwise with String.equals and treats null as
 * equal only to null. hashCode folds them in the same order and uses 0 for null, so equal
 * instances hash alike.
 */
package com.pspdfkit.signatures;

import androidx.annotation.Nullable;

abstract class $AutoValue_SignatureMetadata extends SignatureMetadata {

  private final String signersName;

  private final String signatureReason;

  private final String signatureLocation;

  /**
   * No argument is checked. An all-null instance is valid and equals any other SignatureMetadata
   * whose three accessors all return null.
   */
  $AutoValue_SignatureMetadata(
      @Nullable String signersName,
      @Nullable String signatureReason,
      @Nullable String signatureLocation) {
    this.signersName = signersName;
    this.signatureReason = signatureReason;
    this.signatureLocation = signatureLocation;
  }

  @Nullable
  @Override
  public String signersName() {
    return signersName;
  }

  @Nullable
  @Override
  public String signatureReason() {
    return signatureReason;
  }

  @Nullable
  @Override
  public String signatureLocation() {
    return signatureLocation;
  }

  @Override
  public String toString() {
    return "SignatureMetadata{"
        + "signersName=" + signersName + ", "
        + "signatureReason=" + signatureReason + ", "
        + "signatureLocation=" + signatureLocation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SignatureMetadata) {
      SignatureMetadata that = (SignatureMetadata) o;
      return (this.signersName == null ? that.signersName() == null : this.signersName.equals(that.signersName()))
           && (this.signatureReason == null ? that.signatureReason() == null : this.signatureReason.equals(that.signatureReason()))
           && (this.signatureLocation == null ? that.signatureLocation() == null : this.signatureLocation.equals(that.signatureLocation()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs the next field's String hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (signersName == null) ? 0 : this.signersName.hashCode();
    h$ *= 1000003;
    h$ ^= (signatureReason == null) ? 0 : this.signatureReason.hashCode();
    h$ *= 1000003;
    h$ ^= (signatureLocation == null) ? 0 : this.signatureLocation.hashCode();
    return h$;
  }

}
