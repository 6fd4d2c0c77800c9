/*
 * Reads and writes an inline struct with two shorts at offsets 0 and 2 and two floats at offsets 4
 * and 8. The fields fill all 12 bytes, so no padding is written.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 12-byte struct: unit codes (UnitFrom, UnitTo) and the from and to values.
 */
public final class MeasurementScale extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MeasurementScale __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public short unitFrom() { return bb.getShort(bb_pos + 0); }
  public short unitTo() { return bb.getShort(bb_pos + 2); }
  public float from() { return bb.getFloat(bb_pos + 4); }
  public float to() { return bb.getFloat(bb_pos + 8); }

  public static int createMeasurementScale(FlatBufferBuilder builder, short unitFrom, short unitTo, float from, float to) {
    // Fields are pushed in reverse because the builder writes back to front: to lands at 8, from
    // at 4, unitTo at 2 and unitFrom at 0, matching the getters above.
    builder.prep(4, 12);
    builder.putFloat(to);
    builder.putFloat(from);
    builder.putShort(unitTo);
    builder.putShort(unitFrom);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public MeasurementScale get(int j) { return get(new MeasurementScale(), j); }
    /**
     * Structs are stored inline in the vector, so element j is bound at its own position with no
     * offset to follow.
     */
    public MeasurementScale get(MeasurementScale obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
