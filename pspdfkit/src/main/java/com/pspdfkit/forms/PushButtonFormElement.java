package com.pspdfkit.forms;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;

import java.io.ByteArrayOutputStream;

/**
 * A widget of a push-button field.
 */
public final class PushButtonFormElement extends FormElement {

    public PushButtonFormElement(@NonNull PushButtonFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    /** Sets the icon the button shows; returns whether it was set. */
    /** The action the button runs when tapped, or null. */
    @Nullable
    public Action getAction() {
        return getAnnotation().getAction();
    }

    public boolean setBitmap(@NonNull Bitmap bitmap) {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return onValueChanged(getFormField().getFormControl().setButtonIcon(getAnnotation().getObjectNumber(), png.toByteArray()));
    }
}
