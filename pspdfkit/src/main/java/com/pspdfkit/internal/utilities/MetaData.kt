package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager

import androidx.compose.runtime.internal.StabilityInferred

import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.getMetaData

/**
 * Container for meta data values specified in the manifest.
 */
@StabilityInferred(parameters = 0)
internal class MetaData {

    /**
     * AndroidManifest.xml meta-data Boolean value name that forces the legacy signature feature
     * when set to `true`.
     */
    private val forceLegacySignaturesFlagName = "pspdfkit_force_use_legacy_signing_feature"
    private var forceLegacySignaturesFlagValue: Boolean? = null

    /**
     * AndroidManifest.xml meta-data value name for YouTube API key.
     */
    private val youTubeApiKeyName = "youtube_api_key"
    private var youTubeApiKeyValue: String? = null

    val forceLegacySignaturesFlag: Boolean
        get() {
            if (forceLegacySignaturesFlagValue == null) {
                PdfLog.w("PSPDFKit.Signatures", "Signature feature availability has not been initialized correctly.")
                // Reading before initialization falls back to false rather than failing.
                return false
            }
            return forceLegacySignaturesFlagValue!!
        }

    fun initializeForceLegacySignaturesFlag(context: Context) {
        if (forceLegacySignaturesFlagValue != null) {
            return
        }

        // Set to false before reading so a missing package or missing meta-data still marks the
        // flag as initialized.
        forceLegacySignaturesFlagValue = false

        try {
            val ai = context.packageManager.getMetaData(context.packageName)
            if (ai != null) {
                // getBoolean yields false when the key is absent.
                forceLegacySignaturesFlagValue = ai.getBoolean(forceLegacySignaturesFlagName)
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // Ignored
        }
    }

    /**
     * Initializes the [MetaData.forceLegacySignaturesFlagValue] with a custom boolean value.
     *
     * @param forceLegacy Whether the legacy signature feature should be used
     */
    fun setForceLegacySignaturesFlag(forceLegacy: Boolean) {
        // Overrides any value, including one read from the manifest, and stops later manifest
        // initialization from replacing it.
        forceLegacySignaturesFlagValue = forceLegacy
    }

    /**
     * Retrieves the `youtube_api_key` value set in the AndroidManifest.xml of this application.
     *
     * @param context The context for the meta-data retrieval.
     * @return A string representing the YouTube API key if found.
     */
    fun getYouTubeApiKey(context: Context): String? {
        // A null result is not cached, so a missing key is looked up again on every call.
        if (youTubeApiKeyValue == null) {
            try {
                val ai = context.packageManager.getMetaData(context.packageName)
                youTubeApiKeyValue = ai?.getString(youTubeApiKeyName)
            } catch (exception: PackageManager.NameNotFoundException) {
                PdfLog.e("PSPDFKit", "YouTube API key not found in AndroidManifest.")
            }
        }
        return youTubeApiKeyValue
    }
}
