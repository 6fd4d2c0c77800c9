package com.pspdfkit.internal.ui.dialog.signatures

import android.view.ViewGroup
import android.widget.LinearLayout

/** Action responsible for animating the visibility of the containers, updating them and adding the new view. */
internal class ElectronicSignatureDialogLayoutContainerUpdater(
    private val dialogLayout: ElectronicSignatureDialogLayout,
    private val layout: ElectronicSignatureLayout,
) : (LinearLayout) -> Unit {
    /**
     * Animation runs before the old views are removed, so it works on the container as it is at
     * that moment.
     */
    override fun invoke(linearLayout: LinearLayout) {
        // Animate visibility of the signature container views.
        dialogLayout.animateSignatureContainerViews(linearLayout)
        // Before shifting the new electronic signature view inside the container, the previous view will be removed.
        linearLayout.removeAllViews()

        // Last, but not least, the new electronic signature view will be added inside the container.
        layout.parent?.let { parent ->
            (parent as? ViewGroup)?.removeView(layout)
        }
        linearLayout.addView(layout)
    }
}
