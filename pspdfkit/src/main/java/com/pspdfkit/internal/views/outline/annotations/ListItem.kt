package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * A row of the annotation list: an annotation, a form element, the header of a page or the footer.
 * Editing (delete, reorder) is offered only where the license and configuration allow it.
 */
sealed class ListItem {
    /** Page the row belongs to; -1 for the footer. */
    abstract val pageIndex: Int

    /** Stable id of the row in the list. */
    abstract val itemId: Long

    open fun getAnnotation(): Annotation? = null

    open fun getTitle(context: Context): String? = null

    open fun getInfo(context: Context): String? = null

    open fun getIconDrawable(context: Context, @ColorInt color: Int): Drawable? = null

    /** Whether the row may be deleted or reset. */
    open fun canBeEdited(configuration: PdfConfiguration): Boolean = false

    /** Whether the row may be moved to another z position. */
    open fun canBeReordered(configuration: PdfConfiguration): Boolean = false

    /** Whether the row may be dragged: it needs another annotation on its page to swap with. */
    fun canBeDragged(configuration: PdfConfiguration, annotationsOnPage: Int): Boolean =
        annotationsOnPage > 1 && canBeReordered(configuration)

    /** An annotation; removing it deletes it from its page. */
    class AnnotationListItem(private val annotation: Annotation, private val reorderingEnabled: Boolean) : ListItem() {
        override val pageIndex: Int get() = annotation.pageIndex
        override val itemId: Long get() = annotation.objectNumber.toLong()

        override fun getAnnotation(): Annotation = annotation

        override fun getTitle(context: Context): String? = annotationTitle(context, annotation)

        override fun getInfo(context: Context): String? = annotationInfo(context, annotation)

        override fun getIconDrawable(context: Context, @ColorInt color: Int): Drawable? = annotationIcon(context, annotation, color)

        override fun canBeEdited(configuration: PdfConfiguration): Boolean =
            PresentationUtils.isAnnotationEditable(annotation) &&
                Modules.getFeatures().canEditAnnotation(configuration, annotation)

        override fun canBeReordered(configuration: PdfConfiguration): Boolean = reorderingEnabled && canBeEdited(configuration)
    }

    /** The widget of a form element; removing it resets the form field. */
    class FormListItem(
        private val annotation: WidgetAnnotation,
        val formElement: FormElement,
        private val reorderingEnabled: Boolean
    ) : ListItem() {
        override val pageIndex: Int get() = annotation.pageIndex
        override val itemId: Long get() = annotation.objectNumber.toLong()

        override fun getAnnotation(): Annotation = annotation

        override fun getTitle(context: Context): String? =
            formElement.name?.takeIf { it.isNotEmpty() } ?: annotationTitle(context, annotation)

        override fun getInfo(context: Context): String? = annotationInfo(context, annotation)

        override fun getIconDrawable(context: Context, @ColorInt color: Int): Drawable? = annotationIcon(context, annotation, color)

        override fun canBeEdited(configuration: PdfConfiguration): Boolean =
            PresentationUtils.isFormElementFillable(formElement) &&
                Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)

        override fun canBeReordered(configuration: PdfConfiguration): Boolean = reorderingEnabled && canBeEdited(configuration)
    }

    /** The header above the rows of one page. */
    class PageHeaderListItem(override val pageIndex: Int) : ListItem() {
        override val itemId: Long get() = -2L - pageIndex

        override fun getTitle(context: Context): String =
            LocalizationUtils.getString(context, R.string.pspdf__page_with_number, null, pageIndex + 1)
    }

    /** The footer below all rows, showing their count. */
    class FooterListItem : ListItem() {
        override val pageIndex: Int get() = -1
        override val itemId: Long get() = -1L
    }
}

private fun annotationTitle(context: Context, annotation: Annotation): String =
    PresentationUtils.getLocalizedDescriptionForAnnotation(context, annotation)

/** The annotation's author and its last change, or null if it has neither. */
private fun annotationInfo(context: Context, annotation: Annotation): String? {
    val date = annotation.modifiedDate ?: annotation.createdDate
    val parts = listOfNotNull(
        annotation.creator?.takeIf { it.isNotEmpty() },
        date?.let { DateFormat.getMediumDateFormat(context).format(it) + " " + DateFormat.getTimeFormat(context).format(it) }
    )
    return if (parts.isEmpty()) null else parts.joinToString(", ")
}

private fun annotationIcon(context: Context, annotation: Annotation, @ColorInt color: Int): Drawable? =
    PresentationUtils.getAnnotationTypeIcon(annotation)?.let { ViewUtils.getDrawable(context, it, color) }
