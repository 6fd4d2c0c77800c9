package com.pspdfkit.internal.views.page.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.core.NativeConverters;
import com.pspdfkit.internal.jni.NativeAnnotationHitDetectionOptions;
import com.pspdfkit.internal.jni.NativeAnnotationPager;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Hit detector which fetches a list of touched annotations using the document's native hit detector.
 */
public class AnnotationHitDetector {

    /**
     * Passed unchanged as the type filter of every native hit test, and nothing in this class ever
     * adds to it, so the native side receives an empty type list on each call.
     */
    @NonNull private static final ArrayList<NativeAnnotationType> ALL_ANNOTATION_TYPES = new ArrayList<>();

    @Nullable private final InternalPdfDocument document;

    @NonNull private final EnumSet<AnnotationType> excludedAnnotationTypes;

    private final int minEditableTouchSize;

    /**
     * Cache of the annotations in the page that we should attempt to test for touches.
     */
    @NonNull private List<? extends Annotation> touchableAnnotations = Collections.emptyList();

    /**
     * Cache of touchable annotations in the form of a sparse array, for fast mapping of id -> annotation.
     */
    @NonNull private final LongSparseArray<Annotation> touchableAnnotationsSparseArray = new LongSparseArray<>();

    /**
     * A recycled {@link PointF} instance used to reduce allocations. Used to keep track of the point for which we
     * cached the last annotation touch test result.
     */
    @NonNull private final PointF cachedTouchPoint = new PointF();

    /**
     * The last result of {@code getTouchedAnnotationsFromPdfRect} for the point in {@link #cachedTouchPoint}.
     */
    @NonNull private final List<Annotation> cachedTouchResult = new ArrayList<>();

    /**
     * Temporary points used for calculations.
     */
    @NonNull private final PointF reusePoint = new PointF();

    /**
     * Temporary rect used for calculations.
     */
    @NonNull private final RectF reuseHitRect = new RectF();

