/*
 * Reads and writes a fixed 32-byte FlatBuffers struct of eight floats giving four corner points.
 * It is stored inline rather than through a vtable, so every field is always present.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Quadrilateral extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Quadrilateral __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Fields sit at fixed 4-byte steps in the order top-left, top-right, bottom-left, bottom-right,
   * each x before y.
   */
  public float topLeftX() { return bb.getFloat(bb_pos + 0); }
  public float topLeftY() { return bb.getFloat(bb_pos + 4); }
  public float topRightX() { return bb.getFloat(bb_pos + 8); }
  public float topRightY() { return bb.getFloat(bb_pos + 12); }
  public float bottomLeftX() { return bb.getFloat(bb_pos + 16); }
  public float bottomLeftY() { return bb.getFloat(bb_pos + 20); }
  public float bottomRightX() { return bb.getFloat(bb_pos + 24); }
  public float bottomRightY() { return bb.getFloat(bb_pos + 28); }

  public static int createQuadrilateral(FlatBufferBuilder builder, float topLeftX, float topLeftY, float topRightX, float topRightY, float bottomLeftX, float bottomLeftY, float bottomRightX, float bottomRightY) {
    // Aligns to 4 bytes and reserves the 32 bytes; the builder writes backwards, so values are put
    // last field first to end up at offsets 0 through 28.
    builder.prep(4, 32);
    builder.putFloat(bottomRightY);
    builder.putFloat(bottomRightX);
    builder.putFloat(bottomLeftY);
    builder.putFloat(bottomLeftX);
    builder.putFloat(topRightY);
    builder.putFloat(topRightX);
    builder.putFloat(topLeftY);
    builder.putFloat(topLeftX);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Quadrilateral get(int j) { return get(new Quadrilateral(), j); }
    /**
     * Structs are inline in the vector, so the element address is used without __indirect.
     */
    public Quadrilateral get(Quadrilateral obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
