/*
 * Serializes the changed properties of one annotation into a FlatBuffers AnnotationProperties
 * table, and can build a second table with emptied values for properties that were removed. Both
 * public write methods walk the dirty field IDs of the wrapped AnnotationPropertyMap and switch on
 * each numeric ID to the matching generated add call. FlatBuffers cannot build strings, vectors or
 * nested tables while a table is open. So writeUpdatedPropertiesTo first runs
 * preCreateNecessaryObjects, which builds those objects and keys their offsets by field ID, and
 * only then opens the table and adds fields. The private helpers turn point lists, quads, line
 * ends, dash arrays and insets into vectors or structs, writing vector elements from last to first
 * because the builder prepends.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters;
import com.pspdfkit.internal.core.FlatbufferConverters;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.MeasurementScale;
import com.pspdfkit.internal.fbs.Date;
import com.pspdfkit.internal.fbs.DrawingPoint;
import com.pspdfkit.internal.fbs.JsonObject;
import com.pspdfkit.internal.fbs.Line;
import com.pspdfkit.internal.fbs.Point;
import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the map it reads, so one writer can produce both the updated and the
 * deleted table from the same map. Each write call needs a builder with no table currently open.
 */
public final class AnnotationFlatbufferWriter {

    /**
     * Source of the dirty field IDs and their current values; this class only calls getters on it.
     */
    @NonNull
    private final AnnotationPropertyMap propertyMap;

    /**
     * Only way to obtain a writer, since the constructor is private. The map is stored as given,
     * so changes made to it later show up in the next write call.
     */
    @NonNull
    public static AnnotationFlatbufferWriter readFrom(@NonNull final AnnotationPropertyMap propertyMap) {
        return new AnnotationFlatbufferWriter(propertyMap);
    }

    private AnnotationFlatbufferWriter(@NonNull final AnnotationPropertyMap propertyMap) {
        this.propertyMap = propertyMap;
    }

