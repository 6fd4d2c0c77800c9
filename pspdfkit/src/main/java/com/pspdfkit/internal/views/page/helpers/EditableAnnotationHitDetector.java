package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Wrapper around the {@link AnnotationHitDetector} which supports filtering out non-rendered,
 * non-editable annotations.
 */
public class EditableAnnotationHitDetector {

    @NonNull private final AnnotationHitDetector hitDetector;

    /**
     * Annotation types that are considered editable.
     */
    @NonNull private EnumSet<AnnotationType> editableAnnotationTypes = EnumSet.allOf(AnnotationType.class);

    /**
     * Optional filter for custom filtering of selectable annotations.
     */
    @Nullable private AnnotationFilter annotationFilter;

    /**
     * Creates a detector which can be used to detect touched PDF annotations.
     *
     * @param hitDetector Delegate hit detector used to perform the hit tests.
     */
    public EditableAnnotationHitDetector(@NonNull final AnnotationHitDetector hitDetector) {
        this.hitDetector = hitDetector;
    }

    /**
     * Gets the first touched annotation at the given point.
     *
     * @return The first touched annotation in the list of rendered and attached annotations which are within range.
     * Or null if no annotation found.
     */
    @Nullable
    public Annotation getTouchedAnnotation(
        @NonNull final MotionEvent motionEvent,
        @NonNull final Matrix pdfToViewTransformation,
        boolean includeNonEditableAnnotations
    ) {
        // All hits are fetched and then filtered, so the first hit that passes the filter is
        // returned even when a higher-ranked hit is filtered out. Asking the delegate for only its
        // first hit would lose that fallback.
        for (Annotation annotation : hitDetector.getTouchedAnnotations(motionEvent, pdfToViewTransformation)) {
            if (filterAnnotation(annotation, includeNonEditableAnnotations)) {
                return annotation;
            }
        }
        return null;
    }

    @Nullable
    public List<Annotation> getAllMembersOfGroup(@Nullable final Annotation annotation) {
        if (annotation == null) {
            return null;
        }

        return getAllMembersOfGroup(annotation.getGroup());
    }

    @Nullable
    public List<Annotation> getAllMembersOfGroup(@Nullable final String groupName) {
        return hitDetector.getAllMembersOfGroup(groupName);
    }

    /**
     * Gets all touched annotations at the given point.
     *
     * @return All touched annotations in the list of rendered and attached annotations which are within range.
     * Or an empty list if no annotation found.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(
        @NonNull final MotionEvent motionEvent,
        @NonNull final Matrix pdfToViewTransformation,
        boolean includeNonEditableAnnotations
    ) {
        // An annotation survives only if it passes the optional custom filter, is rendered, and is
        // editable, unless includeNonEditableAnnotations lifts the editable check.
        List<Annotation> annotations = hitDetector.getTouchedAnnotations(motionEvent, pdfToViewTransformation);
        List<Annotation> filteredAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (filterAnnotation(annotation, includeNonEditableAnnotations)) {
                filteredAnnotations.add(annotation);
            }
        }
        return filteredAnnotations;
    }

    /**
     * Same as {@link AnnotationHitDetector#getTouchedAnnotations(RectF, Matrix)} but filters out not-rendered or not-editable annotations.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(
        @NonNull final RectF pdfRect,
        @NonNull final Matrix pdfToViewMatrix,
        boolean includeNonEditableAnnotations
    ) {
        List<Annotation> annotations = hitDetector.getTouchedAnnotations(pdfRect, pdfToViewMatrix);
        List<Annotation> filteredAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (filterAnnotation(annotation, includeNonEditableAnnotations)) {
                filteredAnnotations.add(annotation);
            }
        }
        return filteredAnnotations;
    }

    /**
     * Same as {@link AnnotationHitDetector#getTouchedAnnotationsForRectangle(RectF)} but filters out not-rendered or not-editable annotations.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotationsForRectangle(
        @NonNull final RectF pdfRect,
        boolean includeNonEditableAnnotations
    ) {
        List<Annotation> annotations = hitDetector.getTouchedAnnotationsForRectangle(pdfRect);
        List<Annotation> filteredAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (filterAnnotation(annotation, includeNonEditableAnnotations)) {
                filteredAnnotations.add(annotation);
            }
        }
        return filteredAnnotations;
    }

    public boolean isRendered(@NonNull final Annotation annotation) {
        return hitDetector.isRendered(annotation);
    }

    /**
     * @param annotation The annotation to check
     * @return true if editable and attached and false if not.
     */
    public boolean isEditable(@NonNull final Annotation annotation) {
        // The type set is checked first and is cheapest. Attachment is required even though touch
        // results already come only from attached annotations, because this method is public and
        // can be called on any annotation.
        return isEditable(annotation.getType()) && PresentationUtils.isAnnotationEditable(annotation) && annotation.isAttached();
    }

    /**
     * Set editable annotation types.
     *
     * @param editableAnnotationTypes A set of type that is editable and should be returned for touched annotations. By default all types are editable.
     */
    public void setEditableAnnotationTypes(@NonNull final EnumSet<AnnotationType> editableAnnotationTypes) {
        // The set is stored by reference, not copied, so later changes the caller makes to it take
        // effect here.
        this.editableAnnotationTypes = editableAnnotationTypes;
    }

    private boolean isEditable(@NonNull final AnnotationType type) {
        return editableAnnotationTypes.contains(type);
    }

    public void setAnnotationFilter(@Nullable AnnotationFilter annotationFilter) {
        this.annotationFilter = annotationFilter;
    }

    private boolean filterAnnotation(@NonNull Annotation annotation, boolean includeNonEditableAnnotations) {
        // The custom filter runs before the rendered and editable checks, so it sees every
        // annotation the delegate returned, including ones later rejected.
        return (annotationFilter == null || annotationFilter.filter(annotation)) && isRendered(annotation) && (includeNonEditableAnnotations || isEditable(annotation));
    }

    public interface AnnotationFilter {
        boolean filter(@NonNull Annotation annotation);
    }
}
