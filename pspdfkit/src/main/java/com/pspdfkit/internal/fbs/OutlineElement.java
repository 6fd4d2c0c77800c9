/*
 * Reads and writes a FlatBuffers table for one outline entry: a title string, an inline Color
 * struct, three flags, an Action table and a vector of child entries of this same type, which
 * together form a tree. Reading starts from getRootAsOutlineElement on a finished buffer and walks
 * down through children(j), bounded by childrenLength(). Nested objects cannot be built while a
 * table is open, so a tree is built bottom-up. Children come first, then their offset vector, then
 * the parent, with finishOutlineElementBuffer called on the root.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An outline (bookmark tree) entry with its children.
 */
public final class OutlineElement extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static OutlineElement getRootAsOutlineElement(ByteBuffer _bb) { return getRootAsOutlineElement(_bb, new OutlineElement()); }
  public static OutlineElement getRootAsOutlineElement(ByteBuffer _bb, OutlineElement obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public OutlineElement __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String title() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer titleAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer titleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public Color color() { return color(new Color()); }
  /**
   * Color is a struct stored inside this table, so it is bound at o + bb_pos without __indirect.
   * An absent color gives null.
   */
  public Color color(Color obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * An absent flag reads false, and writing false may leave the slot out.
   */
  public boolean isExpanded() { int o = __offset(8); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isBoldStyle() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isItalicStyle() { int o = __offset(12); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public Action action() { return action(new Action()); }
  /**
   * Action is a separate table reached through a stored offset, which is why __indirect is used
   * here.
   */
  public Action action(Action obj) { int o = __offset(14); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public OutlineElement children(int j) { return children(new OutlineElement(), j); }
  /**
   * Element j is a 4-byte offset at the vector start plus j*4. Keep j below childrenLength(),
   * which is 0 when the vector is absent.
   */
  public OutlineElement children(OutlineElement obj, int j) { int o = __offset(16); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int childrenLength() { int o = __offset(16); return o != 0 ? __vector_len(o) : 0; }

  public static void startOutlineElement(FlatBufferBuilder builder) { builder.startTable(7); }
  public static void addTitle(FlatBufferBuilder builder, int titleOffset) { builder.addOffset(0, titleOffset, 0); }
  /**
   * The struct goes inline in the table, so the Color must be written by the builder right before
   * this call while the table is open. The library checks that colorOffset equals the builder's
   * current offset.
   */
  public static void addColor(FlatBufferBuilder builder, int colorOffset) { builder.addStruct(1, colorOffset, 0); }
  public static void addIsExpanded(FlatBufferBuilder builder, boolean isExpanded) { builder.addBoolean(2, isExpanded, false); }
  public static void addIsBoldStyle(FlatBufferBuilder builder, boolean isBoldStyle) { builder.addBoolean(3, isBoldStyle, false); }
  public static void addIsItalicStyle(FlatBufferBuilder builder, boolean isItalicStyle) { builder.addBoolean(4, isItalicStyle, false); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(5, actionOffset, 0); }
  public static void addChildren(FlatBufferBuilder builder, int childrenOffset) { builder.addOffset(6, childrenOffset, 0); }
  /**
   * Adds offsets from last to first so that data[0] becomes child 0.
   */
  public static int createChildrenVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startChildrenVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endOutlineElement(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  /**
   * Writes the root offset that getRootAsOutlineElement later reads at the buffer's start
   * position.
   */
  public static void finishOutlineElementBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public OutlineElement get(int j) { return get(new OutlineElement(), j); }
    public OutlineElement get(OutlineElement obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
