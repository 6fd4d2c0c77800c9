/*
 * Declares a clipboard contract for annotations covering copy, cut and paste, each offered both as
 * a blocking call and as an RxJava Completable or Maybe variant, with paste aimed at a page index
 * and optionally at a point on that page.
 */
package com.pspdfkit.internal.annotations.clipboard

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe

interface CopyPasteManager {
    fun canPasteAnnotations(): Boolean

    /**
     * Being a Maybe, this may complete without emitting any list.
     */
    fun pasteAnnotationsAsync(pageIndex: Int): Maybe<List<Annotation>>

    fun pasteAnnotations(pageIndex: Int): List<Annotation>?

    fun pasteAnnotationsAsync(pageIndex: Int, pagePosition: PointF): Maybe<List<Annotation>>

    fun pasteAnnotations(pageIndex: Int, pagePosition: PointF): List<Annotation>?

    fun copyAnnotationAsync(annotation: Annotation): Completable

    fun copyAnnotationsAsync(annotations: List<Annotation>): Completable

    /**
     * Blocking form, returning a Boolean where the async form only completes or errors.
     */
    fun copyAnnotation(annotation: Annotation): Boolean

    fun copyAnnotations(annotations: List<Annotation>): Boolean

    fun cutAnnotationAsync(annotation: Annotation): Completable

    fun cutAnnotationsAsync(annotations: List<Annotation>): Completable

    fun cutAnnotation(annotation: Annotation): Boolean

    fun cutAnnotations(annotations: List<Annotation>): Boolean
}
