/*
 * Reads and writes a FlatBuffers table with a URI string, a vector of annotation references and an
 * unsigned 32-bit flags word. Reading starts at getRootAsSubmitFormAction, and each accessor
 * returns null, 0 or length 0 when its slot is absent. The URI string, the references and the
 * fields vector are built first. The table is then built through createSubmitFormAction or the
 * start, add and end calls.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Submit form action: the target URI, the fields and the submit flags.
 */
public final class SubmitFormAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static SubmitFormAction getRootAsSubmitFormAction(ByteBuffer _bb) { return getRootAsSubmitFormAction(_bb, new SubmitFormAction()); }
  public static SubmitFormAction getRootAsSubmitFormAction(ByteBuffer _bb, SubmitFormAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SubmitFormAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String uri() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer uriAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer uriInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public AnnotationReference fields(int j) { return fields(new AnnotationReference(), j); }
  /**
   * Slot 6 points at a vector of 4-byte relative offsets; entry j lies at the vector start plus
   * j*4 and must be below fieldsLength().
   */
  public AnnotationReference fields(AnnotationReference obj, int j) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int fieldsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Flags are read as unsigned, so a stored -1 comes back as 4294967295.
   */
  public long flags() { int o = __offset(8); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }

  public static int createSubmitFormAction(FlatBufferBuilder builder,
      int uriOffset,
      int fieldsOffset,
      long flags) {
    // The three slots map to vtable offsets 4, 6 and 8, matching uri, fields and flags.
    builder.startTable(3);
    SubmitFormAction.addUri(builder, uriOffset);
    SubmitFormAction.addFields(builder, fieldsOffset);
    SubmitFormAction.addFlags(builder, flags);
    return SubmitFormAction.endSubmitFormAction(builder);
  }

  public static void startSubmitFormAction(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addUri(FlatBufferBuilder builder, int uriOffset) { builder.addOffset(0, uriOffset, 0); }
  public static void addFields(FlatBufferBuilder builder, int fieldsOffset) { builder.addOffset(1, fieldsOffset, 0); }
  /**
   * The builder writes back to front, so adding from the last element leaves data[0] first: {a, b}
   * reads back as a, b.
   */
  public static int createFieldsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startFieldsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * The cast keeps only the low 32 bits, and 0 equals the default so it is not written.
   */
  public static void addFlags(FlatBufferBuilder builder, long flags) { builder.addInt(2, (int) flags, 0); }
  public static int endSubmitFormAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public SubmitFormAction get(int j) { return get(new SubmitFormAction(), j); }
    public SubmitFormAction get(SubmitFormAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
