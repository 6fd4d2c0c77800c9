package com.pspdfkit.internal.permission

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * An interface that can be used to check for various permissions and device features.
 */
interface PermissionProvider {
    /**
     * Returns `true` if the specified permission is available for us. `false` otherwise.
     *
     * @param permission The permission to check. Should be one of the [android.Manifest.permission] constants.
     */
    fun hasPermission(permission: String): Boolean

    /**
     * Checks if the required permission is declared in the AndroidManifest.xml file.
     *
     * @param requiredPermission Required permission, defined in [android.Manifest.permission]
     *
     * @return `true` if the permission is present in the AndroidManifest.xml
     */
    fun hasPermissionInManifest(requiredPermission: String): Boolean

    /**
     * Returns `true` if the specified feature is available for us. `false` otherwise.
     *
     * @param feature The PackageManager feature to check. Should be one of the [PackageManager] constants.
     */
    fun hasFeature(feature: String): Boolean

    /**
     * Default factory for callers that have no provider of their own.
     */
    companion object {
        /**
         * Returns a default implementation of the [PermissionProvider] interface.
         *
         * @return A PermissionProvider instance.
         */
        @JvmStatic
        fun implementation(context: Context): PermissionProvider {
            // A new instance is created on each call; it keeps the application context, so an
            // Activity passed here is not retained.
            return PermissionProviderImpl(context)
        }
    }
}
