package com.pspdfkit.internal.annotations.resources

internal abstract class AnnotationResource {

    /** Whether this resource needs to be synced to core. */
    var needsSyncingToCore = false
        /**
         * Only subclasses may raise this flag; AnnotationBitmapResource sets it when given new
         * bitmap data and clears it once core reports an image resource ID.
         */
        protected set

    /** Status tracking of unsaved changes. */
    var isModified = false
        protected set

    /** Called by an annotation resource when the annotation this resource belongs to is about to sync to the native object.
     *
     * Note: This function can be used for any migrations or cleanup.
     *
     * @return True if migrations should be made physical by saving the document.
     */
    open fun onBeforeAnnotationSynchronizesToNativeObject(): Boolean {
        return false
    }

    /** Called by an annotation resource when the annotation synced to the native object.
     *
     * @return `true` if migrations from this sync should persist in the document.
     */
    abstract fun onAfterAnnotationSynchronizedToNativeObject(): Boolean

    /** Called by the annotation when all annotation resources should be detached from their current annotation.
     * Can be used to release any references to the related native objects. */
    open fun detachFromNativeAnnotation() {}

    /** Clears the modified status. */
    fun clearModified() {
        // Only the modified flag is reset; needsSyncingToCore is left as it is, so pending data
        // still gets written on the next sync.
        isModified = false
    }
}
