/*
 * Maps a view to its annotation, yielding null when the view is not an AnnotationView.
 */
package com.pspdfkit.internal.views.annotations

import android.view.View
import com.pspdfkit.annotations.Annotation

internal object SelectedAnnotationMapper : (View) -> Annotation? {
    override fun invoke(view: View): Annotation? {
        return (view as? AnnotationView<*>)?.annotation
    }
}
