/*
 * Hosts one interchangeable page mode handler on top of a page and passes it the page's touch
 * events, drawing and coordinate updates. Each enter method ends or hands off the current handler,
 * builds a new one chosen by tool or mode, and calls its onEnterMode with this view.
 * exitSpecialMode and recycle end the handler and clear the reference. An optional second handler,
 * set from outside, is drawn and updated along with the current one but never gets touches.
 * updateView gives both handlers the parent page's PDF-to-view transformation, which needs this
 * view to sit inside a PageLayout that has state.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.instant.internal.views.page.InstantCommentMarkerCreationModeHandler;
import com.pspdfkit.instant.internal.views.page.InstantHighlightCommentCreationModeHandler;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.ui.ImmersiveModeManager;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.handler.AnnotationMultiSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler;
import com.pspdfkit.internal.views.page.handler.CameraImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.CircleAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;
import com.pspdfkit.internal.views.page.handler.EraserAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.FreeTextAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.GalleryImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.InkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.LineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MagicInkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaPolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaSimpleShapeAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementDistanceAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementPerimeterAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.NoneAnnotationSelectedModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType;
import com.pspdfkit.internal.views.page.handler.PolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.PolylineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.RedactionModeHandler;
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SoundAnnotationCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquareAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquigglyAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StrikeoutAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.UnderlineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.EraserToolsProvider;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

/**
 * Implements Recyclable so a reused page can drop its mode through recycle, which ends the handler
 * with onRecycleMode rather than onExitMode.
 */
public class SpecialModeView extends View implements Recyclable {
    /**
     * Null when ImmersiveModeUtils finds no manager for the context, so touch handling checks it
     * before restoring immersive mode.
     */
    @Nullable private final ImmersiveModeManager immersiveModeManager;
    /**
     * Only passed on to the signature creation handler; no other mode built here uses it.
     */
    @NonNull private final AnnotationHitDetector annotationHitDetector;

    /**
     * Extra handler set from outside. It is drawn after the current mode and gets transformation
     * updates, but gets no touch events, and exiting or recycling the mode leaves it in place.
     */
    @Nullable private PageModeHandler pageModeHandlerViewHolder;

    /**
     * The active mode, or null when no special mode is on; every enter method replaces it, and
     * exitSpecialMode and recycle set it back to null.
     */
    @Nullable private PageModeHandler currentModeHandler;

    public SpecialModeView(@NonNull final Context context, @NonNull final AnnotationHitDetector annotationHitDetector) {
        super(context);
        immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        this.annotationHitDetector = annotationHitDetector;
    }

