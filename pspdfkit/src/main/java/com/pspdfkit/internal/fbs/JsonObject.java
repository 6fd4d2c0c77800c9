/*
 * Reads and writes a FlatBuffers table with a single string slot. Build the string first, then
 * wrap its offset with createJsonObject, or with startJsonObject, addValue and endJsonObject. The
 * resulting table offset can be stored by a parent table or collected into a vector read through
 * Vector.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A JSON object as text.
 */
public final class JsonObject extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static JsonObject getRootAsJsonObject(ByteBuffer _bb) { return getRootAsJsonObject(_bb, new JsonObject()); }
  public static JsonObject getRootAsJsonObject(ByteBuffer _bb, JsonObject obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public JsonObject __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Absent slots give null rather than an empty string. Any check that the text is valid JSON
   * happens elsewhere, not here.
   */
  public String value() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer valueAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  /**
   * Moves the passed buffer's position and limit onto the string bytes and returns it, or returns
   * null when the slot is absent.
   */
  public ByteBuffer valueInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }

  public static int createJsonObject(FlatBufferBuilder builder,
      int valueOffset) {
    // valueOffset must come from a string already finished in this builder, since objects cannot
    // be created while the table is open.
    builder.startTable(1);
    JsonObject.addValue(builder, valueOffset);
    return JsonObject.endJsonObject(builder);
  }

  public static void startJsonObject(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addValue(FlatBufferBuilder builder, int valueOffset) { builder.addOffset(0, valueOffset, 0); }
  public static int endJsonObject(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public JsonObject get(int j) { return get(new JsonObject(), j); }
    /**
     * Each element is a 4-byte offset, dereferenced with __indirect. Reusing obj avoids one
     * allocation per lookup.
     */
    public JsonObject get(JsonObject obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
