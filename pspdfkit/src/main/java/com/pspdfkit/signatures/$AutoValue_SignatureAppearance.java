/*
 * Holds the settings that decide how a signature's visible appearance is built. These are a
 * required appearance mode, flags for showing signer name, date, reason, location, watermark and
 * date timezone, a flag to reuse an existing appearance stream, and an optional signature graphic
 * and watermark graphic. The constructor fixes the values and the accessors return them unchanged.
 * Only a null mode is rejected, so equals and hashCode dereference the mode directly but guard
 * both graphics against null. The parcelable subclass writes and reads these fields in the same
 * order the constructor takes them.
 */
package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class $AutoValue_SignatureAppearance extends SignatureAppearance {

  /**
   * The only field the constructor refuses as null. Every other object field in this class may be
   * null.
   */
  private final SignatureAppearance.SignatureAppearanceMode getSignatureAppearanceMode;

  private final boolean showSignerName;

  private final boolean showSignDate;

  private final boolean showSignatureReason;

  private final boolean showSignatureLocation;

  /**
   * Optional graphic that may be null. equals treats two nulls as matching, and hashCode counts a
   * null as 0.
   */
  private final SignatureAppearance.SignatureGraphic getSignatureGraphic;

  private final SignatureAppearance.SignatureGraphic getSignatureWatermark;

  private final boolean reuseExistingSignatureAppearanceStream;

  private final boolean showWatermark;

  private final boolean showDateTimezone;

  /**
   * Throws NullPointerException for a null mode. The seven booleans cannot be null, and both
   * graphics may be.
   */
  $AutoValue_SignatureAppearance(
      SignatureAppearance.SignatureAppearanceMode getSignatureAppearanceMode,
      boolean showSignerName,
      boolean showSignDate,
      boolean showSignatureReason,
      boolean showSignatureLocation,
      @Nullable SignatureAppearance.SignatureGraphic getSignatureGraphic,
      @Nullable SignatureAppearance.SignatureGraphic getSignatureWatermark,
      boolean reuseExistingSignatureAppearanceStream,
      boolean showWatermark,
      boolean showDateTimezone) {
    if (getSignatureAppearanceMode == null) {
      throw new NullPointerException("Null getSignatureAppearanceMode");
    }
    this.getSignatureAppearanceMode = getSignatureAppearanceMode;
    this.showSignerName = showSignerName;
    this.showSignDate = showSignDate;
    this.showSignatureReason = showSignatureReason;
    this.showSignatureLocation = showSignatureLocation;
    this.getSignatureGraphic = getSignatureGraphic;
    this.getSignatureWatermark = getSignatureWatermark;
    this.reuseExistingSignatureAppearanceStream = reuseExistingSignatureAppearanceStream;
    this.showWatermark = showWatermark;
    this.showDateTimezone = showDateTimezone;
  }

  @NonNull
  @Override
  public SignatureAppearance.SignatureAppearanceMode getSignatureAppearanceMode() {
    return getSignatureAppearanceMode;
  }

  @Override
  public boolean showSignerName() {
    return showSignerName;
  }

  @Override
  public boolean showSignDate() {
    return showSignDate;
  }

  @Override
  public boolean showSignatureReason() {
    return showSignatureReason;
  }

  @Override
  public boolean showSignatureLocation() {
    return showSignatureLocation;
  }

  @Nullable
  @Override
  public SignatureAppearance.SignatureGraphic getSignatureGraphic() {
    return getSignatureGraphic;
  }

  @Nullable
  @Override
  public SignatureAppearance.SignatureGraphic getSignatureWatermark() {
    return getSignatureWatermark;
  }

  @Override
  public boolean reuseExistingSignatureAppearanceStream() {
    return reuseExistingSignatureAppearanceStream;
  }

  @Override
  public boolean showWatermark() {
    return showWatermark;
  }

  @Override
  public boolean showDateTimezone() {
    return showDateTimezone;
  }

  @Override
  public String toString() {
    return "SignatureAppearance{"
        + "getSignatureAppearanceMode=" + getSignatureAppearanceMode + ", "
        + "showSignerName=" + showSignerName + ", "
        + "showSignDate=" + showSignDate + ", "
        + "showSignatureReason=" + showSignatureReason + ", "
        + "showSignatureLocation=" + showSignatureLocation + ", "
        + "getSignatureGraphic=" + getSignatureGraphic + ", "
        + "getSignatureWatermark=" + getSignatureWatermark + ", "
        + "reuseExistingSignatureAppearanceStream=" + reuseExistingSignatureAppearanceStream + ", "
        + "showWatermark=" + showWatermark + ", "
        + "showDateTimezone=" + showDateTimezone
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any SignatureAppearance through its accessors. The booleans are compared
    // with ==, and each graphic with its own equals or by both being null.
    if (o instanceof SignatureAppearance) {
      SignatureAppearance that = (SignatureAppearance) o;
      return this.getSignatureAppearanceMode.equals(that.getSignatureAppearanceMode())
           && this.showSignerName == that.showSignerName()
           && this.showSignDate == that.showSignDate()
           && this.showSignatureReason == that.showSignatureReason()
           && this.showSignatureLocation == that.showSignatureLocation()
           && (this.getSignatureGraphic == null ? that.getSignatureGraphic() == null : this.getSignatureGraphic.equals(that.getSignatureGraphic()))
           && (this.getSignatureWatermark == null ? that.getSignatureWatermark() == null : this.getSignatureWatermark.equals(that.getSignatureWatermark()))
           && this.reuseExistingSignatureAppearanceStream == that.reuseExistingSignatureAppearanceStream()
           && this.showWatermark == that.showWatermark()
           && this.showDateTimezone == that.showDateTimezone();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each boolean adds 1231 for true and 1237 for false, the same values Boolean.hashCode uses,
    // so flipping a flag changes the value XORed at that step. For example, showSignerName true
    // makes that step 1000003 times the running value, XOR 1231.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.getSignatureAppearanceMode.hashCode();
    h$ *= 1000003;
    h$ ^= showSignerName ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showSignDate ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showSignatureReason ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showSignatureLocation ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (getSignatureGraphic == null) ? 0 : this.getSignatureGraphic.hashCode();
    h$ *= 1000003;
    h$ ^= (getSignatureWatermark == null) ? 0 : this.getSignatureWatermark.hashCode();
    h$ *= 1000003;
    h$ ^= reuseExistingSignatureAppearanceStream ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showWatermark ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showDateTimezone ? 1231 : 1237;
    return h$;
  }

}
