package com.pspdfkit.instant.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.instant.internal.annotations.comments.InstantComment
import com.pspdfkit.instant.internal.annotations.resources.InstantAnnotationBitmapResource
import com.pspdfkit.instant.internal.assets.InstantAssetProvider
import com.pspdfkit.instant.internal.document.InternalInstantPdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * The annotations of an Instant document. Besides the plain provider's work it keeps the comment
 * threads of comment roots and backs image stamps with assets, both synced through the document's
 * server layer.
 */
class InstantAnnotationProviderImpl(document: InternalInstantPdfDocument) : AnnotationProviderImpl(document) {

    private val layer = document.instantDocumentDescriptor.internal.nativeServerDocumentLayer

    val assetProvider = InstantAssetProvider(document.instantDocumentDescriptor.internal)

    override fun onBeforeSynchronizeToNativeObject(annotation: Annotation): Boolean {
        if (annotation is StampAnnotation) {
            InstantStampAnnotationHelper.onBeforeSynchronizeToNativeObject(annotation, assetProvider)
        }
        return super.onBeforeSynchronizeToNativeObject(annotation)
    }

    override fun beforeAttachingNativeAnnotation(annotation: Annotation, nativeAnnotation: NativeAnnotation, document: InternalPdfDocument) {
        // Only a new native annotation gets the stamp's title and icon; a received one has them.
        if (annotation is StampAnnotation && getNativeAnnotationManager().getProperties(nativeAnnotation) == null) {
            InstantStampAnnotationHelper.beforeAttachingNativeAnnotation(annotation, this, nativeAnnotation)
        }
        if (annotation.internal.hasInstantComments()) {
            layer.markAsCommentRoot(nativeAnnotation)
        } else if (layer.isCommentRoot(nativeAnnotation)) {
            annotation.internal.markAsInstantCommentRoot()
        }
        super.beforeAttachingNativeAnnotation(annotation, nativeAnnotation, document)
    }

    /** A received image stamp gets its image from its asset. */
    override fun createAnnotationForNativeAnnotation(nativeAnnotation: NativeAnnotation?, shouldAttachInstantJsonBinaryAttachment: Boolean): Annotation? {
        val annotation = super.createAnnotationForNativeAnnotation(nativeAnnotation, shouldAttachInstantJsonBinaryAttachment) ?: return null
        if (annotation is StampAnnotation && nativeAnnotation != null && annotation.internal.annotationResource == null) {
            assetProvider.getAssetIdentifier(nativeAnnotation)?.let {
                annotation.internal.setAnnotationResource(InstantAnnotationBitmapResource.fromAsset(annotation, assetProvider, it))
            }
        }
        return annotation
    }

    /** The comments of the annotation's thread, oldest first. */
    fun getCommentsForAnnotation(annotation: Annotation): List<InstantComment> {
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return emptyList()
        return layer.getComments(nativeAnnotation).map { InstantComment(it) }
    }

    /** Adds a comment to the annotation's thread (sent with the next sync); returns the thread. */
    fun attachNewCommentWithTextToAnnotation(text: String?, authorName: String, annotation: Annotation): List<InstantComment> {
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return emptyList()
        if (text.isNullOrBlank()) return getCommentsForAnnotation(annotation)
        return layer.addComment(nativeAnnotation, authorName, text).map { InstantComment(it) }
    }

    /** Removes the comment from the annotation's thread; returns the thread. */
    fun removeCommentFromAnnotation(comment: InstantComment, annotation: Annotation): List<InstantComment> {
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return emptyList()
        return layer.removeComment(nativeAnnotation, comment.commentId).map { InstantComment(it) }
    }

    /** Removes a comment root left without comments (such as a marker whose first comment was never written). */
    fun softDeleteCommentRootWithoutChildren(annotation: Annotation) {
        if (annotation.isAttached && annotation.internal.hasInstantComments() && getCommentsForAnnotation(annotation).isEmpty()) {
            removeAnnotationFromPage(annotation)
        }
    }
}
