/*
 * Turns a finger drag across a page into a text markup annotation. ACTION_DOWN starts a drag. Each
 * move maps the dragged view rectangle into PDF space and asks the document for the text rects
 * under it, and onDraw paints those rects, or the raw rectangle, in a translucent tool color. On
 * ACTION_UP, the subclass builds the annotation from the rects, and it is added to the page.
 * finishEditing then either merges it into an overlapping markup of the same type and color or
 * reports it as new. Mode change, exit and recycle each finish any pending markup first.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the text markup tools (highlight, underline, strikeout, squiggly, redaction): dragging
 * over the page selects the text under the dragged rectangle and marks it up when the finger lifts.
 */
public abstract class MarkupAnnotationModeHandler implements AnnotationPageModeHandler {

    @NonNull protected final AnnotationCreationSpecialModeHandler handler;
    @NonNull private final AnnotationToolVariant toolVariant;

    protected SpecialModeView specialModeView;
    protected PageLayout pageLayout;
    protected InternalPdfDocument document;
    protected int pageIndex;

    /** The annotation of the current drag, once added to the page. */
    @Nullable protected BaseRectsAnnotation annotation;

    @NonNull private final Matrix pdfToViewTransformation = new Matrix();
    /**
     * This is null whenever no drag is active, and it gates moves, lifts and onDraw.
     */
    @Nullable private PointF touchStart;
    @NonNull private final RectF screenRect = new RectF();
    /**
     * Each update replaces this list instead of clearing it.
     */
    @NonNull private List<RectF> selectedTextRects = new ArrayList<>();
    @NonNull private final Paint selectionPaint = new Paint();

    public MarkupAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        selectionPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param selectedTextRects The selected text, in PDF coordinates.
     * @return A new annotation for the selection, or {@code null} if none should be created.
     */
    @Nullable
    protected abstract BaseRectsAnnotation createAnnotation(@NonNull List<RectF> selectedTextRects);

    /** @return Whether only whole words are selected. */
    protected boolean onlyIncludeFullWords() {
        return true;
    }

    /** @return Whether a new markup is joined into an overlapping markup of the same kind and color. */
    protected boolean mergeMarkupAnnotations() {
        return true;
    }

    /** @return Whether the selected text is shown while dragging, instead of the dragged rectangle. */
    protected boolean highlightTextRects() {
        return true;
    }

    /** Called when a drag starts, with the touched point as a rect in view coordinates. */
    protected void onMarkingUpStarted(@NonNull RectF touchRect) {
        // Nothing by default.
    }

    /** Called on the main thread for each new markup once it was added. */
    protected void onNewAnnotationAdded(@NonNull BaseRectsAnnotation addedAnnotation,
                                        @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler) {
        // The new markup is reported to the fragment and to analytics.
        annotationCreationSpecialModeHandler.getFragment().notifyAnnotationHasChanged(addedAnnotation);
        Modules.getAnalytics().event("create_annotation").addAnnotationData(addedAnnotation).send();
    }

    /** Sets the selected text rects, and their union as bounding box, on the annotation. */
    protected void applyRectsToAnnotation(@NonNull BaseRectsAnnotation annotation,
                                          @NonNull List<RectF> selectedTextRects,
                                          @NonNull RectF selectedScreenRect) {
        // The bounding box becomes the union of the rects. With an empty list, the union is null
        // and the box is left unchanged.
        annotation.setRects(selectedTextRects);
        final RectF boundingBox = unionOf(selectedTextRects);
        if (boundingBox != null) {
            annotation.setBoundingBox(boundingBox);
        }
    }

