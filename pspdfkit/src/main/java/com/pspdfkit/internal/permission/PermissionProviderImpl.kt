package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.getSupportPackageInfo

/** A [PermissionProvider] that uses a [Context] to check for the permissions it asks for. */
internal class PermissionProviderImpl(context: Context) : PermissionProvider {
    /**
     * The context we will use to ask if the permission were granted.
     */
    private val context: Context = context.applicationContext

    /**
     * Returns the current runtime grant state; a permission that is declared but not granted gives
     * false.
     */
    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun hasPermissionInManifest(requiredPermission: String): Boolean {
        return try {
            // Reads the app's own package info with its requested permissions.
            val info = context.packageManager.getSupportPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // requestedPermissions is null when the manifest declares none, which counts as
            // absent.
            info.requestedPermissions?.any { item -> item == requiredPermission } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun hasFeature(feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }
}
