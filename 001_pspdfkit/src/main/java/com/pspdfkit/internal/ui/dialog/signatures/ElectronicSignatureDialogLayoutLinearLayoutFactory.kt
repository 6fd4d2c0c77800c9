package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.widget.LinearLayout

/**
 * Creates an empty LinearLayout for the given context, used as a factory.
 */
internal object ElectronicSignatureDialogLayoutLinearLayoutFactory : (Context) -> LinearLayout {
    override fun invoke(it: Context): LinearLayout {
        return LinearLayout(it)
    }
}
