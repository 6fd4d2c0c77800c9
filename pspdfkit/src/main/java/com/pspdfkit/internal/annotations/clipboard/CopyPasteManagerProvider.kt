package com.pspdfkit.internal.annotations.clipboard

/**
 * Gives the copy and paste manager of annotations, if there is one.
 */
interface CopyPasteManagerProvider {
    val copyPasteManager: CopyPasteManager?
}
