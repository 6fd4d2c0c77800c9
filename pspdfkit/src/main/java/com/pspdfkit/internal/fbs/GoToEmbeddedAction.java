/*
 * Reads and writes a table for going to a page in an embedded file. It holds where to open the
 * file, a relative path string, the page index, destination type, rectangle and zoom fields of a
 * plain go-to table, and a relationship byte. The path string must be written with the builder's
 * createString before startGoToEmbeddedAction or createGoToEmbeddedAction, which take only its
 * offset. Absent numbers read as 0 and an absent path reads as null.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Go-to action into an embedded PDF file; openWhere 0 opens a new window.
 */
public final class GoToEmbeddedAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static GoToEmbeddedAction getRootAsGoToEmbeddedAction(ByteBuffer _bb) { return getRootAsGoToEmbeddedAction(_bb, new GoToEmbeddedAction()); }
  public static GoToEmbeddedAction getRootAsGoToEmbeddedAction(ByteBuffer _bb, GoToEmbeddedAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public GoToEmbeddedAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Byte values are read as signed, in the range -128 to 127.
   */
  public byte openWhere() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public String relativePath() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives the path's UTF-8 bytes without building a String, or null when the field is absent.
   */
  public ByteBuffer relativePathAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public ByteBuffer relativePathInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
  /**
   * The vtable slot is at 4 + 2 × the field index, so pageIndex (field 2) is at 8 and relationship
   * (field 9) is at 22.
   */
  public long pageIndex() { int o = __offset(8); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public short destinationType() { int o = __offset(10); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public float left() { int o = __offset(12); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float top() { int o = __offset(14); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float width() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float height() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float zoom() { int o = __offset(20); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public byte relationship() { int o = __offset(22); return o != 0 ? bb.get(o + bb_pos) : 0; }

  public static int createGoToEmbeddedAction(FlatBufferBuilder builder,
      byte openWhere,
      int relativePathOffset,
      long pageIndex,
      short destinationType,
      float left,
      float top,
      float width,
      float height,
      float zoom,
      byte relationship) {
    // Ten slots are reserved, one for each field index from 0 to 9, matching
    // startGoToEmbeddedAction.
    builder.startTable(10);
    // Fields are added by size: the path offset and the 4-byte numbers first, then the 2-byte
    // type, then the two bytes. This keeps alignment padding low without changing any field's
    // slot.
    GoToEmbeddedAction.addRelativePath(builder, relativePathOffset);
    GoToEmbeddedAction.addPageIndex(builder, pageIndex);
    GoToEmbeddedAction.addLeft(builder, left);
    GoToEmbeddedAction.addTop(builder, top);
    GoToEmbeddedAction.addWidth(builder, width);
    GoToEmbeddedAction.addHeight(builder, height);
    GoToEmbeddedAction.addZoom(builder, zoom);
    GoToEmbeddedAction.addDestinationType(builder, destinationType);
    GoToEmbeddedAction.addOpenWhere(builder, openWhere);
    GoToEmbeddedAction.addRelationship(builder, relationship);
    return GoToEmbeddedAction.endGoToEmbeddedAction(builder);
  }

  public static void startGoToEmbeddedAction(FlatBufferBuilder builder) { builder.startTable(10); }
  /**
   * A value of 0 equals the default and is not written, and it reads back as 0 because the reader
   * uses the same default.
   */
  public static void addOpenWhere(FlatBufferBuilder builder, byte openWhere) { builder.addByte(0, openWhere, 0); }
  public static void addRelativePath(FlatBufferBuilder builder, int relativePathOffset) { builder.addOffset(1, relativePathOffset, 0); }
  /**
   * The cast keeps only the low 32 bits, and the reader masks them back to an unsigned value.
   */
  public static void addPageIndex(FlatBufferBuilder builder, long pageIndex) { builder.addInt(2, (int) pageIndex, 0); }
  public static void addDestinationType(FlatBufferBuilder builder, short destinationType) { builder.addShort(3, destinationType, 0); }
  public static void addLeft(FlatBufferBuilder builder, float left) { builder.addFloat(4, left, 0.0); }
  public static void addTop(FlatBufferBuilder builder, float top) { builder.addFloat(5, top, 0.0); }
  public static void addWidth(FlatBufferBuilder builder, float width) { builder.addFloat(6, width, 0.0); }
  public static void addHeight(FlatBufferBuilder builder, float height) { builder.addFloat(7, height, 0.0); }
  public static void addZoom(FlatBufferBuilder builder, float zoom) { builder.addFloat(8, zoom, 0.0); }
  public static void addRelationship(FlatBufferBuilder builder, byte relationship) { builder.addByte(9, relationship, 0); }
  public static int endGoToEmbeddedAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public GoToEmbeddedAction get(int j) { return get(new GoToEmbeddedAction(), j); }
    /**
     * Elements are stored as offsets, so __indirect follows each one to its table.
     */
    public GoToEmbeddedAction get(GoToEmbeddedAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
