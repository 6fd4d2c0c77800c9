/*
 * Reads and writes a point with its intensity, stored in place as three floats at offsets 0, 4 and
 * 8.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 12-byte struct: a point of an ink line and its intensity.
 */
public final class DrawingPoint extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public DrawingPoint __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }
  public float intensity() { return bb.getFloat(bb_pos + 8); }

  public static int createDrawingPoint(FlatBufferBuilder builder, float x, float y, float intensity) {
    // The builder grows downward, so the floats are put last to first: intensity, then y, then x.
    // That leaves x at offset 0, where x() reads it; reordering these puts would swap the values
    // that are read back.
    builder.prep(4, 12);
    builder.putFloat(intensity);
    builder.putFloat(y);
    builder.putFloat(x);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public DrawingPoint get(int j) { return get(new DrawingPoint(), j); }
    /**
     * There is no __indirect, because struct elements are stored inline.
     */
    public DrawingPoint get(DrawingPoint obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
