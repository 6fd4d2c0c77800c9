package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.internal.permission.PermissionProvider

private const val AUDIO_FORMAT_ENCODING = 2

private const val AUDIO_FORMAT_CHANNEL = 16

private const val SAMPLE_SIZE = 16

private const val CHANNEL_COUNT = 1

// We will wait on the recording thread for this long.
private const val RECORDING_THREAD_JOIN_MS = 5000L

/**
 * Check whether the app declares the audio recording permission in its manifest and the device has a built in microphone.
 */
fun canRecordAudio(context: Context): Boolean {
    // This checks only the manifest declaration, not whether the runtime permission has been
    // granted, so recording can still be refused after this returns true.
    val hasPermission = PermissionProvider.implementation(context).hasPermissionInManifest(Manifest.permission.RECORD_AUDIO)
    // Both checks are needed, because a declared permission is useless on a device without a
    // microphone.
    val hasMicrophone = context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
    return hasPermission && hasMicrophone
}
