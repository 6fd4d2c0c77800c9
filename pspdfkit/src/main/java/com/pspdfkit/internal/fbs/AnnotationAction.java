/*
 * Reads and writes a two-field table that pairs a short trigger-event code with one Action table.
 * The Action must be fully built before startAnnotationAction, because a table under construction
 * cannot contain another; its offset is then stored with addAction, and endAnnotationAction closes
 * the table. On reading, an absent trigger reads as 0 and an absent action as null.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An additional action of an annotation and the event that triggers it.
 */
public final class AnnotationAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static AnnotationAction getRootAsAnnotationAction(ByteBuffer _bb) { return getRootAsAnnotationAction(_bb, new AnnotationAction()); }
  public static AnnotationAction getRootAsAnnotationAction(ByteBuffer _bb, AnnotationAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public AnnotationAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public short triggerEvent() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public Action action() { return action(new Action()); }
  /**
   * __indirect turns the stored relative offset into the Action's absolute position; the
   * no-argument overload allocates a new Action on each call, so a loop can pass in one to reuse.
   */
  public Action action(Action obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  public static void startAnnotationAction(FlatBufferBuilder builder) { builder.startTable(2); }
  /**
   * A value of 0 equals the default and is not written.
   */
  public static void addTriggerEvent(FlatBufferBuilder builder, short triggerEvent) { builder.addShort(0, triggerEvent, 0); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(1, actionOffset, 0); }
  public static int endAnnotationAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public AnnotationAction get(int j) { return get(new AnnotationAction(), j); }
    public AnnotationAction get(AnnotationAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
