/*
 * Reads and writes a go-to destination table with seven fields: an unsigned page index, a short
 * destination-type code, and five floats for the shown rectangle and the zoom. A field equal to
 * its default is not stored, and each reader returns that default when the field is absent, so a 0
 * reads back as 0 either way. createGoToAction builds the table in one call; the start, add and
 * end methods build it field by field between startGoToAction and endGoToAction.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Go-to action: the target page index and how the page is shown.
 */
public final class GoToAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static GoToAction getRootAsGoToAction(ByteBuffer _bb) { return getRootAsGoToAction(_bb, new GoToAction()); }
  public static GoToAction getRootAsGoToAction(ByteBuffer _bb, GoToAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public GoToAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Each field's vtable slot is at 4 + 2 × its field index, e.g. pageIndex at 4 and zoom (field 6)
   * at 16; the 32-bit value is read as unsigned.
   */
  public long pageIndex() { int o = __offset(4); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public short destinationType() { int o = __offset(6); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public float left() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float top() { int o = __offset(10); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float width() { int o = __offset(12); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float height() { int o = __offset(14); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float zoom() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }

  public static int createGoToAction(FlatBufferBuilder builder,
      long pageIndex,
      short destinationType,
      float left,
      float top,
      float width,
      float height,
      float zoom) {
    // The 4-byte fields are added before the 2-byte destinationType, which keeps alignment padding
    // low; the order of the add calls does not change which slot each value occupies.
    builder.startTable(7);
    GoToAction.addPageIndex(builder, pageIndex);
    GoToAction.addLeft(builder, left);
    GoToAction.addTop(builder, top);
    GoToAction.addWidth(builder, width);
    GoToAction.addHeight(builder, height);
    GoToAction.addZoom(builder, zoom);
    GoToAction.addDestinationType(builder, destinationType);
    return GoToAction.endGoToAction(builder);
  }

  public static void startGoToAction(FlatBufferBuilder builder) { builder.startTable(7); }
  /**
   * The cast keeps only the low 32 bits of pageIndex.
   */
  public static void addPageIndex(FlatBufferBuilder builder, long pageIndex) { builder.addInt(0, (int) pageIndex, 0); }
  public static void addDestinationType(FlatBufferBuilder builder, short destinationType) { builder.addShort(1, destinationType, 0); }
  /**
   * The default is given as a double, and a float equal to 0.0 is not written.
   */
  public static void addLeft(FlatBufferBuilder builder, float left) { builder.addFloat(2, left, 0.0); }
  public static void addTop(FlatBufferBuilder builder, float top) { builder.addFloat(3, top, 0.0); }
  public static void addWidth(FlatBufferBuilder builder, float width) { builder.addFloat(4, width, 0.0); }
  public static void addHeight(FlatBufferBuilder builder, float height) { builder.addFloat(5, height, 0.0); }
  public static void addZoom(FlatBufferBuilder builder, float zoom) { builder.addFloat(6, zoom, 0.0); }
  public static int endGoToAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public GoToAction get(int j) { return get(new GoToAction(), j); }
    public GoToAction get(GoToAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
