/*
 * Translates values between FlatBuffers tables and the Java and Android types the rest of the code
 * uses, in both directions. The to* readers take an fbs accessor object and return null for a null
 * input. The toFbs*Offset writers append to the caller's FlatBufferBuilder and return the
 * resulting offset, or null so the caller can leave the field out. Enums are carried as ordinals
 * and enum sets as ordinal-indexed bitmasks, so reordering Java enum constants changes what is
 * read and written. Measurement precision is carried as a (precision, type) pair that the decode
 * helpers and toFbsPrecisionOffset map in opposite directions.
 */
package com.pspdfkit.internal.core;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.JsonObject;
import com.pspdfkit.internal.fbs.MeasurementScale;
import com.pspdfkit.internal.fbs.Rect;
import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.PdfLog;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state, so calls can come in any order.
 */
public class FlatbufferConverters {

    public static @Nullable Integer toColor(@Nullable Color fbsColor) {
        // The aarrggbb value is narrowed to int, which is the form used for Android color ints.
        return (fbsColor != null) ? (int) fbsColor.aarrggbb() : null;
    }

    public static @Nullable Integer toFbsColorOffset(@Nullable final Integer color, @NonNull FlatBufferBuilder builder) {
        return (color != null) ? Color.createColor(builder, color) : null;
    }

    public static @Nullable Float toFloat(@Nullable final com.pspdfkit.internal.fbs.Float fbsFloat) {
        return (fbsFloat != null) ? fbsFloat.value() : null;
    }

    public static @Nullable Integer toFbsFloatOffset(@Nullable final Float floatValue, @NonNull FlatBufferBuilder builder) {
        return (floatValue != null) ? com.pspdfkit.internal.fbs.Float.createFloat(builder, floatValue) : null;
    }

    public static @Nullable java.util.Date toDate(@Nullable final com.pspdfkit.internal.fbs.Date fbsDate) {
        // The stored unixtime is in seconds and Date expects milliseconds, so 1700 seconds becomes
        // 1700000 ms.
        return (fbsDate != null) ? new java.util.Date(fbsDate.unixtime() * 1000L) : null;
    }

    public static @Nullable Integer toFbsDateOffset(@Nullable final java.util.Date date, @NonNull FlatBufferBuilder builder) {
        // Integer division drops sub-second precision, so a Date at 1999 ms is written as 1 second
        // and reads back as 1000 ms.
        return (date != null) ? com.pspdfkit.internal.fbs.Date.createDate(builder, date.getTime() / 1000L) : null;
    }

    public static @Nullable RectF toRect(@Nullable final Rect fbsRect) {
        return (fbsRect != null) ? new RectF(fbsRect.left(), fbsRect.top(), fbsRect.right(), fbsRect.bottom()) : null;
    }

    public static @Nullable Integer toFbsRectOffset(@Nullable final RectF rect, @NonNull FlatBufferBuilder builder) {
        // Arguments are passed as left, bottom, right, top, so bottom comes before top here,
        // unlike the RectF constructor order used in toRect.
        return (rect != null) ? Rect.createRect(builder, rect.left, rect.bottom, rect.right, rect.top) : null;
    }

    public static @Nullable Quadrilateral toQuadrilateral(@Nullable final com.pspdfkit.internal.fbs.Quadrilateral fbsQuadrilateral) {
        if (fbsQuadrilateral == null) {
            return null;
        }
        return new Quadrilateral(
                fbsQuadrilateral.topLeftX(),
                fbsQuadrilateral.topLeftY(),
                fbsQuadrilateral.topRightX(),
                fbsQuadrilateral.topRightY(),
                fbsQuadrilateral.bottomLeftX(),
                fbsQuadrilateral.bottomLeftY(),
                fbsQuadrilateral.bottomRightX(),
                fbsQuadrilateral.bottomRightY());
    }

    /**
     * An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException rather than
     * returning null.
     */
    public static @NonNull <T extends Enum<T>> T toEnum(int ordinal, Class<T> clazz) {
        return clazz.getEnumConstants()[ordinal];
    }

