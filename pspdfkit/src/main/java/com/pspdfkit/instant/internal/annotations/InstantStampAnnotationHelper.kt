/*
 * Prepares stamp annotations for Instant by replacing their bitmap resource with an Instant
 * resource backed by the asset provider and by copying the title and one string property onto the
 * native annotation. onBeforeSynchronizeToNativeObject checks whether that replacement is still
 * needed and reports with its return value whether it happened. injectInstantBitmapResource
 * rejects stamps that have no bitmap.
 */
package com.pspdfkit.instant.internal.annotations

import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.instant.internal.annotations.resources.InstantAnnotationBitmapResource
import com.pspdfkit.instant.internal.assets.InstantAssetProvider
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.annotations.resources.AnnotationBitmapResource
import com.pspdfkit.internal.annotations.resources.AnnotationResource
import com.pspdfkit.internal.jni.NativeAnnotation

internal object InstantStampAnnotationHelper {

    /**
     * Replaces an [AnnotationBitmapResource] with an [InstantAnnotationBitmapResource] built from it.
     */
    @JvmStatic
    fun injectInstantBitmapResource(
        stampAnnotation: StampAnnotation,
        assetProvider: InstantAssetProvider
    ) {
        val annotationResource: AnnotationResource? = stampAnnotation.internal.annotationResource
        // Both checks must pass, so a stamp without an image, or with no resource set, reaches the
        // exception below.
        if (stampAnnotation.hasBitmap() && annotationResource != null) {
            /** Underlying bitmap class for stamp annotation is [AnnotationBitmapResource], so
             * replace it with [InstantAnnotationBitmapResource]. */
            val instantResource =
                InstantAnnotationBitmapResource.fromAnnotationBitmapResource(
                    annotationResource as AnnotationBitmapResource,
                    assetProvider
                )
            // Once this is set, later calls to onBeforeSynchronizeToNativeObject see an
            // InstantAnnotationBitmapResource and skip the injection.
            stampAnnotation.internal.setAnnotationResource(instantResource)
        } else {
            throw UnsupportedOperationException("Instant does not support standard stamps, only image stamps are supported.")
        }
    }

    @JvmStatic
    fun beforeAttachingNativeAnnotation(
        stampAnnotation: StampAnnotation,
        annotationProvider: AnnotationProviderImpl,
        nativeAnnotation: NativeAnnotation
    ) {
        /** Set title (6002) and stamp icon name (4000) on the native annotation. */
        val stampTitle = stampAnnotation.title
        val stampType = stampAnnotation.internal.properties.getString(4000)
        // Nothing is synchronized when both values are null. When only one is set, the other is
        // still put into the map as null.
        if (stampTitle != null || stampType != null) {
            val titleAndSubjectPropertyMap = AnnotationPropertyMap()
            titleAndSubjectPropertyMap.put(6002, stampTitle)
            titleAndSubjectPropertyMap.put(
                4000,
                stampType
            )
            // Both entries reach the native annotation in this single call, using the provider.
            titleAndSubjectPropertyMap.synchronizeToNativeObject(
                annotationProvider,
                nativeAnnotation
            )
        }
    }

    /**
     * Calls [.injectInstantBitmapResource] if the annotation doesn't already have an
     * [InstantAnnotationBitmapResource] attached to it.
     */
    @JvmStatic
    fun onBeforeSynchronizeToNativeObject(
        stampAnnotation: StampAnnotation,
        assetProvider: InstantAssetProvider
    ): Boolean {
        // Stamps without a bitmap, or whose resource was already converted, return false and are
        // left unchanged. A stamp with a bitmap but no resource goes on to the exception in
        // injectInstantBitmapResource.
        if (stampAnnotation.hasBitmap() && stampAnnotation.internal.annotationResource !is InstantAnnotationBitmapResource) {
            injectInstantBitmapResource(stampAnnotation, assetProvider)
            return true
        }
        return false
    }
}
