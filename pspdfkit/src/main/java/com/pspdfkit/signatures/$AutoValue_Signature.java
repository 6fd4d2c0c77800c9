/*
 * Stores what describes one saved signature: annotation type, id, ink color, line width, stroke
 * lines as lists of points, an optional signer identifier, biometric data and stamp rectangle, a
 * draw-width ratio and a bitmap identifier. The constructor rejects a null annotation type or line
 * list. That lets equals and hashCode call methods on those two fields directly, while the other
 * object fields are compared null-safely. Accessors return the stored references unchanged. The
 * parcelable subclass builds instances through this constructor when it reads a Parcel.
 */
package com.pspdfkit.signatures;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.List;

abstract class $AutoValue_Signature extends Signature {

  private final AnnotationType annotationType;

  private final long id;

  private final int inkColor;

  private final float lineWidth;

  private final List<List<PointF>> lines;

  private final String signerIdentifier;

  private final BiometricSignatureData biometricData;

  private final float signatureDrawWidthRatio;

  private final int bitmapIdentifier;

  private final RectF stampRect;

  /**
   * Throws NullPointerException naming the field if annotationType or lines is null. A null
   * signerIdentifier, biometricData or stampRect is accepted and kept as null.
   */
  $AutoValue_Signature(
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
    if (annotationType == null) {
      throw new NullPointerException("Null annotationType");
    }
    this.annotationType = annotationType;
    this.id = id;
    this.inkColor = inkColor;
    this.lineWidth = lineWidth;
    if (lines == null) {
      throw new NullPointerException("Null lines");
    }
    this.lines = lines;
    this.signerIdentifier = signerIdentifier;
    this.biometricData = biometricData;
    this.signatureDrawWidthRatio = signatureDrawWidthRatio;
    this.bitmapIdentifier = bitmapIdentifier;
    this.stampRect = stampRect;
  }

  @NonNull
  @Override
  public AnnotationType getAnnotationType() {
    return annotationType;
  }

  @Override
  public long getId() {
    return id;
  }

  @ColorInt
  @Override
  public int getInkColor() {
    return inkColor;
  }

  @Override
  public float getLineWidth() {
    return lineWidth;
  }

  @Override
  public List<List<PointF>> getLines() {
    return lines;
  }

  @Nullable
  @Override
  public String getSignerIdentifier() {
    return signerIdentifier;
  }

  @Nullable
  @Override
  public BiometricSignatureData getBiometricData() {
    return biometricData;
  }

  @Override
  public float getSignatureDrawWidthRatio() {
    return signatureDrawWidthRatio;
  }

  @Override
  public int getBitmapIdentifier() {
    return bitmapIdentifier;
  }

  @Nullable
  @Override
  public RectF getStampRect() {
    return stampRect;
  }

  @Override
  public String toString() {
    return "Signature{"
        + "annotationType=" + annotationType + ", "
        + "id=" + id + ", "
        + "inkColor=" + inkColor + ", "
        + "lineWidth=" + lineWidth + ", "
        + "lines=" + lines + ", "
        + "signerIdentifier=" + signerIdentifier + ", "
        + "biometricData=" + biometricData + ", "
        + "signatureDrawWidthRatio=" + signatureDrawWidthRatio + ", "
        + "bitmapIdentifier=" + bitmapIdentifier + ", "
        + "stampRect=" + stampRect
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Signature through its accessors, not only instances of this class.
    if (o instanceof Signature) {
      Signature that = (Signature) o;
      // Floats are compared by their bit patterns from Float.floatToIntBits, the same rule
      // hashCode uses. Under that rule NaN equals NaN, while 0.0f and -0.0f count as different.
      // The lines are compared list by list and point by point with List.equals.
      return this.annotationType.equals(that.getAnnotationType())
           && this.id == that.getId()
           && this.inkColor == that.getInkColor()
           && Float.floatToIntBits(this.lineWidth) == Float.floatToIntBits(that.getLineWidth())
           && this.lines.equals(that.getLines())
           && (this.signerIdentifier == null ? that.getSignerIdentifier() == null : this.signerIdentifier.equals(that.getSignerIdentifier()))
           && (this.biometricData == null ? that.getBiometricData() == null : this.biometricData.equals(that.getBiometricData()))
           && Float.floatToIntBits(this.signatureDrawWidthRatio) == Float.floatToIntBits(that.getSignatureDrawWidthRatio())
           && this.bitmapIdentifier == that.getBitmapIdentifier()
           && (this.stampRect == null ? that.getStampRect() == null : this.stampRect.equals(that.getStampRect()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XORing, in the order equals lists
    // them. A null optional field adds 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.annotationType.hashCode();
    h$ *= 1000003;
    // Squeezes the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode
    // does. For id 0x100000002 the high half is 1 and the low half is 2, giving 3.
    h$ ^= (int) ((this.id >>> 32) ^ this.id);
    h$ *= 1000003;
    h$ ^= this.inkColor;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.lineWidth);
    h$ *= 1000003;
    h$ ^= this.lines.hashCode();
    h$ *= 1000003;
    h$ ^= (signerIdentifier == null) ? 0 : this.signerIdentifier.hashCode();
    h$ *= 1000003;
    h$ ^= (biometricData == null) ? 0 : this.biometricData.hashCode();
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.signatureDrawWidthRatio);
    h$ *= 1000003;
    h$ ^= this.bitmapIdentifier;
    h$ *= 1000003;
    h$ ^= (stampRect == null) ? 0 : this.stampRect.hashCode();
    return h$;
  }

}
