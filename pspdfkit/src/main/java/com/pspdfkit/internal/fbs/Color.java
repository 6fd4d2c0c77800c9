/*
 * Reads and writes a color stored in place inside a FlatBuffer. createColor must be called while
 * the enclosing table or vector is being built, because a struct is written where it sits rather
 * than reached through an offset.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 4-byte struct: the color as unsigned 32-bit AARRGGBB.
 */
public final class Color extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Color __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Masking reads the bits as unsigned, e.g. opaque red 0xFFFF0000 is stored as the int -65536 and
   * read as 4294901760.
   */
  public long aarrggbb() { return (long) bb.getInt(bb_pos + 0) & 0xFFFFFFFFL; }

  public static int createColor(FlatBufferBuilder builder, long aarrggbb) {
    builder.prep(4, 4);
    builder.putInt((int) aarrggbb);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Color get(int j) { return get(new Color(), j); }
    public Color get(Color obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