    /**
     * Builds the table of updated values and returns its offset. Most cases skip a dirty ID that
     * has no value in the map. Some cases, such as line width or sound rate, still write 0. An ID
     * the switch does not handle throws IllegalArgumentException while the table is already open.
     */
    public int writeUpdatedPropertiesTo(@NonNull final FlatBufferBuilder builder) {
        // Must run before the table is started, because it calls createString and starts vectors
        // and tables, which the builder rejects while another table is being built.
        final SparseArrayCompat<Object> preCreatedObjects = preCreateNecessaryObjects(builder);

        // forceDefaults is switched on after the table starts but before any add call. Generated
        // add methods skip a scalar equal to its schema default unless this flag is set, so a
        // property set back to 0 or false would otherwise vanish from the table.
        AnnotationProperties.startAnnotationProperties(builder);
        // Force default values to be written.
        builder.forceDefaults(true);

        // The order of the dirty IDs only decides the order of add calls; each field's slot is
        // fixed by the schema, so a reader sees the same table either way.
        for (final int dirtyFieldID : propertyMap.getDirtyFields()) {
            switch (dirtyFieldID) {
                case 0:
                    // The type is given to the core when the annotation is created.
                    break;

                case 1:
                    // getInteger returns a boxed value, so an absent page index leaves the field
                    // out instead of writing 0.
                    final Integer pageIndex = propertyMap.getInteger(dirtyFieldID);

                    if (pageIndex != null) {
                        AnnotationProperties.addPageIndex(builder, pageIndex);
                    }
                    break;

                case 2:
                    // String-backed cases check containsKey and then unbox the pre-created offset.
                    // The cast cannot hit a null, because preCreateNecessaryObjects puts 0 for
                    // every dirty ID it did not build.
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addName(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 3:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addContents(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 4:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addSubject(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 5:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addRichTextContents(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 6:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addCreator(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 7:
                    // Dates, rects, colors and alpha are converted here, inside the open table,
                    // rather than in the pre-creation pass. A null from the converter means there
                    // is no value, and the field is skipped.
                    final Integer creationDateOffset = FlatbufferConverters.toFbsDateOffset(
                        propertyMap.getDate(dirtyFieldID), builder);

                    if (creationDateOffset != null) {
                        AnnotationProperties.addCreationDate(builder, creationDateOffset);
                    }

                    break;

                case 8:
                    final Integer lastModifiedDateOffset = FlatbufferConverters.toFbsDateOffset(
                        propertyMap.getDate(dirtyFieldID), builder);

                    if (lastModifiedDateOffset != null) {
                        AnnotationProperties.addLastModifiedDate(builder, lastModifiedDateOffset);
                    }

                    break;

                case 9:
                    final Integer bboxOffset = FlatbufferConverters.toFbsRectOffset(propertyMap.get(
                        dirtyFieldID, RectF.class), builder);

                    if (bboxOffset != null) {
                        AnnotationProperties.addBbox(builder, bboxOffset);
                    }

                    break;

                case 10:
                    final Integer strokeColorOffset = FlatbufferConverters.toFbsColorOffset(
                        propertyMap.getInteger(dirtyFieldID), builder);

                    if (strokeColorOffset != null) {
                        AnnotationProperties.addColor(builder, strokeColorOffset);
                    }

                    break;

                case 11:
                    final Integer fillColorOffset = FlatbufferConverters.toFbsColorOffset(
                        propertyMap.getInteger(dirtyFieldID), builder);

                    if (fillColorOffset != null) {
                        AnnotationProperties.addFillColor(builder, fillColorOffset);
                    }

                    break;

                case 12:
                    final Integer alphaOffset = FlatbufferConverters.toFbsFloatOffset(
                        propertyMap.getFloat(dirtyFieldID), builder);

                    if (alphaOffset != null) {
                        AnnotationProperties.addAlpha(builder, alphaOffset);
                    }

                    break;

                case 13:
                    final Integer borderColorOffset =
                        FlatbufferConverters.toFbsColorOffset(propertyMap.getInteger(dirtyFieldID),
                        builder);

                    if (borderColorOffset != null) {
                        AnnotationProperties.addBorderColor(builder, borderColorOffset);
                    }

                    break;

                case 14:
                    // The one-argument toFbsEnumOffset returns a boxed Short that is null when the
                    // map holds no BorderStyle for this ID.
                    final Short borderStyleOffset = FlatbufferConverters.toFbsEnumOffset(
                        propertyMap.get(dirtyFieldID, BorderStyle.class));

                    if (borderStyleOffset != null) {
                        AnnotationProperties.addBorderStyle(builder, borderStyleOffset);
                    }
                    break;

                case 101:
                    // Written unconditionally: an absent line width is sent as 0 rather than
                    // omitted, and with defaults forced that 0 is stored.
                    AnnotationProperties.addLineWidth(builder, propertyMap.getFloat(
                        dirtyFieldID, 0));
                    break;

                case 15:
                    // The dash array always has a real offset, because the pre-creation pass turns
                    // a missing list into an empty vector.
                    final int dashArrayOffset = (int) preCreatedObjects.get(dirtyFieldID);
                    AnnotationProperties.addDashArray(builder, dashArrayOffset);
                    break;

                case 16:
                    // Reads key 16 directly, which equals dirtyFieldID in this case. A null result
                    // means no flag set was stored.
                    final Long flagsOffset = FlatbufferConverters.toFbsEnumSetOffset(propertyMap.get(
                        16, EnumSet.class));

                    if (flagsOffset != null) {
                        AnnotationProperties.addFlags(builder, flagsOffset);
                    }

                    break;

                case 17:
                    // An absent reply target is written as 0.
                    AnnotationProperties.addInReplyTo(builder, propertyMap.getInteger(
                        dirtyFieldID, 0));
                    break;

                case 18:
                    // Unlike line width, rotation is only added when the key exists, so a dirty
                    // but absent rotation is left out rather than forced to 0.
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addRotation(builder, propertyMap.getInteger(
                            dirtyFieldID, 0));
                    }
                    break;

                case 19:
                    // The two-argument toFbsEnumOffset takes a fallback, so a missing author state
                    // is written as AuthorState.NONE instead of being skipped.
                    AnnotationProperties.addAuthorState(builder,
                        FlatbufferConverters.toFbsEnumOffset(propertyMap.get(dirtyFieldID,
                            AuthorState.class), AuthorState.NONE));
                    break;

                case 20:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addUuid(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 21:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addInReplyToUuid(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 22:
                    final Integer unrotatedBboxOffset = FlatbufferConverters.toFbsRectOffset(
                        propertyMap.get(dirtyFieldID, RectF.class), builder);

                    if (unrotatedBboxOffset != null) {
                        AnnotationProperties.addContentSize(builder, unrotatedBboxOffset);
                    }
                    break;

                case 23:
                    final Short blendModeOffset = FlatbufferConverters.toFbsEnumOffset(
                        propertyMap.get(dirtyFieldID, BlendMode.class));

                    if (blendModeOffset != null) {
                        AnnotationProperties.addBlendMode(builder, blendModeOffset);
                    }
                    break;

                case 24:
                    final Short borderEffectOffset = FlatbufferConverters.toFbsEnumOffset(
                        propertyMap.get(dirtyFieldID, BorderEffect.class));

                    if (borderEffectOffset != null) {
                        AnnotationProperties.addBorderEffect(builder, borderEffectOffset);
                    }
                    break;

                case 25:
                    // Stored as a Float, so it needs no converter; null skips the field.
                    final Float borderEffectIntensity = propertyMap.get(dirtyFieldID, Float.class);

                    if (borderEffectIntensity != null) {
                        AnnotationProperties.addBorderEffectIntensity(builder, borderEffectIntensity);
                    }
                    break;

                case 26:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addVariant(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 27:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addGroup(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 100:
                    // Cases 100, 102, 103, 5001 and 7002 add the pre-created offset without
                    // checking the map, so an absent value reaches the add call as the 0 from the
                    // fallback.
                    final int linePoints =
                        (int) preCreatedObjects.get(dirtyFieldID);

                    AnnotationProperties.addLines(builder, linePoints);
                    break;

                case 102:
                    final int lineEnds = (int) preCreatedObjects.get(dirtyFieldID);

                    AnnotationProperties.addLineEnds(builder, lineEnds);
                    break;

                case 103:
                    final int points = (int) preCreatedObjects.get(dirtyFieldID);
                    AnnotationProperties.addPoints(builder, points);
                    break;

                case 104:
                    // Intent bytes default to 0 when the map holds no Byte for the ID.
                    AnnotationProperties.addLineIntent(builder, propertyMap.get(dirtyFieldID,
                        Byte.class, (byte) 0));
                    break;

                case 105:
                    AnnotationProperties.addPolylineIntent(builder, propertyMap.get(dirtyFieldID, Byte.class, (byte) 0));
                    break;

                case 1000:
                    // The intent is stored as an Integer and narrowed to a byte, so only its low
                    // eight bits are written; for example, 258 would become 2.
                    AnnotationProperties.addFreeTextIntent(builder, (byte) propertyMap.getInteger(
                        dirtyFieldID, 0).intValue());
                    break;

                case 1001:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addFontName(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 1002:
                    AnnotationProperties.addFontSize(builder,
                        propertyMap.getFloat(dirtyFieldID, 0));
                    break;

                case 1004:
                    final Integer fontStrokeColorOffset =
                            FlatbufferConverters.toFbsColorOffset(propertyMap.getInteger(dirtyFieldID), builder);

                    if (fontStrokeColorOffset != null) {
                        AnnotationProperties.addFontStrokeColor(builder, fontStrokeColorOffset);
                    }

                    break;

                case 1006:
                    // Alignment and justification bytes fall back to 0 when absent; each ID
                    // matches exactly one case, so the order of cases 1006 and 1005 does not
                    // matter.
                    AnnotationProperties.addTextVerticalAlignment(
                        builder, propertyMap.get(dirtyFieldID, Byte.class, (byte) 0));
                    break;

                case 1005:
                    AnnotationProperties.addTextJustification(
                        builder, propertyMap.get(dirtyFieldID, Byte.class, (byte) 0));
                    break;

                case 1007: {
                    // Insets are written as a struct built directly before the add call; absent
                    // insets skip the field.
                    final EdgeInsets edgeInsets = propertyMap.get(dirtyFieldID, EdgeInsets.class);

                    if (edgeInsets != null) {
                        AnnotationProperties.addTextEdgeInsets(
                            builder, toFbsEdgeInsetOffset(edgeInsets, builder));
                    }
                    break;
                }

                case 2000:
                    // Booleans default to false when absent, and with forced defaults that false
                    // is still written.
                    AnnotationProperties.addIsSignature(builder, propertyMap.getBoolean(dirtyFieldID,
                        false));
                    break;

                case 3000:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addAction(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 3001:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addAdditionalActions(builder,
                            (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 4000:
                    // This case tests for a non-null string instead of key presence, matching the
                    // test the pre-creation pass uses to build the offset.
                    if (propertyMap.getString(dirtyFieldID) != null) {
                        AnnotationProperties.addIconName(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 4001:
                    AnnotationProperties.addNoteIsOpen(builder,
                        propertyMap.getBoolean(dirtyFieldID, false));
                    break;

                case 5001:
                    AnnotationProperties.addQuadrilaterals(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    break;

                case 6001:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addSubText(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 6002:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addStampTitle(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 7000:
                    // An absent window type falls back to the ordinal of USE_ANNOTATION_RECTANGLE,
                    // so the stored number depends on that enum's declaration order.
                    AnnotationProperties.addMediaWindowType(builder, propertyMap.getInteger(dirtyFieldID,
                        MediaWindowType.USE_ANNOTATION_RECTANGLE.ordinal()));
                    break;

                case 7001: {
                    final Long mediaOptions =
                            FlatbufferConverters.toFbsEnumSetOffset(propertyMap.get(dirtyFieldID, EnumSet.class));
                    if (mediaOptions != null) {
                        AnnotationProperties.addMediaOptions(builder, mediaOptions.intValue());
                    }
                    break;
                }

                case 7002:
                    AnnotationProperties.addAssetName(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    break;

                case 7003:
                    AnnotationProperties.addAssetResourceReference(builder, propertyMap.getInteger(dirtyFieldID, 0));
                    break;

                case 8001:
                    final Integer outlineColorOffset =
                            FlatbufferConverters.toFbsColorOffset(propertyMap.getInteger(dirtyFieldID), builder);

                    if (outlineColorOffset != null) {
                        AnnotationProperties.addOutlineColor(builder, outlineColorOffset);
                    }

                    break;

                case 8002:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addOverlayText(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 8003:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        // Overlay repetition is written only when the key is present, so an absent
                        // value is not forced to false.
                        AnnotationProperties.addRepeatOverlayText(builder, propertyMap.getBoolean(dirtyFieldID, false));
                    }
                    break;

                case 9001:
                    if (propertyMap.containsKey(dirtyFieldID)) {
                        AnnotationProperties.addCustomData(builder, (int) preCreatedObjects.get(dirtyFieldID));
                    }
                    break;

                case 10001:
                    // Sound bits, rate and channels are each written even when absent, as 0.
                    AnnotationProperties.addSoundBits(builder, propertyMap.getInteger(dirtyFieldID, 0));
                    break;

                case 10002:
                    AnnotationProperties.addSoundRate(builder, propertyMap.getInteger(dirtyFieldID, 0));
                    break;

                case 10003:
                    AnnotationProperties.addSoundChannels(builder, propertyMap.getInteger(dirtyFieldID, 0));
                    break;

                case 10004:
                    // A missing encoding falls back to AudioEncoding.SIGNED, and the returned
                    // short widens to int for the add call.
                    final int soundEncoding = FlatbufferConverters.toFbsEnumOffset(
                            propertyMap.get(dirtyFieldID, AudioEncoding.class), AudioEncoding.SIGNED);
                    AnnotationProperties.addSoundEncoding(builder, soundEncoding);
                    break;

                case 11001: {
                    // Precision and scale are built by their converters while the table is open; a
                    // null result skips the field.
                    final Integer precisionOffset = FlatbufferConverters.toFbsPrecisionOffset(
                            propertyMap.get(dirtyFieldID, MeasurementPrecision.class), builder);
                    if (precisionOffset != null) {
                        AnnotationProperties.addMeasurementPrecision(builder, precisionOffset);
                    }
                    break;
                }

                case 11002: {
                    final Integer scaleOffset = FlatbufferConverters.toFbsScaleOffset(
                            propertyMap.get(dirtyFieldID, Scale.class), builder);
                    if (scaleOffset != null) {
                        AnnotationProperties.addMeasurementScale(builder, scaleOffset);
                    }
                    break;
                }

                default:
                    // Any dirty ID without a case ends the whole write with this exception. A new
                    // property ID therefore needs a case here, and also one in
                    // preCreateNecessaryObjects if it holds a string, vector or table.
                    throw new IllegalArgumentException(String.format(Locale.US,
                        "Field implementation missing (%d), implement field conversion!",
                        dirtyFieldID));
            }
        }

        // Closes the table; the returned offset only has meaning inside this builder.
        return AnnotationProperties.endAnnotationProperties(builder);
    }

    @NonNull
    private SparseArrayCompat<Object> preCreateNecessaryObjects(@NonNull final FlatBufferBuilder builder) {
        final SparseArrayCompat<Object> preCreatedProperties = new SparseArrayCompat<>();

        for (int dirtyFieldID : propertyMap.getDirtyFields()) {
            switch (dirtyFieldID) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 20:
                case 21:
                case 26:
                case 27:
                case 1001:
                case 4000:
                case 6001:
                case 6002:
                case 7002:
                case 8002: {
                    // Every ID grouped here is a string property. A null string gets no offset and
                    // is caught by the zero fallback below.
                    final String string = propertyMap.getString(dirtyFieldID);

                    if (string != null) {
                        preCreatedProperties.put(dirtyFieldID, builder.createString(string));
                    }
                    break;
                }

                case 9:
                case 22: {
                    // The rect offset is stored even when it is null; the check after the switch
                    // replaces that null with 0.
                    final Integer rectOffset = FlatbufferConverters.toFbsRectOffset(propertyMap.get(dirtyFieldID, RectF.class), builder);
                    preCreatedProperties.put(dirtyFieldID, rectOffset);
                    break;
                }

                case 100: {
                    // Lines are read as an untyped object through a raw List cast. Each inner list
                    // must hold PointF values, or the helper fails when it reads them.
                    final List<List<PointF>> lines = (List) propertyMap.get(dirtyFieldID, Object.class);

                    if (lines != null) {
                        preCreatedProperties.put(dirtyFieldID, toFbsLinesOffset(lines, builder));
                    }

                    break;
                }

                case 102: {
                    // Each element must be a non-null LineEndType, since the helper calls
                    // ordinal() on it.
                    final List<LineEndType> points = propertyMap.get(dirtyFieldID, ArrayList.class);

                    if (points != null) {
                        preCreatedProperties.put(
                            dirtyFieldID, toFbsLineEndsOffset(points, builder));
                    }
                    break;
                }

                case 103: {
                    final List<PointF> points = (List) propertyMap.get(dirtyFieldID, Object.class);

                    if (points != null) {
                        preCreatedProperties.put(dirtyFieldID, toFbsPointsOffset(points, builder));
                    }
                    break;
                }

                case 3000: {
                    final Action action = propertyMap.get(dirtyFieldID, Action.class);

                    if (action != null) {
                        preCreatedProperties.put(
                            dirtyFieldID,
                            ActionFlatbufferConverters.toFbsActionOffset(action, builder));
                    }
                    break;
                }

                case 3001: {
                    final AdditionalActions actions = propertyMap.get(dirtyFieldID, AdditionalActions.class);

                    if (actions != null) {
                        preCreatedProperties.put(
                            dirtyFieldID,
                            ActionFlatbufferConverters.toFbsAnnotationActionsOffset(actions, builder));
                    }
                    break;
                }

                case 15: {
                    // A missing dash array becomes an empty list, so this ID always gets a real
                    // vector offset, possibly of length zero.
                    final List<Integer> dashArray = propertyMap.get(dirtyFieldID, List.class, Collections.emptyList());
                    preCreatedProperties.put(dirtyFieldID, toFbsDashArrayOffset(dashArray, builder));
                    break;
                }

                case 5001: {
                    // Quads are read the same untyped way as lines and points. Each element must
                    // be the datastructures Quadrilateral, whose corner fields the helper reads.
                    final List<Quadrilateral> quads = (List) propertyMap.get(dirtyFieldID, Object.class);

                    if (quads != null) {
                        preCreatedProperties.put(dirtyFieldID, toFbsQuadsOffset(quads, builder));
                    }

                    break;
                }

                case 9001: {
                    final JSONObject customData = propertyMap.get(dirtyFieldID, JSONObject.class);

                    if (customData != null) {
                        try {
                            final String humanReadableJson = customData.toString(0);
                            if (humanReadableJson == null) {
                                break;
                            }

                            // The JSON string is created before JsonObject.createJsonObject opens
                            // its table, because construction cannot be nested. A JSONException is
                            // only logged at debug level, and the ID then falls to the zero
                            // fallback.
                            preCreatedProperties.put(dirtyFieldID, JsonObject.createJsonObject(builder, builder.createString(humanReadableJson)));
                        } catch (JSONException e) {
                            PdfLog.d("PSPDFKit.Annotations", e, "Can't serialize annotation custom data to string");
                        }
                    }

                    break;
                }
            }

            // This check catches both an ID with no entry and an entry holding null, such as a
            // missing rect. It covers IDs without a case too, so unboxing in
            // writeUpdatedPropertiesTo never meets null.
            if (preCreatedProperties.indexOfKey(dirtyFieldID) < 0 || preCreatedProperties.get(dirtyFieldID) == null) {
                // Fall back to a zero offset.
                preCreatedProperties.put(dirtyFieldID, 0);
            }
        }

        return preCreatedProperties;
    }

    /**
     * Builds a second table for removed properties. A dirty ID whose key is no longer in the map
     * gets an emptied value, while dirty IDs that still have values are skipped. The empty string
     * is created before the table opens. Its single offset is reused by every listed field except
     * dates, content size and measurement scale. Removed fields that are not listed add nothing,
     * and unknown IDs are ignored rather than thrown on.
     */
    public int writeDeletedPropertiesTo(@NonNull final FlatBufferBuilder builder) {
        final int emptyString = builder.createString("");
        AnnotationProperties.startAnnotationProperties(builder);

        for (final int dirtyFieldID : propertyMap.getDirtyFields()) {
            if (propertyMap.containsKey(dirtyFieldID)) {
                continue;
            }

            switch (dirtyFieldID) {
                case 2:
                    AnnotationProperties.addName(builder, emptyString);
                    break;
                case 3:
                    AnnotationProperties.addContents(builder, emptyString);
                    break;
                case 4:
                    AnnotationProperties.addSubject(builder, emptyString);
                    break;
                case 5:
                    AnnotationProperties.addRichTextContents(builder, emptyString);
                    break;
                case 7:
                    // Removed dates are written as a Date built from 0 while the table is open.
                    AnnotationProperties.addCreationDate(builder, Date.createDate(builder, 0));
                    break;
                case 8:
                    AnnotationProperties.addLastModifiedDate(builder, Date.createDate(builder, 0));
                    break;
                case 6:
                    AnnotationProperties.addCreator(builder, emptyString);
                    break;
                case 26:
                    AnnotationProperties.addVariant(builder, emptyString);
                    break;
                case 27:
                    AnnotationProperties.addGroup(builder, emptyString);
                    break;
                case 22:
                    // A new RectF has all four edges at 0, so a removed content size is written as
                    // a zero rect.
                    AnnotationProperties.addContentSize(builder, FlatbufferConverters.toFbsRectOffset(new RectF(), builder));
                    break;
                case 15:
                    AnnotationProperties.addDashArray(builder, emptyString);
                    break;
                case 1001:
                    AnnotationProperties.addFontName(builder, emptyString);
                    break;
                case 4000:
                    AnnotationProperties.addIconName(builder, emptyString);
                    break;
                case 6001:
                    AnnotationProperties.addSubText(builder, emptyString);
                    break;
                case 6002:
                    AnnotationProperties.addStampTitle(builder, emptyString);
                    break;
                case 3000:
                    AnnotationProperties.addAction(builder, emptyString);
                    break;
                case 3001:
                    AnnotationProperties.addAdditionalActions(builder, emptyString);
                    break;
                case 8002:
                    AnnotationProperties.addOverlayText(builder, emptyString);
                    break;
                case 9001:
                    AnnotationProperties.addCustomData(builder, emptyString);
                    break;
                case 11002:
                    // A removed scale is written with both shorts and both floats at 0.
                    AnnotationProperties.addMeasurementScale(builder, MeasurementScale.createMeasurementScale(builder, (short) 0, (short) 0, 0f, 0f));
                    break;

            }
        }

        return AnnotationProperties.endAnnotationProperties(builder);
    }

    /**
     * Copies the boxed integers into a primitive array for the generated vector creator. A null
     * entry keeps Java's array default of 0, so [3, null, 5] is written as {3, 0, 5}, and an empty
     * list yields an empty vector.
     */
    private int toFbsDashArrayOffset(
        @NonNull final List<Integer> dashArray,
        @NonNull final FlatBufferBuilder builder) {

        int dashArrayValues[] = new int[dashArray.size()];

        for (int i = 0; i < dashArray.size(); i++) {
            if (dashArray.get(i) != null) {
                dashArrayValues[i] =  dashArray.get(i);
            }
        }

        return AnnotationProperties.createDashArrayVector(builder, dashArrayValues);
    }

    /**
     * Builds one Line table per inner list, then a vector of those tables. Each point vector must
     * be ended before Line.startLine, since the builder allows only one open object at a time.
     * Points are created from last to first because vector elements are prepended: for [A, B, C]
     * the calls go C, B, A and the stored vector reads A, B, C. lineOffsets stays in list order,
     * because createLinesVector does its own reversal.
     */
    private int toFbsLinesOffset(
        @NonNull final List<List<PointF>> lines,
        @NonNull final FlatBufferBuilder builder) {

        int[] lineOffsets = new int[lines.size()];
        int lineOffsetsPosition = 0;

        for (final List<PointF> line : lines) {
            Line.startDrawingPointsVector(builder, line.size());
            for (int i = line.size() - 1; i >= 0; i--) {
                final PointF p = line.get(i);
                DrawingPoint.createDrawingPoint(builder, p.x, p.y, 0);
            }
            int drawingPoints = builder.endVector();

            Line.startLine(builder);
            Line.addDrawingPoints(builder, drawingPoints);
            lineOffsets[lineOffsetsPosition++] = Line.endLine(builder);
        }

        return AnnotationProperties.createLinesVector(builder, lineOffsets);
    }

    /**
     * Writes each line end's enum ordinal as a short, so the stored number depends on the
     * declaration order of LineEndType; a null entry throws NullPointerException.
     */
    private int toFbsLineEndsOffset(
        @NonNull final List<LineEndType> lineEnds,
        @NonNull final FlatBufferBuilder builder) {

        short[] lineEndOffsets = new short[lineEnds.size()];
        for (int i = 0; i < lineEnds.size(); i++) {
            lineEndOffsets[i] = (short) lineEnds.get(i).ordinal();
        }

        return AnnotationProperties.createLineEndsVector(builder, lineEndOffsets);
    }

    /**
     * createQuadrilateral writes each struct inline into the open vector, again from the last quad
     * to the first so the vector keeps list order. Corners are passed top-left, top-right,
     * bottom-left, bottom-right, x before y, which must match the generated struct's parameter
     * order.
     */
    private int toFbsQuadsOffset(
        @NonNull final List<Quadrilateral> quads,
        @NonNull final FlatBufferBuilder builder) {

        AnnotationProperties.startQuadrilateralsVector(builder, quads.size());

        for (int i = quads.size() - 1; i >= 0; i--) {
            final Quadrilateral q = quads.get(i);
            com.pspdfkit.internal.fbs.Quadrilateral.createQuadrilateral(builder,
                q.topLeftX, q.topLeftY, q.topRightX, q.topRightY,
                q.bottomLeftX, q.bottomLeftY, q.bottomRightX, q.bottomRightY);
        }

        return builder.endVector();
    }

    /**
     * Uses the same reverse pattern as the quads: for [P0, P1], Point.createPoint runs for P1 and
     * then P0, and the vector returned by endVector reads P0, P1. An empty list gives an empty
     * vector.
     */
    private int toFbsPointsOffset(
        @NonNull final List<PointF> points,
        @NonNull final FlatBufferBuilder builder) {

        AnnotationProperties.startPointsVector(builder, points.size());

        for (int i = points.size() - 1; i >= 0; i--) {
            final PointF p = points.get(i);
            Point.createPoint(builder, p.x, p.y);
        }

        return builder.endVector();
    }

    /**
     * Builds an inline struct rather than a separate object, so it is called while the properties
     * table is open, directly before the add that uses it. Arguments go top, left, bottom, right,
     * in the generated struct's parameter order.
     */
    private int toFbsEdgeInsetOffset(
        @NonNull final EdgeInsets edgeInsets,
        @NonNull final FlatBufferBuilder builder) {
        return com.pspdfkit.internal.fbs.EdgeInsets.createEdgeInsets(builder,
            edgeInsets.top, edgeInsets.left,edgeInsets.bottom, edgeInsets.right);
    }
}