    public static @Nullable <T extends Enum<T>> Short toFbsEnumOffset(@Nullable final T javaEnum) {
        // Returns a boxed Short so that a null enum can be reported as an absent field.
        return (javaEnum != null) ? (short) javaEnum.ordinal() : null;
    }

    public static <T extends Enum<T>> short toFbsEnumOffset(@Nullable final T javaEnum, @NonNull final T defaultValue) {
        // A null enum falls back to defaultValue's ordinal, so this overload always yields a
        // value.
        return (short) ((javaEnum != null) ? javaEnum.ordinal() : defaultValue.ordinal());
    }

    /**
     * Bit i of the mask selects the constant with ordinal i, so a mask of 0b101 gives the
     * constants with ordinals 0 and 2. Bits at or beyond the constant count are ignored.
     */
    public static @Nullable <T extends Enum<T>> EnumSet<T> toEnumSet(final long bitmask, Class<T> clazz, @Nullable T nonePlaceholder) {
        EnumSet<T> enumSet = EnumSet.noneOf(clazz);
        final int flagCount = clazz.getEnumConstants().length;

        for (int ordinal = 0; ordinal < flagCount; ++ordinal) {
            if ((bitmask & (1 << ordinal)) != 0) {
                enumSet.add(clazz.getEnumConstants()[ordinal]);
            }
        }

        // When no bit matched, the placeholder stands in for the empty set. Without a placeholder,
        // an empty result becomes null.
        if (nonePlaceholder != null && enumSet.isEmpty()) {
            enumSet.add(nonePlaceholder);
        }

        return enumSet.isEmpty() ? null : enumSet;
    }

    public static @Nullable <T extends Enum<T>> Long toFbsEnumSetOffset(@Nullable final EnumSet<T> enumSet) {
        if (enumSet == null) {
            return null;
        }

        // An empty set encodes as 0, which toEnumSet decodes as the placeholder or null, not as an
        // empty set.
        if (enumSet.isEmpty()) {
            return 0L;
        }

        long flag = 0;
        for (T javaEnum : enumSet) {
            // Each constant sets the bit at its ordinal, so constants with ordinals 0 and 3 give 1
            // | 8 = 9.
            flag |= 1 << javaEnum.ordinal();
        }
        return flag;
    }

    public static @Nullable EdgeInsets toEdgeInset(final com.pspdfkit.internal.fbs.EdgeInsets fbsEdgeInsets) {
        // The fbs insets are read in top, left, bottom, right order to match the EdgeInsets
        // constructor used here.
        return (fbsEdgeInsets != null) ? new EdgeInsets(fbsEdgeInsets.top(), fbsEdgeInsets.left(), fbsEdgeInsets.bottom(), fbsEdgeInsets.right()) : null;
    }

    public static @Nullable JSONObject toJSONObject(@Nullable final JsonObject fbsJsonObject) {
        if (fbsJsonObject == null) {
            return null;
        }

        final String customData = fbsJsonObject.value();
        // A table that is present but has no string value is treated the same as an absent table.
        if (customData == null) {
            return null;
        }

        try {
            return new JSONObject(customData);
        } catch (JSONException e) {
            // Malformed JSON is logged at debug level with the raw text and then yields null
            // instead of propagating the exception.
            PdfLog.d("PSPDFKit.Annotations", e, "Can't parse custom data json: %s", customData);
        }
        return null;
    }

    public static @Nullable Scale toMeasurementScale(@Nullable final MeasurementScale fbsMeasurementScale) {
        return fbsMeasurementScale == null ?
                null :
                new Scale(fbsMeasurementScale.from(),
                        toEnum(fbsMeasurementScale.unitFrom(), Scale.UnitFrom.class),
                        fbsMeasurementScale.to(),
                        toEnum(fbsMeasurementScale.unitTo(), Scale.UnitTo.class));
    }

