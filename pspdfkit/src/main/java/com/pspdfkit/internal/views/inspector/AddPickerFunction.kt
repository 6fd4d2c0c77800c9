package com.pspdfkit.internal.views.inspector

import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Adds the given picker to the inspector views if it isn't null.
 */
private class AddPickerFunction(val inspectorViews: MutableList<PropertyInspectorView>) :
    Function1<PropertyInspectorView?, Unit> {

    override fun invoke(p1: PropertyInspectorView?) {
        // Null pickers are skipped, so the list only ever receives non-null views.
        p1?.let { inspectorViews.add(p1) }
    }
}