    /**
     * Creates a detector which can be used to detect touched PDF annotations.
     *
     * @param context A context used to get resources.
     * @param fragmentDocument A native document to run detection with.
     * @param excludedAnnotationTypes Annotation types which should be ignored during hit detection.
     */
    public AnnotationHitDetector(
        @NonNull final Context context,
        @Nullable final InternalPdfDocument fragmentDocument,
        @Nullable final EnumSet<AnnotationType> excludedAnnotationTypes
    ) {
        this(
            fragmentDocument,
            context.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size),
            excludedAnnotationTypes
        );
    }

    /**
     * Creates a detector which can be used to detect touched PDF annotations.
     *
     * @param fragmentDocument A native document to run detection with.
     * @param minEditableTouchSize The minimum size of an editable annotation for it to be touchable in view pixels.
     * @param excludedAnnotationTypes Annotation types which should be ignored during hit detection.
     */
    public AnnotationHitDetector(
        @Nullable final InternalPdfDocument fragmentDocument,
        final int minEditableTouchSize,
        @Nullable final EnumSet<AnnotationType> excludedAnnotationTypes
    ) {
        document = fragmentDocument;
        this.minEditableTouchSize = minEditableTouchSize;
        // Copy the other set, to avoid mutating the external copy.
        this.excludedAnnotationTypes =
            excludedAnnotationTypes == null
                ? EnumSet.noneOf(AnnotationType.class)
                : EnumSet.copyOf(excludedAnnotationTypes);
    }

    /**
     * Sets the annotations in the page which we should consider for touch detection.
     * <p>
     * This can be any annotation which might be touchable, that includes non-editable or hidden annotations. In the end
     * the actual detection will be based on the annotation transformed rect.
     *
     * @param touchableAnnotations A list of annotations in the page.
     */
    public void setTouchableAnnotations(@NonNull final List<? extends Annotation> touchableAnnotations) {
        this.touchableAnnotations = touchableAnnotations;
        // Rebuild cache of annotation ids.
        touchableAnnotationsSparseArray.clear();
        for (final Annotation annotation : this.touchableAnnotations) {
            if (annotation.getInternal().getNativeAnnotation() != null) {
                // The sparse array is cleared before each rebuild, so only ids from the current
                // annotation list are mapped. An annotation without a native counterpart gets no
                // entry and cannot be mapped back from a native hit result.
                touchableAnnotationsSparseArray.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), annotation);
            }
        }
        // The lock guards only the cached point and result, not the annotation list or the sparse
        // array, which are replaced and filled outside it.
        synchronized (this) {
            // Invalidate the cache if the annotation objects have changed.
            cachedTouchPoint.set(0.f, 0.f);
            cachedTouchResult.clear();
        }
    }

    /**
     * It also filters out annotations that are not rendered.
     *
     * @param annotation The annotation to check
     * @return true if the annotation is rendered and false if it is not rendered.
     */
    public boolean isRendered(@NonNull final Annotation annotation) {
        // Excluded types are rejected before the presentation check runs, so they never count as
        // rendered, whatever their flags say.
        return !excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Gets the first touched annotation at the given point.
     *
     * @param motionEvent The MotionEvent that triggered the check.
     * @param pdfToViewTransformation The transformation to apply to the annotation position.
     * @return The first touched annotation in the list of rendered and attached annotations which are within range.
     * Or null if no annotation found.
     */
    @Nullable
    public Annotation getTouchedAnnotation(@NonNull final MotionEvent motionEvent, @NonNull final Matrix pdfToViewTransformation) {
        return Utilities.firstOrNull(getTouchedAnnotations(motionEvent.getX(), motionEvent.getY(), pdfToViewTransformation, false));
    }

    /**
     * Gets all touched annotations at the given point.
     *
     * @param motionEvent The MotionEvent that triggered the check.
     * @param pdfToViewTransformation The transformation to apply to the annotation position.
     * @return All touched annotations in the list of rendered and attached annotations which are within range.
     * Or an empty list if no annotation found.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(
        @NonNull final MotionEvent motionEvent,
        @NonNull final Matrix pdfToViewTransformation
    ) {
        return getTouchedAnnotations(motionEvent.getX(), motionEvent.getY(), pdfToViewTransformation, true);
    }

    private boolean touchTargetsAvailable() {
        // A null document also yields an empty result here, which is why later code can
        // dereference the document without a null check.
        return !touchableAnnotations.isEmpty() && document != null;
    }

    /**
     * Gets all annotations touched by the given rect.
     *
     * @param pdfRect the rect to intersect with in PDF coordinates.
     * @param pdfToViewMatrix The transformation used to compute the minimum touch size.
     * @return All touched annotations in the list of rendered and attached annotations which are within range.
     * Or an empty list if no annotation found.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(
        @NonNull final RectF pdfRect,
        @NonNull final Matrix pdfToViewMatrix
    ) {
        if (!touchTargetsAvailable()) {
            return Collections.emptyList();
        }

        // The minimum touch size is given in view pixels and converted to PDF units through the
        // matrix, so small annotations stay hittable at any zoom.
        return getTouchedAnnotationsFromPdfRect(pdfRect, getTransformedTouchSize(pdfToViewMatrix));
    }

    @NonNull
    public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull final RectF pdfRect) {
        if (!touchTargetsAvailable()) {
            return Collections.emptyList();
        }

        // A minimum size of zero means only true geometric overlap with the rectangle counts, with
        // no enlargement of small annotations.
        return getTouchedAnnotationsFromPdfRect(pdfRect, 0);
    }

    /**
     * Gets all annotations touched by the given point.
     *
     * @param viewX the X coordinate of the MotionEvent, in the View's coordinate system.
     * @param viewY the Y coordinate of the MotionEvent, in the View's coordinate system.
     * @param pdfToViewTransformation The transformation to apply to the annotation position.
     * @param returnAll Whether to return all touched annotations or just the first one.
     * @return All touched annotations in the list of rendered and attached annotations which are within range.
     * Or an empty list if no annotation found.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(
        final float viewX,
        final float viewY,
        @NonNull final Matrix pdfToViewTransformation,
        final boolean returnAll
    ) {
        if (!touchTargetsAvailable()) {
            return Collections.emptyList();
        }

        reusePoint.set(viewX, viewY);
        // The cache key is the point in PDF coordinates, not in view coordinates. Two touches at
        // the same view position under different zoom levels therefore give different keys.
        TransformationUtils.convertViewPointToPdfPoint(reusePoint, pdfToViewTransformation);
        // Hit test a 1x1 rect at the touch point.
        reuseHitRect.set(reusePoint.x, reusePoint.y, reusePoint.x + 1, reusePoint.y + 1);

        // Quick synchronized check if we can use cached touch results.
        synchronized (this) {
            // Exact float equality is used, so only a repeated query for the same point, for
            // example the same event asked for the first hit and then for all hits, reuses the
            // native result.
            if (cachedTouchPoint.equals(reusePoint)) {
                // Return the filtered cached result.
                return createResult(cachedTouchResult, returnAll);
            }
        }

        // Get touched annotations.
        final List<Annotation> touchDetectionResult = getTouchedAnnotationsFromPdfRect(reuseHitRect, getTransformedTouchSize(pdfToViewTransformation));

        // Update the cached touched annotations.
        synchronized (this) {
            // The point is copied in rather than the reference being kept, because reusePoint is
            // overwritten on the next call.
            cachedTouchPoint.set(reusePoint);
            cachedTouchResult.clear();
            cachedTouchResult.addAll(touchDetectionResult);
            return createResult(cachedTouchResult, returnAll);
        }
    }

    /**
     * Filters out any annotation that is not relevant to the hit detector. This automatically removes annotations that
     * are not rendered or not attached to a document.
     *
     * @return List of valid and relevant annotations to return in touch detection.
     */
    @NonNull
    private List<Annotation> getUsableAnnotations() {
        // Filtering happens again on every query, so changes to visibility or attachment since
        // setTouchableAnnotations are picked up without resetting the list.
        final List<Annotation> usableAnnotations = new ArrayList<>(touchableAnnotations.size());
        for (final Annotation annotation : touchableAnnotations) {
            if (isRendered(annotation) && annotation.isAttached()) {
                usableAnnotations.add(annotation);
            }
        }
        return usableAnnotations;
    }

    /**
     * Get all of the group member annotations.
     * Returns null if the passed annotation is null or doesn't belong to any group.
     */
    @Nullable
    List<Annotation> getAllMembersOfGroup(@Nullable final Annotation annotation) {
        if (annotation == null) {
            return null;
        }

        // An annotation without a group passes null through and so gets null back, not an empty
        // list.
        return getAllMembersOfGroup(annotation.getGroup());
    }

    /**
     * Gets all of the group member annotations, using the passed group name.
     *
     * @param groupName The name of the group to get members from.
     * @return List of all annotations that belong to the passed group.
     * Returns null if the passed group name is null or the group has exactly one member.
     */
    @Nullable
    List<Annotation> getAllMembersOfGroup(@Nullable final String groupName) {
        // No group passed? No members.
        if (groupName == null) {
            return null;
        }

        final List<Annotation> annotationList = getUsableAnnotations();
        final ArrayList<Annotation> foundGroups = new ArrayList<>(annotationList.size());

        // Search through all annotations to find those belonging to the group.
        for (final Annotation annotation : annotationList) {
            if (groupName.equals(annotation.getGroup())) {
                foundGroups.add(annotation);
            }
        }

        // Return null if the group has only a single member.
        if (foundGroups.size() == 1) {
            // A single member is treated as no group at all. Zero members, for example when the
            // group's annotations are all hidden or detached, still returns an empty list rather
            // than null.
            return null;
        }

        return foundGroups;
    }

    /**
     * Gets the annotations touched at a given PDF rect.
     *
     * @return A list of annotations at the given PDF rect.
     */
    @NonNull
    private List<Annotation> getTouchedAnnotationsFromPdfRect(RectF pdfRect, float minAnnotationSize) {
        // Convert annotations to natives for performance reasons.
        final List<Annotation> annotationList = getUsableAnnotations();
        if (annotationList.isEmpty()) {
            return Collections.emptyList();
        }
        // Only the usable subset is sent to the native side, so hidden, excluded or detached
        // annotations can never be hit.
        final NativeAnnotationPager annotationsNativeList = NativeConverters.annotationListToNativeAnnotationPager(annotationList);

        // Filter out only the annotations touched by the rect.
        final NativeAnnotationPager touchedAnnotations = document.getPdfObjectsHitDetector().filterAndSortAnnotationsAtPdfRect(
            annotationsNativeList,
            pdfRect,
            new NativeAnnotationHitDetectionOptions(ALL_ANNOTATION_TYPES, minAnnotationSize, true)
        );

        // Convert back to managed.
        return NativeConverters.nativeAnnotationPagerToAnnotationList(touchedAnnotations, touchableAnnotationsSparseArray);
    }

    @NonNull
    private List<Annotation> createResult(@NonNull final List<Annotation> touchResult, final boolean returnAll) {
        if (returnAll) {
            // Copy the list to avoid mutating the cache.
            return new ArrayList<>(touchResult);
        }

        if (touchResult.size() != 0) {
            // The first element is the top-ranked hit in the native sort order.
            return Collections.singletonList(touchResult.get(0));
        }

        return Collections.emptyList();
    }

    private float getTransformedTouchSize(@NonNull Matrix pdfToViewMatrix) {
        return TransformationUtils.convertViewSizeToPdfSize(minEditableTouchSize, pdfToViewMatrix);
    }
}
