package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.convertTextVerticalAlignmentToGravity
import com.pspdfkit.internal.utilities.recycler.Recyclable

/**
 * The text field of a free text annotation: it shows the annotation's text in its colour, size
 * and alignment, on its fill colour, and writes typed text back to the annotation. Editing
 * (focus) shows the text at full opacity; when editing ends, the change of text is recorded as
 * one edit.
 */
@SuppressLint("ViewConstructor")
internal class FreeTextAnnotationView(context: Context) :
    BaseEditTextView(context), AnnotationView<FreeTextAnnotation>, Recyclable, TextWatcher {

    /** The annotation shown, or null. */
    var boundAnnotation: FreeTextAnnotation? = null
        private set

    /** Scale from page points to view pixels. */
    private var pdfToViewScale = 1f
    private var onEditRecordedListener: OnEditRecordedListener? = null
    private var contentsBeforeEditing: String? = null
    private var isBinding = false

    /** Whether the annotation's opacity is applied (it is not while the text is edited). */
    private var applyAnnotationAlpha: Boolean by FreeTextAnnotationViewAlphaChangeObserver(true, this)

    /** Whether the text is being edited. */
    private var isEditing: Boolean by FreeTextAnnotationViewBackgroundChangeObserver(false, this)

    init {
        setPadding(0, 0, 0, 0)
        background = null
        addTextChangedListener(this)
    }

    fun setOnEditRecordedListener(listener: OnEditRecordedListener?) {
        onEditRecordedListener = listener
    }

    override fun asView() = this

    override fun getAnnotation(): FreeTextAnnotation? = boundAnnotation

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        boundAnnotation = annotation
        refresh()
    }

    override fun getBoundingBox(): RectF = RectF(boundAnnotation?.boundingBox ?: RectF())

    override fun refresh() {
        val annotation = boundAnnotation ?: return
        isBinding = true
        if (text?.toString() != annotation.contents.orEmpty()) setText(annotation.contents.orEmpty())
        isBinding = false
        setTextColor(annotation.textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, annotation.textSize * pdfToViewScale)
        gravity = Gravity.START or convertTextVerticalAlignmentToGravity(annotation.verticalTextAlignment)
        alpha = if (applyAnnotationAlpha) annotation.alpha else 1f
        updateBackgroundColor()
    }

    /** Shows the annotation's fill colour behind the text. */
    fun updateBackgroundColor() {
        setBackgroundColor(boundAnnotation?.fillColor ?: Color.TRANSPARENT)
    }

    override fun isEditable(): Boolean = true

    /** Focuses the text and brings up the keyboard. */
    override fun onEnterWritingMode(): Boolean {
        if (!requestFocus()) return false
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, 0)
        return true
    }

    override fun onExitWritingMode() {
        clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix, currentZoomScale: Float) {
        super<BaseEditTextView>.onPageViewUpdated(pdfToViewMatrix, currentZoomScale)
        pdfToViewScale = pdfToViewMatrix.mapRadius(1f)
        boundAnnotation?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize * pdfToViewScale) }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        val annotation = boundAnnotation ?: return
        applyAnnotationAlpha = !focused
        isEditing = focused
        if (editTextViewListener?.isReselecting() == true) return
        if (focused) {
            contentsBeforeEditing = annotation.contents
        } else {
            val contents = annotation.contents
            if (contents != contentsBeforeEditing) {
                onEditRecordedListener?.onEditRecorded(AnnotationPropertyEdit(annotation, PROPERTY_CONTENTS, contentsBeforeEditing, contents))
            }
            contentsBeforeEditing = null
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super<BaseEditTextView>.onSelectionChanged(selStart, selEnd)
        // Keeps the edited text in view.
        if (hasFocus()) boundAnnotation?.let { editTextViewListener?.onScrollTo(RectF(it.boundingBox)) }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val annotation = boundAnnotation ?: return
        if (isBinding) return
        val text = s?.toString().orEmpty()
        if (annotation.contents == text) return
        annotation.contents = text
        editTextViewListener?.onTextChange(text)
    }

    override fun recycle() {
        boundAnnotation = null
        onEditRecordedListener = null
        contentsBeforeEditing = null
        setEditTextViewListener(null)
        isBinding = true
        setText("")
        isBinding = false
    }

    private companion object {
        /** Property key of an annotation's contents. */
        const val PROPERTY_CONTENTS = 3
    }
}
