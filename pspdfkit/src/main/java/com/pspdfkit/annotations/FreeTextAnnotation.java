package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.utils.EdgeInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Text drawn directly on the page, optionally as a callout with a line pointing at a spot.
 */
public class FreeTextAnnotation extends Annotation {

    /** Kinds of free text; stored by ordinal under key 1000. */
    public enum FreeTextAnnotationIntent {
        FREE_TEXT,
        FREE_TEXT_CALLOUT,
        FREE_TEXT_TYPE_WRITER
    }

    /** Horizontal alignment of the text; stored by ordinal under key 1005. */
    public enum FreeTextTextJustification {
        LEFT,
        CENTER,
        RIGHT
    }

    public FreeTextAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull String contents) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        Preconditions.requireArgumentNotNull(contents, "contents");
        setBoundingBox(boundingBox);
        setContents(contents);
    }

    public FreeTextAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    FreeTextAnnotation getCopy() {
        FreeTextAnnotation copy = new FreeTextAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    @NonNull
    public FreeTextAnnotationIntent getIntent() {
        return FreeTextAnnotationIntent.values()[properties.getInteger(1000, 0)];
    }

    public void setIntent(@NonNull FreeTextAnnotationIntent intent) {
        Preconditions.requireArgumentNotNull(intent, "intent");
        properties.put(1000, intent.ordinal());
    }

    @Nullable
    public String getFontName() {
        return properties.getString(1001);
    }

    public void setFontName(@Nullable String fontName) {
        properties.put(1001, fontName);
    }

    /** The font size in PDF points. */
    public float getTextSize() {
        return properties.getFloat(1002, 12f);
    }

    public void setTextSize(float textSize) {
        properties.put(1002, textSize);
    }

    /** The text color; free text stores it as the annotation color. */
    public int getTextColor() {
        return getColor();
    }

    public void setTextColor(int textColor) {
        setColor(textColor);
    }

    public int getTextStrokeColor() {
        return properties.getInteger(1004, 0);
    }

    public void setTextStrokeColor(int color) {
        properties.put(1004, color);
    }

    @NonNull
    public FreeTextTextJustification getTextJustification() {
        return FreeTextTextJustification.values()[properties.get(1005, Byte.class, (byte) 0)];
    }

    public void setTextJustification(@NonNull FreeTextTextJustification justification) {
        properties.put(1005, (byte) justification.ordinal());
    }

    @NonNull
    public VerticalTextAlignment getVerticalTextAlignment() {
        return VerticalTextAlignment.values()[properties.get(1006, Byte.class, (byte) 0)];
    }

    public void setVerticalTextAlignment(@NonNull VerticalTextAlignment alignment) {
        properties.put(1006, (byte) alignment.ordinal());
    }

    /** Space between the bounding box and the text box; callouts keep their line in it. */
    @NonNull
    public EdgeInsets getTextInsets() {
        return properties.get(1007, EdgeInsets.class, new EdgeInsets(0, 0, 0, 0));
    }

    public void setTextInsets(@NonNull EdgeInsets insets) {
        properties.put(1007, insets);
    }

    public int getRotation() {
        return getInternal().getRotation();
    }

    /** Rotates the text; the bounding box is grown or shrunk to hold the rotated text box. */
    public void setRotation(int rotation) {
        if (getInternal().getContentSize(null) == null) {
            final RectF box = getBoundingBox();
            box.sort();
            getInternal().setContentSize(new RectF(0, box.height(), box.width(), 0));
        }
        getInternal().setRotation(rotation);
        adjustBoundsForRotation();
    }

    /**
     * Sets the unrotated text box size; with {@code adjustBounds} the bounding box is updated to
     * hold it at the current rotation.
     */
    public void setContentSize(@Nullable RectF contentSize, boolean adjustBounds) {
        getInternal().setContentSize(contentSize);
        if (adjustBounds) {
            adjustBoundsForRotation();
        }
    }

    /** Fits the bounding box around the rotated content, keeping its centre. */
    public void adjustBoundsForRotation() {
        getInternal().adjustBoundsForRotation(1f);
    }

    /** The callout line: from the spot it points at, through the knee, to the text box. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<PointF> getCallOutPoints() {
        final List<PointF> points = properties.get(103, List.class);
        final List<PointF> copy = new ArrayList<>();
        if (points != null) {
            for (PointF point : points) {
                copy.add(new PointF(point.x, point.y));
            }
        }
        return copy;
    }

    public void setCallOutPoints(@NonNull List<PointF> callOutPoints) {
        Preconditions.requireArgumentNotNull(callOutPoints, "callOutPoints");
        final List<PointF> copy = new ArrayList<>(callOutPoints.size());
        for (PointF point : callOutPoints) {
            copy.add(new PointF(point.x, point.y));
        }
        properties.put(103, copy);
    }

    /** The line end at the spot the callout points at. */
    @NonNull
    @SuppressWarnings("unchecked")
    public LineEndType getLineEnd() {
        final List<LineEndType> lineEnds = properties.get(102, ArrayList.class);
        return lineEnds == null || lineEnds.isEmpty() ? LineEndType.NONE : lineEnds.get(0);
    }

    public void setLineEnd(@NonNull LineEndType lineEnd) {
        final ArrayList<LineEndType> lineEnds = new ArrayList<>();
        lineEnds.add(lineEnd);
        properties.put(102, lineEnds);
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        final List<PointF> points = getCallOutPoints();
        if (points.isEmpty()) {
            return;
        }
        final float dx = newBoundingBox.left - oldBoundingBox.left;
        final float dy = newBoundingBox.top - oldBoundingBox.top;
        for (PointF point : points) {
            point.offset(dx, dy);
        }
        properties.put(103, points);
    }
}
