package com.pspdfkit.internal.views.annotations;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Utility collection of helper methods that can be shared between {@link AnnotationView} implementations.
 */
public class AnnotationViewHelper {

    /**
     * The annotation types that can support the NoZoom flag.
     */
    private static final EnumSet<AnnotationType> ANNOTATION_TYPES_SUPPORTING_NO_ZOOM = EnumSet.of(
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.FREETEXT);

    /**
     * Updates layout params according to the current annotation state and requests a layout pass.
     *
     * @param annotationView AnnotationView instance for which to update the layout params and request a layout.
     */
    public static void refreshLayoutParams(@NonNull AnnotationView annotationView) {
        annotationView.asView().setLayoutParams(getUpdatedLayoutParams(annotationView, false));
    }

    /**
     * Updates the provided {@code pageRect} with the updated {@link OverlayLayoutParams#pageRect} of the current annotation state without requesting layout pass.
     *
     * @param annotationView AnnotationView instance whose page rect should be computed.
     * @param pageRect       {@link PageRect} to be updated.
     */
    public static void updatePageRect(@NonNull AnnotationView annotationView, @NonNull PageRect pageRect) {
        final OverlayLayoutParams updatedLayoutParams = getUpdatedLayoutParams(annotationView, false);
        pageRect.set(updatedLayoutParams.pageRect);
    }

    /**
     * Returns the layout params for the provided {@link AnnotationView} with the updated layout params for the annotation that the view is attached to.
     * <p>
     * If the existing layout params type of the view is of type {@link OverlayLayoutParams} the view's layout params are used as reference otherwise
     * a new instance of {@link OverlayLayoutParams} is used.
     */
    @NonNull
    public static OverlayLayoutParams getUpdatedLayoutParams(@NonNull AnnotationView annotationView,
                                                             final boolean forceNoZoomInGroupedViews) {
        final OverlayLayoutParams lp;
        // Reuses the view's current params object, so the returned params may be that same
        // instance, already changed in place.
        if (annotationView.asView().getLayoutParams() instanceof OverlayLayoutParams) {
            lp = (OverlayLayoutParams) annotationView.asView().getLayoutParams();
        } else {
            lp = new OverlayLayoutParams();
        }

        // Stays null when a single view has no annotation, which leaves the existing page rect
        // untouched.
        RectF pageRect = null;
        if (annotationView instanceof AnnotationViewGroup) {
            final AnnotationViewGroup<?> annotationViewGroup = (AnnotationViewGroup<?>) annotationView;
            // Grouped views take only the union rect here; their noZoom and layout position are
            // never changed by this method.
            pageRect = getBoundingBox(annotationViewGroup.getAnnotations());
        } else {
            Annotation annotation = annotationView.getAnnotation();
            if (annotation != null) {
                pageRect = annotation.getBoundingBox();
                // NoZoom needs both a supported type and either the annotation's own flag or the
                // caller forcing it. A forced call on an unsupported type still gives false.
                boolean isNoZoom = isNoZoomSupported(annotation) && (forceNoZoomInGroupedViews || annotation.hasFlag(AnnotationFlags.NOZOOM));
                lp.noZoom = isNoZoom;
                // NoZoom views are anchored at their center so they stay put as the page scales,
                // while zooming views are placed from the top-left corner.
                lp.layoutPosition = isNoZoom ? OverlayLayoutParams.LayoutPosition.CENTER : OverlayLayoutParams.LayoutPosition.TOP_LEFT;
            }
        }

        if (pageRect != null) {
            lp.pageRect.set(pageRect);
        }

        return lp;
    }

    @NonNull
    private static RectF getBoundingBox(@NonNull List<? extends Annotation> annotations) {
        // An empty group gives an empty rect rather than calling the union helper with no boxes.
        if (annotations.isEmpty()) {
            return new RectF();
        }
        final List<RectF> bboxes = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            bboxes.add(annotation.getBoundingBox());
        }
        return MathUtils.createPdfRectUnion(bboxes);
    }

    /**
     * Queries the actual annotations type compatibility with the set of annotation types that support NoZoom
     *
     * @return Returns true if the annotation supports NoZoom annotations.
     */
    private static boolean isNoZoomSupported(@NonNull Annotation annotation) {
        return ANNOTATION_TYPES_SUPPORTING_NO_ZOOM.contains(annotation.getType());
    }

    @NonNull
    public static Paint getPaintForBlendMode(@Nullable Paint paint, @NonNull BlendMode blendMode) {
        final Paint resultPaint;
        if (paint == null) {
            resultPaint = new Paint();
        } else {
            resultPaint = paint;
            // A reused paint is reset first so that an earlier xfermode, color or style does not
            // carry over.
            resultPaint.reset();
        }

        // NORMAL leaves the xfermode unset, so plain source-over drawing applies.
        if (blendMode != BlendMode.NORMAL) {
            resultPaint.setXfermode(new PorterDuffXfermode(getXferModeForBlendMode(blendMode)));
        }

        return resultPaint;
    }

    @NonNull
    public static PorterDuff.Mode getXferModeForBlendMode(@NonNull BlendMode blendMode) {
        switch (blendMode) {
            case MULTIPLY:
                return PorterDuff.Mode.MULTIPLY;
            case SCREEN:
                return PorterDuff.Mode.SCREEN;
            case OVERLAY:
                return PorterDuff.Mode.OVERLAY;
            case DARKEN:
                return PorterDuff.Mode.DARKEN;
            case LIGHTEN:
                return PorterDuff.Mode.LIGHTEN;
            // NORMAL and any blend mode not listed map to SRC.
            default:
                return PorterDuff.Mode.SRC;
        }
    }

    @ColorInt
    public static int getBackgroundColorForBlendMode(@NonNull BlendMode blendMode) {
        // Returns the background color that leaves content unchanged under this blend: white for
        // multiply and black for screen.
        switch (blendMode) {
            case MULTIPLY:
                return 0xffffffff; // Opaque white.
            case SCREEN:
                return 0xff000000; // Opaque black.
            default:
                return 0x00000000; // Transparent black.
        }
    }

    /**
     * Swaps multiply and screen and returns every other mode, null included, unchanged.
     */
    public static BlendMode getInvertedBlendMode(BlendMode blendMode){
        if (blendMode == BlendMode.MULTIPLY) return BlendMode.SCREEN;
        if (blendMode == BlendMode.SCREEN) return BlendMode.MULTIPLY;
        return blendMode;
    }
}
