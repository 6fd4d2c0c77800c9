/*
 * Places image stamps from a photo captured with the camera, using the image-stamp behaviour it
 * inherits. It reports the CAMERA tool and the camera handler type, deletes the temporary image
 * file once a stamp has been created from it, and builds a fragment tag that is different for each
 * page index.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class CameraImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.CameraImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public CameraImageStampAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CAMERA;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CAMERA_ANNOTATIONS;
    }

    @Override
    protected void onStampCreatedFromImage(@NonNull final Uri imageUri) {
        // The captured image only serves to build the stamp, so its temporary file is removed once
        // the stamp exists.
        ImagePicker.deleteTemporaryFile(context, imageUri);
    }

    @Override
    protected void startImagePicker() {
        // Does nothing if no image picker is set.
        if (imagePicker != null) {
            imagePicker.startImageCapture();
        }
    }

    @Override
    protected String getFragmentTag() {
        // Appending the page index gives each page its own tag; for page 3 the tag is the prefix
        // followed by "3".
        return CameraImageStampAnnotationModeHandler.FRAGMENT_TAG_PREFIX + pageIndex;
    }
}
