/*
 * Safely casts a View to AnnotationView, returning null for any other view.
 */
package com.pspdfkit.internal.views.annotations

import android.view.View

internal object AnnotationViewCaster : (View) -> AnnotationView<*>? {
    override fun invoke(view: View) = view as? AnnotationView<*>
}
