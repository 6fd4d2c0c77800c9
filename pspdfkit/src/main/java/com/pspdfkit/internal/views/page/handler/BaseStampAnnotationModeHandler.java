/*
 * Places stamp annotations where the user taps on a page and manages the lifecycle that every
 * stamp-creating page mode shares. The constructor sends taps through a GestureCoordinator to the
 * inner receiver. onEnterMode captures the page layout, document and page index from the special
 * mode view, and it must run before any tap because the receiver reads pageLayout. An accepted tap
 * first finishes the stamp editor of every active stamp handler and then asks the subclass to
 * start a new one at the tap's view coordinates. Subclasses supply the editor start, finish and
 * listener removal steps, while this class keeps at most one loading dialog open at a time.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.vendor.google.ProgressDialog;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Common functionality for handling {@link StampAnnotation} drawing.
 */
public abstract class BaseStampAnnotationModeHandler implements AnnotationPageModeHandler {

    protected static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32.f;

    /**
     * Mode-level handler that supplies the context, fragment and active page handlers, and that is
     * told when this page handler enters, exits or is recycled.
     */
    @NonNull
    protected final AnnotationCreationSpecialModeHandler handler;

    /**
     * Taken from the handler in the constructor and used for the gesture coordinator, the slop
     * check and the loading dialog.
     */
    @NonNull
    protected Context context;

    /** The current opened document. */
    @NonNull
    protected PdfDocument document;

    /** The page layout that currently owns this mode handler. */
    @NonNull
    protected PageLayout pageLayout;

    /** Index of page on which we operate. */
    protected int pageIndex;

    /**
     * Registered in the constructor for taps only, so other gestures are not sent to the stamp
     * receiver.
     */
    @NonNull
    private final GestureCoordinator gestureCoordinator;

    /**
     * Non-null only while a dialog is showing, because showProgressDialog and hideProgressDialog
     * set and clear it together.
     */
    @Nullable
    private ProgressDialog progressDialog;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    protected BaseStampAnnotationModeHandler(
        @NonNull final AnnotationCreationSpecialModeHandler handler,
        @NonNull final AnnotationToolVariant toolVariant) {
        context = handler.getContext();
        this.handler = handler;
        this.toolVariant = toolVariant;
        this.gestureCoordinator = new GestureCoordinator(context);
        this.gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, new StampCreationGestureReceiver());
    }

    /**
     * The coordinates come from tapEvent.getX/getY, so they are relative to the view receiving the
     * touch and not the raw screen position.
     */
    protected abstract void startStampEditor(final float addAtX, final float addAtY);

    @Override
    public void onEnterMode(@NonNull final SpecialModeView specialModeView) {
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent receivedEvent) {
        return gestureCoordinator.onTouchEvent(receivedEvent);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Stub. To be implemented in child classes.
    }

    @Override
    public void onPageViewUpdated(final @NonNull Matrix overlayMatrix) {
        // Stub. To be implemented in child classes.
    }

    /**
     * Removes listeners and finishes the current editor with false, which tells the subclass that
     * no new editor follows.
     */
    @Override
    public boolean onChangeMode() {
        onRemoveListeners();
        finishStampEditor(false);
        return false;
    }

    @Override
    public boolean onExitMode() {
        // Runs the same cleanup as a mode change before telling the handler that creation mode
        // ended.
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        // Unlike onChangeMode and onExitMode, recycling removes listeners but does not call
        // finishStampEditor.
        onRemoveListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    protected void addStampAnnotationToDocument(@NonNull final StampAnnotation stampAnnotation) {
        handler.getFragment().addAnnotationToPage(stampAnnotation, true, null);
    }

    protected void finishStampEditor(final boolean startingNewStampEditor) {
        // Stub. To be implemented in child classes.
    }

    protected void onRemoveListeners() {
        // Stub. To be implemented in child classes.
    }

    protected void showProgressDialog() {
        // The null check makes repeated calls while a dialog is open do nothing, so only one
        // dialog exists.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // With both cancel options off, neither the back key nor an outside touch closes the
            // dialog; only hideProgressDialog does.
            progressDialog.setCanceledOnTouchOutside(false);
            // Spinner style.
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(LocalizationUtils.getString(context, R.string.pspdf__loading));
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog builds and shows a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Turns a down/up pair into a stamp placement, but only when the finger stays within the touch
     * slop between the two events.
     */
    protected class StampCreationGestureReceiver extends SimpleGestureReceiver {

        @Nullable
        private Point lastDownEvent;

        @Override
        public boolean isInterestedInTap(final MotionEvent e) {
            return true;
        }

        @Override
        public void onDown(final MotionEvent event) {
            // Raw screen coordinates are stored so they can be compared with the tap's raw
            // coordinates in onTap.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
        }

        @Override
        public void onCancel(final MotionEvent cancelEvent) {
            // A cancelled gesture leaves no recorded down, so a tap that follows it is rejected in
            // onTap.
            lastDownEvent = null;
        }

        @Override
        public boolean onTap(final MotionEvent tapEvent) {
            // The tap needs a recorded down and must not have moved past the slop threshold; for
            // example, a cancel in between leaves lastDownEvent null, and the method returns
            // false.
            if (lastDownEvent != null && !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) tapEvent.getRawX(), (int) tapEvent.getRawY())) {
                // Don't interfere with other annotation types - check if actually tapped on annotation.
                if (pageLayout.getPageEditor().isTouchOnSelectedAnnotation(tapEvent)) {
                    // Returning false here leaves the tap to the page editor, which already holds
                    // the selected annotation under the finger.
                    return false;
                }

                // Finish all ongoing editors.
                for (final AnnotationPageModeHandler pageModeHandler : handler.getActivePageModeHandlers()) {
                    if (pageModeHandler instanceof BaseStampAnnotationModeHandler) {
                        final BaseStampAnnotationModeHandler stampModeHandler = (BaseStampAnnotationModeHandler) pageModeHandler;
                        // Only this handler is told that a new editor follows, so the other stamp
                        // handlers finish with false.
                        stampModeHandler.finishStampEditor(pageModeHandler == BaseStampAnnotationModeHandler.this);
                    }
                }

                // And start a new one.
                startStampEditor(tapEvent.getX(), tapEvent.getY());
                // Cleared so that a later tap cannot reuse this down position without a new
                // onDown.
                lastDownEvent = null;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }
}
