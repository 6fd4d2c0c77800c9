package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.PdfFragment

/** Shows a redaction annotation of the document of [fragment], as the marked area. */
@SuppressLint("ViewConstructor")
class RenderedRedactionAnnotationView(
    context: Context,
    configuration: PdfConfiguration,
    fragment: PdfFragment
) : RenderedAnnotationView(
    context,
    configuration,
    checkNotNull(fragment.document) { "Annotation view can be created only while document is loaded!" }
)
