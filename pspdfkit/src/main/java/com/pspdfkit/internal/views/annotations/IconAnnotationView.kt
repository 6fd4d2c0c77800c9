/*
 * Shows an annotation as a tinted icon. setAnnotation stores the annotation, lays the view out at
 * its bounding box through the interface's default refreshBoundingBox, and then calls refresh.
 * refresh loads the icon for the annotation and applies its colour, opacity and contents. recycle
 * drops the annotation and the image so the view can be bound again.
 */
package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.NoteIconRegistry
import com.pspdfkit.internal.utilities.recycler.Recyclable

/**
 * Shows a note or file annotation as its icon, in the annotation's colour and opacity.
 */
@SuppressLint("ViewConstructor")
internal class IconAnnotationView(
    context: Context,
    private val configuration: PdfConfiguration
) : AppCompatImageView(context), AnnotationView<Annotation>, Recyclable {

    private var annotation: Annotation? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun asView() = this

    override fun getAnnotation(): Annotation? = annotation

    override fun setAnnotation(annotation: Annotation) {
        this.annotation = annotation
        refreshBoundingBox()
        refresh()
    }

    override fun refresh() {
        val annotation = annotation ?: return
        // mutate keeps the tint below from changing other drawables loaded from the same resource.
        // Without a drawable, refresh stops and the previous image, alpha and description stay.
        val icon = AppCompatResources.getDrawable(context, NoteIconRegistry.getAnnotationIconRes(annotation))?.mutate() ?: return
        DrawableCompat.setTint(icon, annotation.color)
        setImageDrawable(icon)
        alpha = annotation.alpha
        contentDescription = annotation.contents
    }

    override fun recycle() {
        annotation = null
        setImageDrawable(null)
    }
}
