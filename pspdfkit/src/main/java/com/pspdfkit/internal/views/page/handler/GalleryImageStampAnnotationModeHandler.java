/*
 * Places image stamps from a picture chosen in the device gallery, using the image-stamp behaviour
 * it inherits. It reports the IMAGE tool and the image handler type, does nothing further with the
 * picked image once a stamp is created from it, and builds a fragment tag that is different for
 * each page index.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class GalleryImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public GalleryImageStampAnnotationModeHandler(
        @NonNull final AnnotationCreationSpecialModeHandler handler,
        @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.IMAGE_ANNOTATIONS;
    }

    /**
     * Unlike the camera handler, this one keeps the image at its Uri after the stamp is made.
     */
    @Override
    protected void onStampCreatedFromImage(@NonNull final Uri imageUri) {

    }

    @Override
    protected void startImagePicker() {
        // Does nothing if no image picker is set.
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }

    @Override
    protected String getFragmentTag() {
        // Appending the page index gives each page's handler its own tag; for example, page 0
        // yields the prefix followed by "0".
        return GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG_PREFIX + pageIndex;
    }
}
