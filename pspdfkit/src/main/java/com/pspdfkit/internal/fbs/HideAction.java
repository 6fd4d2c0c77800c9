/*
 * Reads and writes a FlatBuffers table that pairs a vector of AnnotationReference tables with a
 * hide flag. Readers index the vector through annotationReference and bound the index with
 * annotationReferenceLength. An absent vector gives length 0 and null elements, and an absent flag
 * reads false. Writers build each reference table, gather the offsets into a vector, and only then
 * open the HideAction table.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Hide action: the annotations it hides (or shows).
 */
public final class HideAction extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static HideAction getRootAsHideAction(ByteBuffer _bb) { return getRootAsHideAction(_bb, new HideAction()); }
  public static HideAction getRootAsHideAction(ByteBuffer _bb, HideAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public HideAction __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public AnnotationReference annotationReference(int j) { return annotationReference(new AnnotationReference(), j); }
  /**
   * Element j is a 4-byte offset at the vector start plus j*4, followed through __indirect. For
   * j=3 that is 12 bytes in. Keep j below annotationReferenceLength().
   */
  public AnnotationReference annotationReference(AnnotationReference obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int annotationReferenceLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public boolean hide() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }

  public static int createHideAction(FlatBufferBuilder builder,
      int annotationReferenceOffset,
      boolean hide) {
    // The vector offset passed in must already be finished, because nothing can be nested while
    // this table is open.
    builder.startTable(2);
    HideAction.addAnnotationReference(builder, annotationReferenceOffset);
    HideAction.addHide(builder, hide);
    return HideAction.endHideAction(builder);
  }

  public static void startHideAction(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addAnnotationReference(FlatBufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(0, annotationReferenceOffset, 0); }
  /**
   * Adds offsets from last to first because the builder writes back to front, so data[0] ends up
   * as element 0. An empty array gives an empty vector, not an absent one.
   */
  public static int createAnnotationReferenceVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * After this call, the caller adds numElems offsets in reverse order and calls
   * builder.endVector() before starting the table.
   */
  public static void startAnnotationReferenceVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * Writing false equals the default and may be left out, and it reads back as false either way.
   */
  public static void addHide(FlatBufferBuilder builder, boolean hide) { builder.addBoolean(1, hide, false); }
  public static int endHideAction(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public HideAction get(int j) { return get(new HideAction(), j); }
    public HideAction get(HideAction obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