    /**
     * Switches to the creation handler for the given tool and variant. If that same tool and
     * variant are already active, it returns early, so the running handler keeps its state. Text
     * selection is fully exited first, while any other handler is told about the switch through
     * onChangeMode.
     */
    public void enterAnnotationCreationMode(@NonNull final AnnotationTool annotationTool, @NonNull final AnnotationToolVariant toolVariant,
                                            @NonNull final AnnotationCreationSpecialModeHandler modeHandler) {
        PdfLog.d("PSPDFKit.PdfView", "Entering annotation creation mode for " + annotationTool + ".");
        // Exit current specialMode.
        if (currentModeHandler != null) {
            // Text selection has no tool to compare, so it is exited and cleared before the cast
            // to AnnotationPageModeHandler below can be reached.
            if (currentModeHandler.getPageModeHandlerType() == PageModeHandlerType.TEXT_SELECTION) {
                exitSpecialMode();
            } else if (((AnnotationPageModeHandler) currentModeHandler).getAnnotationTool().equals(annotationTool) &&
                    ((AnnotationPageModeHandler) currentModeHandler).getAnnotationToolVariant().equals(toolVariant)) {

                // The same tool and variant are already active.
                return;
            } else {
                // onChangeMode returns true when the old handler's teardown changed what is on
                // screen, and only then is a refresh needed.
                if (currentModeHandler.onChangeMode()) {
                    updateView();
                }
            }
        }

        // Picks the handler class from the tool. The shared modeHandler goes to every handler, and
        // some also take extra inputs such as the eraser paint and view or the hit detector.
        switch (annotationTool) {
            case INK:
                currentModeHandler = new InkAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case MAGIC_INK:
                currentModeHandler = new MagicInkAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case ERASER:
                // The eraser takes no variant; instead it gets its circle paint and the view of
                // extracted annotations from EraserToolsProvider.
                currentModeHandler = new EraserAnnotationModeHandler(modeHandler, EraserToolsProvider.getEraserCirclePaint(modeHandler),
                        EraserToolsProvider.getExtractedAnnotationsView(modeHandler));
                break;
            case NOTE:
                currentModeHandler = new NoteCreationModeHandler(modeHandler, toolVariant);
                break;
            case HIGHLIGHT:
                currentModeHandler = new HighlightAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case SQUIGGLY:
                currentModeHandler = new SquigglyAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case UNDERLINE:
                currentModeHandler = new UnderlineAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case STRIKEOUT:
                currentModeHandler = new StrikeoutAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case FREETEXT:
                // Fall through
            case FREETEXT_CALLOUT:
                // Both free text tools share one handler, which receives the tool itself to tell
                // plain text from callout.
                currentModeHandler = new FreeTextAnnotationModeHandler(modeHandler, annotationTool, toolVariant);
                break;
            case STAMP:
                currentModeHandler = new StampAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case IMAGE:
                currentModeHandler = new GalleryImageStampAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case CAMERA:
                currentModeHandler = new CameraImageStampAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case LINE:
                currentModeHandler = new LineAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case SQUARE:
                currentModeHandler = new SquareAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case CIRCLE:
                currentModeHandler = new CircleAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case POLYGON:
                currentModeHandler = new PolygonAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case POLYLINE:
                currentModeHandler = new PolylineAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case SIGNATURE:
                currentModeHandler = new SignatureAnnotationModeHandler(modeHandler, toolVariant, annotationHitDetector);
                break;
            case REDACTION:
                currentModeHandler = new RedactionModeHandler(modeHandler, toolVariant);
                break;
            case SOUND:
                currentModeHandler = new SoundAnnotationCreationModeHandler(modeHandler, toolVariant);
                break;
            case INSTANT_COMMENT_MARKER:
                currentModeHandler = new InstantCommentMarkerCreationModeHandler(modeHandler, toolVariant);
                break;
            case INSTANT_HIGHLIGHT_COMMENT:
                currentModeHandler = new InstantHighlightCommentCreationModeHandler(modeHandler, toolVariant);
                break;
            case MEASUREMENT_DISTANCE:
                // Fall through
            case MEASUREMENT_SCALE_CALIBRATION:
                // Distance measuring and scale calibration share one handler, told apart by the
                // tool passed in.
                currentModeHandler = new MeasurementDistanceAnnotationModeHandler(modeHandler, toolVariant, annotationTool);
                break;
            case MEASUREMENT_PERIMETER:
                currentModeHandler = new MeasurementPerimeterAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case MEASUREMENT_AREA_POLYGON:
                currentModeHandler = new MeasurementAreaPolygonAnnotationModeHandler(modeHandler, toolVariant);
                break;
            case MEASUREMENT_AREA_ELLIPSE:
                // Ellipse and rectangle area measuring use the same handler class and differ only
                // in the shape type, CIRCLE here and SQUARE below.
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(modeHandler, toolVariant, SimpleShape.Type.CIRCLE);
                break;
            case MEASUREMENT_AREA_RECT:
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(modeHandler, toolVariant, SimpleShape.Type.SQUARE);
                break;
            case ANNOTATION_MULTI_SELECTION:
                currentModeHandler = new AnnotationMultiSelectionModeHandler(modeHandler);
                break;
            case NONE:
                currentModeHandler = new NoneAnnotationSelectedModeHandler(modeHandler);
                break;
        }
        // The new handler gets this view on entry. updateView then gives it the current page
        // transformation and schedules a redraw.
        currentModeHandler.onEnterMode(this);
        updateView();
    }

