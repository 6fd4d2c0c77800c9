package com.pspdfkit.internal.annotations.markup;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.RectUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Static helpers for text-markup annotations (highlight, squiggly, strikeout, underline and
 * redact), all of which are BaseRectsAnnotation instances.
 */
public final class MarkupAnnotationUtils {

    /**
     * Only these types are accepted by getOverlappingMarkupAnnotation; any other type is rejected
     * before the page is queried.
     */
    private static final EnumSet<AnnotationType> markupTypes = EnumSet.of(
        AnnotationType.REDACT, AnnotationType.HIGHLIGHT, AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE);

    /**
     * Shared sentinel returned when no overlapping annotation is found. Callers compare against
     * it, so its identity matters; it is never added to a page here.
     */
    public static final BaseRectsAnnotation defaultBaseAnnotation = new UnderlineAnnotation(0, Collections.emptyList());

    public static final String BASE_RECT_DEFAULT_NAME = "com.pspdfkit.internal.annotations.markup.default-rect-name";

    /**
     * Finds an annotation that satisfies the following conditions:
     *
     * - the annotation is of type {@param annotationType}
     * - the properties of the annotation match the properties {@param color} and {@param alpha}
     * - the annotation's bounding box has an intersection with one of the rects in {@param selectionRects}
     *
     * Note that this method finds one of the possible annotations that fulfills the search criteria.
     * If there are many possible candidates, the first one found is returned.
     *
     * @param document The document holding the annotation.
     * @param pageIndex Page index holding the annotation.
     * @param annotationType Type of the annotation to be searched.
     * @param color Required color of the annotation to be searched
     * @param alpha Required alpha of the annotation to be searched.
     * @param selectionRects The rects specifying the "place" where the annotation is searched.
     * @return One of the annotations that fulfill the criteria, or the shared default BaseRectsAnnotation if none does.
     */
    public static @NonNull BaseRectsAnnotation getOverlappingMarkupAnnotation(@NonNull PdfDocument document,
                                                                              @IntRange(from = 0) int pageIndex,
                                                                              @NonNull AnnotationType annotationType,
                                                                              @ColorInt int color,
                                                                              float alpha,
                                                                              @NonNull List<RectF> selectionRects) {
        // The filter below casts every match to BaseRectsAnnotation, so a non-markup type must be
        // rejected here or the cast could throw later.
        if (!markupTypes.contains(annotationType)) {
            throw new IllegalArgumentException(
                String.format("The passed annotation type (%s) is not a markup annotation (%s)", annotationType, markupTypes));
        }

        // Note that the default BaseRectsAnnotation is a shared instance. Make sure to specify a different name
        // to prevent bugs resulting from unintentionally copying properties from a previously-used BaseRectsAnnotation.
        defaultBaseAnnotation.setName(MarkupAnnotationUtils.BASE_RECT_DEFAULT_NAME);

        // blockingFirst blocks the calling thread until the page's annotations are loaded and the
        // first match is emitted, so this method should not run on a thread that must stay
        // responsive.
        return document.getAnnotationProvider().getAnnotationsAsync(pageIndex).flatMap(item -> Observable.fromIterable(item).filter(annotation -> {
            if (annotation.getType() != annotationType) {
                return false;
            }

            final @NonNull BaseRectsAnnotation markupAnnotation = (BaseRectsAnnotation) annotation;
            if (markupAnnotation.getColor() != color) {
                return false;
            }
            // Alpha is compared with exact float equality, so a value that differs only by
            // rounding will not match.
            if (markupAnnotation.getAlpha() != alpha) {
                return false;
            }

            // sort() mutates the rect it is called on; it normalizes the box so left <= right and
            // top <= bottom before the intersection test.
            final @NonNull RectF bbox = markupAnnotation.getBoundingBox();
            bbox.sort();

            // Reuse the same receiver, to avoid allocations
            final @NonNull RectF tmpRect = new RectF();
            // An empty selectionRects list matches nothing, so the default annotation is returned.
            for (final @NonNull RectF rect : selectionRects) {
                // The selection rect is copied before sorting so the caller's list is left
                // unchanged.
                tmpRect.set(rect);
                tmpRect.sort();
                // PDF rects may have top < bottom; both sides are sorted first because
                // RectF.intersects assumes normalized rects.
                if (RectF.intersects(tmpRect, bbox)) {
                    return true;
                }
            }

            return false;
        })).cast(BaseRectsAnnotation.class).blockingFirst(defaultBaseAnnotation);
    }

    /**
     * Adds rects in {@param rects} to the {@param annotation} by first copying the list of {@param rects} and then merging
     * it with the existing list of rects in available in the {@param annotation}.
     *
     * @param annotation The annotation into which the rects should be added.
     * @param rects The list of rects that should be added.
     */
    public static void mergeRectsIntoAnnotation(final @NonNull BaseRectsAnnotation annotation, final @NonNull List<RectF> rects) {
        // An annotation with no rect list is left untouched, and the new rects are dropped.
        final @Nullable List<RectF> originalRects = annotation.getRects();
        if (originalRects == null) {
            return;
        }

        // Both lists are copied so that neither the annotation's rects nor the caller's rects are
        // aliased or mutated by the merge.
        final @NonNull List<RectF> annotationRects = RectUtils.copyList(originalRects);
        annotationRects.addAll(RectUtils.copyList(rects));

        // Rects fully contained in another rect are dropped, so merging an overlapping selection
        // does not leave duplicate regions.
        RectUtils.removeContainedPdfRects(annotationRects);

        annotation.setRects(annotationRects);
    }
}
