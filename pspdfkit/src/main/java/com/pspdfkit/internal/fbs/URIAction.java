/*
 * Reads and writes a FlatBuffers table holding a single URI string. Reading starts at
 * getRootAsURIAction, and uri() returns null when the slot is absent. Writing needs the string
 * built first, then createURIAction or the start, add and end calls in that order.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * URI action.
 */
public final class URIAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static URIAction getRootAsURIAction(ByteBuffer _bb) { return getRootAsURIAction(_bb, new URIAction()); }
  /**
   * The buffer's byte order is switched to little-endian and stays that way. The table sits at the
   * current position plus the root offset stored there.
   */
  public static URIAction getRootAsURIAction(ByteBuffer _bb, URIAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public URIAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String uri() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer uriAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer uriInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }

  public static int createURIAction(FlatBufferBuilder builder,
      int uriOffset) {
    builder.startTable(1);
    URIAction.addUri(builder, uriOffset);
    return URIAction.endURIAction(builder);
  }

  public static void startURIAction(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * An offset of 0 equals the default and is not written, so the reader then gets null.
   */
  public static void addUri(FlatBufferBuilder builder, int uriOffset) { builder.addOffset(0, uriOffset, 0); }
  public static int endURIAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public URIAction get(int j) { return get(new URIAction(), j); }
    public URIAction get(URIAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
