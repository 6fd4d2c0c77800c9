/*
 * Reads and writes a 16-byte inline FlatBuffers struct of four floats ordered left, bottom, right,
 * top.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Rect extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Rect __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float left() { return bb.getFloat(bb_pos + 0); }
  public float bottom() { return bb.getFloat(bb_pos + 4); }
  public float right() { return bb.getFloat(bb_pos + 8); }
  public float top() { return bb.getFloat(bb_pos + 12); }

  public static int createRect(FlatBufferBuilder builder, float left, float bottom, float right, float top) {
    // Reserves 16 aligned bytes and puts the floats in reverse, since the builder grows backwards;
    // left ends at offset 0 and top at 12.
    builder.prep(4, 16);
    builder.putFloat(top);
    builder.putFloat(right);
    builder.putFloat(bottom);
    builder.putFloat(left);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Rect get(int j) { return get(new Rect(), j); }
    /**
     * Elements are inline, so no __indirect is needed.
     */
    public Rect get(Rect obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
