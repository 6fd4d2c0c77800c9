/*
 * Runs a permission request inside a headless fragment and reports one granted or denied result
 * through onPermissionGrantedCallback. The launchers are registered in onCreate, so
 * requestPermissions may only be called after creation. A denial either reports false at once or,
 * when no rationale should be shown, opens a settings dialog that reports false on dismissal.
 * finish delivers the result and removes the fragment, waiting until onResume if the fragment is
 * not resumed.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

class PermissionFragment(val permissions: Array<String>) : Fragment() {

    companion object {
        private const val STATE_PENDING_REQUEST = "hasPendingRequest"
        private const val REQUEST_PERMISSIONS = 9041
        private const val REQUEST_PERMISSION_SETTING = 9042
    }

    /**
     * True from requestPermissions until the result arrives, and kept in the saved state, so that
     * a recreated fragment is not asked to request again while the system prompt is still open.
     */
    var hasPendingRequest: Boolean = false
        private set

    /** Called when we know whether the permission was granted or not. */
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null

    /** Message shown in the settings dialog when the permissions were denied permanently. */
    @StringRes
    var permissionsRationale: Int = 0

    /** If set to `true`, this fragment is removed when it is resumed. */
    private var shouldFinish = false

    /**
     * Invokes the callback first, then removes this fragment now if it is resumed, or sets
     * shouldFinish so that onResume removes it.
     */
    private fun finish(granted: Boolean) {
        onPermissionGrantedCallback?.invoke(granted)

        if (isResumed) {
            if (isAdded) {
                parentFragmentManager
                    .beginTransaction()
                    .remove(this)
                    .commit()
            }
        } else {
            shouldFinish = true
        }
    }

    /**
     * True unless every permission is one the external storage handler handles, so a storage
     * request succeeds when any one permission is granted, while other requests, such as record
     * audio, need all of them.
     */
    private val requiresAllPermissionsGranted: Boolean
        get() = !permissions.all { AndroidPermissionHandler.getExternalStoragePermissionHandler().handlesPermission(it) }

    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false
        permissionsRequestLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grantResults: Map<String, Boolean> ->
            hasPendingRequest = false
            val success = if (requiresAllPermissionsGranted) {
                // For example, a record audio request whose single entry maps to false fails, and
                // so does a map with fewer entries than permissions.
                grantResults.count() == permissions.size && grantResults.all { it.value }
            } else {
                grantResults.any { it.value }
            }
            if (success) {
                finish(true)
            } else {
                // Only the first permission's rationale flag is read, so permissions must not be
                // empty, and a false flag after a denial shows the settings dialog instead of
                // reporting false at once.
                if (!shouldShowRequestPermissionRationale(permissions.first()) && context != null) {
                    showPermissionSettingsDialog(context)
                } else {
                    // Without the settings dialog, the callback receives false right away;
                    // otherwise it is reported when the dialog is dismissed.
                    finish(false)
                }
            }
        }
        // The settings result is ignored, and the launcher is registered here because launchers
        // must be registered before the fragment is started.
        settingsMenuLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }
    }

    private fun showPermissionSettingsDialog(contextForDialog: Context?) {
        contextForDialog ?: return
        AlertDialog.Builder(contextForDialog)
            .setMessage(contextForDialog.getString(permissionsRationale))
            .setNegativeButton(contextForDialog.getString(R.string.pspdf__cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .setPositiveButton(contextForDialog.getString(R.string.pspdf__open_settings)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // A package URI built from this app's package name opens this app's details page
                // in the system settings.
                settingsMenuLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                    val uri = Uri.fromParts("package", contextForDialog.packageName, null)
                    it.setData(uri)
                })
            }
            .setOnDismissListener {
                // Dismissal by cancel, back or the settings button all report false.
                finish(false)
            }
            .setCancelable(true)
            .show()
    }

    override fun onResume() {
        super.onResume()

        // Carries out the removal that finish put off because the fragment was not resumed.
        if (shouldFinish) {
            shouldFinish = false

            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
    }

    fun requestPermissions() {
        hasPendingRequest = true
        permissionsRequestLauncher.launch(permissions)
    }
}
