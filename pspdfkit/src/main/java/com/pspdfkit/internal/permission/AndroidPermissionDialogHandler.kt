package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

/**
 * An [AndroidPermissionHandler] implementation that requests its permissions through a [PermissionFragment]. When the permissions
 * were denied permanently, a dialog with the given rationale offers to open the app settings.
 */
internal class AndroidPermissionDialogHandler(
    private val permissions: Array<String>,
    @StringRes private val rationaleStringRes: Int
) : AndroidPermissionHandler {

    companion object {
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }

    override fun handlesPermission(permission: String): Boolean = permissions.contains(permission)

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // Returns synchronously when every permission is already held, with no fragment involved.
        if (hasPermissions(permissionProvider)) {
            callback(true)
            return
        }

        // Reuses a fragment already attached under the tag so a second request does not add a
        // duplicate; the callback and rationale are overwritten, so only the latest caller is
        // notified.
        val permissionFragment = (fragmentManager.findFragmentByTag(FRAGMENT_TAG) ?: PermissionFragment(permissions)) as PermissionFragment
        permissionFragment.onPermissionGrantedCallback = callback
        permissionFragment.permissionsRationale = rationaleStringRes
        // Posted to the main looper so the fragment transaction and the request run on the main
        // thread, after the current call returns.
        Handler(Looper.getMainLooper()).post {
            // Check again in case fragment is already added / has pending request.
            if (!permissionFragment.isAdded) {
                // commitNow() attaches the fragment synchronously.
                fragmentManager
                    .beginTransaction()
                    .add(permissionFragment, FRAGMENT_TAG)
                    .commitNow()
            }

            // Avoids launching a second system request while one is already pending for the same
            // fragment.
            if (!permissionFragment.hasPendingRequest) {
                permissionFragment.requestPermissions()
            }
        }
    }

    /**
     * True only when all permissions are held; an empty array yields true.
     */
    private fun hasPermissions(permissionProvider: PermissionProvider): Boolean {
        permissions.forEach {
            if (!permissionProvider.hasPermission(it)) {
                return false
            }
        }
        return true
    }
}
