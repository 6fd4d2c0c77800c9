/*
 * Wraps a stamp image so it can travel through Instant as an asset. fromAnnotationBitmapResource
 * copies in a locally set image; on the next write to the native annotation it is uploaded as a
 * new asset and attached to that annotation. fromAsset registers a server stamp with the asset
 * provider, whose start, finish and failure callbacks update loadState and are passed on to this
 * resource's own listeners. Whether the image is present is worked out from assetIdentifier and
 * imageResourceId.
 */
package com.pspdfkit.instant.internal.annotations.resources

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.instant.exceptions.InstantException
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource.AssetAnnotationResourceLoadState
import com.pspdfkit.instant.internal.assets.InstantAsset
import com.pspdfkit.instant.internal.assets.InstantAssetProvider
import com.pspdfkit.internal.annotations.resources.AnnotationBitmapResource
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.providers.MemoryDataProvider
import com.pspdfkit.internal.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The image of an image stamp kept as an Instant asset: a local image becomes an asset when the
 * stamp is written to core; a stamp received from the server loads its asset and shows the image
 * once it is there.
 */
internal class InstantAnnotationBitmapResource private constructor(
    annotation: Annotation,
    private val assetProvider: InstantAssetProvider,
    private var assetIdentifier: String?,
) : AnnotationBitmapResource(annotation), InstantAssetAnnotationResource, InstantAssetProvider.AssetLoadListener {

    /**
     * CopyOnWriteArrayList lets the asset callbacks iterate a snapshot while listeners are added
     * or removed on other threads.
     */
    private val listeners = CopyOnWriteArrayList<InstantAssetAnnotationResource.OnAssetLoadedListener>()

    /**
     * Volatile because the provider's callbacks write it and readers may be on another thread; it
     * is consulted only while isLoaded is false.
     */
    @Volatile
    private var loadState = AssetAnnotationResourceLoadState.NOT_LOADED

    override fun onAfterAnnotationSynchronizedToNativeObject(): Boolean {
        // Read before the super call, and only while the image still awaits syncing, so the bytes
        // come from the state before the write.
        val data = if (needsSyncingToCore) getBitmapData() else null
        val changed = super.onAfterAnnotationSynchronizedToNativeObject()
        val nativeAnnotation = annotation.internal.nativeAnnotation
        // An asset is made only when the write changed something, there were bytes to keep and a
        // native annotation exists to attach them to.
        if (changed && data != null && nativeAnnotation != null) {
            try {
                // JPEG only for a bitmap known to be opaque; a bitmap with alpha, or no bitmap at
                // all, gives PNG. Example: an opaque photo stamp is stored as image/jpeg, a
                // transparent logo as image/png.
                val mimeType = if (tmpStampBitmap?.hasAlpha() == false) AnnotationBitmapResource.MIME_TYPE_JPEG else MIME_TYPE_PNG
                val asset = assetProvider.createAsset(data, mimeType)
                assetProvider.attachAssetToAnnotation(nativeAnnotation, asset.identifier)
                // Set only after the attach succeeds, so a failed create or attach keeps the
                // previous identifier.
                assetIdentifier = asset.identifier
            } catch (e: IOException) {
                PdfLog.e(LOG_TAG, e, "Couldn't keep the stamp image as an asset.")
            }
        }
        return changed
    }

    /**
     * Copies the pending image and its sync flags, so the next write to core still sees
     * needsSyncingToCore and turns the image into an asset.
     */
    private fun takeOver(resource: AnnotationBitmapResource) {
        tmpStampBitmap = resource.tmpStampBitmap
        tmpCompressedStampBitmap = resource.tmpCompressedStampBitmap
        imageResourceId = resource.imageResourceId
        needsSyncingToCore = resource.needsSyncingToCore
        isModified = resource.isModified
    }

    /**
     * An asset-backed stamp counts as having a bitmap even before its image has arrived.
     */
    override fun hasBitmap(): Boolean = super.hasBitmap() || assetIdentifier != null

    /**
     * With no asset this is always true; with one it turns true once onAssetLoaded stores an image
     * resource id. Example: right after fromAsset, assetIdentifier is set and imageResourceId is
     * null, so this is false.
     */
    override fun isLoaded(): Boolean = assetIdentifier == null || imageResourceId != null

    override fun getAssetLoadState(): AssetAnnotationResourceLoadState =
        if (isLoaded()) AssetAnnotationResourceLoadState.LOADED else loadState

    override fun addOnResourceLoadedListener(listener: InstantAssetAnnotationResource.OnAssetLoadedListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeOnResourceLoadedListener(listener: InstantAssetAnnotationResource.OnAssetLoadedListener) {
        listeners.remove(listener)
    }

    override fun onAssetLoadStarted(assetIdentifier: String) {
        loadState = AssetAnnotationResourceLoadState.DOWNLOADING
        listeners.forEach { it.onAssetDownloadStarted(this) }
    }

    /** Hands the asset's image to core; the stamp then renders it. */
    override fun onAssetLoaded(asset: InstantAsset) {
        // Without a native annotation this returns at once, leaving loadState and the listeners
        // untouched.
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return
        try {
            val data = File(asset.filePath).readBytes()
            val resourceManager = annotation.internal.nativeResourceManager
            resourceManager.setImageResource(nativeAnnotation, null, null, NativeImageScaleMode.SCALE_TO_FILL, DataProviderShim(MemoryDataProvider(data)))
            // The id is looked up from core after setting; a null id makes the load end as ERROR
            // below.
            imageResourceId = resourceManager.findImageResource(nativeAnnotation)
        } catch (e: IOException) {
            PdfLog.e(LOG_TAG, e, "Couldn't read the asset of a stamp.")
        }
        // A read failure leaves imageResourceId unset and so also ends as ERROR; listeners hear
        // onAssetDownloadFinished in both outcomes.
        loadState = if (imageResourceId != null) AssetAnnotationResourceLoadState.LOADED else AssetAnnotationResourceLoadState.ERROR
        listeners.forEach { it.onAssetDownloadFinished(this) }
    }

    override fun onAssetLoadFailed(assetIdentifier: String, exception: InstantException) {
        loadState = AssetAnnotationResourceLoadState.ERROR
        listeners.forEach { it.onAssetDownloadFailed(this, exception) }
    }

    companion object {
        private const val LOG_TAG = "PSPDFKit.Instant"
        private const val MIME_TYPE_PNG = "image/png"

        /** Takes over the image of the resource; it becomes an asset when the stamp is written to core. */
        @JvmStatic
        fun fromAnnotationBitmapResource(resource: AnnotationBitmapResource, assetProvider: InstantAssetProvider): InstantAnnotationBitmapResource =
            InstantAnnotationBitmapResource(resource.annotation, assetProvider, null).apply { takeOver(resource) }

        /** The image of a stamp received from the server, loaded from its asset. */
        @JvmStatic
        fun fromAsset(annotation: Annotation, assetProvider: InstantAssetProvider, assetIdentifier: String): InstantAnnotationBitmapResource =
            InstantAnnotationBitmapResource(annotation, assetProvider, assetIdentifier).also {
                // The resource is fully built before it is registered, so provider callbacks reach
                // an initialised object.
                assetProvider.loadAsset(assetIdentifier, it)
            }
    }
}
