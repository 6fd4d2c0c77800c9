package com.pspdfkit.jetpack.compose.interactors

import androidx.annotation.IntRange
import com.pspdfkit.annotations.Annotation

/**
 * Interface for interacting with the PDF document being displayed in the PDF viewer.
 */
interface DocumentConnection {

    /**
     * Adds a given annotation to the page and optionally selects it.
     * @param annotation To be added.
     * @param selectImmediately if true selects the annotation immediately after adding.
     */
    fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean)

    /**
     * Used to change the current page being shown in the PDF viewer.
     * @param pageIndex is 0-based.
     */
    fun setPageIndex(@IntRange(from = 0) pageIndex: Int)
}
