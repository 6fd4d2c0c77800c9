package com.pspdfkit.document.image;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment;
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder;

/**
 * Lets the user take a photo or pick an image, through the system's chooser. Photos are taken
 * into temporary shared files; delete them with {@link #deleteTemporaryFile} when done.
 */
public class ImagePicker {

    /** Receives the picked image. */
    public interface OnImagePickedListener extends IntentChooserImagePickerFragment.OnImagePickedListener {
    }

    @NonNull private final IntentChooserPickerHolder pickerHolder;

    public ImagePicker(@NonNull FragmentManager fragmentManager) {
        this.pickerHolder = new IntentChooserPickerHolder(fragmentManager);
    }

    public void setOnImagePickedListener(@Nullable OnImagePickedListener listener) {
        pickerHolder.setOnImagePickedListener(listener);
    }

    /** Offers the camera (and the gallery); returns whether the chooser could be shown. */
    public boolean startImageCapture() {
        return pickerHolder.startIntentChooser(null);
    }

    /** Offers the gallery (and the camera); returns whether the chooser could be shown. */
    public boolean startImageGallery() {
        return pickerHolder.startIntentChooser(null);
    }

    /** Deletes a temporary image file made by the picker. */
    public static void deleteTemporaryFile(@NonNull Context context, @NonNull Uri imageUri) {
        DocumentSharingProvider.deleteFile(context, imageUri);
    }
}
