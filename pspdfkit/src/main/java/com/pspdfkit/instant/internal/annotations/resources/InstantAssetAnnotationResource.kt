package com.pspdfkit.instant.internal.annotations.resources

import com.pspdfkit.instant.exceptions.InstantException

/**
 * Interface to be implemented by any class which acts as an [AnnotationResource], but holds an
 * asset which has to be downloaded from the Instant server. E.g. any sort of image representation
 * will be an asset instead of holding the asset data inline within the JSON.
 */
internal interface InstantAssetAnnotationResource {
    /**
     * Checks whether this resource is completely downloaded and initialized and can be accessed
     * synchronously.
     */
    fun isLoaded(): Boolean

    /**
     * Gets the load state for this resource's asset.
     */
    fun getAssetLoadState(): AssetAnnotationResourceLoadState

    /**
     * Receives the download lifecycle of one resource. Each callback passes the resource itself,
     * so one listener can be registered on several resources and still tell them apart.
     */
    interface OnAssetLoadedListener {
        /**
         * Notifies the listener that the resource's asset download has started.
         *
         * @param resource the affected resource
         */
        fun onAssetDownloadStarted(resource: InstantAssetAnnotationResource)

        /**
         * Notifies the listener that the resource's asset download has finished.
         *
         * @param resource the affected resource
         */
        fun onAssetDownloadFinished(resource: InstantAssetAnnotationResource)

        /**
         * Notifies the listener that an error occurred downloading the resource's asset.
         *
         * @param resource the affected resource
         * @param ex       exception that caused the downloading to fail
         */
        fun onAssetDownloadFailed(resource: InstantAssetAnnotationResource, ex: InstantException)
    }

    /**
     * Adds a listener that will be notified about the resource loading.
     *
     * @param listener the listener to add
     */
    fun addOnResourceLoadedListener(listener: OnAssetLoadedListener)

    /**
     * Removes a previously added listener.
     *
     * @param listener the listener to remove
     */
    fun removeOnResourceLoadedListener(listener: OnAssetLoadedListener)

    /**
     * Lifecycle of an asset resource: it starts as NOT_LOADED, moves to DOWNLOADING while the
     * asset is fetched from the server, then ends as LOADED or ERROR.
     */
    enum class AssetAnnotationResourceLoadState {
        // Initial state before any download has been started.
        NOT_LOADED,
        DOWNLOADING, ERROR, LOADED
    }
}
