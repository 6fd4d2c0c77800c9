/*
 * Reads and writes a three-field FlatBuffers table: an int operation code, a reference to a nested
 * AnnotationReference table and a JavaScript string. Readers decode lazily from a ByteBuffer
 * located by getRootAsRenditionAction or Vector.get, returning 0 or null for absent fields.
 * Writers create the nested table and the string on the builder first, then add the fields between
 * startRenditionAction and endRenditionAction, or call createRenditionAction.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RenditionAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static RenditionAction getRootAsRenditionAction(ByteBuffer _bb) { return getRootAsRenditionAction(_bb, new RenditionAction()); }
  public static RenditionAction getRootAsRenditionAction(ByteBuffer _bb, RenditionAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public RenditionAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * 0 is both the absent value and the default addOperationType omits, so an explicit 0 is not
   * stored.
   */
  public int operationType() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public AnnotationReference annotationReference() { return annotationReference(new AnnotationReference()); }
  /**
   * Follows the stored offset to the nested table, or returns null if the field is missing.
   */
  public AnnotationReference annotationReference(AnnotationReference obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public String javaScript() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Exposes the string's raw bytes as a buffer slice without decoding, or null when absent;
   * element size 1 means byte units.
   */
  public ByteBuffer javaScriptAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer javaScriptInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }

  public static int createRenditionAction(FlatBufferBuilder builder,
      int operationType,
      int annotationReferenceOffset,
      int javaScriptOffset) {
    // Offsets are added before the int; the vtable slot number, not the call order, decides which
    // field each value fills.
    builder.startTable(3);
    RenditionAction.addJavaScript(builder, javaScriptOffset);
    RenditionAction.addAnnotationReference(builder, annotationReferenceOffset);
    RenditionAction.addOperationType(builder, operationType);
    return RenditionAction.endRenditionAction(builder);
  }

  public static void startRenditionAction(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addOperationType(FlatBufferBuilder builder, int operationType) { builder.addInt(0, operationType, 0); }
  public static void addAnnotationReference(FlatBufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(1, annotationReferenceOffset, 0); }
  public static void addJavaScript(FlatBufferBuilder builder, int javaScriptOffset) { builder.addOffset(2, javaScriptOffset, 0); }
  public static int endRenditionAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public RenditionAction get(int j) { return get(new RenditionAction(), j); }
    public RenditionAction get(RenditionAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
