/*
 * Wraps one float as a 4-byte struct stored in place. createFloat must run while the enclosing
 * table or vector is under construction, because the struct's bytes are written where they sit.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 4-byte struct wrapping a float, so an absent value can be told apart from 0.
 */
public final class Float extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Float __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float value() { return bb.getFloat(bb_pos + 0); }

  public static int createFloat(FlatBufferBuilder builder, float value) {
    builder.prep(4, 4);
    builder.putFloat(value);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Float get(int j) { return get(new Float(), j); }
    /**
     * Elements are inline, so __element gives each value's position directly, 4 bytes apart.
     */
    public Float get(Float obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
