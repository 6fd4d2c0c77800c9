/*
 * Creates a note annotation where the user taps a page. onEnterMode must run first, because it
 * captures the page layout, document and page index that touch handling and creation later read. A
 * DOWN event records the raw screen position. An UP within the touch slop of that position turns
 * the view tap point into a PDF rect, grows it, builds a note with the preferred icon and colour,
 * and adds it on a background scheduler. When the add completes on the main thread, the note is
 * selected, the fragment is notified and enters editing mode, and the note editor is shown if the
 * configuration asks for it.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Collections;

public class NoteCreationModeHandler implements AnnotationPageModeHandler {

    /**
     * Tag for the error logged when adding the note fails.
     */
    private static final String LOG_TAG = "PSPDFKit.NoteAnnotations";

    /**
     * Shared creation handler. It supplies the context, fragment, preferences, defaults and
     * editor, and it receives the enter, exit and recycle notifications.
     */
    private @NonNull final AnnotationCreationSpecialModeHandler handler;

    /** The context of this handler. */
    @NonNull private final Context context;

    /** The document the annotation is created for. */
    @NonNull PdfDocument document;

    /** The index of the page the annotation is created on. */
    private int pageIndex;

    /**
     * Assigned only in onEnterMode, so onTouchEvent and createNoteAnnotation rely on that call
     * having happened first.
     */
    @NonNull private PageLayout pageLayout;

    private @NonNull final AnnotationToolVariant toolVariant;

    /**
     * Raw screen coordinates of the latest DOWN event. It is null before any DOWN and is reset
     * after a note is created, so an UP without a fresh DOWN creates nothing.
     */
    private @Nullable Point lastDownEvent;

    public NoteCreationModeHandler(
            final @NonNull AnnotationCreationSpecialModeHandler handler,
            final @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        // The context is read once at construction and is used only for the slop check in
        // onTouchEvent.
        this.context = handler.getContext();
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView view) {
        pageLayout = view.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        this.handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent motionEvent) {
        // Add a new note if the user tapped the view, but not for every MotionEvent. Therefore we
        // need to focus on the UP action to create a new annotation.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            // Both points are raw screen coordinates, matching how the DOWN was stored. If the
            // finger moved beyond the slop, the gesture counts as a drag and no note is made.
            if (lastDownEvent != null
                    && !ViewUtils.slopThresholdHit(
                            context,
                            lastDownEvent.x,
                            lastDownEvent.y,
                            (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY())) {
                // Builds a zero-size rect at the view-relative tap point, which
                // convertViewRectToPdfRect then maps in place into PDF coordinates using the
                // page's current transform.
                RectF rectF =
                        new RectF(
                                motionEvent.getX(),
                                motionEvent.getY(),
                                motionEvent.getX(),
                                motionEvent.getY());
                TransformationUtils.convertViewRectToPdfRect(
                        rectF, pageLayout.getPdfToViewTransformation(null));
                // Grow the rect around the tap point so the note is centered under the user's finger.
                rectF.inset(-16, -16);
                // A tap mapped to PDF point (100, 200) yields the rect 84..116 by 184..216, a
                // 32-unit square.
                createNoteAnnotation(rectF);
                // Clearing the down point stops a later UP from creating a second note.
                lastDownEvent = null;
                return true;
            }
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Storing raw coordinates keeps the slop comparison independent of the view's position
            // on screen.
            lastDownEvent = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        }
        // MOVE, CANCEL and any other action, and an UP that exceeded the slop, are left unhandled.
        return false;
    }

    @Override
    public void onPageViewUpdated(@NonNull final Matrix drawableToViewTransformation) {
        // Nothing to do.
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to do.
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onExitMode() {
        this.handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        this.handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NOTE_ANNOTATIONS;
    }

    /** Creates a new note annotation at the given rect in PDF coordinates. */
    private void createNoteAnnotation(RectF annotationRect) {
        // The icon comes from the fragment's annotation preferences for the NOTE tool and this
        // handler's variant.
        final String icon =
                this.handler
                        .getFragment()
                        .getAnnotationPreferences()
                        .getNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant);

        final NoteAnnotation annotation =
                new NoteAnnotation(
                        pageIndex,
                        annotationRect,
                        "", // We don't set a default note text.
                        icon);

        // Runs before the add, so the defaults, the colour and any subclass changes are part of
        // the annotation when it is stored.
        prepareNewAnnotationBeforeAdding(annotation);

        // The add runs on the background scheduler, and the result is observed on the main thread
        // because onComplete changes selection and UI state.
        document.getAnnotationProvider()
                .addAnnotationToPageAsync(annotation)
                .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SimpleCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Select the new annotation and notify about the change.
                                pageLayout.getPageEditor().setSelectedAnnotations(annotation);
                                handler.getFragment().notifyAnnotationHasChanged(annotation);

                                // Enter editing mode and show the editor.
                                handler.getFragment().enterAnnotationEditingMode(Collections.singletonList(annotation));
                                // The editor opens only when the PDF configuration enables it for
                                // new note annotations.
                                if (pageLayout.getPdfConfiguration()
                                        .showNoteEditorForNewNoteAnnotations()) {
                                    handler.showAnnotationEditor(annotation);
                                }

                                // The analytics event is sent only after the add succeeds.
                                Modules.getAnalytics()
                                        .event("create_annotation")
                                        .addAnnotationData(annotation)
                                        .send();
                            }

                            @Override
                            public void onError(final Throwable e) {
                                // A failed add is only logged, so no selection, editing mode or
                                // editor follows.
                                PdfLog.e(LOG_TAG, e, "Failed to create note annotation.");
                            }
                        });
    }

    /**
     * Allows subclasses to prepare the new annotation before adding it to the document. Applies the
     * handler's annotation defaults and sets its color.
     */
    @CallSuper
    protected void prepareNewAnnotationBeforeAdding(@NonNull final NoteAnnotation newAnnotation) {
        // Defaults are applied first and the colour is set afterwards, so the preferred note
        // colour replaces any colour set by the defaults.
        handler.applyAnnotationDefaults(newAnnotation);
        final int noteColor =
                this.handler
                        .getFragment()
                        .getAnnotationPreferences()
                        .getColor(AnnotationTool.NOTE, toolVariant);
        newAnnotation.setColor(noteColor);
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @Override
    public @NonNull AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }
}
