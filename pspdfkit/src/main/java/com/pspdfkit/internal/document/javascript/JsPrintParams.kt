package com.pspdfkit.internal.document.javascript

import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.printing.PrintOptions

/**
 * Print parameters used to print the document.
 *
 * @property printRange Defines the range of pages to be printed. Default is 0 till [Int.MAX_VALUE]
 * @property uiEnabled Whether to print with user interface. Default is `true`
 * @property printAnnotations Whether to print annotations. Default is `true`
 */
internal class JsPrintParams(
    val printRange: Range = Range(0, Int.MAX_VALUE),
    val uiEnabled: Boolean = true,
    val printAnnotations: Boolean = true,
) {
    /**
     * Builds a new PrintOptions on every read. The single printRange is wrapped in a one-element
     * list, so a print job covers exactly one page range.
     */
    val printOptions: PrintOptions
        get() = PrintOptions(printAnnotations, listOf(printRange))
}
