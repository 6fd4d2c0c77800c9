/*
 * Reads and writes a FlatBuffers table whose one field is a file path string. The path string is
 * written to the builder before the table is opened. The path offset is placed in slot 0 and the
 * table is closed, and the returned offset is then stored by whatever refers to this action.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Launch action: the file to open.
 */
public final class LaunchAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static LaunchAction getRootAsLaunchAction(ByteBuffer _bb) { return getRootAsLaunchAction(_bb, new LaunchAction()); }
  public static LaunchAction getRootAsLaunchAction(ByteBuffer _bb, LaunchAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public LaunchAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * A missing slot yields null. A stored empty path yields an empty string, so the two cases
   * differ.
   */
  public String filePath() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Exposes the raw UTF-8 bytes as a buffer view without decoding, or null when the path is
   * absent.
   */
  public ByteBuffer filePathAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer filePathInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }

  public static int createLaunchAction(FlatBufferBuilder builder,
      int filePathOffset) {
    // Opens a table with one slot. Passing 0 for filePathOffset equals the default, so the path is
    // omitted and reads back as null.
    builder.startTable(1);
    LaunchAction.addFilePath(builder, filePathOffset);
    return LaunchAction.endLaunchAction(builder);
  }

  public static void startLaunchAction(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addFilePath(FlatBufferBuilder builder, int filePathOffset) { builder.addOffset(0, filePathOffset, 0); }
  public static int endLaunchAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public LaunchAction get(int j) { return get(new LaunchAction(), j); }
    /**
     * Elements are offsets to tables, so __indirect is needed. Keep j below the vector's length.
     */
    public LaunchAction get(LaunchAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
