/*
 * Places a fixed-size sound annotation where the user taps on the page and then starts audio
 * recording for it. onEnterMode must run first, because it caches the page layout, the document
 * and the page index that touch handling later uses. A touch-down stores the raw screen position.
 * A touch-up that stays within the touch slop of that position converts the tap point to PDF space
 * and grows it to the sound annotation size. It then adds the annotation through the parent
 * handler's fragment, and recording begins once the add has completed. The handler draws nothing.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class SoundAnnotationCreationModeHandler implements AnnotationPageModeHandler {

    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;
    @NonNull
    private final Context context;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    /**
     * The annotation's size in PDF units. Applying half of each value as a negative inset centers
     * a 20 by 15 box on the tap point.
     */
    private static final float SOUND_ANNOTATION_PDF_WIDTH = 20;

    private static final float SOUND_ANNOTATION_PDF_HEIGHT = 15;

    /**
     * Package-visible and assigned in onEnterMode from the page layout's state.
     */
    PdfDocument document;
    private PageLayout pageLayout;
    private int pageIndex;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. The field is null before any touch-down and
     * is cleared after an annotation is created.
     */
    @Nullable
    private Point lastDownEvent;

    public SoundAnnotationCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull final AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.context = handler.getContext();
        this.toolVariant = toolVariant;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // The page layout is also used later to convert view coordinates to PDF coordinates, so
        // touches depend on this method having run.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();

        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onExitMode() {
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only a touch-up that follows a recorded touch-down can create an annotation.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && lastDownEvent != null) {
            // The slop test compares raw screen positions on both sides, because the down point
            // was stored with getRawX and getRawY.
            if (!ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(),
                    (int) event.getRawY())) {
                // A zero-size rectangle at the tap point in view coordinates. For example, if the
                // tap maps to PDF point (100, 200), the insets below turn it into a box from 90 to
                // 110 horizontally and 192.5 to 207.5 vertically.
                RectF annotationRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());

                // Convert to PDF space.
                TransformationUtils.convertViewRectToPdfRect(annotationRect, pageLayout.getPdfToViewTransformation(null));

                // Grow the rect around the tap point to the sound annotation size, then create the annotation.
                annotationRect.inset(-SOUND_ANNOTATION_PDF_WIDTH / 2, -SOUND_ANNOTATION_PDF_HEIGHT / 2);

                createSoundAnnotation(annotationRect);
                // Clearing the down point stops a later touch-up that has no new touch-down from
                // creating a second annotation.
                lastDownEvent = null;
                return true;
            }
        }

        // A touch-up that moved past the slop falls through to here and returns false. In that
        // case lastDownEvent keeps its old value.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are used so the position stays comparable to the touch-up even if
            // the view moves in between.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }

        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SOUND_ANNOTATIONS;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix viewTransformationMatrix) {
        // Nothing to update, this handler draws nothing.
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SOUND;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return this.toolVariant;
    }

    private void createSoundAnnotation(@NonNull RectF annotationRect) {
        final SoundAnnotation annotation = new SoundAnnotation(pageIndex, annotationRect);
        // Defaults from the parent handler are applied before the annotation is added, so it is
        // added with those defaults already set.
        handler.applyAnnotationDefaults(annotation);

        // Recording is started in the completion callback, so it only begins after the annotation
        // has been added to the page.
        handler.getFragment().addAnnotationToPage(annotation, true, () -> {
            // Start recording audio after the sound annotation has been added.
            handler.getAudioModeManager().enterAudioRecordingMode(annotation);
        });
    }

}
