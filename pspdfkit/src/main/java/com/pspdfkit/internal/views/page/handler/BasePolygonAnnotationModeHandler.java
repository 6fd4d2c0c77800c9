/*
 * Builds a multi-point line shape over successive touches and closes it into a polygon when the
 * user releases near the first vertex or double-taps. Each touch-down records the shape's first
 * point. Each move checks whether the touch, divided by currentScale, lies within the helper's
 * threshold of that point. The resulting flag drives snapping, the close indicator drawn in onDraw
 * and closing on touch-up. A shape stays current until it is finished, after which the next touch
 * starts a new one. onEnterMode must run first, since it creates the snapping helper and registers
 * the settings listener that onChangeMode and onRecycleMode remove.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.annotations.BaseLineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.page.handler.utils.SnapToClosePolygonalShapeHelper;
import com.pspdfkit.internal.views.utils.PointUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public abstract class BasePolygonAnnotationModeHandler<T extends BaseLineAnnotationShape> extends VariantAwareBaseShapeAnnotationModeHandler<T> implements AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {
    /**
     * True while the latest move was within snapping distance of the first vertex; reset on every
     * touch-down so a previous gesture's state never carries over.
     */
    private boolean isPointWithinSnapToCloseThreshold = false;
    /**
     * Kept in unscaled coordinates and multiplied by currentScale wherever a view position is
     * needed.
     */
    private PointF firstPointInShape;
    /**
     * Created only in onEnterMode, so onTouchMove and onDraw depend on the mode having been
     * entered.
     */
    private SnapToClosePolygonalShapeHelper snapToClosePolygonalShapeHelper;

    protected BasePolygonAnnotationModeHandler(AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @Override
    public final void onEnterMode(@NonNull SpecialModeView pageView) {
        super.onEnterMode(pageView);
        this.handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        this.snapToClosePolygonalShapeHelper = new SnapToClosePolygonalShapeHelper(this.handler.getContext());
    }

    @Override
    public final boolean onChangeMode() {
        removeListeners();
        return super.onChangeMode();
    }

    @Override
    public final boolean onRecycleMode() {
        removeListeners();
        return super.onRecycleMode();
    }

    @Override
    void drawExtendedGuideLines(PointF p1, PointF p2) {
        // With a shape in progress, guides start from its last vertex rather than p1, scaled into
        // view space. For example, last point (10, 5) at scale 3 gives (30, 15). The self guides
        // also compare against the shape's existing points.
        if (this.currentlyDrawnShape == null) {
            return;
        }
        PointF lastPoint = ((BaseLineAnnotationShape) this.currentlyDrawnShape).getLastPoint();
        if (lastPoint != null) {
            PointF lastPointInView = new PointF();
            lastPointInView.set(lastPoint.x * this.currentScale, lastPoint.y * this.currentScale);
            this.angularGuides.drawGuides(lastPointInView, p2);
            this.angularGuides.drawScaleAdjustedSelfGuides(lastPointInView, p2, ((BaseLineAnnotationShape) this.currentlyDrawnShape).getPoints(), this.currentScale);
            return;
        }
        this.angularGuides.drawGuides(p1, p2);
    }

    @Override
    protected PointF getSnappingPointForTouchMove(PointF p1) {
        // When snapping to close, the move is pinned to the first vertex in view space. For
        // example, first point (10, 20) at scale 2 yields (20, 40).
        PointF pointF = this.firstPointInShape;
        if (pointF != null && this.isPointWithinSnapToCloseThreshold) {
            return new PointF(pointF.x * this.currentScale, this.firstPointInShape.y * this.currentScale);
        }
        return super.getSnappingPointForTouchMove(p1);
    }

    @Override
    protected final void onTouchDown(float touchDownX, float touchDownY) {
        super.onTouchDown(touchDownX, touchDownY);
        // super.onTouchDown may leave no shape, in which case no touch state is recorded.
        if (this.currentlyDrawnShape == null) {
            return;
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).setTouching(true);
        this.firstPointInShape = ((BaseLineAnnotationShape) this.currentlyDrawnShape).getFirstPoint();
        this.isPointWithinSnapToCloseThreshold = false;
    }

    @Override
    boolean onDoubleTap(float x, float y) {
        if (this.currentlyDrawnShape == null) {
            return false;
        }
        PointF pagePointDoubleTap = new PointF(x, y);
        // The tapped point is added first; closeShape then swaps it for the first vertex if
        // closing is allowed, otherwise it stays as a regular vertex.
        dismissMagnifierForMeasurementAnnotations();
        invalidateRenderedShapes();
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).addPoint(pagePointDoubleTap, this.pdfToViewTransformation, this.currentScale);
        closeShape();
        return true;
    }

    private void closeShape() {
        if (this.currentlyDrawnShape == null) {
            return;
        }
        // Closing needs a valid shape with more than three points. The last point, which is the
        // touch that triggered the close, is replaced by the first vertex. For example, four
        // points become three plus a closing copy of the first.
        if (!((BaseLineAnnotationShape) this.currentlyDrawnShape).isShapeValid() || !canCloseShape()) {
            return;
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).setTouching(false);
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).removeLastPoint();
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).addPoint(this.firstPointInShape, this.pdfToViewTransformation, this.currentScale);
        finishShapeDrawing();
    }

    @Override
    protected void onTouchMove(float touchX, float touchY) {
        // Touch coordinates are divided by currentScale to match firstPointInShape before the
        // threshold test. The flag is updated before super.onTouchMove so that
        // getSnappingPointForTouchMove sees the current value.
        this.isPointWithinSnapToCloseThreshold = this.snapToClosePolygonalShapeHelper.isSnapToSelfEnabled() && PointUtils.arePointsWithinThreshold(new PointF(touchX / this.currentScale, touchY / this.currentScale), this.firstPointInShape, this.snapToClosePolygonalShapeHelper.getSnappingThreshold());
        super.onTouchMove(touchX, touchY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The close indicator is drawn only when a release right now would actually close the
        // shape.
        if (this.currentlyDrawnShape == null || !this.isPointWithinSnapToCloseThreshold || !canCloseShape()) {
            return;
        }
        this.snapToClosePolygonalShapeHelper.onDraw(canvas, this.firstPointInShape, this.pageLayout.getZoomScale());
    }

    @Override
    protected final void onTouchUp() {
        if (this.currentlyDrawnShape == null) {
            return;
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).setTouching(false);
        commonTouchEnd();
        // Releasing outside the threshold leaves the shape open for further vertices.
        if (this.isPointWithinSnapToCloseThreshold) {
            closeShape();
        }
    }

    @Override
    protected final void onTouchCancel() {
        if (this.currentlyDrawnShape == null) {
            return;
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).removeLastPoint();
        commonTouchEnd();
    }

    private void commonTouchEnd() {
        hideGuides();
        invalidateRenderedShapes();
        saveAnnotations();
        dismissMagnifierForMeasurementAnnotations();
    }

    @Override
    @NonNull
    protected final T createNewDrawnShape() {
        // An existing unfinished shape is reused, so later touches extend the same polygon; it is
        // marked in progress each time.
        if (this.currentlyDrawnShape == null) {
            this.currentlyDrawnShape = getNewShapeInstance();
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).setDrawingProgress(Shape.DrawingProgress.IN_PROGRESS);
        return (T) this.currentlyDrawnShape;
    }

    private void removeListeners() {
        this.handler.getAnnotationEventDispatcher().removeOnAnnotationCreationModeSettingsChangeListener(this);
    }

    protected void finishShapeDrawing() {
        if (this.currentlyDrawnShape == null) {
            return;
        }
        ((BaseLineAnnotationShape) this.currentlyDrawnShape).finish();
        invalidateRenderedShapes();
        // Clearing the reference makes the next createNewDrawnShape start a new shape.
        this.currentlyDrawnShape = null;
    }

    @Override
    public final void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController agent) {
        if (this.currentlyDrawnShape == null) {
            return;
        }
        // A shape is finished as it stands once the creation settings no longer match it, so later
        // touches use the new settings on a new shape.
        if (hasAnnotationCreationModeSettingsChanged()) {
            finishShapeDrawing();
        }
    }

    protected boolean hasAnnotationCreationModeSettingsChanged() {
        // Returns true when there is no shape, or when any of color, fill color, thickness, border
        // style, border effect, effect intensity, dash array, alpha or line ends differs from the
        // handler's current values.
        return this.currentlyDrawnShape == null || !((BaseLineAnnotationShape) this.currentlyDrawnShape).hasProperties(this.handler.getColor(), this.handler.getFillColor(), this.handler.getThickness(), this.handler.getBorderStylePreset().getBorderStyle(), this.handler.getBorderStylePreset().getBorderEffect(), this.handler.getBorderStylePreset().getBorderEffectIntensity(), this.handler.getBorderStylePreset().getDashArray(), this.handler.getAlpha(), this.handler.getLineEnds());
    }

    @NonNull
    protected abstract T getNewShapeInstance();

    private boolean canCloseShape() {
        if (this.currentlyDrawnShape == null) {
            return false;
        }
        // At least four points are needed, because closing replaces the last one with the first
        // vertex.
        return ((BaseLineAnnotationShape) this.currentlyDrawnShape).getNumberOfPoints() > 3;
    }
}
