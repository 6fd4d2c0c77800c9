/*
 * Reads and writes a FlatBuffers table for a remote go-to action that holds a string path, an
 * unsigned 32-bit page index, a short destination type and five floats. Readers start from
 * getRootAsGoToRemoteAction or a Vector element, which bind the instance to a buffer position.
 * Each accessor then looks up its slot in the vtable and falls back to null or zero when the slot
 * is absent. Writers build the path string first. They then call createGoToRemoteAction, or call
 * startGoToRemoteAction, the add methods and endGoToRemoteAction in one run with no other object
 * built in between.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Go-to action into another PDF file.
 */
public final class GoToRemoteAction extends Table {
  /**
   * Refers to a method of the runtime's Constants class, so running this code against a
   * FlatBuffers runtime that lacks that method fails with a linkage error.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static GoToRemoteAction getRootAsGoToRemoteAction(ByteBuffer _bb) { return getRootAsGoToRemoteAction(_bb, new GoToRemoteAction()); }
  /**
   * Switches the caller's buffer to little-endian. It then adds the 32-bit root offset stored at
   * the current position to that position, so the table is found relative to where the buffer's
   * data starts.
   */
  public static GoToRemoteAction getRootAsGoToRemoteAction(ByteBuffer _bb, GoToRemoteAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public GoToRemoteAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String relativePath() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer relativePathAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer relativePathInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /**
   * The value is stored as a signed int and widened through a mask, so stored bits 0xFFFFFFFF read
   * back as 4294967295 rather than -1.
   */
  public long pageIndex() { int o = __offset(6); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public short destinationType() { int o = __offset(8); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public float left() { int o = __offset(10); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float top() { int o = __offset(12); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float width() { int o = __offset(14); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float height() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float zoom() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }

  public static int createGoToRemoteAction(FlatBufferBuilder builder,
      int relativePathOffset,
      long pageIndex,
      short destinationType,
      float left,
      float top,
      float width,
      float height,
      float zoom) {
    // The 4-byte fields go in before the 2-byte destination type, which keeps alignment padding
    // small. The slot numbers in the add methods, not this call order, decide which field is
    // which.
    builder.startTable(8);
    GoToRemoteAction.addRelativePath(builder, relativePathOffset);
    GoToRemoteAction.addPageIndex(builder, pageIndex);
    GoToRemoteAction.addLeft(builder, left);
    GoToRemoteAction.addTop(builder, top);
    GoToRemoteAction.addWidth(builder, width);
    GoToRemoteAction.addHeight(builder, height);
    GoToRemoteAction.addZoom(builder, zoom);
    GoToRemoteAction.addDestinationType(builder, destinationType);
    return GoToRemoteAction.endGoToRemoteAction(builder);
  }

  public static void startGoToRemoteAction(FlatBufferBuilder builder) { builder.startTable(8); }
  public static void addRelativePath(FlatBufferBuilder builder, int relativePathOffset) { builder.addOffset(0, relativePathOffset, 0); }
  /**
   * The cast keeps only the low 32 bits, so 4294967296 is written as 0. That equals the default,
   * may be left out, and reads back as 0.
   */
  public static void addPageIndex(FlatBufferBuilder builder, long pageIndex) { builder.addInt(1, (int) pageIndex, 0); }
  public static void addDestinationType(FlatBufferBuilder builder, short destinationType) { builder.addShort(2, destinationType, 0); }
  /**
   * Float fields default to 0.0, so writing 0.0 may be left out and still reads back as 0.0
   * through the getters above.
   */
  public static void addLeft(FlatBufferBuilder builder, float left) { builder.addFloat(3, left, 0.0); }
  public static void addTop(FlatBufferBuilder builder, float top) { builder.addFloat(4, top, 0.0); }
  public static void addWidth(FlatBufferBuilder builder, float width) { builder.addFloat(5, width, 0.0); }
  public static void addHeight(FlatBufferBuilder builder, float height) { builder.addFloat(6, height, 0.0); }
  public static void addZoom(FlatBufferBuilder builder, float zoom) { builder.addFloat(7, zoom, 0.0); }
  public static int endGoToRemoteAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public GoToRemoteAction get(int j) { return get(new GoToRemoteAction(), j); }
    /**
     * Elements of a table vector are 4-byte offsets, so __indirect follows element j to its table.
     * Passing obj reuses one instance instead of allocating a new one per element.
     */
    public GoToRemoteAction get(GoToRemoteAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
