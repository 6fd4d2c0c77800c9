/*
 * Turns finger drags on a page into shape annotations. onTouchEvent routes the touches: a down
 * starts a new shape from the subclass; a move adds a point after measurement snapping, clamping
 * to the page and guide snapping; an up saves a valid shape or drops an invalid one. Saving adds
 * the annotation on a background scheduler. Once the add completes, it records an undo edit and
 * re-renders the page, and after that render the finished shapes leave the list drawn by onDraw,
 * since the page image now shows them. Mode change, exit and recycle each first save any shape in
 * progress.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.shapes.BaseShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.undo.annotations.AnnotationAddRemoveEdit;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.page.handler.utils.AngularGuidesHelper;
import com.pspdfkit.internal.views.page.handler.utils.DrawingResizeGuidesController;
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base for the tools that draw a shape with the finger (ink, lines, rectangles, ellipses,
 * polygons). Touches are in page view coordinates; shapes hold their points divided by the page
 * zoom. Each valid shape becomes an annotation on the page when the touch ends.
 */
public abstract class BaseShapeAnnotationModeHandler<T extends AnnotationShape> implements AnnotationPageModeHandler {

    private static final String LOG_TAG = "PSPDFKit.ShapeAnnotations";

    @NonNull protected final AnnotationCreationSpecialModeHandler handler;
    @NonNull protected final Context context;
    @NonNull private final AnnotationToolVariant annotationToolVariant;

    /**
     * These four fields are set in onEnterMode and hold nothing useful before it.
     */
    protected SpecialModeView specialModeView;
    protected PageLayout pageLayout;
    protected InternalPdfDocument document;
    protected int pageIndex;

    /** PDF to page view transformation, with the page zoom applied. */
    @NonNull protected final Matrix pdfToViewTransformation = new Matrix();
    /** The page zoom. */
    protected float currentScale = 1f;

    /** Shape of the current drawing, {@code null} between drawings. */
    @Nullable protected T currentlyDrawnShape;
    /** Shapes drawn by this handler until their annotation shows in the page rendering. */
    @NonNull private final List<T> shapes = new ArrayList<>();
    /** The annotation of each shape that has one. */
    @NonNull private final Map<T, Annotation> shapeAnnotations = new IdentityHashMap<>();
    /** Shapes whose annotation was added to the page. */
    @NonNull private final Set<T> addedShapes = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Created anew in onEnterMode. Touch handling uses it without a null check, so it relies on
     * the mode having been entered.
     */
    protected AngularGuidesHelper angularGuides;
    @Nullable private DrawingResizeGuidesController guideLinesController;
    /**
     * Built lazily on the first touch down of a measurement shape. If construction threw, it stays
     * null and points are not snapped.
     */
    @Nullable private MeasurementSnappingHandler measurementSnappingHandler;

    @NonNull private final Paint paint = BaseShape.getDefaultPaint();
    @NonNull private final Paint fillPaint = BaseShape.getDefaultFillPaint();

    /**
     * The down point in view coordinates, after snapping and clamping. Moves use it as the anchor
     * for guide snapping.
     */
    @Nullable private PointF touchDownPoint;
    /**
     * True from a handled down until its up or cancel. Moves and ups that arrive without it are
     * not consumed.
     */
    private boolean isDrawing = false;
    /**
     * Event time of the last up, or 0 when there is none or a double tap already used it. Because
     * of the reset, three quick taps don't count as two double taps.
     */
    private long lastTouchUpTime = 0;
    @NonNull private final PointF lastTouchUpPoint = new PointF();

    BaseShapeAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant annotationToolVariant) {
        this.handler = handler;
        this.context = handler.getContext();
        this.annotationToolVariant = annotationToolVariant;
    }

    /** @return A new shape with the current settings of the creation handler. */
    @NonNull
    protected abstract T createNewDrawnShape();

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        this.specialModeView = specialModeView;
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        pageLayout.getPdfToViewTransformation(pdfToViewTransformation);
        currentScale = pageLayout.getZoomScale();
        angularGuides = new AngularGuidesHelper(context);
        handler.onEnterAnnotationCreationMode(this);
    }

    protected void setGuideLinesController(@Nullable DrawingResizeGuidesController guideLinesController) {
        this.guideLinesController = guideLinesController;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The double tap gets the point divided by the zoom. If the subclass uses it, the
                // time is reset and no drawing starts; otherwise the down starts a shape like any
                // other.
                if (isDoubleTap(event) && onDoubleTap(x / currentScale, y / currentScale)) {
                    lastTouchUpTime = 0;
                    return true;
                }
                isDrawing = true;
                onTouchDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDrawing) {
                    return false;
                }
                onTouchMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (!isDrawing) {
                    return false;
                }
                isDrawing = false;
                lastTouchUpTime = event.getEventTime();
                lastTouchUpPoint.set(x, y);
                onTouchUp();
                return true;
            // A second finger or a cancel ends the drawing without saving. Returning false leaves
            // the event unconsumed.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (isDrawing) {
                    isDrawing = false;
                    onTouchCancel();
                }
                return false;
            default:
                // Other actions, such as a secondary pointer up, are consumed only while drawing.
                return isDrawing;
        }
    }

    private boolean isDoubleTap(@NonNull MotionEvent downEvent) {
        // A down is a second tap if it comes within the platform double-tap timeout after the last
        // up and stays inside the touch slop. For example, with a 300 ms timeout, an up at 1000 ms
        // and a down at 1200 ms on the same spot qualify.
        return lastTouchUpTime > 0
                && downEvent.getEventTime() - lastTouchUpTime <= ViewConfiguration.getDoubleTapTimeout()
                && !ViewUtils.slopThresholdHit(context, (int) lastTouchUpPoint.x, (int) lastTouchUpPoint.y,
                        (int) downEvent.getX(), (int) downEvent.getY());
    }

    /**
     * Called on a double tap, with the point divided by the page zoom.
     *
     * @return {@code true} if the double tap was used.
     */
    boolean onDoubleTap(float x, float y) {
        return false;
    }

    protected void onTouchDown(float touchDownX, float touchDownY) {
        final T shape = createNewDrawnShape();
        currentlyDrawnShape = shape;
        // contains compares with equals, so a shape equal to one already listed is not added
        // again.
        if (!shapes.contains(shape)) {
            shapes.add(shape);
        }
        shape.setCurrentPageScaleAndMatrix(currentScale, pdfToViewTransformation);
        // Measurement snapping is set up once, on first need. A RuntimeException during setup only
        // logs a warning and leaves snapping off.
        if (shape.isMeasurement() && measurementSnappingHandler == null) {
            try {
                measurementSnappingHandler = new MeasurementSnappingHandler(context, pageIndex, document,
                        pdfToViewTransformation, PSPDFKitPreferences.get(context));
            } catch (RuntimeException ex) {
                PdfLog.w(LOG_TAG, ex, "Measurement snapping is not available.");
            }
        }
        if (measurementSnappingHandler != null) {
            // The threshold is refreshed on every down because it is derived from the current
            // matrix, which changes with zoom.
            measurementSnappingHandler.updateSnappingThreshold(pdfToViewTransformation);
        }
        // Snapping runs before clamping, so a point snapped outside the page still ends up on it.
        final PointF point = clampToPage(snapMeasurementPoint(new PointF(touchDownX, touchDownY)));
        touchDownPoint = point;
        angularGuides.setGuidedPathVisible(true);
        // Points are stored divided by the zoom: at zoom 2, a touch at (300, 100) is stored as
        // (150, 50).
        shape.addPoint(new PointF(point.x / currentScale, point.y / currentScale), pdfToViewTransformation, currentScale);
        showMagnifier(point);
        invalidate();
    }

    protected void onTouchMove(float touchX, float touchY) {
        final T shape = currentlyDrawnShape;
        if (shape == null) {
            return;
        }
        // Moves first snap to measurement points (subclasses may override this) and are clamped to
        // the page. When a down point exists, they then snap to resize guides and angular helper
        // lines relative to it.
        PointF point = clampToPage(getSnappingPointForTouchMove(new PointF(touchX, touchY)));
        if (touchDownPoint != null) {
            if (guideLinesController != null) {
                point = guideLinesController.snapToGuides(touchDownPoint.x, touchDownPoint.y, point, 1f);
            }
            drawExtendedGuideLines(touchDownPoint, point);
            point = angularGuides.getSnappingPointForHelperLines(point);
        }
        shape.addPoint(new PointF(point.x / currentScale, point.y / currentScale), pdfToViewTransformation, currentScale);
        showMagnifier(point);
        invalidate();
    }

    protected void onTouchUp() {
        final T shape = currentlyDrawnShape;
        hideGuides();
        dismissMagnifierForMeasurementAnnotations();
        if (shape == null) {
            return;
        }
        // A valid shape is marked DONE and saved; an invalid one is removed from the list and
        // never becomes an annotation.
        if (shape.isShapeValid()) {
            shape.setDrawingProgress(Shape.DrawingProgress.DONE);
            saveAnnotations();
        } else {
            shapes.remove(shape);
        }
        currentlyDrawnShape = null;
        invalidate();
    }

    protected void onTouchCancel() {
        final T shape = currentlyDrawnShape;
        hideGuides();
        dismissMagnifierForMeasurementAnnotations();
        // A shape that already has an annotation stays drawn until the page render shows it; any
        // other cancelled shape is discarded.
        if (shape != null && !shapeAnnotations.containsKey(shape)) {
            shapes.remove(shape);
        }
        currentlyDrawnShape = null;
        invalidate();
    }

    /**
     * Snaps a moved touch point, in view coordinates, to the measurement snapping points of the page.
     */
    protected PointF getSnappingPointForTouchMove(PointF point) {
        return snapMeasurementPoint(point);
    }

    @NonNull
    private PointF snapMeasurementPoint(@NonNull PointF viewPoint) {
        if (measurementSnappingHandler == null || currentlyDrawnShape == null || !currentlyDrawnShape.isMeasurement()) {
            return viewPoint;
        }
        return measurementSnappingHandler.snapViewPoint(viewPoint);
    }

    @NonNull
    private PointF clampToPage(@NonNull PointF viewPoint) {
        // No clamping happens when the subclass allows out-of-page drags or before the page layout
        // is known. Otherwise the point is clamped in place; on a 600 px wide page, x = -12
        // becomes 0 and x = 640 becomes 600.
        if (allowOutOfPageBoundsDragOperation() || pageLayout == null) {
            return viewPoint;
        }
        viewPoint.x = Math.max(0, Math.min(viewPoint.x, pageLayout.getWidth()));
        viewPoint.y = Math.max(0, Math.min(viewPoint.y, pageLayout.getHeight()));
        return viewPoint;
    }

    /** Draws guide lines from the start of the current segment to the touch; nothing by default. */
    void drawExtendedGuideLines(PointF start, PointF end) {
        // No extended guides by default.
    }

    protected void hideGuides() {
        if (angularGuides != null) {
            angularGuides.hideGuides();
            angularGuides.setGuidedPathVisible(false);
        }
        if (guideLinesController != null) {
            guideLinesController.hideGuides();
        }
    }

    /** @return Whether the magnifier is shown while drawing a measurement. */
    protected boolean shouldShowMagnifier() {
        return handler.getConfiguration().isMagnifierEnabled()
                && currentlyDrawnShape != null && currentlyDrawnShape.isMeasurement();
    }

    private void showMagnifier(@NonNull PointF viewPoint) {
        if (!shouldShowMagnifier()) {
            return;
        }
        // The magnifier gets the point shifted by the page layout's position within its parent.
        handler.getMagnifierManager().show(viewPoint.x + pageLayout.getX(), viewPoint.y + pageLayout.getY());
    }

    protected void dismissMagnifierForMeasurementAnnotations() {
        if (handler.getMagnifierManager().isMagnifierVisible()) {
            handler.getMagnifierManager().dismiss();
        }
    }

    /** @return Whether a created annotation is selected right away. */
    protected boolean shouldSelectCreatedAnnotationImmediately() {
        return false;
    }

    /** @return Whether points may be dragged outside of the page. */
    protected boolean allowOutOfPageBoundsDragOperation() {
        return false;
    }

    /**
     * Creates the annotation of the current shape, or writes the shape into the annotation it
     * already has.
     */
    protected void saveAnnotations() {
        final T shape = currentlyDrawnShape;
        // Nothing is saved without a valid shape or a document.
        if (shape == null || !shape.isShapeValid() || document == null) {
            return;
        }
        final Annotation existing = shapeAnnotations.get(shape);
        // A shape that already has an annotation updates it, and listeners are told only when
        // something changed.
        if (existing != null) {
            if (applyShapeToAnnotation(shape, existing)) {
                handler.getFragment().notifyAnnotationHasChanged(existing);
            }
            return;
        }
        final Annotation annotation = createAnnotationFromShape(shape);
        if (annotation == null) {
            return;
        }
        handler.applyAnnotationDefaults(annotation);
        // The mapping is made before the async add, so a second save of the same shape during the
        // add updates this annotation instead of creating another.
        shapeAnnotations.put(shape, annotation);
        // The add runs on the background scheduler and completes on the main thread, where the
        // shape collections are touched.
        document.getAnnotationProvider()
                .addAnnotationToPageAsync(annotation)
                .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Only now does the shape count as added, so the next page render may take
                        // over drawing it.
                        addedShapes.add(shape);
                        // The add is recorded with the annotation's z-index so it can be undone.
                        handler.getOnEditRecordedListener().onEditRecorded(
                            new AnnotationAddRemoveEdit(annotation, document.getAnnotationProvider().getZIndex(annotation), true));
                        onAnnotationCreated(annotation);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the shape is forgotten entirely and disappears from the
                        // overlay on the next draw.
                        shapeAnnotations.remove(shape);
                        shapes.remove(shape);
                        invalidate();
                        PdfLog.e(LOG_TAG, e, "Failed to create annotation.");
                    }
                });
    }

    /** @return A new annotation from the shape, or {@code null} if the shape gives none. */
    @Nullable
    protected Annotation createAnnotationFromShape(@NonNull T shape) {
        return shape.createAnnotation(pageIndex, pdfToViewTransformation, currentScale);
    }

    /** @return Whether writing the shape into its annotation changed the annotation. */
    protected boolean applyShapeToAnnotation(@NonNull T shape, @NonNull Annotation annotation) {
        return shape.applyToAnnotation(annotation, pdfToViewTransformation, currentScale);
    }

    /** Called on the main thread once an annotation of this handler was added to the page. */
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        // Listeners are notified and the annotation may be selected. An analytics event is sent,
        // then the page is re-rendered so the overlay can drop the shape.
        handler.getFragment().notifyAnnotationHasChanged(annotation);
        if (shouldSelectCreatedAnnotationImmediately()) {
            handler.getFragment().setSelectedAnnotation(annotation);
        }
        Modules.getAnalytics().event("create_annotation").addAnnotationData(annotation).send();
        refreshPageRendering();
    }

    /**
     * Writes all shapes into their annotations and redraws them.
     */
    protected void invalidateRenderedShapes() {
        // Shapes whose add is still running already have a mapped annotation, so they are updated
        // as well.
        boolean changed = false;
        for (T shape : shapes) {
            final Annotation annotation = shapeAnnotations.get(shape);
            if (annotation != null && applyShapeToAnnotation(shape, annotation)) {
                handler.getFragment().notifyAnnotationHasChanged(annotation);
                changed = true;
            }
        }
        if (changed) {
            refreshPageRendering();
        }
        invalidate();
    }

    /** Renders the page anew and then stops drawing the finished shapes it shows. */
    private void refreshPageRendering() {
        // Without a page layout nothing is rendered, and the shapes stay drawn by the overlay.
        if (pageLayout == null) {
            return;
        }
        // The added shapes are snapshotted before the render starts. A shape added during the
        // render waits for the next one, because the new image may not show it.
        final List<T> renderedShapes = new ArrayList<>(addedShapes);
        pageLayout.refreshRendering(true, (view, renderType) -> {
            for (int i = shapes.size() - 1; i >= 0; i--) {
                final T shape = shapes.get(i);
                // The loop walks backwards so that removing by index skips no entry. The shape
                // still being drawn is always kept, even if already added.
                if (shape != currentlyDrawnShape && renderedShapes.contains(shape)) {
                    shape.setDrawingProgress(Shape.DrawingProgress.RENDERED);
                    shapes.remove(i);
                    shapeAnnotations.remove(shape);
                    addedShapes.remove(shape);
                }
            }
            invalidate();
        });
    }

    protected void invalidate() {
        if (specialModeView != null) {
            // Posts the redraw for the next animation frame instead of drawing right away.
            ViewCompat.postInvalidateOnAnimation(specialModeView);
        }
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix drawableToViewTransformation) {
        // Every shape gets the new matrix and zoom, so drawing and later writes into annotations
        // use the current page transform.
        pdfToViewTransformation.set(drawableToViewTransformation);
        if (pageLayout != null) {
            currentScale = pageLayout.getZoomScale();
        }
        for (T shape : shapes) {
            shape.setCurrentPageScaleAndMatrix(currentScale, pdfToViewTransformation);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (T shape : shapes) {
            shape.draw(canvas, paint, fillPaint);
        }
        if (angularGuides != null && pageLayout != null) {
            angularGuides.onDraw(canvas, pageLayout.getLocalVisibleRect());
        }
        if (guideLinesController != null) {
            guideLinesController.onDraw(canvas);
        }
    }

    /** Saves the shape being drawn, if any, and stops drawing. */
    private void finishDrawing() {
        // The shape in progress is saved and then released, so a later touch starts a new shape.
        if (currentlyDrawnShape != null) {
            saveAnnotations();
            currentlyDrawnShape = null;
        }
        // All shapes are then written into their annotations, re-rendering if any changed, before
        // the guides and magnifier go away.
        invalidateRenderedShapes();
        hideGuides();
        dismissMagnifierForMeasurementAnnotations();
    }

    @Override
    public boolean onChangeMode() {
        finishDrawing();
        return false;
    }

    @Override
    public boolean onExitMode() {
        finishDrawing();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        finishDrawing();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return annotationToolVariant;
    }
}
