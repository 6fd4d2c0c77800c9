/*
 * Handles stamp placement on a page. A tap is turned into a PDF point and kept as the touch point.
 * If exactly one stamp is configured it is placed right away; otherwise the stamp picker dialog
 * opens and reports back through onStampPicked. A picked regular stamp becomes an annotation sized
 * and kept inside the page around the touch point. A picked custom stamp is sent back to the
 * dialog's custom stamp creator. The touch point and the dialog are shared between these steps,
 * and onEnterMode recovers both when a dialog for this page survives recreation.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

/**
 * Page mode handler for adding Stamp annotations.
 */
public class StampAnnotationModeHandler extends BaseStampAnnotationModeHandler implements StampPickerDialog.StampPickerDialogListener {

    /**
     * PDF coordinates of the last tap, set by startStampEditor or recovered from a restored
     * dialog; while null, onStampPicked creates no annotation for regular stamps.
     */
    @Nullable
    private PointF touchPoint;
    @NonNull
    private final AnnotationConfigurationRegistry annotationConfiguration;

    /**
     * Set only when the picker is shown or restored, so it stays null when the single-item
     * shortcut places a stamp without a dialog.
     */
    @Nullable
    private StampPickerDialog stampPickerDialog;

    private final static String EMPTY = "";

    public StampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
                                      @NonNull AnnotationToolVariant annotationToolVariant) {
        super(handler, annotationToolVariant);

        // Read once here; buildSupportedStampsList queries it again each time the picker is
        // needed.
        this.annotationConfiguration =  handler.getFragment().getAnnotationConfiguration();
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView view) {
        super.onEnterMode(view);

        // Restore dialog if needed.
        StampPickerDialog stampPickerDialog = StampPickerDialog.findFragment(handler.getFragment().requireFragmentManager());
        // The page index check stops this handler from adopting a dialog that was opened for
        // another page.
        if (stampPickerDialog != null && stampPickerDialog.getPageIndex() == this.pageIndex) {
            // Restoring may still yield null, so the touch point is only copied from a dialog that
            // was actually returned.
            this.stampPickerDialog = StampPickerDialog.restore(handler.getFragment().requireFragmentManager(), this);
            if (this.stampPickerDialog != null) {
                touchPoint = this.stampPickerDialog.getTouchPoint();
            }
        }
    }

    @Override
    public void startStampEditor(final float x, final float y) {
        // Only display the stamp picker when the stamp mode is active.
        if (handler.getActiveAnnotationTool() != AnnotationTool.STAMP) {
            return;
        }

        // Convert the view point to a PDF point and display the picker.
        touchPoint = new PointF(x, y);
        // Converts in place using the page's PDF-to-view transformation, so touchPoint holds PDF
        // coordinates, which createStampAnnotation expects.
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, pageLayout.getPdfToViewTransformation(null));
        showStampPickerDialog();
    }

    @Override
    public void finishStampEditor(final boolean commitEditor) {
        super.finishStampEditor(commitEditor);

        // Needed because the dialog is a separate fragment; it is null when no picker was opened.
        if (stampPickerDialog != null) {
            stampPickerDialog.dismiss();
        }
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.STAMP_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    private void showStampPickerDialog() {
        List<StampPickerItem> items = buildSupportedStampsList();
        // One configured stamp skips the dialog; with no configuration the list is empty and the
        // dialog still opens, with no items.
        if (items.size() == 1) {
            onStampPicked(items.get(0),false);
            return;
        }
        // Display the picker dialog.
        stampPickerDialog = StampPickerDialog.show(handler.getFragment().getParentFragmentManager(), this);

        // Set the page index and touch point.
        stampPickerDialog.setPageIndex(this.pageIndex);
        // Storing page and touch point on the dialog is what lets onEnterMode recover them after
        // the dialog is restored.
        stampPickerDialog.setTouchPoint(touchPoint);

        stampPickerDialog.setItems(items);
    }

    private void updateCustomStamp(StampPickerItem customStampAnnotation) {
        // The custom stamp creator lives in the dialog, so with no dialog the custom item built in
        // onStampPicked is dropped.
        if (stampPickerDialog != null) {
            stampPickerDialog.setCustomStamp(customStampAnnotation);
            stampPickerDialog.showCustomStampCreator();
        }
    }

    @Override
    public void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean isCustomStamp) {
        // A custom pick is not placed yet: a CUSTOM-type item copying the picked subtitle and
        // default size is passed to the dialog's creator instead.
        if (isCustomStamp) {
            StampPickerItem item = StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
                    .withTitle(EMPTY)
                    .withSubtitle(stampPickerItem.getSubtitle())
                    .withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight())
                    .withTextColor(-15459505)
                    .build();
            updateCustomStamp(item);
        } else if (touchPoint != null) {
            // Create a new stamp annotation if we've got the touchPoint.
            createStampAnnotation(touchPoint, stampPickerItem);
        }
    }


    private void createStampAnnotation(@NonNull final PointF touchPoint, @NonNull final StampPickerItem selectedStampItem) {
        // Get the page size.
        Size size = document.getPageSize(pageIndex);

        // Make sure that the width and height are between 32 and the page size.
        final float width = MathUtils.clamp(selectedStampItem.getDefaultPdfWidth(), 32, size.width);
        // Example on a 600 by 800 page: a default width of 20 becomes 32, and a default width of
        // 900 becomes 600.
        final float height = MathUtils.clamp(selectedStampItem.getDefaultPdfHeight(), 32, size.height);

        // Create a rect that surrounds the touch point.
        final RectF boundingBox = DrawingUtils.createPdfRectAroundPoint(touchPoint.x, touchPoint.y, width, height);

        // Make sure that the annotation moves as near as possible to the requested position
        // without leaving the bounds of the page.
        final RectF pageRect = new RectF(0, size.height, size.width, 0);
        DrawingUtils.clampPdfRectToRect(boundingBox, pageRect);

        // Get the current stamp.
        StampAnnotation stampAnnotation = selectedStampItem.createStampAnnotation(pageIndex);

        stampAnnotation.setBoundingBox(boundingBox);
        // Rotation is reset to 0 using the clamped box size as the unrotated size.
        stampAnnotation.setRotation(0, new Size(boundingBox.width(), boundingBox.height()));

        // Defaults are applied before the annotation is added, so it is added already carrying
        // them.
        handler.applyAnnotationDefaults(stampAnnotation);

        addStampAnnotationToDocument(stampAnnotation);
    }




    @NonNull
    private List<StampPickerItem> buildSupportedStampsList() {

        StampAnnotationConfiguration stampsConfiguration = annotationConfiguration.get(AnnotationType.STAMP, StampAnnotationConfiguration.class);
        // With no stamp configuration registered, an empty list is returned instead of null.
        if (stampsConfiguration == null) {
            return Collections.emptyList();
        }
        return stampsConfiguration.getStampsForPicker();
    }

}
