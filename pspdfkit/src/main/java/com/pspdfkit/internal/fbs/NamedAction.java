/*
 * Reads and writes a FlatBuffers table with a string field and a short type code. Readers wrap a
 * ByteBuffer through getRootAsNamedAction or Vector.get and decode each field on every call.
 * Writers build the string first, then call startNamedAction, the add methods and endNamedAction
 * on one FlatBufferBuilder, or call createNamedAction to do all three steps.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NamedAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static NamedAction getRootAsNamedAction(ByteBuffer _bb) { return getRootAsNamedAction(_bb, new NamedAction()); }
  /**
   * The int at the buffer's position is the root table's offset from that position, so position 8
   * holding 12 puts the table at 20.
   */
  public static NamedAction getRootAsNamedAction(ByteBuffer _bb, NamedAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public NamedAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Null means the field was absent, since __offset yields 0 then.
   */
  public String namedAction() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namedActionAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer namedActionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /**
   * An absent field reads as 0, which is also the value addNamedActionType skips writing.
   */
  public short namedActionType() { int o = __offset(6); return o != 0 ? bb.getShort(o + bb_pos) : 0; }

  public static int createNamedAction(FlatBufferBuilder builder,
      int namedActionOffset,
      short namedActionType) {
    builder.startTable(2);
    NamedAction.addNamedAction(builder, namedActionOffset);
    NamedAction.addNamedActionType(builder, namedActionType);
    return NamedAction.endNamedAction(builder);
  }

  public static void startNamedAction(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addNamedAction(FlatBufferBuilder builder, int namedActionOffset) { builder.addOffset(0, namedActionOffset, 0); }
  public static void addNamedActionType(FlatBufferBuilder builder, short namedActionType) { builder.addShort(1, namedActionType, 0); }
  public static int endNamedAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public NamedAction get(int j) { return get(new NamedAction(), j); }
    /**
     * Elements are offsets to tables, hence __indirect.
     */
    public NamedAction get(NamedAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
