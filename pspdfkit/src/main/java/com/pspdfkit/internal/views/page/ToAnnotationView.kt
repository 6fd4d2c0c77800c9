/*
 * Function object that casts a view to AnnotationView, returning null for any other view.
 */
package com.pspdfkit.internal.views.page

import android.view.View
import com.pspdfkit.internal.views.annotations.AnnotationView

internal object ToAnnotationView : (View) -> AnnotationView<*>? {
    override fun invoke(view: View) = view as? AnnotationView<*>
}