    /**
     * When text selection is already on, only the existing handler's selection is replaced, so no
     * new handler is built and onEnterMode is not called again.
     */
    public void enterTextSelectionMode(@NonNull final TextSelection textSelection,
                                       @NonNull final TextSelectionSpecialModeHandler specialModeHandler) {
        if (currentModeHandler != null) {
            if (currentModeHandler instanceof TextSelectionModeHandler) {
                ((TextSelectionModeHandler) currentModeHandler).setTextSelection(textSelection);
                return;
            }
            // The old handler's return value is ignored here and no updateView follows, unlike in
            // exitSpecialMode.
            currentModeHandler.onExitMode();
        }

        currentModeHandler = new TextSelectionModeHandler(textSelection, specialModeHandler);
        currentModeHandler.onEnterMode(this);
    }

    public void enterContentEditingMode(@NonNull final ContentEditingSpecialModeHandler specialModeHandler) {
        if (currentModeHandler != null) {
            currentModeHandler.onExitMode();
        }

        // The page index is read from the parent PageLayout's state, so this view must already sit
        // in a PageLayout whose state is set.
        currentModeHandler = new ContentEditingModeHandler(specialModeHandler, getContext(), getParentView().getState().getPageIndex());
        currentModeHandler.onEnterMode(this);
    }

    /**
     * Does nothing when no mode is active.
     */
    public void exitSpecialMode() {
        if (currentModeHandler != null) {
            PdfLog.d("PSPDFKit.PdfView", "Exiting special mode.");
            // Redraws only if the handler reports that its exit changed the display; the reference
            // is cleared either way.
            if (currentModeHandler.onExitMode()) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Each new gesture, marked by ACTION_DOWN, restores immersive mode with false as the
        // argument; move and up events leave it alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && immersiveModeManager != null) {
            immersiveModeManager.restoreImmersiveMode(false);
        }
        // Without a handler the event is not consumed, so it goes on to the views beneath this
        // one.
        return currentModeHandler != null && currentModeHandler.onTouchEvent(event);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The current mode draws first, so the view holder's drawing lands on top of it.
        if (currentModeHandler != null) {
            currentModeHandler.onDraw(canvas);
        }
        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onDraw(canvas);
        }
    }

    @Override
    public void recycle() {
        if (currentModeHandler != null) {
            PdfLog.d("PSPDFKit.PdfView", "Exiting special mode.");
            // Recycling ends the mode through onRecycleMode rather than onExitMode, with the same
            // redraw-if-true rule as exitSpecialMode.
            if (currentModeHandler.onRecycleMode()) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    public boolean isInSpecialMode() {
        // Both must hold: a handler here, and the grandparent layout reporting special mode. A
        // handler alone is not enough.
        return currentModeHandler != null && getParentView().getParentView().isInSpecialMode();
    }

    public void updateView() {
        // Without a parent or parent state there is no transformation to pass on, so the call does
        // nothing, not even invalidate.
        if (getParentView() != null && getParentView().hasState()) {
            if (currentModeHandler != null) {
                currentModeHandler.onPageViewUpdated(
                        getParentView().getPdfToViewTransformation(null));
            }
            if (pageModeHandlerViewHolder != null) {
                pageModeHandlerViewHolder.onPageViewUpdated(
                        getParentView().getPdfToViewTransformation(null));
            }
            // Schedules the redraw for the next animation frame instead of drawing at once, so
            // several updates within one frame lead to a single onDraw.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public PageLayout getParentView() {
        // Returns null while the view is detached; the cast assumes any parent is a PageLayout.
        return (PageLayout) getParent();
    }

    @Nullable
    public PageModeHandler getCurrentMode() {
        return currentModeHandler;
    }

    public void setPageModeHandlerViewHolder(@Nullable final PageModeHandler pageModeHandlerViewHolder) {
        // Replaces any earlier holder without notifying it. No updateView is called here, so the
        // new holder first draws on the next redraw.
        this.pageModeHandlerViewHolder = pageModeHandlerViewHolder;
    }

    public void removePageModeHandlerViewHolder() {
        // Only drops the reference; the removed handler gets no exit callback.
        this.pageModeHandlerViewHolder = null;
    }
}
