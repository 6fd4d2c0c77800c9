/*
 * Reads and writes an action table in a FlatBuffer: a short type code, a union field holding the
 * table for that type, and a vector of child actions that are themselves Action tables, so actions
 * can nest. Readers start from getRootAsAction or from a parent's subActions, and absent fields
 * read as 0 or null. Writers must finish the child action tables and their offset vector before
 * startAction, because a table under construction cannot contain another, then add the fields and
 * call endAction.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An action: its type code (see ActionType), the action table of that type, and the actions that run after it.
 */
public final class Action extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static Action getRootAsAction(ByteBuffer _bb) { return getRootAsAction(_bb, new Action()); }
  public static Action getRootAsAction(ByteBuffer _bb, Action obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Action __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public short type() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The caller must pass a table of the class that matches type(), since the union slot stores no
   * class information.
   */
  public Table action(Table obj) { int o = __offset(6); return o != 0 ? __union(obj, o + bb_pos) : null; }
  public Action subActions(int j) { return subActions(new Action(), j); }
  /**
   * Each vector element is a 4-byte offset, hence j * 4, and __indirect follows it to the child
   * table; j must be below subActionsLength().
   */
  public Action subActions(Action obj, int j) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int subActionsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }

  public static void startAction(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addType(FlatBufferBuilder builder, short type) { builder.addShort(0, type, 0); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(1, actionOffset, 0); }
  public static void addSubActions(FlatBufferBuilder builder, int subActionsOffset) { builder.addOffset(2, subActionsOffset, 0); }
  /**
   * Offsets are added last to first because the builder writes backwards, so data[0] ends up as
   * element 0.
   */
  public static int createSubActionsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startSubActionsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Action get(int j) { return get(new Action(), j); }
    public Action get(Action obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
