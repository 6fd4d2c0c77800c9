/*
 * Reads and writes insets stored in place as one 16-byte struct of four floats, with top at offset
 * 0 and right at offset 12.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 16-byte struct: top, left, bottom and right insets.
 */
public final class EdgeInsets extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public EdgeInsets __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float top() { return bb.getFloat(bb_pos + 0); }
  public float left() { return bb.getFloat(bb_pos + 4); }
  public float bottom() { return bb.getFloat(bb_pos + 8); }
  public float right() { return bb.getFloat(bb_pos + 12); }

  public static int createEdgeInsets(FlatBufferBuilder builder, float top, float left, float bottom, float right) {
    // Aligns to 4 and reserves 16 bytes; the puts go right, bottom, left, top because the builder
    // writes backwards, so top lands at offset 0 to match top().
    builder.prep(4, 16);
    builder.putFloat(right);
    builder.putFloat(bottom);
    builder.putFloat(left);
    builder.putFloat(top);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public EdgeInsets get(int j) { return get(new EdgeInsets(), j); }
    /**
     * Each element is found inline at j times the 16-byte element size that was passed to
     * __assign.
     */
    public EdgeInsets get(EdgeInsets obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
