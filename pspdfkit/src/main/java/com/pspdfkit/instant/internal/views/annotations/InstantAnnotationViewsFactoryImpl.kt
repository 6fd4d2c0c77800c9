/*
 * Extends the base annotation view factory so that stamp annotations carrying a bitmap get an
 * InstantAssetAnnotationView from a dedicated recycler. createAnnotationView hands those views out
 * and adds rendered ones to renderedAnnotationViews. recycleAnnotationView returns them to the
 * same recycler and drops them from that collection, while every other view goes through the base
 * class. The compatibility check ties stamp annotations to this view type.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context

import androidx.annotation.UiThread

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

internal class InstantAnnotationViewsFactoryImpl(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration
) : AnnotationViewsFactoryImpl(context, fragment, configuration) {
    /**
     * Shared by createAnnotationView, which takes views from it, and recycleAnnotationView, which
     * returns them.
     */
    private val imageStampAnnotationViewRecycler = Recycler<InstantAssetAnnotationView>(3)

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy
    ): AnnotationView<*> {
        // The document is needed to build each InstantAssetAnnotationView. Without a loaded
        // document this throws IllegalStateException for any annotation, including ones the base
        // factory would handle.
        val document = pdfFragment.document
            ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // Only stamps whose hasBitmap is true take this path. Stamps without a bitmap fall through
        // to the base factory.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            val annotationView = imageStampAnnotationViewRecycler.get {
                InstantAssetAnnotationView(context, configuration, document)
            }

            // Image stamp might be backed with asset.
            annotationView.setAnnotation(annotation)

            // Matches the removal in recycleAnnotationView, so renderedAnnotationViews tracks the
            // image stamp views currently handed out.
            if (isRenderedAnnotationView(annotationView)) {
                renderedAnnotationViews.add(annotationView)
            }

            return annotationView
        }

        return super.createAnnotationView(annotation, annotationRenderStrategy)
    }

    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        // A view with no bound annotation counts as incompatible.
        val annotation = annotationView.annotation ?: return false

        // Stamp annotations are only compatible with InstantAssetAnnotationView.
        if (annotation.type == AnnotationType.STAMP) {
            // This holds for every stamp, so a stamp view built by the base factory yields false
            // here.
            return annotationView is InstantAssetAnnotationView
        }

        return super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
    }

    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Image stamp views go back to their own pool and leave renderedAnnotationViews without
        // ever reaching the base recycler.
        if (annotationView is InstantAssetAnnotationView) {
            imageStampAnnotationViewRecycler.recycle(annotationView)
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }
}
