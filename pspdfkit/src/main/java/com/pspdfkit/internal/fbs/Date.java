/*
 * Reads and writes an 8-byte time value stored in place, aligned to 8 bytes by prep so that
 * getLong reads one aligned slot.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Inline 8-byte struct: seconds since the Unix epoch.
 */
public final class Date extends Struct {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Date __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * The value is signed, so a negative value is a time before the epoch.
   */
  public long unixtime() { return bb.getLong(bb_pos + 0); }

  public static int createDate(FlatBufferBuilder builder, long unixtime) {
    builder.prep(8, 8);
    builder.putLong(unixtime);
    return builder.offset();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Date get(int j) { return get(new Date(), j); }
    /**
     * Elements sit inline, so __element gives the struct's position directly, with no __indirect.
     */
    public Date get(Date obj, int j) {  return obj.__assign(__element(j), bb); }
  }
}
