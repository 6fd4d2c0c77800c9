package com.pspdfkit.internal.utilities

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * Outcome of [IntentCreator.createCameraIntent].
 */
internal sealed class CameraIntentResult {

    /**
     * A camera intent can be started. [requestCode] is the code its result comes back with and
     * [tempImageUri] the file the camera writes the photo to.
     */
    data class Success(val requestCode: Int, val tempImageUri: Uri) : CameraIntentResult() {
        /** The image capture intent writing to [tempImageUri], with write access granted to the camera app. */
        fun asIntent(): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** The device has no camera. */
    object NoCamera : CameraIntentResult()

    /** The file for the photo could not be created. */
    object FileCreationFailed : CameraIntentResult()
}
