/*
 * Reserves a fixed 8 dp of height in an inspector and takes whatever width the parent offers.
 */
package com.pspdfkit.internal.ui.inspector

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** Empty space at the top of an inspector. */
@SuppressLint("ViewConstructor")
internal class InspectorViewSpacer(context: Context) : View(context), PropertyInspectorView {

    private val spacing = ViewUtils.dpToPx(context, 8)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored, and the width follows the parent's spec, with the minimum
        // width as the fallback.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), spacing)
    }

    override fun getView(): View = this
}