    @Nullable
    private static RectF unionOf(@NonNull List<RectF> pdfRects) {
        RectF union = null;
        for (RectF rect : pdfRects) {
            // PDF rects have top above bottom; sort a copy to build the union.
            final RectF sorted = new RectF(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
                    Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
            if (union == null) {
                union = sorted;
            } else {
                union.union(sorted);
            }
        }
        // Swapping top and bottom restores the PDF order, with top above bottom.
        if (union != null) {
            final float top = union.top;
            union.top = union.bottom;
            union.bottom = top;
        }
        return union;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        this.specialModeView = specialModeView;
        pageLayout = specialModeView.getParentView();
        // The document and page index come from the layout's state, so onEnterMode must run before
        // any touch.
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        pageLayout.getPdfToViewTransformation(pdfToViewTransformation);
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStart = new PointF(x, y);
                // The rect starts at zero size at the touch point.
                screenRect.set(x, y, x, y);
                // Each drag begins with its own empty selection.
                selectedTextRects = new ArrayList<>();
                onMarkingUpStarted(new RectF(screenRect));
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down is ignored.
                if (touchStart == null) {
                    return false;
                }
                updateSelection(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (touchStart == null) {
                    return false;
                }
                // The final point is applied before the markup is created. touchStart is cleared
                // before finishEditing, so the redraw that finishEditing requests paints nothing.
                updateSelection(x, y);
                createMarkup();
                touchStart = null;
                finishEditing();
                return true;
            case MotionEvent.ACTION_CANCEL:
            // A second finger or a cancel aborts the drag, creates nothing and releases the
            // gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchStart = null;
                selectedTextRects = new ArrayList<>();
                invalidate();
                return false;
            default:
                // Other actions are consumed only while a drag is active.
                return touchStart != null;
        }
    }

    private void updateSelection(float x, float y) {
        if (touchStart == null) {
            return;
        }
        screenRect.set(touchStart.x, touchStart.y, x, y);
        // The drag can go in any direction, so the rect is sorted before it is mapped.
        screenRect.sort();
        final RectF pdfRect = new RectF();
        TransformationUtils.convertViewRectToPdfRect(screenRect, pdfRect, pdfToViewTransformation);
        // The query returns text rects in PDF coordinates, limited to whole words when
        // onlyIncludeFullWords returns true, and copies them into a new list.
        selectedTextRects = new ArrayList<>(document.getPageTextRects(pageIndex, pdfRect, true, onlyIncludeFullWords()));
        invalidate();
    }

    private void createMarkup() {
        // When the subclass returns null, nothing is added and finishEditing finds no annotation.
        if (annotation == null) {
            annotation = createAnnotation(selectedTextRects);
            if (annotation == null) {
                return;
            }
            // The handler's color and alpha are set first, and the tool defaults are applied after
            // them.
            annotation.setColor(handler.getColor());
            annotation.setAlpha(handler.getAlpha());
            handler.applyAnnotationDefaults(annotation);
            // Rects and the bounding box are set before the annotation is added to the page.
            applyRectsToAnnotation(annotation, selectedTextRects, new RectF(screenRect));
            document.getAnnotationProvider().addAnnotationToPage(annotation);
        } else {
            applyRectsToAnnotation(annotation, selectedTextRects, new RectF(screenRect));
        }
    }

    /** Ends the current markup: joins it into an overlapping markup if enabled, and reports it. */
    protected void finishEditing() {
        // Drag state is cleared before merging, so the selection overlay disappears whatever the
        // outcome.
        final BaseRectsAnnotation addedAnnotation = annotation;
        annotation = null;
        selectedTextRects = new ArrayList<>();
        invalidate();
        if (addedAnnotation == null) {
            return;
        }
        // A merged markup is not reported as new. Instead, the existing markup is reported as
        // changed.
        if (mergeMarkupAnnotations() && mergeIntoExistingAnnotation(addedAnnotation)) {
            return;
        }
        onNewAnnotationAdded(addedAnnotation, handler);
    }

    /** @return Whether the annotation was joined into another markup of the page and removed. */
    private boolean mergeIntoExistingAnnotation(@NonNull BaseRectsAnnotation addedAnnotation) {
        final RectF addedBox = addedAnnotation.getBoundingBox();
        for (Annotation candidate : document.getAnnotationProvider().getAnnotations(pageIndex)) {
            // A candidate is skipped if it is the added markup itself, a different type, a
            // different color or not rect-based. Colors must match exactly as ints.
            if (candidate == addedAnnotation
                    || candidate.getType() != addedAnnotation.getType()
                    || candidate.getColor() != addedAnnotation.getColor()
                    || !(candidate instanceof BaseRectsAnnotation)) {
                continue;
            }
            final RectF candidateBox = candidate.getBoundingBox();
            // PDF boxes have top above bottom, so compare sorted copies.
            candidateBox.sort();
            final RectF sortedAddedBox = new RectF(addedBox);
            sortedAddedBox.sort();
            // Only the first overlapping candidate in the provider's order takes the merge.
            if (!RectF.intersects(candidateBox, sortedAddedBox)) {
                continue;
            }
            final BaseRectsAnnotation existing = (BaseRectsAnnotation) candidate;
            // The existing rects plus the new ones become the existing markup's rects, its
            // bounding box is recomputed, and the added markup is removed from the page.
            final List<RectF> rects = new ArrayList<>(existing.getRects());
            rects.addAll(addedAnnotation.getRects());
            applyRectsToAnnotation(existing, rects, new RectF(screenRect));
            document.getAnnotationProvider().removeAnnotationFromPage(addedAnnotation);
            handler.getFragment().notifyAnnotationHasChanged(existing);
            return true;
        }
        return false;
    }

    private void invalidate() {
        if (specialModeView != null) {
            ViewCompat.postInvalidateOnAnimation(specialModeView);
        }
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix drawableToViewTransformation) {
        pdfToViewTransformation.set(drawableToViewTransformation);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (touchStart == null) {
            return;
        }
        selectionPaint.setColor(handler.getColor());
        // The preview alpha is 40% of the color's own alpha. For example, alpha 255 gives 102, and
        // alpha 128 gives round(51.2) = 51.
        selectionPaint.setAlpha(Math.round(0.4f * 255 * (Color.alpha(handler.getColor()) / 255f)));
        if (highlightTextRects()) {
            final RectF viewRect = new RectF();
            for (RectF pdfRect : selectedTextRects) {
                TransformationUtils.convertPdfRectToViewRect(pdfRect, viewRect, pdfToViewTransformation);
                canvas.drawRect(viewRect, selectionPaint);
            }
        } else {
            // screenRect is already in view coordinates, so it is drawn without mapping.
            canvas.drawRect(screenRect, selectionPaint);
        }
    }

    @Override
    public boolean onChangeMode() {
        finishEditing();
        return false;
    }

    @Override
    public boolean onExitMode() {
        finishEditing();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        finishEditing();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }
}
