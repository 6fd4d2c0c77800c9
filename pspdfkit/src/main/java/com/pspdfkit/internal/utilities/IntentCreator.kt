package com.pspdfkit.internal.utilities

import android.net.Uri

/**
 * Intent creator that can be used to create Camera Intents depending on the implementation.
 */
internal interface IntentCreator {
    /**
     * Creates an intent for the camera based on the implementation.
     */
    fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult

    /** Returns true if camera intents can be created. */
    fun canCreateCameraIntents(): Boolean
}
