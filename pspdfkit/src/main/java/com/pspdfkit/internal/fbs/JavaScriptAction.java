/*
 * Reads and writes a one-field FlatBuffers table that holds a script string. The string must be
 * created in the builder before startJavaScriptAction or createJavaScriptAction opens the table.
 * The offset returned by endJavaScriptAction is what a parent table or vector stores.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * JavaScript action.
 */
public final class JavaScriptAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static JavaScriptAction getRootAsJavaScriptAction(ByteBuffer _bb) { return getRootAsJavaScriptAction(_bb, new JavaScriptAction()); }
  public static JavaScriptAction getRootAsJavaScriptAction(ByteBuffer _bb, JavaScriptAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public JavaScriptAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Returns null when the slot is absent, which callers can tell apart from an empty stored
   * string.
   */
  public String script() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives a view over the stored UTF-8 bytes without decoding them, or null when the slot is
   * absent.
   */
  public ByteBuffer scriptAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  /**
   * Repositions the given buffer's position and limit to the string's byte range and returns that
   * buffer, or null when absent.
   */
  public ByteBuffer scriptInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }

  public static int createJavaScriptAction(FlatBufferBuilder builder,
      int scriptOffset) {
    // A scriptOffset of 0 equals the default, so the slot is left out and script() returns null.
    builder.startTable(1);
    JavaScriptAction.addScript(builder, scriptOffset);
    return JavaScriptAction.endJavaScriptAction(builder);
  }

  public static void startJavaScriptAction(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addScript(FlatBufferBuilder builder, int scriptOffset) { builder.addOffset(0, scriptOffset, 0); }
  public static int endJavaScriptAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public JavaScriptAction get(int j) { return get(new JavaScriptAction(), j); }
    /**
     * Table elements are stored as offsets, so __indirect resolves element j before binding obj to
     * it.
     */
    public JavaScriptAction get(JavaScriptAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