    public static @Nullable MeasurementPrecision toMeasurementPrecision(@Nullable final com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        if (measurementPrecision == null) {
            return null;
        }

        // Precision type 0 is decimal, 1 is fractional.
        switch (measurementPrecision.precisionType()) {
            case 0:
                return getFbsDecimalPrecision(measurementPrecision);
            case 1:
                return getFbsFractionalPrecision(measurementPrecision);
            default:
                // Any type other than 0 or 1 is rejected with IllegalArgumentException instead of
                // being mapped to a default.
                throw new IllegalArgumentException("Received invalid measurement precision type" + measurementPrecision);
        }

    }

    /**
     * For fractional precision, the value is the denominator of the inch fraction. For example, 8
     * maps to eighths, and only powers of two from 1 to 16 are accepted.
     */
    private static MeasurementPrecision getFbsFractionalPrecision(@NonNull final com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        switch (measurementPrecision.precision()) {
            case 1:
                return MeasurementPrecision.WHOLE_INCH;
            case 2:
                return MeasurementPrecision.HALVES_INCH;
            case 4:
                return MeasurementPrecision.QUARTERS_INCH;
            case 8:
                return MeasurementPrecision.EIGHTHS_INCH;
            case 16:
                return MeasurementPrecision.SIXTEENTHS_INCH;
            default:
                throw new IllegalArgumentException("Received invalid fraction measurement precision " + measurementPrecision);
        }
    }

    /**
     * For decimal precision, the value is the number of digits after the point, accepted from 0
     * for whole numbers up to 4.
     */
    private static MeasurementPrecision getFbsDecimalPrecision(@NonNull final com.pspdfkit.internal.fbs.MeasurementPrecision measurementPrecision) {
        switch (measurementPrecision.precision()) {
            case 0:
                return MeasurementPrecision.WHOLE;
            case 1:
                return MeasurementPrecision.ONE_DP;
            case 2:
                return MeasurementPrecision.TWO_DP;
            case 3:
                return MeasurementPrecision.THREE_DP;
            case 4:
                return MeasurementPrecision.FOUR_DP;
            default:
                throw new IllegalArgumentException("Received invalid decimal measurement precision " + measurementPrecision);
        }
    }

    public static @Nullable Integer toFbsScaleOffset(@Nullable final Scale measurementScale, @NonNull FlatBufferBuilder builder) {
        if (measurementScale == null) {
            return null;
        }
        // The builder takes the two unit ordinals first and then the two values, which is a
        // different order from the Scale constructor used in toMeasurementScale.
        return MeasurementScale.createMeasurementScale(builder,
                FlatbufferConverters.toFbsEnumOffset(measurementScale.unitFrom),
                FlatbufferConverters.toFbsEnumOffset(measurementScale.unitTo),
                measurementScale.valueFrom,
                measurementScale.valueTo);
    }

    public static @Nullable Integer toFbsPrecisionOffset(@Nullable final MeasurementPrecision measurementPrecision, @NonNull FlatBufferBuilder builder) {
        if (measurementPrecision == null) {
            return null;
        }
        // These defaults of precision 0 and type 0 are exactly the encoding of WHOLE, which is why
        // that case sets nothing.
        int precision = 0;
        short precisionType = 0;

        switch (measurementPrecision) {
            // Decimal precisions.
            case ONE_DP:
                precision = 1;
                break;
            case TWO_DP:
                precision = 2;
                break;
            case THREE_DP:
                precision = 3;
                break;
            case FOUR_DP:
                precision = 4;
                break;
            case WHOLE:
                // Nothing to do ...
                break;

            // Fractional precisions.
            case WHOLE_INCH:
                // Fractional cases set type 1 and use the fraction's denominator, so EIGHTHS_INCH
                // writes (8, 1), which getFbsFractionalPrecision reads back as EIGHTHS_INCH.
                precision = 1;
                precisionType = 1;
                break;
            case EIGHTHS_INCH:
                precision = 8;
                precisionType = 1;
                break;
            case SIXTEENTHS_INCH:
                precision = 16;
                precisionType = 1;
                break;
            case HALVES_INCH:
                precision = 2;
                precisionType = 1;
                break;
            case QUARTERS_INCH:
                precision = 4;
                precisionType = 1;
                break;
        }

        return com.pspdfkit.internal.fbs.MeasurementPrecision.createMeasurementPrecision(builder, precision, precisionType);
    }
}
