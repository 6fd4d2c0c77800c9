package com.pspdfkit.internal.views.inspector

import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Collects non-null inspector views into the shared list.
 */
internal class AddPickerFilter(
    private val inspectorViews: MutableList<PropertyInspectorView>
) : Function1<PropertyInspectorView?, Boolean> {

    override fun invoke(view: PropertyInspectorView?): Boolean {
        // Null views are dropped and report false, as when nothing was added.
        return if (view != null) {
            inspectorViews.add(view)
        } else false
    }
}
