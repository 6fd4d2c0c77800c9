/*
 * Extends ink drawing with shape recognition: after an ink annotation is saved, created or
 * finalized, its points go to the shape detector, and a confident match replaces the ink with a
 * shape annotation. Detection waits SHAPE_DETECTION_DELAY_MS and runs on an IO scheduler, while
 * the replacement happens on the main thread. The field lastInkShapeDetectionDisposable tracks the
 * pending detection; every new detection cancels the previous one first, and a touch-down cancels
 * it, so continued drawing keeps the ink as drawn.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetectorResult;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTemplateIdentifier;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTransformer;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MagicInkAnnotationModeHandler extends InkAnnotationModeHandler {

    /**
     * Delay before detection starts; a touch-down within this window disposes the subscription
     * before the detector is ever called.
     */
    private static final int SHAPE_DETECTION_DELAY_MS = 300; // ms

    /**
     * Minimum match confidence for replacement: a result of 74.9 is rejected, while 75 is
     * accepted.
     */
    private final float REPLACEMENT_THRESHOLD = 75;

    /**
     * Handle of the detection in flight, or null; it is only overwritten after the previous handle
     * has been cancelled.
     */
    @Nullable
    private Disposable lastInkShapeDetectionDisposable;

    public MagicInkAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                         @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.MAGIC_INK;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.MAGIC_INK_ANNOTATIONS;
    }

    @Override
    protected void onTouchDown(float viewX, float viewY) {
        // Cancelling before delegating means a stroke started within the delay window stops
        // detection of the previous ink.
        cancelLastInkShapeDetection();
        super.onTouchDown(viewX, viewY);
    }

    @Override
    protected void saveAnnotations() {
        super.saveAnnotations();

        // Run shape detection for the last ink annotation once it has been saved.
        performLastInkShapeDetection();
    }

    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {
        super.onAnnotationCreated(annotation);
        // Detection uses lastInkAnnotation from the base class, so it runs for the most recently
        // drawn ink, not for the annotation passed in.
        performLastInkShapeDetection();
    }

    @Override
    protected void onInkAnnotationFinalized(@NonNull final InkAnnotation inkAnnotation) {
        super.onInkAnnotationFinalized(inkAnnotation);
        // An ink that detection already replaced by a shape is detached: nothing is left to detect.
        if (!inkAnnotation.isAttached()) return;
        // This detection takes the place of one still pending for the same ink. Its disposable is
        // kept, so touch-down can cancel it.
        cancelLastInkShapeDetection();
        lastInkShapeDetectionDisposable = performShapeDetection(inkAnnotation);
    }

    private void cancelLastInkShapeDetection() {
        // Disposes the pending detection, if any, and stores the value safelyDispose returns back
        // in the field.
        lastInkShapeDetectionDisposable = RxJavaUtils.safelyDispose(lastInkShapeDetectionDisposable);
    }

    private void performLastInkShapeDetection() {
        cancelLastInkShapeDetection();
        // With no ink drawn yet there is nothing to detect, and any previous detection stays
        // cancelled.
        if (lastInkAnnotation != null) {
            lastInkShapeDetectionDisposable = performShapeDetection(lastInkAnnotation);
        }
    }

    @Nullable
    private Disposable performShapeDetection(@NonNull final InkAnnotation inkAnnotation) {
        final List<List<PointF>> lines = inkAnnotation.getLines();

        // Empty ink, or a first line with fewer than two points, gives no detection and null,
        // which clears the field.
        if (lines.isEmpty()) {
            return null;
        }

        final List<PointF> firstLine = lines.get(0);
        if (firstLine.size() < 2) {
            return null;
        }

        // Only the first line's length is checked; points from all lines are joined in drawing
        // order, so two strokes of 10 and 12 points give one 22-point list.
        return Single.fromCallable(() -> {
                // Join all lines into a single list of points for detection.
                final List<PointF> allPoints = new ArrayList<>();
                for (List<PointF> line : lines) {
                    allPoints.addAll(line);
                }
                return Modules.getShapeDetector().detectShape(allPoints);
            })
            .delaySubscription(SHAPE_DETECTION_DELAY_MS, TimeUnit.MILLISECONDS)
            .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL))
            .flatMapMaybe((ShapeDetectorResult shapeDetectorResult) -> {
                // Low confidence and the curve or no-template results are rejected so free-hand
                // strokes stay as ink; an empty Maybe completes without reaching the success
                // callback.
                if (shapeDetectorResult.getMatchConfidence() < REPLACEMENT_THRESHOLD ||
                    shapeDetectorResult.getTemplateIdentifier() == ShapeTemplateIdentifier.CURVE ||
                    shapeDetectorResult.getTemplateIdentifier() == ShapeTemplateIdentifier.NO_TEMPLATE) {

                    // No results found.
                    return Maybe.empty();
                }

                // Get a transformed annotation as a result of shape detection
                final ShapeAnnotation shapeAnnotation = ShapeTransformer.transformInkAnnotation(inkAnnotation, shapeDetectorResult.getTemplateIdentifier());

                // Make sure the new annotation is valid
                if (shapeAnnotation != null && Modules.getFeatures().canEditAnnotation(handler.getConfiguration(), shapeAnnotation)) {
                    // Emitted only when the transformer produced a shape and the configuration
                    // allows editing it; otherwise the ink stays.
                    return Maybe.just(shapeAnnotation);
                }

                return Maybe.empty();
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                // On success
                (ShapeAnnotation shapeAnnotation) -> {
                    // Copy over the relevant shared properties to the new annotation
                    applyPropertiesToAnnotation(inkAnnotation, shapeAnnotation);

                    // Replace the old annotation with a shape on success
                    final AnnotationProviderImpl annotationProvider = document.getAnnotationProvider();
                    // Removal of the ink, insertion of the shape and the change notification are
                    // grouped into one compound edit.
                    annotationProvider.createCompoundEditForAction(() -> {
                        annotationProvider.removeAnnotationFromPage(inkAnnotation);
                        annotationProvider.addAnnotationToPage(shapeAnnotation);
                        handler.getFragment().notifyAnnotationHasChanged(shapeAnnotation);
                    });
                },
                // On error
                throwable -> PdfLog.e("PSPDFKit.ShapeAnnotations", throwable, "Could not perform magic ink transformation")
            );
    }

    /**
     * Color, fill color, alpha, border width and border color are copied so the shape looks like
     * the ink it replaces.
     */
    private void applyPropertiesToAnnotation(@NonNull final InkAnnotation source, @NonNull final ShapeAnnotation target) {
        // Properties are read from the ink at replacement time, after the delay, so style changes
        // made to it meanwhile are carried over.
        target.setColor(source.getColor());
        target.setFillColor(source.getFillColor());
        target.setAlpha(source.getAlpha());
        target.setBorderWidth(source.getBorderWidth());
        target.setBorderColor(source.getBorderColor());
    }
}
