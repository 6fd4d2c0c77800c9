/*
 * Describes an area to redact as a list of rects plus appearance settings in the shared property
 * map: outline color under key 8001, overlay text under 8002 and a repeat flag under 8003. The
 * list constructor stores the rects and derives the bounding box from them. getCopy rebuilds from
 * the same map and prepares the copy's internal state.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.util.List;

/**
 * Marks areas to be removed when redactions are applied. Fill color, outline color and overlay
 * text describe how the area looks before and after.
 */
public class RedactionAnnotation extends BaseRectsAnnotation {

    public RedactionAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
        // An empty list leaves the bounding box unset, so boundingBoxOf is only called with at
        // least one rect.
        if (!rects.isEmpty()) {
            setBoundingBox(boundingBoxOf(rects));
        }
    }

    public RedactionAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    RedactionAnnotation getCopy() {
        RedactionAnnotation copy = new RedactionAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.REDACT;
    }

    @ColorInt
    public int getOutlineColor() {
        // With no stored value the result is 0, which as a ColorInt is fully transparent black.
        return properties.getInteger(8001, 0);
    }

    public void setOutlineColor(@ColorInt int outlineColor) {
        properties.put(8001, outlineColor);
    }

    @Nullable
    public String getOverlayText() {
        return properties.getString(8002);
    }

    public void setOverlayText(@Nullable String overlayText) {
        properties.put(8002, overlayText);
    }

    public boolean shouldRepeatOverlayText() {
        return properties.getBoolean(8003, false);
    }

    /**
     * Same result as shouldRepeatOverlayText, since both read key 8003 with false as the default.
     */
    public boolean getRepeatOverlayText() {
        return shouldRepeatOverlayText();
    }

    public void setRepeatOverlayText(boolean repeatOverlayText) {
        properties.put(8003, repeatOverlayText);
    }
}
