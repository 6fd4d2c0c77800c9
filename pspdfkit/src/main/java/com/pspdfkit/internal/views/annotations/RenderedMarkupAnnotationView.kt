package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument

/**
 * Shows a text markup annotation (highlight, underline, strike-out, squiggly), blended with the
 * page below it by the annotation's blend mode (with inverted colours, the inverse blend mode).
 */
@SuppressLint("ViewConstructor")
class RenderedMarkupAnnotationView(
    context: Context,
    configuration: PdfConfiguration,
    document: PdfDocument
) : RenderedAnnotationView(context, configuration, document) {

    override fun setAnnotation(annotation: Annotation) {
        val blendMode = if (configuration.isInvertColors) {
            AnnotationViewHelper.getInvertedBlendMode(annotation.blendMode)
        } else {
            annotation.blendMode
        }
        setLayerType(LAYER_TYPE_HARDWARE, AnnotationViewHelper.getPaintForBlendMode(null, blendMode))
        super.setAnnotation(annotation)
    }
}
