/*
 * Turns a tap on the page into an image stamp. startStampEditor converts the tapped view point to
 * PDF coordinates, stores it and asks the subclass to open its picker. The picker is created on
 * entering the mode and calls back onImagePicked. That method builds the stamp asynchronously
 * around the stored point, receives it on the main thread, applies the tool defaults and adds it
 * to the document. A picker error, a cancel or a declined permission only forgets the stored
 * point. Removing listeners detaches the picker, disposes a running creation and hides the
 * progress dialog.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ImageStampFactory;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base for the tools that put an image stamp where the page was tapped: the image comes from an
 * image picker (camera or gallery) started by the subclass.
 */
public abstract class BaseImageStampAnnotationModeHandler extends BaseStampAnnotationModeHandler
        implements ImagePicker.OnImagePickedListener {

    /**
     * Created in onEnterMode from the fragment's parent fragment manager; null before that.
     */
    @Nullable protected ImagePicker imagePicker;

    /** Tapped point in PDF coordinates, where the next stamp is centered. */
    @Nullable private PointF stampCenter;

    /**
     * Kept so onRemoveListeners can stop a creation that is still running.
     */
    @Nullable private Disposable stampCreationDisposable;

    protected BaseImageStampAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                                  @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    /** Starts the image picker of this tool. */
    protected abstract void startImagePicker();

    /** Called after the stamp was created from the image. */
    protected abstract void onStampCreatedFromImage(@NonNull Uri imageUri);

    /** @return The tag of this handler's picker fragment. */
    protected abstract String getFragmentTag();

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        super.onEnterMode(specialModeView);
        // Each entry into the mode makes a new picker, with this handler as its listener.
        imagePicker = new ImagePicker(handler.getFragment().getParentFragmentManager());
        imagePicker.setOnImagePickedListener(this);
    }

    @Override
    protected void startStampEditor(float addAtX, float addAtY) {
        final PointF point = new PointF(addAtX, addAtY);
        // The point is stored in PDF coordinates, so it stays tied to the same spot on the page
        // even if the zoom changes while the picker is open.
        TransformationUtils.convertViewPointToPdfPoint(point, pageLayout.getPdfToViewTransformation(null));
        stampCenter = point;
        startImagePicker();
    }

    @Override
    public void onImagePicked(@NonNull Uri imageUri) {
        final PointF center = stampCenter;
        // A picked image with no stored tap is ignored. This is the case before any tap, or after
        // the tap was already used.
        if (center == null) {
            return;
        }
        // Cleared before the async work starts, so a second pick result can't create a second
        // stamp for the same tap.
        stampCenter = null;
        showProgressDialog();
        stampCreationDisposable = new ImageStampFactory(context)
                .createStampAnnotationAsync(document, pageIndex, center, imageUri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((StampAnnotation stampAnnotation) -> {
                    // Runs on the main thread: the dialog is hidden, the tool defaults are
                    // applied, the stamp is added, and only then does the subclass learn which
                    // image was used.
                    hideProgressDialog();
                    handler.applyAnnotationDefaults(stampAnnotation);
                    addStampAnnotationToDocument(stampAnnotation);
                    onStampCreatedFromImage(imageUri);
                }, throwable -> {
                    // On failure no stamp is added and nothing is retried; the tap point was
                    // already forgotten.
                    hideProgressDialog();
                    PdfLog.e("PSPDFKit.Annotations", throwable, "Could not create image stamp.");
                });
    }

    @Override
    public void onImagePickerUnknownError() {
        stampCenter = null;
    }

    @Override
    public void onImagePickerCancelled() {
        stampCenter = null;
    }

    @Override
    public void onCameraPermissionDeclined(boolean permanent) {
        stampCenter = null;
    }

    @Override
    protected void onRemoveListeners() {
        if (imagePicker != null) {
            imagePicker.setOnImagePickedListener(null);
        }
        if (stampCreationDisposable != null) {
            // Disposing keeps a pending creation from adding a stamp after the mode is left.
            stampCreationDisposable.dispose();
            stampCreationDisposable = null;
        }
        hideProgressDialog();
    }
}
