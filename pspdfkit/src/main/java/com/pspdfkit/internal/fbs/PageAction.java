/*
 * Reads and writes a FlatBuffers table pairing a one-byte trigger event code with a nested action
 * table. A reader gets the root via getRootAsPageAction or an element via Vector.get, and action()
 * follows a stored offset to the nested table. A writer must finish the nested action table before
 * startPageAction or createPageAction, since its offset is what addAction stores.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PageAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static PageAction getRootAsPageAction(ByteBuffer _bb) { return getRootAsPageAction(_bb, new PageAction()); }
  public static PageAction getRootAsPageAction(ByteBuffer _bb, PageAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PageAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * An absent field reads as 0, so a missing event and an explicit 0 (OpenPage in
   * PageTriggerEvent) look alike.
   */
  public byte pageTriggerEvent() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Action action() { return action(new Action()); }
  /**
   * Returns null when no action was written; otherwise reuses obj to point at the referenced
   * table.
   */
  public Action action(Action obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  public static int createPageAction(FlatBufferBuilder builder,
      byte pageTriggerEvent,
      int actionOffset) {
    // The four-byte offset is added before the one-byte event to keep padding small.
    builder.startTable(2);
    PageAction.addAction(builder, actionOffset);
    PageAction.addPageTriggerEvent(builder, pageTriggerEvent);
    return PageAction.endPageAction(builder);
  }

  public static void startPageAction(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addPageTriggerEvent(FlatBufferBuilder builder, byte pageTriggerEvent) { builder.addByte(0, pageTriggerEvent, 0); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(1, actionOffset, 0); }
  public static int endPageAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public PageAction get(int j) { return get(new PageAction(), j); }
    public PageAction get(PageAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
