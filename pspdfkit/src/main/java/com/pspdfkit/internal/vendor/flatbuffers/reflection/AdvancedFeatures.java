package com.pspdfkit.internal.vendor.flatbuffers.reflection;

/**
 * Members of AdvancedFeatures are bit flags that correspond to various
 * optional features that are in use by a flatbuffer binary
 */
public final class AdvancedFeatures {

  /**
   * This class holds only constants. Each value is a separate bit, so several features combine
   * with bitwise OR into one long and are tested with AND.
   */
  private AdvancedFeatures() {
  } // Private constructor

  /**
   * Indicates that advanced array features are in use.
   */
  public static final long AdvancedArrayFeatures = 0x1;

  /**
   * Indicates that advanced union features are in use.
   */
  public static final long AdvancedUnionFeatures = 0x2;

  /**
   * Indicates the presence of optional scalar fields.
   */
  public static final long OptionalScalars = 0x4;

  /**
   * Indicates the presence of default values for vectors and strings.
   */
  public static final long DefaultVectorsAndStrings = 0x8;
}
