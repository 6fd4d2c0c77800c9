package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.utils.PageRect;

/**
 * Base class for drawables that will be drawn on canvas.
 */
public class AnnotationDrawable implements PageDrawable {

    /**
     * The annotation that is drawn by this {@link AnnotationDrawable}.
     */
    @NonNull protected final Annotation annotation;

    /**
     * The bounding box of the annotation drawn by this {@link AnnotationDrawable}.
     */
    @NonNull protected final PageRect annotationRect;

    @Nullable private final Paint debugPaint;

    public AnnotationDrawable(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The rect is captured once at construction; later changes to the annotation's bounding
        // box are not picked up by this drawable, only its screen mapping is refreshed in
        // updateDisplay.
        this.annotationRect = new PageRect(annotation.getBoundingBox());
        debugPaint = null;
    }

    @Override
    public void updateDisplay(Matrix pageToDisplayMatrix) {
        // Must be called whenever the page zoom or scroll changes, otherwise the screen rect stays
        // mapped to the old display transform.
        annotationRect.updateScreenRect(pageToDisplayMatrix);
    }

    @Override
    public void draw(Context context, Canvas canvas) {}

    /**
     * Called when the annotation is tapped. Doesn't do anything by default.
     */
    public boolean onTap() {
        // Returning false leaves the event for other handlers; subclasses return true to consume
        // it.
        return false;
    }

    /**
     * Called when the user touches down on the annotation. Doesn't do anything by default.
     */
    public boolean onTouchDown() {
        return false;
    }

    /**
     * Called when the user lifts their finger from the annotation. Doesn't do anything by default.
     */
    public boolean onTouchUp() {
        return false;
    }

    /**
     * Called when the gesture is canceled.
     */
    public boolean onTouchReset() {
        return false;
    }

    /**
     * Returns the rectangle of the drawable in the PDF coordinates of the PDF page.
     */
    public PageRect getPagePosition() {
        // Returns the shared instance, not a copy, so callers that modify it change this
        // drawable's position.
        return annotationRect;
    }

    /**
     * Returns the {@link Annotation} that is drawn by this {@link AnnotationDrawable}.
     */
    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }
}
