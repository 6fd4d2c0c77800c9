package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Implementation of Android SDK specific IntentCreator.
 *
 * @property context The Android context used to access system services.
 */
internal class AndroidIntentCreator(private val context: Context) : IntentCreator {

    override fun canCreateCameraIntents(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Checks run in order: no camera yields NoCamera before the file creator is invoked, so no
     * temp file is made needlessly.
     */
    override fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult {
        if (!canCreateCameraIntents()) return CameraIntentResult.NoCamera

        val tempImageUri = imageFileCreator() ?: return CameraIntentResult.FileCreationFailed

        // The returned code is the request code the caller matches when the camera result comes
        // back.
        return CameraIntentResult.Success(67, tempImageUri)
    }
}
