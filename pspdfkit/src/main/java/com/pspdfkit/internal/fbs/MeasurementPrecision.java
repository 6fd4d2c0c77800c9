/*
 * Reads and writes an inline struct laid out as a 4-byte int at offset 0 and a 2-byte short at
 * offset 4, with two padding bytes after the short.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 8-byte struct: a precision (decimal places, or inch denominator) and its type (0 decimal, 1 fractional).
 */
public final class MeasurementPrecision extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MeasurementPrecision __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int precision() { return bb.getInt(bb_pos + 0); }
  public short precisionType() { return bb.getShort(bb_pos + 4); }

  public static int createMeasurementPrecision(FlatBufferBuilder builder, int precision, short precisionType) {
    // prep aligns to 4 and reserves all 8 bytes. Since the builder writes back to front, the 2
    // padding bytes go first, which puts the short at 4 and the int at 0.
    builder.prep(4, 8);
    builder.pad(2);
    builder.putShort(precisionType);
    builder.putInt(precision);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public MeasurementPrecision get(int j) { return get(new MeasurementPrecision(), j); }
    /**
     * Struct vector elements are inline, so element j is bound directly with no __indirect.
     */
    public MeasurementPrecision get(MeasurementPrecision obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
