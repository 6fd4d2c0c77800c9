/*
 * Reads and writes a FlatBuffers table holding a command string and a reference to an annotation
 * table. Reading starts at getRootAsRichMediaExecuteAction, and each accessor returns null when
 * its slot is absent. The command string and the annotation reference must be built before
 * createRichMediaExecuteAction or startRichMediaExecuteAction is called, because the builder
 * cannot serialize one object while a table is still open.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Rich media execute action: the command and the rich media annotation it is for.
 */
public final class RichMediaExecuteAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static RichMediaExecuteAction getRootAsRichMediaExecuteAction(ByteBuffer _bb) { return getRootAsRichMediaExecuteAction(_bb, new RichMediaExecuteAction()); }
  public static RichMediaExecuteAction getRootAsRichMediaExecuteAction(ByteBuffer _bb, RichMediaExecuteAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public RichMediaExecuteAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String command() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * 4 is the command slot's vtable offset and 1 is the byte size of each element, so the buffer
   * covers the string's UTF-8 bytes without decoding them.
   */
  public ByteBuffer commandAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer commandInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public AnnotationReference annotationReference() { return annotationReference(new AnnotationReference()); }
  /**
   * Slot 6 holds a relative offset that is followed to the referenced table; the given obj is
   * reused rather than a new one being allocated.
   */
  public AnnotationReference annotationReference(AnnotationReference obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  public static int createRichMediaExecuteAction(FlatBufferBuilder builder,
      int commandOffset,
      int annotationReferenceOffset) {
    // There are two slots: slot 0 is read at vtable offset 4 and slot 1 at offset 6, following the
    // pattern 4 + 2 × slot.
    builder.startTable(2);
    RichMediaExecuteAction.addCommand(builder, commandOffset);
    RichMediaExecuteAction.addAnnotationReference(builder, annotationReferenceOffset);
    return RichMediaExecuteAction.endRichMediaExecuteAction(builder);
  }

  public static void startRichMediaExecuteAction(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addCommand(FlatBufferBuilder builder, int commandOffset) { builder.addOffset(0, commandOffset, 0); }
  public static void addAnnotationReference(FlatBufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(1, annotationReferenceOffset, 0); }
  public static int endRichMediaExecuteAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public RichMediaExecuteAction get(int j) { return get(new RichMediaExecuteAction(), j); }
    public RichMediaExecuteAction get(RichMediaExecuteAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
