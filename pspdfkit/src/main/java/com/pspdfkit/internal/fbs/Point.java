/*
 * Reads and writes an inline 8-byte struct of two floats, with x at offset 0 and y at offset 4.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 8-byte struct: x and y in PDF coordinates.
 */
public final class Point extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Point __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }

  public static int createPoint(FlatBufferBuilder builder, float x, float y) {
    // Aligns to 4 and reserves 8 bytes. y is pushed first because the builder writes back to
    // front, so x ends up at offset 0.
    builder.prep(4, 8);
    builder.putFloat(y);
    builder.putFloat(x);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Point get(int j) { return get(new Point(), j); }
    /**
     * Points sit inline in a vector, so element j is bound at its position without __indirect.
     */
    public Point get(Point obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
