/*
 * Shows only an inflated divider layout as a property inspector entry. Binding and unbinding a
 * controller do nothing, and min, max and suggested heights all report the view's own measured
 * height.
 */
package com.pspdfkit.internal.ui.inspector

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

@SuppressLint("ViewConstructor")
internal class InspectorViewDivider(context: Context) :
    FrameLayout(context),
    PropertyInspectorView {

    init {
        // The layout is inflated without a parent and then added as this frame's only child.
        addView(inflate(context, R.layout.pspdf__view_inspector_divider, null))
    }

    override fun getView(): View {
        return this
    }

    override fun bindController(controller: PropertyInspectorController) {
    }

    override fun unbindController() {
    }

    override fun getPropertyInspectorMinHeight(): Int {
        // This is 0 until the view has been measured.
        return measuredHeight
    }

    override fun getPropertyInspectorMaxHeight(): Int {
        return measuredHeight
    }

    override fun getSuggestedHeight(): Int {
        return measuredHeight
    }
}
