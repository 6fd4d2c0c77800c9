/*
 * Holds the four optional biometric values of a signature: pressure list, time list, touch radius
 * and input method. The constructor sets each final field once, and each accessor returns the
 * stored reference without copying it. toString lists all four values. equals and hashCode treat a
 * null field as matching only null, so two instances with the same contents compare equal and hash
 * alike. The parcelable subclass passes its four arguments straight to this constructor.
 */
package com.pspdfkit.signatures;

import androidx.annotation.Nullable;

import java.util.List;

abstract class $AutoValue_BiometricSignatureData extends BiometricSignatureData {

  private final List<Float> mutablePressurePoints;

  private final List<Long> mutableTimePoints;

  private final Float getTouchRadius;

  private final BiometricSignatureData.InputMethod getInputMethod;

  /**
   * None of the four arguments is checked, so equals and hashCode must handle null for every
   * field.
   */
  $AutoValue_BiometricSignatureData(
      @Nullable List<Float> mutablePressurePoints,
      @Nullable List<Long> mutableTimePoints,
      @Nullable Float getTouchRadius,
      @Nullable BiometricSignatureData.InputMethod getInputMethod) {
    this.mutablePressurePoints = mutablePressurePoints;
    this.mutableTimePoints = mutableTimePoints;
    this.getTouchRadius = getTouchRadius;
    this.getInputMethod = getInputMethod;
  }

  @Nullable
  @Override
  List<Float> mutablePressurePoints() {
    return mutablePressurePoints;
  }

  @Nullable
  @Override
  List<Long> mutableTimePoints() {
    return mutableTimePoints;
  }

  @Nullable
  @Override
  public Float getTouchRadius() {
    return getTouchRadius;
  }

  @Nullable
  @Override
  public BiometricSignatureData.InputMethod getInputMethod() {
    return getInputMethod;
  }

  @Override
  public String toString() {
    return "BiometricSignatureData{"
        + "mutablePressurePoints=" + mutablePressurePoints + ", "
        + "mutableTimePoints=" + mutableTimePoints + ", "
        + "getTouchRadius=" + getTouchRadius + ", "
        + "getInputMethod=" + getInputMethod
        + "}";
  }

  /**
   * Compares against any BiometricSignatureData, not only this class, and reads the other object
   * through its accessors. The lists are compared with List.equals, so the same elements in a
   * different order make the objects unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BiometricSignatureData) {
      BiometricSignatureData that = (BiometricSignatureData) o;
      return (this.mutablePressurePoints == null ? that.mutablePressurePoints() == null : this.mutablePressurePoints.equals(that.mutablePressurePoints()))
           && (this.mutableTimePoints == null ? that.mutableTimePoints() == null : this.mutableTimePoints.equals(that.mutableTimePoints()))
           && (this.getTouchRadius == null ? that.getTouchRadius() == null : this.getTouchRadius.equals(that.getTouchRadius()))
           && (this.getInputMethod == null ? that.getInputMethod() == null : this.getInputMethod.equals(that.getInputMethod()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in the fields in the same order equals checks them: multiply by 1000003, then XOR the
    // field's hash, using 0 for null.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (mutablePressurePoints == null) ? 0 : this.mutablePressurePoints.hashCode();
    h$ *= 1000003;
    h$ ^= (mutableTimePoints == null) ? 0 : this.mutableTimePoints.hashCode();
    h$ *= 1000003;
    h$ ^= (getTouchRadius == null) ? 0 : this.getTouchRadius.hashCode();
    h$ *= 1000003;
    h$ ^= (getInputMethod == null) ? 0 : this.getInputMethod.hashCode();
    return h$;
  }

}
