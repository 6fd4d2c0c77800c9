package com.pspdfkit.internal.forms

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

internal object TabOrderErrorLogger : Consumer<Throwable> {
    /**
     * Tab order errors are only logged, so a failed refresh does not propagate to the caller.
     */
    override fun accept(throwable: Throwable) {
        PdfLog.e("PSPDFKit.Forms", throwable, "Error while processing a tab order that has changed.")
    }
}
