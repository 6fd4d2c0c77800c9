/*
 * Reads and writes a FlatBuffers table whose only field is a vector of 12-byte DrawingPoint
 * structs stored inline. Building runs in a fixed order: startDrawingPointsVector, writing each
 * struct back to front, builder.endVector(), then startLine, addDrawingPoints with that vector
 * offset, and endLine.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An ink line: its drawing points.
 */
public final class Line extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  public static Line getRootAsLine(ByteBuffer _bb) { return getRootAsLine(_bb, new Line()); }
  public static Line getRootAsLine(ByteBuffer _bb, Line obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Line __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public DrawingPoint drawingPoints(int j) { return drawingPoints(new DrawingPoint(), j); }
  /**
   * Structs sit inline in the vector, so element j is read at the vector start plus j*12 with no
   * __indirect. For j=2 that is 24 bytes in. Keep j below drawingPointsLength().
   */
  public DrawingPoint drawingPoints(DrawingPoint obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__vector(o) + j * 12, bb) : null; }
  /**
   * Returns 0 when the vector is absent, so a loop bounded by it reads nothing.
   */
  public int drawingPointsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static void startLine(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addDrawingPoints(FlatBufferBuilder builder, int drawingPointsOffset) { builder.addOffset(0, drawingPointsOffset, 0); }
  /**
   * Reserves room for numElems elements of 12 bytes, aligned to 4. The elements must then be
   * written in reverse order.
   */
  public static void startDrawingPointsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(12, numElems, 4); }
  public static int endLine(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public Line get(int j) { return get(new Line(), j); }
    public Line get(Line obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
