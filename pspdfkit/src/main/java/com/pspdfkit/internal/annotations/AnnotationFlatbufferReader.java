/*
 * Copies an annotation's properties out of a flatbuffer AnnotationProperties table into an
 * AnnotationPropertyMap, translating flatbuffer field indexes into the map's integer property
 * keys. The constructor locates the root table once, and writeTo then works in three passes.
 * Scalars are checked against the table's vtable, because their accessors return defaults when
 * absent. Strings, structs and tables are stored only when they read as non-null. Vectors are
 * stored only when they hold elements. Enum values go through FlatbufferConverters, and bit masks
 * become EnumSets through enumSet.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters;
import com.pspdfkit.internal.core.FlatbufferConverters;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.DrawingPoint;
import com.pspdfkit.internal.fbs.Line;
import com.pspdfkit.internal.fbs.Point;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Reads the properties of an annotation from its flatbuffer into an {@link AnnotationPropertyMap},
 * under the keys and in the value types that {@link AnnotationFlatbufferWriter} writes. Fields
 * absent from the buffer are left untouched in the map.
 */
public final class AnnotationFlatbufferReader {

    /**
     * The generated accessor for the table; has also reads its byte buffer directly to inspect the
     * vtable.
     */
    @NonNull private final AnnotationProperties fbs;
    /** Position of the (root) table in the buffer. */
    private final int tablePosition;

    private AnnotationFlatbufferReader(@NonNull AnnotationProperties fbs) {
        this.fbs = fbs;
        final ByteBuffer bb = fbs.getByteBuffer();
        // A flatbuffer's position holds a 32-bit offset to the root table, relative to where that
        // offset sits, so adding the position gives the table's absolute index; for example
        // position 0 holding 12 puts the table at 12.
        this.tablePosition = bb.getInt(bb.position()) + bb.position();
    }

    /** A reader of the given root table. */
    @NonNull
    public static AnnotationFlatbufferReader readFrom(@NonNull AnnotationProperties annotationProperties) {
        return new AnnotationFlatbufferReader(annotationProperties);
    }

    /** Whether the scalar field at the given field index is present in the buffer. */
    private boolean has(int fieldIndex) {
        final ByteBuffer bb = fbs.getByteBuffer();
        // A table starts with a signed 32-bit offset that is subtracted from its position to reach
        // its vtable; for example a table at 40 storing 16 has its vtable at 24.
        final int vtable = tablePosition - bb.getInt(tablePosition);
        // The vtable starts with two 16-bit sizes (vtable length, then table length), so field n's
        // 16-bit slot sits at byte 4 + 2n; field 20 is at byte 44.
        final int vtableOffset = 4 + 2 * fieldIndex;
        // A field counts as present only if its slot lies within the vtable's recorded length (a
        // buffer written with fewer fields has a shorter vtable) and the offset stored there is
        // non-zero, since zero marks a field that was not written.
        return vtableOffset < bb.getShort(vtable) && bb.getShort(vtable + vtableOffset) != 0;
    }

