/*
 * Builds a dialog title bar in code: a horizontal row of a back button, a title and a close
 * button. Colors, text size and height come from a style that falls back to ModalDialogStyle. Both
 * buttons start hidden. The close button appears once it gets a click listener, and the back
 * button only through setBackButtonVisible. onMeasure fixes the bar's height to the style's title
 * height plus any top inset.
 */
package com.pspdfkit.internal.ui.dialog.utils

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat

/**
 * The title bar of a modal dialog: a back button, the title and a close button.
 */
open class DialogTitleView @JvmOverloads constructor(context: Context, style: DialogTitleViewStyle? = null) : LinearLayout(context) {

    /** What the title bar is drawn with. */
    interface DialogTitleViewStyle {
        @get:ColorInt val titleColor: Int
        @get:ColorInt val titleTextColor: Int
        @get:ColorInt val titleIconsColor: Int
        /**
         * Applied in pixels.
         */
        val titleTextSize: Float
        /**
         * Used as the side of both square buttons and, together with the top inset, as the fixed
         * height of the bar.
         */
        val titleHeight: Int
        val closeButtonIcon: Int
        val backButtonIcon: Int
    }

    /**
     * Without a given style, the modal dialog style of the context is used.
     */
    private val style: DialogTitleViewStyle = style ?: ModalDialogStyle(context)
    private val backButton = ImageButton(context)
    private val titleText = TextView(context)
    private val closeButton = ImageButton(context)
    private var topInset = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(this.style.backButtonIcon)
        closeButton.setImageResource(this.style.closeButtonIcon)
        // Color 0 is fully transparent, so only the icons show.
        for (button in listOf(backButton, closeButton)) button.setBackgroundColor(0)
        backButton.visibility = GONE
        closeButton.visibility = GONE
        // Pixel units, because the style's size is already in pixels.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.style.titleTextSize)
        titleText.ellipsize = TextUtils.TruncateAt.END
        titleText.maxLines = 1
        addView(backButton, LayoutParams(this.style.titleHeight, this.style.titleHeight))
        // Width 0 with weight 1 gives the title the room between the buttons; a longer title is
        // ellipsized at the end.
        addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeButton, LayoutParams(this.style.titleHeight, this.style.titleHeight))
        setTitleColor(this.style.titleColor)
        setTitleTextColor(this.style.titleTextColor)
        setBackButtonColor(this.style.titleIconsColor)
        setCloseButtonColor(this.style.titleIconsColor)
    }

    fun setTitle(@StringRes title: Int) {
        titleText.setText(title)
    }

    fun setTitle(title: String?) {
        titleText.text = title
    }

    fun setTitleColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    open fun setTitleTextColor(@ColorInt color: Int) {
        titleText.setTextColor(color)
    }

    fun setBackButtonColor(@ColorInt color: Int) {
        backButton.setColorFilter(color)
    }

    fun setCloseButtonColor(@ColorInt color: Int) {
        closeButton.setColorFilter(color)
    }

    fun setBackButtonOnClickListener(listener: View.OnClickListener?) {
        backButton.setOnClickListener(listener)
    }

    fun setCloseButtonOnClickListener(listener: View.OnClickListener?) {
        closeButton.setOnClickListener(listener)
        // Passing null hides the button again.
        closeButton.visibility = if (listener != null) VISIBLE else GONE
    }

    /** Shows or hides the back button; the title slides over when [animate] is set. */
    fun setBackButtonVisible(visible: Boolean, animate: Boolean) {
        if (animate) backButton.animate().alpha(if (visible) 1f else 0f)
        // The visibility changes at once, whether or not the alpha is animated.
        backButton.visibility = if (visible) VISIBLE else GONE
    }

    /** Space kept above the bar, e.g. under the status bar. */
    fun setTopInset(inset: Int) {
        topInset = inset
        // Only the top padding changes; getTitleHeight adds the inset to the bar's height.
        setPadding(paddingLeft, inset, paddingRight, paddingBottom)
        requestLayout()
    }

    fun getTitleHeight(): Int = style.titleHeight + topInset

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced whatever the parent offers: a title height of 56 px with a 24 px
        // inset measures exactly 80 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getTitleHeight(), MeasureSpec.EXACTLY))
    }
}
