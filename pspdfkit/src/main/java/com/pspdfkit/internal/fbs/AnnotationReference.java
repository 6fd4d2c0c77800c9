/*
 * Reads and writes a table that names an annotation either by a field-name string or by three
 * unsigned 32-bit numbers. createAnnotationReference builds the whole table in one call, but the
 * field name must already be written with the builder's createString, and only its offset is
 * passed. Readers get null for an absent name and 0 for an absent number, so a stored 0 and a
 * missing number look the same.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A reference to an annotation (object and generation number) or to a form field (by name).
 */
public final class AnnotationReference extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static AnnotationReference getRootAsAnnotationReference(ByteBuffer _bb) { return getRootAsAnnotationReference(_bb, new AnnotationReference()); }
  public static AnnotationReference getRootAsAnnotationReference(ByteBuffer _bb, AnnotationReference obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public AnnotationReference __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String fieldName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the raw UTF-8 bytes of the name without decoding a String, or null when the field is
   * absent.
   */
  public ByteBuffer fieldNameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer fieldNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /**
   * Masking with 0xFFFFFFFFL reads the int as unsigned, e.g. the stored bits of -1 come back as
   * 4294967295.
   */
  public long objectNumber() { int o = __offset(6); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public long genNumber() { int o = __offset(8); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public long pdfObjectId() { int o = __offset(10); return o != 0 ? (long) bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }

  public static int createAnnotationReference(FlatBufferBuilder builder,
      int fieldNameOffset,
      long objectNumber,
      long genNumber,
      long pdfObjectId) {
    // All four fields are 4 bytes wide, so adding them in slot order needs no padding between
    // them.
    builder.startTable(4);
    AnnotationReference.addFieldName(builder, fieldNameOffset);
    AnnotationReference.addObjectNumber(builder, objectNumber);
    AnnotationReference.addGenNumber(builder, genNumber);
    AnnotationReference.addPdfObjectId(builder, pdfObjectId);
    return AnnotationReference.endAnnotationReference(builder);
  }

  public static void startAnnotationReference(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addFieldName(FlatBufferBuilder builder, int fieldNameOffset) { builder.addOffset(0, fieldNameOffset, 0); }
  /**
   * The cast keeps only the low 32 bits, so 4294967295 is stored as -1 and reads back unchanged,
   * while larger values lose their high bits; 0 equals the default and is not written.
   */
  public static void addObjectNumber(FlatBufferBuilder builder, long objectNumber) { builder.addInt(1, (int) objectNumber, 0); }
  public static void addGenNumber(FlatBufferBuilder builder, long genNumber) { builder.addInt(2, (int) genNumber, 0); }
  public static void addPdfObjectId(FlatBufferBuilder builder, long pdfObjectId) { builder.addInt(3, (int) pdfObjectId, 0); }
  public static int endAnnotationReference(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public AnnotationReference get(int j) { return get(new AnnotationReference(), j); }
    public AnnotationReference get(AnnotationReference obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