    /**
     * Scalar accessors return the schema default when a field is absent, which cannot be told
     * apart from a stored value, so each scalar is guarded by has, while reference types rely on
     * their null result.
     */
    public void writeTo(@NonNull AnnotationPropertyMap map) {
        // Scalars, each only when present (field index as in AnnotationProperties).
        if (has(0)) map.put(0, FlatbufferConverters.toEnum(fbs.type(), AnnotationType.class));
        if (has(1)) map.put(1, fbs.pageIndex());
        // From here on the field index and the map key differ, for example field 2 goes to key 18
        // and field 20 to key 101, so both numbers must be changed together when a field is added
        // or moved.
        if (has(2)) map.put(18, fbs.rotation());
        if (has(20)) map.put(101, fbs.lineWidth());
        if (has(22)) map.put(23, FlatbufferConverters.toEnum(fbs.blendMode(), BlendMode.class));
        if (has(24)) map.put(14, FlatbufferConverters.toEnum(fbs.borderStyle(), BorderStyle.class));
        if (has(25)) map.put(24, FlatbufferConverters.toEnum(fbs.borderEffect(), BorderEffect.class));
        if (has(26)) map.put(25, fbs.borderEffectIntensity());
        if (has(30)) map.put(1002, fbs.fontSize());
        if (has(31)) map.put(1006, fbs.textVerticalAlignment());
        if (has(32)) map.put(1005, fbs.textJustification());
        if (has(38)) map.put(104, fbs.lineIntent());
        if (has(39)) map.put(105, fbs.polylineIntent());
        // Flag masks pass through enumSet, so the map gets a set under key 16 rather than a null
        // when the mask converts to nothing.
        if (has(51)) map.put(16, enumSet(fbs.flags(), AnnotationFlags.class));
        if (has(54)) map.put(2000, fbs.isSignature());
        // The cast stores an Integer under key 1000, whatever numeric type the accessor returns.
        if (has(55)) map.put(1000, (int) fbs.freeTextIntent());
        if (has(56)) map.put(4001, fbs.noteIsOpen());
        if (has(57)) map.put(10002, fbs.soundRate());
        if (has(58)) map.put(10003, fbs.soundChannels());
        if (has(59)) map.put(10001, fbs.soundBits());
        if (has(60)) map.put(10004, FlatbufferConverters.toEnum(fbs.soundEncoding(), AudioEncoding.class));
        if (has(63)) map.put(7000, fbs.mediaWindowType());
        // Media options are a bit mask too and are turned into a set in the same way as the flags.
        if (has(64)) map.put(7001, enumSet(fbs.mediaOptions(), MediaOptions.class));
        if (has(67)) map.put(17, fbs.inReplyTo());
        if (has(68)) map.put(19, FlatbufferConverters.toEnum(fbs.authorState(), AuthorState.class));
        if (has(72)) map.put(8003, fbs.repeatOverlayText());

        // Strings, structs and tables read as null when absent.
        putIfPresent(map, 2, fbs.name());
        putIfPresent(map, 3, fbs.contents());
        putIfPresent(map, 4, fbs.subject());
        putIfPresent(map, 5, fbs.richTextContents());
        putIfPresent(map, 6, fbs.creator());
        putIfPresent(map, 20, fbs.uuid());
        putIfPresent(map, 21, fbs.inReplyToUuid());
        putIfPresent(map, 26, fbs.variant());
        putIfPresent(map, 27, fbs.group());
        putIfPresent(map, 1001, fbs.fontName());
        putIfPresent(map, 4000, fbs.iconName());
        putIfPresent(map, 6001, fbs.subText());
        putIfPresent(map, 6002, fbs.stampTitle());
        putIfPresent(map, 7002, fbs.assetName());
        putIfPresent(map, 8002, fbs.overlayText());
        // Converted values go through putIfPresent as well, so when a converter gives null the key
        // stays out of the map.
        putIfPresent(map, 7, FlatbufferConverters.toDate(fbs.creationDate()));
        putIfPresent(map, 8, FlatbufferConverters.toDate(fbs.lastModifiedDate()));
        putIfPresent(map, 9, FlatbufferConverters.toRect(fbs.bbox()));
        putIfPresent(map, 22, FlatbufferConverters.toRect(fbs.contentSize()));
        putIfPresent(map, 10, FlatbufferConverters.toColor(fbs.color()));
        putIfPresent(map, 11, FlatbufferConverters.toColor(fbs.fillColor()));
        putIfPresent(map, 13, FlatbufferConverters.toColor(fbs.borderColor()));
        putIfPresent(map, 1004, FlatbufferConverters.toColor(fbs.fontStrokeColor()));
        putIfPresent(map, 8001, FlatbufferConverters.toColor(fbs.outlineColor()));
        putIfPresent(map, 12, FlatbufferConverters.toFloat(fbs.alpha()));
        putIfPresent(map, 1007, FlatbufferConverters.toEdgeInset(fbs.textEdgeInsets()));
        putIfPresent(map, 11001, FlatbufferConverters.toMeasurementPrecision(fbs.measurementPrecision()));
        putIfPresent(map, 11002, FlatbufferConverters.toMeasurementScale(fbs.measurementScale()));
        putIfPresent(map, 9001, FlatbufferConverters.toJSONObject(fbs.customData()));
        // readAdditionalActions takes the whole table rather than a single field value.
        putIfPresent(map, 3000, ActionFlatbufferConverters.toAction(fbs.action()));
        putIfPresent(map, 3001, ActionFlatbufferConverters.readAdditionalActions(fbs));

        // Vectors, only when they hold elements.
        if (fbs.dashArrayLength() > 0) {
            // Each dash entry is boxed into a list that is sized to the vector length up front.
            final List<Integer> dashArray = new ArrayList<>(fbs.dashArrayLength());
            for (int i = 0; i < fbs.dashArrayLength(); i++) {
                dashArray.add(fbs.dashArray(i));
            }
            map.put(15, dashArray);
        }
        if (fbs.linesLength() > 0) {
            final List<List<PointF>> lines = new ArrayList<>(fbs.linesLength());
            // A single DrawingPoint accessor is reused for every point; each PointF copies x and y
            // before the next drawingPoints call moves the accessor to another element.
            final DrawingPoint drawingPoint = new DrawingPoint();
            for (int i = 0; i < fbs.linesLength(); i++) {
                final Line line = fbs.lines(i);
                // A line without points is still added, as an empty list, so the outer list has
                // one entry per buffer line.
                final List<PointF> points = new ArrayList<>(line.drawingPointsLength());
                for (int j = 0; j < line.drawingPointsLength(); j++) {
                    line.drawingPoints(drawingPoint, j);
                    points.add(new PointF(drawingPoint.x(), drawingPoint.y()));
                }
                lines.add(points);
            }
            map.put(100, lines);
        }
        if (fbs.lineEndsLength() > 0) {
            // Each line end is converted in the same way as the scalar enum fields.
            final ArrayList<LineEndType> lineEnds = new ArrayList<>(fbs.lineEndsLength());
            for (int i = 0; i < fbs.lineEndsLength(); i++) {
                lineEnds.add(FlatbufferConverters.toEnum(fbs.lineEnds(i), LineEndType.class));
            }
            map.put(102, lineEnds);
        }
        if (fbs.pointsLength() > 0) {
            final List<PointF> points = new ArrayList<>(fbs.pointsLength());
            // The same reuse of one struct accessor as for the ink points above.
            final Point point = new Point();
            for (int i = 0; i < fbs.pointsLength(); i++) {
                fbs.points(point, i);
                points.add(new PointF(point.x(), point.y()));
            }
            map.put(103, points);
        }
        if (fbs.quadrilateralsLength() > 0) {
            // Each quadrilateral table is converted through FlatbufferConverters and kept in
            // buffer order under key 5001.
            final List<com.pspdfkit.internal.datastructures.Quadrilateral> quads = new ArrayList<>(fbs.quadrilateralsLength());
            for (int i = 0; i < fbs.quadrilateralsLength(); i++) {
                quads.add(FlatbufferConverters.toQuadrilateral(fbs.quadrilaterals(i)));
            }
            map.put(5001, quads);
        }
    }

    /**
     * Only null is filtered out; any other value, including empty text, is stored.
     */
    private static void putIfPresent(@NonNull AnnotationPropertyMap map, int key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** The flags as an enum set (bit = 1 << ordinal); never null. */
    @NonNull
    private static <T extends Enum<T>> EnumSet<T> enumSet(long bits, @NonNull Class<T> type) {
        // A null from the converter becomes EnumSet.noneOf(type), so a failed conversion and an
        // empty mask look the same to readers of the map.
        final EnumSet<T> set = FlatbufferConverters.toEnumSet(bits, type, null);
        return set != null ? set : EnumSet.noneOf(type);
    }
}
