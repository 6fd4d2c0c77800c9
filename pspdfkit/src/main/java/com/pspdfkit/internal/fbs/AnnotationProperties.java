/*
 * Reads and writes one annotation's properties as a FlatBuffers table inside a ByteBuffer. To
 * read, getRootAsAnnotationProperties follows the buffer's root offset to the table. Each accessor
 * then asks the table's vtable for its slot and returns a default (0, false or null) when the slot
 * is missing. To write, a caller first creates every string, vector and child table on a
 * FlatBufferBuilder, then calls startAnnotationProperties, the add methods,
 * endAnnotationProperties and one of the finish methods in that order. The nested Vector reads a
 * vector whose elements are offsets to these tables.
 */
package com.pspdfkit.internal.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.IntVector;
import com.google.flatbuffers.ShortVector;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Inherits bb, the backing buffer, and bb_pos, the absolute position of this table in it. Every
 * accessor reads relative to these two, so one instance is a movable view rather than a copy of
 * the data.
 */
public final class AnnotationProperties extends Table {
  /**
   * Calls a method that exists only in the matching FlatBuffers runtime, so a mismatched library
   * fails with a linkage error instead of misreading data.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  /**
   * Allocates a fresh view on each call; use the two-argument overload in loops to reuse one
   * object.
   */
  public static AnnotationProperties getRootAsAnnotationProperties(ByteBuffer _bb) { return getRootAsAnnotationProperties(_bb, new AnnotationProperties()); }
  /**
   * Switches the caller's buffer to little-endian, which the format requires, and keeps that
   * change. Reads the int at the current position as a relative root offset without moving the
   * position. For example, with position 0 and a stored int of 12, the table starts at absolute
   * position 12.
   */
  public static AnnotationProperties getRootAsAnnotationProperties(ByteBuffer _bb, AnnotationProperties obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  /**
   * Stores the table position and buffer so later __offset calls can find the vtable, which sits
   * at bb_pos minus the signed int stored at bb_pos.
   */
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  /**
   * Returns this so a reused instance can be repointed and used in one expression.
   */
  public AnnotationProperties __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * The kind of annotation.
   */
  public short type() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The index of the page the annotation is on.
   */
  public int pageIndex() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The annotation rotation.
   */
  public int rotation() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The referenced PDF object ID, or 0 if there is none.
   */
  public long pdfObjectId() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * The annotation ID as UUID string.
   */
  public String uuid() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns a slice over the raw UTF-8 bytes of the uuid, element size 1, without building a
   * String. It is null when the field is absent.
   */
  public ByteBuffer uuidAsByteBuffer() { return __vector_as_bytebuffer(12, 1); }
  /**
   * Same bytes as the slice above, but placed into the caller's buffer instead of a new one.
   */
  public ByteBuffer uuidInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 12, 1); }
  /**
   * Custom data as a JSON object.
   */
  public JsonObject customData() { return customData(new JsonObject()); }
  /**
   * customData is a child table, so __indirect adds the stored relative offset to reach it rather
   * than reading in place. A missing slot returns null, not an empty object.
   */
  public JsonObject customData(JsonObject obj) { int o = __offset(14); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * The annotation web id as UUID string.
   */
  public String webId() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Byte view of webId's UTF-8 data; like every AsByteBuffer accessor here it avoids decoding to a
   * String.
   */
  public ByteBuffer webIdAsByteBuffer() { return __vector_as_bytebuffer(16, 1); }
  public ByteBuffer webIdInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 16, 1); }
  /**
   * The annotation rect on the page.
   */
  public Rect bbox() { return bbox(new Rect()); }
  /**
   * Rect is a struct stored inline in this table, so its position is the field position itself
   * with no indirection. The returned object reads directly from this buffer.
   */
  public Rect bbox(Rect obj) { int o = __offset(18); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The size of the annotation's content.
   */
  public Rect contentSize() { return contentSize(new Rect()); }
  /**
   * Uses the same inline-struct read as bbox at a different slot; null when the writer skipped it.
   */
  public Rect contentSize(Rect obj) { int o = __offset(20); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * Quadrilaterals for TextMarkup.
   */
  public com.pspdfkit.internal.fbs.Quadrilateral quadrilaterals(int j) { return quadrilaterals(new com.pspdfkit.internal.fbs.Quadrilateral(), j); }
  /**
   * Quadrilaterals are 32-byte inline structs, so element j starts at j*32 past the vector data,
   * e.g. j=2 gives 64 bytes in. Nothing checks j against the length, so callers must bound it with
   * quadrilateralsLength.
   */
  public com.pspdfkit.internal.fbs.Quadrilateral quadrilaterals(com.pspdfkit.internal.fbs.Quadrilateral obj, int j) { int o = __offset(22); return o != 0 ? obj.__assign(__vector(o) + j * 32, bb) : null; }
  /**
   * Returns 0 for a missing vector, so a loop up to this length never touches an absent field.
   */
  public int quadrilateralsLength() { int o = __offset(22); return o != 0 ? __vector_len(o) : 0; }
  public Quadrilateral.Vector quadrilateralsVector() { return quadrilateralsVector(new Quadrilateral.Vector()); }
  /**
   * Wraps the whole vector with element size 32, matching the stride used by the indexed accessor.
   */
  public Quadrilateral.Vector quadrilateralsVector(Quadrilateral.Vector obj) { int o = __offset(22); return o != 0 ? obj.__assign(__vector(o), 32, bb) : null; }
  /**
   * Points for Ink annotation.
   */
  public com.pspdfkit.internal.fbs.Point points(int j) { return points(new com.pspdfkit.internal.fbs.Point(), j); }
  /**
   * Point elements are 8 bytes apart, so j=3 reads at offset 24 from the vector start; the index
   * is not bounds-checked.
   */
  public com.pspdfkit.internal.fbs.Point points(com.pspdfkit.internal.fbs.Point obj, int j) { int o = __offset(24); return o != 0 ? obj.__assign(__vector(o) + j * 8, bb) : null; }
  /**
   * Gives 0 when the writer left out the points vector.
   */
  public int pointsLength() { int o = __offset(24); return o != 0 ? __vector_len(o) : 0; }
  public Point.Vector pointsVector() { return pointsVector(new Point.Vector()); }
  /**
   * Wraps the points vector with stride 8.
   */
  public Point.Vector pointsVector(Point.Vector obj) { int o = __offset(24); return o != 0 ? obj.__assign(__vector(o), 8, bb) : null; }
  /**
   * Annotation lines.
   */
  public com.pspdfkit.internal.fbs.Line lines(int j) { return lines(new com.pspdfkit.internal.fbs.Line(), j); }
  /**
   * Lines are tables, so the vector holds 4-byte offsets. Element j's slot is at j*4, and
   * __indirect follows the offset stored there to the Line table.
   */
  public com.pspdfkit.internal.fbs.Line lines(com.pspdfkit.internal.fbs.Line obj, int j) { int o = __offset(26); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * Counts offsets, not bytes; 0 when the lines field is absent.
   */
  public int linesLength() { int o = __offset(26); return o != 0 ? __vector_len(o) : 0; }
  public Line.Vector linesVector() { return linesVector(new Line.Vector()); }
  /**
   * Element size is 4 because each entry is an offset, not inline line data.
   */
  public Line.Vector linesVector(Line.Vector obj) { int o = __offset(26); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * Potential action for the annotation.
   */
  public com.pspdfkit.internal.fbs.Action action() { return action(new com.pspdfkit.internal.fbs.Action()); }
  /**
   * Action is a child table reached through one indirection, unlike the inline color and rect
   * fields.
   */
  public com.pspdfkit.internal.fbs.Action action(com.pspdfkit.internal.fbs.Action obj) { int o = __offset(28); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * Additional actions for the annotation.
   */
  public com.pspdfkit.internal.fbs.AnnotationAction additionalActions(int j) { return additionalActions(new com.pspdfkit.internal.fbs.AnnotationAction(), j); }
  /**
   * Same offset-vector layout as lines: slot j at j*4, then __indirect to the child table.
   */
  public com.pspdfkit.internal.fbs.AnnotationAction additionalActions(com.pspdfkit.internal.fbs.AnnotationAction obj, int j) { int o = __offset(30); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int additionalActionsLength() { int o = __offset(30); return o != 0 ? __vector_len(o) : 0; }
  public AnnotationAction.Vector additionalActionsVector() { return additionalActionsVector(new AnnotationAction.Vector()); }
  /**
   * Stride 4 because entries are offsets to AnnotationAction tables.
   */
  public AnnotationAction.Vector additionalActionsVector(AnnotationAction.Vector obj) { int o = __offset(30); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * The annotation icon name.
   */
  public String iconName() { int o = __offset(32); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Raw UTF-8 view of the icon name, or null when absent.
   */
  public ByteBuffer iconNameAsByteBuffer() { return __vector_as_bytebuffer(32, 1); }
  /**
   * Copies the icon name's byte view into the provided buffer.
   */
  public ByteBuffer iconNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 32, 1); }
  /**
   * The annotation color.
   */
  public com.pspdfkit.internal.fbs.Color color() { return color(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Color is an inline struct, so an unset color yields null rather than a zeroed color. Callers
   * must null-check before reading components.
   */
  public com.pspdfkit.internal.fbs.Color color(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(34); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The annotation border color.
   */
  public com.pspdfkit.internal.fbs.Color borderColor() { return borderColor(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Slot 36 maps to builder field 16, because a slot is 4 plus twice the field index; the read is
   * the same inline-struct lookup as color.
   */
  public com.pspdfkit.internal.fbs.Color borderColor(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(36); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The annotation fill color.
   */
  public com.pspdfkit.internal.fbs.Color fillColor() { return fillColor(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Slot 38 is field 17, read inline like the other color fields; null when never written.
   */
  public com.pspdfkit.internal.fbs.Color fillColor(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(38); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The font color.
   */
  public com.pspdfkit.internal.fbs.Color fontColor() { return fontColor(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Slot 40 is field 18; null means the writer did not add a font color.
   */
  public com.pspdfkit.internal.fbs.Color fontColor(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(40); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The font stroke color.
   */
  public com.pspdfkit.internal.fbs.Color fontStrokeColor() { return fontStrokeColor(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Slot 42 is field 19; absent gives null.
   */
  public com.pspdfkit.internal.fbs.Color fontStrokeColor(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(42); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The line width.
   */
  public float lineWidth() { int o = __offset(44); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * The annotation alpha (transparency).
   */
  public Float alpha() { return alpha(new Float()); }
  /**
   * Float here is a struct type with __assign, not the boxed java.lang.Float. A null result tells
   * an unset alpha apart from an alpha of zero, which a plain float default could not.
   */
  public Float alpha(Float obj) { int o = __offset(46); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The annotation blend mode.
   */
  public short blendMode() { int o = __offset(48); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * For dashed lines.
   */
  public int dashArray(int j) { int o = __offset(50); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  /**
   * Number of int entries in the dash pattern; 0 when none was written.
   */
  public int dashArrayLength() { int o = __offset(50); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Allocates a new IntVector view; pass one in to reuse it.
   */
  public IntVector dashArrayVector() { return dashArrayVector(new IntVector()); }
  /**
   * IntVector takes no element size because it is fixed at 4 bytes.
   */
  public IntVector dashArrayVector(IntVector obj) { int o = __offset(50); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  /**
   * Byte view over the dash ints with element size 4; the bytes stay little-endian.
   */
  public ByteBuffer dashArrayAsByteBuffer() { return __vector_as_bytebuffer(50, 4); }
  /**
   * Places the dash bytes into the caller's buffer instead of allocating.
   */
  public ByteBuffer dashArrayInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 50, 4); }
  /**
   * The annotation border style.
   */
  public short borderStyle() { int o = __offset(52); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The annotation border effect.
   */
  public short borderEffect() { int o = __offset(54); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The border effect intensity.
   */
  public float borderEffectIntensity() { int o = __offset(56); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * The radius of the vertical corners of the border rectangle.
   */
  public float verticalCornerRadius() { int o = __offset(58); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * The radius of the horizontal corners of the border rectangle.
   */
  public float horizontalCornerRadius() { int o = __offset(60); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * The font name.
   */
  public String fontName() { int o = __offset(62); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Raw bytes of the font name without decoding.
   */
  public ByteBuffer fontNameAsByteBuffer() { return __vector_as_bytebuffer(62, 1); }
  /**
   * Fills the given buffer with the font name bytes.
   */
  public ByteBuffer fontNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 62, 1); }
  /**
   * The font size.
   */
  public float fontSize() { int o = __offset(64); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * Single-byte field; a missing slot, including in buffers whose vtable ends earlier, reads as 0.
   */
  public byte textVerticalAlignment() { int o = __offset(66); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Byte read at slot 68, defaulting to 0, so 0 cannot be told apart from an unset value.
   */
  public byte textJustification() { int o = __offset(68); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Byte at slot 70; absent means 0.
   */
  public byte fontStyle() { int o = __offset(70); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Byte at slot 72; absent means 0.
   */
  public byte textDecoration() { int o = __offset(72); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public com.pspdfkit.internal.fbs.EdgeInsets textEdgeInsets() { return textEdgeInsets(new com.pspdfkit.internal.fbs.EdgeInsets()); }
  /**
   * EdgeInsets is read inline at the field position; null when the slot is missing.
   */
  public com.pspdfkit.internal.fbs.EdgeInsets textEdgeInsets(com.pspdfkit.internal.fbs.EdgeInsets obj) { int o = __offset(74); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * Line ends are 2-byte shorts, so entry j is at j*2, e.g. j=1 reads 2 bytes past the start.
   * There is no bounds check.
   */
  public short lineEnds(int j) { int o = __offset(76); return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0; }
  /**
   * Count of short entries, 0 when absent.
   */
  public int lineEndsLength() { int o = __offset(76); return o != 0 ? __vector_len(o) : 0; }
  public ShortVector lineEndsVector() { return lineEndsVector(new ShortVector()); }
  /**
   * ShortVector has a fixed 2-byte stride, so no element size is passed.
   */
  public ShortVector lineEndsVector(ShortVector obj) { int o = __offset(76); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  /**
   * Byte view with element size 2 over the line-end shorts.
   */
  public ByteBuffer lineEndsAsByteBuffer() { return __vector_as_bytebuffer(76, 2); }
  public ByteBuffer lineEndsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 76, 2); }
  /**
   * Byte field defaulting to 0, stored at field index 37.
   */
  public byte polygonIntent() { int o = __offset(78); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Byte at field index 38, default 0.
   */
  public byte lineIntent() { int o = __offset(80); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Byte at field index 39, default 0.
   */
  public byte polylineIntent() { int o = __offset(82); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * The annotation variant as a string.
   */
  public String variant() { int o = __offset(84); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 bytes of the variant string, or null when absent.
   */
  public ByteBuffer variantAsByteBuffer() { return __vector_as_bytebuffer(84, 1); }
  public ByteBuffer variantInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 84, 1); }
  /**
   * The annotation group name.
   */
  public String group() { int o = __offset(86); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the group name.
   */
  public ByteBuffer groupAsByteBuffer() { return __vector_as_bytebuffer(86, 1); }
  public ByteBuffer groupInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 86, 1); }
  /**
   * A string representation of the annotation's type.
   */
  public String typeString() { int o = __offset(88); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the type string, which is stored separately from the numeric type.
   */
  public ByteBuffer typeStringAsByteBuffer() { return __vector_as_bytebuffer(88, 1); }
  public ByteBuffer typeStringInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 88, 1); }
  /**
   * The annotation text.
   */
  public String contents() { int o = __offset(90); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of contents; it avoids allocating a String for long text.
   */
  public ByteBuffer contentsAsByteBuffer() { return __vector_as_bytebuffer(90, 1); }
  public ByteBuffer contentsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 90, 1); }
  /**
   * The annotation text as rich text.
   */
  public String richTextContents() { int o = __offset(92); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the rich text contents.
   */
  public ByteBuffer richTextContentsAsByteBuffer() { return __vector_as_bytebuffer(92, 1); }
  public ByteBuffer richTextContentsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 92, 1); }
  /**
   * The annotation subject.
   */
  public String subject() { int o = __offset(94); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the subject.
   */
  public ByteBuffer subjectAsByteBuffer() { return __vector_as_bytebuffer(94, 1); }
  public ByteBuffer subjectInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 94, 1); }
  /**
   * The stamp annotation's title.
   */
  public String stampTitle() { int o = __offset(96); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the stamp title.
   */
  public ByteBuffer stampTitleAsByteBuffer() { return __vector_as_bytebuffer(96, 1); }
  public ByteBuffer stampTitleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 96, 1); }
  /**
   * The sub text, used by the stamp annotation.
   */
  public String subText() { int o = __offset(98); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the sub text.
   */
  public ByteBuffer subTextAsByteBuffer() { return __vector_as_bytebuffer(98, 1); }
  public ByteBuffer subTextInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 98, 1); }
  /**
   * The optional name of the annotation.
   */
  public String name() { int o = __offset(100); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the name.
   */
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(100, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 100, 1); }
  /**
   * The creation date.
   */
  public com.pspdfkit.internal.fbs.Date creationDate() { return creationDate(new com.pspdfkit.internal.fbs.Date()); }
  /**
   * Date is read as an inline struct at the field position; null if no creation date was added.
   */
  public com.pspdfkit.internal.fbs.Date creationDate(com.pspdfkit.internal.fbs.Date obj) { int o = __offset(102); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The last modification date.
   */
  public com.pspdfkit.internal.fbs.Date lastModifiedDate() { return lastModifiedDate(new com.pspdfkit.internal.fbs.Date()); }
  /**
   * Same inline Date read at slot 104; null when unset.
   */
  public com.pspdfkit.internal.fbs.Date lastModifiedDate(com.pspdfkit.internal.fbs.Date obj) { int o = __offset(104); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The annotation flags.
   */
  public long flags() { int o = __offset(106); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Decodes the creator string from UTF-8 on each call and returns null when the field is missing.
   */
  public String creator() { int o = __offset(108); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Undecoded UTF-8 bytes of the creator.
   */
  public ByteBuffer creatorAsByteBuffer() { return __vector_as_bytebuffer(108, 1); }
  public ByteBuffer creatorInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 108, 1); }
  /**
   * Whether the annotation is a natural drawing.
   */
  public boolean isNaturalDrawing() { int o = __offset(110); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * A flag that checks if the drawing annotation is signature.
   */
  public boolean isSignature() { int o = __offset(112); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * The annotation intent of a FreeText annotation.
   */
  public byte freeTextIntent() { int o = __offset(114); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Any nonzero byte counts as true; a missing slot is false.
   */
  public boolean noteIsOpen() { int o = __offset(116); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Sound properties used in Sound annotation.
   */
  public int soundRate() { int o = __offset(118); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Int at slot 120, 0 when absent.
   */
  public int soundChannels() { int o = __offset(120); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Int at slot 122, 0 when absent.
   */
  public int soundBits() { int o = __offset(122); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Int at slot 124, 0 when absent.
   */
  public int soundEncoding() { int o = __offset(124); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The asset name.
   */
  public String assetName() { int o = __offset(126); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the asset name.
   */
  public ByteBuffer assetNameAsByteBuffer() { return __vector_as_bytebuffer(126, 1); }
  public ByteBuffer assetNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 126, 1); }
  /**
   * The asset resource reference.
   */
  public String assetResourceReference() { int o = __offset(128); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the asset resource reference.
   */
  public ByteBuffer assetResourceReferenceAsByteBuffer() { return __vector_as_bytebuffer(128, 1); }
  public ByteBuffer assetResourceReferenceInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 128, 1); }
  /**
   * The initial window type of the movie annotation.
   */
  public int mediaWindowType() { int o = __offset(130); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Stores the movie options in a 32bit int.
   */
  public int mediaOptions() { int o = __offset(132); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The current state name of button form fields.
   */
  public String formAppearanceState() { int o = __offset(134); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the form appearance state.
   */
  public ByteBuffer formAppearanceStateAsByteBuffer() { return __vector_as_bytebuffer(134, 1); }
  public ByteBuffer formAppearanceStateInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 134, 1); }
  /**
   * The parent annotation of annotation replies, like notes.
   */
  public String inReplyToUuid() { int o = __offset(136); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the reply parent's uuid string.
   */
  public ByteBuffer inReplyToUuidAsByteBuffer() { return __vector_as_bytebuffer(136, 1); }
  public ByteBuffer inReplyToUuidInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 136, 1); }
  /**
   * An int stored apart from the uuid string above; it defaults to 0 when absent.
   */
  public int inReplyTo() { int o = __offset(138); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The annotation state stored in the PDF.
   */
  public short authorState() { int o = __offset(140); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The state model stored in the PDF.
   */
  public short authorStateModel() { int o = __offset(142); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The annotation outline color.
   */
  public com.pspdfkit.internal.fbs.Color outlineColor() { return outlineColor(new com.pspdfkit.internal.fbs.Color()); }
  /**
   * Inline Color struct at slot 144, field 70; null when unset.
   */
  public com.pspdfkit.internal.fbs.Color outlineColor(com.pspdfkit.internal.fbs.Color obj) { int o = __offset(144); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * Stamp annotation overlay text.
   */
  public String overlayText() { int o = __offset(146); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * UTF-8 view of the overlay text.
   */
  public ByteBuffer overlayTextAsByteBuffer() { return __vector_as_bytebuffer(146, 1); }
  public ByteBuffer overlayTextInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 146, 1); }
  /**
   * The annotation repeat overlay text flag.
   */
  public boolean repeatOverlayText() { int o = __offset(148); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * The scale used for measurements.
   */
  public com.pspdfkit.internal.fbs.MeasurementScale measurementScale() { return measurementScale(new com.pspdfkit.internal.fbs.MeasurementScale()); }
  /**
   * Inline struct read at slot 150; null when no scale was added.
   */
  public com.pspdfkit.internal.fbs.MeasurementScale measurementScale(com.pspdfkit.internal.fbs.MeasurementScale obj) { int o = __offset(150); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The measurement precision used to display measurements.
   */
  public com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision() { return measurementPrecision(new com.pspdfkit.internal.fbs.MeasurementPrecision()); }
  /**
   * Inline struct read at slot 152, the last field, index 74.
   */
  public com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision(com.pspdfkit.internal.fbs.MeasurementPrecision obj) { int o = __offset(152); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }

  /**
   * Opens a table with room for 75 fields, indices 0 to 74. Strings, vectors and child tables must
   * already exist, because the builder cannot start another object while this table is open.
   */
  public static void startAnnotationProperties(FlatBufferBuilder builder) { builder.startTable(75); }
  /**
   * The builder skips a value equal to the default 0 unless forceDefaults is set. The field is
   * then absent and reads back as 0 anyway.
   */
  public static void addType(FlatBufferBuilder builder, short type) { builder.addShort(0, type, 0); }
  /**
   * Index 1 maps to slot 6, which is what pageIndex reads; an index and its slot must stay paired.
   */
  public static void addPageIndex(FlatBufferBuilder builder, int pageIndex) { builder.addInt(1, pageIndex, 0); }
  public static void addRotation(FlatBufferBuilder builder, int rotation) { builder.addInt(2, rotation, 0); }
  /**
   * A long of 0 is omitted and reads back as 0.
   */
  public static void addPdfObjectId(FlatBufferBuilder builder, long pdfObjectId) { builder.addLong(3, pdfObjectId, 0L); }
  /**
   * Takes an offset returned earlier by createString on the same builder. An offset of 0 equals
   * the default and is not written.
   */
  public static void addUuid(FlatBufferBuilder builder, int uuidOffset) { builder.addOffset(4, uuidOffset, 0); }
  /**
   * Takes the offset of a JsonObject table that was already ended on this builder.
   */
  public static void addCustomData(FlatBufferBuilder builder, int customDataOffset) { builder.addOffset(5, customDataOffset, 0); }
  public static void addWebId(FlatBufferBuilder builder, int webIdOffset) { builder.addOffset(6, webIdOffset, 0); }
  /**
   * Structs must be written inline: the builder throws unless the Rect was created right before
   * this call, while this table is open.
   */
  public static void addBbox(FlatBufferBuilder builder, int bboxOffset) { builder.addStruct(7, bboxOffset, 0); }
  /**
   * Same inline rule as bbox: build the Rect immediately before adding it.
   */
  public static void addContentSize(FlatBufferBuilder builder, int contentSizeOffset) { builder.addStruct(8, contentSizeOffset, 0); }
  /**
   * Takes the offset returned by endVector for the quadrilateral vector.
   */
  public static void addQuadrilaterals(FlatBufferBuilder builder, int quadrilateralsOffset) { builder.addOffset(9, quadrilateralsOffset, 0); }
  /**
   * Starts a vector of 32-byte elements aligned to 4. The caller writes the structs last to first,
   * then calls endVector.
   */
  public static void startQuadrilateralsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(32, numElems, 4); }
  public static void addPoints(FlatBufferBuilder builder, int pointsOffset) { builder.addOffset(10, pointsOffset, 0); }
  /**
   * Elements are 8 bytes each; write points in reverse order before endVector.
   */
  public static void startPointsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(8, numElems, 4); }
  public static void addLines(FlatBufferBuilder builder, int linesOffset) { builder.addOffset(11, linesOffset, 0); }
  /**
   * Adds the offsets from last to first because the builder grows backwards. For data {a,b,c} it
   * adds c, b, then a, so a reads as index 0.
   */
  public static int createLinesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * For building the offsets by hand; entries must still be added in reverse.
   */
  public static void startLinesVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(12, actionOffset, 0); }
  /**
   * Takes the offset of a vector of action table offsets built beforehand.
   */
  public static void addAdditionalActions(FlatBufferBuilder builder, int additionalActionsOffset) { builder.addOffset(13, additionalActionsOffset, 0); }
  /**
   * Same reverse fill as createLinesVector; every entry must be an already-ended table.
   */
  public static int createAdditionalActionsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startAdditionalActionsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addIconName(FlatBufferBuilder builder, int iconNameOffset) { builder.addOffset(14, iconNameOffset, 0); }
  /**
   * Color must be created immediately before this call for the inline check to pass.
   */
  public static void addColor(FlatBufferBuilder builder, int colorOffset) { builder.addStruct(15, colorOffset, 0); }
  public static void addBorderColor(FlatBufferBuilder builder, int borderColorOffset) { builder.addStruct(16, borderColorOffset, 0); }
  public static void addFillColor(FlatBufferBuilder builder, int fillColorOffset) { builder.addStruct(17, fillColorOffset, 0); }
  public static void addFontColor(FlatBufferBuilder builder, int fontColorOffset) { builder.addStruct(18, fontColorOffset, 0); }
  public static void addFontStrokeColor(FlatBufferBuilder builder, int fontStrokeColorOffset) { builder.addStruct(19, fontStrokeColorOffset, 0); }
  /**
   * A line width of exactly 0.0 is not stored, and the reader returns 0.0 for it.
   */
  public static void addLineWidth(FlatBufferBuilder builder, float lineWidth) { builder.addFloat(20, lineWidth, 0.0); }
  /**
   * Alpha is an inline struct, so it must be created right before this call.
   */
  public static void addAlpha(FlatBufferBuilder builder, int alphaOffset) { builder.addStruct(21, alphaOffset, 0); }
  public static void addBlendMode(FlatBufferBuilder builder, short blendMode) { builder.addShort(22, blendMode, 0); }
  public static void addDashArray(FlatBufferBuilder builder, int dashArrayOffset) { builder.addOffset(23, dashArrayOffset, 0); }
  /**
   * Writes the ints last to first so index 0 matches data[0] when read.
   */
  public static int createDashArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  /**
   * Manual start of the 4-byte int vector; values are added in reverse.
   */
  public static void startDashArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addBorderStyle(FlatBufferBuilder builder, short borderStyle) { builder.addShort(24, borderStyle, 0); }
  public static void addBorderEffect(FlatBufferBuilder builder, short borderEffect) { builder.addShort(25, borderEffect, 0); }
  /**
   * A float equal to 0.0 is omitted.
   */
  public static void addBorderEffectIntensity(FlatBufferBuilder builder, float borderEffectIntensity) { builder.addFloat(26, borderEffectIntensity, 0.0); }
  public static void addVerticalCornerRadius(FlatBufferBuilder builder, float verticalCornerRadius) { builder.addFloat(27, verticalCornerRadius, 0.0); }
  public static void addHorizontalCornerRadius(FlatBufferBuilder builder, float horizontalCornerRadius) { builder.addFloat(28, horizontalCornerRadius, 0.0); }
  /**
   * Offset of a font name string created before the table was started.
   */
  public static void addFontName(FlatBufferBuilder builder, int fontNameOffset) { builder.addOffset(29, fontNameOffset, 0); }
  public static void addFontSize(FlatBufferBuilder builder, float fontSize) { builder.addFloat(30, fontSize, 0.0); }
  public static void addTextVerticalAlignment(FlatBufferBuilder builder, byte textVerticalAlignment) { builder.addByte(31, textVerticalAlignment, 0); }
  public static void addTextJustification(FlatBufferBuilder builder, byte textJustification) { builder.addByte(32, textJustification, 0); }
  public static void addFontStyle(FlatBufferBuilder builder, byte fontStyle) { builder.addByte(33, fontStyle, 0); }
  public static void addTextDecoration(FlatBufferBuilder builder, byte textDecoration) { builder.addByte(34, textDecoration, 0); }
  /**
   * EdgeInsets must be built immediately before this call, like the other structs.
   */
  public static void addTextEdgeInsets(FlatBufferBuilder builder, int textEdgeInsetsOffset) { builder.addStruct(35, textEdgeInsetsOffset, 0); }
  public static void addLineEnds(FlatBufferBuilder builder, int lineEndsOffset) { builder.addOffset(36, lineEndsOffset, 0); }
  /**
   * Shorts use size and alignment 2; they are added in reverse, so {x,y} reads back as x, y.
   */
  public static int createLineEndsVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  /**
   * Manual start for line ends; fill in reverse, then call endVector.
   */
  public static void startLineEndsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(2, numElems, 2); }
  public static void addPolygonIntent(FlatBufferBuilder builder, byte polygonIntent) { builder.addByte(37, polygonIntent, 0); }
  public static void addLineIntent(FlatBufferBuilder builder, byte lineIntent) { builder.addByte(38, lineIntent, 0); }
  public static void addPolylineIntent(FlatBufferBuilder builder, byte polylineIntent) { builder.addByte(39, polylineIntent, 0); }
  public static void addVariant(FlatBufferBuilder builder, int variantOffset) { builder.addOffset(40, variantOffset, 0); }
  public static void addGroup(FlatBufferBuilder builder, int groupOffset) { builder.addOffset(41, groupOffset, 0); }
  public static void addTypeString(FlatBufferBuilder builder, int typeStringOffset) { builder.addOffset(42, typeStringOffset, 0); }
  public static void addContents(FlatBufferBuilder builder, int contentsOffset) { builder.addOffset(43, contentsOffset, 0); }
  public static void addRichTextContents(FlatBufferBuilder builder, int richTextContentsOffset) { builder.addOffset(44, richTextContentsOffset, 0); }
  public static void addSubject(FlatBufferBuilder builder, int subjectOffset) { builder.addOffset(45, subjectOffset, 0); }
  public static void addStampTitle(FlatBufferBuilder builder, int stampTitleOffset) { builder.addOffset(46, stampTitleOffset, 0); }
  public static void addSubText(FlatBufferBuilder builder, int subTextOffset) { builder.addOffset(47, subTextOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(48, nameOffset, 0); }
  /**
   * Date struct created immediately before this call, inside the open table.
   */
  public static void addCreationDate(FlatBufferBuilder builder, int creationDateOffset) { builder.addStruct(49, creationDateOffset, 0); }
  public static void addLastModifiedDate(FlatBufferBuilder builder, int lastModifiedDateOffset) { builder.addStruct(50, lastModifiedDateOffset, 0); }
  /**
   * Long field; 0 is omitted and reads as 0.
   */
  public static void addFlags(FlatBufferBuilder builder, long flags) { builder.addLong(51, flags, 0L); }
  public static void addCreator(FlatBufferBuilder builder, int creatorOffset) { builder.addOffset(52, creatorOffset, 0); }
  /**
   * False equals the default, so it is not written and reads back as false.
   */
  public static void addIsNaturalDrawing(FlatBufferBuilder builder, boolean isNaturalDrawing) { builder.addBoolean(53, isNaturalDrawing, false); }
  public static void addIsSignature(FlatBufferBuilder builder, boolean isSignature) { builder.addBoolean(54, isSignature, false); }
  public static void addFreeTextIntent(FlatBufferBuilder builder, byte freeTextIntent) { builder.addByte(55, freeTextIntent, 0); }
  /**
   * Boolean at index 56; false is omitted.
   */
  public static void addNoteIsOpen(FlatBufferBuilder builder, boolean noteIsOpen) { builder.addBoolean(56, noteIsOpen, false); }
  public static void addSoundRate(FlatBufferBuilder builder, int soundRate) { builder.addInt(57, soundRate, 0); }
  public static void addSoundChannels(FlatBufferBuilder builder, int soundChannels) { builder.addInt(58, soundChannels, 0); }
  public static void addSoundBits(FlatBufferBuilder builder, int soundBits) { builder.addInt(59, soundBits, 0); }
  public static void addSoundEncoding(FlatBufferBuilder builder, int soundEncoding) { builder.addInt(60, soundEncoding, 0); }
  public static void addAssetName(FlatBufferBuilder builder, int assetNameOffset) { builder.addOffset(61, assetNameOffset, 0); }
  public static void addAssetResourceReference(FlatBufferBuilder builder, int assetResourceReferenceOffset) { builder.addOffset(62, assetResourceReferenceOffset, 0); }
  public static void addMediaWindowType(FlatBufferBuilder builder, int mediaWindowType) { builder.addInt(63, mediaWindowType, 0); }
  public static void addMediaOptions(FlatBufferBuilder builder, int mediaOptions) { builder.addInt(64, mediaOptions, 0); }
  /**
   * String offset created before startAnnotationProperties.
   */
  public static void addFormAppearanceState(FlatBufferBuilder builder, int formAppearanceStateOffset) { builder.addOffset(65, formAppearanceStateOffset, 0); }
  public static void addInReplyToUuid(FlatBufferBuilder builder, int inReplyToUuidOffset) { builder.addOffset(66, inReplyToUuidOffset, 0); }
  /**
   * Int at index 67, separate from the uuid string at index 66.
   */
  public static void addInReplyTo(FlatBufferBuilder builder, int inReplyTo) { builder.addInt(67, inReplyTo, 0); }
  public static void addAuthorState(FlatBufferBuilder builder, short authorState) { builder.addShort(68, authorState, 0); }
  public static void addAuthorStateModel(FlatBufferBuilder builder, short authorStateModel) { builder.addShort(69, authorStateModel, 0); }
  /**
   * Inline Color; create it just before this call.
   */
  public static void addOutlineColor(FlatBufferBuilder builder, int outlineColorOffset) { builder.addStruct(70, outlineColorOffset, 0); }
  public static void addOverlayText(FlatBufferBuilder builder, int overlayTextOffset) { builder.addOffset(71, overlayTextOffset, 0); }
  /**
   * Boolean at index 72; false is not written.
   */
  public static void addRepeatOverlayText(FlatBufferBuilder builder, boolean repeatOverlayText) { builder.addBoolean(72, repeatOverlayText, false); }
  /**
   * Inline struct; the builder requires it to be created immediately before this call.
   */
  public static void addMeasurementScale(FlatBufferBuilder builder, int measurementScaleOffset) { builder.addStruct(73, measurementScaleOffset, 0); }
  /**
   * Last field index, 74, which fits the 75 slots opened at start.
   */
  public static void addMeasurementPrecision(FlatBufferBuilder builder, int measurementPrecisionOffset) { builder.addStruct(74, measurementPrecisionOffset, 0); }
  /**
   * Closes the open table and writes its vtable. The builder may reuse an identical earlier
   * vtable.
   */
  public static int endAnnotationProperties(FlatBufferBuilder builder) {
    // The returned offset is what finish, a parent field or a vector of these tables takes.
    int o = builder.endTable();
    return o;
  }
  /**
   * Writes the root offset that getRootAsAnnotationProperties later reads at the buffer position.
   */
  public static void finishAnnotationPropertiesBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * Puts a 4-byte length before the root offset. The reader reads the root offset at the buffer's
   * position, so that prefix must be skipped first.
   */
  public static void finishSizePrefixedAnnotationPropertiesBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }

  /**
   * Views a vector whose entries are 4-byte offsets to AnnotationProperties tables.
   */
  public static final class Vector extends BaseVector {
    /**
     * Sets the vector start, element size and buffer; the caller passes 4 for offset entries.
     */
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    /**
     * Allocates a new table view per call; use the two-argument form in loops.
     */
    public AnnotationProperties get(int j) { return get(new AnnotationProperties(), j); }
    /**
     * __element(j) is the position of the j-th offset slot, and __indirect adds the offset stored
     * there to reach the table. The index is not bounds-checked.
     */
    public AnnotationProperties get(AnnotationProperties obj, int j) {  return obj.__assign(AnnotationProperties.__indirect(__element(j), bb), bb); }
  }
}
