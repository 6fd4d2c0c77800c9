package com.pspdfkit.internal.permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

/**
 * Each handler owns a fixed set of permissions and reports through the callback once the user has
 * granted or denied them.
 */
internal interface AndroidPermissionHandler {

    /**
     * Requests this handler to ask for the permissions it handles. After the user gives the permission or denies it, the specified
     * callback will be called.
     *
     * @param context A Context in which this method is called.
     * @param fragmentManager A FragmentManager that will be used if needed to ask for the permissions.
     * @param permissionProvider A PermissionProvider to check the current status of this handler's permissions.
     * @param callback A callback to be called after the user gives or denies the permission. Will be called immediately if the user already
     *                 gave the permission.
     */
    fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (granted: Boolean) -> Unit
    )

    /**
     * Checks if this handler handles the specified permission.
     *
     * @param permission The permission to check.
     * @return `true` if this handler handles the specified permission. `false` otherwise.
     */
    fun handlesPermission(permission: String): Boolean

    /**
     * Factory methods return a new handler on every call.
     */
    companion object {

        /**
         * The rationale is shown only after the permissions were denied permanently.
         */
        fun getExternalStoragePermissionHandler(): AndroidPermissionHandler {
            // From Android Q on only read access is requested; before that write access is
            // requested together with it.
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            return AndroidPermissionDialogHandler(
                permissions,
                R.string.pspdf__permission_rationale_local_access_denied_permanently
            )
        }

        /**
         * Single-permission handler for audio recording, with its own permanent-denial rationale.
         */
        fun getRecordAudioPermissionHandler(): AndroidPermissionHandler {
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
            return AndroidPermissionDialogHandler(
                permissions,
                R.string.pspdf__permission_rationale_record_audio_denied_permanently
            )
        }
    }
}
