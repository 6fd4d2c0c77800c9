/*
 * Creates free text and free text callout annotations where the user taps on a page. On entering
 * the mode it registers for settings changes, deselection and page changes. An accepted single tap
 * finishes the free text editor of every active free text handler and then builds a new
 * annotation: a default box converted to PDF space and clamped to the page, styled from the
 * handler's current settings, resized to fit its text as configured, and added to the page. While
 * an annotation is being edited, touches go to the page editor first. editedAnnotation is cleared
 * again on deselection, on finishing, or when the page scrolls fully out of view.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.FreeTextAnnotationExtensions;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;

/**
 * Mode handler for creating {@link FreeTextAnnotation}.
 */
public class FreeTextAnnotationModeHandler implements AnnotationPageModeHandler,
    AnnotationManager.OnAnnotationCreationModeSettingsChangeListener,
    AnnotationManager.OnAnnotationDeselectedListener {
    /** Size of dps box by default for creating freeText annotation on. */
    private static final int DEFAULT_ANNOTATION_SIZE_DP = 80;

    /**
     * Taken from the handler in the constructor and used for the touch slop check.
     */
    @NonNull
    private final Context context;

    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;

    @NonNull
    private final AnnotationTool annotationTool;

    @NonNull
    private final GestureDetectorCompat gestureDetector;

    /**
     * Set in onEnterMode; the tap handling and editor methods read it without a null check, so
     * onEnterMode must run first.
     */
    private PageLayout pageLayout;

    /**
     * Null until onEnterMode runs, and startFreeTextEditor returns without doing anything while it
     * is null.
     */
    @Nullable
    private PdfDocument document;

    /**
     * Created in onEnterMode and removed from the fragment in removeListeners.
     */
    @Nullable
    private SimpleDocumentListener documentListener;

    /**
     * The annotation created by the last tap that is still being edited; it drives touch routing
     * and receives settings changes until it is deselected or finished.
     */
    @Nullable
    private FreeTextAnnotation editedAnnotation = null;

    /**
     * Raw screen position of the last down event, set in onDown and cleared when a cancel event
     * arrives.
     */
    @Nullable
    private Point lastDownEvent;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    public FreeTextAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                         @NonNull final AnnotationTool annotationTool,
                                         @NonNull final AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        context = this.handler.getContext();
        this.annotationTool = annotationTool;
        // The detector forwards single-tap confirmations to the inner listener, which starts the
        // editor.
        this.gestureDetector = new GestureDetectorCompat(handler.getContext(), new FreeTextAnnotationGestureListener());
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView specialModeView) {
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().addOnAnnotationDeselectedListener(this);
        handler.onEnterAnnotationCreationMode(this);
        documentListener = new SimpleDocumentListener() {
            // The page index here is the one the document listener reports, compared against this
            // layout's own page.
            @Override
            public void onPageChanged(@NonNull final PdfDocument document, @IntRange(from = 0) final int pageIndex) {
                // Only end editor if page is completely out of view.
                if (pageIndex != pageLayout.getState().getPageIndex() && !pageLayout.getLocalVisibleRect(new Rect())) {
                    finishFreeTextEditor(false);
                }
            }
        };
        // The fragment owns the registration until removeListeners takes it off again.
        handler.getFragment().addDocumentListener(documentListener);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent receivedEvent) {
        // A cancelled gesture leaves no recorded down, so the tap check in onSingleTapConfirmed
        // rejects it.
        if (receivedEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            lastDownEvent = null;
        }
        // The || makes the page editor handle the event first while an annotation is being edited;
        // the gesture detector only sees events the editor did not consume.
        return (editedAnnotation != null && pageLayout.getPageEditor().dispatchTouchEvent(receivedEvent)) || gestureDetector.onTouchEvent(receivedEvent);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // We don't need to implement it right now.
    }

    @Override
    public void onPageViewUpdated(final @NonNull Matrix overlayMatrix) {
        // We don't need to implement it right now.
    }

    @Override
    public boolean onChangeMode() {
        removeListeners();
        return false;
    }

    @Override
    public boolean onExitMode() {
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        removeListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        // The tool passed to the constructor decides which handler type is reported.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            return PageModeHandlerType.FREETEXT_CALLOUT_ANNOTATIONS;
        } else {
            return PageModeHandlerType.FREETEXT_ANNOTATIONS;
        }
    }

    private void startFreeTextEditor(final float startPlacingAtX, final float startPlacingAtY) {
        // document is set only in onEnterMode, so taps before that create nothing.
        if (document == null) {
            // Do nothing.
            return;
        }
        // Calculate default box on which freeText annotation will be placed on.
        Matrix matrix = pageLayout.getPdfToViewTransformation(null);
        // Calculate default bounding box to fit in minimal text size.
        final float minimalPdfSize = FreeTextAnnotationExtensions.getMinimalFreeTextSize(handler.getThickness(), handler.getTextSize());
        // For example, 80 dp on a density of 2 gives 160 px, and at zoom 1.5 this becomes 240 px
        // on screen before it is converted to a PDF size.
        final float defaultBoxSize = ViewUtils.dpToPx(pageLayout.getContext(), DEFAULT_ANNOTATION_SIZE_DP)
            * pageLayout.getState().getZoom();
        // The larger of the converted default box and the minimal size that fits the text at the
        // current thickness and text size is used, so the box is never too small for its text.
        final float defaultPdfBoxSize = Math.max(minimalPdfSize, TransformationUtils.convertViewSizeToPdfSize(defaultBoxSize, matrix));
        PointF topPoint = new PointF(startPlacingAtX, startPlacingAtY);
        TransformationUtils.convertViewPointToPdfPoint(topPoint, matrix);
        // The box is built with bottom equal to top minus size; for example, a tap mapped to (100,
        // 700) with a size of 80 gives left 100, top 700, right 180, bottom 620.
        RectF boundingBox = new RectF(topPoint.x, topPoint.y, topPoint.x + defaultPdfBoxSize, topPoint.y - defaultPdfBoxSize);
        // Stay in limits of page.
        Size pageSize = document.getPageSize(pageLayout.getState().getPageIndex());
        // The page rectangle uses top = height and bottom = 0, matching the orientation of the box
        // above so the clamp compares like with like.
        RectF pageBox = new RectF(0, pageSize.height, pageSize.width, 0);
        DrawingUtils.clampPdfRectToRect(boundingBox, pageBox);

        // Make sure that we aren't touching border of screen.
        pageLayout.getParentView().scrollTo(boundingBox, pageLayout.getState().getPageIndex(), 200, false);

        // Create the annotation.
        editedAnnotation = new FreeTextAnnotation(pageLayout.getState().getPageIndex(), boundingBox, "");

        // Apply defaults.
        handler.applyAnnotationDefaults(editedAnnotation);
        // These explicit setters run after applyAnnotationDefaults, so the handler's current
        // color, text size, fill and alpha replace any defaults for the same properties.
        editedAnnotation.setColor(handler.getColor());
        editedAnnotation.setTextSize(handler.getTextSize());
        editedAnnotation.setFillColor(handler.getFillColor());
        editedAnnotation.setAlpha(handler.getAlpha());

        final BorderStylePreset borderStylePreset = handler.getBorderStylePreset();
        editedAnnotation.setBorderStyle(borderStylePreset.getBorderStyle());
        editedAnnotation.setBorderEffect(borderStylePreset.getBorderEffect());
        editedAnnotation.setBorderEffectIntensity(borderStylePreset.getBorderEffectIntensity());
        editedAnnotation.setBorderDashArray(borderStylePreset.getDashArray());

        // For border not visible case width can't be 0.
        if (borderStylePreset.hasBorder()) {
            editedAnnotation.setBorderWidth(handler.getThickness());
        } else {
            editedAnnotation.setBorderWidth(1f);
        }

        // The font name comes from the handler's currently selected font.
        editedAnnotation.setFontName(handler.getFont().getName());

        // Additional default settings for FREETEXT_CALLOUT.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            editedAnnotation.setIntent(FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT);
            // Only the first value of the handler's line-end pair is applied to the callout.
            editedAnnotation.setLineEnd(handler.getLineEnds().first);
            // Get modified bounding box to fit text - text can't be bigger then page.
            FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize, FreeTextAnnotationUtils.ScaleMode.SCALE,
                FreeTextAnnotationUtils.ScaleMode.SCALE, null);
            // Start the callout to the left of the resized bounding box.
            boundingBox = editedAnnotation.getBoundingBox(boundingBox);
            ArrayList<PointF> calloutPoints = new ArrayList<>();
            // The first callout point sits 100 units left of and 50 below the box's vertical
            // centre, clamped at 0; for example, a box with left 240 and centreY 500 gives (140,
            // 450), while a box with left 40 and centreY 30 gives (0, 0).
            calloutPoints.add(new PointF(Math.max(0, boundingBox.left - 100),
                Math.max(0, boundingBox.centerY() - 50)));
            // Placeholder points, set in positionCallOutPoints.
            calloutPoints.add(new PointF());
            calloutPoints.add(new PointF());
            // The list must hold three points before positionCallOutPoints runs.
            editedAnnotation.setCallOutPoints(calloutPoints);
            // Position the points based on the new bounds.
            FreeTextAnnotationExtensions.positionCallOutPoints(editedAnnotation);
        } else {
            // Get freeText configuration for freeText annotations.
            final FreeTextAnnotationConfiguration freeTextConfig = handler.getFragment().getAnnotationConfiguration()
                .get(annotationTool, toolVariant, FreeTextAnnotationConfiguration.class);

            // Plain free text always starts unrotated.
            editedAnnotation.setRotation(0);
            // Without a configuration for this tool and variant, no resizing happens and the
            // clamped default box is kept.
            if (freeTextConfig != null) {
                // Horizontal resizing is checked first, so when both options are enabled both
                // dimensions scale to fit the text.
                if (freeTextConfig.isHorizontalResizingEnabled()) {
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize, FreeTextAnnotationUtils.ScaleMode.SCALE,
                        FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                }
                // Create freeText annotation with fixed width if vertical resizing is enabled.
                else if (freeTextConfig.isVerticalResizingEnabled()) {
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(editedAnnotation, pageSize, FreeTextAnnotationUtils.ScaleMode.FIXED,
                        FreeTextAnnotationUtils.ScaleMode.SCALE, null);
                }
            }
        }

        final FreeTextAnnotation annotation = editedAnnotation;
        // The new annotation is handed to the fragment to be added to the page, with the same true
        // flag the stamp handlers pass.
        handler.getFragment().addAnnotationToPage(annotation, true);
    }

    /**
     * Used both when the mode changes and when it is recycled, so both undo the registrations made
     * in onEnterMode.
     */
    private void removeListeners() {
        handler.getAnnotationEventDispatcher().removeOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().removeOnAnnotationDeselectedListener(this);
        // Guarded because onEnterMode may never have run, leaving no document listener to remove.
        if (documentListener != null) {
            handler.getFragment().removeDocumentListener(documentListener);
        }
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @Override
    public void onAnnotationDeselected(@NonNull final Annotation annotation, final boolean hasNextSelection) {
        // Compared by identity, so only deselecting the annotation this handler created stops
        // later settings changes from reaching it.
        if (annotation == editedAnnotation) {
            editedAnnotation = null;
        }
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull final AnnotationCreationController controller) {
        // Update new annotation parameters to current controller ones, render changes for current editedAnnotation.
        if (editedAnnotation != null) {
            // Only color, text size, fill color and alpha follow live setting changes, while
            // border and font settings stay as they were at creation.
            editedAnnotation.setColor(controller.getColor());
            editedAnnotation.setTextSize(controller.getTextSize());
            editedAnnotation.setFillColor(controller.getFillColor());
            editedAnnotation.setAlpha(controller.getAlpha());
            // Refreshes the editor views so the changed properties are redrawn straight away.
            pageLayout.getPageEditor().refreshSelectedAnnotationViews();
        }
    }

    public void finishFreeTextEditor(final boolean startingNewTextEditor) {
        // Returns without doing anything if no annotation is being edited, which makes repeated
        // calls harmless.
        if (editedAnnotation == null) {
            return;
        }

        // The flag tells the page editor whether a new free text editor is about to start.
        pageLayout.getPageEditor().clearSelection(false, startingNewTextEditor);
        editedAnnotation = null;
    }

    private class FreeTextAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent event) {
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            // Returning true from onDown makes the detector report the down event as handled, so
            // the view keeps getting the rest of the gesture and single taps can be confirmed.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull final MotionEvent tapEvent) {
            // Unlike the stamp receiver, this check neither skips taps on an already selected
            // annotation nor clears lastDownEvent afterwards.
            if (lastDownEvent != null && !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) tapEvent.getRawX(), (int) tapEvent.getRawY())) {
                // Finish all ongoing freeText editors.
                for (final AnnotationPageModeHandler pageModeHandler : handler.getActivePageModeHandlers()) {
                    if (pageModeHandler instanceof FreeTextAnnotationModeHandler) {
                        final FreeTextAnnotationModeHandler freeTextModeHandler = (FreeTextAnnotationModeHandler) pageModeHandler;
                        // Only this handler is told that a new editor follows; other pages' free
                        // text editors finish with false.
                        freeTextModeHandler.finishFreeTextEditor(pageModeHandler == FreeTextAnnotationModeHandler.this);
                    }
                }

                // And start a new one.
                startFreeTextEditor(tapEvent.getX(), tapEvent.getY());
                return true;
            } else {
                return false;
            }
        }
    }
}
