/*
 * Reads and writes an 8-byte inline FlatBuffers struct holding width at offset 0 and height at
 * offset 4.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Size extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Size __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float width() { return bb.getFloat(bb_pos + 0); }
  public float height() { return bb.getFloat(bb_pos + 4); }

  public static int createSize(FlatBufferBuilder builder, float width, float height) {
    // Height is put before width because the builder writes backwards; reversing the order would
    // swap the two values on read.
    builder.prep(4, 8);
    builder.putFloat(height);
    builder.putFloat(width);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Size get(int j) { return get(new Size(), j); }
    /**
     * Elements are inline structs, so no __indirect is needed.
     */
    public Size get(Size obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
